package com.arcsoft.snsalbum.engine.param;

/**
 * 获取好友参数
 *
 */
public class GetFriendsParam extends CommonParam{
	
	/**
	 * Request fields for a friend list. userid, prexh and nextnum take an int or a String, and the
	 * int form keeps its decimal text.
	 */
	private String userid, prexh, nextnum,clientversion,gmid;

	/**
	 * @return the clientversion
	 */
	public String getClientversion() {
		return clientversion;
	}

	/**
	 * @return the gmid
	 */
	public String getGmid() {
		return gmid;
	}

	/**
	 * @return the nextnum
	 */
	public String getNextnum() {
		return nextnum;
	}

	/**
	 * @return the prexh
	 */
	public String getPrexh() {
		return prexh;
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
	 * @param gmid the gmid to set
	 */
	public void setGmid(String gmid) {
		this.gmid = gmid;
	}

	/**
	 * @param nextnum the nextnum to set
	 */
	public void setNextnum(int nextnum) {
		this.nextnum = Integer.toString(nextnum);
	}

	/**
	 * @param nextnum the nextnum to set
	 */
	public void setNextnum(String nextnum) {
		this.nextnum = nextnum;
	}

	/**
	 * @param prexh the prexh to set
	 */
	public void setPrexh(int prexh) {
		// setPrexh(100) stores "100". A following setPrexh(String) call replaces it.
		this.prexh = Integer.toString(prexh);
	}

	/**
	 * @param prexh the prexh to set
	 */
	public void setPrexh(String prexh) {
		this.prexh = prexh;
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
