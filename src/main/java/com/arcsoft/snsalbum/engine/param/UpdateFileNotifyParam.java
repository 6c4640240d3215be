/*
 * Holds purpose and shareid as strings, and shareid can also be set from an int.
 */
package com.arcsoft.snsalbum.engine.param;

public class UpdateFileNotifyParam extends CommonParam{

	
	private String purpose;

	private String shareid;

	public String getPurpose() {
		return purpose;
	}

	public String getShareid() {
		return shareid;
	}

	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}

	public void setShareid(String shareid) {
		this.shareid = shareid;
	}

	/**
	 * Stores decimal text, so 9 becomes "9", overwriting the String setter's value.
	 */
	public void setShareid(int _shareid) {
		this.shareid = Integer.toString(_shareid);
	}
}
