/*
 * Holds one shared album in a flat form, where the author's user id, name, sex, album count and
 * icon sit beside the album's own string fields. copyInfo fills it from a GetSNSAlbumInfo4SizeRes
 * response. getAuthorinfo and setAuthorinfo convert between those flat author fields and an
 * AuthorInfo object. As in the album record, counts and flags are stored as text, with int and
 * boolean overloads that write decimal text and readers that parse it with a fallback. URLDecode
 * decodes the free-text fields and each share entry in place.
 */
package com.arcsoft.snsalbum.engine.data;

import com.arcsoft.snsalbum.engine.Utils;
import com.arcsoft.snsalbum.engine.res.GetSNSAlbumInfo4SizeRes;

import java.util.List;

public class SNSAlbumInfo4Size {
	private String shareid;
	private String title;
	private String content;
	private String date;
	private String url;
	/**
	 * AlbumShareInfo entries for the album; copyInfo takes preurl from the first one.
	 */
	private List<AlbumShareInfo> lists;
	private String viewnum;
	private String likenum;
	private String commentnum;
	private String liked;
	/**
	 * Shared between album and author: getAuthorinfo reads it, and setAuthorinfo overwrites it as
	 * well as the album's own followed setters.
	 */
	private String followed;
	private String flaged;
	private String isbutterfly;
	private String ispublic;
	/**
	 * Flag read with a default of true, like ispublic.
	 */
	private String tofriend;
	private String tags;
	private String userid;
	private String username;
	private String sex;
	private String albumnum;
	private String iconurl;
	private String preurl;
	private String sound;
	private String video;
	private String videoinfo;
	private String music;
	private List<String> soundlist;
	private String soundlistinfo;
	private String sizeratio;
	
	/**
	 * Copies every field by plain assignment, so lists and soundlist are the response's own list
	 * objects, not copies. res must not be null.
	 */
	public void copyInfo(GetSNSAlbumInfo4SizeRes res) {
		shareid = res.getShareid();
		title = res.getTitle();
		content = res.getContent();
		date = res.getDate();
		url = res.getUrl();
		// preurl comes from the first share entry only when the list is non-empty; with a null or
		// empty list, preurl keeps whatever value it had before.
		if (res.getLists() != null && res.getLists().size() > 0) {
			AlbumShareInfo info = res.getLists().get(0);
			preurl = info.getPreurl();
		}
		lists = res.getLists();
		userid = res.getUserid();
		username = res.getUsername();
		sex = res.getSex();
		albumnum = res.getAlbumnum();
		iconurl = res.getIconurl();
		viewnum = res.getViewnum();
		likenum = res.getLikenum();
		commentnum = res.getCommentnum();
		liked = res.getLiked();
		followed = res.getFollowed();
		flaged = res.getFlaged();
		isbutterfly = res.getButterfly();
		ispublic = res.getPublic();
		tofriend = res.getTofriend();
		tags = res.getTags();
		sound = res.getSound();
		music = res.getMusic();
		video = res.getVideo();
		videoinfo = res.getVideoinfo();
		soundlistinfo = res.getSoundlistinfo();
		soundlist = res.getSoundlist();
		sizeratio = res.getRatio();
	}

	/**
	 * Builds a new AuthorInfo on each call from the flat fields; changes to the returned object do
	 * not reach this record unless it is passed back through setAuthorinfo.
	 */
	public AuthorInfo getAuthorinfo() {
		AuthorInfo authorinfo = new AuthorInfo();
		authorinfo.setNickname(this.username);
		authorinfo.setUserid(this.userid);
		authorinfo.setSex(this.sex);
		authorinfo.setFollowed(this.followed);
		authorinfo.setAlbumnum(this.albumnum);
		authorinfo.setIconurl(this.iconurl);
		return authorinfo;
	}
	
	/**
	 * Overwrites the six flat author fields, followed included, from the given object; a null
	 * argument throws NullPointerException at the first getter call.
	 */
	public void setAuthorinfo(AuthorInfo authorinfo) {
		this.username = authorinfo.getNickname();
		this.userid = authorinfo.getUserid();
		this.sex = authorinfo.getSex();
		this.followed = authorinfo.getFollowed();
		this.albumnum = authorinfo.getAlbumnum();
		this.iconurl = authorinfo.getIconurl();
	}

	public void setShareid(String shareid) {
		this.shareid = shareid;
	}
	public String getShareid() {
		return shareid;
	}
	public void setShareid(int shareid) {
		this.shareid = Integer.toString(shareid);
	}
	/**
	 * null or unparseable text, such as "x1" or a value past int range, gives 0; "42" gives 42.
	 */
	public int getIntShareid() {
		int n = 0;
		if (shareid != null) {
			try {
				n = Integer.parseInt(shareid);
			} catch (NumberFormatException e) {
			}
		}
		return n;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}

	public void setContent(String content) {
		this.content = content;
	}
	public String getContent() {
		return content;
	}

	public void setDate(String date) {
		this.date = date;
	}
	public String getDate() {
		return date;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	public String getUrl() {
		return url;
	}
	
	public void setLists(List<AlbumShareInfo> lists) {
		this.lists = lists;
	}
	public List<AlbumShareInfo> getLists() {
		return lists;
	}
	
	public void setPreurl(String preurl) {
		this.preurl = preurl;
	}
	public String getPreurl() {
		return preurl;
	}

	public void setViewnum(String viewnum) {
		this.viewnum = viewnum;
	}
	public String getViewnum() {
		return viewnum;
	}
	public void setViewNum(int viewnum){
		this.viewnum = Integer.toString(viewnum);
	}
	/**
	 * Same fallback: a missing or non-numeric count reads as 0.
	 */
	public int getIntViewNum(){
		int n = 0;
		if (viewnum != null) {
			try {
				n = Integer.parseInt(viewnum);
			} catch (NumberFormatException e) {
			}
		}
		return n;
	}

	public void setLikenum(String likenum) {
		this.likenum = likenum;
	}
	public String getLikenum() {
		return likenum;
	}
	public void setLikeNum(int likenum){
		this.likenum = Integer.toString(likenum);
	}
	public int getIntLikeNum(){
		int n = 0;
		if (likenum != null) {
			try {
				n = Integer.parseInt(likenum);
			} catch (NumberFormatException e) {
			}
		}
		return n;
	}
	
	public void setCommentnum(String commentnum) {
		this.commentnum = commentnum;
	}
	public String getCommentnum() {
		return commentnum;
	}
	public void setCommentNum(int commentnum){
		this.commentnum = Integer.toString(commentnum);
	}
	public int getIntCommentNum(){
		int n = 0;
		if (commentnum != null) {
			try {
				n = Integer.parseInt(commentnum);
			} catch (NumberFormatException e) {
			}
		}
		return n;
	}
	
	public void setLiked(String liked) {
		this.liked = liked;
	}
	public String getLiked() {
		return liked;
	}
	/**
	 * Non-zero means liked: "1" or "3" gives true; null, "0" and non-numeric text give false.
	 */
	public boolean getBooleanLiked(){
		boolean value = false;
		if (liked != null) {
			try {
				value = Integer.parseInt(liked) != 0;
			} catch (NumberFormatException e) {
			}
		}
		return value;
	}
	
	public void setLiked(boolean liked) {
		this.liked = Integer.toString(liked?1:0);
	}

	
	public void setFollowed(String followed) {
		this.followed = followed;
	}
	public String getFollowed() {
		return followed;
	}
	public void setFollowed(boolean followed) {
		this.followed = Integer.toString(followed?1:0);
	}
	public boolean getBooleanFollowed(){
		boolean value = false;
		if (followed != null) {
			try {
				value = Integer.parseInt(followed) != 0;
			} catch (NumberFormatException e) {
			}
		}
		return value;
	}
	
	public void setFlaged(String flaged) {
		this.flaged = flaged;
	}
	public String getFlaged() {
		return flaged;
	}
	public void setFlaged(boolean flaged) {
		this.flaged = Integer.toString(flaged?1:0);
	}
	public boolean getBooleanFlaged(){
		boolean value = false;
		if (flaged != null) {
			try {
				value = Integer.parseInt(flaged) != 0;
			} catch (NumberFormatException e) {
			}
		}
		return value;
	}
	
	public void setButterfly(String isbutterfly) {
		this.isbutterfly = isbutterfly;
	}
	public String getButterfly() {
		return isbutterfly;
	}
	public void setButterfly(boolean isbutterfly) {
		this.isbutterfly = Integer.toString(isbutterfly?1:0);
	}
	public boolean getBooleanButterfly(){
		boolean value = false;
		if (isbutterfly != null) {
			try {
				value = Integer.parseInt(isbutterfly) != 0;
			} catch (NumberFormatException e) {
			}
		}
		return value;
	}

	public void setPublic(String ispublic) {
		this.ispublic = ispublic;
	}
	public String getPublic() {
		return ispublic;
	}
	public void setPublic(boolean ispublic) {
		this.ispublic = Integer.toString(ispublic?1:0);
	}
	/**
	 * Starts from true, so a null or non-numeric ispublic reads as public; only text that parses
	 * to 0 reads as private.
	 */
	public boolean getBooleanPublic(){
		boolean value = true;
		if (ispublic != null) {
			try {
				value = Integer.parseInt(ispublic) != 0;
			} catch (NumberFormatException e) {
			}
		}
		return value;
	}

	public void setTofriend(String tofriend) {
		this.tofriend = tofriend;
	}
	public String getTofriend() {
		return tofriend;
	}
	public void setTofriend(boolean tofriend) {
		this.tofriend = Integer.toString(tofriend?1:0);
	}
	/**
	 * Same default as getBooleanPublic: null or "yes" gives true, "0" gives false, "1" or "5"
	 * gives true.
	 */
	public boolean getBooleanTofriend(){
		boolean value = true;
		if (tofriend != null) {
			try {
				value = Integer.parseInt(tofriend) != 0;
			} catch (NumberFormatException e) {
			}
		}
		return value;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}
	public String getTags() {
		return tags;
	}
	
	
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(int userid) {
		this.userid = Integer.toString(userid);
	}
	/**
	 * Leading zeros parse away, so "007" gives 7; null or non-numeric text gives 0.
	 */
	public int getIntUserid() {
		int n = 0;
		if (userid != null) {
			try {
				n = Integer.parseInt(userid);
			} catch (NumberFormatException e) {
			}
		}
		return n;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	public String getUsername() {
		return username;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getSex() {
		return sex;
	}
	
	public void setAlbumnum(String albumnum) {
		this.albumnum = albumnum;
	}
	public String getAlbumnum() {
		return albumnum;
	}
	public void setAlbumnum(int albumnum) {
		this.albumnum = Integer.toString(albumnum);
	}
	/**
	 * Album count parsed with the same 0 fallback for null, non-numeric or overflowing text.
	 */
	public int getIntAlbumnum() {
		int n = 0;
		if (albumnum != null) {
			try {
				n = Integer.parseInt(albumnum);
			} catch (NumberFormatException e) {
			}
		}
		return n;
	}

	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}
	public String getIconurl() {
		return iconurl;
	}
	
	public void setMusic(String music) {
		this.music = music;
	}
	public String getMusic(){
		return music;
	}
	
	public void setSound(String sound) {
		this.sound = sound;
	}
	public String getSound(){
		return sound;
	}
	
	public void setVideo(String video) {
		this.video = video;
	}
	public String getVideo(){
		return video;
	}
	
	public void setVideoinfo(String videoinfo) {
		this.videoinfo = videoinfo;
	}
	public String getVideoinfo(){
		return videoinfo;
	}
	
	public void setSoundlist(List<String> soundlist){
		this.soundlist = soundlist;
	}
	public List<String> getSoundlist(){
		return soundlist;
	}
	
	public void setSoundlistinfo(String soundlistinfo){
		this.soundlistinfo = soundlistinfo;
	}
	public String getSoundlistinfo(){
		return soundlistinfo;
	}
	
	public void setRatio(String sizeratio) {
		this.sizeratio = sizeratio;
	}
	public String getRatio(){
		return sizeratio;
	}
	
	/**
	 * Decodes only content, title, tags and username; iconurl, url, date, and the sound and video
	 * text stay as received.
	 */
	public void URLDecode(){
		this.content = Utils.URLDecode(content);
		this.title = Utils.URLDecode(title);
		this.tags = Utils.URLDecode(tags);
		this.username = Utils.URLDecode(username);
		if (lists != null) {
			// Each non-null share entry decodes its own fields; null entries are skipped, and a
			// null or empty list does nothing.
			for (int i = 0; i < lists.size(); i++) {
				AlbumShareInfo share = lists.get(i);
				if (share != null) {
					share.URLDecode();
				}
			}
		}
	}
}
