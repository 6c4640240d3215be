package com.arcsoft.snsalbum.engine.param;

/**
 * Holds the same values as GetSNSAlbumInfoParam plus size. Both classes extend CommonParam and
 * keep their own fields.
 */
public class GetSNSAlbumInfo4SizeParam extends CommonParam {
	
	private String clientversion;		// Variable for 'clientversion'
	private String gmid;		// Variable for 'gmid'
	private String shareid;		// Variable for 'shareid'
	private String userid;		// Variable for 'userid'
	
	private String size;		// Variable for 'size'

	/**
	 * Get the value of the clientversion.
	 * 
	 * @return String
	 */
	public String getClientversion() {
		return clientversion;
	}

	/**
	 * Get the value of the gmid.
	 * 
	 * @return String
	 */
	public String getGmid() {
		return gmid;
	}

	/**
	 * Get the value of the shareid.
	 * 
	 * @return String
	 */
	public String getShareid() {
		return shareid;
	}

	public String getSize() {
		return size;
	}

	/**
	 * Get the value of the userid.
	 * 
	 * @return String
	 */
	public String getUserid() {
		return userid;
	}

	/**
	 * @param value
	 *            String
	 */
	public void setClientversion(String value) {
		clientversion = value;
	}

	/**
	 * @param value
	 *            String
	 */
	public void setGmid(String value) {
		gmid = value;
	}

	/**
	 * @param value
	 *            int
	 */
	public void setShareid(int value) {
		// The int form stores decimal text, e.g. 9 becomes "9".
		shareid = Integer.toString(value);
	}

	/**
	 * @param value
	 *            String
	 */
	public void setShareid(String value) {
		shareid = value;
	}

	/**
	 * size has only a String setter here, so an int must be converted by the caller, e.g.
	 * Integer.toString(320).
	 */
	public void setSize(String size) {
		this.size = size;
	}

	/**
	 * @param value
	 *            int
	 */
	public void setUserid(int value) {
		userid = Integer.toString(value);
	}

	/**
	 * @param value
	 *            String
	 */
	public void setUserid(String value) {
		userid = value;
	}

}
