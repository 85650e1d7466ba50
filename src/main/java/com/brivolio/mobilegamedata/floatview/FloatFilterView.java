/*
 * Builds a filter overlay from the given JSON and category name, records a statistics event, and
 * adds the overlay to the window. On entry the mask fades in while the title and list slide up
 * into place. The cancel text plays the reverse animations and removes the overlay once the
 * fade-out ends. The inflated view is also published through MainFloatView.floatFilterView so
 * other overlay classes can reach it.
 */
package com.brivolio.mobilegamedata.floatview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

import com.baidu.mobstat.StatService;
import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.adapter.FloatFilterAdapter;
import com.brivolio.mobilegamedata.helper.StatisticsHelper;
import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.service.MainService;

import org.json.JSONObject;

public class FloatFilterView {
	public FloatFilterView(final View view, JSONObject jobj, String informationBankCateName) {
		// 悬浮窗
		StatisticsHelper.floatView(MainService.context, MainService.mgName, "showFilter");
		StatService.onEvent(MainService.context, "showFilter", MainService.curr_AppName, 1);
		final View floatFilterView = LayoutInflater.from(MainService.context).inflate(R.layout.float_filter_view, null);
		// Stored in a static field, so a later filter overlay replaces this reference.
		MainFloatView.floatFilterView = floatFilterView;

		ListView lv = (ListView) floatFilterView.findViewById(R.id.float_filter_list);
		FloatFilterAdapter adapter = new FloatFilterAdapter(jobj, informationBankCateName);
		lv.setAdapter(adapter);
		// Removal waits for the fade's onAnimationEnd so the 300 ms slide-out stays visible.
		// Removing the view at once would cut the animation off.
		floatFilterView.findViewById(R.id.float_filter_cancel_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UtilTools.viewCannotQuicklyClick(arg0);
				Animation anim = new AlphaAnimation(1.0f, 0.0f);
				anim.setDuration(300);
				anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						MainService.mWindowManager.removeView(floatFilterView);
					}
				});
				floatFilterView.findViewById(R.id.float_filter_mask).startAnimation(anim);
				// The slide distance is the title height plus the list height from their layout
				// params. With a 120 px title and a 600 px list, both move 720 px downward, enough
				// to push the list out past its own height.
				anim = new TranslateAnimation(0, 0, 0, floatFilterView.findViewById(R.id.float_filter_title)
						.getLayoutParams().height
						+ floatFilterView.findViewById(R.id.float_filter_list).getLayoutParams().height);
				anim.setDuration(300);
				floatFilterView.findViewById(R.id.float_filter_title).startAnimation(anim);
				anim = new TranslateAnimation(0, 0, 0, floatFilterView.findViewById(R.id.float_filter_title)
						.getLayoutParams().height
						+ floatFilterView.findViewById(R.id.float_filter_list).getLayoutParams().height);
				anim.setDuration(300);
				floatFilterView.findViewById(R.id.float_filter_list).startAnimation(anim);
			}
		});
		// The view is added before its animations start, so they play on an attached view.
		MainService.addView(floatFilterView, true);
		// 初始化动画
		Animation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(300);
		floatFilterView.findViewById(R.id.float_filter_mask).startAnimation(anim);
		// The entrance uses the same distance in reverse, going from 720 px below down to 0 in the
		// example above. Both slides and the fade share the 300 ms duration, so they finish
		// together.
		anim = new TranslateAnimation(0, 0, floatFilterView.findViewById(R.id.float_filter_title).getLayoutParams().height
				+ floatFilterView.findViewById(R.id.float_filter_list).getLayoutParams().height, 0);
		anim.setDuration(300);
		floatFilterView.findViewById(R.id.float_filter_title).startAnimation(anim);
		anim = new TranslateAnimation(0, 0, floatFilterView.findViewById(R.id.float_filter_title).getLayoutParams().height
				+ floatFilterView.findViewById(R.id.float_filter_list).getLayoutParams().height, 0);
		anim.setDuration(300);
		floatFilterView.findViewById(R.id.float_filter_list).startAnimation(anim);
	}
}
