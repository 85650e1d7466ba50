/*
 * Opens InformationBankCateActivity for one category of a game when clicked, passing action,
 * mgName and informationBankCateName as string extras. Only the constructor that takes an Activity
 * makes onClick finish that activity before starting the new one.
 */
package com.brivolio.mobilegamedata.Listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.brivolio.mobilegamedata.InformationBankCateActivity;

public class OpenInformationBankCateOnClick implements OnClickListener {
	Context context;
	String mgName;
	String action;

	String informationBankCateName;

	/**
	 * Stays null with the four-argument constructor, so onClick then finishes nothing.
	 */
	Activity act = null;

	public OpenInformationBankCateOnClick(Context context, Activity act,
			String mgName, String action, String informationBankCateName) {
		this.context = context;
		this.mgName = mgName;
		this.action = action;
		this.informationBankCateName = informationBankCateName;
		this.act = act;
	}

	public OpenInformationBankCateOnClick(Context context, String mgName,
			String action, String informationBankCateName) {
		this.context = context;
		this.mgName = mgName;
		this.action = action;
		this.informationBankCateName = informationBankCateName;
	}

	@Override
	public void onClick(View v) {
		// Finishing first removes the calling screen, so the category screen replaces it instead
		// of stacking on it.
		if (null != act) {
			act.finish();
		}

		Intent i = new Intent(context, InformationBankCateActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 如果从service 等等非activity形式开启activity需要如此设置flag
		// Any null field is passed as a null extra; no value is checked here.
		Bundle b = new Bundle();
		b.putString("action", action);
		b.putString("mgName", mgName);
		b.putString("informationBankCateName", informationBankCateName);
		i.putExtras(b);
		context.startActivity(i);
	}

}
