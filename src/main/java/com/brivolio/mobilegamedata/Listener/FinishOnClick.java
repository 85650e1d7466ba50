/*
 * Click listener that finishes the Activity it was given, closing that screen.
 */
package com.brivolio.mobilegamedata.Listener;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;

public class FinishOnClick implements OnClickListener {

	Activity act;
	public FinishOnClick(Activity act)
	{
		this.act = act;
	}
	@Override
	public void onClick(View v) {
		act.finish();
	}

}
