/*
 * Holds filename, md5, purpose, serial, shareid and totalbytes as strings. The serial and shareid
 * fields accept ints, and totalbytes accepts a long, each stored as decimal text. URLEncode
 * converts only filename in place.
 */
package com.arcsoft.snsalbum.engine.param;

import com.arcsoft.snsalbum.engine.Utils;

public class UpdateFileParam extends CommonParam{

	
	private String filename;

	private String md5;

	private String purpose;
	
	private String serial;

	private String shareid;

	private String totalbytes;

	public String getFilename() {
		return filename;
	}

	public String getMd5() {
		return md5;
	}

	public String getPurpose() {
		return purpose;
	}

	public String getSerial() {
		return serial;
	}

	public String getShareid() {
		return shareid;
	}
	
	public String getTotalbytes() {
		return totalbytes;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public void setShareid(String shareid) {
		this.shareid = shareid;
	}

	public void setTotalbytes(String totalbytes) {
		this.totalbytes = totalbytes;
	}

	/**
	 * Running this again passes the already converted filename through Utils.URLEncode a second
	 * time. The md5 field and the number fields stay as set.
	 */
	public void URLEncode()
	{
		filename = Utils.URLEncode(filename);
		
	}

	public void setSerial(int _serial) {
		this.serial = Integer.toString(_serial);
	}

	public void setShareid(int _shareid) {
		this.shareid = Integer.toString(_shareid);
	}
	
	/**
	 * Taking a long keeps sizes beyond the int range intact, so 3000000000L becomes "3000000000".
	 */
	public void setTotalbytes(long _totalbytes) {
		this.totalbytes = Long.toString(_totalbytes);
	}

	
}
