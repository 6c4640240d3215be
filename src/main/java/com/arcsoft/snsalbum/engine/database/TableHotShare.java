/*
 * Holds the single, lazily created table object for the "hot_share" table; its private constructor
 * sets the inherited table name.
 */
package com.arcsoft.snsalbum.engine.database;

public class TableHotShare extends TableAlbumBase {
	
	private static TableHotShare mInstance = null;
	static final String TABLE_NAME = "hot_share";
	
	private TableHotShare() {
		super();
		mTableName = TABLE_NAME;
	}
	
	static final public TableHotShare Instance() {
		if (mInstance == null) {
			mInstance = new TableHotShare();
		}
		return mInstance;
	}
}
