package com.brivolio.mobilegamedata.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that DataService.isServiceRun starts again when it finds it running. It holds no
 * work of its own.
 */
public class CheckService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
