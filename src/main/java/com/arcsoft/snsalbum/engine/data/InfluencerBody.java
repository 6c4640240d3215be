/*
 * Holds one line of an influencer's body text: a line number stored as a String, a link and the
 * content. getIntLine parses the number with 0 as the fallback, and URLDecode rewrites only
 * content, leaving href as stored.
 */
package com.arcsoft.snsalbum.engine.data;

import com.arcsoft.snsalbum.engine.Utils;

public class InfluencerBody {
	
	/**
	 * line
	 */
	private String line;
	
	/**
	 * href 
	 */
	private String href;
	
	/**
	 * content 
	 */
	private String content;

	public String getLine() {
		return line;
	}

	public void setLine(String line) {
		this.line = line;
	}
	
	public void setLine(int line) {
		this.line = Integer.toString(line);
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	public int getIntLine() {
		int line = 0;
		if (null != this.line) {
			try {
				line = Integer.parseInt(this.line);
			} catch (NumberFormatException e) {
			}
		}
		return line;
	}
	
	public void URLDecode() {
		this.content = Utils.URLDecode(this.content);
	}
}
