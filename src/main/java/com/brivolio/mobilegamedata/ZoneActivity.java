/*
 * Shows one game's zone screen: a header image, the game's name and logo, and a list that switches
 * between strategy articles, database entries and gift packs. Data comes from a finished offline
 * package on disk, from a cached response in preferences, or from the network. Every source ends
 * in setData, which parses the JSON into jsonData and calls addContentView. addContentView
 * rebuilds the list for the current cateType, and changeCate changes cateType and rebuilds.
 * moveHeaderBG and comebackHeaderBG stretch the header and shrink it back. ZoneScrollView reaches
 * this activity through a static field that onCreate sets.
 */
package com.brivolio.mobilegamedata;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.image.SmartImageView;
import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.Listener.OpenInformationBankCateOnClick;
import com.brivolio.mobilegamedata.Listener.OpenStrategyDetailOnClick;
import com.brivolio.mobilegamedata.download.FileDownLoader;
import com.brivolio.mobilegamedata.helper.CommuHandlerThread;
import com.brivolio.mobilegamedata.helper.StatisticsHelper;
import com.brivolio.mobilegamedata.helper.UtilTools;

import java.io.FileInputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZoneActivity extends Activity{
	/**
	 * Game key read from the launching intent's extras; it builds every URL, preference key and
	 * file path here.
	 */
	String mgName;
	/**
	 * Last parsed response; addContentView reads it on every category change, so it must be set by
	 * setData first.
	 */
	JSONObject jsonData;
	LinearLayout zoneContent;
	String appName;
	String iconUrl;
	
	/**
	 * Version string from the response attributes; an empty value hides the offline download
	 * button.
	 */
	String dataVersion;
	/**
	 * Offline package URL built from mgName and dataVersion in setData.
	 */
	String dataPath;
	
	/**
	 * Blocks a second startDownload from the offline button. It is also set true when the package
	 * is already downloaded and finished.
	 */
	boolean isDownloading = false;
	/*
	 * 0:攻略
	 * 1:资料库
	 * 2:礼包
	 */
	int cateType = 0;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.activity_zone);
        
        Intent i = getIntent();
		Bundle b = i.getExtras();
		mgName = b.getString("mgName");
		
		ZoneScrollView scrollView = (ZoneScrollView) findViewById(R.id.activity_zone_scroll);
		// Static, so the scroll view can reach the most recently created zone activity.
		ZoneScrollView.zoneAct = this;
		
		SmartImageView header_bg = (SmartImageView) findViewById(R.id.activity_zone_header_bg);
		// Picks a header drawable from WallpaperActivity.imgList using an index saved in
		// preferences, defaulting to index 0.
		header_bg.setImageResource(WallpaperActivity.imgList[this.getSharedPreferences("ZhuTi", MODE_PRIVATE).getInt("zhuti", 0)]);
		try {
			// A non-empty "ExtMgName" meta-data value makes the header start tall behind a mask.
			// If the meta-data or key is absent, get() returns null, toString() throws, and the
			// catch hides the mask.
			if(!this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.get("ExtMgName").toString().equals("")){
				LayoutParams headerParams = (LayoutParams) header_bg.getLayoutParams();
				// Both the image and its container are set to 75% of the display height so they
				// stay the same size.
				headerParams.height = (int) (UtilTools.getDefaultDisplayHeight(getWindowManager()) * 0.75f);
				header_bg.setLayoutParams(headerParams);
				RelativeLayout layout1 = (RelativeLayout) findViewById(R.id.activity_zone_scroll_top);
				LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) layout1.getLayoutParams();
				topParams.height = (int) (UtilTools.getDefaultDisplayHeight(getWindowManager()) * 0.75f);
				layout1.setLayoutParams(topParams);
				
				findViewById(R.id.activity_zone_mask).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Tapping the mask removes it and shrinks both views to 180dp, the normal
						// height moveHeaderBG also uses.
						arg0.setVisibility(View.GONE);
						SmartImageView header_bg = (SmartImageView) findViewById(R.id.activity_zone_header_bg);
						LayoutParams headerParams = (LayoutParams) header_bg.getLayoutParams();
						headerParams.height = UtilTools.dipTopx(getBaseContext(), 180);
						header_bg.setLayoutParams(headerParams);
						RelativeLayout layout1 = (RelativeLayout) findViewById(R.id.activity_zone_scroll_top);
						LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) layout1.getLayoutParams();
						topParams.height = UtilTools.dipTopx(getBaseContext(), 180);
						layout1.setLayoutParams(topParams);
					}
				});
			}
			else
				findViewById(R.id.activity_zone_mask).setVisibility(View.GONE);
		} catch (Exception e1) {
			findViewById(R.id.activity_zone_mask).setVisibility(View.GONE);
		}
		
		findViewById(R.id.activity_zone_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// Container that addContentView empties and refills.
		zoneContent = (LinearLayout) findViewById(R.id.activity_zone_content);
		
		// The three tabs only call changeCate, which ignores taps on the tab already selected.
		findViewById(R.id.activity_zone_cate_strategy).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				changeCate(0);
			}
		});
		findViewById(R.id.activity_zone_cate_information_bank).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				changeCate(1);
			}
		});
		findViewById(R.id.activity_zone_cate_gift).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				changeCate(2);
			}
		});
		
		String mainURL = "http://mgd.data.gamezone.example/list/?mg_name=" + mgName + "&channel=3";
		// A finished offline package wins over both the cache and the network, so no request for
		// the list is made.
		if(FileDownLoader.getInstance(getBaseContext()).isFinish(mgName)){
			String fileContent = "";
			try {
				FileInputStream in = new FileInputStream(UtilTools.getAppFilePath(getBaseContext(), "mgdata")+mgName+"/json/list.json");
				// available() sizes the buffer, and one read fills it. If opening or reading
				// fails, fileContent stays empty, and setData's JSON parse fails and is caught.
				byte[] b1 = new byte[in.available()];
				in.read(b1);
				in.close();
				fileContent = new String(b1);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			findViewById(R.id.activity_zone_pro_bar).setVisibility(View.GONE);
			setData(fileContent);
		}
		else{
			// Cached response text stored under mgName in the "mgZone" preferences, or empty if
			// none.
			String initData = this.getSharedPreferences("mgZone", MODE_PRIVATE).getString(mgName, "");
			if(!initData.equals("") || initData.equals("Array")){
				// With cached data the page renders at once. The request below only refreshes the
				// cache, so new data shows on the next visit, not now.
				findViewById(R.id.activity_zone_pro_bar).setVisibility(View.GONE);
				setData(initData);
				new Thread(new CommuHandlerThread(mainURL, new Handler(){
					public void handleMessage(final Message msg) {
						super.handleMessage(msg);
						
						// The handler treats a what of zero or less as a failed request and keeps
						// the old cache.
						if(msg.what <= 0){return;}
						String content = msg.getData().getString("result");
						try {
							JSONObject json = new JSONObject(content);
							if(json.optString("error_code").equals("0")){
								// Only a response whose error_code is "0" overwrites the cache.
								getSharedPreferences("mgZone", MODE_PRIVATE).edit().putString(mgName, content).commit();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
				}})).start();
			}
			else{
				// No cache: the progress bar stays until this reply comes. The Handler is made in
				// onCreate, so handleMessage runs on the UI thread and may touch views.
				new Thread(new CommuHandlerThread(mainURL, new Handler(){
					public void handleMessage(final Message msg) {
						super.handleMessage(msg);
						
						findViewById(R.id.activity_zone_pro_bar).setVisibility(View.GONE);
						if(msg.what <= 0){
							Toast.makeText(getBaseContext(), "请求异常", Toast.LENGTH_SHORT).show();
							return;
						}
						String content = msg.getData().getString("result");
						JSONObject json;
						try {
							json = new JSONObject(content);
							// Renders before the error_code check, so a response that parses but
							// reports an error is shown but not cached.
							setData(content);
							if(json.optString("error_code").equals("0")){
								getSharedPreferences("mgZone", MODE_PRIVATE).edit().putString(mgName, content).commit();
							}
						} catch (JSONException e) {
							Toast.makeText(getBaseContext(), "请求异常", Toast.LENGTH_SHORT).show();
						}
				}})).start();
			}
		}
		
		// 游戏专区浏览量统计接口
		new Thread(new CommuHandlerThread("http://mgd.data.gamezone.example/bin/set_mgd_view.php?mg_name=" + mgName
				+ "&xcode=" + UtilTools.md5("SALT_PLACEHOLDER"+mgName.trim()), new Handler())).start();

		// Reports a page view labelled with the zone path plus appName, which setData assigns.
		StatisticsHelper.page(this, "客户端/游戏专区/" + appName);
    }
	
	public void changeCate(int cateType){
		// Guard makes repeated taps on the current tab cost nothing. Because cateType starts at 0,
		// the strategy tab does nothing until another tab has been chosen.
		if(this.cateType == cateType){return;}
		
		((ImageView) findViewById(R.id.activity_zone_cate_strategy_icon)).setImageResource(R.drawable.zone_stra_1);
		((ImageView) findViewById(R.id.activity_zone_cate_information_bank_icon)).setImageResource(R.drawable.zone_db_1);
		((ImageView) findViewById(R.id.activity_zone_cate_gift_icon)).setImageResource(R.drawable.zone_pack_1);
		
		// All three icons were just reset to their normal state, so only the chosen one gets its
		// selected image. Any other value leaves all three normal.
		switch (cateType) {
		case 0:
			((ImageView) findViewById(R.id.activity_zone_cate_strategy_icon)).setImageResource(R.drawable.zone_stra_2);
			break;
		case 1:
			((ImageView) findViewById(R.id.activity_zone_cate_information_bank_icon)).setImageResource(R.drawable.zone_db_2);
			break;
		case 2:
			((ImageView) findViewById(R.id.activity_zone_cate_gift_icon)).setImageResource(R.drawable.zone_pack_2);
			break;
		default:
			break;
		}
		this.cateType = cateType;
		// Must come after the assignment, since addContentView switches on the field.
		addContentView();
	}
	
	public void setData(String data){
		try {
			// If parsing fails or "result" is missing, the exception is caught below, and
			// addContentView is not reached, so the list is left as it was.
			jsonData = new JSONObject(data);
			
			// Everything in this block reads result.attribute; without it the header, buttons and
			// download state are left unchanged.
			if(jsonData.optJSONObject("result").optJSONObject("attribute") != null){
				if(!jsonData.optJSONObject("result").optJSONObject("attribute").optString("header_bg", "").equals("")){
					SmartImageView img = (SmartImageView) findViewById(R.id.activity_zone_header_bg);
					img.setImageUrl(jsonData.optJSONObject("result").optJSONObject("attribute").optString("header_bg", ""));
				}
				
				SmartImageView icon = (SmartImageView) findViewById(R.id.activity_zone_icon);
				icon.setImageUrl(jsonData.optJSONObject("result").optJSONObject("attribute").optString("logo", ""));
				// Kept in a field so the offline download can pass the logo with the package.
				iconUrl = jsonData.optJSONObject("result").optJSONObject("attribute").optString("logo", "");
				
				// Also used by the search screen and the download; empty if the attribute has no
				// name.
				appName = jsonData.optJSONObject("result").optJSONObject("attribute").optString("name", "");
				TextView text1 = (TextView) findViewById(R.id.activity_zone_text1);
				text1.setText(appName);
				
				// The listener reads appName when clicked, so it uses the value from the latest
				// setData.
				findViewById(R.id.activity_zone_search).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent i = new Intent(getBaseContext(), SearchActivity.class);
						Bundle b = new Bundle();
						b.putString("mgName", mgName);
						b.putString("appName", appName);
						i.putExtras(b);
						startActivity(i);
					}
				});
				
				final String downloadUrl = jsonData.optJSONObject("result").optJSONObject("attribute").optString("download_addr", "");
				
				// The game download button shows only when the "ext" preferences hold no mgName
				// and the response gives a download address.
				if(this.getSharedPreferences("ext", MODE_PRIVATE).getString("mgName", "").equals("") && !(downloadUrl == null || downloadUrl.equals(""))){
					findViewById(R.id.activity_zone_download_game).setVisibility(View.VISIBLE);
					findViewById(R.id.activity_zone_download_game).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							try {
								Uri uri = Uri.parse(downloadUrl);
						        Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
						        startActivity(myIntent);  
							} catch (Exception e) {}
						}
					});
				}
				else{
					// INVISIBLE rather than GONE, so the button keeps its place in the layout.
					findViewById(R.id.activity_zone_download_game).setVisibility(View.INVISIBLE);
				}
				
				dataVersion = jsonData.optJSONObject("result").optJSONObject("attribute").optString("data_version", ""); 
				// For example, mgName "abc" and data_version "12" give a path ending in
				// /data/abc/12.zip.
				dataPath = "http://d.gamezone.example/data/" + mgName + "/" + dataVersion + ".zip";
				if(FileDownLoader.getInstance(getApplicationContext()).hasDownloaded(mgName)
				  && FileDownLoader.getInstance(getApplicationContext()).isFinish(mgName)){
					this.isDownloading = true;
				}
				// The offline button shows only when there is a version and no package has been
				// downloaded for this game.
				if(!dataVersion.equals("") && !FileDownLoader.getInstance(this).hasDownloaded(mgName)){
					findViewById(R.id.activity_zone_download_offline).setVisibility(View.VISIBLE);
					findViewById(R.id.activity_zone_download_offline).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// A result of 0 from checkNetworkInfo is treated as no network.
							if(UtilTools.checkNetworkInfo(getApplicationContext()) == 0){
								Toast.makeText(getApplicationContext(), "无网络，请检查您的网络", Toast.LENGTH_SHORT).show();
								return;
							}
							if(!isDownloading){
								if(dataVersion.equals("")){
									Toast.makeText(getApplicationContext(), "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
									return;
								}
								// The download starts on its own thread. That thread prepares a
								// Looper and loops, so work started there has a message queue;
								// loop() keeps the thread alive until the looper quits.
								new Thread(new Runnable() {
									@Override
									public void run() {
										Looper.prepare();
										FileDownLoader.getInstance(getApplicationContext()).startDownload(dataPath, appName, iconUrl, mgName);
										Looper.loop();
									}
								}).start();
								// Set right after start() without waiting, so a quick second tap
								// opens the manager without starting a second download.
								isDownloading = true;
							}
							// Opens the download manager whether or not a download was just
							// started.
							Intent intent = new Intent(getApplicationContext(), DownloadManagerActivity.class);
							startActivity(intent);
						}
					});
				}
				else{findViewById(R.id.activity_zone_download_offline).setVisibility(View.INVISIBLE);}
			}
			
			// Runs even without attributes, so the list still fills from "article", "database" or
			// "gift".
			addContentView();
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	//攻略 资料库 礼包
	public void addContentView(){
		// Hidden first and shown again by a branch that has nothing to list, or by any exception.
		findViewById(R.id.activity_zone_nodata).setVisibility(View.GONE);
		// Clears the old cells so switching tabs never stacks lists.
		zoneContent.removeAllViews();
		try {
			switch (cateType) {
			case 0:
				// Strategy tab: one cell per article, with "cate" as the title and an optional
				// "img" icon.
				JSONArray strategy = jsonData.optJSONObject("result").optJSONArray("article");
				if(strategy != null && strategy.length() > 0){
					for(int i = 0; i < strategy.length(); i++){
						View cell = LayoutInflater.from(getBaseContext()).inflate(R.layout.activity_zone_content_cell, null);
						
						SmartImageView icon = (SmartImageView) cell.findViewById(R.id.activity_zone_content_cell_icon);
						if(strategy.optJSONObject(i).optString("img", "").equals("")){
							icon.setVisibility(View.GONE);
						}
						else{
							icon.setImageUrl(strategy.optJSONObject(i).optString("img", ""));
						}
						
						TextView text1 = (TextView) cell.findViewById(R.id.activity_zone_content_cell_text1);
						text1.setText(strategy.optJSONObject(i).optString("cate", ""));
						
						String subTitle = "";
						for(int j = 0; j<strategy.optJSONObject(i).optJSONArray("content").length(); j++){
							JSONObject jobj = strategy.optJSONObject(i).optJSONArray("content").optJSONObject(j);
							if(!jobj.optString("con", "").startsWith("http://")){
								subTitle = jobj.optString("con");
								break;
							}
						}
						
						TextView text2 = (TextView) cell.findViewById(R.id.activity_zone_content_cell_text2);
						
						text2.setText(subTitle);
						
						// The whole content array goes to the list screen, not just the subtitle.
						cell.setOnClickListener(new OpenStrategyListOnClick(mgName, strategy.optJSONObject(i).optJSONArray("content")));
						
						zoneContent.addView(cell);
					}
				}
				else{
					findViewById(R.id.activity_zone_nodata).setVisibility(View.VISIBLE);
				}
				break;
			case 1:
				// Database tab: reads result.database.content. A missing "database" object throws
				// a NullPointerException here, which the catch turns into the no-data view.
				JSONArray information_bank = jsonData.optJSONObject("result").optJSONObject("database").optJSONArray("content");
				
				if(information_bank != null && information_bank.length() > 0){
					for(int i = 0; i < information_bank.length(); i++){
						View cell = LayoutInflater.from(getBaseContext()).inflate(R.layout.activity_zone_content_cell, null);
						
						SmartImageView icon = (SmartImageView) cell.findViewById(R.id.activity_zone_content_cell_icon);
						icon.setVisibility(View.GONE);
						
						TextView text1 = (TextView) cell.findViewById(R.id.activity_zone_content_cell_text1);
						text1.setText(information_bank.optJSONObject(i).optString("con", ""));
						
						TextView text2 = (TextView) cell.findViewById(R.id.activity_zone_content_cell_text2);
						text2.setVisibility(View.GONE);
						
						// Each entry's "action" and "con" are passed to the listener; the icon and
						// subtitle are hidden for these cells.
						cell.setOnClickListener(new OpenInformationBankCateOnClick(getBaseContext(), 
								mgName,
								information_bank.optJSONObject(i).optString("action", ""),
								information_bank.optJSONObject(i).optString("con", "")));
						
						zoneContent.addView(cell);
					}
				}
				else{
					findViewById(R.id.activity_zone_nodata).setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				// Gift tab: "con" is the title, "brief" the subtitle, and "id" opens the detail
				// screen.
				JSONArray pack = jsonData.optJSONObject("result").optJSONArray("gift");
				if(pack != null && pack.length() > 0){
					for(int i = 0; i < pack.length(); i++){
						View cell = LayoutInflater.from(getBaseContext()).inflate(R.layout.activity_zone_content_cell, null);
						
						SmartImageView icon = (SmartImageView) cell.findViewById(R.id.activity_zone_content_cell_icon);
						if(pack.optJSONObject(i).optString("img", "").equals("")){
							icon.setVisibility(View.GONE);
						}
						else{
							icon.setImageUrl(pack.optJSONObject(i).optString("img", ""));
						}
						
						TextView text1 = (TextView) cell.findViewById(R.id.activity_zone_content_cell_text1);
						text1.setText(pack.optJSONObject(i).optString("con", ""));
						
						TextView text2 = (TextView) cell.findViewById(R.id.activity_zone_content_cell_text2);
						text2.setText(pack.optJSONObject(i).optString("brief", ""));
						
						cell.setOnClickListener(new OpenStrategyDetailOnClick(getBaseContext(), 
								mgName,
								pack.optJSONObject(i).optString("id", "")));
						
						zoneContent.addView(cell);
					}
				}
				else{findViewById(R.id.activity_zone_nodata).setVisibility(View.VISIBLE);}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// Any failure here, such as a null jsonData or missing "result", shows the no-data
			// view. Cells added before the failure stay in the list.
			findViewById(R.id.activity_zone_nodata).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Sets the header height to 180dp plus twice moveTop, but only when the result is positive.
	 * For example, at density 2 the base is 360px: moveTop 50 gives 460, while moveTop -200 gives
	 * -40, so the height stays as it was.
	 */
	public void moveHeaderBG(int moveTop){
		SmartImageView header_bg = (SmartImageView) findViewById(R.id.activity_zone_header_bg);
		LayoutParams headerParams =(LayoutParams) header_bg.getLayoutParams();
		
		if(UtilTools.dipTopx(getBaseContext(), 180) + moveTop * 2 > 0){
			headerParams.height = UtilTools.dipTopx(getBaseContext(), 180) + moveTop * 2;
		}
		
		header_bg.setLayoutParams(headerParams);
	}
	
	@SuppressLint("HandlerLeak")
	public void comebackHeaderBG(){
		// Final, so the handler and timer tasks below can change the same params object.
		final SmartImageView header_bg = (SmartImageView) findViewById(R.id.activity_zone_header_bg);
		final LayoutParams headerParams =(LayoutParams) header_bg.getLayoutParams();
		
		// shrinks the header step by step back to its normal height
		final Handler handler = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
		        switch (msg.what) {
		        case 1:
		        	// Each message shrinks the header by 40px until it reaches 180dp or less, then
		        	// sets it to exactly 180dp. For example, from 460 with a 360 base: 420, 380,
		        	// 340, then 360.
		        	if(headerParams.height <= UtilTools.dipTopx(getBaseContext(), 180)){
		        		headerParams.height = UtilTools.dipTopx(getBaseContext(), 180);
		        		header_bg.setLayoutParams(headerParams);
		    		}
		    		else{
		    			headerParams.height = headerParams.height - 40;
		    			header_bg.setLayoutParams(headerParams);
		    			// Every step schedules the next message 1 ms later on a new daemon Timer.
		    			// sendMessage brings the change back to this handler's thread.
		    			new Timer(true).schedule(new TimerTask() {
		    				@Override
					        public void run() {
		    					Message message=new Message();      
		    					message.what=1;      
		    					sendMessage(message);
		    				}
		    			}, 1);
		    		}
		        default:
		            super.handleMessage(msg);
		        }
		    }
		};
		// The first step is posted from a timer thread, just like the steps that follow it.
		new Timer(true).schedule(new TimerTask() {
			@Override
	        public void run() {
				Message message=new Message();      
				message.what=1;      
				handler.sendMessage(message);
			}
		}, 1);
	}
	
	/**
	 * Inner class, so it can call getBaseContext and startActivity on this activity.
	 */
	class OpenStrategyListOnClick implements OnClickListener{
		JSONArray arr;
		String mgName;

		public OpenStrategyListOnClick(String mgName, JSONArray arr) {
			this.arr = arr;
			this.mgName = mgName;
		}

		@Override
		public void onClick(View v) {
			Intent i = new Intent(getBaseContext(), StrategyListActivity.class);
			Bundle b = new Bundle();
			// The array is sent as its JSON text under "data", along with mgName.
			b.putString("data", arr.toString());
			b.putString("mgName", mgName);
			i.putExtras(b);
			startActivity(i);
		}
	}
}
