// Stand-in for Baidu Mobile Statistics (com.baidu.mobstat), an analytics service that can't be had here: it only records each call.
package com.baidu.mobstat;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatService {
	/** Every call, newest last, as "kind:name[:label]". */
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public static void onEvent(Context context, String eventId, String label, int acc) {
		events.add("event:" + eventId + ":" + label);
	}

	public static void onPageStart(Context context, String pageName) {
		events.add("pageStart:" + pageName);
	}

	public static void onPageEnd(Context context, String pageName) {
		events.add("pageEnd:" + pageName);
	}

	/** Takes an Activity or a Fragment. */
	public static void onResume(Object page) {
		events.add("resume:" + page.getClass().getSimpleName());
	}

	public static void onPause(Object page) {
		events.add("pause:" + page.getClass().getSimpleName());
	}
}
