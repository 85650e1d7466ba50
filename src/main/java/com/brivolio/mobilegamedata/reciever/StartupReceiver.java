/*
 * Reacts to package install and removal broadcasts by running an AppHandlerThread on a new thread.
 * Each run gets the game name saved under "mgName" in the "ext" preferences, or an empty string if
 * none is saved. On removal it first starts MainService and DataService when isStartService
 * allows.
 */
package com.brivolio.mobilegamedata.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.brivolio.mobilegamedata.helper.AppHandlerThread;
import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.service.DataService;
import com.brivolio.mobilegamedata.service.MainService;

public class StartupReceiver extends BroadcastReceiver {
	final String action_boot = "android.intent.action.BOOT_COMPLETED";

	@Override
	public void onReceive(Context context, Intent intent) {
		// 新应用安装
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			// new Handler() binds to the looper of the thread running onReceive, and the work
			// itself runs on the new thread.
			new Thread(
					new AppHandlerThread(context, new Handler(), false, context
							.getSharedPreferences("ext", Context.MODE_PRIVATE)
							.getString("mgName", ""))).start();
		}
		
		// 应用卸载
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
			if(UtilTools.isStartService(context)){
				context.startService(new Intent(context,MainService.class));
				context.startService(new Intent(context,DataService.class));
			}
			new Thread(
					new AppHandlerThread(context, new Handler(), false, context
							.getSharedPreferences("ext", Context.MODE_PRIVATE)
							.getString("mgName", ""))).start();
		}
	}

}
