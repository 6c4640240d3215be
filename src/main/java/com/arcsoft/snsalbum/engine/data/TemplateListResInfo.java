/*
 * Holds one template entry from a list response: identifiers, an md5 value, a name, a url and a
 * music id kept as text. Only the name is URL-decoded. The music id is parsed on demand and falls
 * back to 0.
 */
package com.arcsoft.snsalbum.engine.data;

import com.arcsoft.snsalbum.engine.Utils;

public class TemplateListResInfo {
	private String           guid;
    private String           md5;
    private String           musicid;
    private String           name;
    private String           tguid;
    private String           url;

	/**
	 * guid, md5, tguid and url are left as received.
	 */
	public void URLDecode() {
		this.name = Utils.URLDecode(this.name);
	}
    
    public String getGuid() {
    	return guid;
    }
		
    /**
     * Null, non-numeric or out-of-range text gives 0.
     */
    public int getIntMusicid() {
    	if (this.musicid == null) {
    		return 0;
    	}
    	try{
    		return Integer.parseInt(this.musicid);
    	}catch(NumberFormatException e){}
    	return 0;
    }
    
    public String getMd5() {
    	return md5;
    }
    
    public String getMusicid() {
    	return musicid;
    }
    
    public String getName() {
    	return name;
    }
    
    public String getTguid() {
    	return tguid;
    }
    
    public String getUrl() {
    	return url;
    }
    
    public void setGuid(String _guid) {
    	this.guid = _guid;
    }
    
    public void setMd5(String _md5) {
    	this.md5 = _md5;
    }
    
    public void setMusicid(String _music_id) {
    	this.musicid = _music_id;
    }
    
    public void setName(String _name) {
    	this.name = _name;
    }
    
    public void setTguid(String _t_guid) {
    	this.tguid = _t_guid;
    }
    
    public void setUrl(String _url) {
    	this.url = _url;
    }
    
    /**
     * Writes the same field as setMusicid, as a decimal string, so getIntMusicid returns _xh.
     */
    public void setXh(int _xh){
    	this.musicid = Integer.toString(_xh);
    }
    
}
