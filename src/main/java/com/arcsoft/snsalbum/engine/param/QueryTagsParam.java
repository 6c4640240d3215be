/*
 * Holds clientversion, gmid, lists and userid as strings behind plain accessors. There is no
 * encoding step, so lists is returned exactly as it was set.
 */
package com.arcsoft.snsalbum.engine.param;

public class QueryTagsParam extends CommonParam{

	private String clientversion;

	private String gmid;

	private String lists;

	
	private String userid;

	
	public String getClientversion() {
		return clientversion;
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

	public void setGmid(String gmid) {
		this.gmid = gmid;
	}

	public void setLists(String lists) {
		this.lists = lists;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
	
	/**
	 * Converts the int to decimal text, so 42 becomes "42", and overwrites any earlier userid.
	 */
	public void setUserid(int _userid)
	{
		userid = Integer.toString(_userid);
	}

}
