/*
 * Holds the app key, device ID and language that each parameter class here inherits alongside its
 * own request fields.
 */
package com.arcsoft.snsalbum.engine.param;

public class CommonParam {
	
	private String appkey;
	
	private String udid;
	
	/**
	 * Defaults to "cs" until setLan replaces it, even with null.
	 */
	private String lan = "cs";
	
	public String getAppkey() {
		return appkey;
	}
	
	public String getLan() {
		return lan;
	}
	
	public String getUDID() {
		return udid;
	}
	
	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}
	
	public void setLan(String lan) {
		this.lan = lan;
	}
	
	public void setUDID(String udid) {
		this.udid = udid;
	}
}
