/*
 * Holds a registration response: the new user ID as a string and the email, which URLDecode
 * decodes in place.
 */
package com.arcsoft.snsalbum.engine.res;

import com.arcsoft.snsalbum.engine.Utils;

public class RegisterRes extends CommonRes {
	private String userid; // User ID
	private String email;

	@Override
	public void URLDecode() {
		email = Utils.URLDecode(email);
	}


	public String getEmail() {
		return email;
	}


	/**
	 * Returns 0 when userid is null or not a valid int, for example "u12" gives 0.
	 */
	public int getIntUserid() {
		if (userid != null) {
			try {
				return Integer.parseInt(userid);
			} catch (NumberFormatException e) {}
		}
		return 0;
	}


	public String getUserid() {
		return userid;
	}


	public void setEmail(String email) {
		this.email = email;
	}


	public void setUserid(int userid) {
		this.userid = Integer.toString(userid);
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
