/*
 * Holds one message record: who sent it, the ids it refers to (aid, type, shareid), its date and
 * text, image size and links, and an optional list of PicFileInfo entries. Every scalar is a
 * String. Int and boolean setters write decimal text, and getInt* and getBooleanButterfly parse it
 * back with 0 or false as the fallback. URLDecode rewrites five text fields in place and leaves
 * the rest, including picfiles, untouched.
 */
package com.arcsoft.snsalbum.engine.data;

import com.arcsoft.snsalbum.engine.Utils;

import java.util.List;

public class MessageInfo {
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
	 * sex
	 */
	private String sex;
	
	/**
	 * icon url
	 */
	private String iconurl;
	
	/**
	 * size ratio
	 */
	private String sizeratio;
	
	/**
	 * pagecount
	 */
	private String pagecount;
	
	/**
	 * user id 
	 */
	private String userid;
	/**
	 * user name
	 */
	private String username;
	
	/**
	 * width
	 */
	private String w;
	
	/**
	 * height
	 */
	private String h;
	
	/**
	 * thumb file url
	 */
	private String thumburl;
	
	/**
	 * pre file url
	 */
	private String preurl;
	
	/**
	 * msg
	 */
	private String msg;
	
	/**
	 * isButterfly
	 */
	private String isbutterfly;
	
	/**
	 * pic file infos
	 */
	private List<PicFileInfo> picfiles;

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
	 * Writes decimal text, so -5 becomes "-5", which getIntAid returns as -5.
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
	
	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getIconurl() {
		return iconurl;
	}

	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}

	public String getSizeratio() {
		return sizeratio;
	}

	public void setSizeratio(String sizeratio) {
		this.sizeratio = sizeratio;
	}

	public String getPagecount() {
		return pagecount;
	}

	public void setPagecount(String pagecount) {
		this.pagecount = pagecount;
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
	
	/**
	 * Returns the raw text, so callers wanting a flag should use getBooleanButterfly.
	 */
	public String getButterfly() {
		return isbutterfly;
	}

	public void setButterfly(String isbutterfly) {
		this.isbutterfly = isbutterfly;
	}
	
	/**
	 * Integer.toString of 1 or 0 yields "1" or "0", the same encoding the other boolean setters
	 * use.
	 */
	public void setButterfly(boolean isbutterfly) {
		this.isbutterfly = Integer.toString(isbutterfly ? 1 : 0);
	}

	/**
	 * Width and height are kept only as text here; unlike PicFileInfo there is no int getter, so
	 * callers must parse them.
	 */
	public String getW() {
		return w;
	}

	public void setW(String w) {
		this.w = w;
	}

	public String getH() {
		return h;
	}

	public void setH(String h) {
		this.h = h;
	}

	public String getThumburl() {
		return thumburl;
	}

	public void setThumburl(String thumburl) {
		this.thumburl = thumburl;
	}

	public String getPreurl() {
		return preurl;
	}

	public void setPreurl(String preurl) {
		this.preurl = preurl;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public List<PicFileInfo> getPicfiles() {
		return picfiles;
	}

	/**
	 * Stores the given list itself, so later changes the caller makes to it show through
	 * getPicfiles.
	 */
	public void setPicfiles(List<PicFileInfo> picfiles) {
		this.picfiles = picfiles;
	}
	
	/**
	 * "0" gives false and any other parsable number gives true; null or "yes" fails the parse and
	 * gives false.
	 */
	public boolean getBooleanButterfly() {
    	boolean flag = false;
    	if (null != this.isbutterfly) {
    		try {
    			int num = Integer.parseInt(this.isbutterfly);
    			flag = num == 0 ? false : true;
    		} catch (NumberFormatException e) {
    		}
    	}
    	return flag;
    }
	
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
	 * Parses the type field, not aid; the local variable only holds the result, 0 when type is
	 * null or not numeric.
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
	 * "1001" gives 1001; null, "" or an id past int range gives 0.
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
	
	/**
	 * Each field is decoded on its own, so the order does not matter; date, sex, iconurl, w, h and
	 * picfiles are left as stored.
	 */
	public void URLDecode() {
		this.username = Utils.URLDecode(this.username);
		this.msg = Utils.URLDecode(this.msg);
		this.title = Utils.URLDecode(this.title);
		this.preurl = Utils.URLDecode(this.preurl);
		this.thumburl = Utils.URLDecode(this.thumburl);
	}
}
