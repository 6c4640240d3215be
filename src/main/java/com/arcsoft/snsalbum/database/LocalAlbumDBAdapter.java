/*
 * Maps the local_albums SQLite table. It creates and drops the table, runs query, insert, update
 * and delete against one SQLiteDatabase handed in by the caller, and turns cursor rows into
 * FindWhipsInfo or LocalAlbumInfo objects. The KEY_ constants are the shared contract:
 * createTable, the COLUMNS projection used by query, and both formatters all refer to them. The
 * formatters look each column up by name, so a column that is absent or null simply leaves the
 * target object's default value in place. ManagerDBHelper builds this adapter around the database
 * it receives in order to create or drop the table.
 */
package com.arcsoft.snsalbum.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.arcsoft.snsalbum.data.LocalAlbumInfo;
import com.arcsoft.snsalbum.engine.data.FindWhipsInfo;
import com.arcsoft.snsalbum.engine.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state beyond the database handle, so an instance is cheap and can be created per call,
 * as ManagerDBHelper does.
 */
public class LocalAlbumDBAdapter {

    private final static String LOG_TAG = LocalAlbumDBAdapter.class.getSimpleName();

    public final static String PATH_LOCALALBUM = "localalbum";
    /**
     * The trailing slash lets ContentUris.withAppendedId add the row id as the last segment.
     */
    public final static String PATH_LOCALALBUM_ID = "localalbum/id/";
    public static final Uri CONTENT_URI = Uri.parse("content://com.arcsoft.provider.snsalbum/" + PATH_LOCALALBUM);
    /**
     * A relative Uri holding only the path "localalbum", without scheme or authority.
     */
    public static final Uri CONTENT_URI_MATCHER = Uri.parse(PATH_LOCALALBUM);
    public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://com.arcsoft.provider.snsalbum/" + PATH_LOCALALBUM_ID);

    /**
     * Declared INTEGER PRIMARY KEY in createTable, so SQLite makes it an alias of the rowid, and
     * the id returned by insert is this column's value.
     */
    public static final String KEY_ROWID = "_id";
    public static final String KEY_ID = "id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_CREATEDATE = "create_date";
    public static final String KEY_UPLOADDATE = "upload_date";
    public static final String KEY_PAGECOUNT = "page_count";
    public static final String KEY_SHAREURL = "share_url";
    public static final String KEY_LOCALTHUMBPATH = "local_thumb_path";
    public static final String KEY_WHIPSTREAM = "whipstream";
    public static final String KEY_FACEBOOK = "facebook";
    public static final String KEY_TWITTER = "twitter";
    public static final String KEY_SINA = "sina";
    public static final String KEY_TENCENT = "tencent";
    public static final String KEY_QZONE = "qzone";
    public static final String KEY_RENREN = "renren";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_EMAILADDRESS = "email_address";
    public static final String KEY_TELENUMBER = "tele_number";
    public static final String KEY_TELECONTENT = "sms_content";
    public static final String KEY_USERID = "user_id";
    public static final String KEY_HOST = "host";
    public static final String KEY_NAME = "name";
    public static final String KEY_AUTHOR = "author";
    public static final String KEY_INNERPAGECOUNT = "inner_page_count";
    public static final String KEY_PRODUCTID = "product_id";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_PRJUID = "prjuid";
    public static final String KEY_TGUID = "tguid";
    public static final String KEY_CONTACTINFO = "contact_info";
    public static final String KEY_TEMPPATH = "temp_path";
    public static final String KEY_LOCALFILEPATH = "local_file_path";
    public static final String KEY_MID = "mid";
    public static final String KEY_RESOLUTION = "resolution";
    public static final String KEY_BUTTERFLY = "butterfly";
    public static final String KEY_FAILED = "failed";
    public static final String KEY_PAUSED = "paused";
    public static final String KEY_SHARED = "shared";
    public static final String KEY_DELETED = "deleted";
    public static final String KEY_MAKEFILE_SUCCESSED = "makefile_successed";
    public static final String KEY_PERCENTAGE = "percentage";
    public static final String KEY_RECORDING = "recording";
    public static final String KEY_BACKGROUNDMUSIC = "background_music";
    public static final String KEY_SHARETAG = "share_tag";
    public static final String KEY_FRIENDS = "toFriends";

    /**
     * The projection used by query, listing the same columns as createTable. A new column must be
     * added in both places, or query will not return it and the formatters will skip it.
     */
    private static final String[] COLUMNS = new String[] {
            KEY_ROWID, KEY_ID, KEY_TITLE, KEY_DESCRIPTION, KEY_CREATEDATE, KEY_UPLOADDATE, KEY_PAGECOUNT, 
            KEY_SHAREURL, KEY_LOCALTHUMBPATH, KEY_WHIPSTREAM, KEY_FACEBOOK, KEY_TWITTER, KEY_SINA, KEY_TENCENT,
            KEY_QZONE, KEY_RENREN, KEY_EMAIL, KEY_EMAILADDRESS, KEY_TELENUMBER, KEY_TELECONTENT, KEY_USERID,
            KEY_HOST, KEY_NAME, KEY_AUTHOR, KEY_INNERPAGECOUNT, KEY_PRODUCTID, KEY_TOKEN, KEY_PRJUID,
            KEY_TGUID, KEY_CONTACTINFO, KEY_TEMPPATH, KEY_LOCALFILEPATH, KEY_MID, KEY_RESOLUTION, KEY_BUTTERFLY, KEY_FAILED, 
            KEY_PAUSED, KEY_SHARED, KEY_DELETED, KEY_MAKEFILE_SUCCESSED, KEY_PERCENTAGE, KEY_RECORDING,
            KEY_BACKGROUNDMUSIC, KEY_SHARETAG, KEY_FRIENDS
    };

    private static final String TABLE_NAME = "local_albums";

    /**
     * Owned by the caller. The adapter never opens or closes it.
     */
    private final SQLiteDatabase mDB;

    public LocalAlbumDBAdapter(SQLiteDatabase database) {
        mDB = database;
    }

    /**
     * Plain CREATE TABLE without IF NOT EXISTS, so this fails if the table is already there. It is
     * meant to run on a fresh database or right after dropTable. Any schema change here only
     * reaches existing installs through ManagerDBHelper's version-driven drop and recreate.
     */
    public void createTable() {
        mDB.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                + KEY_ROWID + " INTEGER PRIMARY KEY,"
                + KEY_ID + " INTEGER,"
                + KEY_TITLE + " TEXT,"
                + KEY_DESCRIPTION + " TEXT,"
                + KEY_CREATEDATE + " TEXT,"
                + KEY_UPLOADDATE + " INTEGER,"
                + KEY_PAGECOUNT + " INTEGER,"
                + KEY_SHAREURL + " TEXT,"
                + KEY_LOCALTHUMBPATH + " TEXT,"
                + KEY_WHIPSTREAM + " INTEGER,"
                + KEY_FACEBOOK + " INTEGER,"
                + KEY_TWITTER + " INTEGER,"
                + KEY_SINA + " INTEGER,"
                + KEY_TENCENT + " INTEGER,"
                + KEY_QZONE + " INTEGER,"
                + KEY_RENREN + " INTEGER,"
                + KEY_EMAIL + " INTEGER,"
                + KEY_EMAILADDRESS + " TEXT,"
                + KEY_TELENUMBER + " TEXT,"
                + KEY_TELECONTENT + " TEXT,"
                + KEY_USERID + " INTEGER,"
                + KEY_HOST + " TEXT,"
                + KEY_NAME + " TEXT,"
                + KEY_AUTHOR + " TEXT,"
                + KEY_INNERPAGECOUNT + " INTEGER,"
                + KEY_PRODUCTID + " INTEGER,"
                + KEY_TOKEN + " TEXT,"
                + KEY_PRJUID + " TEXT,"
                + KEY_TGUID + " TEXT,"
                + KEY_CONTACTINFO + " TEXT,"
                + KEY_TEMPPATH + " TEXT,"
                + KEY_LOCALFILEPATH + " TEXT,"
                + KEY_MID + " INTEGER, "
                + KEY_RESOLUTION + " INTEGER," // Resolution
                + KEY_BUTTERFLY + " INTEGER, " // Is butterfly
                + KEY_FAILED + " INTEGER,"
                + KEY_PAUSED + " INTEGER,"
                + KEY_SHARED + " INTEGER,"
                + KEY_DELETED + " INTEGER,"
                + KEY_MAKEFILE_SUCCESSED + " INTEGER,"
                + KEY_PERCENTAGE + " INTEGER,"
                + KEY_RECORDING + " TEXT,"
                + KEY_BACKGROUNDMUSIC + " TEXT,"
                + KEY_SHARETAG + " TEXT,"
                + KEY_FRIENDS + " TEXT"
                + ");");
    }

    /**
     * IF EXISTS makes this a no-op rather than an error when the table is absent, so onUpgrade can
     * call it whatever the old schema held.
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
     * Always projects the full COLUMNS set. selection and selectionArgs follow SQLiteDatabase
     * rules, with ? placeholders filled in order. The caller owns the returned cursor and must
     * close it, which formatAlbums does for its input.
     */
    public Cursor query(String selection, String[] selectionArgs, String orderBy) {
        return mDB.query(TABLE_NAME, COLUMNS, selection, selectionArgs, null, null, orderBy);
    }

    /**
     * Inserts one row, forcing the five status flags to false whatever the caller passed. It
     * returns the row's content Uri and throws SQLException if SQLite reports failure.
     */
    public Uri insert(ContentValues values) {
        ContentValues contentValues;
        if (values != null) {
            // Copying keeps the flag overrides below from changing the caller's ContentValues. A
            // null argument gives a row that holds only the flags.
            contentValues = new ContentValues(values);
        } else {
            contentValues = new ContentValues();
        }
        // These puts overwrite any caller-supplied values. Stored as INTEGER, false becomes 0, so
        // a new row always reads back as not failed, paused, shared, deleted or finished.
        contentValues.put(KEY_FAILED, false);
        contentValues.put(KEY_PAUSED, false);
        contentValues.put(KEY_SHARED, false);
        contentValues.put(KEY_DELETED, false);
        contentValues.put(KEY_MAKEFILE_SUCCESSED, false);
        long rowID = mDB.insert(TABLE_NAME, null, contentValues);
        // SQLiteDatabase.insert returns -1 on error. Because _id is the rowid, a successful insert
        // gives a positive id.
        if (rowID > 0) {
            Uri uri = ContentUris.withAppendedId(CONTENT_ID_URI_BASE, rowID);
            return uri;
        }
        throw new SQLException("Failed to insert row into " + TABLE_NAME + " table.");
    }

    /**
     * Returns the number of rows changed. A null selection updates every row.
     */
    public int update(ContentValues values, String selection, String[] selectionArgs) {
        return mDB.update(TABLE_NAME, values, selection, selectionArgs);
    }

    /**
     * Returns the number of rows removed. A null selection removes every row, the same as
     * clearTable.
     */
    public int delete(String selection, String[] selectionArgs) {
        return mDB.delete(TABLE_NAME, selection, selectionArgs);
    }

    /**
     * Converts every remaining row into a FindWhipsInfo and always closes the cursor, even on an
     * error. It returns null only for a null cursor. An empty cursor gives an empty list.
     */
    public static List<FindWhipsInfo> formatAlbums(ContentResolver cr, Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        List<FindWhipsInfo> albums = new ArrayList<FindWhipsInfo>();
        try {
            // moveToNext starts from the cursor's current position, so rows the caller has already
            // moved past are not included. If cr is null, formatAlbum returns null for each row
            // and those nulls are added to the list.
            while (cursor.moveToNext()) {
                FindWhipsInfo album = formatAlbum(cr, cursor);
                albums.add(album);
            }
        } catch (Exception e) {
            // On any exception the rows converted so far are returned, so the caller may get a
            // partial list with no other sign of failure.
            LogUtils.e(LOG_TAG, e.getMessage());
            return albums;
        } finally {
            // Runs after both the normal return and the early return in the catch, so the cursor
            // never outlives this call.
            cursor.close();
        }
        return albums;
    }

    /**
     * Reads only the current row and does not move the cursor. It returns null when either
     * argument is null.
     */
    public static FindWhipsInfo formatAlbum(ContentResolver cr, Cursor cursor) {

        if (cr == null || cursor == null) {
            return null;
        }
        FindWhipsInfo album = new FindWhipsInfo();
        int index = -1;
        // Shareid
        index = cursor.getColumnIndex(KEY_ID);
        // Every field below follows this same guard: an index of -1 means the cursor's projection
        // lacks the column, and a SQL NULL leaves the FindWhipsInfo default. The integer id is
        // read as text, so a stored 42 becomes "42".
        if (index != -1 && !cursor.isNull(index)) {
            album.setShareid(cursor.getString(index));
        }
        // Title
        index = cursor.getColumnIndex(KEY_TITLE);
        if (index != -1 && !cursor.isNull(index)) {
            album.setTitle(cursor.getString(index));
        }
        // Content
        index = cursor.getColumnIndex(KEY_DESCRIPTION);
        if (index != -1 && !cursor.isNull(index)) {
            album.setContent(cursor.getString(index));
        }
        // Date
        index = cursor.getColumnIndex(KEY_CREATEDATE);
        if (index != -1 && !cursor.isNull(index)) {
            album.setDate(cursor.getString(index));
        }
        // View num
        album.setViewNum(0);
        // Like num
        album.setLikeNum(0);
        // Comment num
        album.setCommentNum(0);
        // The view, like and comment counts above are always 0 for these rows because the table
        // has no such columns. The local flag marks the object as coming from this table.
        album.setLocaled(true);

        // Page count
        index = cursor.getColumnIndex(KEY_INNERPAGECOUNT);
        if (index != -1 && !cursor.isNull(index)) {
            // The page count comes from inner_page_count, not from the page_count column.
            album.setPageCount(cursor.getInt(index));
        }
        // Local Thumbnail path
        index = cursor.getColumnIndex(KEY_LOCALTHUMBPATH);
        if (index != -1 && !cursor.isNull(index)) {
            String thumbPath = cursor.getString(index);
            album.setLocalThumbPath(thumbPath);
        }
        // Failed
        index = cursor.getColumnIndex(KEY_FAILED);
        if (index != -1 && !cursor.isNull(index)) {
            // Only exactly 1 counts as true. A stored 0, 2 or -1 all give false.
            album.setFailed(cursor.getInt(index) == 1);
        }
        // Butterfly
        index = cursor.getColumnIndex(KEY_BUTTERFLY);
        if (index != -1 && !cursor.isNull(index)) {
            album.setButterfly(cursor.getInt(index) == 1);
        }
        // User id
        index = cursor.getColumnIndex(KEY_USERID);
        if (index != -1 && !cursor.isNull(index)) {
            album.setUserid(cursor.getInt(index));
        }
        // User name
        index = cursor.getColumnIndex(KEY_AUTHOR);
        if (index != -1 && !cursor.isNull(index)) {
            album.setUserName(cursor.getString(index));
        }
        // Background music
        index = cursor.getColumnIndex(KEY_BACKGROUNDMUSIC);
        if (index != -1 && !cursor.isNull(index)) {
            album.setMusic(cursor.getString(index));
        }
        // Share to whip stream
        index = cursor.getColumnIndex(KEY_WHIPSTREAM);
        if (index != -1 && !cursor.isNull(index)) {
            // Read as text, not compared with 1, so a stored integer 1 reaches setPublic as "1".
            album.setPublic(cursor.getString(index));
        }

        return album;
    }

    /**
     * Builds a LocalAlbumInfo from the cursor's current row without moving it. The caller must
     * position the cursor first. It returns null only for a null cursor, and it does not close the
     * cursor.
     */
    public static LocalAlbumInfo formatLocalAlbumInfo(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        LocalAlbumInfo info = new LocalAlbumInfo();
        int index = -1;
        // Id
        index = cursor.getColumnIndex(KEY_ID);
        // Unlike formatAlbum, which reads this column as text, the id is read here as an int.
        if (index != -1 && !cursor.isNull(index)) {
            info.setId(cursor.getInt(index));
        }

        index = cursor.getColumnIndex(KEY_TITLE);
        if (index != -1 && !cursor.isNull(index)) {
            info.setTitle(cursor.getString(index));
        }

        index = cursor.getColumnIndex(KEY_DESCRIPTION);
        if (index != -1 && !cursor.isNull(index)) {
            info.setDescription(cursor.getString(index));
        }

        index = cursor.getColumnIndex(KEY_CREATEDATE);
        if (index != -1 && !cursor.isNull(index)) {
            info.setCreateDate(cursor.getString(index));
        }

        index = cursor.getColumnIndex(KEY_UPLOADDATE);
        if (index != -1 && !cursor.isNull(index)) {
            info.setUploadDate(cursor.getInt(index));
        }

        index = cursor.getColumnIndex(KEY_SHAREURL);
        if (index != -1 && !cursor.isNull(index)) {
            info.setShareUrl(cursor.getString(index));
        }

        index = cursor.getColumnIndex(KEY_LOCALTHUMBPATH);
        if (index != -1 && !cursor.isNull(index)) {
            info.setLocalThumbPath(cursor.getString(index));
        }

        index = cursor.getColumnIndex(KEY_WHIPSTREAM);
        if (index != -1 && !cursor.isNull(index)) {
            // Each sharing target below uses the same rule: only a stored 1 sets the flag, and any
            // other value or a NULL leaves it false or at its default.
            info.setShareToWhipStream(cursor.getInt(index) == 1);
        }

        index = cursor.getColumnIndex(KEY_FACEBOOK);
        if (index != -1 && !cursor.isNull(index)) {
            info.setShareToFacebook(cursor.getInt(index) == 1);
        }

        index = cursor.getColumnIndex(KEY_TWITTER);
        if (index != -1 && !cursor.isNull(index)) {
            info.setShareToTwitter(cursor.getInt(index) == 1);
        }

        index = cursor.getColumnIndex(KEY_SINA);
        if (index != -1 && !cursor.isNull(index)) {
            info.setShareToSina(cursor.getInt(index) == 1);
        }

        index = cursor.getColumnIndex(KEY_QZONE);
        if (index != -1 && !cursor.isNull(index)) {
            info.setShareToQzone(cursor.getInt(index) == 1);
        }

        index = cursor.getColumnIndex(KEY_TENCENT);
        if (index != -1 && !cursor.isNull(index)) {
            info.setShareToTencent(cursor.getInt(index) == 1);
        }

        index = cursor.getColumnIndex(KEY_RENREN);
        if (index != -1 && !cursor.isNull(index)) {
            info.setShareToRenren(cursor.getInt(index) == 1);
        }

        index = cursor.getColumnIndex(KEY_EMAIL);
        if (index != -1 && !cursor.isNull(index)) {
            info.setSendByEmail(cursor.getInt(index) == 1);
        }

        index = cursor.getColumnIndex(KEY_EMAILADDRESS);
        if (index != -1 && !cursor.isNull(index)) {
            info.setEmailAddress(cursor.getString(index));
        }

        index = cursor.getColumnIndex(KEY_TELENUMBER);
        if (index != -1 && !cursor.isNull(index)) {
            // tele_number is passed whole to setSmsNumbers as one string.
            info.setSmsNumbers(cursor.getString(index));
        }

        index = cursor.getColumnIndex(KEY_TELECONTENT);
        if (index != -1 && !cursor.isNull(index)) {
            info.setSmsContent(cursor.getString(index));
        }

        index = cursor.getColumnIndex(KEY_USERID);
        if (index != -1 && !cursor.isNull(index)) {
            info.setUserId(cursor.getInt(index));
        }

        index = cursor.getColumnIndex(KEY_HOST);
        if (index != -1 && !cursor.isNull(index)) {
            info.setHost(cursor.getString(index));
        }

        index = cursor.getColumnIndex(KEY_NAME);
        if (index != -1 && !cursor.isNull(index)) {
            info.setName(cursor.getString(index));
        }

        index = cursor.getColumnIndex(KEY_AUTHOR);
        if (index != -1 && !cursor.isNull(index)) {
            info.setAuthor(cursor.getString(index));
        }

        index = cursor.getColumnIndex(KEY_INNERPAGECOUNT);
        if (index != -1 && !cursor.isNull(index)) {
            info.setInnerPageCount(cursor.getInt(index));
        }

        index = cursor.getColumnIndex(KEY_PRODUCTID);
        if (index != -1 && !cursor.isNull(index)) {
            info.setProductId(cursor.getInt(index));
        }

        index = cursor.getColumnIndex(KEY_TOKEN);
        if (index != -1 && !cursor.isNull(index)) {
            info.setToken(cursor.getString(index));
        }

        index = cursor.getColumnIndex(KEY_PRJUID);
        if (index != -1 && !cursor.isNull(index)) {
            info.setPrjuid(cursor.getString(index));
        }

        index = cursor.getColumnIndex(KEY_TGUID);
        if (index != -1 && !cursor.isNull(index)) {
            info.setTguid(cursor.getString(index));
        }

        index = cursor.getColumnIndex(KEY_CONTACTINFO);
        if (index != -1 && !cursor.isNull(index)) {
            info.setContactInfo(cursor.getString(index));
        }

        index = cursor.getColumnIndex(KEY_TEMPPATH);
        if (index != -1 && !cursor.isNull(index)) {
            info.setTempPath(cursor.getString(index));
        }

        index = cursor.getColumnIndex(KEY_LOCALFILEPATH);
        if (index != -1 && !cursor.isNull(index)) {
            info.setLocalFilePath(cursor.getString(index));
        }
        // MID
        index = cursor.getColumnIndex(KEY_MID);
        if (index != -1 && !cursor.isNull(index)) {
            info.setMID(cursor.getInt(index));
        }
        // Resolution
        index = cursor.getColumnIndex(KEY_RESOLUTION);
        if (index != -1 && !cursor.isNull(index)) {
            info.setResolution(cursor.getInt(index));
        }
        // Recording
        index = cursor.getColumnIndex(KEY_RECORDING);
        if (index != -1 && !cursor.isNull(index)) {
            info.setRecording(cursor.getString(index));
        }
        // Background music.
        index = cursor.getColumnIndex(KEY_BACKGROUNDMUSIC);
        if (index != -1 && !cursor.isNull(index)) {
            info.setBackgroundMusic(cursor.getString(index));
        }

        // Is butterfly.
        index = cursor.getColumnIndex(KEY_BUTTERFLY);
        if (index != -1 && !cursor.isNull(index)) {
            // Here butterfly is read as text, whereas formatAlbum reads the same column as an int
            // and tests it against 1.
            info.setButterfly(cursor.getString(index));
        }

        // Tags
        index = cursor.getColumnIndex(KEY_SHARETAG);
        if (index != -1 && !cursor.isNull(index)) {
            info.setTag(cursor.getString(index));
        }
        // Share to friends
        index = cursor.getColumnIndex(KEY_FRIENDS);
        if (index != -1 && !cursor.isNull(index)) {
            // Read as an int and tested against 1, even though createTable declares this column
            // TEXT. SQLite converts a stored "1" to 1 for getInt.
            info.setToFriend(cursor.getInt(index) == 1);
        }

        // Fields with no matching column keep the defaults of LocalAlbumInfo. page_count and the
        // five status flags set by insert are never copied here.
        return info;
    }
}
