/*
 * Shows album search results in a paged grid and drives the search requests behind it.
 * StartSearch, pull-to-refresh and load-more each send requestAlbumList for 12 albums and keep the
 * returned id. onMessage accepts only the reply whose id matches, then fills or extends the
 * adapter and returns mState to idle. mState is 1 while a first page loads, 2 while a further page
 * loads and 3 when idle, and refresh and load-more start only from 3. Pausing cancels the pending
 * request but keeps mState, so onResume can send the same request again.
 */
package com.arcsoft.snsalbum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.engine.SNSAlbumContext.OnMessageListener;
import com.arcsoft.snsalbum.utils.CommonUtils;
import com.arcsoft.snsalbum.utils.TipUtils;
import com.arcsoft.snsalbum.widget.AlbumAdapter;
import com.arcsoft.snsalbum.widget.RefreshableView;
import com.flurry.android.FlurryAgent;

import java.util.List;

public class TabSearchWhips extends AlbumStreamActivity implements OnMessageListener {
	private SNSAlbumContext mSNSAlbumContext;
	private AlbumAdapter mAdapter;
	/**
	 * Set only when the parent activity is a WhipSearch; this tab registers itself with that
	 * parent in onCreate.
	 */
	private WhipSearch mTabSearch = null;
	
	

	private RefreshableView mRefreshView;
    private GridView mGridView;
    /**
     * Stops repeated taps from opening a second album: it is set once showAlbum succeeds and
     * cleared again in onResume.
     */
    public boolean mbSwitched = false;
    
    /**
     * Visible range last handed to the adapter cache, with the end exclusive; starting at -1 makes
     * the first idle scroll always sync.
     */
    private int mStartIndex = -1;
    private int mEndIndex = -1;
    /**
     * Id of the outstanding album-list request, or 0 when none; onMessage ignores replies carrying
     * any other id.
     */
    private int mRequestId = 0;
    /**
     * 1 = first page loading, 2 = next page loading, 3 = idle. It starts at 0, so refresh and
     * load-more do nothing until StartSearch has run and its reply has arrived.
     */
    private int mState;
    
    private boolean mPause = false;   
    /**
     * Search text for refresh, load-more and the resend on resume; only setStrSearch sets it, and
     * StartSearch does not.
     */
    private String mStrSearch;

    @SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Common.setLanguage(this);
        setContentView(R.layout.album_search_grid);
        
        Activity parent = getParent();
		if(parent instanceof WhipSearch)
		{
			mTabSearch = (WhipSearch)parent;
			mTabSearch.setTabActivity(this);
		}
        
        mSNSAlbumContext = getAlbumContext();
        
        // Routes engine messages to onMessage until onDestroy unregisters this activity.
        mSNSAlbumContext.registerReceiver(this, this);
        
        mGridView = (GridView) findViewById(R.id.album_grid);       
        // 3.0以上版本获取mGridView的列数
         int col = 0;
		// getNumColumns needs API 11, hence the suppressed NewApi lint; on older releases col
		// stays 0 and calcThumbnailSize receives 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			col = mGridView.getNumColumns();
		}
        mAdapter = new AlbumAdapter(this, mSNSAlbumContext, calcThumbnailSize(col));
        mAdapter.setOnAlbumGridItemListener(this);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,int pos, long arg3) {
				if (!mbSwitched && null != mAdapter) {
					if (mAdapter.showAlbum(pos)) {
						mbSwitched = true;
					}
				}
			}
		});
        mGridView.setOnScrollListener(new OnScrollListener() {
        	int firstVisible = 0;
        	int lastVisible = 0;
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (null != mAdapter) {
					if (firstVisibleItem != 0) {
						mAdapter.setScrolled(true);
					}
				}
				firstVisible = firstVisibleItem;
				// lastVisible is one past the last visible cell: a first cell of 8 with 6 visible
				// gives 14.
				lastVisible = firstVisibleItem + visibleItemCount;
			}
			
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (null == mAdapter) {
					return;
				}
				
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					mAdapter.setScrolling(true);
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					mAdapter.setScrolling(true);
					break;
				case OnScrollListener.SCROLL_STATE_IDLE:
					mAdapter.setScrolling(false);
					// Cache work runs only when the range changes, so stopping twice on cells 8 to
					// 14 syncs just once.
					if (firstVisible != mStartIndex || lastVisible != mEndIndex) {
						mAdapter.clearLoaderCache(firstVisible, lastVisible);
						mAdapter.syncCache(firstVisible,lastVisible);
						mAdapter.notifyDataSetChanged();
						mStartIndex = firstVisible;
						mEndIndex = lastVisible;
					}
					break;
				}
			}
		});
        mRefreshView = (RefreshableView)findViewById(R.id.album_refresh);
        mRefreshView.setRefreshListener(new RefreshableView.RefreshListener() {
			
			public void onScrollUp(RefreshableView view) {
				
				
			}
			
			public void onScrollDown(RefreshableView view, boolean isTop) {
				
				
			}
			
			public void onRefresh(RefreshableView view) {
				onRefreshAlbum(false);
			}
			
			public void onLoadMore(RefreshableView view) {
				onLoadMoreAlbum();
			}
		});
        
    }
    
    public void onRestart() {
        super.onRestart();
    }
    
    @Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, BaseActivity.getFlurryAppKey(TabSearchWhips.this));
	}
    
    public void onResume() {
        super.onResume();
        
        Common.setLanguage(this);
        
        // Only a real pause and resume cycle resends; the first resume after onCreate skips this
        // block.
        if (mPause) {
    		if (mRefreshView != null) {
    			mRefreshView.setPause(false);
    		}
			
			if (null != mAdapter) {
				mAdapter.resume();
				mAdapter.setScrolled(false);
				mAdapter.notifyDataSetChanged();
			}
			
			// onPause cancelled the request but left mState at 1 or 2, so the same page request is
			// sent again and mState keeps its value.
			if (mState == 1) {
				mRequestId = mSNSAlbumContext.requestAlbumList(
	    				3, mStrSearch, 
	    				0, 12, CommonUtils.getVersionName(this), 
	    				Config.Instance().getGMID());
				mState = 1;
			} else if (mState == 2) {
    			// The next page continues after the last album the adapter already holds.
    			mRequestId = mSNSAlbumContext.requestAlbumList(
	    				3, mStrSearch, 
	    				mAdapter.getLastAlbumID(), 12, 
	    				CommonUtils.getVersionName(this), Config.Instance().getGMID());
				mState = 2;
    		}
		}
        
        mPause = false;
        mbSwitched = false;
    }
    
    public void onPause() {
        super.onPause();
        
        mPause = true;

        if (mRefreshView != null) {
			mRefreshView.setPause(true);
		}
        
        // Cancelling and zeroing the id means a late reply can no longer match in onMessage.
        if (0 != mRequestId) {
    		SNSAlbumContext ctx = getAlbumContext();
	    	ctx.cancelRequest(mRequestId);
	    	mRequestId = 0;
    	}
        
        if (null != mAdapter) {
			mAdapter.pause();
			mAdapter.setScrolled(true);
			mAdapter.clearLoaderCache();
			mAdapter.notifyDataSetChanged();
		}
    }
    
	public void onStop() {
    	super.onStop();
    	FlurryAgent.onEndSession(this);
    }
    
    public void onDestroy() {
    	super.onDestroy();
    	SNSAlbumContext ctx = getAlbumContext();
    	ctx.unregisterReceiver(this);
    }
    
    /**
     * Starts a new search at offset 0 with the given text, not mStrSearch, and shows the refresh
     * indicator. It does not check mState, so it replaces any request in flight.
     */
    public void StartSearch(String strSearch) {
		SNSAlbumContext ctx = getAlbumContext();
		mRequestId= ctx.requestAlbumList(
				3, strSearch, 
		    	0, 12, CommonUtils.getVersionName(this), 
		    	Config.Instance().getGMID());
		mState = 1;
		mRefreshView.startRefresh();
	}
    
    /**
     * Same request as onRefreshAlbum, but it returns no result.
     */
    public void onRefresh() {
    	if (mState == 3) {
    		SNSAlbumContext ctx = getAlbumContext();
    		mRequestId = ctx.requestAlbumList(
    				3, mStrSearch, 
    				0, 12, CommonUtils.getVersionName(this), 
    				Config.Instance().getGMID());
    		mState = 1;
    	}
    }
    
    /**
     * Requests the 12 albums after the last one shown, but only when idle. Returns true while a
     * next-page load runs, including one started earlier.
     */
    public boolean onLoadMoreAlbum() {
		if (mState == 3) {
			SNSAlbumContext ctx = getAlbumContext();
			mRequestId = ctx.requestAlbumList(
					3, mStrSearch, 
    				mAdapter.getLastAlbumID(), 12, 
    				CommonUtils.getVersionName(this),Config.Instance().getGMID());
			mState = 2;
		}
		return mState == 2;
    }
    
    /**
     * Requests the first page again only when idle, and returns true while a first-page load runs.
     * bBtn is not read.
     */
    public boolean onRefreshAlbum(boolean bBtn) {
    	if (mState == 3) {
			SNSAlbumContext ctx = getAlbumContext();
			mRequestId = ctx.requestAlbumList(
					3, mStrSearch, 
    				0, 12, CommonUtils.getVersionName(this),
    				Config.Instance().getGMID());
			mState = 1;
		}
		return mState == 1;
    }
    
	public void onMessage(Message m) {
		switch (m.what) {
        case 512:
            // A missing id defaults to 1, so the reply can only match a request whose id is 1.
            if (mRequestId == m.getData().getInt("id", 1)) {
                mRequestId = 0;
                // Which indicator gets closed depends on the load that was pending, so this check
                // must come before mState is set back to idle.
                if(mState==2){
					mRefreshView.onLoadMoreComplete();
				}else{
					mRefreshView.onRefreshComplete();
				}
                mState = 3;
                
                // An arg1 of 1 is treated as success; any other value goes to TipUtils.showError
                // as the error code.
                if (1 == m.arg1) {	
                	// The no-data tip is skipped while paused, but the list below is still
                	// updated.
                	if (!mPause && (((null == m.obj) || (((List)m.obj).size() <= 0)))) {
                		TipUtils.showErrorInfo(TabSearchWhips.this, getString(R.string.no_data));
                	}
                	
                	int preId = m.getData().getInt("preId", 1);
                	// A preId of 0 or less marks a first-page reply that replaces the list;
                	// otherwise the albums are appended. A missing preId defaults to 1 and so
                	// appends.
                	if (preId <= 0) {
                		mAdapter.setAlbumList((List)m.obj);
                	} else {
                		mAdapter.addAlbumList((List)m.obj);
                	}
	            	
                	mAdapter.setScrolled(false);
					mAdapter.notifyDataSetChanged();	
				} else {
					if (!mPause) {
                	TipUtils.showError(TabSearchWhips.this, m.arg1);
					}
				}		
            }
            break;
            
        case 401:
        	// A successful reply with a positive shareId removes that album from the grid; errors
        	// are shown only while not paused.
        	if (1 == m.arg1) {
        		int shareId = m.getData().getInt("shareId", 0);
        		if (shareId > 0) {
	        		if (null != mAdapter) {
						mAdapter.deleteAlbum(shareId);
		            	mAdapter.notifyDataSetChanged();
	        		}
        		}
        	} else if (!mPause) {
        		TipUtils.showError(TabSearchWhips.this, m.arg1);
        	}
        	break;
        }
	}
	
	public String getStrSearch() {
		return mStrSearch;
	}

	public void setStrSearch(String strSearch) {
		this.mStrSearch = strSearch;
	}
}
