/*
 * Wraps a caller-supplied SQLiteDatabase to create, drop, empty and edit the category table, whose
 * rows hold an id, name, title and sort value. Each row method works on the same held handle, so
 * createTable must have run on that database before query, insert, update or delete can find the
 * table, and insert returns a content URI built from the new row id.
 */
package com.arcsoft.snsalbum.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CategoryDBAdapter {
    
    private static final String TABLE_NAME="category";//种类表
    
    public static final String KEY_ROWID="_id";            	//种类表 key ：主键(列名)
    public static final String KEY_ID="id";            			//种类表 key ：ID
    public static final String KEY_NAME="name";                 //种类表 key :种类名称
    public static final String KEY_TITLE="title";               //种类表 key :种类的标题
    public static final String KEY_SORT="sort";                 //种类表 key :排序关键字
    
    public static final String PATH_CATEGORY="category";
    public static final String PATH_CATEGORY_ID="category/id/";
    
    public static final Uri CONTENT_URI=Uri.parse("content://com.arcsoft.provider.snsalbum/"+PATH_CATEGORY);//种类表URI
    /**
     * Parsed from the bare path, so this URI has no scheme or authority, unlike CONTENT_URI.
     */
    public static final Uri CONTENT_URI_MATCHER=Uri.parse(PATH_CATEGORY);//种类表URI(UriMatcher方式)
    public static final Uri CONTENT_ID_URI_BASE=Uri.parse("content://com.arcsoft.provider.snsalbum/"+PATH_CATEGORY_ID);
    
    /**
     * Fixed projection: query returns these five columns in this order whatever the caller
     * selects.
     */
    private static final String[] Columns=new String[]{KEY_ROWID,KEY_ID,KEY_NAME,KEY_TITLE,KEY_SORT};

    private final SQLiteDatabase mDB;

    public CategoryDBAdapter(SQLiteDatabase db){
        mDB=db;
    }

    public void createTable(){
        // Has no IF NOT EXISTS, so execSQL throws SQLException if the table is already there; call
        // dropTable first to rebuild it.
        mDB.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                + KEY_ROWID + " INTEGER PRIMARY KEY,"
                + KEY_ID + " INTEGER,"
                + KEY_NAME + " TEXT,"
                + KEY_TITLE + " TEXT,"
                + KEY_SORT + " INTEGER"
                + ");");
    }

    public void dropTable(){
        mDB.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    public void clearTable(){
        // A null where clause deletes every row but keeps the table and its schema.
        mDB.delete(TABLE_NAME,null,null);
    }

    public Cursor query(String selection,String[] selectionArgs,String sortOrder){
        // Null selection returns all rows; null sortOrder leaves row order to SQLite.
        return mDB.query(TABLE_NAME, Columns, selection, selectionArgs, null, null, sortOrder);
    }

    public Uri insert(ContentValues initialValues){
        ContentValues values;
        // Copies the caller's values so the insert works on its own instance; a null argument
        // becomes an empty set of values.
        if (initialValues != null){
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }
        
        long rowId=mDB.insert(TABLE_NAME,null,values);
        if (rowId > 0){
            Uri noteUri = ContentUris.withAppendedId(CONTENT_ID_URI_BASE, rowId);
            return noteUri;
        }
        throw new SQLException("Failed to insert row into " + TABLE_NAME + " table.");
    }
    
    public int update(ContentValues values,String where,String[] whereArgs){
    	// Returns how many rows matched where and were changed; a null where updates every row.
    	int count=mDB.update(TABLE_NAME, values, where, whereArgs);
    	return count;
    }

    public int delete(String where,String[] whereArgs){
    	// Returns the number of rows removed.
    	int count=mDB.delete(TABLE_NAME,where,whereArgs);
    	return count;
    }
}
