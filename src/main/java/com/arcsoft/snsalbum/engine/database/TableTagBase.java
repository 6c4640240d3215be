/*
 * Stores tag records (tag id, name, share id, thumbnail URL) as rows of a SQLite table whose name
 * a subclass picks, and maps GetTagsInfo objects to and from those rows. Each call takes a
 * DatabaseAdapter and asks it for the SQLiteDatabase. A null adapter or database gives an empty or
 * failing result rather than an exception. The data methods are synchronized on the table object,
 * so calls through one singleton subclass run one at a time. onCreate and onUpgrade build or
 * rebuild the schema.
 */
package com.arcsoft.snsalbum.engine.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.arcsoft.snsalbum.engine.data.GetTagsInfo;

import java.util.ArrayList;
import java.util.List;

public class TableTagBase {
	/**
	 * Name of the table that every statement here runs against; this class never sets it, so a
	 * subclass constructor must assign it before any method is called.
	 */
	protected String mTableName;
	
	/**
	 * Column names shared by table creation, row mapping and queries; _ID comes from BaseColumns
	 * and is the auto-incrementing key.
	 */
	protected interface AlbumColumns extends BaseColumns {
		static final String TAGS_ID = "tagsid";
		static final String TAGS_NAME = "name";
		static final String SHARE_ID = "shareid";
		static final String THUMBURL = "thumburl";
	};
	
	/**
	 * Copies the four tag fields into the row values; _ID is left out, so SQLite assigns it.
	 */
	private void TagInfoToValues(GetTagsInfo info, ContentValues values) {
		values.put(AlbumColumns.TAGS_ID, info.getTagsid());
		values.put(AlbumColumns.TAGS_NAME, info.getName());
		values.put(AlbumColumns.SHARE_ID, info.getShareid());
		values.put(AlbumColumns.THUMBURL, info.getThumburl());
	}
	
	/**
	 * Looks up each column by name, so the column order of the query does not matter; _ID is not
	 * read back into the object.
	 */
	private GetTagsInfo CursortoTagInfo(Cursor cursor) {
		GetTagsInfo info = new GetTagsInfo();
		info.setTagsid(cursor.getString(cursor.getColumnIndex(AlbumColumns.TAGS_ID)));
		info.setName(cursor.getString(cursor.getColumnIndex(AlbumColumns.TAGS_NAME)));
		info.setShareid(cursor.getString(cursor.getColumnIndex(AlbumColumns.SHARE_ID)));
		info.setThumburl(cursor.getString(cursor.getColumnIndex(AlbumColumns.THUMBURL)));
		return info;
	}
	
	/**
	 * SQLiteDatabase.insert returns -1 on failure, so any row id of zero or more counts as
	 * success; an exception is printed and gives false.
	 */
	public synchronized boolean insert(DatabaseAdapter dbAdapter,
			GetTagsInfo info) {
		if (null == dbAdapter || null == info) {
			return false;
		}

		boolean bRet = false;
		SQLiteDatabase db = dbAdapter.getDatabase();
		if (null != db) {
			ContentValues values = new ContentValues();

			TagInfoToValues(info, values);
			try {
				bRet  = db.insert(mTableName, null, values) >= 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return bRet;
	}
	
	/**
	 * Inserts up to maxNum tags in one transaction and returns how many went in; it returns 0 when
	 * any insert fails, because the transaction is then never marked successful.
	 */
	public synchronized int insert(DatabaseAdapter dbAdapter,
			List<GetTagsInfo> infos, int maxNum) {
		int iRet = 0;

		if (null == dbAdapter || null == infos) {
			return iRet;
		}

		int iCount = infos.size();
		SQLiteDatabase db = dbAdapter.getDatabase();
		if (null == db || iCount < 0) {
			return iRet;
		}

		// A maxNum of zero or less means no limit; with 5 tags and maxNum 3, only the first 3 are
		// inserted.
		if (0 < maxNum && iCount > maxNum) {
			iCount = maxNum;
		}
		ContentValues[] contentValuesArray = new ContentValues[iCount];
		for (int iLoop = 0; iLoop < iCount; iLoop++) {
			ContentValues values = new ContentValues();
			TagInfoToValues(infos.get(iLoop), values);
			contentValuesArray[iLoop] = values;
		}

		db.beginTransaction();
		try {
			for (ContentValues c : contentValuesArray) {
				long id = db.insert(mTableName, null, c);
				if (0 <= id) {
					iRet++;
				} else {
					// the transaction is rolled back on any failed insert
					return 0;
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// endTransaction runs on every path, including the early return, and commits only when
			// setTransactionSuccessful has run.
			db.endTransaction();
		}

		return iRet;
	}
	
	/**
	 * Overwrites every column of the rows whose tagsid matches; it returns true only when exactly
	 * one row changed, so no match and duplicate tagsid rows both give false.
	 */
	public synchronized boolean updateTagsInfo(DatabaseAdapter dbAdapter, GetTagsInfo info) {
		if (dbAdapter == null || info == null) {
			return false;
		}

		boolean bRet = false;
		SQLiteDatabase db = dbAdapter.getDatabase();
		if (db != null) {
			String selection = AlbumColumns.TAGS_ID + "=?";
			String[] selectionArgs = { info.getTagsid() };

			ContentValues values = new ContentValues();
			TagInfoToValues(info, values);
			
			try {
				int iCount = db.update(mTableName, values, selection, selectionArgs);
				bRet = iCount == 1 ? true : false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bRet;
	}
	
	/**
	 * Returns all rows in _ID order, which is insertion order; it returns an empty list, never
	 * null, when the adapter, database or query fails.
	 */
	public synchronized ArrayList<GetTagsInfo> getTagsInfos(DatabaseAdapter dbAdapter) {
		ArrayList<GetTagsInfo> infos = new ArrayList<GetTagsInfo>();
		if (dbAdapter == null) {
			return infos;
		}

		SQLiteDatabase db = dbAdapter.getDatabase();
		if (null == db) {
			return infos;
		}

		Cursor cursor = null;
		try {
			cursor = db.query(mTableName, null, null, null,
					null, null, AlbumColumns._ID + " asc");

			if (null != cursor) {
				if (cursor.moveToFirst()) {
					do {
						infos.add(CursortoTagInfo(cursor));
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return infos;
	}

	/**
	 * Matches tagsid against the decimal text of tagsID (42 matches "42") because the column is
	 * TEXT; a tagsID of 0 is refused, and a delete that removes nothing or throws also gives
	 * false.
	 */
	public synchronized boolean delete(DatabaseAdapter dbAdapter, int tagsID) {

		boolean bRet = false;
		if (null == dbAdapter || 0 == tagsID) {
			return bRet;
		}
		SQLiteDatabase db = dbAdapter.getDatabase();
		if (db == null) {
			return bRet;
		}

		String whereClause = AlbumColumns.TAGS_ID + "=?";
		String[] whereArgs = new String[1];
		whereArgs[0] = Integer.toString(tagsID);

		try {
			int iResult = db.delete(mTableName, whereClause, whereArgs);
			bRet = iResult > 0 ? true : false;
		} catch (Exception ex) {
		}
		return bRet;
	}

	/**
	 * Removes every row but keeps the table; errors are printed and ignored.
	 */
	public synchronized void delete(DatabaseAdapter dbAdapter) {
		if (dbAdapter == null) {
			return;
		}
		SQLiteDatabase db = dbAdapter.getDatabase();
		if (db == null) {
			return;
		}
		try {
			db.delete(mTableName, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The column names here must match those used by TagInfoToValues and CursortoTagInfo; the
	 * AUTOINCREMENT _ID supplies the insertion order that getTagsInfos sorts by.
	 */
	public void onCreate(SQLiteDatabase db) {
		String cmd = "CREATE TABLE "
				+ mTableName
				+ "("
				+ AlbumColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ AlbumColumns.TAGS_ID + " " + "TEXT" 
				+ "," + AlbumColumns.TAGS_NAME + " " + "TEXT"
				+ "," + AlbumColumns.SHARE_ID + " " + "TEXT"
				+ "," + AlbumColumns.THUMBURL + " " + "TEXT" 
				+");";
		db.execSQL(cmd);
	}

	/**
	 * Every oldVersion except 13 drops and recreates the table, discarding all stored tags.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion != 13) {
			String cmd = "DROP TABLE IF EXISTS " + mTableName;
			db.execSQL(cmd);
			onCreate(db);
		}
	}
	
}
