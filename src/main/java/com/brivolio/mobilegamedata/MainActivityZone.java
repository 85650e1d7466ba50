/*
 * Shows a category list and an app list, plus a search box that filters the app list. The zone
 * data is one JSON text whose result object holds apps and cate arrays. If the mgZone preferences
 * hold no copy under allZone, a background CommuHandlerThread fetches it and its Handler fills
 * both lists. If a copy is stored, the lists are filled from it at once and the fetch only
 * refreshes the stored copy. Each keystroke in the search box goes to the content adapter that
 * setCateData installed.
 */
package com.brivolio.mobilegamedata;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.adapter.MainActivityZoneCateAdapter;
import com.brivolio.mobilegamedata.adapter.MainActivityZoneContentAdapter;
import com.brivolio.mobilegamedata.helper.CommuHandlerThread;
import com.brivolio.mobilegamedata.helper.UtilTools;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivityZone extends Fragment {
	/**
	 * Application context, set in onCreateView and null before that; the Handlers, toasts,
	 * preferences and both adapters all use it.
	 */
	private Context context=null;
	View view;
	/**
	 * Passed to both adapters together with contentList.
	 */
	ViewGroup pinyinView;
	ListView cateList;
	ListView contentList;
	/**
	 * Static, so it holds the search box of the most recently created view and can be reached
	 * without an instance of this fragment.
	 */
	public static  EditText et;
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getActivity() must be non-null here, which holds while the fragment is attached and
		// building its view.
		context=getActivity().getApplicationContext();
		view = inflater.inflate(R.layout.main_activity_zone, container, false);
		
		pinyinView=(ViewGroup) view.findViewById(R.id.maz_pinyin_ll);
		cateList=(ListView) view.findViewById(R.id.maz_cate_list);
		contentList=(ListView) view.findViewById(R.id.maz_content_list);
		
		//设置无点击效果
		cateList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		contentList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		//获取分区
		final String url="http://mgd.data.gamedata.example/apps/?cid=&device=000100";
		// An empty string means nothing is stored yet; the stored value is a whole response text,
		// saved only when its error_code was "0".
		String data=context.getSharedPreferences("mgZone", Context.MODE_PRIVATE).getString("allZone", "");
		// An empty string can never equal "Array", so this test is the same as "nothing stored"
		// and picks the first-load path.
		if(data.equals("")&&!data.equals("Array")){
			Thread thread = new Thread(new CommuHandlerThread(
					url, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							// A what of zero or below marks a failed request; otherwise the
							// response text is in the data Bundle under "result".
							if (msg.what <= 0) {
								Toast.makeText(context, "请求异常", Toast.LENGTH_SHORT)
										.show();
							} else {
								String result = msg.getData().getString("result");
								try {
									JSONObject jobj = new JSONObject(result);
									// The lists are filled before error_code is checked, so a
									// reply with a non-zero code is still shown; setCateData logs
									// and leaves the lists alone if it has no result object.
									setCateData(result);
									// optString returns "" for a missing key, so a reply without
									// error_code is shown but not stored.
									if (jobj.optString("error_code").equals("0")) {
										// 保存数据
										context.getSharedPreferences("mgZone", Context.MODE_PRIVATE).edit().putString("allZone", result).commit();
									}
								} catch (JSONException e) {
									Toast.makeText(context, "请求异常", Toast.LENGTH_SHORT).show();
								}
							}
						}
					}));
			thread.start();
		}else{
			// Stored data fills the lists at once; the reply below only rewrites the stored copy
			// and never touches the lists, so fresh data shows the next time this view is built.
			setCateData(data);
			Thread thread = new Thread(new CommuHandlerThread(
					url, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							// Failed requests are ignored here because the lists already show the
							// stored data.
							if (msg.what > 0) {
								String result = msg.getData().getString("result");
								try {
									JSONObject json = new JSONObject(result);
									if (json.optString("error_code").equals("0")) {
										// 保存数据
										context.getSharedPreferences("mgZone", Context.MODE_PRIVATE).edit().putString("allZone", result).commit();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}));
			thread.start();
		}
		
		
		et=(EditText) view.findViewById(R.id.maz_search_et);
		et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try{
					// The cancel button is shown only while the box holds text.
					if(!s.toString().equals("")){
						MainActivityZone.this.view.findViewById(R.id.maz_search_cancel).setVisibility(View.VISIBLE);
					}else{
						MainActivityZone.this.view.findViewById(R.id.maz_search_cancel).setVisibility(View.GONE);
					}
					// Before setCateData has installed an adapter, getAdapter returns null and the
					// call below throws; the empty catch swallows it and the keystroke does not
					// filter anything.
					MainActivityZoneContentAdapter adapter=(MainActivityZoneContentAdapter)contentList.getAdapter();
					adapter.setSearchKeyword(s.toString());
				}catch(Exception e){
					
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		view.findViewById(R.id.maz_search_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Setting empty text fires onTextChanged, which already hides the button and
				// passes "" to the adapter; the next line hides it again.
				et.setText("");
				MainActivityZone.this.view.findViewById(R.id.maz_search_cancel).setVisibility(View.GONE);
			}
		});
		view.findViewById(R.id.maz_search_speech).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The speech helper is given the search box, so recognised text goes through the
				// same TextWatcher.
				UtilTools.createSpeechView(context, et);
			}
		});
		
		return view;
	}
	
	
	//加载分类数据
	public void setCateData(String data){
		// Expects {"result":{"apps":[...],"cate":[...]}}. The content adapter is built first, and
		// the cate adapter receives contentList and pinyinView. A parse error or a missing result
		// object ends in the catch before any setAdapter call, so the previous adapters stay in
		// place.
		try {
			JSONObject obj = new JSONObject(data);
			contentList.setAdapter(new MainActivityZoneContentAdapter(context, null,obj.optJSONObject("result").optJSONArray("apps"),pinyinView,contentList));
			cateList.setAdapter(new MainActivityZoneCateAdapter(context, null,obj.optJSONObject("result").optJSONArray("cate"),0,contentList,pinyinView));
		}catch(Exception e){
			Log.e("MainActivityZone", "分类错误");
		}
	}
	
}
