/*
 * Base for find results: a page of FriendsInfo entries plus num, totalnum and userid stored as
 * strings. Subclasses add their own id fields and inherit two things: URLDecode, which delegates
 * to each list entry, and the int getters, which parse with 0 as the fallback.
 */
package com.arcsoft.snsalbum.engine.res;

import com.arcsoft.snsalbum.engine.data.FriendsInfo;

import java.util.List;

public class FindRes extends CommonRes {
	private String num;
	private String userid;
	private String totalnum;
	private List<FriendsInfo> lists;

	/**
	 * A null list is a no-op and null entries are skipped; only entries are decoded, never the
	 * counters or the id.
	 */
	@Override
	public void URLDecode() {
		if (lists != null) {
			for (int i = 0; i < lists.size(); i++) {
				FriendsInfo info = lists.get(i);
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

	/**
	 * Parses totalnum independently of num, so num "10" with totalnum null gives 10 and 0.
	 */
	public int getIntTotalNum() {
		int ret = 0;
		if (totalnum != null)
			try {
				ret = Integer.parseInt(totalnum);
			} catch (NumberFormatException e) {
			}
		return ret;
	}

	public int getIntUserid() {
		int ret = 0;
		if (userid != null)
			try {
				ret = Integer.parseInt(userid);
			} catch (NumberFormatException e) {
			}
		return ret;
	}

	public List<FriendsInfo> getLists() {
		return lists;
	}

	public String getNum() {
		return num;
	}

	public String getTotalNum() {
		return totalnum;
	}

	public String getUserid() {
		return userid;
	}

	public void setLists(List<FriendsInfo> lists) {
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

	public void setUserid(int value) {
		this.userid = Integer.toString(value);
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
