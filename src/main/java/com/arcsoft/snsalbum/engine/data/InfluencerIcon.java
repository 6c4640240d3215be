/*
 * Holds an icon's url and href strings. Its URLDecode has an empty body, and
 * InfluencerInfo.URLDecode never calls it, so both fields stay as stored.
 */
package com.arcsoft.snsalbum.engine.data;

public class InfluencerIcon {
	
	/**
	 * url
	 */
	private String url;
	
	/**
	 * href
	 */
	private String href;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}
	
	public void URLDecode() {
		
	}
}
