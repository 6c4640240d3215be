/*
 * Holds the user ID returned after saving tags, as a string with an int getter that yields 0 when
 * it is null or unparsable.
 */
package com.arcsoft.snsalbum.engine.res;

public class SaveTagsRes extends CommonRes {
	private String userid; // User ID

	public int getIntUserid() {
		if (userid != null) {
			try {
				return Integer.parseInt(userid);
			} catch (NumberFormatException e) {}
		}
		return 0;
	}


	public String getUserid() {
		return userid;
	}


	public void setUserid(int userid) {
		this.userid = Integer.toString(userid);
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
