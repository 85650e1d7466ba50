/*
 * Fetches main-page data for one game in the background and saves it in shared preferences. run
 * posts the device ID and installed-app list to the server. On error_code 0 it saves the local,
 * recomm and strategy arrays under mgMainpage, marks each local package true in windowSetting and
 * sets the windowSettingis flag. The outcome is coded in msg.what and sent to the handler if there
 * is one; the result object is attached only when callback is true.
 */
package com.brivolio.mobilegamedata.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppHandlerThread implements Runnable {
	private Handler handler = null;
	private Boolean callback = false;
	private Context context;
	private String extMgName = "";
	
	public AppHandlerThread(Context con, Handler ha, Boolean call, String ext){
		context = con;
		handler = ha;
		callback = call;
		extMgName = ext;
	}
	
	public void run(){
		Message msg = new Message();
		// 0 is kept if the fetch succeeds without callback. The other codes are 1 for success with
		// callback, -1 for any exception, -2 for a non-200 status, -3 for an empty body and -4 for
		// a non-zero error_code.
		msg.what = 0;
		Bundle b = new Bundle();
		
		try {
			// ver is this app's versionCode, or 0 when the package lookup fails.
			URL url = new URL("http://api.gameinfo.example/bin/GetMobileGameDataMainpageImprove.php?channel=3&mg_name="+URLEncoder.encode(extMgName,"UTF-8")+"&ver=" + getCurrentVersion() + "&ct="+UtilTools.getMN(context));

			String device = UtilTools.getDeviceID(context);
			String apps = URLEncoder.encode(UtilTools.getAllApps(context),"UTF-8");
			
			// apps is URL-encoded, while device is inserted as returned.
			String params = "device="+device+"&apps="+apps;
			byte[] data = params.getBytes();
			HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
			// Only the connect timeout is set here, so reading the response uses the connection's
			// default timeout.
			httpConn.setConnectTimeout(5000);
			httpConn.setRequestMethod("POST");
			httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The length counts the bytes made by getBytes with the platform default charset,
			// which are the same bytes written below.
			httpConn.setRequestProperty("Content-Length", String.valueOf(data.length));
			httpConn.setDoOutput(true);
			httpConn.getOutputStream().write(data);
			httpConn.getOutputStream().flush();
			httpConn.getOutputStream().close();
			
			if(httpConn.getResponseCode() == HttpURLConnection.HTTP_OK){
				InputStream json = httpConn.getInputStream();
				String res = new String(UtilTools.read(json));

				if(res == null || res.equals("")){
					msg.what = -3;
				} else {
					JSONObject jsonObj = new JSONObject(res);
					
					// getInt, getJSONObject and getJSONArray throw when a key is missing, so a
					// response without local or recomm ends as -1 after local may already be
					// saved.
					if(jsonObj.getInt("error_code") == 0){
						JSONArray local = jsonObj.getJSONObject("result").getJSONArray("local");
						Log.e("update", "mgMainpage - local");
						context.getSharedPreferences("mgMainpage", Context.MODE_PRIVATE).edit().putString("local", local.toString()).commit();
						// Each local entry's package_name is stored as true, one commit per entry.
						for(int i=0;i<local.length();i++){
							JSONObject jobj = local.getJSONObject(i);
							context.getSharedPreferences("windowSetting", Context.MODE_PRIVATE).edit().putBoolean(jobj.optString("package_name"), true).commit();
						}
						context.getSharedPreferences("windowSettingIs", Context.MODE_PRIVATE).edit().putBoolean("windowSettingis", true).commit();
						
						JSONArray recomm = jsonObj.getJSONObject("result").getJSONArray("recomm");
						Log.e("update", "mgMainpage - recomm");
						context.getSharedPreferences("mgMainpage", Context.MODE_PRIVATE).edit().putString("recomm", recomm.toString()).commit();
						
						JSONArray strategy = jsonObj.getJSONObject("result").optJSONArray("strategy");
						Log.e("update", "mgMainpage - strategy");
						// A missing strategy array is stored as the text "[]", so the key always
						// holds array text after a successful fetch.
						context.getSharedPreferences("mgMainpage", Context.MODE_PRIVATE).edit().putString("strategy", strategy == null ? "[]" : strategy.toString()).commit();
						
						if(callback){
							msg.what = 1;
							b.putString("result", jsonObj.getJSONObject("result").toString());
						}
					} else {
						msg.what = -4;
					}
				}
			} else {
				msg.what = -2;
			}
			httpConn.disconnect();
		} catch (Exception e) {
			msg.what = -1;
		}
		
		// With no handler, the fetch only updates preferences.
		if(handler != null){
			msg.setData(b);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * A lookup failure is logged and gives 0.
	 */
	private int getCurrentVersion(){
		int i = 0;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			i = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return i;
	}
}
