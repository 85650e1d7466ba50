/*
 * Closes the feedback form. It re-adds the view that was showing before, with its saved full flag,
 * right away. It then removes the form itself 300 ms later on a one-shot Timer thread, swallowing
 * any removal error.
 */
package com.brivolio.mobilegamedata.Listener;

import android.view.View;
import android.view.View.OnClickListener;

import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.service.MainService;

import java.util.Timer;
import java.util.TimerTask;

public class FeedbackCloseClick implements OnClickListener {


	View view;
	Boolean isFull;
	View last_view;
	
	public FeedbackCloseClick(View view,View last_view,Boolean isFull){
		this.view = view;
		this.isFull = isFull;
		this.last_view = last_view;
	}

	@Override
	public void onClick(View v) {
		UtilTools.viewCannotQuicklyClick(v);
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			 
            @Override
            public void run() {
            	timer.cancel(); // its one task has run: the thread ends
            	try {
        			MainService.mWindowManager.removeView(view);
        		} catch (Exception e) {
        		}
            }
            
		}, 300);
		// Runs before the timer fires, so the old view is back on screen before the form leaves.
		MainService.addView(last_view, isFull);
	}
}
