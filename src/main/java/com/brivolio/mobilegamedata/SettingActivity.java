/*
 * Drives the settings screen: shows the installed version name, opens the wallpaper, about and
 * feedback screens, checks for an update and toggles a saveTraffic flag. The flag lives in the
 * setting preferences; the switch click flips it, onResume redraws it, and StrategyDetailActivity
 * reads the same key. The update check runs UpdateRunnable on a new thread with the current
 * versionCode. Its Handler opens a browser page when what is positive and otherwise shows a toast
 * saying there is no update.
 */
package com.brivolio.mobilegamedata;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.helper.StatisticsHelper;
import com.brivolio.mobilegamedata.helper.UtilTools;

/**
 * The anonymous Handler in the update click is an inner class that holds this activity, which is
 * what the HandlerLeak lint check reports.
 */
@SuppressLint("HandlerLeak")
public class SettingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		findViewById(R.id.activity_setting_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		TextView tv = (TextView) findViewById(R.id.activity_setting_update_ver);
		PackageInfo info = null;
		try {
			// Flags of 0 ask only for basic package info; a versionName of 1.2 is shown as V1.2.
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (NameNotFoundException e) {
		}
		tv.setText("V" + info.versionName);

		// 添加点击事件,进入背景更换界面
		findViewById(R.id.activity_setting_wallpaper).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(getBaseContext(),
								WallpaperActivity.class);
						SettingActivity.this.startActivity(i);
					}
				});

		// 添加点击事件,关于更多
		findViewById(R.id.activity_setting_about).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getBaseContext(),
								AboutActivity.class));
					}
				});

		// 添加点击事件,意见反馈
		findViewById(R.id.activity_setting_feedback).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getBaseContext(),
								FeedbackActivity.class));
					}
				});
		// 检查更新
		findViewById(R.id.activity_setting_update).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only a result of exactly 0 counts as offline here; any other value,
						// negative included, starts the check.
						if (UtilTools.checkNetworkInfo(getBaseContext()) == 0) {
							Toast.makeText(getBaseContext(),
									getString(R.string.no_network),
									Toast.LENGTH_SHORT).show();
						} else {
							new Thread(new UpdateRunnable(
									"http://mgd.data.gamedata.example/version/?channel=3",
									new Handler() {
										@Override
										public void handleMessage(Message msg) {
											super.handleMessage(msg);
											if (msg.what > 0) {
												// 启动外部浏览器下载
												startActivity(new Intent(
														Intent.ACTION_VIEW,
														Uri.parse("https://www.gameportal.example/detail/glzsb?from=app")));
											} else {
												// Any what of zero or below, a failed request
												// included, is reported as no update.
												Toast.makeText(
														getBaseContext(),
														"没有更新", Toast.LENGTH_LONG)
														.show();
											}
										}
									}, getBaseContext(), getCurrentVersion()))
									.start();
						}
					}
				});

		// 省流量模式
		findViewById(R.id.activity_setting_download_image_sw).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ImageView iv = (ImageView) findViewById(R.id.activity_setting_download_image_sw);
						// Reads the current flag, false when unset, and writes the opposite; sw2
						// marks true and sw1 false, the same as onResume.
						if (getSharedPreferences("setting", MODE_PRIVATE).getBoolean(
								"saveTraffic", false)) {
							getSharedPreferences("setting", MODE_PRIVATE)
									.edit()
									.putBoolean("saveTraffic", false).commit();
							iv.setImageResource(R.drawable.setting_sw1);
						} else {
							getSharedPreferences("setting", MODE_PRIVATE)
									.edit()
									.putBoolean("saveTraffic", true).commit();
							iv.setImageResource(R.drawable.setting_sw2);
						}
					}
				});

		StatisticsHelper.page(this, "客户端/设置");
	}

	@Override
	protected void onResume() {
		TextView wallpaperTv = (TextView) findViewById(R.id.activity_setting_wallpaper_text);
		// The zhuti index is stored from 0 and shown from 1: a stored 0 displays 背景1 and a stored
		// 2 displays 背景3.
		wallpaperTv.setText("背景"
				+ (getSharedPreferences("ZhuTi", MODE_PRIVATE).getInt("zhuti", 0) + 1));
		// Both views are redrawn on every resume, so a value changed while another screen was open
		// shows on return.
		super.onResume();
		// 按省流量设置显示开关状态
		ImageView di = (ImageView) findViewById(R.id.activity_setting_download_image_sw);
		if (getSharedPreferences("setting", MODE_PRIVATE).getBoolean("saveTraffic", false)) {
			di.setImageResource(R.drawable.setting_sw2);
		} else {
			di.setImageResource(R.drawable.setting_sw1);
		}
	}

	/**
	 * Returns the installed versionCode, or 0 if the package lookup fails; the result is handed to
	 * UpdateRunnable.
	 */
	private int getCurrentVersion() {
		int i = 0;
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			i = info.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return i;
	}
}
