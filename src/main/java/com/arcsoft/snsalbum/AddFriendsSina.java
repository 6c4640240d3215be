/*
 * Shows the signed-in user's Sina Weibo friends in a tab and lets the user follow, unfollow or
 * invite each one. If the "sinaweibo" share account already has a uid and token, the first page is
 * fetched at once. Otherwise a sign-in button starts OAuth binding; that is followed by an SNS
 * login, and a successful login triggers the fetch. Replies reach onMessage and are matched by
 * request id. mState records whether a first-page fetch (1) or a next-page fetch (2) is pending,
 * or none (3). Pausing cancels the pending fetch, resuming reissues it, and the parent tab
 * activity is told to start and stop its refresh indicator.
 */
package com.arcsoft.snsalbum;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.engine.param.SNSLoginParam;
import com.arcsoft.snsalbum.engine.res.SNSLoginRes;
import com.arcsoft.snsalbum.share.Share;
import com.arcsoft.snsalbum.share.ShareOauthListener;
import com.arcsoft.snsalbum.utils.CommonUtils;
import com.arcsoft.snsalbum.utils.NetworkUtils;
import com.arcsoft.snsalbum.utils.TipUtils;
import com.arcsoft.snsalbum.widget.AddFriendsAdapter;
import com.arcsoft.snsalbum.widget.RefreshableView;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;

public class AddFriendsSina extends BaseActivity implements SNSAlbumContext.OnMessageListener, AddFriendsAdapter.FollowListener, AddFriendsAdapter.InviteListener
{
	/**
	 * Id of the pending friends-list request, or 0 when none is pending; onMessage ignores list
	 * replies carrying any other id.
	 */
	private int mRequestId;
	private RefreshableView mRefreshView;
	private ListView mListView;
	private AddFriendsAdapter mAdapter;
	private AddFriendsActivity mAddFriendParent = null;
	/**
	 * 0 before the first fetch, 1 while a first-page fetch is pending, 2 while a next-page fetch
	 * is pending, 3 once a reply has arrived; only state 3 lets refresh or load-more issue a new
	 * request.
	 */
	private int mState;
	private boolean mPause= false;
	private String uid;
	private String token;
	private Button mSinaButton;
	private Share mShare;
	private ShareOauthListener mBindListener;
	private int mUserID;
	private static final int SHARE_SNS_SUC = 1;
	private static final int SHARE_SNS_ERR = 2;
	private static final int SHARE_SNS_TIMEOUT = 3;
	private static final int SNS_CONNECT_ERR = 4;
	/**
	 * Page size sent with every friends-list request, so a load-more asks for the next 100 rows
	 * after the adapter's last entry.
	 */
	private static final int MAX_ADD_FRIENDS_NUM = 100;
	Handler mTipInfoHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == SNS_CONNECT_ERR)
			{
				TipUtils.showTipInfoLong(AddFriendsSina.this, AddFriendsSina.this.getString(R.string.err_network_connect));
			}
		}
	};
	/**
	 * Runs on the UI thread and first closes the loading dialog 65535, so the bind outcome never
	 * leaves the spinner up; success swaps the sign-in button for the list and fetches the first
	 * page.
	 */
	Handler mTextUpdateHandle = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			removeDialog(65535);
			if (msg.what == SHARE_SNS_SUC)
			{
				mSinaButton.setVisibility(View.GONE);
				mRefreshView.setVisibility(View.VISIBLE);
				token = mShare.getToken("sinaweibo");
				uid = mShare.getUid("sinaweibo");
				onSearch(); // 新浪授权成功后，直接展现好友列表
				TipUtils.showTipInfoLong(AddFriendsSina.this, getString(R.string.suc_sina_bind));
			}
			if (msg.what == SHARE_SNS_TIMEOUT)
			{
				mSinaButton.setVisibility(View.VISIBLE);
				mRefreshView.setVisibility(View.INVISIBLE);
				TipUtils.showTipInfoLong(AddFriendsSina.this, getString(R.string.err_connection_timeout));
			}

		}
	};

	/**
	 * Maps each SNS login request id to its share tag, so onMessage can tell its own login replies
	 * apart and the loading dialog's cancel can abort them.
	 */
	HashMap<Integer, String> mSyncMap = new HashMap<Integer, String>();
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friends_list);
		Intent intent = getIntent();
		Bundle mbundle = null;
		if (intent != null)
		{
			mbundle = intent.getExtras();
		}
		if (mbundle != null)
		{
			mUserID = mbundle.getInt("UserId");
		}
		// When hosted inside AddFriendsActivity, the parent is told about this tab so it can call
		// back into it and show a shared refresh indicator.
		Activity act = getParent();
		if (act instanceof AddFriendsActivity)
		{
			mAddFriendParent = (AddFriendsActivity) act;
			mAddFriendParent.setTabActivity(this);
		}

		final SNSAlbumContext context = getAlbumContext();
		context.registerReceiver(this, this);

		initView(context);
		mShare = Share.getInstance(this);
		if (mShare.isSnsBind("sinaweibo"))
		{
			uid = mShare.getUid("sinaweibo");
			token = mShare.getToken("sinaweibo");
			// Both values are passed to every friends-list request, so a bound account missing
			// either one is treated as unbound.
			if (uid != null && token != null)
			{
				mSinaButton.setVisibility(View.GONE);
				mRefreshView.setVisibility(View.VISIBLE);
				onSearch();
			}
			else
			{
				mSinaButton.setVisibility(View.VISIBLE);
				mRefreshView.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			mSinaButton.setVisibility(View.VISIBLE);
			mRefreshView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Drops any follow or invite requests still tracked by the adapter before the activity
		// goes away.
		if (mAdapter != null)
		{
			mAdapter.cancelRequest();
			mAdapter.cancelInviteRequest();
		}

		final SNSAlbumContext context = getAlbumContext();
		context.unregisterReceiver(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		FlurryAgent.onStartSession(this, getFlurryAppKey());
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// onPause cancels the pending fetch but leaves mState at 1 or 2, so the same fetch is
		// issued again here: from offset 0 for state 1, or from the adapter's last entry for state
		// 2.
		if (mPause)
		{
			final SNSAlbumContext context = getAlbumContext();
			mRefreshView.setPause(false);
			if (mAdapter != null)
			{
				mAdapter.setScrolled(false);
				mAdapter.notifyDataSetChanged();
			}
			if (mState == 1)
			{
				mRequestId = context.requestGetSinaFriends(token, uid,0,MAX_ADD_FRIENDS_NUM, CommonUtils.getVersionName(this), Config.Instance().getGMID());
				startTabRefresh();
			}
			else if (mState == 2)
			{
				mRequestId = context.requestGetSinaFriends(token,uid, mAdapter.getLastUserxh(),MAX_ADD_FRIENDS_NUM, CommonUtils.getVersionName(this), Config.Instance().getGMID());
				startTabRefresh();
			}

		}
		mPause = false;
	}

	@Override

	public void onPause()
	{
		super.onPause();
		mPause = true;
		mRefreshView.setPause(mPause);
		// Zeroing the id after cancelling makes any late reply to the old request fail the id
		// check in onMessage.
		if (mRequestId != 0)
		{
			final SNSAlbumContext context = getAlbumContext();
			context.cancelRequest(mRequestId);
			mRequestId = 0;
			stopRefresh();
		}
		if (mAdapter != null)
		{
			mAdapter.pause();
			mAdapter.setScrolled(true);
			// Syncing the icon cache with the empty range 0..0 while paused, together with marking
			// the list as scrolled.
			mAdapter.syncIconCache(0, 0);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (mShare != null)
		{
			mShare.handleResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onMessage(Message msg)
	{
		switch (msg.what)
		{
		case 510: // get sina friends
			// An arg1 of 0 is never acted on; 1 means success and any other value is an error code
			// shown to the user.
			if (msg.arg1 != 0)
			{
				int id = msg.getData().getInt("id", 1);
				if (mRequestId == id)
				{
					if (msg.arg1 != 0)
					{
						mRequestId = 0;
						if (mState == 1)
						{
							mRefreshView.onRefreshComplete();
						}
						else if(mState==2)
						{
							mRefreshView.onLoadMoreComplete();
							TipUtils.showErrorInfo(this, getString(R.string.no_data));
						}
						// Moving to state 3 before the result is applied lets the next
						// pull-to-refresh or load-more issue a new request.
						mState = 3;
						stopRefresh();
						if (msg.arg1 == 1)
						{
							// A preId of 0 or less marks a first-page reply, which replaces the
							// list; a positive value marks a later page, which is appended, so 100
							// rows plus a next page of 40 gives 140 rows.
							int preId=msg.getData().getInt("preId",1);
							if (preId <= 0)
								mAdapter.setFriendsList(((List) msg.obj));
							else
								mAdapter.addFriendsList((List) msg.obj);
							mAdapter.setScrolled(false);
							mAdapter.notifyDataSetChanged();
							if(!mPause&&((msg.obj == null) || ((List) msg.obj).size()<=0))
							{
								TipUtils.showErrorInfo(this, getString(R.string.no_data));
							}
						}
						else
						{
							if (!mPause)
								TipUtils.showMyWhipsError(this, msg.arg1);
						}
					}

				}
			}
			break;
		case 207: // add follow
			if (msg.arg1 != 0)
			{
				// The adapter's pending-follow marker for this friend is cleared whatever the
				// outcome, so the row's button stops waiting; -211 gets a specific user-not-found
				// message.
				int friendId = msg.getData().getInt("friendId", 1);
				mAdapter.removeFollowrequest(friendId);
				if (msg.arg1 == 1)
				{
					mAdapter.updateFollowed(friendId, true);
					mAdapter.notifyDataSetChanged();
				}
				else
				{
					mAdapter.notifyDataSetChanged();
					if (!mPause)
					{
						if (msg.arg1== -211)
						{
							TipUtils.showErrorInfo(this, getString(R.string.err_user_not_exist));
						}
						else
						{
							TipUtils.showError(this, msg.arg1);
						}
					}
				}
			}
			break;
		case 208: // remove follow
			if (msg.arg1 != 0)
			{
				int friendId = msg.getData().getInt("friendId", 1);
				mAdapter.removeFollowrequest(friendId);
				if (msg.arg1 == 1)
				{
					mAdapter.updateFollowed(friendId, false);
					mAdapter.notifyDataSetChanged();
				}
				else
				{
					mAdapter.notifyDataSetChanged();
					if (!mPause)
					{
						if (msg.arg1== -211)
						{
							TipUtils.showErrorInfo(this, getString(R.string.err_user_not_exist));
						}
						else
						{
							TipUtils.showError(this, msg.arg1);
						}
					}
				}
			}
			break;
		case 8: // SNS login
			int requestid = msg.getData().getInt("id", 1);
			// Only logins started by SyncAccout are in mSyncMap, so login replies from other
			// screens are skipped; arg1 0 is reported as a cancel, any other non-1 value as an
			// error (which shows the timeout tip), and the entry is always removed.
			String tag = mSyncMap.get(requestid);
			if (tag != null)
			{
				if (msg.arg1 == 1)
				{
					String whipid = ((SNSLoginRes) msg.obj).getArcsoftuserid();
					mShare.storeArcsoftid(tag, whipid);
					Message message = new Message();
					message.what = SHARE_SNS_SUC;
					mTextUpdateHandle.sendMessage(message);
				}
				else if (msg.arg1 == 0)
				{
					mBindListener.onOauthCancel(tag, null);
				}
				else
				{
					mBindListener.onOauthError(tag, null);
				}
				mSyncMap.remove(requestid);
			}
			break;

		case 509: // invite friends
			if (msg.arg1 != 0)
			{
				int friendId = msg.getData().getInt("friendId", 1);
				// As with follow, the adapter's pending marker is cleared before the result is
				// applied, and the error tip is suppressed while paused.
				mAdapter.removeInviterequest(friendId);
				if (msg.arg1 == 1)
				{
					mAdapter.updateInvited(friendId, true);
					mAdapter.notifyDataSetChanged();
					TipUtils.showTipInfo(AddFriendsSina.this, getString(R.string.invite_suc));
				}
				else
				{
					mAdapter.notifyDataSetChanged();
					if (!mPause)
						TipUtils.showError(this, msg.arg1);
				}
			}
			break;
		}
	}

	@Override
	public void onFollow(int friendID, boolean bfollowed)
	{
		int requestid = 0;
		SNSAlbumContext context = getAlbumContext();
		// bfollowed is the friend's current state, so an already followed friend is unfollowed and
		// anyone else is followed; the new request id is recorded in the adapter until the
		// matching 207 or 208 reply.
		if (bfollowed)
		{
			requestid = context.requestRemoveFollow(friendID, CommonUtils.getVersionName(this), Config.Instance().getGMID());
		}
		else
		{
			requestid = context.requestAddFollow(friendID, CommonUtils.getVersionName(this), Config.Instance().getGMID());
		}
		if (mAdapter != null)
		{
			mAdapter.addFollowrequest(friendID, requestid);
		}
	}
	@Override
	public void onInvite(int friendID, boolean binvited, String openid)
	{
		int requestid = 0;
		SNSAlbumContext context = getAlbumContext();
		// The token is read fresh from the share store, but uid is the value captured at bind
		// time; if either is null no request is sent and requestid 0 is recorded for the friend.
		token = mShare.getToken("sinaweibo");
		if (binvited)
		{
			// 邀请SNS
			if (token != null && uid != null)
			{
				requestid = context.requestInviteFriends(friendID, token, openid,"5",
						CommonUtils.getVersionName(this), Config.Instance().getGMID());
			}
			if (mAdapter != null)
			{
				mAdapter.addInviterequest(friendID, requestid);
			}
		}
	}
	private void initView(final SNSAlbumContext context)
	{
		mRefreshView = (RefreshableView) findViewById(R.id.add_friends_list_fresh);
		mRefreshView.setRefreshListener(new RefreshableView.RefreshListener()
		{
			@Override
			public void onRefresh(RefreshableView refreshableView)
			{
				// Pull-to-refresh only shows the parent's indicator when a first-page fetch is
				// pending after the call.
				if (onRefreshfollow(false))
					startTabRefresh();
			}

			@Override
			public void onScrollUp(RefreshableView refreshableView)
			{

			}

			@Override
			public void onScrollDown(RefreshableView refreshableView, boolean atTop)
			{

			}

			@Override
			public void onLoadMore(RefreshableView refreshableView)
			{
				if (onMorefollow())
					startTabRefresh();
			}
		});

		mListView = (ListView) findViewById(R.id.add_friends_list);
		mAdapter = new AddFriendsAdapter(this);
		mAdapter.setFollowerListener(this);
		mAdapter.setInviteListener(this);
		mAdapter.setSNSAlbumContext(context);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (mAdapter != null)
				{
					int followid = mAdapter.getUserID(position);
					int isWhipUser = mAdapter.getWhipUser(position);
					// Only rows whose getWhipUser value is 0 open the friend's album on tap.
					if(isWhipUser==0)
					{
					    ShowFollowAlbum(followid);
					}
				}
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			// Visible range as of the latest onScroll, end exclusive; for example firstVisibleItem
			// 5 with 8 visible rows gives first 5 and last 13.
			int first = 0;
			int last = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				switch (scrollState)
				{
				// Icon loading is held back while the list moves and resumes for the rows in
				// first..last once scrolling stops.
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (mAdapter != null)
					{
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
				default:
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				if (mAdapter != null)
				{
					if (firstVisibleItem != 0)
						mAdapter.setScrolled(true);
				}
				first = firstVisibleItem;
				last = firstVisibleItem + visibleItemCount;
			}
		});

		mSinaButton = (Button) findViewById(R.id.sina_sign);
		mSinaButton.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FlurryAgent.logEvent("Login with Sinaweibo");

				// Without a connection, binding is not started and a network error tip is posted
				// instead.
				if (!NetworkUtils.isNetworkConnect(AddFriendsSina.this))
				{
					Message msg = new Message();
					msg.what = SNS_CONNECT_ERR;
					mTipInfoHandler.sendMessage(msg);
				}
				else
				{
					mShare.snsBind(AddFriendsSina.this, "sinaweibo", mBindListener);
				}
			}
		});
		// Assigned during onCreate, before any click can reach the button, so snsBind always
		// receives a listener; a completed OAuth leads to an SNS login rather than directly to the
		// friend list.
		mBindListener = new ShareOauthListener()
		{
			@Override
			public void onOauthError(String mtag, String errMsg)
			{
				Log.e("final_onOauthError", mtag);
				Message msg = new Message();
				msg.what = SHARE_SNS_TIMEOUT;
				mTextUpdateHandle.sendMessage(msg);
			}

			@Override
			public void onOauthComplete(String mtag, Bundle values)
			{
				SyncAccout(mtag, values);
			}

			@Override
			public void onOauthCancel(String mtag, Bundle values)
			{
				Log.e("final_onOauthCancel", mtag);
			}
		};

	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
		case 65535: // loading dialog
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progress.setMessage(getString(R.string.loading));
			progress.setIndeterminate(true);
			progress.setCancelable(true);
			progress.setCanceledOnTouchOutside(false);
			progress.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					// Cancelling the spinner tells the share layer to stop, and it aborts every
					// SNS login still recorded in mSyncMap.
					mShare.setCancel(true);
					SNSAlbumContext context = getAlbumContext();
					// 只用于新浪同步，取消请求LOGIN
					for (int i : mSyncMap.keySet())
					{
						context.cancelRequest(i);
					}
					removeDialog(65535);
				}
			});

			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	public void ShowFollowAlbum(int Userid)
	{
		// A user id of 0 cannot be opened and shows error -213 instead.
		if (Userid != 0)
		{
			Intent intent = new Intent(this, TabMyFollow.class);
			Bundle bundle = new Bundle();
			bundle.putInt("UserId", Userid);
			intent.putExtras(bundle);
			this.startActivity(intent);
		}
		else
		{
			TipUtils.showError(this, -213);
		}
	}
	private void onSearch()
	{
		final SNSAlbumContext context = getAlbumContext();
			// Always starts from offset 0 and forces state 1, whatever fetch was pending before.
			mRequestId = context.requestGetSinaFriends(token, uid,0,MAX_ADD_FRIENDS_NUM, CommonUtils.getVersionName(this), Config.Instance().getGMID());
			mState = 1;
			startTabRefresh();
			mRefreshView.startRefresh();
	}
	public boolean onRefreshfollow(boolean brestore)
	{
		boolean bOk =false;
		// A new request is issued only from state 3. The result is true while a first-page fetch
		// is pending, so a call during a load-more, or before the first fetch (state 0), returns
		// false and starts nothing.
		if (mState == 3)
		{
			final SNSAlbumContext context = getAlbumContext();
			mRequestId = context.requestGetSinaFriends(token, uid,0,MAX_ADD_FRIENDS_NUM, CommonUtils.getVersionName(this), Config.Instance().getGMID());
			mState = 1;
		}
		if (mState== 1)
			bOk = true;
		return bOk;

	}
	public boolean onMorefollow()
	{
	    // Same rule for the next page: from state 3 it asks for rows after the adapter's last
	    // entry and moves to state 2; true means a next-page fetch is pending.
	    if (mState == 3)
		{
			final SNSAlbumContext context = getAlbumContext();
			mRequestId = context.requestGetSinaFriends(token, uid, mAdapter.getLastUserxh(),MAX_ADD_FRIENDS_NUM, CommonUtils.getVersionName(this), Config.Instance().getGMID());
			mState = 2;
		}
		if (mState == 2)
			return true;
		else
			return false;
	}
	public void startTabRefresh()
	{
		if (mAddFriendParent != null)
		{
			mAddFriendParent.refreshUI();
		}
	}
	public void stopRefresh()
	{
		if (mAddFriendParent != null)
		{
			mAddFriendParent.stopRefresh(AddFriendsActivity.ADD_FRIENDS_SINA);
		}
	}
	public int getRequestID()
	{
		return mRequestId;
	}
	public void onRefreshfromParent()
	{
		boolean bsucc;
		// When the list is hidden because the account is unbound, no fetch is possible, so the id
		// is cleared and the parent's indicator is stopped instead.
		if (mRefreshView.isShown())
		{
			bsucc = onRefreshfollow(true);
			if (bsucc)
				mRefreshView.startRefresh();
		}
		else
		{
			mRequestId = 0;
			stopRefresh();
		}
	}
	
	public void SyncAccout(String mTag, Bundle values)
	{
		// 新浪登陆
		SNSLoginParam param = new SNSLoginParam();
		if (values.getString("token") != null)
			param.setToken(values.getString("token"));
		if (values.getString("uid") != null)
			param.setUserid(values.getString("uid"));
		if (values.getString("name") != null)
			param.setFirstname(values.getString("name")); // 新浪first
		if (values.getString("email") != null)
			param.setEmail(values.getString("email"));
		if (values.getString("title") != null)
			param.setTitle(values.getString("title"));
		if (values.getString("myimage") != null)
			param.setMyimage(values.getString("myimage"));
		// Any non-null sex other than "male" is sent as "F".
		if (values.getString("sex") != null)
		{
			if (values.getString("sex").equals("male"))
				param.setSex("M");
			else
				param.setSex("F");
		}
		if (values.getString("secret") != null)
			param.setTokenSecret(values.getString("secret")); // 新浪tokenSecret
		param.setSource("6"); // source
		final SNSAlbumContext context = getAlbumContext();
		// The returned request id is stored with the share tag so the login reply (message 8) can
		// be matched back to this bind.
		int id = context.SNSLogin(param, CommonUtils.getVersionName(this), Config.Instance().getGMID());
		mSyncMap.put(id, mTag);
	}
}
