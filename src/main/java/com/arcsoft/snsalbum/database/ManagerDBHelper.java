/*
 * Opens album_infos.db at schema version 33. Version changes are handled by wiping the data:
 * onCreate builds eleven tables through their adapters, and onUpgrade drops all of them before
 * calling onCreate again.
 */
package com.arcsoft.snsalbum.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.arcsoft.snsalbum.common.Config;

public class ManagerDBHelper extends SQLiteOpenHelper {

    private final static String LOG_TAG = ManagerDBHelper.class.getSimpleName();

    private final static String DB_NAME = "album_infos.db";
    /**
     * Raising this number makes the next open of an existing database run onUpgrade, which deletes
     * all stored rows in these tables.
     */
    private final static int DB_VERSION = 33;
    private Context mContext;

    public ManagerDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        new MediaImageDBAdapter(database).createTable();
        new CategoryDBAdapter(database).createTable();
        new TemplateDBAdapter(database).createTable();
        new TemplateResourceDBAdapter(database).createTable();
        new TemplateListDBAdapter(database).createTable();
        new ThemesListDBAdapter(database).createTable();
        new StyleDBAdapter(database).createTable();
        new LocalAlbumDBAdapter(database).createTable();
        new SharedBucketsIdDBAdapter(database).createTable();
        new MusicDBAdapter(database).createTable();
        new FileCacheDBAdapter(database).createTable();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        new MediaImageDBAdapter(db).dropTable();
        new CategoryDBAdapter(db).dropTable();
        new TemplateDBAdapter(db).dropTable();
        new TemplateResourceDBAdapter(db).dropTable();
        new TemplateListDBAdapter(db).dropTable();
        new ThemesListDBAdapter(db).dropTable();
        new StyleDBAdapter(db).dropTable();
        new LocalAlbumDBAdapter(db).dropTable();
        new SharedBucketsIdDBAdapter(db).dropTable();
        new MusicDBAdapter(db).dropTable();
        new FileCacheDBAdapter(db).dropTable();
        onCreate(db);
        Config.Instance().setInitFiles(false);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }
}
