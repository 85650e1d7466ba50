/*
 * Opens a floating detail panel for one information-bank entry when tapped. onClick logs the tap
 * and inflates the panel into the shared view field. It pushes the panel onto
 * MainFloatView.floatInformationBankDetaileList, wires the back buttons and adds the panel to the
 * window. It then gets the entry's JSON from a downloaded game package, a local cache file or a
 * network request, and passes it to createContent to fill the widgets. Rows in that JSON can carry
 * their own ids, and tapping one builds a new listener of this class, so panels stack on the list.
 */
package com.brivolio.mobilegamedata.Listener;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.loopj.android.image.SmartImageView;
import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.download.FileDownLoader;
import com.brivolio.mobilegamedata.floatview.MainFloatView;
import com.brivolio.mobilegamedata.helper.CommuHandlerThread;
import com.brivolio.mobilegamedata.helper.StatisticsHelper;
import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.service.MainService;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资料库列表详情监听事件
 *
 */
public class InformationBankDetaileOnClick implements OnClickListener{
	/**
	 * Panel built by the latest onClick; createContent, the back button and the network handler
	 * all read this field, so createContent is only meaningful after onClick has inflated it.
	 */
	View view;
	/**
	 * Description text view and its expand/collapse toggle, kept as fields because the toggle's
	 * click listener rewrites both after createContent returns.
	 */
	private TextView detaile_info;
	private TextView detaile_info_more;
	private String info_text;
	/**
	 * The category and entry names are used for the statistics label and are passed on to nested
	 * panels; the suit id, when non-null, overrides the plain id when the URL is built.
	 */
	String informationBankCateName;
	String informationBankDetaileName;
	String informationBankDetaileID;
	String informationBankSuitDetaileID;
	/**
	 * Either id may be null; nested rows pass null for whichever one they lack.
	 */
	public InformationBankDetaileOnClick(String informationBankCateName,String informationBankDetaileName,String informationBankDetaileID,String informationBankSuitDetaileID){
		this.informationBankCateName = informationBankCateName;
		this.informationBankDetaileName = informationBankDetaileName;
		this.informationBankDetaileID = informationBankDetaileID;
		this.informationBankSuitDetaileID = informationBankSuitDetaileID;
	}
	@SuppressLint("HandlerLeak")
	@Override
	public void onClick(View v) {
		//快速点击判断
		UtilTools.viewCannotQuicklyClick(v);
		StatisticsHelper.floatView(MainService.context,MainService.mgName,"showInformationBankDetaile");
		// Event label joins current app name, category name and entry name with '/', e.g.
		// "app/cate/entry".
		StatService.onEvent(MainService.context, "showInformationBankDetaile", MainService.curr_AppName+"/"+informationBankCateName+"/"+informationBankDetaileName, 1);
		// Inflated with no parent; it is attached to the window only at the end of onClick through
		// MainService.addView.
		view = LayoutInflater.from(MainService.context).inflate(R.layout.information_bank_detail, null);
		//添加一个资料库详情
		MainFloatView.floatInformationBankDetaileList.add(view);
		//获取布局加载动画
        Animation anim=new AlphaAnimation(0,1);
        // One 0-to-1 alpha animation object drives both the bar and the content, so they fade in
        // together over 500 ms.
        anim.setDuration(500);
        view.findViewById(R.id.information_bank_detail_bar).startAnimation(anim);
        view.findViewById(R.id.information_bank_detail_content).startAnimation(anim);
        
        
		//给子列表添加返回时间
		view.findViewById(R.id.information_bank_detail_game_back).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				//快速点击判断
				UtilTools.viewCannotQuicklyClick(v);
				MainFloatView.gameBack();
			}
			
		});
		
		//给子列表添加返回时间
		view.findViewById(R.id.information_bank_detail_back).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
					//快速点击判断
					UtilTools.viewCannotQuicklyClick(v);
					// The removal is scheduled 200 ms ahead to match the 200 ms fade-out started
					// below, so the panel fades before it disappears.
					if(MainService.mWindowManager !=null && view != null){
						//200ms之后从布局中移除
						new Handler().postDelayed(new Runnable(){
							@Override
							public void run() {
								// Removes the last panel on the shared list (the topmost one), not
								// necessarily this view; an empty list throws here and the
								// exception is swallowed.
								try {
									MainService.mWindowManager.removeView(MainFloatView.floatInformationBankDetaileList.get(MainFloatView.floatInformationBankDetaileList.size()-1));
								}catch (Exception e) {}
								try {
									// Done in its own try so the list still shrinks even if
									// removeView failed, e.g. because the view was already
									// detached.
									MainFloatView.floatInformationBankDetaileList.remove(MainFloatView.floatInformationBankDetaileList.size()-1);
								}catch (Exception e) {}
							}
						}, 200);
						
						// setFillAfter keeps the views at alpha 0 after the animation ends, so
						// they do not flash back before the delayed removal.
						Animation anim=new AlphaAnimation(1,0);
				        anim.setFillAfter(true);
				        anim.setDuration(200);
				        
				        view.findViewById(R.id.information_bank_detail_proBar).startAnimation(anim);
				        view.findViewById(R.id.information_bank_detail_bar).startAnimation(anim);
				        view.findViewById(R.id.information_bank_detail_content).startAnimation(anim);
					}
			}
			
		});
	
		ImageView feed = (ImageView)view.findViewById(R.id.information_bank_detail_feedback);
		feed.setOnClickListener(new FeedBackClick(view,true,3));
		// The URL identifies the entry by game name and id; a non-null suit id switches to the
		// suit endpoint with the suit id instead.
		String url = "http://data.app.example/databaseDetail/?mg_name="+MainService.mgName+"&id="+informationBankDetaileID;
		if(informationBankSuitDetaileID!=null){
			url = "http://data.app.example/suitDetaile/?mg_name="+MainService.mgName+"&id="+informationBankSuitDetaileID;
		}
		// True when the offline data package for this game has finished downloading; the entry is
		// then read only from that package, with no network request.
		boolean hasDown = FileDownLoader.getInstance(MainService.context).isFinish(MainService.mgName);
		// The cache file name is the MD5 of the full URL, so plain and suit entries with the same
		// id get different files.
		String newId = UtilTools.md5(url);
		String filePath = UtilTools.getAppFilePath(MainService.context, "mgdata")+"/database/json/";
		String fileName = filePath+newId+".json";
		if(hasDown){
			try{
				// Reads from the game-specific package directory (mgdata + game name +
				// /database/json/); available() is used as the file size and the whole file is
				// read in one call.
				FileInputStream inputStream = new FileInputStream(UtilTools.getAppFilePath(MainService.context, "mgdata")+MainService.mgName+"/database/json/"+newId+".json"); 
		        byte[] b = new byte[inputStream.available()];
		        inputStream.read(b);
				inputStream.close(); 
		        createContent(new String(b));
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			// With no package, a cache under mgdata/database/json/ is tried first and shown at
			// once if it exists.
			File cacheFile = new File(fileName);
			if(cacheFile.exists()){
				try{
					FileInputStream inputStream = new FileInputStream(cacheFile); 
			        byte[] b = new byte[inputStream.available()];
			        inputStream.read(b);
					inputStream.close(); 
			        createContent(new String(b));
				}catch(Exception e){}
				// getHtmlCopyToSDCard is called with the URL and cache file in both the cached and
				// uncached branches.
				UtilTools.getHtmlCopyToSDCard(url, filePath, cacheFile);
			}else{
				// The handler is created in onClick on the UI thread, so handleMessage runs there
				// and may touch views while the request itself runs on the background thread
				// started below.
				CommuHandlerThread comht = new CommuHandlerThread(url,new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						//如果消息的what<=0则说明获取不到数据
						if(msg.what<=0){
							Toast.makeText(MainService.context, "请求异常", Toast.LENGTH_SHORT).show();
							view.findViewById(R.id.information_bank_detail_proBar).setVisibility(View.GONE);
						}else{
							//获取服务器返回数据
							String result = msg.getData().getString("result");
							if(result!=null){
								try { 
									createContent(result);
						       } catch (Exception e) {}
							}
						}
					}
				});
				new Thread(comht).start();
				UtilTools.getHtmlCopyToSDCard(url, filePath, cacheFile);
			}
		}
		// The panel is shown right away; in the network case it shows the progress bar until the
		// handler delivers data.
		MainService.addView(view,true);
	}

	@SuppressWarnings("unused")
	protected void createContent(String result) {
		try {
			view.findViewById(R.id.information_bank_detail_proBar).setVisibility(View.GONE);
			JSONObject jobj = new JSONObject(result);
			SmartImageView image = (SmartImageView)view.findViewById(R.id.information_bank_detail_icon);
			// The icon is loaded only when "img" is a non-empty string; otherwise it is hidden.
			if(!jobj.getJSONObject("result").optString("img", "").equals("")){
				image.setImageUrl(jobj.getJSONObject("result").getString("img"));
			}else{image.setVisibility(View.GONE);}
			TextView topBar = (TextView)view.findViewById(R.id.information_bank_detail_title);
			// The same title fills both the top bar and the name field.
			topBar.setText(jobj.getJSONObject("result").getString("title"));
			TextView name = (TextView)view.findViewById(R.id.information_bank_detail_name);
			name.setText(jobj.getJSONObject("result").getString("title"));
			
			// "attr" entries map by index to three fixed text views as "key:value". For example,
			// five entries fill attr1 to attr3 and entries 3 and 4 are dropped. If the array is
			// absent, all three are hidden; a shorter array leaves the unused views as the layout
			// defines them.
			JSONArray baseAttrArr = jobj.getJSONObject("result").optJSONArray("attr");
			if(baseAttrArr!=null){
				for(int i=0;i<baseAttrArr.length();i++){
					JSONObject obj = (JSONObject)baseAttrArr.get(i);
					TextView tv = null;
					switch (i) {
					case 0:
						tv = (TextView)view.findViewById(R.id.information_bank_detail_attr1);
						break;
					case 1:
						tv = (TextView)view.findViewById(R.id.information_bank_detail_attr2);
						break;
					case 2:
						tv = (TextView)view.findViewById(R.id.information_bank_detail_attr3);
						break;
					default:
						break;
					}
					
					//只有三个属性位，多余的忽略
					if(tv!=null){
						tv.setText(obj.getString("key")+":"+obj.getString("value"));
					}
				}
			}else{
				view.findViewById(R.id.information_bank_detail_attr1).setVisibility(View.GONE);
				view.findViewById(R.id.information_bank_detail_attr2).setVisibility(View.GONE);
				view.findViewById(R.id.information_bank_detail_attr3).setVisibility(View.GONE);
			}
			
			// Descriptions over 100 chars show the first 100 plus "..." and a toggle. For example,
			// 150 chars show 100 + "..." until tapped. Shorter ones show in full with the toggle
			// hidden; empty hides the whole description bar.
			info_text = jobj.getJSONObject("result").optString("des", "");
			if(info_text!=null && info_text.length()!=0){
				if(info_text.length()>100){
					detaile_info = (TextView)view.findViewById(R.id.information_bank_detail_info);
					detaile_info.setText(info_text.substring(0, 100)+"...");
					detaile_info_more = (TextView)view.findViewById(R.id.information_bank_detail_info_more);
					detaile_info_more.setVisibility(View.VISIBLE);
					detaile_info_more.setText(R.string.information_bank_detaile_info_more1);
					detaile_info_more.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View arg0) {
							// The toggle works out its state by comparing its own current text
							// with the more1 string resource: if they match, it expands to the
							// full text; otherwise it collapses back to 100 chars.
							if(detaile_info_more.getText().equals(MainService.context.getResources().getString(R.string.information_bank_detaile_info_more1))){
								detaile_info_more.setText(R.string.information_bank_detaile_info_more2);
								detaile_info.setText(info_text);
							}else{
								detaile_info_more.setText(R.string.information_bank_detaile_info_more1);
								detaile_info.setText(info_text.substring(0, 100)+"...");
							}
						}
					});
				}else{
					detaile_info = (TextView)view.findViewById(R.id.information_bank_detail_info);
					detaile_info.setText(info_text);
					detaile_info_more = (TextView)view.findViewById(R.id.information_bank_detail_info_more);
					detaile_info_more.setVisibility(View.GONE);
				}
			}else{
				view.findViewById(R.id.information_bank_detail_info_bar).setVisibility(View.GONE);
				view.findViewById(R.id.information_bank_detail_info_more).setVisibility(View.GONE);
			}
			
			// Each "attr_ext" group adds a header row (left cap image, key on a middle background,
			// right cap image) and then one entry per element of its "value" array.
			JSONArray attrArr =jobj.getJSONObject("result").optJSONArray("attr_ext");
			if(attrArr!=null){
				LinearLayout contentLayout = (LinearLayout)view.findViewById(R.id.information_bank_detail_content_layout);
				for(int i=0;i<attrArr.length();i++){
					JSONObject attr = (JSONObject)attrArr.get(i);
					LinearLayout ll = new LinearLayout(MainService.context);
					ll.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					lllp.bottomMargin = 20;
					lllp.topMargin = 20;
					ll.setLayoutParams(lllp);
					
					ImageView leftImage = new ImageView(MainService.context);
					leftImage.setImageResource(R.drawable.detaile_attr_left);
					leftImage.setLayoutParams(new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
					ll.addView(leftImage);
					
					TextView title = new TextView(MainService.context);
					title.setLayoutParams(new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
					title.setGravity(Gravity.CENTER_VERTICAL);
					title.setText(attr.getString("key"));
					title.setTextColor(Color.WHITE);
					title.setBackgroundResource(R.drawable.detaile_attr_middle);
					title.setTextSize(16);
					ll.addView(title);
					
					ImageView rightImage = new ImageView(MainService.context);
					rightImage.setImageResource(R.drawable.detaile_attr_right);
					rightImage.setLayoutParams(new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
					ll.addView(rightImage);
					
					contentLayout.addView(ll);
					
					// "value" is required here; a group without it throws and ends createContent.
					JSONArray arr = attr.getJSONArray("value");
					for(int j=0;j<arr.length();j++){
						JSONObject obj = (JSONObject)arr.get(j);
						if(!obj.getString("value").startsWith("http://") && !obj.getString("value").startsWith("https://")){
							RelativeLayout rl = new RelativeLayout(MainService.context);
							RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							rlp.bottomMargin = 20;
							rlp.leftMargin = 20;
							rlp.rightMargin = 20;
							rl.setLayoutParams(rlp);
							
							rl.setPadding(20, 0, 20, 20);
							
							TextView text1 = new TextView(MainService.context);
							// Ids 1 to 3 only need to be unique inside this row, because the
							// RIGHT_OF and LEFT_OF rules below resolve them among rl's children.
							text1.setId(1);
							TextView text2 = new TextView(MainService.context);
							text2.setId(2);
							ImageView to = new ImageView(MainService.context);
							to.setId(3);
							if(!obj.getString("key").equals("")){
								// The key label is two fifths of the display width, right-aligned,
								// single-line and cut to 10 chars. For example, a 12-char key
								// shows its first 10 chars plus ":". An empty key adds no label.
								RelativeLayout.LayoutParams text1LayoutParams = new RelativeLayout.LayoutParams(UtilTools.getDefaultDisplayWidth(MainService.mWindowManager)/5*2,ViewGroup.LayoutParams.WRAP_CONTENT);
								text1LayoutParams.rightMargin = 10;
								text1.setLayoutParams(text1LayoutParams);
								if(obj.getString("key").length()>10){
									text1.setText(obj.getString("key").substring(0, 10)+":");
								}else{
									text1.setText(obj.getString("key")+":");
								}
								text1.setSingleLine(true);
								text1.setTextColor(MainService.context.getResources().getColor(R.color.detail_attr_text));
								text1.setTextSize(14);
								text1.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
								rl.addView(text1);
							}
							
							// A non-empty string value sits right of the key label and left of the
							// arrow.
							if(obj.get("value") instanceof String){
								if(!obj.getString("value").equals("")){
									RelativeLayout.LayoutParams text2LayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
									text2LayoutParams.leftMargin = 10;
									text2LayoutParams.addRule(RelativeLayout.RIGHT_OF,text1.getId());
									text2LayoutParams.addRule(RelativeLayout.LEFT_OF, to.getId());
									text2.setLayoutParams(text2LayoutParams);
									text2.setText(obj.getString("value"));
									text2.setTextColor(Color.BLACK);
									text2.setTextSize(14);
									text2.setGravity(Gravity.CENTER_VERTICAL);
									rl.addView(text2);
								}
							}else{
								// A structured value is drawn only when it is an object whose
								// "key" is "1" and whose "value" is an array of arrays. Each inner
								// array becomes one horizontal line of cells: http(s) strings
								// become 50x40 dp images and other strings become single-line
								// text.
								if(obj.opt("value") instanceof JSONObject){
									if(obj.optJSONObject("value").opt("value") instanceof JSONArray){
										if(obj.optJSONObject("value").opt("key").toString().equals("1")){
											LinearLayout svll = new LinearLayout(MainService.context);
											RelativeLayout.LayoutParams svlllp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
											svlllp.leftMargin = 10;
											svlllp.addRule(RelativeLayout.RIGHT_OF,text1.getId());
											svlllp.addRule(RelativeLayout.LEFT_OF, to.getId());
											svll.setLayoutParams(svlllp);
											svll.setOrientation(LinearLayout.VERTICAL);
											rl.addView(svll);
											
											JSONArray cellArr1 = obj.optJSONObject("value").optJSONArray("value");
											for(int k=0;k<cellArr1.length();k++){
												JSONArray cellArr2 = obj.optJSONObject("value").optJSONArray("value").optJSONArray(k);
												LinearLayout cellLayout = new LinearLayout(MainService.context);
												LinearLayout.LayoutParams cellLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
												cellLayoutParams.bottomMargin = 10;
												cellLayout.setLayoutParams(cellLayoutParams);
												cellLayout.setOrientation(LinearLayout.HORIZONTAL);
												svll.addView(cellLayout);
												for(int l=0;l<cellArr2.length();l++){
													if(cellArr2.getString(l).startsWith("http://")||cellArr2.getString(l).startsWith("https://")){
														SmartImageView img = new SmartImageView(MainService.context);
														img.setImageUrl(cellArr2.getString(l));
														LinearLayout.LayoutParams imglp =new LinearLayout.LayoutParams(UtilTools.dipTopx(MainService.context, 50), UtilTools.dipTopx(MainService.context, 40));
														imglp.gravity = Gravity.CENTER_VERTICAL;
														img.setScaleType(ScaleType.FIT_CENTER);
														img.setLayoutParams(imglp);
														cellLayout.addView(img);
													}else{
														TextView tv = new TextView(MainService.context);
														LinearLayout.LayoutParams tvlp =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
														tv.setLayoutParams(tvlp);
														tv.setGravity(Gravity.CENTER);
														tv.setText(cellArr2.getString(l));
														tv.setTextColor(Color.BLACK);
														tv.setTextSize(16);
														tv.setSingleLine();
														cellLayout.addView(tv);
													}
												}
											}
										}
									}
								}
							}
							
							
							//有三者任一一个就可以进行后续的操作
							if(!obj.optString("action", "").equals("") || !obj.optString("id", "").equals("") || !obj.optString("suit_detaile_id", "").equals("")){
								// The arrow and click target appear when any one of action, id or
								// suit_detaile_id is non-empty. Priority is action, then id, then
								// suit_detaile_id; for example, a row with both id and
								// suit_detaile_id opens by id. An id opens a nested detail panel
								// under the same category name.
								RelativeLayout.LayoutParams toLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
							
								toLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
								to.setLayoutParams(toLayoutParams);
								to.setImageResource(R.drawable.detaile_go);
								to.setScaleX(0.75f);
								to.setScaleY(0.75f);
								rl.addView(to);
								if(!obj.optString("action", "").equals("")){
									rl.setOnClickListener(new InformationBankCateOnClick(false, obj.getString("action"), obj.getString("value")));
								}else{
									if(!obj.optString("id", "").equals("")){
										rl.setOnClickListener(new InformationBankDetaileOnClick(informationBankCateName,obj.getString("value"), obj.getString("id"),null));
									}else{
										if(!obj.optString("suit_detaile_id", "").equals("")){
											rl.setOnClickListener(new InformationBankDetaileOnClick(informationBankCateName,obj.getString("value"), null,obj.getString("suit_detaile_id")));
										}
									}
								}
							}
							// A divider follows every text row except when this entry is the last
							// in the array; image entries count toward that length but never add a
							// divider.
							contentLayout.addView(rl);
							//如果不是最后一条，生成换行
							if(arr.length()!=j+1){
								ImageView line = new ImageView(MainService.context);
								LinearLayout.LayoutParams lineLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
								lineLayout.leftMargin = 20;
								lineLayout.rightMargin = 20;
								lineLayout.bottomMargin = 20;
								line.setLayoutParams(lineLayout);
								line.setBackgroundResource(R.drawable.cate_line);
								contentLayout.addView(line);
							}
						}else{
							// Image entry: the value is the image URL and the key is shown centred
							// beneath it.
							SmartImageView img = new SmartImageView(MainService.context);
							img.setImageUrl(obj.getString("value"));
							LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(500, 500);
							ll1.topMargin = 5;
							ll1.bottomMargin = 5;
							ll1.gravity = Gravity.CENTER_HORIZONTAL;
							img.setScaleType(ScaleType.FIT_CENTER);
							img.setLayoutParams(ll1);
							contentLayout.addView(img);
							
							TextView name1 = new TextView(MainService.context);
							LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							ll2.topMargin = 5;
							ll2.bottomMargin = 5;
							name1.setLayoutParams(ll2);
							name1.setGravity(Gravity.CENTER);
							name1.setText(obj.getString("key"));
							name1.setTextColor(Color.BLACK);
							name1.setTextSize(16);
							contentLayout.addView(name1);
						}
					}
				}
			}
		} catch (Exception e) {
			
		}
				
    	
	}
}
