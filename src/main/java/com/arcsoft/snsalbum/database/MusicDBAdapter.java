/*
 * Maps the music SQLite table to MusicInfo objects over a caller-supplied SQLiteDatabase. The
 * table methods create, drop or empty the table, while query, insert, update and delete forward
 * selections and ContentValues unchanged. formatMusicInfo converts the current cursor row, and
 * insert answers with the row's id-based content URI built from CONTENT_ID_URI_BASE.
 */
package com.arcsoft.snsalbum.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.arcsoft.snsalbum.engine.data.MusicInfo;

public class MusicDBAdapter {
	private static final String TABLE_NAME = "music";

	public static final String KEY_ROWID = "_id";
	public static final String KEY_ID = "id";
	public static final String KEY_MUSICNAME = "musicname";
	public static final String KEY_AUTHOR = "author";
	public static final String KEY_URL = "url";
	public static final String KEY_THUMURL = "thumburl";

	public static final String PATH_MUSIC = "music";
	public static final String PATH_MUSIC_ID = PATH_MUSIC + "/id/";

	public static final Uri CONTENT_URI = Uri.parse("content://com.arcsoft.provider.snsalbum/" + PATH_MUSIC);
	public static final Uri CONTENT_URI_MATCHER = Uri.parse(PATH_MUSIC);
	public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://com.arcsoft.provider.snsalbum/" + PATH_MUSIC_ID);

	private static final String[] Columns = { KEY_ROWID, KEY_ID,
			KEY_MUSICNAME, KEY_AUTHOR, KEY_URL, KEY_THUMURL };

	private final SQLiteDatabase mDB;

	public MusicDBAdapter(SQLiteDatabase db) {
		this.mDB = db;
	}

	/**
	 * Copies the cursor's current row into a new MusicInfo, so the caller positions the cursor
	 * first. Columns that are missing from the cursor or NULL are skipped and their setters are
	 * not called. The id column is read as an int, and _id is ignored.
	 */
	public static MusicInfo formatMusicInfo(Cursor c) {
		if(c == null)return null;
		
		MusicInfo music = new MusicInfo();
		
		int index = c.getColumnIndex(KEY_ID);
		if(index != -1&&!c.isNull(index)){
			music.setXh(c.getInt(index));
		}
		
		index = c.getColumnIndex(KEY_MUSICNAME);
		if(index != -1&&!c.isNull(index)){
			music.setMusicname(c.getString(index));
		}
		
		index = c.getColumnIndex(KEY_AUTHOR);
		if(index != -1&&!c.isNull(index)){
			music.setAuthor(c.getString(index));
		}
		
		index = c.getColumnIndex(KEY_URL);
		if(index != -1&&!c.isNull(index)){
			music.setUrl(c.getString(index));
		}
		
		index = c.getColumnIndex(KEY_THUMURL);
		if(index != -1&&!c.isNull(index)){
			music.setThumburl(c.getString(index));
		}
		
		return music;
	}

	/**
	 * execSQL fails if the table already exists, since no IF NOT EXISTS is given.
	 */
	public void createTable() {
		String sql = "CREATE TABLE " + TABLE_NAME + " ("
				+ KEY_ROWID + " INTEGER PRIMARY KEY,"
				+ KEY_ID + " INTEGER,"
				+ KEY_MUSICNAME + " TEXT,"
				+ KEY_AUTHOR + " TEXT,"
				+ KEY_URL + " TEXT,"
				+ KEY_THUMURL + " TEXT);";
		mDB.execSQL(sql);
	}

	public void dropTable() {
		String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
		mDB.execSQL(sql);
	}

	public void clearTable() {
		mDB.delete(TABLE_NAME, null, null);
	}

	/**
	 * Always uses the Columns projection, and a null where returns all rows; the caller owns the
	 * returned cursor and must close it.
	 */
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

		// A failed insert gives -1 and ends in SQLException; row 3 gives CONTENT_ID_URI_BASE with
		// 3 as the last path segment.
		if (rowId > 0) {
			Uri noteUri = ContentUris
					.withAppendedId(CONTENT_ID_URI_BASE, rowId);
			return noteUri;
		}

		throw new SQLException("Failed to insert row into music table.");
	}

	/**
	 * Returns the number of rows changed; a null where applies to every row.
	 */
	public int update(ContentValues values, String where, String[] whereArgs) {
		return mDB.update(TABLE_NAME, values, where, whereArgs);
	}

	public int delete(String where, String[] whereArgs) {
		return mDB.delete(TABLE_NAME, where, whereArgs);
	}
}
