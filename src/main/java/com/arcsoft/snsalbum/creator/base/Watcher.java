/*
 * Callback reporting progress percentages through onCheck and onBinding.
 */
package com.arcsoft.snsalbum.creator.base;

public interface Watcher {
	void onCheck(int percent);

	void onBinding(int percent);
}
