/*
 * Callbacks a Workspace makes while a drag runs: onDragEnter when the finger comes over the
 * target, onDragOver on each later move over it and onDragExit when it leaves. On release the
 * target gets onDragExit, then acceptDrop, then onDrop if it accepted. Implementers must be Views,
 * since the Workspace casts them to find where they lie.
 */
package com.arcsoft.snsalbum.widget;

import android.graphics.Rect;

/**
 * A view that takes what is dragged over a Workspace. x and y are the finger's position in the
 * target view; xOffset and yOffset are the finger's position in the drag view.
 */
public interface DropTarget {

	void onDrop(int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

	void onDragEnter(int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

	void onDragOver(int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

	void onDragExit(int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

	/**
	 * Asked on release, before onDrop; a target that refuses gets no onDrop.
	 */
	boolean acceptDrop(int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

	/**
	 * Where the dragged item would land, or null; recycle may be filled and returned.
	 */
	Rect estimateDropLocation(int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo,
			Rect recycle);
}
