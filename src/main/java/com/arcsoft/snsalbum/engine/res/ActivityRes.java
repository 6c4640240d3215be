/*
 * Carries a page of MessageInfo entries with two counters, newcount and num, stored as strings.
 * URLDecode walks the list so each entry decodes its own fields. The int getters turn the counters
 * into numbers, with 0 as the fallback.
 */
package com.arcsoft.snsalbum.engine.res;

import com.arcsoft.snsalbum.engine.data.MessageInfo;

import java.util.List;

public class ActivityRes extends CommonRes {

	private String newcount;
	private String num;
	List<MessageInfo> lists;

	/**
	 * Decodes entries in place, in list order. A null list does nothing and null entries are
	 * skipped, so a partly filled list is tolerated.
	 */
	@Override
	public void URLDecode() {
		if (lists != null) {
			for (int i = 0; i < lists.size(); i++) {
				MessageInfo info = lists.get(i);
				if (info != null)
					info.URLDecode();
			}
		}
	}

	public int getIntNewCount() {
		int ret = 0;
		if (newcount != null)
			try {
				ret = Integer.parseInt(newcount);
			} catch (NumberFormatException e) {
			}
		return ret;
	}

	public int getIntNum() {
		int ret = 0;
		if (num != null)
			try {
				ret = Integer.parseInt(num);
			} catch (NumberFormatException e) {
			}
		return ret;
	}

	public List<MessageInfo> getLists() {
		return lists;
	}

	public String getNewCount() {
		return newcount;
	}

	public String getNum() {
		return num;
	}

	public void setLists(List<MessageInfo> lists) {
		this.lists = lists;
	}

	public void setNewCount(int value) {
		this.newcount = Integer.toString(value);
	}

	public void setNewCount(String newcount) {
		this.newcount = newcount;
	}

	public void setNum(int value) {
		this.num = Integer.toString(value);
	}

	public void setNum(String num) {
		this.num = num;
	}

}
