/*
 * Shows the paged list of activity messages inside a MainActivity or PublicStreamActivityNew
 * parent. onCreate shows any list already cached in the SNSAlbumContext and asks for the first
 * page only when there is no cached list or the new-message flag is set. Requests go out through
 * requestActivityList and their replies come back to onMessage as message 300. mState uses the
 * same cycle as the following tab: 1 while refreshing, 2 while loading more, 3 when idle.
 * startRefresh and stopRefresh swap the refresh button for a busy view, and a successful
 * first-page load clears the new-message flag and broadcasts a clear-message intent.
 */
package com.arcsoft.snsalbum;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;

import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.engine.data.MessageInfo;
import com.arcsoft.snsalbum.utils.CommonUtils;
import com.arcsoft.snsalbum.utils.TipUtils;
import com.arcsoft.snsalbum.widget.MessageAdapter;
import com.arcsoft.snsalbum.widget.RefreshableListView;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabMessage extends BaseActivity implements SNSAlbumContext.OnMessageListener{

    private RefreshableListView mListView = null;
    MessageAdapter mAdapter = null;

    SNSAlbumContext mSNSAlbumContext;
    private View            mRefresh;

    private View            mRefreshing;
    /**
     * Id of the pending list request, or 0 when none; onPause cancels it, but replies in onMessage
     * are not matched against it.
     */
    private int mRequestid;
    /**
     * 1 means a first-page request is pending, 2 a next-page request is pending, 3 idle.
     */
    private int mState;

    private  boolean mPause = false;

    private  boolean mbSwitched = false;

    MainActivity mMainActivity;
    PublicStreamActivityNew mPublicStreamActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Common.setLanguage(this);
        setContentView(R.layout.tab_message);

        mSNSAlbumContext = getAlbumContext();
        mSNSAlbumContext.registerReceiver(this, this);

        // The adapter is created before the parent is checked, so it can be handed the matching
        // host activity.
        mAdapter = new MessageAdapter(this,mSNSAlbumContext);

        Activity act = getParent();
        if (act instanceof MainActivity) {
            mMainActivity = (MainActivity)act;
            mMainActivity.setTabActivity(act);

            mAdapter.setMainActivity(mMainActivity);
        } else if (act instanceof PublicStreamActivityNew) {
            mPublicStreamActivity = (PublicStreamActivityNew)act;
            mPublicStreamActivity.setTabActivity(act);

            mAdapter.setPublicStreamActivity(mPublicStreamActivity);
        }

        mListView = (RefreshableListView) findViewById(R.id.message_list);
        mListView.setAdapter(mAdapter);
        mListView.setListener(new RefreshableListView.Listener() {

            @Override
            public void onRefresh() {
                if (onRefreshMessage(false))
                    startRefresh();
            }

            @Override
            public void onLoadMore() {
                if (onMoreMessage())
                    startRefresh();
            }

            @Override
            public void onScrollEnd() {
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener(){

            int first=0;
            int last=0;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                if (mAdapter != null) {
                    if (firstVisibleItem != 0)
                        mAdapter.setScrolled(true);
                }
                // The range starts one row above the first visible row and ends at totalItemCount;
                // for example firstVisibleItem 5, visibleItemCount 4 and totalItemCount 7 give
                // first 4 and last 7.
                first = ((firstVisibleItem-1>=0) ? (firstVisibleItem-1) : 0);
                last = first + visibleItemCount <= totalItemCount ? first + visibleItemCount : totalItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mAdapter != null) {
                    switch (scrollState) {  
                        case SCROLL_STATE_IDLE: 
                            // When scrolling stops, the adapter is paused and its icon and page
                            // caches are synced to the visible range.
                            mAdapter.pause();
                            mAdapter.setScrolling(false);
                            mAdapter.syncIconCache(first,last);
                            mAdapter.syncPageCache(first,last);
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

        mRefresh = findViewById(R.id.refresh);
        mRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The result of onRefreshMessage is ignored here, so the busy view shows even when
                // a page load is already pending.
                onRefreshMessage(true);
                startRefresh();
                mListView.setSelection(0);
                mListView.startRefresh();
            }
        });
        mRefreshing = findViewById(R.id.refreshing);

        // A cached list is shown at once; the network is asked again only when the context reports
        // new messages.
        List<MessageInfo> infos = mSNSAlbumContext.getActivityList();

        if (infos != null) {
            if (mAdapter != null) {
                mAdapter.setMessageList(infos);
                mAdapter.notifyDataSetChanged();
            }

            if(mSNSAlbumContext.getNewMsg()) {
                mRequestid = mSNSAlbumContext.requestActivityList(4, 0, 20, CommonUtils.getVersionName(this), Config.Instance().getGMID());
                mState = 1;
                startRefresh();
                mListView.startRefresh();
            } else {
                // No request is sent, so the tab starts idle and ready for pulls.
                mState = 3;
            }
        } else {
            mRequestid = mSNSAlbumContext.requestActivityList(4, 0, 20, CommonUtils.getVersionName(this), Config.Instance().getGMID());

            mState = 1;
            startRefresh();
            mListView.startRefresh();
        }
    }

    @Override
    protected void onStart() {

        super.onStart();

        FlurryAgent.onStartSession(this, BaseActivity.getFlurryAppKey(this));
      
    }

    @Override
    protected void onStop() {
        super.onStop();

        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Common.setLanguage(this);
        mbSwitched = false;

        if (mPause) {
            mListView.setPause(false);
            if (mAdapter != null) {
                mAdapter.setScrolled(false);
                mAdapter.notifyDataSetChanged();
            }

            SNSAlbumContext sns = this.getAlbumContext();

            // Unlike the following tab, new messages also turn an interrupted page load or an idle
            // list into a first-page refresh that scrolls back to the top.
            if (mState == 1) {
                mRequestid = sns.requestActivityList(4, 0, 20, CommonUtils.getVersionName(this), Config.Instance().getGMID());
                startRefresh();
            } else if (mState == 2) {
                if(sns.getNewMsg()) {
                    mListView.onLoadMoreComplete();
                    mListView.setSelection(0);
                    mRequestid = sns.requestActivityList(4, 0, 20, CommonUtils.getVersionName(this), Config.Instance().getGMID());
                    mState = 1;
                    startRefresh();
                    mListView.startRefresh();
                } else {
                    // With no new messages, the interrupted page load is sent again from the
                    // adapter's last id, with 20 entries instead of the 10 used by onMoreMessage.
                    mRequestid = sns.requestActivityList(4, mAdapter.getLastAid(), 20, CommonUtils.getVersionName(this), Config.Instance().getGMID());
                    startRefresh();
                }
            } else {
                if(sns.getNewMsg()) {
                    mRequestid = sns.requestActivityList(4, 0, 20, CommonUtils.getVersionName(this), Config.Instance().getGMID());
                    mState = 1;
                    startRefresh();
                    mListView.setSelection(0);
                    mListView.startRefresh();
                }
            }
        }
        mPause = false;

        //Flurry
        Map<String, String> dict = new HashMap<String, String>();
        dict.put("At", "Activities");
        FlurryAgent.logEvent("Duration in Homescreen", dict, true);
    }

    @Override 
    public void onPause() {
        super.onPause();
        mPause = true;
        mListView.setPause(true);

        if (mRequestid != 0) {
            SNSAlbumContext sns = this.getAlbumContext();
            sns.cancelRequest(mRequestid);
            mRequestid = 0;
            stopRefresh();
        } 
        if (mAdapter != null) {
            mAdapter.pause();
            mAdapter.setScrolled(true);
            mAdapter.syncIconCache(0, 0);
            mAdapter.syncPageCache(0, 0);
            mAdapter.notifyDataSetChanged();
        }

        //Flurry
        FlurryAgent.endTimedEvent("Duration in Homescreen");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SNSAlbumContext sns = this.getAlbumContext();
        sns.unregisterReceiver(this);
    }

    @Override
    public void onBackPressed() {
        if (mMainActivity != null) {
            // If showPromptDialog returns a dialog it is shown instead of leaving; if it returns
            // null, back does nothing.
            AlertDialog dialog = TipUtils.showPromptDialog(this, mMainActivity);
            if (dialog != null) {
                dialog.show();
                return;
            }
        } else if (mPublicStreamActivity != null) {
            // Back first hides an open sign-in area; while the tag view is shown with no sign-in
            // area, back does nothing.
            if(mPublicStreamActivity.isTagViewShown()) {
                if(mPublicStreamActivity.isSignInViewShown()) {
                    mPublicStreamActivity.hideSignInArea();
                }
            } else if(mPublicStreamActivity.isSignInViewShown()) {
                mPublicStreamActivity.hideSignInArea();
            } else {
                // The default back action can throw IllegalStateException here; it is caught and
                // printed.
                try {
                    super.onBackPressed();
                } catch(IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 300:
                // Any nonzero reply completes whatever request is pending, since no request id is
                // checked.
                if(msg.arg1 != 0) {
                    mRequestid = 0;

                    stopRefresh();

                    if (mState == 1)
                        mListView.onRefreshComplete();
                    else if (mState == 2)
                        mListView.onLoadMoreComplete();
                    mState = 3;

                    if (msg.arg1 == 1) {
                        int preId = msg.getData().getInt("preId", 1);
                        if (preId <= 0) {                    
                            mAdapter.setMessageList((List<MessageInfo>)msg.obj);
                        } else {                    
                            mAdapter.addMessageList((List<MessageInfo>)msg.obj);
                        }
                        mAdapter.setScrolled(false);
                        mAdapter.notifyDataSetChanged();
                        // Only a first-page load broadcasts the clear and resets the new-message
                        // flag, so a later onResume does not refresh again.
                        if (preId <= 0) {
                            sendClearMessageBroast();
                            SNSAlbumContext sns = this.getAlbumContext();
                            sns.setNewMsg(false);
                        }

                        // An empty page shows the no-data tip, but only while the tab is visible.
                        if (!mPause && 
                            ( msg.obj == null 
                              || ((List<MessageInfo>) msg.obj).size() <= 0)) {
                            TipUtils.showErrorInfo(this, getString(R.string.no_data));
                        }
                    } else {
                        if (!mPause)
                            TipUtils.showError(TabMessage.this, msg.arg1);
                    }
                }
                break;
            default:
                break;
        }
    }            

    public boolean onRefreshMessage(boolean btn) {
        if (mState == 3) {
            SNSAlbumContext sns = this.getAlbumContext();
            mRequestid = sns.requestActivityList(4, 0, 20, CommonUtils.getVersionName(this), Config.Instance().getGMID());
            mState = 1;
        }
        return mState == 1? true:false;
    }

    public boolean onMoreMessage() {
        if (mState == 3) {
            int last = mAdapter.getLastAid();
            // A last id of 0 (for example an empty list) sends no request and returns false, so no
            // busy view starts.
            if (last == 0)
                return false;
            SNSAlbumContext sns = this.getAlbumContext();
            // Later pages ask for 10 entries after the last id, while first pages ask for 20 from
            // offset 0.
            mRequestid = sns.requestActivityList(4, last, 10, CommonUtils.getVersionName(this), Config.Instance().getGMID());
            mState = 2;
        }
        return mState == 2? true:false;
    }

    protected void startRefresh() {
        // Hides the refresh button and shows the busy view; stopRefresh reverses this.
        mRefresh.setVisibility(View.GONE);
        mRefreshing.setVisibility(View.VISIBLE);
    }

    protected void stopRefresh() {
        mRefresh.setVisibility(View.VISIBLE);
        mRefreshing.setVisibility(View.GONE);
    }

    public void sendClearMessageBroast() {
        // Broadcast after each successful first-page load, so receivers can clear their
        // new-message markers.
        Intent intent = new Intent();
        intent.setAction("com.arcsoft.snsalbum.intent.CLEAR_MESSAGE");
        this.sendBroadcast(intent);
    }
}
