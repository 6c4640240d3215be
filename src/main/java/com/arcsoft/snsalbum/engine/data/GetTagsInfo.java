/*
 * Holds one tag choice for a share: share and tag ids, a thumbnail link, a name and a checked
 * flag, all stored as Strings. Int setters write decimal text, and getIntShareid and getIntTagsid
 * parse it back with 0 as the fallback. URLDecode rewrites name and thumburl in place and leaves
 * the ids and the flag as stored.
 */
package com.arcsoft.snsalbum.engine.data;

import com.arcsoft.snsalbum.engine.Utils;

public class GetTagsInfo {
	
	/**
	 * share id
	 */
	private String shareid;
	
	/**
	 * tags id
	 */
	private String tagsid;
	
	/**
	 * thumb url
	 */
	private String thumburl;
	
	/**
	 * name 
	 */
	private String name;
	
	/**
	 * the checked state
	 */
	private String checked;

	public void setChecked(String checked) {
		this.checked = checked;
	}
	
	/**
	 * Writes "1" or "0"; getChecked then returns true only for the "1" case.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked ? "1" : "0";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getTagsid() {
		return tagsid;
	}

	public void setTagsid(String tagsid) {
		this.tagsid = tagsid;
	}
	
	public void setTagsid(int tagsid) {
		this.tagsid = Integer.toString(tagsid);
	}

	public String getThumburl() {
		return thumburl;
	}

	public void setThumburl(String thumburl) {
		this.thumburl = thumburl;
	}
	
	/**
	 * Compares text, not numbers: null and exactly "0" give false, but "00", "" or "false" all
	 * give true because they are not equal to "0".
	 */
	public boolean getChecked() {
		boolean isTagsChecked = false;
		
		if (null != checked) {
			isTagsChecked = !checked.equals("0");
		}
		return isTagsChecked;
    }
	
	/**
	 * Local shadows the field; "42" gives 42, while null or "4x" gives 0.
	 */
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
	
	public int getIntTagsid() {
    	int tagsid = 0;
    	if (null != this.tagsid) {
    		try {
    			tagsid = Integer.parseInt(this.tagsid);
    		} catch (NumberFormatException e) {
    		}
    	}
    	return tagsid;
    }
	
	/**
	 * Both fields pass through Utils.URLDecode on each call; shareid, tagsid and checked are never
	 * decoded.
	 */
	public void URLDecode() {
		this.name = Utils.URLDecode(this.name);
		this.thumburl = Utils.URLDecode(this.thumburl);
	}
	
	
}
