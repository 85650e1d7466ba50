/*
 * Sets up the app's main screen. On creation it copies an optional manifest meta-data value into
 * preferences, makes sure the mgdata folder has a .nomedia marker, may start two background
 * services, and starts a version check whose result is saved as a preference flag. It then builds
 * a three-tab host, and each tab change swaps one of three fragments in or out of a shared
 * container. At most once per calendar day it fills a message-center dialog from preferences,
 * settings-package activities and other installed apps, and shows it only if at least one item was
 * counted. The dialog's click listeners write hide flags into the same "messageCenter"
 * preferences, which decide what shows next time.
 */
package com.brivolio.mobilegamedata;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.pojo.App;
import com.brivolio.mobilegamedata.service.DataService;
import com.brivolio.mobilegamedata.service.MainService;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Lint checks for newer APIs and locale-less date formatting are turned off for the whole class,
 * so calls such as the version-dependent settings intent below are not flagged.
 */
@SuppressLint({ "NewApi", "SimpleDateFormat" })
public class MainActivity extends FragmentActivity {
	
	// Extra key that carries the package name to the settings details screen on API levels below
	// 8.
	private static final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";
	// Extra key used instead of the one above when the API level is exactly 8.
	private static final String APP_PKG_NAME_22 = "pkg";
	private static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
	private static final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";
	private static final String SCHEME = "package";
	ImageView imgopen;
	ListView listview;
	// These three flags are static, so their values belong to the process and are shared by every
	// instance of this activity.
	public static boolean isLoading = false;
	public static int page = 1;
	public static boolean isFirst= true;
	TextView anzhuang, tuijian;
	ListView xiazai;
	ArrayList<App> appAzList;
	List<App> appTuijianList;
	View messageCenterFloatManager ;
	View messageCenterBindBoot ;
	Dialog alertDialog = null;
    @SuppressLint({ "HandlerLeak", "InlinedApi" })
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isFirst is static, so every new activity instance sets it back to true, even if the
        // process already ran.
        isFirst=true;

		try {
			ApplicationInfo appInfo = this.getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			// Without the ExtMgName meta-data nothing is stored, and readers fall back to "".
			if (appInfo.metaData != null && appInfo.metaData.get("ExtMgName") != null) {
				String msg = appInfo.metaData.get("ExtMgName").toString();
				this.getSharedPreferences("ext", Context.MODE_PRIVATE).edit()
						.putString("mgName", msg).commit();
			}
		} catch (NameNotFoundException e) {
		}
		// 如果没有.nomedia文件 则创建
		try {
			// The folder and the marker file come from the same app file path, so the marker
			// always lands inside the folder that mkdirs creates.
			File mgdataFolder = new File(UtilTools.getAppFilePath(this,
					"mgdata"));
			// A .nomedia file tells the Android media scanner to skip this folder, so files kept
			// under mgdata do not show up in gallery or music apps.
			File f = new File(UtilTools.getAppFilePath(this, "mgdata"), ".nomedia");
			if (!f.exists()) {
				if(!mgdataFolder.exists())
					mgdataFolder.mkdirs();
				// The folder is created first because createNewFile throws IOException when the
				// parent directory does not exist; that failure is only logged.
				f.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The services start only when UtilTools.isStartService returns true.
		if (UtilTools.isStartService(this)) {
			startService(new Intent(this, MainService.class));
			startService(new Intent(this, DataService.class));
		}
		// The handler is created on the main thread, so handleMessage runs only after onCreate
		// returns. The needUpdate flag read further down therefore holds the result from an
		// earlier run, not from this check.
		new Thread(new UpdateRunnable(
				"http://data.example/version/?channel=3", new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// Any positive what value counts as "update available"; zero or a negative
						// value clears the flag.
						if (msg.what > 0) {
							getSharedPreferences("needUpdate",
									Context.MODE_PRIVATE).edit()
									.putBoolean("needUpdate", true).commit();
						} else {
							getSharedPreferences("needUpdate",
									Context.MODE_PRIVATE).edit()
									.putBoolean("needUpdate", false).commit();
						}
					}
				}, this, getCurrentVersion())).start();
        // requestWindowFeature must be called before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_activity);
        final TabHost tabHost = (TabHost) findViewById(R.id.main_activity_tabhost);
		final ImageView tab1 = new ImageView(this);
        tab1.setScaleType(ScaleType.FIT_XY);
        // Each visible tab image is half the display width by 60dp tall; for example, a
        // 1080-pixel-wide display gives two 540-pixel tabs.
        tab1.setLayoutParams(new LayoutParams(UtilTools.getDefaultDisplayWidth(getWindowManager())/2, UtilTools.dipTopx(this, 60)));
		tab1.setImageResource(R.drawable.footer_left1);
		ImageView tab2 = new ImageView(this);
        // The middle tab's own indicator has zero size, so it is invisible; the layout's scan
        // image at main_activity_tab_scan stands in for it and selects tab index 1 when tapped.
        tab2.setLayoutParams(new LayoutParams(0, 0));
        final ImageView realTab2 = (ImageView) findViewById(R.id.main_activity_tab_scan);
        realTab2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                tabHost.setCurrentTab(1);
            }
        });
		final ImageView tab3 =  new ImageView(this);
		tab3.setScaleType(ScaleType.FIT_XY);
		tab3.setLayoutParams(new LayoutParams(UtilTools.getDefaultDisplayWidth(getWindowManager())/2, UtilTools.dipTopx(this, 60)));
        tab3.setImageResource(R.drawable.footer_right1);
        tabHost.setup();
        // The listener is installed before any tab is added, so when TabHost makes the first added
        // tab current it fires and creates the local-games fragment.
        tabHost.setOnTabChangedListener(new OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {

				FragmentManager fm = getSupportFragmentManager();

				MainActivityLocalGames fragment1 = (MainActivityLocalGames) fm
						.findFragmentByTag("MainActivityLocalGames");
				MainActivityScan fragment2 = (MainActivityScan) fm
						.findFragmentByTag("MainActivityScan");
				MainActivityZone fragment3 = (MainActivityZone) fm
						.findFragmentByTag("MainActivityZone");

				// Every fragment found is detached, and then only the one matching tabId is
				// attached or added, so the container shows exactly one tab's content.
				FragmentTransaction ft = fm.beginTransaction();

				if (fragment1 != null) {
					ft.detach(fragment1);
				}
				if (fragment2 != null) {
					ft.detach(fragment2);
				}
				if (fragment3 != null) {
					ft.detach(fragment3);
				}

				// All three images are reset to their unselected drawables, and then only the
				// chosen tab switches to its highlighted "2" variant.
				tab1.setImageResource(R.drawable.footer_left1);
				realTab2.setImageResource(R.drawable.footer_middle1);
				tab3.setImageResource(R.drawable.footer_right1);

				// Tab ids are matched against the same strings used as spec tags and fragment
				// tags, ignoring case.
				if (tabId.equalsIgnoreCase("MainActivityLocalGames")) {
					tab1.setImageResource(R.drawable.footer_left2);

					// A fragment is added only the first time its tab is shown; after that it is
					// re-attached, so the same instance is reused.
					if (fragment1 == null) {
						ft.add(R.id.realtabcontent,
								new MainActivityLocalGames(),
								"MainActivityLocalGames");
					} else {
						ft.attach(fragment1);
					}

				} else if (tabId.equalsIgnoreCase("MainActivityScan")) {
					realTab2.setImageResource(R.drawable.footer_middle2);
					if (fragment2 == null) {
						ft.add(R.id.realtabcontent,
								new MainActivityScan(),
								"MainActivityScan");
					} else {
						ft.attach(fragment2);
					}

				} else if (tabId.equalsIgnoreCase("MainActivityZone")) {
					tab3.setImageResource(R.drawable.footer_right2);
					if (fragment3 == null) {
						ft.add(R.id.realtabcontent,
								new MainActivityZone(),
								"MainActivityZone");
					} else {
						ft.attach(fragment3);
					}

				}
				ft.commit();

			}
		});

       
        TabSpec spec1 = tabHost.newTabSpec("MainActivityLocalGames");  // Create a new TabSpec using tab host
        spec1.setIndicator(tab1);
        // DummyTabContent fills the TabHost content slot, while the real screens live in
        // realtabcontent and are managed by the fragment transactions above.
        spec1.setContent(new DummyTabContent(getBaseContext()));
        tabHost.addTab(spec1);

        TabSpec spec2 = tabHost.newTabSpec("MainActivityScan");
        spec2.setIndicator(tab2);
        spec2.setContent(new DummyTabContent(getBaseContext()));
        tabHost.addTab(spec2);

        TabSpec spec3 = tabHost.newTabSpec("MainActivityZone");
        spec3.setIndicator(tab3);
        spec3.setContent(new DummyTabContent(getBaseContext()));
        tabHost.addTab(spec3);


		// messageCount counts the dialog items that are made active; the dialog opens only if it
		// ends up above zero.
		int messageCount = 0 ;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
		String today = formatter.format(new java.util.Date(System
				.currentTimeMillis()));
		String openTime = getSharedPreferences("messageCenter",
				Context.MODE_PRIVATE).getString("openTime", "");
		// openTime holds the last day, as a year-month-day string, on which the dialog was shown.
		// A launch on that same day skips the whole dialog block.
		if (!openTime.equals(today)) {
			LayoutInflater factory = LayoutInflater.from(this);
			View messageCenterView = factory.inflate(R.layout.dia_layout, null);

			// This local dialog shadows the alertDialog field, which stays null; the close
			// listener gets this local instance.
			Dialog alertDialog = new AlertDialog.Builder(this)
					.setView(messageCenterView).create();
			Window window = alertDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			window.setAttributes(lp);
			// 这句话设这个控件的xy轴
			window.setGravity(Gravity.CENTER);

			messageCenterFloatManager = messageCenterView
					.findViewById(R.id.message_center_float_manager);
			messageCenterBindBoot = messageCenterView
					.findViewById(R.id.message_center_bind_boot);

			// The float-manager and boot-binding items are considered only when the build brand
			// equals this exact, case-sensitive string; on other devices both rows are hidden.
			if(android.os.Build.BRAND.equals("Xiaomi")){
				boolean hideFloatManager = getSharedPreferences("messageCenter",
						Context.MODE_PRIVATE).getBoolean("hideFloatManager", false);
				// The float-manager item counts until the user chooses to hide it through
				// StartFloat's confirmation, which sets hideFloatManager.
				if (!hideFloatManager) {
					messageCount++;
					messageCenterView.findViewById(R.id.message_center_float_manager_bt)
							.setOnClickListener(new StartFloat());
				} else {
					messageCenterFloatManager.setVisibility(View.GONE);
				}
				boolean hideBindBoot = getSharedPreferences("messageCenter",
						Context.MODE_PRIVATE).getBoolean("hideBindBoot", false);
				if (!hideBindBoot) {
					Boolean isHave = false;
					PackageManager pm = getPackageManager();
					try {
						// The settings package's launcher activities are searched for the
						// background applications manager. If the settings package is not found,
						// the exception leaves isHave false and the row is hidden.
						PackageInfo pi = pm.getPackageInfo(APP_DETAILS_PACKAGE_NAME, 0);
						Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
						resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						resolveIntent.setPackage(pi.packageName);
						List<ResolveInfo> apps = pm.queryIntentActivities(
								resolveIntent, 0);
						for (ResolveInfo ri : apps) {
							if (ri != null) {
								String className = ri.activityInfo.name;
								if (className
										.equals("com.android.settings.BackgroundApplicationsManager")) {
									isHave = true;
									break;
								}
							}
						}
					} catch (NameNotFoundException e) {

					}
					if (isHave) {
						messageCount++;
						messageCenterView.findViewById(R.id.message_center_bind_boot_bt)
								.setOnClickListener(new ShezhiFloat());
					} else {
						messageCenterBindBoot.setVisibility(View.GONE);
					}
				} else {
					messageCenterBindBoot.setVisibility(View.GONE);
				}
				
			}else{
				messageCenterFloatManager.setVisibility(View.GONE);
				messageCenterBindBoot.setVisibility(View.GONE);
			}

			// This flag is written by the version-check handler above, and on first install it
			// defaults to false.
			boolean needUpdate = getSharedPreferences("needUpdate",
					Context.MODE_PRIVATE).getBoolean("needUpdate", false);
			if (needUpdate) {
				messageCenterView.findViewById(R.id.message_center_update_bt)
						.setOnClickListener(new OnClickListener() {
							public void onClick(View arg0) {
								Uri uri = Uri.parse("https://download.example/detail/app?from=app");
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						        startActivity(it);
							}
						});
				messageCount++;
				messageCenterView.findViewById(R.id.message_center_update)
						.setVisibility(View.VISIBLE);
			} else {
				messageCenterView.findViewById(R.id.message_center_update)
						.setVisibility(View.GONE);
			}

			// Other installed apps are listed only when no ExtMgName meta-data was stored at the
			// top of onCreate.
			String mgName = getSharedPreferences("ext", Context.MODE_PRIVATE)
					.getString("mgName", "");
			if (mgName.equals("")) {
				ArrayList<PackageInfo> packs = UtilTools.extMGDApp(this);
				int extMGDAppCount = packs.size();
				if (extMGDAppCount > 0) {
					messageCenterView.findViewById(R.id.message_center_remove_ext_title)
							.setVisibility(View.VISIBLE);
					LinearLayout ll = (LinearLayout) messageCenterView
							.findViewById(R.id.message_center_content);
					// Each listed package adds one row and one to messageCount; for example, an
					// update flag plus two packages gives a count of 3.
					for (int i = 0; i < extMGDAppCount; i++) {
						messageCount++;
						ll.addView(createMessageCenterRemoveExtView(packs.get(i)));
					}
				}
			}
			if (messageCount > 0) {
				alertDialog.show();
				// openTime is saved only when the dialog is actually shown. When no item counts,
				// the check runs again on the next launch that day.
				getSharedPreferences("messageCenter", Context.MODE_PRIVATE)
						.edit().putString("openTime", today).commit();
				messageCenterView.findViewById(R.id.message_center_close)
						.setOnClickListener(new CloseFloat(alertDialog));
			}

		}

	}

    // Builds one dialog row for a package: a weighted label with its app name, and a remove icon
    // that starts that package's uninstall screen.
    private View createMessageCenterRemoveExtView(final PackageInfo pi) {
		final LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		// The row is 45dp tall and fills the width, with 5dp margins on every side.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				UtilTools.dipTopx(this, 45));
		lp.setMargins(UtilTools.dipTopx(this, 5),
				UtilTools.dipTopx(this, 5), UtilTools.dipTopx(this, 5),
				UtilTools.dipTopx(this, 5));
		ll.setBackgroundResource(R.drawable.dia_layout_cell_bg);
		ll.setLayoutParams(lp);

		TextView tv1 = new TextView(this);
		LinearLayout.LayoutParams tv1lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Weight 1 lets the label take all width the fixed 15x18dp icon leaves over.
		tv1lp.weight = 1;
		tv1.setLayoutParams(tv1lp);
		tv1.setPadding(UtilTools.dipTopx(this, 5),
				UtilTools.dipTopx(this, 5), UtilTools.dipTopx(this, 5),
				UtilTools.dipTopx(this, 5));
		tv1.setGravity(Gravity.CENTER_VERTICAL);

		tv1.setText(getPackageManager().getApplicationLabel(pi.applicationInfo)
				.toString());
		tv1.setTextColor(Color.parseColor("#666666"));
		ll.addView(tv1);

		ImageView iv = new ImageView(this);
		LinearLayout.LayoutParams ivll = new LinearLayout.LayoutParams(
				UtilTools.dipTopx(this, 15),
				UtilTools.dipTopx(this, 18));
		ivll.rightMargin = UtilTools.dipTopx(this, 10);
		ivll.gravity = Gravity.CENTER_VERTICAL;
		iv.setLayoutParams(ivll);

		iv.setScaleType(ScaleType.FIT_XY);
		iv.setImageResource(R.drawable.message_center_remove);
		ll.addView(iv);

		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The row is hidden as soon as the icon is tapped, before the system uninstall
				// screen opens, whether or not the uninstall completes.
				ll.setVisibility(View.GONE);
				Uri packageURI = Uri.parse("package:" + pi.packageName);
				Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,
						packageURI);
				startActivity(uninstallIntent);

			}
		});

		return ll;

	}

	// When the activity pauses, it stores the top of the visible window frame as the status bar
	// height; any exception is ignored, and the earlier stored value stays.
	@Override
	protected void onPause() {
		super.onPause();
		try {
			Rect r = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
			getSharedPreferences("statusBarHeight", Context.MODE_PRIVATE)
					.edit().putInt("statusBarHeight", r.top).commit();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

    // Dismisses the dialog handed in at construction; it is bound to the message-center dialog's
    // close button.
    class CloseFloat implements View.OnClickListener {
        Dialog dia;
        public CloseFloat(Dialog dia) {
            this.dia = dia;
        }
        @Override
        public void onClick(View v) {
            dia.dismiss();
        }
    }

    // Shows a confirm dialog and opens this app's system details screen in the same click.
    // Confirming sets hideFloatManager and hides the row for good.
    class StartFloat implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    MainActivity.this);
            builder.setMessage("是否要隐藏悬浮窗设置?").setCancelable(false)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("隐藏", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            getSharedPreferences("messageCenter", Context.MODE_PRIVATE)
                                    .edit()
                                    .putBoolean("hideFloatManager", true)
                                    .commit();
                            messageCenterFloatManager
                                    .setVisibility(View.GONE);
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            showInstalledAppDetails(MainActivity.this,
                    getPackageName());
        }
    }

    // Repeats the launcher-activity search from onCreate. Only when it finds the background
    // applications manager does it open it and offer to hide the boot-binding item.
    class ShezhiFloat implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            PackageManager pm = getPackageManager();
            try {
                PackageInfo pi = pm.getPackageInfo(
                        APP_DETAILS_PACKAGE_NAME, 0);
                Intent resolveIntent = new Intent(Intent.ACTION_MAIN,
                        null);
                resolveIntent
                        .addCategory(Intent.CATEGORY_LAUNCHER);
                resolveIntent.setPackage(pi.packageName);
                List<ResolveInfo> apps = pm.queryIntentActivities(
                        resolveIntent, 0);
                for (ResolveInfo ri : apps) {
                    if (ri != null) {
                        String className = ri.activityInfo.name;
                        if (className
                                .equals("com.android.settings.BackgroundApplicationsManager")) {
                            Intent intent = new Intent(
                                    Settings.ACTION_DATA_ROAMING_SETTINGS);
                            // The explicit component decides which activity starts; the loop
                            // breaks after the first match.
                            ComponentName cName = new ComponentName(
                                    APP_DETAILS_PACKAGE_NAME,
                                    className);
                            intent.setComponent(cName);
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    MainActivity.this);
                            builder.setMessage("是否要隐藏开机启动设置?")
                                    .setCancelable(false)
                                    .setNegativeButton("取消", null)
                                    .setPositiveButton(
                                            "隐藏",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int id) {
                                                    // hideBindBoot set here makes onCreate hide this row
                                                    // on later launches without running the search.
                                                    getSharedPreferences(
                                                            "messageCenter",
                                                            Context.MODE_PRIVATE)
                                                            .edit()
                                                            .putBoolean(
                                                                    "hideBindBoot",
                                                                    true)
                                                            .commit();
                                                    messageCenterBindBoot
                                                            .setVisibility(View.GONE);
                                                }
                                            });
                            AlertDialog alert = builder
                                    .create();
                            alert.show();
                            startActivity(intent);
                            break;
                        }

                    }
                }
            } catch (NameNotFoundException e) {

            }

        }
    }


	/**
	 * 打开系统的应用详情界面
	 */

	public static void showInstalledAppDetails(Context context,
			String packageName) {
		// From API 9 on, the public details action with a package URI is used. Below that, an
		// explicit settings component is used with a version-specific extra key; for example, API
		// 8 puts the package name under "pkg".
		Intent intent = new Intent();
		final int apiLevel = Build.VERSION.SDK_INT;
		if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) {
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts(SCHEME, packageName, null);
			intent.setData(uri);
		} else {
			final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? APP_PKG_NAME_22
					: APP_PKG_NAME_21);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName(APP_DETAILS_PACKAGE_NAME,
					APP_DETAILS_CLASS_NAME);
			intent.putExtra(appPkgName, packageName);
		}
		context.startActivity(intent);
	}

	// Returns this app's versionCode, or 0 if the package lookup fails; the value is passed to the
	// version check in onCreate.
	private int getCurrentVersion() {
		int version = 0;
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			version = info.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

}
