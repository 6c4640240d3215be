/*
 * Runs a tabbed search screen whose three child activities search whips, whipsters and tags,
 * beside a list of trending tags. Each child tab registers itself through setTabActivity, and
 * onSearch hands the trimmed query to every registered tab. The trending list is filled through
 * the shared SNSAlbumContext: onTagsRefresh or onTagsLoadMore sends a request, and onMessage
 * matches the reply by request id and then resets or appends the adapter's list. mPreTagID carries
 * the id of the last tag received into the next load-more request. mTagTrend and mTagContent are
 * always shown one at a time, switching between the trending list and the search results.
 */
package com.arcsoft.snsalbum;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.engine.data.GetTagsInfo;
import com.arcsoft.snsalbum.utils.CommonUtils;
import com.arcsoft.snsalbum.utils.TipUtils;
import com.arcsoft.snsalbum.widget.RefreshableListView;

import java.util.ArrayList;
import java.util.List;

public class WhipSearch extends TabActivity implements SNSAlbumContext.OnMessageListener, View.OnKeyListener {
	/**
	 * Tab indexes: these must match the order in which onCreate adds tabs and TabButtons, because
	 * onTab and setCurrentTab both use the same index.
	 */
	public static final int TAB_SEARCH_WHIPS = 0;
	public static final int TAB_SEARCH_WHIPSTERS = 1;
	public static final int TAB_SEARCH_TAGS = 2;
	
	private Button mBtnSearch;
	private ImageView mBtnDelete;
	private ImageView mIconSearch;
	private EditText mTextSearch;
	
	private TabHost mTabHost;
	private InputMethodManager mInputManager;
	// all the instance of Tabs should be passed to here from Tab activities
	private TabSearchWhips mTabSearchWhips;
	private TabSearchWhipsters mTabSearchWhipsters;
	private TabSearchTags mTabSearchTags;
	SNSAlbumContext mSNSAlbumContext;
	
	/**
	 * Trending-tags panel; each search path hides it and shows mTagContent, and clearing the text
	 * or pressing back reverses that.
	 */
	private FrameLayout mTagTrend;
	private FrameLayout mTagContent;
	private RefreshableListView mTagsList;
	private TagsListAdapter mTagsAdapter;
	/**
	 * Backing list for TagsListAdapter, read by the adapter and the click handlers by index; a
	 * refresh replaces it with the reply's list and a load-more appends to it.
	 */
	private ArrayList<GetTagsInfo> mTagsInfo;
	
	/**
	 * Pairs the label, used as both the TabHost tag and its indicator, with the layout view that
	 * selects the tab.
	 */
	private static class TabButton {
		String label;
		View button;
	}
	
	/**
	 * Page size for a full refresh; load-more asks for 12 instead.
	 */
	private static final int MAX_GET_NUM = 30;
	
	private String mSearchContent;
	public String getSearchContent() {
		return mSearchContent;
	}

	public void setSearchContent(String mSearchContent) {
		this.mSearchContent = mSearchContent;
	}

	private List<TabButton> mTabButtons = new ArrayList<TabButton>();
	/**
	 * Index of the selected tab, saved under "pos" and restored in onCreate.
	 */
	private int mPos = 0;
	private View mBackBtn;
	
	private int mRequestID = -1;
	/**
	 * True between onPause and onResume; it suppresses error toasts and lets onResume know a
	 * request was cancelled.
	 */
	private boolean mPause = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Common.setLanguage(this);
		setContentView(R.layout.whip_search);
		
		mInputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		SNSAlbumApplication app = (SNSAlbumApplication) getApplication();
		mSNSAlbumContext = app.getAlbumContext();
		mSNSAlbumContext.registerReceiver(this, this);
		
		// A restored position is clamped to 0..2, so for example a saved 5 becomes 2, because it
		// indexes mTabButtons directly.
		if (savedInstanceState != null) {
			mPos = savedInstanceState.getInt("pos", 0);
			if (mPos < 0){
				mPos = 0;
			}else if (mPos > 2){
				mPos = 2;
			}
		}
		
		// Each button's click runs onTab with its index and gives focus back to the search box; a
		// tab's content is its own activity, which registers itself with setTabActivity.
		mTabHost = getTabHost();
		TabButton btn = new TabButton();
		btn.label = "TAB_WHIPS";
		btn.button = findViewById(R.id.tab_search_whips);
		btn.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTab(TAB_SEARCH_WHIPS);
				mTextSearch.requestFocus();
			}
		});
		mTabButtons.add(btn);
		mTabHost.addTab(mTabHost.newTabSpec(btn.label).setIndicator(btn.label).setContent(new Intent(this, TabSearchWhips.class)));

		btn = new TabButton();
		btn.label = "TAB_WHIPSTERS";
		btn.button = findViewById(R.id.tab_search_whipsters);
		btn.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTab(TAB_SEARCH_WHIPSTERS);
				mTextSearch.requestFocus();
			}
		});
		mTabButtons.add(btn);
		mTabHost.addTab(mTabHost.newTabSpec(btn.label).setIndicator(btn.label).setContent(new Intent(this, TabSearchWhipsters.class)));
		
		btn = new TabButton();
		btn.label = "TAB_TAGS";
		btn.button = findViewById(R.id.tab_search_tags);
		btn.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTab(TAB_SEARCH_TAGS);
				mTextSearch.requestFocus();
			}
		});
		mTabButtons.add(btn);
		mTabHost.addTab(mTabHost.newTabSpec(btn.label).setIndicator(btn.label).setContent(new Intent(this, TabSearchTags.class)));
		// Selection state is set here directly because onTab does nothing when the index equals
		// mPos, and mPos already holds the starting tab.
		mTabButtons.get(mPos).button.setSelected(true);
		mTabHost.setCurrentTab(mPos);
		
		mBackBtn = findViewById(R.id.btn_back);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mTagTrend = (FrameLayout) findViewById(R.id.tag_list_trend);
		mTagsList = (RefreshableListView) findViewById(R.id.tags_list);
		mTagsAdapter = new TagsListAdapter(this);
		mTagsList.setAdapter(mTagsAdapter);
		mTagsList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the first two rows are the list header and the "trending" title
				if (mTagsAdapter != null && position > 1) {
					String name = mTagsAdapter.getTagName(position - 2);
					int tagId = mTagsAdapter.getTagID(position - 2);
					mTextSearch.setText(name);
					mTextSearch.setSelection(mTextSearch.getText().length());
					ShowTagWhips(tagId, name);
				}
			}
			
		});
		// Pull-to-refresh reloads the first page from scratch, and reaching the end asks for the
		// next page after mPreTagID.
		mTagsList.setListener(new RefreshableListView.Listener() {
			@Override
			public void onRefresh() {
				onTagsRefresh();
			}
			@Override
			public void onLoadMore() {
				onTagsLoadMore();
			}
			@Override
			public void onScrollEnd() {

			}
		});
		
		mTagContent = (FrameLayout) findViewById(R.id.tab_search_content);
		
		mTextSearch = (EditText) findViewById(R.id.tab_search_text);
		mTextSearch.setOnKeyListener(this);
		// Only afterTextChanged acts: a non-empty box enables the search button and shows the
		// delete icon, and an empty box disables it and returns to the trending panel.
		mTextSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() > 0) {
					mIconSearch.setImageResource(R.drawable.btn_addfriends_inputsearch_down);
					mBtnDelete.setVisibility(View.VISIBLE);
					mBtnSearch.setEnabled(true);
					mBtnSearch.setTextColor(getResources().getColor(R.color.btn_tag_search_enable));
				} else if(s.length() == 0) {
					mIconSearch.setImageResource(R.drawable.btn_addfriends_inputsearch_normal);
					mBtnDelete.setVisibility(View.GONE);
					mBtnSearch.setEnabled(false);
					mBtnSearch.setTextColor(getResources().getColor(R.color.btn_tag_search_normal));
					mTagTrend.setVisibility(View.VISIBLE);
					mTagContent.setVisibility(View.GONE);
				}
			}
		});

		mIconSearch = (ImageView)findViewById(R.id.tab_search_btn);
		mIconSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTagTrend.setVisibility(View.GONE);
				mTagContent.setVisibility(View.VISIBLE);
				onSearch();
			}
		});
		
		mBtnDelete = (ImageView)findViewById(R.id.delete_btn);
		mBtnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text also fires the watcher above, which disables the search
				// button as well.
				mTextSearch.setText("");
				mIconSearch.setImageResource(R.drawable.btn_addfriends_inputsearch_normal);
				mBtnDelete.setVisibility(View.GONE);
				mTagTrend.setVisibility(View.VISIBLE);
				mTagContent.setVisibility(View.GONE);
			}
		});
		
		mBtnSearch = (Button)findViewById(R.id.search_btn);
		mBtnSearch.setEnabled(false);
		mBtnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTagTrend.setVisibility(View.GONE);
				mTagContent.setVisibility(View.VISIBLE);
				onSearch();
			}
		});
		
		// First load of the trending list; its reply arrives through onMessage.
		onTagsRefresh();
	}
	 
	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		Common.setLanguage(this);
		// Re-issues the tags request onPause cancelled; its reply ends the refresh or load-more.
		if (mPause && mGetTagsInfoRequestId == 0 && (mRefreshFlag || mLoadMoreFlag)) {
			// Refresh asks for MAX_GET_NUM from mPreTagID, which stays 0 unless a reply has
			// already arrived; load-more asks for 12 from the last tag id received.
			mGetTagsInfoRequestId = mSNSAlbumContext.requestTrendingTagsList(mPreTagID,
					mRefreshFlag ? MAX_GET_NUM : 12, CommonUtils.getVersionName(this),
					Config.Instance().getGMID());
		}
		mPause = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		mPause = true;
		// The outstanding tags request is cancelled and its id cleared, so onResume can tell it
		// needs to be sent again; the refresh or load-more flag stays set.
		if (mGetTagsInfoRequestId != 0) {
			mSNSAlbumContext.cancelRequest(mGetTagsInfoRequestId);
			mGetTagsInfoRequestId = 0;
		}
		if(mTagsAdapter != null)
			mTagsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BaseActivity.remove(this);
		// Stops onMessage callbacks from the shared context once the activity is gone.
		mSNSAlbumContext.unregisterReceiver(this);
		
		if(mTagsAdapter != null) {
			mTagsAdapter.clearTagsList();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// back from the search results returns to the trending tags
		boolean ret = false;
		if(event.getAction() == KeyEvent.ACTION_DOWN &&
				event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Consuming back here without calling super keeps the activity open and only swaps the
			// panels.
			if(mTagTrend.getVisibility() == View.GONE) {
				mTagTrend.setVisibility(View.VISIBLE);
				mTagContent.setVisibility(View.GONE);
			} else {
				ret = super.dispatchKeyEvent(event);
			}
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		
		return ret;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returning false lets the EditText handle Enter itself as well.
		if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
			mTagTrend.setVisibility(View.GONE);
			mTagContent.setVisibility(View.VISIBLE);
			onSearch();
		}
		return false;
	}
	
	/**
	 * Opens the tag's whips, passing the id and title in the extras under the TagWhipsActivity
	 * keys.
	 */
	public void ShowTagWhips(int tagID, String name) {
		Intent TagWhipsIntent = new Intent(this, TagWhipsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("TagWhipsActivity.TagID", tagID);
		bundle.putString("TagWhipsActivity.Title", name);
		TagWhipsIntent.putExtras(bundle);
		this.startActivity(TagWhipsIntent);
	}
	
	/**
	 * The keyboard is hidden first, with any exception only printed, so a failure there never
	 * blocks the search.
	 */
	private void onSearch() {
		if(mInputManager != null && mTextSearch != null) {
			try {
				mInputManager.hideSoftInputFromWindow(mTextSearch.getWindowToken(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Trimming means input of spaces alone counts as empty and shows the tip instead of
		// searching.
		mSearchContent = mTextSearch.getText().toString().trim();
		if(mSearchContent != null && mSearchContent.length() > 0) {
			// Each tab is null-checked because it is set only after its activity has registered,
			// and a tab that was never opened may still be null.
			if(mTabSearchWhips != null) {
				mTabSearchWhips.setStrSearch(mSearchContent);
				mTabSearchWhips.StartSearch(mSearchContent);
			}
			
			if(mTabSearchWhipsters != null) {
				mTabSearchWhipsters.StartSearch(mSearchContent);
				mTabSearchWhipsters.setStrSearch(mSearchContent);
			}
			
			if(mTabSearchTags != null) {
				mTabSearchTags.StartSearch(mSearchContent);
				mTabSearchTags.setStrSearch(mSearchContent);
			}
		} else {
			TipUtils.showTipInfoLong(this, getString(R.string.tabsearch_tip));
		}
	}
	
	/**
	 * Called by child tab activities to give this host a reference, which onSearch and onRefresh
	 * use; any other activity type is ignored.
	 */
	public void setTabActivity(Activity act) {
		if(act instanceof TabSearchWhips) {
			mTabSearchWhips = (TabSearchWhips)act;
		} else if(act instanceof TabSearchWhipsters) {
			mTabSearchWhipsters = (TabSearchWhipsters)act;
		} else if(act instanceof TabSearchTags) {
			mTabSearchTags = (TabSearchTags)act;
		}
	}
	
	public void stopRefresh(int type) {
		int id = -1;
		if (type == TAB_SEARCH_WHIPSTERS) {
			if (mTabSearchWhipsters != null) {
				id = mTabSearchWhipsters.getRequestID();
			}
		}else if (type ==TAB_SEARCH_TAGS) {
			if (mTabSearchTags != null) {
				id = mTabSearchTags.getRequestID();
			}
		}
		if (mRequestID <= 0 && id > 0) {
			
		}
	}
	
	/**
	 * Forwards a refresh to whichever child tab mPos selects.
	 */
	public void onRefresh() {
		if (mPos == TAB_SEARCH_WHIPS) {
			mTabSearchWhips.onRefresh();
		}else if (mPos == TAB_SEARCH_WHIPSTERS) {
			mTabSearchWhipsters.onRefreshfromParent();
		}else if (mPos == TAB_SEARCH_TAGS) {
			mTabSearchTags.onRefreshfromParent();
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("pos", mPos);
	}
	
	/**
	 * Selecting the current tab again does nothing; otherwise only the button at pos is marked
	 * selected, so with pos 2 buttons 0 and 1 are cleared.
	 */
	public void onTab(int pos) {
		if (pos != mPos) {
			for (int i = 0; i < mTabButtons.size(); i++) {
				if (i == pos) {
					mTabButtons.get(i).button.setSelected(true);
				} else {
					mTabButtons.get(i).button.setSelected(false);
				}
			}
			mPos = pos;
			mTabHost.setCurrentTab(pos);
		}
	}
	
	@Override
	public void onMessage(Message msg) {
		// Only message type 517 is handled, and it is taken as the trending-tags reply.
		switch (msg.what) {
		case 517:
			// Replies whose id is not the outstanding request are dropped, so a request cancelled
			// by a newer refresh or load-more cannot change the list.
			if (mGetTagsInfoRequestId == msg.getData().getInt("id", 1)) {
				mGetTagsInfoRequestId = 0;
				// arg1 of 1 marks success, with the tag list in msg.obj.
				if (msg.arg1 == 1) {
					@SuppressWarnings("unchecked")
					ArrayList<GetTagsInfo> rets = (ArrayList<GetTagsInfo>)msg.obj;
					if (rets != null && rets.size() > 0) {
						// When both flags are set the refresh wins, and the whole list is
						// replaced.
						if (mRefreshFlag) {
							mTagsAdapter.resetTagsList((List<GetTagsInfo>)msg.obj);
						} else if (mLoadMoreFlag) {
							mTagsAdapter.setTagsList((List<GetTagsInfo>)msg.obj);
						}
						// The last tag's id becomes the cursor: after 30 tags ending with id N,
						// the next load-more asks for 12 starting from N.
						GetTagsInfo info = rets.get(rets.size() - 1);
						if (info != null) {
							mPreTagID = info.getIntTagsid();
						}
						if(this.mTagsAdapter != null)
							this.mTagsAdapter.notifyDataSetChanged();
					} else {
						// An empty page is reported only for load-more; an empty refresh leaves
						// the current list as it is.
						if (mLoadMoreFlag)
							Toast.makeText(this, R.string.no_data, Toast.LENGTH_SHORT).show();
					}
				} else {
					// Errors are not shown while paused; -211 shows the no-data toast and any
					// other code goes to TipUtils.
					if(!mPause) {
						if (msg.arg1 == -211) {
							Toast.makeText(this, R.string.no_data, Toast.LENGTH_SHORT).show();							
						} else {
							TipUtils.showErrorLong(this, msg.arg1);
						}
					}
				}
				// Both completion calls run whatever the outcome, so the list's refresh or
				// load-more indicator always stops once the matched reply arrives.
				if(mRefreshFlag)
					onRefreshComplete();
				if(mLoadMoreFlag)
					onLoadMoreComplete();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Request state shared by the refresh, load-more, onMessage and lifecycle methods; an id of 0
	 * means no request is outstanding.
	 */
	private boolean mRefreshFlag = false;
	private boolean mLoadMoreFlag = false;
	private int mPreTagID = 0;
	private int mGetTagsInfoRequestId = 0;
	
	/**
	 * Resets the cursor and cancels any request still in flight before sending a new one, so only
	 * the newest reply passes the id check in onMessage.
	 */
	private void onTagsRefresh() {
		mRefreshFlag = true;
		mPreTagID = 0;
		if (mGetTagsInfoRequestId != 0) {
			mSNSAlbumContext.cancelRequest(mGetTagsInfoRequestId);
		}
		mGetTagsInfoRequestId = mSNSAlbumContext.requestTrendingTagsList(
				0, MAX_GET_NUM, CommonUtils.getVersionName(this), Config.Instance().getGMID());
	}
	
	public void onRefreshComplete() {
		if(mRefreshFlag) {
			mRefreshFlag = false;
			mTagsList.onRefreshComplete();
		}
	}
	
	/**
	 * Unlike refresh, the cursor is kept, so the server continues after the last tag already
	 * shown.
	 */
	private void onTagsLoadMore() {
		mLoadMoreFlag = true;
		if (mGetTagsInfoRequestId != 0) {
			mSNSAlbumContext.cancelRequest(mGetTagsInfoRequestId);
		}
		mGetTagsInfoRequestId = mSNSAlbumContext.requestTrendingTagsList(
				mPreTagID, 12, CommonUtils.getVersionName(this), Config.Instance().getGMID());
	}
	
	/**
	 * Clears the flag only once, so the list's load-more indicator is stopped at most once per
	 * request.
	 */
	public void onLoadMoreComplete() {
		if(mLoadMoreFlag) {
			mLoadMoreFlag = false;
			mTagsList.onLoadMoreComplete();
		}
	}
	
	/**
	 * Row 0 is the trending title and the tags follow, so each tag index is position minus 1 here,
	 * while the click listener on the list subtracts 2 to allow for its header.
	 */
	private class TagsListAdapter extends BaseAdapter {
		private LayoutInflater mInflater=null;  
        
        public TagsListAdapter(Context context){  
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        } 
		
		@Override
		public int getCount() {
			// One extra row for the title, so 30 tags give 31 rows, and a list that was never
			// loaded still shows the title.
			int size = 1;
			if(mTagsInfo != null)
				size += mTagsInfo.size();
			return size;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override  
	    public View getView(int position, View convertView, ViewGroup parent) {  
			final int pos;
			TagsViewHolder tagsHolder;  
	        if(convertView == null) {
	        	tagsHolder = new TagsViewHolder();
	        	convertView = mInflater.inflate(R.layout.tag_trend_list_item, null);
	        	tagsHolder.mTagName = (TextView)convertView.findViewById(R.id.tag_item_name);
	        	tagsHolder.mTagIcon = (ImageView)convertView.findViewById(R.id.tag_item_icon); 
	        	tagsHolder.mArrow = (ImageButton)convertView.findViewById(R.id.tag_search_list_arrow);
	            convertView.setTag(tagsHolder);  
	        } else {  
	        	tagsHolder = (TagsViewHolder)convertView.getTag();  
	        }
	        
	        // row 0 is the "trending" title, the tags follow
	        pos = position - 1;
	        // Views are recycled, so each branch sets the icon and arrow visibility again and does
	        // not rely on the view's earlier state.
	        if(pos == -1) {
	        	tagsHolder.mTagName.setText(getString(R.string.tags_trending));
	        	tagsHolder.mTagName.setTextColor(getResources().getColor(R.color.tag_search_trending));
	        	tagsHolder.mTagIcon.setVisibility(View.VISIBLE);
	        	tagsHolder.mArrow.setVisibility(View.GONE);
	        } else if(mTagsInfo != null && pos < mTagsInfo.size()) {
	        	tagsHolder.mTagIcon.setVisibility(View.INVISIBLE);
	        	final GetTagsInfo GTInfo = mTagsInfo.get(pos);
	        	String GTName = GTInfo.getName();
	        	tagsHolder.mTagName.setText("#" + GTName);
	        	tagsHolder.mTagName.setTextColor(getResources().getColor(R.color.tag_search_item));
	        	tagsHolder.mArrow.setVisibility(View.VISIBLE);
	        	// The arrow fills the box with the tag name, searches every tab, then switches to
	        	// the tags tab, so the tags tab shows results for that name.
	        	tagsHolder.mArrow.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if(mTagsAdapter != null) {
							String search = mTagsInfo.get(pos).getName();
							mTextSearch.setText(search);
							mTagTrend.setVisibility(View.GONE);
							mTagContent.setVisibility(View.VISIBLE);
							onSearch();
							onTab(TAB_SEARCH_TAGS);
						}
					}
	        	});
	        }
	        
	        return convertView;  
	    } 
		
		
		/**
		 * Clears the old list and then adopts the reply's list object itself, so the caller must
		 * pass an ArrayList for the cast to succeed.
		 */
		public void resetTagsList(List<GetTagsInfo> infos) {
			if(mTagsInfo != null) {
				mTagsInfo.clear();
			}
			mTagsInfo = (ArrayList<GetTagsInfo>)infos;
		}
		
		/**
		 * Appends to the current list, creating it first if no refresh has set it.
		 */
		public void setTagsList(List<GetTagsInfo> infos) {
			if(mTagsInfo == null) {
				mTagsInfo = new ArrayList<GetTagsInfo>();
			}
			// Duplicates are not filtered; each tag the server returns is appended.
			mTagsInfo.addAll(infos);
		}
		
		public void clearTagsList () {
			if(mTagsInfo != null) {
				mTagsInfo.clear();
			}
		}
		
		/**
		 * Returns an empty name for an index outside the list; the item click handler passes it to
		 * the search box and the whips screen as it is.
		 */
		public String getTagName (int pos) {
			if(mTagsInfo != null && pos < mTagsInfo.size()) {
				return mTagsInfo.get(pos).getName();
			} else {
				return "";
			}
		}
		
		public int getTagID (int pos) {
			if(mTagsInfo != null && pos < mTagsInfo.size()) {
				return mTagsInfo.get(pos).getIntTagsid();
			} else {
				return 0;
			}
		}
	}
	

	/**
	 * Holds a row's views in its tag, so recycled rows skip findViewById.
	 */
	public final class TagsViewHolder {  
		public TextView mTagName;  
        public ImageView mTagIcon;
        ImageButton mArrow;
    }  
	
}
