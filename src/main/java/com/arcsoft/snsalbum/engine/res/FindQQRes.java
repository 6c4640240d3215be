/*
 * Extends FindRes with a partner user id that is kept only as a string, with no int form.
 */
package com.arcsoft.snsalbum.engine.res;

public class FindQQRes extends FindRes {
	private String partneruserid;

	public String getPartnerUserid() {
		return partneruserid;
	}

	public void setPartnerUserid(String partneruserid) {
		this.partneruserid = partneruserid;
	}
}
