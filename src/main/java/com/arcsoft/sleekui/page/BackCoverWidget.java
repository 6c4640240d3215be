/*
 * Drives the page-turn animation of the album's back cover and keeps the parent AlbumWidget's
 * textures and shadow widgets in step with it. onInit caches the two animations, the inner and
 * outer page elements and the neighbouring cover and shadow widgets. It also gives the inner page
 * a blank white texture, which onDestroy unloads. onStartPage must run before the drag and
 * auto-play methods, because it picks the animation they all seek. onMovePaging follows the
 * finger, onAutoPaging plus repeated playAutoPage calls finish the turn, and onEndPage releases
 * textures and tells the parent the turn is done.
 */
package com.arcsoft.sleekui.page;

import com.arcsoft.sleekui.AlbumWidget;
import com.arcsoft.sleekui.res.AlbumWidgetRes;

import evmetia.sleekui.MAnimation;
import evmetia.sleekui.MElement;
import evmetia.sleekui.MTexture;
import evmetia.sleekui.MWidget;
import evmetia.sleekui.utils.MFloatRect;
import evmetia.utils.MBitmap;
import evmetia.utils.MBitmapFactory;
import evmetia.utils.MColorSpace;
import evmetia.utils.MRect;

public class BackCoverWidget extends MWidget implements PageWidget{
	
	/**
	 * Animation for a forward turn onto the back cover; setCurrentPage leaves it seeked to its
	 * end.
	 */
	private MAnimation backCoverAnim = null; 
	private MAnimation backCoverReverseAnim = null;
	private AlbumWidget parent = null;
	private MWidget rightWidget = null;
	private MWidget leftWidget = null;
	
	/**
	 * Drag distance, in x-coordinate units, that maps to the whole animation duration in
	 * onMovePaging and onAutoPaging.
	 */
	private static final int distanceX = 800; 
	
	/**
	 * Auto-play window set by onAutoPaging: startTime is where the turn resumes and endTime is the
	 * duration. isAutoPlay is true while startTime is below endTime, and onEndPage zeroes both.
	 */
	public int startTime = 0;
	public int endTime = 0;
	
	/**
	 * Animation of the turn in progress, chosen by onStartPage or setCurrentPage and shared by all
	 * the seek and shadow logic; it is null until one of them runs.
	 */
	private MAnimation animation = null;
	
	private MElement inPage = null;
	private MElement outPage = null;
	private MWidget leftShadow = null;
	private MWidget rightShadow = null;
	//the default texture
	private MTexture mDefaultTexture;
	@Override
	protected void onInit() {
		super.onInit();
		
		parent = (AlbumWidget) getParent();
		backCoverAnim = (MAnimation) parent.getAnimation(AlbumWidgetRes.BACK_COVER_ANIM);
		backCoverReverseAnim = (MAnimation) parent.getAnimation(AlbumWidgetRes.BACK_COVER_REVERSE_ANIM);
		
		MWidget widget = getSubWidget(AlbumWidgetRes.COVER_02_1).get(0);
		inPage = widget.getElementList().get(0);
		MFloatRect eRect = inPage.getBounds();
		// Sizes the default texture to the inner page element's bounds, truncating fractional
		// pixels.
		int width = (int)(eRect.right-eRect.left);
		int height = (int)(eRect.bottom-eRect.top);
		//create default texture
    	MBitmap bitmap = MBitmapFactory.createMBitmapBlank(width, height, MColorSpace.MPAF_RGB24_B8G8R8);
    	MRect rect = new MRect(0,0,width,height);
    	bitmap.fillColor(0xFFFFFF, rect, null, 100);
    	// The texture is kept in mDefaultTexture so that onDestroy can unload it; the bitmap is
    	// recycled only after loading.
    	mDefaultTexture = getContext().getTextureManager().load2(bitmap, false);
    	//dispose bitmap
    	bitmap.recycle();
    	//set Default texture
    	inPage.bindTexture(0,mDefaultTexture);
    	
		outPage = getElementList().get(0);
		rightWidget = parent.getSubWidget(AlbumWidgetRes.COVER_00).get(0);
		leftWidget = parent.getSubWidget(AlbumWidgetRes.COVER_000).get(0);
		
		leftShadow = parent.getSubWidget(AlbumWidgetRes.SHADOW_01).get(0);
		rightShadow = parent.getSubWidget(AlbumWidgetRes.SHADOW_02).get(0);
		
		
	}
	
    @Override
    protected void onDestroy() {
        if(mDefaultTexture != null){
        	getContext().getTextureManager().unload(mDefaultTexture);
        }
        super.onDestroy();
    }

	// direction -1 turns forward, -2 turns backward
	public void onStartPage(int direction) {
		MAnimation before = animation;
		int pageNo = parent.getPageNo();
		// Forward turn: the outer page shows page pageNo+2 and the forward animation is used; a
		// null texture leaves the current binding in place.
		if(direction == -1)
		{
			MTexture texture = parent.getNewTexture(pageNo+2);
			if(texture != null)
			{
				outPage.bindTexture(0,texture);
			}
			animation = backCoverAnim;
			
		}
		else if(direction == -2)
		{
			MElement re = null;
			MTexture textures[] ;
			// In both cases the inner page gets page pageNo-2 and a second element gets pageNo-3.
			// When the total is not 4, that second element belongs to the left cover widget, which
			// is then shown. With exactly 4 pages it is the front cover's inner page instead, and
			// the left widget is hidden.
			if(parent.getTotalPage()!=4)
			{
				if(leftWidget != null && leftWidget.getElementList() != null && leftWidget.getElementList().size()>0)
			    {
			        re = leftWidget.getElementList().get(0);
			        textures = parent.getNewTexture(pageNo-2,pageNo-3);
					if(textures != null)
					{
						if(inPage != null)
							inPage.bindTexture(0,textures[0]);
						if(re != null)
							re.bindTexture(0,textures[1]);
					}
			        animation = backCoverReverseAnim;
			        leftWidget.setVisible(true);
			    }
			}
			else
			{
				re = parent.getFrontWidget().getInPage();
				textures = parent.getNewTexture(pageNo-2,pageNo-3);
				if(textures != null)
				{
					if(inPage != null)
						inPage.bindTexture(0,textures[0]);
					if(re != null)
						re.bindTexture(0,textures[1]);
				}
				animation = backCoverReverseAnim;
		        leftWidget.setVisible(false);
			}
		}
		// The previous animation is cancelled only after the new one is chosen, and the chosen one
		// is rewound so the drag starts from time 0.
		if(before != null) before.cancel();
		animation.seek(0);
	}

	public void onMovePaging(int startX, int moveX) {
		int deltaX = moveX - startX;
		// Maps drag length linearly to animation time and ignores drag direction. With duration
		// 1000, a 400-unit drag seeks to 500, while a 1000-unit drag gives 1250, clamped to 1000.
		int time = (int)(animation.getDuration()/(float)distanceX * Math.abs(deltaX));
		time = Math.max(0,time);
		animation.seek(Math.min(time, animation.getDuration()));
		shadowControl();
	}

	public void onEndPage() {
		// The parent's turn direction decides which textures to release; 0 means no turn is in
		// progress, and the call then does nothing.
		int direction = parent.getTurnDirection();
		if(direction != 0)
		{
			if(direction == -1)
			{
				// After a forward turn the left widget and the inner page drop their page
				// textures; the left widget is touched only when the album does not have exactly 4
				// pages.
				if(parent.getTotalPage()!=4)
				{
					leftWidget.setVisible(false);
					
					if(leftWidget != null && leftWidget.getElementList() != null && leftWidget.getElementList().size()>0)
				    {
				        MElement re = leftWidget.getElementList().get(0);
				        if(re != null)
				        	re.unbindTexture();
				    }
				}
				inPage.unbindTexture();
			}
			else if(direction == -2)
			{
				outPage.unbindTexture();
			}
			// Snaps to the end and updates the shadows before resetting the auto-play window and
			// notifying the parent.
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
		// Uses the same drag-to-time mapping as onMovePaging but only records the start point,
		// leaving the seeks to playAutoPage. If the drag already covers the whole duration, the
		// turn ends at once.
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
			// Advances by the parent's page speed on each call, clamped to [0, duration]. For
			// example, play time 900 with speed 150 and duration 1000 gives 1050, clamped to 1000,
			// which ends the turn.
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

	public void unbindPageTexture(){
		inPage.unbindTexture();
	}

	public void onStopPage() {
		if(animation != null) animation.seek(0);
		parent.onBackCoverStop();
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
		// Shadows are left unchanged while the parent's getCrosstemplate() is true.
		if(parent.getCrosstemplate())
			return ;
		if(animation == null)
			return;
		// Animations are matched by ID. In a forward turn, only the left shadow is shown before
		// the halfway point, and both shadows are hidden from halfway on.
		if(animation.getID()==backCoverAnim.getID())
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
	    		if(leftShadow!=null)
	    			leftShadow.setVisible(true);
	    	}
	    }
	    else if(animation.getID()==backCoverReverseAnim.getID())
	    {
	    	if(animation.getPlayTime()>=(animation.getDuration()/2))
	    	{
	    		if(leftShadow!=null)
	    			leftShadow.setVisible(true);
	    	}
	    	else
	    	{
	    		if(rightShadow!=null)
	    			rightShadow.setVisible(false);
	    		if(leftShadow != null)
	    			leftShadow.setVisible(false);
	    	}
	    }
	}

	@Override
	public void setCurrentPage()
	{
		// Settles the back cover: the forward animation sits at its end, both shadows and the
		// right cover are hidden, and page total-1 is bound to the outer page.
		if(animation != null)
			animation.cancel();
		animation = backCoverAnim;
		if(animation != null)
		{
			animation.seek(animation.getDuration());	
		}
		if(rightShadow!=null)
			rightShadow.setVisible(false);
		if(leftShadow!=null)
			leftShadow.setVisible(false);
		
		if(rightWidget != null)
			rightWidget.setVisible(false);
		
		
		MTexture texture = parent.getNewTexture(parent.getTotalPage()-1);
		if(outPage!=null)
			outPage.bindTexture(0,texture);
	}
	
	public void backWidgetClose()
	{
		if(animation != null)
            animation.cancel();
	}

}
