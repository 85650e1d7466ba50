/*
 * Lists the filter options found in a JSON reply under result.filters and marks the one whose id
 * equals result.filter. Each row opens a category when it has an action, otherwise a detail page
 * by id or by suit_detaile_id, tried in that order.
 */
package com.brivolio.mobilegamedata.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.Listener.InformationBankCateOnClick;
import com.brivolio.mobilegamedata.Listener.InformationBankDetaileOnClick;
import com.brivolio.mobilegamedata.service.MainService;

import org.json.JSONObject;

public class FloatFilterAdapter extends BaseAdapter {
    JSONObject jsonObj;
    String informationBankCateName;

    public FloatFilterAdapter(JSONObject jsonObj, String informationBankCateName) {
        this.jsonObj = jsonObj;
        this.informationBankCateName = informationBankCateName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any JSON error is swallowed and the row is returned as it stands, which may be a partly
        // filled new view or the recycled one.
        try {
            JSONObject jsonObjItem = (JSONObject) jsonObj.getJSONObject("result").getJSONArray("filters").get(position);
            // Inflates a new row on every call and does not reuse convertView.
            convertView = LayoutInflater.from(MainService.context).inflate(R.layout.float_filter_list_cell, null);
            TextView tv = (TextView) convertView.findViewById(R.id.float_filter_list_cell_text);
            tv.setText(jsonObjItem.getString("name"));
            // optString gives "" for a missing key, so when result.filter is absent, an item with
            // no id is drawn as selected.
            if (jsonObj.getJSONObject("result").optString("filter").equals(jsonObjItem.optString("id"))) {
                convertView.findViewById(R.id.float_filter_list_cell_select).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.float_filter_list_cell_select).setVisibility(View.INVISIBLE);
            }
            if (!jsonObjItem.optString("action", "").equals("")) {
                convertView.setOnClickListener(new InformationBankCateOnClick(true, jsonObjItem.getString("action"), informationBankCateName));
            } else if (!jsonObjItem.optString("id", "").equals("")) {
                convertView.setOnClickListener(new InformationBankDetaileOnClick(informationBankCateName, jsonObjItem.getString("name"), jsonObjItem.getString("id"), null));
            } else if (!jsonObjItem.optString("suit_detaile_id", "").equals("")) {
                convertView.setOnClickListener(new InformationBankDetaileOnClick(informationBankCateName, jsonObjItem.getString("name"), null, jsonObjItem.getString("suit_detaile_id")));
            }
        } catch (Exception e) {
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public int getCount() {
        int c = 0;
        try {
            // A reply without result or filters gives a count of 0, so the list shows empty.
            c = jsonObj.getJSONObject("result").getJSONArray("filters").length();
        } catch (Exception e) {
        }
        return c;
    }
}
