/*
 * Shows a list of suggested users to follow, fetched from the album context in pages of 20, and
 * lets the user follow or unfollow each one. Requests go out through SNSAlbumContext and their
 * replies come back through onMessage, which fills the FollowWhipsterAdapter. mState tracks the
 * single list request: 1 while a refresh from offset 0 is pending, 2 while a load-more is pending,
 * and 3 once a reply has been handled. onPause cancels the pending list request and onResume sends
 * it again. onFollow records each follow or unfollow request id in the adapter until its reply
 * removes it.
 */
package com.arcsoft.snsalbum;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.utils.CommonUtils;
import com.arcsoft.snsalbum.utils.TipUtils;
import com.arcsoft.snsalbum.widget.FollowWhipsterAdapter;
import com.arcsoft.snsalbum.widget.RefreshableView;
import com.flurry.android.FlurryAgent;

import java.util.List;

public class FollowActivity extends BaseActivity implements SNSAlbumContext.OnMessageListener, FollowWhipsterAdapter.FollowListener {

	/**
	 * Page size passed to every suggest-list request.
	 */
	private static final int	MAX_GET_NUM = 20;
	
	private RefreshableView		mRefreshView;
	private ImageView			mSkipBtn;
	private ListView			mListView;
	private View				mBackBtn;
	private FollowWhipsterAdapter mAdapter;
	/**
	 * Id of the pending suggest-list request, or 0 when none is pending; list replies whose "id"
	 * differs from it are ignored.
	 */
	private int					mRequestId;
	/**
	 * Starts as 1 from onRefresh in onCreate; refresh and load-more only send a new request when
	 * it is 3.
	 */
	private int					mState;
	/**
	 * While set, onMessage shows no error or no-data tips; onResume also uses it to tell that
	 * onPause may have cancelled a request.
	 */
	private boolean mPause = false;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		Common.setLanguage(this);
		// The skip button later calls BaseActivity.finishStartActivitys on the list this activity
		// joins here.
		BaseActivity.addToStartActivitys(this);
		setContentView(R.layout.follow_whipster_list);
		SNSAlbumContext snsAlum = getAlbumContext();
		// Must come before initView, because initView sends the first list request and its reply
		// is delivered through onMessage.
		snsAlum.registerReceiver(this, this);
		
		initView(snsAlum);
	}
	
	@Override
    public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mAdapter != null) {
			mAdapter.cancelRequest();
		}
		
		SNSAlbumContext snsAlum = getAlbumContext();
		snsAlum.unregisterReceiver(this);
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
		
		// After a pause, the list request that onPause cancelled is sent again with the offset
		// implied by mState; when mState is 3 nothing is re-sent.
		if(mPause) {
			mRefreshView.setPause(false);
			if(mAdapter != null) {
				// Undoes the setScrolled(true) that onPause applied.
				mAdapter.setScrolled(false);
				mAdapter.notifyDataSetChanged();
			}
			
				SNSAlbumContext snsAlum = getAlbumContext();
				if(mState == 1) {
					mRequestId = snsAlum.requestGetSuggestList(0, 
							MAX_GET_NUM, 
							CommonUtils.getVersionName(this),
							Config.Instance().getGMID());
				} else if(mState == 2) {
					// A load-more resumes after the adapter's last entry key, so it asks for the
					// same page that was cancelled.
					mRequestId = snsAlum.requestGetSuggestList(mAdapter.getLastUserxh(), 
					MAX_GET_NUM, 
					CommonUtils.getVersionName(this),
					Config.Instance().getGMID());
					
				}
		} 
			mPause = false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		mPause = true;
		mRefreshView.setPause(true);
		
			// mState is left unchanged here, so that onResume can repeat the cancelled request.
			if(mRequestId != 0) {
				SNSAlbumContext snsAlum = getAlbumContext();
				snsAlum.cancelRequest(mRequestId);
				mRequestId = 0;
			}
			
			if(mAdapter != null) {
				mAdapter.pause();
				mAdapter.setScrolled(true);
				// Passes the empty visible range (0, 0), matching the [first, last) ranges the
				// scroll listener uses.
				mAdapter.syncIconCache(0, 0);
			}
	}
	
	
	@Override
	public void onMessage(Message msg) {
		int requestId;
		switch(msg.what) {
			// A nonzero arg1 finishes a follow request: 1 marks the friend as followed, and any
			// other value redraws and, unless paused, shows an error, using the user-not-exist
			// text for -211. A zero arg1 is ignored.
			case 207: {
				if( msg.arg1 != 0) {
					Bundle bd = msg.getData();
					
					// Falls back to 1 when the reply has no "friendId".
					int friendId = bd.getInt("friendId", 1);
					mAdapter.removeFollowrequest(friendId);
					if( msg.arg1 == 1 ) {
						mAdapter.updateFollowed(friendId, true);
						mAdapter.notifyDataSetChanged();
					} else {
						mAdapter.notifyDataSetChanged();
						if(!mPause) {
							if( msg.arg1 == -211 ) TipUtils.showErrorInfo(this, getString(R.string.err_user_not_exist));
								else TipUtils.showError(this, msg.arg1);
						}
					}
				}
				break;
			}
			// Mirrors 207, except that a result of 1 marks the friend as not followed.
			case 208: {
				if( msg.arg1 != 0 ) {
					Bundle bd = msg.getData();
					int friendId = bd.getInt("friendId", 1);
					mAdapter.removeFollowrequest(friendId);
					if( msg.arg1 == 1 ) {
						mAdapter.updateFollowed(friendId, false);
						mAdapter.notifyDataSetChanged();
					} else {
						mAdapter.notifyDataSetChanged();
						if(!mPause) {
							if( msg.arg1 == -211 ) TipUtils.showErrorInfo(this, getString(R.string.err_user_not_exist));
								else TipUtils.showError(this, msg.arg1);
						}
					}
				}
				break;
			}
			case 502: {
				requestId = msg.getData().getInt("id", 1);
				// Replies from a cancelled or superseded request carry a different id and are
				// dropped, as are replies whose arg1 is 0.
				if(mRequestId != requestId || msg.arg1 == 0) break;
				
				mRequestId = 0;
				// Ends the indicator that matches the kind of request that was pending.
				if(mState == 1) {
					mRefreshView.onRefreshComplete();
					if(msg.arg1 == 1) {
						if(msg.arg2 == 0) {
							
						} else {
							
						}
					}
				} else 
				if(mState == 2) {
					mRefreshView.onLoadMoreComplete();
				}
				
				// Returns to idle whether the request succeeded or failed, so refresh and
				// load-more work again.
				mState = 3;
				if(msg.arg1 == 1) {
					Bundle bd = msg.getData();
					int preId = bd.getInt("preId", 1);
					// A reply to a request started at offset 0, as refresh sends, replaces the
					// list. A reply to a load-more sent after the last entry key is appended.
					if(preId<=0) {
						mAdapter.setFriendsList((List)msg.obj);
					} else {
						mAdapter.addFriendsList((List)msg.obj);
					}
					mAdapter.setScrolled(false);
					mAdapter.notifyDataSetChanged();
					// A null or empty result counts as no data, even on success.
					if(!mPause && (msg.obj == null || ((List)msg.obj).size() <=0)) 
						TipUtils.showErrorInfo(this, getString(R.string.no_data));
					
				} else {
					if(!mPause) TipUtils.showMyWhipsError(this, msg.arg1);
				}
			}
		}
	}

	@Override
	public void onFollow(int friendID, boolean bfollowed) {
		int requestId;
		SNSAlbumContext snsAlum = getAlbumContext();
		if(bfollowed) {
			requestId = snsAlum.requestRemoveFollow(friendID, 
					CommonUtils.getVersionName(this), 
					Config.Instance().getGMID());
		} else {
			requestId = snsAlum.requestAddFollow(friendID, 
					CommonUtils.getVersionName(this), 
					Config.Instance().getGMID());
		}
		if(mAdapter != null)
		mAdapter.addFollowrequest(friendID, requestId);
	}

	private void initView(SNSAlbumContext snsAlum) {
		// init title
		mBackBtn = findViewById(R.id.btn_back);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	FollowActivity.this.finish();
            	overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
            }
        });
        
        // init skip action
        mSkipBtn = (ImageView)findViewById(R.id.skip_next);
        mSkipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// Sets the first-login flag before opening MainActivity and finishing the
				// registered start activities.
				Config.Instance().setFirstLogin(true);
            	Intent intent = new Intent(FollowActivity.this, MainActivity.class);
            	FollowActivity.this.startActivity(intent);
            	BaseActivity.finishStartActivitys();
            }
        });
        
        mRefreshView = (RefreshableView)findViewById(R.id.follow_list_fresh);
        mRefreshView.setRefreshListener(new RefreshableView.RefreshListener() {
			
			@Override
			public void onScrollUp(RefreshableView refreshableView) {
			}
			
			@Override
			public void onScrollDown(RefreshableView refreshableView, boolean isTop) {
				
			}
			
			@Override
			public void onRefresh(RefreshableView refreshableView) {
				// Ignored while another list request is pending.
				onRefreshfollow(false);
			}
			
			@Override
			public void onLoadMore(RefreshableView refreshableView) {
				onMorefollow();
			}
		});
        
		mListView = (ListView)findViewById(R.id.follow_list);		
		mAdapter = new FollowWhipsterAdapter(this);
		mAdapter.setFollowerListener(this);
		mAdapter.setSNSAlbumContext(snsAlum);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// These hold the last visible range as [first, last), for use when scrolling stops.
			int first = 0;
			int last = 0;
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(mAdapter != null) {
					// Any scroll position away from the top item marks the adapter as scrolled.
					if(firstVisibleItem!=0)	
						mAdapter.setScrolled(true);
				}

				first = firstVisibleItem;
				last = firstVisibleItem+visibleItemCount;
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// when listView is rested
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// When scrolling stops, the last visible range is passed to the cache clear
					// and icon sync, and the list is then redrawn.
					if(mAdapter != null)
					{
						mAdapter.clearLoaderCache(first, last);
						mAdapter.setScrolling(false);
						mAdapter.syncIconCache(first, last);
						mAdapter.notifyDataSetChanged();
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					if(mAdapter != null) mAdapter.setScrolling(true);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					if(mAdapter != null) mAdapter.setScrolling(true);
					break;
				default:
					break;
				}
			}
		});

		// The first load always starts from offset 0.
		onRefresh();
	}
	
	private void onRefresh() {
		SNSAlbumContext snsAlum = getAlbumContext();
		mRequestId = snsAlum.requestGetSuggestList(0, 
				MAX_GET_NUM, 
				CommonUtils.getVersionName(this), 
				Config.Instance().getGMID());
		mState = 1;
		// Puts the refresh view into its refreshing state, which onRefreshComplete in onMessage
		// ends.
		mRefreshView.startRefresh();
	}
	
	/**
	 * Sends a refresh only when idle. It returns true only when mState is 1 afterwards; for
	 * example, it returns false while a load-more is pending (mState 2).
	 */
	public boolean onRefreshfollow(boolean btn) {
		
		if(mState == 3) {
			SNSAlbumContext snsAlum = getAlbumContext();
			mRequestId = snsAlum.requestGetSuggestList(0, 
					MAX_GET_NUM, 
					CommonUtils.getVersionName(this), 
					Config.Instance().getGMID());
			mState = 1;
		}
		return mState!=1?false:true;
	}
	
	/**
	 * Sends a load-more only when idle. It returns true only when mState is 2 afterwards; for
	 * example, it returns false while a refresh is pending (mState 1).
	 */
	public boolean onMorefollow() {

		if(mState == 3) {
			SNSAlbumContext snsAlum = getAlbumContext();
			mRequestId = snsAlum.requestGetSuggestList(mAdapter.getLastUserxh(), 
					MAX_GET_NUM, 
					CommonUtils.getVersionName(this), 
					Config.Instance().getGMID());
			mState = 2;
		}
		return mState==2?true:false;
	}

}
