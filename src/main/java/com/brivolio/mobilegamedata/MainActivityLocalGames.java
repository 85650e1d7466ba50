/*
 * Shows the home tab listing installed games that have guide data, plus two highlighted recently
 * updated guides. refresh() rebuilds everything from two JSON strings kept in the "mgMainpage"
 * preferences: "recomm" fills updateArr and the two strategy slots, and "local" fills apps and the
 * row list. On the first creation only, onCreateView starts an AppHandlerThread whose
 * LoadDataHandler calls refresh() again when a positive reply arrives. onResume also calls
 * refresh(), so open times and download states are redrawn each time the tab returns. refresh()
 * depends on view, context and inflater, which are all set in onCreateView.
 */
package com.brivolio.mobilegamedata;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.loopj.android.image.SmartImageView;
import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.Listener.DownloadOfflinePackageOnClick;
import com.brivolio.mobilegamedata.Listener.OpenGameOnClick;
import com.brivolio.mobilegamedata.Listener.OpenZoneOnClick;
import com.brivolio.mobilegamedata.download.FileDownLoader;
import com.brivolio.mobilegamedata.helper.AppHandlerThread;
import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.pojo.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivityLocalGames extends Fragment {
	
	/**
	 * Application context set in onCreateView; refresh(), the listeners and LoadDataHandler all
	 * rely on it being non-null.
	 */
	private Context context = null;
	View view;
	/**
	 * Installed games from the "local" list, replaced on every refresh() and sorted by last open
	 * time.
	 */
	ArrayList<App> apps;
	LayoutInflater inflater;
	/**
	 * Static, so it outlives any one fragment instance; refresh() replaces it with a new list each
	 * time and fills it with up to 20 "recomm" entries.
	 */
	public static ArrayList<App> updateArr = null;
	
	 /**
	  * StatService.onPause here is paired with StatService.onResume below, so each visible period
	  * of the fragment is counted.
	  */
	 @Override  
	 public void onPause() {  
	    super.onPause();  
	    StatService.onPause(this); 
	 }  
	  
	 /**
	  * Runs after onCreateView, so view is already inflated when refresh() reads it.
	  */
	 @Override  
	 public void onResume() {  
	    super.onResume();   
	    StatService.onResume(this);  
	    refresh();
	 }

	/**
	 * Assigns context and inflater before anything else, because refresh() and the row building
	 * read both fields.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		context = getActivity().getApplicationContext();
		this.inflater = inflater;
		
		// MainActivity.isFirst is a static flag cleared here, so the background load and the zone
		// redirect happen once per process, not on every view recreation.
		if(MainActivity.isFirst == true) {
			MainActivity.isFirst = false;
			
			LoadDataHandler ldh = new LoadDataHandler(context);
			// The saved "mgName" from the "ext" preferences is passed through; an empty string
			// means none is stored.
			new Thread(new AppHandlerThread(context, ldh,true, context.getSharedPreferences("ext", Context.MODE_PRIVATE).getString("mgName", ""))).start();
			
			
			if (!context.getSharedPreferences("ext", Context.MODE_PRIVATE).getString("mgName", "").equals("")) {
				Intent intent = new Intent(context, ZoneActivity.class);
	    		// Required because the activity is started from the application context, not from
	    		// an Activity.
	    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	    		Bundle bundle = new Bundle();
	    		bundle.putString("mgName", context.getSharedPreferences("ext", Context.MODE_PRIVATE).getString("mgName", ""));
	    		intent.putExtras(bundle);
	    		context.startActivity(intent); 
			}
		}
		
		view = inflater.inflate(R.layout.main_activity_local_games, container,
				false);
		
		view.findViewById(R.id.malg_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, SettingActivity.class));
			}
		});
		
		// Must come after view is inflated, since refresh() finds every widget through view.
		refresh();
		
		view.findViewById(R.id.malg_offline_package_manages).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, DownloadManagerActivity.class));
			}
		});
		
		view.findViewById(R.id.malg_float_manages).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, FloatManagerActivity.class));
			}
		});
		
		// Hides both management entries and the hide button itself; nothing in this file shows
		// them again.
		view.findViewById(R.id.malg_manages_hide).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				view.findViewById(R.id.malg_offline_package_manages).setVisibility(View.GONE);
				view.findViewById(R.id.malg_float_manages).setVisibility(View.GONE);
				arg0.setVisibility(View.GONE);
			}
		});

		return view;
	}
	/**
	 * Parses the two stored JSON arrays and rebuilds the UI from them. A missing key yields an
	 * empty string, which skips that section; for "local" that leaves apps empty, so the row
	 * container is simply cleared.
	 */
	public void refresh() {
		String recommStr = context.getSharedPreferences("mgMainpage", Context.MODE_PRIVATE).getString("recomm", "");
		String localStr = context.getSharedPreferences("mgMainpage", Context.MODE_PRIVATE).getString("local", "");
		
		updateArr = new ArrayList<App>();
		int i;
		if(!recommStr.equals(""))
		{
			
			try {
				JSONArray recomm = new JSONArray(recommStr);
				// Stops at 20 entries even if the array is longer; a 30-entry array gives
				// updateArr.size() == 20.
				for(i = 0; i < recomm.length() && i != 20; i++) {
					JSONObject jobj = recomm.getJSONObject(i);
					
					App app = new App();
					app.setPackage_name(jobj.optString("package_name", ""));
					app.setMgName(jobj.optString("mg_name", ""));
					app.setTime(jobj.optLong("time", 0));
					app.setDataVersion(jobj.optString("data_version", ""));
					app.setLogo(jobj.optString("logo", ""));
					app.setApp_name(jobj.optString("app_name", ""));
					updateArr.add(app);
				}
				
				// The "more" link is wired as soon as at least one entry exists.
				if(updateArr.size() > 0) {
					view.findViewById(R.id.malg_strategy_more).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							startActivity(new Intent(context, StrategyUpdateActivity.class));
						}
					});
				}
				
				// Both slots are filled only when there are at least two entries; with exactly
				// one, the slots are left untouched while "more" still works.
				if(updateArr.size() > 1) {
					SmartImageView logo1 = (SmartImageView) view.findViewById(R.id.malg_strategy1_icon);
					logo1.setImageUrl(updateArr.get(0).getLogo());
					TextView tv1 = (TextView) view.findViewById(R.id.malg_strategy1_text1);
					tv1.setText(updateArr.get(0).getApp_name());
					
					TextView tv2 = (TextView) view.findViewById(R.id.malg_strategy1_text2);
					tv2.setText(UtilTools.timeToStringWithDiffer("近期", updateArr.get(0).getTime()) + "更新");
					
					view.findViewById(R.id.malg_strategy1).setOnClickListener(new OpenZoneOnClick(context, updateArr.get(0).getMgName()));
					
					SmartImageView logo2 = (SmartImageView) view.findViewById(R.id.malg_strategy2_icon);
					logo2.setImageUrl(updateArr.get(1).getLogo());
					TextView tv3 = (TextView) view.findViewById(R.id.malg_strategy2_text1);
					tv3.setText(updateArr.get(1).getApp_name());
					
					TextView tv4 = (TextView) view.findViewById(R.id.malg_strategy2_text2);
					tv4.setText(UtilTools.timeToStringWithDiffer("近期", updateArr.get(1).getTime()) + "更新");
					
					view.findViewById(R.id.malg_strategy2).setOnClickListener(new OpenZoneOnClick(context, updateArr.get(1).getMgName()));
				}
				
			} catch (JSONException e) {
				// A parse failure partway through keeps the entries already added to updateArr but
				// skips the slot and "more" wiring below.
				e.printStackTrace();
			}
			
		}
		apps= new ArrayList<App>();
		if(!localStr.equals(""))
		{
			
			try {
				JSONArray local = new JSONArray(localStr);
				for(i = 0; i < local.length(); i++) {
					JSONObject jobj = local.getJSONObject(i);
					
					App app = new App();
					
					app.setPackage_name(jobj.optString("package_name", ""));
					app.setMgName(jobj.optString("mg_name", ""));
					app.setTime(jobj.optLong("time",0));
					app.setDataVersion(jobj.optString("data_version", ""));
		
					// Icon and label come from PackageManager, not from the JSON; an entry whose
					// package is not installed throws NameNotFoundException and is left out of
					// apps.
					try {
						Drawable icon = context.getPackageManager().getApplicationIcon(app.getPackage_name());
						app.setAppIcon(icon);
			    		PackageInfo packageInfo = context.getPackageManager().getPackageInfo(app.getPackage_name(), 0);
			    		String name = context.getPackageManager().getApplicationLabel(packageInfo.applicationInfo).toString();
			    		app.setApp_name(name);
			    		apps.add(app);
			    		} catch (PackageManager.NameNotFoundException e) {
			    		continue;
					}
				}
				
				// most recently opened games first
				Collections.sort(apps, new Comparator<App>() { 
					@Override 
					public int compare(App obj0, App obj1) {
						int res = 0;
						// Open times are read from the "gameOpenTime" preferences on each
						// comparison; a game never opened reads 0 and sorts after every opened
						// one.
						long openTime0 = context.getSharedPreferences("gameOpenTime", Context.MODE_PRIVATE).getLong(obj0.getPackage_name(), 0);
						long openTime1 = context.getSharedPreferences("gameOpenTime", Context.MODE_PRIVATE).getLong(obj1.getPackage_name(), 0);
						// Larger timestamp first: times 500 and 300 give -1, so the 500 game comes
						// first; equal times return 0, and Collections.sort keeps their original
						// JSON order.
						if(openTime0 > openTime1) res = -1;
						else if(openTime0 < openTime1) res = 1;
						return res;
					} 
				});
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
    	LinearLayout content = (LinearLayout) view.findViewById(R.id.malg_local_games);
    	// refresh() runs repeatedly on the same view, so the old rows are removed before new ones
    	// are added.
    	content.removeAllViews();
		for(i = 0; i < apps.size(); i++) {
			
			// Inflated without a parent, so it carries no RelativeLayout params until it is added
			// to rl below.
			final RelativeLayout floatView = (RelativeLayout) inflater.inflate(R.layout.main_activity_local_games_float, null);
			
			RelativeLayout rl = new RelativeLayout(context);
			rl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, UtilTools.dipTopx(context, 60)));
			
			int padding = UtilTools.dipTopx(context, 5);
			// The first row wins over the last-row check, so a single row gets style1; with three
			// rows the styles are 1, 2, 4.
			if(i == 0) rl.setBackgroundResource(R.drawable.main_activity_local_games_style1);
			else if(i == apps.size() - 1) rl.setBackgroundResource(R.drawable.main_activity_local_games_style4);
			else rl.setBackgroundResource(R.drawable.main_activity_local_games_style2);
			
			rl.setPadding(padding, padding, padding, padding);
			
			// ids are unique per row so the text column can be placed between icon and add button
			ImageView iv1 = new ImageView(context);
			// Row 0 uses ids 1001 and 1002, row 1 uses 1003 and 1004, so RIGHT_OF and LEFT_OF
			// below always point at this row's own icon and add button.
			iv1.setId(1000 + 1 + i * 2);
			LayoutParams iv1lp = new LayoutParams(UtilTools.dipTopx(context, 34), UtilTools.dipTopx(context, 34));
			iv1lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			iv1lp.addRule(RelativeLayout.CENTER_VERTICAL);
			iv1lp.leftMargin = UtilTools.dipTopx(context, 5);
			iv1lp.rightMargin = UtilTools.dipTopx(context, 10);
			iv1.setLayoutParams(iv1lp);
			iv1.setImageDrawable(apps.get(i).getAppIcon());
			rl.addView(iv1);
			
			// Both the icon and the text column open the game via its package name.
			iv1.setOnClickListener(new OpenGameOnClick(context, apps.get(i).getPackage_name()));
			
			ImageView iv2 = new ImageView(context);
			iv2.setId(1000 + 2 + i * 2);
			LayoutParams iv2lp = new LayoutParams(UtilTools.dipTopx(context, 30), UtilTools.dipTopx(context, 30));
			iv2lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			iv2lp.addRule(RelativeLayout.CENTER_VERTICAL);
			iv2.setLayoutParams(iv2lp);
			iv2.setImageResource(R.drawable.add);
			rl.addView(iv2);
			
			// The add button only reveals this row's hidden overlay; the overlay's close button
			// hides it again.
			iv2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					floatView.setVisibility(View.VISIBLE);
				}
			});
			
			LinearLayout ll = new LinearLayout(context);
			LayoutParams lllp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			lllp.rightMargin = UtilTools.dipTopx(context, 5);
			// Places the text column between the 34dp icon and the 30dp add button.
			lllp.addRule(RelativeLayout.RIGHT_OF, iv1.getId());
			lllp.addRule(RelativeLayout.LEFT_OF, iv2.getId());
			ll.setLayoutParams(lllp);
			ll.setOrientation(LinearLayout.VERTICAL);
			
			ll.setOnClickListener(new OpenGameOnClick(context, apps.get(i).getPackage_name()));
			
			TextView tv1 = new TextView(context);
			tv1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			tv1.setText(apps.get(i).getApp_name());
			tv1.setSingleLine(true);
			tv1.setTextColor(Color.parseColor("#434343"));
			tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			ll.addView(tv1);
			
			TextView tv2 = new TextView(context);
			tv2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			// 0 means the game has no recorded open time, so a fixed label is shown instead of a
			// relative time.
			if(context.getSharedPreferences("gameOpenTime", Context.MODE_PRIVATE).getLong(apps.get(i).getPackage_name(), 0) == 0) tv2.setText("未启动");
			else tv2.setText(UtilTools.timeToStringWithDiffer("近期", context.getSharedPreferences("gameOpenTime", Context.MODE_PRIVATE).getLong(apps.get(i).getPackage_name(), 0)) + "启动");
			tv2.setSingleLine(true);
			tv2.setTextColor(Color.parseColor("#999999"));
			tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			ll.addView(tv2);
			
			rl.addView(ll);
			
			floatView.setVisibility(View.GONE);
			
			// The overlay is added last so it draws above the row's other children.
			rl.addView(floatView);
			
			// This cast holds only after addView, because rl supplies RelativeLayout params to a
			// child added without any.
			RelativeLayout.LayoutParams floatViewlp = (RelativeLayout.LayoutParams) floatView.getLayoutParams();
			floatViewlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			floatViewlp.addRule(RelativeLayout.CENTER_VERTICAL);
			floatView.setLayoutParams(floatViewlp);
			
			floatView.findViewById(R.id.malg_float_stra).setOnClickListener(new OpenZoneOnClick(context, apps.get(i).getMgName()));
			
			// The offline-package button stays hidden when there is no data version or the package
			// is already downloaded or finished; otherwise it gets a download listener.
			if(apps.get(i).getDataVersion() == null || apps.get(i).getDataVersion().equals("") || FileDownLoader.getInstance(context).hasDownloaded(apps.get(i).getMgName()) || FileDownLoader.getInstance(context).isFinish(apps.get(i).getMgName())) {
				floatView.findViewById(R.id.malg_float_offline).setVisibility(View.GONE);
			} else {
				// The zip path is built from the mg name and data version, so mgName "abc" with
				// version "3" ends in "abc/3.zip".
				String dataPath = "http://downloads.example/data/" + apps.get(i).getMgName() + "/" + apps.get(i).getDataVersion() + ".zip";
				floatView.findViewById(R.id.malg_float_offline).setOnClickListener(new DownloadOfflinePackageOnClick(context, dataPath, apps.get(i).getApp_name(), apps.get(i).getPackage_name(), apps.get(i).getMgName()));
			}
			floatView.findViewById(R.id.malg_float_close).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					floatView.setVisibility(View.GONE);
				}
			});
			
			
			content.addView(rl);
		}
		
	}
	/**
	 * Created on the UI thread in onCreateView, so handleMessage runs there and may touch views;
	 * what > 0 triggers refresh(), what < 0 shows a toast, and 0 does nothing.
	 */
	@SuppressLint("HandlerLeak")

	class LoadDataHandler extends Handler {
		Context context;
		public LoadDataHandler(Context context) {
			this.context = context;
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what > 0) {
				refresh();
			} else if(msg.what < 0) {
				Toast.makeText(context, "网络异常，请手动扫描", Toast.LENGTH_LONG).show();
			} 
		
		}
		
	}
}
