/*
 * Callbacks a page widget receives through a turn: start, drag, auto-play steps, end, stop.
 */
package com.arcsoft.sleekui.page;

public interface PageWidget {
	void onAutoPaging (int startX, int endX);
	void onStartPage (int direction);
	void onMovePaging (int startX,int endX);
	void onEndPage ();
	void playAutoPage();
	boolean isAutoPlay();
	void onStopPage();
	void setCurrentPage ();
}
