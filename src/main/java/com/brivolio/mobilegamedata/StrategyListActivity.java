/*
 * Shows strategy entries, passed in as a JSON array string, as text rows or image rows. onCreate
 * reads the "data" and "mgName" extras, parses the array into the inner adapter, and wires the
 * back button and a page-view statistic. Every row opens the detail screen for its entry's "id"
 * with the same mgName.
 */
package com.brivolio.mobilegamedata;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.Listener.OpenStrategyDetailOnClick;
import com.brivolio.mobilegamedata.helper.StatisticsHelper;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 攻略列表
 * 
 */
public class StrategyListActivity extends Activity {

	/**
	 * Raw JSON array text from the launching intent; it stays "" until onCreate reads the extra.
	 */
	String data = "";
	String mgName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_strategy_list);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		data = bundle.getString("data");
		mgName = bundle.getString("mgName");
		ListView lv = (ListView) findViewById(R.id.activity_strategy_list_listview);
		// If the text does not parse as a JSON array, the exception is printed and no adapter is
		// set, so the list shows nothing.
		try {
			lv.setAdapter(new StrategyListAdapter(new JSONArray(data)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ImageView back = (ImageView) findViewById(R.id.activity_strategy_list_back);
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				StrategyListActivity.this.finish();
			}
		});
		StatisticsHelper.page(this, "客户端/攻略列表");
	}

	class StrategyListAdapter extends BaseAdapter {

		JSONArray arr;

		public StrategyListAdapter(JSONArray arr) {
			this.arr = arr;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (!arr.optJSONObject(position).optString("con", "")
					.startsWith("http")) {
				view = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.activity_strategy_list_text_cell, null);
				TextView tv1 = (TextView) view
						.findViewById(R.id.activity_strategy_list_text_cell_text1);
				tv1.setText(arr.optJSONObject(position).optString("con", ""));
				TextView tv2 = (TextView) view
						.findViewById(R.id.activity_strategy_list_text_cell_text2);
				tv2.setText(arr.optJSONObject(position).optString("brief", ""));
				// The click opens the entry's detail using its "id", or "" when the field is
				// absent.
				view.setOnClickListener(new OpenStrategyDetailOnClick(
						getBaseContext(), mgName, arr.optJSONObject(position)
								.optString("id", "")));
			} else {
				view = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.activity_strategy_list_img_cell, null);
				SmartImageView iv = (SmartImageView) view
						.findViewById(R.id.activity_strategy_list_img_cell_img);
				iv.setImageUrl(arr.optJSONObject(position).optString("con", ""));
				view.setOnClickListener(new OpenStrategyDetailOnClick(
						getBaseContext(), mgName, arr.optJSONObject(position)
								.optString("id", "")));
			}
			return view;
		}

		@Override
		public int getCount() {
			return arr.length();
		}

		/**
		 * getItem and getItemId both return the position itself, not the JSON entry.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}
}
