/*
 * A LinearLayout that adds tiles built by MusicAdapter one call at a time, instead of through an
 * AdapterView.
 */
package com.arcsoft.snsalbum.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class MusicLayout extends LinearLayout {

	public MusicLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public MusicLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	
	public MusicLayout(Context context) {
		super(context);

	}
	
	/**
	 * The cover and title must be set before getView, which reads them. Passing a null convertView
	 * inflates a fresh tile on every call, so repeating a position adds another tile. Positions
	 * outside 0 to getCount() - 1 are ignored.
	 */
	public void setAdapter(MusicAdapter adapter, int position,Bitmap bitmap,String title){
		if(position >= 0 && position < adapter.getCount()){
			adapter.setBitmap(bitmap);
			adapter.setTitle(title);
			View view = adapter.getView(position, null, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			addView(view, lp);
		}
	}


}
