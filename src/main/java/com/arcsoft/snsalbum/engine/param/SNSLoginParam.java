/*
 * Holds the values for a sign-in through another network as strings: token and token_secret, the
 * profile fields, source, gmid and userid. The userid and source fields also accept ints, stored
 * as decimal text. URLEncode rewrites firstname, lastname, email, title and myimage in place. The
 * token fields, sex, source, gmid and userid keep their raw values, so set everything first and
 * then call URLEncode once.
 */
package com.arcsoft.snsalbum.engine.param;

import com.arcsoft.snsalbum.engine.Utils;

public class SNSLoginParam extends CommonParam{
	private String clientversion;

	private String email;

	private String firstname;

	private String gmid;

	private String lastname;
	
	private String myimage;
	
	private String sex;

	private String source;

	private String title;

	private String token;
	
	/**
	 * This field is read and written through getTokenSecret and setTokenSecret, not under its own
	 * name.
	 */
	private String token_secret;

	private String userid;

	public String getClientversion() {
		return clientversion;
	}

	public String getEmail() {
		return email;
	}

	public String getFirstname() {
		return firstname;
	}

	public String getGmid() {
		return gmid;
	}

	public String getLastname() {
		return lastname;
	}
	
	public String getMyimage() {
		return myimage;
	}
	
	public String getSex() {
		return sex;
	}

	public String getSource() {
		return source;
	}

	public String getTitle() {
		return title;
	}

	public String getToken() {
		return token;
	}
	
	public String getTokenSecret() {
		return token_secret;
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

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public void setGmid(String gmid) {
		this.gmid = gmid;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}
	
	public void setMyimage(String myimage) {
		this.myimage = myimage;
	}
	
	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setTokenSecret(String token_secret) {
		this.token_secret = token_secret;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
	
	public void setUserid(int nUserid) {
		userid = Integer.toString(nUserid);
	}

	/**
	 * Stores the int as text, so 3 becomes "3", and getSource then returns that string. The String
	 * overload writes the same field, so the last call wins.
	 */
	public void setSource(int nSource) {
		source = Integer.toString(nSource);
	}

	
	
	/**
	 * Each listed field is replaced by Utils.URLEncode of its current value. Calling this again
	 * runs the converted text through a second time.
	 */
	public void URLEncode(){
		firstname = Utils.URLEncode(firstname);
		lastname = Utils.URLEncode(lastname);
		email = Utils.URLEncode(email);
		title = Utils.URLEncode(title);
		myimage = Utils.URLEncode(myimage);
	}
	
}
