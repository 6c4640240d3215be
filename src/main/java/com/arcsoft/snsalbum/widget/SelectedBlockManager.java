/*
 * Caches rendered lines of image cells for a SelectedView, loads their images in bounded batches
 * around the visible range, draws them, and lets the user drag one cell to a new position with a
 * swap animation and edge auto-scroll. Loading runs from setVisibleLines through startLoading,
 * continueLoading and tryToLoad to ImageBlock.loadImages; each loader callback is posted to
 * mHandler and ends in loadImageDone, which paints the cell, updates the masks and calls
 * continueLoading again. mPendingRequest is shared by every block and caps how many loads are
 * outstanding. Touch handling changes mTouchState, and doDrawVer picks a draw path from it. The
 * timed draw paths return the state to DRAG or REST, depending on mIsDrag, when their time runs
 * out.
 */
package com.arcsoft.snsalbum.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.animation.Interpolator;

import com.arcsoft.snsalbum.creator.base.IImage;
import com.arcsoft.snsalbum.creator.base.IImageList;
import com.arcsoft.snsalbum.creator.base.ImageLoader;
import com.arcsoft.snsalbum.creator.base.Util;

import java.util.HashMap;

class SelectedBlockManager {
	@SuppressWarnings("unused")
	private static final String TAG = "ImageBlockManager";

    /**
     * Upper bound on cached ImageBlocks. Past it, getEmptyBlock reuses an off-screen block. It
     * also limits how far continueLoading scans beyond the visible lines.
     */
    private static final int CACHE_ROWS = 30;

    // Stop making new load requests once REQUESTS_HIGH requests are
    // outstanding. Wait until we have fewer than REQUESTS_LOW
    // before starting more requests.
    final static int REQUESTS_HIGH = 6;
    /**
     * The gap between the two limits gives hysteresis. Once 6 loads are outstanding, scanning does
     * not resume until loadImageDone has brought the count below 3.
     */
    final static int REQUESTS_LOW = 3;

    //system status
    private int mStartLine = 0;
    private int mEndLine = 0;
    
    private final int mCount;
    
    /**
     * 0 stacks the cells of a line along y and lays lines out along x, so a block is one cell
     * wide. Any other value swaps the axes.
     */
    private int mOrientation = 0;


    private final SelectedView.LayoutSpec mSpec;
    private final int mBlockWidth;
    private final int mBlockHeight;
    private final int mLineGrids;
    private final int mLines;
    
    private boolean mInvalidateFlag = false;
    
    /**
     * 0 means no timer is running. The first frame of a swap animation or a drag-scroll stamps the
     * time, and the frame that finishes resets it to 0. Both timed states share this field, but
     * only one of them is active at a time.
     */
    private long mAnimationStartTime = 0;
    private MyInterpolator mInterpolator = new MyInterpolator();
    
    private final HashMap<Integer, ImageBlock> mCache;

    private final Handler mHandler;

    private final Runnable mRedrawCallback;

    private final IImageList mImageList;
    private final ImageLoader mLoader;
    private final DrawAdapter mDrawAdapter;

    // The number of outstanding image load requests made by this object.
    int mPendingRequest;

    private final Bitmap mOutline;
    private final Bitmap mHighLight;
    
    /**
     * initGraphics leaves this paint at alpha 0. The background rectangles drawn with it by
     * drawEmptyBlock and ImageBlock.doDraw use that alpha.
     */
    Paint mBackgroundPaint;
    private Bitmap mEmptyBitmap;

    private int mTouchState = TOUCH_STATE_REST;
    
    /**
     * Drag point in view coordinates. Draw and hit-test code adds the scroll offset to move it
     * into content coordinates.
     */
    private int mDragPosX;
    private int mDragPosY;

    private int mCurrPage;
    private int mCurrLine;
    private int mCurrGrid;
 
    /**
     * Target index and line of the swap in progress. -1 when there is none.
     */
    private int mReplacePage;
    private int mReplaceLine;
    
    /**
     * Successive drag x positions. HandleDragMoveEvent compares them to tell whether the finger
     * keeps moving toward the edge it is near.
     */
    private int mCurX;
    private int mPreX;
    
    private SelectedView mSelectedView;
    private SelectedView.ChangeOrderListener mCOListener = null;
    
	/**
	 * Progress of a drag-scroll: the distance already scrolled, the edge (1 left, 2 right) and the
	 * total distance to scroll.
	 */
	private int mLastDragScroll = 0;
	private int mDirection = 0;
	private int mScrollDisc = 0;


	/**
	 * True from drag-down to drag-up. The timed draw paths use it to choose between DRAG and REST
	 * when they finish.
	 */
	private boolean mIsDrag; 
	
	/**
	 * Counts move events spent near an edge. More than 3 turns the drag into a drag-scroll.
	 */
	private int mCanDragScrollFlag = 0;
	
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_DRAG = 1;
    private static final int TOUCH_STATE_ANIMATION = 2;
    private static final int TOUCH_STATE_DRAG_TO_SCROLL = 3;
    
	SelectedBlockManager(SelectedView selectedview,
    		final Handler handler,
    		final Runnable redrawCallback,
    		final IImageList imageList,
    		final ImageLoader imgLoader,
    		final DrawAdapter adapter,
    		final SelectedView.LayoutSpec spec, final int lineGrids,
    		final int blockSize,
    		final Bitmap outline,
    		final Bitmap highlight,int o, SelectedView.ChangeOrderListener listener) {
    	
    	mSelectedView = selectedview;
    	mHandler = handler;
    	mRedrawCallback = redrawCallback;
    	mImageList = imageList;
    	mLoader = imgLoader;
    	mDrawAdapter = adapter;
    	mSpec = spec;
    	mLineGrids = lineGrids;
    	
    	mOutline = outline;
    	mHighLight = highlight;
    	
    	// Line count uses ceiling division: 10 images at 3 per line gives (10+2)/3 = 4 lines, and
    	// the last line holds one cell.
    	mCount = imageList.getCount();
    	mLines = (mCount + mLineGrids -1) / mLineGrids;
    	mCache = new HashMap<Integer, ImageBlock>();
        mPendingRequest = 0; 		
        
        mOrientation = o;
        
        mCOListener = listener;
        
        // A block is one line's bitmap. Along the line axis its size is the supplied blockSize;
        // across it, the size is one cell plus spacing.
        if(mOrientation == 0){
        	mBlockWidth = mSpec.mCellSpacing+ mSpec.mCellWidth;        	
        	mBlockHeight = blockSize;
        }else{
        	mBlockWidth = blockSize;
        	mBlockHeight = mSpec.mCellSpacing + mSpec.mCellHeight;
        }
        
        
        // Must run after mSpec and mOutline are set, since the placeholder bitmap is built from
        // them.
        initGraphics();
 	
    }
    
    /**
     * Loading restarts only when the range actually changes, so repeated calls with the same range
     * cost nothing.
     */
    public void setVisibleLines(int start, int end) {
        if (start != mStartLine || end != mEndLine) {
            mStartLine = start;
            mEndLine = end;
            startLoading();
        }
    }
    
    /**
     * Clearing the queue first drops queued requests for lines that may now be far from view and
     * returns their count. The rescan then starts from the new visible lines.
     */
    private void startLoading() { clearLoaderQueue(); continueLoading(); }
    private void clearLoaderQueue() {
        int[] clear = mLoader.clearQueue();
        for (int pos : clear) {
            int block = pos / mLineGrids;
            int grid = pos - mLineGrids * block;
            ImageBlock b = mCache.get(block);
            Util.Assert(b != null);
            b.cancelRequest(grid);
        }
    }
    
    // Scans outward from the visible area and queues up any needed load
    // requests.
    private void continueLoading() {
        // Below REQUESTS_LOW, scanning resumes. At or above it, nothing new is queued until some
        // loads finish.
        if (mPendingRequest >= REQUESTS_LOW) return;

        // Scan visible lines
    	for(int i = mStartLine; i < mEndLine; ++i){
    		if(scanOne(i))
    			return;
    	}
        // Scan outward from the visible area
        int ext = (CACHE_ROWS - (mEndLine - mStartLine)) / 2;
        for (int i = 1; i <= ext; ++i) {
            int below = mEndLine - 1 + i;
            int above = mStartLine - i;

            //here need to determine the scroll boundary
            if (below >= mLines && above < 0) return;
            // Lines below and above alternate, nearest first, so nearby lines load before distant
            // ones.
            if (below < mLines && scanOne(below)) return;
            if (above >= 0 && scanOne(above)) return;
        }
    }
    
    /**
     * Adds this line's new requests to the shared count. Returns true when the high limit is
     * reached, so callers stop scanning.
     */
    private boolean scanOne(int block) {
        mPendingRequest += tryToLoad(block);
        return mPendingRequest >= REQUESTS_HIGH;
    }
    
    // returns the number of load requests that were made
    private int tryToLoad(int block) {
        Util.Assert(block >= 0 && block < mLines);

        // If we don't have the block in our queue, add it.
        ImageBlock b = mCache.get(block);
        // A new or reused block gets its line set and its completed mask cleared, so loadImages
        // requests every cell of the line.
        if (b == null) {
            b = getEmptyBlock();
            b.setLine(block);
            b.invalidate();
            mCache.put(block, b);
        }

        return b.loadImages();
    }
    
    private ImageBlock getEmptyBlock() {
        if (mCache.size() < CACHE_ROWS) {
            return new ImageBlock();
        }

        // The new image block recycles the line outside the visible
        // range that is farthest from it and has no pending requests.
        int maxDist = -1;
        int maxBlk = -1;
        for (int block : mCache.keySet()) {
            ImageBlock b = mCache.get(block);
            if (b.hasPendingRequests()) continue;
            int dist;
            if (block >= mEndLine) {
                dist = (block - mEndLine) + 1;
            } else if (block < mStartLine) {
                dist = mStartLine - block;
            } else {
                continue;
            }
            if (dist > maxDist) {
                maxDist = dist;
                maxBlk = block;
            }
        }
        // The removed block keeps its bitmap; tryToLoad assigns its new line and clears its
        // completed mask.
        return mCache.remove(Integer.valueOf(maxBlk));
    }
    
    /**
     * Clearing the cell's completed bit makes the next loadImages request that image again.
     * Nothing happens if the line is not cached.
     */
    public void invalidateImage(int index) {
        int block = index / mLineGrids;
        int grid = index - mLineGrids * block;
        ImageBlock b = mCache.get(block);
        if (b != null) {
            if ((b.mCompletedMask & (1<<grid)) != 0) {
            	b.mCompletedMask &= ~(1<<grid);
            }
            startLoading();
        }
    }

    /**
     * Cancels every block's outstanding loads and frees all block bitmaps plus the placeholder
     * bitmap.
     */
    public void recycle() {
        for (ImageBlock b : mCache.values()) {
            b.recycle();
        }
        mCache.clear();
        
        mEmptyBitmap.recycle();
    }
    
	/**
	 * Steps along y by mBlockHeight. The first index is floored for negative offsets: with step
	 * 100 and offset -10, (-10-100+1)/100 = -1, whereas Java's truncating -10/100 would give 0.
	 * Lines are drawn until one starts past offset + height; uncached ones get placeholders.
	 */
	public void doDrawHor(Canvas canvas, int width, int height, int xOffset) {
		int index;
		int offset = mBlockHeight;
		
		if(xOffset < 0){
			index = (xOffset - offset + 1)/offset;
		} else {
			index = xOffset/offset;
		}
		
		for(int i = index ; i*offset < xOffset + height; ++i){
			int y = i*offset;
            ImageBlock b = mCache.get(i);
            if(b != null){
            	b.doDraw(canvas, 0, y);
            }else{
                drawEmptyBlock(canvas, 0, y, i);
            }
		}	
	}
	
    /**
     * Dispatches on mTouchState. The drag, animation and drag-scroll paths each run the redraw
     * callback, so frames keep coming until the state returns to REST.
     */
    public void doDrawVer(Canvas canvas, int width, int height, int yOffset){
    	//draw different type of bimtmap, depend on the mTouchState.
        if (mTouchState == TOUCH_STATE_REST) {
            doDrawRest(canvas,  width,  height,  yOffset);
        } else if (mTouchState == TOUCH_STATE_DRAG) {
        	doDrawDrag(canvas,  width,  height,  yOffset);
        } else if (mTouchState == TOUCH_STATE_ANIMATION) {
        	doDrawAnimation(canvas,  width,  height,  yOffset);
        } else if (mTouchState == TOUCH_STATE_DRAG_TO_SCROLL){
        	doDrawDragToScroll(canvas, width, height, yOffset);
        }
    }    
    
	/*
	 * when mTouchState is TOUCH_STATE_REST, 
	 * draw all ImageBlocks in the mCache.
	 */
	private void doDrawRest(Canvas canvas, int width, int height, int yOffset) {
        int index;
        int offset = mBlockWidth;
        if(yOffset < 0){
        	index = (yOffset - offset + 1)/offset;
        } else {
        	index = yOffset/offset;
        }

        for(int i = index ; i*offset < yOffset + width; ++i){
            int y = i*offset;
            ImageBlock b = mCache.get(i);
            if(b != null){
            	b.doDraw(canvas, y, 0);
            }else if(i >= 0 && i != mCurrLine){
            	drawEmptyBlock(canvas, y, 0, i);
            }
        }
	}
	/*
	 * when mTouchState is TOUCH_STATE_DRAG, 
	 * draw all ImageBlocks except for the current ImageBlock which is draged,
	 * and the draged Image is drawn the last.
	 */
	private void doDrawDrag(Canvas canvas, int width, int height, int yOffset) {
        int index;
        int offset = mBlockWidth;
        if(yOffset < 0){
        	index = (yOffset - offset + 1)/offset;
        } else {
        	index = yOffset/offset;
        }
        
        for(int i = index ; i*offset < yOffset + width; ++i){
            int y = i*offset;
            ImageBlock b = mCache.get(i);
            if(b != null){
            	if(i != mCurrLine){
            		b.doDraw(canvas, y, 0);
            	}
            }else if(i >= 0 && i != mCurrLine){
            	drawEmptyBlock(canvas, y, 0, i);
            }
        }
        
		// draw the block being dragged last
		int dragposx = mCurrLine * offset;
		ImageBlock dragblock = mCache.get(mCurrLine);
		// Adding yOffset moves the drag x from view to content coordinates.
		dragblock.doDrawDrag(canvas, mDragPosX+yOffset, mDragPosY, dragposx, 0, mCurrGrid);
		
		mRedrawCallback.run();
	}
	
	/*
	 * when mTouchState is TOUCH_STATE_ANIMATION, 
	 * draw all ImageBlocks except for the swaped ImageBlocks,
	 * then , the swaped ImageBlocks are drawn with animation.
	 */	
	private void doDrawAnimation(Canvas canvas, int width, int height,
			int yOffset) {
		
        // The swap animation lasts 100 ms. The first frame stamps the start time, frames before
        // 100 ms interpolate positions, and the first frame at or past 100 ms commits the swap.
        int offset = mBlockWidth;
        
        long curTime = System.currentTimeMillis();
        if (mAnimationStartTime == 0) {
        	mAnimationStartTime = curTime;
        }
        long diff = curTime - mAnimationStartTime;
        if (diff >= 100) {
        	mAnimationStartTime = 0;
        	
			// The listener is told the old and new index of the dragged image before the cached
			// bitmaps are rearranged to match.
			mCOListener.changeOrder(mCurrPage,mReplacePage);

	        // h is the height of one cell slot: start padding plus one cell and one spacing. For
	        // example 4 + 100 + 8 = 112.
	        int h = mSpec.mStartPadding + (mSpec.mCellHeight + mSpec.mCellSpacing);

	        //copy the bitmaps to the corresponding block.
			for (int i=0;i<mLines;i++) {
				// Lines not in mCache are skipped; animated lines are always cached.
				if (mCache.get(i) != null && mCache.get(i).mAnimation) {

					Bitmap oribmp = mCache.get(i).GetBitmap();
					Canvas cv = new Canvas(oribmp);
					for (int j=0;j<mCache.get(i).mGridNum;j++) {
						int thisindex = mLineGrids*i + j;
						// Index of the cell whose snapshot moves into this cell, or -1 if nothing
						// moves here. Dragging 5 to 2 at 3 per line, cell 2 receives cell 5's
						// snapshot and cell 3 receives cell 2's. The snapshots were taken in
						// SetGrid when the swap began, so painting over one line's bitmap does not
						// change what later cells copy.
						int tempindex = CompareIndex(thisindex);

						if (tempindex >= 0) {
							int line = tempindex/mLineGrids;
							int grid = tempindex%mLineGrids;
				            Bitmap tempbmp = mCache.get(line).mGrids[grid].bmp;
				            cv.drawBitmap(tempbmp, 0, j*h,  null);
						}
			        }
					mCache.get(i).SetBitmap(oribmp);
				}
			}
				
			// Every cached line leaves animation mode, including lines that did not move.
			for (int i=0;i<mLines;i++) {
				if (mCache.get(i) != null) {
					mCache.get(i).mAnimation = false;
					mCache.get(i).ResetGrid();
				}
			}
			
			// After the swap the dragged image sits at the target index, so that index becomes the
			// current drag cell for the rest of the gesture.
			mCurrLine = mReplaceLine;
			mCurrPage = mReplacePage;
			mCurrGrid = mCurrPage%mLineGrids;
			mReplacePage = -1;
						
			doDrawDrag(canvas, width, height, yOffset);

	        // it is dragging
			if(mIsDrag)
				mTouchState = TOUCH_STATE_DRAG;
	        // it has up event
			else
				mTouchState = TOUCH_STATE_REST;			
			
			//make the current image be visible
			mSelectedView.scrollToVisible(mCurrPage);
			
        } else {
            // Fraction of the 100 ms elapsed, passed through the easing curve.
            float fInterpolatedTime = mInterpolator
                    .getInterpolation(diff / 100.0f);  
            
            //draw blocks
            for(int m=0;m<mLines;m++){               
                //draw block only for the animation block is not null
            	if (mCache.get(m) != null && mCache.get(m).mAnimation) {
            		/*
            		 * when the current ImageBlock is draged,
            		 * it is different with the normal animation ImageBlock.
            		 */
            		if(m != mCurrLine)
            			mCache.get(m).doDrawAnimation(canvas, fInterpolatedTime, m*offset, mDragPosX+yOffset,  mDragPosY, mCurrGrid , false);
	            } else if (mCache.get(m) != null) {
	                //draw not animation block.
	    			mCache.get(m).doDraw(canvas, m*offset, 0);
	            }
	        }
            
            //draw current block
			mCache.get(mCurrLine).doDrawAnimation(canvas, fInterpolatedTime,
					mCurrLine * offset, mDragPosX + yOffset, mDragPosY,
					mCurrGrid, true);

        }
        
        mRedrawCallback.run();
    
	}
	
	private void doDrawDragToScroll(Canvas canvas, int width, int height,
			int yOffset) {
		// The drag frame is drawn first; the view is then scrolled by however much the eased curve
		// has advanced since the previous frame.
		doDrawDrag(canvas, width, height, yOffset);
		
		long curTime = System.currentTimeMillis();
        if (mAnimationStartTime == 0) {
        	mAnimationStartTime = curTime;
        }
        long diff = curTime - mAnimationStartTime;
        // After 600 ms, the remainder is scrolled so the total equals mScrollDisc exactly. Then
        // the state returns to DRAG or REST.
        if (diff > 600) {
        	mSelectedView.scrollBy(mScrollDisc - mLastDragScroll, 0);
        	mLastDragScroll = 0;
        	mAnimationStartTime = 0;
			if(mIsDrag)
				mTouchState = TOUCH_STATE_DRAG;
			else
				mTouchState = TOUCH_STATE_REST;
			mScrollDisc = 0;
        }
        else{
        	float fInterpolatedTime = mInterpolator
            	.getInterpolation(diff / 600.0f);
        	
        	// Only the change is applied. With mScrollDisc 480 at eased fraction 0.5, the target
        	// total is 240; if 200 was already scrolled, this frame scrolls 40.
        	mSelectedView.scrollBy((int)(mScrollDisc*fInterpolatedTime) - mLastDragScroll, 0);
        	mLastDragScroll = (int)(mScrollDisc*fInterpolatedTime);
        
        }
	}	
	
    /**
     * Easing curve: quadratic up to t = 0.63, then linear, reaching exactly 1.0 at t = 1 because
     * 0.4054 + 0.5946 = 1.
     */
    private class MyInterpolator implements Interpolator {
        public MyInterpolator() {
        }

        @Override
        public float getInterpolation(float t) {
            if (t <= 0.63f ) {
                return 2*t*t;
            }
            return 0.4054f*t+0.5946f;
        }
    }
    
    /*
     *  Compare the 'to' position of each swaped grid,
     *  if there is one grid has the same 'to' position as the given index,
     *  then return the index of this grid. 
     */
    private int CompareIndex(int index) {
    	for (int i=0;i<mLines;i++) {
    		if (mCache.get(i) != null && mCache.get(i).mAnimation) {
    			for (int j=0;j<mCache.get(i).mGridNum;j++) {
    				if (mCache.get(Integer.valueOf(i)).mGrids[j].to == index) {
    		            return mLineGrids*i+j;
    				}
    			}
    		}
    	}
    	return -1;
    }
	
    private int numGrids(int i) {
        return Math.min(mLineGrids, mCount - mLineGrids * i);
    }

    /**
     * Draws a placeholder for each cell of a line with no cached block, stepping along y or x
     * depending on mOrientation.
     */
    private void drawEmptyBlock(Canvas canvas, int xPos, int yPos, int i) {
        canvas.drawRect(xPos, yPos, xPos+mBlockWidth, yPos+mBlockHeight, mBackgroundPaint);
        int grids = numGrids(i);
        int x,y;
        if(mOrientation == 0){
        	x = xPos + mSpec.mCellSpacing;
        	y = yPos + mSpec.mStartPadding;
        } else{
        	x = xPos + mSpec.mStartPadding;
        	y = yPos + mSpec.mCellSpacing;
        }

        for(int j=0; j<grids; ++j){
            canvas.drawBitmap(mEmptyBitmap, x, y, null);
            if(mOrientation == 0)
            	y += mSpec.mCellHeight+ mSpec.mCellSpacing;
            else
            	x += mSpec.mCellWidth + mSpec.mCellSpacing;
        }
    }
	
    /**
     * Builds the placeholder cell: transparent fill, then the outline, then a full-alpha gray
     * rectangle over the area inside the padding. The rectangle is drawn after the outline, so it
     * covers the outline's inner part. The paint ends at alpha 0.
     */
    private void initGraphics() {

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setColor(0xff7b7b7b);
        mBackgroundPaint.setAlpha(0);
        
        mEmptyBitmap = Bitmap.createBitmap(mSpec.mCellWidth, mSpec.mCellHeight, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(mEmptyBitmap);
        cv.drawPaint(mBackgroundPaint);
        cv.drawBitmap(mOutline, 0, 0, null);
        mBackgroundPaint.setAlpha(0xff);
        Rect r = new Rect(mSpec.mPadding.left, mSpec.mPadding.top,
                mSpec.mCellWidth - mSpec.mPadding.right,
                mSpec.mCellHeight - mSpec.mPadding.bottom);
        cv.drawRect(r, mBackgroundPaint);
        
        mBackgroundPaint.setAlpha(0);
        
    }
    

    public void HandleDragDownEvent(int dragX, int dragY, int curr) {
		
    	// A drag can start only from rest and on a real cell; a negative index means nothing was
    	// hit.
    	if(mTouchState != TOUCH_STATE_REST || curr < 0)
    		return;

        mIsDrag = true;
        mDragPosX = dragX;
        mDragPosY = dragY;
        mCurrPage = curr;
        mCurrLine = mCurrPage/mLineGrids;
        mCurrGrid = mCurrPage%mLineGrids;
        mTouchState = TOUCH_STATE_DRAG;
        mPreX = dragX;
        
	}

	/**
	 * The drag point is updated in DRAG and ANIMATION states, so animation frames keep following
	 * the finger. Edge and swap detection run only in DRAG.
	 */
	public void HandleDragMoveEvent(int dragX, int dragY, int thiswidth, int thisheight, int scrollpos) {
		if(mTouchState != TOUCH_STATE_DRAG && 	//can be dragged
		   mTouchState != TOUCH_STATE_ANIMATION){//in animation status
				return;
		}
	
	    mDragPosX = dragX;
	    mDragPosY = dragY;
	    
        if(mTouchState == TOUCH_STATE_DRAG){
        	mCurX = dragX;
        	if(testDragToScroll(dragX, scrollpos, thiswidth)){
        		// The first event near an edge counts once. Later events count only if the finger
        		// keeps moving toward that edge: leftward for the left edge, rightward for the
        		// right.
        		if (mCanDragScrollFlag == 0) {
        			mCanDragScrollFlag++;
        			
        		} else if (mDirection == 1) {
        			if (mCurX - mPreX < 0) {
        				mCanDragScrollFlag++;
        			}
        			
        		} else if (mDirection == 2) {
        			if (mCurX - mPreX > 0) {
        				mCanDragScrollFlag++;
        			}
        			
        		}
        		
        		if (mCanDragScrollFlag > 3) {
        			mCanDragScrollFlag = 0;
        			mTouchState = TOUCH_STATE_DRAG_TO_SCROLL;
        		} 	
        		
        	} else {
        		// Leaving the edge zone resets the count, so stopping at an edge briefly does not
        		// trigger a scroll.
        		mCanDragScrollFlag = 0;
            	
        	}
        	
        	// Swap detection is skipped on the event that switched to drag-scroll.
        	if(mTouchState == TOUCH_STATE_DRAG){
        		mReplacePage = GetReplacePage(thiswidth, thisheight, scrollpos);
	        	if(mReplacePage != -1){
	        		mTouchState = TOUCH_STATE_ANIMATION;
	        		
	        		// set up the grids that move during the swap animation
	        		SetAnimationBlock(mCurrPage, mReplacePage);
	        	}  
        	}
        	
        	mPreX = mCurX;
        }
        
    }
	
	/**
	 * Fires when the finger is within half a block of an edge and the view can still scroll that
	 * way. It then sets the scroll distance to one view width, clamped to the content. With 10
	 * lines, block width 100 and view width 480, maxscroll = 1100 - 480 = 620. From scrollpos 300
	 * near the left edge, -480 is clamped to -300.
	 */
	private boolean testDragToScroll(int dragx, int scrollpos, int thiswidth) {

		int maxscroll = (mLines + 1) * mBlockWidth - thiswidth;
		if (mTouchState == TOUCH_STATE_DRAG 
				&& scrollpos > 0
				&& dragx - mBlockWidth/2 < 0) {
			mDirection = 1;
			mScrollDisc = -thiswidth;
			if (mScrollDisc + scrollpos < 0)
				mScrollDisc = -scrollpos;
			return true;
			
		} else if (mTouchState == TOUCH_STATE_DRAG 
				&& scrollpos < maxscroll
				&& dragx + mBlockWidth/2 > thiswidth) {
			mDirection = 2;
			mScrollDisc = thiswidth;
			if (mScrollDisc + scrollpos > maxscroll)
				mScrollDisc = maxscroll - scrollpos;
			return true;
			
		} else {
			return false;
			
		}
		
	}
	
	/**
	 * mIsDrag is always cleared. If an animation or drag-scroll is running, its final frame sees
	 * this and returns to REST. Drag fields are reset here only when in plain DRAG.
	 */
	public void HandleDragUpEvent() {
        mIsDrag = false;
        
	    if(mTouchState == TOUCH_STATE_DRAG){
			mInvalidateFlag = false; 

            mTouchState = TOUCH_STATE_REST;
            mCurrPage = -1;
            mReplacePage = -1;
            mCurrLine = -1;
            mReplaceLine = -1;
            mCurrGrid = -1;
        }
	}

	public boolean needInvalidate() {
		return mInvalidateFlag;
	}

    
    /**
     * Builds a rectangle of one cell slot centered on the drag point in content coordinates, then
     * walks the cells of the visible lines. It returns the first cell covered by at least 53%. A
     * hit on the dragged cell itself, or no hit, returns -1.
     */
    private int GetReplacePage(int thisWidth, int thisHeight, int scrollPos) {
        int index;
        
        int width = mBlockWidth;
        int h = mSpec.mStartPadding + (mSpec.mCellHeight + mSpec.mCellSpacing);
        
        if(scrollPos < 0){
        	// Floored first visible line, as in doDrawHor.
        	index = (scrollPos - width + 1)/width;
        } else {
        	index = scrollPos/width;
        }
        
        //get the src rect
        Rect srcRect = new Rect(mDragPosX+scrollPos-width/2, mDragPosY-h/2, 
        		mDragPosX+scrollPos+width/2, mDragPosY+h/2);
        
        for(int i = index ; i*width < scrollPos + thisWidth; i++){
            int x = i*width;
            int y = 0;
            
            int grids = Math.min(mLineGrids, mCount - mLineGrids*i);
            for(int j = 0 ; j < grids ; j++){
               Rect dstRect = new Rect(x, y, x+width, y+h);
               if(Overlap(srcRect, dstRect)){
            	   int replace = mLineGrids*i+j;
            	   if(replace == mCurrPage)
            		   replace = -1;
            	   
            	   return replace;
               }              
               
               y += h;
            }
        }
        
		return -1;

	}
    
    /*
     * given two rects, calculate whether two rects overlap.
     */
    private boolean Overlap(Rect src, Rect dst) {
    	boolean result;
    	
        int[] srcX = new int[4];
        int[] srcY = new int[4];
        int[] dstX = new int[4];
        int[] dstY = new int[4];

        int point = -1;
        int area = 0;
        int cover_area = 0;
        
        //src rect's four endpoint
        int srcleft = src.left;
        int srcright = src.right;
        int srctop = src.top;
        int srcbottom = src.bottom;
        
        srcX[0] = srcleft; srcX[1] = srcright; srcX[2] = srcleft; srcX[3] = srcright;
        srcY[0] = srctop; srcY[1] = srctop; srcY[2] = srcbottom; srcY[3] = srcbottom;
        
        //dst rect's four endpoint
        int dstleft = dst.left;
        int dstright = dst.right;
        int dsttop = dst.top;
        int dstbottom = dst.bottom;

        dstX[0] = dstleft; dstX[1] = dstright; dstX[2] = dstleft; dstX[3] = dstright;
        dstY[0] = dsttop; dstY[1] = dsttop; dstY[2] = dstbottom; dstY[3] = dstbottom;
        
        //the rects overlap when the covered area is at least 53% of the src rect

        for(int i=0; i<4; i++){
        	//this point is in the dst rect.
        	if(srcX[i] > dstleft && srcX[i] < dstright && srcY[i] > dsttop && srcY[i] <dstbottom){
        		point = i;
        		break;
        	}
        }               
        
        if (point != -1) {
        	switch(point){
        	case 0: area = Math.abs(srcX[0] - dstX[3]) * Math.abs(srcY[0] - dstY[3]); break;
        	case 1: area = Math.abs(srcX[1] - dstX[2]) * Math.abs(srcY[1] - dstY[2]); break;
        	case 2: area = Math.abs(srcX[2] - dstX[1]) * Math.abs(srcY[2] - dstY[1]); break;
        	case 3: area = Math.abs(srcX[3] - dstX[0]) * Math.abs(srcY[3] - dstY[0]); break;
        	default: break;    		
        	
        	}      
        
        int src_area = (srcright - srcleft) * (srcbottom - srctop);
        
        if(area * 100 >= src_area * 53){
        	cover_area = area;
        	result = true;
        } else {
        	result = false;
        }

        } else {
        	result = false;
        }
        
        return result;
        
    }
	
	/**
	 * Marks every line from the current line to the target line as animating and snapshots their
	 * cells. Cells strictly between the two positions shift one index toward the dragged cell's
	 * old slot, the dragged cell maps curr to replace, and the rest stay put. Dragging 5 to 2 at 3
	 * per line moves 2→3, 3→4, 4→5 and 5→2. Each line in the range must be cached.
	 */
	private void SetAnimationBlock(int curr, int replace) {
		mReplaceLine = replace/mLineGrids;

		if(curr > replace){
			for(int i=mReplaceLine; i<=mCurrLine; i++){
				mCache.get(i).mAnimation = true;
				mCache.get(i).mGridNum = Math.min(mLineGrids, mCount - mLineGrids*i); 
				mCache.get(i).SetupGrids();
				for(int j=0; j<mCache.get(i).mGridNum; j++){
					int index = mLineGrids*i + j;
					if(i == mCurrLine){
						if(index < curr && index >= replace)
							mCache.get(i).SetGrid(j, true, index, index+1, i*mBlockWidth);
						else if(index == curr)
						    mCache.get(i).SetGrid(j, false, curr, replace, i*mBlockWidth);
						else
							mCache.get(i).SetGrid(j, false, -1, -1, i*mBlockWidth);
					} else {
						if(index >= replace)
							mCache.get(i).SetGrid(j, true, index, index+1, i*mBlockWidth);
						else
							mCache.get(i).SetGrid(j, false, -1, -1, i*mBlockWidth);												
					}                        
				}
			} 		
		}else {
			for(int i=mCurrLine; i<=mReplaceLine; i++){
				mCache.get(i).mAnimation = true;
				mCache.get(i).mGridNum = Math.min(mLineGrids, mCount - mLineGrids*i);
				mCache.get(i).SetupGrids();
				for(int j=0; j<mCache.get(i).mGridNum;j++){
					int index = mLineGrids*i + j;
					if(i == mCurrLine){
						if(index > curr && index <= replace)
							mCache.get(i).SetGrid(j, true, index, index-1, i*mBlockWidth);
						else if(index == curr)
						    mCache.get(i).SetGrid(j, false, curr, replace, i*mBlockWidth);
						else
							mCache.get(i).SetGrid(j, false, -1, -1, i*mBlockWidth);
					} else {
						if(index <= replace)
							mCache.get(i).SetGrid(j, true, index, index-1, i*mBlockWidth);
						else
							mCache.get(i).SetGrid(j, false, -1, -1, i*mBlockWidth);					
					
					}
				}
			}		
		}

	}
	
    /**
     * One cached line. mBitmap holds its rendered cells. Bit i of each mask refers to cell i of
     * the line. The Grid array carries per-cell swap data while mAnimation is set.
     */
    private class ImageBlock {
		private int mLine;
        private int mRequestedMask;// mask for the requested and incompleted.
        private int mCompletedMask;// mask for completed image in UI. 1 means the image is drawn.
        
        
        private Bitmap mBitmap;
        private final Canvas mCanvas;
        
        public boolean mAnimation = false;
       
        public int mGridNum;        
        public Grid[] mGrids;
        
        /**
         * Per-cell swap data: whether the cell moves, its source and destination indices, the x of
         * its line, and a snapshot of its slot.
         */
        private class Grid{
        	boolean animation;
        	Bitmap bmp;
        	int from;
        	int to;
        	int xpos;
        }
        
        public ImageBlock() {
        	
            // If allocation fails, mBitmap stays null and the canvas is left unattached;
            // loadImageDone then does nothing for this block.
            try{            	
            	mBitmap = Bitmap.createBitmap(
            		mBlockWidth, mBlockHeight, Bitmap.Config.ARGB_8888);
            }catch(OutOfMemoryError e){
            	e.printStackTrace();
            }
            
            if(mBitmap != null){
            	mCanvas = new Canvas(mBitmap);
            	mBitmap.eraseColor(0);
            }else
            	mCanvas = new Canvas();
            
            mLine = -1;
        }
        
        /**
         * mCanvas keeps drawing into the bitmap it was built on. In doDrawAnimation the argument
         * is the block's own bitmap from GetBitmap, painted in place.
         */
        public void SetBitmap(Bitmap bitmap) {
        	int h = mSpec.mStartPadding + (mSpec.mCellHeight + mSpec.mCellSpacing);
        	
            if(mBitmap != null)
            	mBitmap = null;
        	mBitmap = bitmap;
        }
        
        public Bitmap GetBitmap() {
        	return mBitmap;
        }
        
        /**
         * mGridNum must be set before this; the array is sized from it.
         */
        public void SetupGrids(){
        	mGrids = new Grid[mGridNum];
           	for(int i=0; i<mGridNum; i++)
           		mGrids[i] = new Grid();
   		        	
        }
        
        /**
         * Records the swap data and copies slot index out of the line bitmap: rows index*h to
         * (index+1)*h, e.g. 224 to 336 for cell 2 with h = 112.
         */
        public void SetGrid(int index, boolean animation, int from, int to, int xPos){
        	int h = mSpec.mStartPadding + (mSpec.mCellHeight + mSpec.mCellSpacing);
        	
        	mGrids[index].animation = animation;
        	mGrids[index].from = from;
        	mGrids[index].to = to;
        	mGrids[index].xpos = xPos;
        	
        	mGrids[index].bmp = Bitmap.createBitmap(mBitmap, 0, index*h,
        			mBlockWidth, h);	        	
        }
        
        /**
         * Clears swap data but keeps the snapshot bitmaps and array; SetupGrids replaces them at
         * the next swap.
         */
        public void ResetGrid() {
            for (int i=0;i<mGridNum;i++) {
            	
               	mGrids[i].animation = false;
    		    mGrids[i].from = -1;
    		    mGrids[i].to = -1;
    		    mGrids[i].xpos = 0;  		           	
    		      		           
            }
        }
        
        public void setLine(int line) {
            mLine = line;
        }
        /**
         * Clears only the completed mask; in-flight requests stay recorded.
         */
        public void invalidate() {
            mCompletedMask = 0;
        }

        public void recycle() {
            cancelAllRequests();

            mBitmap.recycle();
            mBitmap = null;

        }

        private boolean isVisible() {
            return mLine >= mStartLine && mLine < mEndLine;
        }

        // Request every image of this line that is neither loaded nor being
        // loaded already. Return the number of requests that we actually made.
        public int loadImages() {
            Util.Assert(mLine != -1);
            int nmax = numGrids(mLine);
            int need = ((1<<nmax) - 1) & ~(mCompletedMask | mRequestedMask);
            if (need == 0) return 0;

            int n = 0;
            int p = mLine * mLineGrids;
            for (int i = 0; i < nmax; ++i) {
                if ((1<<i & need) == 0) continue;
                final int pos = p + i;
                final IImage image = mImageList.getImageAt(pos);
                if (image == null) continue;
                final int col = i;

                // The width and height of the content is exactly the space
                // in the grid minus the space used for padding.
                int width = mSpec.mCellWidth - mSpec.mPadding.left
                        - mSpec.mPadding.right;
                int height = mSpec.mCellHeight - mSpec.mPadding.top
                        - mSpec.mPadding.bottom;
                image.setExpectWidth(width);
                image.setExpectHeight(height);
                
                ImageLoader.LoadedCallback cb = new ImageLoader.LoadedCallback() {
                    @SuppressWarnings("synthetic-access")
                    public void run(final Bitmap b) {
						// The result is posted to mHandler so loadImageDone, and the mask and
						// counter updates, run on that handler's thread.
						mHandler.post(new Runnable() {
                            public void run() {
                                loadImageDone(image, b, col);
                            }
                        });
                    }
                };
                mLoader.getBitmap(image, cb, pos);
                mRequestedMask |= (1 << col);
                ++n;
            }
            return n;
        }
        
        public boolean hasPendingRequests() {
            return mRequestedMask != 0;
        }

        // Render the loaded image into the block, mark it completed
        // and request a redraw.
        private void loadImageDone(IImage image, Bitmap b, int col) {
        	  
            if (mBitmap != null) { // TODO: check the image is still needed
                int xPos, yPos;
                int a = mSpec.mCellSpacing;
                int startSpacing = mSpec.mStartPadding;
                if(mOrientation == 0){
                	yPos = startSpacing + (mSpec.mCellHeight + a)*col;
                	xPos = a;
                }else{
                	yPos = a;
                	xPos = startSpacing + (mSpec.mCellWidth + a)*col;
                }
                drawBitmap(image, b, xPos, yPos);
                if(b != null)
                	b.recycle();
                int col_mask = 1 << col;
                Util.Assert((mCompletedMask & col_mask) == 0);
                Util.Assert((mRequestedMask & col_mask) != 0);
                mRequestedMask &= ~col_mask;
                mCompletedMask |= col_mask;
                --mPendingRequest;
                if (isVisible()) {
                    mRedrawCallback.run();
                }
                continueLoading();
            }
        }
        
        /**
         * The adapter draws into the content area inside the padding, sized cell minus padding on
         * each axis.
         */
        private void drawBitmap(IImage image, Bitmap b, int xPos, int yPos) {
			if (mCanvas != null) {
				mDrawAdapter.drawImage(mCanvas, image, b,
						xPos + mSpec.mPadding.left, yPos + mSpec.mPadding.top,
						mSpec.mCellWidth - mSpec.mPadding.left
								- mSpec.mPadding.right, mSpec.mCellHeight
								- mSpec.mPadding.top - mSpec.mPadding.bottom);
				// Draw the border last to prevent the image from
				// touching the border.
				mCanvas.drawBitmap(mOutline, xPos, yPos, null);
			}
		}
        
        /*
         * when mTouchState is TOUCH_STATE_ANIMATION, 
         * draw swap bmps's positon and size.
         */
		public void doDrawAnimation(Canvas canvas, float input, int xPos,
				int xDragPos, int yDragPos, int dragGrid, boolean currline) {
			int h = mSpec.mStartPadding + (mSpec.mCellHeight + mSpec.mCellSpacing);
			Rect srcRect = new Rect(0, 0, mBlockWidth , h);
			int ypos = 0;
			for (int i=0;i<mGridNum;i++) {
				if (mGrids[i].animation) {
		            int fromx = mGrids[i].xpos;
		            int fromy = ypos;
		            int tox = (mGrids[i].to/mLineGrids)*mBlockWidth;
		            int toy = (mGrids[i].to%mLineGrids)*h;
		            
		            int offsetx = (int)((tox - fromx)*input);
		            int offsety = (int)((toy - fromy)*input);
		            
		            Rect dstRect = new Rect(srcRect);
		            dstRect.offset(fromx+offsetx, fromy+offsety);
		            //draw a copy of block
		            canvas.drawBitmap(mGrids[i].bmp, srcRect, dstRect , null);
		            
				} else {
					if(currline){
						if(i != dragGrid){
				            Bitmap b = null;
				            try{
				            	b = Bitmap.createBitmap(mBitmap, 0, ypos, mBlockWidth, h);
				            }catch(OutOfMemoryError e){
				            	e.printStackTrace();
				            }
				            Rect dstRect = new Rect(srcRect);
				            dstRect.offset(xPos, ypos);
				            canvas.drawBitmap(b, srcRect, dstRect, null);
						}
						
					} else {
			            Bitmap b = Bitmap.createBitmap(mBitmap, 0, ypos, mBlockWidth, h);

			            Rect dstRect = new Rect(srcRect);
			            dstRect.offset(xPos, ypos);
			            canvas.drawBitmap(b, srcRect, dstRect, null);
					}
										
				}               
				ypos += h;
			}
			
			if(currline){
				Bitmap dragbitmap = Bitmap.createBitmap(mBitmap, 0, dragGrid*h, mBlockWidth,h);
	            Rect dstDragRect = new Rect(srcRect);
	            dstDragRect.offset(xDragPos - mBlockWidth/2 , yDragPos - h/2);    
	            canvas.drawBitmap(dragbitmap, srcRect, dstDragRect, null);
			}
		}

		/*
		 * when mTouchState is TOUCH_STATE_DRAG, 
		 * draw all grids of this block except for the draged one,
		 * and the draged grid is drawn the last at the drag position.
		 */
		public void doDrawDrag(Canvas canvas, int xDragPos, int yDragPos, int xPos, int yPos, int dragGrid) {
            int nmax = numGrids(mLine);
			int h = mSpec.mStartPadding + (mSpec.mCellHeight + mSpec.mCellSpacing);
			Rect srcRect = new Rect(0, 0, mBlockWidth , h);

			
			for(int i=0; i<nmax; ++i){
				if(i != dragGrid){
				    Bitmap b = null;
				    try{
				    	b = Bitmap.createBitmap(mBitmap, 0, yPos, mBlockWidth, h);
				    }catch(OutOfMemoryError e){
				    	e.printStackTrace();
				    }
		            Rect dstRect = new Rect(srcRect);
		            dstRect.offset(xPos, yPos);
		            canvas.drawBitmap(b, srcRect, dstRect, null);
				}
				yPos += h;				
			}
			
			Bitmap dragbitmap = Bitmap.createBitmap(mBitmap, 0, dragGrid*h, mBlockWidth,h);
            Rect dstDragRect = new Rect(srcRect);
            dstDragRect.offset(xDragPos - mBlockWidth/2 , yDragPos - h/2);
            canvas.drawBitmap(dragbitmap, srcRect, dstDragRect, null);
		}
		
		/**
		 * A full line draws its whole bitmap. A partial line draws only the part covering its
		 * cells: with orientation 0 that is start padding plus (cell + spacing) per cell.
		 * Placeholders then cover cells not yet completed: with 2 cells and completed 0b01, cell 1
		 * gets one.
		 */
		public void doDraw(Canvas canvas, int xPos, int yPos){
			
           int grids = numGrids(mLine);
            
           //full line: draw the whole bitmap
           if(grids == mLineGrids){           
        	   canvas.drawBitmap(mBitmap, xPos, yPos, null);
           } else {
        	   canvas.drawRect(xPos, yPos, xPos+mBlockWidth, yPos+mBlockHeight, mBackgroundPaint);
        	   
        	   //get the src rect
        	   Rect srcRect = null;
        	   if(mOrientation == 0){
           		int h = mSpec.mStartPadding + (mSpec.mCellHeight + mSpec.mCellSpacing)*grids;
           		srcRect = new Rect(0, 0, mBlockWidth , h);
        	   }else{
        		int w = mSpec.mStartPadding + (mSpec.mCellWidth + mSpec.mCellSpacing)*grids;
        		srcRect = new Rect(0, 0, w , mBlockHeight);
        	   }
        	   
        	   Rect dstRect = new Rect(srcRect);
        	   dstRect.offset(xPos, yPos);
        	   canvas.drawBitmap(mBitmap, srcRect, dstRect, null);

            }
           
            int empty = ((1<<grids) - 1) & ~mCompletedMask;
            if (empty != 0) {
                int x, y;
                if(mOrientation == 0){
                	x = xPos + mSpec.mCellSpacing;
                	y = yPos + mSpec.mStartPadding;
                }else{
                	x = xPos + mSpec.mStartPadding;
                	y = yPos + mSpec.mCellSpacing;
                }

                // draw the empty placeholder for them.
                for(int i = 0; i < grids; ++i){
                    if ((1<<i & empty) != 0) {
                        canvas.drawBitmap(mEmptyBitmap, x, y, null);
                    }
                    if(mOrientation == 0)
                    	y += mSpec.mCellHeight+ mSpec.mCellSpacing;
                    else
                    	x += mSpec.mCellWidth + mSpec.mCellSpacing;
                }
            }
            
		}

        /**
         * Used for positions dropped from the loader queue. Asserts the cell was requested, then
         * clears its bit and returns its share of mPendingRequest.
         */
        public void cancelRequest(int gridIndex) {
            int mask = (1 << gridIndex);
            Util.Assert((mRequestedMask & mask) != 0);
            mRequestedMask &= ~mask;
            --mPendingRequest;
        }
        /**
         * Only cells whose cancel call succeeds are cleared and uncounted; the others keep their
         * bit.
         */
        private void cancelAllRequests() {
            for (int i = 0; i < mLineGrids; ++i) {
                int mask = (1 << i);
                if ((mRequestedMask & mask) != 0) {
                    final int pos = mLine * mLineGrids + i;
                    if (mLoader.cancel(mImageList.getImageAt(pos))) {
                        mRequestedMask &= ~mask;
                        --mPendingRequest;
                    }
                }
            }
        }

    }
    
    

    /**
     * Renders one image into a cell's content rectangle. w and h are the cell size minus padding.
     */
    public interface DrawAdapter {
        public abstract void drawImage(Canvas canvas, IImage image, Bitmap b,
                int xPos, int yPos, int w, int h);
    }

}
