/*
 * Plain holder for an image entry with two String fields, u and purpose, each read and written
 * through its own getter and setter with no parsing or decoding.
 */
package com.arcsoft.snsalbum.engine.data;

public class HeroImageInfo {
	
	/**
	 * url 
	 */
	private  String u;
	
	/**
	 * purpose
	 */
	private String purpose;
	
	public String getPurpose() {
		return purpose;
	}
	
	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}
	
	public String getU() {
		return u;
	}
	
	public void setU(String u) {
		this.u = u;
	}

}
