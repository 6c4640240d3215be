/*
 * Holds seven request values for a tag-based list call, all kept as strings. Every field except
 * clientversion and gmid also has an int setter that stores Integer.toString of the number, so
 * either form ends up as the same text.
 */
package com.arcsoft.snsalbum.engine.param;

public class GetTagWhipsParam extends CommonParam {

	private String clientversion;
	private String gmid;
	private String nextnum;
	private String preshareid;
	private String size;
	/**
	 * Fields start null and stay null until a setter runs, and the getters hand that null back
	 * unchanged.
	 */
	private String tagsid;
	private String userid;

	public String getClientVersion() {
		return clientversion;
	}

	public String getGmid() {
		return gmid;
	}

	public String getNextnum() {
		return nextnum;
	}

	public String getPreShareid() {
		return preshareid;
	}

	public String getSize() {
		return size;
	}

	public String getTagsid() {
		return tagsid;
	}

	public String getUserid() {
		return userid;
	}

	public void setClientVersion(String value) {
		clientversion = value;
	}

	public void setGmid(String value) {
		gmid = value;
	}

	public void setNextnum(int value) {
		nextnum = Integer.toString(value);
	}

	public void setNextnum(String value) {
		nextnum = value;
	}

	public void setPreShareid(int value) {
		preshareid = Integer.toString(value);
	}

	public void setPreShareid(String value) {
		preshareid = value;
	}

	/**
	 * An int of 0 becomes "0" rather than an absent value, so a size set this way is never null.
	 */
	public void setSize(int value) {
		size = Integer.toString(value);
	}

	public void setSize(String value) {
		size = value;
	}

	public void setTagsid(int value) {
		tagsid = Integer.toString(value);
	}

	public void setTagsid(String value) {
		tagsid = value;
	}

	public void setUserid(int value) {
		userid = Integer.toString(value);
	}

	public void setUserid(String value) {
		userid = value;
	}

}
