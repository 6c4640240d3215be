package com.arcsoft.snsalbum.engine.param;

public class GetUserInfoParam extends CommonParam {
	
	private String clientversion;		// Variable for 'clientversion'
	private String gmid;		// Variable for 'gmid'
	private String userid;		// Variable for 'userid'
	private String targetid;	// Variable for 'targetid'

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
	 * Returns 0 when targetid is null or not a valid int, e.g. "12a", " 5" or "2147483648". A real
	 * id of 0 looks the same.
	 */
	public int getIntTargetid() {
		int num = 0;
		if (null != targetid) {
			try {
				num = Integer.parseInt(targetid);
			} catch (NumberFormatException ex) {

			}
		}
		return num;
	}
	
	/**
	 * Follows the same rule for userid: the parse failure is swallowed and 0 is returned.
	 */
	public int getIntUserid() {
		int num = 0;
		if (null != userid) {
			try {
				num = Integer.parseInt(userid);
			} catch (NumberFormatException ex) {

			}
		}
		return num;
	}

	public String getTargetid() {
		return targetid;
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
	public void setTargetid(int value) {
		targetid = Integer.toString(value);
	}

	/**
	 * @param value
	 *            String
	 */
	public void setTargetid(String value) {
		targetid = value;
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
