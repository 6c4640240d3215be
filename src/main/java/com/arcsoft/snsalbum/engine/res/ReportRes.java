/*
 * Holds a report response with a share ID and a flag ID, each kept as a string with an int getter
 * that parses it and an int setter that stores its decimal text. It adds no URLDecode override.
 */
package com.arcsoft.snsalbum.engine.res;

public class ReportRes extends CommonRes {
	private String shareid;
	private String flagid;
	
	public String getFlagid() {
		return flagid;
	}

	public int getIntFlagid() {
		if (flagid != null) {
			try {
				return Integer.parseInt(flagid);
			} catch (NumberFormatException e) {}
		}
		return 0;
	}

	public int getIntShareid() {
		if (shareid != null) {
			try {
				return Integer.parseInt(shareid);
			} catch (NumberFormatException e) {}
		}
		return 0;
	}

	public String getShareid() {
		return shareid;
	}

	public void setFlagid(int flagid) {
		this.flagid = Integer.toString(flagid);
	}
	
	public void setFlagid(String flagid) {
		this.flagid = flagid;
	}

	public void setShareid(int shareid) {
		this.shareid = Integer.toString(shareid);
	}
	
	public void setShareid(String shareid) {
		this.shareid = shareid;
	}
}
