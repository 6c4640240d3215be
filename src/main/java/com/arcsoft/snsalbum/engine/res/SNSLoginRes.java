/*
 * Holds a social-network login response: two user IDs, tags and the first and tagged flags, all as
 * strings. The int getters parse the strings and the int setters store decimal text; this class
 * decodes no field.
 */
package com.arcsoft.snsalbum.engine.res;

public class SNSLoginRes extends CommonRes {
	private String userid;
	private String arcsoftuserid;
	private String tags;
	private String first; // If first equal to 1, to tell user to add SNS
	private String tagged; // If tagged equals to 1, to tell user to name friends
	
	public String getArcsoftuserid() {
		return arcsoftuserid;
	}

	public String getFirst() {
		return first;
	}

	/**
	 * Here the default is 0, as for userid, so "x" or null gives 0.
	 */
	public int getIntArcsoftuserid() {
		if (arcsoftuserid != null) {
			try {
				return Integer.parseInt(arcsoftuserid);
			} catch (NumberFormatException e) {}
		}
		return 0;
	}


	/**
	 * A null or non-numeric first yields 1 rather than 0, so an absent flag reads the same as "1".
	 */
	public int getIntFirst() {
		if (first != null) {
			try {
				return Integer.parseInt(first);
			} catch (NumberFormatException e) {}
		}
		return 1;
	}


	/**
	 * tagged follows the same default of 1.
	 */
	public int getIntTagged() {
		if (tagged != null) {
			try {
				return Integer.parseInt(tagged);
			} catch (NumberFormatException e) {}
		}
		return 1;
	}

	public int getIntUserid() {
		if (userid != null) {
			try {
				return Integer.parseInt(userid);
			} catch (NumberFormatException e) {}
		}
		return 0;
	}


	public String getTagged() {
		return tagged;
	}

	public String getTags() {
		return tags;
	}

	public String getUserid() {
		return userid;
	}


	public void setArcsoftuserid(int arcsoftuserid) {
		this.arcsoftuserid = Integer.toString(arcsoftuserid);
	}

	public void setArcsoftuserid(String arcsoftuserid) {
		this.arcsoftuserid = arcsoftuserid;
	}

	public void setFirst(int first) {
		this.first = Integer.toString(first);
	}

	public void setFirst(String first) {
		this.first = first;
	}

	public void setTagged(int tagged) {
		this.tagged = Integer.toString(tagged);
	}

	public void setTagged(String tagged) {
		this.tagged = tagged;
	}
	public void setTags(String tags) {
		this.tags = tags;
	}


	public void setUserid(int userid) {
		this.userid = Integer.toString(userid);
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
