/*
 * Holds the share id a forward started from and the new share id it produced, both as strings
 * readable raw or parsed.
 */
package com.arcsoft.snsalbum.engine.res;

public class ForwardRes extends CommonRes {
	private String newshareid;
	private String shareid;

	/**
	 * Returns 0 when newshareid is null or does not parse, so callers cannot tell a missing id
	 * from an id of 0.
	 */
	public int getIntNewshareid() {
		int ret = 0;
		if (newshareid != null)
			try {
				ret = Integer.parseInt(newshareid);
			} catch (NumberFormatException e) {
			}
		return ret;
	}

	public int getIntShareid() {
		int ret = 0;
		if (shareid != null)
			try {
				ret = Integer.parseInt(shareid);
			} catch (NumberFormatException e) {
			}
		return ret;
	}

	public String getNewshareid() {
		return newshareid;
	}

	public String getShareid() {
		return shareid;
	}

	public void setNewshareid(int value) {
		this.newshareid = Integer.toString(value);
	}

	public void setNewshareid(String newshareid) {
		this.newshareid = newshareid;
	}

	public void setShareid(int value) {
		this.shareid = Integer.toString(value);
	}

	public void setShareid(String shareid) {
		this.shareid = shareid;
	}
}
