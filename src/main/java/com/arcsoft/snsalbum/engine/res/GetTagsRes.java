/*
 * Holds a list of tag entries. URLDecode walks it and decodes each non-null entry in place, and
 * does nothing if the list is null.
 */
package com.arcsoft.snsalbum.engine.res;

import com.arcsoft.snsalbum.engine.data.GetTagsInfo;

import java.util.List;

public class GetTagsRes extends CommonRes{

	List<GetTagsInfo> lists;
	
	public void URLDecode(){
		if (lists != null) {
			GetTagsInfo item;
			for (int i = 0; i < lists.size(); i++) {
				item = lists.get(i);
				if (item != null) {
					item.URLDecode();
				}
			}
		}
	}
	
	public List<GetTagsInfo> getLists() {
		return lists;
	}
	public void setLists(List<GetTagsInfo> lists) {
		this.lists = lists;
	}

	
}
