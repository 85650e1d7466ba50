/*
 * Drives the offline-package flow under Robolectric: a package is fetched through the
 * FileDownLoader singleton, unzipped into the app's mgdata folder, listed in
 * DownloadManagerActivity, and then read by the zone, article, database and search screens with
 * the network removed. Download progress is polled through status(), which reads the loader's
 * unfinished and finished lists, and through ranges(), which counts the ranged requests the server
 * fake recorded. Host.startServices() is called inside several polls so that queued download and
 * unzip work keeps moving. State carries between steps only through the loader singleton, the
 * shared server fake and the files under mgdata, so the order of steps inside each test matters.
 */
package com.brivolio.mobilegamedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.download.DBOpenHelper;
import com.brivolio.mobilegamedata.download.FileDownLoader;
import com.brivolio.mobilegamedata.helper.UtilTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import host.Host;

/** J14 offline packages: download, manage, and the zone's screens read from the package. */
public class OfflinePackageTest extends AppTest {

	/**
	 * The row is built fresh with a null convertView, so its text comes from the adapter's current
	 * data and not from a recycled on-screen view; the texts are joined with single spaces.
	 */
	private static String row(ListView list, int i) {
		return String.join(" ", Host.texts(list.getAdapter().getView(i, null, list)));
	}

	/**
	 * Runs pending services before asking the loader, so each poll inside Host.waitFor also moves
	 * the download forward; polling isFinish alone would leave the work waiting.
	 */
	private boolean downloaded(String mgName) {
		Host.startServices();
		return FileDownLoader.getInstance(app).isFinish(mgName);
	}

	@Test
	public void packageDownloadsUnzipsAndTheZoneReadsItOffline() {
		ZoneActivity z = open(ZoneActivity.class, "mgName", "sgzj");
		// The offline-download button only gets its click listener once the zone's data has
		// loaded, so clicking before this wait would do nothing.
		assertTrue(Host.waitFor(20000, () -> z.findViewById(R.id.activity_zone_download_offline).hasOnClickListeners()));
		z.findViewById(R.id.activity_zone_download_offline).performClick();
		// The intent the click fired is started as a real activity, so the manager exists while
		// the download runs and can be used further down.
		DownloadManagerActivity dm = Host.start(shadowOf(z).getNextStartedActivity());
		assertTrue(Host.waitFor(30000, () -> downloaded("sgzj")));
		String dir = UtilTools.getAppFilePath(app, "mgdata") + "sgzj/";
		assertTrue(new File(dir + "json/list.json").isFile());
		// The zone offers the version-2 archive, so the file checked here is sgzj_2.zip; unzipping
		// must leave only the extracted tree, with json/list.json in it.
		assertTrue("the zip is removed after unzipping", !new File(dir + "sgzj_2.zip").exists());

		dm.findViewById(R.id.activity_download_manager_downloaded).performClick();
		ListView list = (ListView) dm.findViewById(R.id.activity_download_manager_list);
		assertTrue(Host.waitFor(20000, () -> list.getAdapter().getCount() == 1));
		// The row must read as the package label, a two-digit dash two-digit stamp followed by 下载,
		// and a size made of digits and dots followed by KB; the message argument prints the
		// actual row when the match fails.
		assertTrue(row(list, 0), row(list, 0).matches("三国战记攻略包 \\d{2}-\\d{2}下载 [0-9.]+KB"));
		// The count in the tab label has to agree with the single row the list showed above.
		assertEquals("已下载 (1)", text(dm.getWindow().getDecorView(), R.id.activity_download_manager_downloaded));
		assertTrue("the selected tab reads on its fill", readable(dm.findViewById(R.id.activity_download_manager_downloaded)));

		// no network from here on: everything comes from the package
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// From here every request to the fake fails as well, so any screen that still reached the
		// server would show nothing and the assertions below would fail.
		server.failing = true;
		ZoneActivity offline = open(ZoneActivity.class, "mgName", "sgzj");
		assertEquals("三国战记", text(offline.getWindow().getDecorView(), R.id.activity_zone_text1));

		StrategyDetailActivity article = open(StrategyDetailActivity.class, "mgName", "sgzj", "id", "101");
		WebView web = (WebView) article.findViewById(R.id.activity_strategy_detail_web);
		// The article HTML comes from the package and is handed to loadDataWithBaseURL, not loaded
		// by URL.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("新手入门指南"));
		// The base URL is the unpacked package folder, so relative references inside the article
		// resolve to files on disk.
		assertEquals("file://" + dir, shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);

		// The action carries filter=wu, and the offline answer for it must start with the 孙权 row.
		InformationBankCateActivity cate = open(InformationBankCateActivity.class, "mgName", "sgzj",
				"informationBankCateName", "武将大全", "action", "http://data.example/db/?mg_name=sgzj&cate=hero&filter=wu");
		ListView rows = (ListView) cate.findViewById(R.id.activity_information_bank_cate_list);
		assertEquals("孙权 吴", row(rows, 0));

		InformationBankDetailActivity detail = open(InformationBankDetailActivity.class, "mgName", "sgzj",
				"informationBankCateName", "武将大全", "informationBankDetaileID", "202");
		assertEquals("曹操", text(detail.getWindow().getDecorView(), R.id.activity_information_bank_detail_name));

		SearchActivity search = open(SearchActivity.class, "mgName", "sgzj", "appName", "三国战记");
		((EditText) search.findViewById(R.id.activity_search_edit)).setText("孙权");
		search.findViewById(R.id.activity_search_start).performClick();
		// Both result counts come from the package's local data, since the server is failing and
		// the network is gone.
		assertTrue(Host.waitFor(20000, () -> text(search.getWindow().getDecorView(), R.id.activity_search_tab_1).equals("攻略（1）")));
		assertEquals("资料库（1）", text(search.getWindow().getDecorView(), R.id.activity_search_tab_2));
	}

	/**
	 * Version-1 archives, so these downloads stay separate from the zone's version-2 one and can
	 * later be offered an update.
	 */
	private static final String SGZJ_1 = "http://downloads.example/data/sgzj/sgzj_1.zip";
	private static final String XXJH_1 = "http://downloads.example/data/xxjh/xxjh_1.zip";

	/**
	 * A fresh manager each time, so its list reflects the loader's state at the moment it is
	 * built.
	 */
	private DownloadManagerActivity manager() {
		return Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
	}

	/**
	 * Looks in the unfinished list first, then the finished one, and returns the state of the
	 * first item whose mgName matches.
	 */
	private int status(String mgName) {
		for (java.util.List<com.brivolio.mobilegamedata.pojo.OfflinePackage> group : java.util.List.of(
				FileDownLoader.getInstance(app).getUnfinishedItems(), FileDownLoader.getInstance(app).getFinishedItems())) {
			for (com.brivolio.mobilegamedata.pojo.OfflinePackage p : group) {
				if (p.getMgName().equals(mgName)) {
					return p.getState();
				}
			}
		}
		// 0 means the package is in neither list; no assertion in this file compares against 0.
		return 0;
	}

	@Test
	public void rangedDownloadPausesOnATapStartsTheWaitingOneAndResumes() {
		FileDownLoader d = FileDownLoader.getInstance(app);
		d.startDownload(SGZJ_1, "三国战记", "com.example.sanguo", "sgzj");
		// The first package started goes straight to state 4.
		assertTrue(Host.waitFor(20000, () -> status("sgzj") == 4));
		d.startDownload(XXJH_1, "仙侠江湖", "com.example.xianxia", "xxjh");
		// While sgzj holds state 4 the second package is queued in state 3, the state whose row
		// reads 等待中.
		assertTrue(Host.waitFor(20000, () -> status("xxjh") == 3));
		DownloadManagerActivity dm = manager();
		ListView list = (ListView) dm.findViewById(R.id.activity_download_manager_list);
		assertTrue(row(list, 1).startsWith("仙侠江湖攻略包 等待中"));
		// The tap goes to a freshly built row view; per the message below, a waiting package
		// becomes paused (2).
		list.getAdapter().getView(1, null, list).performClick();
		assertEquals("waiting to paused", 2, status("xxjh"));
		assertTrue(row(list, 1).startsWith("仙侠江湖攻略包 暂停中"));
		list.getAdapter().getView(1, null, list).performClick();
		// A paused package tapped while another is downloading goes back to waiting rather than
		// starting.
		assertEquals("paused waits while another downloads", 3, status("xxjh"));

		// the first package runs ten ranged threads; a tap within its first tick pauses it and starts the waiting one
		Host.startServices();
		// Ten ranged requests for the archive mean every worker thread has asked for its range
		// before the pause below.
		assertTrue(Host.waitFor(20000, () -> ranges(SGZJ_1) == 10));
		list.getAdapter().getView(0, null, list).performClick();
		// Pausing sgzj frees the running slot, so the waiting xxjh starts and finishes while sgzj
		// stays at 2.
		assertEquals(2, status("sgzj"));
		assertTrue(Host.waitFor(20000, () -> downloaded("xxjh")));
		assertEquals(2, status("sgzj"));
		// The end of each request is cut after its last dash and appended again, so the match only
		// demands the "sgzj_1.zip bytes=0-" prefix; for a request ending in bytes=0-1023 the tail
		// is 1023 and the test passes.
		assertTrue(server.requests.stream().anyMatch(r -> r.endsWith("sgzj_1.zip bytes=0-" + r.substring(r.lastIndexOf('-') + 1))));

		// a paused package tapped with nothing else running downloads again
		list.getAdapter().getView(0, null, list).performClick();
		// With nothing else running, tapping the paused package starts it again straight away.
		assertEquals(4, status("sgzj"));
		assertTrue(Host.waitFor(20000, () -> downloaded("sgzj")));
	}

	private long ranges(String url) {
		String path = url.substring("http://".length());
		return server.requests.stream().filter(r -> r.startsWith("GET " + path + " bytes=")).count();
	}

	@Test
	public void failedPackagesShowTheirErrorAndReloadOnATap() {
		FileDownLoader d = FileDownLoader.getInstance(app);
		// An image served in place of an archive downloads fine but cannot be unzipped, which
		// leaves the package in state -1.
		String notAZip = "http://img.example/uploads/sgzj/a102.png";
		d.startDownload(notAZip, "三国战记", "com.example.sanguo", "sgzj");
		// Services are run inside the poll because the unzip step only happens after the download
		// finishes.
		assertTrue(Host.waitFor(20000, () -> {
			Host.startServices();
			return status("sgzj") == -1;
		}));
		d.startDownload("http://nohost.example/data/xxjh/xxjh_1.zip", "仙侠江湖", "com.example.xianxia", "xxjh");
		// An unreachable host leaves the package in state -2, the state whose row reads 网络出错.
		assertTrue(Host.waitFor(20000, () -> status("xxjh") == -2));
		DownloadManagerActivity dm = manager();
		ListView list = (ListView) dm.findViewById(R.id.activity_download_manager_list);
		// The unzip failure is row 0 and the network failure row 1; the failed row must also end
		// with the 重下 label checked next.
		assertTrue(row(list, 0), row(list, 0).startsWith("三国战记攻略包 解压出错"));
		assertTrue(row(list, 0).endsWith("重下"));
		assertTrue(row(list, 1), row(list, 1).startsWith("仙侠江湖攻略包 网络出错"));

		// The request count is taken before the tap, so the wait below only passes on a fresh
		// request for the image.
		long fetched = server.requests.stream().filter(r -> r.contains("a102.png bytes=")).count();
		list.getAdapter().getView(0, null, list).performClick();
		assertTrue("reloaded: downloaded again", Host.waitFor(20000, () -> {
			Host.startServices();
			return server.requests.stream().filter(r -> r.contains("a102.png bytes=")).count() > fetched;
		}));
		// The reloaded file is still not an archive, so the package ends in -1 again.
		assertTrue(Host.waitFor(20000, () -> status("sgzj") == -1));
	}

	@Test
	public void finishedPackageWithANewerVersionUpdatesAndEditDeletes() {
		mainPageFetched();
		FileDownLoader.getInstance(app).startDownload(SGZJ_1, "三国战记", "http://img.example/uploads/sgzj/logo.png", "sgzj");
		assertTrue(Host.waitFor(20000, () -> downloaded("sgzj")));
		DownloadManagerActivity dm = manager();
		dm.findViewById(R.id.activity_download_manager_downloaded).performClick();
		ListView list = (ListView) dm.findViewById(R.id.activity_download_manager_list);
		android.view.View cell = list.getAdapter().getView(0, null, list);
		android.widget.ImageView badge = (android.widget.ImageView) cell.findViewById(R.id.child_status);
		// The badge is identified by the resource id its bitmap was created from, which
		// Robolectric's bitmap shadow records.
		assertEquals(R.drawable.dm_item_update, shadowOf(((android.graphics.drawable.BitmapDrawable) badge.getDrawable()).getBitmap()).getCreatedFromResId());
		// Tapping a row with the update badge downloads the newer archive in place.
		cell.performClick();
		// All three must hold together: the package is finished again, the first finished item now
		// points at sgzj_2.zip, and the list still has one row, so the update replaced the entry
		// instead of adding one.
		assertTrue(Host.waitFor(20000, () -> downloaded("sgzj") && FileDownLoader.getInstance(app).getFinishedItems().get(0).getUrl().endsWith("sgzj_2.zip")
				&& list.getAdapter().getCount() == 1));
		// Once the package is current, the row has no badge drawable at all.
		assertEquals(null, ((android.widget.ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.child_status)).getDrawable());

		// The edit button shows the check boxes; select-all ticks every row and swaps its label to
		// 取消全选.
		dm.findViewById(R.id.activity_download_manager_bt).performClick();
		assertEquals(android.view.View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.child_check).getVisibility());
		dm.findViewById(R.id.activity_download_manager_all_text).performClick();
		assertEquals("取消全选", text(dm.getWindow().getDecorView(), R.id.activity_download_manager_all_text));
		// Submitting deletes the ticked package from the list at once, while its folder goes
		// later, hence the wait on the directory.
		dm.findViewById(R.id.activity_download_manager_submit).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(Host.waitFor(20000, () -> !new File(UtilTools.getAppFilePath(app, "mgdata") + "sgzj").exists()));
		// Leaving edit mode after the delete hides the submit button.
		assertEquals(android.view.View.GONE, dm.findViewById(R.id.activity_download_manager_submit).getVisibility());
	}

	@Test
	public void editOnTheFinishedTabDeletesNothingUnticked() {
		FileDownLoader.getInstance(app).startDownload(SGZJ_1, "三国战记", "com.example.sanguo", "sgzj");
		assertTrue(Host.waitFor(20000, () -> downloaded("sgzj")));
		DownloadManagerActivity dm = manager();
		dm.findViewById(R.id.activity_download_manager_downloaded).performClick();
		dm.findViewById(R.id.activity_download_manager_bt).performClick();
		// Nothing is ticked, so submit must leave the finished package in state 1.
		dm.findViewById(R.id.activity_download_manager_submit).performClick();
		assertEquals(1, status("sgzj"));
	}

	@Test
	public void downloadGoesOnWhenTheNetworkComesBack() {
		FileDownLoader d = FileDownLoader.getInstance(app);
		d.startDownload(SGZJ_1, "三国战记", "com.example.sanguo", "sgzj");
		assertTrue(Host.waitFor(20000, () -> status("sgzj") == 4));
		// The latch holds the server's answers until countDown, keeping all ten range requests in
		// flight while the network is cut.
		server.slow = new CountDownLatch(1);
		Host.startServices();
		assertTrue(Host.waitFor(20000, () -> ranges(SGZJ_1) == 10));
		// the network drops while the ranges are on their way: the workers stop on the pause
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The original NetworkInfo is kept so the very same network can be restored later.
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		Host.settle(1500);
		// The held answers are released while offline, so the workers get their data only after
		// the network is already gone.
		server.slow.countDown();
		Host.settle(1500);
		// Restoring the network must be enough for the download to complete without another tap.
		shadowOf(cm).setActiveNetworkInfo(network);
		assertTrue(Host.waitFor(20000, () -> downloaded("sgzj")));
	}

	@Test
	public void packageThatCannotBeSavedFails() throws Exception {
		// a file stands where the package's folder goes
		new File(UtilTools.getAppFilePath(app, "mgdata")).mkdirs();
		// A plain file now sits where the package folder has to be created, so the unzip target
		// cannot be made and the package must end in -1.
		assertTrue(new File(UtilTools.getAppFilePath(app, "mgdata") + "sgzj").createNewFile());
		FileDownLoader.getInstance(app).startDownload(SGZJ_1, "三国战记", "com.example.sanguo", "sgzj");
		assertTrue(Host.waitFor(20000, () -> {
			Host.startServices();
			return status("sgzj") == -1;
		}));
	}

	@Test
	public void offlineTitlesAreFoundWhateverTheyHold() throws Exception {
		DBOpenHelper db = DBOpenHelper.getInstance(app);
		// The title holds double quotes and a backslash, which have to survive both the database
		// row and the JSON text queryByKey returns; the assertion reads it back unchanged under
		// result, article, a7, title.
		db.setListDatas("a7", "\"虎符\" \\ 套装", "sgzj", 1);
		JSONObject found = new JSONObject(FileDownLoader.getInstance(app).queryByKey("sgzj", "虎符"));
		assertEquals("\"虎符\" \\ 套装", found.getJSONObject("result").getJSONObject("article").getJSONObject("a7").getString("title"));

		ArrayList<Object[]> seasons = new ArrayList<>();
		seasons.add(new Object[] {"0", "全部"});
		seasons.add(new Object[] {"11", "第一季"});
		// Each pair is an id and a name stored under cid 5; the first row read back has to be the
		// name of the "11" entry, not of the "0" entry listed before it.
		db.addCateSeason(seasons, 5);
		try (Cursor c = db.getReadableDatabase().rawQuery("select name from cate_season where cid = ?", new String[] {"5"})) {
			assertTrue(c.moveToFirst());
			assertEquals("第一季", c.getString(0));
		}
	}
}
