package com.arcsoft.snsalbum.engine.param;

import com.arcsoft.snsalbum.engine.Utils;

public class CheckWordParam extends CommonParam {
	
	private String userid,word,clientversion,gmid;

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
	 * @return the userid
	 */
	public String getUserid() {
		return userid;
	}

	/**
	 * @return the word
	 */
	public String getWord() {
		return word;
	}
	
	/**
	 * Replaces word with Utils.URLEncode of its current value, so getWord returns the encoded text
	 * afterwards. A second call feeds already-encoded text back in, so call it once, after
	 * setWord.
	 */
	public void URLEncode(){
		this.word = Utils.URLEncode(word);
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

	/**
	 * @param word the word to set
	 */
	public void setWord(String word) {
		this.word = word;
	}
}
