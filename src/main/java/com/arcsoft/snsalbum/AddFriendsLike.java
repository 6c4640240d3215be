/*
 * Fetches a paged list of suggested users, 20 per request, through the album context and lets the
 * user follow or unfollow each one. Every request is asynchronous: its id is kept in mRequestId,
 * and onMessage applies a list reply only when its id matches, so late replies to cancelled
 * requests are dropped. mState records whether a refresh, a load-more or nothing is in flight, and
 * new list requests start only from the idle state. Pausing cancels the pending request and
 * resuming reissues it from mState, while the parent tab host, when present, is told to show or
 * stop its refresh indicator.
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
import com.arcsoft.snsalbum.widget.AddFriendsAdapter;
import com.arcsoft.snsalbum.widget.RefreshableView;
import com.flurry.android.FlurryAgent;

import java.util.List;

public class AddFriendsLike extends BaseActivity implements SNSAlbumContext.OnMessageListener,
		AddFriendsAdapter.FollowListener {
	/**
	 * Set only when the hosting activity is an AddFriendsActivity; otherwise it stays null and
	 * every call into the parent is skipped.
	 */
	private AddFriendsActivity mAddFriendParent = null;
	/**
	 * Page size sent with every suggest-list request.
	 */
	private static final int MAX_ADD_FRIENDS_NUM = 20;

	private RefreshableView mRefreshView;
	private ListView mListView;
	private AddFriendsAdapter mAdapter;

	/**
	 * Zero means no list request is pending; onPause cancels only when this is nonzero.
	 */
	private int mRequestId;
	// 1 = refreshing, 2 = loading more, 3 = idle
	private int mState;

	private int mUserID;

	/**
	 * True between onPause and the end of the next onResume; while set, error and empty-list tips
	 * are not shown.
	 */
	private boolean mPause = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Common.setLanguage(this);
		setContentView(R.layout.add_friends_list);

		Intent intent = getIntent();
		Bundle bundle = null;
		if (intent != null) {
			bundle = intent.getExtras();
		}
		if (bundle != null)
			mUserID = bundle.getInt("UserId");

		Activity act = getParent();
		if (act instanceof AddFriendsActivity) {
			mAddFriendParent = (AddFriendsActivity) act;
			mAddFriendParent.setTabActivity(this);
		}

		SNSAlbumContext albumContext = getAlbumContext();
		// Paired with unregisterReceiver in onDestroy so onMessage stops receiving replies after
		// the activity is gone.
		albumContext.registerReceiver(this, this);

		initView(albumContext);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mAdapter != null)
			mAdapter.cancelRequest();

		SNSAlbumContext albumContext = getAlbumContext();
		albumContext.unregisterReceiver(this);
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
	public void onResume() {
		super.onResume();
		Common.setLanguage(this);

		// onPause cancels the pending request but leaves mState at 1 or 2, so the same kind of
		// request is sent again here; in state 3 nothing is reissued.
		if (mPause) {
			mRefreshView.setPause(false);

			if (mAdapter != null) {
				mAdapter.setScrolled(false);
				mAdapter.notifyDataSetChanged();
			}

			SNSAlbumContext albumContext = getAlbumContext();

			if (mState == 1) {
				mRequestId = albumContext.requestGetSuggestList(0,
						MAX_ADD_FRIENDS_NUM, CommonUtils.getVersionName(this),
						Config.Instance().getGMID());
				startTabRefresh();
			} else if (mState == 2) {
				// Load-more resumes from the adapter's last entry, so rows already loaded are not
				// fetched again.
				mRequestId = albumContext.requestGetSuggestList(mAdapter
						.getLastUserxh(), MAX_ADD_FRIENDS_NUM, CommonUtils
						.getVersionName(this), Config.Instance().getGMID());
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

		// Clearing mRequestId makes onMessage ignore any reply to the cancelled request that still
		// arrives.
		if (mRequestId != 0) {
			SNSAlbumContext albumContext = getAlbumContext();
			albumContext.cancelRequest(mRequestId);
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
		switch (msg.what) {
		// Reply to a suggest-list request: arg1 of 0 is ignored, 1 means success and any other
		// value is an error code passed to the tip helper.
		case 502:
			if (msg.arg1 != 0) {
				int id = msg.getData().getInt("id", 1);
				if (mRequestId == id) {
					mRequestId = 0;
					// Ends whichever pull animation matches the request kind, then returns to idle
					// so a new refresh or load-more can start.
					if (mState == 1) {
						mRefreshView.onRefreshComplete();
					} else if (mState == 2) {
						mRefreshView.onLoadMoreComplete();
					}

					mState = 3;
					stopRefresh();
					if (msg.arg1 == 1) {
						int preId = msg.getData().getInt("preId", 1);
						// A preId of 0 or less replaces the whole list, as for a first page
						// requested from 0; a positive preId appends the rows after the existing
						// ones.
						if (preId <= 0) {
							mAdapter.setFriendsList((List) msg.obj);
						} else {
							mAdapter
									.addFriendsList((List) msg.obj);
						}

						mAdapter.setScrolled(false);
						mAdapter.notifyDataSetChanged();

						if (mPause == false) {
							// An empty reply shows the no-data tip for a load-more as well as for
							// a refresh.
							if ((msg.obj == null)
									|| (((List) msg.obj).size() <= 0)) {
								TipUtils.showErrorInfo(this,
										getString(R.string.no_data));
							}
						}

					} else {
						if (mPause == false) {
							TipUtils.showMyWhipsError(this, msg.arg1);
						}
					}
				}
			}
			break;
		// Reply to a follow request; the adapter's pending entry for this friend is removed
		// whatever the outcome, and only arg1 == 1 marks the friend as followed.
		case 207:
			if (msg.arg1 != 0) {
				int friendId = msg.getData().getInt("friendId", 1);
				mAdapter.removeFollowrequest(friendId);

				if (msg.arg1 == 1) {
					mAdapter.updateFollowed(friendId, true);
					mAdapter.notifyDataSetChanged();
				} else {
					mAdapter.notifyDataSetChanged();
					if (mPause == false) {
						// Code -211 gets its own user-not-found message; other error codes go to
						// the generic error tip.
						if (msg.arg1 == -211) {
							TipUtils.showErrorInfo(this,
									getString(R.string.err_user_not_exist));
						} else
							TipUtils.showError(this, msg.arg1);
					}
				}
			}
			break;
		// Reply to an unfollow request, handled like 207 except that success marks the friend as
		// not followed.
		case 208:
			if (msg.arg1 != 0) {
				int friendId = msg.getData().getInt("friendId", 1);
				mAdapter.removeFollowrequest(friendId);

				if (msg.arg1 == 1) {
					mAdapter.updateFollowed(friendId, false);
					mAdapter.notifyDataSetChanged();
				} else {
					mAdapter.notifyDataSetChanged();
					if (mPause == false) {
						if (msg.arg1 == -211) {
							TipUtils.showErrorInfo(this,
									getString(R.string.err_user_not_exist));
						} else
							TipUtils.showError(this, msg.arg1);
					}
				}
			}
			break;
		}
	}

	@Override
	public void onFollow(int friendID, boolean bfollowed) {
		SNSAlbumContext albumContext = getAlbumContext();
		int requestid;

		if (bfollowed) {
			requestid = albumContext.requestRemoveFollow(friendID, CommonUtils
					.getVersionName(this), Config.Instance().getGMID());
		} else {
			requestid = albumContext.requestAddFollow(friendID, CommonUtils
					.getVersionName(this), Config.Instance().getGMID());
		}

		if (mAdapter != null) {
			// The request id is stored per friend in the adapter until the 207 or 208 reply
			// removes it.
			mAdapter.addFollowrequest(friendID, requestid);
		}
	}

	private void initView(SNSAlbumContext albumContext) {
		mRefreshView = (RefreshableView) findViewById(R.id.add_friends_list_fresh);
		mRefreshView.setRefreshListener(new RefreshableView.RefreshListener() {
			public void onRefresh(RefreshableView view) {
				// True also when a refresh is already running, so the tab indicator is kept in
				// step.
				boolean ret = onRefreshfollow(false);
				if (ret) {
					startTabRefresh();
				}
			}

			public void onLoadMore(RefreshableView view) {
				if (onMorefollow()) {
					startTabRefresh();
				}
			}

			public void onScrollUp(RefreshableView view) {
			}

			public void onScrollDown(RefreshableView view, boolean bTopVisible) {
			}
		});

		mListView = (ListView) findViewById(R.id.add_friends_list);
		mAdapter = new AddFriendsAdapter(this);
		mAdapter.setFollowerListener(this);
		mAdapter.setSNSAlbumContext(albumContext);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mAdapter != null) {
					int followid = mAdapter.getUserID(position);
					ShowFollowAlbum(followid);
				}
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int first = 0;
			int last = 0;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Marks the adapter as scrolled once the list has moved past its first row; first
				// and last keep the visible range for the idle handler.
				if (mAdapter != null && firstVisibleItem != 0)
					mAdapter.setScrolled(true);

				first = firstVisibleItem;
				last = firstVisibleItem + visibleItemCount;
			}

			@Override
			public void onScrollStateChanged(AbsListView v, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (mAdapter != null) {
						// When scrolling stops, caches are trimmed and synced to the visible
						// range; with firstVisibleItem 3 and 5 visible rows that range is 3 to 8.
						mAdapter.clearLoaderCache(first, last);
						mAdapter.setScrolling(false);
						mAdapter.syncIconCache(first, last);
						mAdapter.notifyDataSetChanged();
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					if (mAdapter != null)
						mAdapter.setScrolling(true);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					if (mAdapter != null)
						mAdapter.setScrolling(true);
					break;
				}
			}
		});

		// Starts the first page load as soon as the views exist.
		onSearch();
	}

	public void ShowFollowAlbum(int userID) {
		// A user id of 0 is treated as invalid and shows error -213 instead of opening the album.
		if (userID != 0) {
			Intent intent = new Intent(this, TabMyFollow.class);
			Bundle bundle = new Bundle();
			bundle.putInt("UserId", userID);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			TipUtils.showError(this, -213);
		}
	}

	private void onSearch() {
		SNSAlbumContext albumContext = getAlbumContext();

		mRequestId = albumContext.requestGetSuggestList(0, MAX_ADD_FRIENDS_NUM,
				CommonUtils.getVersionName(this), Config.Instance().getGMID());

		mState = 1;
		startTabRefresh();
		mRefreshView.startRefresh();
	}

	public boolean onRefreshfollow(boolean btn) {
		boolean ret = false;

		// Only the idle state starts a new request; during a refresh it returns true without a new
		// request, and during a load-more it returns false.
		if (mState == 3) {
			SNSAlbumContext albumContext = getAlbumContext();
			mRequestId = albumContext.requestGetSuggestList(0,
					MAX_ADD_FRIENDS_NUM, CommonUtils.getVersionName(this),
					Config.Instance().getGMID());
			mState = 1;
		}

		if (mState == 1) {
			ret = true;
		}

		return ret;
	}

	public boolean onMorefollow() {
		// Same rule as refresh: a load-more already running returns true, and a running refresh
		// returns false.
		if (mState == 3) {
			SNSAlbumContext albumContext = getAlbumContext();
			mRequestId = albumContext.requestGetSuggestList(mAdapter
					.getLastUserxh(), MAX_ADD_FRIENDS_NUM, CommonUtils
					.getVersionName(this), Config.Instance().getGMID());
			mState = 2;
		}

		return (mState == 2);
	}

	public void startTabRefresh() {
		if (mAddFriendParent != null) {
			mAddFriendParent.refreshUI();
		}
	}

	public void stopRefresh() {
		if (mAddFriendParent != null) {
			// Passes this tab's constant so the parent stops only this tab's indicator.
			mAddFriendParent.stopRefresh(AddFriendsActivity.ADD_FRIENDS_LIKE);
		}
	}

	/**
	 * Returns 0 when no list request is pending.
	 */
	public int getRequestID() {
		return mRequestId;
	}

	/**
	 * Refresh asked for by the parent starts only the pull-view animation here, since the parent
	 * already shows its own indicator.
	 */
	public void onRefreshfromParent() {
		boolean ret = onRefreshfollow(true);
		if (ret) {
			mRefreshView.startRefresh();
		}
	}
}
