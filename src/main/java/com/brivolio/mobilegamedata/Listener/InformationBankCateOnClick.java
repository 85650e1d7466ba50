/*
 * Opens one level of an information-bank category as a floating view and fills its list from JSON.
 * Levels form a stack in MainFloatView.floatInformationBankCateList. A click pushes the new view,
 * or with isRemoveLastView replaces the top one and drops the filter view. The back button fades
 * the top level out and pops it. The JSON, keyed by the MD5 of action, comes from the downloaded
 * offline package, else a local cache file, else the network via CommuHandlerThread, and
 * createContent turns it into the adapter and filter button.
 */
package com.brivolio.mobilegamedata.Listener;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.adapter.InformationBankCateListAdapter;
import com.brivolio.mobilegamedata.download.FileDownLoader;
import com.brivolio.mobilegamedata.floatview.FloatFilterView;
import com.brivolio.mobilegamedata.floatview.MainFloatView;
import com.brivolio.mobilegamedata.helper.CommuHandlerThread;
import com.brivolio.mobilegamedata.helper.StatisticsHelper;
import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.service.MainService;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class InformationBankCateOnClick implements OnClickListener {

	/**
	 * True when the new view replaces the stack's top instead of going above it; the fade-in is
	 * then skipped.
	 */
	Boolean isRemoveLastView;
	String action;
	String informationBankCateName;
	ListView cate_item_list;
	View view;
	
	public InformationBankCateOnClick(Boolean isRemoveLastView,String action,String informationBankCateName)
	{
		this.action = action;
		this.informationBankCateName = informationBankCateName;
		this.isRemoveLastView = isRemoveLastView;
	}
	@SuppressLint("HandlerLeak")
	@Override
	public void onClick(View v) {
		
		UtilTools.viewCannotQuicklyClick(v);
    	StatisticsHelper.floatView(MainService.context,MainService.mgName,"showInformationBankCate");
    	StatService.onEvent(MainService.context, "showInformationBankCate",MainService.curr_AppName+"/"+informationBankCateName, 1);
		
		view = LayoutInflater.from(MainService.context).inflate(R.layout.information_bank_cate, null);
		cate_item_list = (ListView) view.findViewById(R.id.information_bank_cate_item_list);
		
		if(isRemoveLastView)
		{
			// Removes the top window and the filter view before popping, so the stack must be
			// non-empty and floatFilterView attached, or removeView throws.
			MainService.mWindowManager.removeView(MainFloatView.floatInformationBankCateList.get(MainFloatView.floatInformationBankCateList.size()-1));
			MainService.mWindowManager.removeView(MainFloatView.floatFilterView);
			MainFloatView.floatInformationBankCateList.remove(MainFloatView.floatInformationBankCateList.size()-1);
		}
		MainFloatView.floatInformationBankCateList.add(view);
		
		if(!isRemoveLastView)
		{
			// A newly pushed level fades its three parts from transparent to opaque over 500 ms.
			Animation anim = new AlphaAnimation(0.0f,1.0f);
			anim.setDuration(500);
			view.findViewById(R.id.information_bank_cate_content).startAnimation(anim);
			view.findViewById(R.id.information_bank_cate_bar).startAnimation(anim);
			view.findViewById(R.id.information_bank_cate_title_bar).startAnimation(anim);
		}
		view.findViewById(R.id.information_bank_cate_game_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilTools.viewCannotQuicklyClick(v);
				MainFloatView.gameBack();
			}
		});
		
		view.findViewById(R.id.information_bank_cate_back).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				UtilTools.viewCannotQuicklyClick(v);
				if(MainService.mWindowManager!=null&&view!=null)
				{
					Animation anim = new AlphaAnimation(1.0f,0.0f);
					// fillAfter keeps the parts transparent after the fade until onAnimationEnd
					// removes the window.
					anim.setFillAfter(true);
					anim.setDuration(500);
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation arg0)
						{
						}
						
						@Override
						public void onAnimationRepeat(Animation arg0)
						{
						}
						
						@Override
						public void onAnimationEnd(Animation arg0)
						{
							MainService.mWindowManager.removeView(view);
							// Pops the stack after the fade. cate_item_list stays this level's list, so
							// a result that arrives later fills the removed view, not its parent.
							MainFloatView.floatInformationBankCateList.remove(MainFloatView.floatInformationBankCateList.size()-1);
						}
					});
					view.findViewById(R.id.information_bank_cate_bar).startAnimation(anim);
					view.findViewById(R.id.information_bank_cate_title_bar).startAnimation(anim);
					view.findViewById(R.id.information_bank_cate_content).startAnimation(anim);
				}
			}
		});
		TextView tv = (TextView) view.findViewById(R.id.information_bank_cate_title);
		tv.setText(informationBankCateName);
		
		// With the offline package downloaded the data is read from it; otherwise from the cache or the network
		boolean hasDown = FileDownLoader.getInstance(MainService.context).isFinish(MainService.mgName);
		// The JSON file name is the MD5 of action, so each distinct action string maps to one
		// file.
		final String newId = UtilTools.md5(action);
		// The cache directory lies directly under the mgdata app path, while the offline-package
		// read below inserts mgName after that path.
		final String filePath = UtilTools.getAppFilePath(MainService.context,"mgdata")+"/database/json/";
		final String fileName = filePath + newId + ".json";
		if(hasDown)
		{
			try {
				FileInputStream inputStream = new FileInputStream(UtilTools.getAppFilePath(MainService.context,"mgdata")+MainService.mgName+"/database/json/"+newId+".json");
				// available() is taken as the file size, so the whole file is read into one buffer
				// by a single read call.
				byte[] b = new byte[inputStream.available()];
				inputStream.read(b);
				inputStream.close();
				// A missing file or read error shows a request-error toast and hides the spinner;
				// createContent swallows its own parse errors, so they never reach this catch.
				createContent(new String(b));
			} catch (Exception e1) {
				e1.printStackTrace();
				Toast.makeText(MainService.context, "请求异常", Toast.LENGTH_SHORT).show();
				view.findViewById(R.id.information_bank_cate_proBar).setVisibility(View.GONE);
			}
		}
		else
		{
			File cacheFile = new File(fileName);
			// A cached copy is shown at once; even if reading it fails, the copy step below still
			// runs with action, directory and file.
			if(cacheFile.exists())
			{
				try {
					FileInputStream inputStream = new FileInputStream(cacheFile);
					byte[] b = new byte[inputStream.available()];
					inputStream.read(b);
					inputStream.close();
					createContent(new String(b));
				} catch (Exception e1) {
				}
				UtilTools.getHtmlCopyToSDCard(action, filePath, cacheFile);
			}
			else
			{
				// The Handler is built on the clicking thread, so handleMessage runs there. A
				// msg.what of 0 or less means failure, which shows a toast and hides the spinner;
				// anything else carries the JSON under "result".
				CommuHandlerThread comht = new CommuHandlerThread(action,new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if(msg.what<=0)
						{
							Toast.makeText(MainService.context, "请求异常", Toast.LENGTH_SHORT).show();
							view.findViewById(R.id.information_bank_cate_proBar).setVisibility(View.GONE);
						}
						else
						{
							String result = msg.getData().getString("result");
							if(result!=null)
							{
								try {
									createContent(result);
								} catch (Exception e) {
								}
							}
						}
					}
				});
				// The fetch and the cache copy both start here; the list fills only when the
				// handler gets its message.
				new Thread(comht).start();
				UtilTools.getHtmlCopyToSDCard(action, filePath, cacheFile);
			}
		}
		// The view is added before any network result arrives, showing the spinner until
		// createContent hides it.
		MainService.addView(view, true);
	}
	
/**
 * Hides the spinner first, so any later exception, such as malformed JSON or a missing "result"
 * object, is swallowed and leaves an empty list with no spinner.
 */
protected void createContent(String result)
{
	try {
		view.findViewById(R.id.information_bank_cate_proBar).setVisibility(View.GONE);
		final JSONObject jobj = new JSONObject(result);
		cate_item_list.setAdapter(new InformationBankCateListAdapter(jobj,informationBankCateName));
		// The filter button shows only if result.filters is a non-empty array.
		if(jobj.getJSONObject("result").optJSONArray("filters")!=null&&jobj.getJSONObject("result").optJSONArray("filters").length()>0)
		{
			TextView filter = (TextView) view.findViewById(R.id.information_bank_cate_filter);
			filter.setVisibility(View.VISIBLE);
			String filterStr = "";
			JSONArray arr = jobj.getJSONObject("result").optJSONArray("filters");
			// Finds the filter whose id equals result.filter. For example, filter "2" with filters
			// [{id "1", name "A"}, {id "2", name "B"}] gives "B", so the title becomes "category -
			// B". With no match the title stays the category name.
			for(int i=0;i<arr.length();i++)
			{
				JSONObject obj = (JSONObject) arr.get(i);
				if(jobj.getJSONObject("result").optString("filter").equals(obj.optString("id")))
				{
					filterStr = obj.optString("name","");
					break;
				}
			}
			if(!filterStr.equals(""))
			{
				TextView tv = (TextView) view.findViewById(R.id.information_bank_cate_title);
				tv.setText(informationBankCateName+" - "+filterStr);
			}
			filter.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					UtilTools.viewCannotQuicklyClick(v);
					// Hands this level's view, the parsed JSON and the category name to
					// FloatFilterView's constructor; the instance is not kept.
					new FloatFilterView(view,jobj,informationBankCateName) ;
				}
			});
		}
	} catch (Exception e) {
	}
}
}
