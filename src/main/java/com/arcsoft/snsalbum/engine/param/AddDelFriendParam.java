package com.arcsoft.snsalbum.engine.param;

/**
 * This class has only String setters, so callers must convert int ids themselves.
 */
public class AddDelFriendParam extends CommonParam {
	
	private String userid,lists,clientversion,gmid;
	
	/**
	 * @return the clientversion
	 */
	public String getClientversion() {
		return clientversion;
	}
	/**
	 * @return the gmid
	 */
	public String getGmid() {
		return gmid;
	}
	/**
	 * @return the lists
	 */
	public String getLists() {
		return lists;
	}
	/**
	 * @return the userid
	 */
	public String getUserid() {
		return userid;
	}
	/**
	 * @param clientversion the clientversion to set
	 */
	public void setClientversion(String clientversion) {
		this.clientversion = clientversion;
	}
	/**
	 * @param gmid the gmid to set
	 */
	public void setGmid(String gmid) {
		this.gmid = gmid;
	}
	/**
	 * @param lists the lists to set
	 */
	public void setLists(String lists) {
		// lists is kept exactly as passed; this class has no URL encoding step.
		this.lists = lists;
	}
	/**
	 * @param userid the userid to set
	 */
	public void setUserid(String userid) {
		this.userid = userid;
	}
}
