/*
 * Stores activity messages in an SQLite table with one TEXT column per MessageInfo field and one
 * JSON column for the picture-file list. Callers share one lazily created instance. Its insert,
 * delete and getMessageInfos methods are synchronized on that instance, and each one takes the
 * database from a DatabaseAdapter. When the adapter or its database is null, those methods do
 * nothing or return an empty result. messageInfoToValues and cursortoMessageInfo mirror each
 * other, so a new field must go into both and into onCreate, and DATABASE_VERSION must be raised
 * so onUpgrade rebuilds the table.
 */
package com.arcsoft.snsalbum.engine.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.arcsoft.snsalbum.engine.GsonUtil;
import com.arcsoft.snsalbum.engine.data.MessageInfo;
import com.arcsoft.snsalbum.engine.data.PicFileInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TableAlbumActivity {
	/**
	 * TABLE_NAME is declared below this field, but it is a compile-time constant, so this
	 * initializer gets the literal name rather than null; every statement in the class builds its
	 * SQL from this field.
	 */
	protected String mTableName = TABLE_NAME;
	private static TableAlbumActivity mInstance = null;

	private static final String TABLE_NAME = "activity";

	protected interface ActivityColumns extends BaseColumns {
		String TYPE = "type";
		String ACTI_ID = "aid";
		String SHARE_ID = "shareid";

		String TITLE = "title";
		String DATE = "date";
		String MESSAGE = "msg";
		String USER_ID = "userid";
		String USER_NAME = "username";
		String SEX = "sex";
		String ICONURL = "iconurl";
		String PREURL = "preurl";
		String WIDTH = "w";
		String HEIGHT = "h";
		String PAGE_COUNT = "pagecount";
		String BUTTERFLY_FLAG = "isButterfly";
		String THUMBURL = "thumburl";
		String SIZERATIO = "sizeratio";

		String PIC_FILES = "picfiles"; // .gson
	}

	private TableAlbumActivity() {
	}

	/**
	 * Creates the single instance on the first call and returns that same instance afterwards.
	 */
	public static TableAlbumActivity Instance() {
		if (mInstance == null) {
			mInstance = new TableAlbumActivity();
		}
		return mInstance;
	}

	/**
	 * Looks up each column by name in the cursor's current row, so the column order in the table
	 * does not matter; an SQL NULL in the picture-file column leaves the list null.
	 */
	private MessageInfo cursortoMessageInfo(Cursor cursor) {
		MessageInfo messageinfo = new MessageInfo();
		String name = null;
		Gson mGson = GsonUtil.createGson();
		name = cursor.getString(cursor
				.getColumnIndex(ActivityColumns.TYPE));
		messageinfo.setType(name);
		name = cursor.getString(cursor
				.getColumnIndex(ActivityColumns.ACTI_ID));
		messageinfo.setAid(name);
		name = cursor.getString(cursor
				.getColumnIndex(ActivityColumns.SHARE_ID));
		messageinfo.setShareid(name);
		name = cursor.getString(cursor
				.getColumnIndex(ActivityColumns.TITLE));
		messageinfo.setTitle(name);
		name = cursor
				.getString(cursor.getColumnIndex(ActivityColumns.DATE));
		messageinfo.setDate(name);
		name = cursor.getString(cursor
				.getColumnIndex(ActivityColumns.MESSAGE));
		messageinfo.setMsg(name);
		name = cursor.getString(cursor
				.getColumnIndex(ActivityColumns.USER_ID));
		messageinfo.setUserid(name);
		name = cursor.getString(cursor
				.getColumnIndex(ActivityColumns.USER_NAME));
		messageinfo.setUsername(name);
		name = cursor
				.getString(cursor.getColumnIndex(ActivityColumns.SEX));
		messageinfo.setSex(name);
		name = cursor.getString(cursor
				.getColumnIndex(ActivityColumns.ICONURL));
		messageinfo.setIconurl(name);
		name = cursor.getString(cursor
				.getColumnIndex(ActivityColumns.PREURL));
		messageinfo.setPreurl(name);

		name = cursor.getString(cursor
				.getColumnIndex(ActivityColumns.WIDTH));
		messageinfo.setW(name);
		name = cursor.getString(cursor
				.getColumnIndex(ActivityColumns.HEIGHT));
		messageinfo.setH(name);
		name = cursor.getString(cursor
				.getColumnIndex(ActivityColumns.PAGE_COUNT));
		messageinfo.setPagecount(name);

		name = cursor.getString(cursor
				.getColumnIndex(ActivityColumns.BUTTERFLY_FLAG));
		messageinfo.setButterfly(name);
		name = cursor.getString(cursor
				.getColumnIndex(ActivityColumns.THUMBURL));
		messageinfo.setThumburl(name);
		name = cursor.getString(cursor
				.getColumnIndex(ActivityColumns.SIZERATIO));
		messageinfo.setSizeratio(name);
		// The TypeToken keeps the generic element type, so Gson builds PicFileInfo objects rather
		// than plain maps.
		Type typePicFileInfo = new TypeToken<ArrayList<PicFileInfo>>() {
		}.getType();
		name = cursor.getString(cursor
				.getColumnIndex(ActivityColumns.PIC_FILES));
		List<PicFileInfo> albuminfos = null;
		if (name != null) {
			albuminfos = mGson.fromJson(name, typePicFileInfo);
		}
		messageinfo.setPicfiles(albuminfos);

		return messageinfo;
	}

	/**
	 * Puts every field under its column name, with each value stored exactly as its getter returns
	 * it; only the picture-file list is turned into JSON.
	 */
	private void messageInfoToValues(MessageInfo info, ContentValues values) {
		Gson mGson = GsonUtil.createGson();
		values.put(ActivityColumns.TYPE, info.getType());
		values.put(ActivityColumns.ACTI_ID, info.getAid());
		values.put(ActivityColumns.SHARE_ID, info.getShareid());
		values.put(ActivityColumns.TITLE, info.getTitle());
		values.put(ActivityColumns.DATE, info.getDate());
		values.put(ActivityColumns.MESSAGE, info.getMsg());
		values.put(ActivityColumns.USER_ID, info.getUserid());
		values.put(ActivityColumns.USER_NAME, info.getUsername());
		values.put(ActivityColumns.SEX, info.getSex());
		values.put(ActivityColumns.ICONURL, info.getIconurl());
		values.put(ActivityColumns.PREURL, info.getPreurl());

		values.put(ActivityColumns.WIDTH, info.getW());
		values.put(ActivityColumns.HEIGHT, info.getH());
		values.put(ActivityColumns.PAGE_COUNT, info.getPagecount());

		values.put(ActivityColumns.BUTTERFLY_FLAG, info.getButterfly());
		values.put(ActivityColumns.THUMBURL, info.getThumburl());
		values.put(ActivityColumns.SIZERATIO, info.getSizeratio());

		// Gson writes a null list as the text null, and fromJson later reads that text back as a
		// null list.
		String picfiles = mGson.toJson(info.getPicfiles());
		values.put(ActivityColumns.PIC_FILES, picfiles);

	}

	/**
	 * Removes every row in the table; an exception is printed and swallowed.
	 */
	public synchronized void delete(DatabaseAdapter adapter) {
		if (adapter == null) {
			return;
		}
		SQLiteDatabase db = adapter.getDatabase();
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
	 * Inserts the first size entries in one transaction and returns how many were written; a
	 * failed insert makes the result 0.
	 */
	public synchronized int insert(DatabaseAdapter adapter,
			List<MessageInfo> entries, int size) {
		int count = 0;
		if (adapter == null || entries == null
				|| entries.size() < 0) {
			return count;
		}
		SQLiteDatabase db = adapter.getDatabase();
		if (db == null) {
			return count;
		}
		// a non-positive limit means all entries
		if (size <= 0) {
			size = entries.size();
		}
		if (size > entries.size()) {
			size = entries.size();
		}
		// Every entry is turned into ContentValues before the transaction begins.
		ContentValues[] values = new ContentValues[size];
		for (int i = 0; i < size; ++i) {
			values[i] = new ContentValues();
			MessageInfo entry = entries.get(i);
			messageInfoToValues(entry, values[i]);
		}

		long result = 0;
		db.beginTransaction();
		try {
			for (int i = 0; i < values.length; ++i) {
				result = db.insert(mTableName, null,
						values[i]);
				if (result >= 0) {
					count++;
				} else {
					// Returning here skips setTransactionSuccessful, so the endTransaction in the
					// finally block rolls back every row this call inserted, and the table matches
					// the 0 returned.
					count = 0;
					return count;
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// An exception also leaves the transaction unmarked, so endTransaction rolls it back.
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

		return count;
	}

	/**
	 * Width, height and page count are stored as TEXT like every other field; _id autoincrements,
	 * so rows carry their insertion order.
	 */
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + mTableName
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ ActivityColumns.TYPE + " TEXT,"
				+ ActivityColumns.ACTI_ID + " TEXT,"
				+ ActivityColumns.SHARE_ID + " TEXT,"
				+ ActivityColumns.TITLE + " TEXT,"
				+ ActivityColumns.DATE + " TEXT,"
				+ ActivityColumns.MESSAGE + " TEXT,"
				+ ActivityColumns.USER_ID + " TEXT,"
				+ ActivityColumns.USER_NAME + " TEXT,"
				+ ActivityColumns.SEX + " TEXT,"
				+ ActivityColumns.ICONURL + " TEXT,"
				+ ActivityColumns.PREURL + " TEXT,"
				+ ActivityColumns.WIDTH + " TEXT,"
				+ ActivityColumns.HEIGHT + " TEXT,"
				+ ActivityColumns.PAGE_COUNT + " TEXT,"
				+ ActivityColumns.BUTTERFLY_FLAG + " TEXT,"
				+ ActivityColumns.THUMBURL + " TEXT,"
				+ ActivityColumns.SIZERATIO + " TEXT,"
				+ ActivityColumns.PIC_FILES + " TEXT"
				+ ");");
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// we only use current version
		if (oldVersion != DatabaseAdapter.DATABASE_VERSION) {
			db.execSQL("DROP TABLE IF EXISTS " + mTableName);
			onCreate(db);
		}
	}

	/**
	 * Returns every row as a MessageInfo, in _id order, which is insertion order. On a query or
	 * parse error it prints the error and returns the rows read up to that point. The list is
	 * never null.
	 */
	public synchronized ArrayList<MessageInfo> getMessageInfos(DatabaseAdapter adapter) {
		if (adapter == null) {
			return new ArrayList<MessageInfo>();
		}
		SQLiteDatabase db = adapter.getDatabase();
		if (db == null) {
			return new ArrayList<MessageInfo>();
		}
		ArrayList<MessageInfo> MessageInfos = new ArrayList<MessageInfo>();
		Cursor cursor = null;
		try {
			cursor = db.query(this.mTableName, null, null, null, null, null,
					BaseColumns._ID + " asc");
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						MessageInfo temp = cursortoMessageInfo(cursor);
						MessageInfos.add(temp);
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the cursor in finally frees it even when a row fails to parse.
			if (cursor != null) {
				cursor.close();
			}
		}
		return MessageInfos;
	}
}
