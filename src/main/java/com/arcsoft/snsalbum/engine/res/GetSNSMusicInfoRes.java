/*
 * Holds a music-info response: a count string plus lists of catalogs and music entries. URLDecode
 * decodes every non-null catalog, then every non-null music entry, in place. Either list may be
 * null and is then skipped.
 */
package com.arcsoft.snsalbum.engine.res;

import com.arcsoft.snsalbum.engine.data.CatalogInfo;
import com.arcsoft.snsalbum.engine.data.MusicInfo;

import java.util.List;

public class GetSNSMusicInfoRes extends CommonRes{

	private String num;
	private List<CatalogInfo> catalogs;
	private List<MusicInfo> lists;
	
	public void URLDecode(){
		if (catalogs != null) {
			CatalogInfo catalog;
			for (int i = 0; i < catalogs.size(); i++) {
				catalog = catalogs.get(i);
				if (catalog != null) {
					catalog.URLDecode();
				}
			}
		}
		if (lists != null) {
			MusicInfo musicInfo;
			for (int i = 0; i < lists.size(); i++) {
				musicInfo = lists.get(i);
				if (musicInfo != null) {
					musicInfo.URLDecode();
				}
			}
		}
	}
	
	public List<CatalogInfo> getCatalogs() {
		return catalogs;
	}
	
	/**
	 * Parses num and returns 0 when it is null or not a valid int, so "15" gives 15 and "x" gives
	 * 0. The count is not checked against the size of lists.
	 */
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
	
	public List<MusicInfo> getLists() {
		return lists;
	}
	
	
	public String getNum() {
		return num;
	}
	
	public void setCatalogs(List<CatalogInfo> catalogs) {
		this.catalogs = catalogs;
	}
	
	public void setLists(List<MusicInfo> lists) {
		this.lists = lists;
	}
	
	public void setNum(int num) {
		this.num = Integer.toString(num);
	}
	
	public void setNum(String num) {
		this.num = num;
	}
	
	
}
