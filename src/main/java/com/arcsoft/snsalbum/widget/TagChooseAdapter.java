/*
 * Lists tags as "#name" rows, each with a mark that shows whether the tag is chosen. mChooseCache
 * holds the chosen tag ids, filled from the defaults, from a comma-separated string or by
 * addSelected. mCurCache tracks the chosen ids among the rows that getView has bound, and
 * addSelected and removeSelected change both maps. Tapping a mark does not change the selection
 * itself; it reports the tag id and whether it is currently chosen to the ChooseListener, which
 * then calls addSelected or removeSelected.
 */
package com.arcsoft.snsalbum.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.snsalbum.R;
import com.arcsoft.snsalbum.engine.data.GetTagsInfo;

import java.util.HashMap;
import java.util.List;

public class TagChooseAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private List<GetTagsInfo> mList;
	/**
	 * Keys and values are both the tag id; the map works as a set.
	 */
	private HashMap<Integer, Integer> mChooseCache;
	private HashMap<Integer, Integer> mCurCache;
	private Context mContext;
	// scroll part
	private boolean mbScrolled = false;
	private boolean mbScrolling = false;

	public TagChooseAdapter(Context context) {
		mChooseCache = new HashMap<Integer, Integer>();
		mCurCache = new HashMap<Integer, Integer>();
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setScrolled(boolean bscrolled) {
		mbScrolled = bscrolled;
	}

	public void setScrolling(boolean bscrolling) {
		mbScrolling = bscrolling;
	}

	public void addSelected(Integer tagid) {
		mChooseCache.put(tagid, tagid);
		mCurCache.put(tagid, tagid);
	}

	public void removeSelected(Integer tagid) {
		mChooseCache.remove(tagid);
		mCurCache.remove(tagid);
	}

	/**
	 * Returns the live map rather than a copy, so later getView and select calls keep changing
	 * what the caller holds.
	 */
	public HashMap<Integer, Integer> getCurCache() {
		return mCurCache;
	}

	public void setDefaultCache() {
		mChooseCache.put(2, 2);
		mChooseCache.put(3, 3);
		mChooseCache.put(8, 8);
		mChooseCache.put(11, 11);
		mChooseCache.put(16, 16);
		mChooseCache.put(17, 17);
	}
	
	/**
	 * Parses each comma-separated part as an integer tag id, e.g. "2,5" marks tags 2 and 5; a part
	 * that is not an integer throws NumberFormatException.
	 */
	public void setInitCache(String initTags) {
		String[] tempList=initTags.split(",");
		for (String tag:tempList) {
			mChooseCache.put(Integer.parseInt(tag), Integer.parseInt(tag));
		}
	}

	// click part
	private ChooseListener mChooseListener;

	public void setChooseListener(ChooseListener l) {
		mChooseListener = l;
	}

	public interface ChooseListener {
		void onChoose(int tagid, boolean bRemove);
	}

	/**
	 * Empties the current list, which may be a list the caller still holds, then keeps the new
	 * list by reference; a null argument leaves the old, now empty, list in place.
	 */
	public void setTagList(List<GetTagsInfo> list) {
		if (mList != null)
			mList.clear();

		if (list != null) {
			mList = list;
		}
	}

	/**
	 * Adds into the list held from setTagList, so that caller's list grows as well.
	 */
	public void addTagList(List<GetTagsInfo> list) {
		if (list == null || list.size() == 0) {
			return;
		}

		for (GetTagsInfo info : list) {
			mList.add(info);
		}
	}

	public void clearTagsList() {
		if (mList != null) {
			mList.clear();
		}
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the tag record.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class viewHolder {
		TextView mTag;
		ImageView mMark;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder item = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.tag_choose_item, null);
			item = new viewHolder();
			item.mTag = (TextView) convertView.findViewById(R.id.tag_title);
			item.mMark = (ImageView) convertView.findViewById(R.id.tag_mask);
			convertView.setTag(item);
		} else {
			item = (viewHolder) convertView.getTag();
		}

		if (position < 0 || position >= mList.size()) {
			return convertView;
		}

		final GetTagsInfo info = mList.get(position);
		item.mTag.setText("#" + info.getName());
		// Binding a row brings mCurCache in line with mChooseCache for that tag.
		if (mChooseCache.containsKey(info.getIntTagsid())) {
			mCurCache.put(info.getIntTagsid(), info.getIntTagsid());

			item.mMark.setSelected(true);
		} else {
			mCurCache.remove(info.getIntTagsid());
			item.mMark.setSelected(false);
		}

		item.mMark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mChooseListener != null) {
					// The second argument is true when the tag is already chosen, telling the
					// listener to remove it rather than add it.
					mChooseListener.onChoose(info.getIntTagsid(), mChooseCache
							.containsKey(info.getIntTagsid()));
				}
			}
		});

		return convertView;
	}

	public int getLastTagid() {
		int size = 0;
		if (mList != null) {
			size = mList.size();
		}

		return size <= 0 ? 0 : mList.get(size - 1).getIntTagsid();
	}

	/**
	 * Returns 0 for positions past the end of the list or when there is no list.
	 */
	public int getTagID(int position) {
		return (mList != null && position < mList.size()) ? mList.get(position)
				.getIntTagsid() : 0;
	}

	public void clearCache() {
		mChooseCache.clear();
		mCurCache.clear();
	}
}
