/*
 * Feeds the floating window's list from the static MainFloatView.listtab, with an optional image
 * and subtitle in each row. Tapping a row stores its index in MainFloatView.selectedIndex and
 * opens a FloatListView on the same floating view, so the selected index must be set before that
 * view is built.
 */
package com.brivolio.mobilegamedata.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.floatview.FloatListView;
import com.brivolio.mobilegamedata.floatview.MainFloatView;
import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.service.MainService;

/**
 * 列表窗口的adapter
 */
public class MainFloatViewListAdapter extends BaseAdapter {
	View mainFloatView;
	public MainFloatViewListAdapter(View mainFloatView){
		this.mainFloatView=mainFloatView;
	}
	@Override
	public int getCount() {
		// The count follows listtab directly, so notifyDataSetChanged must be called after listtab
		// changes.
		return MainFloatView.listtab.size();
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
	public View getView(int position, View arg1, ViewGroup arg2) {

		// A new cell is inflated on every call with the service context, and convertView is
		// ignored.
		View view = LayoutInflater.from(MainService.context).inflate(
				R.layout.main_float_list_cell, null);

		SmartImageView image = (SmartImageView) view
				.findViewById(R.id.main_float_list_cell_image);
		String img = MainFloatView.listtab.get(position).getImg();
		// A null or empty image URL hides the image view instead of loading it.
		if(img!=null&&!img.equals("")){
			image.setImageUrl(img);
		}else{
			image.setVisibility(View.GONE);
		}
		

		TextView title = (TextView) view
				.findViewById(R.id.main_float_list_cell_title);
		title.setText(MainFloatView.listtab.get(position).getTitle());

		TextView subTitle = (TextView) view
				.findViewById(R.id.main_float_list_cell_sub_title);
		String subTit = MainFloatView.listtab.get(position).getSubTitle();
		// A missing subtitle hides its TextView so the title keeps the row.
		if(subTit!=null&&!subTit.equals("")){
			subTitle.setText(subTit);
		}else{
			subTitle.setVisibility(View.GONE);
		}
		

		
		view.setOnClickListener(new ItemClick(mainFloatView,position));

		return view;
	}
	/**
	 * Captures the position when the cell is bound. If listtab changes before the click, position can
	 * point to a different entry.
	 */
	class ItemClick implements View.OnClickListener{
		int position=0;
		View mainFloatView;
		public ItemClick(View mainFloatView,int position){
			this.mainFloatView=mainFloatView;
			this.position=position;
		}
		@Override
		public void onClick(View arg0) {
			// Guards the tapped view against rapid repeat clicks through UtilTools before the
			// selection is changed.
			UtilTools.viewCannotQuicklyClick(arg0);
			MainFloatView.selectedIndex=position;
			new FloatListView(mainFloatView);
		}
	}
}
