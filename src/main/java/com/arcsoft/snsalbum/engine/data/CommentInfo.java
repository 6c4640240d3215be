/*
 * Adds an author icon URL to CommentSimpleInfo; the inherited URLDecode leaves it untouched.
 */
package com.arcsoft.snsalbum.engine.data;

public class CommentInfo extends CommentSimpleInfo
{
	private String iconurl; 	//comment作者头像URL; string
	
	public String getIconurl() {
		return iconurl;
	}
	
	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}
}
