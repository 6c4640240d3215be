package com.arcsoft.snsalbum.engine.param;

/**
 * Stream-list request values. Every setter here takes only a String, so numeric values must be
 * converted by the caller before being set.
 */
public class GetStreamListParam extends CommonParam {
	
	private String clientversion;		// Variable for 'clientversion'
	private String gmid;		// Variable for 'gmid'
	private String nextnum;		// Variable for 'nextnum'
	private String preshareid;		// Variable for 'preshareid'
	private String size;		// Variable for 'size'
	private String userid;		// Variable for 'userid'
	/**
	 * The three switch4 fields are reached through getFollowing/setFollowing,
	 * getFriends/setFriends and getInterests/setInterests; no accessor name contains switch4.
	 */
	private String switch4following;		// Variable for 'switch4following'
	private String switch4friends;		// Variable for 'switch4friends'
	private String switch4interests;		// Variable for 'switch4interests'

	/**
	 * Get the value of the clientversion.
	 * 
	 * @return String
	 */
	public String getClientversion() {
		return clientversion;
	}

	/**
	 * Get the value of the following.
	 * 
	 * @return String
	 */
	public String getFollowing() {
		return switch4following;
	}
	
	/**
	 * Get the value of the friends.
	 * 
	 * @return String
	 */
	public String getFriends() {
		return switch4friends;
	}

	/**
	 * Get the value of the gmid.
	 * 
	 * @return String
	 */
	public String getGmid() {
		return gmid;
	}
	
	/**
	 * Get the value of the interests.
	 * 
	 * @return String
	 */
	public String getInterests() {
		return switch4interests;
	}

	/**
	 * Get the value of the nextnum.
	 * 
	 * @return String
	 */
	public String getNextnum() {
		return nextnum;
	}

	/**
	 * Get the value of the preshareid.
	 * 
	 * @return String
	 */
	public String getPreshareid() {
		return preshareid;
	}

	/**
	 * Get the value of the size.
	 * 
	 * @return String
	 */
	public String getSize() {
		return size;
	}

	/**
	 * Get the value of the userid.
	 * 
	 * @return String
	 */
	public String getUserid() {
		return userid;
	}

	/**
	 * @param value
	 *            String
	 */
	public void setClientversion(String value) {
		clientversion = value;
	}

	/**
	 * @param value
	 *            String
	 */
	public void setFollowing(String value) {
		// The value is stored as given with no check, so null or an empty string is kept.
		switch4following = value;
	}
	
	/**
	 * @param value
	 *            String
	 */
	public void setFriends(String value) {
		switch4friends = value;
	}

	/**
	 * @param value
	 *            String
	 */
	public void setGmid(String value) {
		gmid = value;
	}
	
	/**
	 * @param value
	 *            String
	 */
	public void setInterests(String value) {
		switch4interests = value;
	}

	/**
	 * @param value
	 *            String
	 */
	public void setNextnum(String value) {
		nextnum = value;
	}

	/**
	 * @param value
	 *            String
	 */
	public void setPreshareid(String value) {
		preshareid = value;
	}

	/**
	 * @param value
	 *            String
	 */
	public void setSize(String value) {
		size = value;
	}

	/**
	 * @param value
	 *            String
	 */
	public void setUserid(String value) {
		userid = value;
	}

}
