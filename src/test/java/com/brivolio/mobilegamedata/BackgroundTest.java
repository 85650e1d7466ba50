/*
 * Drives the app's background work: the data service's timed refresh of the main page, the work
 * thread that fetches it, and the boot, package and shared-config broadcasts. Each test asserts
 * through shared preferences the app writes and through Robolectric's queue of started services.
 * Tests that need the services allowed to run call mainPageFetched first.
 */
package com.brivolio.mobilegamedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.helper.AppHandlerThread;
import com.brivolio.mobilegamedata.service.DataService;
import com.brivolio.mobilegamedata.service.MainService;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import host.Host;

/** J27 daily refresh, J28 receivers. */
public class BackgroundTest extends AppTest {

	/**
	 * Pops the next started-service intent from Robolectric's queue, so each call consumes one
	 * entry; null means nothing more was started.
	 */
	private String nextService() {
		Intent i = shadowOf(Host.app()).getNextStartedService();
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void dataServiceRefreshesTheMainPageOnceADay() {
		Robolectric.buildService(DataService.class).create();
		// Idling 23 hours runs only the main-looper callbacks due by then; the still-empty local
		// entry shows the refresh does not fire that early.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(23));
		Host.settle(500);
		assertEquals("", prefs("mgMainpage").getString("local", ""));
		// One more hour brings the total to 24, when the refresh must run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
		// the refresh stores the list, then the flag that lets the services run
		assertTrue(Host.waitFor(20000, () -> prefs("windowSettingIs").getBoolean("windowSettingis", false)));
		assertTrue(prefs("mgMainpage").getString("local", "").contains("com.example.sanguo"));
	}

	@Test
	public void mainPageWithoutStrategiesIsStoredForAnyGameName() throws Exception {
		server.answer = "{\"error_code\":0,\"result\":{\"local\":[{\"package_name\":\"com.example.sanguo\"}],\"recomm\":[]}}";
		List<Integer> answers = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				answers.add(msg.what);
			}
		};
		// run() executes the thread body on the test thread without starting a thread; the name
		// mixes a space, an ampersand and non-ASCII text so the request's encoding can be checked.
		new AppHandlerThread(app, handler, true, "三国 战记&1").run();
		assertTrue(Host.waitFor(20000, () -> !answers.isEmpty()));
		assertEquals(List.of(1), answers);
		assertEquals("[]", prefs("mgMainpage").getString("strategy", ""));
		// The name must appear URL-encoded as UTF-8, space as plus and ampersand escaped, directly
		// followed by the ver parameter.
		assertTrue(server.requests.stream().anyMatch(r -> r.contains("mg_name=" + URLEncoder.encode("三国 战记&1", java.nio.charset.StandardCharsets.UTF_8) + "&ver=")));
	}

	@Test
	public void bootStartsBothServicesOnlyOnceTheyMayRun() {
		// Before the main page is fetched, boot must start no service.
		Host.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Host.settle(100);
		assertNull(nextService());
		mainPageFetched();
		Host.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Host.settle(100);
		assertEquals(MainService.class.getName(), nextService());
		assertEquals(DataService.class.getName(), nextService());
	}

	@Test
	public void packageAddedRefreshesAndPackageRemovedAlsoRestartsTheServices() {
		mainPageFetched();
		Host.install("com.example.paoku", "极速跑酷");
		Host.broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.paoku")));
		assertTrue(Host.waitFor(20000, () -> prefs("mgMainpage").getString("local", "").contains("com.example.paoku")));
		assertNull("an added package starts nothing", nextService());

		// The package is removed from the shadow package manager before the broadcast, so the
		// refresh no longer finds it installed.
		shadowOf(app.getPackageManager()).removePackage("com.example.paoku");
		Host.broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.paoku")));
		assertTrue(Host.waitFor(20000, () -> !prefs("mgMainpage").getString("local", "").contains("com.example.paoku")));
		assertEquals(MainService.class.getName(), nextService());
		assertEquals(DataService.class.getName(), nextService());
	}

	@Test
	public void sharedConfigStoresAGamesWindowSwitchThatTheFloatManagerFollows() {
		mainPageFetched();
		Intent off = new Intent("com.brivolio.mobilegamedata.SharedConfigReciever.WINDOWSETTING_ACTION");
		off.putExtra("packageName", "com.example.xianxia");
		off.putExtra("flag", false);
		Host.broadcast(off);
		Host.settle(100);
		assertFalse(prefs("windowSetting").getBoolean("com.example.xianxia", true));
		FloatManagerActivity f = Robolectric.buildActivity(FloatManagerActivity.class).setup().get();
		// The manager counts switched-off games; only this one is stored, so it reads 1.
		assertEquals("已关闭 (1)", text(f.getWindow().getDecorView(), R.id.activity_float_manager_off));
	}
}
