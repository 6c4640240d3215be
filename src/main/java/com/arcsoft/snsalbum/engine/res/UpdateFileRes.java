/*
 * Holds a file-upload response: share ID, serial, uploaded size and file name, as strings.
 * URLDecode decodes only filename, and uploadedsize has no int getter and is returned as received.
 */
package com.arcsoft.snsalbum.engine.res;

import com.arcsoft.snsalbum.engine.Utils;

public class UpdateFileRes extends CommonRes {
	private String shareid; // ID of share
	private String serial; // Serial number condition
	private String uploadedsize;
	private String filename;
	
	@Override
	public void URLDecode() {
		filename = Utils.URLDecode(filename);
	}

	public String getFilename() {
		return filename;
	}
	
	/**
	 * Returns 0 for a null or unparsable serial, so an absent serial and "0" look the same to
	 * callers.
	 */
	public int getIntSerial() {
		if (serial != null) {
			try {
				return Integer.parseInt(serial);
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

	public String getSerial() {
		return serial;
	}

	public String getShareid() {
		return shareid;
	}

	public String getUploadedsize() {
		return uploadedsize;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}
	
	public void setSerial(int serial) {
		this.serial =  Integer.toString(serial);
	}
	
	public void setSerial(String serial) {
		this.serial = serial;
	}

	public void setShareid(String shareid) {
		this.shareid = shareid;
	}
	
	/**
	 * Stores the decimal text of the int in shareid, the same field setShareid(String) writes.
	 */
	public void setShareidid(int shareid) {
		this.shareid = Integer.toString(shareid);
	}

	public void setUploadedsize(String uploadedsize) {
		this.uploadedsize = uploadedsize;
	}
}
