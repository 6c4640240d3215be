package com.arcsoft.snsalbum.engine.res;

import com.arcsoft.snsalbum.engine.Utils;

/**
 * One hint message. Its text fields are filled in or left null depending on type.
 */
public class NewActivityRes extends CommonRes {
	private String num; // Num of new hint message
	private String userid; // User ID
	private String shareid; // Album ID
	private String type; /* Type of the hint message: 0: You new share has been followed by "Num"
						    users. 1: The share which you followed is updated. 2: User “username“
						    saved your share titled “title“. 3: User “username“ recommended your share
						    titled “title“. 4: User “username“ followed your new share titled “title“.*/
	private String date; // Newest time of hint message
	private String aid; // The aid of following messages
	private String username;
	private String msg;
	private String title;
	
	/**
	 * Decodes username, msg and title. date and the ids are used as received.
	 */
	@Override
	public void URLDecode() {
		username = Utils.URLDecode(username);
		msg = Utils.URLDecode(msg);
		title = Utils.URLDecode(title);
	}

	public String getAid() {
		return aid;
	}

	public String getDate() {
		return date;
	}

	public int getIntAid() {
		if (aid != null) {
			try {
				return Integer.parseInt(aid);
			} catch (NumberFormatException e) {}
		}
		return 0;
	}
	
	/**
	 * 0 when num is missing or non-numeric, which reads the same as having no new messages.
	 */
	public int getIntNum() {
		if (num != null) {
			try {
				return Integer.parseInt(num);
			} catch (NumberFormatException e) {}
		}
		return 0;
	}

	public int getIntShareid() {
		if (shareid != null) {
			try {
				return Integer.parseInt(shareid);
			} catch (NumberFormatException e) {}
		}
		return 0;
	}

	/**
	 * Falls back to 0, which is also the code for "your new share has been followed". A missing or
	 * malformed type is therefore shown as that kind.
	 */
	public int getIntType() {
		if (type != null) {
			try {
				return Integer.parseInt(type);
			} catch (NumberFormatException e) {}
		}
		return 0;
	}

	public int getIntUserid() {
		if (userid != null) {
			try {
				return Integer.parseInt(userid);
			} catch (NumberFormatException e) {}
		}
		return 0;
	}

	public String getMsg() {
		return msg;
	}

	public String getNum() {
		return num;
	}

	public String getShareid() {
		return shareid;
	}

	public String getTitle() {
		return title;
	}


	public String getType() {
		return type;
	}

	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public void setAid(int aid) {
		this.aid = Integer.toString(aid);
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setNum(int num) {
		this.num = Integer.toString(num);
	}


	public void setNum(String num) {
		this.num = num;
	}
	public void setShareid(int shareid) {
		this.shareid = Integer.toString(shareid);
	}

	public void setShareid(String shareid) {
		this.shareid = shareid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(int type) {
		this.type = Integer.toString(type);
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUserid(int userid) {
		this.userid = Integer.toString(userid);
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
