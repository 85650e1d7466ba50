/*
 * Caches a fetched game list: for a positive msg.what, the result text is stored in the mgZone
 * preferences under the game name, and zero or negative codes are ignored.
 */
package com.brivolio.mobilegamedata.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivolio.mobilegamedata.service.MainService;

public class MgListDataHandler extends Handler{
	String mgName = "";
	public MgListDataHandler(String mgName){
		this.mgName = mgName;
	}
	
	public void handleMessage(Message msg){
		super.handleMessage(msg);
		if(msg.what > 0){
			Log.e("update", mgName);
			String result = msg.getData().getString("result");
			MainService.context.getSharedPreferences("mgZone", Context.MODE_PRIVATE).edit().putString(mgName, result).commit();
		}
	}
}
