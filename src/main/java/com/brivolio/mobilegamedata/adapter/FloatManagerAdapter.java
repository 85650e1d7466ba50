/*
 * Shows the installed apps of one tab, those with the floating window on (cateType 0) or off
 * (cateType 1), and lets the user tick rows to move them to the other side. edit(true) must come
 * first, or no ticks are shown. Ticks made by hand, by selectAll or by each bind all land in
 * checkMap, keyed by package name. submit then writes every checkMap entry to the "windowSetting"
 * preferences, rebuilds the app list from the "mgMainpage" cache and hands the new list to
 * FloatManagerActivity.setOnOffCount.
 */
package com.brivolio.mobilegamedata.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.FloatManagerActivity;
import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.pojo.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloatManagerAdapter extends BaseAdapter {

	Context context;
	/**
	 * Any value other than 0 or 1 makes getCount return 0, so no rows are drawn.
	 */
	public int cateType;// 0开启 1 关闭
	ArrayList<App> apps;
	/**
	 * Maps a package name to its tick state; false entries are kept, not removed, and submit
	 * writes them too.
	 */
	HashMap<String, Boolean> checkMap;
	public int onCount = 0;
	public int offCount = 0;
	FloatManagerActivity floatManagerActivity;
	private boolean isEdit = false;
	private boolean isSelectAll = false;

	public FloatManagerAdapter(Context context, int cateType,
			ArrayList<App> apps, FloatManagerActivity floatManagerActivity) {
		this.context = context;
		this.cateType = cateType;
		this.apps = apps;
		this.floatManagerActivity = floatManagerActivity;
		checkMap = new HashMap<String, Boolean>();
	}

	/**
	 * Leaving edit mode drops every tick and the select-all flag, so a later edit(true) starts
	 * with nothing ticked.
	 */
	public void edit(boolean isEdit) {
		this.isEdit = isEdit;
		if (!isEdit) {
			isSelectAll = false;
			checkMap.clear();
		}
		notifyDataSetChanged();
	}

	public void selectAll(boolean isSelectAll) {
		this.isSelectAll = isSelectAll;
		// Every app of this tab, drawn or not, takes the choice.
		for (App app : apps) {
			if (app.getIsOpenFloat() == (cateType == 0)) {
				checkMap.put(app.getPackage_name(), isSelectAll);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Counts only the apps matching this tab; e.g. flags [true, false, true] give 2 for
		// cateType 0 and 1 for cateType 1.
		int result = 0;
		if (cateType == 0) {
			for (int i = 0; i < apps.size(); i++) {
				if (apps.get(i).getIsOpenFloat() == true) {
					result++;
				}
			}
		} else if (cateType == 1) {
			for (int i = 0; i < apps.size(); i++) {
				if (apps.get(i).getIsOpenFloat() == false) {
					result++;
				}
			}
		}
		return result;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Maps the list position to the position-th matching app: with flags [true, false, true]
		// and cateType 0, position 1 skips index 1 and picks index 2.
		int count = 0;
		App app = null;
		if (cateType == 0) {
			for (int i = 0; i < apps.size(); i++) {
				if (apps.get(i).getIsOpenFloat() == true) {
					if (count == position) {
						app = apps.get(i);
						break;
					}
					count++;
				}
			}
		} else if (cateType == 1) {
			for (int i = 0; i < apps.size(); i++) {
				if (apps.get(i).getIsOpenFloat() == false) {
					if (count == position) {
						app = apps.get(i);
						break;
					}
					count++;
				}
			}
		}
		// A new row is inflated on every call; convertView is not reused.
		View v = LayoutInflater.from(context).inflate(
				R.layout.activity_float_manager_cell, null);

		ImageView iv = (ImageView) v
				.findViewById(R.id.activity_float_manager_cell_icon);
		iv.setImageDrawable(app.getAppIcon());

		TextView tv1 = (TextView) v
				.findViewById(R.id.activity_float_manager_cell_text1);
		tv1.setText(app.getApp_name());

		TextView tv2 = (TextView) v
				.findViewById(R.id.activity_float_manager_cell_text2);
		// The last launch time comes from "gameOpenTime", keyed by package name, with 0 when none
		// is stored.
		SharedPreferences openTimeSp = context.getSharedPreferences(
				"gameOpenTime", Activity.MODE_PRIVATE);
		tv2.setText(UtilTools.timeToStringWithDiffer(
				"近期",
				openTimeSp.getLong(app.getPackage_name(), 0)) + "启动");

		final ImageView check = (ImageView) v
				.findViewById(R.id.activity_float_manager_cell_check);
		if (isEdit == true) {
			check.setVisibility(View.VISIBLE);

			// Each bind takes this row's tick from checkMap, which selectAll and the ticks made by
			// hand fill, so a rebuilt row keeps it.
			if (Boolean.TRUE.equals(checkMap.get(app.getPackage_name()))) {
				// The tag (1 ticked, 0 not) is what checkOnClick reads to toggle, and writing the
				// state back puts even unticked drawn rows into checkMap as false.
				check.setTag(1);
				checkMap.put(app.getPackage_name(), true);
				check.setImageResource(R.drawable.float_manager_2);
			} else {
				check.setTag(0);
				checkMap.put(app.getPackage_name(), false);
				check.setImageResource(R.drawable.float_manager_1);
			}
			check.setOnClickListener(new checkOnClick(app.getPackage_name()));
		} else {
			v.findViewById(R.id.activity_float_manager_cell_check)
					.setVisibility(View.GONE);
		}
		return v;
	}

	/**
	 * Flips the tag, the checkMap entry and the image together, so the row and the map agree; it
	 * relies on the Integer tag that getView sets before attaching it.
	 */
	public class checkOnClick implements View.OnClickListener {
		String packageName;

		public checkOnClick(String packageName) {
			this.packageName = packageName;
		}

		@Override
		public void onClick(View v) {
			ImageView check = (ImageView) v;
			if ((Integer) check.getTag() == 0) {
				check.setTag(1);
				checkMap.put(packageName, true);
				check.setImageResource(R.drawable.float_manager_2);
			} else if ((Integer) check.getTag() == 1) {
				check.setTag(0);
				checkMap.put(packageName, false);
				check.setImageResource(R.drawable.float_manager_1);
			}

		}
	}

	/**
	 * A tick means move to the other tab: on the open tab a ticked app is stored false and an
	 * unticked one true, while on the closed tab the value is stored as is.
	 */
	public void submit() {
		Iterator<Map.Entry<String, Boolean>> iter = checkMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Boolean> entry = iter.next();
			if (cateType == 0) {
				context.getSharedPreferences("windowSetting",
						Activity.MODE_PRIVATE)
						.edit()
						.putBoolean(entry.getKey(), !entry.getValue()).commit();
			} else if (cateType == 1) {
				context.getSharedPreferences("windowSetting",
						Activity.MODE_PRIVATE)
						.edit()
						.putBoolean(entry.getKey(), entry.getValue()).commit();
			}
		}
		// The list is replaced, not edited, so FloatManagerActivity gets the new one through
		// setOnOffCount below.
		apps = new ArrayList<App>();
		try {
			// With no "local" value, the empty string fails to parse, the JSONException is caught
			// and the list stays empty.
			JSONArray local = new JSONArray(context.getSharedPreferences(
					"mgMainpage", Activity.MODE_PRIVATE).getString("local", ""));
			for (int i = 0; i < local.length(); i++) {
				JSONObject jobj = local.getJSONObject(i);
				// An app with no stored setting counts as open, since the default is true.
				boolean windowset = context.getSharedPreferences(
						"windowSetting", Activity.MODE_PRIVATE).getBoolean(
						jobj.optString("package_name"), true);
				App app = new App();
				app.setPackage_name(jobj.optString("package_name"));
				app.setMgName(jobj.optString("mg_name"));
				app.setDataVersion(jobj.optString("data_version"));
				app.setIsOpenFloat(windowset);
				String name = "";
				Drawable icon = null;
				// 获取已安装程序名称、图标
				try {
					icon = context.getPackageManager().getApplicationIcon(
							app.getPackage_name());
					app.setAppIcon(icon);
					PackageInfo packageInfo = context.getPackageManager()
							.getPackageInfo(app.getPackage_name(), 0);
					name = context
							.getPackageManager()
							.getApplicationLabel(packageInfo.applicationInfo)
							.toString();
					app.setApp_name(name);
				} catch (PackageManager.NameNotFoundException e1) {
					// Packages that are not installed are skipped, so they appear in neither tab.
					continue;
				}
				apps.add(app);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
		floatManagerActivity.setOnOffCount(apps);
	}

}
