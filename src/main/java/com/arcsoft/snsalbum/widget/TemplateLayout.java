/*
 * Adds one template view from a TemplateAdapter per setAdapter call, so a row of templates is
 * built by calling it for each index in turn.
 */
package com.arcsoft.snsalbum.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class TemplateLayout extends LinearLayout {

    public TemplateLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TemplateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateLayout(Context context) {
        super(context);
    }
    
    /**
     * Indexes outside the adapter's count are ignored. A null convertView makes getView inflate a
     * new view each time, which is then appended at wrap-content size.
     */
    public void setAdapter(TemplateAdapter adapter, int index, Bitmap bitmap, String title){
    	if(index < 0 || index >= adapter.getCount())
    		return ;
    	
    	adapter.setBitmap(bitmap);
    	adapter.setTitle(title);
    	
    	View child = adapter.getView(index, null, null);
    	
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	
    	addView(child, params);
	    
    }    
 
}
