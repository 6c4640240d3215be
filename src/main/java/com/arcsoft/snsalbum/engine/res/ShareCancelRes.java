/*
 * Holds the share ID and user ID from a cancel-share response as strings, with int getters that
 * parse them and return 0 on null or bad text.
 */
package com.arcsoft.snsalbum.engine.res;

public class ShareCancelRes extends CommonRes {
	private String shareid;
	private String userid;
	
	public int getIntShareid() {
		if (shareid != null) {
			try {
				return Integer.parseInt(shareid);
			} catch (NumberFormatException e) {}
		}
		return 0;
	}

	public int getIntUserid() {
		if (userid != null) {
			try {
				return Integer.parseInt(userid);
			} catch (NumberFormatException e) {}
		}
		return 0;
	}

	public String getShareid() {
		return shareid;
	}

	public String getUserid() {
		return userid;
	}



	/**
	 * Stores the user ID string unchanged; setUserid(int) below stores the decimal text of an int.
	 */
	public void serUserid(String userid) {
		this.userid = userid;
	}

	public void setShareid(int shareid) {
		this.shareid = Integer.toString(shareid);
	}

	public void setShareid(String shareid) {
		this.shareid = shareid;
	}
	
	public void setUserid(int userid) {
		this.userid = Integer.toString(userid);
	}
}
