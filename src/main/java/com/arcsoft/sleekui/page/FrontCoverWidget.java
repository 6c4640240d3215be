/*
 * Animates the album's front cover during a page turn and updates the parent AlbumWidget's
 * textures and shadow widgets as the turn progresses. onInit caches the animations, the inner and
 * outer page elements and the neighbouring widgets. onStartPage chooses the animation that
 * onMovePaging, onAutoPaging and playAutoPage then seek. onEndPage releases textures and reports
 * the finished turn to the parent.
 */
package com.arcsoft.sleekui.page;

import com.arcsoft.sleekui.AlbumWidget;
import com.arcsoft.sleekui.res.AlbumWidgetRes;

import evmetia.sleekui.MAnimation;
import evmetia.sleekui.MElement;
import evmetia.sleekui.MTexture;
import evmetia.sleekui.MWidget;

public class FrontCoverWidget extends MWidget implements PageWidget{
	
	private MAnimation frontCoverAnim = null; 
	private MAnimation frontCoverReverseAnim = null;
	private AlbumWidget parent = null;
	private MWidget rightWidget = null;
	private MWidget leftWidget = null;
	
	private static final int distanceX = 800; 
	
	/**
	 * Auto-play window filled by onAutoPaging and zeroed by onEndPage; isAutoPlay is true while
	 * startTime is below endTime.
	 */
	public int startTime = 0;
	public int endTime = 0;
 
	/**
	 * Turn animation chosen by onStartPage; it must be set before any drag or auto-play call
	 * dereferences it.
	 */
	private MAnimation animation = null;
	
	private MElement inPage = null;
	private MElement outPage = null;
	private MWidget leftShadow = null;
	private MWidget rightShadow = null;
	

	@Override
	protected void onInit() {
		super.onInit();
		
		parent = (AlbumWidget) getParent();
		frontCoverAnim = (MAnimation) parent.getAnimation(AlbumWidgetRes.FRONT_COVER_ANIM);
		frontCoverReverseAnim = (MAnimation) parent.getAnimation(AlbumWidgetRes.FRONT_COVER_REVERSE_ANIM);
		
		MWidget widget = getSubWidget(AlbumWidgetRes.COVER_01__).get(0);
		inPage = widget.getElementList().get(0);
		
		outPage = getElementList().get(0);
		rightWidget = parent.getSubWidget(AlbumWidgetRes.COVER_00).get(0);
		leftWidget = parent.getSubWidget(AlbumWidgetRes.COVER_000).get(0);
		leftShadow = parent.getSubWidget(AlbumWidgetRes.SHADOW_01).get(0);
		rightShadow = parent.getSubWidget(AlbumWidgetRes.SHADOW_02).get(0);
	}
	
	// direction -1 turns forward, -2 turns backward
	public void onStartPage(int direction) {
		MAnimation before = animation;
		int pageNo = parent.getPageNo();
		if(direction == -1)
		{
			MElement re = null;
			MTexture textures[] ;
			// Forward turn: the inner page gets page pageNo+1, and the page behind it gets
			// pageNo+2. That page behind is the right cover widget unless the album has exactly 4
			// pages. In that case the back cover's inner page is used and the right widget is
			// hidden.
			if(parent.getTotalPage()!=4)
			{
				if(rightWidget != null && rightWidget.getElementList() != null && rightWidget.getElementList().size()>0)
			    {
			        re = rightWidget.getElementList().get(0);
			        textures = parent.getNewTexture(pageNo+1,pageNo+2);
					if(textures != null)
					{
						if(inPage!=null)
							inPage.bindTexture(0,textures[0]);
						if(re != null)
							re.bindTexture(0,textures[1]);
					}
			        animation = frontCoverAnim;
			        rightWidget.setVisible(true);
			    }
			}
			else
			{
				re = parent.getBackWidget().getInPage();
				textures = parent.getNewTexture(pageNo+1,pageNo+2);
				if(textures != null)
				{
					if(inPage!=null)
						inPage.bindTexture(0,textures[0]);
					if(re != null)
						re.bindTexture(0,textures[1]);
				}
				animation = frontCoverAnim; 
		        rightWidget.setVisible(false);
			}
		}
		else if(direction == -2)
		{
			// A backward turn returns to the cover, so the outer page shows page 0.
			animation = frontCoverReverseAnim;
			MTexture texture = parent.getNewTexture(0);
			outPage.bindTexture(0,texture);
		}
		// Cancels the old animation only after the new one is picked, then rewinds the new one to
		// time 0.
		if(before != null) before.cancel();
		animation.seek(0);
	}

	public void onMovePaging(int startX, int moveX) {
		int deltaX = moveX - startX;
		// Maps drag length linearly to time: with duration 1000, a 200-unit drag seeks to 250, and
		// longer drags clamp at the duration.
		int time = (int)(animation.getDuration()/(float)distanceX * Math.abs(deltaX));
		time = Math.max(0,time);
		animation.seek(Math.min(time, animation.getDuration()));
		shadowControl();
	}

	public void onEndPage() {
		int direction = parent.getTurnDirection();
		if(direction != 0)
		{
			if(direction == -1)
			{
				// After a forward turn the outer cover face is no longer shown, so its texture is
				// released.
				outPage.unbindTexture();
			}
			else if(direction == -2 && parent.getTotalPage()!=4)
			{
				rightWidget.setVisible(false);
				inPage.unbindTexture();
				if(rightWidget != null && rightWidget.getElementList() != null && rightWidget.getElementList().size()>0)
			    {
			        MElement re = rightWidget.getElementList().get(0);
			        if(re != null)
			        	re.unbindTexture();
			    }
			}
			
			animation.seek(animation.getDuration());
			
			shadowControl();
			
			
			endTime = 0;
			startTime = 0;
			parent.onTurnPageEnd();
		}
		
	}

	public void onAutoPaging(int startX, int moveX) {
		int time = animation.getDuration();
		int deltaX = moveX - startX;
		// Records the resume point from the drag for playAutoPage to advance from; a drag covering
		// the full duration ends the turn at once.
		int distance = (int)(animation.getDuration()/(float)distanceX * Math.abs(deltaX));
		distance = Math.max(0,distance);
		startTime = Math.min(distance, time);
		endTime = time;
		if(startTime >= time)
			onEndPage();
	}

	public void playAutoPage() {
		int cTime = animation.getPlayTime();
		if(startTime == animation.getDuration())
			onEndPage();
		else
		{
			// Each call advances by the parent's page speed, clamped to [0, duration], and ends
			// the turn on reaching the duration.
			cTime = cTime+parent.getPageSpeed();
			
			cTime = Math.min(Math.max(0,cTime), animation.getDuration());
			
			animation.seek(cTime);
			
			if(cTime >= animation.getDuration())
				onEndPage();
			else
				shadowControl();
		}
	}

	public boolean isAutoPlay() {
		return startTime < endTime;
	}

	public void updatePageTexture(MTexture texture) {
		inPage.bindTexture(0,texture);
	}

	public void unbindPageTexture() {
		inPage.unbindTexture();
	}

	
	public void updateCoverTexture(MTexture texture) {
		outPage.bindTexture(0,texture);
		
	}

	public void onStopPage() {
		if(animation != null) animation.seek(0);
		// Rewinds the turn and reports it to the parent as cancelled.
		parent.onTurnPageCancel();
	}
	
	public MElement getInPage()
	{
		return inPage;
	}
	
	public MElement getOutPage()
	{
		return outPage;
	}
	
	private void shadowControl()
	{
		// No shadow changes are made while the parent's getCrosstemplate() is true.
		if(parent.getCrosstemplate())
			return ;
		if(animation == null)
			return;
		// In a forward turn both shadows are hidden before halfway and the right shadow is shown
		// from halfway on; the reverse turn does the opposite.
		if(animation.getID()==frontCoverAnim.getID())
	    {
	    	if(animation.getPlayTime()>=(animation.getDuration()/2))
	    	{
	    		if(rightShadow!=null)
	    			rightShadow.setVisible(true);
	    	}
	    	else
	    	{
	    		if(rightShadow!=null)
	    			rightShadow.setVisible(false);
	    		if(leftShadow != null)
	    			leftShadow.setVisible(false);
	    	}
	    }
	    else if(animation.getID()==frontCoverReverseAnim.getID())
	    {
	    	if(animation.getPlayTime()>=(animation.getDuration()/2))
	    	{
	    		if(rightShadow!=null)
	    			rightShadow.setVisible(false);
	    		if(leftShadow != null)
	    			leftShadow.setVisible(false);
	    	}
	    	else
	    	{
	    		if(rightShadow!=null)
	    			rightShadow.setVisible(true);
	    	}
	    }
	}

	@Override
	public void setCurrentPage()
	{
		// Settles the front cover as the current page: it cancels any turn, hides both shadows and
		// the left cover, and binds page 0 to the outer face. The animation field itself is left
		// unchanged.
		if(animation != null)
			animation.cancel();
		
		if(rightShadow!=null)
			rightShadow.setVisible(false);
		if(leftShadow!=null)
			leftShadow.setVisible(false);
		
		if(leftWidget != null)
			leftWidget.setVisible(false);
		
		MTexture texture = parent.getNewTexture(0);
		if(outPage!=null)
			outPage.bindTexture(0,texture);
	}
	
	public void frontWidgetOpen()
	{
		// Cancels the current turn and jumps the forward animation to its end position.
		if(animation != null)
			animation.cancel();
		
		if(frontCoverAnim != null)
			frontCoverAnim.seek(frontCoverAnim.getDuration());
	}

}
