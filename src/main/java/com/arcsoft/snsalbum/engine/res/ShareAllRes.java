/*
 * Holds the share ID returned for a share, kept as a string; getIntShareid parses it and gives 0
 * when it is missing or non-numeric.
 */
package com.arcsoft.snsalbum.engine.res;

public class ShareAllRes extends CommonRes {
	private String shareid; // ID of share
	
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


	public void setShareid(int shareid) {
		this.shareid = Integer.toString(shareid);
	}


	public void setShareid(String shareid) {
		this.shareid = shareid;
	}
}
