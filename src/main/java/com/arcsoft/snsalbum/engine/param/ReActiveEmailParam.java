/*
 * Holds clientversion, email, gmid and userid as strings, and userid may be given as an int and
 * stored as its decimal text. URLEncode rewrites only email in place, so it should run once, after
 * setEmail.
 */
package com.arcsoft.snsalbum.engine.param;

import com.arcsoft.snsalbum.engine.Utils;

public class ReActiveEmailParam extends CommonParam{
	private String clientversion;

	private String email;

	private String gmid;

	
	private String userid;

	public String getClientversion() {
		return clientversion;
	}

	public String getEmail() {
		return email;
	}

	
	public String getGmid() {
		return gmid;
	}

	public String getUserid() {
		return userid;
	}

	public void setClientversion(String clientversion) {
		this.clientversion = clientversion;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	
	public void setGmid(String gmid) {
		this.gmid = gmid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
	
	public void setUserid(int _userid)
	{
		userid = Integer.toString(_userid);
	}
	
	/**
	 * A second call feeds the already converted email through Utils.URLEncode again. The gmid and
	 * userid fields are never touched.
	 */
	public void URLEncode(){
		email = Utils.URLEncode(email);
	}
}
