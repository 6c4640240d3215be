/*
 * Holds a follow result's friend count and user id as strings. Each has an int getter that falls
 * back to 0 and an int setter that stores the decimal form.
 */
package com.arcsoft.snsalbum.engine.res;

public class FollowRes extends CommonRes {

	private String friendscount;
	private String userid;

	public String getFriendscount() {
		return friendscount;
	}

	/**
	 * For example "12" gives 12, while null, "" or "12.0" gives 0.
	 */
	public int getIntFriendscount() {
		int ret = 0;
		if (friendscount != null)
			try {
				ret = Integer.parseInt(friendscount);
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

	public String getUserid() {
		return userid;
	}

	public void setFriendscount(int value) {
		this.friendscount = Integer.toString(value);
	}

	public void setFriendscount(String friendscount) {
		this.friendscount = friendscount;
	}

	public void setUserid(int value) {
		this.userid = Integer.toString(value);
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
