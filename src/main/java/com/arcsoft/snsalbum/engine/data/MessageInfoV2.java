/*
 * Holds a shorter message record with the same ids, type, date, sender and text as MessageInfo,
 * but without image size, links, sex or picture list. Values are Strings. Int setters write
 * decimal text, getInt* methods parse it back with 0 for null or malformed input, and URLDecode
 * rewrites username, msg and title in place.
 */
package com.arcsoft.snsalbum.engine.data;

import com.arcsoft.snsalbum.engine.Utils;

public class MessageInfoV2 {
	
	/**
	 * title
	 */
	private String title;
	
	/**
	 * aid
	 */
	private String aid;
	
	/**
	 * type 
	 */
	private String type;
	
	/**
	 * share id
	 */
	private String shareid; 
	
	/**
	 * date
	 */
	private String date;
	
	/**
	 * user id 
	 */
	private String userid;
	
	/**
	 * user name
	 */
	private String username;
	
	/**
	 * msg
	 */
	private String msg;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}
	
	/**
	 * Writes decimal text, so 12 becomes "12", which getIntAid returns as 12.
	 */
	public void setAid(int aid) {
		this.aid = Integer.toString(aid);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	public void setType(int type) {
		this.type = Integer.toString(type);
	}

	public String getShareid() {
		return shareid;
	}

	public void setShareid(String shareid) {
		this.shareid = shareid;
	}
	
	public void setShareid(int shareid) {
		this.shareid = Integer.toString(shareid);
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
	
	public void setUserid(int userid) {
		this.userid = Integer.toString(userid);
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	/**
	 * Decodes only the three free-text fields; ids, type and date stay as stored.
	 */
	public void URLDecode() {
		this.username = Utils.URLDecode(this.username);
		this.msg = Utils.URLDecode(this.msg);
		this.title = Utils.URLDecode(this.title);
	}
	
	/**
	 * "12" gives 12; null, "" or "1 2" gives 0, so 0 also stands for a missing id.
	 */
	public int getIntAid() {
    	int aid = 0;
    	if (null != this.aid) {
    		try {
    			aid = Integer.parseInt(this.aid);
    		} catch (NumberFormatException e) {
    		}
    	}
    	return aid;
    }
	
	/**
	 * Parses type into a local named aid; the result is 0 when type is null or not numeric.
	 */
	public int getIntType() {
    	int aid = 0;
    	if (null != this.type) {
    		try {
    			aid = Integer.parseInt(this.type);
    		} catch (NumberFormatException e) {
    		}
    	}
    	return aid;
    }
	
	public int getIntShareid() {
    	int shareid = 0;
    	if (null != this.shareid) {
    		try {
    			shareid = Integer.parseInt(this.shareid);
    		} catch (NumberFormatException e) {
    		}
    	}
    	return shareid;
    }
	
	/**
	 * Same fallback as the other int getters: "77" gives 77 and "77a" gives 0.
	 */
	public int getIntUserid() {
    	int userid = 0;
    	if (null != this.userid) {
    		try {
    			userid = Integer.parseInt(this.userid);
    		} catch (NumberFormatException e) {
    		}
    	}
    	return userid;
    }
}
