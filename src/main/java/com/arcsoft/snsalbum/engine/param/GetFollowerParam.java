package com.arcsoft.snsalbum.engine.param;

/**
 * Request fields for a follower list. type, targetid, prexh, nextnum and userid each take an int
 * or a String and hold it as text.
 */
public class GetFollowerParam extends CommonParam{
	
	private String userid,type,targetid,prexh,nextnum,clientversion,gmid;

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
	 * @return the targetid
	 */
	public String getTargetid() {
		return targetid;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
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
		this.prexh = Integer.toString(prexh);
	}

	/**
	 * @param prexh the prexh to set
	 */
	public void setPrexh(String prexh) {
		this.prexh = prexh;
	}

	/**
	 * @param targetid the targetid to set
	 */
	public void setTargetid(int targetid) {
		// targetid is a separate field from userid, so setting one never changes the other.
		this.targetid = Integer.toString(targetid);
	}

	/**
	 * @param targetid the targetid to set
	 */
	public void setTargetid(String targetid) {
		this.targetid = targetid;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		// setType(2) stores "2", and the getter hands back that String.
		this.type = Integer.toString(type);
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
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
