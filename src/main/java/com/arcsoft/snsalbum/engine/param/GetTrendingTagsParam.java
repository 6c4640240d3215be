/*
 * Holds five request values as strings for a trending-tags call. Nextnum, prexh and userid each
 * take an int or a String, while clientversion and gmid take only a String.
 */
package com.arcsoft.snsalbum.engine.param;

public class GetTrendingTagsParam extends CommonParam{
    private String gmid;        // Variable for "gmid"
    private String userid;      // Variable for "userid"
    private String nextnum;     // Variable for "nextnum"
    private String clientversion;

    private String prexh;

	public String getClientVersion() {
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
	
	public void setClientVersion(String clientversion) {
		this.clientversion = clientversion;
	}

	public void setGmid(String gmid) {
		this.gmid = gmid;
	}

	/**
	 * The int form stores decimal text, so 30 becomes "30". Both overloads write the same field,
	 * so the last call wins.
	 */
	public void setNextnum(int value) {
		this.nextnum = Integer.toString(value);
	}
	
	public void setNextnum(String nextnum) {
		this.nextnum = nextnum;
	}

	public void setPrexh(int value) {
		this.prexh = Integer.toString(value);
	}
	
	public void setPrexh(String prexh) {
		this.prexh = prexh;
	}

	public void setUserid(int value) {
		this.userid = Integer.toString(value);
	}

    public void setUserid(String userid) {
		this.userid = userid;
	}

}
