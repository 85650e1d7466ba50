/*
 * Lists search results as title rows. Each row's click listener depends on the result type:
 * article results open the content view labelled with the search page, and database results open
 * the information-bank detail. A null list is replaced by an empty one, so the adapter shows no
 * rows instead of failing.
 */
package com.brivolio.mobilegamedata.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.Listener.InformationBankDetaileOnClick;
import com.brivolio.mobilegamedata.Listener.NeiRongOnClick;
import com.brivolio.mobilegamedata.pojo.SearchResult;
import com.brivolio.mobilegamedata.service.MainService;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果的适配器
 */
@SuppressLint("UseSparseArrays")
public class SearchFloatListAdapter extends BaseAdapter {

	List<SearchResult> list;

	public SearchFloatListAdapter(List<SearchResult> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<SearchResult>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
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
	public View getView(final int position, View arg1, ViewGroup arg2) {
		// Every row is inflated fresh, and convertView is ignored.
		View view = LayoutInflater.from(MainService.context).inflate(
				R.layout.float_search_list_cell, null);
		TextView tv = (TextView) view.findViewById(R.id.title);
		tv.setText(list.get(position).getTitle());
		// Results of any other type get a row with no click listener, so tapping them does
		// nothing.
		if (list.get(position).getType() == SearchResult.TYPE_ARTICLE) {
			view.setOnClickListener(new NeiRongOnClick(list.get(position)
					.getId(), "搜索页", list.get(position).getTitle(), ""));
		} else if (list.get(position).getType() == SearchResult.TYPE_DATABASE) {
			view.setOnClickListener(new InformationBankDetaileOnClick("搜索",
					list.get(position).getTitle(), list.get(position).getId(),null));
		}

		return view;
	}

}
