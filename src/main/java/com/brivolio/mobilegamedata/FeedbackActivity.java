/*
 * Collects feedback text, appends device and app-version details, and posts the result
 * form-encoded to the question_url string resource on a background thread. The submit button calls
 * submitFeedback, which first checks connectivity with UtilTools.checkNetworkInfo; when that
 * returns 0, only a no-network toast is shown. Otherwise the upload thread starts, and the
 * thank-you toast and input clearing happen at once without waiting for the response. A speech
 * button hands the same content EditText to UtilTools.createSpeechView.
 */
package com.brivolio.mobilegamedata;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.helper.StatisticsHelper;
import com.brivolio.mobilegamedata.helper.UtilTools;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 意见反馈Activity类
 *
 */
public class FeedbackActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_feedback);
		
		//返回键
		View v = findViewById(R.id.activity_feedback_back);
		v.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		v = findViewById(R.id.activity_feedback_submit);
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				submitFeedback();
			}
		});
		
		v = findViewById(R.id.activity_feedback_speech);
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v){
				EditText et = (EditText)findViewById(R.id.activity_feedback_content);
				UtilTools.createSpeechView(getBaseContext(), et);
			}
		});
		StatisticsHelper.page(this, "客户端/意见反馈");
	}
	
	/**
	 * 意见反馈
	 */
	private void submitFeedback(){
		//通过屏幕输入反馈信息
		EditText et = (EditText)findViewById(R.id.activity_feedback_content);
		String content = et.getText().toString().trim();
		//判断是否有网络连接
		int netWorkFlag = UtilTools.checkNetworkInfo(FeedbackActivity.this);
		if (netWorkFlag == 0) {
			//没有网络连接
			Toast.makeText(
					FeedbackActivity.this,
					getString(R.string.no_network),
					Toast.LENGTH_SHORT).show();
		} else {
			// Falls back to "0" when the package lookup fails.
			String versionName = "0";
			try {
				PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
				versionName = packageInfo.versionName;
			} catch (NameNotFoundException e) {}
			
			// Colons are removed from the text before the suffix is added. For example, "a:b"
			// becomes "ab --info(RELEASE;BRAND;MODEL;versionName)", with the four values filled in
			// from Build and the package info.
			final String info = content.replace(":", "") + " --info(" + Build.VERSION.RELEASE + ";" + Build.BRAND + ";" + Build.MODEL + ";" + versionName + ")";
			// Network I/O runs off the UI thread, since Android throws
			// NetworkOnMainThreadException for network calls made on the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Message message = Message.obtain();
						URL url = new URL(FeedbackActivity.this.getString(R.string.question_url));
						// Only the content is URL-encoded, so the whole body is ASCII and the byte
						// length used for Content-Length equals its character count.
						String data = "device=1&app_name=mobilegamedata&content=" + URLEncoder.encode(info, "UTF-8");
						byte[] bt = data.getBytes();
						HttpURLConnection httpConn = (HttpURLConnection) url
								.openConnection();
						httpConn.setConnectTimeout(5000);
						httpConn.setRequestMethod("POST");
						httpConn.setDoOutput(true); 
						httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						httpConn.setRequestProperty("Content-Length", bt.length + "");
						OutputStream outputStream = httpConn.getOutputStream();
						outputStream.write(bt); 
						outputStream.flush(); 
						outputStream.close();
						// Only HTTP 200 counts as success; any other status records false.
						if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {// 上传成功
							message.getData().putBoolean("result", true);
						} else {
							message.getData().putBoolean("result", false);
						}
						httpConn.disconnect();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
			// This runs right after the thread starts, so the toast and the cleared text appear
			// whatever the upload's outcome.
			Toast.makeText(
					FeedbackActivity.this,
					R.string.thanks_feedback,
					Toast.LENGTH_LONG).show();
			//清空文本
			et.setText("");
		}	
	}
}
