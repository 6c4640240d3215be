/*
 * Looks up, through the album service, which of the phone's contact email addresses match users,
 * and lets the user follow or unfollow them. On the start button, or on later resumes, an
 * AsyncQueryHandler reads the contact emails into mEmailList and then posts to mHandler. That runs
 * onSearch, which sends one comma-joined find-by-email request and keeps its id in mRequestId.
 * SNSAlbumContext delivers replies to onMessage: 501 carries the search result, and 207 and 208
 * carry follow and unfollow results keyed by friend id. mState records whether a refresh or a
 * load-more is outstanding, and the parent tab activity is told when refreshing starts and stops.
 */
package com.arcsoft.snsalbum;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.utils.CommonUtils;
import com.arcsoft.snsalbum.utils.TipUtils;
import com.arcsoft.snsalbum.widget.AddFriendsAdapter;
import com.arcsoft.snsalbum.widget.RefreshableView;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddFriendsAddress extends BaseActivity implements SNSAlbumContext.OnMessageListener,AddFriendsAdapter.FollowListener{
	private ListView mListView;
	private RefreshableView mRefreshView;
	private AddFriendsAdapter mAdapter;
	/**
	 * Id of the outstanding find-by-email request, or 0 when none is pending; search replies with
	 * any other id are dropped, and onPause cancels it.
	 */
	private int mRequestId;
	/**
	 * Set only when this activity is hosted inside AddFriendsActivity; while it is null,
	 * startTabRefresh and stopRefresh do nothing.
	 */
	private AddFriendsActivity mAddFriendParent = null;
	
	// 1 = refreshing, 2 = loading more, 3 = idle
	private int mState = 3;
	private int mUserID;
	/**
	 * True from onPause until the next onResume; error tips are suppressed while it is set, and
	 * onResume uses it to restore the adapter.
	 */
	private boolean mPause = false;
	private AsyncQueryHandler asyncQuery;
	/**
	 * Each map holds a single "email" entry; HashMap equality compares entries, so contains()
	 * skips addresses already collected.
	 */
	ArrayList<HashMap<String, String>> mEmailList;
	private View mStartView;
	private Button mStartBtn;
	private static final int ONLINE_EMAIL = 0;
	/**
	 * Created on the thread that builds the activity, so onSearch runs there after the contact
	 * query completes; the message content is ignored.
	 */
	Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg) {
			onSearch();
		};
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Common.setLanguage(this);
		setContentView(R.layout.add_friends_list);
		mEmailList = new ArrayList<HashMap<String, String>>();

		Intent intent = getIntent();
		Bundle bundle = null;

		if (intent != null) {
			bundle = intent.getExtras();
		}
		if (bundle != null) {
			mUserID = bundle.getInt("UserId");
		}

		Activity act = getParent();
		if(act instanceof AddFriendsActivity)
		{
			mAddFriendParent = (AddFriendsActivity) act;
			mAddFriendParent.setTabActivity(this);
	
		}
		SNSAlbumContext context = getAlbumContext();
		// Registration lets onMessage receive request replies; it is undone in onDestroy.
		context.registerReceiver(this,this);
		asyncQuery = new ContactAsyncQueryHandler(getContentResolver()); 

		initView(context);
	}
	@Override
	protected void onStart() {
		super.onStart();
         FlurryAgent.onStartSession(this, getFlurryAppKey(this));// 统计
         
	}
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	@Override
	public void onResume()
	{
		super.onResume();
		Common.setLanguage(this);
		// Contacts are read again on each resume only after the start button has cleared the
		// first-time flag; until then the start view waits for a press.
		if(!Config.Instance().isFirstGetAddress())
		{
		Uri uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI; // 联系人的Email地址  
	     String[] projection = new String[] {   
	     	ContactsContract.CommonDataKinds.Email.DATA,
	        };  
	     // Only Email.DATA is projected, so onQueryComplete reads the address from column 0.
	     asyncQuery.startQuery(ONLINE_EMAIL, null, uri, projection, null, null, "sort_key COLLATE LOCALIZED asc"); 
		}
		if(mPause)
		{
			mRefreshView.setPause(false);
			if(mAdapter != null)
			{
				mAdapter.setScrolled(false);
				mAdapter.notifyDataSetChanged();
			}
		}
		mPause = false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mPause = true;
		mRefreshView.setPause(true);
    	// Cancelling the pending search keeps its reply from arriving while paused, and the
    	// parent's refresh indicator is stopped with it.
    	if(mRequestId != 0)
    	{
    		SNSAlbumContext context = getAlbumContext();
    		context.cancelRequest(mRequestId);
    		mRequestId = 0;
    		stopRefresh();
    	}
		if(mAdapter != null)
		{
			mAdapter.pause();
			mAdapter.setScrolled(true);
			mAdapter.syncIconCache(0, 0);
			mAdapter.notifyDataSetChanged();
		}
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
	/**
	 * For 207 (follow) and 208 (unfollow), arg1 0 is ignored, 1 is success and other values are
	 * error codes; -211 gets its own user-not-exist tip.
	 */
	public void onMessage(Message msg) {
		switch(msg.what)
		{	
		case 207:
		{
			if(msg.arg1 == 0)
    		{
    			break;
    		}

			// The friend id falls back to 1 when the reply carries none.
			int id = msg.getData().getInt("friendId",1);
    		//delete this followrequest;
    		mAdapter.removeFollowrequest(id);
    		if(msg.arg1 == 1)
    		{
    			//update the item's is followed info
    			mAdapter.updateFollowed(id, true);
    			mAdapter.notifyDataSetChanged();
    			break;
    		}
    		else
    		{
    			mAdapter.notifyDataSetChanged();
    			// Errors are not shown while the activity is paused.
    			if(mPause)break;
    			if(msg.arg1 == -211)
    			{
					TipUtils.showErrorInfo(AddFriendsAddress.this, getString(R.string.err_user_not_exist));
    			}
    			else
    			{
    				TipUtils.showError(this,msg.arg1);
    			}
    		}
			break;
		}
		case 208:
		{
			if(msg.arg1  == 0)
    		{
    			break;
    		}
			int id = msg.getData().getInt("friendId",1);

    		//delete this followrequest;
    		mAdapter.removeFollowrequest(id);
    		
    		if(msg.arg1 == 1)
    		{
    			//update the item;
    			mAdapter.updateFollowed(id, false);
    			mAdapter.notifyDataSetChanged();
    			break;
    		}
    		else
    		{
    			mAdapter.notifyDataSetChanged();
    			if(mPause)break;
    			if(msg.arg1 == -211)
    			{
    				TipUtils.showErrorInfo(AddFriendsAddress.this, getString(R.string.err_user_not_exist));
    			}
    			else
    			{
    				TipUtils.showError(this,msg.arg1);
    			}
    		}
			break;
		}
		case 501:
    	{
    		int id = msg.getData().getInt("id",1);
    		// Replies to a cancelled or superseded search carry another id and are ignored here.
    		if(mRequestId != id)break;
    		if(msg.arg1 == 0)
    		{
    			break;
    		}
    		mRequestId = 0;
    		// State 1 ends the pull-to-refresh animation; state 2 ends load-more and shows the
    		// no-data tip whatever the result, because load-more repeats the same full search.
    		// Either way the state returns to 3 (idle).
    		if(mState == 1)
    		{
    			mRefreshView.onRefreshComplete();
        		if(msg.arg1 == 1)
        		{
	    			int i = msg.arg2;
        		}
    		}
    		else if(mState == 2)
    		{
    			mRefreshView.onLoadMoreComplete();
    			TipUtils.showErrorInfo(AddFriendsAddress.this, getString(R.string.no_data));
    		}
    		mState = 3;
    		stopRefresh();
    		
    		if(msg.arg1 == 1)
    		{
    			// On success, msg.obj is the list of matched users that replaces the adapter's
    			// contents.
    			mAdapter.setFriendsList((List)msg.obj);
    			mAdapter.setScrolled(false);
    			mAdapter.notifyDataSetChanged();	
    			if (mPause) {
					break;
				}
    			if (msg.obj == null || ((List) msg.obj).size() <= 0) {
					TipUtils.showErrorInfo(AddFriendsAddress.this,
							getString(R.string.no_data));
				}
    		}
    		else if(msg.arg1 == -210)
    		{
    			//目前没有关注任何人
    			if(mAdapter != null)
    			{
    				mAdapter.clearFriendsList();
    				mAdapter.setScrolled(false);
	    			mAdapter.notifyDataSetChanged();	
    			}
    		} 
    		else if(!mPause)
    		{
    			TipUtils.showMyWhipsError(this,msg.arg1);
    		}
    		break;
    	} 
		}
	}
	/**
	 * bfollowed true means the friend is already followed, so an unfollow is sent; the returned
	 * request id is stored against the friend until the 207 or 208 reply clears it.
	 */
	public void onFollow(int friendID, boolean bfollowed) {
		SNSAlbumContext context = getAlbumContext();
		
		int requestid = 0;
		if(bfollowed)
		{
			requestid = context.requestRemoveFollow(friendID,CommonUtils.getVersionName(this),Config.Instance().getGMID());
		}
		else
		{	
			requestid = context.requestAddFollow(friendID,CommonUtils.getVersionName(this),Config.Instance().getGMID());
		}
		if(mAdapter != null)
		mAdapter.addFollowrequest(friendID,requestid);
	}
	private void initView(SNSAlbumContext context)
	{
		mRefreshView = (RefreshableView) findViewById(R.id.add_friends_list_fresh);
		// Refresh and load-more notify the parent only when a search is actually outstanding in
		// the matching state.
		mRefreshView.setRefreshListener(new RefreshableView.RefreshListener(){
			@Override
			public void onRefresh(RefreshableView refreshableView) {
				if(onRefreshfollow(false))
				{						
					startTabRefresh();
				}
			}
			@Override
			public void onLoadMore(RefreshableView refreshableView) {
				if(onMorefollow())
				{
					startTabRefresh();
				}

			}
			@Override
			public void onScrollUp(RefreshableView refreshableView) {
				
			}
			@Override
			public void onScrollDown(RefreshableView refreshableView,
					boolean isScroll) {
				
			}
			
		});
		mListView = (ListView) findViewById(R.id.add_friends_list);
		mAdapter = new AddFriendsAdapter(this);
		mAdapter.setFollowerListener(this);
		mAdapter.setSNSAlbumContext(context);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(mAdapter != null)
				{
					int followid = mAdapter.getUserID(position);
					ShowFollowAlbum(followid);
				}
			}
		});
		// first and last track the visible range, last being exclusive: firstVisibleItem 5 with 8
		// visible gives 5 to 13, the range synced when scrolling stops.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			int first = 0;
			int last = 0;
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(mAdapter != null)
				{
					// The adapter is marked scrolled only once the list has moved away from the
					// top.
					if(firstVisibleItem != 0)
					{
					mAdapter.setScrolled(true);
					}
				}
				first = firstVisibleItem;
				last = firstVisibleItem+visibleItemCount;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch(scrollState)
				{
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					{
						if(mAdapter != null)
						{
							mAdapter.clearLoaderCache(first,last);
							mAdapter.setScrolling(false);
							mAdapter.syncIconCache(first, last);
							mAdapter.notifyDataSetChanged();
						}
						break;
					}
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					{
						if(mAdapter != null)
						{
							mAdapter.setScrolling(true);
						}
						break;
					}
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					{
						if(mAdapter != null)
						{
							mAdapter.setScrolling(true);
						}
						break;
					}
				}
			}
		});
		mStartView = findViewById(R.id.get_address);
		// When a different user is logged in than the one who last read contacts, the start screen
		// comes back: last id 42 and current id 57 set the first-time flag again.
		if(Config.Instance().getLastUserid() != context.getUserInfo().mUserID)
		{
			Config.Instance().setFirstGetAddress(true);
		}
		if(Config.Instance().isFirstGetAddress())
		{
			mRefreshView.setVisibility(View.GONE);
			mStartView.setVisibility(View.VISIBLE);
		}
		else
		{
			mRefreshView.setVisibility(View.VISIBLE);
			mStartView.setVisibility(View.GONE);
		}
		mStartBtn = (Button) findViewById(R.id.get_address_btn);
		// Pressing start runs the first contact query, then clears the flag and records the user
		// id so that later resumes query automatically.
		mStartBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				mStartView.setVisibility(View.GONE);
				mRefreshView.setVisibility(View.VISIBLE);
				
				Uri uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI; // 联系人的Email地址  
			     String[] projection = new String[] {   
			     	ContactsContract.CommonDataKinds.Email.DATA,
			        };  
			     asyncQuery.startQuery(ONLINE_EMAIL, null, uri, projection, null, null, "sort_key COLLATE LOCALIZED asc"); 
			     
			     Config.Instance().setFirstGetAddress(false);
			     Config.Instance().setLastUserid(context.getUserInfo().mUserID);
			}
			
		});
	}
	
	/**
	 * User id 0 is treated as invalid and shows error -213 instead of opening the album.
	 */
	public  void ShowFollowAlbum(int userID)
	{		
		if(userID != 0)
		{
			Intent mIntent = new Intent(AddFriendsAddress.this,TabMyFollow.class);
	
			Bundle mBundle = new Bundle();
			mBundle.putInt("UserId", userID);
			mIntent.putExtras(mBundle);
				
			startActivity(mIntent);
		}
		else
		{
			TipUtils.showError(this,-213);
		}
	}
	/**
	 * Forces the refresh state whatever state it was in before, and shows the refresh animation in
	 * this view and in the parent.
	 */
	private void onSearch()
	{
		SNSAlbumContext context = getAlbumContext();
		mRequestId = context.requestFindByEmail(getEmails(),CommonUtils.getVersionName(this),Config.Instance().getGMID());	
		mState = 1;	
		startTabRefresh();
		mRefreshView.startRefresh();
	}

	/**
	 * A new search is sent only when idle or when no emails are known; with an empty list,
	 * getEmails yields null. The return value is true only if the state ends up as refresh, so a
	 * pull during load-more returns false.
	 */
	public boolean onRefreshfollow(boolean btn){
		boolean result = true;
		if(mState == 3  || mEmailList.size()<=0)
		{
			SNSAlbumContext context = getAlbumContext();
			mRequestId = context.requestFindByEmail(getEmails(),CommonUtils.getVersionName(this),Config.Instance().getGMID());	
		
			mState = 1;
		}
		if(mState != 1)
			result = false;
	
		return result;
	}
	
	/**
	 * Sends the same full search as a refresh, tagged as load-more, and returns true only while
	 * that state holds.
	 */
	public boolean onMorefollow(){
		if(mState == 3 )
		{
			SNSAlbumContext context = getAlbumContext();
			mRequestId = context.requestFindByEmail(getEmails(),CommonUtils.getVersionName(this),Config.Instance().getGMID());	
			mState = 2;
		}

		return mState == 2;
	}

	public void startTabRefresh()
	{
		if(mAddFriendParent != null)
		{
			mAddFriendParent.refreshUI();
		}
	}
	public void stopRefresh()
	{
		if(mAddFriendParent != null)
		{
			mAddFriendParent.stopRefresh(AddFriendsActivity.ADD_FRIENDS_ADDRESS);
		}
	}
	
	public int getRequestID()
	{
		return mRequestId;
	}
	/**
	 * With no collected emails nothing is sent: the request id is cleared and the parent's
	 * indicator stopped.
	 */
	public void onRefreshfromParent()
	{
		if(mEmailList!= null && mEmailList.size()>0)
		{
			boolean result = onRefreshfollow(true);
			if(result)
			{
				mRefreshView.startRefresh();
			}
		}
		else
		{
			mRequestId = 0;
			stopRefresh();
		}
	}
	/**
	 * Joins the addresses with commas: [a@x, b@y, c@z] becomes "a@x,b@y,c@z"; the result is null
	 * when the list is empty.
	 */
	private String getEmails()
	{
		String emails =null;
		if(mEmailList.size() <= 0)
			emails= null;
		else{
			emails = mEmailList.get(0).get("email");
			for (int i=1;i<mEmailList.size();i++)
	        {
				emails += ","+mEmailList.get(i).get("email");
	        }
		}
		return emails;
	}
	private class ContactAsyncQueryHandler extends AsyncQueryHandler {  

        public ContactAsyncQueryHandler(ContentResolver cr) {  
            super(cr);  
        }  
  
        @Override  
        protected void onQueryComplete(int token, Object cookie, Cursor cursor)  
        {  
            // A null or empty cursor triggers no search; a non-null cursor is closed in every
            // case.
            if (cursor != null && cursor.getCount() > 0)   
            {  
                cursor.moveToFirst();  
                 for (int i = 0; i < cursor.getCount(); i++)   
                 {  
                     cursor.moveToPosition(i);  
                     int index = 0;  
                     HashMap<String, String> map = new HashMap<String, String>();  
                     String email = cursor.getString(index); 
                     map.put("email", email);   
                     if(!mEmailList.contains(map))
                     {
                    	 mEmailList.add(map); 
                     }
                 }      
                 // mEmailList keeps growing across queries, so each query that returns rows starts
                 // a search with the whole accumulated list.
                 if(mEmailList.size()>0)
                 {
                	 mHandler.sendEmptyMessage(0);
                 }
            }  
            if (cursor != null)
            {
            	cursor.close();
            }
        }  
    }  
}
