/*
 * Shows a paged grid of the users a given user follows, hosted inside a TabMe or TabMyFollow
 * parent tab. onCreate reads the user id from the intent, links to the parent, registers for
 * engine messages and asks for the first page; every reply comes back asynchronously through
 * onMessage. mState runs a small cycle: 1 while a first-page request is pending, 2 while a
 * next-page request is pending, 3 when idle, and a new list request only starts from 3. onPause
 * cancels the pending list request without changing mState, so onResume can reissue it. Follow and
 * unfollow taps come from the adapter through onFollow and finish in onMessage.
 */
package com.arcsoft.snsalbum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.utils.CommonUtils;
import com.arcsoft.snsalbum.utils.TipUtils;
import com.arcsoft.snsalbum.widget.FollowAdapter;
import com.arcsoft.snsalbum.widget.RefreshableView;
import com.flurry.android.FlurryAgent;

import java.util.List;

public class TabFollowing extends BaseActivity implements SNSAlbumContext.OnMessageListener, FollowAdapter.FollowListener {
    /**
     * Page size passed as the count on every following-list request, for both the first page and
     * later pages.
     */
    private final static int MAX_FOLLOWING_NUM = 10;

    /**
     * At most one of these two parents is set in onCreate; they receive the refresh-indicator
     * calls and the following count.
     */
    private TabMe mTabMe = null;
    private TabMyFollow mTabMyFollow = null;

    private SNSAlbumContext mSNSAlbumContext;

    private RefreshableView mRefreshView;
    private GridView mGridView;
    private FollowAdapter mAdapter;

    /**
     * Id of the pending following-list request, or 0 when none is pending; replies carrying any
     * other id are ignored in onMessage.
     */
    private int mRequestId;

    /**
     * 1 means a first-page request is pending, 2 a next-page request is pending, 3 idle; it is 0
     * only until onCreate sets it to 1.
     */
    private int mState;
    /**
     * True from onPause until the next onResume; it suppresses error tips and tells onResume to
     * reissue an interrupted request.
     */
    private boolean  mPause = false;

    private int mUserID;
    MainActivity mMainActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Common.setLanguage(this);

        setContentView(R.layout.follow_grid);

        Intent intent = getIntent();
        Bundle bundle = null;
        if (intent != null) {
            bundle = intent.getExtras();
        }

        if (bundle != null) {
            // If the extras have no "UserId", getInt returns 0 and the list is requested for user
            // id 0.
            mUserID = bundle.getInt("UserId");
        }

        // MainActivity is only reached through a TabMe parent, so under TabMyFollow mMainActivity
        // stays null and ShowFollowAlbum skips its switch guard.
        Activity act = getParent();
        if (act instanceof TabMe) {
            mTabMe  = (TabMe)act;
            mTabMe.setTabActivity(this);

            Activity pact = mTabMe.getParent();
            if (pact instanceof MainActivity) {
                mMainActivity = (MainActivity) pact;
            }
        } else if (act instanceof TabMyFollow) {
            mTabMyFollow = (TabMyFollow)act;
            mTabMyFollow.setTabActivity(this);
        }

        mSNSAlbumContext = getAlbumContext();
        // Registering before the first request makes sure its reply reaches onMessage; onDestroy
        // unregisters.
        mSNSAlbumContext.registerReceiver(this, this);

        mRefreshView = (RefreshableView)findViewById(R.id.follow_fresh);
        mRefreshView.setRefreshListener(new RefreshableView.RefreshListener() {

            @Override
            public void onRefresh(RefreshableView view) {
                // onRefreshfollow returns true only while a first-page request is pending, so a
                // pull during a page load does not restart the tab indicator.
                if (onRefreshfollow(false))
                    startTabRefresh();
            }

            @Override
            public void onLoadMore(RefreshableView view) {
                // Returns true only while a next-page request is pending, so a load-more during a
                // refresh is ignored.
                if (onMorefollow())
                    startTabRefresh();
            }

            @Override
            public void onScrollUp(RefreshableView view) {
            }

            @Override
            public void onScrollDown(RefreshableView view, boolean isTop) {
            }
        });

        mGridView = (GridView)findViewById(R.id.follow_grid);
        mAdapter = new FollowAdapter(this);

        mAdapter.setFollowerListener(this);
        mAdapter.setSNSAlbumContext(this, mSNSAlbumContext);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int pos,
                    long arg3) {
                if (mAdapter != null)
                    ShowFollowAlbum(mAdapter.getUserID(pos));                    
            }
        });
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // first and last hold the visible row range from the latest onScroll, used to trim and
            // sync caches once scrolling stops.
            int first=0;
            int last=0;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

                if (mAdapter != null) {
                    // The adapter is flagged as scrolled once the top row leaves view; a fresh
                    // reply and onResume set the flag back to false.
                    if (firstVisibleItem != 0)
                        mAdapter.setScrolled(true);
                }
                first = firstVisibleItem;
                last = firstVisibleItem + visibleItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (mAdapter != null) {
                    switch (scrollState) {  
                        // When scrolling stops, loader entries and icons are synced to the visible
                        // range, then the grid is redrawn so images held back during the scroll
                        // can load.
                        case SCROLL_STATE_IDLE:  
                            mAdapter.clearLoaderCache(first, last);
                            mAdapter.setScrolling(false);
                            mAdapter.syncIconCache(first,last);
                            mAdapter.notifyDataSetChanged();
                            break;
                        case SCROLL_STATE_TOUCH_SCROLL:  
                            mAdapter.setScrolling(true);
                            break;
                        case SCROLL_STATE_FLING:  
                            mAdapter.setScrolling(true);
                            break;
                    }  
                }
            }
        });

        mRequestId = mSNSAlbumContext.requestGetFollowing(
                mUserID, 
                0, 
                MAX_FOLLOWING_NUM, 
                false, 
                CommonUtils.getVersionName(this),
                Config.Instance().getGMID());

        // A first-page request is now pending, so pulls and load-more calls are refused until its
        // reply arrives.
        mState = 1;
        startTabRefresh();
        mRefreshView.startRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            // The adapter's own requests are cancelled before the receiver is removed, since their
            // replies could no longer be handled.
            mAdapter.cancelRequest();
        }
        mSNSAlbumContext.unregisterReceiver(this);
    }

    @Override
    public void onStart() {

        super.onStart();

        FlurryAgent.onStartSession(this, getFlurryAppKey());
    }
    @Override
    public void onStop() {
        super.onStop();

        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Common.setLanguage(this);

        // Only a resume that follows a real pause does work here; the first onResume after
        // onCreate skips it, so the initial request is not sent twice.
        if (mPause) {
            mRefreshView.setPause(false);
            if (mAdapter != null) {
                mAdapter.setScrolled(false);
                mAdapter.notifyDataSetChanged();
            }

            // State 1 or 2 means onPause cancelled a pending request, so the same request is sent
            // again (offset 0, or after the adapter's last entry); state 3 needs nothing.
            if (mState == 1) {
                mRequestId = mSNSAlbumContext.requestGetFollowing(
                        mUserID, 
                        0, 
                        MAX_FOLLOWING_NUM, 
                        false, 
                        CommonUtils.getVersionName(this),
                        Config.Instance().getGMID());
                startTabRefresh();
            } else if (mState == 2) {
                mRequestId = mSNSAlbumContext.requestGetFollowing(
                        mUserID, 
                        mAdapter.getLastUserxh(), 
                        MAX_FOLLOWING_NUM,
                        false, 
                        CommonUtils.getVersionName(this),
                        Config.Instance().getGMID());
                startTabRefresh();
            }
        }
        mPause = false;
    }

    @Override 
    public void onPause() {
        super.onPause();
        mPause = true;
        mRefreshView.setPause(true);
        // Zeroing the id after cancelling means a late reply for the cancelled request no longer
        // matches in onMessage.
        if (mRequestId != 0) {
            mSNSAlbumContext.cancelRequest(mRequestId);
            mRequestId = 0;
            stopRefresh();
        } 
        if (mAdapter != null) {
            mAdapter.pause();
            mAdapter.setScrolled(true);
            mAdapter.syncIconCache(0, 0);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onMessage(Message msg) {
        switch(msg.what) {
            // A nonzero arg1 ends the adapter's pending entry for friendId; 1 marks the user
            // followed, any other nonzero value is an error code shown only while visible, with
            // -211 shown as user-not-exist. An arg1 of 0 is ignored.
            case 207:
                if (msg.arg1 != 0) {
                    int friendId = msg.getData().getInt("friendId", 1);
                    mAdapter.removeFollowrequest(friendId);
                    if (msg.arg1 == 1) {
                        mAdapter.updateFollowed(friendId, true);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mAdapter.notifyDataSetChanged();
                        if (!mPause) {
                            if (msg.arg1 == -211) {
                                TipUtils.showErrorInfo(TabFollowing.this, getString(R.string.err_user_not_exist));
                            } else {
                                TipUtils.showError(TabFollowing.this, msg.arg1);
                            }
                        }
                    }
                }
                break;
            // Same handling as 207, but a result of 1 marks the user as not followed.
            case 208:
                if (msg.arg1 != 0) {
                    int unfollowId = msg.getData().getInt("friendId", 1);
                    mAdapter.removeFollowrequest(unfollowId);
                    if (msg.arg1 == 1) {
                        mAdapter.updateFollowed(unfollowId, false);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mAdapter.notifyDataSetChanged();
                        if (!mPause) {
                            if (msg.arg1 == -211) {
                                TipUtils.showErrorInfo(TabFollowing.this, getString(R.string.err_user_not_exist));
                            } else {
                                TipUtils.showError(TabFollowing.this, msg.arg1); 
                            }
                        }
                    }
                }
                break;
            case 209:
                {
                    int requestId = msg.getData().getInt("id", 1);
                    // Replies for other or cancelled requests are dropped, and an arg1 of 0 leaves
                    // the request pending.
                    if (mRequestId == requestId) {
                        if (msg.arg1 != 0) {
                            mRequestId = 0;
                            if (mState == 1) {
                                mRefreshView.onRefreshComplete();
                                if (msg.arg1 == 1) {
                                    // Only a successful first-page reply pushes arg2 to the parent
                                    // as the following count.
                                    resetFollowingNum(msg.arg2);
                                }
                            } else if (mState == 2) {
                                mRefreshView.onLoadMoreComplete();
                            }
                            // Returning to idle before handling the data lets the next pull or
                            // load-more start even after an error reply.
                            mState = 3;

                            stopRefresh();

                            if (msg.arg1 == 1) {
                                int preId = msg.getData().getInt("preId", 1);
                                // A preId of 0 or below replaces the whole list; a positive preId
                                // appends the page to it.
                                if (preId <= 0) {
                                    mAdapter.setFollowList((List) msg.obj);
                                } else {
                                    mAdapter.addFollowList((List) msg.obj);
                                }
                                mAdapter.setScrolled(false);
                                mAdapter.notifyDataSetChanged();

                                // The no-data tip appears for an empty page on both replace and
                                // append, so reaching the end also shows it.
                                if (!mPause && 
                                (msg.obj == null 
                                || ((List) msg.obj).size() <= 0) ) {
                                    TipUtils.showErrorInfo(this, getString(R.string.no_data));
                                }
                            } else {
                                if (!mPause)
                                    TipUtils.showMyWhipsError(TabFollowing.this, msg.arg1);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private void resetFollowingNum(int num) {
        if (mTabMe != null)
            mTabMe.resetFollowingNum(num);
        else if (mTabMyFollow != null)
            mTabMyFollow.resetFollowingNum(num);
    }

    public boolean onRefreshfollow(boolean btn) {
        if (mState == 3) {
            mRequestId = mSNSAlbumContext.requestGetFollowing(
                    mUserID, 
                    0, 
                    MAX_FOLLOWING_NUM, false, 
                    CommonUtils.getVersionName(this),
                    Config.Instance().getGMID());
            mState = 1;
        }
        // The btn argument is not read; the result is true whether the first-page request was just
        // issued or was already pending.
        return mState == 1? true:false;
    }

    public boolean onMorefollow() {
        if (mState == 3) {
            // The next page starts after the adapter's last entry, as reported by getLastUserxh.
            mRequestId = mSNSAlbumContext.requestGetFollowing(
                    mUserID, 
                    mAdapter.getLastUserxh(), 
                    MAX_FOLLOWING_NUM, 
                    false,
                    CommonUtils.getVersionName(this),
                    Config.Instance().getGMID());
            mState = 2;
        }
        return mState == 2? true:false;
    }

    public void ShowFollowAlbum(int userID) {
        if (userID != 0) {
            if ((mMainActivity == null) ||
                (mMainActivity != null && !mMainActivity.getSwitched())) {
                // Opens TabMyFollow for the tapped user; under MainActivity the switched flag
                // blocks a second open until MainActivity clears it.
                Intent TabIntent = new Intent(TabFollowing.this, TabMyFollow.class);
                Bundle bundle = new Bundle();
                bundle.putInt("UserId", userID);         

                TabIntent.putExtras(bundle);
                startActivity(TabIntent);

                if (mMainActivity != null) {
                    mMainActivity.setSwitched(true);
                }
            }
        } else {
            // A user id of 0 opens nothing and shows error -213 instead.
            TipUtils.showError(TabFollowing.this, -213);
        }
    }

    @Override
    public void onFollow(int friendID, boolean bfollowed, boolean bSystem) {
        int requestid;

        // Only a followed non-system user gets an unfollow request; every other case, including a
        // followed system user, sends a follow request.
        if (bfollowed == true && bSystem == false)
            requestid = mSNSAlbumContext.requestRemoveFollow(friendID, CommonUtils.getVersionName(this), Config.Instance().getGMID());
        else
            requestid = mSNSAlbumContext.requestAddFollow(friendID, CommonUtils.getVersionName(this), Config.Instance().getGMID());

        if (mAdapter != null) {
            // The adapter keeps friendID mapped to its request id until the 207 or 208 reply
            // removes it.
            mAdapter.addFollowrequest(friendID, requestid);
        }
    }

    public void startTabRefresh() {
        if (mTabMe != null)
            mTabMe.refreshUI();
        else if (mTabMyFollow != null)
            mTabMyFollow.refreshUI();
    }

    public void stopRefresh() {
        if (mTabMe != null)
            mTabMe.stopRefresh(3);
        else if (mTabMyFollow != null)
            mTabMyFollow.stopRefresh(1);
    }

    public int getRequestID() {
        return mRequestId;
    }

    public void onRefreshfromTab() {
        // Called from the parent tab's refresh button; the pull animation starts only when a
        // first-page request is pending.
        if (onRefreshfollow(true))
            mRefreshView.startRefresh();
    }

    public void onRefreshTab() {
        boolean b = false;
        if (mTabMe != null) {
            // The indicator starts only if the parent reports that its user-info reload began.
            b = mTabMe.refreshUserInfo();
        } else if (mTabMyFollow != null) {
            b = mTabMyFollow.refreshUserInfo();
        }
        if (b) {
            startTabRefresh();
        }
    }
}
