/*
 * Runs as a sticky foreground service that reads the top task's package once a second and shows a
 * draggable floating icon when that package is in the locally stored game list and its per-package
 * window setting is not off. A Handler posts mTasks, which reschedules itself and then calls
 * task() and isServiceRun. task() compares the package with the one saved on the previous tick to
 * decide whether to rebuild, fade or remove the icon. Touches move the icon, save its position per
 * package and open MainFloatView on a tap. Static fields expose the window manager, context and
 * current app to other classes, so addView needs onCreate to have run first.
 */
package com.brivolio.mobilegamedata.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.floatview.MainFloatView;
import com.brivolio.mobilegamedata.helper.StatisticsHelper;
import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.reciever.MainServiceReciever;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "HandlerLeak" })
public class MainService extends Service {
	boolean time = false;
	boolean newS = false;
	public static boolean xuanfu = true;// 控制悬浮菜单的正确显示

	// Static so addView and other classes can add windows; assigned in onCreate from the
	// application context.
	public static WindowManager mWindowManager;
	private LayoutInflater mLayoutInflater;
	private View mainFloatLogo; // 悬浮窗布局View

	private WindowManager.LayoutParams mLayoutParams;

	private int x;
	private int y;
	// Holds raw screen coordinates at ACTION_DOWN, which ACTION_UP compares against to tell a tap
	// from a drag.
	private float lastmCurrentX; // 正在移动中的事件开始的时候相对父布局的水平偏移量
	private float lastmCurrentY; // 正在移动中的事件开始的时候相对父布局的竖直偏移量
	public static Context context;
	public static String mgName; // 游戏名称
	private static final Integer interval = 1000; // 1 second
	static int startForegroundID = 10061006;
	// Key under which icon position, window setting and open time are stored per package.
	public static String curr_task; // 当前进程的包名
	public static String curr_AppName; // 当前进程的app名称
	// Counted down once per tick by task(); createView and every touch reset it to 10, so with no
	// touches the eleventh tick applies the translucent image.
	int fade_timer; // 悬浮图标变为半透明前的倒计时
	private MainServiceReciever receiver;

	private IBinder binder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class LocalBinder extends Binder {
		MainService getService() {
			return MainService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;

		// The receiver gets this service and is registered for both the create-view and
		// create-speech-view actions; onDestroy unregisters it.
		receiver = new MainServiceReciever(this);
		this.registerReceiver(receiver, new IntentFilter(MainServiceReciever.CREATEVIEW_ACTION));
		this.registerReceiver(receiver, new IntentFilter(MainServiceReciever.CREATESPEECHVIEW_ACTION));

		// window manager
		mWindowManager = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		mLayoutInflater = LayoutInflater.from(this);
		// 开启每秒执行的定时任务
		objHandler.postDelayed(mTasks, interval);

		startForeground(startForegroundID, new Notification());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, and onCreate
		// then restarts the polling loop.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping the loop first keeps task() from re-adding the icon after it is removed below.
		objHandler.removeCallbacks(mTasks);
		unregisterReceiver(receiver);
		try {
			mWindowManager.removeView(mainFloatLogo);
		} catch (Exception e) {
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	/**
	 * Create main float icon
	 */
	public void createView() {
		xuanfu = true;
		fade_timer = 10;
		try {
			// Detaching any existing icon first leaves only one icon window after the add below.
			if (mainFloatLogo != null)
				mWindowManager.removeView(mainFloatLogo);
		} catch (Exception e) {
		}
		mainFloatLogo = mLayoutInflater.inflate(R.layout.main, null);
		mainFloatLogo.setOnTouchListener(new OnFloatViewTouchListener());

		mLayoutParams = new WindowManager.LayoutParams();
		mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		mLayoutParams.format = PixelFormat.RGBA_8888;
		mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

		SharedPreferences xPrefs = getSharedPreferences("x",
				Context.MODE_PRIVATE);
		SharedPreferences yPrefs = getSharedPreferences("y",
				Context.MODE_PRIVATE);
		// Position is read per package. The defaults put the icon at the right edge, a fifth of
		// the way down: on a 1080 by 1920 display that is x 1080, y 384.
		mLayoutParams.x = xPrefs.getInt(curr_task,
				UtilTools.getDefaultDisplayWidth(mWindowManager));
		mLayoutParams.y = yPrefs.getInt(curr_task,
				(UtilTools.getDefaultDisplayHeight(mWindowManager) / 5));
		this.x = mLayoutParams.x;
		this.y = mLayoutParams.y;

		// The size is a fifteenth of the longer display side, so it is the same in both
		// orientations: 1920 / 15 gives 128 pixels square.
		final int width = Math.max(
				UtilTools.getDefaultDisplayWidth(mWindowManager),
				UtilTools.getDefaultDisplayHeight(mWindowManager));
		mLayoutParams.width = (int) (width / 15.0f);
		mLayoutParams.height = (int) (width / 15.0f);

		mWindowManager.addView(mainFloatLogo, mLayoutParams);
	}

	private void setFloatViewOpaque() {
		if (mLayoutParams == null || mWindowManager == null
				|| mainFloatLogo == null)
			return;

		View mainLogo = mainFloatLogo.findViewById(R.id.main_logo);
		mainLogo.setBackgroundResource(R.drawable.ic_launcher1);
		fade_timer = 10;
	}

	private class OnFloatViewTouchListener implements View.OnTouchListener {
		/**
		 * The finger's offset inside the icon at ACTION_DOWN is subtracted from the raw position,
		 * so the icon does not jump under the finger.
		 */
		private float mCurrentX; // 悬浮头像View触发Touch事件时,该Touch事件开始时在该View内的水平偏移量
		private float mCurrentY; // 悬浮头像View触发Touch事件时,该Touch事件开始时在该View内的竖直偏移量

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try {
				// Any touch makes the icon opaque again and resets the fade countdown.
				setFloatViewOpaque();

				x = (int) event.getRawX();
				y = (int) event.getRawY();

				final int width = UtilTools
						.getDefaultDisplayWidth(mWindowManager);

				final int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					mCurrentX = event.getX();
					mCurrentY = event.getY();
					lastmCurrentX = x;
					lastmCurrentY = y;
					break;
				case MotionEvent.ACTION_MOVE:
					// Each move repositions the window and commits its new top-left corner for the
					// current package.
					updateFloatView();

					getSharedPreferences("x", Context.MODE_PRIVATE).edit()
							.putInt(curr_task, (int) (x - mCurrentX)).commit();
					getSharedPreferences("y", Context.MODE_PRIVATE).edit()
							.putInt(curr_task, (int) (y - mCurrentY)).commit();
					break;
				case MotionEvent.ACTION_UP:
					// A release within 10 pixels of the down point on both axes is a tap; for
					// example, down at 500,300 and up at 505,296. Only the first tap in any
					// 6-second span opens MainFloatView.
					if (Math.abs(x - lastmCurrentX) < 10
							&& Math.abs(y - lastmCurrentY) < 10) {
						if (System.currentTimeMillis() - logoClickTime > 6000) {
							logoClickTime = System.currentTimeMillis();
							
							mWindowManager.removeView(mainFloatLogo);
							
							new MainFloatView(mainFloatLogo, true);
						}
					}

					// The icon snaps to the nearer side. On the left half the window x becomes 0;
					// otherwise it becomes the display width minus the finger offset.
					if (x < width / 2.0) {
						x = (int) (mCurrentX);
					} else {
						x = width;
					}

					getSharedPreferences("x", Context.MODE_PRIVATE).edit()
							.putInt(curr_task, (int) (x - mCurrentX)).commit();
					getSharedPreferences("y", Context.MODE_PRIVATE).edit()
							.putInt(curr_task, (int) (y - mCurrentY)).commit();
					updateFloatView();
					mCurrentY = mCurrentX = 0;
					break;
				}

			} catch (Exception e) {
			}
			// Returning false leaves the event unconsumed, so the view's own touch handling still
			// runs.
			return false;
		}

		private void updateFloatView() {
			if (mWindowManager != null) {
				mLayoutParams.x = (int) (x - mCurrentX);
				mLayoutParams.y = (int) (y - mCurrentY);
				mWindowManager.updateViewLayout(mainFloatLogo, mLayoutParams);
			}
		}
	}

	protected String speechStr = "";
	protected long logoClickTime = 0; // 6s内重复点击不予理睬

	/**
	 * 显示语音识别dialog
	 * 
	 * @param et
	 */
	public void createSpeechView(final EditText et) {
		StatService.onEvent(context, "showSpeech", curr_AppName, 1);

		RecognizerDialog isrDialog = new RecognizerDialog(MainService.this,
				"appid=YOUR_APP_ID");
		isrDialog.setEngine("sms", "asr_ptt=0,vad_bos=4000", null);
		isrDialog.setListener(new RecognizerDialogListener() {
			@Override
			public void onResults(ArrayList<RecognizerResult> results,
					boolean isLast) {
				// Each result's text is appended to the field's current text, so results
				// accumulate instead of replacing one another.
				for (int i = 0; i < results.size(); i++)
					et.setText(et.getText() + results.get(i).text);
			}

			@Override
			public void onEnd(SpeechError error) {
				if (error != null)
					Toast.makeText(MainService.this, "语音识别出现错误",
							Toast.LENGTH_LONG).show();
			}
		});
		// The dialog is shown from a service, so it uses the system alert window type to appear
		// over other apps.
		isrDialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		isrDialog.show();
	}

	/**
	 * main float logo transparent
	 */
	private void setFloatImgTransparent() {
		// This does not touch the countdown, so task() calls it again on every tick while the
		// timer stays at zero.
		if (mLayoutParams == null || mWindowManager == null
				|| mainFloatLogo == null)
			return;

		View mainLogo = mainFloatLogo.findViewById(R.id.main_logo);
		mainLogo.setBackgroundResource(R.drawable.ic_launcher2);
	}

	public static void addView(View view, Boolean isFull) {

		int width = UtilTools.getDefaultDisplayWidth(mWindowManager);
		int height = UtilTools.getDefaultDisplayHeight(mWindowManager);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.gravity = Gravity.TOP;
		params.type = WindowManager.LayoutParams.TYPE_PHONE;
		params.format = PixelFormat.RGBA_8888;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.dimAmount = 0.6f;

		params.x = 0;
		params.y = 0;
		// Full mode fills the display. Otherwise landscape keeps 80 percent of the width and
		// portrait keeps 94 percent of the height; on a 1920 by 1080 landscape display that is
		// 1536 by 1080.
		if (isFull) {
			params.width = width;
			params.height = height;
		} else {
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				params.width = width * 80 / 100;
				params.height = height;
			} else {
				params.width = width;
				params.height = height * 94 / 100;
			}
		}

		// The view is recorded in MainFloatView.allFloatView before it is added.
		MainFloatView.allFloatView.add(view);
		mWindowManager.addView(view, params);
	}

	private void task() {
		// 获取当前进程的包名
		String packageName = null;
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Only the top task is fetched, and its top activity's package is treated as the app in
		// front.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		packageName = cn.getPackageName();

		curr_task = packageName;

		// 检查本地游戏包名列表中是否存在该进程 如果存在则显示悬浮图标
		SharedPreferences sp = getSharedPreferences("mgMainpage",
				MODE_PRIVATE);
		String local = sp.getString("local", "");

		PackageManager packageManager = getPackageManager();
		curr_AppName = "";
		try {
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(curr_task, 0);
			curr_AppName = packageManager.getApplicationLabel(applicationInfo)
					.toString();
		} catch (Exception e) {

		}

		boolean floatViewOp = getSharedPreferences("windowSetting",
				Context.MODE_PRIVATE).getBoolean(curr_task, true);

		// Membership is a substring test on the stored JSON text with the package name in quotes.
		if (floatViewOp && local.contains("\"" + packageName + "\"")) {
			SharedPreferences lastSp = getSharedPreferences("lastTask",
					Context.MODE_PRIVATE);
			String last_task = lastSp.getString("taskName", "");

			// A changed package rebuilds the icon and resets the MainFloatView lists; an unchanged
			// one counts the fade timer down.
			if (!packageName.equals(last_task)) {
				createView();
				mgName = getMgNameByPackageName(curr_task);
				MainFloatView.floatInformationBankCateList = new ArrayList<>();
				MainFloatView.floatInformationBankDetaileList = new ArrayList<>();
				StatisticsHelper.floatView(context, mgName, "creatLogo");
				StatService.onEvent(this, "creatLogo", curr_AppName, 1);
			} else {
				if (fade_timer > 0)
					fade_timer--;
				else if (fade_timer == 0)
					try {
						setFloatImgTransparent();
					} catch (Exception e) {
					}
			}
		} else {
			// When the front app is not an enabled game, the icon and all MainFloatView windows
			// are removed.
			try {
				if (mainFloatLogo != null)
					mWindowManager.removeView(mainFloatLogo);
			} catch (Exception e) {
			}
			MainFloatView.closeAllView();
		}

		SharedPreferences lastSp = getSharedPreferences("lastTask",
				Context.MODE_PRIVATE);
		String last_task = lastSp.getString("taskName", "");

		if (!packageName.equals(last_task)) {
			StatService.onEvent(this, "allLaunchCount", curr_AppName, 1);
		}

		// The package is saved only after both comparisons above, so they see the previous tick's
		// value.
		getSharedPreferences("lastTask", Context.MODE_PRIVATE).edit()
				.putString("taskName", packageName).commit();

		// This is rewritten on every tick a game is in front, so it holds the latest second the
		// game was seen.
		if (local.contains("\"" + packageName + "\""))
			getSharedPreferences("gameOpenTime", Context.MODE_PRIVATE)
					.edit()
					.putLong(packageName, System.currentTimeMillis() / 1000)
					.commit();

	}

	// Returns the mg_name of the first entry whose package_name matches. It returns null when
	// nothing matches or the text is not valid JSON.
	private String getMgNameByPackageName(String packageName) {
		String mgName = null;
		SharedPreferences sp = getSharedPreferences("mgMainpage",
				MODE_PRIVATE);
		String localStr = sp.getString("local", "");
		try {
			JSONArray local = new JSONArray(localStr);
			for (int i = 0; i < local.length(); i++) {
				JSONObject jobj = local.getJSONObject(i);
				if (packageName.equals(jobj.optString("package_name"))) {
					mgName = jobj.optString("mg_name");
					break;
				}
			}
		} catch (JSONException e) {
		}
		return mgName;
	}

	/**
	 * 每秒执行一次的定时任务
	 */
	private Handler objHandler = new Handler();
	private Runnable mTasks = new Runnable() {
		public void run() {
			// Rescheduling before the work measures the one-second interval from the start of each
			// run.
			objHandler.postDelayed(mTasks, interval);

			task();

			isServiceRun(MainService.this);
		}
	};

	/**
	 * 检查 com.brivolio.mobilegamedata.service.DataService 是否在运行, 在运行时再次启动它
	 * 
	 * @param mContext
	 */
	public void isServiceRun(Context mContext) {

		ActivityManager manager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Up to 30 running services are scanned; each entry for DataService calls startService,
		// which delivers a new start command to it.
		List<ActivityManager.RunningServiceInfo> list = manager.getRunningServices(30);
		for (ActivityManager.RunningServiceInfo info : list) {
			if (info.service.getClassName().equals(
					"com.brivolio.mobilegamedata.service.DataService")) {
				startService(new Intent(this, DataService.class));
			}
		}
	}
}
