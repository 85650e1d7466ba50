/*
 * Exercises the floating windows that MainService adds through the window manager while a listed
 * game is in front: the logo, the strategy window, its lists, article pages, search, settings and
 * feedback. Every test starts from gameInFront, which clears static view state from earlier tests,
 * turns the xuanfu flag on, stores the main page and puts a listed game in front before the
 * service is created. Windows are found by scanning the shadow window manager's views for a
 * visible one holding a given id, so steps wait for windows to appear or vanish. MainService and
 * MainFloatView static fields carry state between steps.
 */
package com.brivolio.mobilegamedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.Listener.InformationBankCateOnClick;
import com.brivolio.mobilegamedata.adapter.FloatFilterAdapter;
import com.brivolio.mobilegamedata.floatview.ScanView;
import com.brivolio.mobilegamedata.floatview.MainFloatView;
import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.reciever.MainServiceReciever;
import com.brivolio.mobilegamedata.service.MainService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import host.Host;

/** J20 floating logo, J21 strategy window, J22 lists and articles, J23 search, J24 settings, J25 feedback, J26 speech. */
public class FloatWindowTest extends AppTest {
	/**
	 * Controller of the service built in gameInFront; tests call destroy on it to check what stops
	 * with the service.
	 */
	private ServiceController<MainService> service;

	@Before
	public void gameInFront() {
		// MainFloatView holds its lists in static fields, so closing all views first keeps an
		// earlier test's windows from leaking into this one.
		MainFloatView.closeAllView();
		MainService.xuanfu = true;
		mainPageFetched();
		Host.foreground("com.example.sanguo");
		service = Robolectric.buildService(MainService.class).create();
	}

	private static List<View> windows() {
		// Copies the shadow window manager's view list so callers can iterate it while windows are
		// added or removed.
		return new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(MainService.mWindowManager)).getViews());
	}

	/** The shown window that holds the view with this id, or null. */
	private static View window(int id) {
		for (View v : windows()) {
			// A window can be added but hidden, so only a visible match counts; the first match in
			// list order wins.
			if (v.findViewById(id) != null && v.getVisibility() == View.VISIBLE) {
				return v;
			}
		}
		return null;
	}

	private static View logo() {
		// Waits up to 20 seconds for the logo, then looks it up again because waitFor only reports
		// whether the condition became true.
		assertTrue(Host.waitFor(20000, () -> window(R.id.main_logo) != null));
		return window(R.id.main_logo);
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Metastate is 0 and down and event time are both now; the coordinates are in the view's
		// own frame.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
	}

	/** A touch that stays in place: a tap. */
	private static void tap(View logo) {
		// Down and up at the same point with no move between, so the logo sees a tap rather than a
		// drag.
		touch(logo, MotionEvent.ACTION_DOWN, 5, 5);
		touch(logo, MotionEvent.ACTION_UP, 5, 5);
	}

	private static View openWindow() {
		View logo = logo();
		tap(logo);
		// The window counts as open only once its list has an adapter, that is once the tab data
		// is loaded.
		assertTrue(Host.waitFor(20000, () -> window(R.id.two_listview) != null
				&& ((ListView) window(R.id.two_listview).findViewById(R.id.two_listview)).getAdapter() != null));
		return window(R.id.two_listview);
	}

	private static View openSettings() {
		openWindow().findViewById(R.id.two_setting).performClick();
		return window(R.id.float_setting_bt_service);
	}

	private static int backgroundRes(View v) {
		// Reads the drawable resource id Robolectric recorded when the background bitmap was
		// created, so the logo's current image can be compared with R.drawable ids; a background
		// that is not a BitmapDrawable throws ClassCastException.
		return shadowOf(((BitmapDrawable) v.getBackground()).getBitmap()).getCreatedFromResId();
	}

	@Test
	public void logoShowsForAListedGameFadesKeepsItsPlaceAndGoesWithTheGame() {
		View logo = logo();
		assertEquals("sgzj", MainService.mgName);
		// Showing the logo also records when the game was opened.
		assertTrue(prefs("gameOpenTime").getLong("com.example.sanguo", 0) > 0);
		assertEquals(R.drawable.ic_launcher1, backgroundRes(logo.findViewById(R.id.main_logo)));
		// Twelve idle seconds switch the logo to its second image, the faded look.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertEquals(R.drawable.ic_launcher2, backgroundRes(logo.findViewById(R.id.main_logo)));

		// a drag moves it, the release snaps it to the nearer side and the place is kept for this game
		touch(logo, MotionEvent.ACTION_DOWN, 10, 10);
		// The move is 50 by 190 pixels from the down point, making this a drag; the stored y of
		// 190 matches that vertical offset, while x snaps to 0.
		touch(logo, MotionEvent.ACTION_MOVE, 60, 200);
		touch(logo, MotionEvent.ACTION_UP, 60, 200);
		// Touching the logo brings back its first image.
		assertEquals(R.drawable.ic_launcher1, backgroundRes(logo.findViewById(R.id.main_logo)));
		assertEquals(0, prefs("x").getInt("com.example.sanguo", -1));
		assertEquals(190, prefs("y").getInt("com.example.sanguo", -1));

		Host.foreground("com.android.launcher");
		assertTrue(Host.waitFor(20000, () -> window(R.id.main_logo) == null));
		// commit writes synchronously, so the switch is stored before xianxia comes to the front.
		prefs("windowSetting").edit().putBoolean("com.example.xianxia", false).commit();
		Host.foreground("com.example.xianxia");
		// Two seconds cover at least one run of the service's one-second check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull("its window is switched off", window(R.id.main_logo));
		Host.foreground("com.example.sanguo");
		assertNotNull(logo());

		// a destroyed service stops its one-second task: the game coming back brings no logo
		service.destroy();
		// Destroying the service removes the logo at once.
		assertNull(window(R.id.main_logo));
		Host.foreground("com.android.launcher");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Host.foreground("com.example.sanguo");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(window(R.id.main_logo));
	}

	@Test
	public void scanViewDrawsAgainOnANewSurface() {
		// Creating, destroying and creating the surface again must not throw; finishing is the
		// only check.
		ScanView scan = new ScanView(app);
		scan.surfaceCreated(scan.getHolder());
		scan.surfaceDestroyed(scan.getHolder());
		scan.surfaceCreated(scan.getHolder());
		scan.surfaceDestroyed(scan.getHolder());
	}

	@Test
	public void windowListsItsTabsAndClosesBackToTheLogo() {
		View two = openWindow();
		assertNull(window(R.id.main_logo));
		ListView tabs = (ListView) two.findViewById(R.id.two_listview);
		assertEquals(List.of("资料库 武将大全", "新手攻略 新手入门指南", "进阶技巧 孙权搭配技巧"), rows(tabs));
		// With the server's default version the update entry stays hidden.
		assertEquals(View.GONE, two.findViewById(R.id.two_update).getVisibility());
		assertTrue("cached under the game's name", prefs("mgZone").getString("sgzj", "").contains("新手入门指南"));

		// search type: the popup picks database, the button searches it
		two.findViewById(R.id.two_search_cate).performClick();
		assertEquals(View.VISIBLE, two.findViewById(R.id.two_search_cate_float).getVisibility());
		// Picking the second option relabels the button and sets the type the next search uses.
		two.findViewById(R.id.two_search_cate_2).performClick();
		assertEquals("资料", text(two, R.id.two_search_cate));
		((EditText) two.findViewById(R.id.two_search_et)).setText("曹操");
		two.findViewById(R.id.two_search_bt).performClick();
		View search = window(R.id.float_search_list);
		// The result tab title carries the number of database hits, one here.
		assertTrue(Host.waitFor(20000, () -> text(search, R.id.float_search_tab_2).equals("资料库（1）")));
		assertEquals(List.of("曹操"), rows((ListView) search.findViewById(R.id.float_search_list)));
		// An HTML body instead of JSON is the failure case, reported by a toast.
		server.answer = "<html>busy</html>";
		two.findViewById(R.id.two_search_bt).performClick();
		assertTrue(Host.waitFor(20000, () -> "查询失败，请调整好网络重试。".equals(ShadowToast.getTextOfLatestToast())));
		// Clears the answer again so later requests are not served the HTML body.
		server.answer = null;

		two.findViewById(R.id.two_bottom_bt_close).performClick();
		assertTrue(Host.waitFor(20000, () -> window(R.id.two_listview) == null && window(R.id.float_search_list) == null));
		View logo = logo();
		Host.settle(6100); // the logo takes a second tap after 6 s
		tap(logo);
		assertTrue(Host.waitFor(20000, () -> window(R.id.two_listview) != null));
		View reopened = window(R.id.two_listview);
		ListView tabsAgain = (ListView) reopened.findViewById(R.id.two_listview);
		assertTrue(Host.waitFor(20000, () -> tabsAgain.getAdapter() != null));
		// getView builds a fresh row and clicks it directly, which works although the ListView has
		// not laid out its children.
		tabsAgain.getAdapter().getView(0, null, tabsAgain).performClick();
		ListView rows = (ListView) window(R.id.float_list_listview).findViewById(R.id.float_list_listview);
		rows.getAdapter().getView(0, null, rows).performClick();
		assertNotNull("the reopened window opens a database row", window(R.id.information_bank_cate_item_list));
	}

	@Test
	public void failedListToastsAndLeavesTheWindowEmpty() {
		// With the server failing, the list request ends in a toast and the window opens with no
		// adapter and no error image.
		server.failing = true;
		tap(logo());
		assertTrue(Host.waitFor(20000, () -> "请求异常".equals(ShadowToast.getTextOfLatestToast())));
		View two = window(R.id.two_listview);
		assertNull(((ListView) two.findViewById(R.id.two_listview)).getAdapter());
		assertEquals(View.GONE, two.findViewById(R.id.errorimg).getVisibility());
	}

	@Test
	public void updateEntryShowsForANewerVersionAndOpensTheDownloadPage() {
		// A server version of 2.0 counts as newer, which makes the update entry visible.
		server.version = 2.0;
		View two = openWindow();
		assertTrue(Host.waitFor(20000, () -> two.findViewById(R.id.two_update).getVisibility() == View.VISIBLE));
		two.findViewById(R.id.two_update).performClick();
		// The started activity's data is this app's download page.
		assertEquals("https://www.download.example/detail/glzsb?from=app", shadowOf(Host.app()).getNextStartedActivity().getDataString());
	}

	@Test
	public void articlesOpenLandInHistoryNewestFirstAndToggleCollections() {
		View two = openWindow();
		ListView tabs = (ListView) two.findViewById(R.id.two_listview);
		tabs.getAdapter().getView(1, null, tabs).performClick();
		View list = window(R.id.float_list_listview);
		ListView articles = (ListView) list.findViewById(R.id.float_list_listview);
		// The second row is a picture article, whose row texts read empty.
		assertEquals(List.of("新手入门指南 从建号到第一场国战", ""), rows(articles));

		View first = articles.getAdapter().getView(0, null, articles);
		first.findViewById(R.id.float_list_view_text_cell_collection).performClick();
		// The collection button toggles: the first click adds article 101 for sgzj, the second
		// removes it, the third adds it back so it shows under collections later.
		assertTrue(UtilTools.isCollections(app, "sgzj", "101"));
		first.findViewById(R.id.float_list_view_text_cell_collection).performClick();
		assertFalse(UtilTools.isCollections(app, "sgzj", "101"));
		first.findViewById(R.id.float_list_view_text_cell_collection).performClick();

		first.findViewById(R.id.float_list_view_text_cell_right_layout).performClick();
		View page = window(R.id.detail_web);
		WebView web = (WebView) page.findViewById(R.id.detail_web);
		assertEquals("http://data.example/detail/?id=101", shadowOf(web).getLastLoadedUrl());
		page.findViewById(R.id.refresh).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		// checkActivities(true) makes starting an activity that nothing handles fail, so the
		// client's answer for an unknown scheme can be checked; it is switched off again right
		// after.
		shadowOf(Host.app()).checkActivities(true);
		assertTrue("a link that no app opens stays in the page", shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "nosuchapp://open"));
		shadowOf(Host.app()).checkActivities(false);

		// back to the game hides every view and brings the logo; a tap on it restores them
		page.findViewById(R.id.game_back).performClick();
		assertNull(window(R.id.detail_web));
		View logo = logo();
		Host.settle(6100); // the logo takes a second tap after 6 s
		tap(logo);
		assertTrue(Host.waitFor(20000, () -> window(R.id.detail_web) != null && window(R.id.float_list_listview) != null));

		// the page's back returns to the list, where the picture article opens next
		page.findViewById(R.id.detail_web_back).performClick();
		assertTrue(Host.waitFor(20000, () -> window(R.id.detail_web) == null));
		// Leaves at least 5 ms between the two reads, so the second can be ordered as the newer
		// one.
		SystemClock.sleep(5);
		articles.getAdapter().getView(1, null, articles).findViewById(R.id.float_list_view_img_cell_right_layout).performClick();
		assertNotNull(window(R.id.detail_web));

		// back from the list, the window lists collections, then history with the newest read first
		window(R.id.detail_web).findViewById(R.id.detail_web_back).performClick();
		assertTrue(Host.waitFor(20000, () -> window(R.id.detail_web) == null));
		list.findViewById(R.id.float_list_bottom_bt_back).performClick();
		assertTrue(Host.waitFor(20000, () -> window(R.id.two_listview) != null && window(R.id.float_list_listview) == null));
		View again = window(R.id.two_listview);
		ListView newTabs = (ListView) again.findViewById(R.id.two_listview);
		// With a collection and a history stored, rows 1 and 2 hold those two tabs.
		assertEquals("我的收藏 这里是你所需攻略的归纳箱", rows(newTabs).get(1));
		assertEquals("浏览历史 查阅您看过的攻略", rows(newTabs).get(2));
		// listobj's third list is history: article 102, read last, comes before 101.
		assertEquals(List.of("102", "101"), List.of(MainFloatView.listobj.get(2).get(0).getId(), MainFloatView.listobj.get(2).get(1).getId()));
	}

	@Test
	public void databaseRowsOpenTheirCategoryFilterAndDetail() throws Exception {
		View two = openWindow();
		ListView tabs = (ListView) two.findViewById(R.id.two_listview);
		tabs.getAdapter().getView(0, null, tabs).performClick();
		ListView rows = (ListView) window(R.id.float_list_listview).findViewById(R.id.float_list_listview);
		rows.getAdapter().getView(0, null, rows).performClick();
		View cate = window(R.id.information_bank_cate_item_list);
		ListView items = (ListView) cate.findViewById(R.id.information_bank_cate_item_list);
		assertTrue(Host.waitFor(20000, () -> items.getAdapter() != null));
		// The category opens with its all filter and lists three items.
		assertEquals(List.of("曹操 魏", "孙权 吴", "虎符套装 套装"), rows(items));
		assertEquals("武将大全 - 全部", text(cate, R.id.information_bank_cate_title));

		cate.findViewById(R.id.information_bank_cate_filter).performClick();
		View filter = window(R.id.float_filter_list);
		ListView filters = (ListView) filter.findViewById(R.id.float_filter_list);
		assertEquals(List.of("全部", "魏国", "吴国"), rows(filters));
		filters.getAdapter().getView(1, null, filters).performClick();
		assertTrue(Host.waitFor(20000, () -> window(R.id.information_bank_cate_item_list) != null
				&& text(window(R.id.information_bank_cate_item_list), R.id.information_bank_cate_title).equals("武将大全 - 魏国")));
		assertNull("the filter overlay closes", window(R.id.float_filter_list));
		// Choosing a filter replaces the category level instead of stacking a new one, so one
		// level stays open.
		assertEquals(1, MainFloatView.floatInformationBankCateList.size());

		// a level closed before its answer came: the answer fills its own list, not the one beneath
		server.slow = new CountDownLatch(1);
		// Clicking the listener directly opens a second level with the wu filter; the view
		// argument is a throwaway.
		new InformationBankCateOnClick(false, "http://data.example/db/?mg_name=sgzj&cate=hero&filter=wu", "武将大全").onClick(new View(app));
		MainFloatView.floatInformationBankCateList.get(1).findViewById(R.id.information_bank_cate_back).performClick();
		assertTrue(Host.waitFor(20000, () -> MainFloatView.floatInformationBankCateList.size() == 1));
		server.slow.countDown();
		Host.settle(1000);
		ListView beneath = (ListView) window(R.id.information_bank_cate_item_list).findViewById(R.id.information_bank_cate_item_list);
		// The list beneath keeps the wei answer, with no wu rows mixed in.
		assertEquals(List.of("曹操 魏", "虎符套装 套装"), rows(beneath));

		// a filter with an action and no id still opens its category
		JSONObject noId = new JSONObject("{\"result\":{\"filter\":\"all\",\"filters\":[{\"name\":\"全部\",\"action\":\"http://data.example/db/?mg_name=sgzj&cate=hero&filter=all\"}]}}");
		// The adapter gets a null parent; a click listener on the row shows the filter can still
		// open its category.
		assertTrue(new FloatFilterAdapter(noId, "武将大全").getView(0, null, null).hasOnClickListeners());

		ListView wei = (ListView) window(R.id.information_bank_cate_item_list).findViewById(R.id.information_bank_cate_item_list);
		wei.getAdapter().getView(0, null, wei).performClick();
		assertTrue(Host.waitFor(20000, () -> window(R.id.information_bank_detail_name) != null
				&& text(window(R.id.information_bank_detail_name), R.id.information_bank_detail_name).equals("曹操")));
		// Detail fields show the item's attribute label and value joined by a colon.
		assertEquals("国家:魏", text(window(R.id.information_bank_detail_name), R.id.information_bank_detail_attr1));
	}

	@Test
	public void settingsDownloadSwitchTheLogoCheckUpdateAndGoBack() {
		View setting = openSettings();
		setting.findViewById(R.id.float_setting_offline).performClick();
		Intent manager = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(DownloadManagerActivity.class.getName(), manager.getComponent().getClassName());
		// The offline button both opens the download manager and starts fetching the game's data
		// archive.
		assertTrue(Host.waitFor(20000, () -> server.requests.contains("GET data.example/data/sgzj/sgzj_2.zip")));

		setting.findViewById(R.id.float_setting_bt_service).performClick();
		// The switch flips the static xuanfu flag; while it is false the create-view broadcast
		// adds no logo.
		assertFalse(MainService.xuanfu);
		app.sendBroadcast(new Intent(MainServiceReciever.CREATEVIEW_ACTION));
		Host.settle(200);
		assertNull("no logo while switched off", window(R.id.main_logo));
		setting.findViewById(R.id.float_setting_bt_service).performClick();
		assertTrue(MainService.xuanfu);

		setting.findViewById(R.id.float_setting_update).performClick();
		// With the default server version the check ends in a no-update toast; at 2.0 it opens a
		// page instead.
		assertTrue(Host.waitFor(20000, () -> "没有更新".equals(ShadowToast.getTextOfLatestToast())));
		server.version = 2.0;
		setting.findViewById(R.id.float_setting_update).performClick();
		// peek waits for the activity without taking it off the queue, so the next line can still
		// read it.
		assertTrue(Host.waitFor(20000, () -> shadowOf(Host.app()).peekNextStartedActivity() != null));
		assertEquals("https://www.portal.example/detail/glzsb?from=app", shadowOf(Host.app()).getNextStartedActivity().getDataString());

		setting.findViewById(R.id.float_setting_bottom_bt_back).performClick();
		assertTrue(Host.waitFor(20000, () -> window(R.id.float_setting_bt_service) == null && window(R.id.two_listview) != null));
	}

	@Test
	public void floatingFeedbackPostsAndBackRestoresTheViewItCameFrom() {
		View setting = openSettings();
		setting.findViewById(R.id.float_setting_feedback).performClick();
		// Feedback replaces the settings window, which is why back later restores settings.
		assertTrue(Host.waitFor(20000, () -> window(R.id.float_setting_bt_service) == null));
		View feedback = window(R.id.feed_con);
		feedback.findViewById(R.id.feedback_submit).performClick();
		// An empty box is refused before anything is sent.
		assertEquals(app.getString(R.string.no_feed_content), ShadowToast.getTextOfLatestToast());

		// speech fills the box through the service's broadcast
		feedback.findViewById(R.id.float_feedback_speech).performClick();
		Host.settle(100);
		// The dialog's content holds an edit text and a button as the first and second children of
		// its first child.
		Dialog speech = ShadowDialog.getLatestDialog();
		ViewGroup content = (ViewGroup) speech.findViewById(android.R.id.content);
		((EditText) child(content, 0, 0)).setText("缺少礼包码");
		child(content, 0, 1).performClick();
		EditText box = (EditText) feedback.findViewById(R.id.feed_con);
		assertEquals("缺少礼包码", box.getText().toString());

		// The active network is saved and cleared so submit reports no network, then restored for
		// the real submit.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		feedback.findViewById(R.id.feedback_submit).performClick();
		assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(network);
		feedback.findViewById(R.id.feedback_submit).performClick();
		assertEquals(app.getString(R.string.thanks_feedback), ShadowToast.getTextOfLatestToast());
		// A successful submit clears the box.
		assertEquals("", box.getText().toString());
		assertTrue(Host.waitFor(20000, () -> server.feedback.size() == 1));
		// The posted text is the user's words followed by an info suffix.
		assertTrue(server.feedback.get(0).startsWith("缺少礼包码 --info("));

		feedback.findViewById(R.id.back).performClick();
		assertTrue(Host.waitFor(20000, () -> window(R.id.feed_con) == null && window(R.id.float_setting_bt_service) != null));
	}
}
