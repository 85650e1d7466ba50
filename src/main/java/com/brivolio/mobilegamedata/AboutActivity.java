/*
 * Shows an about screen with the app's version name from the package info and an "InternalVersion"
 * value from the application's manifest meta-data, plus a back button and a link that opens a web
 * page in an external viewer. Both version strings start empty and stay empty if the package
 * lookup fails; they are then prefixed with labels and shown, and the page visit is reported to
 * StatisticsHelper.
 */
package com.brivolio.mobilegamedata;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageSwitcher;
import android.widget.TextView;

import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.helper.StatisticsHelper;

public class AboutActivity extends Activity {
	ImageSwitcher imgs;
	int num = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, since Android rejects window
		// features once content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_about);
		findViewById(R.id.activity_about_back).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		String versionName = "";
		String internalVersion = "";
		try {
			PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			versionName = packageInfo.versionName;
			// The GET_META_DATA flag is what makes appInfo.metaData get filled in; toString turns
			// a numeric meta-data value into text as well.
			ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			internalVersion = appInfo.metaData.get("InternalVersion").toString();
		} catch (NameNotFoundException e) {}
		
		TextView tv = (TextView)findViewById(R.id.activity_about_ver1);
		tv.setText("当前版本："+versionName);
		tv = (TextView)findViewById(R.id.activity_about_ver2);
		tv.setText("内部版本："+internalVersion);
		findViewById(R.id.activity_about_1006).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.gameguide.example/")));
			}
		});
		StatisticsHelper.page(this, "客户端/关于");
	}
}
