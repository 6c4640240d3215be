/*
 * Carries one album's summary, mostly as strings, filled either from a full SNSAlbumInfo through
 * copy or from a GetSNSAlbumInfo4SizeRes response through copyInfo. Counts, ids and flags are
 * stored as text. The getInt* and getBoolean* accessors parse that text and fall back to 0 or
 * false on null or unparsable input, except the public flag, which falls back to true. The int and
 * boolean setters write decimal strings such as "1" or "0" back, so the two kinds of accessor
 * agree. copyInfo writes into the existing authorinfo, so an author object must be set before it
 * runs. URLDecode rewrites text in place, and each call decodes the current values again.
 */
package com.arcsoft.snsalbum.engine.data;

import com.arcsoft.snsalbum.engine.Utils;
import com.arcsoft.snsalbum.engine.res.GetSNSAlbumInfo4SizeRes;

import java.util.List;

public class SNSAlbumSimpleInfo {
	private AuthorInfo 					authorinfo;
	private String 						commentnum;
	private List<CommentSimpleInfo> 	comments;
	private String 						content;
	private String 						date;
	private String 						flaged;
	private String 						influencerid;
	private String 						isbutterfly;
	private List<HeroImageInfo> 		heroimg;
	/**
	 * Returned by getHerolist and set by setHerolist; neither copy nor copyInfo fills it.
	 */
	private List<String> 				herrolist;
	
	private String 						liked;
	private String 						ispublic;
	private String 						likenum;
	private String 						localThumbPath;
	private String 						localed;
	private String 						music;
	private String 						pagecount;
	private String 						preurl;
	private String 						shareid;
	/**
	 * Read and written through getRatio and setRatio.
	 */
	private String 						sizeratio;							 
	private String 						sound;
	private List<String> 				soundlist;
	private String 						soundlistinfo;
	/**
	 * picfiles1 to picfiles4 hold the picture lists for sizes 1 to 4, as copyInfo routes them by
	 * getIntSize.
	 */
	private List<PicFileInfo> 			picfiles1;
	private List<PicFileInfo> 			picfiles2;
	private List<PicFileInfo> 			picfiles3;
	private List<PicFileInfo> 			picfiles4;
	
	private String 						tags;
	private String 						thumburl;
	private String 						title;
	private String 						url;
	
	private InfluencerInfo				influencerinfo;
	private int							userId;
	private String 						viewnum;
	/**
	 * Plain flag; nothing in this class sets it except setFailed.
	 */
	private boolean 					failed = false;
	
	/**
	 * Decodes content, title and tags, then delegates to the author, each comment and the
	 * influencer; date, url and the other strings are left untouched, and null comment entries are
	 * skipped.
	 */
	public void URLDecode(){
		this.content = Utils.URLDecode(this.content);
		this.title = Utils.URLDecode(this.title);
		this.tags = Utils.URLDecode(this.tags);

		if (this.authorinfo != null) {
			this.authorinfo.URLDecode();
		}
		
		if (this.comments != null) {
			for (int i = 0; i < this.comments.size(); i++) {
				CommentSimpleInfo info = this.comments.get(i);
				if (info != null) {
					info.URLDecode();
				}
			}
		}
		if (this.influencerinfo != null) {
			this.influencerinfo.URLDecode();
		}
	}
	
	
	
	/**
	 * Assigns what _info's getters return without copying lists or the author object here, so both
	 * holders refer to the same instances. Fields such as shareid, thumburl, heroimg, ispublic,
	 * localed and userId keep their previous values.
	 */
	public void copy(SNSAlbumInfo _info){
		this.title = _info.getTitle();
		this.content = _info.getContent();
		this.date = _info.getDate();
		this.url = _info.getUrl();
		this.pagecount = _info.getPagecount();
		this.authorinfo = _info.getAuthorinfo();
		// Fails with a NullPointerException if _info has no author, and it changes the followed
		// flag on the object just taken from _info.
		this.authorinfo.setFollowed(_info.getFollowed());
		this.viewnum = _info.getViewnum();
		this.likenum = _info.getLikenum();
		this.commentnum = _info.getCommentnum();
		this.liked = _info.getLiked();
		this.flaged = _info.getFlaged();
		this.isbutterfly = _info.getButterfly();
		this.tags = _info.getTags();
		this.preurl = _info.getPreurl();
		this.picfiles1 = _info.getPicfiles1();
		this.picfiles2 = _info.getPicfiles2();
		this.picfiles3 = _info.getPicfiles3();
		this.picfiles4 = _info.getPicfiles4();
		this.comments = _info.getComments();
		this.sound = _info.getSound();
		this.music = _info.getMusic();
		this.soundlist = _info.getSoundlist();
		this.soundlistinfo = _info.getSoundlistinfo();
		this.influencerid = _info.getInfluencerid();
		// An album without influencer data keeps any influencer already held, while every other
		// copied field is overwritten even with null.
		if (_info.getInfluencerInfo() != null) {
			this.influencerinfo = _info.getInfluencerInfo();
		}
		this.sizeratio = _info.getRatio();
	}
	
	/**
	 * authorinfo must already be non-null, because the author details are written into that object
	 * rather than into a new one.
	 */
	public void copyInfo(GetSNSAlbumInfo4SizeRes _res){
		this.authorinfo.setNickname(_res.getUsername());
		this.authorinfo.setUserid(_res.getUserid());
		this.authorinfo.setSex(_res.getSex());
		this.authorinfo.setFollowed(_res.getFollowed());
		this.authorinfo.setAlbumnum(_res.getAlbumnum());
		this.authorinfo.setIconurl(_res.getIconurl());
		this.title = _res.getTitle();
		this.content = _res.getContent();
		this.date = _res.getDate();
		this.url = _res.getUrl();
		// The page count is the size of the first list entry's picture list; for example, a first
		// entry with 12 picfiles gives "12". With null or empty lists, pagecount and preurl keep
		// their old values.
		if (_res.getLists() != null && _res.getLists().size() > 0) {
			this.pagecount = Integer.toString(_res.getLists().get(0).getPicfiles().size());
		}
		this.viewnum = _res.getViewnum();
		this.likenum = _res.getLikenum();
		this.commentnum = _res.getCommentnum();
		this.liked = _res.getLiked();
		this.flaged = _res.getFlaged();
		this.isbutterfly = _res.getButterfly();
		this.tags = _res.getTags();
		if (_res.getLists() != null && _res.getLists().size() > 0) {
			this.preurl = _res.getLists().get(0).getPreurl();
		}

		// Each entry's picture list goes to the field matching its size. Sizes outside 1 to 4 are
		// ignored, and a later entry with the same size replaces an earlier one. For example,
		// sizes [2, 4] set picfiles2 and picfiles4 and leave picfiles1 and picfiles3 unchanged.
		for (int i = 0; _res.getLists() != null && i < _res.getLists().size(); i++) {
			int size = _res.getLists().get(i).getIntSize();
			if (size == 1) {
				this.picfiles1 = _res.getLists().get(i).getPicfiles();
			}
			else if (size == 2) {
				this.picfiles2 = _res.getLists().get(i).getPicfiles();
			}
			else if (size == 3) {
				this.picfiles3 = _res.getLists().get(i).getPicfiles();
			}
			else if (size == 4) {
				this.picfiles4 = _res.getLists().get(i).getPicfiles();
			}
		}
		this.sound = _res.getSound();
		this.music = _res.getMusic();
		this.soundlist = _res.getSoundlist();
		this.soundlistinfo = _res.getSoundlistinfo();
		this.sizeratio = _res.getRatio();
	}
	
	
	public AuthorInfo getAuthorinfo() {
		return authorinfo;
	}
	/**
	 * Any nonzero integer counts as true, so "1", "2" or "-1" give true, while "0", null or text
	 * such as "yes" give false.
	 */
	public boolean getBooleanButterfly(){
		if(isbutterfly == null)
			return false;
		
		try {
			int num = Integer.parseInt(isbutterfly);
			return num == 0 ? false:true;
		} catch (NumberFormatException e) {
		}
		return false;
	}
	
	/**
	 * Same parsing as getBooleanButterfly, applied to flaged.
	 */
	public boolean getBooleanFlaged(){
		if(flaged == null)
			return false;

		try {
			int num = Integer.parseInt(flaged);
			return num == 0 ? false:true;
		} catch (NumberFormatException e) {
		}
		return false;
	}
	
	/**
	 * Same parsing as getBooleanButterfly, applied to liked.
	 */
	public boolean getBooleanLiked(){
		if(liked == null)
			return false;
		
		try {
			int num = Integer.parseInt(liked);
			return num == 0 ? false:true;
		} catch (NumberFormatException e) {
		}
		return false;
	}
	
	/**
	 * Same parsing as getBooleanButterfly, applied to localed.
	 */
	public boolean getBooleanLocaled(){
		if(localed == null)
			return false;
		
		try {
			int num = Integer.parseInt(localed);
			return num == 0 ? false:true;
		} catch (NumberFormatException e) {
		}
		return false;
	}
	
	/**
	 * Unlike the other flags, a missing or unparsable value reads as public: null or "abc" give
	 * true, and only "0" gives false.
	 */
	public boolean getBooleanPublic(){
		if(ispublic == null)
			return true;
		
		try {
			int num = Integer.parseInt(ispublic);
			return num == 0 ? false:true;
		} catch (NumberFormatException e) {
		}
		return true;
	}
	
	
	public String getButterfly() {
		return isbutterfly;
	}
	public String getCommentnum() {
		return commentnum;
	}
	public List<CommentSimpleInfo> getComments() {
		return comments;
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
	public List<HeroImageInfo> getHeroImg() {
		return heroimg;
	}
	public List<String> getHerolist() {
		return herrolist;
	}
	
	public InfluencerInfo getInfluencerInfo() {
		return influencerinfo;
	}
	
	public String getInfluencerid() {
		return influencerid;
	}
	/**
	 * Null, non-numeric text such as "12a", or a value outside the int range all give 0, so 0
	 * can't tell "no comments" from bad data.
	 */
	public int getIntCommentNum(){
		if (commentnum == null) {
			return 0;
		}
		try {
			return Integer.parseInt(commentnum);
		} catch (NumberFormatException e) {
		}
		return 0;
	}
	
	/**
	 * Same fallback to 0 as getIntCommentNum.
	 */
	public int getIntInfluencerid(){
		if (influencerid == null){
			return 0;
		}
		
		try{
			return Integer.parseInt(influencerid);
		}catch(NumberFormatException e){}
		
		return 0;
	}
	
	public int getIntLikeNum(){
		if (likenum == null) {
			return 0;
		}
		try {
			return Integer.parseInt(likenum);
		} catch (NumberFormatException e) {
		}
		return 0;
	}
	/**
	 * Same fallback to 0 as getIntCommentNum; copyInfo stores the page count as decimal text, so
	 * it parses back here.
	 */
	public int getIntPageCount(){
		if (pagecount == null) {
			return 0;
		}
		try {
			return Integer.parseInt(pagecount);
		} catch (NumberFormatException e) {
		}
		return 0;
	}
	
	/**
	 * Same fallback to 0; shareid is set only through the two setShareid overloads.
	 */
	public int getIntShareid(){
		if (shareid == null) {
			return 0;
		}
		try {
			return Integer.parseInt(shareid);
		} catch (NumberFormatException e) {
		}
		return 0;
	}
	
	public int getIntViewNum(){
		if (viewnum == null) {
			return 0;
		}
		try {
			return Integer.parseInt(viewnum);
		} catch (NumberFormatException e) {
		}
		return 0;
	}
	
	public String getLiked() {
		return liked;
	}
	public String getLikenum() {
		return likenum;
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
	public List<PicFileInfo> getPicfiles1() {
		return picfiles1;
	}
	public List<PicFileInfo> getPicfiles2() {
		return picfiles2;
	}
	public List<PicFileInfo> getPicfiles3() {
		return picfiles3;
	}
	public List<PicFileInfo> getPicfiles4() {
		return picfiles4;
	}
	public String getPreurl() {
		return preurl;
	}
	public String getPublic() {
		return ispublic;
	}
	
	public String getRatio(){
		return sizeratio;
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
	public int getUserId() {return userId;}
	public String getViewnum() {
		return viewnum;
	}
	
	public boolean isFailed() {
		return failed;
	}
	public void setAuthorinfo(AuthorInfo _info) {this.authorinfo = _info;}
	/**
	 * Stores "1" or "0", which getBooleanButterfly reads back as true or false.
	 */
	public void setButterfly(boolean _butterfly){isbutterfly = Integer.toString(_butterfly?1:0);}

	public void setButterfly(String _butterfly) {this.isbutterfly = _butterfly;}
	
	public void setCommentnum(String _commentnum) {this.commentnum = _commentnum;}
	
	/**
	 * The int overload writes the same field as setCommentnum, as a decimal string; for example, 5
	 * becomes "5".
	 */
	public void setCommentNum(int _num){
		this.commentnum = Integer.toString(_num);
	}
	
	public void setComments(List<CommentSimpleInfo> _comments) {this.comments = _comments;}
	public void setContent(String _content) {this.content = _content;}
	public void setDate(String _date) {this.date = _date;}

	public void setFailed(boolean failed) {
		this.failed = failed;
	}
	public void setFlaged(String _flaged) {this.flaged = _flaged;}
	
	/**
	 * Stores "1" or "0" in the same field the String overload sets.
	 */
	public void setFlaged(boolean _flaged){
		this.flaged = Integer.toString(_flaged?1:0);
	}
	
	public void setHeroImage(List<HeroImageInfo> _heroimg) {this.heroimg = _heroimg;}
	
	public void setHerolist(List<String> _herolist) {this.herrolist = _herolist;}
	public void setInfluencerInfo(InfluencerInfo _influencerinfo) {this.influencerinfo = _influencerinfo;}
	/**
	 * Stores the id as decimal text, which getIntInfluencerid parses back.
	 */
	public void setInfluencerid(int influencer) {
		this.influencerid = Integer.toString(influencer);
	}
	public void setInfluencerid(String influencerid) {
		this.influencerid = influencerid;
	}
	public void setLikeNum(int _num){
		this.likenum = Integer.toString(_num);
	}

	public void setLiked(String _liked) {this.liked = _liked;}
	public void setLiked(boolean _liked){this.liked = Integer.toString(_liked?1:0);}

	
	public void setLikenum(String _likenum) {this.likenum = _likenum;}
	
	public void setLocalThumbPath(String _localthumbpath) {this.localThumbPath = _localthumbpath;}

	public void setLocaled(String localed) {
		this.localed = localed;
	}

	/**
	 * Stores "1" or "0", which getBooleanLocaled reads back.
	 */
	public void setLocaled(boolean localed) {
		this.localed = Integer.toString(localed?1:0);
	}

	public void setMusic(String _music) {this.music = _music;}

	/**
	 * Writes the same field as setPagecount, as a decimal string.
	 */
	public void setPageCount(int _num){
		this.pagecount = Integer.toString(_num);
	}
	public void setPagecount(String _pagecount) {this.pagecount = _pagecount;}
	
	public void setPicfiles1(List<PicFileInfo> _picfiles) {this.picfiles1 = _picfiles;}
	public void setPicfiles2(List<PicFileInfo> _picfiles) {this.picfiles2 = _picfiles;}
	public void setPicfiles3(List<PicFileInfo> _picfiles) {this.picfiles3 = _picfiles;}
	public void setPicfiles4(List<PicFileInfo> _picfiles) {this.picfiles4 = _picfiles;}
	public void setPreurl(String _pre_url) {this.preurl = _pre_url;}
	public void setPublic(String ispublic) {
		this.ispublic = ispublic;
	}

	/**
	 * Stores "1" or "0", so getBooleanPublic no longer falls back to its default of true.
	 */
	public void setPublic(boolean ispublic) {
		this.ispublic = Integer.toString(ispublic?1:0);
	}

	public void setRatio(String ratio){this.sizeratio = ratio;}

	/**
	 * Writes the same field as setShareid(String), as a decimal string.
	 */
	public void setShareid(int shareid) {
		this.shareid = Integer.toString(shareid);
	}
	
	public void setShareid(String _share_id) {this.shareid = _share_id;}
	
	public void setSound(String _sound) {this.sound = _sound;}
	public void setSoundlist(List<String> _soundlist) {this.soundlist = _soundlist;}
	public void setSoundlistinfo(String _soundlistinfo) {this.soundlistinfo = _soundlistinfo;}
	
	public void setTags(String _tags) {this.tags = _tags;}
	
	public void setThumburl(String _thumb_url) {this.thumburl = _thumb_url;}
	public void setTitle(String _title) {this.title = _title;}

	public void setUrl(String _url) {this.url = _url;}

	public void setUserId(int _userId) {this.userId = _userId;}

	/**
	 * Writes the same field as setViewnum, as a decimal string read back by getIntViewNum.
	 */
	public void setViewNum(int _num){
		this.viewnum = Integer.toString(_num);
	}
	public void setViewnum(String _viewnum) {this.viewnum = _viewnum;}
}
