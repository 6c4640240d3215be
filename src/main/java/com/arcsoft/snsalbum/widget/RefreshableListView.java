/*
 * A ListView that adds a header bar for pull-down refresh and a footer bar for pull-up load-more,
 * driven by a small state machine in onTouchEvent. On each move the finger's distance from a
 * recorded start point is divided by PADDING_RATIO and compared with the bar height to step
 * between drag and release states. changeRefreshViewByState then updates the padding, arrow
 * animation, progress bar and title to match the state. On release a refresh or load starts and
 * the Listener is called; the caller must end it with onRefreshComplete or onLoadMoreComplete to
 * collapse the bars. onScroll and onScrollStateChanged keep the visible positions that decide
 * whether a drag starts at an edge, and dispatchDraw pads the footer down when the items don't
 * fill the view.
 */
package com.arcsoft.snsalbum.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.arcsoft.snsalbum.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 支持下拉刷新、上拉加载更多的ListView，滚动停止时通知回调。
 */
public class RefreshableListView extends ListView implements AbsListView.OnScrollListener {

    private static final String LOG_TAG = RefreshableListView.class.getSimpleName();

    /**
     * States of the drag machine: NONE has both bars collapsed, the DROP/RELEASE and PULL/RELEASE
     * pairs are drag stages, and REFRESHING or LOADING blocks all touch-driven changes until the
     * matching complete call.
     */
    private final static int NONE = 0;
    private final static int DROP_TO_REFRESH = 1;
    private final static int RELEASE_TO_REFRESH = 2;
    private final static int REFRESHING = 3;
    private final static int PULL_TO_LOAD = 4;
    private final static int RELEASE_TO_LOAD = 5;
    private final static int LOADING = 6;
    /**
     * Divides finger travel into bar padding, so the bar moves one pixel per three dragged; with a
     * 60 px bar the release threshold is reached after 180 px of drag.
     */
    private final static int PADDING_RATIO = 3;

    private Listener mListener;
    /**
     * When true, the next dispatchDraw recomputes the footer's top padding; it starts true, is set
     * again by onRefreshComplete and is cleared once the padding is applied.
     */
    private boolean mResetPadding = true;

    /*
     * 刷新时用到的UI
     */
    private View mRefreshView;
    private ImageView mRefreshArrow;
    private ProgressBar mRefreshProgressBar;
    private TextView mRefreshTitle; //下拉刷新标题
    private int mRefreshViewHeight; //topView的实际高度
    /**
     * Current header top padding: minus the bar height hides the bar above the list, and 0 shows
     * it fully.
     */
    private int mRefreshViewPaddingTop = 0; //topView距离顶部的距离
    private RotateAnimation mRotateAnimation;
    private RotateAnimation mReverseRotateAnimation;

    /*
     * 加载更多时用到的UI
     */
    private View mLoadMoreView;
    private ImageView mLoadMoreArrow;
    private ProgressBar mLoadMoreProgressBar;
    private TextView mLoadMoreTitle;
    /**
     * Top padding that pushes the footer down to the bottom of the view when the items are shorter
     * than the view; computed in dispatchDraw and reused by every footer padding call.
     */
    private int mLoadMoreViewPaddingTop = 0;

    private boolean mEnableLoadMore = true;
    private boolean mEnableRefresh = true;

    private boolean mPause = false;

    private int mState;
    /**
     * Set on entering a release state so that falling back to a drop or pull state plays the
     * reverse arrow rotation; cleared once used and on ACTION_UP.
     */
    private boolean isBack;
    /**
     * Adapter positions from onScroll, counting header and footer: first index 0 means the header
     * is at the top, and last index equal to total minus one means the footer is on screen.
     */
    private int mFirstItemIndex;
    private int mLastItemIndex;
    private int mTotleItemCount;
    private int mStartY;

    /**
     * Whether mStartY holds the start of the current gesture; cleared on ACTION_UP.
     */
    private boolean isRecored;

    /**
     * Gates all touch handling; stays false until setListener is called.
     */
    private boolean mRefreshable;

    public RefreshableListView(Context context) {
        super(context);
        init();
    }

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RefreshableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Builds both arrow animations and both bars. Both bars inflate the same layout; the header
     * starts with top padding of minus its height and the footer with bottom padding of minus that
     * height, so both start hidden.
     */
    private void init() {
        Context context = getContext();
        // The two rotations turn the arrow 180 degrees around its center and back; setFillAfter
        // keeps the final angle after each 250 ms run.
        mRotateAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setDuration(250);
        mRotateAnimation.setFillAfter(true);

        mReverseRotateAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mReverseRotateAnimation.setInterpolator(new LinearInterpolator());
        mReverseRotateAnimation.setDuration(250);
        mReverseRotateAnimation.setFillAfter(true);

        Resources res = context.getResources();
        mRefreshViewHeight = res.getDimensionPixelSize(R.dimen.refresh_bar_height);

        if (mEnableRefresh) {
            mRefreshView = LayoutInflater.from(context).inflate(
                    R.layout.album_details_refresh_bar, null);
            mRefreshProgressBar = (ProgressBar) mRefreshView
                    .findViewById(R.id.details_refresh_bar_progress);
            mRefreshArrow = (ImageView) mRefreshView.findViewById(R.id.details_refresh_bar_arrow);
            mRefreshTitle = (TextView) mRefreshView.findViewById(R.id.details_refresh_bar_title);
            setDropRefreshTitle();
            measureView(mRefreshView);
            mRefreshViewPaddingTop = mRefreshViewHeight * -1;
            mRefreshView.setPadding(0, mRefreshViewPaddingTop, 0, 0);
            mRefreshView.invalidate();
            // 刷新View放到ListView的第一项
            addHeaderView(mRefreshView, null, false);
        }

        if (mEnableLoadMore) {
            mLoadMoreView = LayoutInflater.from(context).inflate(
                    R.layout.album_details_refresh_bar, null);
            mLoadMoreProgressBar = (ProgressBar) mLoadMoreView
                    .findViewById(R.id.details_refresh_bar_progress);
            mLoadMoreArrow = (ImageView) mLoadMoreView
                    .findViewById(R.id.details_refresh_bar_arrow);
            mLoadMoreTitle = (TextView) mLoadMoreView
                    .findViewById(R.id.details_refresh_bar_title);
            mLoadMoreTitle.setText(R.string.pull_load_more);
            mLoadMoreArrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up));
            measureView(mLoadMoreView);
            mLoadMoreView.setPadding(0, mLoadMoreViewPaddingTop, 0, mRefreshViewHeight * -1);
            mLoadMoreView.invalidate();
            addFooterView(mLoadMoreView, null, false);
        }
        setOnScrollListener(this);

        mState = NONE;
        mRefreshable = false;

        // With the state NONE this collapses both bars and sets the idle arrows and titles.
        changeRefreshViewByState();
    }

    /**
     * Builds a two-line title: the drop prompt, then a date label with the current time. The span
     * starts at the prompt's length, so only the newline and date line are drawn at 80% size.
     */
    public void setDropRefreshTitle() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date curDate = new Date(System.currentTimeMillis());

        StringBuilder refreshTitle = new StringBuilder(
                getContext().getString(R.string.drop_refresh));
        int start = refreshTitle.length();
        refreshTitle.append("\n").append(getContext().getString(R.string.refresh_date))
                .append(formatter.format(curDate));
        SpannableString spanStr = new SpannableString(refreshTitle);
        spanStr.setSpan(new RelativeSizeSpan(0.8f), start, refreshTitle.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mRefreshTitle.setText(spanStr);
    }

    public void setReleaseRefreshTitle() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date curDate = new Date(System.currentTimeMillis());

        StringBuilder refreshTitle = new StringBuilder(getContext().getString(
                R.string.release_refresh));
        int start = refreshTitle.length();
        refreshTitle.append("\n").append(getContext().getString(R.string.refresh_date))
                .append(formatter.format(curDate));
        SpannableString spanStr = new SpannableString(refreshTitle);
        spanStr.setSpan(new RelativeSizeSpan(0.8f), start, refreshTitle.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mRefreshTitle.setText(spanStr);
    }

    /**
     * Shows the header in its refreshing state without any drag and without calling the listener.
     */
    public void startRefresh() {
        mState = REFRESHING;
        changeRefreshViewByState();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        mFirstItemIndex = firstVisibleItem;
        // Inclusive last visible position: first 5 with 8 visible gives 12.
        mLastItemIndex = firstVisibleItem + visibleItemCount - 1;
        mTotleItemCount = totalItemCount;
    }

    /**
     * Registering a listener also switches touch handling on.
     */
    public void setListener(Listener listener) {
        mListener = listener;
        mRefreshable = true;
    }

    public void enableLoadMore(boolean enableLoadMore) {
        mEnableLoadMore = enableLoadMore;
    }

    public void enableRefresh(boolean enableRefresh) {
        mEnableRefresh = enableRefresh;
    }

    /**
     * Besides collapsing the bars, asks the next draw to recompute the footer padding, since the
     * item count may have changed.
     */
    public void onRefreshComplete() {
        mState = NONE;
        mResetPadding = true;
        changeRefreshViewByState();
    }

    private void onRefresh() {
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    public void onLoadMoreComplete() {
        mState = NONE;
        changeRefreshViewByState();
    }

    private void onLoadMore() {
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mRefreshable) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A start point is recorded on press only when the header is at the top or the
                // footer is visible; otherwise the first move that reaches an edge records it.
                if ((mFirstItemIndex == 0 && mEnableRefresh) || (mLastItemIndex == (mTotleItemCount - 1) && mEnableLoadMore)) {
                    if (!isRecored) {
                        isRecored = true;
                        mStartY = (int) event.getY();//获取触摸点Y坐标作为起始y坐标
                    }
                }
                break;

            case MotionEvent.ACTION_UP:

                // On release a short drag just collapses, while a drag past the threshold starts a
                // refresh or a load and calls the listener. The three checks run in turn, but no
                // state one of them sets is matched by a later one.
                if (mState != REFRESHING && mState != LOADING) {
                    if (mState == DROP_TO_REFRESH || mState == PULL_TO_LOAD) {
                        mState = NONE;
                        changeRefreshViewByState();
                    }

                    if (mState == RELEASE_TO_REFRESH) {
                        mState = REFRESHING;
                        changeRefreshViewByState();
                        onRefresh();
                    }

                    if (mState == RELEASE_TO_LOAD) {
                        mState = LOADING;
                        changeRefreshViewByState();
                        onLoadMore();
                    }
                }

                isRecored = false;
                isBack = false;

                break;

            case MotionEvent.ACTION_MOVE:
                int tempY = (int) event.getY();

                // If the list reached an edge during this gesture, the start point is taken here,
                // so distances count from where the edge was reached rather than from the first
                // touch.
                if ((mFirstItemIndex == 0 && mEnableRefresh)
                        || (mLastItemIndex == (mTotleItemCount - 1) && mEnableLoadMore)) {
                    if (!isRecored) {
                        isRecored = true;
                        mStartY = tempY;
                    }
                }

                if (mState != REFRESHING && isRecored && mState != LOADING) {

                    // 在下拉刷新与松开刷新状态之间、上拉加载与松开加载状态之间切换
                    if (mEnableRefresh) {
                        if (mState == RELEASE_TO_REFRESH) {
                            // In release-to-refresh, moving back under the threshold returns to
                            // the drop state, and moving to or above the start point collapses.
                            if (((tempY - mStartY) / PADDING_RATIO < mRefreshViewHeight)
                                    && (tempY - mStartY) > 0) {
                                mState = DROP_TO_REFRESH;
                                changeRefreshViewByState();
                            } else if (tempY - mStartY <= 0) {
                                mState = NONE;
                                changeRefreshViewByState();
                            }
                        }
                        if (mState == DROP_TO_REFRESH) {
                            // Threshold example: bar height 60 and a 180 px drag give 180 / 3 =
                            // 60, which is not below 60, so the state becomes release-to-refresh.
                            if ((tempY - mStartY) / PADDING_RATIO >= mRefreshViewHeight) {
                                mState = RELEASE_TO_REFRESH;
                                isBack = true;
                                changeRefreshViewByState();
                            } else if (tempY - mStartY <= 0) {
                                mState = NONE;
                                changeRefreshViewByState();
                            }
                        }
                    }
                    if (mEnableLoadMore) {
                        if (mState == RELEASE_TO_LOAD) {
                            // In release-to-load, moving back under the threshold returns to pull,
                            // while a finger at or below the start point collapses.
                            if (((mStartY - tempY) / PADDING_RATIO < mRefreshViewHeight)
                                    && (mStartY - tempY) > 0) {
                                mState = PULL_TO_LOAD;
                                changeRefreshViewByState();
                            } else if (tempY - mStartY >= 0) {
                                mState = NONE;
                                changeRefreshViewByState();
                            }
                        }
                        if (mState == PULL_TO_LOAD) {
                            if ((mStartY - tempY) / PADDING_RATIO >= mRefreshViewHeight) {
                                mState = RELEASE_TO_LOAD;
                                isBack = true;
                                changeRefreshViewByState();

                            } else if (mStartY - tempY <= 0) {
                                mState = NONE;
                                changeRefreshViewByState();
                            }
                        }
                    }

                    // From NONE, a downward move with the header at the top starts a drop, and an
                    // upward move with the footer visible starts a pull; refresh is checked first.
                    if (mState == NONE) {
                        if (mEnableRefresh && mFirstItemIndex == 0 && tempY - mStartY > 0) {
                            mState = DROP_TO_REFRESH;
                            changeRefreshViewByState();
                        } else if (mEnableLoadMore && tempY - mStartY < 0
                                && mLastItemIndex == mTotleItemCount - 1) {
                            mState = PULL_TO_LOAD;
                            changeRefreshViewByState();
                        }
                    }

                    if (mEnableRefresh) {
                        if (mState == DROP_TO_REFRESH) {
                            // 当state处在下拉刷新状态的时候，刷新View的paddingTop随手指移动变化
                            mRefreshViewPaddingTop = mRefreshViewHeight * -1 + (tempY - mStartY)
                                    / PADDING_RATIO;
                            mRefreshView.setPadding(0, mRefreshViewPaddingTop, 0, 0);
                        }

                        if (mState == RELEASE_TO_REFRESH) {
                            // 当state处在松开刷新状态的时候，刷新View的paddingTop随手指移动变化
                            mRefreshViewPaddingTop = (tempY - mStartY) / PADDING_RATIO
                                    - mRefreshViewHeight;
                            mRefreshView.setPadding(0, mRefreshViewPaddingTop, 0, 0);
                        }
                    }
                    if (mEnableLoadMore) {
                        if (mState == RELEASE_TO_LOAD) {
                            // Footer bottom padding grows from minus the bar height as the finger
                            // moves up, revealing the footer the same way the header is revealed.
                            mLoadMoreView.setPadding(0, mLoadMoreViewPaddingTop, 0, mRefreshViewHeight
                                    * -1 + (mStartY - tempY) / PADDING_RATIO);
                        }

                        if (mState == PULL_TO_LOAD) {
                            mLoadMoreView.setPadding(0, mLoadMoreViewPaddingTop, 0,
                                    (mStartY - tempY) / PADDING_RATIO - mRefreshViewHeight);
                        }
                    }
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * 根据View对象和它原定的LayoutParams来设置预期的mMeasureSize和Mode。
     */
    private void measureView(View child) {
        // Views inflated with a null parent may have no layout params, so full width and the bar
        // height are assumed.
        ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, mRefreshViewHeight);
        }
        // Width is measured against an unspecified parent spec of size 0; height is exact when a
        // positive height is set, otherwise unspecified.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, layoutParams.width);
        int lpHeight = layoutParams.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * 当状态改变时候，调用该方法，以更新界面
     */
    private void changeRefreshViewByState() {
        // Only NONE touches both bars; every other state updates one bar, and padding during a
        // drag is set by onTouchEvent rather than here.
        switch (mState) {
            case NONE:
                // 收起顶部和底部
                mRefreshViewPaddingTop = mRefreshViewHeight * -1;
                mRefreshView.setPadding(0, mRefreshViewPaddingTop, 0, 0);

                mRefreshProgressBar.setVisibility(View.GONE);
                mRefreshArrow.clearAnimation();
                mRefreshArrow.setImageResource(R.drawable.arrow_down);

                setDropRefreshTitle();
                // 底部状态
                mLoadMoreView.setPadding(0, mLoadMoreViewPaddingTop, 0, mRefreshViewHeight * -1);

                mLoadMoreProgressBar.setVisibility(View.GONE);
                mLoadMoreArrow.clearAnimation();
                mLoadMoreArrow.setImageResource(R.drawable.arrow_up);

                mLoadMoreTitle.setText(R.string.pull_load_more);

                break;

            case DROP_TO_REFRESH:
                // 下拉刷新状态
                mRefreshProgressBar.setVisibility(View.GONE);
                mRefreshTitle.setVisibility(View.VISIBLE);

                mRefreshArrow.clearAnimation();
                mRefreshArrow.setVisibility(View.VISIBLE);
                if (isBack) {
                    isBack = false;
                    mRefreshArrow.clearAnimation();
                    mRefreshArrow.startAnimation(mReverseRotateAnimation);
                    setDropRefreshTitle();
                } else {
                    setDropRefreshTitle();
                }
                break;

            case RELEASE_TO_REFRESH:
                mRefreshArrow.setVisibility(View.VISIBLE);
                // 松开刷新状态
                mRefreshProgressBar.setVisibility(View.GONE);
                mRefreshTitle.setVisibility(View.VISIBLE);

                mRefreshArrow.clearAnimation();
                mRefreshArrow.startAnimation(mRotateAnimation);

                setReleaseRefreshTitle();
                break;

            case REFRESHING:
                // 正在刷新状态
                mRefreshViewPaddingTop = 0;
                mRefreshView.setPadding(0, mRefreshViewPaddingTop, 0, 0);

                mRefreshProgressBar.setVisibility(View.VISIBLE);
                mRefreshArrow.clearAnimation();
                mRefreshArrow.setVisibility(View.GONE);
                mRefreshTitle.setText(R.string.do_refresh);
                break;

            case PULL_TO_LOAD:
                // 上拉加载状态
                mLoadMoreProgressBar.setVisibility(View.GONE);
                mLoadMoreTitle.setVisibility(View.VISIBLE);

                mLoadMoreArrow.clearAnimation();
                mLoadMoreArrow.setVisibility(View.VISIBLE);
                if (isBack) {
                    isBack = false;
                    mLoadMoreArrow.clearAnimation();
                    mLoadMoreArrow.startAnimation(mReverseRotateAnimation);
                    mLoadMoreTitle.setText(R.string.pull_load_more);
                } else {
                    mLoadMoreTitle.setText(R.string.pull_load_more);
                }

                break;

            case RELEASE_TO_LOAD:
                // 松开加载状态
                mLoadMoreArrow.setVisibility(View.VISIBLE);
                mLoadMoreProgressBar.setVisibility(View.GONE);
                mLoadMoreTitle.setVisibility(View.VISIBLE);

                mLoadMoreArrow.clearAnimation();
                mLoadMoreArrow.startAnimation(mRotateAnimation);

                mLoadMoreTitle.setText(R.string.release_load_more);

                break;

            case LOADING:
                // 正在加载状态
                mLoadMoreView.setPadding(0, mLoadMoreViewPaddingTop, 0, 0);

                mLoadMoreProgressBar.setVisibility(View.VISIBLE);
                mLoadMoreArrow.clearAnimation();
                mLoadMoreArrow.setVisibility(View.GONE);

                mLoadMoreTitle.setText(R.string.do_load_more);

                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // When scrolling stops, the edge positions are read back from the list before the
        // listener's onScrollEnd is called.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            mFirstItemIndex = getFirstVisiblePosition();
            mLastItemIndex = getLastVisiblePosition();
            if (mListener != null) {
                mListener.onScrollEnd();
            }
        }
    }

    public interface Listener {
        void onRefresh();

        void onLoadMore();

        void onScrollEnd();
    }

    public void setPause(boolean b) {
        mPause = b;

    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // While paused no children are drawn, and the footer padding isn't recomputed.
        if (mPause) {
            return;
        }
        super.dispatchDraw(canvas);
        // Recomputes the footer's top padding once per request. With only the header and footer
        // laid out, the footer is pushed down by the whole view height.
        if (mResetPadding && mLoadMoreView != null && mEnableLoadMore) {
            mLoadMoreViewPaddingTop = 0;
            int childCount = getChildCount();
            if (childCount == 2 && mRefreshView == getChildAt(0)
                    && mLoadMoreView == getChildAt(1)) {
                mLoadMoreViewPaddingTop = getHeight();
            } else if (childCount > 2
                    && (mTotleItemCount == childCount || mTotleItemCount == childCount + 1
                            && mFirstItemIndex == 0)) {
                // Children 1 and childCount-2 skip the header and footer, so the span covers only
                // the items: a view 800 px tall with items spanning 500 px leaves 300 px, which
                // becomes the footer's top padding; gaps of 3 px or less give 0.
                View firstChild = getChildAt(1);
                View lastChild = getChildAt(childCount - 2);
                int top = getTop();
                int firstChildTop = firstChild.getTop();
                int bottom = getBottom();
                int lastChildBottom = lastChild.getBottom();
                if (bottom - top - (lastChildBottom - firstChildTop) > PADDING_RATIO) {
                    mLoadMoreViewPaddingTop = bottom - top - (lastChildBottom - firstChildTop);
                } else {
                    mLoadMoreViewPaddingTop = 0;
                }
            }
            mLoadMoreView.setPadding(0, mLoadMoreViewPaddingTop, 0, -mRefreshViewHeight);
            mResetPadding = false;
        }
    }

}
