/*
 * Long-running service that reruns the same AppHandlerThread job as the receivers once a day.
 * onCreate queues mTasks on the handler, and each run queues itself again before calling task(),
 * so the cycle continues until onDestroy removes the pending callback. START_STICKY asks the
 * system to recreate the service after it is killed.
 */
package com.brivolio.mobilegamedata.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.brivolio.mobilegamedata.helper.AppHandlerThread;
import com.brivolio.mobilegamedata.helper.UtilTools;

import java.util.List;

public class DataService extends Service {
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day; the first run also waits this long after
	 * onCreate instead of starting at once.
	 */
	private static final Integer interval = 24 * 60 * 60 * 1000;
	private IBinder binder = new LocalBinder();// IBinder顾名思义就是一个中间人，负责将DataService返回给绑定方
	private Handler objHandler = new Handler();
	private Runnable mTasks = new Runnable() {
		public void run() {
			// Posting first keeps the next run queued whatever task() does.
			objHandler.postDelayed(mTasks, interval);// 这里设置循环的间隔时间
			task();
			if(!UtilTools.isStartService(DataService.this)){
			}
		}// 方法体就是设置你要执行的动作 
	};

	public class LocalBinder extends Binder {
		DataService getService() {
			return DataService.this;
		}
	}

	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		objHandler.postDelayed(mTasks, interval);//启动循环任务
	}

//	反回值说明：START_NOT_STICKY 系统如果在stopSelf前将service回收掉就不再重启
//	START_STICKY 系统如果在stopSelf前将service回收掉、将在稍后想系统重启
//	START_REDELIVER_INTENT：系统如果在stopSelf前将service回收掉、将在稍后想系统重启,并调用onStartCommand()方法得到intent
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return Service.START_STICKY;
	}

	public void onDestroy() {
		super.onDestroy();
		objHandler.removeCallbacks(mTasks);
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	
	public void task() {
		// The job runs on a fresh thread so the handler's thread is not held up, and it reads the
		// saved game name afresh on each call.
		new Thread(
				new AppHandlerThread(this, new Handler(), false,this
						.getSharedPreferences("ext", Context.MODE_PRIVATE)
						.getString("mgName", ""))).start();
	}

	/**
	 * Checks at most 30 running services and sends a start command to MainService or CheckService
	 * for each of them found already running.
	 */
	public void isServiceRun(Context context) {
		ActivityManager myManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<RunningServiceInfo> runningService = myManager
				.getRunningServices(30);

		for (RunningServiceInfo rs : runningService) {
			if (rs.service.getClassName().equals(
					"com.brivolio.mobilegamedata.service.MainService")) {
				startService(new Intent(this, MainService.class));
			}
			if (rs.service.getClassName().equals(
					"com.brivolio.mobilegamedata.service.CheckService")) {
				startService(new Intent(this, CheckService.class));
			}
		}
	}
}
