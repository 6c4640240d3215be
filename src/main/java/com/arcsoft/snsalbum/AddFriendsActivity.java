/*
 * Hosts the friend-finding screens as tabs for address book, Sina, Weixin and search, each
 * launched as a child activity that is given the signed-in user's id. A row of custom buttons,
 * kept in mTabButtons in the same order as the tabs, drives switching through onTab, which records
 * the current position in mPos. Child activities register through setTabActivity. The header
 * refresh button can then forward a refresh to the visible child, and stopRefresh restores the
 * button once no request is pending.
 */
package com.arcsoft.snsalbum;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TabHost;

import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.engine.data.UserInfo;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

public class AddFriendsActivity extends TabActivity {
	public static final int ADD_FRIENDS_ADDRESS = 0;
	public static final int ADD_FRIENDS_FACEBOOK = 1;
	public static final int ADD_FRIENDS_LIKE = 2;
	public static final int ADD_FRIENDS_SEARCH = 3;
    public static final int ADD_FRIENDS_SINA = 4;
    public static final int ADD_FRIENDS_TENCENT = 5;
    public static final int ADD_FRIENDS_WEIXIN = 6;
    
	/**
	 * Pairs a header button with the label used as its tab's tag and indicator; its position in
	 * mTabButtons equals its tab index.
	 */
	private static class TabButton{
		View button;
		String label;
	}

	private SNSAlbumContext mSNSAlbumContext;
	
	private List<TabButton> mTabButtons = new ArrayList<TabButton>();
	private View mBackBtn;
	private TabHost mTabHost;
	private View mRefresh;
	private View mRefreshing;
	
	private AddFriendsAddress mAddFriendsAddress = null;
	private AddFriendsFacebook mAddFriendsFacebook = null;
	
	private AddFriendsLike mAddFriendsLike = null;
	private AddFriendsSearch mAddFriendsSearch = null;
	private AddFriendsSina mAddFriendsSina = null;
	private AddFriendsWeixin mAddFriendsWeixin = null;
	/**
	 * Current tab position, used as the index into both mTabButtons and the TabHost and saved
	 * under "pos" across recreation.
	 */
	private int mPos = 0;
	private int mUserID;
	private int mRequestID = -1;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Common.setLanguage(this);
        
        setContentView(R.layout.add_friends);
        
        SNSAlbumApplication snsAlbumApp = (SNSAlbumApplication)getApplication();
        mSNSAlbumContext = snsAlbumApp.getAlbumContext();
        
        mBackBtn = findViewById(R.id.btn_back);
        mBackBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}});

        mRefresh = findViewById(R.id.refresh);
        mRefresh.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				onRefresh();
			}});
        mRefreshing = findViewById(R.id.refreshing);
        
        // Must run before initTabHost because mUserID is put into every tab's intent extras.
        getUserProfile();
        if(savedInstanceState != null)
        {
        	mPos = savedInstanceState.getInt("pos", ADD_FRIENDS_ADDRESS);
        	// Clamped to 0..3 because exactly four buttons go into mTabButtons, and initTabHost
        	// indexes that list with mPos.
        	if(mPos < 0)
        		mPos = 0;
        	if(mPos > 3)
        		mPos = 3;
        }
        
        mTabHost = getTabHost();
		initTabHost();
    }
    
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	mSNSAlbumContext.unregisterReceiver(this);
    	Log.d("AddFriendsActivity", "onDestroy");
    }
    
    @Override
    public void onStart() 
    {
    	super.onStart();
    	// The session started here is ended in onStop, so each visible period forms one session.
    	FlurryAgent.onStartSession(this, BaseActivity.getFlurryAppKey(this));
    }
    
    @Override
    public void onStop() {
      super.onStop();
      FlurryAgent.onEndSession(this);
    }


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Stores the tab position that onCreate reads back and clamps.
		savedInstanceState.putInt("pos", mPos);
	}

    /**
     * Copies the configured user into the album context and keeps the id for the tab intents.
     */
    private void getUserProfile(){
    	UserInfo mUserInfo = Config.Instance().getUserInfo();
		
    	mSNSAlbumContext.setUserInfo(mUserInfo);
    	mUserID = mUserInfo.mUserID;
    }
	
    private void initTabHost()
	{
		// Tab: Address Contacts
		TabButton tab = new TabButton();
		tab.label = "AF_ADDRESS";
		
		tab.button = findViewById(R.id.add_friends_address);
		tab.button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onTab(ADD_FRIENDS_ADDRESS);
			}});

		mTabButtons.add(tab);
		
		Intent intent = new Intent(this, AddFriendsAddress.class);
		Bundle bundle = new Bundle();
		bundle.putInt("UserId", mUserID);
		intent.putExtras(bundle);
		
		mTabHost.addTab(mTabHost.newTabSpec(tab.label).setIndicator(tab.label).setContent(intent));
		
		// Tab: Sina
		tab = new TabButton();
		tab.label = "AF_SINA";

		tab.button = findViewById(R.id.add_friends_sina);
		tab.button.setVisibility(View.VISIBLE);
		tab.button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The Sina button uses position 1 (ADD_FRIENDS_FACEBOOK), matching its place as
				// the second tab added.
				onTab(ADD_FRIENDS_FACEBOOK);
			}});
		
		mTabButtons.add(tab);		
		intent = new Intent(this, AddFriendsSina.class);
		bundle = new Bundle();
		bundle.putInt("UserId", mUserID);
		intent.putExtras(bundle);

		mTabHost.addTab(mTabHost.newTabSpec(tab.label).setIndicator(tab.label).setContent(intent));
		
		// Tab: Weixin (third tab, index 2)
        tab = new TabButton();
		tab.label = "AF_WEIXIN";
		
		tab.button = findViewById(R.id.add_friends_weixin);
		tab.button.setVisibility(View.VISIBLE);
		tab.button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Weixin is position 2, the same value as ADD_FRIENDS_LIKE, so onRefresh and
				// refreshTab treat it as that slot.
				onTab(2);
			}});
		
		mTabButtons.add(tab);		
		intent = new Intent(this, AddFriendsWeixin.class);
		bundle = new Bundle();
		bundle.putInt("UserId", mUserID);
		intent.putExtras(bundle);

		mTabHost.addTab(mTabHost.newTabSpec(tab.label).setIndicator(tab.label).setContent(intent));
		
		// Like-minded friends: button hidden, no tab added
		tab = new TabButton();
		tab.label = "AF_LIKE";
		
		// The like view is looked up only to hide it; its TabButton is never added to mTabButtons
		// nor given a tab, so search stays at index 3.
		tab.button = findViewById(R.id.add_friends_like);
		tab.button.setVisibility(View.GONE);
		
		
		// Tab: Search
		tab = new TabButton();
		tab.label = "AF_SEARCH";
		
		tab.button = findViewById(R.id.add_friends_search);
		tab.button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// ADD_FRIENDS_SEARCH (3) matches the search tab's index as the fourth tab added.
				onTab(ADD_FRIENDS_SEARCH);
			}});
		
		mTabButtons.add(tab);		
		intent = new Intent(this, AddFriendsSearch.class);
		bundle = new Bundle();
		bundle.putInt("UserId", mUserID);
		intent.putExtras(bundle);

		mTabHost.addTab(mTabHost.newTabSpec(tab.label).setIndicator(tab.label).setContent(intent));

		// Highlights the restored position's button; mPos is within 0..3, so this get is in range.
		mTabButtons.get(mPos).button.setSelected(true);
	}
    
    protected void onRefresh()
    {
    	// Returns at position 2, the Weixin tab, so no progress view is shown and no child is
    	// refreshed there.
    	if (mPos == ADD_FRIENDS_LIKE)
    		return;

    	// Swaps the refresh button for the progress view before asking the child to reload;
    	// stopRefresh swaps them back.
    	refreshUI();
    	
		refreshTab();
    }
    
	public void onTab(int pos)
	{
		// Reselecting the current tab does nothing; otherwise exactly one button ends up selected,
		// e.g. moving from 0 to 3 clears buttons 0 to 2 and selects 3.
		if(pos != mPos)
		{
			for(int i=0; i<mTabButtons.size(); i++)
			{
				if(i == pos)
				{
					mTabButtons.get(i).button.setSelected(true);
				}else{
					mTabButtons.get(i).button.setSelected(false);
				}
			}
			mPos = pos;
			mTabHost.setCurrentTab(pos);
		}
	}
	
	/**
	 * Keeps each child by its type so refreshTab and stopRefresh can reach the child for a
	 * position; a later call of the same type replaces the earlier reference.
	 */
	public void setTabActivity(Activity act)
	{
		if(act instanceof AddFriendsSearch)
			mAddFriendsSearch = (AddFriendsSearch)act;
		else if(act instanceof AddFriendsLike)
			mAddFriendsLike = (AddFriendsLike)act;
		else if(act instanceof AddFriendsAddress)
			mAddFriendsAddress = (AddFriendsAddress)act;
		else if(act instanceof AddFriendsFacebook)
			mAddFriendsFacebook = (AddFriendsFacebook)act;
        else if(act instanceof AddFriendsSina)
            mAddFriendsSina = (AddFriendsSina)act;
        else if(act instanceof AddFriendsWeixin)
            mAddFriendsWeixin = (AddFriendsWeixin)act;
	}
	
	protected void refreshTab()
	{
		if(mPos == ADD_FRIENDS_ADDRESS && mAddFriendsAddress != null)
			mAddFriendsAddress.onRefreshfromParent();
		else if(mPos == ADD_FRIENDS_FACEBOOK)
		{
			// At position 1 the Sina child is refreshed when registered, falling back to the
			// Facebook child; nothing happens if neither is.
			if(mAddFriendsSina!=null)
				mAddFriendsSina.onRefreshfromParent();
			else if(mAddFriendsFacebook!=null)
				mAddFriendsFacebook.onRefreshfromParent();
		}
		else if(mPos == ADD_FRIENDS_LIKE && mAddFriendsLike != null)
			mAddFriendsLike.onRefreshfromParent();
		else if(mPos == ADD_FRIENDS_SEARCH && mAddFriendsSearch != null)
			mAddFriendsSearch.onRefreshfromParent();
	}
	
	public void refreshUI()
	{
		if(mRefresh != null && mRefresh.getVisibility() == View.VISIBLE)
			mRefresh.setVisibility(View.GONE);
		if(mRefreshing != null && mRefreshing.getVisibility() != View.VISIBLE)
			mRefreshing.setVisibility(View.VISIBLE);
	}

	/**
	 * Called with a position constant and reads that child's pending request id; an unknown source
	 * or an unregistered child leaves it at -1.
	 */
	public void stopRefresh(int source)
	{
		int RequestId = -1;

		if ((source == ADD_FRIENDS_ADDRESS) && (mAddFriendsAddress != null))
			RequestId = mAddFriendsAddress.getRequestID();
		else if ((source == ADD_FRIENDS_FACEBOOK) && (mAddFriendsFacebook != null))
			RequestId =  mAddFriendsFacebook.getRequestID();
		else if ((source == ADD_FRIENDS_LIKE) && (mAddFriendsLike != null))
			RequestId = mAddFriendsLike.getRequestID();
		else if ((source == ADD_FRIENDS_SEARCH) && (mAddFriendsSearch != null))
			RequestId = mAddFriendsSearch.getRequestID();
		else if ((source == ADD_FRIENDS_SINA) && (mAddFriendsSina != null))
			RequestId = mAddFriendsSina.getRequestID();

		// The refresh button returns only when neither this activity's request id nor the child's
		// is positive, e.g. a child still reporting request 7 keeps the progress view showing.
		if (mRequestID <= 0 && RequestId <= 0)
		{
			if(mRefresh != null && mRefresh.getVisibility() != View.VISIBLE)
				mRefresh.setVisibility(View.VISIBLE);
			if(mRefreshing != null && mRefreshing.getVisibility() == View.VISIBLE)
				mRefreshing.setVisibility(View.GONE);
		}
	}
}
