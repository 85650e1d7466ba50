/*
 * Shows search results as title rows in the same cell layout and with the same type-based click
 * listeners as SearchFloatListAdapter. getView first looks up a cached View by position in map,
 * and only inflates and binds a new cell when there is none.
 */
package com.brivolio.mobilegamedata.adapter;

import android.util.Log;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库的适配器
 */
public class SearchFloatListDatabaseAdapter extends BaseAdapter{
	
	/**
	 * The list must be non-null, because getCount calls size on it directly with no empty-list
	 * fallback.
	 */
	List<SearchResult> list;
	/**
	 * Position-keyed View cache; a cached entry is returned as is, without rebinding to the
	 * current list contents.
	 */
	Map<Integer,View> map=new HashMap<Integer,View>();
	public SearchFloatListDatabaseAdapter(List<SearchResult> list){
		this.list=list;
	}
	
	@Override
	public int getCount() {
		Log.e("size", ""+list.size());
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
		View view;
		// On a cache miss the cell is built from the current list entry; convertView is not used.
		if(map.get(position)==null){
			view= LayoutInflater.from(MainService.context).inflate(R.layout.float_search_list_cell,
					null);
			TextView tv=(TextView) view.findViewById(R.id.title);
			tv.setText(list.get(position).getTitle());
			// Only article and database types get a click listener; any other type leaves the row
			// inert.
			if(list.get(position).getType()==SearchResult.TYPE_ARTICLE)
			view.setOnClickListener(new NeiRongOnClick(list.get(position).getId(),"搜索页",list.get(position).getTitle(),""));
			else if(list.get(position).getType()==SearchResult.TYPE_DATABASE){
				view.setOnClickListener(new InformationBankDetaileOnClick("搜索",list.get(position).getTitle(),list.get(position).getId(),null));
			}
		}else{
			view=map.get(position);
		}
		
		
		return view;
	}

}
