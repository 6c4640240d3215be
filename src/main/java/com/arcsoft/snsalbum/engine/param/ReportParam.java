/*
 * Holds a report's values as strings: clientversion, contents, email, gmid, nickname, shareid and
 * userid. The shareid and userid fields also accept ints, stored as decimal text. URLEncode
 * converts email, nickname and contents in place and leaves the id fields untouched, so it belongs
 * after every setter has run.
 */
package com.arcsoft.snsalbum.engine.param;

import com.arcsoft.snsalbum.engine.Utils;

public class ReportParam extends CommonParam{
	private String clientversion;

	private String contents;

	private String email;

	private String gmid;

	private String nickname;

	private String shareid;
	
	private String userid;

	public String getClientversion() {
		return clientversion;
	}

	public String getContents() {
		return contents;
	}

	public String getEmail() {
		return email;
	}

	public String getGmid() {
		return gmid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getShareid() {
		return shareid;
	}

	public String getUserid() {
		return userid;
	}

	public void setClientversion(String clientversion) {
		this.clientversion = clientversion;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setGmid(String gmid) {
		this.gmid = gmid;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setShareid(String shareid) {
		this.shareid = shareid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
	
	public void setUserid(int nUserid) {
		userid = Integer.toString(nUserid);
	}
	
	/**
	 * Stores decimal text, so 305 becomes "305", replacing whatever setShareid(String) put there.
	 */
	public void setShareid(int shareid) {
		this.shareid = Integer.toString(shareid);
	}

	/**
	 * Each of the three fields is replaced by Utils.URLEncode of its current value, so repeating
	 * the call converts the text again.
	 */
	public void URLEncode(){
		email = Utils.URLEncode(email);
		nickname = Utils.URLEncode(nickname);
		contents = Utils.URLEncode(contents);
	}
}
