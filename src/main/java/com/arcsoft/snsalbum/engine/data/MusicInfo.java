/*
 * Holds one music track entry: thumbnail link, name, link, author, category id and an xh value,
 * all as Strings. Int setters write decimal text, and getIntXh and getIntCatid parse it back with
 * 0 for null or bad input. URLDecode rewrites only musicname and author.
 */
package com.arcsoft.snsalbum.engine.data;

import com.arcsoft.snsalbum.engine.Utils;

public class MusicInfo {
	
	private String xh;
	
	/**
	 * music thumb url
	 */
	private String thumburl;
	
	/**
	 * music name
	 */
	private String musicname;
	
	/**
	 * url
	 */
	private String url;
	
	/**
	 * author
	 */
	private String author;
	
	/**
	 * category id
	 */
	private String catid;

	public String getXh() {
		return xh;
	}

	public void setXh(String xh) {
		this.xh = xh;
	}
	
	public void setXh(int xh) {
		this.xh = Integer.toString(xh);
	}

	public String getThumburl() {
		return thumburl;
	}

	public void setThumburl(String thumburl) {
		this.thumburl = thumburl;
	}

	public String getMusicname() {
		return musicname;
	}

	public void setMusicname(String musicname) {
		this.musicname = musicname;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCatid() {
		return catid;
	}

	public void setCatid(String catid) {
		this.catid = catid;
	}
	
	public void setCatid(int catid) {
		this.catid = Integer.toString(catid);
	}
	
	/**
	 * Parses xh; "5" gives 5, while null or "five" gives 0.
	 */
	public int getIntXh() {
    	int num = 0;
    	if (null != xh) {
    		try {
    			num = Integer.parseInt(xh);
    		} catch (NumberFormatException e) {
    		}
    	}
    	return num;
    }
	
	/**
	 * "3" gives 3 and null gives 0, so a 0 result cannot tell category 0 from a missing one.
	 */
	public int getIntCatid() {
    	int num = 0;
    	if (null != catid) {
    		try {
    			num = Integer.parseInt(catid);
    		} catch (NumberFormatException e) {
    		}
    	}
    	return num;
    }
	
	/**
	 * The links and ids are not decoded here, only the two display texts.
	 */
	public void URLDecode () {
		this.musicname = Utils.URLDecode(this.musicname);
		this.author = Utils.URLDecode(this.author);
	}
}
