package com.arcsoft.snsalbum.engine.param;

/**
 * Share-list request values. Each numeric field (nextnum, preshareid, size, userid) has both an
 * int and a String setter, and both write the same string field.
 */
public class GetShareListParam extends CommonParam {
	
	private String clientversion;		// Variable for 'clientversion'
	private String gmid;		// Variable for 'gmid'
	private String nextnum;		// Variable for 'nextnum'
	private String preshareid;		// Variable for 'preshareid'
	private String size;		// Variable for 'size'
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
	 * Get the value of the nextnum.
	 * 
	 * @return String
	 */
	public String getNextnum() {
		return nextnum;
	}

	/**
	 * Get the value of the preshareid.
	 * 
	 * @return String
	 */
	public String getPreshareid() {
		return preshareid;
	}

	/**
	 * Get the value of the size.
	 * 
	 * @return String
	 */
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
	public void setNextnum(int value) {
		// Whichever overload runs last wins; setNextnum(10) followed by setNextnum("5") leaves
		// "5".
		nextnum = Integer.toString(value);
	}

	/**
	 * @param value
	 *            String
	 */
	public void setNextnum(String value) {
		nextnum = value;
	}

	/**
	 * @param value
	 *            int
	 */
	public void setPreshareid(int value) {
		preshareid = Integer.toString(value);
	}

	/**
	 * @param value
	 *            String
	 */
	public void setPreshareid(String value) {
		preshareid = value;
	}

	/**
	 * @param value
	 *            int
	 */
	public void setSize(int value) {
		// size is held as text, e.g. 640 becomes "640". No range check is applied, so 0 or a
		// negative value is kept.
		size = Integer.toString(value);
	}

	/**
	 * @param value
	 *            String
	 */
	public void setSize(String value) {
		size = value;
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
