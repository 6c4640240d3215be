/*
 * Holds one resource entry of a template: bind type, orientation, download count, an swf value and
 * a groupPrc value, stored as given with plain getters and setters.
 */
package com.arcsoft.snsalbum.data;

public class TemplateResourceInfo {
	private String mBindType;
	/**
	 * Orientation is a string here, unlike the int orientation kept on TemplateInfo, so the two
	 * are not directly comparable.
	 */
	private String mOrientation;
	private int mDownloadNum;
	private String mSwf;
	private String mGroupPrc;
	
	public TemplateResourceInfo() {
		
	}

	public String getBindType() {
		return mBindType;
	}

	public void setBindType(String bindType) {
		this.mBindType = bindType;
	}

	public String getOrientation() {
		return mOrientation;
	}

	public void setOrientation(String orientation) {
		this.mOrientation = orientation;
	}

	public int getDownloadNum() {
		return mDownloadNum;
	}

	public void setDownloadNum(int downloadNum) {
		this.mDownloadNum = downloadNum;
	}

	public String getSwf() {
		return mSwf;
	}

	public void setSwf(String swf) {
		this.mSwf = swf;
	}

	public String getGroupPrc() {
		return mGroupPrc;
	}

	public void setGroupPrc(String groupPrc) {
		this.mGroupPrc = groupPrc;
	}
	
}
