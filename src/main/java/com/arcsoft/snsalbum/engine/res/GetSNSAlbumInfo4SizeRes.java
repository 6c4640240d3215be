/*
 * Holds one shared album's detail response as flat strings: share metadata, author fields, view,
 * like and comment counts, flag strings, tags, sound, music, video and size-ratio values, plus a
 * list of share entries and a list of sound strings. Numeric strings are read through getInt
 * getters that default to 0, and flag strings through getBoolean getters. The boolean and int
 * setters write the matching text. getInfo and getAuthorinfo repackage the flat fields into data
 * objects, and setAuthorinfo copies author fields back in. URLDecode changes content, title, tags,
 * username and the list entries in place, so calling it before getInfo decides whether the copy
 * gets decoded text.
 */
package com.arcsoft.snsalbum.engine.res;

import com.arcsoft.snsalbum.engine.Utils;
import com.arcsoft.snsalbum.engine.data.AlbumShareInfo;
import com.arcsoft.snsalbum.engine.data.AuthorInfo;
import com.arcsoft.snsalbum.engine.data.SNSAlbumInfo4Size;

import java.util.List;

public class GetSNSAlbumInfo4SizeRes extends CommonRes{
	private String shareid;
	private String title;
	private String content;
	private String date;
	private String url;
	private List<AlbumShareInfo> lists;
	private String userid;
	private String username;
	private String sex;
	private String albumnum;
	private String iconurl;
	private String viewnum;
	private String likenum;
	private String commentnum;
	private String followed;
	private String liked;
	private String flaged;
	private String isbutterfly;
	private String ispublic;
	private String tofriend;
	
	private String sound;
	
	/**
	 * Read and written through getRatio and setRatio, and handed to SNSAlbumInfo4Size through its
	 * setRatio, not under the field's own name.
	 */
	private String sizeratio;
	
	private String tags;
	
	private String music;
	private String video;
	private String videoinfo;
	
	private List<String> soundlist;
	private String soundlistinfo;
	
	/**
	 * Among the string fields, decodes only content, title, tags and username, plus each non-null
	 * share entry. The url, iconurl, date, music, video, sound and info strings keep their
	 * received text.
	 */
	public void URLDecode(){
		content = Utils.URLDecode(content);
		title = Utils.URLDecode(title);
		tags = Utils.URLDecode(tags);
		username = Utils.URLDecode(username);
		if (lists != null) {
			AlbumShareInfo item;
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
	/**
	 * Builds a new AuthorInfo from six author fields on each call, mapping username to nickname.
	 * Reassigning values on the returned object leaves these fields unchanged.
	 */
	public AuthorInfo getAuthorinfo(){
		AuthorInfo info = new AuthorInfo();
		info.setNickname(username);
		info.setUserid(userid);
		info.setSex(sex);
		info.setFollowed(followed);
		info.setAlbumnum(albumnum);
		info.setIconurl(iconurl);
		return info;
	}
	
	/**
	 * Any integer other than 0 counts as true, e.g. "1" or "-1" gives true. The text "0", null, or
	 * non-numeric text such as "true" gives false. The flaged, followed and liked getters below
	 * use the same rule.
	 */
	public boolean getBooleanButterfly(){boolean keep = false;
	if(isbutterfly != null){
		try{
			int iv = Integer.parseInt(isbutterfly);
			if(iv != 0){
				keep = true;
			}
		}
		catch(NumberFormatException e){
			
		}
	}
	return keep;}
				
	public boolean getBooleanFlaged(){boolean flag = false;
	if(flaged != null){
		try{
			int iv = Integer.parseInt(flaged);
			if(iv != 0){
				flag = true;
			}
		}
		catch(NumberFormatException e){
			
		}
	}
	return flag;}
	public boolean getBooleanFollowed(){boolean follow = false;
	if(followed != null){
		try{
			int iv = Integer.parseInt(followed);
			if(iv != 0){
				follow = true;
			}
		}
		catch(NumberFormatException e){
			
		}
	}
	return follow;}
	public boolean getBooleanLiked(){boolean like = false;
	if(liked != null){
		try{
			int iv = Integer.parseInt(liked);
			if(iv != 0){
				like = true;
			}
		}
		catch(NumberFormatException e){
			
		}
	}
	return like;}
	/**
	 * Unlike the other flag getters, this one defaults to true. Only text that parses to 0 gives
	 * false, so null, "" or "abc" all give true and "0" gives false. getBooleanTofriend follows
	 * the same rule.
	 */
	public boolean getBooleanPublic(){
		boolean keep = true;
		if(ispublic != null){
			try{
				int iv = Integer.parseInt(ispublic);
				if(iv == 0){
					keep = false;
				}
			}
			catch(NumberFormatException e){
				
			}
		}
		return keep;
	}
	
	public boolean getBooleanTofriend(){
		boolean keep = true;
		if(tofriend != null){
			try{
				int iv = Integer.parseInt(tofriend);
				if(iv == 0){
					keep = false;
				}
			}
			catch(NumberFormatException e){
				
			}
		}
		return keep;
	}
	
	public String getButterfly() {
		return isbutterfly;
	}
	public String getCommentnum() {
		return commentnum;
	}
	public String getContent() {
		return content;
	}
	public String getDate() {
		return date;
	}
	public String getFlaged() {
		return flaged;
	}
	public String getFollowed() {
		return followed;
	}
	public String getIconurl() {
		return iconurl;
	}
	/**
	 * Copies every held field into a new SNSAlbumInfo4Size. It passes isbutterfly through
	 * setButterfly, ispublic through setPublic and sizeratio through setRatio, and hands over the
	 * share list and sound list as the references held here. Values are taken as they stand at
	 * call time, so URLDecode has to come first if decoded text is wanted.
	 */
	public SNSAlbumInfo4Size getInfo(){
		SNSAlbumInfo4Size info = new SNSAlbumInfo4Size();
		info.setShareid(shareid);
		info.setTitle(title);
		info.setContent(content);
		info.setDate(date);
		info.setUrl(url);
		info.setLists(lists);
		info.setUserid(userid);
		info.setUsername(username);
		info.setSex(sex);
		info.setAlbumnum(albumnum);
		info.setIconurl(iconurl);
		info.setViewnum(viewnum);
		info.setLikenum(likenum);
		info.setCommentnum(commentnum);
		info.setLiked(liked);
		info.setFollowed(followed);
		info.setFlaged(flaged);
		info.setButterfly(isbutterfly);
		info.setPublic(ispublic);
		info.setTofriend(tofriend);
		
		info.setTags(tags);
		
		info.setSound(sound);
		info.setMusic(music);
		info.setVideo(video);
		info.setVideoinfo(videoinfo);
		
		info.setSoundlist(soundlist);
		info.setSoundlistinfo(soundlistinfo);
		
		info.setRatio(sizeratio);
		return info;
	}
	/**
	 * All getInt getters here share one rule: the value is parsed with Integer.parseInt, and 0 is
	 * returned for null, non-numeric or out-of-range text. For example "42" gives 42 and "4.2"
	 * gives 0.
	 */
	public int getIntAlbumnum(){
		int id = 0;
		if(albumnum != null){
			try{
				id = Integer.parseInt(albumnum);
			}
			catch(NumberFormatException e){
				
			}
		}
		return id;
	}
	public int getIntCommentNum(){
		int num = 0;
		if(commentnum != null){
			try{
				num = Integer.parseInt(commentnum);
			}
			catch(NumberFormatException e){
				
			}
		}
		return num;
	}
	public int getIntLikeNum(){
		int num = 0;
		if(likenum != null){
			try{
				num = Integer.parseInt(likenum);
			}
			catch(NumberFormatException e){
				
			}
		}
		return num;
	}
	/**
	 * A share id of 0 may mean a real 0 or an absent or unparseable id, and callers cannot tell
	 * these apart from the result.
	 */
	public int getIntShareid(){
		int id = 0;
		if(shareid != null){
			try{
				id = Integer.parseInt(shareid);
			}
			catch(NumberFormatException e){
				
			}
		}
		return id;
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
	public int getIntViewNum(){
		int num = 0;
		if(viewnum != null){
			try{
				num = Integer.parseInt(viewnum);
			}
			catch(NumberFormatException e){
				
			}
		}
		return num;
	}
	public String getLiked() {
		return liked;
	}
	public String getLikenum() {
		return likenum;
	}
	public List<AlbumShareInfo> getLists() {
		return lists;
	}
	public String getMusic() {
		return music;
	}
	public String getPublic() {
		return ispublic;
	}
	
	public String getRatio() {
		return sizeratio;
	}
	
	public String getSex() {
		return sex;
	}
	public String getShareid() {
		return shareid;
	}
	
	public String getSound() {
		return sound;
	}
	public List<String> getSoundlist() {
		return soundlist;
	}
	
	public String getSoundlistinfo() {
		return soundlistinfo;
	}
	public String getTags() {
		return tags;
	}
	
	public String getTitle() {
		return title;
	}
	public String getTofriend() {
		return tofriend;
	}
	public String getUrl() {
		return url;
	}
	public String getUserid() {
		return userid;
	}
	public String getUsername() {
		return username;
	}
	
	public String getVideo() {
		return video;
	}

	public String getVideoinfo() {
		return videoinfo;
	}

	public String getViewnum() {
		return viewnum;
	}
	public void setAlbumnum(int albumnum) {
		this.albumnum = Integer.toString(albumnum);
	}
	
	public void setAlbumnum(String albumnum) {
		this.albumnum = albumnum;
	}
	/**
	 * Overwrites all six author fields, storing null wherever the AuthorInfo getter returns null.
	 * A null info argument throws NullPointerException.
	 */
	public void setAuthorinfo(AuthorInfo info){
		this.username = info.getNickname();
		this.userid = info.getUserid();
		this.sex = info.getSex();
		this.followed = info.getFollowed();
		this.albumnum = info.getAlbumnum();
		this.iconurl = info.getIconurl();
	}
	

	/**
	 * Writes "1" for true and "0" for false, which getBooleanButterfly reads back as true and
	 * false. The other boolean setters below use the same encoding.
	 */
	public void setButterfly(boolean keep) {
		this.isbutterfly = Integer.toString(keep ? 1 : 0);
	}
	public void setButterfly(String isbutterfly) {
		this.isbutterfly = isbutterfly;
	}
	/**
	 * The int setter is setCommentNum and the String setter is setCommentnum, and both write the
	 * same field.
	 */
	public void setCommentNum(int commentnum) {
		this.commentnum = Integer.toString(commentnum);
	}
	
	public void setCommentnum(String commentnum) {
		this.commentnum = commentnum;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	

	public void setFlaged(boolean flaged) {
		this.flaged = Integer.toString(flaged ? 1 : 0);
	}
	
	public void setFlaged(String flaged) {
		this.flaged = flaged;
	}
	public void setFollowed(boolean followed) {
		this.followed = Integer.toString(followed ? 1 : 0);
	}
	
	public void setFollowed(String followed) {
		this.followed = followed;
	}
	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}
	/**
	 * Like setCommentNum, this int overload differs in case from setLikenum. It stores decimal
	 * text, e.g. 3 becomes "3".
	 */
	public void setLikeNum(int likenum) {
		this.likenum = Integer.toString(likenum);
	}
	
	public void setLiked(boolean liked) {
		this.liked = Integer.toString(liked ? 1 : 0);
	}
	
	public void setLiked(String liked) {
		this.liked = liked;
	}
	
	public void setLikenum(String likenum) {
		this.likenum = likenum;
	}
	public void setLists(List<AlbumShareInfo> lists) {
		this.lists = lists;
	}
	public void setMusic(String music) {
		this.music = music;
	}
	public void setPublic(boolean ispublic) {
		this.ispublic = Integer.toString(ispublic ? 1 : 0);
	}
	
	public void setPublic(String ispublic) {
		this.ispublic = ispublic;
	}
	
	public void setRatio(String sizeratio) {
		this.sizeratio = sizeratio;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public void setShareid(int shareid) {
		this.shareid = Integer.toString(shareid);
	}
	
	public void setShareid(String shareid) {
		this.shareid = shareid;
	}
	
	public void setSound(String sound) {
		this.sound = sound;
	}
	
	public void setSoundlist(List<String> soundlist) {
		this.soundlist = soundlist;
	}
	
	public void setSoundlistinfo(String soundlistinfo) {
		this.soundlistinfo = soundlistinfo;
	}
	
	public void setTags(String tags) {
		this.tags = tags;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	

	public void setTofriend(boolean tofriend) {
		this.tofriend = Integer.toString(tofriend ? 1 : 0);
	}
	
	public void setTofriend(String tofriend) {
		this.tofriend = tofriend;
	}
	
	
	public void setUrl(String url) {
		this.url = url;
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
	
	public void setVideo(String video) {
		this.video = video;
	}
	
	public void setVideoinfo(String videoinfo) {
		this.videoinfo = videoinfo;
	}
	
	/**
	 * Int form of setViewnum. It stores decimal text, e.g. 250 becomes "250", which getIntViewNum
	 * reads back as 250.
	 */
	public void setViewNum(int viewnum) {
		this.viewnum = Integer.toString(viewnum);
	}
	
	public void setViewnum(String viewnum) {
		this.viewnum = viewnum;
	}
}
