/*
 * Plain holder that ties a page index to a sound's duration and file name, with a getter and
 * setter for each; the fields are also directly reachable within the package.
 */
package com.arcsoft.snsalbum.common;

public class SoundListInfo {

	int pageIndex;
	int soundDuration;
	String soundFileName;
	
	public SoundListInfo(int pageIndex, int soundDuration,String soundFileName) {
		this.pageIndex = pageIndex;
		this.soundDuration = soundDuration;
		this.soundFileName = soundFileName;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getSoundDuration() {
		return soundDuration;
	}

	public void setSoundDuration(int soundDuration) {
		this.soundDuration = soundDuration;
	}

	public String getSoundFileName() {
		return soundFileName;
	}

	public void setSoundFileName(String soundFileName) {
		this.soundFileName = soundFileName;
	}
	
	
	
}
