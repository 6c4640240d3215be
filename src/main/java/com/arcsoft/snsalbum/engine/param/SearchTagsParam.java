/*
 * Holds the tag search values as strings, and nextnum, prexh and userid also accept ints stored as
 * decimal text. No field is encoded, so each getter returns exactly what its setter stored.
 */
package com.arcsoft.snsalbum.engine.param;

public class SearchTagsParam extends CommonParam{

	private String clientversion;

	private String gmid;

	private String lists;

	private String nextnum;
	
	private String prexh;

	private String userid;

	/**
	 * The accessor pair is spelled getClientVersion and setClientVersion here, while the field
	 * itself is clientversion.
	 */
	public String getClientVersion() {
		return clientversion;
	}

	public String getGmid() {
		return gmid;
	}

	public String getLists() {
		return lists;
	}

	public String getNextnum() {
		return nextnum;
	}

	public String getPrexh() {
		return prexh;
	}

	public String getUserid() {
		return userid;
	}

	public void setClientVersion(String clientVersion) {
		this.clientversion = clientVersion;
	}

	public void setGmid(String gmid) {
		this.gmid = gmid;
	}

	public void setLists(String lists) {
		this.lists = lists;
	}

	public void setNextnum(String nextnum) {
		this.nextnum = nextnum;
	}
	
	/**
	 * setNextnum(20) stores "20". The int and String setters write the same field, so whichever
	 * runs last decides the value.
	 */
	public void setNextnum(int _nextnum) {
		this.nextnum = Integer.toString(_nextnum);
	}

	public void setPrexh(String prexh) {
		this.prexh = prexh;
	}
	
	/**
	 * The same conversion applies to prexh, so setPrexh(0) stores "0".
	 */
	public void setPrexh(int _prexh) {
		this.prexh = Integer.toString(_prexh);
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
	
	public void setUserid(int _userid) {
		this.userid = Integer.toString(_userid);
	}

}
