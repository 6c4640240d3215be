/*
 * Extends FindRes with a partner user id held as a plain string and never parsed.
 */
package com.arcsoft.snsalbum.engine.res;

public class FindSinaRes extends FindRes {

	private String partneruserid;

	public String getPartnerUserid() {
		return partneruserid;
	}

	public void setPartnerUserid(String partneruserid) {
		this.partneruserid = partneruserid;
	}

}
