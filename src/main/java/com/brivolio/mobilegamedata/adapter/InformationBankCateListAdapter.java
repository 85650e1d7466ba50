/*
 * Lists the "cate_content" array under "result", each row showing a name, either a remote image or
 * a colored left bar, and an optional "attr" text on the right. A click opens a category when the
 * entry has "action", and otherwise a detail page by "id" or "suit_detaile_id". Errors in the JSON
 * are swallowed, giving 0 rows or an unfilled row.
 */
package com.brivolio.mobilegamedata.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.Listener.InformationBankCateOnClick;
import com.brivolio.mobilegamedata.Listener.InformationBankDetaileOnClick;
import com.brivolio.mobilegamedata.service.MainService;

import org.json.JSONObject;

public class InformationBankCateListAdapter extends BaseAdapter {
	JSONObject jsonObj;
	String informationBankCateName;

	public InformationBankCateListAdapter(JSONObject obj,
			String informationBankCateName) {
		jsonObj = obj;
		this.informationBankCateName = informationBankCateName;
	}

	@Override
	public int getCount() {
		int result = 0;
		// The count stays 0 when "result.cate_content" cannot be read.
		try {
			result = jsonObj.getJSONObject("result")
					.getJSONArray("cate_content").length();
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
					.getJSONArray("cate_content").getJSONObject(position);
			// Rows are always inflated afresh from MainService.context, so no state carries over
			// from a recycled view.
			convertView = LayoutInflater.from(MainService.context).inflate(
					R.layout.information_bank_cate_list, null);
			View leftBar = convertView
					.findViewById(R.id.information_bank_cate_list_left_bar);

			// 如果有图片则显示图片，反之显示内置颜色
			if (!jobj.optString("img", "").equals("")) {
				SmartImageView img = (SmartImageView) convertView
						.findViewById(R.id.information_bank_cate_list_left_img);
				img.setVisibility(View.VISIBLE);
				img.setImageUrl(jobj.getString("img"));
				// With an image, the bar gets one fixed color instead of the rotating ones.
				leftBar.setBackgroundColor(Color.parseColor("#f3f3f3"));
			} else {
				// Rows without an image cycle through five bar colors by position; e.g. position 7
				// gives 7 % 5 = 2, the third color. The default branch is never hit for
				// non-negative positions.
				switch (position % 5) {
				case 0:
					leftBar.setBackgroundColor(Color.parseColor("#ff00b4"));
					break;
				case 1:
					leftBar.setBackgroundColor(Color.parseColor("#1fe8a8"));
					break;
				case 2:
					leftBar.setBackgroundColor(Color.parseColor("#00aeff"));
					break;
				case 3:
					leftBar.setBackgroundColor(Color.parseColor("#e8e61f"));
					break;
				case 4:
					leftBar.setBackgroundColor(Color.parseColor("#ff98c4"));
					break;
				default:
					break;
				}
				convertView.findViewById(
						R.id.information_bank_cate_list_left_img)
						.setVisibility(View.GONE);
				// With the image gone, aligning the text to the parent's left moves it into the
				// image's space. The params belong to this fresh view, so the rule does not carry
				// over to other rows.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) convertView
						.findViewById(R.id.information_bank_cate_list_left_text)
						.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}

			// 如果有attr数据则显示在右侧
			if (!jobj.optString("attr", "").equals("")) {
				TextView textAttr = (TextView) convertView
						.findViewById(R.id.information_bank_cate_list_right_text);
				textAttr.setVisibility(View.VISIBLE);
				textAttr.setText(jobj.getString("attr"));
			} else {
				convertView.findViewById(
						R.id.information_bank_cate_list_right_text)
						.setVisibility(View.GONE);
			}
			TextView text = (TextView) convertView
					.findViewById(R.id.information_bank_cate_list_left_text);
			text.setText(jobj.getString("name"));

			// The detail handlers get the adapter's category name, but the action handler gets
			// false and the row's own name.
			if (!jobj.optString("action", "").equals("")) {
				// 如果有action、点击后跳转到专区
				convertView.setOnClickListener(new InformationBankCateOnClick(
						false, jobj.getString("action"),
						jobj.getString("name")));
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

		// If an exception was thrown partway, the row returned may be only partly filled.
		return convertView;
	}
}
