/*
 * Holds clientversion, gmid, lists and userid as strings behind plain accessors. Nothing is
 * encoded here, so lists is returned just as it was set.
 */
package com.arcsoft.snsalbum.engine.param;

public class SaveTagsParam extends CommonParam{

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
	 * Stores userid as decimal text, so 8 becomes "8", replacing any previous value.
	 */
	public void setUserid(int _userid) {
		userid = Integer.toString(_userid);
	}

}
