/*
 * Shows apps grouped under index keys in a ListView, with a header row per group and a touchable
 * letter bar for jumping between groups. The constructor reads an optional recommended array into
 * a "荐" group and the main array into groups keyed by UtilTools.pinyin of each name. It then sorts
 * the keys, builds one bar cell per key, and fills keyIndex with each header's list position.
 * getView maps a position back to a header or an app through keyIndex. setSearchKeyword re-renders
 * the list so that only matching apps are visible.
 */
package com.brivolio.mobilegamedata.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.Listener.OpenZoneOnClick;
import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.pojo.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;

public class MainActivityZoneContentAdapter extends BaseAdapter {//listview
	Context context;
	HashMap<String, ArrayList<App>> contentMap;
	ArrayList<String> pinyinArr;
	/**
	 * List position of each group's header, parallel to pinyinArr; each header is followed by that
	 * group's apps.
	 */
	int[] keyIndex;
	ListView contentList;
	ViewGroup pinyinView;
	/**
	 * An empty keyword matches every name, because contains("") is true, so nothing is filtered.
	 */
	private String searchKeyword="";
	public MainActivityZoneContentAdapter(Context context, JSONArray recommArr,
			JSONArray arr, ViewGroup pinyinView, ListView contentList) {
		
		// The bar is cleared before the null check, so a null arr still leaves an empty bar and
		// returns with no groups built.
		pinyinView.removeAllViews();
		if (arr == null)
			return;
		this.context = context;
		this.contentList=contentList;

		this.pinyinView = pinyinView;
		contentMap = new HashMap<String, ArrayList<App>>();
		pinyinArr = new ArrayList<String>();

		// Recommended entries carry only name and logo; their time stays 0, so getView hides their
		// time line.
		if(null!=recommArr&&recommArr.length()>0){
			pinyinArr.add("荐");
			for (int f = 0; f < recommArr.length(); f++) {
				if (contentMap.get("荐") == null) {
					contentMap.put("荐", new ArrayList<App>());
				}						
				App app = new App();
				app.setApp_name(recommArr.optJSONObject(f).optString("name"));
				app.setLogo(recommArr.optJSONObject(f).optString("logo"));
				contentMap.get("荐").add(app);
				
			}
		}
		// An empty arr still builds keyIndex when the recommended group has rows.
		if (arr.length() <= 0 && pinyinArr.isEmpty())
			return;
		// Apps are appended in array order, so within a group the rows keep the server order.
		for (int i = 0; i < arr.length(); i++) {
			String pinyin = UtilTools.pinyin(arr.optJSONObject(i).optString(
					"name"));

			// pinyinArr holds each key once, while contentMap collects every app under that key.
			if (!pinyinArr.contains(pinyin)) {
				pinyinArr.add(pinyin);
			}
			
			if (contentMap.get(pinyin) == null) {
				contentMap.put(pinyin, new ArrayList<App>());
			}						
			App app = new App();
			app.setApp_name(arr.optJSONObject(i).optString("name", ""));
			app.setMgName(arr.optJSONObject(i).optString("mg_name", ""));
			app.setLogo(arr.optJSONObject(i).optString("logo", ""));
			app.setTime(arr.optJSONObject(i).optLong("recomm_time", 0));
			contentMap.get(pinyin).add(app);
		}
		

		// Only the first character of each key is compared, and a "荐" right-hand side always makes
		// the left side greater, which moves the recommended group toward the front.
		Collections.sort(pinyinArr,new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {//以拼音顺序，同时第一位固定为推荐
				if(rhs.equals("荐"))return 1;
				if(lhs.charAt(0)>rhs.charAt(0))return 1;
				else if(lhs.charAt(0)<rhs.charAt(0))return -1;
				else return 0;
			}
		});
		for (int i = 0; i < pinyinArr.size(); i++) {
			TextView tv = new TextView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					UtilTools.dipTopx(context, 20), UtilTools.dipTopx(context,
							20), 1);
			lp.topMargin = 1;
			lp.bottomMargin = 1;
			tv.setLayoutParams(lp);
			tv.setText(pinyinArr.get(i));
			// The tag is the key's index in the sorted pinyinArr, and the touch handler uses it to
			// read keyIndex.
			tv.setTag(i);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tv.setTextColor(Color.parseColor("#838383"));
			tv.setBackgroundColor(Color.parseColor("#e3e3e3"));
			tv.setGravity(Gravity.CENTER);
			tv.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// keyIndex is read at touch time, so it being filled after the listeners are
					// attached is fine. Only ACTION_DOWN jumps, and returning true consumes the
					// whole gesture.
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						contentList.setSelection(keyIndex[(Integer) v.getTag()]);
					return true;
				}
			});
			pinyinView.addView(tv);
		}
		
		keyIndex = new int[pinyinArr.size()];
		// Each header sits one row after the previous header plus that group's apps. Example: "荐"
		// with 2 apps and "A" with 3 apps gives keyIndex {0, 3}, so rows 1–2 are recommended apps
		// and rows 4–6 are A apps.
		for (int i = 0; i < pinyinArr.size(); i++) {
			if (i == 0)
				keyIndex[i] = 0;
			else
				keyIndex[i] = keyIndex[i - 1] + 1
						+ contentMap.get(pinyinArr.get(i - 1)).size();

		}
	}
	
	/**
	 * Headers and non-matching apps then render as empty Views, so the letter bar is hidden
	 * because its jumps would land on blank rows.
	 */
	public void setSearchKeyword(String value){
		searchKeyword=value;
		this.notifyDataSetChanged();
		if(pinyinView!=null)pinyinView.setVisibility(searchKeyword.equals("")?View.VISIBLE:View.GONE);//当过滤掉一些app时，过滤分类也一并隐藏
	}

	@Override
	public int getCount() {
		int size = 0;
		try {
			Iterator<String> it = contentMap.keySet().iterator();
			while (it.hasNext()) {
				size += contentMap.get(it.next()).size();
			}
			size += pinyinArr.size();
		} catch (Exception e) {
		}
		return size;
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
		boolean isTag = false;
		String tag = "";
		App app = null;
		// Scans groups in order. An exact keyIndex hit is a header; otherwise the row belongs to
		// group i when it lies before the next header, or to the last group. Example: position 5
		// with {0, 3} resolves to A's app at index 5 − 3 − 1 = 1.
		for (int i = 0; i < keyIndex.length; i++) {
			tag = pinyinArr.get(i);
			if (position == keyIndex[i]) {
				isTag = true;
				break;
			} else if (position > keyIndex[i]) {
				if (i == keyIndex.length - 1) {
					app = contentMap.get(tag).get(position - keyIndex[i] - 1);// 是否是最后
					break;
				} else {
					if (position < keyIndex[i + 1]) {
						app = contentMap.get(tag).get(position - keyIndex[i] - 1);// 是否是两组之间
						break;
					}
				}
			}
		}
		if (isTag) {
			if(!searchKeyword.equals("")){
				View view = new View(context);
				return view;
			}else{
				TextView tv = new TextView(context);
				
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, UtilTools.dipTopx(
								context, 25));
				tv.setLayoutParams(lp);
				tv.setText(tag);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				tv.setTextColor(Color.parseColor("#939393"));
				tv.setBackgroundColor(Color.parseColor("#e3e3e3"));
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setPadding(30, 0, 0, 0);
				return tv;
			}
			
		} else {
			// Filtering is a case-sensitive substring test on the app name only.
			if(!app.getApp_name().contains(searchKeyword)){
				View view = new View(context);
				return view;
			}else{
				View view = LayoutInflater.from(context).inflate(
						R.layout.main_activity_zone_content_list_cell, null);
				SmartImageView imageview = (SmartImageView) view
						.findViewById(R.id.maz_cell_icon);
				imageview.setImageUrl(app.getLogo());
				TextView text1 = (TextView) view.findViewById(R.id.maz_cell_text1);
				text1.setText(app.getApp_name());
				
				TextView text2 = (TextView) view.findViewById(R.id.maz_cell_text2);
				// A time of 0 means no update time, so the second line is hidden and the name line
				// is raised to 50dp to fill the cell.
				if(app.getTime()!=0){
					text2.setText(UtilTools.timeToStringWithDiffer("近期",
							app.getTime()) + "更新");
				}else{
					text2.setVisibility(View.GONE);
					LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) text1.getLayoutParams();
					lp.height=UtilTools.dipTopx(context, 50);
					text1.setLayoutParams(lp);
				}
				view.setOnClickListener(new OpenZoneOnClick(context,app.getMgName()));
				return view;
			}
			
		}
	}
}
