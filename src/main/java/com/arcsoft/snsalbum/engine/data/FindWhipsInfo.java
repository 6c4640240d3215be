/*
 * Holds one shared picture with its ids, title, date, size, image URLs, counts and attached music,
 * sound and video. It also holds the current user's like, flag and follow state, the author's
 * profile, and local-only state such as a failed flag and a cached thumbnail path. copyInfo fills
 * most fields from a GetSNSAlbumInfo4SizeRes, and URLDecode then rewrites the display text.
 * getAuthorinfo and setAuthorinfo move the author fields to and from an AuthorInfo. Numeric and
 * flag fields are strings that the getInt and getBoolean getters parse on each call, never
 * throwing for bad text.
 */
package com.arcsoft.snsalbum.engine.data;

import com.arcsoft.snsalbum.engine.Utils;
import com.arcsoft.snsalbum.engine.res.GetSNSAlbumInfo4SizeRes;

import java.util.List;

public class FindWhipsInfo
{
	private String shareid;			//共享图片ID; int
	private String title;			//共享图名字; String
	private String date;			//上传/发表时间; int
	private String url;				//影像详情地址 String
	/**
	 * Kept as one string; URLDecode rewrites it whole and nothing in this class splits it.
	 */
	private String tags;	//用户对照片加注的Tags; String
	private String sizeratio;	//相片的比例 String
	private String w;			//相片的宽 String
	private String h;  		//相片的高 String
	private List<PicFileInfo> picfiles;					/*picfiles文件路径列表*/
	private String thumburl;							/*缩略图URL; string*/
	private String preurl; 
	
	private String liked;			//是否已Like; int
	private String flaged;			//是否已Flag; int
	
	private String commentnum;		//评论数; int
	private String likenum;			//Like数; int
	private String viewnum;			//浏览数; int
	
	private String music; 				//影响音乐文件名称;  String
	private String sound; 				//影响声音文件名称;  String
	/**
	 * setSoundlist stores the reference it is given, so later changes to that list show through
	 * getSoundlist.
	 */
	private List<String> soundlist; 				//相片可以添加多个音频文件 
	private String soundlistinfo; 				//相片可以添加多个音频文件;只供转发使用 String
	private String video;				//影响对应的视频文件 String
	private String videoinfo;			//影响对应的视频文件 String
	private String localed;			//是否在数据库中被标记为true String
	
		
	private String content;				//相片的描述 string
	//user info
	private String userid;			//Author用户ID; int
	private String username;		//Author用户名; String
	private String sex;				//Author用户性别; int
	private String iconurl;			//Authot用户图标url;String
	private String albumnum;		//Author相册共享数; int
	private String followed;		//是否关注Author; int
	private String ispublic;			//是否公开/广场
	private String isbutterfly;				//是否设置为蝴蝶
	/**
	 * Assigned only by setInfluencerInfo; copyInfo writes neither this, influencerid nor
	 * pagecount.
	 */
	private InfluencerInfo influencerinfo;//博主的具体信息对象
	private String influencerid;		//博主id
	private String pagecount;			//分页
	/**
	 * Local state that copyInfo does not fill; it starts false and changes only through setFailed.
	 */
	private boolean failed = false;
	
	/**
	 * Starts null and is set only by setLocalThumbPath; copyInfo leaves it alone.
	 */
	private String localThumbPath = null;
	
	
	/**
	 * Replaces username, title, content and tags with their Utils.URLDecode results; url, iconurl,
	 * music and the other strings keep their received text. copyInfo writes these four fields
	 * straight from its argument. An object filled by copyInfo therefore needs this call
	 * afterwards to hold decoded text.
	 */
	public void URLDecode()
	{
		username = Utils.URLDecode(username);
		title = Utils.URLDecode(title);
		content = Utils.URLDecode(content);
		tags = Utils.URLDecode(tags);
	}
	
	/**
	 * Overwrites the picture, author and media fields from ares, copying nulls as well, so a value
	 * ares lacks clears the old one. picfiles, thumburl, preurl, w and h come only from the first
	 * entry of ares.getLists(); when that list is null or empty they keep what they held.
	 * influencerinfo, influencerid, pagecount, localed, failed and localThumbPath are not written
	 * here.
	 */
	public void copyInfo(GetSNSAlbumInfo4SizeRes ares)
	{
	    shareid =ares.getShareid();
	    title = ares.getTitle(); 				//共享图名字; string
	    date = ares.getDate(); 				//上传/发表时间; int
	    url = ares.getUrl(); 				//影像详情地址 ;	null string
	    liked = ares.getLiked(); 			//当前用户是否已Like; int
	    flaged = ares.getFlaged(); 			//当前用户是否已Flag; int
	    userid = ares.getUserid(); 			//Author用户ID; int
	    username = ares.getUsername(); 		//Author用户名; string
	    followed = ares.getFollowed(); 		//当前用户是否已关注; int
	    viewnum = ares.getViewnum(); 		//共享图片浏览数; int
	    likenum = ares.getLikenum(); 		//共享图片Like数; int
	    albumnum = ares.getAlbumnum(); 		//Author相册共享数; size; int
	    commentnum = ares.getCommentnum();	//共享图片评论数; int
	    sex = ares.getSex(); 				//Author性别; int
	    iconurl = ares.getIconurl(); 		//用户样图片URL; string
	    // Checking null before size() keeps a missing list from throwing; entries after index 0
	    // are ignored.
	    if (ares.getLists() != null && ares.getLists().size() > 0) {
	    	picfiles = ares.getLists().get(0).getPicfiles();
	    	thumburl = ares.getLists().get(0).getThumburl();  //缩略图URL; string
	    	preurl = ares.getLists().get(0).getPreurl();   	 //预览图URL; string
	    	w = ares.getLists().get(0).getW(); 				   //原图宽; int
	    	h = ares.getLists().get(0).getH();   			   //原图高; int
	    }
	    sizeratio =ares.getRatio();		//相片的比例; string
	    tags =ares.getTags(); 	//UGC用户对照片加注的Tags 显示时将每个逗号分隔开; string;
	    ispublic  =ares.getPublic(); 			//是否公开等操作图标的显示;string;
	    isbutterfly=ares.getButterfly();		  //是否在屏保里应当显示为蝴蝶飞动图标; string;
	    music=ares.getMusic();				  //UGC用户对照片加注的音乐信息;string;
	    sound=ares.getSound();					  //UGC用户对照片加注的音频信息;string;
	    soundlist = ares.getSoundlist();		  //UGC用户对照片加注的音频列表
	    soundlistinfo = ares.getSoundlistinfo();  //上述列表的Name Id，只供转发使用; string;
	    video  =ares.getVideo();					//UGC用户对照片加注的视频信息; string
	    videoinfo=ares.getVideoinfo(); 				//UGC用户对照片加注的视频信息; string;
	    content=  ares.getContent();		//用户对照片加注的评论文字; string;
	}
	
	
	
	public String getAlbumNum() {
		return albumnum;
	}
	/**
	 * Builds a fresh AuthorInfo on each call from username, userid, sex, followed and iconurl.
	 * albumnum is not carried over, so the result's getIntAlbumnum() gives 0. Changing the
	 * returned object does not change this one; setAuthorinfo writes values back.
	 */
	public AuthorInfo getAuthorinfo() {
		AuthorInfo authorinfo = null;
		
		authorinfo = new AuthorInfo();
		authorinfo.setNickname(username);
		authorinfo.setUserid(userid);
		authorinfo.setSex(sex);
		authorinfo.setFollowed(followed);
		authorinfo.setIconurl(iconurl);
		
		return authorinfo;
	}
	
	/**
	 * Any nonzero number counts as true: "1" and "2" give true, "0" gives false, and null or text
	 * that is not a number also gives false.
	 */
	public boolean getBooleanButterfly() {
		boolean butterfly = false;
		if (isbutterfly != null) {
			try {
				if (Integer.parseInt(isbutterfly) != 0) {
					butterfly = true;
				}
			} catch (NumberFormatException e) {}
		}
		
		return butterfly;
	}
	
	public boolean getBooleanFlaged() {
		boolean flaged = false;
		if (this.flaged != null) {
			try {
				if (Integer.parseInt(this.flaged) != 0) {
					flaged = true;
				}
			} catch (NumberFormatException e) {}
		}
		
		return flaged;
	}
	
	public boolean getBooleanFollowed() {
		boolean followed = false;
		if (this.followed != null) {
			try {
				if (Integer.parseInt(this.followed) != 0) {
					followed = true;
				}
			} catch (NumberFormatException e) {}
		}
		
		return followed;
	}
	
	public boolean getBooleanLiked() {
		boolean liked = false;
		if (this.liked != null) {
			try {
				if (Integer.parseInt(this.liked) != 0) {
					liked = true;
				}
			} catch (NumberFormatException e) {}
		}
		
		return liked;
	}
	
	public boolean getBooleanLocaled() {
		boolean localed = false;
		if (this.localed != null) {
			try {
				if (Integer.parseInt(this.localed) != 0) {
					localed = true;
				}
			} catch (NumberFormatException e) {}
		}
		
		return localed;
	}
	
	/**
	 * Defaults to true, the opposite of the other boolean getters. Only text that parses to 0
	 * makes it false, so null, "" or "yes" all read as public.
	 */
	public boolean getBooleanPublic() {
		boolean ispublic = true;
		if (this.ispublic != null) {

			try {
				if (Integer.parseInt(this.ispublic) == 0) {
					ispublic = false;
				}
			} catch (NumberFormatException e) {
				
			}
		}
		
		return ispublic;
	}
	
	public String getButterfly() {
		return isbutterfly;
	}
	
	public String getCommentNum() {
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
	
	public String getH() {
		return h;
	}
	
	public String getIconurl() {
		return iconurl;
	}
	
	/**
	 * Returns null until setInfluencerInfo is called, since no other method here assigns
	 * influencerinfo.
	 */
	public InfluencerInfo getInfluencerInfo() {
		return influencerinfo;
	}
	
	public String getInfluencerid() {
		return influencerid;
	}
	
	public int getIntAlbumNum() {
		int albumnum = 0;
		
		if (this.albumnum != null) {
			try {
				albumnum = Integer.parseInt(this.albumnum);
			} catch (NumberFormatException e) {}
		}
		
		return albumnum;
	}
	
	public int getIntCommentNum() {
		int commentnum = 0;
		
		if (this.commentnum != null) {
			try {
				commentnum = Integer.parseInt(this.commentnum);
			} catch (NumberFormatException e) {}
		}
		
		return commentnum;
	}
	
	public int getIntInfluencerid() {
		int influencerid = 0;
		
		if (this.influencerid != null) {
			try {
				influencerid = Integer.parseInt(this.influencerid);
			} catch (NumberFormatException e) {}
		}
		
		return influencerid;
	}
	
	public int getIntLikeNum() {
		int likenum = 0;
		
		if (this.likenum != null) {
			try {
				likenum = Integer.parseInt(this.likenum);
			} catch (NumberFormatException e) {}
		}
		
		return likenum;
	}
	
	/**
	 * Parses the value stored by either setPageCount or setPagecount; both write the same field,
	 * one from an int and one from text.
	 */
	public int getIntPageCount() {
		int pagecount = 0;
		
		if (this.pagecount != null) {
			try {
				pagecount = Integer.parseInt(this.pagecount);
			} catch (NumberFormatException e) {}
		}
		
		return pagecount;
	}
	
	/**
	 * Example: shareid "305" gives 305, while a null shareid gives 0, so 0 here can mean the
	 * picture has no usable id.
	 */
	public int getIntShareid() {
		int shareid = 0;
		
		if (this.shareid != null) {
			try {
				shareid = Integer.parseInt(this.shareid);
			} catch (NumberFormatException e) {}
		}
		
		return shareid;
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
	
	public int getIntViewNum() {
		int viewnum = 0;
		
		if (this.viewnum != null) {
			try {
				viewnum = Integer.parseInt(this.viewnum);
			} catch (NumberFormatException e) {}
		}
		
		return viewnum;
	}
	
	public String getLikeNum() {
		return likenum;
	}
	
	public String getLiked() {
		return liked;
	}
	
	public String getLocalThumbPath() {
		return localThumbPath;
	}
	
	public String getLocaled() {
		return localed;
	}
	
	public String getMusic() {
		return music;
	}
	
	public String getPagecount() {
		return pagecount;
	}
	
	public List<PicFileInfo> getPicfiles() {
		return picfiles;
	}
	
	public String getPreurl() {
		return preurl;
	}
	
	public String getPublic() {
		return ispublic;
	}
	
	/**
	 * Returns sizeratio unchanged; the ratio is not computed from w and h anywhere in this class.
	 */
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
	
	public String getThumburl() {
		return thumburl;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getUrl() {
		return url;
	}
	
	public String getUserName() {
		return username;
	}
	
	public String getUserid() {
		return userid;
	}
	
	public String getVideo() {
		return video;
	}
	
	public String getVideoinfo() {
		return videoinfo;
	}
	
	public String getViewNum() {
		return viewnum;
	}
	
	public String getW() {
		return w;
	}
	
	public boolean isFailed() {
		return failed;
	}
	
	public void setAlbumNum(int albumnum) {
		this.albumnum = Integer.toString(albumnum);
	}
	
	public void setAlbumNum(String albumnum) {
		this.albumnum = albumnum;
	}
	
	/**
	 * Copies the same five fields getAuthorinfo reads, so a round trip keeps them, and leaves
	 * albumnum as it was. A null authorinfo throws NullPointerException at the first getter call.
	 */
	public void setAuthorinfo(AuthorInfo authorinfo) {		
		username = authorinfo.getNickname();
		userid = authorinfo.getUserid();
		sex = authorinfo.getSex();
		followed = authorinfo.getFollowed();
		iconurl = authorinfo.getIconurl();
	}
	
	public void setButterfly(String isbutterfly) {
		this.isbutterfly = isbutterfly;
	}
	
	/**
	 * Writes "1" for true and "0" for false, which getBooleanButterfly reads back as the same
	 * boolean.
	 */
	public void setButterfly(boolean butterfly) {
		this.isbutterfly = Integer.toString(butterfly ? 1 : 0);
	}
	
	public void setCommentNum(int commentnum) {
		this.commentnum = Integer.toString(commentnum);
	}
	
	public void setCommentNum(String commentnum) {
		this.commentnum = commentnum;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	
	public void setFailed(boolean failed) {
		this.failed = failed;
	}
	
	public void setFlaged(String flaged) {
		this.flaged = flaged;
	}
	
	public void setFlaged(boolean flaged) {
		this.flaged = Integer.toString(flaged ? 1 : 0);
	}
	
	public void setFollowed(String followed) {
		this.followed = followed;
	}
	
	public void setFollowed(boolean followed) {
		this.followed = Integer.toString(followed ? 1 : 0);
	}
	
	public void setH(String h) {
		this.h = h;
	}
	
	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}
	
	public void setInfluencerInfo(InfluencerInfo influencerinfo) {
		this.influencerinfo = influencerinfo;
	}
	
	public void setInfluencerid(int influencerid) {
		this.influencerid = Integer.toString(influencerid);
	}
	
	public void setInfluencerid(String influencerid) {
		this.influencerid = influencerid;
	}
	
	public void setLikeNum(int likenum) {
		this.likenum = Integer.toString(likenum);
	}
	
	public void setLikeNum(String likenum) {
		this.likenum = likenum;
	}
	
	public void setLiked(String liked) {
		this.liked = liked;
	}
	
	public void setLiked(boolean liked) {
		this.liked = Integer.toString(liked ? 1 : 0);
	}
	
	public void setLocalThumbPath(String localThumbPath) {
		this.localThumbPath = localThumbPath;
	}
	
	public void setLocaled(String localed) {
		this.localed = localed;
	}
	
	/**
	 * getBooleanLocaled reads this back. copyInfo never sets localed, so it stays null and reads
	 * false until set here or through the String setter.
	 */
	public void setLocaled(boolean localed) {
		this.localed = Integer.toString(localed ? 1 : 0);
	}
	
	public void setMusic(String music) {
		this.music = music;
	}
	
	public void setPageCount(int pagecount) {
		this.pagecount = Integer.toString(pagecount);
	}
	
	public void setPagecount(String pagecount) {
		this.pagecount = pagecount;
	}
	
	public void setPicfiles(List<PicFileInfo> picfiles) {
		this.picfiles = picfiles;
	}
	
	public void setPreurl(String preurl) {
		this.preurl = preurl;
	}
	
	public void setPublic(String ispublic) {
		this.ispublic = ispublic;
	}
	
	/**
	 * Stores "0" for false, the only kind of value getBooleanPublic turns into false; true stores
	 * "1".
	 */
	public void setPublic(boolean ispublic) {
		this.ispublic = Integer.toString(ispublic ? 1 : 0);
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
	
	public void setThumburl(String thumburl) {
		this.thumburl = thumburl;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public void setUserName(String username) {
		this.username = username;
	}
	
	public void setUserid(int userid) {
		this.userid = Integer.toString(userid);
	}
	
	public void setUserid(String userid) {
		this.userid = userid;
	}
	
	public void setVideo(String video) {
		this.video = video;
	}
	
	public void setVideoinfo(String videoinfo) {
		this.videoinfo = videoinfo;
	}
	
	public void setViewNum(int viewnum) {
		this.viewnum = Integer.toString(viewnum);
	}
	
	public void setViewNum(String viewnum) {
		this.viewnum = viewnum;
	}
	
	public void setW(String w) {
		this.w = w;
	}

}
