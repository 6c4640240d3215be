package com.arcsoft.snsalbum.data;

/**
 * Cache bookkeeping for one local file: a modify-state flag and the last-access time kept as text.
 */
public class FileCacheInfo {

	/**
	 * status of local file changed or not
	 */
	private int mModifyState;

	private String mAccessTime; // time string of last access

	public FileCacheInfo() {
	}

	
	public int getIntModifyState() {
		return mModifyState;
	}

	public void setIntModifyState(int modifyState) {
		mModifyState = modifyState;
	}

	public String getAccessTime() {
		return mAccessTime;
	}

	public void setAccessTime(String accessTime) {
		mAccessTime = accessTime;
	}

}
