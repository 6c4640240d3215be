/*
 * Holds a user id and a list of GetTagsInfo entries. URLDecode forwards to each non-null entry,
 * and the id is offered raw or parsed with 0 as the fallback.
 */
package com.arcsoft.snsalbum.engine.res;

import com.arcsoft.snsalbum.engine.data.GetTagsInfo;

import java.util.List;

public class GetMyTagListRes extends CommonRes {
	private String userid;
	List<GetTagsInfo> lists;

	/**
	 * A null list makes this a no-op, and the userid field is never decoded.
	 */
	@Override
	public void URLDecode() {
		if (lists != null) {
			for (int i = 0; i < lists.size(); i++) {
				GetTagsInfo info = lists.get(i);
				if (info != null)
					info.URLDecode();
			}
		}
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

	public List<GetTagsInfo> getLists() {
		return lists;
	}

	public String getUserid() {
		return userid;
	}

	public void setLists(List<GetTagsInfo> lists) {
		this.lists = lists;
	}

	public void setUserid(int value) {
		this.userid = Integer.toString(value);
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
