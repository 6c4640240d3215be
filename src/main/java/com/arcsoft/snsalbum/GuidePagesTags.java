/*
 * Lets the user pick tags from a pull-to-refresh list, saves the picks through the album context
 * and Config, then opens the next screen. mState drives paging: 1 while a request from the start
 * is out, 2 while a load-more request is out, 3 when idle. Refresh and load-more only send a
 * request from state 3, and a matching response to message 513 returns it to 3. mSelectedTags
 * holds the chosen tag ids, is seeded with six defaults and is toggled by onChoose; the skip
 * button joins them into a comma list. onPause cancels the pending request and onResume reissues
 * it from the saved state.
 */
package com.arcsoft.snsalbum;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.share.Share;
import com.arcsoft.snsalbum.utils.CommonUtils;
import com.arcsoft.snsalbum.utils.TipUtils;
import com.arcsoft.snsalbum.widget.RefreshableView;
import com.arcsoft.snsalbum.widget.TagChooseAdapter;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GuidePagesTags extends BaseActivity implements SNSAlbumContext.OnMessageListener, TagChooseAdapter.ChooseListener{

	private TagChooseAdapter mAdapter;
	private ImageView mSkipBtn;
	private ListView mListView;
	private RefreshableView mRefreshView;
	private SNSAlbumContext mSNSAlbumContext = null;
	/**
	 * Id of the outstanding tags request, or 0 when none. Responses carrying another id are
	 * ignored, and onPause cancels this one.
	 */
	private int mRequestId;
	/**
	 * Paging state: 1 is refreshing from the start, 2 is loading more, 3 is idle. It holds 0 until
	 * onCreate sets 1.
	 */
	private int mState;
	/**
	 * Set in onPause so onResume knows to reissue an interrupted request, and so error tips are
	 * held back while the screen is hidden.
	 */
	private boolean mPause = false;
	
	private String mTagList = "";
	/**
	 * Chosen tag ids, stored as both key and value. Choosing a tag twice keeps one entry because
	 * the key is unique.
	 */
	private HashMap<Integer, Integer> mSelectedTags = new HashMap<Integer, Integer>(); 

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Common.setLanguage(this);
		setContentView(R.layout.tag_choose);
		mSkipBtn =  (ImageView)findViewById(R.id.skip_next);
		
		mSkipBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Rebuilt on each tap from the current selection. For selections 2 and 3 the loop
				// yields "2,3," and the substring drops the trailing comma to give "2,3". HashMap
				// iteration order decides the order of ids in the string.
				mTagList = "";
				if (mSelectedTags != null && mSelectedTags.size() > 0) {
					Iterator iterator = mSelectedTags.keySet().iterator();
					while (iterator.hasNext()) {
						mTagList += mSelectedTags.get(iterator.next()) + ",";
					}
					mTagList = mTagList.substring(0 , mTagList.length() -1);
				}		
				// With nothing chosen, only a tip is shown and the screen stays.
				if (mTagList.isEmpty()) {
					TipUtils.showTipInfo(GuidePagesTags.this, getString(R.string.tags_category_tips));
				} else {
				
					// The joined list is sent to the server and also stored in Config before the
					// screen is left.
					mSNSAlbumContext.requestSaveMyTags(mTagList, CommonUtils.getVersionName(GuidePagesTags.this), Config.Instance().getGMID()); 
					Config.Instance().setInitTags(mTagList);
					startWhip();
				}
			}
		});
		
		mRefreshView = (RefreshableView)findViewById(R.id.tag_choose_list_fresh);
		
		mRefreshView.setRefreshListener(new RefreshableView.RefreshListener() {
			@Override
			public void onLoadMore(RefreshableView refreshableView) {
				onLoadMoreTag();
			}
			
			@Override
			public void onScrollUp(RefreshableView refreshableView) {
				
			}
			
			@Override
			public void onScrollDown(RefreshableView refreshableView, boolean bTop) {
				
			}
			
			@Override
			public void onRefresh(RefreshableView refreshableView) {
				onRefreshTag(false);
			}
		});   
		
		mSNSAlbumContext = getAlbumContext();
		mSNSAlbumContext.registerReceiver(this, this);
		mListView = (ListView)findViewById(R.id.tag_choose_list);
		mAdapter = new TagChooseAdapter(this);
		mAdapter.setChooseListener(this);
		// Seeds the six default tags before the adapter is told to use its default cache and
		// before the list gets the adapter.
		initDefaultCache();
		mAdapter.setDefaultCache();

		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int first = 0;
			int last = 0;
			public void onScroll(AbsListView absListView, int firstVisiableItem, int visibleItemCount, int totalItemCount) {
				// Marks the adapter as scrolled once the first visible row is no longer row 0.
				if (mAdapter != null && firstVisiableItem != 0) {
					mAdapter.setScrolled(true);
				}
				first = firstVisiableItem;
				last = firstVisiableItem + visibleItemCount;
			}
			
			public void onScrollStateChanged(AbsListView listView, int scrollState) {
				switch (scrollState) {
				// On idle the scrolling flag is cleared and the list is redrawn with the adapter
				// out of its scrolling mode.
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (mAdapter != null) {
						mAdapter.setScrolling(false);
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
				}
			}

		});
		
		// Initial load from the start. The 0 argument is where load-more passes the last tag id.
		// State 1 plus startRefresh shows the pull indicator until 513 arrives.
		mRequestId = mSNSAlbumContext.requestTagsList(1, 0, 3, CommonUtils.getVersionName(this), 0, 30, Config.Instance().getGMID());
		mState = 1;
		mRefreshView.startRefresh();
	}
	
	@Override
    public void onBackPressed() { 
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
    } 

	
	@Override
	protected void onPause() {
		super.onPause();
		mPause = true;
		mRefreshView.setPause(true);
		// Cancels any pending request and clears its id, so a late response no longer matches and
		// is ignored. mState is kept so onResume can reissue the request.
		if (mRequestId != 0) {
			mSNSAlbumContext.cancelRequest(mRequestId);
			mRequestId = 0;
		}
	}
	
	protected void onStart() {
	    super.onStart();
	    FlurryAgent.onStartSession(this, getFlurryAppKey(this)); 
	}
	
	protected void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	}
	 
	protected void onResume() {
		super.onResume();
		Common.setLanguage(this);
		if (mPause) {
			mRefreshView.setPause(false);
			if (mAdapter != null) {
				mAdapter.setScrolled(false);
				mAdapter.notifyDataSetChanged();
			}
			getAlbumContext();
			// Reissues the request cut off by onPause. State 1 restarts from the beginning, and
			// state 2 reloads the page after the adapter's last tag id. State 3 needs nothing.
			if (mState == 1)
			{
				mRequestId = mSNSAlbumContext.requestTagsList(1, 0, 3, CommonUtils.getVersionName(this), 0, 30, Config.Instance().getGMID());
				mState = 1;
			}
			else if (mState == 2)
			{		        
				mRequestId = mSNSAlbumContext.requestTagsList(1, 0, 3, CommonUtils.getVersionName(this), mAdapter.getLastTagid(), 30, Config.Instance().getGMID());
				mState = 2;
			}
		}
		mPause = false;
	}
	
	public void onDestroy() {
		super.onDestroy();
		mSelectedTags.clear();
		SNSAlbumContext sns = getAlbumContext();
		sns.unregisterReceiver(this);
	}
	
	/**
	 * Picks the next screen from login state. A logged-out user goes to PublicStreamActivityNew
	 * with FIRST_START set. Source 2 without a bound facebook share also goes there. Any other
	 * login goes to MainActivity. The activity then finishes with a slide animation.
	 */
	public void startWhip() {
		Map<String, String> flurryAccount = new HashMap<String, String>();
		SNSAlbumContext sns = getAlbumContext();
		if (sns.isLogin()) {
			int source = sns.getUserInfo().mSource;
			// 2: Facebook login
			if (source == 2) {
				if (!Share.getInstance(this).isSnsBind("facebook")) {
					Intent intent = new Intent(this, PublicStreamActivityNew.class);
					startActivity(intent);
					flurryAccount.put("Account", "no login");
					}
				else
				{	
					Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);
					flurryAccount.put("Account", "Facebook");
				}
			} else {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				// 3: Twitter login
				if (source == 3) {
					flurryAccount.put("Account", "Twitter");
				} else {
					flurryAccount.put("Account", "Whip Account");
				}
			}
		} else {
			Intent intent = new Intent(this,PublicStreamActivityNew.class);
			intent.putExtra("FIRST_START", true);
			startActivity(intent);
			flurryAccount.put("Account", "no login");
			}
		// Finishing removes the tag screen, so pressing back on the next screen does not return
		// here.
		finish();
		overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
	}
	
	private void initDefaultCache(){
		// Default picks, each id stored as both key and value, the same way onChoose stores them.
		int tagId = 2;
		mSelectedTags.put(tagId, tagId);
		tagId = 3;
		mSelectedTags.put(tagId, tagId);
		tagId = 11;
		mSelectedTags.put(tagId, tagId);
		tagId = 12;
		mSelectedTags.put(tagId, tagId);
		tagId = 16;
		mSelectedTags.put(tagId, tagId);
		tagId = 17;
		mSelectedTags.put(tagId, tagId);
	}
	
	/**
	 * bSelected is the tag's state before the tap: true removes the tag and false adds it. The
	 * change is made in both this map and the adapter, which keeps the two in step.
	 */
	public void onChoose(int tagID, boolean bSelected) {
		if (bSelected) {
			mSelectedTags.remove(tagID);
			if (mAdapter != null) {
				mAdapter.removeSelected(tagID);
			}
		} else {
			mSelectedTags.put(tagID, tagID);
			if (mAdapter != null) {
				mAdapter.addSelected(tagID);
			}
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private boolean onLoadMoreTag() {
		// Starts a page only when idle. It returns true if a load-more is now in progress, so a
		// call during a refresh (state 1) sends nothing and returns false.
		if (mState == 3) {
			mRequestId = mSNSAlbumContext.requestTagsList(1, 0, 3, CommonUtils.getVersionName(this),mAdapter.getLastTagid(), 12, Config.Instance().getGMID());
			mState = 2;
		}
		return (mState == 2);
	}
	
	private boolean onRefreshTag(boolean btn) {
		// Same guard for a refresh from the start. It returns true whenever the state is 1
		// afterwards, including when a refresh was already running.
		if (mState == 3) {
			mRequestId = mSNSAlbumContext.requestTagsList(1, 0, 3, CommonUtils.getVersionName(this), 0, 30, Config.Instance().getGMID());
			mState = 1;
			mRefreshView.startRefresh();
		
		}
		return (mState == 1);
	}
	
	public int getRequestID() {
		return mRequestId;
	}
	
	public void onMessage(Message msg) {
		switch (msg.what) {
			// tag list response
			case 513:
				// An arg1 of 0 is ignored, 1 is success, and any other value is handled as a
				// failure.
				if (msg.arg1 != 0) {
					int requestId = msg.getData().getInt("id", 1);
					// Only the response to the current request is used. The id defaults to 1 when
					// the bundle has none.
					if (mRequestId == requestId) {
						mRequestId = 0;
						// Closes whichever indicator the request opened, then returns to idle
						// before handling the data.
						if (mState == 2){
							mRefreshView.onLoadMoreComplete();
						}else {
							mRefreshView.onRefreshComplete();
						}
						mState = 3;
						if (msg.arg1 == 1) {	
							int preId = msg.getData().getInt("preId", 1);
							// A preId of 0 or less marks a first page, which replaces the list. A
							// later page is appended, and a no-data tip is shown when it is empty
							// and the screen is visible.
							if (preId <= 0) {
								mAdapter.setTagList((List)(msg.obj));
								mAdapter.notifyDataSetChanged();
							} else {
								if (!mPause) {
									if (msg.obj==null||((List)msg.obj).size()<=0) {
										TipUtils.showErrorInfo(GuidePagesTags.this,getString(R.string.no_data));
									}	
								}
								mAdapter.addTagList((List)(msg.obj));
								mAdapter.notifyDataSetChanged();
							}
						} else {
							if (!mPause) {
								TipUtils.showErrorInfo(GuidePagesTags.this,getString(R.string.no_data));
							}
						}
					}
				}
				break;			
				case 515:
					// Ends any running refresh or load-more and goes idle. Codes other than 1 show
					// a tip while visible. Unlike 513, this case does not check the request id.
					if (msg.arg1 != 0) {
						if (mState == 2){
							mRefreshView.onLoadMoreComplete();
						}else {
							mRefreshView.onRefreshComplete();
						}
						mState = 3;
						if (msg.arg1 != 1){
							if (!mPause) {
								TipUtils.showMyWhipsError(GuidePagesTags.this, msg.arg1);
							}
						}					
					}
					break;
		}
	}

}
