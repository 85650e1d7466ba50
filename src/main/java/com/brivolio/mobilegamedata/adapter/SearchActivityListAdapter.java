package com.brivolio.mobilegamedata.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.Listener.OpenInformationBankDetailOnClick;
import com.brivolio.mobilegamedata.Listener.OpenStrategyDetailOnClick;
import com.brivolio.mobilegamedata.pojo.SearchResult;

import java.util.List;

/**
 * SearchActivity's rows: an article opens StrategyDetailActivity, a database entry
 * InformationBankDetailActivity.
 */
public class SearchActivityListAdapter extends BaseAdapter {
	Context context;
	String mgName;
	List<SearchResult> list;

	public SearchActivityListAdapter(Context context, String mgName, List<SearchResult> list) {
		this.context = context;
		this.mgName = mgName;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
		View view = LayoutInflater.from(context).inflate(R.layout.float_search_list_cell, null);
		TextView tv = (TextView) view.findViewById(R.id.title);
		SearchResult sr = list.get(position);
		tv.setText(sr.getTitle());
		if (sr.getType() == SearchResult.TYPE_ARTICLE) {
			view.setOnClickListener(new OpenStrategyDetailOnClick(context, mgName, sr.getId()));
		} else if (sr.getType() == SearchResult.TYPE_DATABASE) {
			view.setOnClickListener(new OpenInformationBankDetailOnClick(context, mgName,
					sr.getId(), "搜索", null));
		}
		return view;
	}
}
