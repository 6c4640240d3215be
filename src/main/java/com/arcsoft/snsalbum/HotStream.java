/*
 * Shows a grid of hot shared albums with pull-to-refresh, bottom load-more and a header refresh
 * button, and opens an album on tap. The list first comes from the album context's held hot list,
 * and a request is sent only when none is held. Requests follow the mState scheme of 1 for
 * refresh, 2 for load-more and 3 for idle, start only from state 3, and end when message 101
 * arrives with the matching request id. The adapter is told about scroll state, the visible range,
 * pause and resume, and message 401 removes a deleted share from the grid.
 */
package com.arcsoft.snsalbum;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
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

public class HotStream extends AlbumStreamActivity implements SNSAlbumContext.OnMessageListener {
	private final static String LOG_TAG = HotStream.class.getSimpleName();
	private static final int HOT_STREAM_REQ_ID = 1;
    static final int MAX_HOT_NUM = 20;

    /**
     * Set once a tap opens an album, which blocks further opens until onResume clears it.
     */
    public boolean mbSwitched = false;
	private RefreshableView mRefreshView;
	private GridView mGridView;
	private View mRefresh;
	private View mRefreshing;
	private View mBackBtn;
	private AlbumAdapter mAdapter;
	private SNSAlbumContext mSNSAlbumContext;
	private int mState;
	/**
	 * Visible range last synced with the adapter, -1 before the first idle scroll. An idle with an
	 * unchanged range skips the cache work.
	 */
	private int mStartIndex = -1;
	private int mEndIndex = -1;
	/**
	 * A value of -1 means no request is pending, and onPause only cancels ids above 0.
	 */
	private int mRequestId = -1;
	private boolean mPause = false;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Common.setLanguage(this);
		setContentView(R.layout.hot_stream);
		mSNSAlbumContext = getAlbumContext();
		mSNSAlbumContext.registerReceiver(this, this);
		
		mBackBtn = findViewById(R.id.btn_back);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		mRefresh = findViewById(R.id.refresh);
		mRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRefresh();
			}
		});
		
		mRefreshing = findViewById(R.id.refreshing);
		
		mGridView = (GridView)findViewById(R.id.album_grid);
		
		
		// getNumColumns exists from API 11, so older devices pass 0 columns to calcThumbnailSize.
		int col = 0;
		
		if (Build.VERSION.SDK_INT >= 11) {
			col = mGridView.getNumColumns();
		}
		
		mAdapter = new AlbumAdapter(this, mSNSAlbumContext, calcThumbnailSize(col));
		mAdapter.setOnAlbumGridItemListener(this);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				if (!mbSwitched && mAdapter != null) {
					if (mAdapter.showAlbum(pos)) {
						mbSwitched = true;
					}
				}
			}
		});
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int firstVisible = 0;
			int lastVisible = 0;
			public void onScroll(AbsListView absListView, int firstVisiableItem, int visibleItemCount, int totalItemCount) {
				if (mAdapter != null && firstVisiableItem != 0) {
					mAdapter.setScrolled(true);
				}
				firstVisible = firstVisiableItem;
				lastVisible = firstVisiableItem + visibleItemCount;
			}
			
			public void onScrollStateChanged(AbsListView listView, int scrollState) {
				if (mAdapter != null) {
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						mAdapter.setScrolling(false);
						// Example: a scroll that leaves rows 4 to 11 visible gives first 4 and
						// last 12. If that differs from the last synced range, the adapter's
						// loader cache is cleared and resynced for that range, and the range is
						// remembered.
						if (firstVisible != mStartIndex || lastVisible != mEndIndex) {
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
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						mAdapter.setScrolling(true);
						break;
					}
				}	
			}
			
		});
		
		mRefreshView = (RefreshableView)findViewById(R.id.album_refresh);
		
		mRefreshView.setRefreshListener(new RefreshableView.RefreshListener() {
			@Override
			public void onLoadMore(RefreshableView refreshableView) {
				onLoadMoreAlbum();
			}
			
			@Override
			public void onScrollUp(RefreshableView refreshableView) {
				
			}
			
			@Override
			public void onScrollDown(RefreshableView refreshableView, boolean bTop) {
				
			}
			
			@Override
			public void onRefresh(RefreshableView refreshableView) {
				onRefreshAlbum(false);
			}
		});
		// The thread only posts initData to the UI thread, so the data load runs after onCreate
		// returns rather than inside it.
		new Thread() {
			public void run() {
				runOnUiThread(new Runnable(){
					public void run(){
						initData();
					}
				});
			}
		}.start();
	}
	
	protected boolean onLoadMoreAlbum() {
		if (mState == 3) {
			// Asks for the page after the adapter's last album id and passes false. A refresh
			// passes a start of 0 and true.
			mRequestId = mSNSAlbumContext.requestHotShareList(HOT_STREAM_REQ_ID, 3, mAdapter.getLastAlbumID(), 12, false, CommonUtils.getVersionName(this), Config.Instance().getGMID());
			mState = 2;
		}
		return (mState == 2);
	}
	
	/**
	 * Starts a refresh only from idle and also switches the header button to its spinner. It
	 * returns whether a refresh is running afterwards.
	 */
	protected boolean onRefreshAlbum(boolean btn) {
		if (mState == 3) {
			mRequestId = mSNSAlbumContext.requestHotShareList(HOT_STREAM_REQ_ID, 3, 0, 12, true, CommonUtils.getVersionName(this), Config.Instance().getGMID());
			mState = 1;
			startRefresh();
		}
		return (mState == 1);
	}
	
	public void onDestroy() {
		super.onDestroy();
		SNSAlbumContext sns = getAlbumContext();
		sns.unregisterReceiver(this);
	}
	
	protected void onStart() {
	    super.onStart();
	    FlurryAgent.onStartSession(this, getFlurryAppKey(this)); 
	}
	
	protected void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Common.setLanguage(this);
		// Only after a pause: resumes the adapter and reissues the request onPause cancelled,
		// using mState to choose between a refresh and the next page.
		if (mPause) {
			if (mRefreshView != null) {
				mRefreshView.setPause(false);
			}
			if (mAdapter != null) {
				mAdapter.resume();
				mAdapter.setScrolled(false);
				mAdapter.notifyDataSetChanged();
			}
			if (mState == 1)
			{
				mRequestId = mSNSAlbumContext.requestHotShareList(HOT_STREAM_REQ_ID, 3, 0, 12, true, CommonUtils.getVersionName(this), Config.Instance().getGMID());
			}
			else if (mState == 2)
			{
				mRequestId = mSNSAlbumContext.requestHotShareList(HOT_STREAM_REQ_ID, 3, mAdapter.getLastAlbumID(), 12, false, CommonUtils.getVersionName(this), Config.Instance().getGMID());
			}
		}
		mPause = false;
		// Re-enables album taps once the user is back from an opened album.
		mbSwitched = false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mPause = true;
		if (mRefreshView != null) {
			mRefreshView.setPause(true);
		}
		// Cancels and forgets the pending request. mState stays so onResume can repeat it.
		if (mRequestId > 0) {
			SNSAlbumContext sns = getAlbumContext();
			sns.cancelRequest(mRequestId);
			mRequestId = -1;
		}	

		// Pauses the adapter and drops its loader cache while hidden. onResume undoes
		// setScrolled(true).
		if (mAdapter != null) {
			mAdapter.pause();
			mAdapter.setScrolled(true);
			mAdapter.clearLoaderCache();
			mAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Shows the spinner in place of the refresh button. stopRefresh reverses this when message 101
	 * arrives.
	 */
	public void startRefresh() {
		mRefreshing.setVisibility(View.VISIBLE);
		mRefresh.setVisibility(View.GONE);
	}
	
	public void stopRefresh() {
		mRefreshing.setVisibility(View.GONE);
		mRefresh.setVisibility(View.VISIBLE);
	}
	
	public boolean onShowAlbum(int albumID) {
		return super.onShowAlbum(albumID);

	}


	private void initData() {
		// A hot list the context already holds is shown at once and leaves the screen idle.
		// Otherwise a refresh request is sent and both indicators are shown.
		List<FindWhipsInfo> albums = mSNSAlbumContext.getHotShareList();
		if (albums != null) {
			if (mAdapter != null) {
				mAdapter.setAlbumList(albums);
				mAdapter.notifyDataSetChanged();
			}
			mState =3;
			mRefreshView.onRefreshComplete();
		}else {
			mRequestId = mSNSAlbumContext.requestHotShareList(HOT_STREAM_REQ_ID, 3, 0, 12, true, CommonUtils.getVersionName(this), Config.Instance().getGMID());
			mState = 1;
			mRefreshView.startRefresh();
			startRefresh();
		}
	}
	
	public void onRefresh() {
		// Ignored unless idle, so a second tap while loading sends no duplicate request.
		if (mState == 3) {
			SNSAlbumContext sns = this.getAlbumContext();
			mRequestId = sns.requestHotShareList(HOT_STREAM_REQ_ID, 3, 0, 12, true, CommonUtils.getVersionName(this), Config.Instance().getGMID());
			mState = 1;
			mRefreshView.startRefresh();
			startRefresh();
		}
	}
	
	public void onMessage(Message msg) {
		switch (msg.what) {
			// hot share list response
			case 101:
				// A matching response closes the indicator, goes idle and restores the button. On
				// success an empty list gives a no-data tip, even for a first page. A preId of 0
				// or less replaces the grid, and any other value appends the page. Other codes
				// show an error tip while visible.
				if (msg.arg1 != 0) {
					int requestId = msg.getData().getInt("id", 1);
					if (requestId == mRequestId)
					{
						mRequestId = -1;
						if (mState == 2){
							mRefreshView.onLoadMoreComplete();
						}else {
							mRefreshView.onRefreshComplete();
						}
						mState = 3;
						stopRefresh();
						if (msg.arg1 == 1) {					
							if (!mPause) {
								if (msg.obj==null||((List)msg.obj).size()<=0) {
									TipUtils.showErrorInfo(HotStream.this,getString(R.string.no_data));
								}
							}
							int preId = msg.getData().getInt("preId", 1);
							if (preId <= 0) {
								mAdapter.setAlbumList((List<FindWhipsInfo>)(msg.obj));
							} else {
								mAdapter.addAlbumList((List<FindWhipsInfo>)(msg.obj));
							}
							mAdapter.setScrolled(false);
							mAdapter.notifyDataSetChanged();
						} else {
							if (!mPause){
								TipUtils.showError(HotStream.this, msg.arg1);
							}
						}
					}
				}
				break;
			// delete whip response
			case 401:
				// Removes the deleted share only when shareId is positive. Failures show an error
				// tip while visible.
				if (msg.arg1 == 1) {
					int shareId =msg.getData().getInt("shareId", 0);
					if(shareId > 0&& mAdapter != null) {
						mAdapter.deleteAlbum(shareId);
						mAdapter.notifyDataSetChanged();
					}
				} else {
					if (!mPause) {
						TipUtils.showError(this, msg.arg1);
					}
				}
				break;
			default:;
		}
	}

}
