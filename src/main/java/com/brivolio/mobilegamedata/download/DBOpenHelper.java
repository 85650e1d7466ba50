/*
 * Keeps the state of a multi-threaded package downloader in one SQLite database. down_manager
 * holds one row per package with its address, file path, total and completed size, status and
 * completion date; down_log holds per-thread byte counts keyed by mg_name and threadid; title_list
 * holds searchable titles; cate_season holds per-category pairs. Most methods run against the
 * static instance, not this object, so getInstance must have been called first. Progress moves
 * from the thread logs through getTotalDownlength into getPercent, while update writes the
 * completed size and sets status 1 once it equals fsize.
 */
package com.brivolio.mobilegamedata.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.brivolio.mobilegamedata.helper.UtilTools;
import com.brivolio.mobilegamedata.pojo.OfflinePackage;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class DBOpenHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
	 * the download tables and wipes the mgdata folder.
	 */
	private static final int VERSION = 4;

	static final String DBNAME = "gamedata.db";

	/**
	 * Static, and overwritten by every constructor call; onUpgrade reads it to find the mgdata
	 * folder.
	 */
	private static Context myContext;

	public DBOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
		myContext = context;
	}

	/**
	 * The shared helper that almost every method below queries through, whatever object the method
	 * is called on.
	 */
	private static DBOpenHelper instance = null;

	/**
	 * Synchronized so two threads cannot both see null and build two helpers. Later calls ignore
	 * their context argument.
	 */
	public synchronized static DBOpenHelper getInstance(Context mContext) {
		if (instance == null) {
			instance = new DBOpenHelper(mContext);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// addr is the primary key, so inserting the same address twice fails. csize defaults to 0,
		// which makes a new row read as zero bytes done.
		db.execSQL("CREATE TABLE if not exists down_manager (addr varchar(255) NOT NULL primary key, title varchar(255), filepath VARCHAR(255),  status TINYINT NOT NULL, fsize BIGINT, csize BIGINT DEFAULT 0,completedate varchar(255),imageurl varchar(255),mg_name varchar(64))");
		db.execSQL("CREATE TABLE IF NOT EXISTS down_log (id integer primary key autoincrement, addr varchar(255), threadid INTEGER , startpos int, endpos int , downlength INTEGER, mg_name varchar(64))");
		db.execSQL("CREATE TABLE if not exists title_list (id varchar(32),title varchar(255),mg_name varchar(255), ttype integer)");
		db.execSQL("CREATE TABLE if not exists cate_season (cid integer, sid varchar(32), name varchar(255))");
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// newVersion is always VERSION here, since the constructor passes it. Only the two
		// download tables are dropped; title_list and cate_season survive because onCreate uses IF
		// NOT EXISTS.
		if (newVersion == VERSION) {
			db.execSQL("drop table if exists down_manager");
			db.execSQL("drop table if exists down_log");
			onCreate(db);
			// Downloaded files are deleted along with their rows and the folder is recreated
			// empty, so no file is left without a row.
			deleteDir(UtilTools.getAppFilePath(myContext, "mgdata"));
			UtilTools.createFilePath(UtilTools.getAppFilePath(myContext,
					"mgdata"));
		}
	}

	public void setCacheItem(String addr, String title, String filepath,
			int fsize, int status, String imageurl, String mg_name) {
		SQLiteDatabase db = instance.getReadableDatabase();
		db.execSQL(
				"insert into down_manager (addr,title,filepath,fsize,status,imageurl,mg_name) values(?,?,?,?,?,?,?)",
				new Object[] { addr, title, filepath, fsize, status, imageurl, mg_name });
	}

	/**
	 * Inserts at most one log row per (mg_name, threadid). The row starts with a null downlength
	 * until updateLog fills it.
	 */
	public void saveThreadLog(String addr, int threadid, String mg_name) {
		if (!hasThreadLog(mg_name, threadid)) {
			SQLiteDatabase db = instance.getWritableDatabase();
			db.execSQL("insert into down_log (addr,threadid,mg_name) values(?,?,?)",
					new Object[] { addr, threadid, mg_name });
		}
	}

	/**
	 * True when at least one down_manager row has this mg_name, whatever its status.
	 */
	public boolean hasItem(String mg_name) {
		SQLiteDatabase db = instance.getReadableDatabase();
		Cursor c = db.rawQuery(
				"select * from down_manager where mg_name=? ",
				new String[] { mg_name });
		c.moveToFirst();
		int temp = c.getCount();
		c.close();
		if (temp > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Gathers every filepath for the mg_name in cursor order, or an empty list when none match.
	 */
	public List<String> getFilePath(String mg_name){
		SQLiteDatabase db = instance.getReadableDatabase();
		Cursor c = db
				.rawQuery(
						"select filepath from down_manager where mg_name=?",
						new String[] { mg_name });
		List<String> paths = new ArrayList<String>();
		c.moveToFirst();
		while (!c.isAfterLast()) {
			paths.add(c.getString(0));
			c.moveToNext();
		}
		c.close();
		return paths;
	}

	public boolean hasThreadLog(String mg_name, int threadid) {
		SQLiteDatabase db = instance.getReadableDatabase();
		Cursor c = db
				.rawQuery(
						"select threadid from down_log where mg_name=? and threadid=?",
						new String[] { mg_name + "", threadid + "" });
		c.moveToFirst();
		int temp = c.getCount();
		c.close();
		if (temp > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds one OfflinePackage per row with status 1. The version argument comes from the row's
	 * address through getDataVersionFromAddr.
	 */
	public List<OfflinePackage> getFinishedItems() {
		List<OfflinePackage> list = new ArrayList<OfflinePackage>();
		SQLiteDatabase db = instance.getReadableDatabase();
		Cursor c = db
		.rawQuery(
				"select addr,title,fsize,status,csize,completedate,imageurl,mg_name from down_manager where status=?",
				new String[] { "1" });
		if (c.getCount() > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				OfflinePackage op = new OfflinePackage(c.getString(c.getColumnIndex("title")),
						c.getString(c.getColumnIndex("mg_name")),
						c.getString(c.getColumnIndex("addr")),getDataVersionFromAddr(c.getString(c.getColumnIndex("addr"))),
						c.getInt(c.getColumnIndex("status")),
						c.getInt(c.getColumnIndex("fsize")),
						c.getInt(c.getColumnIndex("csize")),
						c.getString(c.getColumnIndex("completedate")),
						c.getString(c.getColumnIndex("imageurl"))
						);
				list.add(op);
				c.moveToNext();
			}
		}
		c.close();
		return list;
	}
	
	/**
	 * Takes the text between the last "/" and the last ".", e.g. "a/b/v12.zip" gives "v12". If the
	 * address has no "." at all, substring throws StringIndexOutOfBoundsException.
	 */
	public String getDataVersionFromAddr(String addr){
		return addr.substring(addr.lastIndexOf("/")+1,addr.lastIndexOf("."));
	}

	/**
	 * Every status other than 1, 0 and unknown codes is grouped here as unfinished, with the same
	 * mapping as getFinishedItems.
	 */
	public List<OfflinePackage> getUnfinishedItems() {
		List<OfflinePackage> list = new ArrayList<OfflinePackage>();
		SQLiteDatabase db = instance.getReadableDatabase();
		Cursor c = db
		.rawQuery(
				"select addr,title,fsize,status,csize,completedate,imageurl,mg_name from down_manager where status in (2,3,4,-1,-2)",
				new String[] {});
		if (c.getCount() > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				OfflinePackage op = new OfflinePackage(c.getString(c.getColumnIndex("title")),
						c.getString(c.getColumnIndex("mg_name")),
						c.getString(c.getColumnIndex("addr")),getDataVersionFromAddr(c.getString(c.getColumnIndex("addr"))),
						c.getInt(c.getColumnIndex("status")),
						c.getInt(c.getColumnIndex("fsize")),
						c.getInt(c.getColumnIndex("csize")),
						c.getString(c.getColumnIndex("completedate")),
						c.getString(c.getColumnIndex("imageurl"))
						);
				list.add(op);
				c.moveToNext();
			}
		}
		c.close();
		return list;
	}

	/**
	 * Returns 0 when no row has the address, so callers cannot tell a missing row from status 0.
	 */
	public int getStatusByAddr(String addr) {
		int status = 0;
		SQLiteDatabase db = instance.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select status from down_manager where addr = ?",
				new String[] { addr });
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
		}
		cursor.close();
		return status;
	}

	/**
	 * Needs both status 1 and a non-empty completedate on the first matching row. A status-1 row
	 * whose date was never written still counts as unfinished, and a null mg_name returns false
	 * without a query.
	 */
	public boolean isFinish(String mg_name) {
		boolean temp = false;
		if(mg_name != null){
			SQLiteDatabase db = instance.getReadableDatabase();
			Cursor c = db
			.rawQuery(
					"select status,completedate from down_manager where mg_name=?",
					new String[] { mg_name });
			if (c.getCount() > 0) {
				c.moveToFirst();
				if ((c.getInt(0) == 1)
						&& !TextUtils.isEmpty(c.getString(1))) {
					temp = true;
					c.close();
					return temp;
				}
			}
			c.close();
		}
		return temp;
	}

	/**
	 * res[0] counts status 1 rows and res[1] counts status 2 and above; negative statuses appear
	 * in neither.
	 */
	public int[] getCacheItemCount() {
		int[] res = new int[2];
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db
				.rawQuery("select * from down_manager where status=1", null);
		if (cursor != null) {
			res[0] = cursor.getCount();
			cursor.close();
		}
		cursor = db.rawQuery("select * from down_manager where status>1", null);
		if (cursor != null) {
			res[1] = cursor.getCount();
		}
		cursor.close();
		return res;
	}

	/**
	 * Returns the fsize of the first matching row, or 0 when none exists; update relies on this
	 * value.
	 */
	public int getFsize(String mg_name) {
		int fsize = 0;
		SQLiteDatabase db = instance.getReadableDatabase();
		Cursor c = db.rawQuery(
				"select fsize from down_manager where mg_name=?",
				new String[] { mg_name });
		c.moveToFirst();
		if (c.getCount() > 0) {
			fsize = c.getInt(0);
			c.close();
			return fsize;
		}
		c.close();
		return fsize;
	}
	
	public int getCsize(String addr) {
		int csize = 0;
		SQLiteDatabase db = instance.getReadableDatabase();
		Cursor c = db.rawQuery(
				"select csize from down_manager where addr=?",
				new String[] { addr });
		c.moveToFirst();
		if (c.getCount() > 0) {
			csize = c.getInt(0);
			c.close();
			return csize;
		}
		c.close();
		return csize;
	}

	/**
	 * The numerator is the sum of the thread logs, not the stored csize. For example 250 logged
	 * bytes of fsize 1000 gives 25. A zero fsize or missing row returns 0 rather than dividing.
	 */
	public int getPercent(String mg_name) {
		int temp = 0;
		int csize = getTotalDownlength(mg_name);
		SQLiteDatabase db = instance.getReadableDatabase();
		Cursor c = db.rawQuery("select fsize,csize from down_manager where mg_name=?",
				new String[] { mg_name });
		c.moveToFirst();
		if (c.getCount() > 0 && c.getInt(0) != 0) {
			temp = (int) (csize * 100F / c.getInt(0));
			c.close();
			return temp;
		}
		c.close();
		return temp;
	}

	/**
	 * A SUM query always returns exactly one row, so moveToFirst always lands on a row even when
	 * no logs match.
	 */
	public int getTotalDownlength(String mg_name) {
		SQLiteDatabase db = instance.getReadableDatabase();
		Cursor c = db
		.rawQuery(
				"select sum(downlength) from down_log where mg_name=?",
				new String[] { mg_name });
		c.moveToFirst();
		int result = c.getInt(0);
		c.close();
		return result;
	}

	/**
	 * Stores the new completed size, then compares it with fsize. With fsize 500 and csize 500 the
	 * row moves to status 1. A missing row gives fsize 0, so csize 0 would also match.
	 */
	public void update(String mg_name, int csize) {
		SQLiteDatabase db = instance.getWritableDatabase();
		db.execSQL("update down_manager set csize=? where mg_name=?",
				new Object[] { csize, mg_name });
		if (csize == getFsize(mg_name)) {
			updateStatus(mg_name, 1);
		}
	}

	public void updateFsize(String mg_name, int fsize) {
		SQLiteDatabase db = instance.getWritableDatabase();
		db.execSQL("update down_manager set fsize=? where mg_name=?",
				new Object[] { fsize, mg_name });
	}

	public void updateStatus(String mg_name, int status) {
		SQLiteDatabase db = instance.getWritableDatabase();
		db.execSQL("update down_manager set status = ? where mg_name = ?",
				new Object[] { status, mg_name });
	}
	
	/**
	 * Writes only month and day in "MM-dd" form, so the stored value carries no year.
	 */
	public void updateCompleteDate(String mg_name) {
		SQLiteDatabase db = instance.getWritableDatabase();
		String temp = "";
		temp = new SimpleDateFormat("MM-dd").format(new Date());
		db.execSQL("update down_manager set completedate = ? where mg_name = ?",
				new Object[] { temp, mg_name });
	}

	/**
	 * Folds statuses 3 and 4 back to 2, leaving 1 and the negative codes unchanged.
	 */
	public void editUpdateStat() {
		SQLiteDatabase db = instance.getWritableDatabase();
		db.execSQL("update down_manager set status = 2 where status > 2");
	}

	/**
	 * Moves every active row (4) to 3 in one statement.
	 */
	public void setStatusToWait() {
		SQLiteDatabase db = instance.getWritableDatabase();
		db.execSQL("update down_manager set status =3 where status =4");
	}

	/**
	 * Removes the package row and all of its thread logs. Files on disk are untouched.
	 */
	public void delete(String mg_name) {
		SQLiteDatabase db = instance.getWritableDatabase();
		db.execSQL("delete from down_manager where mg_name=?",
				new Object[] { mg_name });
		db.execSQL("delete from down_log where mg_name=?", new Object[] { mg_name });
	}
	
	/**
	 * Keeps the down_manager row but clears progress, so getTotalDownlength drops to 0 for this
	 * mg_name.
	 */
	public void deleteItemLog(String mg_name) {
		SQLiteDatabase db = instance.getWritableDatabase();
		db.execSQL("delete from down_log where mg_name=?", new Object[] { mg_name });
	}

	/**
	 * Failures are printed and swallowed, so the caller cannot tell whether fsize changed.
	 */
	public void updateFsizeByAddr(String addr, int size) {
		try {
			SQLiteDatabase db = instance.getWritableDatabase();
			db.execSQL("update down_manager set fsize = ? where addr = ?",
					new Object[] { size, addr });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps threadid to downlength. If a thread has several rows, the last one read overwrites the
	 * earlier ones.
	 */
	public Map<Integer, Integer> getLogData(String mg_name) {
		SQLiteDatabase db = instance.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select threadid, downlength from down_log where mg_name=?",
				new String[] { mg_name + "" });
		Map<Integer, Integer> data = new HashMap<Integer, Integer>();
		while (cursor.moveToNext()) {
			data.put(cursor.getInt(0), cursor.getInt(1));
		}
		cursor.close();
		return data;
	}

	/**
	 * Inserts without checking for existing rows, so each call adds a new row per thread. The
	 * transaction makes the batch all-or-nothing.
	 */
	public void saveLog(String addr, Map<Integer, Integer> map, String mg_name) {
		SQLiteDatabase db = instance.getWritableDatabase();
		db.beginTransaction();
		try {
			for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
				db.execSQL(
					"insert into down_log(addr, threadid, downlength,mg_name) values(?,?,?,?)",
					new Object[] { addr + "", entry.getKey(), entry.getValue(), mg_name });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Only updates rows that already exist. A thread with no log row is silently skipped, so
	 * saveThreadLog or saveLog must run first.
	 */
	public void updateLog(String mg_name, Map<Integer, Integer> map) {
		SQLiteDatabase db = instance.getWritableDatabase();
		db.beginTransaction();
		try {
			for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
				db.execSQL(
					"update down_log set downlength=? where mg_name=? and threadid=?",
					new Object[] { entry.getValue(), mg_name + "", entry.getKey() });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Replaces the category's rows in one transaction. Index 0 of the list is skipped; each later
	 * element supplies sid at [0] and name at [1].
	 */
	public void addCateSeason(ArrayList<Object[]> list, int cate) {
		SQLiteDatabase db = instance.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL(
					"delete from cate_season where cid = ?",
					new Integer[] { cate });
			int j = list.size();
			for (int i = 1; i < j; i++) {
				db.execSQL(
					"insert into cate_season(cid, sid, name) values(?,?,?)",
					new Object[] { cate, list.get(i)[0], list.get(i)[1] });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * The table name is concatenated into the SQL because a table name cannot be a bound
	 * parameter.
	 */
	public void clearTable(String table) {
		SQLiteDatabase db = instance.getReadableDatabase();
		db.execSQL("delete from " + table);
	}

	/**
	 * Clears three tables, but cate_season is kept.
	 */
	public void deleteAll() {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("delete from down_log");
		db.execSQL("delete from down_manager");
		db.execSQL("delete from title_list");
	}

	/**
	 * True while any row has status 4, the code that getDownloading and checksStatus treat as
	 * active.
	 */
	public boolean hasDownloading() {
		SQLiteDatabase db = instance.getReadableDatabase();
		Cursor c = db.rawQuery("select addr from down_manager where status=4",
				new String[] {});
		Boolean flag = c.getCount() > 0 ? true : false;
		c.close();
		return flag;
	}

	/**
	 * Returns the first row with the given status as a map, or null when none. No ORDER BY is
	 * used, so which row comes first depends on SQLite.
	 */
	public Map<String, Object> getOneTask(int status) {
		SQLiteDatabase db = instance.getReadableDatabase();
		Cursor c = db.rawQuery(
				"select addr,title,filepath,fsize,csize,mg_name from down_manager where status=?",
				new String[] { status + "" });
		if (c.getCount() > 0) {
			c.moveToFirst();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("addr", c.getString(0));
			map.put("title", c.getString(1));
			map.put("filepath", c.getString(2));
			map.put("fsize", c.getInt(3));
			map.put("csize", c.getInt(4));
			map.put("mg_name", c.getString(5));
			c.close();
			return map;
		} else {
			c.close();
			return null;
		}
	}

	/**
	 * Same map layout as getOneTask, fixed to status 4.
	 */
	public Map<String, Object> getDownloading() {
		SQLiteDatabase db = instance.getReadableDatabase();
		Cursor c = db.rawQuery(
				"select addr,title,filepath,fsize,csize,mg_name from down_manager where status=4",
				new String[] {});
		if (c.getCount() > 0) {
			c.moveToFirst();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("addr", c.getString(0));
			map.put("title", c.getString(1));
			map.put("filepath", c.getString(2));
			map.put("fsize", c.getInt(3));
			map.put("csize", c.getInt(4));
			map.put("mg_name", c.getString(5));
			c.close();
			return map;
		} else {
			c.close();
			return null;
		}
	}

	/**
	 * Returns 0 when the thread has no log row, which equals a thread that has downloaded nothing.
	 */
	public int getLengthByThreadid(String mg_name, int threadId) {
		int temp = 0;
		SQLiteDatabase db = instance.getReadableDatabase();
		Cursor c = db.rawQuery(
				"select downlength from down_log where mg_name=? and threadid=?",
				new String[] { mg_name, threadId + "" });
		if (c.getCount() > 0) {
			c.moveToFirst();
			temp = c.getInt(0);
			c.close();
			return temp;
		}
		c.close();
		return temp;
	}

	/**
	 * Turns every active (4) row into status 2, e.g. to clear active flags left over from an
	 * earlier run.
	 */
	public void checksStatus() {
		SQLiteDatabase db = instance.getWritableDatabase();
		db.execSQL("update down_manager set status = 2 where status = 4");
	}

	/**
	 * addr is the primary key, so this fails if another row already uses the new address.
	 */
	public void updateAddr(String mg_name, String addr) {
		SQLiteDatabase db = instance.getWritableDatabase();
		db.execSQL("update down_manager set addr = ? where mg_name = ?",
				new String[]{addr, mg_name});
	}

	/**
	 * Deletes depth-first because File.delete only removes a directory once it is empty.
	 */
	private void deleteDir(String path) {
		File file = new File(path);
		// A missing path or a plain file is left alone.
		if (!file.exists() || !file.isDirectory()) {
			return;
		}
		File[] files = file.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				deleteDir(files[i].getAbsolutePath()); // 递归
			} else {
				files[i].delete();
			}
		}
		file.delete();
	}
	
	/**
	 * Adds one title row without any duplicate check.
	 */
	public void setListDatas(String id, String title, String mg_name, int type){
		SQLiteDatabase db = instance.getReadableDatabase();
		db.execSQL("insert into title_list (id,title,mg_name,ttype) values(?,?,?,?)",
				new Object[] { id, title, mg_name, type });
	}

	/**
	 * Each row is inserted separately, outside a transaction. If an object lacks "id" or "title",
	 * the JSONException ends the loop, leaving the earlier rows saved.
	 */
	public void setListDatas(List<JSONObject> list, String mg_name, int type) throws SQLException, JSONException{
		SQLiteDatabase db = instance.getReadableDatabase();
		JSONObject obj ;
		for(int i = 0;i < list.size(); i++){
			obj = list.get(i);
			try {
				db.execSQL("insert into title_list (id,title,mg_name,ttype) values(?,?,?,?)",
				     new Object[] { obj.getString("id"), new String(obj.getString("title").getBytes(),"utf-8"), mg_name, type });
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * ttype 1 rows go under "article" and ttype 2 rows under "database". A group with no match
     * becomes null. Ids and titles are written as quoted JSON strings, e.g.
     * {"error_code":0,"result":{"article":{"5":{"id":"5","title":"x"}},"database":null}}. error_code
     * 200 with an empty result means neither type matched.
     */
    public String queryByKey(String mg_name,String key){
           SQLiteDatabase db = instance.getReadableDatabase();
           // key is wrapped as %key%, so any % or _ inside it also acts as a LIKE wildcard. The
           // two cursors differ only in the ttype filter.
           Cursor c = db.query("title_list",new String[] {"id","title"},"mg_name=? and ttype=? and title like ?", new String[] {mg_name,"1","%"+key+"%"} , null, null, null);
           Cursor c1 = db.query("title_list",new String[] {"id","title"},"mg_name=? and ttype=? and title like ?", new String[] {mg_name,"2","%"+key+"%"} , null, null, null);
           StringBuilder sb = new StringBuilder();
           // The whole result is written by hand from the two counts; JSONObject.quote escapes
           // each id and title.
           if(c.getCount()+c1.getCount()>0){
            sb.append("{\"error_code\":0,\"result\":{");
            if(c.getCount()>0){
            	sb.append("\"article\":{");
            	for(c.moveToFirst();!c.isAfterLast();c.moveToNext()){
            		sb.append(JSONObject.quote(c.getString(0))+":{\"id\":"+JSONObject.quote(c.getString(0))+",\"title\":"+JSONObject.quote(c.getString(1))+"}");
            		// isLast decides whether a comma follows, so there is no trailing comma before
            		// the closing brace.
            		if(!c.isLast()) sb.append(",");
            	}
            	sb.append("}");
            }else{
            	sb.append("\"article\":null");
            }
            
            // This comma is always needed, because both the article and database keys are always
            // written.
            sb.append(",");
            
            if(c1.getCount()>0){
	        	sb.append("\"database\":{");
	        	for(c1.moveToFirst();!c1.isAfterLast();c1.moveToNext()){
	        		sb.append(JSONObject.quote(c1.getString(0))+":{\"id\":"+JSONObject.quote(c1.getString(0))+",\"title\":"+JSONObject.quote(c1.getString(1))+"}");
	        		if(!c1.isLast()) sb.append(",");
	        	}
	        	sb.append("}");
            }else{
            	sb.append("\"database\":null");
            }
            sb.append("}}");
           }else{
       		sb.append("{\"error_code\":200,\"result\":{}}");
           }
           // Both cursors stay open until the string is built, since the loops read from them.
           c.close();
           c1.close();
           return sb.toString();
    }

	
}
