/*
 * Holds only the user id of a filtered-tags result as a string, offering it raw or parsed to int,
 * where null or non-numeric text yields 0.
 */
package com.arcsoft.snsalbum.engine.res;

public class FilteredTagsRes extends CommonRes {
	private String userid;

	public int getIntUserid() {
		int ret = 0;
		if (userid != null)
			try {
				ret = Integer.parseInt(userid);
			} catch (NumberFormatException e) {
			}
		return ret;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(int value) {
		this.userid = Integer.toString(value);
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
