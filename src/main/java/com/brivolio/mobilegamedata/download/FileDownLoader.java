/*
 * Downloads an offline package as a zip, split into threadCount byte ranges that each
 * DownloadThread fetches into one shared file under the app's mgdata folder, then unzips it and
 * loads its json/idx.json listing into the database. startDownload registers or checks the task on
 * a background thread; when no task is downloading, it copies the address and name into the
 * singleton's fields and starts the service. download() reads those fields and blocks in a
 * one-second monitor loop that restores saved per-thread progress, restarts failed ranges, saves
 * progress and reports the rate. Workers and the monitor share the data map, the csize counter and
 * the pause flag, while task status, sizes and per-thread logs live in DBOpenHelper rows keyed by
 * mg_name. Progress goes out as broadcasts on one action whose "what" extra is 1 with a percent,
 * 2, 3 with a rate, or 5 when the network drops.
 */
package com.brivolio.mobilegamedata.download;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.pojo.OfflinePackage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件下载器
 *
 */
public class FileDownLoader {

    /**
     * Built lazily by getInstance and kept for the life of the process, so the Context passed on
     * the first call is the one every later download uses.
     */
    private static FileDownLoader instance;
    /**
     * Total package length in bytes, taken from the database or from the Content-Length header; it
     * can be 0 or -1 when neither source gave a size.
     */
    private int fsize = 0;// 文件大小
    /**
     * Bytes received so far across all threads: restored from the saved log at the start of
     * download(), then raised by append; the monitor compares it with the previous tick to get the
     * rate.
     */
    private int csize = 0;// 已下载部分完成度
    /**
     * Slot i serves thread id i + 1; a slot stays null when that range was already complete when
     * download() began.
     */
    private DownloadThread[] threads;// 根据线程数设置下载器数量
    /**
     * Keyed by thread id 1..threadCount, each value is the number of bytes that thread has
     * finished inside its own block; workers write it through update while the monitor reads and
     * saves it.
     */
    private Map<Integer, Integer> data;// 存放各个下载器完成量
    /**
     * Ceiling of fsize / threadCount, so the last range may reach past the end of the file, e.g.
     * fsize 1,005 gives block 101 and thread 10 asks for bytes 909 to 1,009.
     */
    private long block;// 每条线程下载的大小
    /**
     * download() only resumes from a saved log with exactly this many entries, so changing it
     * discards earlier per-thread progress.
     */
    static int threadCount = 10;// 下载线程数
    // 下载路径
    private String addr;
    private String mg_name;
    private Context context;// 应用程序环境
    private String filePathPrefix;
    private String imageUrl;
    private String title;
    /**
     * Read by every DownloadThread after each buffer and by the monitor loop; true makes workers
     * stop reading and, while the network is up, makes download() return on its next tick.
     */
    boolean pause = false;
    /**
     * Network state seen on the previous tick, so the "what" = 5 broadcast goes out once per
     * outage and pause is cleared once the network comes back.
     */
    private boolean hasNet = true;
    /**
     * Only compared with null in this class: UI broadcasts in download() and DownloadThread are
     * sent only once it is set.
     */
    Handler handler;

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setMg_name(String mg_name) {
        this.mg_name = mg_name;
    }

    public String getMg_name() {
        return mg_name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * download() resets csize to 0 at its start, so a value set here only matters to code that
     * reads it before then.
     */
    public void setCsize(int c) {
        this.csize = c;
    }

    /**
     * Returns the download address held in addr, the same value as getAddr, not a local file path.
     */
    public String getPath() {
        return this.addr;
    }

    /**
     * startNext and resume clear this flag themselves after their two-second wait, so it does not
     * need clearing before calling them.
     */
    public void setPause(boolean flag) {
        this.pause = flag;
    }

    /**
     * 使用单例模式，保证全局共用，不重复下载。<br>
     * 该方法可保证多线程的安全性
     *
     * @param context
     * @return
     */
    public synchronized static FileDownLoader getInstance(Context context) {
        // Synchronized on the class so two threads calling at the same time cannot build two
        // instances.
        if (instance == null)
            instance = new FileDownLoader(context);
        return instance;
    }

    /**
     * Package-private, so other code gets the shared instance through getInstance; the prefix is
     * fixed here and every package folder is built as prefix + mg_name.
     */
    FileDownLoader(Context context) {
        this.context = context;
        this.filePathPrefix = UtilTools.getAppFilePath(context, "mgdata");
        // 检查状态
        DBOpenHelper.getInstance(context).checksStatus();
    }

    /**
     * Returns at once; all work runs on a new thread. A new task gets a row with status 3 and size
     * 0, and its size is then looked up. If no size can be found, the row is set to -2 and a
     * "what" = 2 broadcast is sent. The service starts only when hasDownloading reports no active
     * task.
     */
    public void startDownload(final String _addr, final String _title, final String _imageUrl,
                              final String _mg_name) {
        @SuppressWarnings("all")
        Runnable r = new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    int _fsize = 0;
                    // Canonical paths resolve ".." and links, so an mg_name such as "../other"
                    // that leaves the data folder ends the task before any row is written.
                    if (!isInsideBase(new File(filePathPrefix + _mg_name))) {
                        return;
                    }
                    // A result of 0 is treated as no network: nothing is recorded and the request
                    // is dropped.
                    if (UtilTools.checkNetworkInfo(context) != 0) {
                        if (!DBOpenHelper.getInstance(context).hasItem(_mg_name)) {
                            // 将任务存入数据库
                            DBOpenHelper
                                    .getInstance(context)
                                    .setCacheItem(_addr, _title + "攻略包",
                                            filePathPrefix + _mg_name, _fsize,
                                            3, _imageUrl, _mg_name);
                            // 启动一个线程等待handler初始化后刷新UI
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Polls once a second until a handler is set; the refresh
                                    // broadcast is only sent after that, and if no handler is ever
                                    // set it keeps polling.
                                    while (handler == null) {
                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    Intent intent = new Intent(
                                            "com.brivolio.android.mobilegamedata.DownloadService");
                                    intent.putExtra("what", 2);
                                    context.sendBroadcast(intent);
                                }
                            }).start();

                            // getUrlContentLength gives -1 when the header is missing and 0 when
                            // the request throws; one retry follows before the task is marked -2.
                            _fsize = getUrlContentLength(_addr);
                            if (_fsize <= 0) {
                                _fsize = getUrlContentLength(_addr);
                                if (_fsize <= 0) {
                                    DBOpenHelper
                                            .getInstance(context)
                                            .updateStatus(_mg_name, -2);
                                    Intent intent = new Intent(
                                            "com.brivolio.android.mobilegamedata.DownloadService");
                                    intent.putExtra("what", 2);
                                    context.sendBroadcast(intent);
                                    if (conn != null)
                                        conn.disconnect();
                                    return;
                                } else {
                                    DBOpenHelper.getInstance(context)
                                            .updateFsize(_mg_name, _fsize);
                                }
                            } else {
                                // 若将要下载的文件总容量获取不为0.
                                DBOpenHelper.getInstance(context).updateFsize(
                                        _mg_name, _fsize);
                            }
                        } else {
                            // 任务已存在时读取数据库中的文件大小，为0时重新从url获取
                            _fsize = DBOpenHelper.getInstance(context)
                                    .getFsize(_mg_name);
                            // A stored size of 0, for example after updateItem or reloadItem reset
                            // it, gets one fresh lookup with no retry.
                            if (_fsize <= 0) {
                                _fsize = getUrlContentLength(_addr);
                                if (_fsize <= 0) {
                                    DBOpenHelper
                                            .getInstance(context)
                                            .updateStatus(_mg_name, -2);
                                    Intent intent = new Intent(
                                            "com.brivolio.android.mobilegamedata.DownloadService");
                                    intent.putExtra("what", 2);
                                    context.sendBroadcast(intent);
                                    if (conn != null)
                                        conn.disconnect();
                                    return;
                                } else {
                                    DBOpenHelper.getInstance(context)
                                            .updateFsize(_mg_name, _fsize);
                                }
                            }
                        }
                        // 确保只有一个任务 处于下载中
                        if (!hasDownloading(_mg_name)) {
                            // The shared fields are overwritten only after this task claims the
                            // downloading slot, so a download already in progress keeps the addr
                            // and mg_name that download() reads.
                            addr = _addr;
                            title = _title;
                            fsize = _fsize;
                            imageUrl = _imageUrl;
                            mg_name = _mg_name;
                            // 开始下载攻略包
                            startDownloadService();
                        }
                    }
                } catch (Exception e) {
                    // Any other failure is only printed; the task row keeps whatever status it had
                    // reached.
                    e.printStackTrace();
                } finally {
                    if (conn != null)
                        conn.disconnect();
                }
            }
        };

        new Thread(r).start();
    }

    /**
     * Requires the target to lie strictly below the base plus a separator, so the base folder
     * itself and a sibling such as "mgdata2" both fail; an IOException while resolving also counts
     * as outside.
     */
    private boolean isInsideBase(File file) {
        try {
            String base = new File(filePathPrefix).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * getContentLength sends the request itself; only a five-second connect timeout is set, and 0
     * comes back if opening or reading the headers throws.
     */
    private int getUrlContentLength(String addr) {
        int size = 0;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(addr)
                    .openConnection();
            conn.setConnectTimeout(5000);
            size = conn.getContentLength();
            conn.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Starts the service with whatever addr, mg_name and fsize are already in the fields, without
     * the checks startDownload makes.
     */
    public void directDown() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // 开始下载攻略包
                startDownloadService();
            }
        };
        new Thread(r).start();
    }

    private void startDownloadService() {
        UtilTools.startMyService(context);
    }

    /**
     * 攻略包下载
     */
    public void download() {
        // Runs on the calling thread and blocks until the package finishes, fails or is paused;
        // status 4 is written first so the task counts as the downloading one.
        csize = 0;
        DBOpenHelper.getInstance(context).updateStatus(mg_name, 4);
        if (handler != null) {
            Intent intent = new Intent(
                    "com.brivolio.android.mobilegamedata.DownloadService");
            intent.putExtra("what", 2);
            context.sendBroadcast(intent);
        }
        pause = false;
        // 从数据库中读取攻略包总大小
        fsize = DBOpenHelper.getInstance(context).getFsize(mg_name);
        // fsize = 0时,攻略包总大小从url中读取
        if (fsize <= 0) {
            // The same lookup as getUrlContentLength, but made only with a network; without one,
            // fsize stays at or below 0.
            if (UtilTools.checkNetworkInfo(context) != 0) {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(addr)
                            .openConnection();
                    conn.setConnectTimeout(5000);
                    fsize = conn.getContentLength();
                    conn.disconnect();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Per-thread byte counts saved by an earlier run of this package, copied into a fresh
        // concurrent map so workers can update it.
        Map<Integer, Integer> logdata = DBOpenHelper.getInstance(context)
                .getLogData(mg_name);
        this.data = new ConcurrentHashMap<Integer, Integer>();
        if (logdata.size() > 0) {
            for (Map.Entry<Integer, Integer> entry : logdata.entrySet()) {
                data.put(entry.getKey(), entry.getValue());
            }
        }

        this.threads = new DownloadThread[threadCount];

        // The sum is taken only when every thread id has an entry; with a partial log csize stays
        // 0 and the map is reset to zeros below.
        if (this.data.size() == FileDownLoader.threadCount) {
            for (int i = 0; i < FileDownLoader.threadCount; i++) {
                this.csize += this.data.get(i + 1);
            }
        }

        // E.g. fsize 1,000,003 gives 100,001 per thread, while fsize 1,000,000 divides evenly into
        // 100,000.
        this.block = (fsize % FileDownLoader.threadCount) == 0 ? fsize / FileDownLoader.threadCount
                : fsize / FileDownLoader.threadCount + 1;

        File dir = new File(this.filePathPrefix + this.mg_name);
        // The name is the text from the last "/" of addr, slash included: ".../a/pkg.zip" gives
        // dir/pkg.zip. A name like "/.." resolves to the prefix folder itself and is rejected by
        // the check below.
        File saveFile = new File(dir, addr.substring(addr.lastIndexOf("/")));
        URL url = null;
        try {
            if (!isInsideBase(dir) || !isInsideBase(saveFile)) {
                throw new IOException("outside the data folder: " + saveFile);
            }
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Setting the full length first lets each thread seek to its own offset and write in
            // any order; with an unknown size the file is left at its current length.
            RandomAccessFile randOut = new RandomAccessFile(saveFile, "rw");
            if (fsize > 0)
                randOut.setLength(fsize);
            randOut.close();
            // Built after the file is prepared, so a malformed address fails in the same catch and
            // marks the task -1.
            url = new URL(addr);
        } catch (Exception e) {
            // A bad path, no file to write to or no valid address: the package fails.
            e.printStackTrace();
            DBOpenHelper.getInstance(context).updateStatus(mg_name, -1);
            Intent failIntent = new Intent(
                    "com.brivolio.android.mobilegamedata.DownloadService");
            failIntent.putExtra("what", 2);
            context.sendBroadcast(failIntent);
            return;
        }

        // Progress is either resumed for every thread or restarted for all of them; a log with the
        // wrong number of entries becomes all zeros.
        if (this.data.size() != FileDownLoader.threadCount) {
            this.data.clear();
            for (int i = 0; i < FileDownLoader.threadCount; i++) {
                this.data.put(i + 1, 0);
            }
        }

        // Only unfinished ranges get a thread. E.g. with block 100,001 and thread 2 at 50,000,
        // thread 2 resumes at byte 150,001, while a thread already at 100,001 is skipped.
        for (int i = 0; i < FileDownLoader.threadCount; i++) {
            int downLength = this.data.get(i + 1);
            if (i + 1 <= this.data.size() && downLength < this.block) {
                // 该线程未完成下载时,开启线程进行下载
                this.threads[i] = new DownloadThread(this, url, saveFile,
                        this.block, this.data.get(i + 1), i + 1);
                this.threads[i].start();
            }
        }
        // Log rows are inserted only once. After that, saveProgressToDb updates them in place.
        if (!DBOpenHelper.getInstance(context).hasThreadLog(mg_name,
                threadCount)) {
            DBOpenHelper.getInstance(context).saveLog(addr, this.data, mg_name);
        }

        // Ends only when the database reports 100 percent; a pause, a setup failure or an unzip
        // failure leaves through a return instead.
        boolean notFinished = true;// 下载未完成
        int oldCsize = csize;
        while (notFinished) {
            try {
                Thread.sleep(1000);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // 无网络
            if (UtilTools.checkNetworkInfo(context) == 0) {
                pause = true;
                if (hasNet) {
                    Intent intent = new Intent(
                            "com.brivolio.android.mobilegamedata.DownloadService");
                    intent.putExtra("what", 5);
                    context.sendBroadcast(intent);
                }
                hasNet = false;
            } else {
                // Once the network returns, pause is cleared so dead threads are restarted below.
                // A pause set through setPause while the network is up returns without a final
                // save; stopTodb performs that save.
                if (!hasNet) {
                    pause = false;
                }
                if (pause) {
                    return;
                }
                hasNet = true;
            }

            for (int i = 0; i < FileDownLoader.threadCount; i++) {
                if (this.threads[i] != null && !this.threads[i].isFinish()) {
                    notFinished = true;
                    // A downLength of -1 marks a thread that threw; a thread that ended short of
                    // its block stopped on a pause. Either restarts from the length last stored
                    // in data by update().
                    if (this.threads[i].getDownLength() == -1 || (!this.threads[i].isAlive()
                            && this.threads[i].getDownLength() < this.block)) {
                        this.threads[i] = new DownloadThread(this, url,
                                saveFile, this.block, this.data.get(i + 1),
                                i + 1);
                        this.threads[i].start();
                    }
                }
            }
            // Writes data and csize once per tick; DownloadThread's finish check and getPercent
            // both read these stored values.
            saveProgressToDb();
            // The rate is the byte change over about one second, divided by 1,024 with integer
            // division, e.g. 307,200 bytes gives "300KB/s"; oldCsize only moves when this
            // broadcast is sent.
            if (UtilTools.checkNetworkInfo(context) > 0
                    && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                Intent intent = new Intent(
                        "com.brivolio.android.mobilegamedata.DownloadService");
                intent.putExtra("what", 3);
                intent.putExtra("rate",
                        Math.abs(csize - oldCsize) / 1024 + "KB/s");
                context.sendBroadcast(intent);
                oldCsize = csize;
            }
            // Completion is decided by the stored percent, which is based on what saveProgressToDb
            // wrote, not by the workers' finish flags.
            int temp = DBOpenHelper.getInstance(context).getPercent(mg_name);
            if (temp == 100) {
                notFinished = false;
            }
            if (!notFinished) {
                DBOpenHelper.getInstance(context).updateCompleteDate(mg_name);
                Intent intent = new Intent(
                        "com.brivolio.android.mobilegamedata.DownloadService");
                intent.putExtra("what", 1);
                intent.putExtra("percent", 100);
                context.sendBroadcast(intent);
                // The zip is unpacked into its own folder. If unpacking throws, the task is marked
                // -1 and the next waiting task starts. After a successful delete of the archive,
                // the index is loaded, status is set to 1 and the next task starts.
                if (saveFile.exists()) {
                    try {
                        UnZipUtil.unZipFile(saveFile, saveFile.getParent());
                    } catch (Exception e) {
                        e.printStackTrace();
                        DBOpenHelper.getInstance(context).updateStatus(mg_name, -1);
                        // Setting pause before startNext makes any leftover workers of this
                        // package stop; startNext clears it about two seconds later.
                        pause = true;
                        startNext();
                        Intent mIntent = new Intent(
                                "com.brivolio.android.mobilegamedata.DownloadService");
                        mIntent.putExtra("what", 2);
                        context.sendBroadcast(mIntent);
                        return;
                    }
                    if (saveFile.delete()) {
                        Log.e("FileDownLoader", "delete success");
                        setListDatas(mg_name);
                        //数据库目录下载成功。
                        DBOpenHelper.getInstance(context).updateStatus(mg_name, 1);
                        Intent intent1 = new Intent("com.brivolio.android.mobilegamedata.DownloadService");
                        intent1.putExtra("what", 2);
                        context.sendBroadcast(intent1);
                        pause = true;
                        startNext();
                    }
                }
            }
        }
    }

    /**
     * 利用线程设置数据库缓存的目录
     *
     * @param mg_name
     */
    public void setListDatas(final String mg_name) {
        // Both arrays are fetched before either is stored, so a missing "database" key stores
        // nothing. Article rows are saved with type 1 and database rows with type 2; an empty
        // array writes nothing of its type.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String filePath = UtilTools.getAppFilePath(context,
                        "mgdata/" + mg_name + "/json/idx.json");
                String content = UtilTools.getStringFromFile(filePath);
                try {
                    JSONObject jObj = new JSONObject(content);
                    JSONObject jResult = jObj.getJSONObject("result");
                    JSONArray jArticle = jResult.getJSONArray("article");
                    JSONArray jDatabase = jResult.getJSONArray("database");
                    if (jArticle.length() > 0) {
                        List<JSONObject> list = new ArrayList<JSONObject>();
                        for (int i = 0; i < jArticle.length(); i++) {
                            JSONObject tempObj = jArticle.getJSONObject(i);
                            list.add(tempObj);
                        }
                        DBOpenHelper.getInstance(context).setListDatas(list,
                                mg_name, 1);
                    }
                    if (jDatabase.length() > 0) {
                        List<JSONObject> list = new ArrayList<JSONObject>();
                        for (int i = 0; i < jDatabase.length(); i++) {
                            JSONObject tempObj = jDatabase.getJSONObject(i);
                            list.add(tempObj);
                        }
                        DBOpenHelper.getInstance(context).setListDatas(list,
                                mg_name, 2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public String queryByKey(String mgname, String key) {
        return DBOpenHelper.getInstance(context).queryByKey(mgname, key);
    }

    /**
     * 用于下载攻略包
     *
     */
    class DownloadThread extends Thread {
        /**
         * One byte range of the package. Ids run from 1, and id n covers bytes block * (n - 1)
         * through block * n - 1.
         */
        private int threadId = -1;// 线程编号
        boolean finish = false;
        boolean stop = false;
        private File saveFile;// 缓存攻略包
        private URL downUrl;// 攻略包链接
        /**
         * Bytes done inside this thread's range, starting from the value restored from data; -1
         * after any exception, which tells the monitor to restart the range.
         */
        private int downLength;
        private FileDownLoader downLoader;
        private long block;// 每条线程下载的大小

        public DownloadThread(FileDownLoader fileDownLoader, URL url,
                              File saveFile, long block, int downLength, int threadId) {
            this.downUrl = url;
            this.saveFile = saveFile;
            this.block = block;
            this.downLoader = fileDownLoader;
            this.threadId = threadId;
            this.downLength = downLength;
        }

        @Override
        public void run() {
            int oldPercent = 0;
            // A complete range, or one started while paused, ends at once with finish false; once
            // the thread is dead and still short of its block, the monitor restarts it.
            if (downLength < block && !pause) {
                try {

                    HttpURLConnection http = (HttpURLConnection) downUrl
                            .openConnection();
                    http.setConnectTimeout(10000);
                    http.setRequestMethod("GET");
                    // E.g. block 100,001, threadId 3 and downLength 20,000 give startPos 220,002
                    // and an inclusive endPos of 300,002.
                    long startPos = block * (threadId - 1) + downLength;// 获取开始位置
                    long endPos = block * threadId - 1;// 获取结束位置
                    http.setRequestProperty("Range", "bytes=" + startPos + "-"
                            + endPos);// 设置获取实体数据的范围，如果没有设置，则获取整个实体的数据
                    http.setRequestProperty("Connection", "Keep-Alive");

                    InputStream inStream = http.getInputStream();
                    byte[] buffer = new byte[4096];
                    int offset = 0;

                    // Each thread opens its own handle on the same file, and the ranges do not
                    // overlap; "rwd" makes each write go to storage synchronously.
                    RandomAccessFile threadfile = new RandomAccessFile(
                            saveFile, "rwd");
                    threadfile.seek(startPos);

                    // Pause is tested after a read, so a buffer read just as pause turns true is
                    // dropped without being counted, and the resumed range fetches those bytes
                    // again.
                    while ((offset = inStream.read(buffer)) != -1 && !pause) {
                        threadfile.write(buffer, 0, offset);
                        downLength += offset;
                        // update stores the thread's running total for its block, while append
                        // adds only this buffer's bytes to the overall counter.
                        downLoader.update(this.threadId, downLength);
                        downLoader.append(offset);
                        // 当前完成百分比
                        int temp = DBOpenHelper.getInstance(context)
                                .getPercent(mg_name);
                        if (temp > oldPercent && temp < 100) {
                            oldPercent = temp;
                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.arg1 = temp;
                            if (handler != null) {
                                if (msg.arg1 != 0) { // 0% 不显示
                                    Intent mIntent = new Intent(
                                            "com.brivolio.android.mobilegamedata.DownloadService");
                                    mIntent.putExtra("what", 1);
                                    mIntent.putExtra("percent", temp);
                                    context.sendBroadcast(mIntent);
                                }
                            }
                        }
                    }
                    threadfile.close();
                    inStream.close();
                    // finish is set only when the length stored in the database for this thread
                    // equals downLength. That stored value is written by saveProgressToDb once per monitor
                    // tick.
                    if (!pause
                            && DBOpenHelper.getInstance(context)
                            .getLengthByThreadid(mg_name, threadId) == downLength) {
                        this.finish = true;
                    }
                } catch (Exception e) {
                    // Connection failures, a refused range and write errors all land here; the
                    // monitor restarts the range from the count last stored in data.
                    this.downLength = -1;
                }
            }
        }

        public boolean isFinish() {
            return finish;
        }

        /**
         * 已经下载的内容大小
         */
        public long getDownLength() {
            return downLength;
        }
    }

    /**
     * 更新记录线程完成量(多线程写入数据,设置同步防止线程通讯安全问题)
     *
     * @param threadId线程编号
     * @param pos已完成量
     */
    protected synchronized void update(int threadId, int pos) {
        // Stores a running total, not an increment, so a thread restarted with the restored value
        // simply overwrites it.
        data.put(threadId, pos);
    }

    /**
     * 更新记录当前下载完成量(多线程写入数据,设置同步防止线程通讯安全问题)
     *
     * @param size已完成量
     */
    protected synchronized void append(int size) {
        // Synchronized so the += from up to ten workers at once does not lose counts.
        csize += size;
    }

    /**
     * 下载数据写入数据库
     */
    private void saveProgressToDb() {
        // 将每条线程的下载信息写入数据库
        DBOpenHelper.getInstance(context).updateLog(mg_name, data);
        // 将当前已下载量更新到数据库
        DBOpenHelper.getInstance(context).update(mg_name, csize);
    }

    // 暂停下载 存储已经下载的内容
    public void stopTodb() {
        // Saves the same data a monitor tick saves, so a later download() can resume every range
        // from these counts.
        saveProgressToDb();
    }

    public boolean hasDownloaded(String mg_name) {
        // The same check startDownload uses to decide whether to insert a new row.
        return DBOpenHelper.getInstance(context).hasItem(mg_name);
    }

    public void deleteItem(String mg_name) {
        // The paths are read before the row is deleted so they can still be found; the folders are
        // then removed on background threads, which may still be running when this returns.
        List<String> filePath = DBOpenHelper.getInstance(context).getFilePath(
                mg_name);
        DBOpenHelper.getInstance(context).delete(mg_name);
        for (String path : filePath) {
            if (!TextUtils.isEmpty(path))
                deleteDir(path);
        }
    }

    public void updateItem(String mg_name) {
        // Status 3 puts the package back among waiting tasks, and a size of 0 makes the next start
        // look the size up again; the per-thread log is kept unless the two-argument form is used.
        DBOpenHelper.getInstance(context).updateStatus(mg_name, 3);
        reSetFsize(mg_name); // 重置0
        List<String> filePath = DBOpenHelper.getInstance(context).getFilePath(
                mg_name);
        for (String path : filePath) {
            if (!TextUtils.isEmpty(path))
                deleteDir(path);
        }
    }

    // 更新之后更新addr
    public void updateItem(String mg_name, String addr) {
        // Dropping the log after the address changes makes the next download() start every range
        // at 0 instead of reusing offsets from the old file.
        updateItem(mg_name);
        updateAddr(mg_name, addr);
        deleteItemLog(mg_name); // 删除日志记录
    }

    /**
     * Removes a folder's files and then the folder itself on a new thread and returns that thread;
     * a path that is a plain file is left in place.
     */
    private Thread deleteDir(final String path) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                if (file.exists()) {
                    if (file.isDirectory()) {
                        // Each subdirectory is deleted by its own recursive call, which runs on a
                        // new thread; that thread ends before this folder itself is deleted.
                        File[] files = file.listFiles();
                        if (files.length > 0) {
                            for (int i = 0; i < files.length; i++) {
                                if (files[i].isDirectory()) {
                                    try {
                                        // Joining makes the subfolder empty and deleted before
                                        // this folder's own delete runs, which could not succeed
                                        // while it still has contents.
                                        deleteDir(files[i].getAbsolutePath()).join();
                                    } catch (InterruptedException e) {
                                    }
                                } else
                                    files[i].delete();
                            }
                        }
                        file.delete();
                    }
                }
            }
        };
        Thread t = new Thread(r);
        t.start();
        return t;
    }

    // 重新加载，删除缓存。
    public void reloadItem(String mg_name) {
        // Clears the log and size first so a restart fetches everything from byte 0, then deletes
        // the files and queues the task again with status 3.
        deleteItemLog(mg_name);
        reSetFsize(mg_name);
        List<String> filePath = DBOpenHelper.getInstance(context).getFilePath(
                mg_name);
        for (String path : filePath) {
            if (!TextUtils.isEmpty(path))
                deleteDir(path);
        }
        updateStatus(mg_name, 3);
    }

    private void reSetFsize(String mg_name) {
        // A size of 0 makes startDownload, download() and startNext fetch Content-Length again.
        DBOpenHelper.getInstance(context).updateFsize(mg_name, 0);
    }

    public void deleteItemLog(String mg_name) {
        DBOpenHelper.getInstance(context).deleteItemLog(mg_name);
    }

    public boolean isFinish(String mg_name) {
        return DBOpenHelper.getInstance(context).isFinish(mg_name);
    }

    public void deleteAll() {
        DBOpenHelper.getInstance(context).deleteAll();
    }

    public List<OfflinePackage> getFinishedItems() {
        return DBOpenHelper.getInstance(context).getFinishedItems();
    }

    public List<OfflinePackage> getUnfinishedItems() {
        return DBOpenHelper.getInstance(context).getUnfinishedItems();
    }

    /**
     * Synchronized so two startDownload threads cannot both find nothing downloading and both
     * claim the slot; when none is found, mg_name is set to status 4 as a side effect.
     */
    public synchronized boolean hasDownloading(String mg_name) {
        boolean flag = DBOpenHelper.getInstance(context).hasDownloading();
        if (!flag) {
            updateStatus(mg_name, 4);
        }
        return flag;
    }

    public void updateStatus(String mg_name, int status) {
        DBOpenHelper.getInstance(context).updateStatus(mg_name, status);
    }

    // 获取等待仔务
    public Map<String, Object> getWaiting() {
        // Status 3 is what startDownload inserts and what updateItem and reloadItem reset a
        // package to.
        return DBOpenHelper.getInstance(context).getOneTask(3);
    }

    // 获取下载中的仔务
    public Map<String, Object> getDownloading() {
        // Status 4 is written by hasDownloading, download() and startNext for the active package.
        return DBOpenHelper.getInstance(context).getOneTask(4);
    }

    public void startNext() {
        // Takes one waiting task and copies its address, title and name into the fields that
        // download() reads, before the service starts.
        final Map<String, Object> map = getWaiting();
        if (map != null) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        setAddr((String) map.get("addr"));
                        setTitle((String) map.get("title"));
                        setMg_name((String) map.get("mg_name"));
                        setHandler(handler);
                        // A stored size of 0 or less gets a single lookup; if that also fails, the
                        // task is marked -2 and no download starts.
                        if ((Integer) map.get("fsize") <= 0) {
                            int fsize = getUrlContentLength((String) map
                                    .get("addr"));
                            if (fsize <= 0) {
                                DBOpenHelper.getInstance(context)
                                        .updateStatus(
                                                (String) map.get("mg_name"),
                                                -2);
                                Intent intent = new Intent(
                                        "com.brivolio.android.mobilegamedata.DownloadService");
                                intent.putExtra("what", 2);
                                context.sendBroadcast(intent);
                                return;
                            }
                            DBOpenHelper.getInstance(context).updateFsize(
                                    (String) map.get("mg_name"), fsize);
                        }
                        // Uses the mg_name field set just above, so the waiting task becomes the
                        // downloading one.
                        DBOpenHelper.getInstance(context).updateStatus(mg_name, 4);
                        // pause stays true for about two seconds before being cleared, so workers
                        // of the previous package see it and stop first.
                        Thread.sleep(2000);
                        setPause(false);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    startDownloadService();// 开始下载
                }
            };
            new Thread(r).start();
        } else {
            Log.i("next", "没有等待任务");
        }
    }

    public int getProgress(String mg_name) {
        // Values above 100 are reported as 99, e.g. a stored 105 gives 99, while exactly 100 is
        // returned as is.
        int temp = DBOpenHelper.getInstance(context).getPercent(mg_name);
        if (temp > 100)
            temp = 99;
        return temp;
    }

    public void resume() {
        // Restarts the task stored with status 4; download() then picks up each range from the
        // saved per-thread log.
        Map<String, Object> map = getDownloading();
        if (map != null) {
            setAddr((String) map.get("addr"));
            setTitle((String) map.get("title"));
            setMg_name((String) map.get("mg_name"));
            setHandler(handler);
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                        setPause(false);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    startDownloadService();// 开始下载
                }
            };
            new Thread(r).start();
        }

    }

    public void updateAddr(String mg_name, String addr) {
        // Only the stored address changes here; the fields used by a running download() keep their
        // values until a new start sets them.
        DBOpenHelper.getInstance(context).updateAddr(mg_name, addr);
    }

}
