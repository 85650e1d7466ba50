/*
 * Checks the splash hand-off to the guide or the main screen and the guide's page turning, driving
 * activities through Robolectric controllers directly instead of AppTest. afterSplash builds
 * SplashActivity, advances the main looper by 2000 ms so its delayed hand-off runs, and returns
 * the intent it started; the IsFirst preference decides which screen that is. The guide tests turn
 * pages by clicks and by synthetic touch sequences and compare the shown picture with
 * imgList[num].
 */
package com.brivolio.mobilegamedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.brivolio.mgd.wlssxhd.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J1 launch and J2 guide. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private Intent afterSplash() {
		ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
		// Runs the delayed work posted within the first two seconds; the splash must finish before
		// the intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertTrue(c.get().isFinishing());
		return shadowOf(c.get()).getNextStartedActivity();
	}

	@Test
	public void firstLaunchOpensGuideThenLaterLaunchesOpenMain() {
		Context ctx = RuntimeEnvironment.getApplication();
		assertEquals(NavigtionActivity.class.getName(), afterSplash().getComponent().getClassName());
		// The first launch writes isFirst as false (the default read here is true), so the second
		// splash opens main.
		assertFalse(ctx.getSharedPreferences("IsFirst", 0).getBoolean("isFirst", true));
		assertEquals(MainActivity.class.getName(), afterSplash().getComponent().getClassName());
	}

	/** The picture that the guide shows, checked against the page index. */
	private int shownPage(NavigtionActivity a) {
		int shown = AppTest.shownPicture(a.findViewById(R.id.image_sw));
		assertEquals(a.imgList[a.num], shown);
		return shown;
	}

	/**
	 * A down, a move to the midpoint and an up 40 ms later at the same height; a lower toX than
	 * fromX makes it a left fling, and the result is true if any of the three events was consumed.
	 */
	private boolean fling(NavigtionActivity a, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		boolean consumed = a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		consumed |= a.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		consumed |= a.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
		return consumed;
	}

	@Test
	public void guideTurnsOnTapAndLeftFlingThenOpensMain() {
		ActivityController<NavigtionActivity> c = Robolectric.buildActivity(NavigtionActivity.class).setup();
		NavigtionActivity a = c.get();
		assertEquals(R.drawable.nva1, shownPage(a));
		a.findViewById(R.id.image_sw).performClick();
		assertEquals(R.drawable.nva2, shownPage(a));
		// A left-to-right fling is not consumed and keeps the page.
		assertFalse("a right fling keeps the page", fling(a, 100, 400));
		assertEquals(R.drawable.nva2, shownPage(a));
		assertTrue(fling(a, 400, 100));
		assertEquals(R.drawable.nva3, shownPage(a));
		a.findViewById(R.id.image_sw).performClick();
		assertEquals(R.drawable.nva4, shownPage(a));
		// On the last page nothing has started yet; only the next tap opens main and finishes the
		// guide.
		assertNull(shadowOf(a).getNextStartedActivity());
		a.findViewById(R.id.image_sw).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
