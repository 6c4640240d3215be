package com.arcsoft.snsalbum.engine.param;

import com.arcsoft.snsalbum.engine.Utils;

/**
 * 查找用户参数
 *
 */
public class FindWhipsParam extends CommonParam{
	
	/**
	 * Besides the paging fields, moreauthorinfo and size are sent. moreauthorinfo has only a
	 * String setter, while size also takes an int.
	 */
	private String userid, prexh, nextnum, name, moreauthorinfo, size,clientversion,gmid;
	
	/**
	 * Only name is encoded; the paging values, size and moreauthorinfo stay as set. Each call runs
	 * Utils.URLEncode on the current value, so call it once, after setName.
	 */
	public void URLEncode(){
		this.name =Utils.URLEncode(name);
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
	 * @return the moreauthorinfo
	 */
	public String getMoreAuthorInfo() {
		return moreauthorinfo;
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
	 * @return the size
	 */
	public String getSize() {
		return size;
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
	 * @param moreauthorinfo the moreauthorinfo to set
	 */
	public void setMoreAuthorInfo(String moreauthorinfo) {
		this.moreauthorinfo = moreauthorinfo;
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
		this.prexh = Integer.toString(prexh);
	}
	
	/**
	 * @param prexh the prexh to set
	 */
	public void setPrexh(String prexh) {
		this.prexh = prexh;
	}
	
	/**
	 * @param size the size to set
	 */
	public void setSize(int size) {
		// setSize(30) stores "30". A later setSize(String) replaces it.
		this.size = Integer.toString(size);
	}
	
	/**
	 * @param size the size to set
	 */
	public void setSize(String size) {
		this.size = size;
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
