/*
 * Receiver tied to one MainService instance, handed in through the constructor, that handles two
 * actions. The create-view action asks the service to build its floating entry view. The speech
 * action finds an EditText in one of three static floating views and asks the service to open
 * speech input for it.
 */
package com.brivolio.mobilegamedata.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.floatview.MainFloatView;
import com.brivolio.mobilegamedata.service.MainService;

/**
 * 
 * 通过广播创建悬浮入口或语音输入视图
 *
 */
public class MainServiceReciever extends BroadcastReceiver {
	public static String CREATEVIEW_ACTION = "com.brivolio.mobilegamedata.MainServiceReciever.CREATVIEW_ACTION";
	public static String CREATESPEECHVIEW_ACTION = "com.brivolio.mobilegamedata.MainServiceReciever.CREATSPEECHVIEW_ACTION";
	public static int CREATESPEECHVIEW_TYPE_MAINFLOATVIEWSEARCH = 1;
	public static int CREATESPEECHVIEW_TYPE_FLOATSEARCHVIEW = 2;
	public static int CREATESPEECHVIEW_TYPE_FLOATFEEDBACKVIEW = 3;
	//定义服务对象
	MainService service;
	public MainServiceReciever(MainService service){
		this.service = service;
	}
	
	

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(CREATEVIEW_ACTION)){
			//创建入口
			if(MainService.xuanfu)service.createView();
		}
		if(intent.getAction().equals(CREATESPEECHVIEW_ACTION)){
			// The speech action needs the intent to carry extras, since getInt is called on this
			// Bundle directly.
			Bundle b = intent.getExtras();
			EditText et = null;
			// The int extra "type" picks the target field; a missing extra reads 0, which matches
			// none of the three constants, so et stays null and no speech view is created.
			// Whichever floating view is chosen must already exist, because findViewById is called
			// on its static field directly.
			if(b.getInt("type")==CREATESPEECHVIEW_TYPE_MAINFLOATVIEWSEARCH){
				et = (EditText) MainFloatView.mainFloatView.findViewById(R.id.two_search_et);
			}else if(b.getInt("type")==CREATESPEECHVIEW_TYPE_FLOATSEARCHVIEW){
				et = (EditText) MainFloatView.floatSearchView.findViewById(R.id.float_search_edit);
			}else if(b.getInt("type")==CREATESPEECHVIEW_TYPE_FLOATFEEDBACKVIEW){
				et = (EditText)MainFloatView.floatFeedbackView.findViewById(R.id.feed_con);
			}
			if(et!=null){
				service.createSpeechView(et);
			}
		}
	}
	
}
