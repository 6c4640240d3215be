/*
 * Holds the result of a comment operation: the comment's date, id and count plus the share and
 * user ids, all kept as strings. Each numeric field has an int getter that parses it and returns 0
 * on null or unparseable text. Each also has an int setter that stores the decimal string, so
 * values round-trip, e.g. setCommentid(7) then getIntCommentid() gives 7.
 */
package com.arcsoft.snsalbum.engine.res;

public class CommentRes extends CommonRes {
	
	/**
	 * Kept only as a string; unlike the other fields it has no int getter or int setter.
	 */
	private String commentdate;
	private String commentid;
	private String commentnum;
	private String shareid;
	private String userid;

	public String getCommentdate() {
		return commentdate;
	}

	public String getCommentid() {
		return commentid;
	}

	public String getCommentnum() {
		return commentnum;
	}

	/**
	 * A negative id survives the round trip, e.g. "-5" gives -5, but a stored "0" and a missing id
	 * both come back as 0.
	 */
	public int getIntCommentid() {
		int ret = 0;
		if (commentid != null)
			try {
				ret = Integer.parseInt(commentid);
			} catch (NumberFormatException e) {}
		return ret;
	}

	public int getIntCommentnum() {
		int ret = 0;
		if (commentnum != null)
			try {
				ret = Integer.parseInt(commentnum);
			} catch (NumberFormatException e) {}
		return ret;
	}

	public int getIntShareid() {
		int ret = 0;
		if (shareid != null)
			try {
				ret = Integer.parseInt(shareid);
			} catch (NumberFormatException e) {}
		return ret;
	}

	public int getIntUserid() {
		int ret = 0;
		if (userid != null)
			try {
				ret = Integer.parseInt(userid);
			} catch (NumberFormatException e) {}
		return ret;
	}

	public String getShareid() {
		return shareid;
	}

	public String getUserid() {
		return userid;
	}

	public void setCommentdate(String commentdate) {
		this.commentdate = commentdate;
	}

	public void setCommentid(int value) {
		this.commentid = Integer.toString(value);
	}

	public void setCommentid(String commentid) {
		this.commentid = commentid;
	}

	public void setCommentnum(int value) {
		this.commentnum = Integer.toString(value);
	}

	public void setCommentnum(String commentnum) {
		this.commentnum = commentnum;
	}

	public void setShareid(int value) {
		this.shareid = Integer.toString(value);
	}

	public void setShareid(String shareid) {
		this.shareid = shareid;
	}

	public void setUserid(int value) {
		this.userid = Integer.toString(value);
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
