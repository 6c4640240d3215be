/*
 * Carries a page of FindWhipsInfo entries with num and totalnum counters kept as strings.
 * URLDecode hands decoding to each non-null entry. The int getters parse the counters, returning 0
 * when a counter is null or not a valid int.
 */
package com.arcsoft.snsalbum.engine.res;

import com.arcsoft.snsalbum.engine.data.FindWhipsInfo;

import java.util.List;

public class FindWhipsRes extends CommonRes {
	private String num;
	private String totalnum;
	List<FindWhipsInfo> lists;

	/**
	 * Loops by index with get(i), so each entry is decoded in place and the list itself is not
	 * replaced.
	 */
	@Override
	public void URLDecode() {
		if (lists != null) {
			for (int i = 0; i < lists.size(); i++) {
				FindWhipsInfo info = lists.get(i);
				if (info != null)
					info.URLDecode();
			}
		}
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

	public int getIntTotalNum() {
		int ret = 0;
		if (totalnum != null)
			try {
				ret = Integer.parseInt(totalnum);
			} catch (NumberFormatException e) {
			}
		return ret;
	}

	public List<FindWhipsInfo> getLists() {
		return lists;
	}

	public String getNum() {
		return num;
	}

	public String getTotalNum() {
		return totalnum;
	}

	public void setLists(List<FindWhipsInfo> lists) {
		this.lists = lists;
	}

	public void setNum(int value) {
		this.num = Integer.toString(value);
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setTotalNum(int value) {
		this.totalnum = Integer.toString(value);
	}

	public void setTotalNum(String totalnum) {
		this.totalnum = totalnum;
	}
}
