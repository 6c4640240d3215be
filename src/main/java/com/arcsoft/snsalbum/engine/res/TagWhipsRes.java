/*
 * Holds a count string and a list of FindWhipsInfo entries; URLDecode passes decoding to each
 * non-null entry and getIntNum parses the count.
 */
package com.arcsoft.snsalbum.engine.res;

import com.arcsoft.snsalbum.engine.data.FindWhipsInfo;

import java.util.List;

public class TagWhipsRes extends CommonRes {
	private String num; // return the sample size
	/**
	 * Unlike the other fields, lists has package access, so classes in this package can read or
	 * replace it directly.
	 */
	List<FindWhipsInfo> lists;
	
	@Override
	public void URLDecode() {
		if (lists != null) {
			for (int i = 0; i < lists.size(); i++) {
				FindWhipsInfo find = lists.get(i);
				if (find != null) {
					find.URLDecode();
				}
			}
		}
	}

	public int getIntNum() {
		if (num != null) {
			try {
				return Integer.parseInt(num);
			} catch (NumberFormatException e) {}
		}
		return 0;
	}

	public List<FindWhipsInfo> getLists() {
		return lists;
	}
	
	public String getNum() {
		return num;
	}

	public void setLists(List<FindWhipsInfo> lists) {
		this.lists = lists;
	}

	public void setNum(int num) {
		this.num = Integer.toString(num);
	}

	public void setNum(String num) {
		this.num = num;
	}
}
