/*
 * Holds one picture's size and link, with width and height stored as Strings. setWidth and
 * setHeight write ints as decimal text, and getWidth and getHeight parse them back, giving 0 when
 * the text is null or cannot be parsed. The String accessors are named getW/setW and getH/setH,
 * while the int ones use the full words.
 */
package com.arcsoft.snsalbum.engine.data;

public class PicFileInfo {
	
	/**
	 * pic width
	 */
	private String w;
	
	/**
	 * pic height
	 */
	private String h;
	
	/**
	 * pic url
	 */
	private String u;

	public String getW() {
		return w;
	}
	
	public void setW(String w) {
		this.w = w;
	}
	
	public void setWidth(int width) {
		this.w = Integer.toString(width);
	}

	public String getH() {
		return h;
	}
	
	public void setH(String h) {
		this.h = h;
	}
	
	public void setHeight(int height) {
		this.h = Integer.toString(height);
	}

	public String getU() {
		return u;
	}

	public void setU(String u) {
		this.u = u;
	}
	
	/**
	 * "640" gives 640; null, "" or "640px" gives 0, so a 0 width means the size is unknown as well
	 * as zero.
	 */
	public int getWidth() {
		int width = 0;
    	if (null != this.w) {
        	try {
        		width = Integer.parseInt(this.w);
        	} catch (NumberFormatException e) {
        	}
    	}
    	return width;
    } 
 	
	/**
	 * Same rule as getWidth: "480" gives 480 and "480.0" gives 0, because parseInt does not accept
	 * a decimal point.
	 */
	public int getHeight() {
		int height = 0;
    	if (null != this.h) {
        	try {
        		height = Integer.parseInt(this.h);
        	} catch (NumberFormatException e) {
        	}
    	}
    	return height;
    }
}
