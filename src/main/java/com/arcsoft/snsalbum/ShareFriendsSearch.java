/*
 * Lets the user pick friends to share with. It loads the user's friends list in pages of ten, or
 * runs a name search, and shows the results in a pull-to-refresh list backed by
 * ShareFriendsAdapter; on OK it copies the rows flagged as friends into the shared
 * selected-friends list. Requests go out through SNSAlbumContext, and their replies come back as
 * messages to onMessage, which drops any reply whose id is not the one stored for that request
 * kind. Sending a refresh or load-more moves mState off 3, and the reply sets it back to 3.
 * Pausing cancels outstanding page requests, and resuming asks for the first page again.
 */
package com.arcsoft.snsalbum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.engine.data.FriendsInfo;
import com.arcsoft.snsalbum.utils.CommonUtils;
import com.arcsoft.snsalbum.utils.TipUtils;
import com.arcsoft.snsalbum.widget.RefreshableView;
import com.arcsoft.snsalbum.widget.ShareFriendsAdapter;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the SNSAlbumContext message receiver in onCreate and unregistered in onDestroy; it
 * is also the adapter's choose listener, so toggling a row's friend state comes back through
 * onChoose.
 */
public class ShareFriendsSearch extends BaseActivity implements
		SNSAlbumContext.OnMessageListener, View.OnKeyListener, ShareFriendsAdapter.ChooseListener {
	private InputMethodManager mInputMethodManager;
	private EditText mTextSearch;
	private LinearLayout mSearchLayor;
	private RefreshableView mRefreshView;
	private ListView mListView;
	private ShareFriendsAdapter mAdapter;
	private ImageView mBtnSearch;
	private ImageView mBtnDelete;
	private View mLine;
	/**
	 * Page size for every friends-list and search request; load-more continues from the adapter's
	 * last userxh.
	 */
	private static final int MAX_ADD_FRIENDS_NUM = 10;
	/**
	 * Read from the launching intent's "UserId" extra; stays 0 when the intent has no extras.
	 */
	private int mUserID;
	/**
	 * Id of the outstanding name-search request, or 0 when there is none; message 500 replies with
	 * another id are dropped, and onPause cancels it.
	 */
	private int mRequestId;
	/**
	 * Trimmed text of the last submitted search; while it is non-empty, refresh and load-more page
	 * through search results instead of the friends list.
	 */
	private String mStrSearch;
	// 1 = refreshing, 2 = loading more, 3 = idle
	private int mState;
	/**
	 * True from onPause until onResume; it hides error tips for replies that arrive in the
	 * background and tells onResume to reissue requests.
	 */
	private boolean mPause = false;
	/**
	 * Id of the outstanding friends-list request, or 0; it is matched against message 522 replies
	 * and cancelled in onPause.
	 */
	private int mGetFriedListRequestId;

	View mBackBtn;
	View mOKBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Common.setLanguage(this);
		setContentView(R.layout.share_friends_list);
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		Intent intent = getIntent();
		Bundle bundle = null;
		if (intent != null) {
			bundle = intent.getExtras();
		}
		if (bundle != null) {
			mUserID = bundle.getInt("UserId");
		}
		SNSAlbumContext albumContext = getAlbumContext();
		// Registration comes before the first request is sent, so that request's reply reaches
		// onMessage.
		albumContext.registerReceiver(this, this);
		initView(albumContext);
		// Initial load asks for the first page of the friends list from index 0; mState 1 makes
		// the reply end the refresh animation.
		mGetFriedListRequestId = albumContext.RequestGetFriendsList(0,
				MAX_ADD_FRIENDS_NUM, CommonUtils.getVersionName(this), Config
						.Instance().getGMID());
		mState = 1;
		mRefreshView.startRefresh();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mAdapter != null) {
			// Lets the adapter cancel its own pending work before the activity stops receiving
			// messages.
			mAdapter.cancelRequest();
		}
		SNSAlbumContext albumContext = getAlbumContext();
		albumContext.unregisterReceiver(this);
	}
	
    @Override
    protected void onStart() {
        super.onStart();
        // Each visible period of the screen is one analytics session, closed again in onStop.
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
		// Runs only after a pause, because onPause cancelled the page requests: the friends list
		// is requested again when no search was submitted, otherwise the search below.
		if (mPause) {
			SNSAlbumContext albumContext = getAlbumContext();
			if (mStrSearch == null || mStrSearch.isEmpty()) {
				mGetFriedListRequestId = albumContext.RequestGetFriendsList(0,
						MAX_ADD_FRIENDS_NUM, CommonUtils.getVersionName(this),
						Config.Instance().getGMID());
			}
			mState = 1;
			// setScrolled(false) undoes the setScrolled(true) applied in onPause.
			mRefreshView.setPause(false);
			if (mAdapter != null) {
				mAdapter.setScrolled(false);
				mAdapter.notifyDataSetChanged();
			}
			// With a submitted search, the first page of results is requested again from index 0.
			if (mState == 1 && mStrSearch != null && !mStrSearch.isEmpty()) {
				mRequestId = albumContext.requestFindByName(mStrSearch, 0, MAX_ADD_FRIENDS_NUM,
						CommonUtils.getVersionName(this), Config.Instance()
								.getGMID());
			} else if (mState == 2) {
				mRequestId = albumContext.requestFindByName(mTextSearch
						.getText().toString().trim(), mAdapter.getLastUserxh(),
						MAX_ADD_FRIENDS_NUM, CommonUtils.getVersionName(this),
						Config.Instance().getGMID());
			}
		}
		// Cleared on every resume, including the first one after onCreate.
		mPause = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Set first, so replies handled from now on count as background ones.
		mPause = true;
		mRefreshView.setPause(true);
		// Cancelling and zeroing both ids makes any late reply fail the id check in onMessage.
		if (mRequestId != 0) {
			SNSAlbumContext albumContext = getAlbumContext();
			albumContext.cancelRequest(mRequestId);
			mRequestId = 0;
		}
		if (mGetFriedListRequestId != 0) {
			SNSAlbumContext albumContext = getAlbumContext();
			albumContext.cancelRequest(mGetFriedListRequestId);
			mGetFriedListRequestId = 0;
		}

		if (mAdapter != null) {
			// Stops the adapter's work while hidden and marks the list as scrolled, which onResume
			// reverses.
			mAdapter.pause();
			mAdapter.setScrolled(true);
			mAdapter.syncIconCache(0, 0);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter pressed down in the search box submits the search; returning false still lets the
		// EditText handle the key.
		if (keyCode == KeyEvent.KEYCODE_ENTER
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			onSearch();
		}
		return false;
	}

	@Override
	public void onMessage(Message msg) {
		// msg.what selects the reply kind, the Bundle's "id" names the request, and arg1 is the
		// result code; arg1 of 0 is ignored without clearing the stored request id.
		int nRequestId;
		switch (msg.what) {
		// Search reply: a missing "id" defaults to 1 and counts only if it equals mRequestId.
		case 500:
			nRequestId = msg.getData().getInt("id", 1);
			if (mRequestId != nRequestId) {
				break;
			}
			if (msg.arg1 == 0) {
				break;
			}

			// From here the reply is final: the id is cleared, the list animation matching mState
			// is stopped, and mState returns to 3 so refresh and load-more are accepted again.
			mRequestId = 0;
			if (mState == 1) {
				mRefreshView.onRefreshComplete();
				if (msg.arg1 == 1) {
					int last = msg.arg2;

				}
			} else if (mState == 2) {
				mRefreshView.onLoadMoreComplete();
			}
			mState = 3;
			if (msg.arg1 == 1) {
				// A preId of 0 or less replaces the list and a positive one appends to it; a
				// missing key defaults to 1, so such a page is appended.
				int preId = msg.getData().getInt("preId", 1);
				if (preId <= 0) {
					mAdapter.setFriendsList((List<FriendsInfo>) msg.obj);
				} else {
					mAdapter.addFriendsList((List<FriendsInfo>) msg.obj);
				}
				mAdapter.setScrolled(false);
				mAdapter.notifyDataSetChanged();
				// A null or empty page shows the no-data tip, but only in the foreground.
				if ((!mPause)
						&& ((msg.obj == null) || (((List<FriendsInfo>) msg.obj)
								.size() <= 0))) {
					TipUtils.showErrorInfo(this, getString(R.string.no_data));
				}
			} else if (msg.arg1 == -210) {
				if (mAdapter != null) {
					mAdapter.clearFriendsList();
					mAdapter.setScrolled(false);
					mAdapter.notifyDataSetChanged();
				}
			} else if ((!mPause)) {
				TipUtils.showMyWhipsError(this, msg.arg1);
			}
			break;
		// These replies are tracked in the adapter's request map filled by onChoose; the entry is
		// removed first, and a userxh of -1 means the id was not in the map, so the reply is
		// skipped.
		case 520:
			nRequestId = msg.getData().getInt("id", -1);
			int userxh = mAdapter.IsInRequest(nRequestId);
			mAdapter.removeFriendrequest(nRequestId);
			if (userxh == -1 || msg.arg1 == 0) {
				break;
			}
			if (msg.arg1 == 1) {
				mAdapter.updateFollowed(userxh, true);
				mAdapter.notifyDataSetChanged();
			} else {
				mAdapter.notifyDataSetChanged();
				if (!mPause) {
					// -211 gets its own user-does-not-exist message; every other code goes to the
					// generic error tip.
					if (msg.arg1 == -211) {
						TipUtils.showErrorInfo(this,
								getString(R.string.err_user_not_exist));
					} else {
						TipUtils.showError(this, msg.arg1);
					}
				}
			}
			break;
		// Handled like 520, except that success clears the followed flag instead of setting it.
		case 521:
			nRequestId = msg.getData().getInt("id", -1);
			userxh = mAdapter.IsInRequest(nRequestId);
			mAdapter.removeFriendrequest(nRequestId);
			if (userxh == -1 || msg.arg1 == 0) {
				break;
			}
			if (msg.arg1 == 1) {
				mAdapter.updateFollowed(userxh, false);
				mAdapter.notifyDataSetChanged();
			} else {
				mAdapter.notifyDataSetChanged();
				if (!mPause) {
					if (msg.arg1 == -211) {
						TipUtils.showErrorInfo(this,
								getString(R.string.err_user_not_exist));
					} else {
						TipUtils.showError(this, msg.arg1);
					}
				}
			}
			break;

		// Friends-list reply, handled like the search reply above but matched against
		// mGetFriedListRequestId.
		case 522:
			nRequestId = msg.getData().getInt("id", 1);
			if (mGetFriedListRequestId != nRequestId) {
				break;
			}
			if (msg.arg1 == 0) {
				break;
			}

			mGetFriedListRequestId = 0;
			if (mState == 1) {
				mRefreshView.onRefreshComplete();
				if (msg.arg1 == 1) {
					int last = msg.arg2;

				}
			} else if (mState == 2) {
				mRefreshView.onLoadMoreComplete();
			}
			mState = 3;
			if (msg.arg1 == 1) {
				int preId = msg.getData().getInt("preId", 1);
				if (preId <= 0) {
					mAdapter.setFriendsList((List<FriendsInfo>) msg.obj);
				} else {
					mAdapter.addFriendsList((List<FriendsInfo>) msg.obj);
				}
				mAdapter.setScrolled(false);
				mAdapter.notifyDataSetChanged();
				if ((!mPause)
						&& ((msg.obj == null) || (((List<FriendsInfo>) msg.obj)
								.size() <= 0))) {
					TipUtils.showErrorInfo(this, getString(R.string.no_data));
				}
			} else if (msg.arg1 == -210) {
				if (mAdapter != null) {
					mAdapter.clearFriendsList();
					mAdapter.setScrolled(false);
					mAdapter.notifyDataSetChanged();
				}
			} else if ((!mPause)) {
				TipUtils.showMyWhipsError(this, msg.arg1);
			}
			break;
		}
	}

	/**
	 * The TextWatcher uses mBtnSearch and mBtnDelete, which are looked up after it is added; it
	 * reads them only when the text changes later.
	 */
	private void initView(SNSAlbumContext albumContext) {
		mBackBtn = findViewById(R.id.btn_back);
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mOKBtn = findViewById(R.id.ok);

		mOKBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onOK();
			}
		});

		mSearchLayor = (LinearLayout) findViewById(R.id.add_friends_search_layout);
		mSearchLayor.setVisibility(View.VISIBLE);

		mLine = findViewById(R.id.base_line);
		mLine.setVisibility(View.VISIBLE);

		mRefreshView = (RefreshableView) findViewById(R.id.add_friends_list_fresh);
		mRefreshView.setRefreshListener(new RefreshableView.RefreshListener() {
			@Override
			public void onRefresh(RefreshableView view) {
				// Pull-to-refresh and load-more go through onRefreshfollow and onMorefollow, which
				// send nothing unless mState is 3.
				if (onRefreshfollow(false)) {
				}
			}

			@Override
			public void onScrollUp(RefreshableView view) {

			}

			@Override
			public void onScrollDown(RefreshableView view, boolean atTop) {

			}

			@Override
			public void onLoadMore(RefreshableView view) {
				if (onMorefollow()) {
				}
			}
		});
		mTextSearch = (EditText) findViewById(R.id.add_friends_search_text);
		mTextSearch.setOnKeyListener(this);

		mTextSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty text shows the active search icon and the clear button; empty text
				// hides the button again.
				if (s.length() > 0) {
					mBtnSearch
							.setImageResource(R.drawable.btn_addfriends_inputsearch_down);
					mBtnDelete.setVisibility(View.VISIBLE);

				} else if (s.length() == 0) {
					mBtnSearch
							.setImageResource(R.drawable.btn_addfriends_inputsearch_normal);
					mBtnDelete.setVisibility(View.GONE);
				}
			}
		});

		mBtnSearch = (ImageView) findViewById(R.id.add_friends_search_btn);
		mBtnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSearch();
			}
		});

		mBtnDelete = (ImageView) findViewById(R.id.delete_btn);
		mBtnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text leaves mStrSearch as it was, so refresh keeps paging through
				// the last submitted search.
				mTextSearch.setText("");
				mBtnSearch
						.setImageResource(R.drawable.btn_addfriends_inputsearch_normal);
				mBtnDelete.setVisibility(View.GONE);
			}
		});

		mListView = (ListView) findViewById(R.id.add_friends_list);
		mAdapter = new ShareFriendsAdapter(this);
		mAdapter.setChooseListener(this);

		mAdapter.setSNSAlbumContext(albumContext);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {

			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Any first visible position other than 0 marks the adapter as scrolled. first and
				// last store the visible range [first, last) for the idle handler; for example,
				// rows 5 to 12 visible gives first 5 and last 13.
				if (mAdapter != null) {
					if (firstVisibleItem != 0) {
						mAdapter.setScrolled(true);
					}
				}
				first = firstVisibleItem;
				last = firstVisibleItem + visibleItemCount;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				/**
				 * 上下滚动的时候为不加载图片，停下来的时候在加载图片
				 */
				switch (scrollState) {
				// When scrolling stops, the visible range is passed to the adapter's cache
				// clearing and icon syncing, and scrolling is flagged off before the redraw.
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (mAdapter != null) {
						mAdapter.clearLoaderCache(first, last);
						mAdapter.setScrolling(false);
						mAdapter.syncIconCache(first, last);
						mAdapter.notifyDataSetChanged();
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					if (mAdapter != null) {
						mAdapter.setScrolling(true);
					}
					break;

				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					if (mAdapter != null) {
						mAdapter.setScrolling(true);
					}
					break;

				default:
					break;
				}
			}

			// visible item range, updated while scrolling
			int first = 0;
			int last = 0;
		});
	}

	/**
	 * Opens TabMyFollow for the given user; a userID of 0 gets error tip -213 instead.
	 */
	public void ShowFollowAlbum(int userID) {
		if (userID != 0) {
			Intent intent = new Intent(this, TabMyFollow.class);
			Bundle bundle = new Bundle();
			bundle.putInt("UserId", userID);
			intent.putExtras(bundle);
			this.startActivity(intent);
		} else {
			TipUtils.showError(this, -213);
		}
	}

	// 接受搜索事件
	private void onSearch() {
		// Hides the keyboard; any failure is only logged, so the search still goes ahead.
		if (null != mInputMethodManager && null != mTextSearch) {
			try {
				mInputMethodManager.hideSoftInputFromWindow(
						mTextSearch.getWindowToken(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		SNSAlbumContext albumContext = getAlbumContext();
		// The trimmed text becomes mStrSearch even when it is empty, which switches refresh back
		// to the friends list; for example, "  " is stored as "" and only the tip is shown.
		mStrSearch = mTextSearch.getText().toString().trim();
		if ((mStrSearch != null) && (mStrSearch.length() > 0)) {
			mRequestId = albumContext.requestFindByName(mStrSearch, 0,
					MAX_ADD_FRIENDS_NUM, CommonUtils.getVersionName(this),
					Config.Instance().getGMID());
			mState = 1;
			mRefreshView.startRefresh();
		} else {
			TipUtils.showTipInfoLong(this, getString(R.string.addfriends_tip));
		}
	}

	/**
	 * Sends a first-page request only when mState is 3: the submitted search is run again, or
	 * otherwise the friends list is reloaded. It returns true whenever mState ends as 1, which
	 * includes a refresh that was already running.
	 */
	public boolean onRefreshfollow(boolean btn) {
		if (null != mInputMethodManager && null != mTextSearch) {
			try {
				mInputMethodManager.hideSoftInputFromWindow(
						mTextSearch.getWindowToken(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		String strSearch = mStrSearch;
		SNSAlbumContext albumContext;
		if (mState == 3 && strSearch != null&& !strSearch.isEmpty()) {
			albumContext = getAlbumContext();
			mRequestId = albumContext.requestFindByName(strSearch, 0,
					MAX_ADD_FRIENDS_NUM, CommonUtils.getVersionName(this),
					Config.Instance().getGMID());
			mState = 1;
		} else if (mState == 3) {
			albumContext = getAlbumContext();
			mGetFriedListRequestId = albumContext.RequestGetFriendsList(0,
					MAX_ADD_FRIENDS_NUM, CommonUtils.getVersionName(this),
					Config.Instance().getGMID());
			mState = 1;
			mRefreshView.startRefresh();
		}
		return mState == 1 ? true : false;
	}

	/**
	 * Requests the next page from the adapter's last userxh, searching or listing friends as in
	 * onRefreshfollow. It returns true whenever mState ends as 2, so also when a load-more was
	 * already pending.
	 */
	public boolean onMorefollow() {
		if (null != mInputMethodManager && null != mTextSearch) {
			try {
				mInputMethodManager.hideSoftInputFromWindow(
						mTextSearch.getWindowToken(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		String strSearch = mStrSearch;
		SNSAlbumContext albumContext;
		if (mState == 3 && strSearch != null&& !strSearch.isEmpty()) {
			albumContext = getAlbumContext();
			mRequestId = albumContext.requestFindByName(strSearch,
					mAdapter.getLastUserxh(), MAX_ADD_FRIENDS_NUM,
					CommonUtils.getVersionName(this), Config.Instance()
							.getGMID());
			mState = 2;
		} else if (mState == 3) {
			albumContext = getAlbumContext();
			mGetFriedListRequestId = albumContext.RequestGetFriendsList(mAdapter.getLastUserxh(),
					MAX_ADD_FRIENDS_NUM, CommonUtils.getVersionName(this), Config.Instance().getGMID());
			mState = 2;
			
		}
		return mState == 2 ? true : false;
	}

	public int getRequestID() {
		return mRequestId;
	}

	/**
	 * A current friend is deleted and anyone else is added; the request id is stored with the
	 * userxh so the 520/521 reply can find the row.
	 */
	@Override
	public void onChoose(int userxh, boolean isfriend) {

		SNSAlbumContext albumContext = getAlbumContext();
		int nRequestId;
		if (isfriend) {
			nRequestId = albumContext.RequestDelFriends(
					Integer.toString(userxh), CommonUtils.getVersionName(this),
					Config.Instance().getGMID());
		} else {
			nRequestId = albumContext.RequestAddFriends(
					Integer.toString(userxh), CommonUtils.getVersionName(this),
					Config.Instance().getGMID());
		}
		mAdapter.addFriendrequest(nRequestId, userxh);
	}

	public void onOK() {

		// Rebuilds the shared list from TipUtils.getSelectedFriends in place: it is cleared, then
		// each loaded row whose friend flag is set is added in list order. With no loaded list,
		// the previous selection stays unchanged.
		List<FriendsInfo> listfriend = mAdapter.getfriendsList();
		if (listfriend != null) {
			ArrayList<FriendsInfo> listSelected = TipUtils
					.getSelectedFriends(ShareFriendsSearch.this);
			listSelected.clear();
			for (int i = 0; i < listfriend.size(); i++) {
				if (listfriend.get(i).getBooleanIsFriends()) {
					listSelected.add(listfriend.get(i));
				}
			}
		}
		this.finish();
	}

}
