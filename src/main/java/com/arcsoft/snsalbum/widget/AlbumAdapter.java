/*
 * Feeds a grid of albums: each FindWhipsInfo becomes an AlbumGridItemInfo holding its counts,
 * author and date, plus the cache keys for a cover thumbnail and an avatar. getView draws from an
 * LruCache of bitmaps, and when a bitmap is missing it asks PageLoadHelper to fetch it, unless
 * loading is paused or the grid is in scrolled mode. mLoadCache records keys with a request
 * outstanding so the same file is not requested twice. Load callbacks are posted to a Handler,
 * which caches the resized bitmap, drops the key, and may refresh the grid when the item lies in
 * the range last passed to syncCache. The caller drives syncCache and clearLoaderCache with the
 * visible range, to prefetch a few items past each edge and cancel loads outside that band.
 */
package com.arcsoft.snsalbum.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import com.arcsoft.snsalbum.engine.data.FindWhipsInfo;
import com.arcsoft.snsalbum.engine.data.PicFileInfo;
import com.arcsoft.snsalbum.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class AlbumAdapter extends BaseAdapter {
    /**
     * Items beyond each edge of the visible range that syncCache prefetches and clearLoaderCache
     * keeps loading; with visible range 10..20 (end exclusive) the kept band is 6..24, clamped to
     * the list size.
     */
    private static final int PREDECODING_NUM = 4;
    private OnAlbumGridItemListener mOnAlbumGridItemListener;
    private LayoutInflater mInflater = null;
    private List<AlbumGridItemInfo> mItemInfos = new ArrayList<AlbumGridItemInfo>();
    /**
     * Cover or avatar filename mapped to the album ID or user ID. A key is added before a request
     * starts and removed in the posted callback or by clearLoaderCache; while it is present no
     * second request for that file starts.
     */
    private ConcurrentHashMap<String, Integer> mLoadCache = new ConcurrentHashMap<String, Integer>();
    /**
     * Created without a Looper, so it is bound to the thread that constructs the adapter; load
     * results are posted here so cache writes and notifyDataSetChanged run on that thread.
     */
    private final Handler mLoadedHandler = new Handler();
    /**
     * True between pause() and resume(); no new loads start, and finished cover loads are not
     * cached.
     */
    private boolean mPause = false;
    PageLoadHelper mLoadHelper = null;
    private int mThumbnailSize;
    private SNSAlbumContext mSNSAlbumContext;
    Context mContext;
    private LruCache<String, Bitmap> mBmpCache;
    /**
     * Visible range last accepted by syncCache, end exclusive; -1 means unknown, and then every
     * finished cover load refreshes the grid.
     */
    private int mStartIndex = -1;
    private int mEndIndex = -1;
    /**
     * When set, getView shows placeholders without starting loads, though syncCache still loads;
     * mbScrolling instead lets cover loads finish but suppresses the refresh.
     */
    private boolean mbScrolled = false;
    private boolean mbScrolling = false;

    public static interface OnAlbumGridItemListener {
        boolean onShowAlbum(int albumID);
    }

    public static class AlbumGridItemInfo {
        String author;
        String filename;
        int albumID;
        int viewNum;
        int likeNum;
        int commentNum;
        String date;
        int mThumbSize = 0;
        String thumbnailUrl;
        int userID;
        String gender;
        String iconUrl;
        String iconFilename;

        /**
         * Cover key: if thumbnailUrl is non-empty it comes from the album ID and the URL's last
         * path segment; otherwise the first picture file supplies both the URL (appended to the
         * pre-URL) and the key. With neither, filename stays null and no cover is ever requested.
         */
        public AlbumGridItemInfo(FindWhipsInfo info, int thumbnailSize) {
            albumID = info.getIntShareid();
            author = info.getUserName();
            viewNum = info.getIntViewNum();
            likeNum = info.getIntLikeNum();
            commentNum = info.getIntCommentNum();
            userID = info.getIntUserid();
            gender = info.getSex();
            date = info.getDate();
            mThumbSize = thumbnailSize;
            thumbnailUrl = info.getThumburl();
            List<PicFileInfo> picFiles = info.getPicfiles();
            if (thumbnailUrl != null && thumbnailUrl.length() > 0) {
                int pos = thumbnailUrl.lastIndexOf("/");
                // With no slash lastIndexOf gives -1, so pos + 1 is 0 and the whole URL is used.
                filename = Common.getThumbnailFilename(this.albumID, thumbnailUrl.substring(
                        pos + 1, thumbnailUrl.length()));
            } else {
                if (picFiles != null && picFiles.size() > 0) {
                    thumbnailUrl = info.getPreurl() + picFiles.get(0).getU();
                    filename = Common.getThumbnailFilename(albumID, picFiles.get(0).getU());
                }
            }

            iconUrl = info.getIconurl();
            if (iconUrl != null && !"".equals(iconUrl)) {
                // Icon URLs containing either substring are named by the SNS avatar rule, all
                // others by the ordinary avatar rule.
                boolean isSnsAvatar = (iconUrl.contains("qlogo") || iconUrl.contains("sinaimg"));
                if (isSnsAvatar) {
                    iconFilename = Common.getSnsAvatarFilename(iconUrl);
                } else {
                    iconFilename = Common.getAvatarFilename(iconUrl);
                }
            }
        }
    }

    public class viewHolder {
        AlbumCoverView mCoverView;
        TextView mDate;
        TextView mViewNum;
        TextView mLikeNum;
        TextView mCommentNum;
        TextView mAuthorName;
        ImageView mAvatar;
        View mMask;
    }

    public AlbumAdapter(Context context, SNSAlbumContext snsAlbumContext, int thumbnailSize) {
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mThumbnailSize = thumbnailSize;
        mSNSAlbumContext = snsAlbumContext;
        mLoadHelper = new PageLoadHelper(mSNSAlbumContext);
        mContext = context;
        Common.setLanguage(mContext);
        // Capacity is in the units returned by sizeOf, kilobytes, so about 8 MB of pixel data;
        // eviction takes no further action on the removed bitmap.
        mBmpCache = new LruCache<String, Bitmap>(8192) {
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue,
                    Bitmap newValue) {
            }

            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Row bytes times height, in KB rounded down: a 100x100 ARGB_8888 bitmap is 400 *
                // 100 / 1024 = 39. Tiny bitmaps count as 1 so none is free.
                int size = value.getRowBytes() * value.getHeight() / 1024;
                if (size == 0) {
                    size = 1;
                }
                return size;
            }
        };
    }

    public void setScrolled(boolean bscrolled) {
        mbScrolled = bscrolled;
    }

    public void setScrolling(boolean bscrolling) {
        mbScrolling = bscrolling;
    }

    public void setOnAlbumGridItemListener(OnAlbumGridItemListener listener) {
        mOnAlbumGridItemListener = listener;
    }

    /**
     * Items whose album ID is already present are reused, keeping their cover key, URL, date and
     * avatar key, with only author, counts, user ID, gender and icon URL refreshed; others are
     * built anew. The new list replaces the old one in the incoming order, the caller's list is
     * cleared, and null empties the grid. notifyDataSetChanged is not called here.
     */
    public void setAlbumList(List<FindWhipsInfo> albums) {
        if (null == albums) {
            mItemInfos.clear();
        } else {
            AlbumGridItemInfo info = null;
            boolean find = false;
            FindWhipsInfo album = null;
            List<AlbumGridItemInfo> infos = new ArrayList<AlbumGridItemInfo>();
            for (int index = 0; index < albums.size(); index++) {
                album = albums.get(index);
                find = false;
                for (int i = 0; i < mItemInfos.size(); i++) {
                    info = mItemInfos.get(i);
                    if ((info != null) && (info.albumID == album.getIntShareid())) {
                        // Nulling the matched slot means each old item is reused at most once,
                        // even if the incoming list repeats an ID.
                        mItemInfos.set(i, null);
                        info.author = album.getUserName();
                        info.viewNum = album.getIntViewNum();
                        info.commentNum = album.getIntCommentNum();
                        info.likeNum = album.getIntLikeNum();
                        info.userID = album.getIntUserid();
                        info.gender = album.getSex();
                        info.iconUrl = album.getIconurl();
                        find = true;
                        break;
                    }
                }
                if (!find) {
                    info = new AlbumGridItemInfo(album, mThumbnailSize);
                }
                infos.add(info);
            }
            mItemInfos = infos;
            albums.clear();
        }
    }

    /**
     * Appends new items without checking for IDs already present, then clears the caller's list;
     * no refresh is triggered.
     */
    public void addAlbumList(List<FindWhipsInfo> albums) {
        if (null != albums) {
            for (int index = 0; index < albums.size(); index++) {
                FindWhipsInfo album = albums.get(index);
                AlbumGridItemInfo info = new AlbumGridItemInfo(album, mThumbnailSize);
                mItemInfos.add(info);
            }
            albums.clear();
        }
    }

    /**
     * Album ID of the last item, or 0 when the list is empty.
     */
    public int getLastAlbumID() {
        int lastID = 0;
        if (mItemInfos != null) {
            int size = mItemInfos.size();
            if (size > 0) {
                lastID = mItemInfos.get(size - 1).albumID;
            }
        }

        return lastID;
    }

    /**
     * Drops every cached bitmap and resets the range, so the next syncCache cannot match the old
     * range and always reloads. Requests in flight are not cancelled; their cover callbacks skip
     * caching but still release their keys.
     */
    public void pause() {
        mPause = true;
        clearCache();
        mStartIndex = -1;
        mEndIndex = -1;
    }

    public void resume() {
        Common.setLanguage(mContext);
        mPause = false;
    }

    private void clearCache() {
        if (mBmpCache == null) {
            return;
        }

        mBmpCache.evictAll();
    }

    /**
     * Forgets every in-flight key and cancels all helper requests, so any later getView or
     * syncCache may request them again.
     */
    public void clearLoaderCache() {
        mLoadCache.clear();
        mLoadHelper.cancelAll();
    }

    /**
     * Cancels and forgets in-flight loads whose key belongs to no item in the visible range
     * widened by PREDECODING_NUM on each side; the range is clamped the same way as in syncCache.
     */
    public void clearLoaderCache(int first, int last) {
        if (mItemInfos == null) {
            return;
        }

        // Remove resources outside the visible area from mLoadCache
        if (first < 0) {
            first = 0;
        }
        int listSize = mItemInfos.size();
        if (last > listSize) {
            last = listSize;
        }

        int cacheStartIdx = first - PREDECODING_NUM;
        int cacheEndIdx = last + PREDECODING_NUM;

        if (cacheStartIdx < 0) {
            cacheStartIdx = 0;
        }
        if (cacheEndIdx > listSize) {
            cacheEndIdx = listSize;
        }
        AlbumGridItemInfo targetInfo = null;
        boolean bFind = false;
        // The ConcurrentHashMap key view allows removal while it is being iterated.
        for (String filename : mLoadCache.keySet()) {
            bFind = false;
            for (int index = cacheStartIdx; index < cacheEndIdx; index++) {
                targetInfo = mItemInfos.get(index);
                if (filename.equals(targetInfo.iconFilename)
                        || filename.equals(targetInfo.filename)) {
                    bFind = true;
                    break;
                }
            }
            if (!bFind) {
                mLoadHelper.cancel(filename);
                mLoadCache.remove(filename);
            }
        }
    }

    public int getCount() {
        return mItemInfos != null ? mItemInfos.size() : 0;
    }

    public Object getItem(int position) {
        return mItemInfos.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        viewHolder item;
        if (view == null) {
            view = mInflater.inflate(R.layout.mine_album_grid_item, null);
            item = new viewHolder();
            item.mCoverView = (AlbumCoverView)view.findViewById(R.id.album_thumbnail);
            item.mDate = (TextView)view.findViewById(R.id.create_date);
            item.mViewNum = (TextView)view.findViewById(R.id.album_view_num);
            item.mLikeNum = (TextView)view.findViewById(R.id.album_like_num);
            item.mCommentNum = (TextView)view.findViewById(R.id.album_comment_num);
            item.mAuthorName = (TextView)view.findViewById(R.id.author_name);
            item.mAvatar = (ImageView)view.findViewById(R.id.stream_user_icon);
            // set font
            Typeface face = Common.getAppTypeface(mContext, "TARZA_WIDE");
            item.mDate.setTypeface(face);
            item.mViewNum.setTypeface(face);
            item.mLikeNum.setTypeface(face);
            item.mCommentNum.setTypeface(face);

            face = Common.getAppTypeface(mContext, "TARZANAR_BOLD");
            item.mAuthorName.setTypeface(face);

            view.setTag(item);
        } else {
            item = (viewHolder)view.getTag();
        }

        // Out-of-range positions return the view untouched, so a recycled view keeps its old
        // contents.
        if (position < 0 || position >= mItemInfos.size()) {
            return view;
        }

        AlbumGridItemInfo info = mItemInfos.get(position);
        if (null == info) {
            return view;
        }
        Bitmap coverBmp = null;
        // An empty or null key skips the cache lookup and falls through to the placeholder.
        if ((info.filename != null) && ("".equals(info.filename) == false)) {
            coverBmp = mBmpCache.get(info.filename);
        }

        if (coverBmp != null) {
            item.mCoverView.setImageBitmap(coverBmp);
        } else {
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.stream_logo);
            item.mCoverView.setImageDrawable(drawable);
            // A cover load starts only when not paused, not in scrolled mode and no request for
            // this key is outstanding.
            if (!mPause && !mbScrolled && (info.filename != null)
                    && !mLoadCache.containsKey(info.filename)) {
                loadAlbumCover(position, info);
            }

        }

        Bitmap avatarBmp = null;
        if ((info.iconFilename != null) && ("".equals(info.iconFilename) == false)) {
            avatarBmp = mBmpCache.get(info.iconFilename);
        }

        if (avatarBmp != null) {
            item.mAvatar.setImageBitmap(avatarBmp);
        } else {
            // Placeholder avatar: "F" in any case gives the female image, anything else, null
            // included, the male one.
            if ((info.gender != null) && (info.gender.equalsIgnoreCase("F"))) {
                item.mAvatar.setImageResource(R.drawable.avatar_female);
            } else {
                item.mAvatar.setImageResource(R.drawable.avatar_male);
            }
            if (!mPause && !mbScrolled && (info.iconFilename != null)
                    && (!mLoadCache.containsKey(info.iconFilename))) {
                loadAvatar(info);
            }
        }

        // Counts above 999 are shown in thousands, truncated and capped at 99: 1500 shows "1K",
        // 250000 shows "99K". Likes and views follow the same rule.
        if (info.commentNum > 999) {    
            int temp = info.commentNum / 1000;
            if (temp > 99) {
                temp = 99;
            }
            item.mCommentNum.setText(Integer.toString(temp) + "K");
        } else {
            item.mCommentNum.setText(Integer.toString(info.commentNum));
        }

        if (info.likeNum > 999) {   
            int temp = info.likeNum / 1000;
            if (temp > 99) {
                temp = 99;
            }
            item.mLikeNum.setText(Integer.toString(temp) + "K");
        } else {
            item.mLikeNum.setText(Integer.toString(info.likeNum));
        }

        if (info.viewNum > 999) {   
            int temp = info.viewNum / 1000;
            if (temp > 99) {
                temp = 99;
            }
            item.mViewNum.setText(Integer.toString(temp) + "K");
        } else {
            item.mViewNum.setText(Integer.toString(info.viewNum));
        }

        item.mAuthorName.setText(info.author);
        // Date is shown as a span relative to now, formatted by Common.getTimeSpan.
        CharSequence timeSpan = Common.getTimeSpan(mContext, info.date, true, true);
        item.mDate.setText(timeSpan);

        return view;
    }

    /**
     * Requests the cover at mThumbnailSize. The posted callback caches the resized bitmap only if
     * not paused and the bitmap is usable, and removes the key in every case, so a failed load can
     * be retried by a later getView or syncCache.
     */
    private void loadAlbumCover(final int index, final AlbumGridItemInfo info) {
        if (mPause) {
            return;
        }
        if ((info == null) || (info.filename == null)) {
            return;
        }
        mLoadCache.put(info.filename, info.albumID);
        mLoadHelper.getPage(info.filename, info.thumbnailUrl, mThumbnailSize, false,
                new PageLoadHelper.OnLoadedListener() {
                    public void onLoaded(int result, final Bitmap bitmap, boolean clear) {
                        mLoadedHandler.post(new Runnable() {
                            public void run() {
                                if (!AlbumAdapter.this.mPause && (bitmap != null)
                                        && !bitmap.isRecycled()) {
                                    Bitmap resizedBitmap = mLoadHelper.resizeBitmap(bitmap,
                                            mThumbnailSize);
                                    AlbumAdapter.this.mBmpCache.put(info.filename,
                                            resizedBitmap);
                                    if (!mbScrolling) {
                                        // Refresh happens only when not scrolling and the index is
                                        // within the last range, compared inclusively at both
                                        // ends, or when no range is known.
                                        if ((mStartIndex == -1) || (mEndIndex == -1)
                                                || (index >= mStartIndex
                                                        && index <= mEndIndex)) {
                                            notifyDataSetChanged();
                                        }
                                    }
                                }
                                AlbumAdapter.this.mLoadCache.remove(info.filename);
                            }
                        });
                    }
                });
    }

    /**
     * Avatars are resized to 64x64 RGB_565 and cached even while paused; no refresh follows, so a
     * loaded avatar appears on the next getView for that item.
     */
    private void loadAvatar(final AlbumGridItemInfo info) {
        if (mPause) {
            return;
        }
        if ((info == null) || (info.iconFilename == null)
                || ("".equals(info.iconFilename) == true)) {
            return;
        }

        mLoadCache.put(info.iconFilename, info.userID);
        mLoadHelper.loadBitmap(info.iconFilename, info.iconUrl,
                new PageLoadHelper.OnLoadedListener() {
                    public void onLoaded(int result, final Bitmap bitmap, boolean clear) {
                        mLoadedHandler.post(new Runnable() {
                            public void run() {
                                if ((bitmap != null) && !bitmap.isRecycled()) {
                                    Bitmap resizedBitmap = BitmapUtils.getResizeBitmap(bitmap, 64,
                                            64, Bitmap.Config.RGB_565);
                                    AlbumAdapter.this.mBmpCache.put(info.iconFilename, resizedBitmap);
                                }
                                AlbumAdapter.this.mLoadCache.remove(info.iconFilename);
                            }
                        });
                    }
                });
    }

    /**
     * Linear search returning the first item with this ID, skipping null slots, or -1 when absent.
     */
    public int getItemPosition(int albumID) {
        int count = mItemInfos.size();
        AlbumGridItemInfo info = null;
        for (int index = 0; index < count; index++) {
            info = mItemInfos.get(index);
            if (info != null) {
                if (info.albumID == albumID) {
                    return index;
                }
            }
        }
        return -1;
    }

    /**
     * Removes only the first matching item and does not refresh the grid.
     */
    public void deleteAlbum(int albumID) {
        if (null == mItemInfos) {
            return;
        }
        int count = mItemInfos.size();
        AlbumGridItemInfo info = null;
        for (int index = 0; index < count; index++) {
            info = mItemInfos.get(index);
            if (info != null) {
                if (info.albumID == albumID) {
                    mItemInfos.remove(index);
                    return;
                }
            }
        }
    }

    /**
     * pos must be a valid index, or get throws. The listener's return value is ignored; the result
     * is true whenever a listener is set.
     */
    public boolean showAlbum(int pos) {
        if (mItemInfos == null) {
            return false;
        }
        AlbumGridItemInfo info = mItemInfos.get(pos);
        if (info == null)
            return false;
        int albumID = info.albumID;

        boolean bShown = false;
        if (mOnAlbumGridItemListener != null) {
            mOnAlbumGridItemListener.onShowAlbum(albumID);
            bShown = true;
        }
        return bShown;
    }

    public void syncCache(int first, int last) {
        if (mItemInfos == null)
            return;

        if (first < 0) {
            first = 0;
        }

        int listSize = mItemInfos.size();
        if (last > listSize) {
            last = listSize;
        }
        
        // Repeating the same clamped range does nothing, so frequent scroll callbacks do not
        // rescan.
        if (mStartIndex == first && mEndIndex == last) {
            return;
        }
        
        this.mStartIndex = first;
        this.mEndIndex = last;
        
        int cacheStartIdx = (mStartIndex - PREDECODING_NUM);
        int cacheEndIdx = (mEndIndex + PREDECODING_NUM);

        if (cacheStartIdx < 0) {
            cacheStartIdx = 0;
        }

        if (cacheEndIdx > listSize) {
            cacheEndIdx = listSize;
        }

        // Visible items load first in order, then the band grows outward alternating after and
        // before. With first=10, last=20 and 22 items: 10..19, then 20, 9, 21, 8, 7, 6; 22 and 23
        // are past the list end.
        for (int i = first; i < last; i++) {
            loadOne(i);
        }
        int loadIndex;
        for (int step = 1; step <= PREDECODING_NUM; step++) {
            // mEndIndex is exclusive, so the first prefetch after the range is mEndIndex itself.
            loadIndex = mEndIndex - 1 + step;
            if (loadIndex < cacheEndIdx) {
                loadOne(loadIndex);
            }

            loadIndex = mStartIndex - step;
            if (loadIndex >= cacheStartIdx) {
                loadOne(loadIndex);
            }
        }
    }

    /**
     * Starts cover and avatar loads for one item unless already cached or in flight;
     * loadAlbumCover and loadAvatar still check mPause.
     */
    private void loadOne(int index) {
        AlbumGridItemInfo targetInfo = null;
        Bitmap bmp = null;

        targetInfo = mItemInfos.get(index);
        if (targetInfo == null) {
            return;
        }

        // album cover
        if ((targetInfo.filename != null) && ("".equals(targetInfo.filename) == false)) {
            bmp = mBmpCache.get(targetInfo.filename);
            if (bmp == null && !mLoadCache.containsKey(targetInfo.filename)) {
                loadAlbumCover(index, targetInfo);
            }
        }

        // album list item avatar
        if ((targetInfo.iconFilename != null) && ("".equals(targetInfo.iconFilename) == false)) {
            bmp = mBmpCache.get(targetInfo.iconFilename);
            if (bmp == null && !mLoadCache.containsKey(targetInfo.iconFilename)) {
                loadAvatar(targetInfo);
            }
        }
    }
}
