/*
 * Holds a music item's id, URL and MD5; URLDecode decodes the URL and MD5 in place but leaves
 * musicID as stored.
 */
package com.arcsoft.snsalbum.engine.res;

import com.arcsoft.snsalbum.engine.Utils;

public class GetMusicByIDRes extends CommonRes {

	private String url;
	private String md5;
	private String musicID;

	@Override
	public void URLDecode() {
		url = Utils.URLDecode(url);
		md5 = Utils.URLDecode(md5);
	}

	public String getMd5() {
		return md5;
	}

	public String getMusicID() {
		return musicID;
	}

	public String getUrl() {
		return url;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	/**
	 * Stores the id as its decimal string, e.g. 9 becomes "9"; there is no int getter to read it
	 * back as a number.
	 */
	public void setMusicID(int value) {
		this.musicID = Integer.toString(value);
	}

	public void setMusicID(String musicID) {
		this.musicID = musicID;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
