package com.arcsoft.snsalbum.engine.param;

import com.arcsoft.snsalbum.engine.Utils;

/**
 * Request fields for posting a comment. All values are Strings and stay null until set.
 */
public class CommentParam extends CommonParam{
	
	private String userid, shareid,nickname,email,issubscribe,comment,parentcommentid,clientversion,gmid;
	
	/**
	 * Only nickname, email and comment go through Utils.URLEncode; the ids, issubscribe,
	 * clientversion and gmid go out as set. Each call encodes the current values again, so call it
	 * once, after every setter for those three fields. A later setter replaces the encoded value
	 * with raw text.
	 */
	public void URLEncode(){
		this.nickname = Utils.URLEncode(nickname);
		this.email = Utils.URLEncode(email);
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
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}
	
	/**
	 * @return the gmid
	 */
	public String getGmid() {
		return gmid;
	}
	
	/**
	 * @return the issubscribe
	 */
	public String getIssubscribe() {
		return issubscribe;
	}
	
	
	/**
	 * @return the nickname
	 */
	public String getNickname() {
		return nickname;
	}
	
	/**
	 * @return the parentcommentid
	 */
	public String getParentcommentid() {
		return parentcommentid;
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
	 * @param comment the comment to set
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	/**
	 * @param email the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}
	
	/**
	 * @param gmid the gmid to set
	 */
	public void setGmid(String gmid) {
		this.gmid = gmid;
	}
	
	/**
	 * @param issubscribe the issubscribe to set
	 */
	public void setIssubscribe(String issubscribe) {
		this.issubscribe = issubscribe;
	}
	
	/**
	 * @param nickname the nickname to set
	 */
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	/**
	 * @param parentcommentid the parentcommentid to set
	 */
	public void setParentcommentid(int parentcommentid) {
		// setParentcommentid(0) stores "0". The field stays null only if neither overload is
		// called.
		this.parentcommentid = Integer.toString(parentcommentid);
	}
	
	/**
	 * @param parentcommentid the parentcommentid to set
	 */
	public void setParentcommentid(String parentcommentid) {
		this.parentcommentid = parentcommentid;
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
