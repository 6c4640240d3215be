/*
 * Carries one user-profile response with every field kept as a raw string, so values are stored as
 * they arrive and converted only when read. URLDecode overrides the base-class hook and decodes
 * only username and title in place, leaving iconurl and the other strings as received. Each count
 * or ID also has a getInt form that parses the stored string, and an int or boolean setter that
 * writes the string form back, so both views share the one field.
 */
package com.arcsoft.snsalbum.engine.res;

import com.arcsoft.snsalbum.engine.Utils;

public class GetUserInfoRes extends CommonRes {
	private String targetid; // ID of the target user
	private String username; // Name of the target user
	private String title; // Title
	private String iconurl; // URL of the icon
	private String albumnum; // Number of shares 
	private String followers; // Number of followers
	private String following; // Number of targets users following
	private String likes; // Number of Likes
	private String followed;
	private String sex;
	private String userid; // ID of current user

	@Override
	public void URLDecode() {
		username = Utils.URLDecode(username);
		title = Utils.URLDecode(title);
	}
	
	public String getAlbumnum() {
		return albumnum;
	}
	
	/**
	 * Any parsable non-zero number reads as true, so "1", "2" and "-1" all give true, while "0",
	 * null or text such as "yes" give false. setFollowed(boolean) writes "1" or "0", which this
	 * reads back unchanged.
	 */
	public boolean getBooleanFollowed() {
		if (followed != null) {
			try {
				return Integer.parseInt(followed) != 0;
			} catch (NumberFormatException e) {}
		}
		return false;
	}

	public String getFollowed() {
		return followed;
	}

	public String getFollowers() {
		return followers;
	}

	public String getFollowing() {
		return following;
	}

	public String getIconurl() {
		return iconurl;
	}

	/**
	 * Returns 0 both when the field is null and when it will not parse, so a caller cannot tell a
	 * missing count from a real zero; for example "12" gives 12, " 12" with a leading space gives
	 * 0, and "3000000000" overflows int and also gives 0.
	 */
	public int getIntAlbumnum() {
		if (albumnum != null) {
			try {
				return Integer.parseInt(albumnum);
			} catch (NumberFormatException e) {}
		}
		return 0;
	}

	public int getIntFollowers() {
		if (followers != null) {
			try {
				return Integer.parseInt(followers);
			} catch (NumberFormatException e) {}
		}
		return 0;
	}

	public int getIntFollowing() {
		if (following != null) {
			try {
				return Integer.parseInt(following);
			} catch (NumberFormatException e) {}
		}
		return 0;
	}

	public int getIntLikes() {
		if (likes != null) {
			try {
				return Integer.parseInt(likes);
			} catch (NumberFormatException e) {}
		}
		return 0;
	}

	/**
	 * The null check comes first because Integer.parseInt throws on null; a missing or non-numeric
	 * target ID comes back as 0, as the counters above do.
	 */
	public int getIntTargetid() {
		if (targetid != null) {
			try {
				return Integer.parseInt(targetid);
			} catch (NumberFormatException e) {}
		}
		return 0;
	}

	public int getIntUserid() {
		if (userid != null) {
			try {
				return Integer.parseInt(userid);
			} catch (NumberFormatException e) {}
		}
		return 0;
	}
	
	public String getLikes() {
		return likes;
	}

	public String getSex() {
		return sex;
	}
	
	public String getTargetid() {
		return targetid;
	}

	public String getTitle() {
		return title;
	}
	
	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	/**
	 * Stores the decimal text, so setAlbumnum(7) makes getAlbumnum() return "7" and
	 * getIntAlbumnum() return 7.
	 */
	public void setAlbumnum(int albumnum) {
		this.albumnum =  Integer.toString(albumnum);
	}
	
	public void setAlbumnum(String albumnum) {
		this.albumnum = albumnum;
	}

	public void setFollowed(boolean followed) {
		this.followed = followed ? "1" : "0";
	}
	
	public void setFollowed(String followed) {
		this.followed = followed;
	}
	
	public void setFollowers(int followers) {
		this.followers =  Integer.toString(followers);
	}
	
	public void setFollowers(String followers) {
		this.followers = followers;
	}
	
	public void setFollowing(int following) {
		this.following =  Integer.toString(following);
	}
	
	public void setFollowing(String following) {
		this.following = following;
	}

	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}

	public void setLikes(int likes) {
		this.likes =  Integer.toString(likes);
	}
	
	public void setLikes(String likes) {
		this.likes = likes;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setTargetid(int targetid) {
		this.targetid = Integer.toString(targetid);
	}


	public void setTargetid(String targetid) {
		this.targetid = targetid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUserid(int userid) {
		this.userid = Integer.toString(userid);
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}


	public void setUsername(String username) {
		this.username = username;
	}
}
