/*
 * Holds clientversion, content, gmid, receiver and userid as strings, with an int overload for
 * userid. URLEncode converts only content and receiver in place, so call it after setContent and
 * setReceiver.
 */
package com.arcsoft.snsalbum.engine.param;

import com.arcsoft.snsalbum.engine.Utils;

public class ShareSmsParam extends CommonParam{

	private String clientversion;

	private String content;

	private String gmid;

	private String receiver;

	private String userid;

	public String getClientversion() {
		return clientversion;
	}

	public String getContent() {
		return content;
	}

	public String getGmid() {
		return gmid;
	}

	public String getReceiver() {
		return receiver;
	}

	public String getUserid() {
		return userid;
	}

	public void setClientversion(String clientversion) {
		this.clientversion = clientversion;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setGmid(String gmid) {
		this.gmid = gmid;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	
	public void setUserid(String userid) {
		this.userid = userid;
	}
	
	/**
	 * Stores decimal text, so 15 becomes "15".
	 */
	public void setUserid(int _userid) {
		this.userid = Integer.toString(_userid);
	}

	/**
	 * A second call sends the converted content and receiver through Utils.URLEncode again. The
	 * gmid, userid and clientversion fields stay as set.
	 */
	public void URLEncode()
	{
		content = Utils.URLEncode(content);
		receiver = Utils.URLEncode(receiver);
	}
}
