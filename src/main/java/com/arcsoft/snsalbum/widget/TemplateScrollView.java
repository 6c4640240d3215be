/*
 * A HorizontalScrollView that, on each computeScroll, reports the scroll position as a fraction of
 * the scrollable distance, together with the visible width and the total content width, so a
 * custom scroll indicator can follow it.
 */
package com.arcsoft.snsalbum.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class TemplateScrollView extends HorizontalScrollView{
	/**scroll view value*/
	private float mRateValue = 0.0f;
	private int mScrollerBarRange = 0; 
	private int mSliderExtent = 0;
	private onChangeScrollBarListener mListener;
	
	public TemplateScrollView(Context context) {
	    super(context);
    }

	public TemplateScrollView(Context context, AttributeSet attrs) {
	    super(context, attrs);
    }

	public TemplateScrollView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
    }
	
	public interface onChangeScrollBarListener{
		/**progress rate*/
		public void onChangeScrollBar(float rateValue, int sliderExtent, int scrollerBarRange);
	}
	
	public void setOnChangeScrollBarListener(onChangeScrollBarListener scl){
		mListener = scl;
	}
	
	@Override 
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
	
	/**
	 * Rate is offset / (range - extent): an offset of 150 with range 1000 and extent 400 gives
	 * 0.25. When the content fits, offset and divisor are both 0 and the float result is NaN.
	 */
	public void computeScroll() {
	 super.computeScroll();
          mRateValue = (float)computeHorizontalScrollOffset() /
             (float)(computeHorizontalScrollRange() - computeHorizontalScrollExtent());
          mSliderExtent =  computeHorizontalScrollExtent();
          mScrollerBarRange = computeHorizontalScrollRange();	
         if(mListener != null)
         	mListener.onChangeScrollBar(mRateValue,mSliderExtent,mScrollerBarRange);
	}
	
	/**
	 * These overrides widen the protected View methods to public so callers can read the scroll
	 * metrics.
	 */
	public int computeHorizontalScrollOffset() {
	    return super.computeHorizontalScrollOffset();
	}
	
	public int computeHorizontalScrollRange() {
		return super.computeHorizontalScrollRange();
	} 
	
	public int computeHorizontalScrollExtent() {
		return super.computeHorizontalScrollExtent();
	}
}
