/*
 * A RelativeLayout that adds nothing beyond the inflation constructor taking a context and
 * attributes.
 */
package com.arcsoft.snsalbum.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AlbumRecord extends RelativeLayout {

	@SuppressLint("HandlerLeak")
	public AlbumRecord(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
