/*
 * Holds the values of one share as strings: text fields such as title, content, tags and receiver,
 * the fields facebook, qq, sina, twitter, txweibo and sns, and ids such as shareid, userid,
 * ToFriend and whip. The shareid, userid, ToFriend and whip fields also accept ints, stored as
 * decimal text. URLEncode converts title, tags, content, sns and receiver in place and leaves the
 * other fields as set, so it must follow all the setters.
 */
package com.arcsoft.snsalbum.engine.param;

import com.arcsoft.snsalbum.engine.Utils;

public class ShareAllParam extends CommonParam{
	private String clientversion;

	private String content;

	private String facebook;

	private String gmid;

	private String qq;

	private String receiver;

	private String shareid;
	
	/**
	 * The sina field is read and written through getSinaweibo and setSinaweibo.
	 */
	private String sina;
	
	private String sns;

	private String tags;

	private String title;
	
	/**
	 * ToFriend starts with a capital letter, so its setters assign it without this.
	 */
	private String ToFriend;
	
	private String twitter;
	
	private String txweibo;

	private String userid;
	
	private String whip;

	public String getClientversion() {
		return clientversion;
	}

	public String getContent() {
		return content;
	}

	public String getFacebook() {
		return facebook;
	}

	public String getGmid() {
		return gmid;
	}

	public String getQq() {
		return qq;
	}

	public String getReceiver() {
		return receiver;
	}

	public String getShareid() {
		return shareid;
	}
	
	public String getSinaweibo() {
		return sina;
	}
	public String getSns() {
		return sns;
	}

	public String getTags() {
		return tags;
	}

	public String getTitle() {
		return title;
	}
	
	public String getToFriend() {
		return ToFriend;
	}

	public String getTwitter() {
		return twitter;
	}
	
	public String getTxweibo() {
		return txweibo;
	}

	public String getUserid() {
		return userid;
	}
	
	public String getWhip() {
		return whip;
	}

	public void setClientversion(String clientversion) {
		this.clientversion = clientversion;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setFacebook(String facebook) {
		this.facebook = facebook;
	}

	public void setGmid(String gmid) {
		this.gmid = gmid;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}
	
	public void setShareid(String shareid) {
		this.shareid = shareid;
	}
	
	
	public void setShareid(int shareid) {
		this.shareid = Integer.toString(shareid);
	}


	public void setSinaweibo(String sina) {
		this.sina = sina;
	}

	public void setSns(String sns) {
		this.sns = sns;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setToFriend(String toFriend) {
		ToFriend = toFriend;
	}
	
	/**
	 * 1 stores "1" and 0 stores "0". The String overload writes the same field.
	 */
	public void setToFriend(int nToFriend) {
		ToFriend = Integer.toString(nToFriend);
	}

	public void setTwitter(String twitter) {
		this.twitter = twitter;
	}

	public void setTxweibo(String txweibo) {
		this.txweibo = txweibo;
	}
	
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public void setUserid(int nUserid) {
		userid = Integer.toString(nUserid);
	}
	
	public void setWhip(String whip) {
		this.whip = whip;
	}

	/**
	 * The same conversion applies to whip, so 5 stores "5".
	 */
	public void setWhip(int _whip) {
		this.whip = Integer.toString(_whip);
	}

	
	/**
	 * Each call re-applies Utils.URLEncode to the current values of these five fields. A field set
	 * after this call stays unconverted, and a second call converts text that was already
	 * converted.
	 */
	public void URLEncode(){
		title = Utils.URLEncode(title);
		tags = Utils.URLEncode(tags);
		content = Utils.URLEncode(content);
		sns = Utils.URLEncode(sns);
		receiver = Utils.URLEncode(receiver);
		
	}
}
