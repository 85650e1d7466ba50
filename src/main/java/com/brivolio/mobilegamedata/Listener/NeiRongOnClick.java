/*
 * Opens a floating detail panel for one content entry when its item is clicked. onClick removes
 * the clicked view from the window after a 300 ms delay and logs the event. It then inflates the
 * detail layout and fills its WebView from a local HTML file when the game's data package is
 * finished, or else from a remote URL made of a string resource plus the id. The back, close and
 * refresh listeners all read the wv field set in onClick, so they only work once onClick has run.
 * LinkLauncher hands links tapped inside the page to outside apps.
 */
package com.brivolio.mobilegamedata.Listener;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.download.FileDownLoader;
import com.brivolio.mobilegamedata.floatview.MainFloatView;
import com.brivolio.mobilegamedata.helper.StatisticsHelper;
import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.service.MainService;

import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("SetJavaScriptEnabled")
public class NeiRongOnClick implements OnClickListener {
	/**
	 * Entry id: it is hashed to find the local HTML file, appended to the remote URL and saved to
	 * history.
	 */
	String id;
	/**
	 * Only used to label the statistics event as app name, "/", then this category.
	 */
	String cateName;
	String title;
	String subTitle;
	/**
	 * Detail layout inflated by the last onClick, also published through
	 * MainFloatView.floatDetailView.
	 */
	View view;
	/**
	 * WebView of the last inflated panel; the inner listeners read this field when they run, so a
	 * second onClick on the same instance retargets them to the newer panel.
	 */
	WebView wv;

	public NeiRongOnClick(String id, String cateName, String title,
			String subTitle) {
		this.id = id;
		this.cateName = cateName;
		this.title = title;
		this.subTitle = subTitle;
	}

	@Override
	public void onClick(final View v) {
		UtilTools.viewCannotQuicklyClick(v); // 防止快速重复点击
		// 0.3秒后移除被点击的视图
		final Timer timer = new Timer();
		// Removal runs on the Timer's own thread, not the UI thread; any exception, such as the
		// view already being gone, is swallowed.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel(); // its one task has run: the thread ends
				try {
					MainService.mWindowManager.removeView(v);
				} catch (Exception e) {

				}
			}

		}, 300);

		// 百度统计攻略信息点击事件
		StatisticsHelper.floatView(MainService.context, MainService.mgName, "showStrategyInfo");
		// Counts one event labelled with the current app name and category, e.g. app "X" and
		// category "Y" give "X/Y".
		StatService.onEvent(MainService.context, "showStrategyInfo",
				MainService.curr_AppName + "/" + cateName, 1);

		LayoutInflater inflater = LayoutInflater.from(MainService.context);
		// Inflated with a null parent because the panel goes straight into the window through
		// MainService.addView at the end.
		view = inflater.inflate(R.layout.three, null);
		MainFloatView.floatDetailView = view;
		// One 500 ms fade-in object is shared by the WebView and the title.
		Animation anim = new AlphaAnimation(0, 1);
		anim.setDuration(500);
		view.findViewById(R.id.detail_web).startAnimation(anim);
		view.findViewById(R.id.float_detail_title).startAnimation(anim);
		wv = (WebView) view.findViewById(R.id.detail_web);
		wv.getSettings().setRenderPriority(RenderPriority.HIGH);
		wv.getSettings().setJavaScriptEnabled(true);
		// Cached content is used when present; the network is used only when nothing is cached.
		wv.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		wv.setWebChromeClient(new WebChromeClient());
		wv.setWebViewClient(new LinkLauncher());

		// Picks local or remote content: a finished data package for mgName means the page is read
		// from disk and the refresh button is hidden.
		boolean hasDown = FileDownLoader.getInstance(MainService.context).isFinish(MainService.mgName);
		if (hasDown) {
			view.findViewById(R.id.refresh).setVisibility(View.GONE);
			String newId = UtilTools.md5(id);
			// Files are sharded by the first two characters of the id's MD5 hash, e.g. a hash
			// starting "ab" is read from mgName/html/a/b/<hash>.html under the mgdata path.
			String file_name = MainService.mgName + "/html/" + newId.substring(0, 1) + '/'
					+ newId.substring(1, 2) + '/' + newId + ".html";
			try {
				FileInputStream inputStream = new FileInputStream(
						UtilTools.getAppFilePath(MainService.context, "mgdata") + file_name);
				byte[] b = new byte[inputStream.available()];
				inputStream.read(b);
				inputStream.close();
				// Bytes are decoded with the platform default charset, then loaded with the game's
				// data folder as base URL so relative links in the HTML resolve to local files.
				String data = new String(b);
				wv.loadDataWithBaseURL("file://"
						+ UtilTools.getAppFilePath(MainService.context, "mgdata") + MainService.mgName
						+ "/", data, "text/html", "utf-8", null);
			} catch (Exception e) {
				// A missing or unreadable file is only logged; the panel is still shown with an
				// empty WebView.
				e.printStackTrace();
			}
		} else {
			SharedPreferences sharedata = MainService.context.getSharedPreferences(
					"setting", Context.MODE_PRIVATE);
			// Save-traffic mode only switches which base URL resource is used; both branches
			// append the raw id.
			boolean saveTraffic = sharedata.getBoolean("saveTraffic", false); // 是否省流量模式
			if (saveTraffic)
				wv.loadUrl(MainService.context.getResources().getText(
						R.string.detail_url_new)
						+ id);
			else
				wv.loadUrl(MainService.context.getResources().getText(
						R.string.detail_url)
						+ id);
		}

		view.findViewById(R.id.game_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// onPause is found by reflection and any failure is ignored, so the back
						// action still runs when the call cannot be made.
						try {
							// 暂停执行Js
							Method method = wv.getClass().getMethod("onPause");
							method.invoke(wv, (Object[]) null);
						} catch (Exception e) {
						}
						UtilTools.viewCannotQuicklyClick(v);
						MainFloatView.gameBack();
					}
				});
		ImageView tv = (ImageView) view.findViewById(R.id.detail_web_back);
		tv.setOnClickListener(new DetailCloseOnClick(view));

		// 刷新按钮
		ImageView refresh = (ImageView) view.findViewById(R.id.refresh);
		refresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Spins the button about its centre for 700 ms and repeats 3 more times, 4 turns
				// or about 2.8 s, while the page reloads.
				RotateAnimation anim = new RotateAnimation(0.0f, 360.0f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				anim.setDuration(700);
				anim.setRepeatCount(3);
				v.startAnimation(anim);
				wv.reload();
			}
		});
		// History gets the entry each time the panel is opened, before the panel is shown.
		UtilTools.addHistory(MainService.context, MainService.mgName, id, title, subTitle);
		MainService.addView(view, true);
	}

	/**
	 * Close-button handler: pauses the WebView, fades the panel out and removes it from the window
	 * when the fade ends.
	 */
	class DetailCloseOnClick implements OnClickListener {
		View view;

		public DetailCloseOnClick(View view) {
			this.view = view;
		}

		public void onClick(View v) {
			try {
				// 暂停执行Js
				Method method = wv.getClass().getMethod("onPause");
				method.invoke(wv, (Object[]) null);
			} catch (Exception e) {
			}
			UtilTools.viewCannotQuicklyClick(v);
			// If either is null nothing is faded or removed; only the pause and the click throttle
			// happen.
			if (MainService.mWindowManager != null && view != null) {
				Animation anim = new AlphaAnimation(1.0f, 0.0f);
				// Keeps both views transparent after the fade so they do not reappear before
				// removal.
				anim.setFillAfter(true);
				anim.setDuration(500);
				view.findViewById(R.id.float_detail_title).startAnimation(anim);
				view.findViewById(R.id.detail_web).startAnimation(anim);
				// Removal from the window waits for the fade's end callback.
				anim.setAnimationListener(new AnimationListener() {
					public void onAnimationEnd(Animation arg0) {
						MainService.mWindowManager.removeView(view);
					}

					public void onAnimationRepeat(Animation arg0) {

					}

					public void onAnimationStart(Animation arg0) {

					}
				});
			}
		}
	}

	/**
	 * Turns each link navigation in the page into an ACTION_VIEW intent and returns true so the
	 * panel's WebView does not load it.
	 */
	private class LinkLauncher extends WebViewClient {
		// WebView 中点击的链接交给外部应用打开
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 如果从service
															// 等等非activity形式开启activity需要如此设置flag
			try {
				MainService.context.startActivity(intent);
			} catch (Exception e) {
				// no app opens this link
				e.printStackTrace();
			}

			// Returning true even when no app could open it means the link is dropped rather than
			// shown in the panel.
			return true;
		}
	}

}
