/*
 * Holds a login response as strings: the user's ID, email, names, icon URL, sex, tags and the
 * first and tagged flags. URLDecode rewrites email, firstname and lastname in place and leaves the
 * other fields as received. Numeric fields have parsing getters and int setters that store the
 * decimal text in the same string field.
 */
package com.arcsoft.snsalbum.engine.res;

import com.arcsoft.snsalbum.engine.Utils;

public class LoginRes extends CommonRes {
	private String userid; // User ID
	private String email;
	private String firstname;
	private String lastname;
	private String myimage; // URL of the user's icon
	private String sex;
	private String tags; // Friends list sequence on which the friends are arranged.
	private String first; // If first equal to 1, to tell user to add SNS
	private String tagged; // If tagged equals to 1, to tell user to name friends

	@Override
	public void URLDecode() {
		email = Utils.URLDecode(email);
		firstname = Utils.URLDecode(firstname);
		lastname = Utils.URLDecode(lastname);
	}
	

	public String getEmail() {
		return email;
	}
	
	public String getFirst() {
		return first;
	}

	public String getFirstname() {
		return firstname;
	}

	/**
	 * Defaults to 1, not 0, when first is null or unparsable, so a missing flag is read the same
	 * as an explicit 1; "0" gives 0 and "abc" gives 1.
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
	 * Uses the same default of 1 as getIntFirst, applied to tagged.
	 */
	public int getIntTagged() {
		if (tagged != null) {
			try {
				return Integer.parseInt(tagged);
			} catch (NumberFormatException e) {}
		}
		return 1;
	}

	/**
	 * Unlike the two flags, a missing or non-numeric user ID yields 0.
	 */
	public int getIntUserid() {
		if (userid != null) {
			try {
				return Integer.parseInt(userid);
			} catch (NumberFormatException e) {}
		}
		return 0;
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
	
	public String getTagged() {
		return tagged;
	}


	public String getTags() {
		return tags;
	}


	public String getUserid() {
		return userid;
	}


	public void setEmail(String email) {
		this.email = email;
	}


	/**
	 * Writes Integer.toString, so setFirst(0) stores "0" and getIntFirst then returns 0 rather
	 * than the default.
	 */
	public void setFirst(int first) {
		this.first = Integer.toString(first);
	}
	
	public void setFirst(String first) {
		this.first = first;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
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
