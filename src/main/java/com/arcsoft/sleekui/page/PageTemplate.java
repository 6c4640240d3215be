/*
 * Drives one page-turn animation between a left and a right cover widget, which it finds in the
 * parent AlbumWidget. onInit must run first, because every other method uses the parent, covers,
 * shadows and animations it stores. onStartPage copies the neighbouring cover's texture onto the
 * page's slot 0 or slot 2, binds the next texture, and picks the forward or reverse animation.
 * onMovePaging, or onAutoPaging followed by repeated playAutoPage calls, then seeks that
 * animation. onEndPage hands the turned face to the opposite cover, while onStopPage returns it to
 * the cover it came from.
 */
package com.arcsoft.sleekui.page;

import com.arcsoft.sleekui.AlbumWidget;
import com.arcsoft.sleekui.res.AlbumWidgetRes;

import evmetia.sleekui.MAnimation;
import evmetia.sleekui.MDeform;
import evmetia.sleekui.MElement;
import evmetia.sleekui.MTexture;
import evmetia.sleekui.MWidget;
import evmetia.sleekui.utils.MFloatRect;
import evmetia.sleekui.utils.MMatrix;

public class PageTemplate extends MWidget implements PageWidget
{
	/**
	 * Drag distance, in the same units as the x arguments, that maps to the whole animation: with
	 * duration 1000 a 400 drag seeks to 1000/800*400 = 500.
	 */
	private final static int distanceX = 800;
	/**
	 * Animation being driven; onStartPage replaces it with pageAnim or pageReverseAnim, and every
	 * seek and shadow check reads it.
	 */
	private MAnimation animation = null;
	private MAnimation pageAnim = null;
	private MAnimation pageReverseAnim = null;
	private AlbumWidget parent = null;
	private MElement pageElement = null;
	private MWidget rightWidget = null;
	private MWidget leftWidget = null;
	
	/**
	 * Set by onAutoPaging and reset to 0 by onEndPage; isAutoPlay reports whether they differ.
	 */
	public int startTime = 0;
	public int endTime = 0;
	 
	private MDeform deform = null;
	/**
	 * Only the rotation of this matrix changes after onInit, so scale stays 1 and translation
	 * stays 0 in every matrix sent to the deform.
	 */
	private MMatrix m = new MMatrix ();
	
	private MWidget leftShadow = null;
	private MWidget rightShadow = null;
	
	@Override
	protected void onInit () {
		super.onInit ();
		// The cast requires the parent to be an AlbumWidget.
		this.parent = (AlbumWidget)getParent ();
		
		// The first match is used as the right cover, and the first match of COVER_000 as the left
		// cover.
		rightWidget = parent.getSubWidget (AlbumWidgetRes.COVER_00).get (0);
		leftWidget = parent.getSubWidget (AlbumWidgetRes.COVER_000).get (0);
		
		MWidget deformWidget = getSubWidgetList ().get (0);
		deform = MDeform.getDeform (deformWidget);

		int animId = 0;
		// Only PAGE_01 loads the page animations; for any other ID animId stays 0 and pageAnim and
		// pageReverseAnim stay null.
		switch (getResID ()){
		case AlbumWidgetRes.PAGE_01:
			animId = AlbumWidgetRes.PAGE_01_ANIM;
			pageAnim = (MAnimation) parent.getAnimation (AlbumWidgetRes.PAGE_01_ANIM);
			pageReverseAnim = (MAnimation) parent.getAnimation (AlbumWidgetRes.PAGE_01_REVERSE_ANIM);
			break;
			
		}

		animation = (MAnimation) getParent ().getAnimation (animId);
		// The page's first element carries two texture slots: slot 0 is filled from the right
		// cover and slot 2 from the left.
		pageElement = getElementList ().get (0);
		
		m.fScaleX = 1f;
		m.fScaleY = 1f;
		m.fScaleZ = 1f;
		m.fTranslateX = 0f;
		m.fTranslateY = 0f;
		m.fTranslateZ = 0f;
		leftShadow = parent.getSubWidget (AlbumWidgetRes.SHADOW_01).get (0);
		rightShadow = parent.getSubWidget (AlbumWidgetRes.SHADOW_02).get (0);

		// With the cross template, X and Z are scaled by back-cover width over left-cover width,
		// for example 600/300 = 2, so the page and covers match the back cover.
		if (parent.getCrosstemplate () == true) {
			BackCoverWidget back = (BackCoverWidget)parent.getSubWidgetList ().get (2);
			MFloatRect eRect = back.getBounds ();
			float width1 = (eRect.right - eRect.left);
			
			eRect = leftWidget.getBounds ();
			float width2 = (eRect.right - eRect.left);
			float scale = width1/width2;
			
			leftWidget.scale (scale,1f,scale);
			rightWidget.scale (scale,1f,scale);
			this.scale (scale,1f,scale);			
		}

		this.setVisible (false);
	} 
	
	// direction -1 turns to the following pages, -2 turns back to the previous ones
	@Override
	public void onStartPage (int direction) {
		// Stops any running turn before textures are rebound.
		if (animation != null) {
			animation.cancel ();
		}

		MElement right = null;
		MElement left = null;
		
		if (rightWidget != null && rightWidget.getElementList () != null && rightWidget.getElementList().size () > 0) {
			right= rightWidget.getElementList ().get (0);
		}
		
		if (leftWidget != null && leftWidget.getElementList () != null && leftWidget.getElementList().size () > 0)
			left = leftWidget.getElementList ().get (0);

		int pageNo = parent.getPageNo ();
		// Forward turn: slot 0 shows the right cover's current image, slot 2 gets page pageNo+1,
		// and the right cover then gets pageNo+2.
		if (direction == -1 && right != null && pageElement != null) {	
			MTexture normal = right.getBindingTexture (0);
			pageElement.bindTexture (0, normal);
			setVisible (true);
			
			MTexture[] textures = parent.getNewTexture (pageNo+1,pageNo+2);
			pageElement.bindTexture (2, textures[0]);
			
			// Near the end the right cover is hidden and the back cover shows the new texture:
			// with pageNo 5 and 10 pages, 5+5 >= 10.
			if (pageNo + 5 >= parent.getTotalPage ()) {
				rightWidget.setVisible (false);	
				BackCoverWidget back = parent.getBackWidget();
				if (back != null)
					back.updatePageTexture (textures[1]);
			}
			else{
				rightWidget.setVisible (true);	
				right.bindTexture (0, textures[1]);
			}
			
			animation = pageAnim;
		}
		else if (direction == -2 && left != null && pageElement != null) {
			// Backward turn mirrors the forward one: slot 2 takes the left cover's image, slot 0
			// gets pageNo-2, and the left cover, or the front cover when pageNo <= 3, gets
			// pageNo-3.
			MTexture normal = left.getBindingTexture (0);
			pageElement.bindTexture (2, normal);
			setVisible (true);
			
			MTexture[] textures = parent.getNewTexture (pageNo-3,pageNo-2);
			pageElement.bindTexture (0, textures[1]);
			
			if (pageNo<= 3) {
				leftWidget.setVisible (false);	
				FrontCoverWidget front = parent.getFrontWidget();
				if (front != null)
					front.updatePageTexture (textures[0]);	
			}
			else{
				leftWidget.setVisible (true);	
				left.bindTexture (0, textures[0]);
			}
			
			animation = pageReverseAnim;
		}
		// A newly chosen animation starts from its beginning.
		if (animation != null) {
			animation.seek (0);
		}
	}
	
	@Override
	public void onMovePaging (int startX, int moveX) {
		// The absolute offset lets a drag in either direction advance the turn, and the result is
		// clamped to the duration.
		int offsetX = moveX - startX;
		
		if (animation != null) {
			int time = (int)((animation.getDuration()/(float)(distanceX)) * Math.abs (offsetX));			
			time = Math.max (0, time);
			animation.seek (Math.min (time, animation.getDuration ()));
		}

		shadowControl ();
	}
	
	@Override
	public void onEndPage () {		
		// Clearing both markers makes isAutoPlay false.
		startTime = 0;
		endTime = 0;
		int direction = parent.getTurnDirection ();
		// Direction 0 returns before the animation is finished, textures are moved, or the parent
		// is notified.
		if (direction == 0) {
			return;
		}
		
		// Shows the final frame so the shadows match the completed turn.
		if (animation != null) {
			animation.seek (animation.getDuration ());		
			
			shadowControl ();
		}
		
		MElement right = null;
		MElement left = null;
		
		if (this.rightWidget != null && rightWidget.getElementList () != null && rightWidget.getElementList().size () > 0)
			right= rightWidget.getElementList ().get (0);
		
		if (this.leftWidget != null && leftWidget.getElementList () != null && leftWidget.getElementList().size () > 0)
			left = leftWidget.getElementList ().get (0);
		
		// Forward: the page's back face becomes the left cover's image, and the page is hidden and
		// unbound.
		if (direction == -1 && left != null && pageElement != null) {
			setVisible (false);
			MTexture backface = pageElement.getBindingTexture (2);
			left.bindTexture (0,backface);	
			
			leftWidget.setVisible (true);
			pageElement.unbindTexture ();
		}
		else if (direction == -2 && right != null && pageElement != null) {
			// Backward: the page's front face becomes the right cover's image.
			setVisible (false);
			MTexture texture = pageElement.getBindingTexture (0);
			right.bindTexture (0, texture);
			
			rightWidget.setVisible (true);
			pageElement.unbindTexture ();
		}

		// A cover left hidden also drops its texture.
		if (!leftWidget.isVisible() && left != null)
			left.unbindTexture ();
		if (!rightWidget.isVisible()  && right != null)
			right.unbindTexture ();
		
		// Called last, after the covers hold their final textures.
		parent.onTurnPageEnd ();
	}
	
	@Override
	public void onAutoPaging (int startX, int moveX) {
		if (animation == null)
			return;
		
		// Computes the start point the same way onMovePaging does, but does not seek; playAutoPage
		// advances from there.
		int duration = animation.getDuration ();
		int offsetX = moveX - startX;
		
		int time = (int)((animation.getDuration()/(float)(distanceX)) * Math.abs (offsetX));
		startTime = Math.min (Math.max (0, time), duration);
		// A drag that already covers the whole duration ends the turn at once: duration 1000 and
		// offset 900 give 1125, clamped to 1000.
		endTime = duration;
		
		if (startTime >= duration) 
			onEndPage ();		
	}
	
	
	@Override
	public void playAutoPage(){
		if (animation == null)
			return;

		// Each call moves the animation forward by the parent's page speed and clamps the result
		// to 0..duration. It finishes the turn when the duration is reached and otherwise updates
		// the shadows.
		int playTime = animation.getPlayTime ();
		playTime = playTime + parent.getPageSpeed ();		
		playTime = Math.min (Math.max (0, Math.max (0, playTime)), animation.getDuration());
		animation.seek (playTime);
		
		if (playTime >= animation.getDuration ()) {
			onEndPage ();
		} else {
			shadowControl ();
		}	
	}
	
	public boolean isAutoPlay(){
		return (startTime != endTime);
	}
	
	public void updateDeform (int startY, int endY) {
		if (deform == null || parent == null)
			return;
		
		// Vertical drag is capped at 200 and maps linearly to rotation about X: 100 gives half of
		// getMaxRotate.
		int yDiff = Math.min (endY - startY, 200);
		float val = (yDiff * parent.getMaxRotate ()/200f);
		m.fRotateX = val;
		m.fRotateY = 0f;
		m.fRotateZ = 0f;
		
		deform.setMatrix (m);
	}
	
	@Override
	public void onStopPage(){

		// Aborts a turn: the texture taken from a cover in onStartPage is given back to that
		// cover, and the page is hidden and unbound.
		if (animation != null) {
			animation.cancel ();	
		}
		setVisible (false);
		
		int direction = parent.getTurnDirection ();
		
		MElement right = null;
		MElement left = null;
		if (this.rightWidget != null && rightWidget.getElementList () != null && rightWidget.getElementList().size () > 0)
			right= rightWidget.getElementList ().get (0);
		
		if (this.leftWidget != null && leftWidget.getElementList () != null && leftWidget.getElementList().size () > 0)
			left = leftWidget.getElementList ().get (0);

		if (direction == -1 && right != null && pageElement != null) {
			MTexture normal = pageElement.getBindingTexture (0);
			right.bindTexture (0, normal);
			rightWidget.setVisible (true);
		}
		else if (direction == -2 && left != null && pageElement != null) {
			MTexture normal = pageElement.getBindingTexture (2);
			left.bindTexture (0, normal);
			leftWidget.setVisible (true);
		}
		
		if (this.pageElement != null) 
			pageElement.unbindTexture ();
	}

	/**
	 * Flips a shadow as the turn passes its midpoint, unless the cross template is used. Forward:
	 * past halfway the left shadow is shown at page 1, and the right shadow is hidden when
	 * pageNo+5 equals the total. The reverse animation mirrors this at page 3 and pageNo+3.
	 */
	private void shadowControl (){		
		if (parent.getCrosstemplate ())
			return;
		
		int pageNo = parent.getPageNo ();
		// Compares IDs to tell whether the forward or the reverse animation is active.
		if (animation != null && pageAnim != null && animation.getID () == pageAnim.getID ()) {

			if (animation.getPlayTime () > animation.getDuration ()/2) {
				if (pageNo == 1 && leftShadow != null)
					leftShadow.setVisible (true);
				else if (pageNo + 5 == parent.getTotalPage() && rightShadow != null)
					rightShadow.setVisible (false);
			}
			else{
				if (pageNo == 1 && leftShadow != null)
					leftShadow.setVisible (false);
				else if (pageNo + 5 == parent.getTotalPage() && rightShadow != null)
					rightShadow.setVisible (true);
			}
		}
		
		
		if (animation != null && pageReverseAnim != null && animation.getID () == pageReverseAnim.getID ()) {
			
			if (animation.getPlayTime () > animation.getDuration()/2) {
				if (pageNo == 3 && leftShadow != null)
					leftShadow.setVisible (false);
				else if (pageNo + 3 == parent.getTotalPage() && rightShadow != null)
					rightShadow.setVisible (true);
			}
			else {
				if (pageNo == 3 && leftShadow != null)
					leftShadow.setVisible (true);
				else if (pageNo + 3 == parent.getTotalPage() && rightShadow != null)
					rightShadow.setVisible (false);
			}
		}
	}

	public MElement getPageElement () {
		return pageElement;
	}
	
	/**
	 * On the first pages (pageNo 0 or 1) the right cover is hidden.
	 */
	public void setCurrentPage () {
		int pageNo = parent.getPageNo ();
		if (pageNo == 0 || (pageNo == 1 && this.rightWidget != null)) 
			rightWidget.setVisible (false);
	}
}
