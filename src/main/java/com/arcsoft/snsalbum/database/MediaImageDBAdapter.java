/*
 * Maps the mediaimage SQLite table to and from Util.MediaImageInfo objects through a
 * SQLiteDatabase handle supplied by the caller. createTable, dropTable and clearTable manage the
 * table itself. query, insert, update and delete pass where clauses and ContentValues straight to
 * the database. formatMediaImageInfo turns the current row of a returned cursor into an info
 * object, and insert answers with the new row's id-based content URI.
 */
package com.arcsoft.snsalbum.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.arcsoft.snsalbum.creator.base.Util;

public class MediaImageDBAdapter {
	private static final String TABLE_NAME = "mediaimage";

	public static final String KEY_ROWID = "_id";
	public static final String KEY_ID = "id";
	public static final String KEY_URIPATH = "uri_path";
	public static final String KEY_ROTATION = "rotation";
	public static final String KEY_DATAPATH = "data_path";
	public static final String KEY_MIMETYPE = "mime_type";
	public static final String KEY_DATETAKEN = "date_taken";
	public static final String KEY_TITLE = "title";

	public static final String PATH_MEDIAIMAGE = "mediaimage";
	public static final String PATH_MEDIAIMAGE_ID = PATH_MEDIAIMAGE + "/id/";

	public static final Uri CONTENT_URI = Uri.parse("content://com.arcsoft.provider.snsalbum/" + PATH_MEDIAIMAGE);
	public static final Uri CONTENT_URI_MATCHER = Uri.parse(PATH_MEDIAIMAGE);
	public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://com.arcsoft.provider.snsalbum/" + PATH_MEDIAIMAGE_ID);

	/**
	 * Fixed projection used by query; it holds every column that formatMediaImageInfo reads, so
	 * cursors from query fill all of its fields.
	 */
	private static final String[] Columns = {KEY_ROWID, KEY_ID, KEY_URIPATH, KEY_ROTATION, KEY_DATAPATH, KEY_MIMETYPE, KEY_DATETAKEN, KEY_TITLE };

	private final SQLiteDatabase mDB;

	public MediaImageDBAdapter(SQLiteDatabase db) {
		this.mDB = db;
	}
	/**
	 * Reads only the cursor's current row, so the caller must move the cursor onto a row first. A
	 * column absent from the cursor (getColumnIndex gives -1) or holding SQL NULL leaves that
	 * field at its default, and _id is never copied.
	 */
	public static Util.MediaImageInfo formatMediaImageInfo(Cursor c){
		Util.MediaImageInfo idInfo = null;
		
		if(c == null)return null;
		
		idInfo = new Util.MediaImageInfo();
		
		int index = c.getColumnIndex(KEY_ID);
		if(index != -1&&!c.isNull(index)){
			idInfo.id = c.getLong(index);
		}
		index = c.getColumnIndex(KEY_URIPATH);
		if(index != -1&&!c.isNull(index)){
			idInfo.uri = Uri.parse(c.getString(index));
		}
		index = c.getColumnIndex(KEY_ROTATION);
		if(index != -1&&!c.isNull(index)){
			idInfo.rotation = c.getInt(index);
		}
		index = c.getColumnIndex(KEY_DATAPATH);
		if(index != -1&&!c.isNull(index)){
			idInfo.dataPath = c.getString(index);
		}
		index = c.getColumnIndex(KEY_MIMETYPE);
		if(index != -1&&!c.isNull(index)){
			idInfo.mimeType = c.getString(index);
		}
		index = c.getColumnIndex(KEY_DATETAKEN);
		if(index != -1&&!c.isNull(index)){
			idInfo.dateTaken = c.getLong(index);
		}
		index = c.getColumnIndex(KEY_TITLE);
		if(index != -1&&!c.isNull(index)){
			idInfo.title = c.getString(index);
		}
		
		return idInfo;
	}

	/**
	 * Plain CREATE TABLE without IF NOT EXISTS, so execSQL throws if the table already exists;
	 * dropTable must run first when rebuilding.
	 */
	public void createTable() {
		String sql = "CREATE TABLE " + TABLE_NAME + " ("
				+ KEY_ROWID + " INTEGER PRIMARY KEY,"
				+ KEY_ID + " INTEGER,"
				+ KEY_URIPATH + " TEXT,"
				+ KEY_ROTATION + " INTEGER,"
				+ KEY_DATAPATH + " TEXT,"
				+ KEY_MIMETYPE + " TEXT,"
				+ KEY_DATETAKEN + " INTEGER,"
				+ KEY_TITLE + " TEXT);";
		mDB.execSQL(sql);
	}

	public void dropTable() {
		String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
		mDB.execSQL(sql);
	}

	public void clearTable() {
		// A null where clause deletes every row but keeps the table and its schema.
		mDB.delete(TABLE_NAME, null, null);
	}

	public Cursor query(String where, String[] whereArgs, String sortOrder) {
		return mDB.query(TABLE_NAME, Columns, where,
				whereArgs, null, null, sortOrder);
	}
	
	public Uri insert(ContentValues values){
		ContentValues initialValues;
		if(values != null){
			initialValues = new ContentValues(values);
		}else{
			initialValues = new ContentValues();
		}
		
		long rowId = mDB.insert(TABLE_NAME, null, initialValues);
		
		// SQLiteDatabase.insert returns -1 on failure, so any non-positive id throws instead of
		// returning a URI; for example, row 7 yields CONTENT_ID_URI_BASE with 7 appended as the
		// last path segment.
		if(rowId > 0){
			Uri noteUri = ContentUris.withAppendedId(CONTENT_ID_URI_BASE, rowId);
			return noteUri;
		}
		
		throw new SQLException("Failed to insert row into media image table.");
	}
	
	public int update(ContentValues values, String where, String[] whereArgs){
		return mDB.update(TABLE_NAME, values, where, whereArgs);
	}
	
	public int delete(String where, String[] whereArgs){
		return mDB.delete(TABLE_NAME, where, whereArgs);
	}
}
