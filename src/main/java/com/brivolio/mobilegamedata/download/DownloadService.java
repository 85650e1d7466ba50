package com.brivolio.mobilegamedata.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs the offline package download that FileDownLoader set up (UtilTools.startMyService) on a
 * thread of its own.
 */
public class DownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread(new Runnable() {
			public void run() {
				FileDownLoader.getInstance(DownloadService.this).download();
			}
		}).start();
		return START_NOT_STICKY;
	}
}
