/*
 * Carries one comment: its author, text and date, and what it targets, which is either a shared
 * picture or another comment. Ids are kept as received strings. The getInt getters parse them on
 * each call and return 0 when the text is null or not a number, and the int setters store the
 * decimal string. URLDecode rewrites the readable text fields in place, so those getters return
 * decoded text only after it has run.
 */
package com.arcsoft.snsalbum.engine.data;

import com.arcsoft.snsalbum.engine.Utils;

public class CommentSimpleInfo
{
	private String authorid;		//comment作者ID; int
	private String authorname;		//comment作者名; string
	private String commentid;		//comment ID; int
	private String content;			//comment评论内容; string
	private String sex;				//comment作者性别; int
	private String targetid;		//目标共享图ID 或 comment id; int
	private String targetname;		//目标共享图名字 或 comment 作者名; string
	private String parentid;		/*target为共享图的  	parentid =targetid 但不标识类型; int
									  target为评论的 	parentid  为被评论哪条评论的id，0标识目标为共享图; int;*/
	private String targeticon;		//头像url
	private String date;			//发表时间戳; int
	
	
	/**
	 * Replaces authorname, content and targetname with their Utils.URLDecode results; ids, sex,
	 * targeticon and date keep their received text.
	 */
	public void URLDecode()
	{
		authorname = Utils.URLDecode(authorname);
		content = Utils.URLDecode(content);
		targetname = Utils.URLDecode(targetname);
	}
	
	public String getAuthorid() {
		return authorid;
	}
	
	public String getAuthorname() {
		return authorname;
	}
	
	public String getCommentid() {
		return commentid;
	}
	
	public String getContent() {
		return content;
	}
	
	public String getDate() {
		return date;
	}
	
	public int getIntAuthorid() {
		int authorid = 0;
		
		if (this.authorid != null) {
			try {
				authorid = Integer.parseInt(this.authorid);
			} catch (NumberFormatException e) {}
		}
		
		return authorid;
	}
	
	public int getIntCommentid() {
		int commentid = 0;
		
		if (this.commentid != null) {
			try {
				commentid = Integer.parseInt(this.commentid);
			} catch (NumberFormatException e) {}
		}
		
		return commentid;
	}
	
	/**
	 * A null or unparsable parentid also comes back as 0, which is the value the field uses to
	 * mark a shared picture as the target. Through this getter, a missing parentid cannot be told
	 * apart from that case; getParentid returns the raw text.
	 */
	public int getIntParentid() {
		int parentid = 0;
		
		if (this.parentid != null) {
			try {
				parentid = Integer.parseInt(this.parentid);
			} catch (NumberFormatException e) {}
		}
		
		return parentid;
	}
	
	/**
	 * Example: targetid "1024" gives 1024, while a value past Integer.MAX_VALUE such as
	 * "3000000000" fails to parse and gives 0.
	 */
	public int getIntTargetid() {
		int targetid = 0;
		
		if (this.targetid != null) {
			try {
				targetid = Integer.parseInt(this.targetid);
			} catch (NumberFormatException e) {}
		}
		
		return targetid;
	}
	
	public String getParentid() {
		return parentid;
	}
	
	public String getSex() {
		return sex;
	}
	
	public String getTargeticon() {
		return targeticon;
	}
	
	public String getTargetid() {
		return targetid;
	}
	
	public String getTargetname() {
		return targetname;
	}
	
	public void setAuthorid(int authorid) {
		this.authorid = Integer.toString(authorid);
	}
	
	public void setAuthorid(String authorid) {
		this.authorid = authorid;
	}
	
	public void setAuthorname(String authorname) {
		this.authorname = authorname;
	}
	
	public void setCommentid(int commentid) {
		this.commentid = Integer.toString(commentid);
	}
	
	public void setCommentid(String commentid) {
		this.commentid = commentid;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	/**
	 * date has only a String setter and getter; unlike the ids it has no int form here.
	 */
	public void setDate(String date) {
		this.date = date;
	}
	
	public void setParentid(int parentid) {
		this.parentid = Integer.toString(parentid);
	}
	
	public void setParentid(String parentid) {
		this.parentid = parentid;
	}
	
	public void setSex(String sex) {
		this.sex = sex;
	}
	
	public void setTargeticon(String targeticon) {
		this.targeticon = targeticon;
	}
	
	public void setTargetid(int targetid) {
		this.targetid = Integer.toString(targetid);
	}
	
	public void setTargetid(String targetid) {
		this.targetid = targetid;
	}
	
	public void setTargetname(String targetname) {
		this.targetname = targetname;
	}
	
}
