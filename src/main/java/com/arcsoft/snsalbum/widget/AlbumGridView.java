/*
 * Shows album cards in a vertically scrolling staggered grid, placing each card under the
 * currently shortest column, with a pull-down refresh bar above the content, a pull-up load-more
 * bar below it and an empty-list overlay. Album data enters through setAlbumList, addAlbumList and
 * deleteAlbum, which keep mItemInfos index i paired with child view i + ADDED_VIEW_NUM. Every
 * layout and every scroll end computes the visible index range, which drives thumbnail loading
 * into the bounded mCache and avatar loading into mIconCache. Touch handling feeds a smoothed
 * scroll offset that is written through reflection, and the same offset drives the refresh and
 * load-more state machine that calls back into Listener. SetSNSAlbumContext must be called before
 * cards are laid out or the view is paused, since it creates the loader both caches use, and pause
 * and resume bracket the periods when bitmaps are released.
 */
package com.arcsoft.snsalbum.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.OverScroller;
import android.widget.TextView;

import com.arcsoft.snsalbum.R;
import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.engine.PageLoader;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.engine.data.SNSAlbumSimpleInfo;
import com.arcsoft.snsalbum.utils.BitmapUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class AlbumGridView extends ViewGroup { 
	/**
	 * Index into mItemInfos of the first card overlapping the viewport, recomputed by
	 * computeVisiblePosition after each layout and each scroll end.
	 */
	private int mFirstPosition = 0;
	/**
	 * Number of cards from mFirstPosition up to, but not including, the first card that starts
	 * below the viewport; together with mFirstPosition it forms the half-open range passed to
	 * setVisibleItems.
	 */
	private int mVisibleChildCount;
	
	//
	static private final int TOUCH_STATE_REST = 0;
	/**
	 * While the touch state is scrolling, computeScroll eases the real scroll offset toward
	 * mTouchY instead of following the OverScroller.
	 */
	static private final int TOUCH_STATE_SCROLLING = 1;

	/**
	 * The ID of the pointer to track
	 */
	private int mActivePointerId = INVALID_POINTER;
	private float mLastMotionX;
	private float mLastMotionY;
	private int mTouchState = TOUCH_STATE_REST;
	/**
	 * Cleared once a drag passes the touch slop, so cancelLongPress is sent to all children only
	 * once per gesture.
	 */
	private boolean mAllowLongPress = true;
	private VelocityTracker mVelocityTracker;
	private int mMaximumVelocity;
	private Listener mListener = null;
	private AlbumGridItemView.OnShowAlbumListener mOnShowAlbumListener = null;
	/**
	 * Its horizontal coordinate holds the vertical offset for every fling and settle animation, so
	 * startScroll and fling are always called with y values of zero.
	 */
	public OverScroller mScroller;
	private int mTouchSlop;
	/**
	 * Largest offset that is not overscroll, set in onLayout from the tallest column; offsets
	 * below zero or above this value are overscroll, which reveals the refresh or load-more bar.
	 */
	private int mMaxScrollY;
	// header & footer
	private int mRefreshBarHeight;
	private View mRefreshView;
	private View mRefreshProgress;
	private TextView mRefreshTitle;
	private View mRefreshImage;
	private RotateAnimation mRotateAnimation;
	private RotateAnimation mReverseRotateAnimation;
	private View mLoadMoreView;
	private View mLoadMoreProgress;
	private TextView mLoadMoreTitle;
	private View mLoadMoreImage;
	private View mNoWhipsView;
	private TextView mTips;
		
	/**
	 * Avatar bitmaps keyed by user ID and shared by every card of that user; recycleByUserId
	 * recycles an entry once none of the user's cards is in the visible range.
	 */
	ConcurrentHashMap<Integer, Bitmap> mIconCache = new ConcurrentHashMap<Integer, Bitmap>();
	/**
	 * Avatar file names whose download is in flight, used as a set so the same avatar is requested
	 * only once until its callback removes the name.
	 */
	ConcurrentHashMap<String, String>  mLoadCache = new ConcurrentHashMap<String, String>();
	/**
	 * Handles to View's private scroll fields, found in initFields, so the offset can be moved
	 * without going through the scrollTo override.
	 */
	private Field mScrollXField;
	private Field mScrollYField;
	final static private float NANOTIME_DIV = 1000000000.0f;
	final static private float SMOOTHING_SPEED = 0.75f;
	/**
	 * Negative constant chosen so that exp(dt / SMOOTHING_CONSTANT) equals SMOOTHING_SPEED^(dt /
	 * 0.016): for a 16 ms gap the factor is 0.75, and for 32 ms it is 0.5625.
	 */
	final static private float SMOOTHING_CONSTANT = (float) (0.016 / Math.log(SMOOTHING_SPEED));
	/**
	 * Target scroll offset, set by drag moves and by scrollTo; mSmoothingTime is the time in
	 * seconds at which computeScroll last moved the offset toward it.
	 */
	private float mTouchY;
	private float mSmoothingTime;
	/**
	 * Fling threshold in pixels per second, compared against the tracker velocity computed over
	 * 1000 ms.
	 */
	private static final int SNAP_VELOCITY = 600;
	private static final int INVALID_POINTER = -1;
	/**
	 * Pull-bar states kept in mState: DROP_TO_REFRESH and RELEASE_TO_REFRESH track a pull above
	 * the top, PULL_TO_LOAD and RELEASE_TO_LOAD a pull below the bottom, and REFRESHING or LOADING
	 * freeze the state until finishRefresh or finishLoadMore.
	 */
	private static final int NONE = 1;
	private static final int DROP_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;
	private static final int PULL_TO_LOAD = 5;
	private static final int RELEASE_TO_LOAD = 6;
	private static final String TAG = "AlbumGridView";
	private static final int LOADING = 7;	
	/**
	 * Card data in display order; index i always belongs to child view i + ADDED_VIEW_NUM, and
	 * setAlbumList replaces this list object rather than editing it.
	 */
	private List<AlbumGridItemView.AlbumGridItemInfo> mItemInfos = new ArrayList<AlbumGridItemView.AlbumGridItemInfo>();
	/**
	 * Maps a position to the item info of a thumbnail that is loading or loaded; loadOne only adds
	 * an entry when there is room or getEmptyData has evicted one, so its loading path keeps the
	 * map at mCacheNum entries or fewer.
	 */
	private final HashMap<Integer, AlbumGridItemView.AlbumGridItemInfo> mCache = new HashMap<Integer, AlbumGridItemView.AlbumGridItemInfo>();
	private int mCacheNum = 20;
	/**
	 * Visible range last given to setVisibleItems; -1 forces the next call to reload even if the
	 * range itself has not changed.
	 */
	private int mStartIndex = -1;
	private int mEndIndex = -1;
	/**
	 * True from the start of a drag or a programmatic scroll until onScrollEnd; setVisibleItems
	 * does nothing while it is set, so no thumbnails are requested mid-scroll.
	 */
	private boolean mScrolling = false;	
	/**
	 * Set by pause; suppresses child drawing and visible-range loading until resume.
	 */
	private boolean mPause = false;
	private Thread mWorkerThread;
	/**
	 * Thumbnail callbacks are posted here so that loadThumbnailDone runs on the thread that
	 * created the view rather than on the loader's thread.
	 */
	private final Handler mLoadedHandler = new Handler();
	private SNSAlbumContext mSNSAlbumContext;
	private OnShowSearchViewListner mOnShowSearchViewListner;
	private OnHideSearchViewListner mOnHideSearchViewListner;
	
	private boolean mRefreshEnable = true;
	private boolean mLoadMoreEnable = true;
	private int mState = NONE;
	private boolean mShowNoWhipsEnable = false;
	private PageLoadHelper mLoadHelper = null;
	private Handler mHandler = new Handler();
	/**
	 * Written by abortWorker on the calling thread and read by workerRun on the worker thread,
	 * which is why it is volatile.
	 */
	private volatile boolean mAbort = false;	
	private TimerTask mTimerTask = null;
	private Timer mTimer = null;
	private OnLongTimeIdleListner mOnLongTimeIdleListner;
	public interface OnLongTimeIdleListner {
		void onLongTimeIdle();
	}
	
	public void setOnLongTimeIdleListner(OnLongTimeIdleListner listener) {
		mOnLongTimeIdleListner = listener;
	}
	
	/**
	 * Rectangle of one laid-out card plus its item index, stored per column in mChildPos so
	 * visible-range queries need not walk the child views.
	 */
	private static class ChildPos {
	    int index = -1;
	    int left;
	    int top;
	    int right;
	    int bottom;

	    public ChildPos() {
	    }
	}
	
	/**
	 * onRefresh and onMore return true to accept a request, which switches the bars into
	 * REFRESHING or LOADING until finishRefresh or finishLoadMore is called; onScroll receives
	 * every offset change.
	 */
	public interface Listener {
		boolean onRefresh(View view);
		boolean onMore(View view);
		void onLayoutComplete(boolean changed);
		void onScroll(int x, int y);
	}
	
	public interface OnShowSearchViewListner {
		void OnShowSearchView();
	}
	
	public interface OnHideSearchViewListner {
		void OnHideSearchView();
	}
	    
    private int mColumns;
    private int mColumnWidth;
    /**
     * Left x coordinate of each column, filled in onMeasure and read by onLayout.
     */
    private int[] mColumnPos;

    private int mLeftPadding;
    private int mRightPadding;
    private int mTopPadding;
    private int mBottomPadding;
    private int mHorizontalSpacing;
    private int mVerticalSpacing;
    
    /**
     * One list per column of ChildPos entries in top-to-bottom order, cleared and rebuilt on every
     * onLayout.
     */
    private List<List<ChildPos>> mChildPos;
    
    /**
     * Thumbnail edge length handed to each AlbumGridItemInfo, derived from the screen width in the
     * constructor rather than from the measured view width.
     */
    private int mThumbnailSize;
    
    /**
     * Children 0, 1 and 2 are the refresh bar, the load-more bar and the empty-list overlay added
     * by init; album cards start at this child index.
     */
    private static final int ADDED_VIEW_NUM = 3;
    
    @Override
    public void dispatchDraw(Canvas canvas) {
        // Children are not drawn while paused, since pause has cleared their thumbnails and
        // avatars until resume reloads them.
        if (!mPause) {
            super.dispatchDraw(canvas);
        }
    }
    
    /**
     * Must run before any layout with cards, before pause, and before avatar loading, because all
     * of them use the PageLoadHelper built here.
     */
    public void SetSNSAlbumContext(SNSAlbumContext SNSAlbumContext) {
    	mSNSAlbumContext = SNSAlbumContext;
    	mLoadHelper = new PageLoadHelper(mSNSAlbumContext);
    }
    
    public void setOnShowSearchViewListner(OnShowSearchViewListner onShowSearchViewListner) {
    	mOnShowSearchViewListner = onShowSearchViewListner;
    }
	
    public void setOnHideSearchViewListner(OnHideSearchViewListner onHideSearchViewListner){
    	mOnHideSearchViewListner = onHideSearchViewListner;
    }
        	
	public void setListener(Listener listener) {
		mListener = listener;
	}
	
	public void setOnShowAlbumListener(AlbumGridItemView.OnShowAlbumListener listener) {
		mOnShowAlbumListener = listener;
	}
	
	/**
	 * Only the bar's visibility changes here; onScroll and refresh also check mRefreshEnable, so a
	 * hidden bar cannot be triggered.
	 */
	public void setRefreshEnable(boolean enable) {
		mRefreshEnable = enable;
		if (mRefreshEnable) {
			mRefreshView.setVisibility(View.VISIBLE);
		} else {
			mRefreshView.setVisibility(View.GONE);
		}
	}
	
	public void setLoadMoreEnable(boolean enable) {
		mLoadMoreEnable = enable;
		if (mLoadMoreEnable) {
			mLoadMoreView.setVisibility(View.VISIBLE);
		} else {
			mLoadMoreView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The overlay shows only when it is enabled and there are no cards; the list-changing methods
	 * repeat this check after every change.
	 */
	public void setShowNoWhipsEnable(boolean enable) {
		mShowNoWhipsEnable = enable;
		if (mShowNoWhipsEnable && 
				(mItemInfos == null || mItemInfos.size() <= 0)) {
			mNoWhipsView.setVisibility(View.VISIBLE);
		} else {
			mNoWhipsView.setVisibility(View.GONE);
		}
	}
	
    /**
     * Creates the scroller and both arrow rotations, then adds the three fixed children in the
     * order ADDED_VIEW_NUM relies on: refresh bar, load-more bar, empty-list overlay.
     */
    private void init() {
		final Context context = getContext();
		mScroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		// 250 ms rotations about the arrow's centre that hold their end angle, turning the arrow
		// to -180 when a pull passes the bar height and back when it falls short again.
		mRotateAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		LinearInterpolator lir = new LinearInterpolator();
		mRotateAnimation.setInterpolator(lir);
		mRotateAnimation.setDuration(250);
		mRotateAnimation.setFillAfter(true);
		mReverseRotateAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		LinearInterpolator lir2 = new LinearInterpolator();
		mReverseRotateAnimation.setInterpolator(lir2);
		mReverseRotateAnimation.setDuration(250);
		mReverseRotateAnimation.setFillAfter(true);
		
		mRefreshBarHeight = context.getResources()
				.getDimensionPixelSize(R.dimen.refresh_bar_height);
		mRefreshView = LayoutInflater.from(context).inflate(
				R.layout.album_stream_refresh_bar, null);
		// The int constructor takes a child index, not a size, so the header gets index -1
		// (FILL_PARENT), the footer -2 and the overlay -3, all below the 0-based item indices;
		// width and height are then set explicitly.
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT);
		lp.width = ViewGroup.LayoutParams.FILL_PARENT;
		lp.height = mRefreshBarHeight;
		addView(mRefreshView, -1, lp);
		mRefreshProgress = mRefreshView
				.findViewById(R.id.refresh_bar_progress);
		mRefreshImage = mRefreshView
				.findViewById(R.id.refresh_bar_image);
		mRefreshTitle = (TextView) mRefreshView
				.findViewById(R.id.refresh_bar_title);
		mRefreshTitle.setText(R.string.drop_refresh);		

		mLoadMoreView = LayoutInflater.from(context).inflate(
				R.layout.album_stream_refresh_bar, null);
		LayoutParams lp2 = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp2.width = ViewGroup.LayoutParams.FILL_PARENT;
		lp2.height = mRefreshBarHeight;
		addView(mLoadMoreView, -1, lp2);
		mLoadMoreProgress = mLoadMoreView
				.findViewById(R.id.refresh_bar_progress);
		mLoadMoreImage = mLoadMoreView
				.findViewById(R.id.refresh_bar_image);
		mLoadMoreTitle = (TextView) mLoadMoreView
				.findViewById(R.id.refresh_bar_title);
		mLoadMoreTitle.setText(R.string.pull_load_more);
		((ImageView) mLoadMoreImage).setImageDrawable(this.getResources().getDrawable(R.drawable.arrow_up));
		
		mNoWhipsView = LayoutInflater.from(context).inflate(R.layout.no_whips, null);
		LayoutParams lp3 = new LayoutParams(-3);
		lp3.width = ViewGroup.LayoutParams.FILL_PARENT;
		lp3.height = ViewGroup.LayoutParams.FILL_PARENT;
		addView(mNoWhipsView, -1 , lp3);
		mNoWhipsView.setVisibility(View.GONE);
		mTips = (TextView) mNoWhipsView.findViewById(R.id.tips);
		mTips.setText("");
	}
	
    /**
     * Walks up from the superclass until some class declares mScrollX, then opens mScrollX and
     * mScrollY for writing; classes without the field throw and are skipped, and if no class
     * declares it both handles stay null.
     */
    private void initFields() {
    	Class<?> clazz = this.getClass().getSuperclass();
    	while(clazz != null) {
			try {
				mScrollXField = clazz.getDeclaredField("mScrollX");
				if (mScrollXField != null) {
					mScrollXField.setAccessible(true);
					mScrollYField = clazz.getDeclaredField("mScrollY");
					mScrollYField.setAccessible(true);	
					break;
				}
			} catch (Exception e) {
				
			}
    		clazz = clazz.getSuperclass();
    	}
    }

    public AlbumGridView(Context context) {
        this(context, null);
    }
    
    public AlbumGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the column count, padding and spacing from the AlbumGridView styleable by index and
     * clamps them, then derives the thumbnail size and builds the fixed children.
     */
    public AlbumGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AlbumGridView, defStyle, 0);
        // Column counts outside 1 to 6 fall back to a single column.
        mColumns = a.getInt(5, 1);
        if (mColumns <= 0 || mColumns > 6) {
        	mColumns = 1;
        }
        mColumnPos = new int[mColumns];
        mChildPos = new ArrayList<List<ChildPos>>(mColumns);
        for(int i = 0; i < mColumns; i++) {
        	mChildPos.add(new ArrayList<ChildPos>());
        }
        // A non-negative value at index 4 sets all four paddings at once; otherwise each side is
        // read separately, and negative values become 0.
        int padding = a.getDimensionPixelSize(4, -1);
        if (padding >= 0) {
        	mLeftPadding = mRightPadding = mTopPadding = mBottomPadding = padding;
        }
        else {
        	mLeftPadding = a.getDimensionPixelSize(0, 0);
        	if (mLeftPadding < 0) {
        		mLeftPadding = 0;
        	}
        	mRightPadding = a.getDimensionPixelSize(1, 0);
        	if (mRightPadding < 0) {
        		mRightPadding = 0;
        	}
        	mTopPadding = a.getDimensionPixelSize(2, 0);
        	if (mTopPadding < 0) {
        		mTopPadding = 0;
        	}
        	mBottomPadding = a.getDimensionPixelSize(3, 0);
        	if (mBottomPadding < 0) {
        		mBottomPadding = 0;
        	}
        }
        
        // Spacing follows the same rule: index 8, when present, sets both directions.
        int spacing = a.getDimensionPixelSize(8, -1);
        if (spacing >= 0) {
        	mHorizontalSpacing = mVerticalSpacing = spacing;
        }
        else {
        	mHorizontalSpacing = a.getDimensionPixelSize(6, 0);
        	if (mHorizontalSpacing < 0) {
        		mHorizontalSpacing = 0;
        	}
        	mVerticalSpacing = a.getDimensionPixelSize(7, 0);
        	if (mVerticalSpacing < 0) {
        		mVerticalSpacing = 0;
        	}
        }
        a.recycle();
        
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        // Example: a 1080 px screen with 10 px side paddings, 8 px spacing and 2 columns gives w =
        // 1060 - 8 = 1052 and a thumbnail size of 526; results below 20 are raised to 20.
        int w = metrics.widthPixels - mLeftPadding - mRightPadding;
        w -= (mColumns - 1) * mHorizontalSpacing; 
        mThumbnailSize = w / mColumns;
        if (mThumbnailSize < 20) {
        	mThumbnailSize = 20;
        }
        
        setAlwaysDrawnWithCacheEnabled(false);
        setLongClickable(true);
        init();
        initFields();
    }
    
    /**
     * Forwards the cancel to every child, so a press that started on a card is dropped once the
     * parent takes over for scrolling.
     */
    @Override
    public void cancelLongPress() {
        super.cancelLongPress();

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            child.cancelLongPress();
        }
    }
    
    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }
    
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }
    
    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }
    
    
    /**
     * Scans each column from the top for the first card whose bottom lies below pos and keeps the
     * smallest item index found; an offset below one column width returns 0 directly, and when no
     * column has such a card the result is clamped to the card count.
     */
    private int getFirstVisiblePosition(int pos) {
    	int index = 0;
    	if (pos < mColumnWidth) {
    		return index;
    	}
    	index = Integer.MAX_VALUE;
        for (int i = 0; i < mColumns; i++) {
        	List<ChildPos> list = mChildPos.get(i);
        	for(int j = 0; j < list.size(); j++) {
        		if (list.get(j).bottom > pos) {
        			index = Math.min(index, list.get(j).index);
        			break;
        		}
        	}
        }
        int count = getChildCount() - ADDED_VIEW_NUM;
        if (index > count) {
        	index = count;
        }
        return index;
    }
    
    /**
     * Runs the same scan on the first card whose top lies below pos, which gives an exclusive end
     * index; when no card is below pos, the Integer.MAX_VALUE start is clamped to the card count.
     */
    private int getLastVisiblePosition(int pos) {
    	int index = Integer.MAX_VALUE;
        for (int i = 0; i < mColumns; i++) {
        	List<ChildPos> list = mChildPos.get(i);
        	for(int j = 0; j < list.size(); j++) {
        		if (list.get(j).top > pos) {
        			index = Math.min(index, list.get(j).index);
        			break;
        		}
        	}
        }
        int count = getChildCount() - ADDED_VIEW_NUM;
        if (index > count) {
        	index = count;
        }
        return index;    	
    }
    
    /**
     * With only the three fixed children the range is empty; otherwise the viewport is [scrollY,
     * scrollY + height), so scrollY 1200 and height 800 look for cards ending below 1200 and cards
     * starting after 2000.
     */
    private void computeVisiblePosition() {
    	if (getChildCount() <= ADDED_VIEW_NUM) {
    		mFirstPosition = 0;
    		mVisibleChildCount = 0;
    	}
    	else {
    		int scrollTop = getScrollY();
    		int height = getHeight();
    		
    		mFirstPosition = getFirstVisiblePosition(scrollTop);
    		int x = scrollTop + height;
    		int pos = getLastVisiblePosition(x);
    		mVisibleChildCount = pos - mFirstPosition;    		
    	}
    }
    
    public int getFirstVisiblePosition() {
    	return mFirstPosition;
    }
    
    public int getVisibleChildCount() {
    	return mVisibleChildCount;
    }
    
    /**
     * Returns the first column that is still empty, otherwise the column whose last card ends
     * highest, with ties going to the lower index; if column 0 is empty it returns 0 immediately.
     */
    private int getShortestColumn() {
    	int index =  0;
    	List<ChildPos> list = mChildPos.get(0);
    	int n = list.size();
    	if (n > 0) {
    		int min = list.get(n - 1).bottom;
        	for(int i = 1; i < mColumns; i++) {
        		list = mChildPos.get(i);
        		n = list.size();
        		if (n <= 0) {
        			return i;
        		}
        		int y = list.get(n - 1).bottom;
        		if (min > y) {
        			min = y;
        			index = i;
        		}
        	}
    	}

    	return index;    	
    }
    
    /**
     * Returns the column whose last card ends lowest, skipping empty columns; ties keep the lower
     * index, and with no cards at all it returns 0.
     */
    private int getLongestColumn() {
    	int index =  0;
    	List<ChildPos> list = mChildPos.get(0);
    	int n = list.size();
    	int max = (n > 0) ? list.get(n - 1).bottom : 0;
        for(int i = 1; i < mColumns; i++) {
        	list = mChildPos.get(i);
        	n = list.size();
        	if (n <= 0) {
        		continue;
        	}
        	int y = list.get(n - 1).bottom;
        	if (max < y) {
        		max = y;
        		index = i;
        	}
        }

    	return index;    	
    }
    
    /**
     * Ends any gesture and, if the offset is in overscroll, animates it back into [0,
     * mMaxScrollY]; scrollY -120 gives over 120 and a 370 ms settle, and an offset 50 past the
     * maximum gives over -50.
     */
    public void reset() {
    	mTouchState = TOUCH_STATE_REST;
    	mActivePointerId = INVALID_POINTER;
    	if (mVelocityTracker != null) {
    		mVelocityTracker.recycle();
    		mVelocityTracker = null;
    	}
    	int over = 0;
    	if (getScrollY() < 0) {
    		over = 0 - getScrollY();
    	} else if (getScrollY() > mMaxScrollY) {
    		over = mMaxScrollY - getScrollY();
    	}
    	if (over != 0) {
    		int time = Math.abs(over) + 250;
    		awakenScrollBars(time);
    		mScroller.startScroll(getScrollY(), 0, over, 0, time);
    		mScrolling = true;
    		invalidate();
    	}
    }
    
    /**
     * Clears the pause flag and asks for the last known visible range again; pause set mStartIndex
     * to -1, so setVisibleItems cannot skip the range as unchanged.
     */
    public void resume() {
    	mPause = false;
    	setVisibleItems(mFirstPosition, mFirstPosition + mVisibleChildCount);
    	invalidate();
    	startTimer();
    }
    
    /**
     * Cancels queued thumbnail requests, drops every thumbnail and avatar bitmap and clears the
     * loading bookkeeping, so resume starts from an empty cache; it casts each child after the
     * fixed three, so it expects one card view per entry of mItemInfos.
     */
    public void pause() {
    	mPause = true;
    	// clear cache
		PageLoader laoder = mSNSAlbumContext.getPageLoader();
		for(int key: mCache.keySet()) {
    		AlbumGridItemView.AlbumGridItemInfo info = mCache.get(key);
    		// cancel loader queue.
    		if (info.state == 1) {
    			// Only requests still in the loader queue are cancelled; an entry that cancel does
    			// not remove keeps its state, and its callback later finds the cache cleared and
    			// recycles the bitmap.
    			if (laoder.cancel(info.filename)) {
    				Common.removeDownloadingFileName(info.filename);
    				info.state = 0;
    			}
    		}
    	}
		mCache.clear();
		for(int i = 0; i < mItemInfos.size(); i++) {
			AlbumGridItemView.AlbumGridItemInfo info = mItemInfos.get(i);
			AlbumGridItemView view = (AlbumGridItemView) getChildAt(i + ADDED_VIEW_NUM);
			view.setThumbnail(null);
			view.setUserIcon(null);
			if (info.bmp != null) {
				info.bmp.recycle();
				info.bmp = null;
			}
			info.state = 0;
		}
		if (mLoadCache.size() > 0) {
			mLoadCache.clear();
		}
		// An empty visible range makes every cached avatar count as not visible, so all of them
		// are recycled.
		syncIconCache(0, 0);
    	mLoadHelper.cancelAll();
    	mStartIndex = -1;
    	mEndIndex = -1;    	    	
    	invalidate();
    	stopTimer();
    }
    
    /**
     * Every child, including the fixed three, must carry AlbumGridView.LayoutParams; the view is
     * added without requesting layout, so callers request it themselves, and its id is regenerated
     * at the next measure.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        final AlbumGridView.LayoutParams cellParams = (AlbumGridView.LayoutParams) params;
        cellParams.regenerateId = true;
        super.addViewInLayout(child, index, params, true);
    }
    
    public int getLastAlbumID() {
    	int n = mItemInfos.size();
    	return n <= 0 ? 0 : mItemInfos.get(n - 1).albumID;
    }
    
    /**
     * A null list removes all cards and frees their bitmaps and avatars. Otherwise cards are
     * merged by album ID: a match reuses the old info with its bitmap and updates its counts and
     * author data, a new ID gets a fresh info, and old infos left unmatched are dropped from
     * mCache with their bitmaps recycled.
     */
    public void setAlbumList(List<SNSAlbumSimpleInfo> albumList) {
    	if (albumList == null) {
    		removeViews(ADDED_VIEW_NUM, getChildCount() - ADDED_VIEW_NUM);
    		for (int i = 0; i < mItemInfos.size(); i++) {
        		AlbumGridItemView.AlbumGridItemInfo info = mItemInfos.get(i);
        		if (info != null && info.bmp != null) {
        			info.bmp.recycle();
        			info.bmp = null;
        		}
        	}
    		syncIconCache(0,0);
    		mIconCache.clear();
        	mCache.clear();    		
    		mItemInfos.clear();
    		mNoWhipsView.setVisibility(View.GONE);
    	}
    	else {
    		// search all added album which have same album id.
    		List<AlbumGridItemView.AlbumGridItemInfo> dst = new ArrayList<AlbumGridItemView.AlbumGridItemInfo>();
    		ArrayList<Integer> list = new ArrayList<Integer>(albumList.size());
    		for(int i = 0; i < albumList.size(); i++) {
    			SNSAlbumSimpleInfo info = albumList.get(i);
    			boolean find = false;
    			AlbumGridItemView.AlbumGridItemInfo dstInfo = null;
    			for(int j = 0; j < mItemInfos.size(); j++) {
    				dstInfo = mItemInfos.get(j);
    				if ( (dstInfo != null) && (dstInfo.albumID == info.getIntShareid()) ) {
    					// Nulling the old slot below marks that info as reused, so the cleanup
    					// loop skips it, and a duplicate ID later in albumList gets a new info
    					// instead of sharing this one.
    					find = true;
    					// remove from items
    					mItemInfos.set(j, null);
    					// remove from cache
    					AlbumGridItemView.AlbumGridItemInfo item = mCache.remove(j);
    					// mCache is keyed by old position, so a hit is remembered under the new
    					// position i and re-added after the cleanup; the loaded thumbnail thus
    					// stays cached under its new index.
    					if (item != null) {
    						// need update bmp loc
    						list.add(i);
    					}
            			dstInfo.viewNum = info.getIntViewNum();
            			dstInfo.commentNum = info.getIntCommentNum();
            			dstInfo.likeNum = info.getIntLikeNum();
        				dstInfo.author = info.getAuthorinfo().getNickname();
        				dstInfo.albumName = info.getTitle();
        				dstInfo.userID = info.getAuthorinfo().getIntUserid();
        				dstInfo.gender = info.getAuthorinfo().getSex();
        				dstInfo.iconUrl = info.getAuthorinfo().getIconurl();
    					break;
    				}
    			}
    			if (!find) {
    				dstInfo = new AlbumGridItemView.AlbumGridItemInfo(info, mThumbnailSize);
    			}
    			dst.add(dstInfo);
    		}
    		// remove all album which is not found in new list.
        	for(int i = 0; i < mItemInfos.size(); i++) {
        		AlbumGridItemView.AlbumGridItemInfo info = mItemInfos.get(i);
        		if (info != null) {
        			mCache.remove(i);
        			if (info.bmp != null) {
        				info.bmp.recycle();
        				info.bmp = null;
        			}
        		}

        	}
        	
        	for(int i = 0; i < list.size(); i++) {
        		int pos = list.get(i);
        		mCache.put(pos, dst.get(pos));
        	}
        	
        	// replace mItemInfos
        	mItemInfos = dst;

        	if (mShowNoWhipsEnable && mItemInfos.size() <= 0) {
    			mNoWhipsView.setVisibility(View.VISIBLE);
    		} else {
    			mNoWhipsView.setVisibility(View.GONE);
    		}
        	
        	// Existing card views are rebound to the new infos in order, surplus views are removed
        	// and missing ones appended, so child i + ADDED_VIEW_NUM again shows mItemInfos index
        	// i; for example, 10 old views and 7 new items remove 3 views and rebind 7.
        	int oldNum = getChildCount() - ADDED_VIEW_NUM;
        	int newNum = mItemInfos.size();
        	int n = oldNum;
        	if (n > newNum) {
        	    removeViewsInLayout(newNum + ADDED_VIEW_NUM, n - newNum);
        	    n = newNum;
        	}
        	
        	for(int i = 0; i < n; i++) {
        		AlbumGridItemView.AlbumGridItemInfo info = mItemInfos.get(i);
        		AlbumGridItemView child = (AlbumGridItemView) getChildAt(i + ADDED_VIEW_NUM);
        		child.setInfo(info);
        		child.setThumbnail(info.bmp);
        		child.setUserIcon(getUserIcon(info.userID));
        	}
        	
        	for(int i = n; i < newNum; i++) {
        	    AlbumGridItemView.AlbumGridItemInfo info = mItemInfos.get(i);
        	    AlbumGridItemView child = new AlbumGridItemView(getContext());
        	    child.setOnShowAlbumListener(mOnShowAlbumListener);
        	    child.setInfo(info);
        	    child.setThumbnail(info.bmp);
        	    child.setUserIcon(getUserIcon(info.userID));
                AlbumGridView.LayoutParams lp = new AlbumGridView.LayoutParams(i);
                addView(child, -1, lp);        		
        	}
        	
        	// Resetting the range makes the layout pass requested next reload thumbnails and
        	// avatars for the new content.
        	mStartIndex = mEndIndex = -1;
        	requestLayout();
    	}
    }
            
    /**
     * Appends cards without checking for duplicate album IDs; each new view's layout index
     * continues from the current count, so with 12 existing items the first new card gets index
     * 12.
     */
    public void addAlbumList(List<SNSAlbumSimpleInfo> albumList) {
    	if (albumList == null) {
    		return;
    	}
    	
		List<AlbumGridItemView.AlbumGridItemInfo> dst = new ArrayList<AlbumGridItemView.AlbumGridItemInfo>();
		for(int i = 0; i < albumList.size(); i++) {
			SNSAlbumSimpleInfo info = albumList.get(i);
			AlbumGridItemView.AlbumGridItemInfo dstInfo = new AlbumGridItemView.AlbumGridItemInfo(info, mThumbnailSize);
			dst.add(dstInfo);
		}
    	int n = mItemInfos.size();
        for (int i = 0; i < dst.size(); i++) {
            AlbumGridItemView.AlbumGridItemInfo info = dst.get(i);
            AlbumGridItemView child = new AlbumGridItemView(getContext());
            child.setOnShowAlbumListener(mOnShowAlbumListener);
            child.setInfo(info);
    	    child.setUserIcon(getUserIcon(info.userID));
            AlbumGridView.LayoutParams lp = new AlbumGridView.LayoutParams(i + n);
            addView(child, -1, lp);
            mItemInfos.add(info);
        }
        
        if (mShowNoWhipsEnable && mItemInfos.size() <= 0) {
			mNoWhipsView.setVisibility(View.VISIBLE);
		} else {
			mNoWhipsView.setVisibility(View.GONE);
		}
        
        mStartIndex = mEndIndex = -1;
        requestLayout();
    }
    
    /**
     * Removes the first card with the given ID, then renumbers later cards and cache keys so
     * positions stay contiguous; an unknown ID leaves the list unchanged but still requests a
     * layout.
     */
    public void deleteAlbum(int albumID) {
    	if (mItemInfos != null) {
    		int index;
			for(index = 0; index < mItemInfos.size(); index++) {
				if (mItemInfos.get(index).albumID == albumID) {
					mItemInfos.remove(index);
					removeViewsInLayout(index + ADDED_VIEW_NUM, 1);
					shiftCacheAfterDelete(index);
					break;
				}
			}
    		// Each later child's index drops by one and its id is rebuilt at the next measure;
    		// when nothing was removed, index equals the list size and this loop does not run.
    		for(int i = index; i < mItemInfos.size(); i++) {
    			AlbumGridItemView child = (AlbumGridItemView) getChildAt(i + ADDED_VIEW_NUM);
    			AlbumGridView.LayoutParams lp = (AlbumGridView.LayoutParams) child.getLayoutParams();
    			lp.index--;
    			lp.regenerateId = true;
    		}
            if (mShowNoWhipsEnable && mItemInfos.size() <= 0) {
    			mNoWhipsView.setVisibility(View.VISIBLE);
    		} else {
    			mNoWhipsView.setVisibility(View.GONE);
    		}
            mStartIndex = mEndIndex = -1;
            requestLayout();
    	}
    }
    
    /**
     * Rebuilds mCache with keys above the deleted position moved down by one and the deleted key
     * dropped; keys {3, 4, 5, 6} with pos 4 become {3, 4, 5}, where 4 and 5 now hold the old
     * entries 5 and 6.
     */
    private void shiftCacheAfterDelete(int pos) {
    	HashMap<Integer, AlbumGridItemView.AlbumGridItemInfo> old = new HashMap<Integer, AlbumGridItemView.AlbumGridItemInfo>(mCache);
    	mCache.clear();
    	for(int key: old.keySet()) {
    		if (key < pos) {
    			mCache.put(key, old.get(key));
    		} else if (key > pos) {
    			mCache.put(key - 1, old.get(key));
    		}
    	}
    }
    
    /**
     * Scrolls the view so that the child gaining focus is brought on screen.
     */
    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        if (child != null) {
            final Rect r = new Rect();
            child.getDrawingRect(r);
            requestRectangleOnScreen(r);
        }
    }

    /**
     * Setting mTouchY and mSmoothingTime to the new offset stops computeScroll's smoothing from
     * pulling the view back toward an older drag target.
     */
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        mTouchY = y;
        mSmoothingTime = System.nanoTime() / NANOTIME_DIV;
    }
    
    /**
     * Advances either the OverScroller animation or the drag smoothing and writes the result
     * straight into the scroll field; calling scrollTo instead would reset mTouchY to each
     * intermediate offset and stop the easing.
     */
    @Override
    public void computeScroll() {
        // the scroller's x axis carries the vertical scroll offset
        if (mScroller.computeScrollOffset()) {
            mSmoothingTime = System.nanoTime() / NANOTIME_DIV;
            mTouchY = mScroller.getCurrX();
            try {
				mScrollYField.setInt(this, mScroller.getCurrX());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
            postInvalidate();
            onScroll();
        } else if (mTouchState == TOUCH_STATE_SCROLLING) {
            final float now = System.nanoTime() / NANOTIME_DIV;
            // Each frame moves a fraction e of the remaining gap: with 16 ms between frames e is
            // 0.75, so a 100 px gap shrinks to 25 px; invalidation repeats until the gap is within
            // one pixel.
            final float e = (float) Math.exp((now - mSmoothingTime) / SMOOTHING_CONSTANT);
            final float dy = mTouchY - getScrollY();
            final int scrollY = getScrollY() + (int) (dy * e);
            try {
				mScrollYField.setInt(this, scrollY);
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			}
            mSmoothingTime = now;
            if (dy > 1 || dy < -1) {
                postInvalidate();
            }
            onScroll();
        } else if (mScrolling) {
        	// Once neither the scroller nor the drag smoothing is active, a pending scroll
        	// finishes exactly once, because onScrollEnd clears mScrolling.
        	onScrollEnd();
        }
    }
    
    /**
     * Applies any pending scroller position as soon as the view is attached.
     */
    @Override
    protected void onAttachedToWindow() {
		super.onAttachedToWindow();		
		computeScroll();
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
    /**
     * Takes the gesture from the cards once a vertical move passes the touch slop, after which
     * every ACTION_MOVE is intercepted at once; a press that arrives during a running fling is
     * intercepted immediately, because the touch state starts as scrolling.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getChildCount() <= 0) {
            return false;
        }
        final int action = ev.getAction();
        if ((action == MotionEvent.ACTION_MOVE)
                && (mTouchState != TOUCH_STATE_REST)) {
            return true;
        }

        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        if (mVelocityTracker != null) {
            mVelocityTracker.addMovement(ev);
        }
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN: {
            final float x = ev.getX();
            final float y = ev.getY();
            mLastMotionX = x;
            mLastMotionY = y;
            mActivePointerId = ev.getPointerId(0);
            mAllowLongPress = true;
            mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST
                    : TOUCH_STATE_SCROLLING;
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            final int activePointerIndex = ev
                    .findPointerIndex(mActivePointerId);
            final float x = ev.getX(activePointerIndex);
            final float y = ev.getY(activePointerIndex);
            final int xDiff = (int) Math.abs(x - mLastMotionX);
            final int yDiff = (int) Math.abs(y - mLastMotionY);
            final int touchSlop = mTouchSlop;
            boolean xMoved = xDiff > touchSlop;
            boolean yMoved = yDiff > touchSlop;
            if (xMoved || yMoved) {
                if (yMoved) {
                    mTouchState = TOUCH_STATE_SCROLLING;
                    mLastMotionY = y;
                    mTouchY = getScrollY();
                    mSmoothingTime = System.nanoTime() / NANOTIME_DIV;
                    onScrollStart();
                }
                if (mAllowLongPress) {
                    mAllowLongPress = false;
                    cancelLongPress();
                }
            }
            break;
        }

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            mTouchState = TOUCH_STATE_REST;
            mActivePointerId = INVALID_POINTER;
            mAllowLongPress = false;

            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }

            onScrollEnd();
            break;
        case MotionEvent.ACTION_POINTER_UP:
            onSecondaryPointerUp(ev);
            break;
        }

        return mTouchState != TOUCH_STATE_REST;
    }
    
    /**
     * When the tracked pointer lifts, tracking switches to the other of the first two pointers and
     * the velocity history is cleared, so the new pointer's position does not register as a jump.
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == mActivePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mLastMotionX = ev.getX(newPointerIndex);
            mLastMotionY = ev.getY(newPointerIndex);
            mActivePointerId = ev.getPointerId(newPointerIndex);
            if (mVelocityTracker != null) {
                mVelocityTracker.clear();
            }
        }
    }
    
    /**
     * Drives dragging through mTouchY, which computeScroll eases toward, and on release chooses
     * between a fling, a settle back into range, or starting a refresh or load-more; every
     * finished gesture restarts the idle timer.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() <= 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
        mVelocityTracker.addMovement(ev);
        final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			stopTimer();
			// Remember where the motion event started
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = ev.getX();
			mLastMotionY = ev.getY();
			mActivePointerId = ev.getPointerId(0);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				final int pointerIndex = ev
						.findPointerIndex(mActivePointerId);
				final float y = ev.getY(pointerIndex);
				final float deltaY = mLastMotionY - y;
				mLastMotionY = y;
				// A negative deltaY means the finger moves down and the content scrolls toward the
				// top. mTouchY may go at most one view height above 0: with height 800, mTouchY
				// -790 and deltaY -30, the step is limited to -10.
				if (deltaY < 0) {
					awakenScrollBars();
					if (mTouchY + getHeight() > 0.0f) {
						mTouchY += Math.max(-(mTouchY + getHeight()),
								deltaY);
						mSmoothingTime = System.nanoTime() / NANOTIME_DIV;
						invalidate();
					}
				} else if (deltaY > 0) {
					awakenScrollBars();
					// Mirror limit at the bottom: mTouchY may exceed mMaxScrollY by at most one
					// view height.
					final float bottom = mMaxScrollY - mTouchY;
					if (bottom + getHeight() > 0.0f) {
						mTouchY += Math.min(bottom + getHeight(), deltaY);
						mSmoothingTime = System.nanoTime() / NANOTIME_DIV;
						invalidate();
					}
					if(mOnHideSearchViewListner!=null)
						mOnHideSearchViewListner.OnHideSearchView();
				} else {
					awakenScrollBars();
				}
			} else {
				final int pointerIndex = ev
						.findPointerIndex(mActivePointerId);
				final float x = ev.getX(pointerIndex);
				final float y = ev.getY(pointerIndex);
				final int xDiff = (int) Math.abs(x - mLastMotionX);
				final int yDiff = (int) Math.abs(y - mLastMotionY);

				final int touchSlop = mTouchSlop;
				boolean xMoved = xDiff > touchSlop;
				boolean yMoved = yDiff > touchSlop;

				if (xMoved || yMoved) {

					if (yMoved) {
						// Scroll if the user moved far enough along the Y axis
						mTouchState = TOUCH_STATE_SCROLLING;
						mLastMotionY = y;
						mTouchY = getScrollY();
						mSmoothingTime = System.nanoTime() / NANOTIME_DIV;
						onScrollStart();
					}
					// Either way, cancel any pending longpress
					if (mAllowLongPress) {
						mAllowLongPress = false;
						// Try canceling the long press. It could also have
						// been scheduled
						// by a distant descendant, so use the mAllowLongPress
						// flag to block
						// everything
						cancelLongPress();
					}
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			mActivePointerId = INVALID_POINTER;
			// A cancelled gesture snaps any overscroll straight back to the nearest edge, without
			// animation.
			try {
				if (getScrollY() < 0) {
					mScrollYField.setInt(this, 0);
					onScroll();
				} else if (getScrollY() > mMaxScrollY) {
					mScrollYField.setInt(this, mMaxScrollY);
					onScroll();
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}			
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			onScrollEnd();
			startTimer();
			break;
		case MotionEvent.ACTION_UP:
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				final VelocityTracker velocityTracker = mVelocityTracker;
				velocityTracker.computeCurrentVelocity(1000,
						mMaximumVelocity);

				int velocityY = (int) velocityTracker
						.getYVelocity(mActivePointerId);
				// A positive velocity is a downward finger swipe, so the fling runs with
				// -velocityY; a fling starts only while mTouchY is inside the scroll range, so a
				// release in overscroll falls through to the settle logic below.
				if (velocityY > SNAP_VELOCITY && mTouchY > 0
						&& mTouchY <= mMaxScrollY) {
					mScroller.fling(getScrollY(), 0, -velocityY, 0, 0,
							mMaxScrollY, 0, 0);
					if (!awakenScrollBars(Math.abs(mMaxScrollY))) {
						invalidate();
					}
				} else if (velocityY < -SNAP_VELOCITY && mTouchY >= 0
						&& mTouchY < mMaxScrollY) {
					mScroller.fling(getScrollY(), 0, -velocityY, 0, 0,
							mMaxScrollY, 0, 0);
					if (!awakenScrollBars(Math.abs(mMaxScrollY))) {
						invalidate();
					}
				} else {
					int over = 0;
					if (getScrollY() < 0) {
						if(mOnShowSearchViewListner!=null)
							mOnShowSearchViewListner.OnShowSearchView();
						// With a 100 px bar and scrollY -160, over is 160; if refresh() accepts,
						// over drops to 60, so the settle stops at -100 and keeps the bar showing
						// during the refresh.
						over = 0 - getScrollY();
						if (over >= mRefreshBarHeight
								&& mState == RELEASE_TO_REFRESH) {
							// refresh
							if (refresh()) {
								over -= mRefreshBarHeight;
							}
						} else if (mState == REFRESHING) {
							// A pull made while already refreshing settles at the bar height, or
							// stays where it is if the pull was shorter than the bar.
							if (over >= mRefreshBarHeight) {
								over -= mRefreshBarHeight;
							} else {
								over = 0;
							}
						} else {
							if (mState == RELEASE_TO_REFRESH
									|| mState == DROP_TO_REFRESH) {
								mState = NONE;
							}
							mRefreshImage.clearAnimation();
						}
					} else if (getScrollY() > mMaxScrollY) {
						// over is negative here; adding the bar height leaves the footer visible
						// at mMaxScrollY plus the bar height while loading.
						over = mMaxScrollY - getScrollY();
						if (Math.abs(over) >= mRefreshBarHeight
								&& mState == RELEASE_TO_LOAD) {
							// load more
							if (loadMore()) {
								over += mRefreshBarHeight;
							}
						} else if (mState == LOADING) {
							if (Math.abs(over) >= mRefreshBarHeight) {
								over += mRefreshBarHeight;
							} else {
								over = 0;
							}
						} else {
							if (mState == RELEASE_TO_LOAD
									|| mState == PULL_TO_LOAD) {
								mState = NONE;
							}
							mLoadMoreImage.clearAnimation();
						}
					}
					if (over != 0) {
						// Settle time grows with distance: 250 ms plus 1 ms per pixel.
						int time = Math.abs(over) + 250;
						awakenScrollBars(time);
						mScroller
								.startScroll(getScrollY(), 0, over, 0,
										time);
						invalidate();
					} else {
						onScrollEnd();
					}
				}

				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
			}
			mTouchState = TOUCH_STATE_REST;
			mActivePointerId = INVALID_POINTER;
			startTimer(); 
			break;
		case MotionEvent.ACTION_POINTER_UP:
			onSecondaryPointerUp(ev);
			startTimer();
			break;
        }
        return true;
    }
    
    /**
     * Requires bounded width and height. The two bars get the full width and the bar height, the
     * overlay gets the whole view, and each card gets the column width with an unspecified height
     * so it can choose its own.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        View view;

        if (widthSpecMode == MeasureSpec.UNSPECIFIED
                || heightSpecMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException("HorGridList cannot have UNSPECIFIED dimensions");
        }

        int numChildren;
        int childWidthMeasureSpec, childheightMeasureSpec;

        final int availableWidth = widthSpecSize - mLeftPadding - mRightPadding;

        int l = mLeftPadding;
        int h = mHorizontalSpacing;
        int n = mColumns;
        {
        	int w = availableWidth - (n - 1) * h;
        	mColumnWidth = w / n;
        	if (mColumnWidth < 20) {
        		mColumnWidth = 20;
        	}
        	// Example: 1080 px wide, no padding, 10 px spacing and 3 columns give w 1060 and a
        	// column width of 353 with 1 pixel left over; columns up to diff are spaced one pixel
        	// wider, giving x positions 0, 364 and 727.
        	if (w > mColumnWidth * n) {
        		// spread the leftover pixels over the first columns
        		int diff = w - mColumnWidth * n;
        		for(int i = 0; i <= diff; i++) {
        			mColumnPos[i] = (mColumnWidth + h + 1) * i + l;
        		}
        		for(int i = diff + 1; i < n; i++) {
        			mColumnPos[i] = mColumnPos[i - 1] + (mColumnWidth + h);
        		}
        		
        	}
        	else {
            	for(int i = 0; i < n; i++) {
            		mColumnPos[i] = (mColumnWidth + h) * i + l;
            	}        		
        	}
        }
        
        numChildren = getChildCount();
        
        for (int i = 0; i < 2; i++) {
            view = getChildAt(i);

            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            lp.width = widthSpecSize;
            lp.height = mRefreshBarHeight;
            if (lp.regenerateId) {
                // The id packs the low byte of this view's id above the low 16 bits of the layout
                // index; an id of 0x12 and index 7 give 0x120007.
                view.setId(((getId() & 0xFF) << 16) | (lp.index & 0xFFFF));
                lp.regenerateId = false;
            }

            childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.width,
                    MeasureSpec.EXACTLY);
            childheightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height,
                    MeasureSpec.EXACTLY);
            view.measure(childWidthMeasureSpec, childheightMeasureSpec);
        }
        
        view = getChildAt(2);
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        lp.width = widthSpecSize;
        lp.height = heightSpecSize;
        if (lp.regenerateId) {
            view.setId(((getId() & 0xFF) << 16) | (lp.index & 0xFFFF));
            lp.regenerateId = false;
        }
        childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.width,
                MeasureSpec.EXACTLY);
        childheightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height,
                        MeasureSpec.EXACTLY);
        view.measure(childWidthMeasureSpec, childheightMeasureSpec);
        
        for (int i = ADDED_VIEW_NUM; i < numChildren; i++) {
        	view = getChildAt(i);
            AlbumGridView.LayoutParams itemLp = (AlbumGridView.LayoutParams) view
                    .getLayoutParams();

            itemLp.setup(mColumnWidth);

            if (itemLp.regenerateId) {
                view.setId(((getId() & 0xFF) << 16) | (itemLp.index & 0xFFFF));
                itemLp.regenerateId = false;
            }

            childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(itemLp.width,
                    MeasureSpec.EXACTLY);
            childheightMeasureSpec = MeasureSpec.makeMeasureSpec(itemLp.height,
                    MeasureSpec.UNSPECIFIED);
            view.measure(childWidthMeasureSpec, childheightMeasureSpec);
        }        
        
        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }
    
    
    /**
     * Places the refresh bar just above offset 0, then each visible card under the currently
     * shortest column, recording its rectangle in mChildPos. The load-more bar goes below the
     * tallest column or at the view's bottom edge, whichever is lower, and the visible range is
     * then refreshed.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childLeft;
        int childTop;
        int childRight;
        int childBottom;
        View child;

        for (int i = 0; i < mColumns; i++) {
        	List<ChildPos> list = mChildPos.get(i);
        	list.clear();
        }

        child = getChildAt(0);
        if (child.getVisibility() != GONE) {
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.layout(0, -lp.height, lp.width, 0);
        }
        
        for (int i = ADDED_VIEW_NUM; i < getChildCount(); i++) {
            child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();

                int col = getShortestColumn();
                
                List<ChildPos> list = mChildPos.get(col);
                
                int size = list.size();
                childLeft = mColumnPos[col];
                // A column's first card starts at the top padding, and each later card starts one
                // vertical spacing below the previous one.
                childTop = size > 0 ? list.get(size - 1).bottom + mVerticalSpacing : mTopPadding;
                
                childRight = childLeft + lp.width;
                childBottom = childTop + child.getMeasuredHeight();

                child.layout(childLeft, childTop, childRight, childBottom);

                ChildPos cp = new ChildPos();
                cp.index = lp.index;
                cp.left = childLeft;
                cp.top = childTop;
                cp.right = childRight;
                cp.bottom = childTop + child.getMeasuredHeight();
                list.add(cp);
            }
        }

        int col = getLongestColumn();
        
        List<ChildPos> list = mChildPos.get(col);
        int y = list.size() > 0 ? list.get(list.size() - 1).bottom : 0;
        // Example: a tallest column ending at 3000, a bottom padding of 20 and a height of 800
        // give mMaxScrollY 2220; content shorter than the view clamps it to 0.
        mMaxScrollY = mBottomPadding + y - (bottom - top);
        if (mMaxScrollY < 0) {
        	mMaxScrollY = 0;
        }
           
        child = getChildAt(1);
        if (child.getVisibility() != GONE) {
        	// With little content the footer is pushed down so that it still sits just below the
        	// visible area.
        	if (mBottomPadding + y < bottom - top) {
        		y = bottom - top - mBottomPadding;
        	}
        	y += mBottomPadding;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.layout(0, y, lp.width, y + lp.height);
        }        
        
        child = getChildAt(2);
        if (child.getVisibility() != GONE) {
            LayoutParams lp = (LayoutParams) child.getLayoutParams(); 
            child.layout(0, 0, lp.width, lp.height);
        }
        // onScroll lets the bar state follow a mMaxScrollY that this layout may have changed.
        onScroll();
        // compute visible first item position.        
        computeVisiblePosition();
        setVisibleItems(mFirstPosition, mFirstPosition + getVisibleChildCount());
    }
    
    @Override
    protected int computeHorizontalScrollRange() {
    	return getWidth();
    }
    
    /**
     * The range is the content height, so the scrollbar thumb reflects the offset within [0,
     * mMaxScrollY].
     */
    @Override
    protected int computeVerticalScrollRange() {
    	return mMaxScrollY + getHeight();
    }
    
    /**
     * Enables or disables the drawing cache of every child and rebuilds it.
     *
     * @param enabled True if children should be drawn with their cache enabled
     */
    @Override
    protected void setChildrenDrawingCacheEnabled(boolean enabled) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View view = getChildAt(i);
            view.setDrawingCacheEnabled(enabled);

            // Update the drawing caches
            view.buildDrawingCache(true);
        }
    }

    @Override
    protected void setChildrenDrawnWithCacheEnabled(boolean enabled) {
        super.setChildrenDrawnWithCacheEnabled(enabled);
    }
    
    /**
     * Layout parameters of the children. When a child view is measured, its
     * id is set to {@code (getId() & 0xff) << 16 | index & 0xffff} if
     * {@link #regenerateId} is set.
     *
     * @see #regenerateId
     * @see #index
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        /**
         * Specifies the index of this view in its container. Changing this
         * value requires a layout pass.
         */
        @ViewDebug.ExportedProperty
        public int index;

        @ViewDebug.ExportedProperty
        int x;

        @ViewDebug.ExportedProperty
        int y;

        /**
         * Whether a new id should be assigned to this view.
         */
        boolean regenerateId;

        /**
         * Creates a new set of layout parameters.
         *
         * @param index The index of this view in its container. Changing this
         *        parameter changes the layout pass.
         */
        public LayoutParams(int index) {
            super(FILL_PARENT, WRAP_CONTENT);
            this.index = index;
        }

        /**
         * {@inheritDoc}
         */
        public LayoutParams(Context c, AttributeSet attrs) {
              super(c, attrs);
        }

        /**
         * {@inheritDoc}
         */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        /**
         * Only the width is set; the card's height comes from the child's own measurement.
         */
        public void setup(int cellWidth) {
        	this.width = cellWidth;
        }
    }
    
    private void onScrollStart() {
        mScrolling = true;
    }

    /**
     * Updates the pull-bar state from the offset and notifies the listener; while refreshing or
     * loading, the state is left alone. With a 100 px bar, scrollY -150 enters RELEASE_TO_REFRESH
     * and flips the arrow, and returning to -50 goes back to DROP_TO_REFRESH with the reverse
     * rotation.
     */
    private void onScroll() {
    	if (mState != REFRESHING && mState != LOADING) {
	    	int scrollY = getScrollY();
			if (scrollY < 0) {
				if (mRefreshEnable) {
					if (scrollY < -mRefreshBarHeight) {
						if (mState != RELEASE_TO_REFRESH) {
							mState = RELEASE_TO_REFRESH;
							mRefreshImage.clearAnimation();
							mRefreshImage.startAnimation(mRotateAnimation);
							mRefreshTitle.setText(R.string.release_refresh);
						}
					} else {
						if (mState == RELEASE_TO_REFRESH) {
							mState = DROP_TO_REFRESH;
							mRefreshImage.clearAnimation();
							mRefreshImage
									.startAnimation(mReverseRotateAnimation);
							mRefreshTitle.setText(R.string.drop_refresh);
						}
					}
				}
			} else if (scrollY > mMaxScrollY) {
				if (mLoadMoreEnable) {
					// Release-to-load needs the offset more than one bar height past mMaxScrollY,
					// so mMaxScrollY 2220 and a 100 px bar require scrollY above 2320.
					if (scrollY - mRefreshBarHeight > mMaxScrollY) {
						if (mState != RELEASE_TO_LOAD) {
							mState = RELEASE_TO_LOAD;
							mLoadMoreImage.clearAnimation();
							mLoadMoreImage.startAnimation(mRotateAnimation);
							mLoadMoreTitle.setText(R.string.release_load_more);
						}
					} else {
						if (mState == RELEASE_TO_LOAD) {
							mState = PULL_TO_LOAD;
							mLoadMoreImage.clearAnimation();
							mLoadMoreImage
									.startAnimation(mReverseRotateAnimation);
							mLoadMoreTitle.setText(R.string.pull_load_more);
						}
					}
				}
			}
    	}
        if (mListener != null) {
        	mListener.onScroll(getScrollX(), getScrollY());
        }
    }

    /**
     * Clears the scrolling flag before asking for the visible range, since setVisibleItems ignores
     * calls while the flag is set.
     */
    private void onScrollEnd() {
        mScrolling = false;
        computeVisiblePosition();
        setVisibleItems(mFirstPosition, mFirstPosition + getVisibleChildCount());
    }
        
	/**
	 * Asks the listener to refresh; on acceptance the load-more bar is hidden and the state
	 * becomes REFRESHING, which blocks onScroll's state changes until finishRefresh. A refusal
	 * resets the state unless a load-more is running.
	 */
	private boolean refresh() {
		if (!mRefreshEnable) {
			return false;
		}
		stopTimer();
		boolean b = false;
		if (mListener != null) {
			b = mListener.onRefresh(this);
		}
		if (b) {
			mLoadMoreView.setVisibility(GONE);
			mRefreshProgress.setVisibility(View.VISIBLE);
			mRefreshImage.setVisibility(GONE);
			mState = REFRESHING;
			mRefreshTitle.setText(R.string.do_refresh);
		} else {
			if (mState != LOADING) {
				mState = NONE;
			}
			mRefreshTitle.setText(R.string.drop_refresh);
		}
		mRefreshImage.clearAnimation();
		return b;
	}

	/**
	 * Mirror of refresh for the bottom bar: an accepted request sets LOADING, and a refusal keeps
	 * REFRESHING if a refresh is running.
	 */
	private boolean loadMore() {
		if (!mLoadMoreEnable) {
			return false;
		}
		boolean b = false;
		if (mListener != null) {
			b = mListener.onMore(this);
		}
		if (b) {
			mRefreshView.setVisibility(GONE);
			mLoadMoreProgress.setVisibility(View.VISIBLE);
			mLoadMoreImage.setVisibility(GONE);
			mState = LOADING;
			mLoadMoreTitle.setText(R.string.do_load_more);
		} else {
			if (mState != REFRESHING) {
				mState = NONE;
			}
			mLoadMoreTitle.setText(R.string.pull_load_more);
		}
		mLoadMoreImage.clearAnimation();
		return b;
	}
    
	/**
	 * Shows the refresh bar from code without a pull: the offset animates from 0 to minus the bar
	 * height over the scroller's default duration, whatever the current offset is.
	 */
	public void startRefresh() {
		stopTimer();
		mLoadMoreView.setVisibility(GONE);
		mRefreshProgress.setVisibility(View.VISIBLE);
		mRefreshImage.setVisibility(GONE);
		mState = REFRESHING;
		mRefreshImage.clearAnimation();
		mRefreshTitle.setText(R.string.do_refresh);
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
		mScroller.startScroll(0, 0, 0 - mRefreshBarHeight, 0);
		mScrolling = true;
		invalidate();
	}
	
    /**
     * Does nothing unless refreshing; otherwise it restores the bars, animates the offset back to
     * 0 and restarts the idle timer.
     */
    public void finishRefresh() {
    	if (mState == REFRESHING) {
    		if (mLoadMoreEnable) {
    			mLoadMoreView.setVisibility(View.VISIBLE);
    		}
    		mRefreshProgress.setVisibility(View.GONE);
    		mRefreshImage.setVisibility(View.VISIBLE);
    		mState = NONE;
    		mRefreshImage.clearAnimation();
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
    		mScroller.startScroll(getScrollY(), 0, -getScrollY(), 0);
    		mScrolling = true;
    		invalidate();
    		startTimer();
    	}
    }
    
    /**
     * Scrolls back only while the offset is still past mMaxScrollY; if a layout with new cards has
     * already raised mMaxScrollY above the offset, the view stays where it is.
     */
    public void finishLoadMore() {
    	if (mState == LOADING) {
    		if (mRefreshEnable) {
    			mRefreshView.setVisibility(View.VISIBLE);
    		}
    		mLoadMoreProgress.setVisibility(View.GONE);
    		mLoadMoreImage.setVisibility(View.VISIBLE);
    		mState = NONE;
    		mLoadMoreImage.clearAnimation();
    		if (getScrollY() > mMaxScrollY) {
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
        		mScroller.startScroll(getScrollY(), 0, (mMaxScrollY) - getScrollY(), 0);    			
        		mScrolling = true;
    		}
    		invalidate();
    	}
    }
        
    /**
     * Turns on drawing from the cache and rebuilds every child's cache; clearChildrenCache only
     * stops drawing from it.
     */
    private void enableChildrenCache() {
    	setChildrenDrawnWithCacheEnabled(true);
    	setChildrenDrawingCacheEnabled(true);
    }
    
    private void clearChildrenCache() {
        setChildrenDrawnWithCacheEnabled(false);       
    }
       
    /**
     * Loads thumbnails and avatars for the half-open range [startIndex, endIndex); it is skipped
     * while scrolling or paused, and when the range equals the last one.
     */
    private void setVisibleItems(int startIndex, int endIndex) {
    	
    	if (mScrolling || mPause) {
    		return;
    	}
    	if (startIndex == mStartIndex && endIndex == mEndIndex) {
    		return;
    	}
    	mStartIndex = startIndex;
    	mEndIndex = endIndex;
    	
    	startLoading();
    	
		syncIconCache(mStartIndex, mEndIndex);		
    }
    
    /**
     * Cancelling stale requests first frees cache slots before continueLoading asks for the new
     * range.
     */
    private void startLoading() {
    	clearLoaderQueue();
    	continueLoading();
    }
    
    /**
     * Pending requests are cancelled and their cache slots released; an entry whose cancel fails
     * stays in the loading state.
     */
    private void clearLoaderQueue() {
    	ArrayList<Integer> list = new ArrayList<Integer>(mCacheNum);
    	for(int key: mCache.keySet()) {
    		AlbumGridItemView.AlbumGridItemInfo info = mCache.get(key);
    		// cancel loader queue only for loading state.
    		if (info.state == 1) {
    			if (mLoadHelper.cancel(info.filename)) {
					list.add(key);
    				info.state = 0;
    			}
    			continue;
    		}
    		// allow a failed load to be retried
    		if (info.state == 3) {
    			info.state = 0;
    		}
    	}
    	for(int i = 0; i < list.size(); i++) {
    		mCache.remove(list.get(i));
    	}
    }
    
    /**
     * Requests the visible range first, then spreads the remaining cache budget evenly before and
     * after it, stepping outward. With mCacheNum 20 and visible [5, 11), d is 7, so positions 11
     * to 17 and 4 down to 0 are requested; negative positions and those past the end are skipped.
     */
    private void continueLoading() {
    	int d;
    	int i, j;
    	int size;
    	
    	for(i = mStartIndex; i < mEndIndex; i++) {
    		loadOne(i);
    	}
    	
    	size = mItemInfos.size();    	    	
    	d = (mCacheNum - (mEndIndex - mStartIndex)) / 2;
    	for(i = 1; i <= d; i++) {
    		j = mEndIndex - 1 + i;
    		int k = mStartIndex - i;
    		if (j < size) {
    			loadOne(j);
    		}
    		if (k >= 0) {
    			loadOne(k);
    		}
    	}
    }
    
    /**
     * Makes sure pos has a cache slot, then starts a download when its state is 0. State 1 marks a
     * request in flight, and states 2 and 3, set by loadThumbnailDone, mean a finished load with
     * or without a bitmap. No slot means the cache is full of loading or visible entries, and pos
     * is skipped.
     */
    private void loadOne(int pos) {
    	if (pos < 0 || pos >= mItemInfos.size()) {
    		return;
    	}
    	
		AlbumGridItemView.AlbumGridItemInfo info = mCache.get(pos);
		if (info == null) {
    		// reserve a slot in the cache, evicting a distant entry if full
    		info = getEmptyData(pos);
    		if (info != null) {
    			mCache.put(pos, info);
    		}
    		else {
    			return;
    		}
		}
    	
		if (info.state == 0) {
    		// pos is captured by value, so the callback reports the position that was current when
    		// the request was made.
    		final int finalPos = pos;
    		mLoadHelper.getPage(info.filename, info.thumbnailUrl, 
    				info.mThumbSize, false,
    				new PageLoadHelper.OnLoadedListener() {
    		public void onLoaded(int index, Bitmap bmp, boolean hasMore) {
				mLoadedHandler.post(new Runnable() {
					public void run() {
		    			loadThumbnailDone(finalPos, bmp);
					}
				});
    		}
    		});
    		info.state = 1;
		}    	
    }
    
    /**
     * Returns the item at pos while the cache has room. Otherwise it evicts the non-loading entry
     * farthest from the visible range, clearing that card's thumbnail and recycling the bitmap;
     * with visible [5, 11), keys 13 and 2 both have distance 3, and the first one met in the map
     * wins. Returns null when every entry is loading or visible.
     */
    private AlbumGridItemView.AlbumGridItemInfo getEmptyData(int pos) {
    	AlbumGridItemView.AlbumGridItemInfo info;
    	if (mCache.size() < mCacheNum) {
    		info = mItemInfos.get(pos);
    		return info;
    	}
    	
    	// evict the cached entry farthest from the visible range that is not loading
    	int index = -1;
    	int maxDistance = -1;
    	for(int key: mCache.keySet()) {
    		info = mCache.get(key);
    		if (info.state == 1) {
    			continue;
    		}
    		int distance = -1;
    		if (key >= mEndIndex) {
    			distance = key - mEndIndex + 1;
    		}
    		else if (key < mStartIndex) {
    			distance = mStartIndex - key;
    		}
    		else {
    			continue;
    		}
    		if (distance > maxDistance) {
    			maxDistance = distance;
    			index = key;
    		}
    	}
    	if (index != -1) {
    	    info = mCache.remove(index);
    	    int n = getChildCount();
    	    if (index + ADDED_VIEW_NUM < n && info.bmp != null) {
        	    View v = getChildAt(index + ADDED_VIEW_NUM);
        	    if (v instanceof AlbumGridItemView) {
        	        AlbumGridItemView picv = (AlbumGridItemView) v;
        	        picv.setThumbnail(null);
        	    }    	        
    	    }
            info.state = 0;
            if (info.bmp != null) {
            	info.bmp.recycle();
            	info.bmp = null;
            }
    		info = mItemInfos.get(pos);
    		return info;    		
    	}
    	
    	return null;
    }
    
    /**
     * Runs through mLoadedHandler. A position no longer in mCache was evicted or cleared in the
     * meantime, so the bitmap is recycled instead of shown; otherwise the result is stored on the
     * item and shown on its card, and loading continues to fill slots freed since the last range
     * change.
     */
    private void loadThumbnailDone(int pos, Bitmap bmp) {
    	AlbumGridItemView.AlbumGridItemInfo info = mCache.get(pos);
    	if (info == null) {
    		// disappear in cache, maybe destroy.
    		if (bmp != null) {
    			bmp.recycle();
    		}
    		return;
    	}
    	else {
    		// find index in items data.
    		AlbumGridItemView.AlbumGridItemInfo dstInfo = mItemInfos.get(pos);
    		if (bmp != null) {
    			dstInfo.bmp = bmp;
    			dstInfo.state = 2;
    		}
    		else {
    			dstInfo.bmp = bmp;
    			dstInfo.state = 3;
    		}
    		    		
    	    int n = getChildCount();
    	    if (pos + ADDED_VIEW_NUM < n) {
        	    View v = getChildAt(pos + ADDED_VIEW_NUM);
        	    if (v instanceof AlbumGridItemView) {
        	        AlbumGridItemView picv = (AlbumGridItemView) v;
        	        picv.setThumbnail(bmp);
        	    }    	    
    	    }
    	    
    	    continueLoading();
    	}
    }
    
	/**
	 * Adds a card view for pos and either starts its thumbnail download or shows a bitmap it
	 * already has; workerRun posts it, so the view is added on the handler's thread.
	 */
	private void addItemView(int pos, AlbumGridItemView child) {
		final AlbumGridItemView.AlbumGridItemInfo info = mItemInfos.get(pos);
		child.setOnShowAlbumListener(mOnShowAlbumListener);
		child.setInfo(info);
		LayoutParams lp = new AlbumGridView.LayoutParams(pos);
		addView(child, -1, lp);

		if (info.state == 0) {
			final int finalPos = pos;
			mLoadHelper.getPage(info.filename, info.thumbnailUrl,
					info.mThumbSize, false,
					new PageLoadHelper.OnLoadedListener() {
						public void onLoaded(int index, Bitmap bmp,
								boolean hasMore) {
							mLoadedHandler.post(new Runnable() {
								public void run() {
									loadThumbnailDone(finalPos, bmp);
								}
							});
						}
					});
			info.state = 1;
		} else {
			if (info.bmp != null) {
				child.setThumbnail(info.bmp);
			}
		}
	}
    	
	/**
	 * Starts a lower-priority thread that creates one card view per item and hands each view to
	 * addItemView through mHandler.
	 */
	private void startWorker() {
		mAbort = false;
		mWorkerThread = new Thread("AlbumGridView Worker") {
			public void run() {
				workerRun();
			}
		};
		mWorkerThread.setPriority(Thread.NORM_PRIORITY - 1);
		mWorkerThread.start();
	}

	/**
	 * Sets mAbort, waits for the worker thread to finish, then clears queued messages on mHandler.
	 */
	private void abortWorker() {
		if (mWorkerThread != null) {
			mAbort = true;
			try {
				mWorkerThread.join();
			} catch (InterruptedException e) {
				Log.e(TAG, "join interrupted");
			}
			mWorkerThread = null;
			mHandler.removeMessages(0);
		}
	}

	/**
	 * Posts one addItemView per item and a requestLayout after every 6, so cards appear in
	 * batches; the loop stops before the next item once mAbort is set.
	 */
	private void workerRun() {
		int n = 0;
		for (int i = 0; i < mItemInfos.size(); i++) {
			if (mAbort) {
				break;
			}
			final int index = i;
			final AlbumGridItemView child = new AlbumGridItemView(
					getContext());

			mHandler.post(new Runnable() {
				public void run() {
					addItemView(index, child);
				}
			});

			n++;
			if (n >= 6) {
				n = 0;
				mHandler.post(new Runnable() {
					public void run() {
						requestLayout();
					}
				});
			}
		}
	}
    
    /**
     * Restarts the idle countdown: any previous timer is cancelled, then onLongTimeIdle fires
     * after 60 s without a restart and every 60 s after that, on the Timer's own thread rather
     * than the UI thread.
     */
    public void startTimer(){
    	stopTimer();
        if(mTimer == null)
			mTimer = new Timer();
		
        if(mTimerTask == null) {
			mTimerTask = new TimerTask() {
				
				@Override
				public void run() {
					if(mOnLongTimeIdleListner!=null)
						mOnLongTimeIdleListner.onLongTimeIdle();
					
				}
			};
		}
        if ((mTimer != null) && (mTimerTask != null)) {
			mTimer.schedule(mTimerTask, 1000 * 60, 1000 * 60);
		}
    	
    }
     
    /**
     * A cancelled Timer or TimerTask cannot be scheduled again, so both are dropped here and
     * rebuilt by startTimer.
     */
    public void stopTimer(){
    	if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}

		if(mTimerTask != null){
			mTimerTask.cancel();
			mTimerTask = null;
		}
    }
    
    
    /**
     * Returns the cached avatar for the user, or null while it has not been loaded.
     */
    private Bitmap getUserIcon(int userID){
    	
    	Bitmap bmp = null;
    	if(mIconCache.containsKey(userID)){
    		bmp = mIconCache.get(userID);
    	}
			
		return bmp;
    }

    
    /**
     * Recycles each cached avatar whose user has no card in [visiblefirst, visiblelast), then
     * shows cached avatars on visible cards and requests the missing ones. A user with cards at
     * positions 2 and 8 keeps the icon while [5, 10) is visible, because IsIconVisible finds
     * position 8.
     */
    public void syncIconCache (int visiblefirst , int visiblelast){
    	    
        if (mItemInfos != null) {
            // recycle all icon which will not be shown
            for(int i = 0; i < visiblefirst; i++){
                int id = mItemInfos.get(i).userID;
                if(mIconCache.containsKey(id)){
                    if(!IsIconVisible(id , visiblefirst , visiblelast))
                    	recycleByUserId(id);
                }
            }

            for(int i = visiblelast; i < mItemInfos.size(); i++){
                int id = mItemInfos.get(i).userID;
                if(mIconCache.containsKey(id)){
                	if(!IsIconVisible(id , visiblefirst , visiblelast))
                		recycleByUserId(id);
                }
            }
            
            //load all icon which will be shown
            for(int i = visiblefirst; i < visiblelast; i++){
				if (i < mItemInfos.size()) {
					int id = mItemInfos.get(i).userID;
					if (!mIconCache.containsKey(id)) {
						loadUserIcon(mItemInfos.get(i));
					} else {
						Bitmap bitmap = mIconCache.get(id);
						int n = getChildCount();
						if (i + ADDED_VIEW_NUM < n) {
							View v = getChildAt(i + ADDED_VIEW_NUM);
							if (v instanceof AlbumGridItemView) {
								AlbumGridItemView picv = (AlbumGridItemView) v;
								picv.setUserIcon(bitmap);
							}
						}
					}
				}               
            }
        }
    }
    
    /**
     * Clears the avatar from every card of the user before recycling the bitmap, so no card is
     * left drawing a recycled bitmap.
     */
    private void recycleByUserId(int userId){
    	
        int n = getChildCount();
        for (int i = 0; i < mItemInfos.size(); i++) {
			AlbumGridItemView.AlbumGridItemInfo info = mItemInfos.get(i);
			if (info != null) {
				if (info.userID == userId) {
					if (i + ADDED_VIEW_NUM < n) {
						View v = getChildAt(i + ADDED_VIEW_NUM);
						if (v instanceof AlbumGridItemView) {
							AlbumGridItemView picv = (AlbumGridItemView) v;
							picv.setUserIcon(null);
						}
					}
				}
			}
		}

    	Bitmap bmp = mIconCache.get(userId);
    	if(bmp != null)
    		bmp.recycle();
    	
    	mIconCache.remove(userId);
    	    	
    }
            
    /**
     * Derives a cache file name from the icon URL, using Common.getSnsAvatarFilename for URLs
     * containing qlogo or sinaimg, and requests the download only once per file name while
     * mLoadCache holds it.
     */
    private void loadUserIcon(AlbumGridItemView.AlbumGridItemInfo info){
    	
    	if(info == null || info.iconUrl == null || info.iconUrl.equals(""))
    		return;
    	
    	String filename = null ;
    	boolean isSnsAvatar = false;
    	
		if(info.iconUrl.contains("qlogo") || info.iconUrl.contains("sinaimg")){
			isSnsAvatar = true;
		}
			
    	if(isSnsAvatar)
    		filename = Common.getSnsAvatarFilename(info.iconUrl);
    	else
    		filename = Common.getAvatarFilename(info.iconUrl);
    	
    	if(filename != null){
    		if(!mLoadCache.containsKey(filename)){   
    			
    			mLoadCache.put(filename, filename);
    			final String cacheKey = filename;
    			
    			mLoadHelper.loadBitmap(filename, info.iconUrl, new PageLoadHelper.OnLoadedListener() {
    	    		public void onLoaded(int index, final Bitmap bmp, boolean hasMore) {
    	    			mHandler.post(new Runnable() {
    	    				public void run() {
                                if (bmp != null) {
                                	// Avatars are scaled to 64 by 64 RGB_565, shown on the user's
                                	// cards and cached by user ID; the in-flight entry is removed
                                	// even when the download gave no bitmap, so a later sync can
                                	// retry.
                                	final Bitmap resizedBitmap = BitmapUtils.getResizeBitmap(bmp, 64, 64, Bitmap.Config.RGB_565);
	    	    				loadUserIconDone(info.userID ,resizedBitmap);
	    	    				mIconCache.put(info.userID ,resizedBitmap);	    	    				
                                }
    	    				mLoadCache.remove(cacheKey);
    	    				
    	    			}
    	    		});
    	    		}
    	    	});    			
    		}    			    	
    	}    	
    }
    
    /**
     * Linear scan of the range that ignores indices past the end of the list.
     */
    private boolean IsIconVisible(int id , int visiblefirst , int visiblelast){
    	
    	for(int j = visiblefirst; j < visiblelast; j++){
    		if(j < mItemInfos.size()){
	            int mid = mItemInfos.get(j).userID;
		        if(mid == id)
		        	return true;
    		}	        
		}
    	return false;
    }
    
    /**
     * Sets the avatar on every card of the user that already has a view.
     */
    private void loadUserIconDone(int userId, Bitmap bitmap){
    	
    	if (mItemInfos != null) {
			int n = getChildCount();
			for (int i = 0; i < mItemInfos.size(); i++) {
				AlbumGridItemView.AlbumGridItemInfo info = mItemInfos.get(i);
				if (info != null) {

					if (info.userID == userId) {
						if (i + ADDED_VIEW_NUM < n) {
							View v = getChildAt(i + ADDED_VIEW_NUM);
							if (v instanceof AlbumGridItemView) {
								AlbumGridItemView picv = (AlbumGridItemView) v;
								picv.setUserIcon(bitmap);
							}
						}

					}
				}
			}
		}
    }

}
