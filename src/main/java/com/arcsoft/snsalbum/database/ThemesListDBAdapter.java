/*
 * Keeps a themes list table of id, name, catalog id, guid text and tag name in a SQLite database
 * the caller supplies. It offers schema create, drop and clear along with row query, insert,
 * update and delete. Content URIs address the whole table and single rows. createTable must run
 * before the row methods, and insert reports each new row as a URI under CONTENT_ID_URI_BASE.
 */
package com.arcsoft.snsalbum.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ThemesListDBAdapter {
	public static final String KEY_ROWID = "_id";
	public static final String KEY_ID = "id";
	public static final String KEY_NAME = "name";
	public static final String KEY_CATALOGID = "catalogid";
	/**
	 * The column this constant names is guid, the same column text as KEY_GUID in the template
	 * adapters.
	 */
	public static final String KEY_TGUIDS = "guid";
	public static final String KEY_TAGNAME = "tagname";

	public static final String PATH_THEMESLIST = "themeslist";
	public static final String PATH_THEMESLIST_ID = "themeslist/id/";
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.arcsoft.provider.snsalbum" + "/"
					+ PATH_THEMESLIST);
	public static final Uri CONTENT_URI_MATCHER = Uri.parse(PATH_THEMESLIST);
	public static final Uri CONTENT_ID_URI_BASE = Uri
			.parse("content://com.arcsoft.provider.snsalbum" + "/"
					+ PATH_THEMESLIST_ID);

	private static final String TABLE_NAME = "themeslist";

	/**
	 * Projection returned by query, in this column order.
	 */
	private static final String[] Columns = new String[] { KEY_ROWID, KEY_ID,
			KEY_NAME, KEY_CATALOGID, KEY_TGUIDS, KEY_TAGNAME };

	private final SQLiteDatabase mDB;

	public ThemesListDBAdapter(SQLiteDatabase db) {
		this.mDB = db;
	}

	public void createTable() {
		// Plain CREATE TABLE, so it fails if the table already exists.
		mDB.execSQL("CREATE TABLE " + TABLE_NAME + "(" + KEY_ROWID
				+ " INTEGER PRIMARY KEY," + KEY_ID + " INTEGER," + KEY_NAME
				+ " TEXT," + KEY_CATALOGID + " INTEGER," + KEY_TGUIDS
				+ " TEXT," + KEY_TAGNAME + " TEXT" + ");");
	}

	public void dropTable() {
		mDB.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	}

	public void clearTable() {
		mDB.delete(TABLE_NAME, null, null);
	}

	public Cursor query(String where, String[] whereArgs, String sortOrder) {
		return mDB.query(TABLE_NAME, Columns, where, whereArgs, null, null,
				sortOrder);
	}

	/**
	 * Copies values, with null becoming an empty set, and throws SQLException when
	 * SQLiteDatabase.insert returns -1. Row 4 gives a URI ending in themeslist/id/4.
	 */
	public Uri insert(ContentValues values) {
		ContentValues initialValues;
		if (values != null) {
			initialValues = new ContentValues(values);
		} else {
			initialValues = new ContentValues();
		}

		long rowId = mDB.insert(TABLE_NAME, null, initialValues);
		if (rowId > 0) {
			Uri noteUri = ContentUris.withAppendedId(CONTENT_ID_URI_BASE, rowId);
			return noteUri;
		} else {
			throw new SQLException(
					"Failed to insert row into templatelist table.");
		}
	}

	public int update(ContentValues values, String where, String[] whereArgs) {
		return mDB.update(TABLE_NAME, values, where, whereArgs);
	}

	/**
	 * Returns the number of rows removed; a null where removes every row.
	 */
	public int delete(String where, String[] whereArgs) {
		return mDB.delete(TABLE_NAME, where, whereArgs);
	}
}
