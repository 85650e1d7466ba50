/*
 * Builds the column of category names from arr as 45dp TextViews, highlighting the row at
 * curIndex. Tapping a different category moves the highlight, clears MainActivityZone.et and calls
 * getCateContentData. That method fills contentList from the "mgZone" cache keyed by the category
 * id, or from the network when no cache exists. Replies with error_code "0" are written back to
 * that cache.
 */
package com.brivolio.mobilegamedata.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivolio.mobilegamedata.MainActivityZone;
import com.brivolio.mobilegamedata.helper.CommuHandlerThread;
import com.brivolio.mobilegamedata.helper.UtilTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivityZoneCateAdapter extends BaseAdapter {
	JSONArray arr;
	Context context;
	/**
	 * Position of the highlighted category; click handlers change it and getView reads it.
	 */
	int curIndex = 0;
	ViewGroup pinyinView;
	ListView contentList;
	JSONArray recommArr;

	public MainActivityZoneCateAdapter(Context context, JSONArray recommArr,
			JSONArray arr, int curIndex, ListView contentList,
			ViewGroup pinyinView) {
		this.arr = arr;
		this.context = context;
		this.curIndex = curIndex;
		this.contentList = contentList;
		this.pinyinView = pinyinView;
		this.recommArr = recommArr;
	}

	@Override
	public int getCount() {
		return arr.length();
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
		TextView v = new TextView(context);
		v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, UtilTools.dipTopx(
				context, 45)));
		// The selected row gets a different background from the rest.
		if (curIndex == position) {
			v.setBackgroundColor(Color.parseColor("#22000000"));
		} else {
			v.setBackgroundColor(Color.parseColor("#00000000"));
		}
		v.setText(arr.optJSONObject(position).optString("name", ""));
		v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		v.setTextColor(Color.parseColor("#72726c"));
		v.setGravity(Gravity.CENTER);
		// The tag stores the position for the click handler to compare against curIndex.
		v.setTag(position);
		v.setOnClickListener(new CateOnclick(position));
		return v;
	}

	class CateOnclick implements View.OnClickListener {
		int position;

		public CateOnclick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Tapping the category already shown does nothing, so there is no refetch and the
			// search text is not cleared.
			if ((Integer) v.getTag() != curIndex) {// 同一个cate不进行处理
				curIndex = (Integer) v.getTag();
				notifyDataSetChanged();
				getCateContentData(arr.optJSONObject(position).optString("id",
						""));
				
				if(MainActivityZone.et != null && MainActivityZone.et instanceof EditText){
					MainActivityZone.et.setText("");
				}
			}
		}
	}

	/**
	 * Blanks contentList with a null-data adapter first, so the previous category's content is not
	 * shown while loading. It then shows the cached reply at once or waits for the network; cid
	 * goes into the query string without URL encoding.
	 */
	public void getCateContentData(final String cid) {
		// 加载空白页
		contentList.setAdapter(new MainActivityZoneContentAdapter(context, null,
				null, pinyinView, contentList));
		// 加载联网数据
		String url = "http://api.gamedata.example/apps/?cid=" + cid
				+ "&device=000100";
		String cached = context.getSharedPreferences("mgZone", Activity.MODE_PRIVATE)
				.getString(cid, "");
		// When cached cached response exists, it is shown at once. The fetch below only refreshes the
		// cache, so fresh data appears on the next visit.
		if (!cached.equals("") || cached.equals("Array")) {
			// 先显示缓存，再在后台刷新缓存
			setCateContentData(cached);
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// A positive what marks a reply. Only error_code "0" replaces the cache, and
					// failures are ignored here since cached data is already on screen.
					if (msg.what > 0) {
						Bundle bundle = msg.getData();
						String result = bundle.getString("result");
						try {
							JSONObject jobj = new JSONObject(result);
							if (jobj.optString("error_code").equals("0")) {
								context.getSharedPreferences("mgZone",
										Activity.MODE_PRIVATE).edit()
										.putString(cid, result).commit();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			};
			new Thread(new CommuHandlerThread(url, handler)).start();
		} else {
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// With no cache, cached failed request shows cached toast and leaves the blank list in
					// place.
					if (msg.what <= 0) {
						Toast.makeText(context, "请求异常", Toast.LENGTH_SHORT)
								.show();
					} else {
						Bundle bundle = msg.getData();
						String result = bundle.getString("result");
						try {
							JSONObject jobj = new JSONObject(result);
							// The reply is shown whatever its error_code, but only error_code "0"
							// is cached, so an error reply is fetched again on the next visit.
							setCateContentData(result);
							if (jobj.optString("error_code").equals("0")) {
								context.getSharedPreferences("mgZone",
										Activity.MODE_PRIVATE).edit()
										.putString(cid, result).commit();
							}
						} catch (JSONException e) {
							// A reply that is not a JSON object shows the same toast as a failed
							// request.
							Toast.makeText(context, "请求异常", Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
			};
			new Thread(new CommuHandlerThread(url, handler)).start();
		}
	}

	/**
	 * Passes result.apps to a new content adapter, or null when "result" is missing. A string that
	 * does not parse leaves the current adapter, blank or not, in place.
	 */
	public void setCateContentData(String cached) {
		try {
			JSONObject jobj = new JSONObject(cached);
			contentList.setAdapter(new MainActivityZoneContentAdapter(context,
					recommArr, jobj.optJSONObject("result") == null ? null
							: jobj.optJSONObject("result").optJSONArray("apps"),
					pinyinView, contentList));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
