/*
 * Stores album entries of type FindWhipsInfo in an SQLite table with one TEXT column per field;
 * the picture-file list and the sound list are stored as JSON. Each method takes the database from
 * a DatabaseAdapter and returns false, 0 or an empty list when the adapter or its database is
 * null. AlbumInfoToValues and CursortoAlbumInfo convert between an entry and a row, and they must
 * list the same columns as onCreate. Rows are written by the two insert methods and changed by
 * three update methods, which find rows by share id. The table name comes from mTableName, and
 * nothing in this class assigns it.
 */
package com.arcsoft.snsalbum.engine.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.arcsoft.snsalbum.engine.GsonUtil;
import com.arcsoft.snsalbum.engine.data.FindWhipsInfo;
import com.arcsoft.snsalbum.engine.data.PicFileInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TableAlbumBase {

	/**
	 * Every statement and query in this class takes its table name from this field.
	 */
	protected String mTableName;

	/**
	 * These column names are used by the SQL in onCreate, the writes in AlbumInfoToValues and the
	 * reads in CursortoAlbumInfo. SHARE_ID is also the key that the id-based delete and the update
	 * methods match on.
	 */
	protected interface AlbumColumns extends BaseColumns {
		String SHARE_ID = "shareid";
		String TITLE = "title";
		String DATE = "date";
		String URL = "url";
		String LIKED = "liked";

		String FLAGED = "flaged";
		String USER_ID = "userid";
		String USER_NAME = "username";

		String VIEW_NUM = "view_num";
		String LIKE_NUM = "likes_num";
		String COMMENT_NUM = "comment_num";

		String PREURL = "preurl";

		String WIDTH = "w";
		String HEIGHT = "h";

		String ICONURL = "iconurl";

		String PIC_FILES = "picfiles";
		String THUMBURL = "thumburl";

		String TAGS = "tags";
		String PUBLIC = "ispublic";
		String BUTTERFLY_FLAG = "isButterfly";
		String MUSIC = "music";
		String SOUND = "sound";
		String SOUNDLIST = "soundlist";
		String SOUNDLIST_INFO = "soundlistinfo";
		String VIDEO = "video";
		String VIDEO_INFO = "videoinfo";
		String CONTENT = "content";
		String SIZE_RATIO = "sizeratio";

	}

	public TableAlbumBase() {
		super();
	}

	/**
	 * Puts every field under its column name, stored as its getter returns it, except for the two
	 * lists: the picture files and the sound list are turned into JSON.
	 */
	private void AlbumInfoToValues(FindWhipsInfo info, ContentValues values) {
		Gson mGson = GsonUtil.createGson();
		values.put(AlbumColumns.SHARE_ID, info.getShareid());
		values.put(AlbumColumns.TITLE, info.getTitle());
		values.put(AlbumColumns.DATE, info.getDate());
		values.put(AlbumColumns.URL, info.getUrl());
		values.put(AlbumColumns.LIKED, info.getLiked());
		values.put(AlbumColumns.FLAGED, info.getFlaged());
		values.put(AlbumColumns.USER_ID, info.getUserid());
		values.put(AlbumColumns.USER_NAME, info.getUserName());
		values.put(AlbumColumns.VIEW_NUM, info.getViewNum());
		values.put(AlbumColumns.LIKE_NUM, info.getLikeNum());
		values.put(AlbumColumns.COMMENT_NUM, info.getCommentNum());
		values.put(AlbumColumns.PREURL, info.getPreurl());
		values.put(AlbumColumns.WIDTH, info.getW());
		values.put(AlbumColumns.HEIGHT, info.getH());
		values.put(AlbumColumns.ICONURL, info.getIconurl());
		String picfiles = mGson.toJson(info.getPicfiles());
		values.put(AlbumColumns.PIC_FILES, picfiles);

		values.put(AlbumColumns.THUMBURL, info.getThumburl());

		values.put(AlbumColumns.TAGS, info.getTags());
		values.put(AlbumColumns.PUBLIC, info.getPublic());
		values.put(AlbumColumns.BUTTERFLY_FLAG, info.getButterfly());
		values.put(AlbumColumns.MUSIC, info.getMusic());
		values.put(AlbumColumns.SOUND, info.getSound());

		// As with the picture files, a null sound list is written as the JSON text null, which
		// reads back as a null list.
		String sound = mGson.toJson(info.getSoundlist());
		values.put(AlbumColumns.SOUNDLIST, sound);

		values.put(AlbumColumns.SOUNDLIST_INFO, info.getSoundlistinfo());
		values.put(AlbumColumns.VIDEO, info.getVideo());
		values.put(AlbumColumns.VIDEO_INFO, info.getVideoinfo());
		values.put(AlbumColumns.CONTENT, info.getContent());
		values.put(AlbumColumns.SIZE_RATIO, info.getRatio());

	}

	/**
	 * Builds a FindWhipsInfo from the cursor's current row, looking up each column by name, so the
	 * physical column order does not matter.
	 */
	private FindWhipsInfo CursortoAlbumInfo(Cursor cursor) {
		FindWhipsInfo albuminfo = new FindWhipsInfo();
		String str = null;
		Gson mGson = GsonUtil.createGson();
		str = cursor.getString(cursor.getColumnIndex(AlbumColumns.SHARE_ID));
		albuminfo.setShareid(str);
		str = cursor.getString(cursor.getColumnIndex(AlbumColumns.TITLE));
		albuminfo.setTitle(str);
		str = cursor.getString(cursor.getColumnIndex(AlbumColumns.DATE));
		albuminfo.setDate(str);
		str = cursor.getString(cursor.getColumnIndex(AlbumColumns.URL));
		albuminfo.setUrl(str);
		str = cursor.getString(cursor.getColumnIndex(AlbumColumns.LIKED));
		albuminfo.setLiked(str);
		str = cursor.getString(cursor.getColumnIndex(AlbumColumns.FLAGED));
		albuminfo.setFlaged(str);
		str = cursor.getString(cursor.getColumnIndex(AlbumColumns.USER_ID));
		albuminfo.setUserid(str);
		str = cursor.getString(cursor.getColumnIndex(AlbumColumns.USER_NAME));
		albuminfo.setUserName(str);
		str = cursor.getString(cursor.getColumnIndex(AlbumColumns.VIEW_NUM));
		albuminfo.setViewNum(str);
		str = cursor.getString(cursor.getColumnIndex(AlbumColumns.LIKE_NUM));
		albuminfo.setLikeNum(str);
		str = cursor.getString(cursor.getColumnIndex(AlbumColumns.COMMENT_NUM));
		albuminfo.setCommentNum(str);
		str = cursor.getString(cursor.getColumnIndex(AlbumColumns.PREURL));
		albuminfo.setPreurl(str);
		str = cursor.getString(cursor.getColumnIndex(AlbumColumns.WIDTH));
		albuminfo.setW(str);
		str = cursor.getString(cursor.getColumnIndex(AlbumColumns.HEIGHT));
		albuminfo.setH(str);
		str = cursor.getString(cursor.getColumnIndex(AlbumColumns.ICONURL));
		albuminfo.setIconurl(str);

		// The TypeToken keeps the generic list type, so Gson returns PicFileInfo elements rather
		// than maps; an SQL NULL leaves the list null.
		Type typePicFileInfo = new TypeToken<ArrayList<PicFileInfo>>() {
		}.getType();
		str = cursor.getString(cursor.getColumnIndex(AlbumColumns.PIC_FILES));
		ArrayList<PicFileInfo> albuminfos = null;
		if (str != null) {
			albuminfos = mGson.fromJson(str, typePicFileInfo);
		}
		albuminfo.setPicfiles(albuminfos);
		str = cursor.getString(cursor.getColumnIndex(AlbumColumns.THUMBURL));
		albuminfo.setThumburl(str);

		str = cursor.getString(cursor.getColumnIndex(AlbumColumns.TAGS));
		albuminfo.setTags(str);
		str = cursor.getString(cursor.getColumnIndex(AlbumColumns.PUBLIC));
		albuminfo.setPublic(str);
		str = cursor.getString(cursor
				.getColumnIndex(AlbumColumns.BUTTERFLY_FLAG));
		albuminfo.setButterfly(str);
		str = cursor.getString(cursor.getColumnIndex(AlbumColumns.MUSIC));
		albuminfo.setMusic(str);
		str = cursor.getString(cursor.getColumnIndex(AlbumColumns.SOUND));
		albuminfo.setSound(str);

		int i = cursor.getColumnIndex(AlbumColumns.SOUND);
		str = cursor.getString(i);
		// The sound list is stored as a JSON array of strings and parsed back the same way.
		Type typeSoundInfo = new TypeToken<ArrayList<String>>() {
		}.getType();
		str = cursor.getString(cursor.getColumnIndex(AlbumColumns.SOUNDLIST));
		ArrayList<String> soundinfos = null;
		if (str != null) {
			soundinfos = mGson.fromJson(str, typeSoundInfo);
		}
		albuminfo.setSoundlist(soundinfos);
		str = cursor.getString(cursor
				.getColumnIndex(AlbumColumns.SOUNDLIST_INFO));
		albuminfo.setSoundlistinfo(str);
		str = cursor.getString(cursor.getColumnIndex(AlbumColumns.VIDEO));
		albuminfo.setVideo(str);
		str = cursor.getString(cursor.getColumnIndex(AlbumColumns.VIDEO_INFO));
		albuminfo.setVideoinfo(str);
		str = cursor.getString(cursor.getColumnIndex(AlbumColumns.CONTENT));
		albuminfo.setContent(str);
		str = cursor.getString(cursor.getColumnIndex(AlbumColumns.SIZE_RATIO));
		albuminfo.setRatio(str);

		return albuminfo;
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
			db.delete(this.mTableName, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the rows whose share id equals the decimal text of local_album_id; for example, 42
	 * matches the share id "42". It returns true when at least one row was removed. An id of 0 is
	 * refused before the database is touched, and an exception gives false without being printed.
	 */
	public synchronized boolean delete(DatabaseAdapter adapter,
			int local_album_id) {
		boolean result = false;
		if (adapter == null || local_album_id == 0) {
			return false;
		}
		SQLiteDatabase db = adapter.getDatabase();
		if (db == null) {
			return false;
		}
		String whereClause = AlbumColumns.SHARE_ID + "=?";
		String[] whereArgs = { Integer.toString(local_album_id) };
		try {
			if (db.delete(this.mTableName, whereClause, whereArgs) > 0) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * Inserts the first size entries in one transaction and returns how many were written, or 0 if
	 * any insert failed. Example: with 4 entries, a size of -1 or of 9 inserts all 4, and a size
	 * of 2 inserts entries 0 and 1.
	 */
	public synchronized int insert(DatabaseAdapter adapter,
			List<FindWhipsInfo> entries, int size) {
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
		// Every entry is converted before the transaction begins.
		ContentValues[] values = new ContentValues[size];
		for (int i = 0; i < size; ++i) {
			values[i] = new ContentValues();
			FindWhipsInfo entry = entries.get(i);
			AlbumInfoToValues(entry, values[i]);
		}
		long result = 0;
		db.beginTransaction();
		try {
			for (int i = 0; i < values.length; ++i) {
				result = db.insert(this.mTableName, null, values[i]);
				if (result >= 0) {
					count++;
				} else {
					// Returning before setTransactionSuccessful makes the finally block roll back
					// the whole batch, so the table matches the 0 returned.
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
	 * Inserts one entry outside any transaction. It returns true when SQLite gives back a row id,
	 * and false on null input, a -1 result or an exception.
	 */
	public synchronized boolean insert(DatabaseAdapter adapter,
			FindWhipsInfo albuminfo) {
		if (adapter == null || albuminfo == null) {
			return false;
		}
		SQLiteDatabase db = adapter.getDatabase();
		if (db == null) {
			return false;
		}
		ContentValues values = new ContentValues();
		AlbumInfoToValues(albuminfo, values);
		long result = 0;
		try {
			result = db.insert(this.mTableName, null, values);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		if (result < 0) {
			return false;
		}
		return true;
	}

	/**
	 * Every data column is TEXT, counts and sizes included, so numbers come back as strings; _id
	 * autoincrements, and getAlbumInfos sorts on it.
	 */
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + mTableName
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ AlbumColumns.SHARE_ID + " TEXT," + AlbumColumns.TITLE
				+ " TEXT," + AlbumColumns.DATE + " TEXT,"
				+ AlbumColumns.URL + " TEXT," + AlbumColumns.LIKED
				+ " TEXT," + AlbumColumns.FLAGED + " TEXT,"
				+ AlbumColumns.USER_ID + " TEXT," + AlbumColumns.USER_NAME
				+ " TEXT," + AlbumColumns.VIEW_NUM + " TEXT,"
				+ AlbumColumns.LIKE_NUM + " TEXT," + AlbumColumns.COMMENT_NUM
				+ " TEXT," + AlbumColumns.PREURL + " TEXT,"
				+ AlbumColumns.WIDTH + " TEXT," + AlbumColumns.HEIGHT
				+ " TEXT," + AlbumColumns.ICONURL + " TEXT,"
				+ AlbumColumns.PIC_FILES + " TEXT," + AlbumColumns.THUMBURL
				+ " TEXT," + AlbumColumns.TAGS + " TEXT,"
				+ AlbumColumns.PUBLIC + " TEXT,"
				+ AlbumColumns.BUTTERFLY_FLAG + " TEXT," + AlbumColumns.MUSIC
				+ " TEXT," + AlbumColumns.SOUND + " TEXT,"
				+ AlbumColumns.SOUNDLIST + " TEXT,"
				+ AlbumColumns.SOUNDLIST_INFO + " TEXT," + AlbumColumns.VIDEO
				+ " TEXT," + AlbumColumns.VIDEO_INFO + " TEXT,"
				+ AlbumColumns.CONTENT + " TEXT," + AlbumColumns.SIZE_RATIO
				+ " TEXT);");
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// we only use current version
		if (oldVersion != DatabaseAdapter.DATABASE_VERSION) {
			db.execSQL("DROP TABLE IF EXISTS " + mTableName);
			onCreate(db);
		}
	}

	/**
	 * Returns every row as a FindWhipsInfo, in _id order. On an error it prints the error and
	 * returns the rows read so far. The list is never null.
	 */
	public synchronized ArrayList<FindWhipsInfo> getAlbumInfos(
			DatabaseAdapter adapter) {
		if (adapter == null) {
			return new ArrayList<FindWhipsInfo>();
		}
		SQLiteDatabase db = adapter.getDatabase();
		if (db == null) {
			return new ArrayList<FindWhipsInfo>();
		}
		ArrayList<FindWhipsInfo> albuminfos = new ArrayList<FindWhipsInfo>();
		Cursor cursor = null;
		try {
			cursor = db.query(this.mTableName, null, null, null, null, null,
					BaseColumns._ID + " asc");
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						FindWhipsInfo temp = CursortoAlbumInfo(cursor);
						albuminfos.add(temp);
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return albuminfos;
	}

	/**
	 * Rewrites every column of the rows whose share id matches info, including the share id
	 * itself, which gets its same value. The result is true only when exactly one row matched: no
	 * match gives false, and so do several matches, even though every matching row is still
	 * rewritten.
	 */
	public synchronized boolean updateAlbumInfo(DatabaseAdapter adapter,
			FindWhipsInfo info) {
		boolean result = false;
		if (adapter == null || info == null) {
			return false;
		}
		SQLiteDatabase db = adapter.getDatabase();
		if (db == null) {
			return false;
		}
		String whereClause = AlbumColumns.SHARE_ID + "=?";
		String[] whereArgs = { info.getShareid() };
		ContentValues values = new ContentValues();
		this.AlbumInfoToValues(info, values);
		try {
			if (db.update(this.mTableName, values, whereClause, whereArgs) == 1) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Changes only the comment count in the rows matching the share id and follows the same
	 * one-row rule for its result; only adapter is checked for null, so info must not be null.
	 */
	public synchronized boolean updateCommentNum(DatabaseAdapter adapter,
			FindWhipsInfo info) {
		boolean result = false;
		if (adapter == null) {
			return false;
		}
		SQLiteDatabase db = adapter.getDatabase();
		if (db == null) {
			return false;
		}
		String whereClause = AlbumColumns.SHARE_ID + "=?";
		String[] whereArgs = { info.getShareid() };
		ContentValues values = new ContentValues();

		// Only this column is in values, so all other columns of the matched row keep their stored
		// text.
		values.put(AlbumColumns.COMMENT_NUM, info.getCommentNum());

		try {
			if (db.update(this.mTableName, values, whereClause, whereArgs) == 1) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;

	}

	/**
	 * Writes the view count, the like count and the liked flag together and leaves every other
	 * column as it was; the result is true only when exactly one row matched the share id.
	 */
	public synchronized boolean updateLikeNum(DatabaseAdapter adapter,
			FindWhipsInfo info) {
		boolean result = false;
		if (adapter == null) {
			return false;
		}
		SQLiteDatabase db = adapter.getDatabase();
		if (db == null) {
			return false;
		}
		String whereClause = AlbumColumns.SHARE_ID + "=?";
		String[] whereArgs = { info.getShareid() };
		ContentValues values = new ContentValues();

		values.put(AlbumColumns.VIEW_NUM, info.getViewNum());
		values.put(AlbumColumns.LIKE_NUM, info.getLikeNum());
		values.put(AlbumColumns.LIKED, info.getLiked());

		try {
			if (db.update(this.mTableName, values, whereClause, whereArgs) == 1) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
}
