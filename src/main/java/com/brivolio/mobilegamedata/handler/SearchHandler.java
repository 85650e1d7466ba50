/*
 * Handles the search response for the floating search window. When msg.what is 1, the JSON is
 * split into article and database SearchResult lists. Error code "0" stores these lists in
 * FloatSearchView's static fields, refreshes the list and tab counts and hides the loading
 * indicator. "200" and every other code each show a toast and only hide the loading indicator.
 */
package com.brivolio.mobilegamedata.handler;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.floatview.FloatSearchView;
import com.brivolio.mobilegamedata.pojo.SearchResult;
import com.brivolio.mobilegamedata.service.MainService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class SearchHandler extends Handler{
	TextView leftTab;
	TextView rightTab;
	View view;
	FloatSearchView searchInstance;
	List<SearchResult> articleList;
	List<SearchResult> databaseList;
	
	public SearchHandler(View vw, FloatSearchView sm){
		view = vw;
		searchInstance = sm;
		articleList = new ArrayList<SearchResult>();
		// Both lists belong to this handler and are never cleared between messages, so repeated
		// successes accumulate entries.
		databaseList = new ArrayList<SearchResult>();
	}
	
	public void handleMessage(Message msg){
		super.handleMessage(msg);
		if(msg.what == 1){
			String result = msg.getData().getString("result");
			// A body that is not JSON leaves it empty: the search failed.
			JSONObject obj = new JSONObject();
			try {
				// A null or non-JSON result throws here and leaves the empty object, whose
				// error_code reads as an empty string and so ends in the failure toast.
				obj = new JSONObject(result);
			} catch (Exception e) {
			}
			if(obj.optString("error_code").equals("0")){
				try {
					// A missing result or section throws inside this try and is swallowed, so the
					// other section is still read.
					JSONObject objre = obj.optJSONObject("result").optJSONObject("article");
					Iterator iter = objre.keys();

					while(iter.hasNext()){
			        	JSONObject searchObj = objre.optJSONObject(iter.next().toString());
			        	
			        	SearchResult sr = new SearchResult();
			        	sr.setType(SearchResult.TYPE_ARTICLE);
			        	sr.setId(searchObj.optString("id",""));
			        	sr.setTitle(searchObj.optString("title"));
			        	articleList.add(sr);
			        }
				}catch(Exception e){
				}
				try {
					JSONObject objre = obj.optJSONObject("result").optJSONObject("database");
					Iterator iter = objre.keys();

					while(iter.hasNext()){
			        	JSONObject searchObj = objre.optJSONObject(iter.next().toString());
			        	
			        	SearchResult sr = new SearchResult();
			        	sr.setType(SearchResult.TYPE_DATABASE);
			        	sr.setId(searchObj.optString("id",""));
			        	sr.setTitle(searchObj.optString("title"));
			        	databaseList.add(sr);
			        }
				}catch(Exception e){
				}
				
				// These are static fields, so every FloatSearchView shares the same lists.
				FloatSearchView.articleList = articleList;
				FloatSearchView.databaseList = databaseList;
				searchInstance.showList();
				leftTab = (TextView)view.findViewById(R.id.float_search_tab_1);
				leftTab.setText("攻略（" + articleList.size() + "）");
				rightTab = (TextView)view.findViewById(R.id.float_search_tab_2);
				rightTab.setText("资料库（" + databaseList.size() + "）");
				view.findViewById(R.id.float_search_loadding).setVisibility(View.GONE);
			} else if(obj.optString("error_code").equals("200")){
				// Toasts use the service's static context because this handler keeps no Context of
				// its own.
				Toast.makeText(MainService.context, "没有查询到结果。", Toast.LENGTH_SHORT).show();
				view.findViewById(R.id.float_search_loadding).setVisibility(View.GONE);
			} else {
				Toast.makeText(MainService.context, "查询失败，请调整好网络重试。", Toast.LENGTH_SHORT).show();
				view.findViewById(R.id.float_search_loadding).setVisibility(View.GONE);
			}
		}
	}
}
