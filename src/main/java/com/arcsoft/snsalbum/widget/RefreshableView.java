/*
 * Wraps a list in a layout that adds a pull-down-to-refresh header and a pull-up-to-load-more
 * footer, both driven by the top margin of the header bar alone. The header is added first with a
 * top margin of minus its height h. XML children follow, and the footer is appended after
 * inflation. Dragging changes that margin at half the finger speed: 0 shows the header fully, -h
 * is the rest position, and values at and past -2h belong to loading more. The touch handlers use
 * canScroll to pick a mode, doMovement moves the bar, fling decides the outcome on release, and a
 * Scroller stepped from computeScroll settles the margin. After the listener's work, the caller
 * must call onRefreshComplete or onLoadMoreComplete.
 */
package com.arcsoft.snsalbum.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.arcsoft.snsalbum.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RefreshableView extends LinearLayout {

    /**
     * onScrollUp and onScrollDown fire from onInterceptTouchEvent on moves seen there before a
     * drag starts; top is true when the first list row sits at the list's top. onRefresh and
     * onLoadMore fire when a drag is released past its threshold.
     */
    public interface RefreshListener {
        /**
         * when list scroll to end, will call this method.
         *
         * @param view
         */
        public void onLoadMore(RefreshableView view);

        /**
         * when refresh to down, will call this method.
         *
         * @param view
         */
        public void onRefresh(RefreshableView view);

        /**
         * when list scroll down, will call this method.
         *
         * @param view
         * @param top
         */
        public void onScrollDown(RefreshableView view, boolean top);

        /**
         * when list scroll up, will call this method.
         *
         * @param view
         */
        public void onScrollUp(RefreshableView view);
    }

    /**
     * Prompt states held in mState, with NONE meaning idle and 1 to 3 for the header and 4 to 6
     * for the footer. doMovement switches between the pull and release states, onRefresh and
     * onLoadMore set the working states, and the completion and reset methods return to NONE.
     */
    private static final int NONE = 0;
    private static final int DROP_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;

    private static final int PULL_TO_LOAD = 4;
    private static final int RELEASE_TO_LOAD = 5;
    private static final int LOADING = 6;

    /**
     * Which bar a drag or animation acts on, held in mOperationState. canScroll sets it, and
     * doMovement and computeScroll read it to choose clamping rules; it shares the value NONE with
     * the prompt states.
     */
    private static final int OPERATION_STATE_REFRESH = 1;
    private static final int OPERATION_STATE_LOAD_MORE = 2;

    private View mRefreshView;

    private LayoutInflater mInflater;

    private View mRefreshProgress;
    private View mLoadMoreProgress;
    private View mRefreshImage;
    private ImageView mLoadMoreImage;
    private TextView mRefreshTitle;
    private TextView mLoadMoreTitle;

    private RotateAnimation mFlipAnimation;
    private RotateAnimation mReverseFlipAnimation;

    private int mState = NONE;
    private int mOperationState = NONE;

    /**
     * Read only in onInterceptTouchEvent; when false no drag is started there, and onTouchEvent
     * does not check it.
     */
    private boolean mRefreshEnabled;

    private View mLoadMoreView;

    private AbsListView mAbsListView;

    private Scroller mScroller;

    /**
     * Float copy of the header margin so the half-speed drag keeps fractions: two 1 px moves add
     * 0.5 each and reach a whole pixel instead of each being truncated to nothing. computeScroll
     * resyncs it, and so does a drag that returns to -h.
     */
    private float mRefreshViewTopMargin;
    /**
     * Height h of both bars in pixels; every margin limit and threshold is a multiple of it.
     */
    private int mRefreshViewHeight;

    private boolean mIsDragging;
    /**
     * Set while a refresh or load is in progress and cleared only by the matching complete method;
     * while set, moves can only slide the open bar.
     */
    private boolean mIsRefreshing;
    private boolean mIsLoadingMore;
    /**
     * Raw screen Y of the last move that was acted on; moves under the touch slop do not advance
     * it, so small moves add up until they pass the slop.
     */
    private int mLastY;

    private String mDropRefresh;
    private String mReleaseRefresh;
    private String mDoingRefresh;

    private String mPullLoadMore;
    private String mReleaseLoadMore;
    private String mDoingLoadMore;

    private int mTouchSlop;

    private RefreshListener mRefreshListener;

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Runs from the constructor, so the header becomes child 0, ahead of any children inflated
     * from XML.
     */
    private void init() {
        Context c = getContext();
        mInflater = LayoutInflater.from(c);
        mScroller = new Scroller(c);

        // Turns the arrow half a turn about its centre over 250 ms; fillAfter keeps it turned
        // afterwards, which leaves the arrow reversed while in a release state.
        mFlipAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mFlipAnimation.setInterpolator(new LinearInterpolator());
        mFlipAnimation.setDuration(250);
        mFlipAnimation.setFillAfter(true);
        // Inverse turn from -180 back to 0, used when a drag falls back under its threshold.
        mReverseFlipAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
        mReverseFlipAnimation.setDuration(250);
        mReverseFlipAnimation.setFillAfter(true);

        mRefreshEnabled = true;
        mIsDragging = false;
        ViewConfiguration cf = ViewConfiguration.get(c);
        mTouchSlop = cf.getScaledTouchSlop();

        mDropRefresh = c.getString(R.string.drop_refresh);
        mReleaseRefresh = c.getString(R.string.release_refresh);
        mDoingRefresh = c.getString(R.string.do_refresh);

        mPullLoadMore = c.getString(R.string.pull_load_more);
        mReleaseLoadMore = c.getString(R.string.release_load_more);
        mDoingLoadMore = c.getString(R.string.do_load_more);

        mRefreshViewHeight = getResources().getDimensionPixelSize(R.dimen.refresh_bar_height);

        addRefreshView();
    }

    private void addRefreshView() {
        // Inflated without a parent, so the layout params are built here instead of taken from
        // XML.
        mRefreshView = mInflater.inflate(R.layout.album_details_refresh_bar,
                null);
        mRefreshProgress = mRefreshView
                .findViewById(R.id.details_refresh_bar_progress);
        mRefreshImage = mRefreshView
                .findViewById(R.id.details_refresh_bar_arrow);
        mRefreshTitle = (TextView) mRefreshView
                .findViewById(R.id.details_refresh_bar_title);
        setDropRefreshTitle();

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, mRefreshViewHeight);
        // A margin of -h places the bar just above the visible area; this margin is the single
        // position that every drag and animation edits.
        lp.topMargin = -mRefreshViewHeight;
        mRefreshViewTopMargin = lp.topMargin;
        lp.gravity = Gravity.CENTER;
        addView(mRefreshView, lp);
    }

    /**
     * Builds the footer from the same layout as the header, with an up arrow and the load-more
     * prompt. It is called from onFinishInflate, so it becomes the last child.
     */
    private void addLoadMoreView() {
        mLoadMoreView = mInflater.inflate(R.layout.album_details_refresh_bar,
                null);
        mLoadMoreProgress = mLoadMoreView
                .findViewById(R.id.details_refresh_bar_progress);
        mLoadMoreImage = (ImageView) mLoadMoreView
                .findViewById(R.id.details_refresh_bar_arrow);
        mLoadMoreTitle = (TextView) mLoadMoreView
                .findViewById(R.id.details_refresh_bar_title);

        mLoadMoreImage.setImageDrawable(getResources().getDrawable(
                R.drawable.arrow_up));
        mLoadMoreTitle.setText(R.string.pull_load_more);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, mRefreshViewHeight);
        lp.topMargin = getHeight();
        lp.gravity = Gravity.CENTER;
        addView(mLoadMoreView, lp);
    }

    /**
     * Keeps the first AbsListView among the children and stops before the last index, which holds
     * the footer. It throws if none is found, so the XML content must contain a list.
     */
    private void initContentAbsListView() {
        int count = getChildCount();
        for (int index = 0; index < count - 1; index++) {
            View view = getChildAt(index);
            if (view instanceof AbsListView) {
                mAbsListView = (AbsListView) view;
                break;
            }
        }

        if (mAbsListView == null) {
            throw new IllegalArgumentException(
                    "Must contains a AbsListView in this layout!");
        }
    }

    /**
     * Header text is the pull prompt, then a newline, a date label and the current time as
     * yyyy-MM-dd HH:mm. The span starts at the newline, so only the second line is drawn at 80%
     * size; with a 12-character prompt it covers index 12 to the end. doMovement calls this on
     * every move below the threshold, so the time shown stays current.
     */
    public void setDropRefreshTitle() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm");
        Date curDate = new Date(System.currentTimeMillis());

        StringBuilder builder = new StringBuilder(getContext().getString(R.string.drop_refresh));
        int index = builder.length();
        builder.append("\n")
                .append(getContext().getString(R.string.refresh_date))
                .append(simpleDateFormat.format(curDate));
        SpannableString spanStr = new SpannableString(builder);
        spanStr.setSpan(new RelativeSizeSpan(0.8f), index, builder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mRefreshTitle.setText(spanStr);
    }

    /**
     * Same two-line text with the release prompt, rewritten on every move past the threshold.
     */
    public void setReleaseRefreshTitle() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm");
        Date curDate = new Date(System.currentTimeMillis());

        StringBuilder builder = new StringBuilder(getContext().getString(R.string.release_refresh));
        int index = builder.length();
        builder.append("\n")
                .append(getContext().getString(R.string.refresh_date))
                .append(simpleDateFormat.format(curDate));


        SpannableString spanStr = new SpannableString(builder);
        spanStr.setSpan(new RelativeSizeSpan(0.8f), index, builder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mRefreshTitle.setText(spanStr);
    }

    /**
     * Handles moves once this view holds the gesture. While a refresh or load runs, the finger can
     * only slide the open bar between shown and hidden. Otherwise it moves an active drag, or
     * starts one once the slop is passed and canScroll agrees. Up or cancel ends a drag through
     * fling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = true;
        // Raw screen coordinates, as in onInterceptTouchEvent, so both handlers measure against
        // the same mLastY.
        int y = (int) event.getRawY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = y;
            break;

        case MotionEvent.ACTION_MOVE:
            int yDiff = y - mLastY;
            if (mIsRefreshing || mIsLoadingMore) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRefreshView
                        .getLayoutParams();
                mLastY = y;
                if (mIsRefreshing) {
                    // Pulling further down on an open header is consumed but has no effect once
                    // the margin is 0; if canScroll refuses, the move is left unconsumed.
                    if (yDiff > 0) {
                        if (canScroll(yDiff)) {
                            if (lp.topMargin < 0) {
                                doMovement(yDiff);
                            }
                        } else {
                            consumed = false;
                        }
                    } else {
                        // Pushing up slides the open header back toward -h; once it is there,
                        // moves are left unconsumed.
                        if (lp.topMargin > -mRefreshViewHeight) {
                            doMovement(yDiff);
                        } else {
                            consumed = false;
                        }
                    }
                } else if (mIsLoadingMore) {
                    // While loading, pushing up may reopen the footer as far as -2h, and pulling
                    // down hides it until the margin is back at -h.
                    if (yDiff < 0) {
                        if (canScroll(yDiff)) {
                            if (lp.topMargin > -mRefreshViewHeight * 2) {
                                doMovement(yDiff);
                            }
                        } else {
                            consumed = false;
                        }
                    } else {
                        if (lp.topMargin < -mRefreshViewHeight) {
                            doMovement(yDiff);
                        } else {
                            consumed = false;
                        }
                    }
                }
            } else {
                // With nothing in progress, an active drag follows the finger. Otherwise a drag
                // starts only when the move exceeds the touch slop and canScroll, which also sets
                // the mode, agrees.
                if (mIsDragging) {
                    doMovement(yDiff);
                    mLastY = y;
                } else {
                    int touchSlop = mTouchSlop;
                    if (Math.abs(yDiff) > touchSlop) {
                        if (canScroll(yDiff)) {
                            mLastY = y;
                            mIsDragging = true;
                            doMovement(yDiff);
                        }
                    }
                }
            }
            break;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // The outcome is decided only if a drag was running, so a tap or a move within the
            // slop leaves the bars as they are.
            if (mIsDragging) {
                fling();
                mIsDragging = false;
            }
            break;
        }
        return consumed;
    }

    /**
     * Decides whether to take the gesture from the list. During a drag every move is taken.
     * Otherwise it reports scroll direction to the listener and lets a running refresh or load be
     * pushed back. It starts a drag when the list is at its top or end and the move exceeds the
     * slop.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        if (mRefreshEnabled) {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_MOVE && mIsDragging) {
                intercept =  true;
            } else {
                int y = (int) ev.getRawY();
                switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mLastY = y;
                    break;

                case MotionEvent.ACTION_MOVE:
                    int yDiff = y - mLastY;
                    int touchSlop = mTouchSlop;

                    if (mRefreshListener != null) {
                        if (yDiff < 0) {
                            mRefreshListener.onScrollUp(this);
                        } else if (yDiff > 0) {
                            boolean isTop = false;
                            // isTop requires at least one row, item 0 visible, and that row's top
                            // not above the list's top edge; an empty list gives false.
                            if (mAbsListView != null && mAbsListView.getChildCount() > 0
                                    && mAbsListView.getFirstVisiblePosition() == 0
                                    && mAbsListView.getChildAt(0).getTop() >= 0) {
                                isTop = true;
                            }
                            mRefreshListener.onScrollDown(this, isTop);
                        }
                    }

                    // Same sliding rules as onTouchEvent while busy, but the move is taken only
                    // when it moves the bar or canScroll approves it; otherwise the list keeps it.
                    if (mIsRefreshing || mIsLoadingMore) {
                        if (Math.abs(yDiff) > touchSlop) {
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRefreshView
                                    .getLayoutParams();
                            mLastY  = y;
                            if (mIsRefreshing) {
                                if (yDiff > 0) {
                                    if (canScroll(yDiff)) {
                                        if (lp.topMargin < 0) {
                                            doMovement(yDiff);
                                        }
                                        intercept = true;
                                    }
                                } else {
                                    if (lp.topMargin > -mRefreshViewHeight) {
                                        doMovement(yDiff);
                                        intercept = true;
                                    }
                                }
                            } else if (mIsLoadingMore) {
                                if (yDiff < 0) {
                                    if (canScroll(yDiff)) {
                                        if (lp.topMargin > -mRefreshViewHeight * 2) {
                                            doMovement(yDiff);
                                        }
                                        intercept = true;
                                    }
                                } else {
                                    if (lp.topMargin < -mRefreshViewHeight) {
                                        doMovement(yDiff);
                                        intercept = true;
                                    }
                                }
                            }

                            // Returns early only when taking the move; every other path reaches
                            // the last assignment, which reports mIsDragging.
                            if (intercept) {
                                return intercept;
                            }
                        }
                    } else {
                        if (Math.abs(yDiff) > touchSlop) {
                            if (canScroll(yDiff)) {
                                mLastY = y;
                                mIsDragging = true;
                                doMovement(yDiff);
                                return true;
                            }
                        }
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    break;
                }
                // Down, up, cancel and unused moves all end here, so the event is taken only if a
                // drag is flagged.
                intercept = mIsDragging;
            }
        }
        return intercept;
    }

    /**
     * Chooses what a released drag does from the header margin. Past 0 in refresh mode it starts a
     * refresh, below -2h in load mode it starts loading, and anything else resets. For example,
     * with h = 100 a release at margin 30 refreshes, while a release at -180 in load mode resets.
     */
    private void fling() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRefreshView
                .getLayoutParams();
        if (mOperationState == OPERATION_STATE_REFRESH && lp.topMargin > 0) {
            onRefresh();
        } else if (mOperationState == OPERATION_STATE_LOAD_MORE
                && lp.topMargin < -2 * mRefreshViewHeight) {
            onLoadMore();
        } else {
            returnInitState();
        }
    }

    /**
     * Clears both states and the arrow animations, then starts the scroller. Because
     * mOperationState is now NONE, computeScroll sets the margin to -h on the first frame rather
     * than following the scroller's values.
     */
    private void returnInitState() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRefreshView
                .getLayoutParams();
        int startY = lp.topMargin;

        mState = NONE;
        mOperationState = NONE;

        mRefreshImage.clearAnimation();
        mLoadMoreImage.clearAnimation();
        mScroller.startScroll(0, startY, 0, -mRefreshViewHeight);
        invalidate();
    }

    /**
     * Shows the spinner in place of the arrow and animates the margin from its release point to 0,
     * so the header is fully shown. It then notifies the listener; mIsRefreshing is set only when
     * a listener is present.
     */
    private void onRefresh() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRefreshView
                .getLayoutParams();
        int startY = lp.topMargin;
        mRefreshProgress.setVisibility(View.VISIBLE);
        mRefreshImage.setVisibility(View.GONE);
        mState = REFRESHING;
        mRefreshImage.clearAnimation();
        mRefreshTitle.setText(mDoingRefresh);
        mScroller.startScroll(0, startY, 0, (0 - startY));
        invalidate();

        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
            mIsRefreshing = true;
        }
    }

    /**
     * Resets both states so computeScroll holds the margin at -h while the scroller runs. When the
     * scroller stops, computeScroll swaps the spinner back to the arrow because mState is NONE.
     */
    public void onRefreshComplete() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRefreshView
                .getLayoutParams();
        int startY = lp.topMargin;
        mRefreshProgress.setVisibility(View.VISIBLE);
        mRefreshImage.setVisibility(View.GONE);
        mState = NONE;
        mOperationState = NONE;
        mRefreshImage.clearAnimation();
        mScroller.startScroll(0, startY, 0, (-mRefreshViewHeight - startY));
        invalidate();

        mIsRefreshing = false;
    }

    /**
     * Loading counterpart of onRefresh: the margin animates to -2h, the load threshold, and the
     * listener's onLoadMore is called. mIsLoadingMore is set only when a listener is present.
     */
    private void onLoadMore() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRefreshView
                .getLayoutParams();
        int startY = lp.topMargin;
        mLoadMoreProgress.setVisibility(View.VISIBLE);
        mLoadMoreImage.setVisibility(View.GONE);
        mState = LOADING;
        mLoadMoreImage.clearAnimation();
        mLoadMoreTitle.setText(mDoingLoadMore);
        mScroller.startScroll(0, startY, 0, (-mRefreshViewHeight * 2 - startY));
        invalidate();

        if (mRefreshListener != null) {
            mRefreshListener.onLoadMore(this);
            mIsLoadingMore = true;
        }
    }

    /**
     * Footer counterpart of onRefreshComplete. Until it is called, moves stay confined to the
     * range from -2h to -h.
     */
    public void onLoadMoreComplete() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRefreshView
                .getLayoutParams();
        int startY = lp.topMargin;
        mLoadMoreProgress.setVisibility(View.VISIBLE);
        mLoadMoreImage.setVisibility(View.GONE);
        mState = NONE;
        mOperationState = NONE;
        mLoadMoreImage.clearAnimation();
        mScroller.startScroll(0, startY, 0, (-mRefreshViewHeight - startY));
        invalidate();

        mIsLoadingMore = false;
    }

    /**
     * Steps the scroller on each frame and writes its value into the header margin, clamped by
     * mode: at or above -h for refresh, at or below -h for load, and exactly -h for NONE. When the
     * scroller is idle and nothing is in progress, spinners are swapped back for arrows; this runs
     * on every pass, not only at the end of an animation.
     */
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRefreshView
                    .getLayoutParams();
            if (mOperationState == OPERATION_STATE_REFRESH) {
                lp.topMargin = Math.max(y, -mRefreshViewHeight);
            } else if (mOperationState == OPERATION_STATE_LOAD_MORE) {
                lp.topMargin = Math.min(y, -mRefreshViewHeight);
            } else if (mOperationState == NONE) {
                lp.topMargin = -mRefreshViewHeight;
            }

            mRefreshViewTopMargin = lp.topMargin;

            mRefreshView.setLayoutParams(lp);
            mRefreshView.invalidate();
            // Requesting another draw keeps computeScroll being called until the scroller
            // finishes.
            invalidate();
        } else {
            if (mState == NONE) {
                mRefreshProgress.setVisibility(View.GONE);
                mRefreshImage.setVisibility(View.VISIBLE);

                mLoadMoreProgress.setVisibility(View.GONE);
                mLoadMoreImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Moves the header margin by half of moveY, keeping the fractional rest in the float. The int
     * result is clamped by mode: 0 to -h while refreshing, -h to -2h while loading, no lower than
     * -h in a refresh drag, and no higher than -h in a load drag. For example, with h = 100 and
     * margin -100, a 60 px pull gives -70; two more such pulls give -40 and then -10.
     */
    private void doMovement(int moveY) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRefreshView
                .getLayoutParams();
        mRefreshViewTopMargin += moveY * 0.5f;
        int topMargin = (int) mRefreshViewTopMargin;
        int oldTopMargin = lp.topMargin;
        if (mIsRefreshing) {
            topMargin = Math.min(0, topMargin);
            lp.topMargin = Math.max(-mRefreshViewHeight, topMargin);
        } else if (mIsLoadingMore) {
            topMargin = Math.max(-mRefreshViewHeight * 2, topMargin);
            lp.topMargin = Math.min(-mRefreshViewHeight, topMargin);
        } else if (mOperationState == OPERATION_STATE_REFRESH) {
            lp.topMargin = Math.max(-mRefreshViewHeight, topMargin);
        } else if (mOperationState == OPERATION_STATE_LOAD_MORE) {
            lp.topMargin = Math.min(-mRefreshViewHeight, topMargin);
        }
        // Layout is touched only when the margin changes. Reaching -h ends the drag, so the next
        // move must pass the slop and canScroll again, and the float is resynced to drop any
        // excess the clamp cut off.
        if (oldTopMargin != lp.topMargin) {
            mRefreshView.setLayoutParams(lp);
            if (lp.topMargin == -mRefreshViewHeight) {
                mIsDragging = false;
                mRefreshViewTopMargin = lp.topMargin;
            }
        }

        if (mIsRefreshing) {
            mRefreshTitle.setText(mDoingRefresh);
        } else if (mIsLoadingMore) {
            mLoadMoreTitle.setText(mDoingLoadMore);
        } else if (mOperationState == OPERATION_STATE_REFRESH) {
            // Crossing above 0 flips the arrow once, when moving from the pull state to the
            // release state, and crossing back turns it back. The title is rewritten on every move
            // either way.
            if (lp.topMargin > 0) {
                if (mState != RELEASE_TO_REFRESH) {
                    if (mState == DROP_TO_REFRESH) {
                        mRefreshImage.clearAnimation();
                        mRefreshImage.startAnimation(mFlipAnimation);
                    }
                    mState = RELEASE_TO_REFRESH;
                }
                setReleaseRefreshTitle();
            } else {
                if (mState != DROP_TO_REFRESH) {
                    if (mState == RELEASE_TO_REFRESH) {
                        mRefreshImage.clearAnimation();
                        mRefreshImage.startAnimation(mReverseFlipAnimation);
                    }
                    mState = DROP_TO_REFRESH;
                }
                setDropRefreshTitle();
            }
        } else if (mOperationState == OPERATION_STATE_LOAD_MORE) {
            // Footer mirror of the header logic, with -2h as the threshold that flips the arrow
            // and shows the release text.
            if (lp.topMargin < -2 * mRefreshViewHeight) {
                if (mState != RELEASE_TO_LOAD) {
                    if (mState == PULL_TO_LOAD) {
                        mLoadMoreImage.clearAnimation();
                        mLoadMoreImage.startAnimation(mFlipAnimation);
                    }
                    mState = RELEASE_TO_LOAD;
                }
                mLoadMoreTitle.setText(mReleaseLoadMore);
            } else {
                if (mState != PULL_TO_LOAD) {
                    if (mState == RELEASE_TO_LOAD) {
                        mLoadMoreImage.clearAnimation();
                        mLoadMoreImage.startAnimation(mReverseFlipAnimation);
                    }
                    mState = PULL_TO_LOAD;
                }
                mLoadMoreTitle.setText(mPullLoadMore);
            }
        }
    }

    public void setRefreshEnabled(boolean enabled) {
        mRefreshEnabled = enabled;
    }

    public void setRefreshListener(RefreshListener listener) {
        mRefreshListener = listener;
    }

    /**
     * Starts a refresh from code: jumps the list to item 0, animates the margin to 0 and sets the
     * refreshing flag, clearing the loading flag. The listener's onRefresh is not called here, so
     * the caller does the work itself and then calls onRefreshComplete.
     */
    public void startRefresh() {
        if (mAbsListView != null && mAbsListView.getChildCount() > 0) {
            mAbsListView.setSelection(0);
        }

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRefreshView
                .getLayoutParams();
        int startY = lp.topMargin;
        mRefreshProgress.setVisibility(View.VISIBLE);
        mRefreshImage.setVisibility(View.GONE);
        mState = REFRESHING;
        mOperationState = OPERATION_STATE_REFRESH;
        mRefreshImage.clearAnimation();
        mRefreshTitle.setText(mDoingRefresh);
        mScroller.startScroll(0, startY, 0, (0 - startY));
        invalidate();

        mIsLoadingMore = false;
        mIsRefreshing = true;
    }

    /**
     * Tells whether a move in direction deltaY may drag a bar, and as a side effect sets
     * mOperationState to that bar. Pulling down qualifies when item 0 is visible and its top is
     * within 3 px of the top padding. Pushing up qualifies when the last item is visible and its
     * bottom plus the bottom padding exceeds the list height by less than 3; for example, a bottom
     * of 802 with no padding and a height of 800 gives 2, which allows it. An empty list allows
     * only pulling down, and a zero deltaY or no list returns false.
     */
    private boolean canScroll(int deltaY) {
        boolean ret = false;

        AbsListView content = mAbsListView;
        if (content != null) {
            if (content.getChildCount() > 0) {
                int firstItemTop = content.getChildAt(0).getTop();
                int listPadTop = content.getListPaddingTop();
                int lastItemBottom = content
                        .getChildAt(content.getChildCount() - 1).getBottom();
                int listPadBottom = content.getListPaddingBottom();
                int listBottom = content.getHeight();

                if (deltaY > 0 && Math.abs(firstItemTop - listPadTop) < 3
                        && content.getFirstVisiblePosition() == 0) {
                    ret = true;
                    mOperationState = OPERATION_STATE_REFRESH;
                } else if (deltaY < 0
                        && (lastItemBottom + listPadBottom - listBottom) < 3
                        && content.getLastVisiblePosition() == content
                                .getCount() - 1) {
                    ret = true;
                    mOperationState = OPERATION_STATE_LOAD_MORE;
                }
            } else {
                if (deltaY > 0) {
                    ret = true;
                    mOperationState = OPERATION_STATE_REFRESH;
                }
            }
        }
        return ret;
    }

    /**
     * Runs after the XML children are added. The footer is appended first so it is the last child,
     * which initContentAbsListView relies on when it skips that index.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addLoadMoreView();
        initContentAbsListView();
    }

    /**
     * While true, dispatchDraw draws none of the children.
     */
    private boolean mPause = false;

    /**
     * Clearing the pause invalidates so the children are drawn again at once; setting it takes
     * effect on the next draw.
     */
    public void setPause(boolean pause) {
        mPause = pause;
        if (!mPause) {
            invalidate();
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if (!mPause) {
            super.dispatchDraw(canvas);
        }
    }
}
