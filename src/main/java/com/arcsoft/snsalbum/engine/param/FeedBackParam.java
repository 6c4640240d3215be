package com.arcsoft.snsalbum.engine.param;

import com.arcsoft.snsalbum.engine.Utils;

/**
 * 用户反馈参数
 */
public class FeedBackParam extends CommonParam{
	
	/**
	 * userid takes an int or a String; the other fields take only Strings.
	 */
	private String userid,version, email, subject,contents,gmid;
	
	/**
	 * Encodes version, email, subject and contents; userid and gmid are left as set. Each call
	 * re-encodes the current values, so run it once, after all four setters. The getters return
	 * the encoded text afterwards.
	 */
	public void URLEncode(){
		this.version = Utils.URLEncode(version);
		this.email = Utils.URLEncode(email);
		this.subject = Utils.URLEncode(subject);
		this.contents = Utils.URLEncode(contents);
	}

	/**
	 * @return the contents
	 */
	public String getContents() {
		return contents;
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
	 * @return the subject
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * @return the userid
	 */
	public String getUserid() {
		return userid;
	}
	/**
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @param contents the contents to set
	 */
	public void setContents(String contents) {
		this.contents = contents;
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
	 * @param subject the subject to set
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * @param userid the userid to set
	 */
	public void setUserid(int userid) {
		// The int form stores decimal text, so setUserid(5) and setUserid("5") leave the same
		// value.
		this.userid = Integer.toString(userid);
	}

	/**
	 * @param userid the userid to set
	 */
	public void setUserid(String userid) {
		this.userid = userid;
	}
	
	/**
	 * @param version the version to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}

}
