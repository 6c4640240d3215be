package com.arcsoft.snsalbum.engine.param;

/**
 * Friends-list request values for Sina, kept as strings. token and partneruserid take only a
 * String, while the numeric fields also accept an int.
 */
public class GetSinaFriendsParam extends CommonParam {

	private String clientversion; // Variable for "clientversion"
	private String gmid; // Variable for "gmid"
	private String nextnum; // Variable for "nextnum"
	private String onlywhipuser; // Variable for "onlywhipuser"
	private String partneruserid; // Variable for "partneruserid"
	private String token; // Variable for "token"
	private String userid; // Variable for "userid"
	/**
	 * Like nextnum, prexh accepts an int or a String and is stored as decimal text.
	 */
	private String prexh;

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
	 * Get the value of the onlywhipuser.
	 * 
	 * @return String
	 */
	public String getOnlyWhipUser() {
		return onlywhipuser;
	}

	/**
	 * @return the partneruserid
	 */
	public String getPartnerUserid() {
		// The accessor is spelled PartnerUserid while the field is partneruserid; callers use the
		// accessor spelling.
		return partneruserid;
	}

	/**
	 * @return the prexh
	 */
	public String getPrexh() {
		return prexh;
	}

	/**
	 * Get the value of the token.
	 * 
	 * @return String
	 */
	public String getToken() {
		return token;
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
	 * Set the value of the clientversion.
	 */
	public void setClientversion(String value) {
		clientversion = value;
	}

	/**
	 * Set the value of the gmid.
	 */
	public void setGmid(String value) {
		gmid = value;
	}

	/**
	 * Set the value of the nextnum.
	 */
	public void setNextnum(int value) {
		nextnum = Integer.toString(value);
	}

	/**
	 * Set the value of the nextnum.
	 */
	public void setNextnum(String value) {
		nextnum = value;
	}

	/**
	 * Set the value of the onlywhipuser.
	 */
	public void setOnlyWhipUser(int value) {
		// An int value becomes its decimal text, e.g. 1 becomes "1".
		onlywhipuser = Integer.toString(value);
	}

	/**
	 * Set the value of the onlywhipuser.
	 */
	public void setOnlyWhipUser(String value) {
		onlywhipuser = value;
	}

	/**
	 * @param partneruserid
	 *            the partneruserid to set
	 */
	public void setPartnerUserid(String partneruserid) {
		this.partneruserid = partneruserid;
	}

	/**
	 * Set the value of the prexh.
	 */
	public void setPrexh(int value) {
		prexh = Integer.toString(value);
	}

	/**
	 * Set the value of the prexh.
	 */
	public void setPrexh(String value) {
		prexh = value;
	}

	/**
	 * Set the value of the token.
	 */
	public void setToken(String value) {
		token = value;
	}

	/**
	 * Set the value of the userid.
	 */
	public void setUserid(int value) {
		userid = Integer.toString(value);
	}

	/**
	 * Set the value of the userid.
	 */
	public void setUserid(String value) {
		userid = value;
	}

}
