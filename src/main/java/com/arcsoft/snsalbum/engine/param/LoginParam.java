/*
 * Holds the login values as strings behind plain getters and setters, and userid can also be given
 * as an int, which is stored as decimal text. URLEncode rewrites only email in place. Call it
 * after every setter, because a later setEmail would put raw text back.
 */
package com.arcsoft.snsalbum.engine.param;

import com.arcsoft.snsalbum.engine.Utils;

public class LoginParam extends CommonParam{
	private String clientversion;

	private String email;

	private String gmid;

	private String password;

	private String userid;
	
	private String verify;

	public String getEmail() {
		return email;
	}

	public String getGmid() {
		return gmid;
	}

	public String getPassword() {
		return password;
	}

	public String getUserid() {
		return userid;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setGmid(String gmid) {
		this.gmid = gmid;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getClientversion() {
		return clientversion;
	}

	public void setClientversion(String clientversion) {
		this.clientversion = clientversion;
	}

	/**
	 * Each call passes the current email through Utils.URLEncode again, so a second call converts
	 * text that was already converted.
	 */
	public void URLEncode(){
		email = Utils.URLEncode(email);
	}
	public String getVerify() {
		return verify;
	}

	public void setVerify(String verify) {
		this.verify = verify;
	}

	/**
	 * Stores decimal text: 1234 becomes "1234" and -7 becomes "-7". It replaces whatever the
	 * String overload set before.
	 */
	public void setUserid(int nUserid) {
		userid = Integer.toString(nUserid);
	}
}
