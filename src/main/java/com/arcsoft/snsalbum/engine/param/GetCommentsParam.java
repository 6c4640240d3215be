package com.arcsoft.snsalbum.engine.param;

/**
 * Request fields for reading a share's comments. Every value is a String and stays null until set.
 */
public class GetCommentsParam extends CommonParam{
	
	private String userid,shareid,precommentid,nextnum,clientversion,gmid;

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
	 * @return the precommentid
	 */
	public String getPrecommentid() {
		return precommentid;
	}

	/**
	 * @return the shareid
	 */
	public String getShareid() {
		return shareid;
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
		// setNextnum(10) stores "10". The String overload stores its argument unchanged, null
		// included.
		this.nextnum = Integer.toString(nextnum);
	}
	
	/**
	 * @param nextnum the nextnum to set
	 */
	public void setNextnum(String nextnum) {
		this.nextnum = nextnum;
	}

	/**
	 * @param precommentid the precommentid to set
	 */
	public void setPrecommentid(int precommentid) {
		// setPrecommentid(0) stores "0", which differs from never setting the field, since that
		// leaves it null.
		this.precommentid = Integer.toString(precommentid);
	}
	
	/**
	 * @param precommentid the precommentid to set
	 */
	public void setPrecommentid(String precommentid) {
		this.precommentid = precommentid;
	}

	/**
	 * @param shareid the shareid to set
	 */
	public void setShareid(int shareid) {
		this.shareid = Integer.toString(shareid);
	}
	
	/**
	 * @param shareid the shareid to set
	 */
	public void setShareid(String shareid) {
		this.shareid = shareid;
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
