/*
 * Reads its layout from styled attributes once, then lays thumbnails out in lines along one scroll
 * coordinate, which stands for scrollX when horizontal and scrollY when vertical. setImageList,
 * setLoader and setListener come before start(), which reads the count and, once the view has a
 * size, builds the ImageBlockManager that loads and draws the visible lines. onSizeChanged
 * rebuilds that manager and stop() recycles it. Touches go through a GestureDetector to drag,
 * fling with a Scroller, tap or long press, and every scroll change updates the visible lines and
 * reports the scroll fraction.
 */
package com.arcsoft.snsalbum.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.arcsoft.snsalbum.R;
import com.arcsoft.snsalbum.creator.base.IImage;
import com.arcsoft.snsalbum.creator.base.IImageList;
import com.arcsoft.snsalbum.creator.base.ImageLoader;

/**
 * A scrolling grid of photo thumbnails, drawn by lines through an ImageBlockManager. With
 * scrollOrientation horizontal (0) a line is a column of lineGrid cells and the grid scrolls
 * sideways; with vertical (1) a line is a row and the grid scrolls down. Cells are gridSize
 * square; spacing lies before every line and between the cells of a line, startPadding before
 * a line's first cell and endPadding after its last. A long press on a cell is the view's long
 * click, with getCurrentPressed() telling the cell.
 */
public class GridViewSpecial extends View {

    public interface Listener {
        /** Selected images are drawn tinted. */
        boolean isSelected(IImage image);

        /** A tap on a cell that is not the start of a double tap. */
        void onImageClicked(int index);

        /** Any tap on a cell, as the finger lifts. */
        void onImageTapped(int index);

        void onLayoutComplete(boolean changed);

        /** scrollPosition runs from 0 at the start to 1 at the end. */
        void onScroll(float scrollPosition);
    }

    /**
     * Where the cells of a line lie: mCellSpacing before the line and between its cells,
     * mStartPadding before its first cell; mPadding is the outline around each picture.
     */
    public static class LayoutSpec {
        int mCellWidth;
        int mCellHeight;
        int mCellSpacing;
        int mStartPadding;
        Rect mPadding = new Rect();
    }

    private static final int HORIZONTAL = 0;
    private static final int OUTLINE_WIDTH = 2;
    private static final int DEFAULT_GRID_SIZE_DP = 64;

    private final LayoutSpec mSpec = new LayoutSpec();
    private final int mEndPadding;
    private final int mLineGrids;
    private final int mOrientation;

    private final Handler mHandler = new Handler();
    private final GestureDetector mGestureDetector;
    private final Scroller mScroller;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mSelectedPaint = new Paint();

    private Listener mListener = null;
    private IImageList mImageList = null;
    private ImageLoader mLoader = null;
    private ImageBlockManager mManager = null;
    private Bitmap mOutline = null;
    /**
     * True between start() and stop(). onSizeChanged only builds a manager while this is set.
     */
    private boolean mRunning = false;
    /**
     * Image count read at start(). Later changes to the list are not seen until start() runs
     * again.
     */
    private int mCount = 0;
    /**
     * Cell under the finger, set by onDown. It is reset to -1 once a drag starts or the finger
     * lifts or cancels, so a long press after scrolling does nothing.
     */
    private int mCurrentPressed = -1;

    private final Runnable mRedraw = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    private final ImageBlockManager.DrawAdapter mDrawAdapter = new ImageBlockManager.DrawAdapter() {
        @Override
        public void drawImage(Canvas canvas, IImage image, Bitmap b, int xPos, int yPos, int w, int h) {
            if (b != null) {
                // Centre crop: the largest part of b with the cell's shape.
                int bw = b.getWidth();
                int bh = b.getHeight();
                Rect src;
                // Comparing bw*h with bh*w compares the shapes without division. For example, a
                // 400 x 300 bitmap in a 100 x 100 cell keeps the middle strip 300 wide, from x 50
                // to 350.
                if (bw * h > bh * w) {
                    int sw = bh * w / h;
                    src = new Rect((bw - sw) / 2, 0, (bw + sw) / 2, bh);
                } else {
                    int sh = bw * h / w;
                    src = new Rect(0, (bh - sh) / 2, bw, (bh + sh) / 2);
                }
                canvas.drawBitmap(b, src, new Rect(xPos, yPos, xPos + w, yPos + h), mPaint);
            }
            // The tint is drawn even when there is no bitmap.
            if (mListener != null && mListener.isSelected(image)) {
                canvas.drawRect(xPos, yPos, xPos + w, yPos + h, mSelectedPaint);
            }
        }
    };

    public GridViewSpecial(Context context) {
        this(context, null);
    }

    public GridViewSpecial(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GridViewSpecial);
        int defaultSize = Math.round(DEFAULT_GRID_SIZE_DP * getResources().getDisplayMetrics().density);
        mSpec.mStartPadding = a.getDimensionPixelSize(R.styleable.GridViewSpecial_startPadding, 0);
        mEndPadding = a.getDimensionPixelSize(R.styleable.GridViewSpecial_endPadding, 0);
        mSpec.mCellSpacing = a.getDimensionPixelSize(R.styleable.GridViewSpecial_spacing, 0);
        mSpec.mCellWidth = a.getDimensionPixelSize(R.styleable.GridViewSpecial_gridSize, defaultSize);
        // Cells are always square, with both width and height taken from gridSize.
        mSpec.mCellHeight = mSpec.mCellWidth;
        // A lineGrid below 1 becomes 1, which also keeps every division by mLineGrids from being a
        // division by zero.
        mLineGrids = Math.max(1, a.getInt(R.styleable.GridViewSpecial_lineGrid, 1));
        mOrientation = a.getInt(R.styleable.GridViewSpecial_scrollOrientation, HORIZONTAL);
        a.recycle();
        mSpec.mPadding.set(OUTLINE_WIDTH, OUTLINE_WIDTH, OUTLINE_WIDTH, OUTLINE_WIDTH);
        mSelectedPaint.setColor(0x804080FF);

        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops a running fling and records the pressed cell for a later long
                // press.
                mScroller.forceFinished(true);
                mCurrentPressed = indexAt(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mCurrentPressed = -1;
                // distanceX is the old minus the new finger position, so adding it moves the
                // content with the finger. scrollToPosition then clamps the result to the range.
                scrollToPosition(getScrollPosition() + Math.round(isHorizontal() ? distanceX : distanceY));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because the content moves against the scroll position.
                // The Scroller runs on its x axis for both orientations, bounded by 0 and
                // getMaxScroll().
                int velocity = -Math.round(isHorizontal() ? velocityX : velocityY);
                mScroller.fling(getScrollPosition(), 0, velocity, 0, 0, getMaxScroll(), 0, 0);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int index = indexAt(e.getX(), e.getY());
                if (index >= 0 && mListener != null) {
                    // This fires on every tap, while onSingleTapConfirmed fires only after the
                    // double-tap timeout, so one tap on a cell can produce both calls.
                    mListener.onImageTapped(index);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                int index = indexAt(e.getX(), e.getY());
                if (index >= 0 && mListener != null) {
                    mListener.onImageClicked(index);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mCurrentPressed != -1) {
                    // Fires the view's long click only when the press began on a cell and no
                    // scroll has happened since.
                    performLongClick();
                }
            }
        });
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setImageList(IImageList list) {
        mImageList = list;
    }

    public void setLoader(ImageLoader loader) {
        mLoader = loader;
    }

    /**
     * Shows the image list with the loader set before; the cells load once the view has a size.
     */
    public void start() {
        mRunning = true;
        // mImageList must be set before start(), since its count is read here.
        mCount = mImageList.getCount();
        // With no size yet, onSizeChanged builds the manager later, because the visible line count
        // needs the view length.
        if (getWidth() > 0 && getHeight() > 0) {
            createManager();
        }
        // Clamps a scroll position left over from before to the new count.
        scrollToPosition(getScrollPosition());
        invalidate();
    }

    /**
     * Drops the cells and their loads; the grid is empty until the next start().
     */
    public void stop() {
        mRunning = false;
        if (mManager != null) {
            mManager.recycle();
            mManager = null;
        }
        mCount = 0;
        mCurrentPressed = -1;
        invalidate();
    }

    /** The cell under the finger that is down, or -1. */
    public int getCurrentPressed() {
        return mCurrentPressed;
    }

    /** The top left of cell index on the screen. */
    public void getLocationOnScreen(int index, int[] location) {
        getLocationOnScreen(location);
        // For example, horizontal with 3 cells per column, cells 100, spacing 10, start padding 5
        // and scroll 0: index 7 is column 2, row 1. That gives along = 2*110+10 = 230 and across =
        // 5+1*110 = 115.
        int along = index / mLineGrids * getLineSize() + mSpec.mCellSpacing - getScrollPosition();
        int across = mSpec.mStartPadding + index % mLineGrids * (getCellAcross() + mSpec.mCellSpacing);
        location[0] += isHorizontal() ? along : across;
        location[1] += isHorizontal() ? across : along;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Across the scroll, the view asks for start padding, lineGrid cells with spacing between
        // them, and end padding. Along the scroll it takes what the parent gives.
        int across = mSpec.mStartPadding + mLineGrids * (getCellAcross() + mSpec.mCellSpacing)
                - mSpec.mCellSpacing + mEndPadding;
        if (isHorizontal()) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                    resolveSize(across, heightMeasureSpec));
        } else {
            setMeasuredDimension(resolveSize(across, widthMeasureSpec),
                    getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size changes the visible line count, so the manager is rebuilt for it and the
        // scroll is clamped again.
        if (mRunning && w > 0 && h > 0) {
            if (mManager != null) {
                mManager.recycle();
            }
            createManager();
            scrollToPosition(getScrollPosition());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mListener != null) {
            mListener.onLayoutComplete(changed);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mManager == null) {
            return;
        }
        if (isHorizontal()) {
            mManager.doDrawVer(canvas, getWidth(), getHeight(), getScrollX());
        } else {
            mManager.doDrawHor(canvas, getWidth(), getHeight(), getScrollY());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mCurrentPressed = -1;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // Each frame of a fling moves to the Scroller's position and asks for another frame
            // until the fling finishes.
            scrollToPosition(mScroller.getCurrX());
            invalidate();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Every scroll change, whether from a drag, a fling, start() or a size change, tells the
        // manager which lines to load and draw.
        updateVisibleLines();
        if (mListener != null) {
            int max = getMaxScroll();
            mListener.onScroll(max > 0 ? (float) getScrollPosition() / max : 0f);
        }
    }

    private void createManager() {
        int cellAcross = getCellAcross();
        int blockSize = mSpec.mStartPadding + mLineGrids * (cellAcross + mSpec.mCellSpacing)
                - mSpec.mCellSpacing + mEndPadding;
        // The outline bitmap is made once at cell size and reused by every later manager.
        if (mOutline == null) {
            mOutline = Bitmap.createBitmap(mSpec.mCellWidth, mSpec.mCellHeight, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(OUTLINE_WIDTH);
            paint.setColor(0xFFE0E0E0);
            // A stroke is centred on its path, so insetting by half the width keeps the whole line
            // inside the bitmap.
            float inset = OUTLINE_WIDTH / 2f;
            new Canvas(mOutline).drawRect(inset, inset, mSpec.mCellWidth - inset,
                    mSpec.mCellHeight - inset, paint);
        }
        // One line more than fits, plus one, covers lines cut at both ends. For example, a 500
        // pixel view with 110 pixel lines gives 4 + 2 = 6, and three times that is passed as the
        // manager's last argument.
        int visibleLines = getViewLength() / getLineSize() + 2;
        mManager = new ImageBlockManager(mHandler, mRedraw, mImageList, mLoader, mDrawAdapter, mSpec,
                mLineGrids, blockSize, mOutline, isHorizontal() ? 0 : 1, visibleLines, visibleLines * 3);
        updateVisibleLines();
    }

    private void updateVisibleLines() {
        if (mManager == null) {
            return;
        }
        int lineSize = getLineSize();
        // Rounds up so a part-filled last line counts: 10 images at 3 per line make 4 lines.
        int lines = (mCount + mLineGrids - 1) / mLineGrids;
        int start = Math.min(lines, getScrollPosition() / lineSize);
        int end = Math.min(lines, (getScrollPosition() + getViewLength() + lineSize - 1) / lineSize);
        mManager.setVisibleLines(start, end);
    }

    /** The cell at (x, y) in this view, or -1 for spacing, padding or no cell. */
    private int indexAt(float x, float y) {
        int along = Math.round(isHorizontal() ? x : y) + getScrollPosition();
        int across = Math.round(isHorizontal() ? y : x) - mSpec.mStartPadding;
        int line = along / getLineSize();
        int cellStep = getCellAcross() + mSpec.mCellSpacing;
        int grid = across / cellStep;
        if (along < 0 || across < 0 || along - line * getLineSize() < mSpec.mCellSpacing
                || across - grid * cellStep >= getCellAcross() || grid >= mLineGrids) {
            return -1;
        }
        int index = line * mLineGrids + grid;
        return index < mCount ? index : -1;
    }

    private void scrollToPosition(int position) {
        position = Math.max(0, Math.min(getMaxScroll(), position));
        if (isHorizontal()) {
            scrollTo(position, 0);
        } else {
            scrollTo(0, position);
        }
    }

    private boolean isHorizontal() {
        return mOrientation == HORIZONTAL;
    }

    private int getScrollPosition() {
        return isHorizontal() ? getScrollX() : getScrollY();
    }

    private int getViewLength() {
        return isHorizontal() ? getWidth() : getHeight();
    }

    /** A line's size along the scroll: the spacing before it and its cells. */
    private int getLineSize() {
        return mSpec.mCellSpacing + (isHorizontal() ? mSpec.mCellWidth : mSpec.mCellHeight);
    }

    private int getCellAcross() {
        return isHorizontal() ? mSpec.mCellHeight : mSpec.mCellWidth;
    }

    /** The lines and the spacing after the last one, less the view's length. */
    private int getMaxScroll() {
        int lines = (mCount + mLineGrids - 1) / mLineGrids;
        // For example, 10 images at 3 per line, lines of 110, spacing 10 and a view of 300 give
        // 4*110+10-300 = 150.
        return Math.max(0, lines * getLineSize() + mSpec.mCellSpacing - getViewLength());
    }
}
