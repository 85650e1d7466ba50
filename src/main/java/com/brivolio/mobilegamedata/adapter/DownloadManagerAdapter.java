/*
 * Backs a download-manager list with one category of offline packages, either the unfinished or
 * the finished list read from the FileDownLoader. getView turns each package's state code into a
 * status icon, label, percent text and progress bar, and turns row taps into downloader commands
 * (start, pause, queue, update, retry) or, in edit mode, into check toggles kept in checkMap.
 * After each command, refresh() reads both lists from the downloader again, passes them to the
 * activity and resets every check to false. selectAll and submit handle bulk selection and
 * deletion, and getNewAddr finds packages whose recorded data version is newer than their URL.
 */
package com.brivolio.mobilegamedata.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.DownloadManagerActivity;
import com.brivolio.mobilegamedata.download.FileDownLoader;
import com.brivolio.mobilegamedata.download.FileSizeUtil;
import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.pojo.OfflinePackage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadManagerAdapter extends BaseAdapter {

    /**
     * Static, so every instance shares it: building a second adapter switches the category that
     * getCount, getView, submit and initCheckMap read for all of them.
     */
    public static int cateType;// 分组的类型0为未完成 1为下载已完成
    private Context context;
    private ViewHolder holder;
    private boolean isEdit;
    /**
     * 0 means checks come from checkMap per row, 1 means everything is selected, 2 means nothing
     * is selected.
     */
    private int isSelectAll;

    /**
     * Outer index is the category: getData puts the unfinished list at 0 and the finished list at
     * 1, so cateType indexes straight into it.
     */
    private List<List<OfflinePackage>> packages = new ArrayList<List<OfflinePackage>>();
    /**
     * Keyed by mg_name, so two packages with the same name share one check; rebuilt for the
     * current category only.
     */
    private Map<String, Boolean> checkMap = new HashMap<>();
    private FileDownLoader downloader;
    private DownloadManagerActivity activity;
    /**
     * Speed text shown only in the row whose mg_name matches the downloader's current one; cleared
     * to "" whenever a download is paused or resumed.
     */
    public String rate;

    public void setDatas(List<List<OfflinePackage>> datas) {
        this.packages = datas;
    }

    public DownloadManagerAdapter(Context context, int whichCate,
            FileDownLoader downloader, DownloadManagerActivity activity) {
        this.context = context;
        cateType = whichCate;
        this.downloader = downloader;
        this.activity = activity;
        // Must run before the list is shown, because getCount reads packages.get(cateType) and
        // fails on an empty outer list.
        getData();
    }

    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }


    /**
     * Mode 1 checks every row and mode 2 unchecks every row by rebuilding checkMap; any other
     * value keeps the map and only redraws.
     */
    public void selectAll(int selectMode) {
        isSelectAll = selectMode;
        if (isSelectAll == 1) {
            initCheckMap(true);
        } else if (isSelectAll == 2) {
            initCheckMap(false);
        }
        notifyDataSetChanged();
    }

    public void setRate(String newRate) {
        rate = newRate;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.download_manager_list_cell, null);

            holder = new ViewHolder();
            holder.mChildCheck = (ImageView) convertView
                    .findViewById(R.id.child_check);
            holder.mChildStatus = (ImageView) convertView
                    .findViewById(R.id.child_status);
            holder.mChildTitle = (TextView) convertView
                    .findViewById(R.id.child_item_title);
            holder.mChildPercent = (TextView) convertView
                    .findViewById(R.id.child_percent);
            holder.mChildSize = (TextView) convertView
                    .findViewById(R.id.child_size);
            holder.mChildRate = (TextView) convertView
                    .findViewById(R.id.child_cate);
            holder.mChildProgressBar = (ProgressBar) convertView
                    .findViewById(R.id.child_progressbar);
            holder.mChildIcon = (SmartImageView) convertView
                    .findViewById(R.id.child_app_img);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // State codes used below: 1 downloaded, 2 paused, 3 waiting, 4 downloading, -2 network
        // error, -1 unzip error.
        final OfflinePackage op = packages.get(cateType).get(position);
        final String  mg_name = op.getMgName() ;
        //version
        String dataVersion = UtilTools.getDataVersionByMgName(context, mg_name);
        final String addr = op.getUrl() ;
        // Equal to addr unless a newer data version is recorded, in which case status 1 shows the
        // update icon and a tap starts the update.
        final String newUrl = getNewAddr(addr, dataVersion);
        //当前下载状态
        final int status = op.getState() ;
        holder.mChildTitle.setText(op.getAppName());
        holder.mChildSize.setText(op.getfSize() > 0 ? FileSizeUtil
                .formatFileSize(op.getfSize()) : "");
        int tempPercent =downloader.getProgress(mg_name);
        if (status == -1) {
            // 解压出错
            holder.mChildPercent.setText("重下");
        }else {
            // Progress 100 means the file is downloaded but still unpacking, so the label shows
            // unpacking instead of 100%.
            holder.mChildPercent.setText(tempPercent==100?"解压中":  tempPercent+ "%");
        }
        // a recycled row of a finished package had it hidden
        holder.mChildPercent.setVisibility(View.VISIBLE);
       
        
        holder.mChildProgressBar.setProgress(downloader.getProgress(mg_name));

        if (!TextUtils.isEmpty(op.getImageUrl())) {
            if (op.getImageUrl().startsWith("http")) {
                holder.mChildIcon.setImageUrl(op.getImageUrl()); 
               
            } else {
                try {
                    holder.mChildIcon.setImageDrawable(context
                            .getPackageManager().getApplicationIcon(
                                    op.getImageUrl()));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
             
            }
        }

        switch (status) {
        case 1: // 已下载
            if (newUrl.equals(addr)) {
                holder.mChildStatus.setImageDrawable(null);
            } else {// 有更新文件
                holder.mChildStatus.setImageResource(R.drawable.dm_item_update);
            }

            holder.mChildRate.setText(TextUtils.isEmpty(op.getCompleteDate())?"":op.getCompleteDate()+"下载");

            holder.mChildPercent.setVisibility(View.GONE);
            holder.mChildProgressBar.setVisibility(View.GONE);

            break;

        case 3: // 等待中
            holder.mChildStatus.setImageResource(R.drawable.dm_wait);
            holder.mChildRate.setText("等待中");
            holder.mChildProgressBar.setVisibility(View.VISIBLE);
            break;
        case 2: // 暂停中
            holder.mChildStatus.setImageResource(R.drawable.dm_downloading);
            holder.mChildRate.setText("暂停中");
            holder.mChildProgressBar.setVisibility(View.VISIBLE);

            break;
        case 4: // 下载中
            holder.mChildStatus.setImageResource(R.drawable.dm_pause);
            // 显示下载速度

            if (mg_name.equals(downloader.getMg_name())) {
                holder.mChildRate.setText(rate);
            }

            holder.mChildProgressBar.setVisibility(View.VISIBLE);
           
            // When the downloader has no current address, drawing a downloading row hands this
            // package to it and starts the next download.
            if (TextUtils.isEmpty(downloader.getAddr())) {
                downloader.setAddr(addr);
                downloader.setTitle(op.getAppName());
                downloader.setCsize(0);
                downloader.setPause(false);
                downloader.startNext();
            }
            break;
            
        case -2: // 网络出错
            holder.mChildStatus.setImageResource(R.drawable.redownload);
            holder.mChildRate.setText("网络出错");
            holder.mChildProgressBar.setVisibility(View.VISIBLE);
            break;  
        case -1: // 解压出错
            holder.mChildStatus.setImageResource(R.drawable.redownload);
            holder.mChildRate.setText("解压出错");

            holder.mChildProgressBar.setVisibility(View.VISIBLE);
            break;

        default:
            break;
        }
        // 处理cell的点击事件
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // In edit mode a tap only changes the check state and redraws; no download command
                // is sent.
                if (isEdit) {
                    Boolean flag = checkMap.get(mg_name);

                    // A row that is checked becomes unchecked, and any other row becomes checked;
                    // in mode 2 every row is treated as unchecked, so the tap checks it.
                    if (isSelectAll != 2 && flag != null && flag) {
                        if (isSelectAll == 1 || flag) {

                            checkMap.put(mg_name, false);
                        }
                    } else {
                        checkMap.put(mg_name, true);
                    }
                    // Leaving the select-all modes makes getView draw each check from checkMap,
                    // which is why the toggle shows up.
                    isSelectAll = 0;

                    notifyDataSetChanged();

                } else {

                    // Outside edit mode the tap is decided by the state captured when the row was
                    // drawn, not by a fresh read from the downloader.
                    switch (status) {
                    case 1:
                        if (!addr.equals(newUrl)) {
                            // 点击更新当前ITEM
                            downloader.updateItem(mg_name, newUrl);
                            downloader.startNext();
                            refresh();
                        }
                        break;
                       
                    case 3:
                        downloader.updateStatus(mg_name, 2);
                        refresh();
                        break;
                    case 2:
                        rate="";
                        // If another package is already downloading, this one is only queued as
                        // waiting; otherwise it is marked downloading and started at once with a
                        // zero starting size.
                        if (downloader.hasDownloading(mg_name)) {
                            downloader.updateStatus(mg_name, 3);
                        } else {
                            downloader.updateStatus(mg_name, 4);
                            downloader.setAddr(addr);
                            downloader.setTitle(op.getAppName());
                            downloader.setCsize(0);
                            downloader.setMg_name(mg_name);
                            downloader.setPause(false);
                            downloader.directDown();
                        }
                        refresh();
                        break;
                    case 4:
                        // Pauses this package and lets the downloader move on to the next waiting
                        // item.
                        downloader.updateStatus(mg_name, 2);
                        rate="";
                        downloader.setPause(true);
                        downloader.startNext();
                        refresh();
                        break;
                        
                    case -2:
                        // Both error states restart the package the same way: the item is reloaded
                        // and the queue is started again.
                        downloader.reloadItem(mg_name);
                        downloader.startNext();
                        refresh();
                        break;
                    case -1:
                    	downloader.reloadItem(mg_name);
                        downloader.startNext();
                        refresh();
                        break;

                    default:
                        break;
                    }

                }
            }


        });

        // 处理是否能编辑
        if (!isEdit) {
            holder.mChildCheck.setVisibility(View.GONE);
        } else { // 可编辑状态
            holder.mChildCheck.setVisibility(View.VISIBLE);

            if (isSelectAll == 1) {
                holder.mChildCheck
                        .setImageResource(R.drawable.float_manager_2);
            } else if (isSelectAll == 2) {

                holder.mChildCheck
                        .setImageResource(R.drawable.float_manager_1);
            } else if (isSelectAll == 0){
                Boolean flag = checkMap.get(mg_name);
                if (flag == null) {
                    holder.mChildCheck
                            .setImageResource(R.drawable.float_manager_1);

                } else if (flag) {
                    holder.mChildCheck
                            .setImageResource(R.drawable.float_manager_2);

                } else {
                    holder.mChildCheck
                            .setImageResource(R.drawable.float_manager_1);

                }
            }
        }
        
        return convertView;
    }
 

    @Override
    public int getCount() {
        // Counts only the current category, so the list shows either unfinished or finished
        // packages, never both.
        return packages.get(cateType).size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the package.
        return position;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    public void submit() {
        // Does nothing when every row is deselected; in mode 1 every package in the category is
        // deleted, otherwise only those checked in checkMap.
        if (isSelectAll != 2) {
            for (int i = 0; i < packages.get(cateType).size(); i++) {
                OfflinePackage op = packages.get(cateType).get(i);
                if (isSelectAll == 1
                        || Boolean.TRUE.equals(checkMap.get(op.getMgName()))) {
                    // A package that is downloading is paused and the queue moved on before its
                    // entry is deleted.
                    if (op.getState() == 4) {
                        downloader.setPause(true) ;
                        rate="";
                        downloader.startNext();
                    }
                    downloader.deleteItem(op.getMgName());
                }
            }

            refresh();
        }

    }

    // 获取有更新的新地址
    public String getNewAddr(String addr, String dataVersion) {
        // With no recorded version the URL is returned unchanged. Example: addr ".../x_3.zip" and
        // dataVersion "x_5" give 3 and 5; since 5 > 3 the last path part becomes "x_5.zip". Text
        // that is not a number between the last '_' and '.' makes parseInt throw
        // NumberFormatException.
        if (!TextUtils.isEmpty(dataVersion)) {
            int addrNumber = Integer.parseInt(addr.substring(
                    addr.lastIndexOf("_") + 1, addr.lastIndexOf(".")));
            int versionNumber = Integer.parseInt(dataVersion.substring(
                    dataVersion.lastIndexOf("_") + 1));

            if (versionNumber > addrNumber) {// 版本更新
                addr = addr.replace(
                        addr.substring(addr.lastIndexOf("/") + 1),
                        dataVersion + ".zip");
            }
        }
        
        return addr;
    }


    /**
     * Reads both lists from the downloader again and passes them to the activity for its counts,
     * then clears every check.
     */
    public void getData() {
        packages.clear();
        packages.add(downloader.getUnfinishedItems());
        packages.add(downloader.getFinishedItems());
        activity.setDownloadCount(packages);
        initCheckMap(false);

    }

    /**
     * Covers only the packages of the current category.
     */
    private void initCheckMap(boolean flag) {
        checkMap.clear();
        for (int i = 0; i < packages.get(cateType).size(); i++) {
            checkMap.put(packages.get(cateType).get(i).getMgName(), flag);
        }
    }

    class ViewHolder {
        private ImageView mChildCheck;
        private ImageView mChildStatus;
        private TextView mChildTitle;
        private TextView mChildPercent;
        private TextView mChildSize;
        private TextView mChildRate;
        private ProgressBar mChildProgressBar;
        private SmartImageView mChildIcon;

    }

    /**
     * Reads the check view's tag: null or 0 checks the package, 1 unchecks it. It updates the icon
     * directly instead of redrawing the list.
     */
    public class checkOnClick implements View.OnClickListener {
        String packageName;

        public checkOnClick(String packageName) {

            this.packageName = packageName;
        }

        @Override
        public void onClick(View v) {
            ImageView check = (ImageView) v;
            // Returns to per-row mode so the map change is what later redraws show.
            isSelectAll = 0;
            if (check.getTag() == null || (Integer) check.getTag() == 0) {
                checkMap.put(packageName, true);
                check.setImageResource(R.drawable.float_manager_2);
            } else if ((Integer) check.getTag() == 1) {
                checkMap.put(packageName, false);
                check.setImageResource(R.drawable.float_manager_1);
            }

        }
    }
   

    /**
     * Used after every download command, so any edit-mode checks are lost whenever a command runs.
     */
    public void refresh() {
        getData();
        notifyDataSetChanged();
    }
}
