/*
 * Carries a page of FriendsInfo entries with num, totalnum and userid held as strings, the same
 * fields as FindRes but extending CommonRes directly. URLDecode forwards to each non-null entry,
 * and the int getters parse with 0 as the fallback.
 */
package com.arcsoft.snsalbum.engine.res;

import com.arcsoft.snsalbum.engine.data.FriendsInfo;

import java.util.List;

public class GetFriendsListRes extends CommonRes {
	private String num;
	private String totalnum;
	private String userid;
	private List<FriendsInfo> lists;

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

	public int getIntTotalNum() {
		int ret = 0;
		if (totalnum != null)
			try {
				ret = Integer.parseInt(totalnum);
			} catch (NumberFormatException e) {
			}
		return ret;
	}

	/**
	 * Spelled getIntUserId with a capital I, as is the int setter, while the String getter and
	 * setter use getUserid and setUserid.
	 */
	public int getIntUserId() {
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

	/**
	 * Writes the same userid field as setUserid(String), storing e.g. 15 as "15".
	 */
	public void setUserId(int value) {
		this.userid = Integer.toString(value);
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

}
