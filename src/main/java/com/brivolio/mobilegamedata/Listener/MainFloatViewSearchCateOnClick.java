/*
 * Shows the search-category dropdown inside the given search bar when hidden, and hides it
 * otherwise, on each tap.
 */
package com.brivolio.mobilegamedata.Listener;

import android.view.View;
import android.view.View.OnClickListener;

import com.brivolio.mgd.wlssxhd.R;

/**
 * 搜索按钮监听事件
 *
 */
public class MainFloatViewSearchCateOnClick implements OnClickListener {
	View view;
	public MainFloatViewSearchCateOnClick(View view){
		this.view = view;
	}

	@Override
	public void onClick(View arg0) {
		// Only VISIBLE counts as open; INVISIBLE or GONE both switch it to VISIBLE.
		if(view.findViewById(R.id.two_search_cate_float).getVisibility()==View.VISIBLE){
			view.findViewById(R.id.two_search_cate_float).setVisibility(View.GONE);
		}else{
			view.findViewById(R.id.two_search_cate_float).setVisibility(View.VISIBLE);
		}

	}

}
