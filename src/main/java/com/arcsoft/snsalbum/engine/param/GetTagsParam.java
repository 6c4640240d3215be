/*
 * Holds eight request values for a tag listing as strings, with one getter each. Six of them, all
 * except clientversion and gmid, also accept an int, which is turned into its decimal text before
 * it is stored.
 */
package com.arcsoft.snsalbum.engine.param;

public class GetTagsParam extends CommonParam {

	private String clientversion;
	private String gmid;
	private String hottag;
	private String nextnum;
	private String prexh;
	private String recommendedtag;
	private String size;
	private String userid;

	public String getClientVersion() {
		return clientversion;
	}

	public String getGmid() {
		return gmid;
	}

	public String getHotTag() {
		return hottag;
	}

	public String getNextnum() {
		return nextnum;
	}

	public String getPrexh() {
		return prexh;
	}

	public String getRecommendedTag() {
		return recommendedtag;
	}

	public String getSize() {
		return size;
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

	/**
	 * Integer.toString stores 1 as "1" and 0 as "0". The String overload stores its argument as
	 * given, null included, without parsing it.
	 */
	public void setHotTag(int value) {
		hottag = Integer.toString(value);
	}

	public void setHotTag(String value) {
		hottag = value;
	}

	public void setNextnum(int value) {
		nextnum = Integer.toString(value);
	}

	public void setNextnum(String value) {
		nextnum = value;
	}

	public void setPrexh(int value) {
		prexh = Integer.toString(value);
	}

	public void setPrexh(String value) {
		prexh = value;
	}

	/**
	 * A call to either overload replaces the earlier value, and nothing in this class links this
	 * field to hottag.
	 */
	public void setRecommendedTag(int value) {
		recommendedtag = Integer.toString(value);
	}

	public void setRecommendedTag(String value) {
		recommendedtag = value;
	}

	public void setSize(int value) {
		size = Integer.toString(value);
	}

	public void setSize(String value) {
		size = value;
	}

	public void setUserid(int value) {
		userid = Integer.toString(value);
	}

	public void setUserid(String value) {
		userid = value;
	}

}
