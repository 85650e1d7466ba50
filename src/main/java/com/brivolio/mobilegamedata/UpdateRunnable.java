/*
 * Fetches version info by HTTP GET and tells a Handler whether the server's version is newer than
 * currentVersion. The reply must be JSON with an integer "error_code" and a "result" object
 * holding a numeric "ver".
 */
package com.brivolio.mobilegamedata;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brivolio.mobilegamedata.helper.UtilTools;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UpdateRunnable implements Runnable {
    private String url;
    private Handler handler;
    Context context;
    int currentVersion;

    public UpdateRunnable(String url, Handler handler,
                                 Context context, int currentVersion) {
        this.url = url;
        this.handler = handler;
        this.context = context;
        this.currentVersion = currentVersion;

    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            int responseCode = conn.getResponseCode();
            // Only a 200 reply posts a message. Any other code, a timeout or a parse failure posts
            // nothing, and the exception is only printed.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                byte[] data = UtilTools.read(inputStream);
                String json = new String(data);
                JSONObject jsonObject = new JSONObject(json);

                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                // The raw version, for example 2.5, goes under "new". A missing "result" or "ver"
                // throws here, before error_code is read.
                bundle.putDouble("new", jsonObject.getJSONObject("result").getDouble("ver"));
                int error = jsonObject.getInt("error_code");
                // The version is scaled by ten and truncated so it can be compared with the
                // integer currentVersion. For example, ver 2.5 becomes 25, so with currentVersion
                // 24 and error_code 0, what is 1; with currentVersion 25, what is 0.
                int ver = (int) (jsonObject.getJSONObject("result").getDouble(
                        "ver")*10);
                if(error==0 && ver > currentVersion){
                	//最新版本
                    message.what = 1;
                }else{
                    message.what = 0;
                }
                message.setData(bundle);
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

    }
}
