/*
 * Searches other users by name, shows the results in a pullable, pageable list and lets the user
 * follow or unfollow each one. A search, pull-to-refresh or load-more sends an asynchronous
 * request through the album context, keeps its id in mRequestId and records the kind of request in
 * mState. The registered onMessage callback accepts a search result only while its id still
 * matches, ends the matching list animation and returns mState to idle. Follow toggles go through
 * the adapter, which holds each follow request id until its result arrives. When the activity is
 * hosted inside AddFriendsActivity, that parent's busy indicator is started and stopped along with
 * each request.
 */
package com.arcsoft.snsalbum;

import android.app.Activity;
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
import com.arcsoft.snsalbum.utils.CommonUtils;
import com.arcsoft.snsalbum.utils.TipUtils;
import com.arcsoft.snsalbum.widget.AddFriendsAdapter;
import com.arcsoft.snsalbum.widget.RefreshableView;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;

public class AddFriendsSearch extends BaseActivity implements SNSAlbumContext.OnMessageListener, AddFriendsAdapter.FollowListener, View.OnKeyListener
{
	

	//tab解析
	private AddFriendsActivity mAddFriendParent = null;
	
	private View mLine;
	private ListView mListView;
	private RefreshableView mRefreshView;

	private EditText mTextSearch;		//name
	private ImageView mBtnSearch;		//btn 搜索
	private ImageView mBtnDelete;		//btn 删除
	
	private LinearLayout mSearchLayor;
	
	

	/**
	 * Id of the search request whose reply is still awaited, or 0 when there is none; onMessage
	 * drops search replies carrying any other id.
	 */
	private int mRequestId;
	private int mUserID;

	/**
	 * onPause leaves this unchanged so that onResume can resend a refresh or load-more that was
	 * interrupted.
	 */
	private int mState = 3; // 2 加载更多, 1 刷新, 3 什么都不做
	private AddFriendsAdapter mAdapter;
	
	private InputMethodManager mInputMethodManager;

	/** 单次最多请求10个 */
	private static final int MAX_ADD_FRIENDS_NUM = 10;
	/**
	 * True between onPause and onResume; while it is set, replies still update the list but show
	 * no tips.
	 */
	private boolean mPause = false;
	
	/** 搜索关键词 */
	private String mStrSearch;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Common.setLanguage(this);
		
		setContentView(R.layout.add_friends_list);
		
		mInputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		
		Intent intent = getIntent();
		Bundle extras = null;
		if (intent != null) {
			extras = intent.getExtras();
		}
		if (extras != null) {
			mUserID = extras.getInt("UserId");
		}
		
		//作为Tab页时登记到父Activity
		Activity act = getParent();
		if (act instanceof AddFriendsActivity ) {
			mAddFriendParent = (AddFriendsActivity)act;
			mAddFriendParent.setTabActivity(this);
		}
		
		SNSAlbumContext context = getAlbumContext();
		// Registering here is paired with the unregister in onDestroy, so that messages stop
		// reaching the activity once it is destroyed.
		context.registerReceiver(this, this);

		initView(context);
		
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if(mAdapter != null)
		{
			mAdapter.cancelRequest();
		}
		SNSAlbumContext context = getAlbumContext();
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
		Common.setLanguage(this);
		
		// Runs only after a pause. It resends the request that onPause cancelled: from offset 0
		// for a refresh (state 1), or from the adapter's last item for a load-more (state 2).
		// mState is kept, so the reply is handled as it would have been before.
		if( mPause )
		{
			mRefreshView.setPause(false);

			if( mAdapter != null )
			{
				mAdapter.setScrolled(false);
				mAdapter.notifyDataSetChanged();
			}

			SNSAlbumContext context = getAlbumContext();
			if( mState == 1 )
			{
				mRequestId = context.requestFindByName(mTextSearch.getText().toString().trim(),
						0, MAX_ADD_FRIENDS_NUM, CommonUtils.getVersionName(this),Config.Instance().getGMID());
				startTabRefresh();
			}
			else if( mState == 2 )
			{
				mRequestId = context.requestFindByName(mTextSearch.getText().toString().trim(),
						mAdapter.getLastUserxh(), MAX_ADD_FRIENDS_NUM, CommonUtils.getVersionName(this),Config.Instance().getGMID());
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

		mRefreshView.setPause(true);

		// Cancels the in-flight search and clears its id, but keeps mState for onResume; the
		// parent indicator is stopped only if a request was pending.
		if( mRequestId != 0 )
		{
			SNSAlbumContext context = getAlbumContext();
			context.cancelRequest(mRequestId);
			mRequestId = 0;
			stopRefresh();
		}
		if( mAdapter != null )
		{
			mAdapter.pause();
			mAdapter.setScrolled(true);
			// Syncs the icon cache with the empty range 0..0 while hidden; onResume clears the
			// scrolled flag and redraws.
			mAdapter.syncIconCache(0, 0);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter on key-down starts a search; returning false lets the EditText also handle the key
		// as usual.
		if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) 
		{			
			onSearch();
			
		}
		return false;
	}

	@Override
	public void onMessage(Message msg)
	{
		int id;
		switch (msg.what)
		{
		case 207: // 添加关注结果
			
			// arg1 0 carries no result and is skipped; 1 means success, and any other value is an
			// error code. In both cases friendId is first removed from the adapter's pending
			// follow requests.
			if (msg.arg1 == 0)
				break;
			id = msg.getData().getInt("friendId", 1);
			mAdapter.removeFollowrequest(id);
			if( msg.arg1 == 1 )
			{
				mAdapter.updateFollowed(id, true);
				mAdapter.notifyDataSetChanged();
			}
			else
			{
				// The row is redrawn even on failure, after its pending request was dropped; the
				// error tip is skipped while paused.
				mAdapter.notifyDataSetChanged();
				if( mPause )
				{
					return;
				}
				
				// -211 gets a dedicated user-not-exist message; other codes go to the generic
				// error tip.
				if( msg.arg1 == -211 )
				{
					TipUtils.showErrorInfo(this, getString(R.string.err_user_not_exist));
				}
				else
				{
					TipUtils.showError(this, msg.arg1);
				}
			}
			
			break;
			
		case 208: // 取消关注结果
			
			// Same handling as 207, except that success marks the user as not followed.
			if (msg.arg1 == 0)
				break;
			id = msg.getData().getInt("friendId", 1);
			mAdapter.removeFollowrequest(id);
			if( msg.arg1 == 1 )
			{
				mAdapter.updateFollowed(id, false);
				mAdapter.notifyDataSetChanged();
			}
			else
			{
				mAdapter.notifyDataSetChanged();
				if( mPause )
				{
					return;
				}
					if( msg.arg1 == -211 )
					{
						TipUtils.showErrorInfo(this, getString(R.string.err_user_not_exist));
					}
					else
					{
						TipUtils.showError(this, msg.arg1);
					}
			}
			
			break;
			
		case 500: // 搜索用户结果
			id = msg.getData().getInt("id", 1);

			// Replies are ignored when arg1 is 0 or when the id no longer matches, for example
			// after a newer search overwrote mRequestId or onPause cleared it.
			if (mRequestId == id && msg.arg1 != 0 )
			{
				mRequestId = 0;

				// Ends whichever list animation mState says is running, before resetting to idle.
				if( mState == 1 )
				{
					mRefreshView.onRefreshComplete();
					if( msg.arg1 == 1 )
					{
						int selfCount = msg.arg2;
					}
				}
				else if( mState == 2 )
				{
					mRefreshView.onLoadMoreComplete();
				}

				mState = 3;
				stopRefresh();

				if (msg.arg1 == 1)
				{
					int preId = msg.getData().getInt("preId", 1);

					// A preId of 0 or less replaces the list. Any positive value appends the page,
					// including the default of 1 when the key is absent.
					if( preId <= 0 )
					{
						mAdapter.setFriendsList( (List) msg.obj);
					}
					else
					{
						mAdapter.addFriendsList( (List) msg.obj);
					}
					mAdapter.setScrolled(false);
					mAdapter.notifyDataSetChanged();

					if( mPause )
					{
						return;
					}
					// An empty or null page still shows the no-data tip, and this also happens
					// after a load-more that returned nothing.
					if(msg.obj == null || ((List) msg.obj).size() <= 0 )
					{
						TipUtils.showErrorInfo(this, getString(R.string.no_data));
					}
				}
				else
				{
					// -210 empties the list silently, with no tip.
					if (msg.arg1 == -210)
					{
						if( mAdapter != null )
						{
							mAdapter.clearFriendsList();
							mAdapter.setScrolled(false);
							mAdapter.notifyDataSetChanged();
						}
					}
					else
					{
						if( mPause )
						{
							return;
						}
						TipUtils.showMyWhipsError(this, msg.arg1);						
					}
				}
			}
			break;
			
			
		}
	}
	@Override
	public void onFollow(int friendID, boolean bfollowed) 
	{
		SNSAlbumContext context = getAlbumContext();
		int requestid;

		// The flag is the user's current follow state: true sends an unfollow and false sends a
		// follow. The returned id is stored in the adapter under friendID, so the 207/208 reply
		// can clear it.
		if( bfollowed )
		{
			requestid = context.requestRemoveFollow(friendID,CommonUtils.getVersionName(this), Config.Instance().getGMID());
		}
		else
		{
			requestid = context.requestAddFollow(friendID, CommonUtils.getVersionName(this),Config.Instance().getGMID());
		}
		if( mAdapter != null )
		{
			mAdapter.addFollowrequest(friendID, requestid);
		}
	}
	
	private void initView(SNSAlbumContext context)
	{		
		//搜索框布局响应
		mSearchLayor = (LinearLayout)findViewById(R.id.add_friends_search_layout);
		mSearchLayor.setVisibility(View.VISIBLE);
		//分界线
		mLine = findViewById(R.id.base_line);
		mLine.setVisibility(View.VISIBLE);
		
		mRefreshView = (RefreshableView)findViewById(R.id.add_friends_list_fresh);
		// Pull and load-more start the parent's indicator only when the call left mState in the
		// matching refresh or load-more state.
		mRefreshView.setRefreshListener(new RefreshableView.RefreshListener() {
			
			public void onRefresh(RefreshableView view) {
				if( onRefreshfollow(false) )
				{
					startTabRefresh();
				}
			}
			public void onScrollUp(RefreshableView view) {
				
			}
			
			public void onScrollDown(RefreshableView view, boolean isTop) {
			   
			}
			public void onLoadMore(RefreshableView view) {
				
				if( onMorefollow() )
				{
					startTabRefresh();
				}
			}
		});
		
		mTextSearch = (EditText)findViewById(R.id.add_friends_search_text);
		mTextSearch.setOnKeyListener(this);
		// The watcher uses mBtnSearch and mBtnDelete, which are assigned further down. This works
		// because the watcher only fires on later text edits.
		mTextSearch.addTextChangedListener(new TextWatcher() {
			@Override
	          public void onTextChanged(CharSequence s, int start, int before, int count)
	          {
	          }

	          @Override
	          public void beforeTextChanged(CharSequence s, int start, int count, int after)
	          {
	          }

	          @Override
	          public void afterTextChanged(Editable s)
	          {
	        	  if(s.length()>0)
	        	  {
	        		  mBtnSearch.setImageResource(R.drawable.btn_addfriends_inputsearch_down);
	        		  mBtnDelete.setVisibility(View.VISIBLE);
	        	  }
	        	  else if (s.length()==0)
	        	  {
	        		  mBtnSearch.setImageResource(R.drawable.btn_addfriends_inputsearch_normal);
	        		  mBtnDelete.setVisibility(View.GONE);
	        	  }
	          }
	      });  
		
		mBtnSearch = (ImageView)findViewById(R.id.add_friends_search_btn);
		mBtnSearch.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				onSearch();
			}
		});
		
		mBtnDelete = (ImageView)findViewById(R.id.delete_btn);
		mBtnDelete.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				mTextSearch.setText("");
				mBtnSearch.setImageResource(R.drawable.btn_addfriends_inputsearch_normal);
				mBtnDelete.setVisibility(View.GONE);
			}
		});
		
		mListView = (ListView)findViewById(R.id.add_friends_list);
		mAdapter = new AddFriendsAdapter(this);
		mAdapter.setFollowerListener(this);
		mAdapter.setSNSAlbumContext(context);
		mListView.setAdapter(mAdapter);
		// A row whose user id is 0 is rejected by ShowFollowAlbum with an error tip.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{
				if (mAdapter != null)
				{
					int followid = mAdapter.getUserID(position);
					ShowFollowAlbum(followid);
				}
			}
		});
		//实现懒加载
				mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
					// Visible range from the last onScroll, with the end exclusive: a first row of
					// 5 with 4 rows visible gives first 5 and last 9.
					int first = 0,last=0;
					//触屏状态改变的时候调用
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						
						switch (scrollState)
						{        
								//列表滚动结束的时候，清理并同步可见项的图标缓存
								case AbsListView.OnScrollListener.SCROLL_STATE_IDLE :
									// When scrolling stops, the loader cache is cleared for the
									// current first..last range and the icon cache is synced for
									// the visible rows, then the rows are redrawn.
									if( mAdapter != null )
									{
										mAdapter.clearLoaderCache( first, last );
										mAdapter.setScrolling(false);
										mAdapter.syncIconCache(first, last);
										mAdapter.notifyDataSetChanged();
									}
									
									break;
									//手指轻触屏幕开始滚动                    
								case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL :
									if( mAdapter != null )
									{
										mAdapter.setScrolling(true);		
									}
									break;
									//滚动中                  
								case AbsListView.OnScrollListener.SCROLL_STATE_FLING :
									if( mAdapter != null )
									{
										mAdapter.setScrolling(true);
									}
									break;
							}
					}
					//滚动过程中调用
					public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
						// The scrolled flag is set once the top row leaves view; a new result and
						// onResume clear it again.
						if( mAdapter != null && firstVisibleItem != 0 )
						{
							mAdapter.setScrolled(true);								
						}
						first = firstVisibleItem;
						last = firstVisibleItem + visibleItemCount;
					}
				});

	}
	
	
	/*follower点击后,启动好友Tab页*/
	public  void ShowFollowAlbum(int userID)
	{
		// An id of 0 opens nothing and shows error -213 instead.
		if (userID!=0)
		{
			Intent intent = new Intent( this, TabMyFollow.class );
			Bundle bundle = new Bundle();
			bundle.putInt("UserId", userID);
			intent.putExtras(bundle);

			startActivity(intent);
		}
		else
		{
			TipUtils.showError(this, -213);
		}
	}
	
	/*搜索操作*/
	private void onSearch(){
		
		HashMap<String, String> logHashMap = new HashMap<String, String>();
		logHashMap.put("From?", "Add Friends");
		FlurryAgent.logEvent("Search", logHashMap);
		
		if (mInputMethodManager != null && mTextSearch != null) 
		{   try {
				// A failure to hide the keyboard is printed and ignored, so the search still runs.
				mInputMethodManager.hideSoftInputFromWindow(mTextSearch.getWindowToken(), 0);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		SNSAlbumContext context = getAlbumContext();
		String mSearch = mTextSearch.getText().toString().trim();
		
		// Starts a fresh search at offset 0 whatever mState is. A request already in flight is not
		// cancelled, but its reply no longer matches mRequestId and is dropped.
		if (mSearch != null && mSearch.length() > 0) {
			mRequestId = context.requestFindByName(mSearch, 0, MAX_ADD_FRIENDS_NUM, CommonUtils.getVersionName(this),Config.Instance().getGMID());
			mState = 1;
			
			startTabRefresh();
			mRefreshView.startRefresh();
		} else {
			TipUtils.showTipInfoLong(this, getString(R.string.addfriends_tip));
		}
	}
	
	/*更新操作*/
	public boolean onRefreshfollow(boolean btn)
	{
		boolean rt = false;
		
		if (mInputMethodManager != null && mTextSearch != null) 
		{
			try {
				mInputMethodManager.hideSoftInputFromWindow(mTextSearch.getWindowToken(), 0);
			}catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		String mSearch = mTextSearch.getText().toString().trim();
		// Sends a request when idle, or whenever the text is empty (then with the empty string).
		// During a running refresh it just returns true. During a load-more with text it sends
		// nothing and returns false.
		if (mState == 3 || mSearch.isEmpty() )
		{
			SNSAlbumContext context = getAlbumContext();
			mRequestId = context.requestFindByName(mSearch, 0, MAX_ADD_FRIENDS_NUM, CommonUtils.getVersionName(this),Config.Instance().getGMID());
			mState = 1;			
		}
		
		if( mState == 1 )
		{
            rt = true;
		}
		
		return rt;
	}

	public  boolean onMorefollow()
	{
        boolean rt = false;
		
		if (mInputMethodManager != null && mTextSearch != null) 
		{   try {
				 mInputMethodManager.hideSoftInputFromWindow(mTextSearch.getWindowToken(), 0);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		String mSearch = mTextSearch.getText().toString().trim();
		// Sends only from idle, asking for the next 10 after the adapter's last item. It returns
		// true also when a load-more was already running, and false during a refresh.
		if( mState == 3 )
		{
			SNSAlbumContext context = getAlbumContext();
			mRequestId = context.requestFindByName(mSearch, mAdapter.getLastUserxh(), MAX_ADD_FRIENDS_NUM, CommonUtils.getVersionName(this),Config.Instance().getGMID());
			mState = 2;
		}
		if( mState == 2 )
		{
			rt = true;
		}
		
		return rt;
	}

	public void startTabRefresh()
	{
		// Does nothing when the activity is not a tab of AddFriendsActivity.
		if( mAddFriendParent != null )
		{
			mAddFriendParent.refreshUI();
		}
	}
	
	
	public void stopRefresh()
	{

		if( mAddFriendParent != null )
		{
			mAddFriendParent.stopRefresh(AddFriendsActivity.ADD_FRIENDS_SEARCH);
		}
	}
	
	public int getRequestID()
	{
		// 0 means no search reply is awaited.
		return mRequestId;
	}
	
public void onRefreshfromParent()
{
	String mSearch = mTextSearch.getText().toString().trim();
	// With empty text, the tracked request id is cleared, a pending refresh or load-more ends and
	// the parent's indicator is stopped, without searching.
	if( mSearch != null && mSearch.length() > 0)
	{
		// With text this behaves like a pull, and the list's refresh animation starts only if
		// mState ended at refresh.
		boolean b = onRefreshfollow(true);
		if( b )
		{
			mRefreshView.startRefresh();
		}
	}
	else
	{
		mRequestId = 0;
		if( mState == 2 )
		{
			mRefreshView.onLoadMoreComplete();
			mState = 3;
		}
		else if( mState == 1 )
		{
			mRefreshView.onRefreshComplete();
			mState = 3;
		}
		stopRefresh();
	}
	
}
}
