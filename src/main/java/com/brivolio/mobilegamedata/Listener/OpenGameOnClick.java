package com.brivolio.mobilegamedata.Listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Starts the installed game of the given package through its launch intent. A game without one
 * is left alone.
 */
public class OpenGameOnClick implements OnClickListener {
	Context context;
	String packageName;

	public OpenGameOnClick(Context context, String packageName) {
		this.context = context;
		this.packageName = packageName;
	}

	@Override
	public void onClick(View v) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 从非activity开启activity必须加入此flag
			context.startActivity(intent);
		}
	}
}
