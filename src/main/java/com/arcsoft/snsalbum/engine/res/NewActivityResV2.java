/*
 * Holds a count of new messages and a list of MessageInfoV2 entries; URLDecode passes decoding on
 * to each entry, and getIntNum parses the count string.
 */
package com.arcsoft.snsalbum.engine.res;

import com.arcsoft.snsalbum.engine.data.MessageInfoV2;

import java.util.List;

public class NewActivityResV2 extends CommonRes {
	private String num; // Num of new hint message
	private List<MessageInfoV2> lists;
	
	@Override
	public void URLDecode() {
		// A null list is skipped and null entries inside it are passed over; each non-null entry
		// decodes its own fields.
		if (lists != null) {
			for (int i = 0; i < lists.size(); i++) {
				MessageInfoV2 message = lists.get(i);
				if (message != null) {
					message.URLDecode();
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

	public List<MessageInfoV2> getLists() {
		return lists;
	}



	public String getNum() {
		return num;
	}


	public void setLists(List<MessageInfoV2> lists) {
		this.lists = lists;
	}

	public void setNum(int num) {
		this.num = Integer.toString(num);
	}

	public void setNum(String num) {
		this.num = num;
	}
}
