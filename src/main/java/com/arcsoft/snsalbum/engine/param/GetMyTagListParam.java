package com.arcsoft.snsalbum.engine.param;

/**
 * Holds the tag-list request values as strings. The String setters store whatever is passed,
 * including null or empty, with no checks.
 */
public class GetMyTagListParam extends CommonParam {
	
	private String clientversion;		// Variable for 'clientversion'
	private String gmid;		// Variable for 'gmid'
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
	public void setUserid(int value) {
		// An int id is stored as its decimal text, e.g. 1005 becomes "1005".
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
