/*
 * Lists the locally saved game entries with their floating-window setting, split into an open tab
 * (type 0) and a closed tab (type 1), and lets the user pick entries in an edit mode and submit
 * them. onCreate builds the shared `apps` list by merging the saved JSON entries with per-package
 * preferences and installed-package data. It then hands the list and this activity to
 * `FloatManagerAdapter`. `cateType`, `isEdit` and `listAdapter` are shared between the tab switch,
 * the edit toggle and the select-all control. `changeCate` must tolerate a null adapter, because
 * onCreate calls it before the adapter exists.
 */
package com.brivolio.mobilegamedata;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.adapter.FloatManagerAdapter;
import com.brivolio.mobilegamedata.helper.StatisticsHelper;
import com.brivolio.mobilegamedata.pojo.App;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 悬浮窗管理类
 */
public class FloatManagerActivity extends Activity {
	/**
	 * Starts at -1 so the first `changeCate(0)` differs from it and styles the tabs. 0 is the open
	 * tab and 1 is the closed tab.
	 */
	int cateType = -1;
	/**
	 * True while the select-all and submit controls are shown. Only `showEdit` and `hideEdit`
	 * change it.
	 */
	boolean isEdit = false;
	/**
	 * Holds every entry for both tabs, and both tab counts are computed from it.
	 */
	ArrayList<App> apps;
	ListView list;
	FloatManagerAdapter listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_float_manager);
		findViewById(R.id.activity_float_manager_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// Runs before `listAdapter` is created, so only the tab styles and submit text change. The
		// adapter is then built below with `cateType` already 0.
		changeCate(0);
		findViewById(R.id.activity_float_manager_on).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						changeCate(0);
					}
				});
		findViewById(R.id.activity_float_manager_off).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						changeCate(1);
					}
				});
		findViewById(R.id.activity_float_manager_bt).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// One button toggles edit mode in both directions.
						if (isEdit) {
							hideEdit();
						} else {
							showEdit();
						}
					}
				});
		apps = new ArrayList<App>();
		try {
			// With no saved value the default "" is not valid JSON. The JSONException is caught
			// below, so `apps` stays empty and both counts show 0.
			JSONArray local = new JSONArray(getSharedPreferences("mgMainpage",
					MODE_PRIVATE).getString("local", ""));
			for (int i = 0; i < local.length(); i++) {
				JSONObject jobj = local.getJSONObject(i);
				// A package with no saved flag counts as open (default true).
				boolean windowset = getSharedPreferences("windowSetting",
						MODE_PRIVATE).getBoolean(jobj.optString("package_name"),
						true);
				App app = new App();
				app.setPackage_name(jobj.optString("package_name"));
				app.setMgName(jobj.optString("mg_name"));
				app.setDataVersion(jobj.optString("data_version"));
				app.setIsOpenFloat(windowset);
				// An entry whose package is not installed throws NameNotFoundException and is
				// skipped by `continue`, so it is neither listed nor counted.
				try {
					Drawable icon = getPackageManager().getApplicationIcon(
							app.getPackage_name());
					app.setAppIcon(icon);
					PackageInfo packageInfo = getPackageManager()
							.getPackageInfo(app.getPackage_name(), 0);
					String name = getPackageManager()
							.getApplicationLabel(packageInfo.applicationInfo)
							.toString();
					app.setApp_name(name);
				} catch (PackageManager.NameNotFoundException e) {
					continue;
				}
				// Last open time, or 0 when none was recorded for the package.
				app.setTime(getSharedPreferences("gameOpenTime",
						MODE_PRIVATE).getLong(
						app.getPackage_name(), 0));
				apps.add(app);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Counts are set once the list is complete, so the tab labels match what the adapter
		// shows.
		setOnOffCount();
		ListView lv = (ListView) findViewById(R.id.activity_float_manager_list);
		// The adapter gets the same list object, and `cateType`, which is 0 here after the earlier
		// `changeCate(0)`.
		listAdapter = new FloatManagerAdapter(getBaseContext(), cateType, apps,
				FloatManagerActivity.this);
		lv.setAdapter(listAdapter);
		ImageView all = (ImageView) findViewById(R.id.activity_float_manager_all_icon);
		// Tag 0 means not everything is selected and tag 1 means everything is; `selectAll` reads
		// it and `hideEdit` resets it.
		all.setTag(0);
		all.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectAll();
			}
		});

		findViewById(R.id.activity_float_manager_all_text).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						selectAll();

					}
				});
		TextView submit = (TextView) findViewById(R.id.activity_float_manager_submit);
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The adapter applies the selection first; `hideEdit` then leaves edit mode and
				// resets the select-all control.
				listAdapter.submit();
				hideEdit();
			}
		});
		StatisticsHelper.page(this, "客户端/悬浮窗管理页");
	}

	/**
	 * 编辑状态切换为普通状态
	 */
	public void hideEdit() {
		isEdit = false;
		((ImageView) findViewById(R.id.activity_float_manager_bt))
				.setImageResource(R.drawable.float_manager_bt_1);
		findViewById(R.id.activity_float_manager_all_icon).setVisibility(
				View.GONE);
		findViewById(R.id.activity_float_manager_all_text).setVisibility(
				View.GONE);
		findViewById(R.id.activity_float_manager_submit).setVisibility(
				View.GONE);
		// Needs listAdapter to be set. isEdit only turns true through the edit button, so
		// changeCate reaches this only after onCreate has built the adapter.
		listAdapter.edit(isEdit);
		// Resetting the tag and icon here makes every new edit session start with nothing
		// selected; `showEdit` does not touch them.
		ImageView all = (ImageView) findViewById(R.id.activity_float_manager_all_icon);
		all.setTag(0);
		all.setImageResource(R.drawable.float_manager_1);
		((TextView) findViewById(R.id.activity_float_manager_all_text))
				.setText("全选");
	}

	/**
	 * 普通状态切换为编辑状态
	 */
	public void showEdit() {
		// Relies on `hideEdit` having already reset the select-all state.
		isEdit = true;
		((ImageView) findViewById(R.id.activity_float_manager_bt))
				.setImageResource(R.drawable.float_manager_bt_2);
		findViewById(R.id.activity_float_manager_all_icon).setVisibility(
				View.VISIBLE);
		findViewById(R.id.activity_float_manager_all_text).setVisibility(
				View.VISIBLE);
		findViewById(R.id.activity_float_manager_submit).setVisibility(
				View.VISIBLE);
		listAdapter.edit(isEdit);
	}

	/**
	 * 改变列表类型
	 * 
	 * @param type
	 */
	public void changeCate(int type) {
		// Tapping the tab already shown does nothing, so edit mode is kept.
		if (cateType != type) {
			// Edit mode is left before switching, so a selection made on one tab is not carried to
			// the other.
			if (isEdit) {
				hideEdit();
			}
			TextView tv;
			TextView submit = (TextView) findViewById(R.id.activity_float_manager_submit);
			switch (type) {
			case 0:// 已开启
				tv = (TextView) findViewById(R.id.activity_float_manager_on);
				tv.setTextColor(Color.parseColor("#ffffff"));
				tv.setBackgroundResource(R.drawable.activity_float_manager_style1);
				tv = (TextView) findViewById(R.id.activity_float_manager_off);
				tv.setTextColor(Color.parseColor("#47a1e2"));
				tv.setBackgroundResource(R.drawable.activity_float_manager_style4);
				// On the open tab the submit action closes the selected entries; on the closed tab
				// it opens them.
				submit.setText("确定关闭");
				break;
			case 1:// 已关闭
				tv = (TextView) findViewById(R.id.activity_float_manager_on);
				tv.setTextColor(Color.parseColor("#47a1e2"));
				tv.setBackgroundResource(R.drawable.activity_float_manager_style2);
				tv = (TextView) findViewById(R.id.activity_float_manager_off);
				tv.setTextColor(Color.parseColor("#ffffff"));
				tv.setBackgroundResource(R.drawable.activity_float_manager_style3);
				submit.setText("确定开启");
				break;
			}
			cateType = type;
			// Null only during the first call from onCreate; later switches refresh the list in
			// place.
			if (listAdapter != null) {
				listAdapter.cateType = type;
				listAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * 设置计数
	 * 
	 * @param apps
	 */
	public void setOnOffCount(ArrayList<App> apps) {
		// Replaces the list reference used for counting and recounts. The adapter's list is not
		// changed here.
		this.apps = apps;
		setOnOffCount();

	}

	/**
	 * 设置计数
	 */
	public void setOnOffCount() {
		int onCount = 0, offCount = 0;
		// Example: flags true, false, true give "已开启 (2)" and "已关闭 (1)"; a null list gives 0 and
		// 0.
		if (apps != null)
			for (int i = 0; i < apps.size(); i++) {
				if (apps.get(i).getIsOpenFloat()) {
					onCount++;
				} else {
					offCount++;
				}
			}
		TextView tv = (TextView) findViewById(R.id.activity_float_manager_on);
		tv.setText("已开启 (" + onCount + ")");
		tv = (TextView) findViewById(R.id.activity_float_manager_off);
		tv.setText("已关闭 (" + offCount + ")");
	}

	/**
	 * 点击全选
	 * 
	 */
	public void selectAll() {
		ImageView all = (ImageView) findViewById(R.id.activity_float_manager_all_icon);
		TextView text = (TextView) findViewById(R.id.activity_float_manager_all_text);
		// Unboxes the tag set in onCreate or `hideEdit`; a tag that was never set would be null
		// and throw on unboxing.
		if ((int) all.getTag() == 0) {
			all.setTag(1);
			all.setImageResource(R.drawable.float_manager_2);
			text.setText("取消全选");
			listAdapter.selectAll(true);
		} else {
			all.setTag(0);
			all.setImageResource(R.drawable.float_manager_1);
			text.setText("全选");
			listAdapter.selectAll(false);
		}
	}

}
