/*
 * Shows a tab of the user's Facebook friends that can be followed, unfollowed or invited, after a
 * Facebook account has been bound. When uid and token are present, onSearch requests the first
 * page; every result comes back through onMessage, which fills the adapter and returns mState to
 * idle (3). Pull-to-refresh and load-more send new requests only from that idle state, and
 * onPause/onResume cancel and then reissue whatever request mState says was pending. Binding runs
 * from the button through Share.snsBind, SyncAccout's SNS login and message 8, which posts to
 * mTextUpdateHandle to reveal the list and start the search.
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

import com.arcsoft.snsalbum.common.Common;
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

import java.util.List;

public class AddFriendsFacebook extends BaseActivity implements
		SNSAlbumContext.OnMessageListener, AddFriendsAdapter.FollowListener, AddFriendsAdapter.InviteListener {

	/**
	 * Codes posted to the two handlers below: SNS_CONNECT_ERR goes to mTipInfoHandler, and
	 * SHARE_SNS_SUC and SHARE_SNS_TIMEOUT go to mTextUpdateHandle.
	 */
	private static final int SHARE_SNS_ERR = 2;	
	private static final int SNS_CONNECT_ERR = 4;
	private static final int SHARE_SNS_SUC = 1;
	private static final int SHARE_SNS_TIMEOUT = 3;

	private AddFriendsAdapter mAdapter;
	private ListView mListView;
	private RefreshableView mRefreshView;

	/**
	 * Id of the pending friends-list request, with 0 meaning none; a 503 result whose id differs
	 * is ignored, so stale replies cannot overwrite the list.
	 */
	private int mRequestId;
	private int mUserID;

	/**
	 * 1 means a first-page request is pending, 2 a load-more request, 3 idle after a result; it
	 * starts at 0, so refresh and load-more do nothing until onSearch has run.
	 */
	private int mState;

	private String authid;

	/**
	 * Id of the SNS login sent by SyncAccout; message 8 is handled only when its id matches, and
	 * it is zeroed on arrival.
	 */
	private int mFacebookReqId;

	private Button mFbButton;

	private Share mShare;

	private String token;
	
	private ShareOauthListener mBindListener;
	
	/**
	 * Page size sent as the count in every friends request.
	 */
	private static final int MAX_ADD_FRIENDS_NUM = 10;
	
	/**
	 * Set only when the parent is AddFriendsActivity; while null, startTabRefresh and stopRefresh
	 * do nothing.
	 */
	private AddFriendsActivity mAddFriendParent = null;
	
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Common.setLanguage(this);
		
		this.setContentView(R.layout.add_friends_list);

		Intent intent = getIntent();

		Bundle bundle = null;
		if (intent != null) {
			bundle = intent.getExtras();
		}
		if (bundle != null) {			
			// Without extras mUserID stays 0.
			mUserID = bundle.getInt("UserId");
		}

		Activity act = this.getParent();
		if(act instanceof AddFriendsActivity)
		{
			mAddFriendParent = (AddFriendsActivity)act;
			mAddFriendParent.setTabActivity(this);
	    }
		
		SNSAlbumContext context = getAlbumContext();
	// to receive request results
		context.registerReceiver(this, this);
		
		// Must run before the Share checks below, which use mFbButton and mRefreshView.
		initView(context);
		
		
		mShare = Share.getInstance(this);
		// A search needs the bind flag plus a non-null uid and token; otherwise the sign-in button
		// shows and the list stays hidden.
		if (mShare.isSnsBind("facebook")) {

			authid = mShare.getUid("facebook");
			token = mShare.getToken("facebook");
			if (authid != null && token != null) {
				mFbButton.setVisibility(View.GONE);
				mRefreshView.setVisibility(View.VISIBLE);
				onSearch();
			} else {
				mFbButton.setVisibility(View.VISIBLE);
				mRefreshView.setVisibility(View.INVISIBLE);
			}

		} else {
			mFbButton.setVisibility(View.VISIBLE);
			mRefreshView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Cancels follow and invite requests the adapter still tracks, then unregisters so later
		// results are not delivered here.
		if (mAdapter != null) {
			mAdapter.cancelRequest();
			mAdapter.cancelInviteRequest();
		}
				
		SNSAlbumContext context = getAlbumContext();
		context.unregisterReceiver(this);
		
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
	
	private boolean mPause = false;
	@Override
	public void onResume()
	{
		super.onResume();
		
		Common.setLanguage(this);

		// Runs only after onPause, which cancelled any pending list request but left mState
		// unchanged; state 1 reissues from offset 0, state 2 reissues the page after the adapter's
		// last position, and state 3 needs nothing.
		if(mPause)
		{
			mRefreshView.setPause(false);
			if (mAdapter != null) {
				mAdapter.setScrolled(false);
				mAdapter.notifyDataSetChanged();
			}
			
			SNSAlbumContext context = this.getAlbumContext();
			
			if(mState == 1)
			{
				mRequestId = context.requestGetFacebookFriends(authid, token, 0, MAX_ADD_FRIENDS_NUM, CommonUtils.getVersionName(this), Config.Instance().getGMID());
				this.startTabRefresh();
			}
			else if(mState == 2)
			{
				mRequestId = context.requestGetFacebookFriends(authid, token, mAdapter.getLastUserxh(), MAX_ADD_FRIENDS_NUM, CommonUtils.getVersionName(this),Config.Instance().getGMID());
				this.startTabRefresh();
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
		// Zeroing the id makes a late result fail the match in onMessage; stopRefresh also tells
		// the parent the tab stopped loading.
		if(mRequestId!=0)
		{
			SNSAlbumContext context = this.getAlbumContext();
			context.cancelRequest(mRequestId);
			mRequestId = 0;
			this.stopRefresh();
		}
		if(mAdapter!=null)
		{
			mAdapter.pause();
			mAdapter.setScrolled(true);	
			mAdapter.syncIconCache(0, 0);
			mAdapter.notifyDataSetChanged();
		}
		
		// Also cancels a pending SNS login.
		if(mFacebookReqId!=0)
		{
			SNSAlbumContext context = this.getAlbumContext();
			context.cancelRequest(mFacebookReqId);
		}
	}

	public void onMessage(Message msg) {

		switch (msg.what) {
		
		// facebook friends result
		case 503:
		{
			int requestid = msg.getData().getInt("id", 1);

			if (mRequestId == requestid) {
				if (msg.arg1 != 0) {

					mRequestId = 0;

					// Closes the indicator that matches the request kind before going idle.
					if (mState == 1) {
						mRefreshView.onRefreshComplete();
						if (msg.arg1 == 1) {
							int count = msg.arg2;
						}
					} else if (mState == 2) {
						mRefreshView.onLoadMoreComplete();
					}
					
					mState = 3;
					
					this.stopRefresh();
					
					if (msg.arg1 == 1) {
						// A preId of 0 or less replaces the list; a positive one, including the
						// default 1 when absent, appends the page.
						int preId = msg.getData().getInt("preId",1);
						if( preId <= 0)
						{
							mAdapter.setFriendsList((List) msg.obj);
						}	
						else
						{
							mAdapter.addFriendsList((List) msg.obj);
						}
						
						mAdapter.setScrolled(false);
						mAdapter.notifyDataSetChanged();
						
						// A null or empty page shows "no data", but only while the tab is visible.
						if (!mPause && (msg.obj == null || ((List) msg.obj).size()<=0))
						{
 							TipUtils.showErrorInfo(this, getString(R.string.no_data));
						}
							

					} else {
						
						if (!mPause)
							TipUtils.showMyWhipsError(this, msg.arg1);

					}
				}
			}
		}
			break;
		// add follow result
		case 207: {
			if (msg.arg1 != 0) {
				int friendId = msg.getData().getInt("friendId", 1);
				
				mAdapter.removeFollowrequest(friendId);
				
				if (msg.arg1 == 1) {

					mAdapter.updateFollowed(friendId, true);
					mAdapter.notifyDataSetChanged();

				} else {
					mAdapter.notifyDataSetChanged();
					if (!mPause)					
					{
						if(msg.arg1 == -211)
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
		}
			break;
		// remove follow result
		case 208: {
			if (msg.arg1 != 0) {
				int friendId = msg.getData().getInt("friendId", 1);
				
				mAdapter.removeFollowrequest(friendId);

				if (msg.arg1 == 1) {
					mAdapter.updateFollowed(friendId, false);
					mAdapter.notifyDataSetChanged();
				} else {
					
					mAdapter.notifyDataSetChanged();
					
					if (!mPause)					
					{
						if(msg.arg1 == -211)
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
		}
			break;
		// invite friends result
		case 509: {
			if (msg.arg1 != 0) {
				int friendId = msg.getData().getInt("friendId", 1);
				
				mAdapter.removeInviterequest(friendId);
				
				if (msg.arg1 == 1) {
					mAdapter.updateInvited(friendId, true);
					mAdapter.notifyDataSetChanged();
					
					TipUtils.showTipInfo(this, getString(R.string.invite_suc));
				} else {
					
					mAdapter.notifyDataSetChanged();
					
					if (!mPause)
					{
						TipUtils.showError(this, msg.arg1);
					}
						
				}
			}

		}
			break;

		// SNS login result
		case 8:

		{	
			int requestid = msg.getData().getInt("id", 1);
			if (requestid == mFacebookReqId) {

				mFacebookReqId = 0;

				if (msg.arg1 == 1) {

					SNSLoginRes result = (SNSLoginRes) msg.obj;

					String whipid = result.getArcsoftuserid();
					mShare.storeArcsoftid("facebook",whipid);
					
					Message message = new Message();
                	message.what = SHARE_SNS_SUC;
                	mTextUpdateHandle.sendMessage(message);
					
				} else if (msg.arg1 == 0) {
					
					mBindListener.onOauthCancel("facebook", null);
					
				} else {
					
					mBindListener.onOauthError("facebook", null);
				}

			}

		}
			break;

		default:
			break;

		}

	}

	/**
	 * bfollowed true means the friend is currently followed, so a remove request is sent; the id
	 * is registered with the adapter so the 207 or 208 result can clear it.
	 */
	@Override
	public void onFollow(int friendID, boolean bfollowed)
	{		
		SNSAlbumContext context = this.getAlbumContext();
		int requestid = 0;
		if (bfollowed) {

			requestid = context.requestRemoveFollow(friendID, CommonUtils.getVersionName(this), Config.Instance().getGMID());
		} else {
			requestid = context.requestAddFollow(friendID, CommonUtils.getVersionName(this), Config.Instance().getGMID());
		}
		
		if(mAdapter!=null)
		{
			mAdapter.addFollowrequest(friendID, requestid);
		}		
	}
	    
	private void initView(SNSAlbumContext context) {
		mRefreshView = (RefreshableView) this
				.findViewById(R.id.add_friends_list_fresh);

		mRefreshView
				.setRefreshListener(new RefreshableView.RefreshListener() {
					public void onScrollUp(RefreshableView view) {

					}

					public void onScrollDown(RefreshableView view,
							boolean isTop) {
					}

					// Parent is notified only when onRefreshfollow reports a first-page request
					// pending.
					public void onRefresh(RefreshableView view) {

						boolean bret = onRefreshfollow(false);
						if (bret)
							startTabRefresh();
					}

					// Parent is notified only when onMorefollow reports a load-more request
					// pending.
					public void onLoadMore(RefreshableView view) {

						boolean bret = onMorefollow();
						if (bret)
							startTabRefresh();
						
					}
				});

		mListView = (ListView) findViewById(R.id.add_friends_list);

		mAdapter = new AddFriendsAdapter(AddFriendsFacebook.this);
		mAdapter.setFollowerListener(this);
		mAdapter.setInviteListener(this);
		
		mAdapter.setSNSAlbumContext(context);
		
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mAdapter != null) {
					// Only rows whose getWhipUser value is 0 open TabMyFollow; other rows ignore
					// clicks.
					int followid = mAdapter.getUserID(position);
					int isWhipUser = mAdapter.getWhipUser(position);
					if(isWhipUser == 0)
					{
						ShowFollowAlbum(followid);
					}
															
				}
			}
		});
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Visible range from the latest onScroll, end exclusive; firstVisibleItem 5 with 4
			// visible gives first 5 and last 9, used when scrolling stops.
			int first = 0;
			int last = 0;
			
			public void onScroll(AbsListView view, 
					int firstVisibleItem, 
					int visibleItemCount, 
					int totalItemCount) {

				// Any position other than the top marks the adapter scrolled.
				if (mAdapter!= null && firstVisibleItem != 0) {
					mAdapter.setScrolled(true);
				}
				
				first = firstVisibleItem;
				last  = firstVisibleItem + visibleItemCount;
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
				// Once scrolling settles, the adapter clears and syncs the icon cache for just the
				// visible rows and redraws.
				case ListView.OnScrollListener.SCROLL_STATE_IDLE:    
					if (null != mAdapter) {
						mAdapter.clearLoaderCache(first, last);
						mAdapter.setScrolling(false);
						mAdapter.syncIconCache(first, last);
						mAdapter.notifyDataSetChanged();
					}
					break; 

				case ListView.OnScrollListener.SCROLL_STATE_FLING:
					
					if (null != mAdapter) {
						mAdapter.setScrolling(true);
					}
					
					break;

				case ListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
										
					if (null != mAdapter){
						mAdapter.setScrolling(true);
					}
					
					break;

				default:
					break;
				}

			}
		});
		
		mFbButton = (Button) findViewById(R.id.facebook_sign);

		mFbButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				
				// When offline, a network tip is posted instead of starting the bind.
				if (!NetworkUtils.isNetworkConnect(AddFriendsFacebook.this)) {
					Message message = new Message();
					message.what = SNS_CONNECT_ERR;
					mTipInfoHandler.sendMessage(message);							
				} else {
					mShare.snsBind(AddFriendsFacebook.this,
      		  			      		      "facebook", mBindListener);
				}
				
			}
		});
		
		
		// A completed OAuth goes to SyncAccout, and an error posts SHARE_SNS_TIMEOUT.
		mBindListener = new ShareOauthListener(){

			public void onOauthError(String mTag, String mError) {
				
				Log.e("final_onOauthError",mTag);
				
				Message message = new Message();
            	message.what = SHARE_SNS_TIMEOUT;
            	mTextUpdateHandle.sendMessage(message);
				
			}

			public void onOauthComplete(String mTag, Bundle mValues) {

				SyncAccout(mTag,mValues);

			}

			public void onOauthCancel(String mTag, Bundle mValues) {

				Log.e("final_onOauthCancel",mTag);
				
			}
			
		};
		
	}
	
	/**
	 * No connect tip
	 */
	Handler mTipInfoHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == SNS_CONNECT_ERR) {
				TipUtils.showTipInfoLong(AddFriendsFacebook.this, getString(R.string.err_network_connect));
			}
		}
	};
	
	/**
	 * Updates the UI after a facebook bind attempt.
	 */
	Handler mTextUpdateHandle = new Handler(){
		 public void handleMessage(Message msg) {
			 
			 // Dialog 65535 is removed whichever code arrives.
			 removeDialog(65535);
			 
		     if (msg.what == SHARE_SNS_SUC) {
		    	 
		    	     // Reloads uid and token from Share before onSearch sends them.
		    	     mFbButton.setVisibility(View.GONE);
					 mRefreshView.setVisibility(View.VISIBLE);
					 authid = mShare.getUid("facebook");
					 token = mShare.getToken("facebook");
					 onSearch();
		     
		    		 TipUtils.showTipInfoLong(AddFriendsFacebook.this, getString(R.string.suc_fb_bind));		    	     
		    	     
		     }
		     if (msg.what == SHARE_SNS_TIMEOUT) {
		    		
		    	     mFbButton.setVisibility(View.VISIBLE);
		    	     mRefreshView.setVisibility(View.INVISIBLE);
		    	     
			    	 TipUtils.showTipInfoLong(AddFriendsFacebook.this, getString(R.string.err_connection_timeout));
									            		 
		     }
		 }
	};
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
					
			// facebook binding progress
			case 65535:	
				// Binding progress dialog; touching outside does not cancel it, but cancelling by
				// back sets the Share cancel flag and cancels any pending login.
				ProgressDialog dialog = new ProgressDialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setMessage(getString(R.string.loading));
				dialog.setIndeterminate(true);
				dialog.setCancelable(true);        
				dialog.setCanceledOnTouchOutside(false);
				
			    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			    @Override
			    public void onCancel(DialogInterface dialog) {
			    	mShare.setCancel(true);
			    	
			    	if(mFacebookReqId!=0)
					{
						SNSAlbumContext context = AddFriendsFacebook.this.getAlbumContext();
						context.cancelRequest(mFacebookReqId);
					}
			    	AddFriendsFacebook.this.removeDialog(65535);
			      }
			    });  
			    
				return dialog; 
			
				default:
			
				return super.onCreateDialog(id);
		}
			 
	}
	
	public void ShowFollowAlbum(int userID)
	{
		// A userID of 0 shows error -213 instead of opening the album.
		if(userID != 0)
		{
			Intent intentMessage = new Intent(this, TabMyFollow.class);
			Bundle bundle = new Bundle();
			bundle.putInt("UserId", userID);
			intentMessage.putExtras(bundle);
			startActivity(intentMessage);
		}
		else
		{
			TipUtils.showError(this, -213);		
		}
		
	}
	
	/**
	 * Unlike onRefreshfollow, this does not check mState, so it replaces any pending request id
	 * before showing the refresh indicator.
	 */
	private void onSearch()
	{
		SNSAlbumContext context = this.getAlbumContext();
		mRequestId = context.requestGetFacebookFriends(authid, token, 0, MAX_ADD_FRIENDS_NUM, CommonUtils.getVersionName(this),Config.Instance().getGMID());
		mState = 1;

		this.startTabRefresh();

		mRefreshView.startRefresh();
	}
	
	/**
	 * Sends only from idle, then returns whether a first-page request is pending; with mState 2 it
	 * sends nothing and returns false.
	 */
	public boolean onRefreshfollow(boolean btn) {
		
		if(mState == 3)
		{
			SNSAlbumContext context = this.getAlbumContext();

			mRequestId = context.requestGetFacebookFriends(authid, token, 0, MAX_ADD_FRIENDS_NUM, CommonUtils.getVersionName(this), Config.Instance().getGMID());
			mState = 1;
		}
		return mState == 1;
	}

	/**
	 * Continues from the adapter's getLastUserxh and returns whether a load-more request is
	 * pending.
	 */
	public boolean onMorefollow() {
		if (mState == 3) {
			SNSAlbumContext context = this.getAlbumContext();

			mRequestId = context.requestGetFacebookFriends(authid, token, mAdapter.getLastUserxh(), MAX_ADD_FRIENDS_NUM, CommonUtils.getVersionName(this), Config.Instance().getGMID());
			mState = 2;
		}

		return mState == 2;
	}
	
	public void startTabRefresh()
	{
		if(mAddFriendParent!=null)
			mAddFriendParent.refreshUI();
	}

	public void stopRefresh()
	{
		if(mAddFriendParent!=null)
			mAddFriendParent.stopRefresh(AddFriendsActivity.ADD_FRIENDS_FACEBOOK);
	}
	
	public int getRequestID()
	{
		return mRequestId;
	}
	
	/**
	 * If the list is hidden (no bound account), no request is sent; the id is cleared and the
	 * parent is told to stop.
	 */
	public void onRefreshfromParent()
	{
		if (mRefreshView.isShown())
		{
			boolean b = onRefreshfollow(true);
			if(b)
				mRefreshView.startRefresh();
		}
		else
		{
			mRequestId = 0;
			stopRefresh();
		}
	}

	/**
	 * Copies only the non-null OAuth values into the login parameters and stores the request id so
	 * message 8 can be matched.
	 */
	public void SyncAccout(String mTag, Bundle values) {

		SNSLoginParam param = new SNSLoginParam();

		if (values.getString("token") != null)
			param.setToken(values.getString("token"));

		if (values.getString("uid") != null)
			param.setUserid(values.getString("uid"));

		if (values.getString("name") != null)
			param.setFirstname(values.getString("name"));

		if (values.getString("email") != null)
			param.setEmail(values.getString("email"));

		if (values.getString("title") != null)
			param.setTitle(values.getString("title"));

		if (values.getString("myimage") != null)
			param.setMyimage(values.getString("myimage"));

		if (values.getString("sex") != null) {

			// "male" maps to "M"; any other non-null value maps to "F".
			if (values.getString("sex").equals("male")) {
				param.setSex("M");
			} else {
				param.setSex("F");
			}
		}

		if (values.getString("secret") != null)
			param.setTokenSecret(values.getString("secret"));

		param.setSource("2");

		SNSAlbumContext context = this.getAlbumContext();
		mFacebookReqId = context.SNSLogin(param, CommonUtils.getVersionName(this), Config.Instance().getGMID());

	}

	/**
	 * Acts only when binvited is true; without a token and authid no request is sent, and id 0 is
	 * still registered with the adapter.
	 */
	@Override
	public void onInvite(int friendID, boolean binvited,
			String openid) {
		
		SNSAlbumContext context = this.getAlbumContext();
		
		int requestid = 0;
		
		if (binvited) {
			
			if(token != null && authid != null )
			requestid = context.requestInviteFriends(friendID, token, openid, "1", CommonUtils.getVersionName(this), Config.Instance().getGMID());
			
			if(mAdapter!=null)
			{
				mAdapter.addInviterequest(friendID, requestid);
			}		
		}

	}
	
}
