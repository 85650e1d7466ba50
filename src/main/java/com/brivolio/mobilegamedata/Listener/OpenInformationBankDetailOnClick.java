/*
 * Opens InformationBankDetailActivity for one entry when clicked, passing the detail id, the suit
 * detail id, the category name and mgName as string extras. The constructor that takes an Activity
 * makes onClick finish that activity first; the other leaves act null. Apart from act, both
 * constructors take the same strings in the same order.
 */
package com.brivolio.mobilegamedata.Listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.brivolio.mobilegamedata.InformationBankDetailActivity;

public class OpenInformationBankDetailOnClick implements OnClickListener {

	Context context;
	String mgName;
	String informationBankDetaileID;

	String informationBankSuitDetaileID;

	String informationBankCateName;

	/**
	 * Stays null with the five-argument constructor, so onClick then finishes nothing.
	 */
	Activity act = null;

	public OpenInformationBankDetailOnClick(Context context, Activity act,
			String mgName, String informationBankDetaileID,
			String informationBankCateName, String informationBankSuitDetaileID) {
		this.context = context;
		this.mgName = mgName;
		this.informationBankDetaileID = informationBankDetaileID;
		this.informationBankCateName = informationBankCateName;
		this.informationBankSuitDetaileID = informationBankSuitDetaileID;
		this.act = act;
	}

	public OpenInformationBankDetailOnClick(Context context, String mgName,
			String informationBankDetaileID, String informationBankCateName,
			String informationBankSuitDetaileID) {
		this.context = context;
		this.mgName = mgName;
		this.informationBankDetaileID = informationBankDetaileID;
		this.informationBankCateName = informationBankCateName;
		this.informationBankSuitDetaileID = informationBankSuitDetaileID;
	}

	@Override
	public void onClick(View v) {
		// Finishing first removes the calling screen, so the detail screen replaces it instead of
		// stacking on it.
		if (null != act) {
			act.finish();
		}

		Intent i = new Intent(context, InformationBankDetailActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 如果从service 等等非activity形式开启activity需要如此设置flag
		// Four string extras; any null field is passed as a null extra without checks.
		Bundle b = new Bundle();
		b.putString("informationBankDetaileID", informationBankDetaileID);
		b.putString("mgName", mgName);
		b.putString("informationBankCateName", informationBankCateName);
		b.putString("informationBankSuitDetaileID", informationBankSuitDetaileID);
		i.putExtras(b);
		context.startActivity(i);

	}
}
