/*
 * Holds the single, lazily created table object for the "album_user_like" table; its private
 * constructor sets the inherited table name.
 */
package com.arcsoft.snsalbum.engine.database;

public class TableAlbumUserLike extends TableAlbumBase {
	
	private static TableAlbumUserLike mInstance = null;
	static final String TABLE_NAME = "album_user_like";
	
	private TableAlbumUserLike() {
		super();
		mTableName = TABLE_NAME;
	}

	static final public TableAlbumUserLike Instance() {
		if (mInstance == null) {
			mInstance = new TableAlbumUserLike();
		}
		return mInstance;
	}

}
