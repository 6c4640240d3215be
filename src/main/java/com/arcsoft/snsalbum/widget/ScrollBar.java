/*
 * RelativeLayout subclass that adds nothing beyond a three-argument constructor passing straight
 * to its parent.
 */
package com.arcsoft.snsalbum.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ScrollBar extends RelativeLayout {

	public ScrollBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
