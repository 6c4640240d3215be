/*
 * Groups an influencer's title lines, body lines and icon, and its URLDecode passes the decode
 * down to each contained title and body item in place. The lists are stored by reference, so the
 * decode changes the same objects the caller holds.
 */
package com.arcsoft.snsalbum.engine.data;

import java.util.List;

public class InfluencerInfo {
	private List<InfluencerTitle> titles;
	
	private List<InfluencerBody> body;
	
	private InfluencerIcon icon;

	public List<InfluencerTitle> getTitles() {
		return titles;
	}

	public void setTitles(List<InfluencerTitle> titles) {
		this.titles = titles;
	}

	public List<InfluencerBody> getBody() {
		return body;
	}

	public void setBody(List<InfluencerBody> body) {
		this.body = body;
	}

	public InfluencerIcon getInfluencerIcon() {
		return icon;
	}

	public void setInfluencerIcon(InfluencerIcon icon) {
		this.icon = icon;
	}
	
	/**
	 * Each list is walked by index; a null list is skipped whole and null entries are passed over,
	 * so [t1, null, t2] decodes t1 and t2. The icon is not visited.
	 */
	public void URLDecode() {
		if (null != this.titles) {
			for (int i = 0; i < this.titles.size(); i++) {
				InfluencerTitle item = this.titles.get(i);
				if (null != item) {
					item.URLDecode();
				}
			}
		}
		if (null != this.body) {
			for (int i = 0; i < this.body.size(); i++) {
				InfluencerBody item = this.body.get(i);
				if (null != item) {
					item.URLDecode();
				}
			}
		}
	}
}
