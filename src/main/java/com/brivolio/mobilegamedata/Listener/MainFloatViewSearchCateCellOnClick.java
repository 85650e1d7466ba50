/*
 * Handles a tap on a search-category cell. Tag "1" selects articles and tag "2" selects database
 * entries by setting MainFloatView.type and updating the search button background and label. The
 * tapped cell is grey-highlighted, then after 500 ms it is restored and the category dropdown is
 * hidden.
 */
package com.brivolio.mobilegamedata.Listener;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.floatview.MainFloatView;
import com.brivolio.mobilegamedata.pojo.SearchResult;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class MainFloatViewSearchCateCellOnClick implements OnClickListener {
	/**
	 * Root of the search bar; the button, label and dropdown are looked up inside it.
	 */
	View view;
	public MainFloatViewSearchCateCellOnClick(View view){
		this.view = view;
	}

	@Override
	public void onClick(final View v) {
		TextView tv = (TextView)view.findViewById(R.id.two_search_cate);
		//点击切换搜索按钮背景
		if(v.getTag().equals("1")){
			view.findViewById(R.id.two_search_bt).setBackgroundResource(R.drawable.search_bt1);
			tv.setText("攻略");
			MainFloatView.type = SearchResult.TYPE_ARTICLE;
		}else if(v.getTag().equals("2")){
			view.findViewById(R.id.two_search_bt).setBackgroundResource(R.drawable.search_bt2);
			tv.setText("资料");
			MainFloatView.type = SearchResult.TYPE_DATABASE;
		}
		//改变选中效果
		v.setBackgroundColor(Color.parseColor("#cecece"));
		// Made in onClick on the UI thread, so the timer thread posts a message and this handler
		// makes the view changes on the UI thread.
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
		    	case 1:
		    		//恢复原背景
		    		v.setBackgroundResource(R.drawable.menu_center);
		    		view.findViewById(R.id.two_search_cate_float).setVisibility(View.GONE);
					break;
		    	default:
					break;
		    	}
				super.handleMessage(msg);
			}
		};
		// A daemon timer, so it does not keep the process alive; it fires once after 500 ms.
		Timer timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message message=new Message();
				message.what=1;
				handler.sendMessage(message);
			}
		}, 500);
	}

}
