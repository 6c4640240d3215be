/*
 * A ViewGroup whose shorter constructors chain to the three-argument one with a null attribute set
 * and style 0. Its layout pass positions no children, and measuring uses the default View
 * behaviour.
 */
package com.arcsoft.snsalbum.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class AudioInfoGridList extends ViewGroup {


	public AudioInfoGridList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AudioInfoGridList(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AudioInfoGridList(Context context) {
		this(context, null);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
