/*
 * Covers the game zone and the screens reached from it: the strategy list and article, the
 * database category and detail, search, and the list of strategy updates. Each test opens its
 * activity through open() with extras, waits for the server fake's answer with Host.waitFor, and
 * reads rows either with rows(), which joins the texts of each direct child of a ViewGroup, or
 * with row(), which builds a fresh adapter view. Server settings (failing, answer) and preferences
 * (ZhuTi, setting) are set before an activity opens so its first load sees them. Caching is
 * checked by switching the server to failing and opening the same screen again.
 */
package com.brivolio.mobilegamedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.helper.UtilTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import host.Host;

/** J7 zone, J8 strategy list, J9 article, J10 database category, J11 database detail, J12 search, J13 updates. */
public class ZoneTest extends AppTest {

	/**
	 * Works for ListViews too, but only counts the children currently attached, so it reads what
	 * the list has laid out.
	 */
	private static List<String> rows(View content) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < ((ViewGroup) content).getChildCount(); i++) {
			out.add(String.join(" ", Host.texts(((ViewGroup) content).getChildAt(i))));
		}
		return out;
	}

	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	@Test
	public void zoneShowsTheGameWithItsThreeTabs() {
		ZoneActivity z = open(ZoneActivity.class, "mgName", "sgzj");
		View content = z.findViewById(R.id.activity_zone_content);
		assertTrue(Host.waitFor(20000, () -> text(z.getWindow().getDecorView(), R.id.activity_zone_text1).equals("三国战记")));
		// The strategy tab is the one shown first, with one row per article group.
		assertEquals(List.of("新手攻略 新手入门指南", "进阶技巧 孙权搭配技巧"), rows(content));
		z.findViewById(R.id.activity_zone_cate_information_bank).performClick();
		assertEquals(List.of("武将大全"), rows(content));
		z.findViewById(R.id.activity_zone_cate_gift).performClick();
		assertEquals(List.of("新手礼包 元宝x100"), rows(content));
		((ViewGroup) content).getChildAt(0).performClick();
		// The gift row's click carries the gift's id 401.
		assertEquals("401", shadowOf(z).getNextStartedActivity().getStringExtra("id"));
		z.findViewById(R.id.activity_zone_cate_strategy).performClick();
		((ViewGroup) content).getChildAt(1).performClick();
		Intent list = shadowOf(z).getNextStartedActivity();
		assertEquals(StrategyListActivity.class.getName(), list.getComponent().getClassName());

		z.findViewById(R.id.activity_zone_search).performClick();
		Intent search = shadowOf(z).getNextStartedActivity();
		assertEquals("三国战记", search.getStringExtra("appName"));
		assertEquals(View.VISIBLE, z.findViewById(R.id.activity_zone_download_game).getVisibility());
		z.findViewById(R.id.activity_zone_download_offline).performClick();
		assertEquals(DownloadManagerActivity.class.getName(), nextActivity(z));
		// The exact entry, with no bytes= suffix, has to be recorded for sgzj_2.zip.
		assertTrue(Host.waitFor(20000, () -> server.requests.contains("GET d.gamezone.example/data/sgzj/sgzj_2.zip")));
		assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("GET mgd.data.gamezone.example/bin/set_mgd_view.php?mg_name=sgzj")));

		// the next visit shows the cached zone without the server
		server.failing = true;
		ZoneActivity again = open(ZoneActivity.class, "mgName", "sgzj");
		assertEquals("三国战记", text(again.getWindow().getDecorView(), R.id.activity_zone_text1));
		// The cached zone is shown straight away, so the progress bar is already hidden.
		assertEquals(View.GONE, again.findViewById(R.id.activity_zone_pro_bar).getVisibility());
	}

	@Test
	public void zoneHeaderUsesTheWallpaperAndStretchesOnAPullAtTheTop() {
		// Index 2 in ZhuTi is shown as wallpaper3, one past the stored index.
		prefs("ZhuTi").edit().putInt("zhuti", 2).commit();
		ZoneActivity z = open(ZoneActivity.class, "mgName", "xxjh");
		assertTrue(Host.waitFor(20000, () -> text(z.getWindow().getDecorView(), R.id.activity_zone_text1).equals("仙侠江湖")));
		View header = z.findViewById(R.id.activity_zone_header_bg);
		assertEquals(R.drawable.wallpaper3, shadowOf(((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) header).getDrawable()).getBitmap()).getCreatedFromResId());
		z.findViewById(R.id.activity_zone_cate_gift).performClick();
		// xxjh has no gifts, so the empty view shows and the game-download button is invisible.
		assertEquals(View.VISIBLE, z.findViewById(R.id.activity_zone_nodata).getVisibility());
		assertEquals(View.INVISIBLE, z.findViewById(R.id.activity_zone_download_game).getVisibility());

		// The header's resting height is 180 dp converted to pixels on this device.
		int normal = UtilTools.dipTopx(z, 180);
		View scroll = z.findViewById(R.id.activity_zone_scroll);
		long t = SystemClock.uptimeMillis();
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
		// A 200 px pull (y from 100 to 300) at the top grows the header by exactly those 200 px.
		assertEquals(normal + 200, header.getLayoutParams().height);
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
		// After release the header goes back to its resting height over time, hence the wait.
		assertTrue(Host.waitFor(20000, () -> header.getLayoutParams().height == normal));
	}

	@Test
	public void strategyListOpensArticlesAndTheArticleLoadsItsPage() throws Exception {
		// The first article group's content from the fake's data is passed to the list as JSON
		// text in the data extra.
		JSONArray content = server.game("sgzj").getJSONArray("article").getJSONObject(0).getJSONArray("content");
		StrategyListActivity list = open(StrategyListActivity.class, "data", content.toString(), "mgName", "sgzj");
		ListView lv = (ListView) list.findViewById(R.id.activity_strategy_list_listview);
		// The second row is an image cell with no text, so its entry is the empty string.
		assertEquals(List.of("新手入门指南 从建号到第一场国战", ""), rows(lv));
		assertNotNull(row(lv, 1).findViewById(R.id.activity_strategy_list_img_cell_img));
		row(lv, 1).performClick();
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals("102", detail.getStringExtra("id"));

		StrategyDetailActivity d = Robolectric.buildActivity(StrategyDetailActivity.class, detail).setup().get();
		WebView web = (WebView) d.findViewById(R.id.activity_strategy_detail_web);
		assertEquals("http://data.example/detail/?id=102", shadowOf(web).getLastLoadedUrl());
		d.findViewById(R.id.activity_strategy_detail_refresh).performClick();
		// Refresh reloads the WebView once instead of loading a new URL.
		assertEquals(1, shadowOf(web).getReloadInvocations());

		// With saveTraffic on, the article URL gets lite=1 ahead of the id.
		prefs("setting").edit().putBoolean("saveTraffic", true).commit();
		StrategyDetailActivity lite = Robolectric.buildActivity(StrategyDetailActivity.class, detail).setup().get();
		assertEquals("http://data.example/detail/?lite=1&id=102",
				shadowOf((WebView) lite.findViewById(R.id.activity_strategy_detail_web)).getLastLoadedUrl());
	}

	/**
	 * Builds the category with the given filter value appended to the action URL.
	 */
	private InformationBankCateActivity category(String filter) {
		return open(InformationBankCateActivity.class, "mgName", "sgzj", "informationBankCateName", "武将大全",
				"action", "http://data.example/db/?mg_name=sgzj&cate=hero&filter=" + filter);
	}

	@Test
	public void databaseCategoryListsRowsAndFilters() {
		InformationBankCateActivity c = category("all");
		ListView list = (ListView) c.findViewById(R.id.activity_information_bank_cate_list);
		// The adapter stays null until the answer has arrived.
		assertTrue(Host.waitFor(20000, () -> list.getAdapter() != null));
		assertEquals(List.of("曹操 魏", "孙权 吴", "虎符套装 套装"), rows(list));
		assertEquals("武将大全 - 全部", text(c.getWindow().getDecorView(), R.id.activity_information_bank_cate_title));
		row(list, 1).performClick();
		assertEquals("201", shadowOf(c).getNextStartedActivity().getStringExtra("informationBankDetaileID"));
		row(list, 2).performClick();
		// A suit row opens its detail with informationBankSuitDetaileID instead of
		// informationBankDetaileID.
		assertEquals("301", shadowOf(c).getNextStartedActivity().getStringExtra("informationBankSuitDetaileID"));

		c.findViewById(R.id.activity_information_bank_cate_filter).performClick();
		c.findViewById(R.id.activity_information_bank_cate_filter_cancel_text).performClick();
		// Cancel hides the mask with a delay, hence the wait.
		assertTrue(Host.waitFor(20000, () -> c.findViewById(R.id.activity_information_bank_cate_mask).getVisibility() == View.GONE));
		c.findViewById(R.id.activity_information_bank_cate_filter).performClick();
		assertEquals(View.VISIBLE, c.findViewById(R.id.activity_information_bank_cate_mask).getVisibility());
		ListView filters = (ListView) c.findViewById(R.id.activity_information_bank_cate_filter_list);
		assertEquals(List.of("全部", "魏国", "吴国"), rows(filters));
		// The current filter, 全部, carries the selected mark.
		assertEquals(View.VISIBLE, row(filters, 0).findViewById(R.id.float_filter_list_cell_select).getVisibility());
		row(filters, 2).performClick();
		Intent wu = shadowOf(c).getNextStartedActivity();
		assertTrue(wu.getStringExtra("action").endsWith("filter=wu"));
		// Picking a filter starts a new category for it and finishes this one.
		assertTrue("the filter's category replaces this one", c.isFinishing());

		// the answer was cached: a later visit shows it without the server
		java.io.File cache = new java.io.File(UtilTools.getAppFilePath(app, "mgdata") + "/database/json/"
				+ UtilTools.md5("http://data.example/db/?mg_name=sgzj&cate=hero&filter=all") + ".json");
		assertTrue(Host.waitFor(20000, cache::isFile));
		server.failing = true;
		InformationBankCateActivity cached = category("all");
		// The cached answer gives the same three rows while the server fails.
		assertEquals(3, ((ListView) cached.findViewById(R.id.activity_information_bank_cate_list)).getAdapter().getCount());
	}

	@Test
	public void databaseCategoryFailureToast() {
		// The server fails before the screen opens, so the first load shows the request-failure
		// toast.
		server.failing = true;
		category("all");
		assertTrue(Host.waitFor(20000, () -> "请求异常".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void databaseDetailShowsAttributesDescriptionAndFurtherRows() {
		InformationBankDetailActivity d = open(InformationBankDetailActivity.class, "mgName", "sgzj",
				"informationBankCateName", "武将大全", "informationBankDetaileID", "201");
		View root = d.getWindow().getDecorView();
		assertTrue(Host.waitFor(20000, () -> text(root, R.id.activity_information_bank_detail_name).equals("孙权")));
		assertEquals("国家:吴", text(root, R.id.activity_information_bank_detail_attr1));
		assertEquals("定位:辅助", text(root, R.id.activity_information_bank_detail_attr3));
		String des = server.game("sgzj").optJSONObject("details").optJSONObject("201").optString("des");
		// The description is cut to its first 100 characters plus "...", and the toggle swaps it
		// for the full text and back, flipping its own label.
		assertEquals(des.substring(0, 100) + "...", text(root, R.id.activity_information_bank_detail_info));
		View more = d.findViewById(R.id.activity_information_bank_detail_info_more);
		more.performClick();
		assertEquals(des, text(root, R.id.activity_information_bank_detail_info));
		assertEquals("收起", text(root, R.id.activity_information_bank_detail_info_more));
		more.performClick();
		assertEquals("展开", text(root, R.id.activity_information_bank_detail_info_more));

		ViewGroup layout = (ViewGroup) d.findViewById(R.id.activity_information_bank_detail_layout);
		List<String> groups = rows(layout);
		// The last four child rows are the skills heading, a skill, an empty row and the opponent
		// row; the last one opens detail 202.
		assertEquals(List.of("技能", "制衡: 弃置任意张牌，然后摸等量的牌", "", "对手: 曹操"), groups.subList(groups.size() - 4, groups.size()));
		layout.getChildAt(layout.getChildCount() - 1).performClick();
		assertEquals("202", shadowOf(d).getNextStartedActivity().getStringExtra("informationBankDetaileID"));

		InformationBankDetailActivity suit = open(InformationBankDetailActivity.class, "mgName", "sgzj",
				"informationBankCateName", "武将大全", "informationBankSuitDetaileID", "301");
		assertTrue(Host.waitFor(20000, () -> text(suit.getWindow().getDecorView(), R.id.activity_information_bank_detail_name).equals("虎符套装")));
		// A suit has no expandable description and no icon.
		assertEquals(View.GONE, suit.findViewById(R.id.activity_information_bank_detail_info_more).getVisibility());
		assertEquals(View.GONE, suit.findViewById(R.id.activity_information_bank_detail_icon).getVisibility());
	}

	/**
	 * Opens search for mgName, types k and starts the search.
	 */
	private SearchActivity search(String mgName, String k) {
		SearchActivity s = open(SearchActivity.class, "mgName", mgName, "appName", "三国战记");
		((EditText) s.findViewById(R.id.activity_search_edit)).setText(k);
		s.findViewById(R.id.activity_search_start).performClick();
		return s;
	}

	@Test
	public void searchFillsBothTabsAndRowsOpenTheirScreens() {
		SearchActivity s = search("sgzj", "孙权");
		View root = s.getWindow().getDecorView();
		// The tab labels carry result counts in full-width brackets.
		assertTrue(Host.waitFor(20000, () -> text(root, R.id.activity_search_tab_1).equals("攻略（1）")));
		assertEquals("资料库（1）", text(root, R.id.activity_search_tab_2));
		ListView list = (ListView) s.findViewById(R.id.activity_search_list);
		assertEquals(List.of("孙权搭配技巧"), rows(list));
		row(list, 0).performClick();
		// The row starts its screen through the application, so the intent is read from the
		// application's shadow.
		assertEquals("103", shadowOf(Host.app()).getNextStartedActivity().getStringExtra("id"));
		// The second tab refills the same list with database rows.
		s.findViewById(R.id.activity_search_tab_2).performClick();
		assertEquals(List.of("孙权"), rows(list));
		row(list, 0).performClick();
		assertEquals("201", shadowOf(Host.app()).getNextStartedActivity().getStringExtra("informationBankDetaileID"));
	}

	@Test
	public void searchToastsForNoResultAndForAFailedSearch() {
		search("sgzj", "没有这个");
		assertTrue(Host.waitFor(20000, () -> "没有查询到结果。".equals(ShadowToast.getTextOfLatestToast())));
		search("nosuchgame", "孙权");
		assertTrue(Host.waitFor(20000, () -> "查询失败，请调整好网络重试。".equals(ShadowToast.getTextOfLatestToast())));
		// Clearing the toasts makes the next wait pass only on a new failure toast.
		ShadowToast.reset();
		// An answer that is not JSON must also end in the failure toast.
		server.answer = "<html>busy</html>";
		search("sgzj", "孙权");
		assertTrue(Host.waitFor(20000, () -> "查询失败，请调整好网络重试。".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void strategyUpdatesOpenTheirZone() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The update screen is opened only after the main activity has filled the static updateArr
		// with three entries.
		assertTrue(Host.waitFor(20000, () -> MainActivityLocalGames.updateArr != null && MainActivityLocalGames.updateArr.size() == 3));
		StrategyUpdateActivity u = open(StrategyUpdateActivity.class);
		ListView list = (ListView) u.findViewById(R.id.activity_strategy_update_list);
		assertEquals(List.of("三国战记 2025-12-15更新", "仙侠江湖 2025-12-14更新", "极速跑酷 2025-12-13更新"), rows(list));
		row(list, 1).performClick();
		// Each update row opens the zone for its own game's mgName.
		assertEquals("xxjh", shadowOf(Host.app()).getNextStartedActivity().getStringExtra("mgName"));
		main.finish();
	}
}
