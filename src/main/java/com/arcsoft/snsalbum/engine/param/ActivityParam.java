package com.arcsoft.snsalbum.engine.param;

/**
 * Request fields for an activity query. Each value is a String and stays null until set. Both
 * setter overloads of a field write the same slot, so the last call wins.
 */
public class ActivityParam extends CommonParam{
	
	private String userid,size,querydate,preaid,nextnum,clientversion,gmid;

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
	 * @return the preaid
	 */
	public String getPreaid() {
		return preaid;
	}

	/**
	 * @return the querydate
	 */
	public String getQuerydate() {
		return querydate;
	}

	/**
	 * @return the size
	 */
	public String getSize() {
		return size;
	}

	/**
	 * @return the userid
	 */
	public String getUserid() {
		return userid;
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
		// The int is stored as decimal text, so setNextnum(20) keeps "20".
		this.nextnum = Integer.toString(nextnum);
	}

	/**
	 * @param nextnum the nextnum to set
	 */
	public void setNextnum(String nextnum) {
		this.nextnum = nextnum;
	}

	/**
	 * @param preaid the preaid to set
	 */
	public void setPreaid(int preaid) {
		this.preaid = Integer.toString(preaid);
	}

	/**
	 * @param preaid the preaid to set
	 */
	public void setPreaid(String preaid) {
		this.preaid = preaid;
	}

	/**
	 * @param querydate the querydate to set
	 */
	public void setQuerydate(int querydate) {
		// Only the int's digits are kept, with no formatting or padding, so setQuerydate(7) stores
		// "7".
		this.querydate = Integer.toString(querydate);
	}

	/**
	 * @param querydate the querydate to set
	 */
	public void setQuerydate(String querydate) {
		this.querydate = querydate;
	}

	/**
	 * @param size the size to set
	 */
	public void setSize(int size) {
		this.size = Integer.toString(size);
	}
	
	/**
	 * @param size the size to set
	 */
	public void setSize(String size) {
		this.size = size;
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
