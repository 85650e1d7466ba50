/*
 * Draws the "filters" array under "result" of a JSON response as a list of names, marks the entry
 * whose "id" equals "result.filter", and attaches a click handler chosen by which keys the entry
 * has. Missing or malformed JSON is swallowed: the count falls to 0, and a failing row returns
 * convertView unchanged.
 */
package com.brivolio.mobilegamedata.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.Listener.InformationBankCateOnClick;
import com.brivolio.mobilegamedata.Listener.InformationBankDetaileOnClick;
import com.brivolio.mobilegamedata.service.MainService;

import org.json.JSONObject;

public class InformationBankCateBTListAdapter extends BaseAdapter {
	JSONObject jsonObj;
	String informationBankCateName;

	public InformationBankCateBTListAdapter(JSONObject obj,
			String informationBankCateName) {
		jsonObj = obj;
		this.informationBankCateName = informationBankCateName;
	}

	@Override
	public int getCount() {
		int result = 0;
		// Any missing key or non-object lands in the empty catch and leaves the count at 0.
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
		try {
			JSONObject jobj = jsonObj.getJSONObject("result")
					.getJSONArray("filters").getJSONObject(position);
			// A new row is inflated from MainService.context on each call.
			convertView = LayoutInflater.from(MainService.context).inflate(
					R.layout.information_bank_cate_bt_list, null);
			TextView text = (TextView) convertView
					.findViewById(R.id.information_bank_cate_bt_list_text);
			text.setText(jobj.getString("name"));
			// The marker is INVISIBLE, not GONE, so unselected rows keep its space.
			if (jsonObj.getJSONObject("result").optString("filter")
					.equals(jobj.optString("id"))) {
				convertView.findViewById(
						R.id.information_bank_cate_bt_list_select)
						.setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(
						R.id.information_bank_cate_bt_list_select)
						.setVisibility(View.INVISIBLE);
			}
			// The checks run in the order action, id, suit_detaile_id, and the first non-empty one
			// wins; with none of them the row gets no click handler. The action handler here
			// receives true and the category name, not the row name.
			if (!jobj.optString("action", "").equals("")) {
				// 如果有action、点击后跳转到专区
				convertView.setOnClickListener(new InformationBankCateOnClick(
						true, jobj.getString("action"),
						informationBankCateName));
			} else if (!jobj.optString("id", "").equals("")) {
				// 如果没有action点击后跳转到详情
				convertView
						.setOnClickListener(new InformationBankDetaileOnClick(
								informationBankCateName,
								jobj.getString("name"),
								jobj.getString("id"), null));
			} else if (!jobj.optString("suit_detaile_id", "").equals("")) {
				// 当没有id但是有suit_detaile_id时使用
				convertView
						.setOnClickListener(new InformationBankDetaileOnClick(
								informationBankCateName,
								jobj.getString("name"), null, jobj
										.getString("suit_detaile_id")));
			}
		} catch (Exception e) {
		}

		return convertView;
	}

}
