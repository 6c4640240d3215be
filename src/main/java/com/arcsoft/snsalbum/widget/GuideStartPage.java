/*
 * A guide page whose button forwards a tap to a GuidePager.OnStartWhipListner, the same callback
 * the pager fires on a leftward swipe from its last page. Only the single-argument constructor
 * inflates guide_start_page and wires the button; the constructors that take attributes leave
 * startBtn unset.
 */
package com.arcsoft.snsalbum.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.arcsoft.snsalbum.R;

public class GuideStartPage extends RelativeLayout{

	private GuidePager.OnStartWhipListner mOnStartWhipListner;
	private Button startBtn;
	
	@SuppressLint("NewApi")
	public GuideStartPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
	}

	public GuideStartPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public GuideStartPage(Context context) {
		super(context);		
		
		LayoutInflater infalter 
			= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    
		infalter.inflate(R.layout.guide_start_page, this, true);
		
		startBtn = (Button)findViewById(R.id.guide_pager_start);
		
		// The listener is read at tap time, so setOnStartWhipListner may be called after
		// construction; with no listener set, a tap does nothing.
		startBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mOnStartWhipListner != null) {
					
					mOnStartWhipListner.onStartWhip();
				}
				
			}
		});
		
	}
	
	public void setOnStartWhipListner(GuidePager.OnStartWhipListner listner){
		
		mOnStartWhipListner = listner;
	}
	
}
