/*
 * Searches users by name, lists them page by page and lets the user follow or unfollow them from
 * the list. The search text comes from the parent WhipSearch at creation, and the first page is
 * requested as soon as the views are built. Refresh and load-more each request 10 users through
 * requestFindByName. mState is 1 for a first-page load, 2 for a next-page load and 3 for idle, and
 * onMessage accepts only the reply whose id matches mRequestId. onFollow records its request ids
 * in the adapter, and the 207 or 208 reply clears them.
 */
package com.arcsoft.snsalbum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.engine.SNSAlbumContext.OnMessageListener;
import com.arcsoft.snsalbum.utils.CommonUtils;
import com.arcsoft.snsalbum.utils.TipUtils;
import com.arcsoft.snsalbum.widget.RefreshableView;
import com.arcsoft.snsalbum.widget.WhipsterSearchAdapter;

import java.util.List;

public class TabSearchWhipsters extends BaseActivity implements OnMessageListener, WhipsterSearchAdapter.FollowListener {
	/**
	 * Page size for each name search, used for the first page and every further page.
	 */
	private static final int MAX_ADD_FRIENDS_NUM = 10;
	private RefreshableView mRefreshView;
	private ListView mListView;
	private WhipsterSearchAdapter mAdapter;
	private WhipSearch mTabSearch = null;
	/**
	 * Same meaning as in the album tab: 1 = first page loading, 2 = next page loading, 3 = idle.
	 * It starts at 0, which neither refresh nor load-more accepts.
	 */
	private int mState;
	private String mStrSearch;
	private int mRequestId;
	private boolean mPause = false;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Common.setLanguage(this);
        setContentView(R.layout.tab_search_list);
        
        Activity parent = getParent();
		if(parent instanceof WhipSearch)
		{
			mTabSearch = (WhipSearch)parent;
			mTabSearch.setTabActivity(this);
		}
		
		// Reading the text before initView lets the onSearch call at the end of initView run the
		// first search at once.
		if (mTabSearch != null) {
			mStrSearch = mTabSearch.getSearchContent();  
		}

        SNSAlbumContext ctx = getAlbumContext();
		ctx.registerReceiver(this, this);
		initView(ctx);
		
	}
	
	public void onDestroy() {
		super.onDestroy();

		if (null != mAdapter) {
			mAdapter.cancelRequest();
		}
		
		SNSAlbumContext ctx = getAlbumContext();
		ctx.unregisterReceiver(this);
	}
	
	public void onResume() {
        super.onResume();
        
        Common.setLanguage(this);
        
        // Resends the page request that onPause interrupted; mState is still 1 or 2 from before
        // the pause.
        if (mPause) {
        	mRefreshView.setPause(false);
			if (null != mAdapter) {
				mAdapter.setScrolled(false);
				mAdapter.notifyDataSetChanged();
			}
			
			SNSAlbumContext ctx = getAlbumContext();
			if (mState == 1) {
				mRequestId = ctx.requestFindByName(mStrSearch, 0, 
						MAX_ADD_FRIENDS_NUM,
						CommonUtils.getVersionName(this), Config.Instance().getGMID());
			} else if (mState == 2) {
				mRequestId = ctx.requestFindByName(mStrSearch,
						mAdapter.getLastUserxh(), MAX_ADD_FRIENDS_NUM,
						CommonUtils.getVersionName(this), Config.Instance().getGMID());
			}
		}
        
        mPause = false;
        
    }
	
	public void onPause() {
        super.onPause();
        
        mPause = true;

        mRefreshView.setPause(true);
        
        if (0 != mRequestId) {
    		SNSAlbumContext ctx = getAlbumContext();
	    	ctx.cancelRequest(mRequestId);
	    	mRequestId = 0;
	    	// The parent's indicator is stopped only when a request was actually cut off.
	    	stopRefresh();
    	}
        
        if (null != mAdapter) {
			mAdapter.pause();
			mAdapter.setScrolled(true);
			mAdapter.syncIconCache(0, 0);
			mAdapter.notifyDataSetChanged();
		}
    }
	
	public void onMessage(Message m) {
		switch (m.what) {
        
        case 207:
        	// An arg1 of 0 ignores the reply. Any other value first clears the request that
        	// onFollow recorded for this friend.
        	if (0 != m.arg1) {
				// A missing friendId defaults to 1.
				int friendId = m.getData().getInt("friendId", 1);
				mAdapter.removeFollowrequest(friendId);
	        	if (1 == m.arg1) {
	        		mAdapter.updateFollowed(friendId, true);
	        		mAdapter.notifyDataSetChanged();
        		} else {
	        		mAdapter.notifyDataSetChanged();
	        		if (!mPause) {
	        			// -211 gets its own user-not-exist message and other codes go to
	        			// showError; no tip appears while paused.
	        			if (-211 == m.arg1) {
	        				TipUtils.showErrorInfo(TabSearchWhipsters.this, getString(R.string.err_user_not_exist));
	        			} else {
	        				TipUtils.showError(TabSearchWhipsters.this, m.arg1);
	        			}
	        		}
				}
        	}
            break;
            
        // Unfollow reply, handled like 207 except that success marks the friend as not followed.
        case 208:
        	if (0 != m.arg1) {
				int friendId = m.getData().getInt("friendId", 1);
				mAdapter.removeFollowrequest(friendId);
	        	if (1 == m.arg1) {
	        		mAdapter.updateFollowed(friendId, false);
	        		mAdapter.notifyDataSetChanged();
        		} else {
	        		mAdapter.notifyDataSetChanged();
	        		if (!mPause) {
	        			if (-211 == m.arg1) {
	        				TipUtils.showErrorInfo(TabSearchWhipsters.this, getString(R.string.err_user_not_exist));
	        			} else {
	        				TipUtils.showError(TabSearchWhipsters.this, m.arg1);
	        			}
	        		}
				}
        	}
            break;
            
        case 500:
			// Replies with an arg1 of 0 or with another request id are ignored and leave mState
			// unchanged.
			if (0 != m.arg1) {
				int id = m.getData().getInt("id", 1);
				if (mRequestId == id) {
					mRequestId = 0;
					if(mState == 1){
						mRefreshView.onRefreshComplete();
						if(1==m.arg1){
							// This value is read but not used further.
							int total = m.arg2;
						}
					} else if (mState == 2){
						mRefreshView.onLoadMoreComplete();
					}
					mState = 3;
					stopRefresh();
					
					if (1 == m.arg1) {
						// A preId of 0 or less replaces the list, otherwise the users are
						// appended; a missing preId defaults to 1 and so appends.
						int preId = m.getData().getInt("preId", 1);
						if(preId <= 0){
							mAdapter.setFriendsList((List)m.obj);
						} else {
							mAdapter.addFriendsList((List)m.obj);
						}
						
						mAdapter.setScrolled(false);
						mAdapter.notifyDataSetChanged();
						
						if (!mPause && (((null == m.obj) || (((List)m.obj).size() <= 0)))) {
							TipUtils.showErrorInfo(TabSearchWhipsters.this, getString(R.string.no_data));
						}
					} else {
						// -210 clears the list without any tip, even while paused; other codes
						// show an error only when not paused.
						if (-210 == m.arg1) {
							if (null != mAdapter) {
								mAdapter.clearFriendsList();
								mAdapter.setScrolled(false);
								mAdapter.notifyDataSetChanged();
							}
						} else if (!mPause) {
							TipUtils.showMyWhipsError(this, m.arg1);
						}
					}
				}
			}
			break;
		}
		
	}
	
	private void initView(SNSAlbumContext ctx) {
		mRefreshView = (RefreshableView) findViewById(R.id.tab_search_list_fresh);
		mRefreshView.setRefreshListener(new RefreshableView.RefreshListener() {
			
			public void onScrollUp(RefreshableView view) {
				
			}
			
			public void onScrollDown(RefreshableView view, boolean isTop) {
				
			}
			
			public void onRefresh(RefreshableView view) {
				// The returned flag is not used; the request starts only if the tab is idle.
				if (onRefreshfollow(false)) {
				}
			}
			
			public void onLoadMore(RefreshableView view) {
				if (onMorefollow()) {
				}
			}
		});
		
		mListView = (ListView) findViewById(R.id.tab_search_list);
		mAdapter = new WhipsterSearchAdapter(this);
		mAdapter.setFollowerListener(this);
		mAdapter.setSNSAlbumContext(ctx);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (null != mAdapter) {
					int followid = mAdapter.getUserID(position);
					ShowFollowAlbum(followid);
				}
			}
		});
		// first and last track the visible range, with last exclusive. Unlike the album grid,
		// every idle state clears and resyncs the caches even when the range has not moved.
		mListView.setOnScrollListener(new OnScrollListener() {
			int first=0;
			int last=0;
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (null != mAdapter) {
					if (firstVisibleItem != 0) {
						mAdapter.setScrolled(true);
					}
				}
				first = firstVisibleItem;
				last = firstVisibleItem + visibleItemCount;
			}
			
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:

					if (null != mAdapter) {
						mAdapter.clearLoaderCache(first,last);
						mAdapter.setScrolling(false);
						mAdapter.syncIconCache(first,last);
						mAdapter.notifyDataSetChanged();
					}
					
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					if (null != mAdapter) {
						mAdapter.setScrolling(true);
					}
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					if (null != mAdapter) {
						mAdapter.setScrolling(true);
					}
					break;
				}
			}
		});
		onSearch();
	}

	private void onSearch() {
		// Null or empty text sends nothing and leaves mState at 0.
		if ((null != mStrSearch) && (mStrSearch.length() > 0)) {
			SNSAlbumContext ctx = getAlbumContext();
			mRequestId = ctx.requestFindByName(mStrSearch, 0, MAX_ADD_FRIENDS_NUM,
					CommonUtils.getVersionName(this), Config.Instance().getGMID());
			mState = 1;
			mRefreshView.startRefresh();
		}
	}
	
	/**
	 * Starts at offset 0 with the given text, which is not stored in mStrSearch, whatever the
	 * current mState.
	 */
	public void StartSearch(String strSearch) {
		SNSAlbumContext ctx = getAlbumContext();
		mRequestId = ctx.requestFindByName(strSearch, 0, MAX_ADD_FRIENDS_NUM,
				CommonUtils.getVersionName(this), Config.Instance().getGMID());
		mState = 1;
		mRefreshView.startRefresh();
	}
	
	/**
	 * Requests the first page only when idle and returns true while a first-page load runs. bBtn
	 * is not read.
	 */
	public boolean onRefreshfollow(boolean bBtn) {
		if (mState == 3) {
			SNSAlbumContext ctx = getAlbumContext();
			mRequestId = ctx.requestFindByName(mStrSearch, 0, 
					MAX_ADD_FRIENDS_NUM,
					CommonUtils.getVersionName(this), Config.Instance().getGMID());
			mState = 1;
		}
		return mState == 1;
	}
	
	/**
	 * The next page continues from the adapter's getLastUserxh. Returns true while a next-page
	 * load runs.
	 */
	public boolean onMorefollow() {
		if (mState == 3) {
			SNSAlbumContext ctx = getAlbumContext();
			mRequestId = ctx.requestFindByName(mStrSearch,
					mAdapter.getLastUserxh(), MAX_ADD_FRIENDS_NUM,
					CommonUtils.getVersionName(this), Config.Instance().getGMID());
			mState = 2;
		}
		return mState == 2;
	}
	
	/**
	 * Opens TabMyFollow with the id under the "UserId" extra; an id of 0 shows error -213 instead.
	 */
	public void ShowFollowAlbum(int userid){
		if (0 != userid){
			Intent intent = new Intent(TabSearchWhipsters.this, TabMyFollow.class);
			Bundle bundle = new Bundle();
			bundle.putInt("UserId", userid);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		else{
			TipUtils.showError(this, -213);
		}
	}
	
	/**
	 * followed is the friend's current state: true sends remove-follow and false sends add-follow.
	 * The returned id is stored in the adapter under friendID, so the 207 or 208 reply can clear
	 * it.
	 */
	public void onFollow(int friendID, boolean followed) {
		int requestId = 0;
		SNSAlbumContext ctx = getAlbumContext();
		if (followed) {
			requestId = ctx.requestRemoveFollow(friendID,
					CommonUtils.getVersionName(this), Config.Instance().getGMID());
		} else {
			requestId = ctx.requestAddFollow(friendID,
					CommonUtils.getVersionName(this), Config.Instance().getGMID());
		}
		
		if (null != mAdapter) {
			mAdapter.addFollowrequest(friendID, requestId);
		}
	}
	/**
	 * Asks the parent to stop its refresh indicator, passing 1.
	 */
	public void stopRefresh(){
		if(mTabSearch!=null){
			mTabSearch.stopRefresh(1);
		}
	}
	public int getRequestID(){
		return mRequestId;
	}
	/**
	 * When the list is shown, the indicator starts only if onRefreshfollow accepted the request.
	 * Otherwise any pending load is closed, mState goes back to idle and the request id is
	 * dropped, so a later reply no longer matches.
	 */
	public void onRefreshfromParent(){
		if(mRefreshView.isShown()){
			boolean b=onRefreshfollow(true);
			if(b){
				mRefreshView.startRefresh();
			}
		}
		else {
			if (mState == 1) {
				mRefreshView.onRefreshComplete();
				mState = 3;
			} else if (mState == 2) {
				mRefreshView.onLoadMoreComplete();
				mState = 3;
			}
			mRequestId = 0;
			stopRefresh();
		}
	}
	
	public String getStrSearch() {
		return mStrSearch;
	}

	public void setStrSearch(String strSearch) {
		this.mStrSearch = strSearch;
	}
	
	
}
