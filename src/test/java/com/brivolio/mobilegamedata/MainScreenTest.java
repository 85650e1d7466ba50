/*
 * Checks the main activity's start-up work and its three tabs: local games, scan and zone. Each
 * test builds a fresh MainActivity through main(), so start-up work runs again, and results are
 * read from views, dialogs, shared preferences and Robolectric's queues of started services and
 * activities. Preferences written before main() steer what the screen shows, such as whether
 * services may start, whether an update is flagged and when games were last opened.
 */
package com.brivolio.mobilegamedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.service.DataService;
import com.brivolio.mobilegamedata.service.MainService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.Host;

/** J3 main screen, J4 local games, J5 scan, J6 zone tab. */
public class MainScreenTest extends AppTest {

	private MainActivity main() {
		// setup() runs create, start, resume and visible, so the activity is fully shown when
		// returned.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void mainScreenStartsServicesAndShowsTheDialogOnceADay() {
		// Set before launch: the flag lets the services start and needUpdate makes the dialog show
		// its update item.
		prefs("windowSettingIs").edit().putBoolean("windowSettingis", true).commit();
		prefs("needUpdate").edit().putBoolean("needUpdate", true).commit();
		// An extra installed app whose label the dialog must list.
		Host.install("com.brivolio.mgd.oldguide", "旧攻略");
		MainActivity a = main();

		assertTrue("on the SD card, hidden from the media scanner", new File(app.getExternalFilesDir(null), "mgdata/.nomedia").exists());
		// Services start in this order, MainService first.
		assertEquals(MainService.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
		assertEquals(DataService.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.message_center_update).getVisibility());
		// With the default brand the float-manager item stays hidden; the brand test below covers
		// the other case.
		assertEquals(View.GONE, dialog.findViewById(R.id.message_center_float_manager).getVisibility());
		assertTrue(Host.texts(dialog.findViewById(R.id.message_center_content)).contains("旧攻略"));
		dialog.findViewById(R.id.message_center_close).performClick();
		assertFalse(dialog.isShowing());
		// the update check stores the server's answer for the next launch: no newer version here
		assertTrue(Host.waitFor(20000, () -> !prefs("needUpdate").getBoolean("needUpdate", true)));

		// A second launch the same day must add no dialog, so the count of shown dialogs is
		// compared before and after.
		int shown = ShadowDialog.getShownDialogs().size();
		main();
		assertEquals("once a day", shown, ShadowDialog.getShownDialogs().size());
		a.finish();
	}

	@Test
	public void noDialogWithoutItemsAndNoServicesBeforeTheMainPageIsKnown() {
		main();
		// Without the main page stored, no service starts; with nothing to show, no dialog appears
		// and no open time is saved.
		assertEquals(null, shadowOf(Host.app()).getNextStartedService());
		assertEquals(0, ShadowDialog.getShownDialogs().size());
		assertEquals("", prefs("messageCenter").getString("openTime", ""));
	}

	@Test
	public void startsWithoutTheGameNameMetaData() {
		// Clearing the application's meta-data bundle covers a package without it; the screen must
		// still start and store an empty mgName.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
		main();
		assertEquals("", prefs("ext").getString("mgName", ""));
	}

	@Test
	public void xiaomiGetsItsFloatWindowItem() {
		// Setting the build brand changes the dialog: the float-manager item appears and the
		// bind-boot item hides.
		org.robolectric.shadows.ShadowBuild.setBrand("Xiaomi");
		main();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.message_center_float_manager).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.message_center_bind_boot).getVisibility());
	}

	@Test
	public void localGamesNewestOpenedFirstWithTheirActions() {
		// Open times are stored in seconds; 7200 s ago prints as 2 hours and 90 s as 1 minute, and
		// the more recent game is listed first.
		long now = System.currentTimeMillis() / 1000;
		prefs("gameOpenTime").edit().putLong("com.example.sanguo", now - 7200).putLong("com.example.xianxia", now - 90).commit();
		MainActivity a = main();
		ViewGroup games = (ViewGroup) a.findViewById(R.id.malg_local_games);
		assertTrue(Host.waitFor(20000, () -> games.getChildCount() == 2));
		assertEquals(List.of("仙侠江湖", "1分钟前启动"), Host.texts(child(games, 0, 2)));
		assertEquals(List.of("三国战记", "2小时前启动"), Host.texts(child(games, 1, 2)));

		child(games, 0, 2).performClick();
		// Clicking the row launches the game's own package.
		assertEquals("com.example.xianxia", shadowOf(Host.app()).getNextStartedActivity().getComponent().getPackageName());
		View popup = child(games, 1, 3);
		// Each row's popup starts hidden and opens from the row's second child.
		assertEquals(View.GONE, popup.getVisibility());
		child(games, 1, 1).performClick();
		assertEquals(View.VISIBLE, popup.getVisibility());
		popup.findViewById(R.id.malg_float_stra).performClick();
		Intent zone = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(ZoneActivity.class.getName(), zone.getComponent().getClassName());
		// The zone screen gets the game's mgName as an extra.
		assertEquals("sgzj", zone.getStringExtra("mgName"));
		popup.findViewById(R.id.malg_float_offline).performClick();
		assertEquals(DownloadManagerActivity.class.getName(), nextActivity(null));
		popup.findViewById(R.id.malg_float_close).performClick();
		assertEquals(View.GONE, popup.getVisibility());

		assertEquals("三国战记", text(a.getWindow().getDecorView(), R.id.malg_strategy1_text1));
		a.findViewById(R.id.malg_strategy2).performClick();
		assertEquals("xxjh", shadowOf(Host.app()).getNextStartedActivity().getStringExtra("mgName"));
		// Buttons and opens are paired by index.
		int[] buttons = {R.id.malg_strategy_more, R.id.malg_setting, R.id.malg_offline_package_manages, R.id.malg_float_manages};
		Class<?>[] opens = {StrategyUpdateActivity.class, SettingActivity.class, DownloadManagerActivity.class, FloatManagerActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			a.findViewById(buttons[i]).performClick();
			assertEquals(opens[i].getName(), nextActivity(a));
		}
		// The hide button collapses both manage entries.
		a.findViewById(R.id.malg_manages_hide).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.malg_offline_package_manages).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.malg_float_manages).getVisibility());
	}

	@Test
	public void localGamesToastWhenTheMainPageCallFails() {
		server.failing = true;
		main();
		// A failed main-page call shows this toast instead of the local list.
		assertTrue(Host.waitFor(20000, () -> "网络异常，请手动扫描".equals(ShadowToast.getTextOfLatestToast())));
	}

	private ViewGroup scan(MainActivity a) {
		// Clicking the scan tab switches the TabHost; the helper waits for the loaded view, then
		// returns the list of found games.
		a.findViewById(R.id.main_activity_tab_scan).performClick();
		assertEquals("MainActivityScan", ((TabHost) a.findViewById(R.id.main_activity_tabhost)).getCurrentTabTag());
		assertTrue(Host.waitFor(20000, () -> a.findViewById(R.id.mas_loaded).getVisibility() == View.VISIBLE));
		return (ViewGroup) a.findViewById(R.id.mas_games);
	}

	@Test
	public void scanListsInstalledGamesWithStrategies() {
		Host.install("com.example.paoku", "极速跑酷");
		MainActivity a = main();
		ViewGroup games = scan(a);
		// Three games are found: the two installed by default plus paoku installed above.
		assertEquals("找到已装游戏的攻略:3款", text(a.getWindow().getDecorView(), R.id.mas_scan_text));
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < games.getChildCount(); i++) {
			rows.add(String.join(" ", Host.texts(games.getChildAt(i))));
		}
		// Games with a strategy pack offer download; paoku only offers a view action.
		assertEquals(List.of("三国战记攻略包 下载", "仙侠江湖攻略包 下载", "极速跑酷 查看"), rows);
		games.getChildAt(2).findViewById(R.id.mas_cell_download).performClick();
		// Its button opens a screen with the mgName extra rather than the download manager.
		assertEquals("jsxk", shadowOf(Host.app()).getNextStartedActivity().getStringExtra("mgName"));
		games.getChildAt(0).findViewById(R.id.mas_cell_download).performClick();
		assertEquals(DownloadManagerActivity.class.getName(), nextActivity(null));
	}

	@Test
	public void scanWithoutGamesOffersFeedbackAndReportsFailure() {
		shadowOf(app.getPackageManager()).removePackage("com.example.sanguo");
		shadowOf(app.getPackageManager()).removePackage("com.example.xianxia");
		MainActivity a = main();
		scan(a);
		// With both default games removed the scan finds nothing and offers feedback.
		assertTrue(text(a.getWindow().getDecorView(), R.id.mas_scan_text).startsWith("没有找到已装游戏的攻略"));
		a.findViewById(R.id.mas_feedback).performClick();
		assertEquals(FeedbackActivity.class.getName(), nextActivity(a));

		// A failing server gives a network error text instead.
		server.failing = true;
		MainActivity b = main();
		scan(b);
		assertEquals("数据获取异常\n请检查您的网络……", text(b.getWindow().getDecorView(), R.id.mas_scan_text));
	}

	@Test
	public void zoneTabGroupsAppsUnderInitialsFiltersAndLoadsCategories() {
		MainActivity a = main();
		((TabHost) a.findViewById(R.id.main_activity_tabhost)).setCurrentTab(2);
		assertTrue(Host.waitFor(20000, () -> a.findViewById(R.id.maz_content_list) != null));
		ListView content = (ListView) a.findViewById(R.id.maz_content_list);
		assertTrue(Host.waitFor(20000, () -> content.getAdapter() != null && content.getAdapter().getCount() > 0));
		// Apps are grouped under initial letters, each letter a header row before its apps.
		assertEquals(List.of("J", "极速跑酷 2025-12-13更新", "S", "三国战记 2025-12-15更新", "X", "仙侠江湖 2025-12-14更新"), rows(content));
		assertEquals(List.of("J", "S", "X"), Host.texts(a.findViewById(R.id.maz_pinyin_ll)));

		EditText search = (EditText) a.findViewById(R.id.maz_search_et);
		search.setText("仙");
		assertEquals(View.VISIBLE, a.findViewById(R.id.maz_search_cancel).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.maz_pinyin_ll).getVisibility());
		// Filtering keeps the row count but blanks rows that do not match, so six rows remain with
		// only the match filled.
		assertEquals(List.of("", "", "", "", "", "仙侠江湖 2025-12-14更新"), rows(content));
		a.findViewById(R.id.maz_search_cancel).performClick();
		assertEquals("", search.getText().toString());
		assertEquals(6, rows(content).size());

		ListView cates = (ListView) a.findViewById(R.id.maz_cate_list);
		assertEquals(List.of("全部", "策略", "角色扮演"), rows(cates));
		// An answer with a non-zero error_code empties the content list.
		server.answer = "{\"error_code\":404,\"error\":\"unknown category\"}";
		cates.getAdapter().getView(1, null, cates).performClick();
		assertTrue("a category the server refuses lists nothing", Host.waitFor(20000, () -> rows(content).isEmpty()));
		server.answer = null;
		cates.getAdapter().getView(2, null, cates).performClick();
		// The third category gives one header and one app.
		assertTrue(Host.waitFor(20000, () -> rows(content).size() == 2));
		assertEquals("仙侠江湖 2025-12-14更新", rows(content).get(1));
		content.getAdapter().getView(1, null, content).performClick();
		assertEquals("xxjh", shadowOf(Host.app()).getNextStartedActivity().getStringExtra("mgName"));

		// the next start shows the cached categories and apps without the server
		assertTrue(Host.waitFor(20000, () -> !prefs("mgZone").getString("2", "").isEmpty()));
		// With the server failing, the second activity can only show what the first one cached.
		server.failing = true;
		MainActivity b = main();
		((TabHost) b.findViewById(R.id.main_activity_tabhost)).setCurrentTab(2);
		assertTrue(Host.waitFor(20000, () -> b.findViewById(R.id.maz_content_list) != null));
		ListView cached = (ListView) b.findViewById(R.id.maz_content_list);
		assertEquals(6, rows(cached).size());
		ListView cachedCates = (ListView) b.findViewById(R.id.maz_cate_list);
		cachedCates.getAdapter().getView(2, null, cachedCates).performClick();
		// Switching to a cached category gives its two rows at once, with no wait.
		assertEquals(2, rows(cached).size());
	}
}
