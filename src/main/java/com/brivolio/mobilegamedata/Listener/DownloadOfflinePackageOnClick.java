/*
 * Handles a click that starts downloading an offline data package. With no network it only shows a
 * toast. Otherwise it hands the path, names and icon-or-package string to the FileDownLoader
 * singleton on a new thread, then opens DownloadManagerActivity at once without waiting for the
 * download.
 */
package com.brivolio.mobilegamedata.Listener;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.brivolio.mobilegamedata.DownloadManagerActivity;
import com.brivolio.mobilegamedata.download.FileDownLoader;
import com.brivolio.mobilegamedata.helper.UtilTools;

public class DownloadOfflinePackageOnClick implements OnClickListener {
	Context context;
	String dataPath;
	String appName;
	String iconUrlOrPackageName;
	String mgName;
	
	public DownloadOfflinePackageOnClick(Context context,String dataPath,String appName,String iconUrlOrPackageName,String mgName)
	{
		this.context = context;
		this.appName = appName;
		this.iconUrlOrPackageName = iconUrlOrPackageName;
		this.mgName = mgName;
		this.dataPath = dataPath;
	}
	
	@Override
	public void onClick(View v) {
		if(UtilTools.checkNetworkInfo(context)==0)
		{
			Toast.makeText(context, "无网络，请检查您的网络", Toast.LENGTH_SHORT).show();
		}
		else
		{
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Looper.prepare gives this worker thread a message queue so Handlers made
					// during startDownload can attach; Looper.loop then runs it until the looper
					// quits.
					Looper.prepare();
					FileDownLoader.getInstance(context).startDownload(dataPath,appName,iconUrlOrPackageName,mgName);
					Looper.loop();
				}
			}).start();
			Intent intent =  new Intent(context,DownloadManagerActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

}
