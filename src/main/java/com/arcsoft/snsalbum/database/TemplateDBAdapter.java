/*
 * Manages the template table in a SQLite database that the caller supplies. Public key constants
 * name its columns, and the content URIs join a provider authority to the table path. createTable
 * builds the schema from the same constants that query returns through Columns, so adding a column
 * means changing the constants, Columns and the CREATE statement together. formatTemplateInfo
 * turns one row of a cursor into a TemplateInfo. insert reports each new row as a URI under
 * CONTENT_ID_URI_BASE.
 */
package com.arcsoft.snsalbum.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.arcsoft.snsalbum.data.TemplateInfo;

public class TemplateDBAdapter {
	public static final String KEY_ROWID = "_id";
	public static final String KEY_ID = "id";
	public static final String KEY_GUID = "guid";
	public static final String KEY_MUSICID = "musicid";
	public static final String KEY_VERSION = "version";
	public static final String KEY_NAME = "name";
	public static final String KEY_THUMB = "thumb";
	public static final String KEY_DOWNLOADURL = "download_url";
	public static final String KEY_MEDIATYPE = "media_type";
	public static final String KEY_DOWNLOADNUM = "download_num";
	public static final String KEY_SCALEMIN = "scale_min";
	public static final String KEY_SCALEMAX = "scale_max";
	public static final String KEY_ORIENTATION = "orientation";
	public static final String KEY_PAGENUM = "page_num";
	public static final String KEY_TYPEID = "type_id";
	public static final String KEY_ADDTIME = "add_time";
	public static final String KEY_TEMPLATESTYLEDISPLAY = "template_style_display";
	public static final String KEY_ISDISPLAY = "is_display";
	public static final String KEY_THUMBNAIL = "thumbnail";
	public static final String KEY_URLSWF = "url_swf";
	public static final String KEY_COMMEND = "commend";
	public static final String KEY_TSHIRTIMGNUM = "tshirt_img_num";
	public static final String KEY_TEMPLATETYPE = "template_type";
	public static final String KEY_ISQUICKPHOTOBOOK = "is_quick_photo_book";
	public static final String KEY_LANGUAGE = "language";
	public static final String KEY_ZIPINFO = "zip_info";
	public static final String KEY_CATEGORYID = "category_id";
	public static final String KEY_LOCALTHUMB = "local_thumb";
	public static final String KEY_LOCALPRJ = "local_prj";
	public static final String KEY_LOCALZIP = "local_zip";
	public static final String KEY_LOCALCREATENUM = "local_create_num";
	public static final String KEY_STYLEPATH = "style_path";
	public static final String KEY_TIMEOUT = "time_out";

	public static final String PATH_TEMPLATE = "template";
	/**
	 * Base path for single-row URIs; insert appends the numeric row id after the trailing slash.
	 */
	public static final String PATH_TEMPLATE_ID = "template/id/";
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.arcsoft.provider.snsalbum" + "/"
					+ PATH_TEMPLATE);
	/**
	 * A bare relative path with no scheme or authority, unlike the two full content URIs around
	 * it.
	 */
	public static final Uri CONTENT_URI_MATCHER = Uri
			.parse(PATH_TEMPLATE);
	public static final Uri CONTENT_ID_URI_BASE = Uri
			.parse("content://com.arcsoft.provider.snsalbum" + "/"
					+ PATH_TEMPLATE_ID);

	private static final String TABLE_NAME = "template";

	/**
	 * Projection used by query; its order sets the column order of returned cursors, and only
	 * columns listed here reach formatTemplateInfo through query.
	 */
	private static final String[] Columns = new String[] { KEY_ROWID, KEY_ID,
			KEY_GUID, KEY_MUSICID, KEY_VERSION, KEY_NAME, KEY_THUMB,
			KEY_DOWNLOADURL, KEY_MEDIATYPE, KEY_DOWNLOADNUM, KEY_SCALEMIN,
			KEY_SCALEMAX, KEY_ORIENTATION, KEY_PAGENUM, KEY_TYPEID, KEY_ADDTIME,
			KEY_TEMPLATESTYLEDISPLAY, KEY_ISDISPLAY, KEY_THUMBNAIL, KEY_URLSWF,
			KEY_COMMEND, KEY_TSHIRTIMGNUM, KEY_TEMPLATETYPE,
			KEY_ISQUICKPHOTOBOOK, KEY_LANGUAGE, KEY_ZIPINFO, KEY_CATEGORYID,
			KEY_LOCALTHUMB, KEY_LOCALPRJ, KEY_LOCALZIP, KEY_LOCALCREATENUM,
			KEY_STYLEPATH, KEY_TIMEOUT };

	/**
	 * Supplied by the caller; nothing in this class opens or closes it.
	 */
	private final SQLiteDatabase mDB;

	public TemplateDBAdapter(SQLiteDatabase db) {
		this.mDB = db;
	}

	/**
	 * Copies the cursor's current row into a new TemplateInfo, so the caller must first move the
	 * cursor onto a row. A null cursor returns null. Each column is looked up by name, so any
	 * projection works: a column missing from the cursor (index -1) or holding SQL NULL leaves
	 * that field as the TemplateInfo constructor set it.
	 */
	public static TemplateInfo formatTemplateInfo(Cursor cursor) {
		TemplateInfo info = null;
		if (cursor != null) {
			info = new TemplateInfo();
		} else {
			return info;
		}

		int index = cursor.getColumnIndex(KEY_ID);
		if ((index != -1) && (!cursor.isNull(index))) {
			info.setId(cursor.getInt(index));
		}

		index = cursor.getColumnIndex(KEY_GUID);
		if ((index != -1) && (!cursor.isNull(index))) {
			info.setGuid(cursor.getString(index));
		}

		index = cursor.getColumnIndex(KEY_MUSICID);
		if ((index != -1) && (!cursor.isNull(index))) {
			info.setMusicId(cursor.getInt(index));
		}

		// version and the two scale bounds are REAL columns and are read as float.
		index = cursor.getColumnIndex(KEY_VERSION);
		if ((index != -1) && (!cursor.isNull(index))) {
			info.setVersion(cursor.getFloat(index));
		}

		index = cursor.getColumnIndex(KEY_NAME);
		if ((index != -1) && (!cursor.isNull(index))) {
			info.setName(cursor.getString(index));
		}

		// Paths and URLs are normalized from backslashes to forward slashes
		index = cursor.getColumnIndex(KEY_THUMB);
		if ((index != -1) && (!cursor.isNull(index))) {
			// The Java literal is the regex for one literal backslash, and every match is
			// replaced, so img\thumb\a.png becomes img/thumb/a.png.
			info.setThumb(cursor.getString(index).replaceAll("\\\\", "/"));
		}

		index = cursor.getColumnIndex(KEY_DOWNLOADURL);
		if ((index != -1) && (!cursor.isNull(index))) {
			info.setDownloadUrl(cursor.getString(index).replaceAll("\\\\", "/"));
		}

		index = cursor.getColumnIndex(KEY_MEDIATYPE);
		if ((index != -1) && (!cursor.isNull(index))) {
			info.setMediaType(cursor.getInt(index));
		}

		index = cursor.getColumnIndex(KEY_DOWNLOADNUM);
		if ((index != -1) && (!cursor.isNull(index))) {
			info.setDownloadNum(cursor.getInt(index));
		}

		index = cursor.getColumnIndex(KEY_SCALEMIN);
		if ((index != -1) && (!cursor.isNull(index))) {
			info.setScaleMin(cursor.getFloat(index));
		}

		index = cursor.getColumnIndex(KEY_SCALEMAX);
		if ((index != -1) && (!cursor.isNull(index))) {
			info.setScaleMax(cursor.getFloat(index));
		}

		index = cursor.getColumnIndex(KEY_ORIENTATION);
		if ((index != -1) && (!cursor.isNull(index))) {
			info.setOrientation(cursor.getInt(index));
		}

		index = cursor.getColumnIndex(KEY_PAGENUM);
		if ((index != -1) && (!cursor.isNull(index))) {
			info.setPageNum(cursor.getInt(index));
		}

		index = cursor.getColumnIndex(KEY_TYPEID);
		if ((index != -1) && (!cursor.isNull(index))) {
			info.setTypeId(cursor.getInt(index));
		}

		// add_time is stored as TEXT and passed on as a string without parsing.
		index = cursor.getColumnIndex(KEY_ADDTIME);
		if ((index != -1) && (!cursor.isNull(index))) {
			info.setAddTime(cursor.getString(index));
		}

		index = cursor.getColumnIndex(KEY_TEMPLATESTYLEDISPLAY);
		if ((index != -1) && (!cursor.isNull(index))) {
			info.setTemplateStyleDisplay(cursor.getInt(index));
		}

		// is_display is declared INTEGER but is read as text; Boolean.parseBoolean gives true only
		// for the word true in any case, so TRUE yields true and any other text yields false.
		index = cursor.getColumnIndex(KEY_ISDISPLAY);
		if ((index != -1) && (!cursor.isNull(index))) {
			info.setIsDisplay(Boolean.parseBoolean(cursor.getString(index)));
		}

		index = cursor.getColumnIndex(KEY_THUMBNAIL);
		if ((index != -1) && (!cursor.isNull(index))) {
			info.setThumbnail(cursor.getString(index).replaceAll("\\\\", "/"));
		}

		index = cursor.getColumnIndex(KEY_URLSWF);
		if ((index != -1) && (!cursor.isNull(index))) {
			info.setUrlSwf(cursor.getString(index).replaceAll("\\\\", "/"));
		}

		index = cursor.getColumnIndex(KEY_COMMEND);
		if ((index != -1) && (!cursor.isNull(index))) {
			info.setCommend(cursor.getInt(index));
		}

		index = cursor.getColumnIndex(KEY_TSHIRTIMGNUM);
		if ((index != -1) && (!cursor.isNull(index))) {
			info.setTShirtImgNum(cursor.getInt(index));
		}

		index = cursor.getColumnIndex(KEY_TEMPLATETYPE);
		if ((index != -1) && (!cursor.isNull(index))) {
			info.setTemplateType(cursor.getInt(index));
		}

		// Uses the same text-to-boolean rule as is_display.
		index = cursor.getColumnIndex(KEY_ISQUICKPHOTOBOOK);
		if ((index != -1) && (!cursor.isNull(index))) {
			info.setIsQuickPhotoBook(Boolean.parseBoolean(cursor
					.getString(index)));
		}

		index = cursor.getColumnIndex(KEY_LANGUAGE);
		if ((index != -1) && (!cursor.isNull(index))) {
			info.setLanguage(cursor.getString(index));
		}

		index = cursor.getColumnIndex(KEY_ZIPINFO);
		if ((index != -1) && (!cursor.isNull(index))) {
			info.setZipInfo(cursor.getInt(index));
		}

		index = cursor.getColumnIndex(KEY_CATEGORYID);
		if ((index != -1) && (!cursor.isNull(index))) {
			info.setCategoryId(cursor.getInt(index));
		}

		index = cursor.getColumnIndex(KEY_LOCALTHUMB);
		if ((index != -1) && (!cursor.isNull(index))) {
			info.setLocalThumb(cursor.getString(index).replaceAll("\\\\", "/"));
		}

		index = cursor.getColumnIndex(KEY_LOCALPRJ);
		if ((index != -1) && (!cursor.isNull(index))) {
			info.setLocalPrj(cursor.getString(index).replaceAll("\\\\", "/"));
		}

		index = cursor.getColumnIndex(KEY_LOCALZIP);
		if ((index != -1) && (!cursor.isNull(index))) {
			info.setLocalZip(cursor.getString(index).replaceAll("\\\\", "/"));
		}

		index = cursor.getColumnIndex(KEY_LOCALCREATENUM);
		if ((index != -1) && (!cursor.isNull(index))) {
			info.setLocalCreateNum(cursor.getInt(index));
		}

		// style_path is copied as it is stored, without the backslash rewrite used for the other
		// path and URL columns.
		index = cursor.getColumnIndex(KEY_STYLEPATH);
		if ((index != -1) && (!cursor.isNull(index))) {
			info.setStylePath(cursor.getString(index));
		}

		return info;
	}

	/**
	 * Uses plain CREATE TABLE, so the table must not already exist, or execSQL throws
	 * SQLException. Because _id is INTEGER PRIMARY KEY, SQLite assigns it when an insert leaves it
	 * out.
	 */
	public void createTable() {
		mDB.execSQL("CREATE TABLE " + TABLE_NAME + " (" + KEY_ROWID
				+ " INTEGER PRIMARY KEY," + KEY_ID + " INTEGER," + KEY_GUID
				+ " TEXT," + KEY_MUSICID + " INTEGER," + KEY_VERSION + " REAL,"
				+ KEY_NAME + " TEXT," + KEY_THUMB + " TEXT," + KEY_DOWNLOADURL
				+ " TEXT," + KEY_MEDIATYPE + " INTEGER," + KEY_DOWNLOADNUM
				+ " INTEGER," + KEY_SCALEMIN + " REAL," + KEY_SCALEMAX
				+ " REAL," + KEY_ORIENTATION + " INTEGER," + KEY_PAGENUM
				+ " INTEGER," + KEY_TYPEID + " INTEGER," + KEY_ADDTIME
				+ " TEXT," + KEY_TEMPLATESTYLEDISPLAY + " INTEGER,"
				+ KEY_ISDISPLAY + " INTEGER," + KEY_THUMBNAIL + " TEXT,"
				+ KEY_URLSWF + " TEXT," + KEY_COMMEND + " INTEGER,"
				+ KEY_TSHIRTIMGNUM + " INTEGER," + KEY_TEMPLATETYPE
				+ " INTEGER," + KEY_ISQUICKPHOTOBOOK + " INTEGER,"
				+ KEY_LANGUAGE + " TEXT," + KEY_ZIPINFO + " INTEGER,"
				+ KEY_CATEGORYID + " INTEGER," + KEY_LOCALTHUMB + " TEXT,"
				+ KEY_LOCALPRJ + " TEXT," + KEY_LOCALZIP + " TEXT,"
				+ KEY_LOCALCREATENUM + " INTEGER," + KEY_STYLEPATH + " TEXT,"
				+ KEY_TIMEOUT + " TEXT" + ");");
	}

	/**
	 * Removes the schema as well as the rows; createTable must run again before any other method
	 * here is used.
	 */
	public void dropTable() {
		mDB.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	}

	/**
	 * A null where clause deletes every row but keeps the table and its schema.
	 */
	public void clearTable() {
		mDB.delete(TABLE_NAME, null, null);
	}

	/**
	 * whereArgs are bound in order to the ? placeholders in where. A null where returns all rows,
	 * a null sortOrder leaves the order to SQLite, and no grouping is applied.
	 */
	public Cursor query(String where, String[] whereArgs, String sortOrder) {
		return mDB.query(TABLE_NAME, Columns, where, whereArgs, null, null,
				sortOrder);
	}

	/**
	 * Copies values so that later changes to the caller's object do not affect the insert; null
	 * becomes an empty set. The row id chosen by the database is appended to CONTENT_ID_URI_BASE,
	 * so row 7 gives a URI ending in template/id/7.
	 */
	public Uri insert(ContentValues values) {
		ContentValues initialValues;
		if (values != null) {
			initialValues = new ContentValues(values);
		} else {
			initialValues = new ContentValues();
		}

		long rowId = mDB.insert(TABLE_NAME, null, initialValues);
		// SQLiteDatabase.insert returns -1 on failure, and that case is thrown as SQLException
		// rather than returned as a URI.
		if (rowId > 0) {
			Uri noteUri = ContentUris.withAppendedId(CONTENT_ID_URI_BASE, rowId);
			return noteUri;
		} else {
			throw new SQLException("Failed to insert row into " + TABLE_NAME
					+ " table.");
		}
	}

	/**
	 * Returns the number of rows changed; a null where applies values to every row.
	 */
	public int update(ContentValues values, String where, String[] whereArgs) {
		return mDB.update(TABLE_NAME, values, where, whereArgs);
	}

	/**
	 * Returns the number of rows removed; a null where deletes every row, the same as clearTable.
	 */
	public int delete(String where, String[] whereArgs) {
		return mDB.delete(TABLE_NAME, where, whereArgs);
	}
}
