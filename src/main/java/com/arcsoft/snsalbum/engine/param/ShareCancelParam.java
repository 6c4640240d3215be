/*
 * Holds clientversion, gmid, shareid and userid as strings, and shareid and userid also take ints,
 * which are stored as decimal text. No field is encoded.
 */
package com.arcsoft.snsalbum.engine.param;

public class ShareCancelParam extends CommonParam{
	private String clientversion;

	private String gmid;

	private String shareid;

	private String userid;

	public String getClientversion() {
		return clientversion;
	}

	public String getGmid() {
		return gmid;
	}

	public String getShareid() {
		return shareid;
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

	public void setShareid(String shareid) {
		this.shareid = shareid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
	
	/**
	 * 77 becomes "77", replacing whatever the String setter stored.
	 */
	public void setShareid(int _shareid) {
		this.shareid = Integer.toString(_shareid);
	}

	public void setUserid(int _userid) {
		this.userid = Integer.toString(_userid);
	}
}
