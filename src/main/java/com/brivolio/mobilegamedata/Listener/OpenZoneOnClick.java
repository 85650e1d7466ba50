/*
 * Opens ZoneActivity for the game given at construction when clicked, with mgName as the only
 * extra. The calling screen is not finished.
 */
package com.brivolio.mobilegamedata.Listener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.brivolio.mobilegamedata.ZoneActivity;

public class OpenZoneOnClick implements OnClickListener {
	Context context;
	String mgName;

	/**
	 * Any kind of Context works here, since the intent always carries the new-task flag.
	 */
	public OpenZoneOnClick(Context mContext, String mgName) {
		this.context = mContext;
		this.mgName = mgName;
	}

	@Override
	public void onClick(View v) {
		// 转到Zone 界面
		Intent intent = new Intent(context, ZoneActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 从非activity开启activity必须加入此flag
		Bundle bundle = new Bundle();
		bundle.putString("mgName", mgName);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

}
