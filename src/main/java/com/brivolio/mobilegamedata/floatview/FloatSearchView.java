/*
 * Shows a search overlay for the game currently in front. startSearch finds that game's mg_name in
 * the stored "local" list and runs an HTTP request on a CommuHandlerThread. The SearchHandler that
 * receives the response is given the overlay view and this object. The left and right tabs set the
 * static type and call showList, which binds articleList or databaseList to the list view. Because
 * type and both lists are static, every instance shares them. The back button clears the lists and
 * removes the overlay.
 */
package com.brivolio.mobilegamedata.floatview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.Listener.FeedBackClick;
import com.brivolio.mobilegamedata.adapter.SearchFloatListAdapter;
import com.brivolio.mobilegamedata.handler.SearchHandler;
import com.brivolio.mobilegamedata.helper.CommuHandlerThread;
import com.brivolio.mobilegamedata.helper.StatisticsHelper;
import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.pojo.SearchResult;
import com.brivolio.mobilegamedata.reciever.MainServiceReciever;
import com.brivolio.mobilegamedata.service.MainService;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FloatSearchView {

    View searchView;
    EditText edit;
    /**
     * Static and overwritten by each constructor and by every tab click. It decides which list
     * showList displays and which tab looks selected.
     */
    public static int type = SearchResult.TYPE_ARTICLE;
    /**
     * Static result lists, set to null by the back button. showList hands whichever one type
     * selects straight to the adapter.
     */
    public static List<SearchResult> articleList, databaseList;

    public FloatSearchView(final String text, int selectedType) {
        type = selectedType;
        //悬浮窗
        StatisticsHelper.floatView(MainService.context, MainService.mgName, "showSearch");
        StatService.onEvent(MainService.context, "showSearch", MainService.curr_AppName, 1);
        searchView = LayoutInflater.from(MainService.context).inflate(R.layout.float_search_view, null);
        MainFloatView.floatSearchView = searchView;
        searchView.findViewById(R.id.float_search_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });

        // edit must be assigned before the initial startSearch below, since the request reads the
        // query from it.
        edit = (EditText) searchView.findViewById(R.id.float_search_edit);
        // A non-empty starting text starts a search right away, before the listeners exist and
        // before the overlay is added to the window.
        if (text != null && !text.isEmpty()) {
            edit.setText(text);
            startSearch();
        }
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int arg1, KeyEvent arg2) {
                // Every editor action starts a search. Returning false leaves the default action
                // handling in place.
                startSearch();
                return false;
            }
        });
        searchView.findViewById(R.id.float_search_speech).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Voice input is not started here. A broadcast tagged with the float-search type
                // asks the receiver to create the speech view.
                Intent i = new Intent(MainServiceReciever.CREATESPEECHVIEW_ACTION);
                Bundle bundle = new Bundle();
                bundle.putInt("type", MainServiceReciever.CREATESPEECHVIEW_TYPE_FLOATSEARCHVIEW);
                i.putExtras(bundle);
                MainService.context.sendBroadcast(i);
            }
        });
        searchView.findViewById(R.id.float_search_bottom_game_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilTools.viewCannotQuicklyClick(v);
                MainFloatView.gameBack();
            }
        });
        searchView.findViewById(R.id.float_search_bottom_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilTools.viewCannotQuicklyClick(v);
                MainService.mWindowManager.removeView(searchView);
                articleList = null;
                databaseList = null;
            }
        });
        ImageView feedbackBtn = (ImageView) searchView.findViewById(R.id.float_search_bottom_feedback);
        feedbackBtn.setOnClickListener(new FeedBackClick(searchView, true, 4));
        final TextView leftTab = (TextView) searchView.findViewById(R.id.float_search_tab_1);
        final TextView rightTab = (TextView) searchView.findViewById(R.id.float_search_tab_2);
        // search_tab1 marks the selected tab. For a type other than these two, both tabs keep
        // their layout backgrounds.
        if (type == SearchResult.TYPE_ARTICLE) {
            leftTab.setBackgroundResource(R.drawable.search_tab1);
            rightTab.setBackgroundResource(R.drawable.search_tab2);
        } else if (type == SearchResult.TYPE_DATABASE) {
            leftTab.setBackgroundResource(R.drawable.search_tab2);
            rightTab.setBackgroundResource(R.drawable.search_tab1);
        }
        leftTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftTab.setBackgroundResource(R.drawable.search_tab1);
                rightTab.setBackgroundResource(R.drawable.search_tab2);
                type = SearchResult.TYPE_ARTICLE;
                showList();
            }
        });
        rightTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftTab.setBackgroundResource(R.drawable.search_tab2);
                rightTab.setBackgroundResource(R.drawable.search_tab1);
                type = SearchResult.TYPE_DATABASE;
                showList();
            }
        });
        MainService.addView(searchView, true);
    }


    /**
     * Type values other than article or database leave the current adapter unchanged.
     */
    public void showList() {
        if (type == SearchResult.TYPE_ARTICLE) {
            ListView list = (ListView) searchView.findViewById(R.id.float_search_list);
            list.setAdapter(new SearchFloatListAdapter(articleList));
        } else if (type == SearchResult.TYPE_DATABASE) {
            ListView list = (ListView) searchView.findViewById(R.id.float_search_list);
            list.setAdapter(new SearchFloatListAdapter(databaseList));
        }
    }


    /**
     * A new SearchHandler is built for each search. The stored "local" string defaults to "",
     * which fails to parse as a JSONArray. That exception is caught, so no request is sent when
     * nothing is stored or no entry's package_name matches MainService.curr_task.
     */
    public void startSearch() {
        SearchHandler handler = new SearchHandler(searchView, this);
        try {
            String localStr = MainService.context.getSharedPreferences("mgMainpage",
                    Context.MODE_PRIVATE).getString("local", "");
            JSONArray local = new JSONArray(localStr);
            for (int i = 0; i < local.length(); i++) {
                JSONObject jobj = local.getJSONObject(i);
                if (jobj.optString("package_name").equals(MainService.curr_task)) {
                    // The query is URL-encoded UTF-8. xcode is the md5 of a fixed prefix joined
                    // with the same raw query, so any change to either one changes the value sent.
                    CommuHandlerThread commuThread = new CommuHandlerThread("http://mgd.data.gamesite.example/search/"
                            + "?mg_name="
                            + jobj.optString("mg_name")
                            + "&k="
                            + URLEncoder.encode(edit.getText().toString(), "UTF-8")
                            + "&xcode="
                            + URLEncoder.encode(UtilTools.md5("SALT_PLACEHOLDER" + edit.getText().toString()), "UTF-8"),
                            handler);
                    try {
                        // Returns right after starting the first matching request, so at most one
                        // request goes out per call.
                        new Thread(commuThread).start();
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        } catch (Exception e) {
        }

    }

}
