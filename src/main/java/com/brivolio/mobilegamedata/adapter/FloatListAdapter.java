/*
 * Shows a list of Strategy entries in one of three row layouts chosen by type: "0" text with a
 * subtitle, "1" an image, "2" an information-bank link with a coloured bar. Text and image rows
 * open content through NeiRongOnClick and have a star that adds or removes the entry from the
 * collections of the game named by MainService.mgName. Every call inflates a new row, and context
 * comes from MainService.
 */
package com.brivolio.mobilegamedata.adapter;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.Listener.InformationBankCateOnClick;
import com.brivolio.mobilegamedata.Listener.InformationBankDetaileOnClick;
import com.brivolio.mobilegamedata.Listener.NeiRongOnClick;
import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.pojo.Strategy;
import com.brivolio.mobilegamedata.service.MainService;

import java.util.List;

@SuppressLint("UseSparseArrays")
public class FloatListAdapter extends BaseAdapter {

    List<Strategy> listobj;

    public FloatListAdapter(List<Strategy> listobj) {
        this.listobj = listobj;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Filled in for each row and set as its tag; getView always inflates again, so the tag is
        // not read back here.
        Item item = new Item();
        if (listobj.get(position).getType().equals("0")) {
            convertView = LayoutInflater.from(MainService.context).inflate(R.layout.float_list_view_text_cell, null);
            item.text1 = (TextView) convertView.findViewById(R.id.float_list_view_text_cell_text1);
            item.text1.setText(listobj.get(position).getCon());
            item.text2 = (TextView) convertView.findViewById(R.id.float_list_view_text_cell_text2);
            // In landscape the subtitle is kept to one line and the left divider is fixed at 1 by
            // 60 dp.
            if (MainService.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                item.text2.setSingleLine(true);
                convertView.findViewById(R.id.float_list_view_text_cell_left_line).setLayoutParams(new LinearLayout.LayoutParams(UtilTools.dipTopx(MainService.context, 1), UtilTools.dipTopx(MainService.context, 60)));
            }
            item.text2.setText(listobj.get(position).getSubTitle());
            // Only the right-hand part of the row opens the content, so a tap on the star is not
            // also treated as an open.
            convertView.findViewById(R.id.float_list_view_text_cell_right_layout).setOnClickListener(
                    new NeiRongOnClick(listobj.get(position).getId(), listobj.get(position).getCateName(), listobj.get(position).getCon(), listobj.get(position).getSubTitle()));
            convertView.setTag(item);
            ImageView iv = (ImageView) convertView.findViewById(R.id.float_list_view_text_cell_collection);
            final String strID = listobj.get(position).getId();
            final String title = listobj.get(position).getCon();
            final String subTitle = listobj.get(position).getSubTitle();
            // Collected entries get collection1 and other entries get collection2; this check runs
            // on every draw, so it stays in step with the stored collections.
            if (UtilTools.isCollections(MainService.context, MainService.mgName, strID)) {
                iv.setImageResource(R.drawable.collection1);
            } else {
                iv.setImageResource(R.drawable.collection2);
            }
            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Checks the stored state again at tap time rather than trusting the icon,
                    // then redraws so the star shows the new state.
                    if (UtilTools.isCollections(MainService.context, MainService.mgName, strID)) {
                        UtilTools.removeCollection(MainService.context, MainService.mgName, strID);
                    } else {
                        UtilTools.addCollection(MainService.context, MainService.mgName, strID, title, subTitle);
                    }
                    notifyDataSetChanged();
                }
            });
        } else if (listobj.get(position).getType().equals("1")) {
            convertView = LayoutInflater.from(MainService.context).inflate(R.layout.float_list_view_img_cell, null);
            item.img1 = (SmartImageView) convertView.findViewById(R.id.float_list_view_img_cell_img);
            // For image rows, getCon holds the image URL; it is also passed to NeiRongOnClick as
            // the title.
            item.img1.setImageUrl(listobj.get(position).getCon());
            convertView.findViewById(R.id.float_list_view_img_cell_right_layout).setOnClickListener(
                    new NeiRongOnClick(listobj.get(position).getId(), listobj.get(position).getCateName(), listobj.get(position).getCon(), listobj.get(position).getSubTitle()));
            convertView.setTag(item);
            ImageView iv = (ImageView) convertView.findViewById(R.id.float_list_view_img_cell_collection);
            final String strID = listobj.get(position).getId();
            final String title = listobj.get(position).getCon();
            final String subTitle = listobj.get(position).getSubTitle();
            if (UtilTools.isCollections(MainService.context, MainService.mgName, strID)) {
                iv.setImageResource(R.drawable.collection1);
            } else {
                iv.setImageResource(R.drawable.collection2);
            }
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UtilTools.isCollections(MainService.context, MainService.mgName, strID)) {
                        UtilTools.removeCollection(MainService.context, MainService.mgName, strID);
                    } else {
                        UtilTools.addCollection(MainService.context, MainService.mgName, strID, title, subTitle);
                    }
                    notifyDataSetChanged();
                }
            });
        } else if (listobj.get(position).getType().equals("2")) {
            convertView = LayoutInflater.from(MainService.context).inflate(R.layout.float_list_view_information_bank_cell, null);
            item.text1 = (TextView) convertView.findViewById(R.id.float_list_view_information_bank_cell_text);
            item.text1.setText(listobj.get(position).getCon());
            // With an action the row opens a category using its text as the name; without one it
            // opens a detail page by id under the fixed "资料库" category.
            if (listobj.get(position).getInformationBankAction() != null) {
                convertView.setOnClickListener(new InformationBankCateOnClick(false, listobj.get(position).getInformationBankAction(), listobj.get(position).getCon()));
            } else {
                convertView.setOnClickListener(new InformationBankDetaileOnClick("资料库", listobj.get(position).getCon(), listobj.get(position).getId(), null));
            }
            View colorView = convertView.findViewById(R.id.float_list_view_information_bank_cell_color_bar);
            // Colours repeat every five rows, e.g. position 7 gives 7 % 5 = 2 and the bar becomes
            // "#00aeff".
            switch (position % 5) {
                case 0:
                    colorView.setBackgroundColor(Color.parseColor("#ff00b4"));
                    break;
                case 1:
                    colorView.setBackgroundColor(Color.parseColor("#1fe8a8"));
                    break;
                case 2:
                    colorView.setBackgroundColor(Color.parseColor("#00aeff"));
                    break;
                case 3:
                    colorView.setBackgroundColor(Color.parseColor("#e8e61f"));
                    break;
                case 4:
                    colorView.setBackgroundColor(Color.parseColor("#ff98c4"));
                    break;
            }
            convertView.setTag(item);
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Strategy.
        return position;
    }

    @Override
    public int getCount() {
        return listobj.size();
    }

    class Item {
        TextView text1;
        TextView text2;
        SmartImageView img1;
    }
}
