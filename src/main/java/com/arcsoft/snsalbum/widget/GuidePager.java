/*
 * Extends ViewPager to report a start request when the user swipes left on the last guide page.
 * onTouchEvent measures a gesture's horizontal distance from its down position and its release
 * velocity. It calls the listener when either passes its threshold on page mPageCount - 1, then
 * passes the event to ViewPager unchanged so normal paging still works.
 */
package com.arcsoft.snsalbum.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;

public class GuidePager extends ViewPager{
	
	/**
	 * Defaults to 0, so until setPageCount is called the last-page test compares against -1 and
	 * never matches.
	 */
	private int mPageCount;
	private int mLastX;

	private VelocityTracker mVelocityTracker;	
	private OnStartWhipListner mOnStartWhipListner;	
	
	public GuidePager(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	
	public void setOnStartWhipListner(OnStartWhipListner listner){		
		mOnStartWhipListner = listner;
	}
	
	public void setPageCount(int mPageCount) {
		this.mPageCount = mPageCount;
	}
	
	
	public GuidePager(Context context) {
		super(context);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int nAction = event.getAction();
		int x = (int)event.getRawX();
		int xDistance;

		// Obtained on the first event and reused for later gestures.
		if(mVelocityTracker == null){			
	    	mVelocityTracker = VelocityTracker.obtain();
	    }
	    
	    if (mVelocityTracker != null) {
	    	mVelocityTracker.addMovement(event);
		}
	    
		switch (nAction)
		{
		case MotionEvent.ACTION_DOWN:			
			mLastX = x;
			break;
			
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Example: down at x=300 and up at x=270 gives -30, which passes the -20 threshold.
			xDistance = x - mLastX;

	    	// Units of 1 make getXVelocity pixels per millisecond, and negative values mean
	    	// leftward.
	    	mVelocityTracker.computeCurrentVelocity(1);
	    	int xVelocity = (int)mVelocityTracker.getXVelocity();

			// A leftward swipe on the last page starts the app
			if ((xDistance <= -20 || xVelocity < -200) && getCurrentItem() == mPageCount - 1 && mOnStartWhipListner != null) {	

				mOnStartWhipListner.onStartWhip();
			}
			
			break;
		}
		
		return super.onTouchEvent(event);
	}

	public interface OnStartWhipListner{
		public void onStartWhip();
	}
}
