package com.arcsoft.snsalbum.engine.param;

/**
 * Album-info request values keyed by shareid and userid, each stored as a string whichever setter
 * form is used.
 */
public class GetSNSAlbumInfoParam extends CommonParam {

	private String clientversion;		// Variable for 'clientversion'
	private String gmid;		// Variable for 'gmid'
	private String shareid;		// Variable for 'shareid'
	private String userid;		// Variable for 'userid'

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
		// An int shareid becomes its decimal text, so 123 is stored as "123" and a negative such
		// as -1 as "-1".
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
