/*
 * Holds one shared picture's file list, thumbnail and preview URLs, width, height and a count,
 * keeping each number as the text it arrived as. The int-returning getters (getWidth, getHeight,
 * getIntSize) parse that text on each call and fall back to 0. The int setters write the decimal
 * string into the same field, so both views always read one value.
 */
package com.arcsoft.snsalbum.engine.data;

import java.util.List;

public class AlbumShareInfo
{
	private List<PicFileInfo> picfiles;					/*picfiles文件路径列表*/
	private String thumburl;							/*缩略图URL; string*/
	private String preurl;								/*预览图URL; string*/
	private String w;									/*广场共享图片宽度; int*/
	private String h;									/*广场共享图片高度; int*/
	
	private String size; 								/*用户相册中图片数	size; int*/
	
	
	/**
	 * Leaves every field as it is; no value in this class is passed through Utils.URLDecode.
	 */
	public void URLDecode()
	{
	}
	
	public String getH() {
		return h;
	}
	
	/**
	 * Parses h on each call: "480" gives 480, while null, "" or "480px" all give 0, so 0 covers
	 * both a real zero and no usable height.
	 */
	public int getHeight() {
		int height = 0;
		
		if (this.h != null) {
			try {
				height = Integer.parseInt(this.h);
			} catch (NumberFormatException e) {}
		}
		
		return height;
	}
	
	public int getIntSize() {
		int size = 0;
		
		if (this.size != null) {
			try {
				size = Integer.parseInt(this.size);
			} catch (NumberFormatException e) {}
		}
		
		return size;
	}
	
	public List<PicFileInfo> getPicfiles() {
		return picfiles;
	}
	
	public String getPreurl() {
		return preurl;
	}
	
	public String getSize() {
		return size;
	}
	
	public String getThumburl() {
		return thumburl;
	}
	
	public String getW() {
		return w;
	}
	
	public int getWidth() {
		int width = 0;
		
		if (this.w != null) {
			try {
				width = Integer.parseInt(this.w);
			} catch (NumberFormatException e) {}
		}
		
		return width;
	}
	
	public void setH(String h) {
		this.h = h;
	}
	
	public void setHeight(int height) {
		this.h = Integer.toString(height);
	}
	
	public void setPicfiles(List<PicFileInfo> picfiles) {
		this.picfiles = picfiles;
	}
	
	public void setPreurl(String preurl) {
		this.preurl = preurl;
	}
	
	public void setSize(int size) {
		this.size = Integer.toString(size);
	}
	
	public void setSize(String size) {
		this.size = size;
	}
	
	public void setThumburl(String thumburl) {
		this.thumburl = thumburl;
	}
	
	public void setW(String w) {
		this.w = w;
	}
	
	public void setWidth(int width) {
		this.w = Integer.toString(width);
	}
	
}
