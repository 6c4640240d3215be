/*
 * Holds one shared album as the server's string fields, with its picture, comment, thumbnail,
 * script-file and sound lists and its author and influencer objects. Counts and flags are kept as
 * strings. The int and boolean overloads write them as decimal text, and the getInt and getBoolean
 * readers parse that text back, using a default when it is missing or not a number. URLDecode
 * rewrites the title, content and tags in place and then passes the call on to the author, each
 * comment and the influencer, so those children must be set first for them to be decoded too.
 */
package com.arcsoft.snsalbum.engine.data;

import com.arcsoft.snsalbum.engine.Utils;

import java.util.List;

public class SNSAlbumInfo {
	/**
	 * Kept as text; setShareid(int) stores its decimal form and getIntShareid parses it back, so
	 * 42 round-trips as "42".
	 */
	private String shareid;
	private String title;
	private String content;
	private String date;
	private String url;
	private String preurl;
	/**
	 * The count fields viewnum, likenum and commentnum hold decimal text, written either raw or
	 * through int setters such as setViewNum, and read as int by the matching getInt readers.
	 */
	private String viewnum;
	private String likenum;
	private String commentnum;
	/**
	 * liked, followed, flaged and isbutterfly (and ispublic below) hold "1" or "0" when set from a
	 * boolean; raw text set by the String setters is read back as an integer, zero meaning false.
	 */
	private String liked;
	private String followed;
	private String flaged;
	private String isbutterfly;
	private String influencerid;
	private String ispublic;
	private String tags;
	/**
	 * Four separate picture lists; each setter keeps the caller's list object itself, so later
	 * changes the caller makes to it are seen here.
	 */
	private List<PicFileInfo> picfiles1;
	private List<PicFileInfo> picfiles2;
	private List<PicFileInfo> picfiles3;
	private List<PicFileInfo> picfiles4;
	private List<CommentSimpleInfo> comments;
	private List<ThumbUrlInfo> thumburl;

	private List<JSFileInfo> jsfiles;
	
	private String music;
	private String sound;
	
	private List<String> soundlist;
	private String soundlistinfo;
	
	/**
	 * Page count as text, with setPageCount(int) and getIntPageCount as its numeric form.
	 */
	private String pagecount;
	
	private String sizeratio;
	
	private AuthorInfo authorinfo;
	private InfluencerInfo influencerinfo;
	
	public AuthorInfo getAuthorinfo() {
		return authorinfo;
	}
	public void setAuthorinfo(AuthorInfo authorinfo) {
		this.authorinfo = authorinfo;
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
	 * Returns 0 when shareid is null or when Integer.parseInt rejects it, for example "abc", " 12"
	 * with a leading space, or "3000000000", which overflows int. A real id of 0 therefore looks
	 * the same as a bad one.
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
	/**
	 * Writes the same field as setViewnum(String); 25 becomes "25".
	 */
	public void setViewNum(int viewnum){
		this.viewnum = Integer.toString(viewnum);
	}
	/**
	 * Same fallback as getIntShareid: null or unparseable text gives 0.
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
	 * Any non-zero integer counts as liked, so "2" gives true; null, "0", "true" or other
	 * non-numeric text give false.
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
		// Stored as "1" or "0" so that the raw getter and getBooleanLiked agree.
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
	
	public void setInfluencerid(String influencerid) {
		this.influencerid = influencerid;
	}
	public String getInfluencerid() {
		return influencerid;
	}
	public void setInfluencerid(int influencerid) {
		this.influencerid = Integer.toString(influencerid);
	}
	public int getIntInfluencerid() {
		int n = 0;
		if (influencerid != null) {
			try {
				n = Integer.parseInt(influencerid);
			} catch (NumberFormatException e) {
			}
		}
		return n;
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
	 * Unlike the other flag readers this one starts from true: a null or non-numeric ispublic
	 * reads as public, and only text that parses to 0 reads as private.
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

	public void setTags(String tags) {
		this.tags = tags;
	}
	public String getTags() {
		return tags;
	}

	public void setPicfiles1(List<PicFileInfo> picfiles1) {
		this.picfiles1 = picfiles1;
	}
	public List<PicFileInfo> getPicfiles1() {
		return picfiles1;
	}

	public void setPicfiles2(List<PicFileInfo> picfiles2) {
		this.picfiles2 = picfiles2;
	}
	public List<PicFileInfo> getPicfiles2() {
		return picfiles2;
	}

	public void setPicfiles3(List<PicFileInfo> picfiles3) {
		this.picfiles3 = picfiles3;
	}
	public List<PicFileInfo> getPicfiles3() {
		return picfiles3;
	}

	public void setPicfiles4(List<PicFileInfo> picfiles4) {
		this.picfiles4 = picfiles4;
	}
	public List<PicFileInfo> getPicfiles4() {
		return picfiles4;
	}
	
	public void setComments(List<CommentSimpleInfo> comments) {
		this.comments = comments;
	}
	public List<CommentSimpleInfo> getComments() {
		return comments;
	}


	public void setThumburl(List<ThumbUrlInfo> thumburl) {
		this.thumburl = thumburl;
	}
	public List<ThumbUrlInfo> getThumburl() {
		return thumburl;
	}

	public void setJsfiles(List<JSFileInfo> jsfiles) {
		this.jsfiles = jsfiles;
	}
	public List<JSFileInfo> getJsfiles() {
		return jsfiles;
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
	
	public void setPagecount(String pagecount) {
		this.pagecount = pagecount;
	}
	public String getPagecount(){
		return pagecount;
	}
	public void setPageCount(int count) {
		this.pagecount = Integer.toString(count);
	}
	/**
	 * null, non-numeric or overflowing text gives 0 pages; "12" gives 12.
	 */
	public int getIntPageCount(){
		int n = 0;
		if (pagecount != null) {
			try {
				n = Integer.parseInt(pagecount);
			} catch (NumberFormatException e) {
			}
		}
		return n;
	}
	
	public void setInfluencerInfo(InfluencerInfo influencerinfo){
		this.influencerinfo = influencerinfo;
	}
	public InfluencerInfo getInfluencerInfo(){
		return influencerinfo;
	}
	
	public void setRatio(String sizeratio) {
		this.sizeratio = sizeratio;
	}
	public String getRatio(){
		return sizeratio;
	}
	
	/**
	 * Replaces title, content and tags with the result of Utils.URLDecode; other strings such as
	 * url, date, music and sound are left as they are.
	 */
	public void URLDecode(){
		this.content = Utils.URLDecode(content);
		this.title = Utils.URLDecode(title);
		this.tags = Utils.URLDecode(tags);
		// Children are decoded only if present; a null author or influencer is skipped.
		if (authorinfo != null) {
			authorinfo.URLDecode();
		}
		if (comments != null) {
			// The null check on each entry lets a list holding null elements be walked without
			// failing, and an empty list does nothing.
			for (int i = 0; i < comments.size(); i++) {
				CommentSimpleInfo comment = comments.get(i);
				if (comment != null) {
					comment.URLDecode();
				}
			}
		}
		if (influencerinfo != null) {
			influencerinfo.URLDecode();
		}
	}
}
