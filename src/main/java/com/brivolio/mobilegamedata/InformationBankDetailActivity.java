/*
 * Shows one detail record of an information bank for a game. onCreate reads the game name, the
 * category name and a detail or suit-detail ID from the intent extras, then builds a request URL
 * from them. The JSON comes from one of three places: a file in the per-game download folder, a
 * cache file named after the MD5 of the URL, or a background request whose result arrives through
 * a Handler. Each path ends in createContent, which fills the fixed views from the JSON "result"
 * object and then appends rows it builds for each "attr_ext" group. The description text and its
 * two views are kept in fields so the expand toggle can still use them after createContent
 * returns.
 */
package com.brivolio.mobilegamedata;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.image.SmartImageView;
import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.Listener.OpenInformationBankCateOnClick;
import com.brivolio.mobilegamedata.Listener.OpenInformationBankDetailOnClick;
import com.brivolio.mobilegamedata.download.FileDownLoader;
import com.brivolio.mobilegamedata.helper.CommuHandlerThread;
import com.brivolio.mobilegamedata.helper.StatisticsHelper;
import com.brivolio.mobilegamedata.helper.UtilTools;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class InformationBankDetailActivity extends Activity {
	/**
	 * Values from the launching intent; createContent uses mgName for image lookups and
	 * informationBankCateName for the click targets it creates, while info_text keeps the full
	 * description for the toggle.
	 */
	String informationBankCateName, informationBankDetaileID, informationBankSuitDetaileID, mgName, info_text;
	/**
	 * Looked up in createContent and kept as fields because the toggle listener reads and changes
	 * them later.
	 */
	TextView detaile_info, detaile_info_more;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_information_bank_detail);
		
		// The launching intent must carry extras, because the values are read from the returned
		// Bundle without a check.
		Bundle extras = getIntent().getExtras();
		informationBankCateName = extras.getString("informationBankCateName");
		informationBankDetaileID = extras.getString("informationBankDetaileID");
		informationBankSuitDetaileID = extras.getString("informationBankSuitDetaileID");
		mgName = extras.getString("mgName");
		
		findViewById(R.id.activity_information_bank_detail_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 获取请求地址
		String url = "http://data.example/databaseDetail/?mg_name=" + mgName +
					 "&id=" + informationBankDetaileID;
		
		// A suit-detail ID takes precedence and switches the endpoint; for example, a suit ID of 7
		// gives suitDetaile/?mg_name=<game>&id=7, whatever detail ID was passed.
		if( informationBankSuitDetaileID != null) url = "http://data.example/suitDetaile/?mg_name=" + mgName + "&id=" + informationBankSuitDetaileID;

		// When the downloader reports this game name as finished, the JSON is read only from the
		// per-game download folder and no network request is made.
		boolean hasDown = FileDownLoader.getInstance(getBaseContext()).isFinish(mgName);
		// The MD5 of the whole URL names the JSON file, so each distinct game and ID pair gets its
		// own file, under the same name in both the cache and download folders.
		String fileName = UtilTools.md5(url);
		String filePath = UtilTools.getAppFilePath(getBaseContext(), "mgdata") + "/database/json/";
		String path = filePath + fileName + ".json";
		
		if(hasDown) {
			try{
			// Downloaded files sit under a folder named by the game rather than in the shared
			// cache directory used below.
			String downloadedPath = UtilTools.getAppFilePath(getBaseContext(), "mgdata") + mgName + "/database/json/" + fileName + ".json";
		    FileInputStream fin = new FileInputStream(downloadedPath);
		    // The buffer is sized from available() and filled by a single read; new String decodes
		    // it with the platform default charset.
		    int length = fin.available();     
		    byte [] buffer = new byte[length];     
		    fin.read(buffer);         
		    fin.close();
			createContent(new String(buffer));
			} catch(Exception e) {
				e.printStackTrace();
				// Hiding the progress bar here keeps the spinner from staying up, since
				// createContent never runs on this path.
				Toast.makeText(getBaseContext(), "请求异常", Toast.LENGTH_SHORT).show();
				findViewById(R.id.activity_information_bank_detail_proBar).setVisibility(View.GONE);
			}
		}else {

			File file = new File(path);
			// On a cache hit the stored JSON is shown at once. The URL and cache path are then
			// handed to getHtmlCopyToSDCard, and a read failure here is ignored.
			if(file.exists()) {
				try{
				    FileInputStream fin = new FileInputStream(file);
				    int length = fin.available();     
				    byte [] buffer = new byte[length];     
				    fin.read(buffer);         
				    fin.close();
					createContent(new String(buffer));
				}catch(Exception e) { }
				
				// 在线程中获取数据源
				UtilTools.getHtmlCopyToSDCard(url, filePath, file);
			}else {
				// 通信交互接口
				Handler handler = new Handler() {
					
						// 重写接收方法
						@Override
						public void handleMessage(Message msg) {
							// The Handler is built on the main thread inside onCreate, so its
							// messages are handled on the UI thread and createContent may change
							// views.
							super.handleMessage(msg);
							
							// 判断网络请求是否正常
							if(msg.what <=0 ){
								// A what value of zero or less means the request failed; a
								// positive value means the "result" string in the message data
								// carries the JSON.
								Toast.makeText(InformationBankDetailActivity.this.getBaseContext(), "请求异常", Toast.LENGTH_SHORT).show();
								InformationBankDetailActivity.this.findViewById(R.id.activity_information_bank_detail_proBar).setVisibility(View.GONE);
							}else {
								// 获取请求结果，并解析json数据
								String str = msg.getData().getString("result");
								// A null result leaves the progress bar showing, because
								// createContent is the step that hides it.
								if(str != null) {
									try{
										createContent(str);
									}catch(Exception e) {}
								}
							}
							
						}
				};
				
				// The request runs on its own thread and reports back through the handler; the URL
				// is then also passed to getHtmlCopyToSDCard with the cache path.
				CommuHandlerThread comht = new CommuHandlerThread(url, handler);
				new Thread(comht).start();	
				
				// 在线程中获取数据源
				UtilTools.getHtmlCopyToSDCard(url, filePath, file);
			}
		}
		
		// The page view is recorded on every path, including failures; the path holds the detail
		// ID, which is null when only a suit ID was given.
		StatisticsHelper.page(this, "客户端/资料库详细页/" + mgName + "/" + informationBankCateName +
					"/" + informationBankDetaileID);
	}
	
	/**
	 * All parsing runs in one try whose exceptions are discarded, so an error partway through
	 * leaves the views built before it in place.
	 */
	protected void createContent(String str) {
		try{
			// Hidden first, so the spinner goes away even if the JSON turns out to be invalid.
			InformationBankDetailActivity.this.findViewById(R.id.activity_information_bank_detail_proBar).setVisibility(View.GONE);
			
			JSONObject jobj = new JSONObject(str);
			SmartImageView image = (SmartImageView)findViewById(R.id.activity_information_bank_detail_icon);
			// A missing or empty "img" hides the icon; otherwise the image is resolved through
			// setImageFileAddr with the game name.
			if( !jobj.getJSONObject("result").optString("img", "").equals("")) {
				UtilTools.setImageFileAddr(getBaseContext(), image, mgName, jobj.getJSONObject("result").getString("img"));
			}else {
				image.setVisibility(View.GONE);
			}
			
			TextView name = (TextView) findViewById(R.id.activity_information_bank_detail_name);
			name.setText(jobj.getJSONObject("result").getString("title"));
			
			JSONArray baseAttrArr = jobj.getJSONObject("result").optJSONArray("attr");
			if( baseAttrArr != null) {
				// Only the first three "attr" entries are shown, in attr1 to attr3. With five
				// entries, indices 0 to 2 are used and 3 and 4 are skipped. With fewer than three,
				// the unused views are left as they are, because they are hidden only when "attr"
				// is absent.
				for(int i = 0; (i < baseAttrArr.length()) && (i != 3); i ++){
					JSONObject obj = (JSONObject)baseAttrArr.get(i);
					TextView tv = null;
					switch(i){
						case 0:
							tv = (TextView) findViewById(R.id.activity_information_bank_detail_attr1);
						break;
						case 1:
							tv = (TextView) findViewById(R.id.activity_information_bank_detail_attr2);
							break;
						case 2:
							tv = (TextView) findViewById(R.id.activity_information_bank_detail_attr3);
							break;
						default:
					}
					tv.setText(obj.getString("key") + ":" + obj.getString("value"));
				}
			}else {
				findViewById(R.id.activity_information_bank_detail_attr1).setVisibility(View.GONE);
				findViewById(R.id.activity_information_bank_detail_attr2).setVisibility(View.GONE);
				findViewById(R.id.activity_information_bank_detail_attr3).setVisibility(View.GONE);
			}
			
			info_text = jobj.getJSONObject("result").optString("des", "");
			if( (info_text != null) && (info_text.length() != 0)) {
				// Descriptions over 100 characters are cut. A 150-character text shows its first
				// 100 characters plus "...", and the more link appears.
				if(info_text.length() > 100) {
					detaile_info = (TextView) findViewById(R.id.activity_information_bank_detail_info);
					detaile_info.setText(info_text.substring(0, 100) + "...");
					
					detaile_info_more = (TextView) findViewById(R.id.activity_information_bank_detail_info_more);
					detaile_info_more.setVisibility(View.VISIBLE);
					detaile_info_more.setText(R.string.information_bank_detaile_info_more1);
					detaile_info_more.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// The toggle infers its state from the link's current text. When the
							// text is more1 the description is collapsed, so the click expands it
							// and switches the link to more2; any other text collapses it again.
							if(detaile_info_more.getText().equals(getResources().getString(R.string.information_bank_detaile_info_more1))) {
								detaile_info_more.setText(R.string.information_bank_detaile_info_more2);
								detaile_info.setText(info_text);
							}else {
								detaile_info_more.setText(R.string.information_bank_detaile_info_more1);
								detaile_info.setText(info_text.substring(0, 100) + "...");
							}
						}
					});
				}else {
					detaile_info = (TextView) findViewById(R.id.activity_information_bank_detail_info);
					detaile_info.setText(info_text);
					detaile_info_more = (TextView) findViewById(R.id.activity_information_bank_detail_info_more);
					detaile_info_more.setVisibility(View.GONE);
				}
			}else {
				// With no description, both the info bar and the more link are hidden.
				findViewById(R.id.activity_information_bank_detail_info_bar).setVisibility(View.GONE);
				findViewById(R.id.activity_information_bank_detail_info_more).setVisibility(View.GONE);
			}
			
			// Each "attr_ext" entry is a group with a "key" heading and a "value" array of row
			// objects, appended in order below the fixed views.
			JSONArray attrArr = jobj.getJSONObject("result").optJSONArray("attr_ext");
			
			LinearLayout contentLayout = (LinearLayout)findViewById(R.id.activity_information_bank_detail_layout);
			 
			if(attrArr != null) {
				for(int i = 0;i < attrArr.length();i ++) {
					JSONObject attr = (JSONObject)attrArr.get(i);
					
						// Heading row: a left cap image, the white title on the middle drawable,
						// and a right cap image, with 20 px above and below.
						LinearLayout ll= new LinearLayout(this);
						ll.setOrientation(LinearLayout.HORIZONTAL);
						
						LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
						lllp.bottomMargin = 20;
						lllp.topMargin = 20;
						ll.setLayoutParams(lllp);
						
						ImageView leftImage = new ImageView(this);
						leftImage.setImageResource(R.drawable.detaile_attr_left);
						leftImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
						ll.addView(leftImage);
						
						TextView title = new TextView(this);
						title.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
						title.setGravity(Gravity.CENTER_VERTICAL);
						title.setText(attr.getString("key"));
						title.setTextColor(Color.WHITE);
						title.setBackgroundResource(R.drawable.detaile_attr_middle);
						title.setTextSize(16);
						ll.addView(title);
						
						ImageView rightImage = new ImageView(this);
						rightImage.setImageResource(R.drawable.detaile_attr_right);
						rightImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
						ll.addView(rightImage);
						
						contentLayout.addView(ll);
					
					JSONArray arr = attr.getJSONArray("value");
					for(int j = 0;j < arr.length();j ++) {
						JSONObject obj = (JSONObject)arr.get(j);
		    			if(! obj.getString("value").startsWith("http://")) {

						RelativeLayout rl = new RelativeLayout(this); 
						RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
						rlp.bottomMargin = 20;
						rlp.leftMargin = 20;
						rlp.rightMargin = 20;
						rl.setLayoutParams(rlp);
						rl.setPadding(20, 0, 20, 20);
						
						TextView text1 = new TextView(this);
						// Fixed IDs 1 to 3 let the RelativeLayout rules below place the value
						// right of the key and left of the arrow; they only need to be distinct
						// within this row.
						text1.setId(1);
						TextView text2 = new TextView(this);
						text2.setId(2);
						ImageView to = new ImageView(this);
						to.setId(3);
		    			
						if(! obj.getString("key").equals("")) {
						// The key column is two fifths of the display width, with integer
						// division. For example, 1080 / 5 * 2 = 432 px. Keys longer than 10
						// characters are cut to 10 before the colon.
						RelativeLayout.LayoutParams text1LayoutParams = new RelativeLayout.LayoutParams(UtilTools.getDefaultDisplayWidth(
		    					this.getWindowManager()) / 5 * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
						text1LayoutParams.rightMargin = 10;
		    			text1.setLayoutParams(text1LayoutParams);
		    			if(obj.getString("key").length() > 10)
		    				text1.setText(obj.getString("key").substring(0,10) + ":");
		    			else
		    				text1.setText(obj.getString("key") + ":");
		    			text1.setSingleLine(true);
		    			text1.setTextColor(getResources().getColor(R.color.detail_attr_text));
		    			text1.setTextSize(14);
		    			text1.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
						rl.addView(text1);
						}
		    			
		    			// A string value becomes plain black text. An object value is drawn only
		    			// when its own "value" is an array.
		    			if(obj.get("value") instanceof String){
		    				if(! obj.getString("value").equals("")) {
		    			RelativeLayout.LayoutParams text2LayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		    			text2LayoutParams.leftMargin = 10;
		    			text2LayoutParams.addRule(RelativeLayout.RIGHT_OF, text1.getId());
		    			text2LayoutParams.addRule(RelativeLayout.LEFT_OF, to.getId());
		    			text2.setLayoutParams(text2LayoutParams);
		    			text2.setText(obj.getString("value"));
		    			text2.setTextColor(Color.BLACK);
		    			text2.setTextSize(14);
		    			text2.setGravity(Gravity.CENTER_VERTICAL);
		    			rl.addView(text2);
		    				}
		    			}else if(obj.opt("value") instanceof JSONObject) {
		    				if (obj.optJSONObject("value").opt("value") instanceof JSONArray) {
		    					// Only a nested "key" of "1" is drawn as a grid; other keys leave
		    					// the value area empty.
		    					if(obj.optJSONObject("value").opt("key").toString().equals("1")) {
		    					
		    			LinearLayout svll = new LinearLayout(this);
		    			RelativeLayout.LayoutParams svlllp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
		    					ViewGroup.LayoutParams.MATCH_PARENT);
		    			svlllp.leftMargin = 10;
		    			svlllp.addRule(RelativeLayout.RIGHT_OF, text1.getId());
		    			svlllp.addRule(RelativeLayout.LEFT_OF, to.getId());
		    			svll.setLayoutParams(svlllp);
		    			svll.setOrientation(LinearLayout.VERTICAL);
		    			
		    			rl.addView(svll);
		    			
		    			JSONArray cellArr1 = obj.optJSONObject("value").optJSONArray("value");
		    			// Each inner array becomes one horizontal line with a 10 px bottom margin,
		    			// so the column stacks the lines vertically.
		    			for(int k =0;k < cellArr1.length();k++) {
		    				JSONArray cellArr2 = obj.optJSONObject("value").optJSONArray("value").optJSONArray(k);
		    				
		    				LinearLayout cellLayout = new LinearLayout(this);
		    				LinearLayout.LayoutParams cellLayoutParams = new LinearLayout.LayoutParams(
		    						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		    				cellLayoutParams.bottomMargin = 10;
		    				cellLayout.setLayoutParams(cellLayoutParams);
		    				
		    				cellLayout.setOrientation(LinearLayout.HORIZONTAL);
		    				svll.addView(cellLayout);
		    				
		    					for(int l=0;l < cellArr2.length();l++) {
		    						if( !cellArr2.getString(l).startsWith("http://") && !cellArr2.getString(l).startsWith("https://")) {
		    			TextView tv = new TextView(this);
		    			LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(
		    					ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
		    			tv.setLayoutParams(tvlp);
		    			tv.setGravity(Gravity.CENTER);
		    			tv.setText(cellArr2.getString(l));
		    			tv.setTextColor(Color.BLACK);
		    			tv.setTextSize(16);
		    			tv.setSingleLine();
		    			cellLayout.addView(tv);
		    						}else{
		    			SmartImageView img = new SmartImageView(this);
						UtilTools.setImageFileAddr(getBaseContext(), img, mgName, cellArr2.getString(l));
		    			LinearLayout.LayoutParams imglp = new LinearLayout.LayoutParams(
		    					UtilTools.dipTopx(this, 50), UtilTools.dipTopx(this, 40));
		    			imglp.gravity = Gravity.CENTER_VERTICAL;
		    			img.setScaleType(SmartImageView.ScaleType.FIT_CENTER);
						img.setLayoutParams(imglp);
						cellLayout.addView(img);
		    						}
		    				}
		    			}
		    			}
		    			}
		    			}
		    			
		    			// The arrow is added only when the row names a target. For the listener,
		    			// "action" wins over "id", and "id" wins over "suit_detaile_id".
		    			if( !obj.optString("action", "").equals("") || !obj.optString("id", "").equals("") ||
		    					!obj.optString("suit_detaile_id", "").equals("")){
		    				RelativeLayout.LayoutParams toLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		    				toLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		    				to.setLayoutParams(toLayoutParams);
		    				to.setImageResource(R.drawable.detaile_go);
		    				to.setScaleX(0.75f);
		    				to.setScaleY(0.75f);
		    				rl.addView(to);
		    				
		    				if(!obj.optString("action", "").equals("")) {
		    				// The category opener also receives the row's "value" as a string
		    				// alongside the action.
		    				rl.setOnClickListener(new OpenInformationBankCateOnClick(getBaseContext(),mgName, obj.optString("action"),obj.optString("value")));
		    				}else if(!obj.optString("id", "").equals("")) {
		    				// The detail opener gets either a detail ID or a suit-detail ID, never
		    				// both, which matches how onCreate picks the request URL.
		    				rl.setOnClickListener(new OpenInformationBankDetailOnClick(getBaseContext(),mgName, obj.optString("id"),
		    						informationBankCateName, null));
		    				}else if(!obj.optString("suit_detaile_id", "").equals("")) {
		    				rl.setOnClickListener(new OpenInformationBankDetailOnClick(getBaseContext(),mgName, null,
		    						informationBankCateName, obj.optString("suit_detaile_id")));
		    				}
		    			}
		    			
		    			contentLayout.addView(rl);
		    			
		    			// A divider goes between text rows but not after the last one; three rows
		    			// give two dividers.
		    			if(arr.length() != j+1) {
		    				View line = new ImageView(this);
		    			LinearLayout.LayoutParams lineLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		    			lineLayout.leftMargin = 20;
		    			lineLayout.rightMargin = 20;
		    			lineLayout.bottomMargin = 20;
		    			line.setLayoutParams(lineLayout);
		    			line.setBackgroundResource(R.drawable.cate_line);
		    			contentLayout.addView(line);
		    			}
						}else {
							// Image rows are a fixed 500×500 px, centred, with the key as a
							// caption below, and no divider follows them.
							SmartImageView img = new SmartImageView(this);
							UtilTools.setImageFileAddr(getBaseContext(), img, mgName, obj.getString("value"));
							LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(500, 500);
							ll1.topMargin = 5;
							ll1.bottomMargin = 5;
							ll1.gravity = Gravity.CENTER_HORIZONTAL;
							img.setScaleType(SmartImageView.ScaleType.FIT_CENTER);
							img.setLayoutParams(ll1);
							contentLayout.addView(img);
							
							TextView name1 = new TextView(this);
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
		} catch(Exception e){}
	}
}
