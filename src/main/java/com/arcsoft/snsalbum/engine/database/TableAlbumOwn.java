/*
 * Holds the single, lazily created table object for the "album_own" table; its private constructor
 * sets the inherited table name.
 */
package com.arcsoft.snsalbum.engine.database;

public class TableAlbumOwn extends TableAlbumBase {
	
	private static TableAlbumOwn mInstance = null;
	static final String TABLE_NAME = "album_own";
	
	private TableAlbumOwn() {
		super();
		mTableName = TABLE_NAME;
	}
	
	static final public TableAlbumOwn Instance() {
		if (mInstance == null) {
			mInstance = new TableAlbumOwn();
		}
		return mInstance;
	}
}
