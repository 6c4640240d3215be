/*
 * Holds one theme entry, with its id and music catalog kept as text, a name and tag name that
 * URLDecode rewrites, and a tguids string.
 */
package com.arcsoft.snsalbum.engine.data;

import com.arcsoft.snsalbum.engine.Utils;

public class ThemeInfo {
    private String 				id;
    private String 				musiccatalog;
    private String 				name;
    private String 				tagname;
    private String 				tguids;

	public void URLDecode() {
		this.name = Utils.URLDecode(this.name);
		this.tagname = Utils.URLDecode(this.tagname);
	}
    
    public String getId() {
    	return id;
    }
    /**
     * Null gives 0, but text that isn't an integer makes Integer.parseInt throw a
     * NumberFormatException to the caller, with no fallback.
     */
    public int getIntId() {
    	if (this.id == null) {
    		return 0;
    	}
    	return Integer.parseInt(this.id);
    }
    /**
     * Same rule as getIntId: null gives 0, and non-numeric text throws NumberFormatException.
     */
    public int getIntMusiccatalog() {
    	if (this.musiccatalog == null) {
    		return 0;
    	}
    	return Integer.parseInt(this.musiccatalog);
    }
    public String getMusiccatalog() {
    	return musiccatalog;
    }
    public String getName() {
    	return name;
    }
    public String getTagname() {
    	return tagname;
    }
    public String getTguids() {
    	return tguids;
    }
    
    /**
     * Stores the id as decimal text, which getIntId parses back.
     */
    public void setId(int _id){
    	this.id = Integer.toString(_id);
    }
    
    public void setId(String _id) {
    	this.id = _id;
    }
    /**
     * Writes the same field as setMusiccatalog, as a decimal string.
     */
    public void setIntMusiccatalog(int _music_catalog){
    	this.musiccatalog = Integer.toString(_music_catalog);
    }
    
    public void setMusiccatalog(String _music_catalog) {
    	this.musiccatalog = _music_catalog;
    }
    public void setName(String _name) {
    	this.name = _name;
    }
    public void setTagname(String _tag_name) {
    	this.tagname = _tag_name;
    }
    public void setTguids(String _t_guids) {
    	this.tguids = _t_guids;
    }
    
}
