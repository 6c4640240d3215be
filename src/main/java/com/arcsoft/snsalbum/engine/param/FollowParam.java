package com.arcsoft.snsalbum.engine.param;

/**
 * 关注参数
 *
 */
public class FollowParam extends CommonParam{
	
	/**
	 * Request fields for following. flag, userid and friendid each accept an int or a String and
	 * hold it as text.
	 */
	private String flag, userid, friendid,clientversion,gmid;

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
	 * @return the friendid
	 */
	public String getFriendid() {
		return friendid;
	}

	/**
	 * @return the gmid
	 */
	public String getGmid() {
		return gmid;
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
		// setFlag(1) stores "1". A later setFlag(String) call replaces it, since both overloads
		// share one field.
		this.flag = Integer.toString(flag);
	}
	
	/**
	 * @param flag the flag to set
	 */
	public void setFlag(String flag) {
		this.flag = flag;
	}

	/**
	 * @param friendid the friendid to set
	 */
	public void setFriendid(int friendid) {
		this.friendid = Integer.toString(friendid);
	}
	
	/**
	 * @param friendid the friendid to set
	 */
	public void setFriendid(String friendid) {
		this.friendid = friendid;
	}
	
	/**
	 * @param gmid the gmid to set
	 */
	public void setGmid(String gmid) {
		this.gmid = gmid;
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
