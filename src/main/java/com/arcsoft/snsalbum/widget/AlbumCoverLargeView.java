/*
 * An ImageView that draws a frame drawable over its image and takes its size from the available
 * width alone: square by default, or after setRatio(true) narrowed to five sixths of that width
 * with a height of four thirds of the new width. The frame's padding becomes the view padding, so
 * the image sits inside it. The frame follows the view's drawable state and is drawn after the
 * image, only while an image is set; its bounds are recomputed after each size change.
 */
package com.arcsoft.snsalbum.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.arcsoft.snsalbum.R;

public class AlbumCoverLargeView extends ImageView {
    private Drawable mCover;
    private Rect mCoverBounds = new Rect();
    private Rect mPadding = new Rect();
    private boolean mRatio32;
    
    public AlbumCoverLargeView(Context context) {
        this(context, null);
    }

    public AlbumCoverLargeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlbumCoverLargeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCover = context.getResources().getDrawable(R.drawable.bkg_whip);
        mCover.setCallback(this);

        // getPadding returns true only when the drawable defines padding, so otherwise the view
        // keeps its own.
        if (mCover.getPadding(mPadding)) {
            setPadding(mPadding.left, mPadding.top, mPadding.right, mPadding.bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height;
        if(mRatio32) {
            // Integer math: width 600 becomes 500 wide and 2000 / 3 = 666 tall.
            width = width * 5/6;
            height = width * 4/3;
            
        } else {
            height = width;
        }
        
        setMeasuredDimension(width, height);
    }
    
    @Override
    protected boolean verifyDrawable(Drawable who) {
        // The frame's own invalidations, sent through setCallback, are accepted only if it is
        // recognised here.
        return super.verifyDrawable(who) || who == mCover;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mCover != null) {
            int[] myDrawableState = getDrawableState();
            mCover.setState(myDrawableState);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (getDrawable() == null) {
            return;
        }
        
        final Rect bounds = mCoverBounds;
        if (bounds.isEmpty()) {
            final int w = getWidth();
            final int h = getHeight();
            if (bounds.isEmpty()) {
                bounds.set(0, 0, w, h);
                mCover.setBounds(bounds);
            }
        }

        mCover.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Emptied bounds make the next onDraw size the frame to the new width and height.
        mCoverBounds.setEmpty();
    }

    public void setHaveMusic(boolean haveMusic) {
        invalidate();
    }
    
    public void setRatio(boolean b32) {
        mRatio32 = b32;
        requestLayout();
    }
}
