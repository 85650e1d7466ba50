/*
 * Starts the download of one game's data package and then shows the download manager screen. The
 * package URL is fixed at construction from mgName and dataVersion. onClick stops with a toast
 * when no network is detected, starts a download on a new Looper thread only when FileDownLoader
 * does not report the package as downloaded, and in both cases then opens the download manager
 * activity.
 */
package com.brivolio.mobilegamedata.Listener;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.brivolio.mobilegamedata.download.FileDownLoader;
import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.service.MainService;

public class OnDownLoadClick implements OnClickListener {

	boolean isDownloading = false;
	String dataPath;

	public OnDownLoadClick(String dataVersion, String mgName) {
		isDownloading = false;
		// The zip is named after the data version, inside a folder named after mgName.
		dataPath = "http://data.example/data/" + mgName + "/" + dataVersion
				+ ".zip";
	}

	@Override
	public void onClick(View v) {
		// 检查网络是否通畅
		if (UtilTools.checkNetworkInfo(MainService.context) == 0) {
			Toast.makeText(MainService.context, "网络异常，请检查网络",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// 判断是否正在下载
		boolean hasDown = FileDownLoader.getInstance(MainService.context)
				.hasDownloaded(MainService.mgName);
		// Recomputed from FileDownLoader on every click, so the flag never carries over from an
		// earlier click.
		if (hasDown) {
			isDownloading = true;
		} else
			isDownloading = false;
		if (!dataPath.equals("")) {
			if (!isDownloading) {
				// 执行数据包下载
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The download runs on a thread with its own Looper, and Looper.loop keeps
						// that thread running after startDownload returns.
						Looper.prepare();
						// The download is keyed by MainService.mgName, not the mgName given to the
						// constructor.
						FileDownLoader.getInstance(MainService.context)
								.startDownload(dataPath, MainService.curr_AppName,
										MainService.curr_task, MainService.mgName);
						Looper.loop();
					}
				}).start();
				isDownloading = true;
			}
			// 打开下载管理界面
			Intent intent = new Intent();
			intent.setClassName(MainService.context,
					"com.brivolio.mobilegamedata.DownloadManagerActivity");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MainService.context.startActivity(intent);
		}
	}

}
