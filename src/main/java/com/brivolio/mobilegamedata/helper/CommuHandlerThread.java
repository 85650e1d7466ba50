package com.brivolio.mobilegamedata.helper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Runs CommuHandler.sendRequest for one url off the main thread and hands the answer to the
 * handler: what 1 with the text under "result", or what -1 when nothing came back.
 */
public class CommuHandlerThread implements Runnable {
	private String url;
	private Handler handler;

	public CommuHandlerThread(String url, Handler handler) {
		this.url = url;
		this.handler = handler;
	}

	@Override
	public void run() {
		Message msg = new Message();
		Bundle b = new Bundle();
		try {
			String result = CommuHandler.sendRequest(url);
			if (result == null || result.equals("")) {
				msg.what = -1;
			} else {
				msg.what = 1;
				b.putString("result", result);
			}
		} catch (Exception e) {
			msg.what = -1;
		}
		if (handler != null) {
			msg.setData(b);
			handler.sendMessage(msg);
		}
	}
}
