/*
 * Keeps a one-column table of text ids named sharedbucketsid over a caller-supplied
 * SQLiteDatabase. It uses the same create, drop, clear and query, insert, update, delete pattern
 * as the other adapters here, with no cursor-to-object helper.
 */
package com.arcsoft.snsalbum.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class SharedBucketsIdDBAdapter {
	private static final String TABLE_NAME = "sharedbucketsid";

	public static final String SHARED_BUCKET_ID = "id";

	public static final String PATH_SHARED_BUCKETS = "sharedbucketsid";
	public static final String PATH_SHARED_BUCKETS_ID = PATH_SHARED_BUCKETS + "/id/";

	public static final Uri CONTENT_URI = Uri.parse("content://com.arcsoft.provider.snsalbum/" + PATH_SHARED_BUCKETS);
	public static final Uri CONTENT_URI_MATCHER = Uri.parse(PATH_SHARED_BUCKETS);
	public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://com.arcsoft.provider.snsalbum/" + PATH_SHARED_BUCKETS_ID);

	private static final String[] Columns = { SHARED_BUCKET_ID };

	private final SQLiteDatabase mDB;

	public SharedBucketsIdDBAdapter(SQLiteDatabase db) {
		this.mDB = db;
	}

	public void createTable() {
		// The text id is the primary key, but the table still has an implicit integer rowid.
		// Insert puts that rowid, not the id text, into the returned URI.
		String sql = "CREATE TABLE " + TABLE_NAME + " ("
				+ SHARED_BUCKET_ID + " TEXT PRIMARY KEY);";
		mDB.execSQL(sql);
	}

	public void dropTable() {
		String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
		mDB.execSQL(sql);
	}

	public void clearTable() {
		mDB.delete(TABLE_NAME, null, null);
	}

	public Cursor query(String where, String[] whereArgs, String sortOrder) {
		return mDB.query(TABLE_NAME, Columns, where, whereArgs, null,
				null, sortOrder);
	}


	public Uri insert(ContentValues values) {
		ContentValues initialValues;
		if (values != null) {
			initialValues = new ContentValues(values);
		} else {
			initialValues = new ContentValues();
		}

		long rowId = mDB.insert(TABLE_NAME, null,
				initialValues);

		// A duplicate id violates the primary key, and SQLiteDatabase.insert then reports -1.
		// Unlike the other adapters, this one returns null rather than throwing, so callers must
		// check the result.
		if (rowId > 0) {
			Uri noteUri = ContentUris
					.withAppendedId(CONTENT_ID_URI_BASE, rowId);
			return noteUri;
		}

		return null;
	}

	public int update(ContentValues values, String where, String[] whereArgs) {
		return mDB.update(TABLE_NAME, values, where, whereArgs);
	}

	public int delete(String where, String[] whereArgs) {
		return mDB.delete(TABLE_NAME, where, whereArgs);
	}
}
