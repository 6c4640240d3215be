/*
 * Shows a grid of suggested tags from the album engine, with pull-to-refresh, load-more on
 * reaching the bottom, and taps that open either the hot stream or a single tag's screen. The
 * activity runs as a tab inside a MainActivity or PublicStreamActivityNew parent and registers
 * itself with that parent. Requests go out through SNSAlbumContext and come back in onMessage,
 * where mRequestId filters out stale replies. mState allows a new refresh or load-more only when
 * no request is pending. onPause cancels the pending request and keeps mState, so onResume can
 * re-issue the same kind of request. The scroll listener holds off cover loading while the grid
 * moves and syncs the adapter caches for the visible range when it stops.
 */
package com.arcsoft.snsalbum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.engine.data.GetTagsInfo;
import com.arcsoft.snsalbum.utils.CommonUtils;
import com.arcsoft.snsalbum.utils.TipUtils;
import com.arcsoft.snsalbum.widget.RefreshableView;
import com.arcsoft.snsalbum.widget.TagAdapter;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabExplore extends BaseActivity implements SNSAlbumContext.OnMessageListener, TagAdapter.OnTagGridItemListener{
	private static final String LOG_TAG = TabExplore.class.getSimpleName();
	/**
	 * True from onPause until the end of onResume; while set, error toasts are suppressed, and
	 * onResume uses it to tell a real return from the first resume.
	 */
	private boolean mPause = false;
	
	private GridView mGridView;
	private TagAdapter mAdapter;
    /**
     * Id of the pending tag request, or -1 when none; onMessage drops replies whose id differs,
     * and onPause cancels only positive ids.
     */
    private int mRequestId = -1;
    private RefreshableView mRefreshView;
    
	private SNSAlbumContext mSNSAlbumContext;
	/**
	 * One of STATE_REFRESHING, STATE_REFRESHLOADMORE or STATE_NORMAL; new requests start only from
	 * STATE_NORMAL, and onResume reads it to rebuild a cancelled request.
	 */
	private int mState;
    
    private View mBtnSearch;
    private View mLine;
    
    MainActivity mMainActivity;
    PublicStreamActivityNew mPublicStreamActivity;
    
    /**
     * Set when a tap opens another screen and cleared in onResume, so quick repeated taps cannot
     * launch several screens.
     */
    public boolean mbSwitched = false;
    /**
     * Visible range last synced into the adapter caches; -1 never matches a real range, so the
     * next idle scroll after a pause always resyncs.
     */
    private int mStartIndex = -1;
    private int mEndIndex = -1;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Common.setLanguage(this);
        setContentView(R.layout.tab_explore);
        
        // The tab registers with whichever host it has, and the host type also decides whether the
        // search button is shown.
        Activity act = this.getParent();
        if(act instanceof MainActivity){
        	mMainActivity = (MainActivity)act;
        	mMainActivity.setTabActivity(this);
        }else if(act instanceof PublicStreamActivityNew){
        	mPublicStreamActivity = (PublicStreamActivityNew)act;
        	mPublicStreamActivity.setTabActivity(this);
        }

        mBtnSearch = findViewById(R.id.explore_search);
        mLine = findViewById(R.id.line);
        if (mPublicStreamActivity!=null){
            mBtnSearch.setVisibility(View.GONE);
            mLine.setVisibility(View.GONE);
        }else if (mMainActivity!=null){
            mBtnSearch.setVisibility(View.VISIBLE);
            mLine.setVisibility(View.VISIBLE);
        }
        
        mBtnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent SearchIntent = new Intent(TabExplore.this, WhipSearch.class);
		    	startActivity(SearchIntent);
			}
		});
        
        mRefreshView = (RefreshableView)findViewById(R.id.tag_refresh);
		mRefreshView.setRefreshListener(new RefreshableView.RefreshListener() {
			@Override
			public void onRefresh(RefreshableView refreshView) {
				TabExplore.this.onRefreshTag(false);
			}

			@Override
			public void onLoadMore(RefreshableView refreshView) {
				TabExplore.this.onLoadMoreTag();
			}

			@Override
			public void onScrollUp(RefreshableView refreshView) {

			}

			@Override
			public void onScrollDown(RefreshableView refreshView, boolean reachBottom) {
				
			}
		});
    	
		// Registration routes engine replies to onMessage; onDestroy undoes it.
		mSNSAlbumContext = getAlbumContext();
		mSNSAlbumContext.registerReceiver(TabExplore.this, TabExplore.this);
		
		mGridView = (GridView) findViewById(R.id.tab_tag_grid);
		
		// Must follow the findViewById above, because calcThumbnailSize reads the column count
		// from mGridView.
		int thumbnailSize = calcThumbnailSize();
		mAdapter = new TagAdapter(TabExplore.this, mSNSAlbumContext,thumbnailSize);
		mGridView.setAdapter(mAdapter);
        mAdapter.setOnTagGridItemListener(this);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
                if (!mbSwitched && mAdapter != null) {
                    // Position 0 opens the hot stream rather than a tag; other positions count as
                    // switched only when the adapter reports it showed the tag.
                    if (pos == 0) {
                        mbSwitched = true;
                        showHotStream();
                    }else{
                        if(mAdapter.showTag(pos) && pos > 0) {
                            mbSwitched = true;
                        }
                    }
                }
			}
        	
        });

        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Range from the latest onScroll call, with lastVisible one past the last visible
            // item.
            int firstVisible = 0;
            int lastVisible = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(mAdapter != null) {
                    switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Example: coming to rest with items 6 to 17 visible gives the range
                        // 6..18; when it differs from the stored range, the adapter clears cached
                        // loaders outside it, syncs covers inside it, redraws, and stores it.
                        mAdapter.setScrolling(false);
                        // nothing to reload if the visible range is unchanged
                        if(firstVisible==mStartIndex && lastVisible == mEndIndex)
                            break;
                        mAdapter.clearLoaderCache(firstVisible,lastVisible);
                        mAdapter.syncCoverCache(firstVisible,lastVisible);
                        mAdapter.notifyDataSetChanged();
                        mStartIndex = firstVisible;
                        mEndIndex = lastVisible;
                        break;
                        // 滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        mAdapter.setScrolling(true);
                        
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        mAdapter.setScrolling(true);
                        break;	
                    }
                }
			} 

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
                if(mAdapter != null) {
                    // Marks the grid as scrolled once the first item is no longer at the top.
                    if (firstVisibleItem != 0) {
                        mAdapter.setScrolled(true);
                    }
                }
                firstVisible = firstVisibleItem;
                lastVisible = firstVisibleItem + visibleItemCount;
			}
        	
        });
        
        // Reuses the tag list the engine already holds; if there is none, it requests the first
        // page and shows the refreshing indicator.
        List<GetTagsInfo> taginfos = mSNSAlbumContext.getExploreTagsList();
        
        if(taginfos != null){
            mAdapter.setTagList(taginfos);

            mState = STATE_NORMAL;
            mRefreshView.onRefreshComplete();
        }
        else{
        	mRequestId = mSNSAlbumContext.requestTagsList(0, 1, REQUEST_TYPE_SUGGESTEDTAGS, CommonUtils.getVersionName(this), 0, 12, Config.Instance().getGMID());
            mState = STATE_REFRESHING;
            mRefreshView.startRefresh();
        }
    }
    
    /**
     * Splits the screen width across the grid columns. getNumColumns is read only on API 11 and
     * later; otherwise, or with fewer than 2 columns, 2 is used, and the result is at least 20.
     * For example, 1080 px with 3 columns gives 360, and on an older device 540.
     */
    @SuppressLint("NewApi")
	private int calcThumbnailSize()
    {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int gridviewColumnNum = 0;
        if (Build.VERSION.SDK_INT >= 11) {
            gridviewColumnNum = mGridView.getNumColumns();
        }

        if(gridviewColumnNum<2)gridviewColumnNum = 2;

        int target_size = dm.widthPixels / gridviewColumnNum;
        if(target_size<20)target_size = 20;
        return target_size;
    }
	
	@Override
    protected void onPause()
    {
    	super.onPause();
    	// mState is deliberately left as it is, so onResume can tell which request was cancelled
    	// here.
    	mPause = true;
    	mRefreshView.setPause(true);
    	if (mRequestId > 0) {
            mSNSAlbumContext.cancelRequest(mRequestId);
            mRequestId = -1;
        }
        // Stops adapter loading and frees its loader cache while the tab is hidden.
        if (mAdapter != null)  {
        	mAdapter.pause();
        	mAdapter.setScrolled(true);
        	mAdapter.clearLoaderCache();
        	mAdapter.notifyDataSetChanged();
        }
        mStartIndex = -1;
        mEndIndex = -1;
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        Common.setLanguage(this);
        if(mPause) 
        {
            if(mRefreshView != null)
            	mRefreshView.setPause(false);
            if(mAdapter != null)
            {
            	mAdapter.resume();
            	mAdapter.setScrolled(false);
            	mAdapter.notifyDataSetChanged();
            }
            // In the normal state, it refreshes only if the engine's cached list has gone.
            if((mState == STATE_NORMAL)){
            	List<GetTagsInfo> taginfos = mSNSAlbumContext.getExploreTagsList();
            	if(taginfos == null)
            		onRefreshTag(false);
            }
            else{
                // re-issue the request that was cancelled in onPause
                if (mState != STATE_REFRESHLOADMORE){
                    mRequestId = mSNSAlbumContext.requestTagsList(0, 1, REQUEST_TYPE_SUGGESTEDTAGS, CommonUtils.getVersionName(this), 0, 12, Config.Instance().getGMID());
                    mState = STATE_REFRESHING;
                }
                else{
                    // A load-more request is rebuilt from the adapter's last tag id, the same way
                    // onLoadMoreTag builds it.
                    mRequestId = mSNSAlbumContext.requestTagsList(0, 0, REQUEST_TYPE_SUGGESTEDTAGS, CommonUtils.getVersionName(this), mAdapter.getLastTagID(), 12, Config.Instance().getGMID());
                    mState = STATE_REFRESHLOADMORE;
                }
            }
        }
        // Clears the tap guard now that the screen it opened has closed.
        mbSwitched = false;
        mPause = false;
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("At", "Explore");
        // The final true makes this a timed event, which runs until it is ended elsewhere or the
        // session ends.
        FlurryAgent.logEvent("Duration in Homescreen", articleParams, true);
    }
	
	@Override
    protected void onStart() 
	{
        super.onStart();
        // The session opens and closes with onStart and onStop.
        FlurryAgent.onStartSession(this, getFlurryAppKey(this));
    }
	
	@Override
    protected void onStop() 
	{
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override 
    public void onDestroy()
    {
        super.onDestroy();
        SNSAlbumContext snsContext = getAlbumContext();
        snsContext.unregisterReceiver(this);
    }
    
	@Override
	public void onBackPressed()
	{
        // Inside MainActivity, back shows a prompt dialog. Inside the public stream, back first
        // closes the sign-in area, and only then runs the default back, whose
        // IllegalStateException is caught and printed.
        if(mMainActivity!=null) {
            AlertDialog dialog = TipUtils.showPromptDialog(this, mMainActivity);
            if (dialog != null)
                dialog.show();
        }else if(mPublicStreamActivity != null){
        	if(mPublicStreamActivity.isSignInViewShown()){
       			mPublicStreamActivity.hideSignInArea();
       		}else{
                try {
                    super.onBackPressed();
                }catch (IllegalStateException e){
                    e.printStackTrace();
                }
        	}
        }

	}
	


	/**
	 * The tag kind passed with every requestTagsList call made here.
	 */
	private static final int REQUEST_TYPE_SUGGESTEDTAGS = 3;
	
	private static final int STATE_REFRESHING = 1;
	private static final int STATE_REFRESHLOADMORE = 2;
	private static final int STATE_NORMAL = 3;

	/**
	 * Message code for tag-list replies handled in onMessage.
	 */
	private static final int SYSTEMMSG_GETTAGS = 513;
	private static final int NETWORK_RESPONSE_ERROR_NODATA = -211;
	
	/**
	 * Starts a load-more from the adapter's last tag id when idle. Returns true if a load-more is
	 * now running or was already running, and false while a refresh is pending.
	 */
	private boolean onLoadMoreTag(){
		if((mState == STATE_NORMAL)){
			mRequestId = mSNSAlbumContext.requestTagsList(0, 0, REQUEST_TYPE_SUGGESTEDTAGS, CommonUtils.getVersionName(this), mAdapter.getLastTagID(), 12, Config.Instance().getGMID());
			mState = STATE_REFRESHLOADMORE;
			return true;
		}
		return mState == STATE_REFRESHLOADMORE;
	}
	
	/**
	 * Same gating as onLoadMoreTag, but it asks for the first page (last id 0) and returns true if
	 * a refresh is running.
	 */
	private boolean onRefreshTag(boolean isButton){
		if((mState == STATE_NORMAL)){
			mRequestId = mSNSAlbumContext.requestTagsList(0, 1, REQUEST_TYPE_SUGGESTEDTAGS, CommonUtils.getVersionName(this), 0, 12, Config.Instance().getGMID());
			mState = STATE_REFRESHING;
			mRefreshView.startRefresh();
			return true;
		}
		return mState == STATE_REFRESHING;
	}

	public int getRequestID()
	{
		return mRequestId;
	}

	@Override
	public void onMessage(Message msg) {
		// An arg1 of 0 is ignored, and so is a reply whose "id" differs from mRequestId; a missing
		// id defaults to 1. After that, the request is over: the matching indicator is stopped and
		// the state returns to normal, whether the reply succeeded or not.
		switch(msg.what){
            case SYSTEMMSG_GETTAGS:
                if (msg.arg1 == 0) {
                    break;
                }else if(mRequestId != msg.getData().getInt("id", 1))
                    break;
                mRequestId = -1;
                if(mState == STATE_REFRESHLOADMORE)	{
                	mRefreshView.onLoadMoreComplete();
                }
                else {
                	mRefreshView.onRefreshComplete();
                }
                mState = STATE_NORMAL;
                // arg1 of 1 means success. A preId of 0 or less marks a first-page reply that
                // replaces the list; a positive preId marks a page that is appended, with a
                // no-data toast if it is empty.
                if (msg.arg1==1){
                    int preid = msg.getData().getInt("preId", 1);
                    if (preid<=0){
                        mAdapter.setTagList((List<GetTagsInfo>)msg.obj);
                    }else{
                        if (!mPause){
                            if (msg.obj == null || ((List)msg.obj).size()<=0)
                                TipUtils.showErrorInfo(this, getString(R.string.no_data));
                        }
                        mAdapter.addTagList((List<GetTagsInfo>)msg.obj);
                    }
                    mAdapter.setScrolled(false);
                    mAdapter.notifyDataSetChanged();

                }else {
                    if (!mPause){
                        if (msg.arg1 == NETWORK_RESPONSE_ERROR_NODATA)
                            TipUtils.showErrorInfo(this, getString(R.string.no_data));
                        else{
                            TipUtils.showMyWhipsError(this, msg.arg1);
                        }
                    }
                }
                break;
		}
		
	}
	
	private void showHotStream(){
        Intent HotStreamIntent = new Intent(this, HotStream.class);
        startActivity(HotStreamIntent);
    }

	/**
	 * Opens the whips screen for a tag, passing its id and name under the TagWhipsActivity keys.
	 */
	@Override
	public void onShowTag(int tagid, String name) {
		{
		 Intent TagWhipsIntent = new Intent(this, TagWhipsActivity.class);
		 Bundle mBundle = new Bundle();
		 mBundle.putInt("TagWhipsActivity.TagID", tagid);
		 mBundle.putString("TagWhipsActivity.Title", name);
		 TagWhipsIntent.putExtras(mBundle);
		 startActivity(TagWhipsIntent);
		}
	}
}
