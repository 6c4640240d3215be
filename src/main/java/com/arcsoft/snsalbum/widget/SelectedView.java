/*
 * Reads the cell size, spacing, start padding and cells per column from the GridViewSpecial
 * attributes, with gridSize 0 when unset. scrollToVisible uses them to bring a photo's column into
 * view. Photos fill columns of lineGrid, so photo index sits in column index / lineGrid.
 */
package com.arcsoft.snsalbum.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.arcsoft.snsalbum.R;

/**
 * The sideways strip of selected photos that a SelectedBlockManager draws and reorders by drag.
 * Its cells lie as in a horizontal GridViewSpecial, from the same layout attributes.
 */
public class SelectedView extends View {

	/**
	 * Told when a dragged photo has moved from one place in the strip to another.
	 */
	public interface ChangeOrderListener {
		void changeOrder(int from, int to);
	}

	/**
	 * Where the cells of a column lie, as in GridViewSpecial.
	 */
	public static class LayoutSpec extends GridViewSpecial.LayoutSpec {
	}

	private final LayoutSpec mSpec = new LayoutSpec();
	private final int mLineGrids;

	public SelectedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GridViewSpecial);
		mSpec.mStartPadding = a.getDimensionPixelSize(R.styleable.GridViewSpecial_startPadding, 0);
		mSpec.mCellSpacing = a.getDimensionPixelSize(R.styleable.GridViewSpecial_spacing, 0);
		mSpec.mCellWidth = a.getDimensionPixelSize(R.styleable.GridViewSpecial_gridSize, 0);
		mSpec.mCellHeight = mSpec.mCellWidth;
		mLineGrids = Math.max(1, a.getInt(R.styleable.GridViewSpecial_lineGrid, 1));
		a.recycle();
	}

	/**
	 * Scrolls the least distance that shows the whole column of photo index, with the spacing
	 * around it.
	 */
	public void scrollToVisible(int index) {
		// For example, with spacing 4, cells 60 and 2 per column, photo 5 is in column 2. Then
		// left is 128 and right is 128 + 64 + 4 = 196, so a 150 wide view scrolled to 0 scrolls to
		// 46.
		int lineSize = mSpec.mCellSpacing + mSpec.mCellWidth;
		int left = index / mLineGrids * lineSize;
		int right = left + lineSize + mSpec.mCellSpacing;
		if (left < getScrollX()) {
			scrollTo(left, 0);
		} else if (right > getScrollX() + getWidth()) {
			scrollTo(right - getWidth(), 0);
		}
	}
}
