package com.arcsoft.snsalbum.engine.param;

/**
 * Profile request values, all kept as strings so that int and String inputs end up in the same
 * form.
 */
public class GetProfileParam extends CommonParam {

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
		// Any int is accepted, including 0 and negatives; 0 is stored as "0" rather than left
		// null.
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
