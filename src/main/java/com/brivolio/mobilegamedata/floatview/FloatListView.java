/*
 * Inflates a list overlay for the category at MainFloatView.selectedIndex and adds it to the
 * window. It then removes the overlay it replaces on a timer thread. Its bottom buttons lead to a
 * search overlay, back to the main float view, or hide the overlays through
 * UtilTools.floatAnimation. MainFloatView holds the shared state read here (listobj,
 * selectedIndex) and receives the new view.
 */
package com.brivolio.mobilegamedata.floatview;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.mobstat.StatService;
import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.adapter.FloatListAdapter;
import com.brivolio.mobilegamedata.helper.StatisticsHelper;
import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.pojo.SearchResult;
import com.brivolio.mobilegamedata.service.MainService;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 悬浮窗列表
 *
 */
public class FloatListView {
  /**
   * Shows the list for MainFloatView.listobj at index MainFloatView.selectedIndex, then removes the overlay
   * passed in as view.
   */
  public FloatListView(final View view) {
    // 悬浮窗
    StatisticsHelper.floatView(MainService.context, MainService.mgName, "showList");
    StatService.onEvent(MainService.context, "showList", MainService.curr_AppName, 1);
    final View floatListView = LayoutInflater.from(MainService.context).inflate(R.layout.float_list_view, null);
    // Published statically so other overlay classes can reach the current list view.
    MainFloatView.floatListView = floatListView;
    ListView lv = (ListView) floatListView.findViewById(R.id.float_list_listview);
    // selectedIndex must be a valid index into listobj. Otherwise get() throws before anything is added.
    FloatListAdapter adapter = new FloatListAdapter(MainFloatView.listobj.get(MainFloatView.selectedIndex));
    lv.setAdapter(adapter);

    ImageView searchImg = (ImageView) floatListView.findViewById(R.id.float_list_bottom_bt_search);
    searchImg.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        UtilTools.viewCannotQuicklyClick(v);
        // With null text, FloatSearchView runs no search at once. It opens on the article tab.
        new FloatSearchView(null, SearchResult.TYPE_ARTICLE);
      }
    });

    ImageView back = (ImageView) floatListView.findViewById(R.id.float_list_bottom_bt_back);
    back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        UtilTools.viewCannotQuicklyClick(arg0);
        // The main float view is handed this list view as its predecessor.
        new MainFloatView(floatListView, false);
      }
    });
    ImageView close = (ImageView) floatListView.findViewById(R.id.float_list_bottom_bt_close);
    close.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        UtilTools.viewCannotQuicklyClick(arg0);
        UtilTools.floatAnimation(floatListView, UtilTools.animTypeHide, UtilTools.animCallbackTypeGameBack);
      }
    });
    // The new list is added first and the old overlay is removed 300 ms later. Because of that
    // order, no frame shows neither overlay.
    MainService.addView(floatListView, false);
    try {
      final Timer timer = new Timer();
      timer.schedule(new TimerTask() {
        public void run() {
          timer.cancel(); // its one task has run: the thread ends
          try {
            MainService.mWindowManager.removeView(view);
          } catch (Exception e) {
          }
        }
      }, 300);
    } catch (Exception e) {
    }


  }
}
