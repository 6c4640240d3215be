/*
 * Holds the single, lazily created table object for the "album_stream" table; its private
 * constructor sets the inherited table name.
 */
package com.arcsoft.snsalbum.engine.database;

public class TableAlbumStream extends TableAlbumBase {
	
	private static TableAlbumStream mInstance = null;
	static final String TABLE_NAME = "album_stream";
	
	private TableAlbumStream() {
		super();
		mTableName = TABLE_NAME;
	}
	
	static final public TableAlbumStream Instance() {
		if (mInstance == null) {
			mInstance = new TableAlbumStream();
		}
		return mInstance;
	}
}
