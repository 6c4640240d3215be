/*
 * Shows the followers of one user in a paged grid, fetching ten at a time through the album
 * context and handling the asynchronous replies in onMessage. mState tracks the list fetch: 1
 * while a full reload is in flight, 2 while a load-more is in flight, 3 when idle. A new fetch
 * starts only from state 3, and only a reply whose id matches mRequestId returns it to 3. The
 * activity runs inside a TabMe or TabMyFollow parent and forwards spinner starts and stops and
 * follower totals to it. Follow and unfollow taps from the adapter become add or remove requests
 * whose replies update the adapter.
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

public class TabFollower extends BaseActivity implements SNSAlbumContext.OnMessageListener, FollowAdapter.FollowListener {

	/**
	 * Page size sent as the count on every follower request.
	 */
	private static final int MAX_FOLLOWER_NUM = 10;

	private GridView mGridView;
	
	/**
	 * Holds 0 until onCreate sets it to 1; then 1 is a reload in flight, 2 is a load-more in
	 * flight and 3 is idle.
	 */
	private int mState;
	/**
	 * Id of the outstanding follower request, or 0 when there is none; replies carrying any other
	 * id are ignored.
	 */
	private int mRequestId;

	
	private RefreshableView mRefreshView;

	private int 					mUserID;

	private SNSAlbumContext mSNSAlbumContext;
	
	private FollowAdapter			mAdapter;

	MainActivity 					mMainActivity;
	private TabMe					mTabMe = null;
	private TabMyFollow				mTabMyFollow = null;

	/**
	 * Set in onPause so that onResume reissues the cancelled request and so that error tips are
	 * not shown while the screen is hidden.
	 */
	private boolean mPause = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Common.setLanguage(this);
		
		setContentView(R.layout.follow_grid);
		
		//get userid from intent
		Intent intent = getIntent();
		Bundle bundle = null;
		
		if(intent != null)
			bundle = intent.getExtras();
		
		if(bundle != null) {
			mUserID = bundle.getInt("UserId");
		}
		
		// The parent decides which host receives the tab callbacks; at most one of mTabMe and
		// mTabMyFollow is set, and with neither set the forwarding methods do nothing.
		Activity act = getParent();
		if(act instanceof TabMe) {			//called from TabMe
			mTabMe = (TabMe)act;
			mTabMe.setTabActivity(this);
			
			//get MainActivity directly from the parent of TabMe
			Activity pact = mTabMe.getParent();
			if(pact instanceof MainActivity) {
				mMainActivity = (MainActivity)pact;
			}
		} else if(act instanceof TabMyFollow) {
			mTabMyFollow = (TabMyFollow)act;
			mTabMyFollow.setTabActivity(this);
		}

		//register receiver
		mSNSAlbumContext = this.getAlbumContext();
		// Registered before the first request is sent so its reply reaches onMessage; onDestroy
		// unregisters it.
		mSNSAlbumContext.registerReceiver(this, this);
		
		mRefreshView = (RefreshableView) findViewById(R.id.follow_fresh);
		mRefreshView.setRefreshListener(new RefreshableView.RefreshListener() {
			
			@Override
			public void onScrollUp(RefreshableView view) {
			}
			
			@Override
			public void onScrollDown(RefreshableView view, boolean bTop) {
			}
			
			@Override
			public void onRefresh(RefreshableView view) {
				// Starts the host spinner only when a reload is pending: true if one was just sent
				// or was already running, false if a load-more is running.
				if(onRefreshfollow(false)) {
					startTabRefresh();
				}
			}
			
			@Override
			public void onLoadMore(RefreshableView view) {
				if(onMorefollow()) {
					startTabRefresh();
				}
			}
		});
		
		mGridView = (GridView)findViewById(R.id.follow_grid);

		mAdapter = new FollowAdapter(this);
		mAdapter.setFollowerListener(this);
		mAdapter.setSNSAlbumContext(this, mSNSAlbumContext);
		mGridView.setAdapter(mAdapter);
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				if(mAdapter != null) {
					int followid = mAdapter.getUserID(pos);
					ShowFollowAlbum(followid);
				}
			}
		});
		
		// Records the visible range with an exclusive end, so firstVisibleItem 4 with 6 visible
		// items gives first 4 and last 10; the idle case passes this range to the adapter.
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int first = 0;
			int last = 0;
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(mAdapter != null) {
					switch(scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						mAdapter.clearLoaderCache(first, last);
						mAdapter.setScrolling(false);
						
						mAdapter.syncIconCache(first, last);
						mAdapter.notifyDataSetChanged();
						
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
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(mAdapter != null) {
					if(firstVisibleItem != 0)
						mAdapter.setScrolled(true);
				}
				
				first = firstVisibleItem;
				last = first + visibleItemCount;
			}
		});
		
		// First page from offset 0; mState 1 makes the reply replace the list and update the
		// follower count.
		mRequestId = mSNSAlbumContext.requestGetFollower(mUserID, 0, MAX_FOLLOWER_NUM, false, CommonUtils.getVersionName(this), Config.Instance().getGMID());
		
		mState = 1;
		
		startTabRefresh();
		mRefreshView.startRefresh();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if(mAdapter != null) {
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
		
		// Only after a pause: repeats the request cancelled in onPause, from offset 0 for a reload
		// or from the adapter's last userxh for a load-more. State 3 has nothing to repeat.
		if(mPause) {
			mRefreshView.setPause(false);
		
			if(mAdapter != null) {
				mAdapter.setScrolled(false);
				mAdapter.notifyDataSetChanged();
			}
			
			if(mState == 1) {
				mRequestId = mSNSAlbumContext.requestGetFollower(mUserID, 0, MAX_FOLLOWER_NUM, false, CommonUtils.getVersionName(this), Config.Instance().getGMID());
				startTabRefresh();
			} else if(mState == 2) {
				mRequestId = mSNSAlbumContext.requestGetFollower(mUserID, mAdapter.getLastUserxh(), MAX_FOLLOWER_NUM, false, CommonUtils.getVersionName(this), Config.Instance().getGMID());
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

		// The request is cancelled but mState is kept, so onResume knows which request to send
		// again.
		if(mRequestId != 0) {
			mSNSAlbumContext.cancelRequest(mRequestId);
			mRequestId = 0;
			
			stopRefresh();
		}
		
		if(mAdapter != null) {
			mAdapter.pause();
			mAdapter.setScrolled(true);
			mAdapter.syncIconCache(0, 0);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onMessage(Message msg) {
		switch(msg.what) {
		
		// arg1 of 0 is ignored, 1 is success, and any other value is an error code; -211 gets its
		// own message.
		case 207:	//add follow
			if(msg.arg1 != 0) {
				int friendId = msg.getData().getInt("friendId", 1);
				
				// The pending entry for this friend is cleared on both success and failure, and
				// the adapter is redrawn either way.
				mAdapter.removeFollowrequest(friendId);
				if(msg.arg1 == 1) {			
					mAdapter.updateFollowed(friendId, true);
					mAdapter.notifyDataSetChanged();
				} else {
					
					mAdapter.notifyDataSetChanged();

					if(!mPause) {
						if(msg.arg1 == -211) {	//user does not exist
							TipUtils.showErrorInfo(this, getString(R.string.err_user_not_exist));
						}
						else {
							TipUtils.showError(this, msg.arg1);
						}
					}
				};
			}
			break;
			
		case 208:	//remove follow
			if(msg.arg1 != 0) {
				int friendId = msg.getData().getInt("friendId", 1);

				mAdapter.removeFollowrequest(friendId);
				if(msg.arg1 == 1) {
					mAdapter.updateFollowed(friendId, false);
					mAdapter.notifyDataSetChanged();
				} else {
					mAdapter.notifyDataSetChanged();

					if(!mPause) {
						if(msg.arg1 == -211) {	//user does not exist
							TipUtils.showErrorInfo(this, getString(R.string.err_user_not_exist));
						}
						else {
							TipUtils.showError(this, msg.arg1);
						}
					}
				};
			}
			break;
			
		case 210:	//get follower info
		{
			// Drops replies to cancelled or superseded requests by comparing ids; a missing id
			// defaults to 1.
			int requestId = msg.getData().getInt("id", 1);
			if(mRequestId == requestId) {
				if(msg.arg1 != 0) {
					mRequestId = 0;
					
					//stop the refresh view
					if(mState == 1) {
						mRefreshView.onRefreshComplete();
					
						int followerNum;
						// Only a successful full reload carries the follower total in arg2, which
						// is passed up to the host tab.
						if(msg.arg1 == 1) {		//need to update followerNumber
							followerNum = msg.arg2;							
							resetFollowerNum(followerNum);
						}
					} else if(mState == 2) {
						mRefreshView.onLoadMoreComplete();
					}
					
					// Returns to idle after any completed reply, so a later refresh or load-more
					// can send a request.
					mState = 3;
					stopRefresh();				
				
					if(msg.arg1 == 1) {
						int preId = msg.getData().getInt("preId", 1);
					
						// A preId of zero or less replaces the list; a positive preId appends the
						// page to the current entries.
						if (preId <= 0)
							mAdapter.setFollowList((List)msg.obj);
						else
							mAdapter.addFollowList((List)msg.obj);
					
						mAdapter.setScrolled(false);
						mAdapter.notifyDataSetChanged();
					
						// A successful but null or empty page shows the no-data tip, and only
						// while the activity is not paused.
						if(!mPause && (msg.obj == null || ((List)msg.obj).size() <= 0)) {
							TipUtils.showErrorInfo(this, getString(R.string.no_data));
						}
					} else {
						if(!mPause) {
							TipUtils.showMyWhipsError(this, msg.arg1);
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
	
	private void resetFollowerNum(int followerNum) {
		if(mTabMe != null) {
			mTabMe.resetFollowerNum(followerNum);
		} else if(mTabMyFollow != null) {
			mTabMyFollow.resetFollowerNum(followerNum);
		}
	}
	
	/**
	 * Sends a request only from idle. For example, with a load-more running (state 2) it returns
	 * false and sends nothing, and with a reload running it returns true without a second request.
	 */
	public boolean onRefreshfollow(boolean refresh) {
		if(mState == 3) {
			mRequestId = mSNSAlbumContext.requestGetFollower(mUserID, 0, MAX_FOLLOWER_NUM, false, CommonUtils.getVersionName(this), Config.Instance().getGMID());

			mState = 1;
		}
		return mState == 1 ? true : false;
	}
	
	/**
	 * Pages from the adapter's last userxh; returns true only when a load-more is now pending.
	 */
	public boolean onMorefollow() {
		if(mState == 3) {
			mRequestId = mSNSAlbumContext.requestGetFollower(mUserID, mAdapter.getLastUserxh(), MAX_FOLLOWER_NUM, 
					false, CommonUtils.getVersionName(this), Config.Instance().getGMID());
			
			mState = 2;
		}
		return mState == 2 ? true : false;
	}
	
	public void ShowFollowAlbum(int followID) { 
		if(followID != 0) {	
			// When hosted under MainActivity, the album opens only while the switched flag is
			// clear, and the flag is set after launch; without MainActivity it always opens.
			if(mMainActivity == null || (mMainActivity != null && !mMainActivity.getSwitched())) {
				
				Intent intent = new Intent(this, TabMyFollow.class);
				Bundle bundle = new Bundle();
				bundle.putInt("UserId", followID);
			    intent.putExtras(bundle);
			    startActivity(intent);
		    
			    if(mMainActivity != null) {
			    	mMainActivity.setSwitched(true);
			    }
			}
		} else {
			// A follow id of 0 counts as a missing user id.
			TipUtils.showError(this, -213);	//no user id
		}
	}

	@Override
	public void onFollow(int uid, boolean followed, boolean bSystem) {
		int requestid;
		// Only a followed, non-system entry is unfollowed; every other case, including a followed
		// system entry, sends an add request.
		if(followed && !bSystem) {
			requestid = mSNSAlbumContext.requestRemoveFollow(uid, CommonUtils.getVersionName(this), Config.Instance().getGMID());			
		} else {
			requestid = mSNSAlbumContext.requestAddFollow(uid, CommonUtils.getVersionName(this), Config.Instance().getGMID());
		}
			
		// Stores the request id against the uid so that the 207 or 208 reply can clear it.
		if(mAdapter != null)
			mAdapter.addFollowrequest(uid, requestid);
	}
	
	public void startTabRefresh() {
		if(mTabMe != null) {
			mTabMe.refreshUI();
		} else if(mTabMyFollow != null) {
			mTabMyFollow.refreshUI();
		}
	}
	
	public void stopRefresh() {
		if(mTabMe != null) {
			mTabMe.stopRefresh(2);
		} else if(mTabMyFollow != null) {
			mTabMyFollow.stopRefresh(2);
		}
	}
	
	/**
	 * Returns 0 when no follower request is outstanding.
	 */
	public int getRequestID() {
		return mRequestId;
	}
	
	/**
	 * Entry point for a refresh triggered from the host tab; the pull-down header is shown only
	 * when a reload is pending.
	 */
	public void onRefreshfromTab() {
		if(onRefreshfollow(true)) {
			mRefreshView.startRefresh();
		}
	}
	
	/**
	 * Asks the host to reload user info and starts the tab spinner only if the host reports that a
	 * request started.
	 */
	public void onRefreshTab() {
		boolean bstart = false;
		
		if(mTabMe != null) {
			bstart = mTabMe.refreshUserInfo();
		} else if(mTabMyFollow != null) {
			bstart = mTabMyFollow.refreshUserInfo();
		}
		
		if(bstart) {
			startTabRefresh();
		}
	}
}
