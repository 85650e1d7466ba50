/*
 * Saves a per-package boolean in the private "windowSetting" preferences when a window-setting
 * broadcast with extras arrives. The key is the "packageName" extra and the value is the "flag"
 * extra.
 */
package com.brivolio.mobilegamedata.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public class SharedConfigReciever extends BroadcastReceiver {
	static String WINDOWSETTING_ACTION = "com.brivolio.mobilegamedata.SharedConfigReciever.WINDOWSETTING_ACTION";
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(WINDOWSETTING_ACTION)){
			Bundle b = intent.getExtras();
			if(b != null){
				SharedPreferences windowSharedPref = context
						.getSharedPreferences("windowSetting", Context.MODE_PRIVATE);
				// commit writes synchronously on the receiving thread; a missing "flag" extra is
				// stored as false.
				windowSharedPref.edit()
				.putBoolean(b.getString("packageName"), b.getBoolean("flag"))
				.commit();
			}
		}
	}
}
