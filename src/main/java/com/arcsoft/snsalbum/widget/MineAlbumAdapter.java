/*
 * Backs a grid of one user's albums, where each item is a cover image, view/like/comment counts,
 * author name and avatar, and upload status. setMineAlbumList merges fresh server data with the
 * current items, keeping locally created entries that are still uploading. getView binds the item
 * views and starts cover loads through PageLoadHelper. Finished loads are posted to mLoadedHandler
 * and stored in an LRU bitmap cache keyed by the album ID as a string. syncCoverCache and
 * clearLoaderCache start and cancel loads around the visible range, and the upload-status setters
 * change items in place and refresh the grid unless it is scrolling.
 */
package com.arcsoft.snsalbum.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.arcsoft.snsalbum.R;
import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.engine.Utils;
import com.arcsoft.snsalbum.engine.data.FindWhipsInfo;
import com.arcsoft.snsalbum.engine.data.PicFileInfo;
import com.arcsoft.snsalbum.engine.data.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class MineAlbumAdapter extends BaseAdapter {
    /**
     * Holds the child views of one grid cell, stored as the cell's tag so findViewById runs only
     * when a cell is first inflated.
     */
    public class viewHolder {
        MineAlbumGridItem mItem;
        AlbumCoverView mCoverView;
        TextView mDate;
        TextView mViewNum;
        TextView mLikeNum;
        TextView mCommentNum;
        TextView mAuthorName;
        ImageView mAvatar;
        TextView mUploadPercent;
        TextView mUploadFailed;
        TextView mUploadBtn;
        View mMask;
        ProgressBar mProgressBar;
    }
    
    /**
     * Callbacks to the host. showAlbum calls onShowAlbum, the upload button calls onUploadAlbum,
     * and deleteAlbumByPos calls OnShowDeleteDlg.
     */
    public interface OnAlbumGridItemListener {
        public void onShowAlbum(int albumID);
        public void onUploadAlbum(int albumID);
        public void OnShowDeleteDlg(int albumID, boolean bUploading, boolean bDel);
        public void OnShowCancelDlg(int albumID);
    }
    
    private OnAlbumGridItemListener mOnAlbumGridItemListener;
    
    private LayoutInflater mInflater = null;
    private List<MineAlbumGridItemInfo> mItemInfos;
    private int mThumbnailSize;
    /**
     * sizeOf reports kilobytes, so this is a budget of 8192 KB of cover bitmaps in total.
     */
    private static final int MEM_CACHE_SIZE = 8192;
    private LruCache<String, Bitmap> mBmpCache;
   
    /**
     * Album IDs with a cover load in flight, mapped to the local filename given to the loader so
     * that a load can be cancelled by that name; a ConcurrentHashMap allows the removals made
     * while iterating its key set in clearLoaderCache.
     */
    private ConcurrentHashMap<Integer, String> mLoadCache;
    /**
     * A Handler created with no Looper argument binds to the thread that builds the adapter, so
     * every load callback touches bitmaps and calls notifyDataSetChanged on that thread.
     */
    private final Handler mLoadedHandler = new Handler();
    /**
     * While true, no new cover loads start, and bitmaps that arrive are dropped (the avatar is
     * also recycled).
     */
    private boolean mPause = false;
    PageLoadHelper mLoadHelper = null;
    /**
     * Number of positions beyond each edge of the visible range whose covers are prefetched and
     * kept loading.
     */
    private static final int PREDECODING_NUM = 4;
    /**
     * mStartIndex and mEndIndex hold the range last passed to syncCoverCache; -1 means unknown,
     * and then any finished cover load triggers a refresh.
     */
    private int mStartIndex = -1;
    private int mEndIndex = -1;
    /**
     * When true, getView shows the placeholder for remote covers without starting a load, leaving
     * loading to syncCoverCache.
     */
    private boolean mbScrolled = false;
    /**
     * When true, every notifyDataSetChanged in this adapter is skipped, so data changes made
     * during a scroll appear at the next refresh.
     */
    private boolean mScrolling = false;
    Context mContext = null;
    private String avatarUrl = null;
    /**
     * A single avatar bitmap shared by every cell; setMineAlbumList replaces it and recycles the
     * old one.
     */
    private Bitmap mAvatarBmp = null;
    private SNSAlbumContext mSNSAlbumContext = null;
    
    public MineAlbumAdapter(Context context, SNSAlbumContext snsAlbumContext, int thumbnailSize) {
        mItemInfos = new ArrayList<MineAlbumGridItemInfo>();
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLoadCache = new ConcurrentHashMap<Integer, String>();
        mThumbnailSize = thumbnailSize; 
        mSNSAlbumContext = snsAlbumContext;
        mLoadHelper = new PageLoadHelper(mSNSAlbumContext);
        mContext = context;
        Common.setLanguage(mContext);
        mBmpCache = new LruCache<String, Bitmap>(MEM_CACHE_SIZE) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Row bytes times height is the pixel memory in bytes, divided to get KB; a
                // 200x200 ARGB_8888 bitmap gives 800*200/1024 = 156.
                int size =  value.getRowBytes() * value.getHeight() / 1024;
                // Very small bitmaps would round down to 0 KB, so each entry counts at least 1 to
                // keep the LRU bounded by entry count as well.
                if (size == 0)  size = 1;
                return size;
            }

            // Evicted or replaced bitmaps are only dropped from the cache here, not recycled.
            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {}  
        };    
    }
    
    public void setScrolled(boolean bscrolled) {
        mbScrolled = bscrolled;
    }
    
    public void setScrolling(boolean bscrolling) {
    	mScrolling = bscrolling;
    }
    
    public void setOnAlbumGridItemListener(OnAlbumGridItemListener l) {
        mOnAlbumGridItemListener = l;
    }
    
    /**
     * Rebuilds mItemInfos in three stages: the leading run of local albums, reusing existing items
     * with the same ID; then, for the signed-in user only, existing items carried over up to the
     * first one that also appears in the new list; then every album from the first non-local one
     * onward as a new item. Example: current items [C(20, uploading), A(10)] and new albums
     * [remote 5, remote 6] give [C, A, 5, 6]. A null list clears all items.
     */
    public void setMineAlbumList(int userID,List<FindWhipsInfo> albums) {
        if (albums != null)  { 
        	int i;
        	for(i = 0; i < albums.size(); i++) {
        		FindWhipsInfo simpleInfo = albums.get(i);
            	if( simpleInfo != null ) {
            		avatarUrl = simpleInfo.getIconurl();
        			if( avatarUrl != null ) {
        				String avatarFileName;
        				boolean bSnsAvatar = false;
                		// Icon URLs containing either substring get the SNS avatar filename
                		// scheme; all others get the plain avatar filename.
                		if(avatarUrl.contains("qlogo") || avatarUrl.contains("sinaimg")) {
                			bSnsAvatar = true;
                		}
                		if( bSnsAvatar ) {
                			avatarFileName = Common.getSnsAvatarFilename(avatarUrl);
                		} else {
                			avatarFileName = Common.getAvatarFilename(avatarUrl);
                		}
        				mLoadHelper.getPage(avatarFileName, avatarUrl, 128, false, new PageLoadHelper.OnLoadedListener() {

        					@Override
        					public void onLoaded(final int result, final Bitmap bitmap, final boolean clear) {
        						mLoadedHandler.post(new Runnable() {
        							@Override
        							public void run() {
        								// Paused by the time the load finished: the new bitmap is
        								// recycled at once so nothing keeps it.
        								if( mPause ) {
        									if(bitmap != null)bitmap.recycle();
        									return;
        								}
        								if( bitmap != null) {
        									// The previous avatar is recycled before it is
        									// replaced; getView checks isRecycled and falls back
        									// to the default avatar drawable.
        									if(mAvatarBmp != null && !mAvatarBmp.isRecycled()) {
        										mAvatarBmp.recycle();
        										mAvatarBmp = null;
        									}
        									mAvatarBmp = bitmap;
        									if( !mScrolling )notifyDataSetChanged();
        								}
        							}
        						});
        					}});
        				// Only the first album with a non-null icon URL supplies the avatar, so
        				// one load is started per call.
        				break;//find the first avatar Url
        			}
            	}
        	}
        	
        	List<MineAlbumGridItemInfo> infos = new ArrayList<MineAlbumGridItemInfo>();
        	// num becomes the index of the first non-local album, or albums.size() when every
        	// album is local; the final loop starts there.
        	int num = 0;
            for (i = 0; i < albums.size(); i++) {
                FindWhipsInfo album = albums.get(i);
                
                // Local albums come first in the input, so the first non-local album ends this
                // stage.
                if(!album.getBooleanLocaled()){
                    num = i;        
                    break;
                }
                
                MineAlbumGridItemInfo info = null;
                boolean find = false;
                int j;
                for(j = 0;j < mItemInfos.size();++j){
                    info =  mItemInfos.get(j);
                    // An existing item with the same ID keeps its cover and upload state
                    // (filename, bSuccess, percent), and only its counts, name and failure flags
                    // are refreshed from the server record.
                    if( info != null && info.albumID == album.getIntShareid() ) {
                        info.userName = album.getUserName();
                        info.viewNum = album.getIntViewNum();
                        info.commentNum = album.getIntCommentNum();
                        info.likeNum = album.getIntLikeNum();
                        info.bFailed = album.isFailed();
                        info.bLocal = album.getBooleanLocaled();
                        find = true;
                        break;
                    }
                }
                
                if(!find){
                    info = new MineAlbumGridItemInfo(album, mThumbnailSize);
                
                }
                infos.add(info);
                // The loop finished without finding a non-local album, so nothing is left for the
                // final loop.
                if( i == albums.size() - 1){
                    num = albums.size();        
                }
            }
            
            // Only for the signed-in user's own albums, items already shown (for example, uploads
            // in progress) that the server list lacks are kept.
            if(userID == mSNSAlbumContext.getUserId()) {
                for (i = 0; i < mItemInfos.size(); i++) {
                    boolean find = false; 
                
                    MineAlbumGridItemInfo info = mItemInfos.get(i);
                    if(info != null) {
                        for(int j = 0; j < albums.size(); j++) {
                            FindWhipsInfo album = albums.get(j);
                            if(album != null && album.getIntShareid() == info.albumID) {
                                find = true;
                                break;
                            }
                        }
                        // This break leaves the outer loop, so carrying over stops at the first
                        // existing item that also appears in the new list; existing items after it
                        // are dropped.
                        if(find) break;
                        infos.add(info);
                    }
           
                }
            } 
                
            // The remaining server albums always become new items, so their cover state starts
            // fresh.
            for(i = num; i < albums.size(); ++i) {
                FindWhipsInfo album = albums.get(i);
                MineAlbumGridItemInfo info = new MineAlbumGridItemInfo(album, mThumbnailSize);            
                infos.add(info);
            }
            
            mItemInfos = infos;
            // The caller's list is emptied after its contents are taken over.
            albums.clear();
        }
        else
           mItemInfos.clear();
    }
    
    /**
     * Appends each album as a new item without checking for IDs already present, then empties the
     * caller's list.
     */
    public void addMineAlbumList(List<FindWhipsInfo> albums) {
        if (albums != null) {
            for (int i = 0; i < albums.size(); i++) {
                FindWhipsInfo album = albums.get(i);
                MineAlbumGridItemInfo info = new MineAlbumGridItemInfo(album, mThumbnailSize);               
                mItemInfos.add(info);
            }
            albums.clear();
        }
    }
    
    /**
     * Returns 0 when there are no items.
     */
    public int getLastAlbumID() {
        int size;
        int albumID = 0;
        if (mItemInfos != null) {
            size = mItemInfos.size();
            if (size > 0) 
                albumID = mItemInfos.get(size - 1).albumID;
        }
        return albumID;
    }
    
    /**
     * Drops all cached covers and resets the visible range, so the next syncCoverCache sees a
     * changed range and requests every cover again.
     */
    public void pause() {
        mPause = true;
        clearCache();
        mStartIndex = mEndIndex = -1;
    }
    
    public void resume() {
    	// Reapplies the app language, as the constructor does, before loading is allowed again.
    	Common.setLanguage(mContext);
        mPause = false;
    }
    
    private void clearCache() {
        if (mBmpCache != null) {
            mBmpCache.evictAll();    
        }
    }

    /**
     * Forgets every in-flight load and asks the loader to cancel all of them.
     */
    public void clearLoaderCache() {
        mLoadCache.clear();
        mLoadHelper.cancelAll();
    }

    /**
     * Cancels in-flight loads for albums outside the visible range widened by PREDECODING_NUM on
     * each side; with first=10, last=16 and 30 items, loads for indices 6 to 19 are kept.
     */
    public void clearLoaderCache(int first, int last) {
        if (mItemInfos != null) {
            int start = first < 0 ? 0 : first;
            int end = last > mItemInfos.size() ? mItemInfos.size() : last;
            
            int cacheStartIdx, cacheEndIdx;
            cacheStartIdx = start - PREDECODING_NUM;
            cacheEndIdx = end + PREDECODING_NUM;
            cacheStartIdx = cacheStartIdx < 0 ? 0 : cacheStartIdx;
            cacheEndIdx = cacheEndIdx > mItemInfos.size() ? mItemInfos.size() : cacheEndIdx;
            
            for (int id: mLoadCache.keySet()) {
                boolean bFind = false;
                for (int idx = cacheStartIdx; idx < cacheEndIdx; idx++) {
                    MineAlbumGridItemInfo info = mItemInfos.get(idx);
                    if (id == info.albumID) {
                        bFind = true;
                        break;
                    }
                }
                // The in-flight entry is removed whether or not a filename is stored, so loadOne
                // may request that album again later.
                if (!bFind) {
                    String filename = mLoadCache.get(id);
                    if (filename != null) 
                        mLoadHelper.cancel(filename);
                    mLoadCache.remove(id);
                }
            }
        }
    }
    
    @Override
    public int getCount() {
        // A null list counts as empty.
        return (mItemInfos != null ? mItemInfos.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return mItemInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the ID, so IDs are not stable when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder item;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.mine_album_grid_item_ex, null);
            item = new viewHolder();
            item.mItem = (MineAlbumGridItem)convertView.findViewById(R.id.grid_item);
            item.mCoverView = (AlbumCoverView)convertView.findViewById(R.id.album_thumbnail);
            item.mDate = (TextView) convertView.findViewById(R.id.create_date);
            item.mViewNum = (TextView) convertView.findViewById(R.id.album_view_num);
            item.mLikeNum = (TextView) convertView.findViewById(R.id.album_like_num);
            item.mCommentNum = (TextView) convertView.findViewById(R.id.album_comment_num);
            item.mAuthorName = (TextView) convertView.findViewById(R.id.author_name);
            item.mAvatar = (ImageView) convertView.findViewById(R.id.stream_user_icon);
            Typeface face = Common.getAppTypeface(mContext, "TARZA_WIDE");
            item.mDate.setTypeface(face);
            item.mViewNum.setTypeface(face);
            item.mLikeNum.setTypeface(face);
            item.mCommentNum.setTypeface(face);
            face = Common.getAppTypeface(mContext, "TARZANAR_BOLD");
            item.mAuthorName.setTypeface(face);          
            item.mProgressBar = (ProgressBar)convertView.findViewById(R.id.progressbar);
            item.mUploadPercent = (TextView)convertView.findViewById(R.id.percent);
            item.mUploadFailed = (TextView)convertView.findViewById(R.id.upload_err);
            item.mUploadBtn = (TextView)convertView.findViewById(R.id.upload_btn);
            convertView.setTag(item);         
        } else
            item = (viewHolder) convertView.getTag();
           
        // Positions outside the list leave the recycled cell showing its old content.
        if (position  >= 0 && position < mItemInfos.size()) {
            final MineAlbumGridItemInfo info = mItemInfos.get(position);
            if (info != null) {        
            	Bitmap bmp = mBmpCache.get(String.valueOf(info.albumID));  
         		if (bmp != null && !bmp.isRecycled()) {
                    item.mCoverView.setImageBitmap(bmp);
         		}
         		else {
         		    // The placeholder is set first so a recycled cell never shows another album's
         		    // cover while this one loads.
         		    item.mCoverView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.stream_logo));
         		    if( !mPause ) {
         		        // Remote covers load asynchronously, and only when the scrolled flag is
         		        // off and no load for this album is in flight.
         		        if( !info.bLocal ) {
         		            if(!mbScrolled) {
         		                if( !mLoadCache.containsKey(info.albumID) ) {
         		                    loadAlbumCover(position, info);
         		                }
         		            }
         		        }
         		        else {
         		            // A local album that finished uploading prefers its hero image file
         		            // and falls back to the generated thumbnail path.
         		            if( info.bSuccess ) {
         		            	String targetPath = Common.getHeroImageFilename(info.albumID);
         		            	File file = new File(targetPath);
         		            	if( file != null && file.exists() ) {
         		            		info.filename = targetPath;
         		            	}
         		            	else {
         		            		info.filename = Common.getThumnail(info.albumID,  mThumbnailSize);
         		            	}
         		            	
         		            }
             		        // Local covers are decoded right here on the calling thread and cached
             		        // under the album ID, replacing any earlier entry.
             		        if(info.filename != null) {
             		            File file = new File(info.filename);
             		            if(file != null && file.exists()) {
        		                    Bitmap localCover = Utils.loadBitmap(info.filename, mThumbnailSize);
        		                    if(localCover != null) {
            			                mBmpCache.remove(String.valueOf(info.albumID));
            			                mBmpCache.put(String.valueOf(info.albumID), localCover);
            		                    item.mCoverView.setImageBitmap(localCover);
        		                    }
             		            }
             		        }
         		        }
         		    }               
         		}

        		// Counts above 999 show as whole thousands, rounded down and capped at 99: 1500
        		// shows "1K" and 250000 shows "99K".
        		if( info.commentNum > 999 ) {
        			int temp = info.commentNum / 1000;
        			if( temp > 99 )temp = 99;
        			item.mCommentNum.setText(Integer.toString(temp) + "K");
        		}
        		else {
        			item.mCommentNum.setText(Integer.toString(info.commentNum));
        		}
        			
        		if( info.likeNum > 999 ) {
        			int temp = info.likeNum / 1000;
        			if( temp > 99 )temp = 99;
        			item.mLikeNum.setText(Integer.toString(temp) + "K");
        		}
        		else {
        			item.mLikeNum.setText(Integer.toString(info.likeNum));
        		}
        		
        		if( info.viewNum > 999 ) {
        			int temp = info.viewNum / 1000;
        			if( temp > 99 )temp = 99;
        			item.mViewNum.setText(Integer.toString(temp) + "K");
        		}
        		else {
        			item.mViewNum.setText(Integer.toString(info.viewNum));
        		}
        		
        		if( mAvatarBmp != null && !mAvatarBmp.isRecycled() ) {
        			item.mAvatar.setImageBitmap(mAvatarBmp);
        		}
        		else {
     		  	    item.mAvatar.setImageResource(R.drawable.avatar_male);
        		}
        		
        		item.mAuthorName.setText(info.userName);
        		
            	// A local item is failed (upload button shown), successful (time span shown) or
            	// still uploading (progress shown); a remote item shows the time since its date.
            	if( info.bLocal ) {
            		item.mDate.setText("");          		
            		if( info.bFailed ) {
            			item.mItem.setSelected(false);
            			item.mProgressBar.setVisibility(View.GONE);
            			item.mUploadPercent.setVisibility(View.GONE);
            			item.mUploadFailed.setVisibility(View.VISIBLE);
            			item.mUploadBtn.setVisibility(View.VISIBLE);
            		}
            		else if( info.bSuccess ) {
            			item.mItem.setSelected(false);
            			item.mProgressBar.setVisibility(View.GONE);
            			item.mUploadPercent.setVisibility(View.GONE);
            			item.mUploadFailed.setVisibility(View.GONE);
            			item.mUploadBtn.setVisibility(View.GONE);
            			CharSequence timeSpan = null;
                		try {
    						// A just-uploaded album has no server date, so the span is measured
    						// from the current GMT time; if that throws, the date text is set to
    						// null.
    						String currentTime = Common.getCurrentGMTTime();
    						timeSpan = Common.getTimeSpan(mContext, currentTime, true, true);
    					} catch (Exception e) {
    						e.printStackTrace();
    					}
            			item.mDate.setText(timeSpan);
            		}
            		else {
            			// The selected state marks a cell whose upload is still running.
            			item.mItem.setSelected(true);
            			item.mUploadFailed.setVisibility(View.GONE);
            			item.mUploadBtn.setVisibility(View.GONE);            			
            			item.mProgressBar.setVisibility(View.VISIBLE);
            			item.mUploadPercent.setVisibility(View.VISIBLE);
            			item.mProgressBar.setProgress(info.percent);
            			String percent;
            			percent = mContext.getResources().getString(R.string.uploading);
            			percent += Integer.toString(info.percent);
            			percent += "%";
            			item.mUploadPercent.setText(percent);
            		}
            	}
            	else { 
            		item.mItem.setSelected(false);
            		item.mProgressBar.setVisibility(View.GONE);
        			item.mUploadPercent.setVisibility(View.GONE);
        			item.mUploadFailed.setVisibility(View.GONE);
        			item.mUploadBtn.setVisibility(View.GONE);
        			CharSequence timeSpan = Common.getTimeSpan(mContext, info.date, true, true);
        			item.mDate.setText(timeSpan);
        		}
            	
            	// The listener is reattached on every bind so the click uses this position's album
            	// ID rather than the one a recycled cell showed before.
            	item.mUploadBtn.setOnClickListener(new View.OnClickListener() {
            		@Override
            		public void onClick(View view) {
            		    if(mOnAlbumGridItemListener != null)
            			    mOnAlbumGridItemListener.onUploadAlbum(info.albumID);
            		}
            	});
            }
        }

        return convertView;
    }

    /**
     * Records the album as in flight and asks the loader for its cover, using info.filename as the
     * local name and info.thumbnailUrl as the source. An item without a filename is skipped and
     * nothing is recorded.
     */
    private void loadAlbumCover(final int index, final MineAlbumGridItemInfo info) {
        if (mPause)  return;
        
        if (info != null && info.filename != null) {
            mLoadCache.put(info.albumID, info.filename);
            mLoadHelper.getPage(info.filename, info.thumbnailUrl, mThumbnailSize, false, new PageLoadHelper.OnLoadedListener() {
                @Override
                public void onLoaded(final int result, final Bitmap bitmap, final boolean clear) {
                    mLoadedHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!mPause) {
                                if (bitmap != null) {
                                    // The result is resized to the thumbnail size before caching,
                                    // so cached covers match the size used in getView.
                                    Bitmap resizedBitmap = mLoadHelper.resizeBitmap(bitmap, mThumbnailSize);                                                 
                                    mBmpCache.put(String.valueOf(info.albumID), resizedBitmap);
                                                                  
                                    // A refresh is triggered only when not scrolling and when the
                                    // range is unknown or the requesting position lies in the last
                                    // visible range, both ends included; covers loaded for
                                    // prefetch positions are cached without a redraw.
                                    if (!mScrolling &&
                                        (mStartIndex == -1 || mEndIndex == -1 || 
                                          (index >= mStartIndex && index <= mEndIndex)))
                                        notifyDataSetChanged();
                                }
                            }
                            // The in-flight entry is cleared even when paused or when the bitmap
                            // is null, so the album can be requested again later.
                            mLoadCache.remove(info.albumID);                      
                        }
                    });
                }
            });
        }
    }
   
    /**
     * Starts cover loads for a new visible range, first and last, and does nothing when the range
     * is unchanged. Visible items load first, then one position past each edge at a time. With
     * first=8, last=12 and 30 items, the order is 8 to 11, then 12, 7, 13, 6, 14, 5, 15, 4.
     */
    public void syncCoverCache(int first, int last) { 

        if (mItemInfos != null) {
            if (first < 0) first = 0;
            // Only the upper bound is clamped to the item count; first is clamped to zero.
            if (last > mItemInfos.size()) last = mItemInfos.size();
            if (mStartIndex != first ||
                mEndIndex != last) {
                mStartIndex = first;
                mEndIndex = last;
                int i, j;
                int cacheStartIdx, cacheEndIdx;
                int cacheIdx1, cacheIdx2;
                
                cacheStartIdx = mStartIndex - PREDECODING_NUM;
                cacheEndIdx = mEndIndex + PREDECODING_NUM;
                cacheStartIdx = cacheStartIdx < 0 ? 0 : cacheStartIdx;
                cacheEndIdx = cacheEndIdx > mItemInfos.size() ? mItemInfos.size() : cacheEndIdx;

                for (i = first; i < last; i++) {
                    loadOne(i);
                }
    
                for (j = 1; j <= PREDECODING_NUM; j++) {
                    // mEndIndex is the exclusive end, so j=1 gives the first position after the
                    // visible range.
                    cacheIdx1 =  mEndIndex - 1 + j;
                    cacheIdx2 = mStartIndex - j;
                    
                    if (cacheIdx1 < cacheEndIdx)
                        loadOne(cacheIdx1);
                        
                    if (cacheIdx2 >= cacheStartIdx)
                        loadOne(cacheIdx2);
                }
            }
        }
        
    }
    
    /**
     * Starts a load only when the album has no cached cover and no load in flight, so repeated
     * range updates do not issue duplicate requests.
     */
    private void loadOne(int index) {
        MineAlbumGridItemInfo info = mItemInfos.get(index);
        if (info != null) {
            Bitmap bmp = mBmpCache.get(String.valueOf(info.albumID));
            if (bmp == null && !mLoadCache.containsKey(info.albumID)) {
                loadAlbumCover(index, info);    
            }
        }     
    }
    
    /**
     * Returns -1 when no item has that album ID.
     */
    public int getItemPosition(int albumID) {
        int i;
        int count = mItemInfos.size();
        
        for (i = 0; i < count; i++) {
            MineAlbumGridItemInfo info = mItemInfos.get(i);
            if (info != null && info.albumID == albumID)
                return i;
        }
            
        return -1;
    }
    
    /**
     * Evicts the cover and removes the first item with that ID; this method does not call
     * notifyDataSetChanged itself.
     */
    public void deleteAlbum(int albumID) {
        if (mItemInfos != null) {
            int i;
            int count = mItemInfos.size();
            mBmpCache.remove(String.valueOf(albumID));
            for (i = 0; i < count; i++) {
                MineAlbumGridItemInfo info = mItemInfos.get(i);
                if (info != null && info.albumID == albumID) {
                    mItemInfos.remove(i);
                    return;
                }
            }
        }
    }
    
    /**
     * Only remote albums or local ones whose upload succeeded can be opened; returns true only
     * when the listener was called.
     */
    public boolean showAlbum(int pos) {
        boolean bShown = false;        
        if (mItemInfos == null) {
            bShown = false;
            return bShown;
        }
        
        MineAlbumGridItemInfo info = mItemInfos.get(pos);
        if(info != null) {
            int albumID =  info.albumID;
            if(mOnAlbumGridItemListener != null) {
                if( !info.bLocal || info.bSuccess ) {
                    mOnAlbumGridItemListener.onShowAlbum(albumID);
                    bShown = true;
                }
            }
        }        
        return bShown;
    }
    
    /**
     * Reports to the delete dialog whether the item is mid-upload (local, neither failed nor
     * successful) or a failed local upload to delete from the device; remote or finished uploads
     * pass false for both.
     */
    public void deleteAlbumByPos(int pos) {
        if (mItemInfos == null)  return;
        
        MineAlbumGridItemInfo info = mItemInfos.get(pos);
        if(info != null) {
            int albumID = info.albumID;
            boolean bUploading = false;
            boolean bDelFromLocal = false;
            boolean bLocal = info.bLocal;
            boolean bFailed = info.bFailed;
            boolean bSuccess = info.bSuccess;
            
            if( bLocal ) {
                if( bFailed ) {
                	bDelFromLocal = true;
                }
                if( !bFailed && !bSuccess ) {
                	bUploading = true;
                }
            }
            
            if( mOnAlbumGridItemListener != null )
            	mOnAlbumGridItemListener.OnShowDeleteDlg(albumID, bUploading, bDelFromLocal);
        }
    }
    
    /**
     * Marks the item as local with the given percent; getView shows it as uploading only while
     * neither bFailed nor bSuccess is set.
     */
    public void updateUploadProgress(int albumID, int percent) {
        if (mItemInfos == null)  return;
        
        int count = mItemInfos.size();
        for (int i = 0; i < count; i++) {
            MineAlbumGridItemInfo info = mItemInfos.get(i);
            if (info != null && info.albumID == albumID) {
                info.bLocal = true;
                info.percent = percent;
                if( !mScrolling )notifyDataSetChanged();
                return;
            }
        }
    }
    
    /**
     * Switches the item to the failed state, which makes getView show the error text and the
     * upload button.
     */
    public void setUploadFailed(int albumID) {
        if (mItemInfos == null)  return;
        
        int count = mItemInfos.size();
        for (int i = 0; i < count; i++) {
            MineAlbumGridItemInfo info = mItemInfos.get(i);
            if (info != null && info.albumID == albumID) {
                info.bLocal = true;
                info.bSuccess = false;
                info.bFailed = true;
                if( !mScrolling )notifyDataSetChanged();
                return;
            }
        }
    }
    
    /**
     * Publishes the finished upload to the shared album context, then changes the item's ID from
     * the local album ID to the server share ID. Later lookups such as getItemPosition must use
     * shareID.
     */
    public void setUploadSuccess(int albumID, int shareID) {
        if (mItemInfos == null)  return;
        
        int count = mItemInfos.size();
        for (int i = 0; i < count; i++) {
            MineAlbumGridItemInfo info = mItemInfos.get(i);
            if (info != null && info.albumID == albumID) {
                addToUserShareList(info, shareID);
                info.bLocal = true;
                info.bSuccess = true;
                info.bFailed = false;
                info.albumID = shareID;
                if( !mScrolling )notifyDataSetChanged();
                // the cached cover moves from the local id to the new share id
                Bitmap bmp = mBmpCache.remove(String.valueOf(albumID));
                if (bmp != null)
                    mBmpCache.put(String.valueOf(info.albumID), bmp);
                return;
            }
        }
    }
    
    /**
     * Builds the server-side record of a new upload with zeroed counts, the current GMT time as
     * its date, localed false, and the signed-in user's ID and sex, then hands it to the album
     * context.
     */
    private void addToUserShareList(MineAlbumGridItemInfo info, int shareID) {
        FindWhipsInfo albumInfo = new FindWhipsInfo();
        albumInfo.setShareid(shareID);
        albumInfo.setTitle(info.title);
        albumInfo.setDate(Common.getCurrentGMTTime());
        albumInfo.setViewNum(0);
        albumInfo.setLikeNum(0);
        albumInfo.setCommentNum(0);
        albumInfo.setLocaled(false);
        albumInfo.setPageCount(info.pageNum);
        albumInfo.setFailed(false);
        albumInfo.setLocalThumbPath(info.thumbnailUrl);
        albumInfo.setSound(info.sound);
        albumInfo.setMusic(info.music);
        albumInfo.setPublic(info.ispublic);
        albumInfo.setButterfly(info.isButterfly);
        albumInfo.setUserid(mSNSAlbumContext.getUserId());
        albumInfo.setSex(mSNSAlbumContext.getUserInfo().mSex);
        albumInfo.setUserName(info.userName);
        mSNSAlbumContext.addNewAlbum(albumInfo);
    }
    
    /**
     * Puts the item back into the uploading state at 0% so the progress bar replaces the upload
     * button.
     */
    public void setReUpload(int albumID) {
        if (mItemInfos == null)  return;
        
        int count = mItemInfos.size();
        for (int i = 0; i < count; i++) {
            MineAlbumGridItemInfo info = mItemInfos.get(i);
            if (info != null && info.albumID == albumID) {
                info.bLocal = true;
                info.bSuccess = false;
                info.bFailed = false;
                info.percent = 0;
                if( !mScrolling )notifyDataSetChanged();
                return;
            }
        }
    }
    
    /**
     * Display model for one grid cell, copied from a FindWhipsInfo and then changed in place by
     * the upload-status setters.
     */
    public static class MineAlbumGridItemInfo {
        String userName;
        int albumID;
        String title;
        int viewNum;
        int likeNum;
        int commentNum;
        String date;
        int state;
        boolean haveSound;
        String thumbnailUrl;
        /**
         * Local path of the cover image; it is the name passed to the loader and the key used to
         * cancel that load.
         */
        String filename;
        int pageNum;
        /**
         * bLocal with neither bFailed nor bSuccess set means an upload is in progress.
         */
        boolean bLocal;
        boolean bFailed;
        boolean bSuccess;
        int percent;
        String ispublic;
        String isButterfly;
        String sound;
        String music;
        
        @SuppressLint({ "NewApi", "NewApi" }) 
        public MineAlbumGridItemInfo(FindWhipsInfo info, int thumbnailSize) {
        	userName = info.getUserName();
        	// An empty or missing author name falls back to the configured user's first name.
        	if( userName == null || userName.equals("")) {
        		UserInfo userInfo = Config.Instance().getUserInfo();
        		userName = userInfo.mFirstName;
        	}
            albumID = info.getIntShareid();
            title = info.getTitle();
            viewNum = info.getIntViewNum();
            likeNum = info.getIntLikeNum();
            commentNum = info.getIntCommentNum();
            date = info.getDate();
            
            sound = info.getSound();
            music = info.getMusic();
            haveSound = (sound != null && !sound.isEmpty()) || (music != null && !music.isEmpty());
            thumbnailUrl = info.getThumburl();
            List<PicFileInfo> picFiles = info.getPicfiles();
            if (thumbnailUrl != null && thumbnailUrl.length() > 0) {
                // Only the last path segment names the local file; for a URL ending "a/b/c.jpg"
                // the name is built from "c.jpg".
                int pos = thumbnailUrl.lastIndexOf("/");
                filename = Common.getThumbnailFilename(albumID, thumbnailUrl.substring(pos + 1, thumbnailUrl.length()));
            } else if (picFiles != null && picFiles.size() > 0) {
                thumbnailUrl = info.getPreurl() + picFiles.get(0).getU();
                filename = Common.getThumbnailFilename(albumID, picFiles.get(0).getU());
            }
            
            pageNum = info.getIntPageCount();      
            bLocal = info.getBooleanLocaled();
            // A local album with no derivable filename uses its stored local thumbnail path, and
            // always starts as not successful.
            if( bLocal ) {
            	if( filename == null || "".equals(filename) ) {
            		filename = info.getLocalThumbPath();
            	}
            	bFailed = info.isFailed();
            	bSuccess = false;
            }
            
            ispublic = info.getPublic();
            isButterfly = info.getButterfly();            
        }
    }
}
