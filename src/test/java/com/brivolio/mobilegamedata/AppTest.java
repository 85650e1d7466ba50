package com.brivolio.mobilegamedata;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivolio.mobilegamedata.download.DBOpenHelper;
import com.brivolio.mobilegamedata.download.FileDownLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import host.Host;
import stubserver.ContentServer;

/** A device with two of the server's games installed, the content server stand-in up, and the app's singletons fresh. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ContentServer server;
	protected Context app;

	@Before
	public void device() throws Exception {
		server = Host.server();
		server.failing = false;
		server.answer = null;
		server.slow = null;
		server.version = 1.0;
		server.feedback.clear();
		server.requests.clear();
		app = Host.app();
		for (Class<?> c : new Class<?>[] {FileDownLoader.class, DBOpenHelper.class}) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			if (f.get(null) instanceof DBOpenHelper) {
				((DBOpenHelper) f.get(null)).close();
			}
			f.set(null, null);
		}
		MainActivity.isFirst = true;
		Host.install("com.example.sanguo", "三国战记");
		Host.install("com.example.xianxia", "仙侠江湖");
	}

	@After
	public void settleThreads() {
		// lets the app's threads of this test finish before the next test's device
		Host.settle(300);
	}

	protected SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Stores the main-page data as a finished main-page call does. */
	protected void mainPageFetched() {
		new com.brivolio.mobilegamedata.helper.AppHandlerThread(app, null, false, "").run();
	}

	/** The class of the next activity that the app asked for, from the application or the given activity. */
	protected static String nextActivity(Activity from) {
		Intent i = from == null ? Shadows.shadowOf(Host.app()).getNextStartedActivity()
				: Shadows.shadowOf(from).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/** Starts an activity with string extras given as name, value pairs, resumed and visible. */
	protected static <T extends Activity> T open(Class<T> cls, String... extras) {
		Intent i = new Intent(Host.app(), cls);
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Each row of a list as its texts joined by spaces. */
	protected static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			out.add(String.join(" ", Host.texts(list.getAdapter().getView(i, null, list))));
		}
		return out;
	}

	/** The drawable of the picture that the switcher shows. */
	protected static int shownPicture(View switcher) {
		BitmapDrawable d = (BitmapDrawable) ((ImageView) ((ImageSwitcher) switcher).getCurrentView()).getDrawable();
		return Shadows.shadowOf(d.getBitmap()).getCreatedFromResId();
	}

	/** Whether the text colour stands out from the middle of the tab's picture. */
	protected static boolean readable(View tab) {
		Bitmap fill = ((BitmapDrawable) tab.getBackground()).getBitmap();
		int bg = fill.getPixel(fill.getWidth() / 2, fill.getHeight() / 2);
		int fg = ((TextView) tab).getCurrentTextColor();
		return Math.abs(Color.luminance(bg) - Color.luminance(fg)) > 0.2;
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static View child(View v, int... path) {
		for (int i : path) {
			v = ((ViewGroup) v).getChildAt(i);
		}
		return v;
	}
}
