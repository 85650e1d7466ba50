/*
 * Broadcast receiver that starts both MainService and DataService when UtilTools.isStartService
 * allows it, and otherwise ignores the broadcast.
 */
package com.brivolio.mobilegamedata.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.service.DataService;
import com.brivolio.mobilegamedata.service.MainService;

/**
 * 用于开启悬浮窗和服务
 *
 */
public class BeginReciever extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		if(UtilTools.isStartService(context)){
			Intent intentMainService = new Intent(context,MainService.class);
			Intent intentDataService = new Intent(context,DataService.class);
			// Starting a service that is already running delivers another start command to it
			// instead of creating a second instance.
			intentMainService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(intentMainService);
			intentDataService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(intentDataService);
		}
			
	}

}
