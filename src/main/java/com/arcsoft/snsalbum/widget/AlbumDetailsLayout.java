/*
 * Passes every size change of this layout, after RelativeLayout has handled it, to the one
 * listener set, if any. The listener gets the new and old width and height in pixels.
 */
package com.arcsoft.snsalbum.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout of the album details screen. It reports its size changes, such as the soft
 * keyboard opening or closing, to an OnResizeListener.
 */
public class AlbumDetailsLayout extends RelativeLayout {

	public interface OnResizeListener {
		public void onResize(int w, int h, int oldw, int oldh);
	}

	/**
	 * One listener at most: setting another replaces it, and null turns reporting off.
	 */
	private OnResizeListener mOnResizeListener = null;

	public AlbumDetailsLayout(Context context) {
		super(context);
	}

	public AlbumDetailsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlbumDetailsLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnResizeListener(OnResizeListener listener) {
		mOnResizeListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mOnResizeListener != null) {
			mOnResizeListener.onResize(w, h, oldw, oldh);
		}
	}
}
