/*
 * Gives the filecache table, one row per file path with its access time, the same create, drop,
 * clear, query, insert, update and delete calls over a caller-supplied SQLiteDatabase. The static
 * formatFileInfos turns a cursor, such as one returned by query, into a map keyed by path. That
 * helper reads the cursor to its end and closes it, so the caller must not use the cursor
 * afterwards.
 */
package com.arcsoft.snsalbum.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.arcsoft.snsalbum.data.FileCacheInfo;
import com.arcsoft.snsalbum.engine.utils.LogUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * <h1>1. 表名</h1>
 * <td>filecache</td>
 * <h1>2. 关键字</h1>
 * <p>uri_path：文件路径
 * <p>access_time：文件访问时间
 * 
 */
public class FileCacheDBAdapter {

    private static final String TABLE_NAME = "filecache"; // 文件缓存表

	public static final String KEY_ROWID = "_id"; // 文件缓存表 key ：主键(列名)
	public static final String KEY_URIPATH = "uri_path"; // 文件缓存表 key :文件路径
	public static final String KEY_ACCESSTIME = "access_time"; // 文件缓存表 key :文件的访问时间

	public static final String PATH_FILE_CACHE = "filecache";
	public static final String PATH_FILE_CACHE_ID = "filecache/id/";

	public static final Uri CONTENT_URI = Uri.parse("content://com.arcsoft.provider.snsalbum/"
			+ PATH_FILE_CACHE);// 文件缓存表URI
	public static final Uri CONTENT_URI_MATCHER = Uri.parse(PATH_FILE_CACHE);// 文件缓存表URI(UriMatcher方式)
	public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://com.arcsoft.provider.snsalbum/"
			+ PATH_FILE_CACHE_ID);

	private static final String[] Columns = new String[] { KEY_ROWID,
			KEY_URIPATH, KEY_ACCESSTIME };
    private final SQLiteDatabase mDB;

    public FileCacheDBAdapter(SQLiteDatabase db){
        mDB=db;
    }

    /**
     * Returns null only for a null cursor; otherwise a map, empty if no row qualifies. Rows whose
     * uri_path is missing, null or empty are skipped, and when two rows share a path the later
     * row's info replaces the earlier one, since put overwrites.
     */
    public static ConcurrentHashMap<String, FileCacheInfo> formatFileInfos(ContentResolver contentResolver,
            Cursor cursor) {
        ConcurrentHashMap<String, FileCacheInfo> result = null;
        if (cursor == null) {
            return result;
        }
        result = new ConcurrentHashMap<String, FileCacheInfo>();

        int columnIndex = -1;
        try {
            while (cursor.moveToNext()) {
                // one entry per row, so rows do not share path or info
                FileCacheInfo fileCacheInfo = new FileCacheInfo();
                String uriPath = null;
                // Looked up again on each row; -1 means the cursor's projection lacks the column.
                columnIndex = cursor.getColumnIndex(KEY_URIPATH);
                if (-1 != columnIndex && !cursor.isNull(columnIndex)) {
                    uriPath = cursor.getString(columnIndex);
                }
                columnIndex = cursor.getColumnIndex(KEY_ACCESSTIME);
                // Access time and modify state 0 are set only when access_time is present and
                // non-null; otherwise the entry keeps FileCacheInfo's defaults.
                if (-1 != columnIndex && !cursor.isNull(columnIndex)) {
                    fileCacheInfo.setAccessTime(cursor.getString(columnIndex));
                    fileCacheInfo.setIntModifyState(0);
                }
                if (null != uriPath && !"".equals(uriPath)) {
                    result.put(uriPath, fileCacheInfo);
                }
            }
        } catch (Exception e) {
            // Any exception ends the loop; the map is still returned holding the rows read before
            // it.
            LogUtils.e(LOG_TAG, e.getMessage());
        } finally {
            // Runs on both normal and exceptional exit, so the cursor is always closed once it is
            // non-null.
            cursor.close();
        }
        return result;
    }

    public void createTable(){
        // access_time is stored as TEXT, matching the string formatFileInfos reads back.
        mDB.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                + KEY_ROWID + " INTEGER PRIMARY KEY,"
                + KEY_URIPATH + " TEXT,"
                + KEY_ACCESSTIME + " TEXT"
                + ");");
    }

    public void dropTable(){
        mDB.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    public void clearTable(){
        mDB.delete(TABLE_NAME,null,null);
    }

    public Cursor query(String selection,String[] selectionArgs,String sortOrder){
        return mDB.query(TABLE_NAME, Columns, selection, selectionArgs, null, null, sortOrder);
    }

    public Uri insert(ContentValues initialValues){
        ContentValues values;
        // Copies the caller's values; null becomes an empty set of values.
        if (initialValues != null){
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }
        long rowId=mDB.insert(TABLE_NAME,null,values);
        if (rowId > 0){
            Uri noteUri = ContentUris.withAppendedId(CONTENT_ID_URI_BASE, rowId);
            return noteUri;
        }

        throw new SQLException("Failed to insert row into media image table");
    }

    public int update(ContentValues values,String where,String[] whereArgs){
    	// Returns the count of rows changed.
    	int count=mDB.update(TABLE_NAME, values, where, whereArgs);
    	return count;
    }

    public int delete(String where,String[] whereArgs){
    	// Returns the count of rows removed; a null where clears the table.
    	int count=mDB.delete(TABLE_NAME,where,whereArgs);
    	return count;
    }
    
    /**
     * Tag for the error logged by formatFileInfos; it holds the class's simple name.
     */
    private static final String LOG_TAG=FileCacheDBAdapter.class.getSimpleName();
}
