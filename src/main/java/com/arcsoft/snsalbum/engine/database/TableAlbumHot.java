/*
 * Holds the single, lazily created table object for the "album_hot" table; its private constructor
 * sets the inherited table name.
 */
package com.arcsoft.snsalbum.engine.database;

public class TableAlbumHot extends TableAlbumBase {

	private static TableAlbumHot mInstance = null;
	static final String TABLE_NAME = "album_hot";
	
	private TableAlbumHot() {
		super();
		mTableName = TABLE_NAME;
	}
	
	static final public TableAlbumHot Instance() {
		if (mInstance == null) {
			mInstance = new TableAlbumHot();
		}
		return mInstance;
	}
}
