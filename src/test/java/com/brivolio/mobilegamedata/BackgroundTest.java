package com.brivolio.mobilegamedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.service.DataService;
import com.brivolio.mobilegamedata.service.MainService;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import host.Host;

/** J27 daily refresh, J28 receivers. */
public class BackgroundTest extends AppTest {

	private String nextService() {
		Intent i = shadowOf(Host.app()).getNextStartedService();
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void dataServiceRefreshesTheMainPageOnceADay() {
		Robolectric.buildService(DataService.class).create();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(23));
		Host.settle(500);
		assertEquals("", prefs("mgMainpage").getString("local", ""));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
		// the refresh stores the list, then the flag that lets the services run
		assertTrue(Host.waitFor(20000, () -> prefs("windowSettingIs").getBoolean("windowSettingis", false)));
		assertTrue(prefs("mgMainpage").getString("local", "").contains("com.example.sanguo"));
	}

	@Test
	public void bootStartsBothServicesOnlyOnceTheyMayRun() {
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
		assertEquals("已关闭 (1)", text(f.getWindow().getDecorView(), R.id.activity_float_manager_off));
	}
}
