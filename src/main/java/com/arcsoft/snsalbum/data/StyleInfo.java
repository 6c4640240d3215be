/*
 * Holds one template style as ten string fields: template and style identifiers, a name,
 * background file and colour, a main file, three sample entries and a back cover, each with a
 * plain getter and setter.
 */
package com.arcsoft.snsalbum.data;

public class StyleInfo {
	
	private String mTemplateGuid;
	private String mTsGuid;
	private String mName;
	private String mBgFile;
	/**
	 * The background colour is kept as text exactly as set; nothing here parses or checks it.
	 */
	private String mBgColor;
	private String mFile;
	/**
	 * The three samples are separate fields rather than a list, so code wanting all of them must
	 * read each getter in turn.
	 */
	private String mSample01;
	private String mSample02;
	private String mSample03;
	private String mBackCover;
	
	public String getTemplateGuid() {
		return mTemplateGuid;
	}
	public void setTemplateGuid(String templateGuid) {
		this.mTemplateGuid = templateGuid;
	}
	public String getTsGuid() {
		return mTsGuid;
	}
	public void setTsGuid(String tsGuid) {
		this.mTsGuid = tsGuid;
	}
	public String getName() {
		return mName;
	}
	public void setName(String name) {
		this.mName = name;
	}
	public String getBgFile() {
		return mBgFile;
	}
	public void setBgFile(String bgFile) {
		this.mBgFile = bgFile;
	}
	public String getBgColor() {
		return mBgColor;
	}
	public void setBgColor(String bgColor) {
		this.mBgColor = bgColor;
	}
	public String getFile() {
		return mFile;
	}
	public void setFile(String file) {
		this.mFile = file;
	}
	public String getSample01() {
		return mSample01;
	}
	public void setSample01(String sample01) {
		this.mSample01 = sample01;
	}
	public String getSample02() {
		return mSample02;
	}
	public void setSample02(String sample02) {
		this.mSample02 = sample02;
	}
	public String getSample03() {
		return mSample03;
	}
	public void setSample03(String sample03) {
		this.mSample03 = sample03;
	}
	public String getBackCover() {
		return mBackCover;
	}
	public void setBackCover(String backcover) {
		this.mBackCover = backcover;
	}
}
