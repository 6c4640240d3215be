/*
 * Lists the tags that match a search string taken from the parent WhipSearch, with pull-to-refresh
 * and load-more, and opens TagWhipsActivity when a tag is tapped or reported through onTag.
 * Requests go through requestSearchTags, and replies come back in onMessage under what 535,
 * matched against mRequestId. mState is a bare int: 1 while the first page loads, 2 while more
 * load, and 3 when idle, which is the only state that accepts new refresh or load-more requests.
 * onPause cancels a pending request, and onResume sends it again according to mState.
 */
package com.arcsoft.snsalbum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.utils.CommonUtils;
import com.arcsoft.snsalbum.utils.TipUtils;
import com.arcsoft.snsalbum.widget.RefreshableView;
import com.arcsoft.snsalbum.widget.TagSearchAdapter;
import com.flurry.android.FlurryAgent;

import java.util.List;

public class TabSearchTags extends BaseActivity implements SNSAlbumContext.OnMessageListener,TagSearchAdapter.TagListener
{
    private ListView mListView = null;
    private TagSearchAdapter mAdapter = null;
    /**
     * Stays 0 until the first search is sent; the refresh and load-more handlers act only at 3, so
     * before any reply they do nothing.
     */
    private int mState;
    private RefreshableView mRefreshView;
    private String mStrSearch;
    private WhipSearch mTabSearch = null;
    /**
     * 0 means no request is pending; replies whose id differs are ignored.
     */
    private int mRequestId;
    private boolean mPause = false;

    /**
     * Used for first-page requests; load-more requests pass 12 instead.
     */
    private static final int MAX_GET_NUM = 30;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Common.setLanguage(this);
        addToStartActivitys(this);
        setContentView(R.layout.tab_search_list);
        Activity activity = getParent();
        if (activity instanceof WhipSearch)
        {
            mTabSearch = (WhipSearch)activity;
            mTabSearch.setTabActivity(this);
        }

        // The search text is read from the parent once, at creation.
        if (mTabSearch != null)
        {
            mStrSearch = mTabSearch.getSearchContent();
        }

        SNSAlbumContext context = getAlbumContext();
        context.registerReceiver(this, this);
        initView(context);
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The adapter's own requests are cancelled before this activity stops listening for
        // replies.
        if (mAdapter != null)
        {
            mAdapter.cancelRequest();
        }
        SNSAlbumContext context = getAlbumContext();
        context.unregisterReceiver(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, getFlurryAppKey(this));
    }
    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Common.setLanguage(this);
        // Only a resume after onPause re-requests: state 1 repeats the first page from 0, and
        // state 2 repeats load-more from the adapter's last tag id.
        if (mPause)
        {
            mRefreshView.setPause(false);
            if(mAdapter != null)
            {
                mAdapter.setScrolled(false);
                mAdapter.notifyDataSetChanged();
            }

            SNSAlbumContext context = getAlbumContext();
            if (mState == 1)
            {
                mRequestId = context.requestSearchTags(mStrSearch, 0, MAX_GET_NUM, CommonUtils
                        .getVersionName(this), Config.Instance().getGMID());
            }
            else if (mState == 2)
            {
                mRequestId = context.requestSearchTags(mStrSearch, mAdapter.getLastTagid(), 12,
                        CommonUtils.getVersionName(this), Config.Instance().getGMID());
            }
        }
        mPause = false;

    }

    @Override
    public void onPause()
    {
        super.onPause();
        mPause = true;
        mRefreshView.setPause(true);

        // mState is kept, so onResume knows which request to send again.
        if(mRequestId != 0)
        {
            SNSAlbumContext context = getAlbumContext();
            context.cancelRequest(mRequestId);
            mRequestId = 0;
        }

        if(mAdapter != null)
        {
            mAdapter.pause();
            mAdapter.setScrolled(true);
            // Syncs the icon cache for the empty range 0 to 0 while paused.
            mAdapter.syncIconCache(0, 0);
        }
    }



    private void initView(SNSAlbumContext context)
    {
        mRefreshView = (RefreshableView)findViewById(R.id.tab_search_list_fresh);
        mRefreshView.setRefreshListener(new RefreshableView.RefreshListener()
        {
            @Override
            public void onScrollUp(RefreshableView view) {
            }

            @Override
            public void onScrollDown(RefreshableView view, boolean isScrollToTop) {
            }

            @Override
            public void onRefresh(RefreshableView view)
            {
                onRefreshfollow(false);
            }

            @Override
            public void onLoadMore(RefreshableView view)
            {
                onMorefollow();
            }
        });

        mListView = (ListView) findViewById(R.id.tab_search_list);
        mAdapter = new TagSearchAdapter(this);

        mAdapter.setSNSAlbumContext(context);

        mAdapter.setTagListener(this);

        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            	if(mAdapter != null)
            	{
	                int tagID = mAdapter.getTagID(position);
	                String Name = mAdapter.getTagName(position);
	                ShowTagWhips(tagID,Name);
            	}
            }

        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            // Set by onScroll; last is an exclusive end, so first 3 with 5 visible gives 3 and 8.
            int first = 0;
            int last = 0;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                switch (scrollState)
                {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                            if(mAdapter != null)
                            {
                                mAdapter.setScrolling(true);
                            }
                        break;

                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            if(mAdapter != null)
                            {
                                // Caches are cleared and resynced at every idle, even when the
                                // visible range has not changed.
                                mAdapter.clearLoaderCache(first, last);
                                mAdapter.setScrolling(false);
                                mAdapter.syncIconCache(first, last);
                                mAdapter.notifyDataSetChanged();
                            }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                            if(mAdapter != null)
                            {
                                mAdapter.setScrolling(true);
                            }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                if(mAdapter !=null)
                {
                    if(firstVisibleItem != 0)
                    {
                        mAdapter.setScrolled(true);
                    }
                }
                first = firstVisibleItem;
                last = firstVisibleItem + visibleItemCount;
            }

        });

        // The first search runs at the end of initView because it needs mRefreshView to be set.
        onSearch();

    }

    public void ShowTagWhips(int tagID,String Name)
    {
        Intent TagWhipsIntent = new Intent(this, TagWhipsActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("TagWhipsActivity.TagID", tagID);
        bundle.putString("TagWhipsActivity.Title", Name);
        TagWhipsIntent.putExtras(bundle);
        startActivity(TagWhipsIntent);
    }
	@Override
	public void onTag(int tagID,String Name) 
	{
		ShowTagWhips(tagID,Name);
	}

    private void onSearch()
    {
        // With a null or empty search text no request is sent and mState stays 0, so
        // pull-to-refresh does nothing until StartSearch is called.
        if (null != mStrSearch && mStrSearch.length() > 0)
        {
            SNSAlbumContext context = getAlbumContext();
            mRequestId = context.requestSearchTags(mStrSearch, 0, MAX_GET_NUM, CommonUtils
                    .getVersionName(this), Config.Instance().getGMID());
            mState = 1;
            mRefreshView.startRefresh();
        }
    }

    public void StartSearch(String item)
    {
        SNSAlbumContext context = getAlbumContext();
        // Queries item directly and leaves mStrSearch unchanged, so later refreshes still use the
        // old text; overwriting mRequestId makes any earlier reply fail the id check.
        mRequestId = context.requestSearchTags(item, 0, MAX_GET_NUM, CommonUtils.getVersionName(this),
                Config.Instance().getGMID());
        mState = 1;
        mRefreshView.startRefresh();

    }

    public boolean  onRefreshfollow(boolean btn)
    {
        // Only an idle list starts a refresh; the return value tells the caller whether a refresh
        // is now running.
        if (mState == 3)
        {
            SNSAlbumContext context = getAlbumContext();
            mRequestId = context.requestSearchTags(mStrSearch, 0, MAX_GET_NUM, CommonUtils
                    .getVersionName(this), Config.Instance().getGMID());
            mState = 1;
        }

        return mState == 1;
    }

    public boolean onMorefollow()
    {
        if (mState == 3)
        {
            SNSAlbumContext context = getAlbumContext();
            // Continues from the adapter's last tag id with 12 items.
            mRequestId = context.requestSearchTags(mStrSearch, mAdapter.getLastTagid(), 12,
                    CommonUtils.getVersionName(this), Config.Instance().getGMID());
            mState = 2;
        }
        return mState == 2;
    }

    @Override
    public void onMessage(Message msg)
    {
        switch (msg.what)
        {

            case 535:
            {
                // arg1 of 0 is ignored; 1 means success and any other value shows the no-data tip.
                if(msg.arg1!=0)
                {
                	int id = msg.getData().getInt("id", 1);

                    if (mRequestId != id)
                    {
                        break;
                    }
                    mRequestId = 0;
                    // The completion callback is chosen from mState before it is set to 3.
                    if (mState == 2)
                    {
                        mRefreshView.onLoadMoreComplete();
                    }
                    else
                    {
                        mRefreshView.onRefreshComplete();
                    }
                    mState = 3;


                    if(msg.arg1 == 1)
                    {
                        // preID <= 0 replaces the list, and a missing key reads as 1 and appends.
                        // Only an empty appended page shows the no-data tip; an empty first page
                        // just clears the list.
                        int preID = msg.getData().getInt("preId",1);
                        if (preID <= 0)
                        {
                            mAdapter.setTagList((List) msg.obj);
                            mAdapter.notifyDataSetChanged();
                        }
                        else
                        {
                            if(!mPause && (msg.obj == null || ((List) msg.obj).size() <= 0))
                            {
                            	TipUtils.showErrorInfo(this,getString(R.string.no_data));
                            }

                            mAdapter.addTagList((List) msg.obj);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        if(!mPause)
                        {
                        	TipUtils.showErrorInfo(this,getString(R.string.no_data));
                        }
                    }

                }
                break;
            }

            default:
                break;
        }
    }

    public void stopRefresh()
    {
        if (mTabSearch != null)
        {
            mTabSearch.stopRefresh(2);
        }
    }

    public int getRequestID()
    {
        return mRequestId;
    }

    public void onRefreshfromParent()
    {
        // When the list is hidden, nothing is fetched: the pending id is forgotten without
        // cancelling it, the spinner matching mState is completed, and the parent is told to stop.
        if(mRefreshView.isShown())
        {
            boolean bSuccess = onRefreshfollow(true);
            if (bSuccess)
            {
                mRefreshView.startRefresh();
            }
        }
        else
        {
            mRequestId = 0;
            if (mState == 2)
            {
                mRefreshView.onLoadMoreComplete();
                mState = 3;
            }
            else if (mState == 1)
            {
                mRefreshView.onRefreshComplete();
                mState = 3;
            }
            stopRefresh();
        }
    }

    public String getStrSearch()
    {
        return mStrSearch;
    }


    public void setStrSearch(String mStrSearch)
    {
        this.mStrSearch = mStrSearch;
    }

}
