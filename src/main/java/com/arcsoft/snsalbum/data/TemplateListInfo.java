/*
 * Holds the six column values in private fields that only getters expose, so each stays at Java's
 * default of 0 or null.
 */
package com.arcsoft.snsalbum.data;

/**
 * One row of the templatelist table (id, guid, name, musicid, url, md5), which
 * AlbumDataHelper.insertTemplateList stores. Nothing in the app fills one yet, so only the
 * getters that the table writer reads exist.
 */
public class TemplateListInfo {
	private int mId;
	private String mGuid;
	private String mName;
	private int mMusicId;
	private String mUrl;
	private String mMD5;

	public int getId() {
		return mId;
	}

	public String getGuid() {
		return mGuid;
	}

	public String getName() {
		return mName;
	}

	public int getMusicId() {
		return mMusicId;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getMD5() {
		return mMD5;
	}
}
