/*
 * Holds the share and user ids returned for an action, kept as the strings they arrive as and
 * offered either raw or parsed to int.
 */
package com.arcsoft.snsalbum.engine.res;

public class ActionRes extends CommonRes {

	private String shareid;
	private String userid;

	/**
	 * Parses shareid and returns 0 when it is null or not a valid int, e.g. "42" gives 42 while
	 * "4x2" or "3000000000" gives 0.
	 */
	public int getIntShareid() {
		int ret = 0;
		if (shareid != null)
			try {
				ret = Integer.parseInt(shareid);
			} catch (NumberFormatException e) {
			}
		return ret;
	}

	public int getIntUserid() {
		int ret = 0;
		if (userid != null)
			try {
				ret = Integer.parseInt(userid);
			} catch (NumberFormatException e) {
			}
		return ret;
	}

	public String getShareid() {
		return shareid;
	}

	public String getUserid() {
		return userid;
	}

	public void setShareid(int value) {
		this.shareid = Integer.toString(value);
	}

	public void setShareid(String shareid) {
		this.shareid = shareid;
	}

	public void setUserid(int value) {
		this.userid = Integer.toString(value);
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
