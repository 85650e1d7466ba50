/*
 * Receives the outcome of a request on the handler's thread. A zero or negative msg.what shows an
 * error toast. Otherwise the JSON text goes to MainFloatView to build the float window, and a
 * response whose error_code is "0" is also cached in the mgZone preferences under the game name.
 */
package com.brivolio.mobilegamedata.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.brivolio.mobilegamedata.floatview.MainFloatView;

import org.json.JSONObject;

public class ComHandler extends Handler{
	View view;
	Context context;
	MainFloatView mfv;
	String curr_AppName;
	String mgName;
	
	public ComHandler(Context ctx, View vw, String name, String mname, MainFloatView m){
		view = vw;
		context = ctx;
		curr_AppName = name;
		mgName = mname;
		mfv = m;
	}
		
	public void handleMessage(Message msg){
		super.handleMessage(msg);
		if(msg.what <= 0){
			Toast.makeText(context, "请求异常", Toast.LENGTH_SHORT).show();
		}else{
			String result = msg.getData().getString("result");
			if(result != null){
				try {
					// The window is built before the JSON is checked, so any non-null result is
					// shown; a parse failure only skips the cache write.
					mfv.createFloatWindowAdapter(result, view, curr_AppName);
					
					JSONObject objre = new JSONObject(result);
					if(objre.optString("error_code").equals("0")){
						context.getSharedPreferences("mgZone",Context.MODE_PRIVATE).edit().putString(mgName, result).commit();
					}
				} catch (Exception e) {
				}
			}
		}
	}
}
