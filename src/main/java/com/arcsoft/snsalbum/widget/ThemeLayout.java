/*
 * Lays theme samples out side by side. setAdapter asks a ThemeAdapter for one freshly inflated
 * view per call and appends it with margins, and onLayout records the first child's size so
 * callers can read it.
 */
package com.arcsoft.snsalbum.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ThemeLayout extends LinearLayout {
	int childWidth = -1;
	int childHeight = -1;
	
	public ThemeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setAdapter(ThemeAdapter adapter, int position, Bitmap bgBitmap, Bitmap fgBitmap)
	{
		// Out-of-range positions add nothing, so an empty adapter makes this a no-op.
		if(position < 0  || position >= adapter.getCount())
			return;
		adapter.setBitmap(bgBitmap, fgBitmap);
		// Passing a null convertView makes the adapter inflate a new view instead of recycling
		// one.
		View v = adapter.getView(position, null, null);	
		this.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// Edge samples get a 40 px outer margin and inner gaps are 20 + 20. With a single item,
		// position 0 wins: 40 on the left, 20 on the right.
		if(position == 0)
		{
			lp.leftMargin = 40;
			lp.rightMargin = 20;
		}else if(position == adapter.getCount() - 1){
			lp.leftMargin = 20;
			lp.rightMargin = 40;
		}else{
			lp.leftMargin = 20;
			lp.rightMargin = 20;
		}
		
		this.addView(v, lp);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		View child = null;
		int count = this.getChildCount();
		if(count > 0)
			child = this.getChildAt(0);
		if(child != null)
		{
			// Both values stay -1 until a layout pass runs with at least one child, and they only
			// ever reflect the first child.
			childWidth = child.getWidth();
			childHeight = child.getHeight();
		}
	}

	public int getChildWidth() {
		return childWidth;
	}

	public int getChildHeight() {
		return childHeight;
	}
	
	
}
