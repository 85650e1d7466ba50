/*
 * Swaps the current floating view for a feedback form and wires the form's buttons. A click logs a
 * statistics event chosen by come, removes the old view 300 ms later on a timer thread, and adds
 * the inflated form through MainService.addView. The form's back button gets a FeedbackCloseClick
 * holding the old view and isFull, so that view can be restored. Submitting builds a report from
 * the typed text and device details and POSTs it on a background thread. The speech button
 * broadcasts a request for a speech view.
 */
package com.brivolio.mobilegamedata.Listener;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.floatview.MainFloatView;
import com.brivolio.mobilegamedata.helper.StatisticsHelper;
import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.reciever.MainServiceReciever;
import com.brivolio.mobilegamedata.service.MainService;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class FeedBackClick implements OnClickListener {

	View view;
	/**
	 * Passed on to FeedbackCloseClick so the old view is re-added with the same flag it was shown
	 * with.
	 */
	Boolean isFull ;
	EditText text;
	/**
	 * Selects the statistics label: values 1 to 4 map to the four labels below, and any other
	 * value logs nothing.
	 */
	int come;
	String content = "";
	public FeedBackClick(View view,Boolean isFull,int come){
		this.view = view;
		this.isFull = isFull;
		this.come = come;
	}

	@Override
	public void onClick(View v) {
		UtilTools.viewCannotQuicklyClick(v);
		// A one-shot Timer delays removal by 300 ms, so the form below is added before the old
		// view goes. Errors from removeView, such as a view that is no longer attached, are
		// swallowed.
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
		if(come==1)
		{
			StatisticsHelper.floatView(MainService.context,MainService.mgName,"settingFeedback");
			StatService.onEvent(MainService.context, "settingFeedback",MainService.curr_AppName, 1);
		}
		else if(come==2)
		{
			StatisticsHelper.floatView(MainService.context,MainService.mgName,"infoFeedback");
			StatService.onEvent(MainService.context, "infoFeedback",MainService.curr_AppName, 1);
		}
		else if(come==3)
		{
			StatisticsHelper.floatView(MainService.context,MainService.mgName,"informationBankFeedback");
			StatService.onEvent(MainService.context, "informationBankFeedback",MainService.curr_AppName, 1);
		}
		else if(come==4)
		{
			StatisticsHelper.floatView(MainService.context,MainService.mgName,"searchFeedback");
			StatService.onEvent(MainService.context, "searchFeedback",MainService.curr_AppName, 1);
		}
		
		View feedbackView = LayoutInflater.from(MainService.context).inflate(R.layout.float_feedback_view, null);
		// Published in a static field of MainFloatView, shared state that other floating-view code
		// can read.
		MainFloatView.floatFeedbackView = feedbackView;
		feedbackView.findViewById(R.id.back).setOnClickListener(new FeedbackCloseClick(feedbackView,view,isFull));
		text = (EditText) feedbackView.findViewById(R.id.feed_con);
		ImageButton imgbtn = (ImageButton) feedbackView.findViewById(R.id.feedback_submit);
		imgbtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				content = text.getText().toString().trim();
				final String info;
				String version =  "0";
				try {
					// If the package lookup fails, version stays "0".
					PackageInfo packageInfo = MainService.context.getPackageManager().getPackageInfo(MainService.context.getPackageName(), 0);      
					version = packageInfo.versionName;
				} catch (PackageManager.NameNotFoundException e) {
				}
				// Colons are stripped from the user text before the device suffix is added, e.g.
				// "lag: fps" becomes "lag fps --info(release;brand;model;version)". The empty
				// check comes after this, on the trimmed text.
				info = content.replace(":", "") + " --info("+Build.VERSION.RELEASE+";"+Build.BRAND+";"+Build.MODEL+";"+version+")";
				if(content.equals(""))
				{
					Toast.makeText(MainService.context, MainService.context.getString(R.string.no_feed_content), Toast.LENGTH_SHORT).show();
					return;
				}
				if(UtilTools.checkNetworkInfo(MainService.context)==0)
				{
					Toast.makeText(MainService.context, MainService.context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
					return;
				}
				new Thread(new Runnable() {
					public void run() {
						Message message = Message.obtain();
						URL url;
						try {
							url = new URL(MainService.context.getString(R.string.question_url));
							// The report is URL-encoded as UTF-8 and sent as a form body; device
							// and app_name are fixed fields.
							String data = "device=1&app_name=mobilegamedata&content="+URLEncoder.encode(info, "UTF-8");
							byte[] bt = data.getBytes();
							HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
							// Five-second connect timeout; any exception, such as a timeout or a
							// bad URL, lands in the catch below.
							httpConn.setConnectTimeout(5 * 1000);
							httpConn.setRequestMethod("POST");
							httpConn.setDoOutput(true);
							httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
							httpConn.setRequestProperty("Content-Length",String.valueOf(bt.length));
							OutputStream outputStream = httpConn.getOutputStream();
							outputStream.write(bt);
							outputStream.flush();
							outputStream.close();
							
							// Only HTTP 200 counts as success.
							if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) 
							{
								message.getData().putBoolean("result", true);
							} 
							else 
							{
								message.getData().putBoolean("result", false);
							}
							httpConn.disconnect();
						} catch (Exception e) {
							message.getData().putBoolean("result", false);
						}
					}
					
				}).start();
				// The box is cleared and thanks are shown at once, without waiting for the
				// request's outcome.
				text.setText("");
				Toast.makeText(MainService.context, MainService.context.getString(R.string.thanks_feedback), Toast.LENGTH_SHORT).show();
			}
			
		});
		feedbackView.findViewById(R.id.float_feedback_speech).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Asks the MainServiceReciever side, by broadcast, for a speech view of the
				// floating-feedback type.
				Intent i = new Intent(MainServiceReciever.CREATESPEECHVIEW_ACTION);
				Bundle bundle = new Bundle();
				bundle.putInt("type", MainServiceReciever.CREATESPEECHVIEW_TYPE_FLOATFEEDBACKVIEW);
				i.putExtras(bundle);
				MainService.context.sendBroadcast(i);
			}
		});
		// The form is always added with true as its full flag, whatever isFull holds.
		MainService.addView(feedbackView, true);
	}
}
