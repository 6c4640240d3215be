package com.arcsoft.snsalbum.engine.param;

/**
 * Music-list request values. The clientversion, gmid and userid accessors override CommentParam's
 * and read fields declared here.
 */
public class GetSNSMusicInfoParam extends CommentParam {
	
	private String catalogID;		// Variable for 'catalogID'
	private String clientversion;		// Variable for 'clientversion'
	private String custversionID;		// Variable for 'custversionID'
	private String gmid;		// Variable for 'gmid'
	/**
	 * The fields nextNUM and preXH are reached through getNextNum and getPreXH, so callers use the
	 * accessor spelling rather than the field name.
	 */
	private String nextNUM;		// Variable for 'nextNUM'
	private String preXH;		// Variable for 'preXH'
	private String userid;		// Variable for 'userid'
	
	/**
	 * Get the value of the catalogID.
	 * 
	 * @return String
	 */
	public String getCatalogID() {
		return catalogID;
	}
	
	/**
	 * Get the value of the clientversion.
	 * 
	 * @return String
	 */
	@Override
	public String getClientversion() {
		return clientversion;
	}

	/**
	 * Get the value of the custversionID.
	 * 
	 * @return String
	 */
	public String getCustversionID() {
		return custversionID;
	}

	/**
	 * Get the value of the gmid.
	 * 
	 * @return String
	 */
	@Override
	public String getGmid() {
		return gmid;
	}

	/**
	 * Get the value of the nextNUM.
	 * 
	 * @return String
	 */
	public String getNextNum() {
		return nextNUM;
	}

	/**
	 * Get the value of the preXH.
	 * 
	 * @return String
	 */
	public String getPreXH() {
		return preXH;
	}

	/**
	 * Get the value of the userid.
	 * 
	 * @return String
	 */
	@Override
	public String getUserid() {
		return userid;
	}

	/**
	 * @param value
	 *            int
	 */
	public void setCatalogID(int value) {
		// Every int overload in this class stores the decimal text, so setCatalogID(3) holds "3".
		catalogID = Integer.toString(value);
	}
	
	/**
	 * @param value
	 *            String
	 */
	public void setCatalogID(String value) {
		catalogID = value;
	}

	/**
	 * @param value
	 *            String
	 */
	@Override
	public void setClientversion(String value) {
		// The String setters store the argument as given, so a null here replaces any earlier
		// value.
		clientversion = value;
	}
	
	/**
	 * @param value
	 *            int
	 */
	public void setCustversionID(int value) {
		custversionID = Integer.toString(value);
	}

	/**
	 * @param value
	 *            String
	 */
	public void setCustversionID(String value) {
		custversionID = value;
	}

	/**
	 * @param value
	 *            String
	 */
	@Override
	public void setGmid(String value) {
		gmid = value;
	}
	
	/**
	 * @param value
	 *            int
	 */
	public void setNextNum(int value) {
		nextNUM = Integer.toString(value);
	}

	/**
	 * @param value
	 *            String
	 */
	public void setNextNum(String value) {
		nextNUM = value;
	}

	/**
	 * @param value
	 *            int
	 */
	public void setPreXH(int value) {
		preXH = Integer.toString(value);
	}

	/**
	 * @param value
	 *            String
	 */
	public void setPreXH(String value) {
		preXH = value;
	}

	/**
	 * @param value
	 *            int
	 */
	@Override
	public void setUserid(int value) {
		userid = Integer.toString(value);
	}

	/**
	 * @param value
	 *            String
	 */
	@Override
	public void setUserid(String value) {
		userid = value;
	}

}
