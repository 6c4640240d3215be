/*
 * Holds a list of template entries from a response. URLDecode decodes each non-null entry in place
 * and skips the loop entirely when no list is set.
 */
package com.arcsoft.snsalbum.engine.res;

import com.arcsoft.snsalbum.engine.data.TemplateListResInfo;

import java.util.List;

public class GetTemplateListRes extends CommentRes{

	private List<TemplateListResInfo> lists;

	public void URLDecode(){
		if (lists != null) {
			TemplateListResInfo item;
			for (int i = 0; i < lists.size(); i++) {
				item = lists.get(i);
				if (item != null) {
					item.URLDecode();
				}
			}
		}
	}
	
	public List<TemplateListResInfo> getLists() {
		return lists;
	}
	public void setLists(List<TemplateListResInfo> lists) {
		this.lists = lists;
	}

	
	
}
