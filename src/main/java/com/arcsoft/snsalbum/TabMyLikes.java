/*
 * Shows one user's liked albums in a pull-to-refresh grid that sits inside a parent tab activity,
 * either TabMe or TabMyFollow. onCreate fills the adapter from the album context's cached like
 * list when there is one, and otherwise sends requestLikedShareList. After that, pull-to-refresh
 * and load-more send more requests, and each reply arrives in onMessage, where it is matched
 * against mRequestId. mState lets only one request run at a time and decides which RefreshableView
 * completion callback fires. onPause cancels a pending request, onResume sends it again according
 * to mState, and startRefresh/stopRefresh show progress on the parent tab.
 */
package com.arcsoft.snsalbum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.engine.data.FindWhipsInfo;
import com.arcsoft.snsalbum.utils.CommonUtils;
import com.arcsoft.snsalbum.utils.TipUtils;
import com.arcsoft.snsalbum.widget.AlbumAdapter;
import com.arcsoft.snsalbum.widget.RefreshableView;
import com.flurry.android.FlurryAgent;

import java.util.List;

public class TabMyLikes extends BaseActivity implements SNSAlbumContext.OnMessageListener, AlbumAdapter.OnAlbumGridItemListener
{
    // LOG TAG
    private static final String LOG_TAG = TabAlbum.class.getSimpleName();

    /**
     * Read from the "UserId" extra and left at 0 when the intent has no extras; every like-list
     * request uses it, and onShowAlbum passes it as the AuthorID extra.
     */
    private int mUserID;

    // UI objects
    private RefreshableView mRefreshView = null;
    private GridView mGridView = null;
    private AlbumAdapter mAdapter = null;
    /**
     * Makes scrollToBeginning act once; onPause clears it so the next visit can schedule the
     * scroll again.
     */
    private boolean mbScrollToBegin = false;
    MainActivity mMainActivity;

    // UI states
    private static final int STATE_REFRESHING_ALBUMS = 1;
    private static final int STATE_LOADING_MORE_ALBUMS = 2;
    private static final int STATE_DONE = 3;
    /**
     * One of the three STATE_ values; new refresh or load-more requests start only from
     * STATE_DONE.
     */
    private int mState;

    // Other objects
    List<FindWhipsInfo> mLocalinfos = null;
    /**
     * Set once a grid tap has opened an album, so more taps are ignored until onResume clears it.
     */
    public boolean mbSwitched = false;
    private SNSAlbumContext mSNSAlbumContext;
    private TabMe mTabMe = null;
    private TabMyFollow mTabMyFollow = null;
    /**
     * True from onPause until onResume; it hides tips while paused and tells onResume to send the
     * interrupted request again.
     */
    private boolean mPause = false;
    public boolean mbUpdated = false;
    /**
     * Id of the pending like-list request: -1 at start and after a cancel in onPause, 0 once a
     * matching reply is handled; replies with any other id are dropped.
     */
    private int mRequestId = -1;
    /**
     * Counts silent retries after error codes 200 to 202; it is capped at 3 and reset on success
     * or when the cap is reached.
     */
    private int mRequestCount = 0;
    /**
     * Visible range the adapter caches were last synced for; -1 forces a resync at the next idle
     * scroll.
     */
    private int mStartIndex = -1;
    private int mEndIndex = -1;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Common.setLanguage(this);
        setContentView(R.layout.mine_album_grid);

        Intent intent = getIntent();
        Bundle extra = null;
        if (intent != null)
        {
            extra = intent.getExtras();
        }

        if (extra != null)
        {
            mUserID = extra.getInt("UserId");
        }

        // Only a TabMe parent leads on to the MainActivity grandparent, so mMainActivity stays
        // null under TabMyFollow and onShowAlbum then never refuses.
        Activity activity = getParent();
        if (activity instanceof TabMe)
        {
            mTabMe = (TabMe)activity;
            mTabMe.setTabActivity(this);
            activity = mTabMe.getParent();
            if (activity instanceof MainActivity)
            {
                mMainActivity = (MainActivity)activity;
            }
        }
        else if (activity instanceof TabMyFollow)
        {
            mTabMyFollow = (TabMyFollow)activity;
            mTabMyFollow.setTabActivity(this);
        }

        mRefreshView = (RefreshableView) findViewById(R.id.album_refresh);
        mRefreshView.setRefreshListener(new RefreshableView.RefreshListener() {
            @Override
            public void onScrollUp(RefreshableView view) {
            }

            @Override
            public void onScrollDown(RefreshableView view, boolean isScrollToTop) {
            }

            @Override
            public void onRefresh(RefreshableView view) {
                onRefreshAlbum(false);
            }

            @Override
            public void onLoadMore(RefreshableView view) {
                onLoadMoreAlbum();
            }
        });


        mSNSAlbumContext = getAlbumContext();
        // Registered before any request is sent so that replies reach onMessage; onDestroy
        // unregisters it.
        mSNSAlbumContext.registerReceiver(this, this);

        mGridView = (GridView) findViewById(R.id.mine_album_grid);

        // calcThumbnailSize reads mGridView, so it must run after the grid is looked up.
        int thumbnailSize = calcThumbnailSize();

        // Init the liked album thumbnail adapter
        mAdapter = new AlbumAdapter(this, mSNSAlbumContext, thumbnailSize);
        mGridView.setAdapter(mAdapter);
        mAdapter.setOnAlbumGridItemListener(this);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                if (!mbSwitched && mAdapter != null)
                {
                    if (mAdapter.showAlbum(pos))
                    {
                        mbSwitched = true;
                    }
                }
            }
        });

        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Updated by onScroll; lastVisible is an exclusive end, so first item 4 with 6 items
            // visible gives 4 and 10.
            int firstVisible = 0;
            int lastVisible = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(mAdapter!=null)
                {
                    switch (scrollState) {
                        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                            mAdapter.setScrolling(true);
                            break;

                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            mAdapter.setScrolling(false);

                            // Only refresh the caches when the visible range changed
                            if(firstVisible != mStartIndex || lastVisible != mEndIndex)
                            {
                                mAdapter.clearLoaderCache(firstVisible, lastVisible);
                                mAdapter.syncCache(firstVisible, lastVisible);
                                mAdapter.notifyDataSetChanged();
                                mStartIndex = firstVisible;
                                mEndIndex = lastVisible;
                            }

                            break;
                        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                            mAdapter.setScrolling(true);
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if(mAdapter!=null)
                {
                    // Marks the adapter as scrolled once the first item has left the top; pause,
                    // resume and new data reset this.
                    if(firstVisibleItem!=0)
                    {
                        mAdapter.setScrolled(true);
                    }
                }
                firstVisible = firstVisibleItem;
                lastVisible = firstVisibleItem + visibleItemCount;
            }
        });

        // A cached list skips the network and goes straight to STATE_DONE, so pull-to-refresh and
        // load-more are available at once.
        List<FindWhipsInfo> listInfo = mSNSAlbumContext.getUserLikeList(mUserID);
        if (listInfo != null)
        {
            if (mAdapter != null)
            {
                mAdapter.setAlbumList(listInfo);
                mAdapter.notifyDataSetChanged();
            }

            mState = STATE_DONE;
            mRefreshView.onRefreshComplete();
            if (mTabMyFollow != null)
            {
                mTabMyFollow.stopRefresh(0);
            }
        }
        else
        {
            // Same arguments as the first-page request in onResume, with 0 as the start; load-more
            // passes the adapter's last album id instead.
            mRequestId = mSNSAlbumContext.requestLikedShareList(mUserID, 3, 0, 12, false, CommonUtils.getVersionName(this), Config.Instance().getGMID());
            mState = STATE_REFRESHING_ALBUMS;
            mRefreshView.startRefresh();
            startRefresh();
        }
    }

    @SuppressLint("NewApi")
    private int calcThumbnailSize()
    {
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        // getNumColumns is only called on API 11 and up; otherwise the count stays 0 and is raised
        // to 2. For example, 1080 px with 3 columns gives 360, and a reported count below 2 gives
        // 1080 / 2 = 540; the result is at least 20.
        int gridviewColumnNum = 0;
        if (Build.VERSION.SDK_INT >= 11)
        {
                gridviewColumnNum = mGridView.getNumColumns();
        }

        if (gridviewColumnNum < 2) { gridviewColumnNum = 2; }

        int thumbnailSize = outMetrics.widthPixels / gridviewColumnNum;
        if (thumbnailSize < 20) { thumbnailSize = 20; }


        return thumbnailSize;
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        Log.d("TabAlbum", "onPause: TabAlbum.this=" + this);
        mPause = true;
        mRefreshView.setPause(true);
        mbScrollToBegin = false;

        // mState is left as it was, so onResume can send the same kind of request again.
        if (mRequestId > 0)
        {
            mSNSAlbumContext.cancelRequest(mRequestId);
            mRequestId = -1;
            stopRefresh();
            mRequestCount = 0;
        }

        if(mAdapter!=null)
        {
            mAdapter.pause();
            mAdapter.clearLoaderCache();
            mAdapter.setScrolled(false);
            mAdapter.notifyDataSetChanged();
        }
        // Resetting the range makes the next idle scroll clear and resync the caches even if the
        // range did not change.
        mStartIndex = -1;
        mEndIndex = -1;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        FlurryAgent.onStartSession(this, getFlurryAppKey());
    }
    @Override
    public void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        Common.setLanguage(this);

        // Only a resume that follows onPause re-requests or resumes the adapter; the first resume
        // after onCreate skips this.
        if (mPause)
        {
            if (mRefreshView != null)
            mRefreshView.setPause(false);

            if (mState != STATE_DONE)
            {
            	// An interrupted refresh restarts from 0, and an interrupted load-more restarts
            	// from the adapter's last album id.
            	if(mState != STATE_LOADING_MORE_ALBUMS)
            	{
            		mRequestId = mSNSAlbumContext.requestLikedShareList(mUserID, 3,
        					0, 12, false, CommonUtils.getVersionName(this), Config.Instance().getGMID());
        			mState = STATE_REFRESHING_ALBUMS;
            	}
            	else
            	{
            		mRequestId = mSNSAlbumContext.requestLikedShareList(mUserID, 3, 
            				mAdapter.getLastAlbumID(), 12, false, CommonUtils
                            .getVersionName(this), Config.Instance().getGMID());
        			mState = STATE_LOADING_MORE_ALBUMS;
            	}
                startRefresh();
            }
            if(mAdapter!=null)
            {
                mAdapter.resume();
                mAdapter.setScrolled(false);
                mAdapter.notifyDataSetChanged();
            }
        }

        // Cleared on every resume so grid taps work again after returning from the album details
        // screen.
        mbSwitched = false;

        mPause = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SNSAlbumContext snsAlbumContext = getAlbumContext();
        snsAlbumContext.unregisterReceiver(this);
    }

    private boolean onLoadMoreAlbum()
    {
        // Check the states to avoid multiple requests in one time.
        if (mState == STATE_DONE)
        {
            // Sent only from STATE_DONE. The return value reports whether a load-more is running,
            // so it is false while a refresh is in progress.
            mRequestId = mSNSAlbumContext
                    .requestLikedShareList(mUserID,
                            3, mAdapter.getLastAlbumID(), 12, false, CommonUtils
                                    .getVersionName(this), Config.Instance().getGMID());
            startRefresh();
            mState = STATE_LOADING_MORE_ALBUMS;
        }
        return mState == STATE_LOADING_MORE_ALBUMS;
    }


    private boolean onRefreshAlbum(boolean btn)
    {
        // Check the states to avoid multiple requests in one time.
        if (mState == STATE_DONE)
        {
            // Differs from the onCreate request only in passing true as the fifth argument; like
            // onLoadMoreAlbum, it returns false when a load-more is already running.
            mRequestId = mSNSAlbumContext.requestLikedShareList(mUserID, 3,
        		0, 12, true, CommonUtils.getVersionName(this), Config.Instance().getGMID());
            startRefresh();
            mState = STATE_REFRESHING_ALBUMS;
        }
        return mState == STATE_REFRESHING_ALBUMS;
    }

    /**
     * Called from outside this activity; the spinner starts only when onRefreshAlbum reports a
     * refresh in progress.
     */
    public void onRefreshfromTab()
    {
        boolean bScucess = onRefreshAlbum(true);
        if (bScucess)
        {
            mRefreshView.startRefresh();
        }
    }

    private void startRefresh()
    {
        // Looks up the parent again on each call and refreshes the cached tab reference before
        // asking it to show progress.
        Activity activity = getParent();
        if (activity instanceof TabMe)
        {
            mTabMe = (TabMe)activity;
            mTabMe.refreshUI();
        }
        else if (activity instanceof TabMyFollow)
        {
            mTabMyFollow = (TabMyFollow)activity;
            mTabMyFollow.refreshUI();
        }
    }

    private void stopRefresh()
    {
        Activity activity = getParent();
        if (activity instanceof TabMe)
        {
            mTabMe = (TabMe)activity;
            mTabMe.stopRefresh(0);
        }
        else if (activity instanceof TabMyFollow)
        {
            mTabMyFollow = (TabMyFollow)activity;
            mTabMyFollow.stopRefresh(0);
        }
    }

    /**
     * Positive while a request is pending, 0 after its reply, and -1 before the first request or
     * after a cancel.
     */
    public int getRequestID() { return mRequestId; }

    @Override
    public void onMessage(Message msg)
    {
        switch (msg.what)
        {
            case 106:
            {
                // arg1 of 0 is ignored, 1 means success, and any other value is an error code.
                if(msg.arg1 != 0)
                {
                    int id = msg.getData().getInt("id",1);

                    // Drops stale replies, for example one for a request that onPause cancelled,
                    // because mRequestId is then -1.
                    if(mRequestId != id)
                        break;
                    mRequestId = 0;
                    // The completion callback is chosen from mState before mState is overwritten
                    // with STATE_DONE.
                    if (mState == STATE_LOADING_MORE_ALBUMS)
                    {
                        mRefreshView.onLoadMoreComplete();
                    }
                    else
                    {
                        mRefreshView.onRefreshComplete();
                    }
                    mState = STATE_DONE;
                    stopRefresh();
                    if(msg.arg1 == 1)
                    {
                    	mRequestCount = 0;
                        // preId <= 0 marks a first-page reply, which replaces the list; any other
                        // value appends. A missing key reads as 1, so the page is appended.
                        int preId = msg.getData().getInt("preId",1);
                        if (preId <= 0)
                        {
                            List<FindWhipsInfo> listInfo = (List<FindWhipsInfo>) msg.obj;
                            if(!mPause && (listInfo == null || listInfo.size() <= 0))
                            {
                            	TipUtils.showErrorInfo(this,getString(R.string.no_data));
                            }
                            if(mAdapter != null)
                            {
                                mAdapter.setAlbumList(listInfo);
                                mAdapter.setScrolled(false);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        else
                        {
                            if(!mPause && (msg.obj == null || ((List<FindWhipsInfo>) msg.obj).size() <= 0))
                            {
                            	TipUtils.showErrorInfo(this,getString(R.string.no_data));
                            }
                            if(mAdapter != null)
                            {
                                mAdapter.addAlbumList((List<FindWhipsInfo>) msg.obj);
                                mAdapter.setScrolled(false);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        // arg2 is passed to TabMe as the likes count; under TabMyFollow nothing
                        // happens.
                        resetMylikesNum(msg.arg2);
                    }
                    else
                    {
                    	boolean bError = true;
                    	// Error codes 200, 201 and 202 are retried silently up to 3 times; the
                    	// fourth such failure shows the error and resets the counter. Other codes
                    	// show the error straight away.
                    	if(msg.arg1 == 202 || msg.arg1 == 201 || msg.arg1 == 200)
                    	{
                    		if(mRequestCount < 3)
                    		{
                    			bError = false;
                    			mRequestCount++;
                    			// The retry goes through requestLikedShareList, and mState is
                    			// already STATE_DONE at this point.
                    			mRequestId = mSNSAlbumContext.requestLikedShareList(mUserID, 3, 0, 12, true, CommonUtils.getVersionName(this), Config.Instance().getGMID());
                    			
                    		}
                    		else
                    		{	
                    			mRequestCount = 0;
                    		}
                    	}
                    	if(bError)
                    	{ 
                            if(!mPause)
                            {
                                TipUtils.showMyWhipsError(this,msg.arg1);
                            }
                    	}
                    }
                }
            }
            break;

            default:
                break;
        }

    }

    protected void scrollToBeginning()
    {
        if (mGridView != null)
        {
            if (!mbScrollToBegin)
            {
                // The scroll is scheduled 2000 ms later and only when the grid is past its first
                // item, but the flag is set either way, so later calls do nothing until onPause.
                int firstVisiblePos = mGridView.getFirstVisiblePosition();
                if (firstVisiblePos > 0)
                {
                    mGridView.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mGridView.setSelection(0);
                            mGridView.requestLayout();

                            if(mAdapter != null)
                            {
                                mAdapter.setScrolled(false);
                            }
                        }
                    }, 2000);
                }

                mbScrollToBegin = true;
            }
        }
    }

	@Override
	public boolean onShowAlbum(int albumID) 
	{
		boolean ret = true;
		
		// Returning false when MainActivity already reports a switch stops the grid tap from
		// setting mbSwitched.
		if(mMainActivity != null && mMainActivity.getSwitched())
        {
            ret = false;
        }
        else
        {
            Intent intent = new Intent(this, AlbumDetailsActivity.class);

            Bundle bundle = new Bundle();
            bundle.putInt("AlbumDetailsActivity.AlbumID", albumID);
            bundle.putInt("AlbumDetailsActivity.AuthorID", mUserID);
            intent.putExtras(bundle);

            startActivity(intent);

            if(mMainActivity != null)
            {
            	mMainActivity.setSwitched(true);
            }
        }

        return ret;
	}
	
	/**
	 * Only works under a TabMe parent; under TabMyFollow mTabMe is null and the count is dropped.
	 */
	private void resetMylikesNum(int num)
	{
		if(mTabMe != null)
		{
			mTabMe.resetMyLikesNum(num);
		}
	}
}
