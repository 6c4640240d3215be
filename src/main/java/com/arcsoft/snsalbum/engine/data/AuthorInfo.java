/*
 * Describes one user as an author: id, nickname, sex, icon URL, whether the current user follows
 * them, and how many pictures they share. Numbers stay as strings. Each getInt getter parses on
 * demand and returns 0 for null or unparsable text. Each int setter stores Integer.toString of its
 * argument, so setUserid(42) followed by getIntUserid() yields 42.
 */
package com.arcsoft.snsalbum.engine.data;

import com.arcsoft.snsalbum.engine.Utils;

public class AuthorInfo
{
	private String userid;		/*用户ID; int*/
	private String nickname;	/*用户昵称; string*/
	private String sex;			/*用户性别; int*/
	private String iconurl;		/*用户头像URL; string*/
	private String followed;	/*是否被当前用户关注;　int*/
	private String albumnum;	/*分享图片数 int*/
	
	
	/**
	 * Only nickname is replaced with the result of Utils.URLDecode; ids, sex, icon URL and counts
	 * keep their received text.
	 */
	public void URLDecode()
	{
		nickname = Utils.URLDecode(nickname);
	}
	
	public String getAlbumnum() {
		return albumnum;
	}
	
	public String getFollowed() {
		return followed;
	}
	
	public String getIconurl() {
		return iconurl;
	}
	
	public int getIntAlbumnum() {
		int albumnum = 0;
		
		if (this.albumnum != null) {
			try {
				albumnum = Integer.parseInt(this.albumnum);
			} catch (NumberFormatException e) {}
		}
		
		return albumnum;
	}
	
	/**
	 * Returns the parsed number rather than a boolean; null or unparsable text reads as 0, the
	 * same as an explicit "0".
	 */
	public int getIntFollowed() {
		int followed = 0;
		
		if (this.followed != null) {
			try {
				followed = Integer.parseInt(this.followed);
			} catch (NumberFormatException e) {}
		}
		
		return followed;
	}
	
	public int getIntUserid() {
		int userid = 0;
		
		if (this.userid != null) {
			try {
				userid = Integer.parseInt(this.userid);
			} catch (NumberFormatException e) {}
		}
		
		return userid;
	}
	
	public String getNickname() {
		return nickname;
	}
	
	public String getSex() {
		return sex;
	}
	
	public String getUserid() {
		return userid;
	}
	
	public void setAlbumnum(int albumnum) {
		this.albumnum = Integer.toString(albumnum);
	}
	
	public void setAlbumnum(String albumnum) {
		this.albumnum = albumnum;
	}
	
	public void setFollowed(int followed) {
		this.followed = Integer.toString(followed);
	}
	
	public void setFollowed(String followed) {
		this.followed = followed;
	}
	
	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}
	
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	public void setSex(String sex) {
		this.sex = sex;
	}
	
	public void setUserid(int userid) {
		this.userid = Integer.toString(userid);
	}
	
	public void setUserid(String userid) {
		this.userid = userid;
	}
}
