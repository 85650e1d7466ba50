/*
 * Builds the settings overlay for the game in front. It shows an offline-package entry only when
 * that game's stored data version is non-empty. It toggles MainService.xuanfu with a matching
 * icon, opens feedback, and checks for an app update against the installed versionCode. Back and
 * close lead to the main float view or hide the overlay. The overlay it replaces is removed 300 ms
 * after this one is added.
 */
package com.brivolio.mobilegamedata.floatview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.Listener.FeedBackClick;
import com.brivolio.mobilegamedata.Listener.OnDownLoadClick;
import com.brivolio.mobilegamedata.UpdateRunnable;
import com.brivolio.mobilegamedata.helper.StatisticsHelper;
import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.service.MainService;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class FloatSettingView {

  @SuppressWarnings("deprecation")
  public FloatSettingView(final View view) {
    StatisticsHelper.floatView(MainService.context, MainService.mgName, "showSetting");
    StatService.onEvent(MainService.context, "showSetting", MainService.curr_AppName, 1);
    final View settingView = LayoutInflater.from(MainService.context).inflate(R.layout.float_setting_view, null);
    MainFloatView.floatSettingView = settingView;

    // 离线包
    String dataVersion = getDataVersionByPackageName(MainService.context, MainService.curr_task);
    // Null comes from a missing match or unparsable data, and "" from a matched entry without
    // data_version. Either one hides the offline entry.
    if (dataVersion == null || dataVersion.equals("")) {
      settingView.findViewById(R.id.float_setting_offline).setVisibility(View.GONE);
    } else {
      settingView.findViewById(R.id.float_setting_offline).setOnClickListener(
          new OnDownLoadClick(dataVersion, MainService.mgName));
    }

    ImageView serviceBT = (ImageView) settingView.findViewById(R.id.float_setting_bt_service);
    // off1 shows while xuanfu is true. Each click flips the flag and the icon together, so the two
    // stay in step.
    if (MainService.xuanfu) {
      serviceBT.setImageResource(R.drawable.off1);
    } else {
      serviceBT.setImageResource(R.drawable.off0);
    }
    serviceBT.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        if (MainService.xuanfu) {
          ((ImageView) arg0).setImageResource(R.drawable.off0);
          MainService.xuanfu = false;
        } else {
          ((ImageView) arg0).setImageResource(R.drawable.off1);
          MainService.xuanfu = true;
        }
      }
    });

    // 反馈
    RelativeLayout feed = (RelativeLayout) settingView.findViewById(R.id.float_setting_feedback);
    feed.setOnClickListener(new FeedBackClick(settingView, true, 1));

    // 更新
    settingView.findViewById(R.id.float_setting_update).setOnClickListener(new View.OnClickListener() {
      @SuppressLint("HandlerLeak")
      @Override
      public void onClick(View v) {
        // A network state of 0 gets the no-network toast and no request.
        if (UtilTools.checkNetworkInfo(MainService.context) == 0) {
          Toast.makeText(MainService.context, MainService.context.getString(R.string.no_network), Toast.LENGTH_SHORT)
              .show();
        } else {
          // The Handler is created inside onClick on the UI thread, so handleMessage runs there
          // and may show toasts or start activities. UpdateRunnable receives the installed
          // versionCode for comparison.
          new Thread(new UpdateRunnable("http://mgd.data.gamesite.example/version/?channel=3", new Handler() {
            @Override
            public void handleMessage(Message msg) {
              super.handleMessage(msg);
              // A positive msg.what opens the download page. Zero or a negative value reports no
              // update.
              if (msg.what > 0) {
                // 有新版本，打开下载页面
                Uri uri = Uri.parse("https://www.portal.example/detail/glzsb?from=app");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK is required because the activity is started from the service context,
                // not from an activity.
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainService.context.startActivity(it);
              } else {
                Toast.makeText(MainService.context, "没有更新", Toast.LENGTH_LONG).show();
              }
            }
          }, MainService.context, getCurrentVersion())).start();
        }
      }
    });

    ImageView back = (ImageView) settingView.findViewById(R.id.float_setting_bottom_bt_back);
    back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        UtilTools.viewCannotQuicklyClick(arg0);
        new MainFloatView(settingView, false);
      }
    });

    ImageView close = (ImageView) settingView.findViewById(R.id.float_setting_bottom_bt_close);
    close.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        UtilTools.viewCannotQuicklyClick(arg0);
        UtilTools.floatAnimation(settingView, UtilTools.animTypeHide, UtilTools.animCallbackTypeGameBack);
      }
    });

    MainService.addView(settingView, false);

    // The same delayed removal as in the list overlay: the new view is already added when the old
    // one is removed. Errors from removeView are dropped.
    final Timer timer = new Timer();
    timer.schedule(new TimerTask() {
      public void run() {
        timer.cancel(); // its one task has run: the thread ends
        try {
          MainService.mWindowManager.removeView(view);
        } catch (Exception e) {
        }
      }
    }, 300);
  }

  /**
   * Returns the data_version of the first "local" entry whose package_name matches. optString
   * gives "" when that key is absent. The result is null when nothing matches or the stored
   * string, "" by default, cannot be parsed.
   */
  private String getDataVersionByPackageName(Context context, String packageName) {
    String localStr = context.getSharedPreferences("mgMainpage", Context.MODE_PRIVATE).getString("local", "");
    try {
      JSONArray local = new JSONArray(localStr);
      for (int i = 0; i < local.length(); i++) {
        JSONObject jobj = local.getJSONObject(i);
        if (packageName.equals(jobj.optString("package_name"))) {
          return jobj.optString("data_version");
        }
      }
    } catch (JSONException e) {
    }
    return null;
  }

  /*
   * 版本信息
   */
  private int getCurrentVersion() {
    // Stays 0 if the own package cannot be found, and that 0 is then sent to the update check.
    int currentVersionCode = 0;
    PackageManager manager = MainService.context.getPackageManager();
    PackageInfo info;
    try {
      info = manager.getPackageInfo(MainService.context.getPackageName(), 0);
      currentVersionCode = info.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return currentVersionCode;
  }
}
