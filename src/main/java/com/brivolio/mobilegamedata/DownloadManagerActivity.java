/*
 * Hosts the offline-package download list with two tabs, in progress and finished, and an edit
 * mode for selecting entries and submitting them to the adapter. Download events arrive by two
 * routes that use the same "what" codes: FileDownLoader posts Messages to handler, and broadcasts
 * with the DownloadService action reach MyReceiver. Both routes end in listAdapter calls to
 * getData, refresh, setRate or notifyDataSetChanged. The current tab is kept in cateType here and
 * copied into the adapter's static cateType. onCreate registers the receiver and onDestroy
 * unregisters it, while onResume points the downloader at handler again and refreshes the list.
 */
package com.brivolio.mobilegamedata;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.adapter.DownloadManagerAdapter;
import com.brivolio.mobilegamedata.download.FileDownLoader;
import com.brivolio.mobilegamedata.helper.StatisticsHelper;
import com.brivolio.mobilegamedata.pojo.OfflinePackage;

import java.util.List;

@SuppressLint("NewApi")
public class DownloadManagerActivity extends Activity {
	ListView list;
	/**
	 * Starts at -1 so the first changeCate(0) gets past the same-tab guard and draws the tab
	 * styles.
	 */
	int cateType = -1;
	DownloadManagerAdapter listAdapter;
	private FileDownLoader downloader;
	/**
	 * Edit-mode flag toggled by the bt button; showEdit and hideEdit keep the adapter's own flag
	 * in step with it.
	 */
	boolean isEdit = false;
	MyReceiver receiver;
	/**
	 * Last network rate string passed to the adapter; it is reset to empty on a network error.
	 */
	String rate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_download_manager);
		downloader = FileDownLoader.getInstance(this);
		downloader.setHandler(handler);
		receiver = new MyReceiver();
		// Only broadcasts with exactly this action reach MyReceiver, and their "what" extra
		// carries the same codes that handler handles.
		IntentFilter filter = new IntentFilter("com.brivolio.android.mobilegamedata.DownloadService");
		this.registerReceiver(receiver, filter);
		findViewById(R.id.activity_download_manager_back).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();}});
		// This runs before listAdapter exists, so changeCate only sets the tab styles and
		// cateType. The adapter below is then built with cateType already 0.
		changeCate(0);
		findViewById(R.id.activity_download_manager_downloading).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {changeCate(0);}});
		findViewById(R.id.activity_download_manager_downloaded).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {changeCate(1);}});
		findViewById(R.id.activity_download_manager_bt).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(isEdit) hideEdit();
				else showEdit();
			}
		});
		ListView lv = (ListView)findViewById(R.id.activity_download_manager_list);
		listAdapter = new DownloadManagerAdapter(this, cateType, downloader, this);
		lv.setAdapter(listAdapter);
		ImageView all = (ImageView)findViewById(R.id.activity_download_manager_all_icon);
		// The icon's tag holds the select-all state: 0 means not all selected and 1 means all
		// selected; selectAll flips it and hideEdit resets it to 0.
		all.setTag(0);
		all.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { selectAll(); }
		});
		findViewById(R.id.activity_download_manager_all_text).setOnClickListener(new OnClickListener() {
			public void onClick(View v) { selectAll(); }
		});
		TextView submit = (TextView)findViewById(R.id.activity_download_manager_submit);
		submit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// submit runs while the adapter is still in edit mode, and hideEdit then leaves
				// edit mode and resets the select-all control.
				listAdapter.submit();
				hideEdit();
			}
		});
		StatisticsHelper.page(this, "客户端/攻略包管理页");
	}
	
	/**
	 * 下载线程给UI传递消息Handler
	 */
	public Handler handler = new Handler() {
		// Holds only the latest progress value from a code 1 message.
		private int percent;
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 1://进度改变
				percent = msg.arg1;
				// Only exactly 100 triggers getData before the redraw; any other percent just
				// redraws the list.
				if (percent == 100) {//下载完成
					listAdapter.getData();
				}
				listAdapter.notifyDataSetChanged();
				break;
			case 2://完成或者取消任务
				listAdapter.refresh();
				break;
			case 3://更新网路状态
				rate = (String)msg.obj;
				listAdapter.setRate(rate);
				listAdapter.notifyDataSetChanged();
				break;
			case 4://任务添加失败
				Toast.makeText(DownloadManagerActivity.this, "网络错误，任务添加失败", Toast.LENGTH_SHORT).show();
				listAdapter.notifyDataSetChanged();
				break;
			// rate is cleared before the redraw, so the list stops showing the last known rate.
			case 5://网路错误
				rate = "";
				listAdapter.setRate(rate);
				Toast.makeText(DownloadManagerActivity.this, "网络错误，请检查网络连接", Toast.LENGTH_SHORT).show();
				listAdapter.notifyDataSetChanged();
				break;
			case 6:
				listAdapter.refresh();
				break;
			}
		}
	};
	
	/**
	 * 切换（正在下载/已经下载）
	 * @param cateType 0正在下载1已经下载
	 */
	public void changeCate(int cateType) {
		// Tapping the tab that is already active does nothing, which is why cateType starts at -1.
		if(this.cateType == cateType) return;
		// Switching tabs leaves edit mode first, so the select-all control and the adapter's edit
		// flag are reset.
		if(isEdit)hideEdit();
		TextView tv;
		switch(cateType) {
		case 0:
			tv = (TextView)findViewById(R.id.activity_download_manager_downloading);
			tv.setTextColor(Color.parseColor("#ffffff"));
			tv.setBackgroundResource(R.drawable.activity_float_manager_style1);
			tv = (TextView)findViewById(R.id.activity_download_manager_downloaded);
			tv.setTextColor(Color.parseColor("#47a1e2"));
			tv.setBackgroundResource(R.drawable.activity_float_manager_style4);
			break;
		case 1:
			tv = (TextView)findViewById(R.id.activity_download_manager_downloading);
			tv.setTextColor(Color.parseColor("#47a1e2"));
			tv.setBackgroundResource(R.drawable.activity_float_manager_style2);
			tv = (TextView)findViewById(R.id.activity_download_manager_downloaded);
			tv.setTextColor(Color.parseColor("#ffffff"));
			tv.setBackgroundResource(R.drawable.activity_float_manager_style3);
			break;
		}
		// The value is stored even when it matches neither case; in that case no tab styling
		// changes.
		this.cateType = cateType;
		if(listAdapter != null) {
			// The adapter's cateType is static and assigned through the class, so it is shared by
			// every adapter instance. Before the adapter exists, only this activity's field is
			// set.
			DownloadManagerAdapter.cateType = cateType;
			listAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 显示编辑
	 */
	public void showEdit() {
		isEdit = true;
		ImageView all = (ImageView)findViewById(R.id.activity_download_manager_bt);
		all.setImageResource(R.drawable.float_manager_bt_2);
		findViewById(R.id.activity_download_manager_all_icon).setVisibility(View.VISIBLE);
		findViewById(R.id.activity_download_manager_all_text).setVisibility(View.VISIBLE);
		findViewById(R.id.activity_download_manager_submit).setVisibility(View.VISIBLE);
		// Needs listAdapter to exist. hideEdit can only be reached with isEdit true after showEdit
		// has run, and showEdit is only reachable from a click once onCreate has built the
		// adapter.
		listAdapter.setIsEdit(isEdit);
	}
	
	/**
	 * 隐藏编辑
	 */
	public void hideEdit() {
		isEdit = false;
		((ImageView)findViewById(R.id.activity_download_manager_bt)).setImageResource(R.drawable.float_manager_bt_1);
		findViewById(R.id.activity_download_manager_all_icon).setVisibility(View.GONE);
		findViewById(R.id.activity_download_manager_all_text).setVisibility(View.GONE);
		findViewById(R.id.activity_download_manager_submit).setVisibility(View.GONE);
		listAdapter.setIsEdit(isEdit);
		ImageView all = (ImageView)findViewById(R.id.activity_download_manager_all_icon);
		all.setTag(0);
		all.setImageResource(R.drawable.float_manager_1);
		TextView tv = (TextView)findViewById(R.id.activity_download_manager_all_text);
		tv.setText("全选");
	}
	
	/**
	 * 重新设置下载数量
	 * @param list
	 */
	public void setDownloadCount(List<List<OfflinePackage>> list) {
		TextView tv = (TextView)findViewById(R.id.activity_download_manager_downloading);
		// Index 0 must hold the in-progress packages and index 1 the finished ones; for example,
		// sizes 3 and 5 make the tabs read "(3)" and "(5)".
		tv.setText("下载中 (" + list.get(0).size() + ")");
		tv = (TextView)findViewById(R.id.activity_download_manager_downloaded);
		tv.setText("已下载 (" + list.get(1).size() + ")");
	}
	
	/**
	 * 全选/取消全选
	 */
	public void selectAll() {
		ImageView all = (ImageView)findViewById(R.id.activity_download_manager_all_icon);
		TextView text = (TextView)findViewById(R.id.activity_download_manager_all_text);
		// The tag is set to 0 in onCreate, so the cast never sees null. A tag of 0 selects all
		// with selectAll(1); otherwise it deselects with selectAll(2).
		if((Integer)all.getTag() == 0) {
			all.setTag(1);
			all.setImageResource(R.drawable.float_manager_2);
			text.setText("取消全选");
			listAdapter.selectAll(1);
		} else {
			all.setTag(0);
			all.setImageResource(R.drawable.float_manager_1);
			text.setText("全选");
			listAdapter.selectAll(2);
		}
	}
	
	/**
	 * 接收广播
	 */
	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			// A broadcast without a "what" extra yields 0, which matches no case and is ignored.
			switch(intent.getIntExtra("what", 0)) {
			case 1://进度改变
				int percent = intent.getIntExtra("percent", 0);
				if (percent == 100) {//下载完成
					listAdapter.getData();
				}
				listAdapter.notifyDataSetChanged();
				break;
			case 2://完成或者取消任务
				listAdapter.refresh();
				break;
			case 3://更新网路状态
				rate = intent.getStringExtra("rate");
				listAdapter.setRate(rate);
				listAdapter.notifyDataSetChanged();
				break;
			case 4:
				Toast.makeText(DownloadManagerActivity.this, "网络错误，任务添加失败", Toast.LENGTH_SHORT).show();
				listAdapter.notifyDataSetChanged();
				break;
			case 5://网路错误
				rate = "";
				listAdapter.setRate(rate);
				Toast.makeText(DownloadManagerActivity.this, "网络错误，请检查网络连接", Toast.LENGTH_SHORT).show();
				listAdapter.notifyDataSetChanged();
				break;
			case 6:
				listAdapter.refresh();
				break;
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The handler is set again on each resume, so the downloader's messages come back to this
		// screen when it returns to the front. refresh then reloads the list.
		downloader.setHandler(handler);
		listAdapter.refresh();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with registerReceiver in onCreate; the receiver stays registered for the
		// activity's whole lifetime, including while it is paused.
		unregisterReceiver(receiver);
	}
}
