/*
 * Reports analytics. page ends the previous page with StatService before starting the new one,
 * using the context and name kept in static fields, so calls must follow the order in which pages
 * are shown. floatView sends a float-view event as a background GET request.
 */
package com.brivolio.mobilegamedata.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;

import com.baidu.mobstat.StatService;

public class StatisticsHelper {
	static String lastPageName = null;
	static Context lastContext = null;
	public static void page(Context context, String pageName){
		if(lastContext != null && lastPageName != null){
			StatService.onPageEnd(lastContext, lastPageName);
		}
		lastContext = context; lastPageName = pageName;
		StatService.onPageStart(context, pageName);
	}
	public static void floatView(Context context, String mgName, String position){
		String channel = "";
		try {
			// The channel comes from the BaiduMobAd_CHANNEL manifest meta-data; if it is missing
			// or unreadable, the empty default stays.
			channel = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get("BaiduMobAd_CHANNEL").toString();
		} catch(Exception e){
		}
		
		// xcode is the md5 of a fixed prefix plus the trimmed game name. The Handler is created on
		// the calling thread, which therefore needs a Looper.
		new Thread(new CommuHandlerThread(
			"http://api.gameinfo.example/bin/stat_mgd_event.php?device="+UtilTools.getDeviceID(context)+"&mg_name="+Uri.encode(mgName)+"&channel="+channel+"&position="+Uri.encode(position)+"&xcode="+ UtilTools.md5("XCODE_SALT_PLACEHOLDER"+mgName.trim()), new Handler()
		)).start();
	}
}
