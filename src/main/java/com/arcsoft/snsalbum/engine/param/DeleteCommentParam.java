package com.arcsoft.snsalbum.engine.param;

/**
 * Carries only userid and commentid besides the common fields. Unlike most params here, it has no
 * clientversion or gmid.
 */
public class DeleteCommentParam extends CommonParam{
	
	private String userid,commentid;

	/**
	 * @return the commentid
	 */
	public String getCommentid() {
		return commentid;
	}

	/**
	 * @return the userid
	 */
	public String getUserid() {
		return userid;
	}

	/**
	 * @param commentid the commentid to set
	 */
	public void setCommentid(int commentid) {
		// setCommentid(12) stores "12".
		this.commentid = Integer.toString(commentid);
	}
	
	/**
	 * @param commentid the commentid to set
	 */
	public void setCommentid(String commentid) {
		this.commentid = commentid;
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
