/*
 * Overlay for a one-time tip. While visible, it takes every touch, hides itself on the first one
 * and tells Config that the tip chosen by setTipsIn has been seen by clearing the matching
 * first-start flag. onInterceptTouchEvent returns true on every event, so child views never
 * receive touches.
 */
package com.arcsoft.snsalbum.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.arcsoft.snsalbum.common.Config;

public class ShakeTipsLayout extends RelativeLayout { 
	
	/**
	 * Which screen's first-start flag a touch clears, one of the TIPS_ values; it starts at 0.
	 */
	private int mTips;
	
	
    public static int TIPS_PUBLIC = 1;    
    public static int TIPS_MAIN = 2;
    public static int TIPS_CREATE = 3;
    public static int TIPS_MINE  = 4;
   
	public ShakeTipsLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);	
	}
	
	public ShakeTipsLayout(Context context) {
		super(context, null);
	}

	public ShakeTipsLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);           
	}
	
	public void setTipsIn(int tips){
		mTips = tips;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		   
		if(getVisibility() == View.VISIBLE){	
			
			setVisibility(View.GONE);
			
			// Each TIPS_ value maps to one Config setter; any other value, including the initial
			// 0, only hides the overlay.
			if(mTips == TIPS_MAIN){
				Config.Instance().setFirstStartMain(false);
			}else if (mTips == TIPS_PUBLIC){
				Config.Instance().setFirstStartPublic(false);
			}else if (mTips == TIPS_CREATE){
				Config.Instance().setFirstStartCreate(false);
			}else if (mTips == TIPS_MINE){
				Config.Instance().setFirstStartMine(false);
			}
				
		}
		return true;
	}
	
	 @Override
     public boolean onTouchEvent(MotionEvent event) {
		 
		 if(getVisibility() == View.VISIBLE){
				
				setVisibility(View.GONE);				
				Config.Instance().setFirstStartMain(false);
				
				if(mTips == TIPS_MAIN){
					Config.Instance().setFirstStartMain(false);
				}else if (mTips == TIPS_PUBLIC){
					Config.Instance().setFirstStartPublic(false);
				}else if (mTips == TIPS_CREATE){
					Config.Instance().setFirstStartCreate(false);
				}else if (mTips == TIPS_MINE){
					Config.Instance().setFirstStartMine(false);
				}	
			}
		 return true;
	 }

}
