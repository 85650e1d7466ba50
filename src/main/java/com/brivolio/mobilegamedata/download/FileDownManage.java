/*
 * Lazily creates one shared manager that keeps the context from its first request, a worker thread
 * and a loader. start launches a thread that checks network state and, when a network is present,
 * reads the "network_setting" preference. stop pauses and drops the loader and forgets the thread.
 * reStart runs stop and then start on the shared instance.
 */
package com.brivolio.mobilegamedata.download;

import android.content.Context;

import com.brivolio.mobilegamedata.helper.UtilTools;

public class FileDownManage {
	private Context context;

	private static boolean isRunning;
	private static FileDownManage instance;
	protected Thread thread;
	protected FileDownLoader loader;

	private FileDownManage(Context context) {
		this.context = context;
	}

	/**
	 * Only the first caller's context is stored; the context passed on later calls is ignored.
	 */
	public static FileDownManage getInstance(Context context) {
		if (instance == null) {
			instance = new FileDownManage(context);
		}
		return instance;
	}

	public void start() {
		// isRunning ends up true only when a thread object still exists from an earlier start with
		// no stop in between.
		if (thread == null) {
			isRunning = false;
		} else {
			isRunning = true;
		}
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				int netStat = UtilTools.checkNetworkInfo(context);
				if (netStat != 0) {
					context.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("network_setting", false);
				}
			}
		});
		thread.start();
	}

	/**
	 * The loader gets stopTodb, then its pause flag, and only then is released, so it is told to
	 * halt before the reference goes away.
	 */
	protected void stop() {
		if (loader != null) {
			loader.stopTodb();
			loader.pause = true;
			loader = null;
		}
		if (thread != null) {
			thread = null;
		}
	}

	protected void reStart() {
		instance.stop();
		instance.start();
	}

}
