/*
 * Stores resource rows tied to a template through the template_guid text column, along with bind
 * type, orientation, download count, swf and group fields. The SQLite database is supplied by the
 * caller. query returns the columns in Columns, which lists every created column except
 * template_guid, though a where clause can still filter on it. formatTemplateResourceInfo maps one
 * cursor row into a TemplateResourceInfo, and insert reports each new row as a URI under
 * CONTENT_ID_URI_BASE.
 */
package com.arcsoft.snsalbum.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.arcsoft.snsalbum.data.TemplateResourceInfo;

public class TemplateResourceDBAdapter {

	public static final String KEY_ROWID = "_id";
	public static final String KEY_TEMPLATEGUID = "template_guid";
	public static final String KEY_BINDTYPE = "bind_type";
	public static final String KEY_ORIENTATION = "orientation";
	public static final String KEY_DOWNLOADNUM = "download_num";
	public static final String KEY_SWF = "swf";
	public static final String KEY_GROUPPRC = "group_prc";

	public static final String PATH_TEMPLATERESOURCE = "templateresource";
	public static final String PATH_TEMPLATERESOURCE_ID = "templateresource/id/";
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.arcsoft.provider.snsalbum" + "/"
					+ PATH_TEMPLATERESOURCE);
	public static final Uri CONTENT_URI_MATCHER = Uri
			.parse(PATH_TEMPLATERESOURCE);
	public static final Uri CONTENT_ID_URI_BASE = Uri
			.parse("content://com.arcsoft.provider.snsalbum" + "/"
					+ PATH_TEMPLATERESOURCE_ID);

	private static final String TABLE_NAME = "templateresource";

	/**
	 * template_guid is not in this projection, so query cursors do not carry it, but it can still
	 * be named in the where clause passed to query.
	 */
	private static final String[] Columns = new String[] { KEY_ROWID,
			KEY_BINDTYPE, KEY_ORIENTATION, KEY_DOWNLOADNUM, KEY_SWF,
			KEY_GROUPPRC };

	private final SQLiteDatabase mDB;

	public TemplateResourceDBAdapter(SQLiteDatabase db) {
		this.mDB = db;
	}

	/**
	 * Reads the cursor's current row, which the caller must position first; a null cursor returns
	 * null. A column missing from the cursor or NULL in the row leaves that field as the
	 * TemplateResourceInfo constructor set it. Unlike the template mapper, values here are not
	 * rewritten from backslashes to slashes.
	 */
	public static TemplateResourceInfo formatTemplateResourceInfo(Cursor cursor) {
		TemplateResourceInfo info = null;
		if (cursor != null) {
			info = new TemplateResourceInfo();
		} else {
			return info;
		}

		int index = cursor.getColumnIndex(KEY_BINDTYPE);
		if ((index != -1) && (!cursor.isNull(index))) {
			info.setBindType(cursor.getString(index));
		}

		// orientation is a TEXT column in this table and is read as a string.
		index = cursor.getColumnIndex(KEY_ORIENTATION);
		if ((index != -1) && (!cursor.isNull(index))) {
			info.setOrientation(cursor.getString(index));
		}

		index = cursor.getColumnIndex(KEY_DOWNLOADNUM);
		if ((index != -1) && (!cursor.isNull(index))) {
			info.setDownloadNum(cursor.getInt(index));
		}

		index = cursor.getColumnIndex(KEY_SWF);
		if ((index != -1) && (!cursor.isNull(index))) {
			info.setSwf(cursor.getString(index));
		}

		index = cursor.getColumnIndex(KEY_GROUPPRC);
		if ((index != -1) && (!cursor.isNull(index))) {
			info.setGroupPrc(cursor.getString(index));
		}

		return info;
	}

	public void createTable() {
		// Plain CREATE TABLE, so it throws SQLException if the table already exists.
		mDB.execSQL("CREATE TABLE " + TABLE_NAME + " (" + KEY_ROWID
				+ " INTEGER PRIMARY KEY," + KEY_TEMPLATEGUID + " TEXT,"
				+ KEY_BINDTYPE + " TEXT," + KEY_ORIENTATION + " TEXT,"
				+ KEY_DOWNLOADNUM + " INTEGER," + KEY_SWF + " TEXT,"
				+ KEY_GROUPPRC + " TEXT" + ");");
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
	 * Copies values, with null becoming an empty set. A -1 id from SQLiteDatabase.insert means
	 * failure and is thrown as SQLException; otherwise row 5 gives a URI ending in
	 * templateresource/id/5.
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
					"Failed to insert row into template resource table.");
		}
	}

	/**
	 * Returns the number of rows changed; a null where updates every row.
	 */
	public int update(ContentValues values, String where, String[] whereArgs) {
		return mDB.update(TABLE_NAME, values, where, whereArgs);
	}

	public int delete(String where, String[] whereArgs) {
		return mDB.delete(TABLE_NAME, where, whereArgs);
	}
}
