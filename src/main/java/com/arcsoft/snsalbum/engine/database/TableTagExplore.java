/*
 * Holds the single, lazily created tag table object for "tag_explore", so all TableTagBase
 * operations act on that table.
 */
package com.arcsoft.snsalbum.engine.database;

public class TableTagExplore extends TableTagBase {
	
	private static TableTagExplore mInstance = null;
	static final String TABLE_NAME = "tag_explore";
	
	private TableTagExplore() {
		super();
		mTableName = TABLE_NAME;
	}
	
	static final public TableTagExplore Instance() {
		if (mInstance == null) {
			mInstance = new TableTagExplore();
		}
		return mInstance;
	}
}
