package com.arcsoft.snsalbum.engine.param;

/**
 * Every setter here takes only a String, so callers must convert numeric values such as size,
 * preshareid or nextnum, e.g. Integer.toString(20) gives "20".
 */
public class GetHotShareListParam extends CommonParam{
	
	private String userid, size, preshareid, nextnum, moreauthorinfo, clientversion,gmid;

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
	 * @return the nextnum
	 */
	public String getNextnum() {
		return nextnum;
	}

	/**
	 * @return the preshareid
	 */
	public String getPreshareid() {
		return preshareid;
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
		// moreauthorinfo is stored exactly as passed and read back through getMoreAuthorInfo.
		this.moreauthorinfo = moreauthorinfo;
	}

	/**
	 * @param nextnum the nextnum to set
	 */
	public void setNextnum(String nextnum) {
		this.nextnum = nextnum;
	}

	/**
	 * @param preshareid the preshareid to set
	 */
	public void setPreshareid(String preshareid) {
		this.preshareid = preshareid;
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
	public void setUserid(String userid) {
		this.userid = userid;
	}
}
