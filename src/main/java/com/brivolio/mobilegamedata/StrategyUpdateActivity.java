/*
 * Shows the strategy update list from the array held in MainActivityLocalGames.updateArr, with a
 * back button that closes the screen and a page-view statistic.
 */
package com.brivolio.mobilegamedata;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.adapter.StrategyUpdateListAdapter;
import com.brivolio.mobilegamedata.helper.StatisticsHelper;

/**
 * 攻略更新列表
 * 
 */
public class StrategyUpdateActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_strategy_update);
		findViewById(R.id.activity_strategy_update_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						StrategyUpdateActivity.this.finish();

					}
				});
		ListView list = (ListView) findViewById(R.id.activity_strategy_update_list);

		// The array is a static field of another activity; while it is null no adapter is set and
		// the list stays empty.
		if (MainActivityLocalGames.updateArr != null){
			list.setAdapter(new StrategyUpdateListAdapter(
					getBaseContext(), MainActivityLocalGames.updateArr));
		}
		StatisticsHelper.page(this, "客户端/攻略更新");
	}

}
