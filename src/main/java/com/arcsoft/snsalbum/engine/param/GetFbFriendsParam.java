package com.arcsoft.snsalbum.engine.param;

/**
 * 查找facebook好友参数
 *
 */
public class GetFbFriendsParam extends CommonParam{
	
	/**
	 * token, clientversion and gmid take only Strings. authid, onlywhipuser, prexh, nextnum and
	 * userid also accept an int and keep its decimal text.
	 */
	private String userid, onlywhipuser, prexh, nextnum, token,authid,clientversion,gmid;

	/**
	 * @return the authid
	 */
	public String getAuthid() {
		return authid;
	}

	/**
	 * @return the clientversion
	 */
	public String getClientversion() {
		return clientversion;
	}

	/**
	 * @return the gmid
	 */
	public String getGmid() {
		return gmid;
	}

	/**
	 * @return the nextnum
	 */
	public String getNextnum() {
		return nextnum;
	}

	/**
	 * @return the onlywhipuser
	 */
	public String getOnlyWhipUser() {
		return onlywhipuser;
	}

	/**
	 * @return the prexh
	 */
	public String getPrexh() {
		return prexh;
	}

	/**
	 * @return the token
	 */
	public String getToken() {
		return token;
	}

	/**
	 * @return the userid
	 */
	public String getUserid() {
		return userid;
	}

	/**
	 * @param authid the authid to set
	 */
	public void setAuthid(int authid) {
		this.authid = Integer.toString(authid);
	}
	
	/**
	 * @param authid the authid to set
	 */
	public void setAuthid(String authid) {
		this.authid = authid;
	}

	/**
	 * @param clientversion the clientversion to set
	 */
	public void setClientversion(String clientversion) {
		this.clientversion = clientversion;
	}

	/**
	 * @param gmid the gmid to set
	 */
	public void setGmid(String gmid) {
		this.gmid = gmid;
	}

	/**
	 * @param nextnum the nextnum to set
	 */
	public void setNextnum(int nextnum) {
		this.nextnum = Integer.toString(nextnum);
	}

	/**
	 * @param nextnum the nextnum to set
	 */
	public void setNextnum(String nextnum) {
		this.nextnum = nextnum;
	}

	/**
	 * @param onlywhipuser the onlywhipuser to set
	 */
	public void setOnlyWhipUser(int onlywhipuser) {
		// setOnlyWhipUser(1) stores "1" and setOnlyWhipUser(0) stores "0". The getter returns that
		// text, not a boolean.
		this.onlywhipuser = Integer.toString(onlywhipuser);
	}
	
	/**
	 * @param onlywhipuser the onlywhipuser to set
	 */
	public void setOnlyWhipUser(String onlywhipuser) {
		this.onlywhipuser = onlywhipuser;
	}

	/**
	 * @param prexh the prexh to set
	 */
	public void setPrexh(int prexh) {
		this.prexh = Integer.toString(prexh);
	}

	/**
	 * @param prexh the prexh to set
	 */
	public void setPrexh(String prexh) {
		this.prexh = prexh;
	}

	/**
	 * @param token the token to set
	 */
	public void setToken(String token) {
		// The token is stored exactly as passed; this class has no URLEncode step.
		this.token = token;
	}
	
	/**
	 * @param userid the userid to set
	 */
	public void setUserid(int userid) {
		this.userid = Integer.toString(userid);
	}

	/**
	 * @param userid the userid to set
	 */
	public void setUserid(String userid) {
		this.userid = userid;
	}
}
