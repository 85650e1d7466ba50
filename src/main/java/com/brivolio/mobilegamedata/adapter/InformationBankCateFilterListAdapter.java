/*
 * Shows the "filters" array of "result" as rows, marking the one whose "id" equals
 * "result.filter", using the given context and the float_filter_list_cell layout. Each row's click
 * handler gets the context, activity and mgName handed to the constructor. Bad JSON gives 0 rows
 * or an unfilled row.
 */
package com.brivolio.mobilegamedata.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.Listener.OpenInformationBankCateOnClick;
import com.brivolio.mobilegamedata.Listener.OpenInformationBankDetailOnClick;

import org.json.JSONObject;

public class InformationBankCateFilterListAdapter extends BaseAdapter {
	Context context;
	String mgName;
	JSONObject jsonObj;
	Activity act;
	String informationBankCateName;

	public InformationBankCateFilterListAdapter(Context context,
			Activity act, String mgName, JSONObject obj,
			String informationBankCateName) {
		this.context = context;
		this.mgName = mgName;
		this.jsonObj = obj;
		this.act = act;
		this.informationBankCateName = informationBankCateName;
	}

	@Override
	public int getCount() {
		int result = 0;
		// The count is 0 when "result" or "filters" is absent, because the exception is swallowed.
		try {
			result = jsonObj.getJSONObject("result").getJSONArray("filters")
					.length();
		} catch (Exception e) {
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
		// Any JSON failure ends the method early and returns convertView as passed in, which may
		// be null or a recycled row.
		try {
			JSONObject jobj = jsonObj.getJSONObject("result")
					.getJSONArray("filters").getJSONObject(position);
			convertView = LayoutInflater.from(context).inflate(
					R.layout.float_filter_list_cell, null);
			TextView text = (TextView) convertView
					.findViewById(R.id.float_filter_list_cell_text);
			text.setText(jobj.getString("name"));
			// The selected row is the one whose "id" string equals "result.filter"; others hide
			// the marker but keep its space.
			if (jsonObj.getJSONObject("result").optString("filter")
					.equals(jobj.optString("id"))) {
				convertView.findViewById(R.id.float_filter_list_cell_select)
						.setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.float_filter_list_cell_select)
						.setVisibility(View.INVISIBLE);
			}
			// The first non-empty key among action, id and suit_detaile_id picks the handler. id
			// and suit_detaile_id go in different argument slots, with the other one null, and
			// rows with none of the three stay unclickable.
			if (!jobj.optString("action", "").equals("")) {
				// 如果有action、点击后跳转到专区
				convertView.setOnClickListener(new OpenInformationBankCateOnClick(context,act,
						mgName,jobj.getString("action"),informationBankCateName));
			} else if (!jobj.optString("id", "").equals("")) {
				// 如果没有action点击后跳转到详情
				convertView.setOnClickListener(new OpenInformationBankDetailOnClick(context,act,mgName,jobj.optString("id")
						,informationBankCateName,null));
			} else if (!jobj.optString("suit_detaile_id", "").equals("")) {
				// 当没有id但是有suit_detaile_id时使用
				convertView.setOnClickListener(new OpenInformationBankDetailOnClick(context,act,mgName,null
						,informationBankCateName,jobj.getString("suit_detaile_id")));
			}
		} catch (Exception e) {
		}

		return convertView;
	}

}
