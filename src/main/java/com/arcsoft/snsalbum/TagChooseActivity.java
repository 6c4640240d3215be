/*
 * Lets the user pick tags from a paged list and saves the choice. onCreate wires the skip button,
 * the pull-to-refresh view and the list adapter, registers for SNSAlbumContext messages and
 * requests the first page. onMessage receives the results and fills TagChooseAdapter. mState
 * tracks the fetch: 1 while a first page loads, 2 while a further page loads and 3 when idle, and
 * new refresh or load-more requests are sent only from 3. onPause cancels the pending request and
 * onResume resends it from the saved state.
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
import com.arcsoft.snsalbum.utils.CommonUtils;
import com.arcsoft.snsalbum.utils.TipUtils;
import com.arcsoft.snsalbum.widget.RefreshableView;
import com.arcsoft.snsalbum.widget.TagChooseAdapter;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TagChooseActivity extends BaseActivity implements SNSAlbumContext.OnMessageListener,TagChooseAdapter.ChooseListener{
	private static final String  LOG_TAG  =  TagChooseActivity.class.getSimpleName();
	private SNSAlbumContext mSNSAlbumContext;
	private ImageView mSkipBtn;
	private RefreshableView mRefreshView;
	private String mInitTags;

	private boolean mPause = false;
	private int mState;
	private int mRequestId;

	private String mTagList = "";
	private ListView mListView;
	/**
	 * Tag selection map. Before saving it is replaced with the adapter's current cache, and its
	 * values (not its keys) become the saved tag list.
	 */
	private HashMap<Integer, Integer> mSelectedTags = new HashMap<Integer, Integer>();
	private TagChooseAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Common.setLanguage(this);
		setContentView(R.layout.tag_choose);
		
		addToStartActivitys(this);
		
		mSkipBtn = (ImageView) findViewById(R.id.skip_next);
		mSkipBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Joins the map values with commas, then drops the trailing comma: values 7 and 9
				// give "7,9," and then "7,9". The order follows HashMap iteration. An empty
				// selection leaves mTagList empty, so nothing is saved and a tip is shown instead
				// of moving on.
				mTagList = "";		
				if (mAdapter != null) {
					mSelectedTags = mAdapter.getCurCache();	
				}
				if ((mSelectedTags != null) && (mSelectedTags.size() > 0)) {
					Iterator<Integer> iter = mSelectedTags.keySet().iterator();
					while(iter.hasNext()){
						mTagList = mTagList + mSelectedTags.get(iter.next()) + ",";
					}
					mTagList = mTagList.substring(0, mTagList.length() - 1);
				}

				if (!mTagList.isEmpty()) {
					// Saves the tags and opens FollowActivity without finishing this screen; the
					// save result is not awaited here.
					mSNSAlbumContext.requestSaveMyTags(mTagList, CommonUtils.getVersionName(TagChooseActivity.this), Config.Instance().getGMID());
					Intent intent = new Intent(TagChooseActivity.this, FollowActivity.class);
					startActivity(intent);
			    	overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
				}
				else{
					TipUtils.showTipInfo(TagChooseActivity.this, getString(R.string.tags_category_tips));
				}
			}
		});

		mRefreshView = (RefreshableView) findViewById(R.id.tag_choose_list_fresh);
		mRefreshView.setRefreshListener(new RefreshableView.RefreshListener() {

			@Override
			public void onScrollUp(RefreshableView view) {}

			@Override
			public void onScrollDown(RefreshableView view, boolean isFullVisable) {}

			@Override
			public void onRefresh(RefreshableView view) {
				// Pull to refresh and load more do nothing unless mState is 3 (idle).
				onRefreshTag(false);
			}

			@Override
			public void onLoadMore(RefreshableView view) {
				onLoadMoreTag();
			}
		});

		mSNSAlbumContext = getAlbumContext();
		mSNSAlbumContext.registerReceiver(this, this);
		
		
		// Tags kept in Config are saved at once and also preselected in the adapter; without them
		// the adapter uses its default selection.
		mInitTags=Config.Instance().getInitTags();
		if(mInitTags!=null&&!mInitTags.isEmpty()){
			mSNSAlbumContext.requestSaveMyTags(mInitTags, CommonUtils.getVersionName(this), Config.Instance().getGMID());
		}
		

		mListView = (ListView) findViewById(R.id.tag_choose_list);
		mAdapter = new TagChooseAdapter(TagChooseActivity.this);
		mAdapter.setChooseListener(this);
		
		if (mInitTags !=null && !mInitTags.isEmpty()) {
			mAdapter.setInitCache(mInitTags);
		} else {
			mAdapter.setDefaultCache();
		}
		
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			int first = 0;
			int last = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						if (mAdapter != null) {
							mAdapter.setScrolling(false);
							mAdapter.notifyDataSetChanged();
						}
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						if (mAdapter != null) {
							mAdapter.setScrolling(true);
						}
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						if (mAdapter != null) {
							mAdapter.setScrolling(true);
						}
						break;
					default:
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (mAdapter != null) {
					// Marks the adapter as scrolled once the list leaves the top; onResume clears
					// this flag.
					if (firstVisibleItem != 0) {
						mAdapter.setScrolled(true);
					}
				}

				first = firstVisibleItem;
				last = firstVisibleItem + visibleItemCount;
			}
		});

		// First page: the fifth argument 0 starts from the beginning, while a load more passes the
		// adapter's last tag id.
		mRequestId = mSNSAlbumContext.requestTagsList(1, 0, 3, CommonUtils.getVersionName(this), 0, 30, Config.Instance().getGMID());
		mState = 1;

		mRefreshView.startRefresh();
	}

	/**
	 * Back sends the user to the home screen instead of finishing, so this activity stays in its
	 * task.
	 */
	public void onBackPressed() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPause = true;

		mRefreshView.setPause(true);
		// Zeroing mRequestId makes onMessage drop any late reply, since it matches replies by id.
		// mState is left at 1 or 2 so onResume can resend the same request.
		if (mRequestId != 0) {
			mSNSAlbumContext.cancelRequest(mRequestId);
			mRequestId = 0;
		}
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
		
		if (mPause) {
			mRefreshView.setPause(false);

			if (mAdapter != null) {
				mAdapter.setScrolled(false);
				mAdapter.notifyDataSetChanged();
			}

			getAlbumContext();
			// Only an interrupted fetch is resent; in state 3 nothing was pending, so nothing is
			// requested.
			if (mState == 1) {
				mRequestId = mSNSAlbumContext.requestTagsList(1, 0, 3, CommonUtils.getVersionName(this), 0, 30, Config.Instance().getGMID());
				mState = 1;
			} else if (mState == 2) {
				mRequestId = mSNSAlbumContext.requestTagsList(1, 0, 3, CommonUtils.getVersionName(this), mAdapter.getLastTagid(), 30, Config.Instance().getGMID());
				mState = 2;
			}
		}
		mPause = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mAdapter != null) {
			mAdapter.clearCache();
		}
		// The receiver registered in onCreate is removed here, so messages stop reaching this
		// activity after it is destroyed.
		mSelectedTags.clear();

		SNSAlbumContext context = getAlbumContext();
		context.unregisterReceiver(this);
	}

	@Override
	public void onChoose(int tagID, boolean bSelected) {
		if (bSelected) {
			if (mAdapter != null) {
				mAdapter.removeSelected(tagID);
			}
		} else {
			if (mAdapter != null) {
				mAdapter.addSelected(tagID);
			}
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns true when a load-more request is in flight, whether just sent or already running.
	 * While a refresh (state 1) runs it sends nothing and returns false.
	 */
	private boolean onLoadMoreTag() {
		if (mState == 3) {
			mRequestId = mSNSAlbumContext.requestTagsList(1, 0, 3, CommonUtils.getVersionName(this), mAdapter.getLastTagid(), 12, Config.Instance().getGMID());
			mState = 2;
		}
		return (mState == 2);
	}

	/**
	 * Returns true when a refresh is in flight; a request is sent and the spinner started only
	 * from the idle state.
	 */
	private boolean onRefreshTag(boolean btn) {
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
	
	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
		// Replies with arg1 0, or with an id other than mRequestId, are ignored; this includes
		// replies to cancelled requests.
		case 513: {
			if (msg.arg1 != 0) {
				int id = msg.getData().getInt("id", 1);
				if (mRequestId == id) {
					mRequestId = 0;
					if (mState == 2) {
						mRefreshView.onLoadMoreComplete();
					} else {
						mRefreshView.onRefreshComplete();
					}
					// Any matched reply, success or failure, stops the spinner for the kind of
					// fetch that was running and returns to idle state 3.
					mState = 3;
					if (msg.arg1 == 1) {
						int preId = msg.getData().getInt("preId", 1);
						// A preId of 0 or less marks a first-page reply, which replaces the list.
						// Otherwise the items are appended, and an empty page shows the no-data
						// tip while the activity is visible.
						if (preId <= 0) {
							mAdapter.setTagList((List) msg.obj);
							mAdapter.notifyDataSetChanged();
						} else {
							if (!mPause) {
								if (msg.obj == null || ((List) msg.obj).size() <= 0) {
									TipUtils.showErrorInfo(this, getString(R.string.no_data));
								}
							}
							mAdapter.addTagList((List) msg.obj);
							mAdapter.notifyDataSetChanged();
						}
					} else {	
						if (!mPause) {
							// arg1 -211 shows the no-data tip and other failure codes go to
							// showMyWhipsError; both are suppressed while paused.
							if (msg.arg1 == -211) {
								TipUtils.showErrorInfo(this, getString(R.string.no_data));
							} else {
								TipUtils.showMyWhipsError(this, msg.arg1);
							}
						}
					}
				}
			}
		}
		break;
		case 515:{
			// Unlike 513, this reply is not matched against mRequestId. Any non-zero arg1 ends the
			// current spinner and sets the idle state, and values other than 1 show an error tip
			// when not paused.
			if(msg.arg1!=0){
				if (mState == 2) {
					mRefreshView.onLoadMoreComplete();
				} else {
					mRefreshView.onRefreshComplete();
				}
				mState = 3;
				
				if (msg.arg1 != 1) {					
					if ((!mPause)) {
						TipUtils.showMyWhipsError(this, msg.arg1);
					}
				}
			}
		}
		break;
		}
	}

}
