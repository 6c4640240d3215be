/*
 * Slides its content sideways by changing its RelativeLayout margins: rightMargin runs from 0
 * (closed) to mMaxMargin (open), and each update sets leftMargin to its negative. After
 * enableScroll(true), touches outside the title-bar zone, and outside the tab-bar zone while
 * closed, are intercepted once a drag starts, dragged in onTouchEvent and then settled by a
 * Scroller animation. computeScroll applies each animation step to the margins and tells the
 * listener when the content reaches the closed or open end.
 */
package com.arcsoft.snsalbum.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.arcsoft.snsalbum.R;

public class MainContentView extends FrameLayout {

    private Context mContext;

    /**
     * LEFT moves toward the open end, RIGHT toward the closed end, NONE means no movement seen.
     */
    public enum Direction {
        NONE,
        LEFT,
        RIGHT
    }

    public interface OnScrollListner {
        public void onScrollFinish(Direction direction);
    }

    private Scroller mScroller;
    private int mLastX;
    private int mLastY;
    private int mStartX;
    private int mStartY;
    private Direction mDirection = Direction.NONE;
    private int mTouchSlop;
    private int mTapTimeOut;
    private long mTouchStartTime;
    private boolean mEnableDrag = false;
    /**
     * Default travel in pixels; setMaxMargin overrides it.
     */
    private static final int MAX_MARGIN = 600;
    private int mMaxMargin = MAX_MARGIN;
    private boolean mDragging = false;
    private OnScrollListner mListner;

    public MainContentView(Context context) {
        super(context);
        init(context);
    }

    public MainContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("NewApi")
    public MainContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mScroller = new Scroller(context);
        ViewConfiguration viewConfig = ViewConfiguration.get(context);
        mTouchSlop = viewConfig.getScaledTouchSlop();
        mTapTimeOut = ViewConfiguration.getTapTimeout();
    }

    public void setMaxMargin(int maxMargin) {
        mMaxMargin = maxMargin;
    }

    public void setOnScrollListner(OnScrollListner listner) {
        mListner = listner;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean ret = false;
        if (mEnableDrag) {
            int x = (int) ev.getRawX();
            int y = (int) ev.getRawY();
            // The parent must be a RelativeLayout, since margins are read and written through this
            // cast.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();

            // A raw y at or above the title bar height is never taken; the bottom band of tab-bar
            // height is ignored only while the content is closed.
            if (y <= mContext.getResources().getDimension(R.dimen.smart_title_bar_height)
                    || (y >= (getHeight() - mContext.getResources().getDimension(R.dimen.main_tab_bar_height))
                            && lp.rightMargin == 0)) {
                return false;
            }

            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mStartX = x;
                    mStartY = y;
                    mLastX = x;
                    mLastY = y;
                    // When already open, any press starts a drag so the content can be pushed
                    // back.
                    if (lp.rightMargin > 0) {
                        mDragging = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int tmpX2 = mLastX - x;
                    // A drag starts only on a leftward move over twice the touch slop and over
                    // twice the vertical move: with slop 8, 20 pixels left and 5 down pass since
                    // 20 > 16 and 20 > 10.
                    if ((tmpX2 > (mTouchSlop * 2)) && (tmpX2 > Math.abs(y - mLastY) * 2)) {
                        mDragging = true;
                    }
                    int ev2x = (int) ev.getX();
                    int ev2y = (int) ev.getY();
                    break;
                default:
                    break;
            }
            if (mDragging) {
                ret = true;
            } else {
                ret = false;
            }
        }
        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;
        if (mEnableDrag) {
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
            if (y <= mContext.getResources().getDimension(R.dimen.smart_title_bar_height)
                    || (y >= (getHeight() - mContext.getResources().getDimension(R.dimen.main_tab_bar_height))
                            && lp.rightMargin == 0)) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mStartX = x;
                    mStartY = y;
                    mLastX = x;
                    mLastY = y;
                    // With the direction reset, a release without movement starts no animation
                    // unless the tap rule below applies.
                    mDirection = Direction.NONE;
                    mTouchStartTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A quick tap, within slop and tap timeout, on fully open content closes it.
                    if (Math.abs(x - mStartX) <= mTouchSlop && Math.abs(y - mStartY) <= mTouchSlop
                            && (System.currentTimeMillis() - mTouchStartTime) <= mTapTimeOut
                            && lp.rightMargin >= mMaxMargin) {
                        mDirection = Direction.RIGHT;
                    }

                    scrollContentView(mDirection);
                    invalidate();
                    mDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int tmpX = x - mLastX;
                    // Moving right lowers rightMargin and moving left raises it, clamped to
                    // 0..mMaxMargin: at 590 with mMaxMargin 600, a 30-pixel move left gives 620,
                    // clamped to 600.
                    lp.rightMargin -= tmpX;
                    if (lp.rightMargin >= mMaxMargin) {
                        lp.rightMargin = mMaxMargin;
                    } else if (lp.rightMargin <= 0) {
                        lp.rightMargin = 0;
                    }
                    lp.leftMargin = -(lp.rightMargin);
                    setLayoutParams(lp);
                    // Only the latest move sets the direction, so the last motion before release
                    // decides whether the content opens or closes.
                    if (x > mLastX) {
                        mDirection = Direction.RIGHT;
                    } else if (x < mLastX) {
                        mDirection = Direction.LEFT;
                    }
                    mLastX = x;
                    mLastY = y;
                    break;
                default:
                    break;
            }
            // Returns mDragging, which only onInterceptTouchEvent sets to true.
            if (mDragging) {
                ret = true;
            } else {
                ret = false;
            }
        }
        return ret;
    }

    @Override
    public void computeScroll() {
        // The Scroller's x is the animated rightMargin; the listener fires when a RIGHT animation
        // reaches 0 or a LEFT one reaches mMaxMargin.
        if (mScroller.computeScrollOffset()) {
            int currX = mScroller.getCurrX();
            RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) getLayoutParams();

            if (mListner != null) {
                if (currX <= 0 && Direction.RIGHT == mDirection) {
                    mListner.onScrollFinish(Direction.RIGHT);
                } else if (currX >= mMaxMargin && Direction.LEFT == mDirection) {
                    mListner.onScrollFinish(Direction.LEFT);
                }
            }
            lps.rightMargin = Math.max(currX, 0);
            lps.rightMargin = Math.min(currX, mMaxMargin);
            lps.leftMargin = -(lps.rightMargin);
            setLayoutParams(lps);
            invalidate();
        }
    }

    public void enableScroll(boolean scrolling) {
        mEnableDrag = scrolling;
    }

    /**
     * LEFT animates rightMargin up to mMaxMargin, RIGHT down to 0, and NONE only records the
     * direction; at 250 with mMaxMargin 600, LEFT scrolls by 350. invalidate leads to draws that
     * call computeScroll for each frame.
     */
    public void scrollContentView(Direction direction) {
        RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) getLayoutParams();
        this.mDirection = direction;
        if (direction == Direction.LEFT) {
            mScroller.startScroll(lps.rightMargin, 0, mMaxMargin - lps.rightMargin, 0);
            invalidate();
        } else if (direction == Direction.RIGHT) {
            mScroller.startScroll(lps.rightMargin, 0, -lps.rightMargin, 0);
            invalidate();
        }
    }
}
