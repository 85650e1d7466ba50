/*
 * Opens StrategyDetailActivity for one strategy entry when clicked, passing its id and mgName as
 * string extras. Unlike the information-bank listeners, it never finishes the calling screen.
 */
package com.brivolio.mobilegamedata.Listener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.brivolio.mobilegamedata.StrategyDetailActivity;

public class OpenStrategyDetailOnClick implements OnClickListener {
	Context context;
	String mgName;
	String id;

	public OpenStrategyDetailOnClick(Context context, String mgName, String id) {
		this.context = context;
		this.mgName = mgName;
		this.id = id;
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent(context, StrategyDetailActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 如果从service 等等非activity形式开启activity需要如此设置flag
		Bundle b = new Bundle();
		b.putString("id", id);
		b.putString("mgName", mgName);
		i.putExtras(b);
		context.startActivity(i);

	}
}
