/*
 * Shows the scan tab. A loading animation runs while an AppHandlerThread works in the background,
 * and its reply comes back to ScanHandler on the UI thread. The handler stops the animation and
 * swaps the loading view for the result area. It then fills the result area with an error text,
 * one cell per installed game listed under "local" in the reply, or a feedback link when that list
 * is empty. Each cell either opens the game's zone or starts downloading its offline guide
 * package, depending on the stored data version and download state.
 */
package com.brivolio.mobilegamedata;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.Listener.DownloadOfflinePackageOnClick;
import com.brivolio.mobilegamedata.Listener.OpenZoneOnClick;
import com.brivolio.mobilegamedata.download.FileDownLoader;
import com.brivolio.mobilegamedata.helper.AppHandlerThread;
import com.brivolio.mobilegamedata.helper.UtilTools;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivityScan extends Fragment {
	
	/**
	 * Application context set in onCreateView and used by ScanHandler for package lookups,
	 * listeners and toasts.
	 */
	private Context context = null;
	View view;
	
	 @Override  
	 public void onPause() {  
	    super.onPause();  
	    StatService.onPause(this); 
	 }  
	  
	 @Override  
	 public void onResume() {  
	    super.onResume();   
	    StatService.onResume(this);  
	 }
	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		context = getActivity().getApplicationContext();
		view = inflater.inflate(R.layout.main_activity_scan, container,
				false);
		
		
		// The mas_loading background must be an AnimationDrawable, or the cast below throws;
		// handleMessage makes the same cast to stop it.
		ImageView iv = (ImageView) view.findViewById(R.id.mas_loading);
		Drawable animation = iv.getBackground();
		((AnimationDrawable)animation).start();
		
		// Built here on the UI thread so its messages are handled on the main looper; it holds the
		// views it will update.
		ScanHandler sh = new ScanHandler(view.findViewById(R.id.mas_loading), view.findViewById(R.id.mas_loaded), (TextView) view.findViewById(R.id.mas_scan_text), (TextView) view.findViewById(R.id.mas_feedback), (ViewGroup) view.findViewById(R.id.mas_games), inflater);
		new Thread(new AppHandlerThread(context,sh,true, context.getSharedPreferences("ext", Context.MODE_PRIVATE).getString("mgName", ""))).start();
		
		return view;
	}
	/**
	 * Handles the single scan reply: what <= 0 means failure, and a positive value means the
	 * "result" string in the message data holds the JSON reply.
	 */
	class ScanHandler extends Handler {
		View loading;
		View loaded;
		TextView resultTextView;
		TextView feedback;
		ViewGroup contentView;
		LayoutInflater inflater;
		
		@SuppressLint("HandlerLeak")
		public ScanHandler(View loading, View loaded, TextView resultTextView, TextView feedback, ViewGroup contentView, LayoutInflater inflater) {
			this.loading = loading;
			this.loaded = loaded;
			this.resultTextView = resultTextView;
			this.feedback = feedback;
			this.contentView = contentView;
			this.inflater = inflater;
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// The animation is stopped and hidden first, for success and failure alike.
			Drawable animation = loading.getBackground();
			((AnimationDrawable)animation).stop();
			
			loading.setVisibility(View.GONE);
			loaded.setVisibility(View.VISIBLE);
			// With no result text view, the error falls back to a short toast.
			if(msg.what <= 0) {
				if(resultTextView != null) {
					resultTextView.setText("数据获取异常\n请检查您的网络……");
				} else {
					Toast.makeText(context, "数据获取异常,请检查您的网络", Toast.LENGTH_SHORT).show();
				}
			} else{
				String result =  msg.getData().getString("result"); 
				if(resultTextView != null) {
					int gameCount = 0;
					JSONArray apps = null;
					try {
						// A reply without a "local" array gives null here, so length() throws and
						// the catch shows the error text, the same as for unparsable JSON.
						apps = new JSONObject(result).optJSONArray("local");
						gameCount = apps.length();
					} catch (Exception e) {
						resultTextView.setText("数据获取异常\n请检查您的网络……");
						return;
					}
		    		if(gameCount != 0) {
		    			int i;
		    			// gameCount starts at the array length and loses one for each entry whose
		    			// package is not installed, so the final count matches the cells drawn.
		    			for(i = 0; i < apps.length(); i++) {
		    				
		    				PackageInfo packageInfo;
		    				try {
		    					packageInfo = context.getPackageManager().getPackageInfo(apps.optJSONObject(i).optString("package_name",""), 0);
		    				} catch (PackageManager.NameNotFoundException e) {
					    		gameCount--;
					    		e.printStackTrace();
					    		continue;
							}
		    				
		    				// Added to contentView before its params are read, so they are the
		    				// parent's type; contentView must be a LinearLayout for this cast to
		    				// hold.
		    				RelativeLayout cell = (RelativeLayout) inflater.inflate(R.layout.main_activity_scan_cell, null);
		    				contentView.addView(cell);
		    				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cell.getLayoutParams();
		    				lp.bottomMargin = UtilTools.dipTopx(context, 10);
		    				cell.setLayoutParams(lp);
		    				
		    				
		    				// The style cycles on the JSON index, so a skipped uninstalled entry
		    				// also skips its colour: indices 0, 2, 3 give styles 1, 3, 4.
		    				switch(i % 4) {
		    					case 0:
		    						cell.setBackgroundResource(R.drawable.main_activity_scan_cell_style1);
		    						break;
		    					case 1:
		    						cell.setBackgroundResource(R.drawable.main_activity_scan_cell_style2);
		    						break;
		    					case 2:
		    						cell.setBackgroundResource(R.drawable.main_activity_scan_cell_style3);
		    						break;
		    					case 3:
		    						cell.setBackgroundResource(R.drawable.main_activity_scan_cell_style4);
		    						break;
		    				}
		    				
		    				TextView tv1 = (TextView) cell.findViewById(R.id.mas_cell_text);
		    				
		    				TextView tv2 = (TextView) cell.findViewById(R.id.mas_cell_download_text);
		    				
		    				
		    		    	String name = context.getPackageManager().getApplicationLabel(packageInfo.applicationInfo).toString();
		    		    	
		    		    	String mgName = apps.optJSONObject(i).optString("mg_name","");
		    		    	
		    		    	// An empty data version, or a package already downloaded or finished,
		    		    	// makes the cell a "view" link to the zone; otherwise it becomes a
		    		    	// download cell.
		    		    	if(apps.optJSONObject(i).optString("data_version","").equals("") || FileDownLoader.getInstance(context).hasDownloaded(mgName) || FileDownLoader.getInstance(context).isFinish(mgName)) {
		    		    		tv1.setText(name);
		    		    		tv2.setText("查看");
		    		    		cell.findViewById(R.id.mas_cell_download_icon2).setVisibility(View.VISIBLE);
		    		    		
		    		    		cell.findViewById(R.id.mas_cell_download).setOnClickListener(new OpenZoneOnClick(context, mgName));
		    		    	} else {
		    		    		tv1.setText(name + "攻略包");
		    		    		tv2.setText("下载");
		    		    		cell.findViewById(R.id.mas_cell_download_icon1).setVisibility(View.VISIBLE);
		    		    		// Built the same way as in the local games tab: mg name and data
		    		    		// version give a path ending in "<mgName>/<version>.zip".
		    		    		String dataPath = "http://downloads.example/data/" + mgName + "/" + apps.optJSONObject(i).optString("data_version","") + ".zip";
		    		    		cell.findViewById(R.id.mas_cell_download).setOnClickListener(new DownloadOfflinePackageOnClick(context, dataPath, name, apps.optJSONObject(i).optString("package_name",""), mgName));
		    		    	}
		    			}
		    			
		    			// The heading shows how many cells were drawn, and only then is the list
		    			// made visible.
		    			resultTextView.setText("找到已装游戏的攻略:" + gameCount + "款");
		    			contentView.setVisibility(View.VISIBLE);
		    		} else {
		    			// When the list is empty, the feedback link is shown and underlined and
		    			// opens FeedbackActivity.
		    			resultTextView.setText("没有找到已装游戏的攻略!\n欢迎反馈暂无攻略的游戏名称");
		    			feedback.setVisibility(View.VISIBLE);
		    			feedback.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		    			feedback.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								startActivity(new Intent(context, FeedbackActivity.class));
							}
						});
		    		}
				}
				
			} 
		}
	}
}
