/*
 * Holds an avatar-upload response: user ID, serial, uploaded size and the avatar URL, as strings.
 * URLDecode decodes url in place, so getUrl returns the decoded text only after that call. Serial
 * and user ID have int getters that return 0 for null or bad text.
 */
package com.arcsoft.snsalbum.engine.res;

import com.arcsoft.snsalbum.engine.Utils;

public class UploadAvatarRes extends CommonRes {
	private String userid; // User ID
	private String serial; // Serial number condition
	private String uploadedsize;
	private String url;
	
	@Override
	public void URLDecode() {
		url = Utils.URLDecode(url);
	}

	public int getIntSerial() {
		if (serial != null) {
			try {
				return Integer.parseInt(serial);
			} catch (NumberFormatException e) {}
		}
		return 0;
	}
	
	public int getIntUserid() {
		if (userid != null) {
			try {
				return Integer.parseInt(userid);
			} catch (NumberFormatException e) {}
		}
		return 0;
	}


	public String getSerial() {
		return serial;
	}
	
	public String getUploadedsize() {
		return uploadedsize;
	}

	public String getUrl() {
		return url;
	}

	public String getUserid() {
		return userid;
	}



	/**
	 * setSerial(3) stores "3", which getIntSerial then reads back as 3.
	 */
	public void setSerial(int serial) {
		this.serial =  Integer.toString(serial);
	}
	
	public void setSerial(String serial) {
		this.serial = serial;
	}

	public void setUploadedsize(String uploadedsize) {
		this.uploadedsize = uploadedsize;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUserid(int userid) {
		this.userid = Integer.toString(userid);
	}
	
	public void setUserid(String userid) {
		this.userid = userid;
	}
}
