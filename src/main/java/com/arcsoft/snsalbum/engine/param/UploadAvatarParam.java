/*
 * Holds clientversion, gmid, md5, serial, totalbytes and userid as strings. The serial and userid
 * fields accept ints, and totalbytes accepts a long, each stored as decimal text. There is no
 * encoding step, so values are returned exactly as set.
 */
package com.arcsoft.snsalbum.engine.param;

public class UploadAvatarParam extends CommonParam {

	private String clientversion;

	private String gmid;

	private String md5;

	private String serial;

	private String totalbytes;
	
	private String userid;

	public String getClientversion() {
		return clientversion;
	}

	public String getGmid() {
		return gmid;
	}

	public String getMd5() {
		return md5;
	}

	public String getSerial() {
		return serial;
	}

	public String getTotalbytes() {
		return totalbytes;
	}

	public String getUserid() {
		return userid;
	}

	public void setClientversion(String clientversion) {
		this.clientversion = clientversion;
	}

	public void setGmid(String gmid) {
		this.gmid = gmid;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public void setTotalbytes(String totalbytes) {
		this.totalbytes = totalbytes;
	}

	
	public void setUserid(String userid) {
		this.userid = userid;
	}
	
	/**
	 * setSerial(2) stores "2", and the String overload writes the same field.
	 */
	public void setSerial(int _serial) {
		this.serial = Integer.toString(_serial);
	}
	
	/**
	 * A long keeps large sizes intact, so 5000000000L becomes "5000000000". The String overload
	 * writes the same field.
	 */
	public void setTotalbytes(long _totalbytes) {
		this.totalbytes = Long.toString(_totalbytes);
	}

	public void setUserid(int _userid) {
		this.userid = Integer.toString(_userid);
	}

}
