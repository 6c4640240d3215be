package com.arcsoft.snsalbum.engine.param;

import com.arcsoft.snsalbum.engine.Utils;

/**
 * 通过name查找好友参数
 *
 */
public class FindByNameParam extends CommonParam{
	
	/**
	 * userid, prexh and nextnum take an int or a String. name and the version fields take only
	 * Strings.
	 */
	private String userid, prexh, nextnum, name, clientversion,gmid;
	
	/**
	 * Only name is encoded; prexh and nextnum stay as set. Calling again passes the
	 * already-encoded name back through Utils.URLEncode, so call it once, after setName.
	 */
	public void URLEncode(){
		this.name = Utils.URLEncode(name);
	}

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
	 * @return the name
	 */
	public String getName() {
		return name;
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
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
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
		// prexh and nextnum are stored as decimal text, so setPrexh(0) keeps "0" rather than
		// leaving the field null.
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
