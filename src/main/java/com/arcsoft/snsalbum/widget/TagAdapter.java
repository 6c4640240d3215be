/*
 * Backs a tag grid in which each cell shows a cover thumbnail, with a hot mark in the first cell
 * and a "#title" caption in every other cell. Tag records are turned into TagGridItemInfo entries,
 * and covers are fetched through PageLoadHelper. Finished fetches are posted back to the thread
 * that built the adapter, resized and stored in an LRU memory cache keyed by tag id. mLoadCache
 * records requests still in flight so that getView, syncCoverCache and loadOne never ask twice for
 * the same tag. The caller passes the visible range to syncCoverCache to preload around it, and to
 * clearLoaderCache to cancel requests outside it; pause, resume and the scroll flags decide when
 * loading and refreshes happen.
 */
package com.arcsoft.snsalbum.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.snsalbum.R;
import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.engine.data.GetTagsInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class TagAdapter extends BaseAdapter {
	/**
	 * Capacity in kilobytes, because sizeOf below measures in KB: 2*1024*1024/256 = 8192 KB, or 8
	 * MB of bitmaps.
	 */
	private static final int MEM_CACHE_SIZE = 2 * 1024 * 1024 / 256;
	/**
	 * Number of items preloaded beyond each edge of the visible range.
	 */
	private static final int PREDECODING_NUM = 4;
	private LayoutInflater mInflater = null;
	private List<TagGridItemInfo> mItemInfos = new ArrayList<TagGridItemInfo>();
	/**
	 * Maps a tag id to the thumbnail filename of a request still in flight; entries are added
	 * before a request starts and removed when its callback runs or the request is cancelled.
	 */
	private ConcurrentHashMap<Integer, String> mLoadCache = new ConcurrentHashMap<Integer, String>();
	private final Handler mLoadedHandler = new Handler();
	private boolean mPause = false;
	private SNSAlbumContext mSNSAlbumContext;
	PageLoadHelper mLoadHelper = null;
	// predecoding part
	private int mStartIndex = -1;
	private int mEndIndex = -1;

	private int mThumbnailSize;

	private LruCache<String, Bitmap> mBmpCache;

	Context mContext;

	public static class TagGridItemInfo {
		int tagID;
		String filename;
		String title;
		String thumbnailUrl;
		String shareID;

		@SuppressLint({ "NewApi", "NewApi" })
		public TagGridItemInfo(GetTagsInfo info, int thumbnailSize) {
			tagID = info.getIntTagsid();
			title = info.getName();
			thumbnailUrl = info.getThumburl();
			shareID = info.getShareid();

			if (thumbnailUrl != null && thumbnailUrl.length() > 0) {
				// Splits the URL into its last path segment (the file part) and the segment before
				// it, e.g. "x/abc/c.jpg" gives "c.jpg" and "abc"; a non-empty shareID takes the
				// place of "abc".
				int pos = thumbnailUrl.lastIndexOf("/");
				String temp = thumbnailUrl.substring(0, pos);
				int tempPos = temp.lastIndexOf("/");

				if (shareID != null && shareID.length() > 0)
					filename = Common.getTagThumbnailFilename(shareID,
							Integer.toString(tagID),
							thumbnailUrl.substring(pos + 1, thumbnailUrl.length()));
				else
					filename = Common.getTagThumbnailFilename(
							temp.substring(tempPos + 1, temp.length()),
							Integer.toString(tagID),
							thumbnailUrl.substring(pos + 1, thumbnailUrl.length()));
			} else
				filename = Common.getTagThumbnailFilename(Integer.toString(tagID),
						Integer.toString(tagID), title);

		}
	}

	// scroll part
	private boolean mbScrolled = false;
	private boolean mScrolling = false;

	public void setScrolled(boolean bscrolled) {
		mbScrolled = bscrolled;
	}

	public void setScrolling(boolean bscrolling) {
		mScrolling = bscrolling;
	}

	// click part
	private OnTagGridItemListener mOnTagGridItemListener;

	public void setOnTagGridItemListener(OnTagGridItemListener l) {
		mOnTagGridItemListener = l;
	}

	public interface OnTagGridItemListener {
		void onShowTag(int channelId, String name);
	}

	public TagAdapter(Context context, SNSAlbumContext snsalbumcontext, int thumbnailsize) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mThumbnailSize = thumbnailsize;
		mSNSAlbumContext = snsalbumcontext;
		mLoadHelper = new PageLoadHelper(mSNSAlbumContext);

		mContext = context;

		mBmpCache = new LruCache<String, Bitmap>(MEM_CACHE_SIZE) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The cache size will be measured in kilobytes rather than
				// number of items.
				int bitmapSize = bitmap.getRowBytes() * bitmap.getHeight() / 1024;
				// Clamps to 1 so that bitmaps smaller than 1 KB still count against the capacity.
				return bitmapSize == 0 ? 1 : bitmapSize;
			}

			@Override
			protected void entryRemoved(boolean evicted, String key, Bitmap oldValue,
					Bitmap newValue) {
			}
		};
	}

	/**
	 * Copies the records into a new list, replacing the old one, then empties the caller's list; a
	 * null argument only clears the current items.
	 */
	public void setTagList(List<GetTagsInfo> albums) {
		if (albums == null) {
			mItemInfos.clear();
		} else {
			List<TagGridItemInfo> infos = new ArrayList<TagGridItemInfo>();
			for (int i = 0; i < albums.size(); i++) {
				GetTagsInfo album = albums.get(i);

				TagGridItemInfo info = new TagGridItemInfo(album, mThumbnailSize);

				infos.add(info);
			}

			mItemInfos = infos;
			albums.clear();
		}

	}

	/**
	 * Appends to the current items and, like setTagList, empties the caller's list afterwards.
	 */
	public void addTagList(List<GetTagsInfo> albums) {
		if (albums != null) {
			for (int i = 0; i < albums.size(); i++) {
				GetTagsInfo album = albums.get(i);

				TagGridItemInfo info = new TagGridItemInfo(album, mThumbnailSize);

				mItemInfos.add(info);
			}
			albums.clear();
		}
	}

	/**
	 * Returns the tag id of the last item, or 0 when there are no items.
	 */
	public int getLastTagID() {
		if (mItemInfos == null)
			return 0;

		int size = mItemInfos.size();

		if (size <= 0)
			return 0;
		else
			return mItemInfos.get(size - 1).tagID;
	}

	/**
	 * Evicts the memory cache and resets the window, so the next syncCoverCache call runs in full
	 * even for the same range.
	 */
	public void pause() {
		mPause = true;
		clearCache();
		mStartIndex = -1;
		mEndIndex = -1;
	}

	public void resume() {
		mPause = false;
	}

	private void clearCache() {
		if (mBmpCache != null) {
			mBmpCache.evictAll();
		}
	}

	/**
	 * Forgets every in-flight request and cancels all of them in the loader.
	 */
	public void clearLoaderCache() {
		mLoadCache.clear();
		mLoadHelper.cancelAll();
	}

	/**
	 * Keeps the requests whose tags fall inside [first-4, last+4), clamped to the list, and
	 * cancels the rest; the key-set iterator of ConcurrentHashMap tolerates the removals made
	 * during the loop.
	 */
	public void clearLoaderCache(int first, int last) {
		if (mItemInfos != null) {
			first = first < 0 ? 0 : first;
			last = last > mItemInfos.size() ? mItemInfos.size() : last;

			int cacheStartIdx = first - PREDECODING_NUM;
			int cacheEndIdx = last + PREDECODING_NUM;

			cacheStartIdx = cacheStartIdx < 0 ? 0 : cacheStartIdx;
			cacheEndIdx = cacheEndIdx > mItemInfos.size() ? mItemInfos.size()
					: cacheEndIdx;

			for (Integer id : mLoadCache.keySet()) {
				boolean bFind = false;
				for (int i = cacheStartIdx; i < cacheEndIdx; i++) {
					TagGridItemInfo info = mItemInfos.get(i);
					if (info.tagID == id) {
						bFind = true;
						break;
					}
				}

				if (!bFind) {
					String filename = mLoadCache.get(id);
					if (filename != null) {
						mLoadHelper.cancel(filename);
					}
					mLoadCache.remove(id);
				}
			}
		}
	}

	@Override
	public int getCount() {
		return mItemInfos != null ? mItemInfos.size() : 1;
	}

	@Override
	public Object getItem(int position) {
		return mItemInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class viewHolder {
		AlbumCoverView mCoverView;
		TextView mTitle;
		ImageView mHotMask;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder item = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.tags_item, null);
			item = new viewHolder();
			item.mCoverView = (AlbumCoverView) convertView
					.findViewById(R.id.tag_thumbnail);
			item.mHotMask = (ImageView) convertView.findViewById(R.id.hot_mark);
			item.mTitle = (TextView) convertView.findViewById(R.id.tag_title);
			convertView.setTag(item);
		} else {
			item = (viewHolder) convertView.getTag();
		}

		if (position < 0 || position >= mItemInfos.size()) {
			return convertView;
		}

		final TagGridItemInfo info = mItemInfos.get(position);

		if (info == null)
			return convertView;

		// Cover bitmaps are cached under the tag id as a string.
		Bitmap bmp = mBmpCache.get(String.valueOf(info.tagID));
		if (bmp != null) {
			item.mCoverView.setImageBitmap(bmp);
		} else {
			// Shows a placeholder until the cover arrives; no load starts while paused or after
			// setScrolled(true), so covers are then only fetched through syncCoverCache.
			item.mCoverView.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.stream_logo));
			if (!mPause && !mbScrolled) {
				if (!mLoadCache.containsKey(info.tagID))
					loadAlbumCover(position, info);
			}
		}

		item.mTitle.setVisibility(View.VISIBLE);
		if (position == 0) {
			item.mHotMask.setVisibility(View.VISIBLE);
			item.mTitle.setVisibility(View.GONE);
		} else {
			item.mHotMask.setVisibility(View.GONE);
			item.mTitle.setText("#" + info.title);
		}

		return convertView;
	}

	/**
	 * Records the request before starting it, so calls made before the callback do not issue a
	 * duplicate.
	 */
	private void loadAlbumCover(final int index, final TagGridItemInfo info) {
		if (mPause || info == null || info.filename == null) {
			return;
		}

		mLoadCache.put(info.tagID, info.filename);

		mLoadHelper.getPage(info.filename, info.thumbnailUrl, mThumbnailSize, false,
				new PageLoadHelper.OnLoadedListener() {
					@Override
					public void onLoaded(int result, final Bitmap bitmap,
							boolean clear) {
						// The result is handled on the Handler's thread, which is the thread that
						// constructed the adapter, so the cache and the notifyDataSetChanged call
						// stay on that thread.
						mLoadedHandler.post(new Runnable() {
							public void run() {
								if (!mPause && (bitmap != null)
										&& !bitmap.isRecycled()) {
									Bitmap resizeBmp = mLoadHelper.resizeBitmap(
											bitmap, mThumbnailSize);
									mBmpCache.put(String.valueOf(info.tagID),
											resizeBmp);
									// Refreshes only when not scrolling and the item lies inside
									// the window, or no window is set; otherwise the cover appears
									// on the next redraw.
									if (!mScrolling) {
										if (mStartIndex == -1
												|| mEndIndex == -1
												|| (index >= mStartIndex && index <= mEndIndex)) {
											notifyDataSetChanged();
										}
									}
								}
								// Runs even when the bitmap is discarded, so a later view or sync
								// can request the cover again.
								mLoadCache.remove(info.tagID);
							}
						});
					}
				});
	}

	/**
	 *
	 * @param first
	 *            : first visible position.
	 * @param last
	 *            : last +1 visible position!
	 */
	public void syncCoverCache(int first, int last) {
		if (mItemInfos != null) {
			first = first < 0 ? 0 : first;
			last = last > mItemInfos.size() ? mItemInfos.size() : last;

			// An unchanged range does nothing, which avoids repeated work on each scroll callback.
			if ((mStartIndex == first) && (mEndIndex == last)) {
				return;
			}

			mStartIndex = first;
			mEndIndex = last;

			int cacheStartIdx = mStartIndex - PREDECODING_NUM;
			int cacheEndIdx = mEndIndex + PREDECODING_NUM;

			cacheStartIdx = cacheStartIdx < 0 ? 0 : cacheStartIdx;
			cacheEndIdx = cacheEndIdx > mItemInfos.size() ? mItemInfos.size()
					: cacheEndIdx;

			// first load the visible area.
			for (int i = first; i < last; i++) {
				loadOne(i);
			}

			// second load pre-cache page.
			for (int i = 1; i <= PREDECODING_NUM; i++) {
				int nextIndex = mEndIndex - 1 + i;
				int preIndex = mStartIndex - i;
				if (nextIndex < cacheEndIdx) {
					loadOne(nextIndex);
				}
				if (preIndex >= cacheStartIdx) {
					loadOne(preIndex);
				}
			}
		}

	}

	/**
	 * Starts a load only when the cover is neither cached nor in flight; index must be within the
	 * list.
	 */
	private void loadOne(int index) {
		final TagGridItemInfo info = mItemInfos.get(index);

		if (info == null)
			return;

		Bitmap bmp = mBmpCache.get(String.valueOf(info.tagID));
		if (bmp == null) {
			if (!mLoadCache.containsKey(info.tagID)) {
				loadAlbumCover(index, info);
			}
		}
	}

	/**
	 * Linear search that returns the list index of the tag, or -1 when it is absent.
	 */
	public int getItemPosition(int tagID) {
		int count = mItemInfos.size();

		TagGridItemInfo info = null;
		for (int i = 0; i < count; i++) {
			info = mItemInfos.get(i);
			if (info != null && info.tagID == tagID)
				return i;
		}

		return -1;
	}

	/**
	 * pos must be a valid index; returns true only when a listener was notified with the tag id
	 * and title.
	 */
	public boolean showTag(int pos) {
		if (mItemInfos == null)
			return false;

		boolean bHit = false;
		TagGridItemInfo info = mItemInfos.get(pos);

		if (info != null) {
			int tagID = info.tagID;
			String name = info.title;
			if (mOnTagGridItemListener != null) {
				mOnTagGridItemListener.onShowTag(tagID, name);
				bHit = true;
			}
		}

		return bHit;
	}
}
