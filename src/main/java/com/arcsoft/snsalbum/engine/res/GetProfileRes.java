/*
 * Holds a user-profile response as strings (name, id, icon URL, sex, email, follower and following
 * counts, album count) plus a list of album summaries and a list of subject strings. Counts and id
 * are kept as text. The getInt getters parse them on demand and fall back to 0, and the int
 * setters store decimal text, so both forms read back the same value. URLDecode rewrites the
 * email, the username and each album summary in place, so it has to run before those values are
 * read if decoded text is wanted.
 */
package com.arcsoft.snsalbum.engine.res;

import com.arcsoft.snsalbum.engine.Utils;
import com.arcsoft.snsalbum.engine.data.SNSAlbumSimpleInfo;

import java.util.List;

public class GetProfileRes extends CommonRes{

	private String username;
	private String userid;
	private String iconurl;
	private String sex;
	private String email;
	private String followers;
	private String following;
	private String albumnum;
	private List<SNSAlbumSimpleInfo> lists;
	private List<String> subjects;
	
	/**
	 * Only email and username are decoded here. Icon URL, sex, the numeric strings and subjects
	 * keep their received text. Null list entries are skipped rather than called.
	 */
	public void URLDecode(){
		this.email = Utils.URLDecode(this.email);
		this.username = Utils.URLDecode(this.username);
		if (lists != null) {
			SNSAlbumSimpleInfo item;
			for (int i = 0; i < lists.size(); i++) {
				item = lists.get(i);
				if (item != null) {
					item.URLDecode();
				}
			}
		}
	}
	
	public String getAlbumnum() {
		return albumnum;
	}
	public String getEmail() {
		return email;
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
	 * Returns 0 when the text is null or not a valid int. For example "7" gives 7, but "7a", " 7"
	 * or "3000000000" give 0, so a result of 0 cannot be told apart from a bad value.
	 */
	public int getIntAlbumnum(){
		int albumnum = 0;
		if(this.albumnum != null){
			try{
				albumnum = Integer.parseInt(this.albumnum);
			}
			catch(NumberFormatException e){
				
			}
		}
		return albumnum;
	}
	public int getIntFollowers(){
		int num = 0;
		if(followers != null){
			try{
				num = Integer.parseInt(followers);
			}
			catch(NumberFormatException e){
				
			}
		}
		return num;
	}
	public int getIntFollowing(){
		int num = 0;
		if(following != null){
			try{
				num = Integer.parseInt(following);
			}
			catch(NumberFormatException e){
				
			}
		}
		return num;
	}
	public int getIntUserid(){
		int id = 0;
		if(userid != null){
			try{
				id = Integer.parseInt(userid);
			}
			catch(NumberFormatException e){
				
			}
		}
		return id;
	}
	public List<SNSAlbumSimpleInfo> getLists() {
		return lists;
	}
	public String getSex() {
		return sex;
	}
	
	public List<String> getSubjects() {
		return subjects;
	}
	
	public String getUserid() {
		return userid;
	}
	public String getUsername() {
		return username;
	}
	/**
	 * Stores the decimal text, e.g. 12 becomes "12", which getIntAlbumnum parses back to 12.
	 */
	public void setAlbumnum(int albumnum) {
		this.albumnum = Integer.toString(albumnum);
	}
	
	public void setAlbumnum(String albumnum) {
		this.albumnum = albumnum;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setFollowers(int followers) {
		this.followers = Integer.toString(followers);
	}
	
	public void setFollowers(String followers) {
		this.followers = followers;
	}
	public void setFollowing(int following) {
		this.following = Integer.toString(following);
	}
	
	public void setFollowing(String following) {
		this.following = following;
	}
	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}
	public void setLists(List<SNSAlbumSimpleInfo> lists) {
		this.lists = lists;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	
	public void setSubjects(List<String> subjects) {
		this.subjects = subjects;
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
