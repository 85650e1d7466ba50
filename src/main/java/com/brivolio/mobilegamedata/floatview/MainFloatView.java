/*
 * Builds and manages the floating strategy-list overlay that MainService attaches to its window
 * manager over the game. The constructor either re-shows panels that gameBack hid, or inflates a
 * new main panel, wires its buttons and search box, and calls loadData. loadData reads the list
 * JSON from a downloaded file, a cached preference string or a network request.
 * createFloatWindowAdapter parses that JSON into the parallel static lists of tab titles and
 * strategy lists. The static view fields are shared with other overlay classes; closeAllView
 * removes and nulls them, while gameBack only hides them.
 */
package com.brivolio.mobilegamedata.floatview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.Listener.MainFloatViewSearchCateCellOnClick;
import com.brivolio.mobilegamedata.Listener.MainFloatViewSearchCateOnClick;
import com.brivolio.mobilegamedata.UpdateRunnable;
import com.brivolio.mobilegamedata.adapter.MainFloatViewListAdapter;
import com.brivolio.mobilegamedata.download.FileDownLoader;
import com.brivolio.mobilegamedata.handler.ComHandler;
import com.brivolio.mobilegamedata.handler.MgListDataHandler;
import com.brivolio.mobilegamedata.helper.CommuHandlerThread;
import com.brivolio.mobilegamedata.helper.StatisticsHelper;
import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.pojo.SearchResult;
import com.brivolio.mobilegamedata.pojo.Strategy;
import com.brivolio.mobilegamedata.pojo.Title;
import com.brivolio.mobilegamedata.reciever.MainServiceReciever;
import com.brivolio.mobilegamedata.service.MainService;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overlay state lives in static fields so that panels and handlers built elsewhere reach the same
 * views and lists. An instance carries only the search throttle time, and is handed to Refresh and
 * ComHandler.
 */
public class MainFloatView {
	public ImageView img1, img2, img3;
	/**
	 * Reset to 0 by every constructor call, including one that only re-shows hidden panels and
	 * returns early.
	 */
	public static int selectedIndex = 0;
	/**
	 * Tab titles; entry i names the strategy list at index i of listobj, so every block of
	 * createFloatWindowAdapter appends to both together.
	 */
	public static List<Title> listtab;
	public static List<List<Strategy>> listobj;
	/**
	 * Panels attached to the window manager; null means not yet created or already cleared by
	 * closeAllView. The constructor takes any of them being GONE as the sign that gameBack hid
	 * them.
	 */
	public static View mainFloatView, floatListView, floatDetailView,
			floatSettingView, floatSearchView, floatFeedbackView,
			floatFilterView;
	/**
	 * The tab list of the main panel, assigned only when parsing reaches the end of
	 * createFloatWindowAdapter.
	 */
	public static ListView left;
	/**
	 * Stacks of opened panels: only the last entry is checked for GONE in the constructor, but
	 * every entry is shown, hidden and removed together.
	 */
	public static List<View> floatInformationBankCateList;
	public static List<View> floatInformationBankDetaileList;
	/**
	 * Extra overlay views; created once, emptied by closeAllView but never set back to null.
	 */
	public static List<View> allFloatView;
	/**
	 * Time in milliseconds of the last search started from the keyboard action, used to ignore
	 * repeats within 5000 ms.
	 */
	protected long searchClickTime = 0;
	
	/**
	 * Search category passed to FloatSearchView; starts as the article type.
	 */
	public static int type = SearchResult.TYPE_ARTICLE;
	protected String speechStr;

	/**
	 * view is the overlay that opened this one and is removed 300 ms later; isAnim chooses whether
	 * the new panel plays the show animation.
	 */
	public MainFloatView(final View view, Boolean isAnim) {
		selectedIndex = 0;
		Log.e("MainFloatView", "call window 2");
		// remove the calling view shortly after this one is shown
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel(); // its one task has run: the thread ends
				// removeView throws if the view is not attached, and that is ignored here.
				try {
					MainService.mWindowManager.removeView(view);
				} catch (Exception e) {
				}
			}
		}, 300);

		// If any panel exists but is GONE, gameBack hid the overlays: every existing panel is made
		// visible and construction stops, with no new panel and no data load. For example, after
		// gameBack with mainFloatView and one detail view present, both reappear and the
		// constructor returns.
		try {
			if ((floatDetailView != null && floatDetailView.getVisibility() == View.GONE)
					|| (mainFloatView != null && mainFloatView.getVisibility() == View.GONE)
					|| (floatListView != null && floatListView.getVisibility() == View.GONE)
					|| (floatFeedbackView != null && floatFeedbackView
							.getVisibility() == View.GONE)
					|| (floatSettingView != null && floatSettingView
							.getVisibility() == View.GONE)
					|| (floatSearchView != null && floatSearchView
							.getVisibility() == View.GONE)
					|| (floatFilterView != null && floatFilterView
							.getVisibility() == View.GONE)
					|| (floatInformationBankCateList != null
							&& floatInformationBankCateList.size() > 0 && floatInformationBankCateList
								.get(floatInformationBankCateList.size() - 1)
								.getVisibility() == View.GONE)
					|| (floatInformationBankDetaileList != null
							&& floatInformationBankDetaileList.size() > 0 && floatInformationBankDetaileList
								.get(floatInformationBankDetaileList.size() - 1)
								.getVisibility() == View.GONE)) {
				if (mainFloatView != null
						&& mainFloatView.getVisibility() == View.GONE)
					mainFloatView.setVisibility(View.VISIBLE);
				if (floatListView != null
						&& floatListView.getVisibility() == View.GONE)
					floatListView.setVisibility(View.VISIBLE);
				if (floatDetailView != null
						&& floatDetailView.getVisibility() == View.GONE)
					floatDetailView.setVisibility(View.VISIBLE);
				if (floatFeedbackView != null
						&& floatFeedbackView.getVisibility() == View.GONE)
					floatFeedbackView.setVisibility(View.VISIBLE);
				if (floatSettingView != null
						&& floatSettingView.getVisibility() == View.GONE)
					floatSettingView.setVisibility(View.VISIBLE);
				if (floatSearchView != null
						&& floatSearchView.getVisibility() == View.GONE)
					floatSearchView.setVisibility(View.VISIBLE);
				if (floatFilterView != null
						&& floatFilterView.getVisibility() == View.GONE)
					floatFilterView.setVisibility(View.VISIBLE);
				// Every stacked view is shown, not only the last one checked above.
				if (floatInformationBankCateList != null) {
					for (int i = 0; i < floatInformationBankCateList.size(); i++) {
						floatInformationBankCateList.get(i).setVisibility(
								View.VISIBLE);
					}
				}
				if (floatInformationBankDetaileList != null) {
					for (int i = 0; i < floatInformationBankDetaileList.size(); i++) {
						floatInformationBankDetaileList.get(i).setVisibility(
								View.VISIBLE);
					}
				}
				// Returning here leaves all static state as it was and sends no statistics events.
				return;
			}
		} catch (Exception e) {
			// A failure during the check also ends construction without building a panel.
			return;
		}

		// Both statistics calls record one opening of the list, sent only when a new panel is
		// built.
		StatisticsHelper.floatView(MainService.context,MainService.mgName, "showStrategyList");
		StatService.onEvent(MainService.context, "showStrategyList",
				MainService.curr_AppName, 1);

		// These lists are reset only here. Each later call to createFloatWindowAdapter, such as
		// one from Refresh, appends to whatever they already hold.
		listtab = new ArrayList<Title>();
		listobj = new ArrayList<List<Strategy>>();
		if (allFloatView == null)
			allFloatView = new ArrayList<View>();
		// Inflated without a parent because MainService.addView attaches it straight to the window
		// manager at the end.
		mainFloatView = LayoutInflater.from(MainService.context).inflate(
				R.layout.two, null);
		// The panel starts in the loading state, with progress shown and the error image hidden,
		// until createFloatWindowAdapter settles it.
		mainFloatView.findViewById(R.id.proBar_detail).setVisibility(
				View.VISIBLE);

		mainFloatView.findViewById(R.id.errorimg).setVisibility(View.GONE);

		final RelativeLayout update = (RelativeLayout) mainFloatView.findViewById(R.id.two_update);
		// The update check runs on its own thread with the installed versionCode. Its Handler is
		// bound to the looper of the thread running this constructor, so handleMessage runs there
		// and can change the banner. A positive msg.what shows the update banner; zero or a
		// negative value hides it.
		new Thread(new UpdateRunnable(
				"http://api.example/version/?channel=3", new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (msg.what > 0) {
							update.setVisibility(View.VISIBLE);
							update.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									Uri uri = Uri
											.parse("https://www.download.example/detail/glzsb?from=app");
									Intent it = new Intent(
											Intent.ACTION_VIEW, uri);
									// Starting an activity from a context that is not an activity
									// requires this flag.
									it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									MainService.context.startActivity(it);
								}
							});
						} else {
							update.setVisibility(View.GONE);
						}
					}

				}, MainService.context, getCurrentVersion())).start();
		ImageView setting = (ImageView) mainFloatView
				.findViewById(R.id.two_setting);
		setting.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				UtilTools.viewCannotQuicklyClick(v);
				new FloatSettingView(mainFloatView);
			}
		});

		ImageView close = (ImageView) mainFloatView
				.findViewById(R.id.two_bottom_bt_close);
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UtilTools.viewCannotQuicklyClick(v);
				UtilTools.floatAnimation(mainFloatView, UtilTools.animTypeHide,
						UtilTools.animCallbackTypeClose);
			}

		});

		// searchCate
		mainFloatView.findViewById(R.id.two_search_cate).setOnClickListener(
				new MainFloatViewSearchCateOnClick(mainFloatView));

		// searchTriangle
		mainFloatView.findViewById(R.id.two_search_triangle).setOnClickListener(
				new MainFloatViewSearchCateOnClick(mainFloatView));

		// searchCate_1
		mainFloatView.findViewById(R.id.two_search_cate_1).setOnClickListener(
				new MainFloatViewSearchCateCellOnClick(mainFloatView));

		// searchCate_2
		mainFloatView.findViewById(R.id.two_search_cate_2).setOnClickListener(
				new MainFloatViewSearchCateCellOnClick(mainFloatView));

		
		//searchSpeech
		mainFloatView.findViewById(R.id.two_search_speech).setOnClickListener(
				new OnClickListener(){
					// The speech view is created by the broadcast receiver; the type extra tells
					// it the result belongs to this panel's search.
					@Override
					public void onClick(View v) {
						Intent i = new Intent(
								MainServiceReciever.CREATESPEECHVIEW_ACTION);
						Bundle bundle = new Bundle();
						bundle.putInt(
								"type",
								MainServiceReciever.CREATESPEECHVIEW_TYPE_MAINFLOATVIEWSEARCH);
						i.putExtras(bundle);
						MainService.context.sendBroadcast(i);  
					}
					
				});

		
		final EditText edit = (EditText) mainFloatView
				.findViewById(R.id.two_search_et);
		// Starts a search on the IME search action or an Enter key, at most once per 5000 ms: a
		// second Enter 2 s after the first is ignored, one 6 s later runs. Returning false lets
		// the default handling of the action go on.
		edit.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					if (System.currentTimeMillis() - searchClickTime > 5000) {
						searchClickTime = System.currentTimeMillis();
						new FloatSearchView(edit.getText().toString(),
								type);
					}
				}

				return false;
			}
		});
		// The search button does not check searchClickTime; it relies on viewCannotQuicklyClick
		// instead.
		mainFloatView.findViewById(R.id.two_search_bt).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						UtilTools.viewCannotQuicklyClick(v);
						new FloatSearchView(edit.getText().toString(), type);
					}
				});

		// Called after every listener is set. A downloaded file or a cached string is parsed at
		// once, so the list is filled before the panel is added.
		loadData();

		// Network data, when it is the only source, reaches the panel after it is already shown.
		MainService.addView(mainFloatView, false);
		if(isAnim){
			UtilTools.floatAnimation(mainFloatView, UtilTools.animTypeShow,
					UtilTools.animCallbackTypeNone);
		}
	}

	/**
	 * Parses the list JSON into tabs in a fixed order: the database tab, favourites, history, then
	 * one tab per article category. Each tab goes into listtab and its strategies into listobj at
	 * the same index. The adapter is attached only after every block parses. A null, empty or
	 * "error access..." result shows a network error toast and the retry image instead.
	 */
	public void createFloatWindowAdapter(String result, View mainFloatView,String curr_AppName) {
		if ((result == null) || result.equals("error access...")
				|| result.equals("")) {
			Toast.makeText(MainService.context, "网络错误", Toast.LENGTH_SHORT).show();
			mainFloatView.findViewById(R.id.proBar_detail).setVisibility(View.GONE);
			mainFloatView.findViewById(R.id.errorimg).setVisibility(
					View.VISIBLE);
			// Tapping the error image runs loadData again through Refresh.
			mainFloatView.findViewById(R.id.errorimg).setOnClickListener(
					new Refresh(this));
		} else {

			try {
				mainFloatView.findViewById(R.id.errorimg).setVisibility(
						View.GONE);
				mainFloatView.findViewById(R.id.proBar_detail).setVisibility(View.GONE);
				JSONObject json = new JSONObject(result);
				// The database block is optional through optJSONObject, but getJSONObject throws
				// if "result" itself is missing.
				JSONObject db = json.getJSONObject("result").optJSONObject("database");
				if(db!=null){
					JSONArray dbContent = db.getJSONArray("content");
					List<Strategy> list = new ArrayList<Strategy>();
					String subTit = "";
					// The tab subtitle is the first non-empty con among the items; if every con is
					// empty it stays "".
					for (int j = 0; j < dbContent.length(); j++) {
						JSONObject objj = dbContent.getJSONObject(j);
						Strategy strategy = new Strategy();
						strategy.setType(objj.optString("type"));
						strategy.setInformationBankAction(objj.optString("action"));
						strategy.setId(objj.optString("id"));
						strategy.setCon(objj.optString("con"));
						if(subTit.equals(""))
							subTit = objj.optString("con");
						strategy.setAppName(curr_AppName);
						strategy.setCateName(db.optString("cate"));
						list.add(strategy);
					}
					Title title = new Title();
					title.setTitle(db.optString("name"));
					title.setSubTitle(subTit);
					title.setImg("http://img.example/uploads/manage/6c/ee/c88ed33338c2ec7bd3f49b8455895f0e051e.png");
					listtab.add(title);
					listobj.add(list);
				}
				
				// Favourites come as a map from strategy id to a set of strings whose flag
				// prefixes mark the title and the subtitle.
				Map<String, Set<String>> map = UtilTools.getCollections(
						MainService.context, MainService.mgName);
				if (map.size() > 0) {
					Title title = new Title();
					title.setTitle("我的收藏");
					title.setSubTitle("这里是你所需攻略的归纳箱");
					title.setImg("http://img.example/uploads/manage/32/85/da821eb316c222268f95770f611663d679f5.png");
					listtab.add(title);
					List<Strategy> list = new ArrayList<Strategy>();
					// Keys are taken by position from keySet().toArray(), so the order follows the
					// map's iteration order.
					for (int i = 0; i < map.size(); i++) {
						Set<String> set = map.get(map.keySet().toArray()[i]);
						String tit = "";
						String subTit = "";
						String[] data = set.toArray(new String[set.size()]);
						for (int j = 0; j < data.length; j++) {
							// replace removes every occurrence of the flag in the string, not only
							// the leading one.
							if (data[j].startsWith(UtilTools.FLAG_TITLE)) {
								tit = data[j]
										.replace(UtilTools.FLAG_TITLE, "");
							} else if (data[j]
									.startsWith(UtilTools.FLAG_SUBTITLE)) {
								subTit = data[j].replace(
										UtilTools.FLAG_SUBTITLE, "");
							}
						}
						Strategy strategy = new Strategy();
						if (tit.startsWith("http://"))
							strategy.setType("1");
						else
							strategy.setType("0");
						strategy.setId((String) map.keySet().toArray()[i]);
						strategy.setCon(tit);
						strategy.setSubTitle(subTit);
						strategy.setAppName(curr_AppName);
						strategy.setCateName("我的收藏");
						list.add(strategy);
					}
					listobj.add(list);
				}

				Map<String, Set<String>> historyMap = UtilTools.getHistory(
						MainService.context, MainService.mgName);
				// History entries use the same flagged-set layout as favourites, plus a time entry
				// used for sorting.
				if (historyMap.size() > 0) {
					Title title = new Title();
					title.setTitle("浏览历史");
					title.setSubTitle("查阅您看过的攻略");
					title.setImg("http://img.example/uploads/manage/50/a5/714a432c7868c8117b3f49c9530137b3cbb7.png");
					listtab.add(title);
					List<Strategy> arr = new ArrayList<Strategy>();
					for (int i = 0; i < historyMap.size(); i++) {
						Set<String> set = historyMap
								.get(historyMap.keySet().toArray()[i]);
						String tit = "";
						String subTit = "";
						long time = 0;
						String[] data = set.toArray(new String[set.size()]);
						for (int j = 0; j < data.length; j++) {
							if (data[j].startsWith(UtilTools.FLAG_TITLE)) {
								tit = data[j]
										.replace(UtilTools.FLAG_TITLE, "");
							} else if (data[j]
									.startsWith(UtilTools.FLAG_SUBTITLE)) {
								subTit = data[j].replace(
										UtilTools.FLAG_SUBTITLE, "");
							} else if (data[j].startsWith(UtilTools.FLAG_TIME)) {
								// A time entry that is not a number makes parseLong throw
								// NumberFormatException, which the JSONException handler below
								// does not catch.
								time = Long.parseLong(data[j].replace(
										UtilTools.FLAG_TIME, ""));
							}
						}
						Strategy strategy = new Strategy();
						if (tit.startsWith("http://"))
							strategy.setType("1");
						else
							strategy.setType("0");
						strategy.setId((String) historyMap.keySet().toArray()[i]);
						strategy.setCon(tit);
						strategy.setSubTitle(subTit);
						strategy.setAppName(curr_AppName);
						strategy.setCateName("浏览历史");
						strategy.setHistoryTime(time);
						arr.add(strategy);
					}
					// newest history first
					Collections.sort(arr, new Comparator<Strategy>() {
						// Explicit comparisons avoid casting a long difference to int. Times 300,
						// 100 and 200 sort to 300, 200, 100; equal times keep their order because
						// Collections.sort is stable.
						public int compare(Strategy lhs, Strategy rhs) {
							return lhs.getHistoryTime() > rhs.getHistoryTime() ? -1 : (lhs.getHistoryTime() < rhs.getHistoryTime() ? 1 : 0);
							
						}
					});
					listobj.add(arr);
				}

				// A missing "result" or "article" key throws JSONException. In that case the
				// adapter is not set, tabs added earlier stay in the lists, and the error image
				// offers a retry.
				JSONArray jarr = json.getJSONObject("result").getJSONArray(
						"article");
				// One tab per article category, in array order; an empty content array still adds
				// a tab with an empty list.
				for (int i = 0; i < jarr.length(); i++) {
					JSONObject obj = jarr.getJSONObject(i);
					JSONArray arr = obj.getJSONArray("content");
					List<Strategy> list = new ArrayList<Strategy>();
					String subTit = "";
					for (int j = 0; j < arr.length(); j++) {
						JSONObject objj = arr.getJSONObject(j);
						Strategy strategy = new Strategy();
						strategy.setType(objj.optString("type"));
						strategy.setId(objj.optString("id"));
						strategy.setCon(objj.optString("con"));
						if(subTit.equals("") && !objj.optString("con").startsWith("http://"))
							subTit = objj.optString("con");
						strategy.setAppName(curr_AppName);
						strategy.setCateName(obj.optString("cate"));
						strategy.setSubTitle(objj.optString("brief"));
						list.add(strategy);
					}
					Title title = new Title();
					title.setTitle(obj.optString("cate"));
					title.setSubTitle(subTit);
					title.setImg(obj.optString("img"));
					listtab.add(title);
					listobj.add(list);
				}

				// Reached only after every block above parsed, so a parse failure leaves any
				// earlier adapter in place.
				left = (ListView) mainFloatView.findViewById(R.id.two_listview);
				left.setAdapter(new MainFloatViewListAdapter(mainFloatView));// 适配器
			} catch (JSONException e) {

				e.printStackTrace();
				// the answer is unreadable: the error image retries, as for a failed request
				mainFloatView.findViewById(R.id.errorimg).setVisibility(View.VISIBLE);
				mainFloatView.findViewById(R.id.errorimg).setOnClickListener(new Refresh(this));
			}
		}
	}

	/**
	 * Chooses the data source. A finished download of the game's data is read from its list.json
	 * file. Otherwise a list cached in the mgZone preferences under the game name is shown at once
	 * and fetched again in the background. With no cache, the request's answer goes to ComHandler.
	 */
	private void loadData() {
		boolean hasDown = FileDownLoader.getInstance(MainService.context)
				.isFinish(MainService.mgName);
		if (hasDown) {
			Log.e("MainFloatView", "window call 1");
			String data = "";
			String file_name = MainService.mgName + "/json/list.json";
			try {
				FileInputStream inputStream = new FileInputStream(
						UtilTools.getAppFilePath(MainService.context, "mgdata")
								+ file_name);
				// The buffer is sized by available() and filled by one read call; new String
				// decodes it with the platform default charset.
				byte[] b = new byte[inputStream.available()];
				inputStream.read(b);
				inputStream.close();
				// If reading the file fails, data stays "", and createFloatWindowAdapter then
				// shows the error state.
				data = new String(b);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs on the calling thread, so when the constructor calls loadData the parse
			// finishes before the panel is added.
			createFloatWindowAdapter(data, mainFloatView,MainService.curr_AppName);
		} else {
			String currListData = MainService.context.getSharedPreferences("mgZone",
					Context.MODE_PRIVATE).getString(MainService.mgName, "");
			if (!currListData.equals("")) {
				Log.e("MainFloatView", "window call 2");
				// The cached copy is parsed right away; the new download goes to
				// MgListDataHandler, which is given only the game name, not this panel.
				createFloatWindowAdapter(currListData, mainFloatView,MainService.curr_AppName);
				String url = "http://api.example/list/?mg_name="
						+ MainService.mgName + "&channel=3";
				CommuHandlerThread comht = new CommuHandlerThread(url,
						new MgListDataHandler(MainService.mgName));
				new Thread(comht).start();
			} else {
				Log.e("MainFloatView", "window call 3");
				String url = "http://api.example/list/?mg_name="
						+ MainService.mgName + "&channel=3";
				// Unlike the cached path, ComHandler is given this instance, the panel and the app
				// name.
				CommuHandlerThread comht = new CommuHandlerThread(url,
						new ComHandler(MainService.context, mainFloatView, MainService.curr_AppName, MainService.mgName, this));
				new Thread(comht).start();
			}
		}
	}

	/**
	 * Returns the installed versionCode, or 0 if the package lookup fails; the value is passed to
	 * the update check.
	 */
	private int getCurrentVersion() {
		int version = 0;
		try {
			PackageInfo pi = MainService.context.getPackageManager().getPackageInfo(
					MainService.context.getPackageName(), 0);
			version = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Each removal has its own try block, so a view that is not attached does not stop the rest.
	 * Afterwards the panel fields, both stacks and the search result lists are set to null. The
	 * next constructor call then finds nothing GONE and builds a fresh panel.
	 */
	public static void closeAllView() {

		try {
			if (mainFloatView != null)
				MainService.mWindowManager.removeView(mainFloatView);
		} catch (Exception e) {
		}
		try {
			if (floatListView != null)
				MainService.mWindowManager.removeView(floatListView);
		} catch (Exception e) {
		}
		try {
			if (floatDetailView != null)
				MainService.mWindowManager.removeView(floatDetailView);
		} catch (Exception e) {
		}
		try {
			if (floatSettingView != null)
				MainService.mWindowManager.removeView(floatSettingView);
		} catch (Exception e) {
		}
		try {
			if (floatFeedbackView != null)
				MainService.mWindowManager.removeView(floatFeedbackView);
		} catch (Exception e) {
		}
		try {
			if (floatSearchView != null)
				MainService.mWindowManager.removeView(floatSearchView);
		} catch (Exception e) {
		}
		try {
			if (floatFilterView != null)
				MainService.mWindowManager.removeView(floatFilterView);
		} catch (Exception e) {
		}
		// One failing removal in a stack skips the remaining entries of that stack, because the
		// loop shares one try block.
		try {
			if (floatInformationBankCateList != null) {
				for (int i = 0; i < floatInformationBankCateList.size(); i++) {
					MainService.mWindowManager
							.removeView(floatInformationBankCateList.get(i));
				}
			}
		} catch (Exception e) {
		}
		try {
			if (floatInformationBankDetaileList != null) {
				for (int i = 0; i < floatInformationBankDetaileList.size(); i++) {
					MainService.mWindowManager
							.removeView(floatInformationBankDetaileList.get(i));
				}
			}
		} catch (Exception e) {
		}
		try {
			mainFloatView = null;
			floatListView = null;
			floatDetailView = null;
			floatSettingView = null;
			floatFeedbackView = null;
			floatSearchView = null;
			floatFilterView = null;
			floatInformationBankCateList = null;
			floatInformationBankDetaileList = null;
		} catch (Exception e) {
		}
		try {
			FloatSearchView.articleList = null;
			FloatSearchView.databaseList = null;
		} catch (Exception e) {
		}
		// Each removal here has its own try, so one failure does not stop the loop; the list is
		// emptied but kept.
		if (allFloatView != null) {
			for (int i = 0; i < allFloatView.size(); i++) {
				try {
					MainService.mWindowManager.removeView(allFloatView.get(i));
				} catch (Exception e) {
				}
			}
			allFloatView.clear();
		}
	}

	/**
	 * Hides every panel without removing it and keeps all static state. The next constructor call
	 * therefore sees a GONE view and re-shows the panels instead of rebuilding. It then broadcasts
	 * CREATEVIEW_ACTION to MainServiceReciever.
	 */
	public static void gameBack() {
		try {
			if (mainFloatView != null)
				mainFloatView.setVisibility(View.GONE);
		} catch (Exception e) {
		}
		try {
			if (floatListView != null)
				floatListView.setVisibility(View.GONE);
		} catch (Exception e) {
		}
		try {
			if (floatDetailView != null)
				floatDetailView.setVisibility(View.GONE);
		} catch (Exception e) {
		}
		try {
			if (floatFeedbackView != null)
				floatFeedbackView.setVisibility(View.GONE);
		} catch (Exception e) {
		}
		try {
			if (floatSettingView != null)
				floatSettingView.setVisibility(View.GONE);
		} catch (Exception e) {
		}
		try {
			if (floatSearchView != null)
				floatSearchView.setVisibility(View.GONE);
		} catch (Exception e) {
		}
		try {
			if (floatFilterView != null)
				floatFilterView.setVisibility(View.GONE);
		} catch (Exception e) {
		}
		try {
			if (floatInformationBankCateList != null) {
				for (int i = 0; i < floatInformationBankCateList.size(); i++) {
					floatInformationBankCateList.get(i).setVisibility(
							View.GONE);
				}
			}
		} catch (Exception e) {
		}
		try {
			if (floatInformationBankDetaileList != null) {
				for (int i = 0; i < floatInformationBankDetaileList.size(); i++) {
					floatInformationBankDetaileList.get(i).setVisibility(
							View.GONE);
				}
			}
		} catch (Exception e) {
		}
		MainService.context.sendBroadcast(new Intent(
				MainServiceReciever.CREATEVIEW_ACTION));
	}

	/**
	 * Retry listener for the error image; as an inner class, its onClick runs loadData on the
	 * enclosing MainFloatView.
	 */
	class Refresh implements OnClickListener {
		MainFloatView view = null;

		private Refresh(MainFloatView view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			loadData();
		}

	}
}
