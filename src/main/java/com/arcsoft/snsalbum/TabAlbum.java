/*
 * Shows one user's shared albums in a refreshable grid inside a TabMe or TabMyFollow parent tab.
 * Pages are requested from SNSAlbumContext, and locally stored albums are put in front when the
 * user is the signed-in one. mState tracks refresh (1), load more (2) or idle (3). mRequestId
 * holds the pending request so onMessage can match its reply and onPause can cancel it. Upload and
 * delete broadcasts update adapter entries in place, and onResume re-issues requests left
 * unfinished by a pause.
 */
package com.arcsoft.snsalbum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.database.LocalAlbumDBAdapter;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.engine.data.FindWhipsInfo;
import com.arcsoft.snsalbum.utils.CommonUtils;
import com.arcsoft.snsalbum.utils.TipUtils;
import com.arcsoft.snsalbum.widget.MineAlbumAdapter;
import com.arcsoft.snsalbum.widget.RefreshableView;
import com.flurry.android.FlurryAgent;

import java.util.List;

/**
 * Registers itself both as the album context's message listener and as the adapter's item
 * listener, so replies and grid actions both land in this activity.
 */
public class TabAlbum extends BaseActivity  implements SNSAlbumContext.OnMessageListener, MineAlbumAdapter.OnAlbumGridItemListener {	
    private final static String LOG_TAG = TabAlbum.class.getSimpleName();
	/**
	 * Read from the "UserId" extra and left at 0 when absent; comparing it with the context's user
	 * id decides whether this is the signed-in user's own album list.
	 */
	private int mUserID;		
	private MineAlbumAdapter mAdapter;
	private RefreshableView mRefreshView;
	private GridView mGridView;	
	private SNSAlbumContext mSNSAlbumContext;
	// 1: refreshing, 2: loading more, 3: idle
	private int mState;
	/**
	 * Makes scrollToBeginning act at most once until the next onPause resets it.
	 */
	private boolean mbScrollToBegin = false;
	/**
	 * Local albums of the signed-in user, loaded only when the parent is TabMe, and placed ahead
	 * of server results.
	 */
	List<FindWhipsInfo> mLocalinfos = null;
	/**
	 * Set once a click opens an album and cleared in onResume, so further clicks are ignored until
	 * the activity comes back.
	 */
	public boolean mbSwitched = false;
	/**The amount of uploading progress that is negligible
	 */
	private final static int NEGLIGIBLE_UPLOAD_PERCENT = 3;
	
	/**
	 * At most one of these two is set, chosen by the type of getParent(); most UI callbacks below
	 * act only on whichever one is non-null.
	 */
	private TabMe mTabMe = null; 
	private TabMyFollow mTabMyFollow = null; 
	MainActivity mMainActivity;
	private boolean mPause = false;
	/**
	 * A value of -1 means nothing is pending; replies carrying any other id are dropped in
	 * onMessage.
	 */
	private int mRequestId = -1;
	/**
	 * The visible range whose covers were last synced; -1 forces a resync at the next idle scroll.
	 */
	private int mStartIndex = -1;
	private int mEndIndex = -1;
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		Common.setLanguage(this);
		setContentView(R.layout.mine_album_grid);

		
		Intent intent = getIntent();
		Bundle bundle = null;
		if (intent!=null) {
		 bundle = intent.getExtras();
		}

	    if (bundle != null) {
	    	mUserID = bundle.getInt("UserId");
	    }

	    // Wires this tab into its host so the host can call back, and reaches MainActivity only
	    // through a TabMe parent.
	    Activity act = getParent();
	    if (act instanceof TabMe) {
	    	mTabMe = (TabMe)act;
	    	mTabMe.setTabActivity(this);//Set the pointer of album tab of the current instance
	    	
	    	Activity pact = mTabMe.getParent();
	    	if(pact instanceof MainActivity) {
	    		mMainActivity = (MainActivity)pact;
	    	}
	    }
	    else if (act instanceof TabMyFollow) {
	    	mTabMyFollow = (TabMyFollow)act;
	    	mTabMyFollow.setTabActivity(this);
	    }
		
		//Initialize the refresh list control
		mRefreshView = (RefreshableView) findViewById(R.id.album_refresh);
		// Pull and load-more gestures go through onRefreshAlbum and onLoadMoreAlbum, which only
		// start a request when mState is idle.
		mRefreshView.setRefreshListener(new RefreshableView.RefreshListener(){

			@Override
			public void onRefresh(RefreshableView view) {
				onRefreshAlbum(false);
			}

			@Override
			public void onLoadMore(RefreshableView view) {
				onLoadMoreAlbum();
			}

			@Override
			public void onScrollUp(RefreshableView view) {
				
			}

			@Override
			public void onScrollDown(RefreshableView view, boolean visible) {				
				
			}});	
		
		mSNSAlbumContext = getAlbumContext();
		mSNSAlbumContext.registerReceiver(this, this); 	
		
		mGridView = (GridView) findViewById(R.id.mine_album_grid);
		// Must run after mGridView is assigned, because calcThumbnailSize reads the grid's column
		// count.
		int thumbSize = calcThumbnailSize();

		mAdapter = new MineAlbumAdapter(TabAlbum.this, mSNSAlbumContext, thumbSize);
		mGridView.setAdapter(mAdapter);	
		mAdapter.setOnAlbumGridItemListener(this);
		
		//Setting click event on albums
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
                //Prevent clicking repeatedly
				if (!mbSwitched){                 
					if (mAdapter != null)
					   if(mAdapter.showAlbum(pos) == true)
					      mbSwitched = true;
				}
			}
		});
		
        //Reload the covers of the visible range when scrolling stops
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener(){
			// lastVisible is exclusive, for example first item 6 with 9 visible gives the range 6
			// to 15.
			int firstVisible = 0;
			int lastVisible = 0;
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (mAdapter != null){
					// The scrolled mark is set only once the list has moved away from the top
					// item.
					if (firstVisibleItem != 0)
						mAdapter.setScrolled(true);//Mark the list as scrolled
				    }				
					this.firstVisible = firstVisibleItem;
					this.lastVisible = firstVisibleItem + visibleItemCount;
				}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mAdapter != null){
					switch (scrollState){
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						mAdapter.setScrolling(false);
			            // Covers are re-synced only when the visible range differs from the one
			            // synced at the last idle stop, which avoids reloading after a scroll that
			            // ends where it began.
			            if ((firstVisible != mStartIndex || lastVisible != mEndIndex)) {
							mAdapter.clearLoaderCache(firstVisible,lastVisible);
							mAdapter.syncCoverCache(firstVisible,lastVisible);
							mAdapter.notifyDataSetChanged();	
							mStartIndex = firstVisible;
					        mEndIndex = lastVisible;
			            }	
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						mAdapter.setScrolling(true);
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						mAdapter.setScrolling(true);
						break;
					default:
						break;	
					}
				}
			}   	
		    
        });			
		
		
		// Own albums: local entries are merged in, long-click deletion is enabled and, under
		// TabMe, upload broadcasts are received.
		if (mUserID == mSNSAlbumContext.getUserId()) {
			if (mTabMe != null) {
				Cursor localAlbumCursor = AlbumDataHelper.fetchAllLocalAlbumsByUserId(getContentResolver(), mSNSAlbumContext.getUserId());
				mLocalinfos = LocalAlbumDBAdapter.formatAlbums(getContentResolver(), localAlbumCursor);
			}
				
			List<FindWhipsInfo> infos = mSNSAlbumContext.getUserShareList(mUserID);
			// Local albums go to index 0 of the server list, so pending or failed uploads show
			// first; with no server list the local list is shown alone.
			if (mLocalinfos != null && mLocalinfos.size()>0) {
				List<FindWhipsInfo> mergeList = infos;
				if (mergeList == null)
					mergeList = mLocalinfos;
				else
			        mergeList.addAll(0,  mLocalinfos);
				if (mAdapter != null){
			        mAdapter.setMineAlbumList(mUserID, mergeList);
			        mAdapter.notifyDataSetChanged();
				}
			}
			else if (infos != null && mAdapter != null){
		        mAdapter.setMineAlbumList(mUserID, infos);
		        mAdapter.notifyDataSetChanged();
			}
				
			// A cached server list is shown without a request unless the needs-refresh flag is
			// set, which an upload success sets; otherwise a first-page request (fourth argument
			// 0) starts and the flag is cleared.
			if(infos != null && Config.Instance().getMySharesNeedRefreshFlag() == false) {
		        mState = 3;		 
		        mRefreshView.onRefreshComplete();		        
		        
		        if (mTabMe != null) {
			        mTabMe.stopRefresh(0);
		        }		        
		    }
			else {
				mRequestId = mSNSAlbumContext.requestUserShareList(mUserID, 1, 3, 0, 12, false, 
						CommonUtils.getVersionName(TabAlbum.this), 
						Config.Instance().getGMID());
			    mState = 1;				
				mRefreshView.startRefresh();
				startRefresh();
				Config.Instance().setMySharesNeedRefreshFlag(false);//Clear the refresh flag
			}
				
			//delete upload album history
			mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,View view, int pos, long id) {
					if (mAdapter != null)
					    mAdapter.deleteAlbumByPos(pos);
					return true;
				}
		           
			});
				

				
			// Registered only for the own user under TabMe; onDestroy unregisters under the same
			// two conditions, so the pair stays balanced.
			if (mTabMe != null)	{	
			//Add for uploading notification				
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.arcsoft.snsalbum.makefile.started");
				filter.addAction("com.arcsoft.snsalbum.upload.started");
				filter.addAction("com.arcsoft.snsalbum.upload.progressed");
				filter.addAction("com.arcsoft.snsalbum.upload.failed");
				filter.addAction("com.arcsoft.snsalbum.upload.successed");	
				filter.addAction("com.arcsoft.snsalbum.delete.notification");	
				registerReceiver(mReceiver, filter);
			}
		}
		else {
			// Another user's albums: the cached list is shown as is, or a first-page request
			// starts when there is none.
			List<FindWhipsInfo> infos = mSNSAlbumContext.getUserShareList(mUserID);
			if (infos != null) {
			    if (mAdapter != null){
			    	mAdapter.setMineAlbumList(mUserID, infos);
			    	mAdapter.notifyDataSetChanged();
			    }
			    mState = 3;		        
		        mRefreshView.onRefreshComplete();
		        
		        if (mTabMyFollow != null){
		        	mTabMyFollow.stopRefresh(0);
		        }
		        	
			}
			else{
				mRequestId = mSNSAlbumContext.requestUserShareList(mUserID, 1, 3, 0, 12, false, 
						CommonUtils.getVersionName(TabAlbum.this), Config.Instance().getGMID());
				mState = 1;
				mRefreshView.startRefresh();
				startRefresh();
			}
		}
	      
	}
	
	/**
	 * Below API 11, or when the grid reports fewer than two columns, two columns are assumed. For
	 * example a 1080 px wide screen with 3 columns gives 360 px, and the result is never below 20
	 * px.
	 */
	@SuppressLint("NewApi") private int calcThumbnailSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        //Number of grid columns, at least two
        int gridviewColumnNum = 0;
        if (Build.VERSION.SDK_INT>=11) {
        	gridviewColumnNum = mGridView.getNumColumns();
        }
        if (gridviewColumnNum < 2)
        	gridviewColumnNum = 2;
        
        int pxThumbnail = dm.widthPixels / gridviewColumnNum;
        if (pxThumbnail < 20) {
        	pxThumbnail = 20;
        }

        return pxThumbnail;
	}
	
	  
	@Override
	protected void onPause() {
		super.onPause();
		
		Log.d(LOG_TAG, "onPause: TabAlbum.this=" + this);
		
		// mState is deliberately left as is, so onResume can tell which request was interrupted
		// and re-issue it.
		mPause = true;
		mRefreshView.setPause(true);
		mbScrollToBegin = false;
		
		//Cancel the pending request
		if (mRequestId > 0) {
			mSNSAlbumContext.cancelRequest(mRequestId);
			mRequestId = -1;
			stopRefresh();
		}
		
		if (mAdapter != null){
		    mAdapter.pause();
		    mAdapter.clearLoaderCache();//Clear out the album set in the previous state
		    mAdapter.setScrolled(false);//Reset the scrolling status
		    mAdapter.notifyDataSetChanged();
		}
		// Resetting to -1 guarantees the next idle scroll re-syncs covers after the cache was
		// cleared.
		mStartIndex = -1;
        mEndIndex = -1;	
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
	protected void onResume() {
		super.onResume();	
		
		Common.setLanguage(this);
		
		// Runs only after a real pause; the first onResume after onCreate skips it because
		// onCreate already loaded the data.
		if (mPause) {
		
			if (mRefreshView != null)		
         	   mRefreshView.setPause(false);
		
			if (mTabMe != null) {
			    Cursor localAlbumCursor = AlbumDataHelper.fetchAllLocalAlbumsByUserId(getContentResolver(), mSNSAlbumContext.getUserId());
			    mLocalinfos = LocalAlbumDBAdapter.formatAlbums(getContentResolver(), localAlbumCursor);
			}
		
			//Add local data and set states in resume() after being paused
			if (mUserID == mSNSAlbumContext.getUserId() && mLocalinfos != null && mLocalinfos.size()>0) {		
		        List<FindWhipsInfo> infos = mSNSAlbumContext.getUserShareList(mUserID);
		        // A server list exists, so the view is completed immediately and returns to idle.
		        if (infos != null) {
		            //refresh is finished; append local data to the beginning
		            mRefreshView.onRefreshComplete();
		        
		            stopRefresh();
		            infos.addAll(0,  mLocalinfos);
		            if(mAdapter != null)
		                mAdapter.setMineAlbumList(mUserID, infos);
		            mState = 3;
		        }
		        else {
		        	if (mAdapter != null)
					    mAdapter.setMineAlbumList(mUserID, mLocalinfos);
		        	// An interrupted refresh is re-requested, while an interrupted load more is
		        	// simply ended and the view returns to idle.
		        	if (mState != 3) {
				        if (mState != 2) {
				        	mRequestId = mSNSAlbumContext.requestUserShareList(mUserID, 1, 3, 0, 12, true, 
		        			 			CommonUtils.getVersionName(TabAlbum.this), Config.Instance().getGMID());
		        			mState = 1;
		        			startRefresh();
		        		}
		        		else {
		        			mRefreshView.onRefreshComplete();
		        			stopRefresh();
		        			mState = 3;
		        		}
		        	}
		        }		
	       	}
			else {
			     // An interrupted refresh restarts from the first page, and an interrupted load
			     // more continues after the adapter's last album id.
			     if (mState != 3) {
			    	 if (mState != 2) {
			    		 mRequestId = mSNSAlbumContext.requestUserShareList(mUserID, 1, 3, 0, 12, false, 
		        			 			CommonUtils.getVersionName(TabAlbum.this), Config.Instance().getGMID());
		        		mState = 1;    	 		
			    	 }
			    	 else {
			    		 mRequestId = mSNSAlbumContext.requestUserShareList(mUserID, 1, 3, mAdapter.getLastAlbumID(), 12, false, 
		        			 						CommonUtils.getVersionName(TabAlbum.this), Config.Instance().getGMID());
			                mState = 2;
			    	 }
			    	 startRefresh();
			     }		
			}
				
			if(mAdapter != null){
                mAdapter.resume();
                mAdapter.setScrolled(false);//Reset the scrolling status
                mAdapter.notifyDataSetChanged();//Refresh the list view
            }
	    }
		// Cleared on every resume, so album clicks work again after returning from the details
		// screen.
		mbSwitched = false;
		mPause = false;
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();		
		SNSAlbumContext context = getAlbumContext();
		// Only the context listener is removed here; mReceiver is unregistered below under the
		// same conditions used when it was registered.
		context.unregisterReceiver(this);
		
		if (mTabMe != null) {
		    if (mUserID == mSNSAlbumContext.getUserId())
		       unregisterReceiver(mReceiver);
		}
	}

	/**
	 * Keeps upload and delete state in the grid in step with broadcasts, and is active only for
	 * the own user under TabMe.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (action.equals("com.arcsoft.snsalbum.makefile.started")) {
				Log.v("TabAlbum", "TabAlbum: MAKEFILE_STARTED");
				scrollToBeginning();
			}
			else if (action.equals("com.arcsoft.snsalbum.upload.started")) {
				//Nothing to do when an upload starts
			}
			else if (action.equals("com.arcsoft.snsalbum.upload.progressed")) {
				 // Progress is ignored while paused. At 3 percent or below the grid scrolls to the
				 // top so the new upload is visible, for example 2 percent scrolls and then
				 // updates while 40 percent only updates.
				 if (!mPause){ 
			    	int mockAlbumID = intent.getIntExtra("mock_album_id", 0);
			    	int progressPercent = intent.getIntExtra("progress_percent", 0);
					/**Since the picture for marking uploading exists at the end of the page,
					*so the upgrading progress of album cannot be viewed immediately. At this time,
					*let the interface slide to the top to get the album uploading status. 
					*/
		        	if (progressPercent <= NEGLIGIBLE_UPLOAD_PERCENT)
			    	   scrollToBeginning();
				
				    updateUploadProgress(mockAlbumID, progressPercent);
				 }	
			}
			else if (action.equals("com.arcsoft.snsalbum.upload.failed")) {
			    int mockAlbumID = intent.getIntExtra("mock_album_id", 0);
			    // When the extra is missing the code defaults to 1, which matches no case in
			    // showUploadFailedTips, so only a found title with a code from 2 to 5 produces a
			    // message.
			    int errorCode = intent.getIntExtra("fail_code", 1);
				setUploadFailed(mockAlbumID);
			    showUploadFailedTips(mockAlbumID, errorCode);
				
			}
			else if (action.equals("com.arcsoft.snsalbum.upload.successed")) {
			    int mockAlbumID = intent.getIntExtra("mock_album_id", 0);
			    int shareID = intent.getIntExtra("share_id", 0);
				// Besides updating the entry, the needs-refresh flag is set, and onCreate reads it
				// to force a fresh server request.
				setUploadSuccess(mockAlbumID, shareID);	
				
				if (mTabMe != null) {
				    mTabMe.changeAlbumNum(1);
				}
                //Set refresh flag
                Config.Instance().setMySharesNeedRefreshFlag(true);
			}
			// add for deleting local whip file
			else if (action.equals("com.arcsoft.snsalbum.delete.notification")) {
				//unInit the dialog in Tabme 
				if (mTabMe!=null){
					mTabMe.unInitDeletingDialog();
				}
				
			    int deletingMockAlbumID = intent.getIntExtra("mock_album_id", 0);
			    // A flag of 0 removes the entry from the grid; any other value shows the delete
			    // error instead.
			    int flag  = intent.getIntExtra("fail_code",0);//Normally flag should be 0
				//remove the Adapter[deleting] 
				
				if(flag == 0){
					if (mAdapter != null) {
					    mAdapter.deleteAlbum(deletingMockAlbumID); 
					    mAdapter.notifyDataSetChanged();
                    }					
				}
				else
					TipUtils.showErrorInfo(TabAlbum.this,getString(R.string.err_delete_local_whip));
			}
			
			}
		};
	   
	//Load more 
    private boolean onLoadMoreAlbum() {
    	// Returns true when a load more is now running or already was. For example, in state 1 no
    	// request is sent and the result is false.
    	boolean bReq = true;
    	if (mState == 3) 
    	{
    		// Continues after the adapter's last album id instead of starting from 0, so results
    		// are appended.
    		mRequestId = mSNSAlbumContext.requestUserShareList(mUserID, 1, 3, mAdapter.getLastAlbumID(), 12, false, 
    				CommonUtils.getVersionName(TabAlbum.this), Config.Instance().getGMID());
    		startRefresh();
	        mState = 2;    					        	
    	}
    	if (mState != 2)  
    	  bReq = false;
    	return bReq;
    }
         //Refresh
    private boolean onRefreshAlbum(boolean btn) {
	    // Returns true only when a refresh is now running; a call made while loading more leaves
	    // state 2 and returns false.
	    boolean bReq = true;
	    if (mState == 3) 
	    {
	    	mRequestId = mSNSAlbumContext.requestUserShareList(mUserID, 1, 3, 0, 12, true, 
	    			CommonUtils.getVersionName(TabAlbum.this), Config.Instance().getGMID());
	    	startRefresh();
	    	mState = 1;
	    }
	    if (mState != 1)  
	      bReq = false;
	    return bReq;
    }
    
    /**
     * The pull indicator is shown only when onRefreshAlbum reports a refresh in progress.
     */
    public void onRefreshfromTab() {
    	boolean b = onRefreshAlbum(true);
    	if (b)
    		mRefreshView.startRefresh();
    }
    
    /**
     * Re-resolves the parent on every call, so it still works if the parent fields were never set
     * in onCreate.
     */
    private void startRefresh(){
 	 Activity act = getParent();
 	 if (act instanceof TabMe) {
 	 	mTabMe = (TabMe)act;    	
 	 	mTabMe.refreshUI();
 	 }
 	 else if (act instanceof TabMyFollow) {
 		mTabMyFollow = (TabMyFollow)act; 	    	
 		mTabMyFollow.refreshUI();
 	 }	
    }
    
    private void stopRefresh(){
 	 Activity act = getParent();
 	 if (act instanceof TabMe) {
       	mTabMe = (TabMe)act; 	    	
       	mTabMe.stopRefresh(0);
 	 }
 	 else if (act instanceof TabMyFollow) {
       	mTabMyFollow = (TabMyFollow)act;
       	mTabMyFollow.stopRefresh(0);
 	 }
    }
    
    /**
     * @return the requestID
     */
    public int getRequestID(){
    	return mRequestId;
    }
    
	@Override
	public void onMessage(Message msg) {		
		switch (msg.what) {
		    case 107:{
		    	if (msg.arg1 != 0) {
		    		//Compare the RequestID. If it is not equal, the message is ignored
			    	int requestId =  msg.getData().getInt("id", 1);
			    	if (mRequestId ==  requestId  ) {	
				    	mRequestId = -1;
				        // mState still says which request finished and picks the matching
				        // completion animation, so it must be read before it is reset to 3.
				        if (mState == 2)//Load more result
				            mRefreshView.onLoadMoreComplete();
				        else
				            mRefreshView.onRefreshComplete();
				    	
				        mState = 3;
				    	stopRefresh();
				    	
				    	if (msg.arg1 == 1) {
				    		// refresh or load more finished
				    		List<FindWhipsInfo> infos =  (List<FindWhipsInfo>)msg.obj;
				    		if (infos != null && infos.size() > 0) {
				    			// The total album count comes from the first returned entry, and
				    			// an empty or null result resets the count to 0.
				    			resetAlbumNum(infos.get(0).getIntAlbumNum());
				    		}
				    		else {
				    			resetAlbumNum(0);
				    		}
				    		// A preId of 0 or less marks a first page and replaces the list, while
				    		// a positive preId, including the default 1, appends a page.
				    		int preID =  msg.getData().getInt("preId", 1);
				            if (preID <= 0) {
				            	if (mUserID == mSNSAlbumContext.getUserId()) {
				            		//append serverInfos + localInfos
				            		if (mTabMe != null) {
				            		    Cursor localAlbumCursor = AlbumDataHelper.fetchAllLocalAlbumsByUserId(getContentResolver(), mSNSAlbumContext.getUserId());
				        			    mLocalinfos = LocalAlbumDBAdapter.formatAlbums(getContentResolver(), localAlbumCursor);
				        			}
				        			// Local entries are re-read under TabMe and put ahead of the
				        			// fresh first page, just as in onCreate.
				        			if (mLocalinfos != null  && mLocalinfos.size()>0) {
				        				if (infos == null)
				        					infos = mLocalinfos;
				        				else
				        			        infos.addAll(0,  mLocalinfos);
				            		}
				            	}
				        		// The no-data tip is shown only while in the foreground, but the
				        		// adapter is still updated so the grid is correct on return.
				        		if(!mPause && (infos == null || infos.size() <= 0)) {
				        			TipUtils.showErrorInfo(TabAlbum.this, getString(R.string.no_data));
				        		}
				            	if (mAdapter != null){
				        		    mAdapter.setMineAlbumList(mUserID, infos);
				        		    mAdapter.setScrolled(false);//Reset the scrolling status
				        		    mAdapter.notifyDataSetChanged();
				            	}
				        }
				        else {
				        	if(!mPause && (infos == null || infos.size() <= 0)) {
				        		TipUtils.showErrorInfo(TabAlbum.this, getString(R.string.no_data));
				        	}
				        	if (mAdapter != null){
				        		    mAdapter.addMineAlbumList(infos);
				        		    mAdapter.setScrolled(false);//Reset the scrolling status
				        		    mAdapter.notifyDataSetChanged();
				        	}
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
		    case 401:{
//			  Deleting the album succeeded; no prompt is needed
		      if (msg.arg1 == 1 || msg.arg1 == -211 ) {
		    	int shareId =  msg.getData().getInt("shareId", 0);
		    	// A share id of 0 or less, including the default when the extra is missing,
		    	// removes nothing.
		    	if (shareId > 0) {
			    	if (mAdapter != null) {
				    	mAdapter.deleteAlbum(shareId);
				        mAdapter.notifyDataSetChanged();
	                }
	                
	                if (mTabMe != null) {
	                    mTabMe.changeAlbumNum(-1);
	                }
	                
	                if (mTabMyFollow != null) {
	                    mTabMyFollow.changeAlbumNum(-1);
	                }
		      }	
		    }
		    else {
		    	  if(!mPause) {
		              TipUtils.showError(this, msg.arg1);	
		    	  }
		      }
			}
			break;
		}
		
	}
	
	/**
	 * Updates the album count on whichever parent is set, preferring TabMe.
	 */
	private void resetAlbumNum(int albumNum) {
        if (mTabMe != null) {
            mTabMe.resetAlbumNum(albumNum);
        }
        else if (mTabMyFollow != null) {
            mTabMyFollow.resetAlbumNum(albumNum);
        }
	}
	
	/**
	 * When the grid is already at the top only the flag is set; otherwise selection 0 is posted
	 * after 2000 ms, and the scrolled mark is reset when it runs.
	 */
	protected void scrollToBeginning() {
		if (mGridView != null && !mbScrollToBegin) {
			int firstVisiblePos = mGridView.getFirstVisiblePosition();
			if (firstVisiblePos > 0) {
				mGridView.postDelayed(new Runnable() {
					public void run() {
						mGridView.setSelection(0);
						mGridView.requestLayout();
						if (mAdapter != null){
							mAdapter.setScrolled(false);//Reset the scrolling status
						}
					}
				}, 2000);
				
			}
			mbScrollToBegin = true;
		}
	}
	
    protected void showUploadFailedTips(int albumID, int errorCode) {	
		/**Process the wrong prompt according to the error information.
		 * A server failure offers the re-upload dialog; network, timeout and
		 * MD5 failures only show the related warning prompt.
		 */
		String titleName = null;
		
		// Local entries are reloaded only when the list exists but is empty; a null list stays
		// null and leads to the generic error below.
		if(mLocalinfos != null && mLocalinfos.size()<=0){
			Cursor localAlbumCursor = AlbumDataHelper.fetchAllLocalAlbumsByUserId(getContentResolver(), mSNSAlbumContext.getUserId());
			mLocalinfos = LocalAlbumDBAdapter.formatAlbums(getContentResolver(), localAlbumCursor);
		}
		
		// The failed upload is found by comparing each local entry's share id with the mock album
		// id from the broadcast.
		if(mLocalinfos != null)
		 for(int i = 0;i < mLocalinfos.size(); i++){
			FindWhipsInfo info = mLocalinfos.get(i);
		    if(info != null && info.getIntShareid() == albumID){
		    	titleName = info.getTitle();
		    	break;
		    }
		 }
		
		// Without a usable title the generic upload error is shown, because the specific messages
		// are formatted with the title.
		if (titleName == null || (titleName!=null && "".equals(titleName))) {
			TipUtils.showErrorInfo(this, getString(R.string.err_upload));
		}
		else {
		    switch (errorCode) {
			    // Code 2 opens the re-upload dialog, which exists only under TabMe; under any
			    // other parent nothing is shown.
			    case 2:
			    	if (mTabMe != null) {				
					    mTabMe.showReuploadTipDlg(albumID);											
				    }						
			        /*otherwise, do nothing; the re-upload dialog is only
			         * available in Tabme */
			    break;
			    case 3:
			    	TipUtils.showErrorInfo(this, getString(R.string.err_upload_connect, titleName));
			    break;
			    case 4:
			    	TipUtils.showErrorInfo(this, getString(R.string.err_upload_timeout, titleName));
			    break;
			    case 5:
			    	TipUtils.showErrorInfo(this, getString(R.string.err_upload_md5, titleName));
			    break;
		    }
	    }
	}
	
	protected void updateUploadProgress(int mockAlbumID, int progressPercent) {
		if (mAdapter != null) {
		    mAdapter.updateUploadProgress(mockAlbumID, progressPercent);
		}
	}
	
	protected void setUploadFailed(int mockAlbumID) {
		if (mAdapter != null) {
		    mAdapter.setUploadFailed(mockAlbumID);
		}	
	}
	
	protected void setUploadSuccess(int mockAlbumID, int shareID) {
		if (mAdapter != null) {
		    mAdapter.setUploadSuccess(mockAlbumID, shareID);
		}
	}

	@Override
	public void onUploadAlbum(int albumID) {  
	 // Re-upload by broadcast is possible only when the local album's file was made successfully;
	 // otherwise TabMe offers its re-upload dialog.
	 boolean bCanReupload = AlbumDataHelper.isLocalAlbumMakefileSuccessed(getContentResolver(), albumID);  
	 if (bCanReupload) {
		//Set the marker fields of the interface, and display uploading in the current interface;
		if (mAdapter != null) {
	    	mAdapter.setReUpload(albumID);
		}
		// Synchronizes on this activity while the restart broadcast is built and sent.
		synchronized (this) {
    	   Intent intent = new Intent("com.arcsoft.snsalbum.upload.restart");
		   intent.setPackage(getPackageName());
		   intent.putExtra("mock_album_id", albumID);    
		   sendBroadcast(intent);
		}
	 }
	 else if (mTabMe != null) {	 
		mTabMe.showReuploadTipDlg(albumID);
	 }
	}

	@Override
	public void OnShowDeleteDlg(int albumID, boolean bUploading, boolean bLocalAlbum) {  
        // An album that is still uploading cannot be deleted, so only a tip is shown; otherwise
        // the parent's delete dialog is opened.
        if (bUploading) {
        	TipUtils.showTipInfo(this, getString(R.string.delete_msg));
        }
        else if (mTabMe != null) {        	
    	   mTabMe.showDeleteDlg(albumID, bLocalAlbum);	    
        }
        else if (mTabMyFollow != null) {        	
     	   mTabMyFollow.showDeleteDlg(albumID, bLocalAlbum);	    
        }
	}

	@Override
	public void OnShowCancelDlg(int albumID) {  
      // Cancel is offered only under TabMe.
      if (mTabMe != null) {
    	   mTabMe.showCancelDlg(albumID);	    
      }
	}
	
	public void deleteAlbum(int shareID, boolean bLocalAlbum) {
		// Local albums are removed by broadcasting their mock id, while server albums are removed
		// with a share cancel request made as the signed-in user.
		if (bLocalAlbum) { // local album of failure to upload
    	  Intent intent = new Intent("com.arcsoft.snsalbum.upload.delete");
		  intent.setPackage(getPackageName());
		  intent.putExtra("mock_album_id", shareID);    
		  sendBroadcast(intent); 
		}
		else {
	      mSNSAlbumContext.requestShareCancel(shareID,
				mSNSAlbumContext.getUserId(),CommonUtils.getVersionName(TabAlbum.this), Config.Instance().getGMID());
		}
	}

	@Override
	public void onShowAlbum(int albumID) { 		
		// Opens details unless MainActivity reports that a switch is already under way; with no
		// MainActivity, as under TabMyFollow, it always opens. Setting the switched flag
		// afterwards blocks repeat opens.
		if ((mMainActivity == null) || ((mMainActivity != null) && !mMainActivity.getSwitched())){
	     Intent AlbumDetailsIntent = new Intent(TabAlbum.this, AlbumDetailsActivity.class);	
	     Bundle bundle = new Bundle();
	     bundle.putInt("AlbumDetailsActivity.AlbumID", albumID);    
	     bundle.putInt("AlbumDetailsActivity.AuthorID", mUserID);
		 AlbumDetailsIntent.putExtras(bundle);
	     startActivity(AlbumDetailsIntent);
	     if (mMainActivity != null) {
	         mMainActivity.setSwitched(true);
	     }
		}
	 }
}
