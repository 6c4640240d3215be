/*
 * Opens and closes the one SQLite database that the table classes share. create() builds the open
 * helper and opens a writable database, getDatabase() hands that database to the table classes,
 * and destroy() closes both. The helper and database are static, so every adapter instance shares
 * them: a create() on any instance replaces them, and a destroy() on any instance closes them.
 * getDatabase() returns null before create() and after destroy().
 */
package com.arcsoft.snsalbum.engine.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseAdapter {
	/**
	 * Raising this value makes the helper run onUpgrade, where each table drops and rebuilds
	 * itself.
	 */
	static final int DATABASE_VERSION = 13;

	private static final String DATABASE_NAME = "sns_album.db";

	private Context mContext;
	private static DatabaseHelper mHelper;
	private static SQLiteDatabase mDatabase;

	public DatabaseAdapter(Context context) {
		mContext = context;
	}

	public void create() {
		mHelper = new DatabaseHelper(mContext);
		mDatabase = mHelper.getWritableDatabase();
	}

	public void destroy() {
		if (mDatabase != null) {
			mDatabase.close();
			mDatabase = null;
		}
		if (mHelper != null) {
			mHelper.close();
			mHelper = null;
		}
	}

	/**
	 * The table classes treat a null return as no database and do nothing.
	 */
	SQLiteDatabase getDatabase() {
		return mDatabase;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			// On the first open the helper runs onCreate, and when the stored version is older
			// than DATABASE_VERSION it runs onUpgrade.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			TableAlbumActivity.Instance().onCreate(db);
			TableAlbumStream.Instance().onCreate(db);
			TableAlbumHot.Instance().onCreate(db);
			TableHotShare.Instance().onCreate(db);
			TableTagExplore.Instance().onCreate(db);
			TableAlbumOwn.Instance().onCreate(db);
			TableAlbumUserLike.Instance().onCreate(db);
			TableAlbumExplore.Instance().onCreate(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			TableAlbumActivity.Instance().onUpgrade(db, oldVersion, newVersion);
			TableAlbumStream.Instance().onUpgrade(db, oldVersion, newVersion);
			TableAlbumHot.Instance().onUpgrade(db, oldVersion, newVersion);
			TableHotShare.Instance().onUpgrade(db, oldVersion, newVersion);
			TableTagExplore.Instance().onUpgrade(db, oldVersion, newVersion);
			TableAlbumOwn.Instance().onUpgrade(db, oldVersion, newVersion);
			TableAlbumUserLike.Instance().onUpgrade(db, oldVersion, newVersion);
			TableAlbumExplore.Instance().onUpgrade(db, oldVersion, newVersion);
		}
	}
}
