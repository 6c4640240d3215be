/*
 * Grid cell that inflates its layout into itself and paints a mask drawable over the full cell.
 * The mask takes the view's drawable state, so it can react to pressed or selected states. Its
 * bounds are set at the first draw after a size change, and drawing happens after the children, in
 * dispatchDraw, and also in onDraw.
 */
package com.arcsoft.snsalbum.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.arcsoft.snsalbum.R;

public class MineAlbumGridItem extends RelativeLayout {

	
	public MineAlbumGridItem (Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.mine_album_grid_item, this, true);
		
		mMask = context.getResources().getDrawable(
				R.drawable.album_item_mask);
		mMask.setCallback(this);
	}

	public MineAlbumGridItem(Context context) {
		this(context, null);
	}

	public MineAlbumGridItem (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.mine_album_grid_item, this, true);
		
		mMask = context.getResources().getDrawable(
				R.drawable.album_item_mask);
		mMask.setCallback(this);
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect maskBounds = mMaskBounds;
		// An empty rect marks bounds that are out of date; onSizeChanged empties it, so the mask
		// is resized once at the next draw.
		if (maskBounds.isEmpty()) {
			int w = getWidth();
			int h = getHeight();
			maskBounds.set(0, 0, w, h);

			mMask.setBounds(maskBounds);
		}
		
		mMask.draw(canvas);
	}
	
	/**
	 * Drawn after super.dispatchDraw so the mask covers the child views.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		
		Rect maskBounds = mMaskBounds;
		if (maskBounds.isEmpty()) {
			int w = getWidth();
			int h = getHeight();
			maskBounds.set(0, 0, w, h);

			mMask.setBounds(maskBounds);
		}
		
		mMask.draw(canvas);
	}
	
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		
		if (mMask != null) {
			int[] drawableState = getDrawableState();
			mMask.setState(drawableState);
		}
	}

	/**
	 * Accepting the mask lets it invalidate this view through the callback set in the constructor.
	 */
	@Override
	protected boolean verifyDrawable(Drawable who) {
		return super.verifyDrawable(who) || (who == mMask);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		mMaskBounds.setEmpty();
	}
	
	private Drawable mMask;
	
	private Rect mMaskBounds = new Rect();
}
