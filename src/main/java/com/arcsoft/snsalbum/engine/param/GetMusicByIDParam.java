package com.arcsoft.snsalbum.engine.param;

public class GetMusicByIDParam extends CommentParam {
	
	private String clientversion;		// Variable for 'clientversion'
	private String gmid;		// Variable for 'gmid'
	private String musicID;		// Variable for 'musicID'
	private String userid;		// Variable for 'userid'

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
	 * Get the value of the gmid.
	 * 
	 * @return String
	 */
	@Override
	public String getGmid() {
		return gmid;
	}

	/**
	 * Get the value of the musicID.
	 * 
	 * @return String
	 */
	public String getMusicID() {
		return musicID;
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
	 *            String
	 */
	@Override
	public void setClientversion(String value) {
		clientversion = value;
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
	public void setMusicID(int value) {
		// The int form stores the decimal text, so 42 becomes "42" and -7 becomes "-7".
		musicID = Integer.toString(value);
	}
	
	/**
	 * @param value
	 *            String
	 */
	public void setMusicID(String value) {
		musicID = value;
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
