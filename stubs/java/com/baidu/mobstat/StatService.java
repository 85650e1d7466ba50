// Stand-in for Baidu Mobile Statistics (com.baidu.mobstat), an analytics service that can't be had here: it takes each call and sends nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
	public static void onEvent(Context context, String eventId, String label, int acc) {
	}

	public static void onPageStart(Context context, String pageName) {
	}

	public static void onPageEnd(Context context, String pageName) {
	}

	/** Takes an Activity or a Fragment. */
	public static void onResume(Object page) {
	}

	public static void onPause(Object page) {
	}
}
