/*
 * Shows one category of a game's information bank. It loads a JSON document for the category's
 * `action` from one of three sources, in order: the downloaded game's folder, then a cache file
 * named by the md5 of `action`, then the network. `createContent` builds the item list from
 * `result.cate_content`. When `result.filters` is non-empty it also fills a slide-up filter panel,
 * which `FilterOnClick` and `CloseFilterOnClick` animate open and shut. Each row opens a
 * sub-category through its `action`, or a detail page through `id` or `suit_detaile_id`.
 */
package com.brivolio.mobilegamedata;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.image.SmartImageView;
import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.Listener.FinishOnClick;
import com.brivolio.mobilegamedata.Listener.OpenInformationBankCateOnClick;
import com.brivolio.mobilegamedata.Listener.OpenInformationBankDetailOnClick;
import com.brivolio.mobilegamedata.adapter.InformationBankCateFilterListAdapter;
import com.brivolio.mobilegamedata.download.FileDownLoader;
import com.brivolio.mobilegamedata.helper.CommuHandlerThread;
import com.brivolio.mobilegamedata.helper.StatisticsHelper;
import com.brivolio.mobilegamedata.helper.UtilTools;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class InformationBankCateActivity extends Activity {
	/**
	 * All three values come from the launching intent, which must carry extras, since
	 * `getExtras()` is dereferenced directly.
	 */
	String action, mgName, informationBankCateName;
	GestureDetector gd;
	ListView cate_item_list, cate_bt_list;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_information_bank_cate);
		Bundle extras = getIntent().getExtras();
		action = extras.getString("action");
		mgName = extras.getString("mgName");
		informationBankCateName = extras.getString("informationBankCateName");
		// `cate_item_list` is the main item list; `cate_bt_list` is not assigned in this class.
		cate_item_list = (ListView) findViewById(R.id.activity_information_bank_cate_list);
		findViewById(R.id.activity_information_bank_cate_back)
				.setOnClickListener(new FinishOnClick(this));
		TextView tv = (TextView) findViewById(R.id.activity_information_bank_cate_title);
		tv.setText(informationBankCateName);
		boolean hasDown = FileDownLoader.getInstance(getBaseContext()).isFinish(
				mgName);
		// The md5 of `action` names the JSON file both in the downloaded game's folder and in the
		// cache directory.
		String newId = UtilTools.md5(action);
		String filePath = UtilTools.getAppFilePath(getBaseContext(), "mgdata")
				+ "/database/json/";
		String fileName = filePath + newId + ".json";
		if (hasDown) {
			// 已下载的游戏，直接读文件
			try {
				// Path is the "mgdata" app path followed directly by `mgName`, then
				// "/database/json/<md5>.json".
				FileInputStream inputStream = new FileInputStream(
						UtilTools.getAppFilePath(getBaseContext(), "mgdata")
								+ mgName + "/database/json/" + newId + ".json");
				// The whole file is read into one buffer sized by `available()` and decoded with
				// the platform default charset.
				byte[] b = new byte[inputStream.available()];
				inputStream.read(b);
				inputStream.close();
				createContent(new String(b));
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getBaseContext(),"请求异常", Toast.LENGTH_SHORT).show();
				findViewById(R.id.activity_information_bank_cate_proBar).setVisibility(View.GONE);
			}
		} else {
			// 未下载游戏，到缓存寻找文件
			File cacheFile = new File(fileName);
			if (cacheFile.exists()) {
				try {
					FileInputStream inputStream = new FileInputStream(cacheFile);
					byte[] b = new byte[inputStream.available()];
					inputStream.read(b);
					inputStream.close();
					createContent(new String(b));
				} catch (Exception e) {
					Toast.makeText(getBaseContext(),"请求异常", Toast.LENGTH_SHORT).show();
					findViewById(R.id.activity_information_bank_cate_proBar).setVisibility(View.GONE);
				}

				// Called with `action`, the cache directory and the cache file after the cached
				// content has been shown.
				UtilTools.getHtmlCopyToSDCard(action, filePath, cacheFile);
			} else {
				// 缓存也没找到，走网络逻辑
				CommuHandlerThread comht = new CommuHandlerThread(action,
						new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								// A non-positive `what` is treated as a failed request.
								if(msg.what <=0){
									Toast.makeText(getBaseContext(),"请求异常", Toast.LENGTH_SHORT).show();
									findViewById(R.id.activity_information_bank_cate_proBar).setVisibility(View.GONE);
									return ;
								}
								String result = msg.getData().getString("result");
								// Only a non-null "result" string builds the list.
								if (result != null) {
									try {
										createContent(result);
									} catch (Exception e) {
									}
								}
							}
						});
				// The request runs on a new thread while `getHtmlCopyToSDCard` is started right
				// after it.
				new Thread(comht).start();
				UtilTools.getHtmlCopyToSDCard(action, filePath, cacheFile);
			}
		}

		StatisticsHelper.page(this, "客户端/资料库列表页/" + mgName + "/"
				+ informationBankCateName);
	}

	/**
	 * Expects JSON shaped like {"result": {"cate_content": [...], "filters": [...], "filter":
	 * id}}. The progress bar is hidden first, so it goes away even when parsing fails.
	 */
	protected void createContent(String result) {
		try {
			findViewById(R.id.activity_information_bank_cate_proBar)
					.setVisibility(View.GONE);
			JSONObject jobj = new JSONObject(result);
			cate_item_list.setAdapter(new InformationBankCateActivityListAdapter(
					jobj));
			// The filter button and panel are set up only when a non-empty "filters" array exists.
			if (jobj.getJSONObject("result").optJSONArray("filters") != null
					&& jobj.getJSONObject("result").optJSONArray("filters")
							.length() != 0) {
				TextView filter = (TextView) findViewById(R.id.activity_information_bank_cate_filter);
				filter.setVisibility(View.VISIBLE);
				String filterStr = "";
				JSONArray arr = jobj.getJSONObject("result").optJSONArray(
						"filters");
				// Example: "filter" "2" with filters [{id "1", name "A"}, {id "2", name "B"}]
				// stops at the second entry, so the title becomes "<category> - B".
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = (JSONObject) arr.get(i);
					if (jobj.getJSONObject("result").optString("filter")
							.equals(obj.optString("id"))) {
						filterStr = obj.optString("name", "");
						break;
					}
				}
				// With no matching id, or a match with an empty name, the title stays the bare
				// category name.
				if (!filterStr.equals("")) {
					TextView tv = (TextView) findViewById(R.id.activity_information_bank_cate_title);
					tv.setText(informationBankCateName + " - " + filterStr);
				}
				ListView filter_list = (ListView) findViewById(R.id.activity_information_bank_cate_filter_list);
				filter_list.setAdapter(new InformationBankCateFilterListAdapter(
						getBaseContext(), this, mgName, jobj,
						informationBankCateName));
				filter.setOnClickListener(new FilterOnClick());
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Opens the filter panel. The mask fades in over 300 ms while the title and list slide up into
	 * place.
	 */
	class FilterOnClick implements OnClickListener {
		public void onClick(View v) {
			findViewById(R.id.activity_information_bank_cate_mask)
					.setVisibility(View.VISIBLE);
			Animation anim1 = new AlphaAnimation(0, 1);
			anim1.setDuration(300);
			findViewById(R.id.activity_information_bank_cate_mask)
					.startAnimation(anim1);
			findViewById(R.id.activity_information_bank_cate_filter_content)
					.setVisibility(View.VISIBLE);
			// The slide starts from the sum of the title and list layout heights. Example: 100 and
			// 400 start both views 500 px below their final spot. `y2` is the same sum.
			int y1 = findViewById(
					R.id.activity_information_bank_cate_filter_title)
					.getLayoutParams().height
					+ findViewById(
							R.id.activity_information_bank_cate_filter_list)
							.getLayoutParams().height;
			Animation anim2 = new TranslateAnimation(0, 0, y1, 0);
			anim2.setDuration(300);
			findViewById(R.id.activity_information_bank_cate_filter_title)
					.startAnimation(anim2);
			int y2 = findViewById(
					R.id.activity_information_bank_cate_filter_title)
					.getLayoutParams().height
					+ findViewById(
							R.id.activity_information_bank_cate_filter_list)
							.getLayoutParams().height;
			Animation anim3 = new TranslateAnimation(0, 0, y2, 0);
			anim3.setDuration(300);
			findViewById(R.id.activity_information_bank_cate_filter_list)
					.startAnimation(anim3);
			// The cancel listener is attached each time the panel opens.
			findViewById(R.id.activity_information_bank_cate_filter_cancel_text)
					.setOnClickListener(new CloseFilterOnClick());
		}
	}

	/**
	 * Closes the filter panel with the reverse animations: mask fade-out, and title and list
	 * sliding down by their combined layout heights.
	 */
	class CloseFilterOnClick implements OnClickListener {
		public void onClick(View v) {
			Animation anim1 = new AlphaAnimation(1, 0);
			anim1.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// Views are hidden only when the fade ends, so the closing animation stays
					// visible for its full 300 ms.
					findViewById(R.id.activity_information_bank_cate_mask)
							.setVisibility(View.GONE);
					findViewById(
							R.id.activity_information_bank_cate_filter_content)
							.setVisibility(View.GONE);
				}
			});
			anim1.setDuration(300);
			findViewById(R.id.activity_information_bank_cate_mask)
					.startAnimation(anim1);
			findViewById(R.id.activity_information_bank_cate_filter_content)
					.setVisibility(View.VISIBLE);
			int y1 = findViewById(
					R.id.activity_information_bank_cate_filter_title)
					.getLayoutParams().height
					+ findViewById(
							R.id.activity_information_bank_cate_filter_list)
							.getLayoutParams().height;
			Animation anim2 = new TranslateAnimation(0, 0, 0, y1);
			anim2.setDuration(300);
			findViewById(R.id.activity_information_bank_cate_filter_title)
					.startAnimation(anim2);
			int y2 = findViewById(
					R.id.activity_information_bank_cate_filter_title)
					.getLayoutParams().height
					+ findViewById(
							R.id.activity_information_bank_cate_filter_list)
							.getLayoutParams().height;
			Animation anim3 = new TranslateAnimation(0, 0, 0, y2);
			anim3.setDuration(300);
			findViewById(R.id.activity_information_bank_cate_filter_list)
					.startAnimation(anim3);
		}
	}

	// 子分类的listView
	class InformationBankCateActivityListAdapter extends BaseAdapter {
		/**
		 * Holds the whole parsed response; rows read `result.cate_content` on every call.
		 */
		JSONObject jsonObj;

		public InformationBankCateActivityListAdapter(JSONObject obj) {
			jsonObj = obj;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				JSONObject obj = (JSONObject) jsonObj.getJSONObject("result")
						.getJSONArray("cate_content").get(position);
				// A fresh row is inflated on each call and the recycled view is ignored.
				// Visibility and layout-rule changes made for one row therefore never carry over
				// to another.
				convertView = LayoutInflater.from(
						InformationBankCateActivity.this).inflate(
						R.layout.information_bank_cate_list, null);
				if (!obj.optString("img", "").equals("")) {
					SmartImageView img = (SmartImageView) convertView
							.findViewById(R.id.information_bank_cate_list_left_img);
					img.setVisibility(View.VISIBLE);
					// Rows with an image use a neutral light bar behind it.
					UtilTools.setImageFileAddr(getBaseContext(), img, mgName,
							obj.getString("img"));
					convertView.findViewById(
							R.id.information_bank_cate_list_left_bar)
							.setBackgroundColor(Color.parseColor("#f3f3f3"));
				} else {
					// Rows without an image get a bar colour by position mod 5. Example: position
					// 7 gives 2, which is "#00aeff".
					switch (position % 5) {
					case 0:
						convertView
								.findViewById(
										R.id.information_bank_cate_list_left_bar)
								.setBackgroundColor(Color.parseColor("#ff00b4"));
						break;
					case 1:
						convertView
								.findViewById(
										R.id.information_bank_cate_list_left_bar)
								.setBackgroundColor(Color.parseColor("#1fe8a8"));
						break;
					case 2:
						convertView
								.findViewById(
										R.id.information_bank_cate_list_left_bar)
								.setBackgroundColor(Color.parseColor("#00aeff"));
						break;
					case 3:
						convertView
								.findViewById(
										R.id.information_bank_cate_list_left_bar)
								.setBackgroundColor(Color.parseColor("#e8e61f"));
						break;
					case 4:
						convertView
								.findViewById(
										R.id.information_bank_cate_list_left_bar)
								.setBackgroundColor(Color.parseColor("#ff98c4"));
						break;
					}
					convertView.findViewById(
							R.id.information_bank_cate_list_left_img)
							.setVisibility(View.GONE);
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) convertView
							.findViewById(
									R.id.information_bank_cate_list_left_text)
							.getLayoutParams();
					// With the image hidden, the text is pinned to the parent's left edge.
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				}
				if (!obj.optString("attr", "").equals("")) {
					TextView tv = (TextView) convertView
							.findViewById(R.id.information_bank_cate_list_right_text);
					tv.setVisibility(View.VISIBLE);
					tv.setText(obj.getString("attr"));
				} else {
					convertView.findViewById(
							R.id.information_bank_cate_list_right_text)
							.setVisibility(View.GONE);
				}
				TextView tv = (TextView) convertView
						.findViewById(R.id.information_bank_cate_list_left_text);
				tv.setText(obj.getString("name"));
				// Click target priority is "action" (sub-category), then "id" (detail), then
				// "suit_detaile_id" (detail by suit). A row with none of these gets no click
				// listener.
				if (!obj.optString("action", "").equals("")) {
					convertView.setOnClickListener(new OpenInformationBankCateOnClick(
							getBaseContext(), mgName, obj.optString("action"),
							obj.optString("name")));
				} else if (!obj.optString("id", "").equals("")) {
					convertView.setOnClickListener(new OpenInformationBankDetailOnClick(
							getBaseContext(), mgName, obj.optString("id"),
							informationBankCateName, null));
				} else if (!obj.optString("suit_detaile_id", "").equals("")) {
					convertView.setOnClickListener(new OpenInformationBankDetailOnClick(
							getBaseContext(), mgName, null,
							informationBankCateName,obj.optString("suit_detaile_id")));
				}

			} catch (Exception e) {
			}
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the JSON entry.
			return position;
		}

		@Override
		public int getCount() {
			// A missing "result" or "cate_content" yields zero rows instead of an exception.
			int count = 0;
			try {
				count = jsonObj.getJSONObject("result")
						.getJSONArray("cate_content").length();
			} catch (Exception e) {
			}
			return count;
		}

	}

}
