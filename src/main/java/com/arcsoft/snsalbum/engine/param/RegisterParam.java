/*
 * Holds the registration values as strings, with int and boolean overloads that turn userid and
 * subscribe into text. The boolean setter stores subscribe as "1" or "0", and getBooleanSubscribe
 * reads it back as a boolean, tolerating text that is missing or not numeric. URLEncode converts
 * email, firstname and lastname in place, and password, gmid and the rest stay as set.
 */
package com.arcsoft.snsalbum.engine.param;

import com.arcsoft.snsalbum.engine.Utils;

public class RegisterParam extends CommonParam{
	
	private String clientversion;

	private String email;

	private String firstname;

	private String gmid;

	private String lastname;

	private String password;

	private String subscribe;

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

	public String getPassword() {
		return password;
	}
	
	public String getSubscribe() {
		return subscribe;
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

	public void setPassword(String password) {
		this.password = password;
	}
	
	public void setSubscribe(String subscribe) {
		this.subscribe = subscribe;
	}

	/**
	 * true stores "1" and false stores "0", and getBooleanSubscribe maps each back to the same
	 * boolean.
	 */
	public void setSubscribe(boolean subscribe) {
		this.subscribe = Integer.toString((subscribe)?1:0);
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
	/**
	 * Run this after the setters: a name or email set later keeps its raw text, and a second call
	 * converts the converted text again.
	 */
	public void URLEncode(){
		email = Utils.URLEncode(email);
		firstname =  Utils.URLEncode(firstname);
		lastname =  Utils.URLEncode(lastname);
		
	}
	
	public void setUserid(int nUserid) {
		userid = Integer.toString(nUserid);
	}

	/**
	 * Returns false when subscribe is null, is not a whole number in int range (the
	 * NumberFormatException is swallowed), or is "0". Any other integer, such as "1" or "-2",
	 * gives true.
	 */
	public boolean getBooleanSubscribe()
	{
		boolean ret=false;
		if (subscribe != null)
		{
			try
			{
				int n = Integer.parseInt(subscribe); 
				ret = (n==0)?false: true;
			}
			catch(NumberFormatException e) 
			{
				
			}
		}
		return ret;
	}
}
