/*
 * Shows one strategy article, chosen by the id extra, in a WebView. If FileDownLoader reports that
 * mgName's data is downloaded, the page is read from a local HTML file whose path comes from the
 * md5 of id. Otherwise it is loaded from one of two URL string resources with id appended, chosen
 * by the saveTraffic flag that SettingActivity writes.
 */
package com.brivolio.mobilegamedata;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;

import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.download.FileDownLoader;
import com.brivolio.mobilegamedata.helper.StatisticsHelper;
import com.brivolio.mobilegamedata.helper.UtilTools;

import java.io.FileInputStream;
import java.lang.reflect.Method;

public class StrategyDetailActivity extends Activity {

	WebView wv;
	String id;
	String mgName;
	int reloadCount=0;
	@Override
	protected void onPause() {
		// WebView.onPause is looked up and called by reflection; any failure is ignored, so the
		// activity still pauses.
		try{
			Method method = wv.getClass().getMethod("onPause");
			method.invoke(wv, null);
		}catch(Exception e){}
		super.onPause();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_strategy_detail);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		id = bundle.getString("id");
		mgName = bundle.getString("mgName");
		findViewById(R.id.activity_strategy_detail_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.activity_strategy_detail_refresh).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// The button spins about its centre. repeatCount 3 gives four turns of 700 ms each.
				RotateAnimation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				anim.setDuration(700);
				anim.setRepeatCount(3);
				arg0.startAnimation(anim);
				// The spin and the reload start together; the fixed-length animation does not wait
				// for the page.
				wv.reload();
			}
		});
		wv = (WebView) findViewById(R.id.activity_strategy_detail_web);
		wv.getSettings().setRenderPriority(RenderPriority.HIGH);
		wv.getSettings().setJavaScriptEnabled(true);
		// A cached copy is used whenever one exists, even if expired, and the network only when
		// nothing is cached.
		wv.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		wv.setWebChromeClient(new WebChromeClient());
		boolean hasDown = FileDownLoader.getInstance(this.getBaseContext()).isFinish(mgName);
		if(hasDown){
			// The local copy has no refresh button.
			findViewById(R.id.activity_strategy_detail_refresh).setVisibility(View.GONE);
			String newId = UtilTools.md5(id);
			// Files are grouped by the first two characters of the hash: a hash starting 3f is
			// read from mgName/html/3/f/<hash>.html under the mgdata directory.
			String file_name = mgName + "/html/" + newId.substring(0, 1) + '/' + newId.substring(1, 2) + '/'+ newId + ".html";
			try {
				FileInputStream inputStream = new FileInputStream(UtilTools
						.getAppFilePath(getBaseContext(), "mgdata")
						+ file_name);
				byte[] b = new byte[inputStream.available()];
				inputStream.read(b);
				inputStream.close();
				String data=new String(b);
				// The base URL is the game's folder, so relative links and images in the HTML
				// resolve against local files there.
				wv.loadDataWithBaseURL("file://" + UtilTools.getAppFilePath(getBaseContext(), "mgdata") + mgName + "/", data , "text/html","utf-8", null);
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			// saveTraffic, written by SettingActivity and false when unset, chooses detail_url_new
			// over detail_url.
			if(getSharedPreferences("setting", MODE_PRIVATE).getBoolean("saveTraffic", false)){
				wv.loadUrl(getBaseContext().getResources().getText(R.string.detail_url_new) + id);
			}else{
				wv.loadUrl(getBaseContext().getResources().getText(R.string.detail_url) + id);
			}
		}
		
		
		StatisticsHelper.page(this, "客户端/攻略详情");
	}

}
