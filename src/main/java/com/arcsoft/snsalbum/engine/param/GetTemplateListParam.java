package com.arcsoft.snsalbum.engine.param;

public class GetTemplateListParam extends CommentParam {

	private String clientversion; // Variable for 'clientversion'
	private String country; // Variable for 'country'
	private String gmid; // Variable for 'gmid'
	private String userid; // Variable for 'userid'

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
	 * @return the country
	 */
	public String getCountry() {
		return country;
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
	 * Get the value of the userid.
	 * 
	 * @return String
	 */
	@Override
	public String getUserid() {
		return userid;
	}

	/**
	 * @param clientversion
	 *            the clientversion to set
	 */
	@Override
	public void setClientversion(String clientversion) {
		this.clientversion = clientversion;
	}

	/**
	 * @param country
	 *            the country to set
	 */
	public void setCountry(String country) {
		// country takes only a String and is stored unchanged, including null or empty.
		this.country = country;
	}

	/**
	 * @param gmid
	 *            the gmid to set
	 */
	@Override
	public void setGmid(String gmid) {
		this.gmid = gmid;
	}

	/**
	 * @param userid
	 *            the userid to set
	 */
	@Override
	public void setUserid(int userid) {
		// The int id is stored as decimal text, e.g. 8 becomes "8".
		this.userid = Integer.toString(userid);
	}

	/**
	 * @param userid
	 *            the userid to set
	 */
	@Override
	public void setUserid(String userid) {
		this.userid = userid;
	}

}
