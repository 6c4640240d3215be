/*
 * Carries a page of CommentInfo entries for a share along with num, totalnum, shareid and userid,
 * each stored as a string. URLDecode passes decoding down to every non-null entry and leaves the
 * four scalar fields as they are. The int getters parse those fields with 0 as the fallback, and
 * the int setters store decimal strings.
 */
package com.arcsoft.snsalbum.engine.res;

import com.arcsoft.snsalbum.engine.data.CommentInfo;

import java.util.List;

public class GetCommentsRes extends CommonRes {
	private String num;
	private String shareid;
	private String totalnum;
	private String userid;
	private List<CommentInfo> lists;

	/**
	 * Does nothing when lists is null; otherwise entries are decoded in place in index order and
	 * null entries are skipped.
	 */
	@Override
	public void URLDecode() {
		if (lists != null) {
			for (int i = 0; i < lists.size(); i++) {
				CommentInfo info = lists.get(i);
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

	public int getIntShareid() {
		int ret = 0;
		if (shareid != null)
			try {
				ret = Integer.parseInt(shareid);
			} catch (NumberFormatException e) {
			}
		return ret;
	}

	/**
	 * Parses totalnum separately from num, e.g. num "20" with totalnum "abc" gives 20 and 0.
	 */
	public int getIntTotalnum() {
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

	public List<CommentInfo> getLists() {
		return lists;
	}

	public String getNum() {
		return num;
	}

	public String getShareid() {
		return shareid;
	}

	public String getTotalnum() {
		return totalnum;
	}

	public String getUserid() {
		return userid;
	}

	public void setLists(List<CommentInfo> lists) {
		this.lists = lists;
	}

	public void setNum(int value) {
		this.num = Integer.toString(value);
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setShareid(int value) {
		this.shareid = Integer.toString(value);
	}

	public void setShareid(String shareid) {
		this.shareid = shareid;
	}

	public void setTotalnum(int value) {
		this.totalnum = Integer.toString(value);
	}

	public void setTotalnum(String totalnum) {
		this.totalnum = totalnum;
	}

	public void setUserid(int value) {
		this.userid = Integer.toString(value);
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
