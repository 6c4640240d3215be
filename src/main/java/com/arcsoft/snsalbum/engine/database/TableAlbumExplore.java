/*
 * Holds the single, lazily created table object for the "album_explore" table; its private
 * constructor sets the inherited table name.
 */
package com.arcsoft.snsalbum.engine.database;

public class TableAlbumExplore extends TableAlbumBase {
	
	private static TableAlbumExplore mInstance = null;
	static final String TABLE_NAME = "album_explore";

	private TableAlbumExplore() {
		super();
		mTableName = TABLE_NAME;
	}
	
	static final public TableAlbumExplore Instance() {
		if (mInstance == null) {
			mInstance = new TableAlbumExplore();
		}
		return mInstance;
	}
}
