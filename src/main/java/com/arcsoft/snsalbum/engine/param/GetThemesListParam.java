package com.arcsoft.snsalbum.engine.param;

/**
 * Themes-list request values, all held as strings. The overridden accessors read the fields
 * declared in this class.
 */
public class GetThemesListParam extends CommentParam {

	private String clientversion; // Variable for 'clientversion'
	private String gmid; // Variable for 'gmid'
	private String size; // Variable for 'size'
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
	 * Get the value of the gmid.
	 * 
	 * @return String
	 */
	@Override
	public String getGmid() {
		return gmid;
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
	 * @param gmid
	 *            the gmid to set
	 */
	@Override
	public void setGmid(String gmid) {
		this.gmid = gmid;
	}

	/**
	 * @param size
	 *            the size to set
	 */
	public void setSize(int size) {
		// size is stored as decimal text, e.g. 480 becomes "480". Whichever of the two overloads
		// is called last decides the value.
		this.size = Integer.toString(size);
	}

	/**
	 * @param size
	 *            the size to set
	 */
	public void setSize(String size) {
		this.size = size;
	}

	/**
	 * @param userid
	 *            the userid to set
	 */
	@Override
	public void setUserid(int userid) {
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
