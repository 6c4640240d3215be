/*
 * Holds one page of share summaries together with a count, a total and a previous-share id, each
 * kept as text. The getInt getters parse those strings and return 0 when they are absent or
 * unparseable, and the int setters write decimal text back. URLDecode decodes each non-null
 * summary in place and leaves the count strings as they are.
 */
package com.arcsoft.snsalbum.engine.res;

import com.arcsoft.snsalbum.engine.data.SNSAlbumSimpleInfo;

import java.util.List;

public class GetShareListRes extends CommonRes{

	private String num;
	private String totalnum;
	private String preshareid;
	
	private List<SNSAlbumSimpleInfo> lists;
	
	public void URLDecode(){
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
	
	public int getIntNum(){
		int number = 0;
		if(num != null){
			try{
				number = Integer.parseInt(num);
			}
			catch(NumberFormatException e){
				
			}
		}
		return number;
	}
	/**
	 * A result of 0 covers both a real id of 0 and a missing or unparseable preshareid, so null,
	 * "" and "0" all give 0.
	 */
	public int getIntPreShareId(){
		int number = 0;
		if(preshareid != null){
			try{
				number = Integer.parseInt(preshareid);
			}
			catch(NumberFormatException e){
				
			}
		}
		return number;
	}
	
	public int getIntTotalNum(){
		int number = 0;
		if(totalnum != null){
			try{
				number = Integer.parseInt(totalnum);
			}
			catch(NumberFormatException e){
				
			}
		}
		return number;
	}
	public List<SNSAlbumSimpleInfo> getLists() {
		return lists;
	}
	public String getNum() {
		return num;
	}
	public String getPreshareid() {
		return preshareid;
	}
	
	public String getTotalNum() {
		return totalnum;
	}
	public void setLists(List<SNSAlbumSimpleInfo> lists) {
		this.lists = lists;
	}
	public void setNum(int num) {
		this.num = Integer.toString(num);
	}
	
	public void setNum(String num) {
		this.num = num;
	}
	
	/**
	 * Stores the id as decimal text, e.g. 81 becomes "81". It writes the same field as
	 * setPreshareid.
	 */
	public void setPreShareId(int shareId){
		this.preshareid = Integer.toString(shareId);
	}
	
	public void setPreshareid(String preshareid) {
		this.preshareid = preshareid;
	}
	
	public void setTotalNum(int totalnum) {
		this.totalnum = Integer.toString(totalnum);
	}
	
	public void setTotalNum(String totalnum) {
		this.totalnum = totalnum;
	}
	
	
}
