/*
 * Shows the splash layout for SPLASH_DISPLAY_LENGTH milliseconds, then opens NavigtionActivity on
 * the first launch or MainActivity afterwards, and closes itself.
 */
package com.brivolio.mobilegamedata;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.brivolio.mgd.wlssxhd.R;

public class SplashActivity extends Activity {
	// 设置延迟时间
	private final int SPLASH_DISPLAY_LENGTH = 2000;
	// 判断是否是第一次进入
	boolean isFirst = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		// A missing key defaults to true, so a fresh install counts as first; the flag is cleared
		// only after the guide has been started.
		isFirst = getSharedPreferences("IsFirst", MODE_PRIVATE).getBoolean("isFirst", true);
		
		// A Handler created here posts to the main looper, so the Runnable runs on the UI thread
		// 2000 ms after onCreate.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isFirst) {
					Intent mainIntent = new Intent(SplashActivity.this,
							NavigtionActivity.class);
					startActivity(mainIntent);
					SplashActivity.this.finish();
					getSharedPreferences("IsFirst", MODE_PRIVATE).edit()
						.putBoolean("isFirst", false).commit();
				} else {
					Intent mainIntent = new Intent(SplashActivity.this,
							MainActivity.class);
					startActivity(mainIntent);
					SplashActivity.this.finish();
				}

			}

		}, SPLASH_DISPLAY_LENGTH);
	}
}
