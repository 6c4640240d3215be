package com.arcsoft.snsalbum.engine.param;

import com.arcsoft.snsalbum.engine.Utils;

/**
 * 通过email查找好友参数
 *
 */
public class FindByEmailParam extends CommonParam{
	
	private String userid,emaillist,clientversion,gmid;
	
	/**
	 * The whole emaillist string is passed to Utils.URLEncode as one value. A second call feeds
	 * the encoded text back in, so call it once, after setEmail.
	 */
	public void URLEncode(){
		this.emaillist = Utils.URLEncode(emaillist);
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
	 * @return the email
	 */
	public String getEmail() {
		// Despite its name, this returns emaillist, the same field that setEmail writes and
		// URLEncode rewrites.
		return emaillist;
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
	 * @param email the email to set
	 */
	public void setEmail(String emaillist) {
		this.emaillist = emaillist;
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
