package com.arcsoft.snsalbum.engine.param;

import com.arcsoft.snsalbum.engine.Utils;

/**
 * 转发参数
 *
 */
public class ForwardParam extends CommonParam{
	
	/**
	 * Request fields for forwarding a share. shareid and userid take an int or a String, while
	 * towhere and comment take only Strings.
	 */
	private String userid,shareid,towhere,comment,clientversion,gmid;
	
	/**
	 * Rewrites both fields from their current values, and a later setter would overwrite the
	 * result. Call it once, after setTowhere and setComment.
	 */
	public void URLEncode(){
		this.towhere = Utils.URLEncode(towhere);
		this.comment = Utils.URLEncode(comment);
	}

	/**
	 * @return the clientversion
	 */
	public String getClientversion() {
		return clientversion;
	}

	/**
	 * @return the comment
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * @return the gmid
	 */
	public String getGmid() {
		return gmid;
	}

	/**
	 * @return the shareid
	 */
	public String getShareid() {
		return shareid;
	}

	/**
	 * @return the towhere
	 */
	public String getTowhere() {
		return towhere;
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
	 * @param comment the comment to set
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * @param gmid the gmid to set
	 */
	public void setGmid(String gmid) {
		this.gmid = gmid;
	}

	/**
	 * @param shareid the shareid to set
	 */
	public void setShareid(int shareid) {
		// setShareid(42) stores "42".
		this.shareid = Integer.toString(shareid);
	}
	
	/**
	 * @param shareid the shareid to set
	 */
	public void setShareid(String shareid) {
		this.shareid = shareid;
	}

	/**
	 * @param towhere the towhere to set
	 */
	public void setTowhere(String towhere) {
		this.towhere = towhere;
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
