/*
 * Shows a scrolling grid of stream albums loaded through SNSAlbumContext, with pull-to-refresh and
 * load-more driven by a RefreshableView. mState allows one stream request at a time: onCreate,
 * onRefreshAlbum, onLoadMoreAlbum, onRefresh and onResume send requestWhipStreamList and keep its
 * id in mRequestId. onMessage accepts only the reply with that id, returns the state to idle, and
 * either replaces or appends the adapter's list. The filter flags are re-read from whichever host
 * activity is set before a request goes out. onPause cancels the pending request, and onResume
 * resends it according to the state that was left behind.
 */
package com.arcsoft.snsalbum;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.engine.data.FindWhipsInfo;
import com.arcsoft.snsalbum.utils.CommonUtils;
import com.arcsoft.snsalbum.utils.TipUtils;
import com.arcsoft.snsalbum.widget.AlbumAdapter;
import com.arcsoft.snsalbum.widget.RefreshableView;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabStream extends AlbumStreamActivity implements
		SNSAlbumContext.OnMessageListener {
	private SNSAlbumContext mSNSAlbumContext = null;
	private GridView mGridView = null;
	private AlbumAdapter mAdapter = null;
	/**
	 * Id of the outstanding stream request, or -1 when none. onMessage ignores replies with any
	 * other id, and onPause cancels it only when it is positive.
	 */
	private int mRequestId = -1;
	// 1 = refreshing, 2 = loading more, 3 = idle
	private int mState;
	private RefreshableView mRefreshView = null;
	/**
	 * Set in onPause and cleared at the end of onResume. While it is true, error and no-data tips
	 * are suppressed, and onResume reads it to decide whether a request must be resent.
	 */
	private boolean mPause = false;
	private ImageView mFakeBar = null; 
	/**
	 * Set when a grid tap opens an album, so further taps are ignored until onResume clears it.
	 */
	public boolean mbSwitched = false;

	/**
	 * These three filter flags default to 1 and are overwritten from the host activity's friend,
	 * following and interest state before every request built in this class.
	 */
	private int mFriendParam = 1;
	private int mFollowingParam = 1;
	private int mInterestParam = 1;
	/**
	 * Visible range last synced into the adapter cache at scroll idle. -1 means no range has been
	 * synced, so the next idle always resyncs; onPause resets it to force that.
	 */
	private int mStartIndex = -1;
	private int mEndIndex = -1;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Common.setLanguage(this);
		BaseActivity.add(this);
		setContentView(R.layout.tab_stream);
		// Only one host is used, and mMainActivity wins when both are set. The same precedence
		// repeats everywhere a host is consulted below.
		if(mMainActivity != null) {
			mMainActivity.setTabActivity(this);
		} else if(mPublicStreamActivity != null) {
			mPublicStreamActivity.setTabActivity(this);
		}
		
		mSNSAlbumContext = getAlbumContext();
		// Replies arrive through onMessage from here on. The receiver is unregistered in
		// onDestroy.
		mSNSAlbumContext.registerReceiver(this, this);

		mFakeBar = (ImageView) findViewById(R.id.fake_titlebar);

		mGridView = (GridView) findViewById(R.id.album_grid);
		// getNumColumns needs API 11. On older devices col stays 0 and calcThumbnailSize receives
		// 0.
		int col = 0;
		if (Build.VERSION.SDK_INT >= 11)
			col = mGridView.getNumColumns();
		mAdapter = new AlbumAdapter(this, mSNSAlbumContext, calcThumbnailSize(col));
		mAdapter.setOnAlbumGridItemListener(this);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// Taps are ignored once an album has opened. The flag is set only when showAlbum
				// reports success, so a failed open leaves taps enabled.
				if (!mbSwitched) 
				{
					if (mAdapter!=null) {
						if (mAdapter.showAlbum(pos)) {
							mbSwitched = true;
						}
					}
				}
			}

		});

		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int firstVisible = 0;
			int lastVisible = 0;
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				if (mAdapter != null) {
					// Any scroll away from the first row marks the adapter as scrolled. Only
					// onResume and a successful onMessage reset it to false.
					if (firstVisibleItem != 0) {
						mAdapter.setScrolled(true);
					}
				}
				
				firstVisible = firstVisibleItem;
				// lastVisible is an exclusive end. For example, first item 6 with 9 visible gives
				// 15, covering items 6 to 14.
				lastVisible = firstVisibleItem + visibleItemCount;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mAdapter != null) {
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						mAdapter.setScrolling(true);
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						mAdapter.setScrolling(true);
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						mAdapter.setScrolling(false);
						// The cache is resynced only when the range changed since the last idle.
						// Stopping twice on 6..15 does the work once.
						if ((firstVisible != mStartIndex) || (lastVisible != mEndIndex)) {
							mAdapter.clearLoaderCache(firstVisible, lastVisible);
							mAdapter.syncCache(firstVisible, lastVisible);
							mAdapter.notifyDataSetChanged();
							mStartIndex = firstVisible;
							mEndIndex = lastVisible;
						}
						break;
					}
				}
			}
		});

		mRefreshView = (RefreshableView) findViewById(R.id.album_refresh);
		mRefreshView.setRefreshListener(new RefreshableView.RefreshListener() {

			@Override
			public void onRefresh(RefreshableView view) {
				onRefreshAlbum();
			}

			@Override
			public void onLoadMore(RefreshableView view) {
				onLoadMoreAlbum();
			}

			@Override
			public void onScrollUp(RefreshableView view) {
				showBars(false);
			}

			@Override
			public void onScrollDown(RefreshableView view, boolean isTop) {
				showBars(true);

				if (isTop) {
					showSearchView();
				}
			}
		});

		if(mMainActivity != null) {
			mFriendParam = mMainActivity.getFriendState();
			mFollowingParam = mMainActivity.getFollowingState();
			mInterestParam = mMainActivity.getInterestState();
		} else if(mPublicStreamActivity != null) {
			mFriendParam = mPublicStreamActivity.getFriendState();
			mFollowingParam = mPublicStreamActivity.getFollowingState();
			mInterestParam = mPublicStreamActivity.getInterestState();
		}
		// A cached list is shown at once and the state goes idle. Otherwise a first-page request
		// is sent with 0 and true, where load-more passes the adapter's last album id and false.
		List<FindWhipsInfo> infos = mSNSAlbumContext.getWhipStreamList();
		if (infos != null) {

			if (mAdapter != null) {
				mAdapter.setAlbumList(infos);
				mAdapter.notifyDataSetChanged();
			}
			mState = 3;
			mRefreshView.onRefreshComplete();
		} else {
			// request data
			mRequestId = mSNSAlbumContext.requestWhipStreamList(mFriendParam, mFollowingParam, mInterestParam, 3, 0, 12, true,
					CommonUtils.getVersionName(this), Config.Instance().getGMID());
			mState = 1;
			mRefreshView.startRefresh();
		}
	}

	/**
	 * Starts a request only from idle. It returns true whenever load-more is pending, including
	 * one already running, and false while a refresh is running, since state 1 neither sends nor
	 * matches.
	 */
	private boolean onLoadMoreAlbum() {
		boolean ret = false;

		if (mState == 3) {

			if(mMainActivity != null) {
				mFriendParam = mMainActivity.getFriendState();
				mFollowingParam = mMainActivity.getFollowingState();
				mInterestParam = mMainActivity.getInterestState();
			} else if(mPublicStreamActivity != null) {
				mFriendParam = mPublicStreamActivity.getFriendState();
				mFollowingParam = mPublicStreamActivity.getFollowingState();
				mInterestParam = mPublicStreamActivity.getInterestState();
			}
			mRequestId = mSNSAlbumContext.requestWhipStreamList(mFriendParam, mFollowingParam, mInterestParam, 3,
					mAdapter.getLastAlbumID(), 12, false,
					CommonUtils.getVersionName(this), Config.Instance().getGMID());
			mState = 2;

		}

		if (mState == 2) {
			ret = true;
		}

		return ret;
	}

	/**
	 * Mirrors onLoadMoreAlbum for the first page. Whenever a refresh is pending it also brings the
	 * bars back and reports true.
	 */
	private boolean onRefreshAlbum() {
		boolean ret = false;
		if (mState == 3) {
			if(mMainActivity != null) {
				mFriendParam = mMainActivity.getFriendState();
				mFollowingParam = mMainActivity.getFollowingState();
				mInterestParam = mMainActivity.getInterestState();
			} else if(mPublicStreamActivity != null) {
				mFriendParam = mPublicStreamActivity.getFriendState();
				mFollowingParam = mPublicStreamActivity.getFollowingState();
				mInterestParam = mPublicStreamActivity.getInterestState();
			}
			mRequestId = mSNSAlbumContext.requestWhipStreamList(mFriendParam, mFollowingParam, mInterestParam, 3, 0, 12, true,
					CommonUtils.getVersionName(this), Config.Instance().getGMID());
			mState = 1;
			mRefreshView.startRefresh();
		}

		if (mState == 1) {
			showSearchView();
			ret = true;
		}

		return ret;
	}

	@Override
	public void onBackPressed() {
		// With the main host, back first closes its tag view; otherwise it asks for confirmation
		// through a prompt dialog. With the public host it first hides the sign-in area before
		// leaving normally.
		if(mMainActivity != null) {
			if (mMainActivity.isTagViewShown()) {
				mMainActivity.onBack();
			}else {
				AlertDialog dialog = TipUtils.showPromptDialog(this, mMainActivity);
				if (dialog != null) {
					dialog.show();
				}
			}
		} else if(mPublicStreamActivity != null) {			
			if (mPublicStreamActivity.isSignInViewShown()) {
				mPublicStreamActivity.hideSignInArea();
			}else {
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, BaseActivity.getFlurryAppKey(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		Common.setLanguage(this);

		// mPause is false on the first resume after onCreate, so this block runs only after a
		// pause. onPause cancelled any request, so a refresh or load-more in progress is sent
		// again from the same point.
		if (mPause) {
			if (mRefreshView != null) {
				mRefreshView.setPause(false);
			}
			if(mMainActivity != null) {
				mFriendParam = mMainActivity.getFriendState();
				mFollowingParam = mMainActivity.getFollowingState();
				mInterestParam = mMainActivity.getInterestState();
			} else if(mPublicStreamActivity != null) {
				mFriendParam = mPublicStreamActivity.getFriendState();
				mFollowingParam = mPublicStreamActivity.getFollowingState();
				mInterestParam = mPublicStreamActivity.getInterestState();
			}
			if (mAdapter != null) {
				mAdapter.resume();
				mAdapter.setScrolled(false);
				mAdapter.notifyDataSetChanged();
			}
			if (mState == 1) {
				mRequestId = mSNSAlbumContext.requestWhipStreamList(mFriendParam, mFollowingParam, mInterestParam, 3, 0, 12,
						true, CommonUtils.getVersionName(this), Config.Instance().getGMID());
				
			} else if (mState == 2) {
				mRequestId = mSNSAlbumContext.requestWhipStreamList(mFriendParam, mFollowingParam, mInterestParam, 3,
						mAdapter.getLastAlbumID(), 12,
						false, CommonUtils.getVersionName(this), Config.Instance().getGMID());
				
			} else {
				// When idle, a refresh is forced once when the Config flag asks for it, then the
				// flag is cleared. It also runs when the shared stream cache is empty.
				if (Config.Instance().getRefresh()) {
					onRefreshAlbum();
					Config.Instance().setRefresh(false);
				} else {
					List<FindWhipsInfo> infos = mSNSAlbumContext
							.getWhipStreamList();
					if (infos == null) {
						onRefreshAlbum();
					}
				}

			}
		}
		mPause = false;
		mbSwitched = false;
		
		// The timed event only covers the main host, or the public host at position 0. onPause
		// uses the same test to end it.
		if (mMainActivity != null || (mPublicStreamActivity != null && mPublicStreamActivity.getPos() == 0))
		{
			Map<String, String> map = new HashMap<String, String>();
			map.put("At", "WhipStream");
			FlurryAgent.logEvent("Duration in Homescreen", map, true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mPause = true;
		if (mRefreshView != null) {
			mRefreshView.setPause(true);
		}
		// mState is left at 1 or 2 here, which is what lets onResume resend the cancelled request.
		if (mRequestId > 0) {
			SNSAlbumContext snsAlbumContext = getAlbumContext();
			snsAlbumContext.cancelRequest(mRequestId);
			mRequestId = -1;
		}
		if (mMainActivity != null || (mPublicStreamActivity != null && mPublicStreamActivity.getPos() == 0))
			FlurryAgent.endTimedEvent("Duration in Homescreen");
		if (mAdapter != null) {
			mAdapter.pause();
			mAdapter.setScrolled(true);
			// Dropping the loader cache pairs with resetting mStartIndex and mEndIndex below, so
			// the next scroll idle refills it.
			mAdapter.clearLoaderCache();
			mAdapter.notifyDataSetChanged();
		}
		mStartIndex = -1;
		mEndIndex = -1;
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		SNSAlbumContext snsAlbumContext = getAlbumContext();
		snsAlbumContext.unregisterReceiver(this);
	}

	private void showSearchView() {
		if(mMainActivity != null) {
			mMainActivity.setBarVisible();
		} else if(mPublicStreamActivity != null) {
			mPublicStreamActivity.setBarVisible();
		}
		// The fake title bar may have been hidden by the slide-up animation in showBars, so it is
		// restored here along with the host bar.
		if (mFakeBar.getVisibility() != View.VISIBLE) {
			mFakeBar.setVisibility(View.VISIBLE);
		}
	}

	protected void showBars(boolean bShow) {
		if (bShow) {
			if(mMainActivity != null) {
				mMainActivity.setBarVisible();
			} else if(mPublicStreamActivity != null) {
				mPublicStreamActivity.setBarVisible();
			}
		} else {
			// The fake bar slides up by its own height over 100 ms and is set GONE only when the
			// animation ends. The host bar is hidden immediately either way.
			if (mFakeBar.isShown()) {
				Animation titleTransAnim = new TranslateAnimation(0, 0, 0,
															-mFakeBar.getHeight());
				titleTransAnim.setDuration(100);
				mFakeBar.startAnimation(titleTransAnim);
				titleTransAnim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mFakeBar.setVisibility(View.GONE);
					}

				});
			}
			if(mMainActivity != null) {
				mMainActivity.setBarInvisible();
			} else if(mPublicStreamActivity != null) {
				mPublicStreamActivity.setBarInvisible();
			}
		}
	}
	
	public boolean isFakeShown() {
		return mFakeBar.isShown();
	}

	/**
	 * Public refresh entry: it scrolls the grid to the top and requests the first page, but only
	 * from idle. Unlike onRefreshAlbum it does not re-show the bars and returns nothing.
	 */
	public void onRefresh() {

		if (mState == 3) {
			if(mMainActivity != null) {
				mFriendParam = mMainActivity.getFriendState();
				mFollowingParam = mMainActivity.getFollowingState();
				mInterestParam = mMainActivity.getInterestState();
			} else if(mPublicStreamActivity != null) {
				mFriendParam = mPublicStreamActivity.getFriendState();
				mFollowingParam = mPublicStreamActivity.getFollowingState();
				mInterestParam = mPublicStreamActivity.getInterestState();
			}
			mGridView.setSelection(0);
			mRequestId = mSNSAlbumContext.requestWhipStreamList(mFriendParam, mFollowingParam, mInterestParam, 3, 0, 12, true,
					CommonUtils.getVersionName(this), Config.Instance().getGMID());
			if (mRefreshView != null) {
				mRefreshView.startRefresh();
			}
			mState = 1;
		}

	}

	@Override
	public boolean onShowAlbum(int albumID) {
		return super.onShowAlbum(albumID);
	}

	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
		// Stream reply. arg1 of 0 is ignored entirely, 1 is success, and any other value is shown
		// as an error unless paused. The completion callback is chosen from mState before it
		// resets to idle.
		case 109:
			if (msg.arg1 != 0) {
				int id = msg.getData().getInt("id", 1);
				if (mRequestId == id) {
					mRequestId = -1;

					if (mState == 2) {
						mRefreshView.onLoadMoreComplete();
					} else {
						mRefreshView.onRefreshComplete();
					}

					mState = 3;

					if (msg.arg1 == 1) {
						if (!mPause) {
							if (msg.obj == null
									|| ((List<FindWhipsInfo>) msg.obj).size() <= 0) {
								TipUtils.showErrorInfo(this,
										getString(R.string.no_data));
							}
						}
						int preid = msg.getData().getInt("preId", 1);
						// preId decides replace versus append. For example, 0 replaces the grid's
						// list, while 57 appends after the existing albums. A missing key reads as
						// 1 and appends.
						if (preid <= 0) {
							mAdapter.setAlbumList((List<FindWhipsInfo>) msg.obj);
						} else {
							mAdapter.addAlbumList((List<FindWhipsInfo>) msg.obj);
						}

						mAdapter.setScrolled(false);
						mAdapter.notifyDataSetChanged();
					} else {
						if (!mPause)
							TipUtils.showError(this, msg.arg1);
					}
				}
			}
			break;

		case 401:
			// Deletion result. On success, a positive shareId removes that album from the grid; a
			// missing id reads as 0 and changes nothing.
			if (msg.arg1 == 1) {
				int shareId = msg.getData().getInt("shareId", 0);
				if (shareId > 0 && mAdapter != null) {
					mAdapter.deleteAlbum(shareId);
					mAdapter.notifyDataSetChanged();
				}
			} else {
				if (!mPause)
					TipUtils.showError(this, msg.arg1);
			}
			break;
		}
	}
}
