/*
 * Draws the bitmap it is given stretched over the whole view, at whatever size the workspace lays
 * it out, through a filtering paint so that scaled pictures stay smooth.
 */
package com.arcsoft.snsalbum.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * The picture of what a Workspace drags, drawn over the workspace under the finger.
 */
public class DragView extends View {

	private final Bitmap mBitmap;
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect mDst = new Rect();

	public DragView(Context context, Bitmap bitmap) {
		super(context);
		mBitmap = bitmap;
		// Half transparent, so the place it is dropped on shows through.
		mPaint.setAlpha(0xC0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Filled from the current size on each draw. With a null source rectangle, the whole
		// bitmap is scaled into it.
		mDst.set(0, 0, getWidth(), getHeight());
		canvas.drawBitmap(mBitmap, null, mDst, mPaint);
	}
}
