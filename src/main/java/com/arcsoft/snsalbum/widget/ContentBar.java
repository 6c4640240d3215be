/*
 * A bar whose showing and hiding is run by a BarAnimation built from the position attribute in
 * XML. setVisibility keeps the animation's shown flag in step with the view. Touch interception
 * shows the bar on a press; on release it calls show with the auto-hide flag and a 5000 ms delay.
 * It returns false, so children still receive every touch.
 */
package com.arcsoft.snsalbum.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.arcsoft.snsalbum.R;
import com.arcsoft.snsalbum.creator.bar.BarAnimation;

public class ContentBar extends LinearLayout {
	
	private static final int LEFT 	= 0;
	private static final int TOP 	= 1;
	private static final int RIGHT 	= 2;
	private static final int BOTTOM = 3;

	private BarAnimation mAnimation = null;
	
	private boolean mAutoHide;
	

	public ContentBar(Context context) {
		this(context, null);
	}
	
	public ContentBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ContentBar, 0, 0);

		// Attributes are read by index from the ContentBar styleable; auto-hide defaults to false
		// and position defaults to BOTTOM.
		mAutoHide = a.getBoolean(2, false);
		
		int position = a.getInt(0, BOTTOM);
		a.recycle();
		
		// Map the bar position attribute to the BarAnimation position code
		int pos;
		// LEFT maps to 2, TOP to 0 and RIGHT to 3; BOTTOM and any unknown value map to 1.
		if (position == LEFT) {
			pos = 2;
		} else if (position == TOP){
			pos = 0;
		} else if (position == RIGHT) {
			pos = 3;
		} else {
			pos = 1;
		}
		
		mAnimation = new BarAnimation(this, pos, false);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		
		// mAnimation is assigned only at the end of the constructor, so a visibility change before
		// that skips the animation update.
		if (null != mAnimation) {
			if (visibility == VISIBLE) {
				mAnimation.setShow(true);
			} else {
				mAnimation.setShow(false);
			}
			
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				this.show();
				break;
			case MotionEvent.ACTION_UP:
				// When auto-hide is off the bar is still shown, and the flag passed tells the
				// animation not to hide it later.
				this.show(this.isAutoHide(), 5000);
				break;
		}
		
		return false;

	}

	
	public void show() {
		mAnimation.show();
	}
	
	public void show(boolean auto, int delay) {
		mAnimation.show(auto, delay);
	}
	
	public void hide() {
		mAnimation.hide();
	}
	
	public boolean isAutoHide() {
		return mAutoHide;
	}
	
	public boolean isShow() {
		return mAnimation.isShow();
	}
	
	public void setShow(boolean show) {
		mAnimation.setShow(show);
	}
}
