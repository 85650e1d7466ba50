package com.brivolio.mobilegamedata.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.loopj.android.image.SmartImageView;
import com.brivolio.mobilegamedata.download.DownloadService;
import com.brivolio.mobilegamedata.download.FileDownLoader;
import com.brivolio.mobilegamedata.floatview.MainFloatView;
import com.brivolio.mobilegamedata.reciever.MainServiceReciever;
import com.brivolio.mobilegamedata.service.MainService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers shared by the screens, the floating window and the downloader.
 */
public class UtilTools {
	// 收藏和浏览历史每条记录是一组字符串, 以下前缀区分标题, 副标题和时间
	public static final String FLAG_TITLE = "title:";
	public static final String FLAG_SUBTITLE = "subTitle:";
	public static final String FLAG_TIME = "time:";

	public static final int animTypeShow = 1;
	public static final int animTypeHide = 2;
	public static final int animCallbackTypeNone = 0;
	public static final int animCallbackTypeClose = 1;
	public static final int animCallbackTypeGameBack = 2;

	public static int dipTopx(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 防止快速重复点击: the view takes no tap for a second.
	 */
	public static void viewCannotQuicklyClick(final View v) {
		v.setClickable(false);
		v.postDelayed(new Runnable() {
			public void run() {
				v.setClickable(true);
			}
		}, 1000);
	}

	/**
	 * The app's folder for name on the SD card, ending in a separator, e.g.
	 * ".../Android/data/<package>/files/mgdata/".
	 */
	public static String getAppFilePath(Context context, String name) {
		return new File(context.getExternalFilesDir(null), name).getPath() + File.separator;
	}

	public static void createFilePath(String path) {
		new File(path).mkdirs();
	}

	/**
	 * 0 without a network, 1 on a mobile one, 2 on wifi.
	 */
	public static int checkNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return 0;
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
	}

	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toByteArray();
	}

	/**
	 * The file's text, or "" when it can't be read.
	 */
	public static String getStringFromFile(String path) {
		try {
			return new String(read(new FileInputStream(new File(path))), "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * Fetches url in the background and stores the answer as cacheFile (in folder filePath), which
	 * the caller reads on its next visit.
	 */
	public static void getHtmlCopyToSDCard(final String url, final String filePath,
			final File cacheFile) {
		new Thread(new Runnable() {
			public void run() {
				try {
					String result = CommuHandler.sendRequest(url);
					if (result == null || result.equals(""))
						return;
					createFilePath(filePath);
					FileOutputStream out = new FileOutputStream(cacheFile);
					out.write(result.getBytes("UTF-8"));
					out.close();
				} catch (Exception e) {
				}
			}
		}).start();
	}

	@SuppressWarnings("deprecation")
	public static int getDefaultDisplayWidth(WindowManager wm) {
		return wm.getDefaultDisplay().getWidth();
	}

	@SuppressWarnings("deprecation")
	public static int getDefaultDisplayHeight(WindowManager wm) {
		return wm.getDefaultDisplay().getHeight();
	}

	/**
	 * How long ago time (seconds since the epoch) was: "刚刚", "5分钟前", "3小时前", "2天前", or the
	 * date after 30 days; text when there is no time.
	 */
	public static String timeToStringWithDiffer(String text, long time) {
		if (time <= 0)
			return text;
		long differ = System.currentTimeMillis() / 1000 - time;
		if (differ < 60)
			return "刚刚";
		if (differ < 60 * 60)
			return differ / 60 + "分钟前";
		if (differ < 24 * 60 * 60)
			return differ / (60 * 60) + "小时前";
		if (differ < 30 * 24 * 60 * 60)
			return differ / (24 * 60 * 60) + "天前";
		return new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(time * 1000));
	}

	/**
	 * The picture from the game's finished offline package when it holds it (the url's path below
	 * the game's folder), else from the url.
	 */
	public static void setImageFileAddr(Context context, SmartImageView img, String mgName,
			String url) {
		if (FileDownLoader.getInstance(context).isFinish(mgName)) {
			File f = new File(getAppFilePath(context, "mgdata") + mgName + Uri.parse(url).getPath());
			if (f.isFile()) {
				img.setImageBitmap(BitmapFactory.decodeFile(f.getPath()));
				return;
			}
		}
		img.setImageUrl(url);
	}

	/**
	 * The upper-case initial a name is grouped under: the pinyin initial of a Chinese character,
	 * the letter itself, or "#".
	 */
	public static String pinyin(String name) {
		if (name == null || name.length() == 0)
			return "#";
		char c = name.charAt(0);
		String[] py = PinyinHelper.toHanyuPinyinStringArray(c);
		if (py != null && py.length > 0)
			c = py[0].charAt(0);
		c = Character.toUpperCase(c);
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	public static String getDeviceID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/**
	 * The device's maker and model, url-encoded, sent as ct.
	 */
	public static String getMN(Context context) {
		try {
			return URLEncoder.encode(Build.MANUFACTURER + " " + Build.MODEL, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The installed apps that aren't the system's, as package names joined by ",".
	 */
	public static String getAllApps(Context context) {
		StringBuilder sb = new StringBuilder();
		for (PackageInfo pi : context.getPackageManager().getInstalledPackages(0)) {
			if (pi.applicationInfo != null
					&& (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
				continue;
			if (sb.length() > 0)
				sb.append(',');
			sb.append(pi.packageName);
		}
		return sb.toString();
	}

	/**
	 * The other installed apps of this family (packages beside this one under the same prefix).
	 */
	public static ArrayList<PackageInfo> extMGDApp(Context context) {
		String own = context.getPackageName();
		String family = own.substring(0, own.lastIndexOf('.') + 1);
		ArrayList<PackageInfo> list = new ArrayList<PackageInfo>();
		for (PackageInfo pi : context.getPackageManager().getInstalledPackages(0)) {
			if (pi.packageName.startsWith(family) && !pi.packageName.equals(own))
				list.add(pi);
		}
		return list;
	}

	/**
	 * data_version of mgName in the stored "local" list, "" when it isn't there.
	 */
	public static String getDataVersionByMgName(Context context, String mgName) {
		try {
			JSONArray local = new JSONArray(context.getSharedPreferences("mgMainpage",
					Context.MODE_PRIVATE).getString("local", "[]"));
			for (int i = 0; i < local.length(); i++) {
				JSONObject obj = local.getJSONObject(i);
				if (obj.optString("mg_name").equals(mgName))
					return obj.optString("data_version");
			}
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * The services run once the main page has been fetched (AppHandlerThread sets the flag).
	 */
	public static boolean isStartService(Context context) {
		return context.getSharedPreferences("windowSettingIs", Context.MODE_PRIVATE)
				.getBoolean("windowSettingis", false);
	}

	/**
	 * Starts DownloadService, which runs FileDownLoader.download() off the main thread.
	 */
	public static void startMyService(Context context) {
		context.startService(new Intent(context, DownloadService.class));
	}

	/**
	 * 显示语音识别dialog: the words go into et.
	 */
	public static void createSpeechView(final Context context, final EditText et) {
		StatService.onEvent(context, "showSpeech", MainService.curr_AppName, 1);
		RecognizerDialog isrDialog = new RecognizerDialog(context, "appid=YOUR_APP_ID");
		isrDialog.setEngine("sms", "asr_ptt=0,vad_bos=4000", null);
		isrDialog.setListener(new RecognizerDialogListener() {
			@Override
			public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
				for (int i = 0; i < results.size(); i++)
					et.setText(et.getText() + results.get(i).text);
			}

			@Override
			public void onEnd(SpeechError error) {
				if (error != null)
					Toast.makeText(context, "语音识别出现错误", Toast.LENGTH_LONG).show();
			}
		});
		isrDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		isrDialog.show();
	}

	public static boolean isCollections(Context context, String mgName, String id) {
		return context.getSharedPreferences("collections_" + mgName, Context.MODE_PRIVATE)
				.contains(id);
	}

	public static void addCollection(Context context, String mgName, String id, String title,
			String subTitle) {
		putEntry(context, "collections_" + mgName, id, title, subTitle, null);
	}

	public static void removeCollection(Context context, String mgName, String id) {
		context.getSharedPreferences("collections_" + mgName, Context.MODE_PRIVATE).edit()
				.remove(id).commit();
	}

	public static Map<String, Set<String>> getCollections(Context context, String mgName) {
		return getEntries(context, "collections_" + mgName);
	}

	/**
	 * Records that the article id was read now; reading it again moves it to the front.
	 */
	public static void addHistory(Context context, String mgName, String id, String title,
			String subTitle) {
		putEntry(context, "history_" + mgName, id, title, subTitle,
				String.valueOf(System.currentTimeMillis()));
	}

	public static Map<String, Set<String>> getHistory(Context context, String mgName) {
		return getEntries(context, "history_" + mgName);
	}

	private static void putEntry(Context context, String file, String id, String title,
			String subTitle, String time) {
		Set<String> set = new HashSet<String>();
		set.add(FLAG_TITLE + title);
		set.add(FLAG_SUBTITLE + subTitle);
		if (time != null)
			set.add(FLAG_TIME + time);
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putStringSet(id, set)
				.commit();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Set<String>> getEntries(Context context, String file) {
		Map<String, Set<String>> map = new HashMap<String, Set<String>>();
		SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		for (Map.Entry<String, ?> e : sp.getAll().entrySet()) {
			map.put(e.getKey(), (Set<String>) e.getValue());
		}
		return map;
	}

	/**
	 * Shows or hides a floating view with a fade. After a hide, animCallbackTypeClose closes every
	 * floating view and brings the logo back, animCallbackTypeGameBack hides them all
	 * (MainFloatView.gameBack()).
	 */
	public static void floatAnimation(final View view, int animType, final int callbackType) {
		if (animType == animTypeShow) {
			view.setAlpha(0f);
			view.animate().alpha(1f).setDuration(300);
			return;
		}
		view.animate().alpha(0f).setDuration(300).withEndAction(new Runnable() {
			public void run() {
				if (callbackType == animCallbackTypeClose) {
					MainFloatView.closeAllView();
					// closeAllView drops the database stacks; the reopened window needs them again
					MainFloatView.floatInformationBankCateList = new ArrayList<View>();
					MainFloatView.floatInformationBankDetaileList = new ArrayList<View>();
					MainService.context.sendBroadcast(new Intent(
							MainServiceReciever.CREATEVIEW_ACTION));
				} else if (callbackType == animCallbackTypeGameBack) {
					MainFloatView.gameBack();
				}
				// 视图之后可能被重新显示, 恢复不透明
				view.setAlpha(1f);
			}
		});
	}
}
