/*
 * Searches one game's content by keyword and shows results in a list that two tabs switch between
 * article and database results. startSearch gives the keyword to a new SearchActivityHandler in
 * one of two ways. Online, a CommuHandlerThread request runs on a background thread; offline, the
 * locally downloaded data for mgName is queried directly. The handler also receives this activity.
 * The tabs only change type and rebuild the list's adapter from articleList or databaseList,
 * public fields that this class reads but never assigns.
 */
package com.brivolio.mobilegamedata;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.adapter.SearchActivityListAdapter;
import com.brivolio.mobilegamedata.download.FileDownLoader;
import com.brivolio.mobilegamedata.handler.SearchActivityHandler;
import com.brivolio.mobilegamedata.helper.CommuHandlerThread;
import com.brivolio.mobilegamedata.helper.StatisticsHelper;
import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.pojo.SearchResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class SearchActivity extends Activity {

	String mgName;
	String appName;
	View searchView;
	/**
	 * The screen starts on the article tab; onCreate draws the tab backgrounds from this value.
	 */
	int type = SearchResult.TYPE_ARTICLE;
	EditText edit;

	public List<SearchResult> articleList;
	public List<SearchResult> databaseList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// getExtras is used without a null check, so the Intent must carry a Bundle. mgName
		// becomes part of every query and local lookup.
		mgName = bundle.getString("mgName");
		appName = bundle.getString("appName");
		findViewById(R.id.activity_search_start).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						startSearch();
					}
				});
		edit = (EditText) findViewById(R.id.activity_search_edit);
		edit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				startSearch();
				// startSearch runs for every editor action whatever actionId is; returning false
				// lets the default action run as well.
				return false;
			}
		});
		// The hint shows the appName extra, e.g. "搜索 X 内容" for an appName of X.
		edit.setHint("搜索 " + appName + " 内容");

		findViewById(R.id.activity_search_speech).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						UtilTools.createSpeechView(getBaseContext(), edit);
					}
				});
		findViewById(R.id.activity_search_bottom_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		final TextView leftTab = (TextView) findViewById(R.id.activity_search_tab_1);
		final TextView rightTab = (TextView) findViewById(R.id.activity_search_tab_2);
		// The selected tab gets search_tab1 and the other gets search_tab2; both click handlers
		// below keep that pairing.
		if (type == SearchResult.TYPE_ARTICLE) {
			leftTab.setBackgroundResource(R.drawable.search_tab1);
			rightTab.setBackgroundResource(R.drawable.search_tab2);
		} else if (type == SearchResult.TYPE_DATABASE) {
			leftTab.setBackgroundResource(R.drawable.search_tab2);
			rightTab.setBackgroundResource(R.drawable.search_tab1);
		}
		leftTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				leftTab.setBackgroundResource(R.drawable.search_tab1);
				rightTab.setBackgroundResource(R.drawable.search_tab2);
				type = SearchResult.TYPE_ARTICLE;
				showList();
			}
		});
		rightTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				leftTab.setBackgroundResource(R.drawable.search_tab2);
				rightTab.setBackgroundResource(R.drawable.search_tab1);
				type = SearchResult.TYPE_DATABASE;
				showList();
			}
		});

		StatisticsHelper.page(this, "客户端/搜索");
	}

	/**
	 * Builds a new adapter from the list that matches type; a list still null is passed to the
	 * adapter as it is.
	 */
	public void showList() {
		if (type == SearchResult.TYPE_ARTICLE) {
			ListView list = (ListView) findViewById(R.id.activity_search_list);
			list.setAdapter(new SearchActivityListAdapter(getBaseContext(),
					mgName, articleList));
		} else if (type == SearchResult.TYPE_DATABASE) {
			ListView list = (ListView) findViewById(R.id.activity_search_list);
			list.setAdapter(new SearchActivityListAdapter(getBaseContext(),
					mgName, databaseList));
		}
	}

	public void startSearch() {
		// Each search gets its own handler, built with the activity_search root view and this
		// activity.
		SearchActivityHandler handler = new SearchActivityHandler(
				getBaseContext(), findViewById(R.id.activity_search), this);
		try {
			// 根据网络状态判断是否有网，然后进行操作
			if (UtilTools.checkNetworkInfo(getBaseContext()) > 0) {
				// The query carries mgName as it is, the keyword URL-encoded as k, and an xcode
				// made as the md5 of a fixed prefix joined with the same keyword, also
				// URL-encoded.
				CommuHandlerThread com = new CommuHandlerThread(
						"http://mgd.data.gamedata.example/search/?mg_name=" + mgName
								+ "&k="
								+ URLEncoder.encode(edit.getText().toString(),"UTF-8")
								+ "&xcode="
								+ URLEncoder.encode(UtilTools.md5("XCODE_SALT_PLACEHOLDER" + edit.getText().toString()),"UTF-8"),
						handler);
				new Thread(com).start();
			} else {
				// Offline search works only after FileDownLoader reports that mgName's download is
				// finished; otherwise a toast asks the user to fix the network.
				if (FileDownLoader.getInstance(getBaseContext())
						.isFinish(mgName)) {
					// 从本地数据库中查询
					Message msg = handler.obtainMessage();
					// what is 1 and the text goes under "result", the same shape the
					// MainActivityZone handlers read from a successful CommuHandlerThread reply.
					msg.what = 1;
					Bundle b = new Bundle();
					String str = FileDownLoader
							.getInstance(getBaseContext()).queryByKey(mgName,
									edit.getText().toString());
					b.putString("result", str);
					msg.setData(b);
					handler.sendMessage(msg);
					Log.e("from search", "database");
				} else {
					Toast.makeText(getBaseContext(),
							"查询失败，请调整好网络重试。", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this catch is not expected to run.
			e.printStackTrace();
		}
	}

}
