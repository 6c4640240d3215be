/*
 * Maps the style SQLite table to StyleInfo objects over a caller-supplied SQLiteDatabase. Each row
 * holds a template guid, a ts guid, a name, a background file and colour, a file, three sample
 * entries and a backcover entry. formatStyleInfo reads one cursor row into a StyleInfo, and query
 * returns cursors over the fixed COLUMNS projection. insert, update and delete forward
 * ContentValues and where clauses unchanged, and insert answers with the new row's id-based
 * content URI.
 */
package com.arcsoft.snsalbum.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.arcsoft.snsalbum.data.StyleInfo;

public class StyleDBAdapter {
	private static final String TABLE_NAME = "style";
	public static final String KEY_ROWID = "_id";
	public static final String KEY_TEMPLATEGUID = "template_guid";
	public static final String KEY_TSGUID = "ts_guid";
	public static final String KEY_NAME = "name";
	public static final String KEY_BGFILE = "bg_file";
	public static final String KEY_BGCOLOR = "bg_color";
	public static final String KEY_FILE = "file";
	public static final String KEY_SAMPLE01 = "sample01";
	public static final String KEY_SAMPLE02 = "sample02";
	public static final String KEY_SAMPLE03 = "sample03";
	public static final String KEY_BACKCOVER = "backcover";

	public static final String PATH_STYLE = "style";
	public static final String PATH_STYLE_ID = PATH_STYLE + "/id/";
	public static final Uri CONTENT_URI = Uri.parse("content://com.arcsoft.provider.snsalbum/" + PATH_STYLE);
	public static final Uri CONTENT_URI_MATCHER = Uri.parse(PATH_STYLE);
	public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://com.arcsoft.provider.snsalbum/" + PATH_STYLE_ID);
	/**
	 * Includes _id, which formatStyleInfo never reads, plus every column it does read.
	 */
	private static final String[] COLUMNS = { KEY_ROWID, KEY_TEMPLATEGUID, KEY_TSGUID, KEY_NAME, KEY_BGFILE, KEY_BGCOLOR, KEY_FILE, 
		KEY_SAMPLE01, KEY_SAMPLE02, KEY_SAMPLE03, KEY_BACKCOVER };

	private final SQLiteDatabase mDB;

	public StyleDBAdapter(SQLiteDatabase db) {
		this.mDB = db;
	}
	/**
	 * Works on whatever row the cursor currently sits on. Each column is copied only when it is
	 * present and not NULL, so a cursor from a narrower projection still yields a StyleInfo with
	 * the missing parts left unset. bg_color is read as a string because it is stored as TEXT.
	 */
	public static StyleInfo formatStyleInfo(Cursor c){
		if(c == null)return null;
		
		int index = -1;
		StyleInfo sInfo = new StyleInfo();
		index = c.getColumnIndex(KEY_TEMPLATEGUID);
		if(index != -1&&!c.isNull(index)){
			sInfo.setTemplateGuid(c.getString(index));
		}
		index = c.getColumnIndex(KEY_TSGUID);
		if(index != -1&&!c.isNull(index)){
			sInfo.setTsGuid(c.getString(index));
		}
		index = c.getColumnIndex(KEY_NAME);
		if(index != -1&&!c.isNull(index)){ 
			sInfo.setName(c.getString(index));
		}
		index = c.getColumnIndex(KEY_BGFILE);
		if(index != -1&&!c.isNull(index)){
			sInfo.setBgFile(c.getString(index));
		}
		index = c.getColumnIndex(KEY_BGCOLOR);
		if(index != -1&&!c.isNull(index)){
			sInfo.setBgColor(c.getString(index));
		}
		index = c.getColumnIndex(KEY_FILE);
		if(index != -1&&!c.isNull(index)){
			sInfo.setFile(c.getString(index));
		}
		index = c.getColumnIndex(KEY_SAMPLE01);
		if(index != -1&&!c.isNull(index)){
			sInfo.setSample01(c.getString(index));
		}
		index = c.getColumnIndex(KEY_SAMPLE02);
		if(index != -1&&!c.isNull(index)){
			sInfo.setSample02(c.getString(index));
		}
		index = c.getColumnIndex(KEY_SAMPLE03);
		if(index != -1&&!c.isNull(index)){
			sInfo.setSample03(c.getString(index));
		}
		index = c.getColumnIndex(KEY_BACKCOVER);
		if(index != -1&&!c.isNull(index)){
			sInfo.setBackCover(c.getString(index));
		}
		
		return sInfo;
	}

	public void createTable() {
		// Every column except _id is TEXT, including bg_color; with no IF NOT EXISTS, creating a
		// table that already exists throws.
		String sql = "CREATE TABLE " + TABLE_NAME + " ("
				+ KEY_ROWID + " INTEGER PRIMARY KEY,"
				+ KEY_TEMPLATEGUID + " TEXT,"
				+ KEY_TSGUID + " TEXT,"
				+ KEY_NAME + " TEXT,"
				+ KEY_BGFILE + " TEXT,"
				+ KEY_BGCOLOR + " TEXT,"
				+ KEY_FILE + " TEXT,"
				+ KEY_SAMPLE01 + " TEXT,"
				+ KEY_SAMPLE02 + " TEXT,"
				+ KEY_SAMPLE03 + " TEXT,"
				+ KEY_BACKCOVER + " TEXT);";
		mDB.execSQL(sql);
	}

	public void dropTable() {
		String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
		mDB.execSQL(sql);
	}

	/**
	 * Empties the table without dropping it, unlike dropTable.
	 */
	public void clearTable() {
		mDB.delete(TABLE_NAME, null, null);
	}
	
	public Cursor query(String where, String[] whereArgs, String sortOrder) {
		return mDB.query(TABLE_NAME, COLUMNS, where, whereArgs, null, null,
				sortOrder);
	}
	
	public Uri insert(ContentValues values){
		ContentValues initialValues;
		if(values != null){
			initialValues = new ContentValues(values);
		}else{
			initialValues = new ContentValues();
		}
		
		long rowId = mDB.insert(TABLE_NAME, null, initialValues);
		
		// Any non-positive id, including the -1 that SQLiteDatabase.insert reports on failure,
		// ends in SQLException; row 12 yields CONTENT_ID_URI_BASE with 12 as the last path
		// segment.
		if(rowId > 0){
			Uri noteUri = ContentUris.withAppendedId(CONTENT_ID_URI_BASE, rowId);
			return noteUri;
		}
		
		throw new SQLException("Failed to insert row into style table.");
	}
	
	/**
	 * Returns the count of rows changed; a null where updates every style row.
	 */
	public int update(ContentValues values, String where, String[] whereArgs){
		return mDB.update(TABLE_NAME, values, where, whereArgs);
	}
	
	/**
	 * Returns the count of deleted rows; a null where empties the table just as clearTable does.
	 */
	public int delete(String where, String[] whereArgs){
		return mDB.delete(TABLE_NAME, where, whereArgs);
	}
}
