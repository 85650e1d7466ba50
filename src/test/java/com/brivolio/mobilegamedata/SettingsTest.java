/*
 * Exercises the float-window manager, the settings screen, the wallpaper picker, the about page
 * and the feedback form, each opened fresh through open() and checked through view texts,
 * SharedPreferences and the activities it starts. Screens share state only through the preference
 * files windowSetting, setting and ZhuTi, the server fake's version and feedback list, and the
 * network state set on the ConnectivityManager shadow. Several tests check the online path first
 * and then remove the network to check the no-network toast.
 */
package com.brivolio.mobilegamedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.brivolio.mgd.wlssxhd.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.Host;

/** J15 float manager, J16 settings, J17 wallpaper, J18 about, J19 feedback. */
public class SettingsTest extends AppTest {

	private static String text(android.app.Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The first text of each row: the game's name. */
	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Only the first text of each freshly built row is kept, so other texts in the row
			// don't affect the name lists.
			out.add(Host.texts(list.getAdapter().getView(i, null, list)).get(0));
		}
		return out;
	}

	@Test
	public void floatManagerSwitchesGamesOffAndOn() {
		mainPageFetched();
		FloatManagerActivity f = open(FloatManagerActivity.class);
		ListView list = (ListView) f.findViewById(R.id.activity_float_manager_list);
		assertEquals("已开启 (2)", text(f, R.id.activity_float_manager_on));
		assertEquals(List.of("三国战记", "仙侠江湖"), names(list));

		// The edit button turns on the check boxes, and select-all ticks every game and swaps its
		// label to 取消全选.
		f.findViewById(R.id.activity_float_manager_bt).performClick();
		f.findViewById(R.id.activity_float_manager_all_text).performClick();
		assertEquals("取消全选", text(f, R.id.activity_float_manager_all_text));
		// submitted before the list is drawn again: the choice holds for rows not drawn
		f.findViewById(R.id.activity_float_manager_submit).performClick();
		// The default passed is true, so these assertions only pass if false was actually written
		// for each package.
		assertFalse(prefs("windowSetting").getBoolean("com.example.sanguo", true));
		assertFalse(prefs("windowSetting").getBoolean("com.example.xianxia", true));
		assertEquals("已开启 (0)", text(f, R.id.activity_float_manager_on));
		assertEquals("已关闭 (2)", text(f, R.id.activity_float_manager_off));
		// Submitting leaves edit mode and hides the button.
		assertEquals(View.GONE, f.findViewById(R.id.activity_float_manager_submit).getVisibility());

		// on the off tab a ticked game is switched back on, the others stay off
		f.findViewById(R.id.activity_float_manager_off).performClick();
		assertEquals(List.of("三国战记", "仙侠江湖"), names(list));
		assertTrue("the selected tab reads on its fill", readable(f.findViewById(R.id.activity_float_manager_off)));
		assertTrue(readable(f.findViewById(R.id.activity_float_manager_on)));
		f.findViewById(R.id.activity_float_manager_bt).performClick();
		// Lets the list lay out its children so getChildAt(1) returns the second game's row.
		Host.settle(100);
		// Ticks only the second game on the off tab, which is xianxia by the name order above.
		list.getChildAt(1).findViewById(R.id.activity_float_manager_cell_check).performClick();
		list.getAdapter().getView(1, null, list); // scrolled away and back: the row is built again
		f.findViewById(R.id.activity_float_manager_submit).performClick();
		// The default passed is false, so this only passes if true was written for xianxia.
		assertTrue(prefs("windowSetting").getBoolean("com.example.xianxia", false));
		assertFalse(prefs("windowSetting").getBoolean("com.example.sanguo", true));
		// Only the unticked sanguo is still listed on the off tab.
		assertEquals(List.of("三国战记"), names(list));
		assertEquals("已开启 (1)", text(f, R.id.activity_float_manager_on));
	}

	@Test
	public void settingsRowsUpdateCheckAndSaveTrafficSwitch() {
		SettingActivity s = open(SettingActivity.class);
		assertEquals("V1.0", text(s, R.id.activity_setting_update_ver));
		assertEquals("背景1", text(s, R.id.activity_setting_wallpaper_text));
		// The two arrays run in parallel: the row at index i must start the activity at the same
		// index.
		int[] rows = {R.id.activity_setting_wallpaper, R.id.activity_setting_about, R.id.activity_setting_feedback};
		Class<?>[] opens = {WallpaperActivity.class, AboutActivity.class, FeedbackActivity.class};
		for (int i = 0; i < rows.length; i++) {
			s.findViewById(rows[i]).performClick();
			assertEquals(opens[i].getName(), nextActivity(s));
		}

		s.findViewById(R.id.activity_setting_download_image_sw).performClick();
		// Each tap flips saveTraffic; the default in each check is the opposite value, so a
		// missing key fails.
		assertTrue(prefs("setting").getBoolean("saveTraffic", false));
		s.findViewById(R.id.activity_setting_download_image_sw).performClick();
		assertFalse(prefs("setting").getBoolean("saveTraffic", true));

		s.findViewById(R.id.activity_setting_update).performClick();
		// The fake reports no newer version here, so the check ends with the 没有更新 toast.
		assertTrue(Host.waitFor(20000, () -> "没有更新".equals(ShadowToast.getTextOfLatestToast())));
		// Raising the server's version above the app's 1.0 makes the next check open an
		// ACTION_VIEW intent; peek leaves it queued for the read on the next statement.
		server.version = 2.0;
		s.findViewById(R.id.activity_setting_update).performClick();
		assertTrue(Host.waitFor(20000, () -> {
			Intent i = shadowOf(s).peekNextStartedActivity();
			return i != null && Intent.ACTION_VIEW.equals(i.getAction());
		}));
		assertEquals("https://www.gameportal.example/detail/glzsb?from=app", shadowOf(s).getNextStartedActivity().getDataString());
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		s.findViewById(R.id.activity_setting_update).performClick();
		// Without a network the toast comes at once, so no wait is needed.
		assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wallpaperWrapsAroundAndOkStoresTheChoice() {
		WallpaperActivity w = open(WallpaperActivity.class);
		assertEquals("背景1", text(w, R.id.activity_wallpaper_text));
		w.findViewById(R.id.activity_wallpaper_previous).performClick();
		// Previous from the first picture wraps round to the eighth.
		assertEquals("背景8", text(w, R.id.activity_wallpaper_text));
		assertEquals(R.drawable.wallpaper8, shownPicture(w.findViewById(R.id.activity_wallpaper_image_sw)));
		w.findViewById(R.id.activity_wallpaper_next).performClick();
		w.findViewById(R.id.activity_wallpaper_next).performClick();
		// Next twice from the eighth gives the first, then the second.
		assertEquals("背景2", text(w, R.id.activity_wallpaper_text));
		assertEquals(R.drawable.wallpaper2, shownPicture(w.findViewById(R.id.activity_wallpaper_image_sw)));
		w.findViewById(R.id.activity_wallpaper_back).performClick();
		// Back leaves the stored index at 0, the first picture.
		assertEquals("back keeps the stored choice", 0, prefs("ZhuTi").getInt("zhuti", 0));

		WallpaperActivity again = open(WallpaperActivity.class);
		// Seven steps forward from index 0 reach index 7, labelled 背景8; the stored index is always
		// the label number minus one.
		for (int i = 0; i < 7; i++) {
			again.findViewById(R.id.activity_wallpaper_next).performClick();
		}
		assertEquals("背景8", text(again, R.id.activity_wallpaper_text));
		again.findViewById(R.id.activity_wallpaper_ok).performClick();
		assertTrue(again.isFinishing());
		// OK stores the index and closes the picker, and a new settings screen then shows the
		// stored choice.
		assertEquals(7, prefs("ZhuTi").getInt("zhuti", 0));
		assertEquals("背景8", text(open(SettingActivity.class), R.id.activity_setting_wallpaper_text));
	}

	@Test
	public void aboutShowsBothVersionsAndOpensTheSite() {
		AboutActivity a = open(AboutActivity.class);
		assertEquals("当前版本：1.0", text(a, R.id.activity_about_ver1));
		assertEquals("内部版本：1.0.1", text(a, R.id.activity_about_ver2));
		a.findViewById(R.id.activity_about_1006).performClick();
		assertEquals("http://www.gameguide.example/", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void feedbackPostsTheTextWithDeviceInfoAndClears() {
		FeedbackActivity f = open(FeedbackActivity.class);
		EditText box = (EditText) f.findViewById(R.id.activity_feedback_content);
		// The speech button opens a dialog whose content holds a text field at child 0 of its
		// first group and a confirm button at child 1.
		f.findViewById(R.id.activity_feedback_speech).performClick();
		Dialog speech = ShadowDialog.getLatestDialog();
		ViewGroup words = (ViewGroup) speech.findViewById(android.R.id.content);
		((EditText) child(words, 0, 0)).setText("缺少:游戏");
		child(words, 0, 1).performClick();
		assertFalse(speech.isShowing());
		// Confirming closes the dialog and copies the text, colon included, into the feedback box.
		assertEquals("缺少:游戏", box.getText().toString());

		f.findViewById(R.id.activity_feedback_submit).performClick();
		assertEquals(app.getString(R.string.thanks_feedback), ShadowToast.getTextOfLatestToast());
		// The box is cleared and the thanks toast shown at once, while the post itself arrives at
		// the server later.
		assertEquals("", box.getText().toString());
		assertTrue(Host.waitFor(20000, () -> server.feedback.size() == 1));
		// The posted text has the colon removed and is followed by " --info(" with three
		// semicolon-separated fields and the app version 1.0.
		assertTrue(server.feedback.get(0), server.feedback.get(0).matches("缺少游戏 --info\\(.*;.*;.*;1\\.0\\)"));

		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		box.setText("再来一条");
		f.findViewById(R.id.activity_feedback_submit).performClick();
		assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		// Without a network the text stays in the box, and after a short settle the server still
		// holds only the first feedback.
		assertEquals("再来一条", box.getText().toString());
		Host.settle(300);
		assertEquals(1, server.feedback.size());
	}
}
