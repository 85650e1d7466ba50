/*
 * Lists apps with logo, name and a relative update time. Tapping a row opens that app's zone
 * through OpenZoneOnClick, keyed by its mgName. A new cell is built for every position requested.
 */
package com.brivolio.mobilegamedata.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.Listener.OpenZoneOnClick;
import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.pojo.App;

import java.util.ArrayList;

public class StrategyUpdateListAdapter extends BaseAdapter {
	Context context;
	ArrayList<App> arr;

	/**
	 * The given list reference is stored and read on every call, so it must be non-null, and the
	 * adapter must be notified after the list changes.
	 */
	public StrategyUpdateListAdapter(Context context, ArrayList<App> arr) {
		this.context = context;
		this.arr = arr;
	}

	@Override
	public int getCount() {
		return arr.size();
	}

	@Override
	public Object getItem(int index) {
		return index;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		// Each call inflates a new cell, and convertView is ignored.
		View view = LayoutInflater.from(context).inflate(
				R.layout.activity_strategy_update_cell, null);
		SmartImageView imageview = (SmartImageView) view
				.findViewById(R.id.activity_strategy_update_cell_icon);
		imageview.setImageUrl(arr.get(position).getLogo());
		TextView text1 = (TextView) view.findViewById(R.id.activity_strategy_update_cell_text1);
		text1.setText(arr.get(position).getApp_name());
		
		TextView text2 = (TextView) view.findViewById(R.id.activity_strategy_update_cell_text2);
		// The time line is always shown, even when the time is 0, unlike the zone list adapter,
		// which hides it in that case.
		text2.setText(UtilTools.timeToStringWithDiffer("近期",
				arr.get(position).getTime()) + "更新");
		view.setOnClickListener(new OpenZoneOnClick(context,arr.get(position).getMgName()));
		return view;
	}
}
