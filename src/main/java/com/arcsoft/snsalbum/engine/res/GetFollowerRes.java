/*
 * Carries a page of FollowerInfo entries with num, targetid, totalnum and userid stored as
 * strings. URLDecode delegates to each non-null entry and leaves the scalar fields untouched. The
 * int getters parse those fields and return 0 on null or bad text.
 */
package com.arcsoft.snsalbum.engine.res;

import com.arcsoft.snsalbum.engine.data.FollowerInfo;

import java.util.List;

public class GetFollowerRes extends CommonRes {
	
	private String num;
	private String targetid;
	private String totalnum;
	private String userid;
	private List<FollowerInfo> lists;

	/**
	 * A null list is left alone; otherwise each entry is decoded in place, skipping nulls.
	 */
	@Override
	public void URLDecode() {
		if (lists != null) {
			for (int i = 0; i < lists.size(); i++) {
				FollowerInfo info = lists.get(i);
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
	 * Parses targetid alone, so a valid userid "8" and a missing targetid yield 8 and 0.
	 */
	public int getIntTargetid() {
		int ret = 0;
		if (targetid != null)
			try {
				ret = Integer.parseInt(targetid);
			} catch (NumberFormatException e) {
			}
		return ret;
	}

	/**
	 * Values past the int range fall back too, e.g. "2147483648" gives 0 rather than wrapping.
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

	public List<FollowerInfo> getLists() {
		return lists;
	}

	public String getNum() {
		return num;
	}

	public String getTargetid() {
		return targetid;
	}

	public String getTotalNum() {
		return totalnum;
	}

	public String getUserid() {
		return userid;
	}

	public void setLists(List<FollowerInfo> lists) {
		this.lists = lists;
	}

	public void setNum(int value) {
		this.num = Integer.toString(value);
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setTargetid(int value) {
		this.targetid = Integer.toString(value);
	}

	public void setTargetid(String targetid) {
		this.targetid = targetid;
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
