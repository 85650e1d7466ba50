// The host's part of running the app under Robolectric, as Android would do it: the content server stand-in, a device with
// games installed and a game in front, activities started from the intents the app sends, the main looper run while the
// app's threads work. Used by the start (StartApp) and the tests.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.ContentServer;

/**
 * Every member is static and acts on the application of the running Robolectric test, so these
 * calls only work inside a Robolectric test.
 */
public class Host {
	/**
	 * Repeated calls return the same running server, because ContentServer.start keeps one per
	 * process; all tests therefore share its flags and request logs.
	 */
	public static ContentServer server() throws IOException {
		return ContentServer.start();
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Installs a game on the device under its package name and label. */
	public static void install(String packageName, String label) {
		// The label goes into both name and nonLocalizedLabel so that loadLabel gives it back
		// without needing a string resource.
		PackageInfo pi = new PackageInfo();
		pi.packageName = packageName;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = packageName;
		pi.applicationInfo.name = label;
		pi.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app().getPackageManager()).installPackage(pi);
		// the game's own launcher icon (a colour of its own) and launcher activity
		shadowOf(app().getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(0xFF000000 | packageName.hashCode()));
		// The launcher activity is named packageName + ".MainActivity", the same name that
		// foreground reports as the top activity.
		ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
		// The MAIN filter with the LAUNCHER category lets launcher-style queries and
		// getLaunchIntentForPackage find the game like any launchable app.
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	/** Puts the package's activity in front, as the running task getRunningTasks(1) reports. */
	public static void foreground(String packageName) {
		// The whole task list is replaced by this one task, so a later call drops the earlier
		// package; both the top and the base activity name it.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, packageName + ".MainActivity");
		task.baseActivity = task.topActivity;
		ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	/** Runs the main looper, its clock keeping pace with real time, until done says yes or ms milliseconds passed; true when done. */
	public static boolean waitFor(long ms, BooleanSupplier done) {
		// Each round idles the looper by 20 ms of its clock, checks done, then sleeps 20 ms of
		// real time, so the looper's clock moves about as fast as the wall clock while the app's
		// threads get time to post work. done is checked before the deadline, so it gets at least
		// one look even with ms 0; ms 100 gives about five rounds.
		long end = System.currentTimeMillis() + ms;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as if the time had run out.
				return false;
			}
		}
	}

	/** Runs the main looper for ms milliseconds of real time, so that the app's threads finish their work. */
	public static void settle(long ms) {
		// done never says yes, so this always runs for the full ms and the result of waitFor is
		// always false.
		waitFor(ms, () -> false);
	}

	/** Creates and starts each service that the app asked for since the last call, as Android would. */
	@SuppressWarnings("unchecked")
	public static void startServices() {
		Intent intent;
		// getNextStartedService removes one intent per call, so the loop drains the queue, and a
		// second call sees only services asked for since. Each intent gets a fresh service
		// instance, created and then given one start command.
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			try {
				// The intent must name an explicit component; with none, getComponent() is null
				// and this line throws a NullPointerException.
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				// The pre-increment makes the first start id 1, and ids keep counting up across
				// all services started in the process.
				Robolectric.buildService(cls, intent).create().startCommand(0, ++startId);
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException(e);
			}
		}
	}

	/**
	 * Shared by every call of startServices in the process and never reset.
	 */
	private static int startId;

	/**
	 * Delivers a broadcast of the system (or of another app) to the receivers that the manifest declares for it, as
	 * Android does; Robolectric's own delivery leaves out receivers whose filter names a data scheme.
	 */
	public static void broadcast(Intent intent) {
		// Each matching receiver gets a fresh instance from its no-argument constructor, and
		// onReceive runs at once on the calling thread, in the order the package manager returns
		// the receivers. A receiver that has no reachable no-argument constructor ends in
		// IllegalStateException.
		for (ResolveInfo ri : app().getPackageManager().queryBroadcastReceivers(intent, 0)) {
			try {
				BroadcastReceiver r = (BroadcastReceiver) Class.forName(ri.activityInfo.name).getDeclaredConstructor().newInstance();
				r.onReceive(app(), intent);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Starts the activity that an intent names, as Android would, and returns it resumed and visible. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup() runs the activity through create, start, postCreate, resume and visible, so
			// the activity returned has its window attached.
			ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** The next activity that a started one asked for, started; null when it asked for none. */
	public static Activity follow(Activity from) {
		// getNextStartedActivity removes the oldest pending intent, so each call moves one step
		// on; an intent with only an action and no component is used up and gives null.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || next.getComponent() == null) {
			return null;
		}
		return start(next);
	}

	/** The visible texts below a view, in layout order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A view that isn't VISIBLE hides its whole subtree, whatever its children's own
		// visibility.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			// Text wins over hint: a TextView with empty text shows its hint in brackets (hint
			// "Search" gives "[Search]", an empty hint gives "[]"), and with neither, nothing is
			// added.
			if (t != null && t.length() > 0) {
				out.add(t.toString());
			} else if (((TextView) v).getHint() != null) {
				out.add("[" + ((TextView) v).getHint() + "]");
			}
		}
		// The walk is depth-first with children in index order, so the list follows the view
		// tree's child order.
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Draws the view into a PNG file (real pixels under Robolectric's native graphics). */
	public static void screenshot(View v, String file) throws IOException {
		// A view not yet laid out has width or height 0; Math.max keeps the bitmap at least 1 by 1
		// pixel, since createBitmap rejects sizes of zero.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
