/*
 * Holds five request values as strings with a getter each; the int setter overloads store the
 * number's decimal text, so readers always get a String whatever form the caller passed.
 */
package com.arcsoft.snsalbum.engine.param;

public class GetSuggestListParam extends CommonParam {

	private String clientversion;
	private String gmid;
	private String nextnum;
	private String prexh;
	private String userid;
	
	public String getClientversion() {
		return clientversion;
	}

	public String getGmid() {
		return gmid;
	}
	
	public String getNextnum() {
		return nextnum;
	}

	public String getPrexh() {
		return prexh;
	}

	public String getUserid() {
		return userid;
	}

	public void setClientversion(String value) {
		clientversion = value;
	}

	public void setGmid(String value) {
		gmid = value;
	}
	
	/**
	 * No range check is made: 20 is stored as "20" and -1 as "-1", and both overloads overwrite
	 * the same field.
	 */
	public void setNextnum(int value) {
		nextnum = Integer.toString(value);
	}
	
	public void setNextnum(String nextnum) {
		this.nextnum = nextnum;
	}

	public void setPrexh(int value) {
		prexh = Integer.toString(value);
	}
	
	public void setPrexh(String prexh) {
		this.prexh = prexh;
	}

	public void setUserid(int value) {
		userid = Integer.toString(value);
	}
	
	public void setUserid(String value) {
		userid = value;
	}

}
