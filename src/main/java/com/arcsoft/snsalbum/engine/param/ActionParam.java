package com.arcsoft.snsalbum.engine.param;

/**
 * Request fields for an action on a share. Every value is held as a String and stays null until
 * one of its setters runs.
 */
public class ActionParam extends CommonParam{
	
	private String userid,shareid,flag,clientversion,gmid;

	/**
	 * @return the clientversion
	 */
	public String getClientversion() {
		return clientversion;
	}

	/**
	 * @return the flag
	 */
	public String getFlag() {
		return flag;
	}

	/**
	 * @return the gmid
	 */
	public String getGmid() {
		return gmid;
	}

	/**
	 * @return the shareid
	 */
	public String getShareid() {
		return shareid;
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
	 * @param flag the flag to set
	 */
	public void setFlag(int flag) {
		// The int overload stores the decimal text, so setFlag(1) keeps "1" and setFlag(-1) keeps
		// "-1". Both overloads write the same field, so the last call wins.
		this.flag = Integer.toString(flag);
	}

	/**
	 * @param flag the flag to set
	 */
	public void setFlag(String flag) {
		this.flag = flag;
	}

	/**
	 * @param gmid the gmid to set
	 */
	public void setGmid(String gmid) {
		this.gmid = gmid;
	}

	/**
	 * @param shareid the shareid to set
	 */
	public void setShareid(int shareid) {
		this.shareid = Integer.toString(shareid);
	}

	/**
	 * @param shareid the shareid to set
	 */
	public void setShareid(String shareid) {
		this.shareid = shareid;
	}

	/**
	 * @param userid the userid to set
	 */
	public void setUserid(int userid) {
		this.userid = Integer.toString(userid);
	}
	
	/**
	 * @param userid the userid to set
	 */
	public void setUserid(String userid) {
		this.userid = userid;
	}
}
