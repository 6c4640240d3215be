/*
 * Lets the user edit a space-separated list of '#'-prefixed tags in a text box while picking
 * suggested tags from a grid that the album engine loads in batches. Text edits pass through the
 * text watcher into the adapter's tag cache. Grid button clicks add or remove tags in that same
 * cache. Both paths post to the update handler, which rebuilds the box text from the cache. Engine
 * replies arrive asynchronously in onMessage and are matched by the stored request id, while
 * mState keeps refresh and load-more from overlapping.
 */
package com.arcsoft.snsalbum.creator;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.arcsoft.snsalbum.BaseActivity;
import com.arcsoft.snsalbum.R;
import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.utils.CommonUtils;
import com.arcsoft.snsalbum.utils.TipUtils;
import com.arcsoft.snsalbum.widget.RefreshableView;
import com.arcsoft.snsalbum.widget.TagShareAdapter;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

public class Tags extends BaseActivity implements SNSAlbumContext.OnMessageListener {
	private static final String LOG_TAG = Tags.class.getSimpleName();

	private SNSAlbumContext mSNSAlbumContext;
	/**
	 * Id of the awaited request; onMessage ignores replies carrying any other id and resets it to
	 * 0 once one matches.
	 */
	private int mRequestId;

	private RelativeLayout mLayout;
	private ImageView mBack;
	private ImageView mDone;
	private EditText mContent;
	private RefreshableView mRefreshView;
	private GridView mListView;
	private TagShareAdapter mAdapter;
	/**
	 * 1 while a refresh is pending, 2 while a load-more is pending, 3 after a reply; refresh and
	 * load-more send a request only in state 3.
	 */
	private int mState;
	/**
	 * When true, onMessage suppresses its no-data tips.
	 */
	private boolean mPause = false;

	/**
	 * Tag text received and later returned under "Share_Content"; the update handler also stores
	 * each rebuilt string here.
	 */
	private String mTagContent;

	TextWatcher mTextWatcher = new TextWatcher() {
		// Above this length the character just entered is cut back out.
		final int maxLength = 100;
		private CharSequence text;
		private int initCharLen;

		private int selectionStart;
		private int selectionEnd;

		@Override
		public void afterTextChanged(Editable s) {
			selectionStart = mContent.getSelectionStart();
			selectionEnd = mContent.getSelectionEnd();
			// text holds the sequence from onTextChanged; when it is too long, the range from one
			// before the selection start to the selection end is deleted and the text is set
			// again.
			if (text.length() > maxLength) {
				s.delete(selectionStart - 1, selectionEnd);
				int tempSelection = selectionEnd;
				mContent.setText(s);
				mContent.setSelection(tempSelection);
			}

			String str = s.toString();
			// If the cursor sits at 0 in a non-empty box, it is moved to the end.
			if (mContent.getSelectionStart() == 0) {
				if (mContent != null && !mContent.getText().toString().equals("")) {
					mContent.setSelection(str.length());
				}
			}

			// The cache is rebuilt from scratch: '#' and newlines are dropped and the rest is
			// split on spaces, so "#cat #dog " yields [cat, dog]. Empty pieces are skipped, and
			// size <= 9 still permits an add, so at most 10 tags are kept.
			String curStr = s.toString().replace("#", "");
			curStr = curStr.replace("\n", "");
			if (curStr == null || curStr.equals("")) {
				mAdapter.clearTagCache();
			} else {
				String[] curTag = curStr.split(" ");
				ArrayList<String> tagCache = new ArrayList<String>();
				for (String tag : curTag) {
					if (tag != null && !tag.equals("")) {
						if (tagCache.size() <= 9) {
							tagCache.add(tag);
						}
					}
				}
				mAdapter.setTagCache(tagCache);
				mAdapter.notifyDataSetChanged();
			}

			// A single character was deleted: remove the whole tag around the cursor
			Editable mEditable = mContent.getText();
			String mEditText = mEditable.toString();
			// One character shorter than before the edit (initCharLen comes from
			// beforeTextChanged) means a single delete.
			if (s.toString().length() == initCharLen - 1) {
				// Cursor inside the text, not at or just before the end: the '#' before and after
				// it bound the tag to cut.
				if (selectionStart != mEditText.length() && selectionStart != mEditText.length() - 1) {
					String beforeText = mEditText.substring(0, selectionStart);
					String afterText = mEditText.substring(selectionStart, mEditText.length());
					int beIndex = beforeText.lastIndexOf("#");
					int afIndex = afterText.indexOf("#");

					// No '#' before the cursor: keep only the text from the next '#' on, dropping
					// the first tag.
					if (beIndex < 0 && afIndex >= 0) {
						String tempAfter = afterText.substring(afIndex, afterText.length());
						mContent.setText(tempAfter);
					} else if (afIndex < 0) {
						int lastIndex = mEditText.lastIndexOf("#");
						if (lastIndex > 0) {
							String name = mEditText.substring(0, lastIndex);
							mContent.setText(name);
						} else {
							mContent.setText("");
						}
					} else {
						// For example, deleting 'b' from "#a #bc #d " leaves "#a #c #d " with the
						// cursor at 4. That gives "#a " + "#d ", with the cursor at 3.
						String tempBefore = beforeText.substring(0, beIndex);
						String tempAfter = afterText.substring(afIndex, afterText.length());
						mContent.setText(tempBefore + tempAfter);
						mContent.setSelection(tempBefore.length());
					}
				} else {
					// Cursor at or next to the end: drop the last tag, so deleting 'c' from "#a
					// #bc" leaves "#a ".
					int lastIndex = mEditText.lastIndexOf("#");
					if (lastIndex > 0) {
						String name = mEditText.substring(0, lastIndex);
						mContent.setText(name);
					} else {
						mContent.setText("");
					}
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Length before the edit, used to detect a single-character delete.
			initCharLen = s.toString().length();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Only edits that insert exactly one character go on.
			text = s;
			if (count != 1)
				return;
			// Only a typed separator character completes a tag
			if (s.charAt(start) != ',' && s.charAt(start) != '.' && s.charAt(start) != ' ' && s.charAt(start) != ';'
					&& s.charAt(start) != '\n')
				return;
			Editable mEditable = mContent.getText();
			String mEditText = mEditable.toString();
			int begin, end = start;

			// A separator typed at index 0, or a newline right after a space, is removed instead
			// of completing a tag.
			if (end == 0
					|| (s.charAt(start) == '\n' && start > 0 && s.charAt(start - 1) == ' ' || start == 0
							&& s.charAt(start) == '\n')) {
				StringBuffer sb = new StringBuffer(mEditText);
				sb.deleteCharAt(start);
				mContent.setText(sb);
			} else {
				// The word runs from after the previous space up to the separator. Typing ' ' at
				// index 6 of "#a #bc " gives begin 2 and name "#bc", which is added as "bc".
				begin = getStartSelectionPos(mEditText, end);
				String name = mEditText.substring(begin + 1, end);
				if (name == null || name.equals("")) {
					return;
				}
				if (name.charAt(0) == '#') {
					name = name.substring(1).replace(" ", "");
				}
				mAdapter.addSelected(name);
				// Posting defers the rewrite of the box until this callback has returned.
				mUpdateTxtHandler.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * Selects an unselected button only if the adapter accepts its tag, or unselects it and
	 * removes the tag. An empty box first clears the cache, and the box is rebuilt in either case.
	 */
	private View.OnClickListener mBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String content = mContent.getText().toString();
			String str = ((Button) v).getText().toString();

			if ((content != null && content.equals("")) && mAdapter != null) {
				mAdapter.clearTagCache();
			}
			if (((Button) v).isSelected() == false) {

				if (mAdapter != null && mAdapter.addSelected(str) == true) {
					((Button) v).setSelected(true);
				}
			} else {
				((Button) v).setSelected(false);
				if (mAdapter != null) {
					mAdapter.removeSelected(str);
				}
			}
			mUpdateTxtHandler.sendEmptyMessage(0);
		}
	};

	/**
	 * Writes one "#tag " per cached entry, so [cat, dog] gives "#cat #dog ", or "" when the cache
	 * is empty; setting the text runs the watcher again.
	 */
	Handler mUpdateTxtHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String content = "";
			ArrayList<String> tagList = mAdapter.getTagCache();
			if (tagList.size() < 1) {
			} else {
				for (int i = 0; i < tagList.size(); i++) {
					content += "#" + tagList.get(i) + " ";
				}
			}
			mTagContent = content;
			mContent.setText(content);
		}
	};

	/**
	 * Returns the index of the last space before mid, ignoring a space directly before mid, or -1
	 * if there is none; callers take substring(result + 1, mid).
	 */
	private int getStartSelectionPos(String mEditText, int mid) {
		int start = -1;

		for (int i = mid - 1; i >= 0; i--) {
			if (mEditText.charAt(i) == ' ' && i != mid - 1) {
				start = i;
				break;
			}
		}
		return start;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Common.setLanguage(this);
		setContentView(R.layout.share_tag);
		mBack = (ImageView) findViewById(R.id.btn_back);
		mDone = (ImageView) findViewById(R.id.tag_done);
		mLayout = (RelativeLayout) findViewById(R.id.tag_select_layout);
		mContent = (EditText) findViewById(R.id.tag_txt);
		mRefreshView = (RefreshableView) findViewById(R.id.tag_choose_list_fresh);
		mListView = (GridView) findViewById(R.id.tag_grid);

		// Incoming text is shown before the watcher is attached, so loading it does not trigger
		// tag handling.
		Intent it = getIntent();
		if (it != null) {
			mTagContent = it.getStringExtra("Share_Content");
			if (mTagContent != null && !mTagContent.equals("")) {
				mContent.setText(mTagContent);
			}
		}
		mContent.addTextChangedListener(mTextWatcher);

		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});

		mRefreshView.setRefreshListener(new RefreshableView.RefreshListener() {

			@Override
			public void onScrollUp(RefreshableView view) {
			}

			@Override
			public void onScrollDown(RefreshableView view, boolean fullVisible) {
			}

			@Override
			public void onRefresh(RefreshableView view) {
				onRefreshTag(false);
			}

			@Override
			public void onLoadMore(RefreshableView view) {
				onLoadMoreTag();
			}
		});

		mSNSAlbumContext = getAlbumContext();
		mSNSAlbumContext.registerReceiver(this, this);

		mAdapter = new TagShareAdapter(this);
		mAdapter.setClickListener(mBtnClickListener);
		// Spaces are removed and the text is split on '#', so "#a #b " gives ["", a, b], each
		// passed to addSelected.
		if (mTagContent != null && !mTagContent.equals("")) {
			String[] arr = mTagContent.replace(" ", "").split("#");
			for (int i = 0; i < arr.length; i++) {
				mAdapter.addSelected(arr[i]);
			}
		}
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Tells the adapter the grid has scrolled once the first visible item is past the
				// top.
				if (mAdapter != null && firstVisibleItem != 0) {
					mAdapter.setScrolled(true);
				}

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A fling or touch scroll marks the adapter as scrolling; the idle state clears
				// that flag and redraws.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					if (mAdapter != null)
						mAdapter.setScrolling(true);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (mAdapter != null) {
						mAdapter.setScrolling(false);
						mAdapter.notifyDataSetChanged();
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					if (mAdapter != null)
						mAdapter.setScrolling(true);
					break;
				}
			}
		});

		// First batch, passing 0 where load-more passes the adapter's last tag id; state 1 makes
		// onMessage end the refresh indicator.
		mRequestId = mSNSAlbumContext.requestTagsList(
			0, 
			0, 
			3,
			CommonUtils.getVersionName(this), 
			0, 
			30,
			Config.Instance().getGMID()
		);
		mState = 1;
		mRefreshView.startRefresh();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session spans onStart to onStop.
		FlurryAgent.onStartSession(this, getFlurryAppKey());
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mAdapter != null) {
			mAdapter.clearTagCache();
		}
	}

	/**
	 * The done button returns the box text with RESULT_OK; the back button and back key finish
	 * without a result.
	 */
	public void onBack() {
		mTagContent = mContent.getText().toString();
		Intent intent = new Intent();
		Bundle bd = new Bundle();
		bd.putString("Share_Content", mTagContent);
		intent.putExtras(bd);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}

	/**
	 * Requests the batch after the adapter's last tag id only when idle. Returns true while a
	 * load-more is pending and false while a refresh is still running.
	 */
	private boolean onLoadMoreTag() {
		boolean ret = false;
		if (mState == 3) {
			mRequestId = mSNSAlbumContext.requestTagsList(
				0, 
				0, 
				3,
				CommonUtils.getVersionName(this), 
				mAdapter.getLastTagid(), 
				12,
				Config.Instance().getGMID()
			);
			mState = 2;
		}
		ret = (mState == 2) ? true : false;
		return ret;
	}

	/**
	 * Restarts from id 0 only when idle, showing the refresh indicator; returns true while a
	 * refresh is pending.
	 */
	private boolean onRefreshTag(boolean showTip) {
		boolean ret = false;
		if (mState == 3) {
			mRequestId = mSNSAlbumContext.requestTagsList(
				0, 
				0, 
				3,
				CommonUtils.getVersionName(this), 
				0, 30,
				Config.Instance().getGMID()
			);
			mState = 1;
			mRefreshView.startRefresh();
		}
		ret = (mState == 1) ? true : false;
		return ret;
	}

	public int getRequestID() {
		return mRequestId;
	}

	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
		case 513:
			if (msg.arg1 == 0) {
				return;
			}
			int requestId = msg.getData().getInt("id", 1);
			if (mRequestId != requestId) {
				return;
			}
			// Clears the pending id, stops whichever indicator mState names, and returns to state
			// 3 so new requests can go out.
			mRequestId = 0;
			if (mState == 2) {
				mRefreshView.onLoadMoreComplete();
			} else {
				mRefreshView.onRefreshComplete();
			}
			mState = 3;
			// With arg1 1, a positive preId appends obj's list, with a tip when it is empty, and
			// otherwise replaces the list. Any other arg1 shows the no-data tip.
			if (msg.arg1 == 1) {
				int preId = msg.getData().getInt("preId", 1);
				if (preId > 0) {
					if (!mPause) {
						if (msg.obj == null || ((List) msg.obj).size() <= 0) {
							TipUtils.showErrorInfo(this, getString(R.string.no_data));
						}
					}
					mAdapter.addTagList((List) msg.obj);
					mAdapter.notifyDataSetChanged();
				} else {
					mAdapter.setTagList((List) msg.obj);
					mAdapter.notifyDataSetChanged();
				}
			} else {
				if (!mPause) {
					TipUtils.showErrorInfo(this, getString(R.string.no_data));
				}

			}
			break;
		}
	}
}
