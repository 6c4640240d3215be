/*
 * Holds clientversion, flag, gmid, lists and userid as strings, and flag and userid may also be
 * given as ints and stored as decimal text. No encoding is applied to any field.
 */
package com.arcsoft.snsalbum.engine.param;

public class SubscribeTagsParam extends CommonParam{
	
	private String clientversion;

	private String flag;

	private String gmid;

	private String lists;

	private String userid;

	public String getClientversion() {
		return clientversion;
	}

	public String getFlag() {
		return flag;
	}

	public String getGmid() {
		return gmid;
	}

	public String getLists() {
		return lists;
	}

	public String getUserid() {
		return userid;
	}

	public void setClientversion(String clientversion) {
		this.clientversion = clientversion;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setGmid(String gmid) {
		this.gmid = gmid;
	}

	public void setLists(String lists) {
		this.lists = lists;
	}

	
	public void setUserid(String userid) {
		this.userid = userid;
	}
	
	public void setUserid(int _userid) {
		this.userid = Integer.toString(_userid);
	}
	
	/**
	 * setFlag(1) stores "1" and setFlag(0) stores "0". getFlag returns that text, not an int.
	 */
	public void setFlag(int _flag) {
		this.flag = Integer.toString(_flag);
	}
}
