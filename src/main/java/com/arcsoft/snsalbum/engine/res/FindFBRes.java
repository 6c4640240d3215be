/*
 * Adds an authid to the fields and FriendsInfo list inherited from FindRes, stored as a string and
 * parsed on demand with 0 for null or non-numeric values.
 */
package com.arcsoft.snsalbum.engine.res;

public class FindFBRes extends FindRes {

	private String authid;

	public String getAuthid() {
		return authid;
	}

	public int getIntAuthid() {
		int ret = 0;
		if (authid != null)
			try {
				ret = Integer.parseInt(authid);
			} catch (NumberFormatException e) {
			}
		return ret;
	}

	public void setAuthid(int value) {
		this.authid = Integer.toString(value);
	}

	public void setAuthid(String authid) {
		this.authid = authid;
	}

}
