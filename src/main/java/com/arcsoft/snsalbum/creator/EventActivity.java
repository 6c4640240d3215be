/*
 * Lets the user pick photos grouped into events. A list shows one row per cluster, with a cover
 * thumbnail and a select mark, and tapping a row animates into a grid of that cluster's photos.
 * Clusters arrive through onClusteringComplete, which posts to mHandler; the handler fills
 * EventAdapter and refreshes whichever view is showing. Thumbnails are requested with loadImage
 * and land in loadImageDone on the handler's thread, where they go into a size-bounded LRU cache
 * and trigger a redraw only when the item is in the last settled visible range. isEventState
 * decides list or grid mode: enterEvent leaves list mode, drawUpEvent returns to it, and
 * selections live in the application object, snapshotted in onCreate so back or cancel can restore
 * them.
 */
package com.arcsoft.snsalbum.creator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.arcsoft.snsalbum.R;
import com.arcsoft.snsalbum.SNSAlbumApplication;
import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.creator.base.ImageInfo;
import com.arcsoft.snsalbum.creator.base.SceneCluster;
import com.arcsoft.snsalbum.creator.base.SceneClusters;
import com.arcsoft.snsalbum.creator.base.SceneImageLoader;
import com.arcsoft.snsalbum.localengine.InitFilesService;
import com.arcsoft.snsalbum.utils.TipUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives clustering results and owns both adapters, which read and write its fields directly.
 */
public class EventActivity extends CreatorActivity implements InitFilesService.ClusteringListener {
    
    private static final String LOG_TAG = EventActivity.class.getSimpleName();
    
    /**
     * What code of the message sent by onClusteringComplete; it is the only code the handler acts
     * on.
     */
    private static final int EVENT_CLUSTERING_COMPLETE = 0;
    
    /**
     * Lower bound in pixels for the requested thumbnail size; onCreate raises a smaller dimension
     * resource up to it.
     */
    private static final int THUMB_SIZE = 128;
    
    private ListView mListView;
    private EventAdapter mEventAdapter;
    
    private GridView mPhotosGrid;
    private PhotosAdapter mPhotosAdapter;
    
    private TextView mEventTitle;
    private TextView mPhotosSelectedInfo;
    
    private View mSelectAllMark;
    private View mArrow;
    private View mEventCoverBar;
    private View mEventTitleBar;
    private View mNoImagesView;
    
    private ImageView mCoverView;
    private View mButtonDone;
    
    /**
     * Strong bitmap cache keyed by strings; sizes are counted in kilobytes, so the 8192 capacity
     * set in onCreate means 8 MiB of pixel rows.
     */
    private LruCache<String, Bitmap> mBmpCache;
    /**
     * Created only on API 11 and later; receives each bitmap removed from mBmpCache, wrapped in a
     * SoftReference.
     */
    private HashMap<String, SoftReference<Bitmap>> mSoftCache;
    
    /**
     * Latest cluster set accepted by onClusteringComplete; it is replaced only by a set with a
     * higher version number.
     */
    private SceneClusters mEventClusters;
    /**
     * Cluster whose photos the grid shows; PhotosAdapter reads its size and items on every redraw.
     */
    private SceneCluster mCurCluster;
    // the status of event
    private int mCurPos = 0;
    /**
     * True while the event list is shown, false while a cluster's grid is shown; it gates taps,
     * back handling and which adapter loadImageDone refreshes.
     */
    private boolean isEventState = true;
    /**
     * Set by enterEvent when the tapped row has the same name as the row above it; drawUpEvent
     * then also slides the cover bar up by the title bar height.
     */
    public boolean isSubEvent = false;
    /**
     * Index of the tapped row among the list's attached children, not an adapter position; onPause
     * uses it to find that row's thumbnail.
     */
    private int mCurIndexOfChildView = 0;
    
    /**
     * Visible ranges recorded when a scroll settles; -1 means unknown, and loadImageDone then
     * refreshes for any index.
     */
    private int mEventsStartIndex = -1;
    private int mEventsEndIndex   = -1;
    private int mPhotosStartIndex = -1;
    private int mPhotosEndIndex   = -1;
    
    /**
     * Activity-wide loader used by loadImage for both event covers and grid thumbnails.
     */
    private SceneImageLoader  mLoader;
    
    private int mThumbSize = THUMB_SIZE;
    /**
     * Shared by both scroll listeners; true during touch scrolling or a fling, so finished loads
     * don't force redraws mid-scroll.
     */
    private boolean mbScrolling = false;
    
    private SNSAlbumApplication mApplication;
    /**
     * Snapshot of the application's selection and share bucket ids taken on entry, used by
     * selectPhotosCanceled to undo changes made here.
     */
    private SceneCluster mOrgSelectedCluster;
    private ArrayList<String> mOrgSelectBuckesId = new ArrayList<String>();
    
    /**
     * Created on the thread that builds the activity, so its messages and posted runnables run
     * there and may touch views.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case EVENT_CLUSTERING_COMPLETE:
                
                // An absent or empty result shows the no-images placeholder and leaves the
                // adapter's list untouched.
                if (mEventClusters == null || mEventClusters.isEmpty()) {
                    showNoImagesView();
                    break;
                }
                
                hideNoImagesView();
                
                // The adapter stores the list returned here as is.
                mEventAdapter.setItems(mEventClusters.getClustersList());
                
                // The old visible ranges describe the previous data, so they are reset to unknown;
                // loadImageDone then refreshes on every finished load until the next idle scroll.
                mEventsStartIndex = -1;
                mEventsEndIndex   = -1;
                mPhotosStartIndex = -1;
                mPhotosEndIndex   = -1;
                
                // if update during displaying photos of event 
                if (!isEventState && mCurCluster != null && mCurCluster.isEmpty()) {
                    boolean matched = false;
                    for (SceneCluster cluster : mEventClusters.getClustersList()) {
                        if (mCurCluster.getBucketId().equals(cluster.getBucketId())) {
                            mCurCluster = cluster;
                            matched = true;
                            break;
                        }
                    }
                    // No cluster with that bucket id remains, so the grid is closed and the list
                    // shown again.
                    if (!matched) {
                        // if SubEvent can't match to any items, we should draw up all events
                        drawUpEvent();
                    }
                }
                // update the event
                if (isEventState && mEventAdapter != null) {
                    mEventAdapter.notifyDataSetChanged();
                } else if (!isEventState && mPhotosAdapter != null) {
                    mPhotosAdapter.notifyDataSetChanged();
                }
                
                break;
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Common.setLanguage(this);
        setContentView(R.layout.album_event);
        
        // mApplication must be set before setViews, which reads the selected count to enable the
        // done button.
        mApplication = (SNSAlbumApplication) getApplication();
        
        if (mOrgSelectedCluster != null) {
            mOrgSelectedCluster.clearAll();
        }
        // Keeps the cluster from cloneSelectedCluster so a cancel can pass it back to
        // selectPhotos; onDestroy clears it.
        mOrgSelectedCluster = mApplication.cloneSelectedCluster();
        
        if (mOrgSelectBuckesId != null) {
            mOrgSelectBuckesId.clear();
            // Fills the list with the current share bucket ids for the same restore on cancel.
            mApplication.cloneShareBucketsId(mOrgSelectBuckesId);
        }
        
        // lru cache, cache the most well-used images within a strong reference
        // soft cache, when size of lru exceeds the maximum, then save the first image into the soft cache
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            // Only on API 11 and later; entryRemoved checks the same level before touching the
            // map, so on older devices removed bitmaps are just dropped.
            mSoftCache = new HashMap<String, SoftReference<Bitmap>>();
        }
        // Capacity 8192 in the unit returned by sizeOf, which is kilobytes.
        mBmpCache = new LruCache<String, Bitmap>(8192) {
            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                // Runs for every entry removed or replaced, including those dropped by evictAll in
                // clearCache, so each one is kept softly on API 11 and later.
                if (android.os.Build.VERSION.SDK_INT >= 11) {
                    mSoftCache.put(key, new SoftReference<Bitmap>(oldValue));
                }
            }
            
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Size in kilobytes from row bytes times height; a 128 by 128 ARGB_8888 bitmap
                // gives 512 * 128 / 1024 = 64.
                int bmpSize = value.getRowBytes() * value.getHeight() / 1024;
                // Tiny bitmaps would round down to 0, so each entry is charged at least 1 and
                // still uses some capacity.
                return bmpSize == 0 ? 1 : bmpSize;
            }
        };
        
        setViews();
        
        // Thumbnail size comes from the layout dimension but is never below THUMB_SIZE.
        mThumbSize = this.getResources().getDimensionPixelSize(R.dimen.select_photos_size);
        if ( mThumbSize < THUMB_SIZE ) {
            mThumbSize = THUMB_SIZE;
        }
        
        // PhotosAdapter, built earlier in setViews, makes its own separate loader.
        mLoader = new SceneImageLoader(getContentResolver());
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        Common.setLanguage(this);
        // Visibility is rebuilt from isEventState because onPause hid the list, the grid and both
        // bars.
        if (isEventState) { // event selecting state
            mListView.setVisibility(View.VISIBLE);
            mEventTitleBar.setVisibility(View.INVISIBLE);
            mEventCoverBar.setVisibility(View.INVISIBLE);
            mPhotosGrid.setVisibility(View.INVISIBLE);
            
            // Unpausing redraws the rows, which restarts the cover loads that onPause stopped.
            if (mEventAdapter != null) {
                mEventAdapter.setPause(false);
            }
        } else { // picture selecting state
            mEventTitleBar.setVisibility(View.VISIBLE);
            mEventCoverBar.setVisibility(View.VISIBLE);
            mPhotosGrid.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            
            if (mPhotosAdapter != null) {
                // resume resets the photo range to unknown so finished loads refresh the grid.
                mPhotosAdapter.resume();
                mPhotosAdapter.notifyDataSetChanged();
            }
        }
        
        hideNoImagesView();
        
        // Clustering results are received only between onResume and onPause.
        InitFilesService.registerListener(this, this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        if (mEventAdapter != null) {
            // Paused rows blank their covers and request no images.
            mEventAdapter.setPause(true);
        }
        
        // Pending requests are dropped and cached bitmaps evicted, so every visible thumbnail is
        // loaded again after resume.
        mLoader.clearQueue();
        
        clearCache();
        
        // In grid mode the tapped row is still attached to the list; its cover ImageView is
        // reached as child 1 of the row, then child 1 of that, and reset to the loading drawable
        // since the cache was just emptied. Each step checks type and child count, so another row
        // layout skips this.
        if (!isEventState && mListView.getChildCount() > mCurIndexOfChildView) {
            View view = mListView.getChildAt(mCurIndexOfChildView);
            if (view instanceof ViewGroup) {
                if (((ViewGroup) view).getChildCount() >= 2) {
                    // get the event area
                    View childView = ((ViewGroup) view).getChildAt(1);
                    if (childView instanceof ViewGroup) {
                        if (((ViewGroup) childView).getChildCount() >= 2) {
                            // get the thumbnail view
                            View thumbView = ((ViewGroup) childView).getChildAt(1);
                            if (thumbView instanceof ImageView) {
                                ((ImageView)thumbView).setImageResource(R.drawable.loading);
                            }
                        }
                    }
                }
            }
        }
        // Everything is hidden here; onResume shows the parts that match isEventState.
        mListView.setVisibility(android.view.View.INVISIBLE);
        hideNoImagesView();
        if (mPhotosAdapter != null) {
            mPhotosAdapter.pause();
        }
        
        mCoverView.setImageBitmap(null);
        mEventTitleBar.setVisibility(View.INVISIBLE);
        mEventCoverBar.setVisibility(View.INVISIBLE);
        mPhotosGrid.setVisibility(View.INVISIBLE);
        
        // Paired with registerListener in onResume.
        InitFilesService.unregisterListener(this);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // Once the activity is gone, the held cluster set and both snapshots are cleared.
        if (mEventClusters != null) {
            mEventClusters.clearClusters();
        }
        
        if (mOrgSelectedCluster != null) {
            mOrgSelectedCluster.clearAll();
        }
        
        if (mOrgSelectBuckesId != null) {
            mOrgSelectBuckesId.clear();
        }
    }
    
    @Override
    public void onBackPressed() {
        
        // In list mode back restores the selection from before entry and finishes with a slide; in
        // grid mode it only closes the grid.
        if (isEventState) {
            selectPhotosCanceled();
            
            super.onBackPressed();
            
            overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
        } else {
            drawUpEvent();
        }
        
    }
    
    private void setViews()
    {
        // back button
        View btnBack = findViewById(R.id.event_back);
        // The back button may be absent from the layout; it behaves like onBackPressed but calls
        // finish directly.
        if (null != btnBack) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    
                    if (isEventState) { // if the event is selecting
                        selectPhotosCanceled();
                        
                        EventActivity.this.finish();
                        EventActivity.this.overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
                    } else {
                        drawUpEvent();
                    }
                }
            });
        }
        
        // done button
        mButtonDone = findViewById(R.id.event_select_photos_done);
        // Done starts enabled only when some photo is already selected; the selection handlers
        // below keep it in step with the count.
        if (mApplication.selectedPhotosCount() > 0) {
            mButtonDone.setEnabled(true);
        } else {
            mButtonDone.setEnabled(false);
        }
        mButtonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the current selection as the result and discards the snapshots before
                // finishing.
                selectPhotosComplete();
                
                EventActivity.this.finish();
                EventActivity.this.overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
            }
        });
        
        mEventTitleBar = findViewById(R.id.event_title_bar);
        mEventCoverBar = findViewById(R.id.event_cover_bar);
        // list view of event
        mListView = (ListView)findViewById(R.id.event_list);
        mEventAdapter = new EventAdapter(this);
        mListView.setAdapter(mEventAdapter);
        mListView.setDivider(null);
        // Records the visible range on every scroll callback but publishes it only when scrolling
        // stops, so the adapter refreshes once per settled position.
        mListView.setOnScrollListener( new OnScrollListener()
        {
            int first = 0;
            int last = 0;
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                first = firstVisibleItem;
                // last is first plus the visible count, so first 3 with 5 rows visible gives 8,
                // and loadImageDone then accepts indices 3 through 8.
                last = firstVisibleItem + visibleItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mEventAdapter == null)
                    return;

                switch (scrollState) {
                case OnScrollListener.SCROLL_STATE_IDLE:
                    mbScrolling = false;
                    
                    // Refresh only if the settled range differs from the one published last time.
                    if (first != mEventsStartIndex || last != mEventsEndIndex) {
                        mEventsStartIndex = first;
                        mEventsEndIndex = last;
                        
                        mEventAdapter.notifyDataSetChanged();
                    }
                    
                    break;
                case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    mbScrolling = true;
                    
                    break;
                case OnScrollListener.SCROLL_STATE_FLING:
                    mbScrolling = true;
                    
                    break;
                }
            }
        });
        
        // event title in title bar
        mEventTitle = (TextView)findViewById(R.id.event_title);
        
        // photos selected info in title bar or cover bar
        mPhotosSelectedInfo = (TextView)findViewById(R.id.event_photos_info);
        
        // cover of event area in cover bar
        mCoverView = (ImageView)findViewById(R.id.event_cover);
        // event area click listener
        mCoverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the cover in the cover bar closes the grid, as the arrow does.
                drawUpEvent();
            }
        });
        // select all photos of this event
        mSelectAllMark = findViewById(R.id.event_choose_btn);
        // Toggles every photo of the grid's cluster at once, updating the cluster's flags, the
        // application's selection and its share bucket ids.
        mSelectAllMark.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v) {
                
                if (mSelectAllMark.isSelected()) {
                    mSelectAllMark.setSelected(false);
                    if (mCurCluster != null && !mCurCluster.isEmpty()) {
                        mCurCluster.setAllSelectedState(false);
                        // delete this bucket id from share label
                        mApplication.removeShareBucketId(mCurCluster.getBucketId());
                        // unselect all photos of this bucket id
                        ArrayList<ImageInfo> items = mCurCluster.getItems();
                        for (ImageInfo item : items) {
                            if (item != null) {
                                if (mApplication.isPhotoSelected(item)) {
                                    mApplication.unSelectPhoto(item);
                                    if (mApplication.selectedPhotosCount() <= 0) {
                                        mButtonDone.setEnabled(false);
                                    }
                                }
                            }
                        }
                        // After unselecting all, the info text shows only the total.
                        setPhotosSelectedText(mPhotosSelectedInfo, mCurCluster.size(), 0);
                    }
                } else {
                    // The limit is compared with the count taken before this event's photos are
                    // added; when it is already reached nothing changes and a tip shows the
                    // maximum.
                    if (mApplication.selectedPhotosCount() < Config.Instance().getMaxPhotosNum()) {
                        mSelectAllMark.setSelected(true);
                        if (mCurCluster != null && !mCurCluster.isEmpty()) {
                            mCurCluster.setAllSelectedState(true);
                            // add this bucket id to share label
                            mApplication.addShareBucketId(mCurCluster.getBucketId());
                            // select all photos of this bucket id
                            ArrayList<ImageInfo> items = mCurCluster.getItems();
                            for (ImageInfo item : items) {
                                if (item != null) {
                                    if (!mApplication.isPhotoSelected(item)) {
                                        mApplication.selectPhoto(item);
                                        if (mApplication.selectedPhotosCount() > 0) {
                                            mButtonDone.setEnabled(true);
                                        }
                                    }
                                }
                            }
                            setPhotosSelectedText(mPhotosSelectedInfo, mCurCluster.size(), mCurCluster.size());
                        }
                    } else {
                        TipUtils.showErrorInfo(EventActivity.this, String.format(getString(R.string.tip_max_photos),
                                Config.Instance().getMaxPhotosNum()));
                    }
                }
                
                // Redraws the grid so each photo's mark follows the new state.
                mPhotosAdapter.notifyDataSetChanged();
            }
            
        });
        
        // draw up event area
        mArrow = findViewById(R.id.event_arrow);
        mArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawUpEvent();
            }
        });
        
        // GridView of photos
        mPhotosGrid = (GridView)findViewById(R.id.event_photos_grid);
        mPhotosAdapter = new PhotosAdapter(this);
        mPhotosGrid.setAdapter(mPhotosAdapter);
        // Same settle-and-publish logic as the list listener, writing the photo range that
        // loadImageDone checks.
        mPhotosGrid.setOnScrollListener(new OnScrollListener() {
            int first = 0;
            int last = 0;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mPhotosAdapter == null)
                    return;

                switch (scrollState) {
                case OnScrollListener.SCROLL_STATE_IDLE:
                    mbScrolling = false;
                    
                    if (first != mPhotosStartIndex || last != mPhotosEndIndex) {
                        mPhotosStartIndex = first;
                        mPhotosEndIndex = last;
                        
                        mPhotosAdapter.notifyDataSetChanged();
                    }
                    
                    break;
                case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    mbScrolling = true;
                    
                    break;
                case OnScrollListener.SCROLL_STATE_FLING:
                    mbScrolling = true;
                    
                    break;
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                first = firstVisibleItem;
                last = firstVisibleItem + visibleItemCount;
            }
        });
    }
    
    /**
     * Writes the plural or, for a total of 1, the singular count text, plus " (num)" in green when
     * num is positive; text stays unchanged when the view is null, total is 0 or num exceeds
     * total.
     */
    private void setPhotosSelectedText(TextView infoView, int total, int num)
    {
        if (infoView != null && total >= num && total > 0) {
            if (num <= 0) {
                if (total > 1) {
                    infoView.setText(String.format(getString(R.string.event_select_photos), String.valueOf(total)));
                } else {
                    infoView.setText(String.format(getString(R.string.event_select_photo), String.valueOf(total)));
                }
            } else {
                StringBuilder sb;
                if (total > 1) {
                    sb = new StringBuilder(String.format(getString(R.string.event_select_photos), String.valueOf(total)))
                    .append(" (").append(String.valueOf(num)).append(")");
                } else {
                    sb = new StringBuilder(String.format(getString(R.string.event_select_photo), String.valueOf(total)))
                    .append(" (").append(String.valueOf(num)).append(")");
                }
                // The colour span runs from the first opening parenthesis to the end; for total 12
                // and num 3 the text ends in " (3)" and "(3)" is coloured.
                int index = sb.indexOf("(");
                SpannableString ss = new SpannableString(sb.toString());
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.whip_green)), index, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                infoView.setText(ss);
            }
        }
    }
    
    /**
     * Puts back the selection and share bucket ids saved in onCreate and sets RESULT_CANCELED with
     * an empty intent; the snapshot cluster is cleared only after its photos are reselected.
     */
    public void selectPhotosCanceled() {
        Intent intent = new Intent();
        // Clearing first drops the photos picked here before the saved ones are added again.
        mApplication.clearSelectedPhotos();
        mApplication.selectPhotos(mOrgSelectedCluster);
        mOrgSelectedCluster.clearAll();
        mApplication.clearShareBucketsId();
        mApplication.addShareBucketsId(mOrgSelectBuckesId);
        setResult(RESULT_CANCELED, intent);
    }
    
    /**
     * Leaves whatever is now selected in the application and drops the snapshots; the intent
     * carries no extras.
     */
    public void selectPhotosComplete() {
        Intent intent = new Intent();
        mOrgSelectedCluster.clearAll();
        mOrgSelectBuckesId.clear();
        setResult(RESULT_OK, intent);
    }
    
    /**
     * One row per cluster; a row with the same name as the previous row hides its title and counts
     * as a sub-event.
     */
    public class EventAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater = null;
        ArrayList<SceneCluster> mClusters;
        /**
         * While paused, getView blanks covers and marks and starts no loads; set from onPause,
         * onResume and drawUpEvent.
         */
        private boolean mPause = false;
        
        public boolean isPause() {
            return mPause;
        }
        
        public void setPause(boolean pause) {
            mPause = pause;
            
            // Redraw so the rows switch between blank and loaded state.
            notifyDataSetChanged();
        }
        
        public void setItems(ArrayList<SceneCluster> clusters) {
            mClusters = clusters;
        }
        
        public EventAdapter(Activity activity)
        {
            mInflater = (LayoutInflater)EventActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mClusters == null ? 0 : mClusters.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; code that needs the cluster reads mClusters.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, final ViewGroup parent)
        {
            final EventInfo itemInfo;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.event_list_item, null);
                itemInfo = new EventInfo();
                itemInfo.mEventTitle = (TextView)convertView.findViewById(R.id.event_title);
                itemInfo.mChooseBtn  = (ImageView)convertView.findViewById(R.id.event_choose_btn);
                itemInfo.mCover = (ImageView)convertView.findViewById(R.id.event_cover);
                itemInfo.mPhotosInfo = (TextView)convertView.findViewById(R.id.event_photos_info);
                itemInfo.mSelectArrow = (ImageButton)convertView.findViewById(R.id.event_arrow);
                itemInfo.mEventTitleArea = convertView.findViewById(R.id.event_title_area);
                convertView.setTag(itemInfo);
            } else {
                itemInfo = (EventInfo)convertView.getTag();
            }
            
            // The pause check comes first, so no cluster data is read or loaded while the activity
            // is in the background.
            if (mPause) {
                itemInfo.mChooseBtn.setSelected(false);
                itemInfo.mCover.setImageBitmap(null);
            } else if (position >= 0 && position < mClusters.size()) {
                final int pos = position;
                final SceneCluster cluster = mClusters.get(pos);
                // set the name of event
                itemInfo.mEventTitle.setText(cluster.getClusterName());
                
                itemInfo.mEventTitleArea.setVisibility(View.VISIBLE);
                boolean isSubEvent = false;
                // A row named like the row above is a sub-event: its title area is hidden so the
                // pair reads as one event, and position 0 never is one.
                if (pos > 0 && (pos-1) >= 0 && (pos-1) < mClusters.size()) {
                    SceneCluster prevCluster = mClusters.get(pos-1);
                    if (cluster.getClusterName().equals(prevCluster.getClusterName())) {
                        itemInfo.mEventTitleArea.setVisibility(View.GONE);
                        isSubEvent = true;
                    }
                }
                // set the visibility of selected marks
                int selectedNum = cluster.getSelectedSize();
                // Any drawn row with a selected photo enables done; the mark shows when at least
                // one photo of the cluster is selected, not all of them.
                if (selectedNum > 0) {
                    if (!mButtonDone.isEnabled()) {
                        mButtonDone.setEnabled(true);
                    }
                    itemInfo.mChooseBtn.setSelected(true);
                } else {
                    itemInfo.mChooseBtn.setSelected(false);
                }
                
                final int thisPosition = pos;
                final ImageView selectBtn = itemInfo.mChooseBtn;
                // The listener is rebuilt on each bind because rows are recycled and must act on
                // their current position.
                itemInfo.mChooseBtn.setOnClickListener(new OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        onClickChooseBtn(selectBtn, thisPosition);
                    }
                });
                
                // the cover of event
                Bitmap bmp = mBmpCache.get(cluster.getBucketId());
                // The cover comes from the cache under the cluster's bucket id when present and
                // not recycled; otherwise the first image is requested with the row position as
                // index, so loadImageDone can find this cluster again.
                if (bmp != null && !bmp.isRecycled()) {
                    itemInfo.mCover.setImageBitmap(bmp);
                } else {
                    try {
                        ImageInfo clusterItem = cluster.getFirstItem();
                        // An image already marked as failed shows the error drawable and is not
                        // requested again.
                        if (clusterItem != null && !cluster.getFirstItem().isErrorImage) {
                            itemInfo.mCover.setImageResource(R.drawable.loading);
                            ImageInfo firstItem = cluster.getFirstItem();
                            loadImage(firstItem.id, firstItem.filename, pos, mThumbSize);
                        } else {
                            itemInfo.mCover.setImageResource(R.drawable.error_iamge);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                
                // photos count shown under the cover of this event
                setPhotosSelectedText(itemInfo.mPhotosInfo, cluster.size(), selectedNum);
                
                // Final copies let the click listener use this bind's values.
                final View parentView = parent;
                final boolean childIsSubEvent = isSubEvent;
                final EventInfo item = itemInfo;
                OnClickListener onClick = new OnClickListener()
                {
                    
                    @Override
                    public void onClick(View v) {
                        // isEventState is cleared and the list disabled before the animation, so a
                        // second tap during it does nothing.
                        if (isEventState) { // if the state is event selecting
                            isEventState = false;
                            mListView.setEnabled(false);
                            enterEvent(parentView, v, item, cluster, pos, childIsSubEvent);
                        }
                    }
                };
                // Cover, count text and arrow all open the same event.
                itemInfo.mCover.setOnClickListener(onClick);
                itemInfo.mPhotosInfo.setOnClickListener(onClick);
                itemInfo.mSelectArrow.setOnClickListener(onClick);
            }
            
            return convertView;
        }
        
        /**
         * One row's views, stored as the row's tag so recycled rows skip the lookups.
         */
        public class EventInfo
        {
            public TextView   mEventTitle;
            public ImageView   mChooseBtn;
            public ImageView   mCover;
            public TextView   mPhotosInfo;
            public ImageButton mSelectArrow;
            
            public View mEventTitleArea;
        }
        
        /**
         * Toggles all photos of the cluster at pos according to the button's current state, then
         * redraws the list so counts and marks update.
         */
        private void onClickChooseBtn(ImageView chooseBtn, int pos)
        {
            SceneCluster cluster = null;
            // A position past the end leaves cluster null; the button still toggles but no photos
            // change.
            if (mClusters != null && pos < mClusters.size()) {
                cluster = mClusters.get(pos);
            }
            if (chooseBtn.isSelected()) {
                // unselect all photos of this bucket
                chooseBtn.setSelected(false);
                if (cluster != null) {
                    cluster.setAllSelectedState(false);
                    // delete this bucket id from share label
                    mApplication.removeShareBucketId(cluster.getBucketId());
                    // unselect all photos of this bucket id
                    ArrayList<ImageInfo> items = cluster.getItems();
                    for (ImageInfo item : items) {
                        if (item != null) {
                            if (mApplication.isPhotoSelected(item)) {
                                mApplication.unSelectPhoto(item);
                            }
                        }
                    }
                }
                // Done is disabled once the application's selection is empty after this event's
                // photos were removed.
                if (mApplication.selectedPhotosCount() <= 0) {
                    mButtonDone.setEnabled(false);
                }
            } else {
                // As with the grid's select-all, the limit is compared once with the count before
                // this cluster is added.
                if (mApplication.selectedPhotosCount() < Config.Instance().getMaxPhotosNum()) {
                    chooseBtn.setSelected(true);
                    if (cluster != null) {
                        cluster.setAllSelectedState(true);
                        // add this bucket id to share label
                        mApplication.addShareBucketId(cluster.getBucketId());
                        // select all photos of this bucket
                        ArrayList<ImageInfo> items = cluster.getItems();
                        for (ImageInfo item : items) {
                            if (item != null) {
                                if (!mApplication.isPhotoSelected(item)) {
                                    mApplication.selectPhoto(item);
                                }
                            }
                        }
                    }
                    mButtonDone.setEnabled(true);
                } else {
                    TipUtils.showErrorInfo(EventActivity.this, String.format(getString(R.string.tip_max_photos),
                            Config.Instance().getMaxPhotosNum()));
                }
            }
            // update the view
            notifyDataSetChanged();
        }
        
        /**
         * Opens a cluster: fills the cover bar and grid, then slides the list rows away and
         * rotates the row's arrow; the list hides and the grid starts loading only when the
         * rotation ends.
         */
        private void enterEvent(View parentView, View v, EventInfo item, final SceneCluster cluster, int pos, boolean isSubEvent)
        {
            if (cluster == null || cluster.isEmpty()) {
                return;
            }
            
            EventActivity.this.isSubEvent = isSubEvent;
            
            // set cover bar
            mCurCluster = cluster;
            mCurPos = pos;
            mPhotosGrid.setVisibility(View.VISIBLE);
            mPhotosGrid.requestFocusFromTouch();
            mPhotosGrid.setSelection(0);
            mEventTitle.setText(mCurCluster.getClusterName());
            setPhotosSelectedText(mPhotosSelectedInfo, mCurCluster.size(), mCurCluster.getSelectedSize());
            Bitmap bmp = mBmpCache.get(cluster.getBucketId());
            if (bmp != null && !bmp.isRecycled()) {
                mCoverView.setImageBitmap(bmp);
            } else {
                mCoverView.setImageBitmap(null);
            }
            // Pending loads are cancelled and the loader limit raised to 40 for the grid;
            // drawUpEvent sets it back to 20.
            mLoader.cancelAll();
            mLoader.setMaxLoadNum(40);
            
            AnimationListener listener;
            
            // tDeltaY starts as the y the tapped row should reach: the title bar bottom for a
            // sub-event, so the bar stays visible above it, otherwise 0.
            int tDeltaY = mEventTitleBar.getBottom();
            int deltaYOfLists = 0;
            if (!isSubEvent) {
                tDeltaY = 0;
            } else {
                mEventTitleBar.setVisibility(View.VISIBLE);
                AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
                alphaAnim.setDuration(800);
                mEventTitleBar.startAnimation(alphaAnim);
            }
            int count = mListView.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = mListView.getChildAt(i);
                // The tapped view sits two levels inside its row, so its grandparent identifies
                // the row among the list's children.
                if (v.getParent().getParent() == view) {
                    mCurIndexOfChildView = i;
                    deltaYOfLists = view.getTop();
                    // Subtracting the row top turns the target y into a shift; deltaYOfLists is
                    // then reused to hold the row bottom.
                    tDeltaY -= deltaYOfLists;
                    deltaYOfLists = view.getBottom();
                    break;
                }
            }
            
            // set animation of event area
            for (int i = 0; i < count; i++) {
                View view = mListView.getChildAt(i);
                float toYDelta;
                int endY = parentView.getBottom();
                // Rows up to the tapped one move together so it lands at the target; rows below
                // move by the parent's bottom minus the tapped row's bottom, past the bottom edge.
                // With row top 300, bottom 500, parent bottom 1200 and title bar bottom 80, rows
                // above shift -220 and rows below 700.
                if (i <= mCurIndexOfChildView) {
                    toYDelta = tDeltaY;
                } else {
                    toYDelta = endY - deltaYOfLists;
                }
                TranslateAnimation transAnim = new TranslateAnimation(0, 0, 0, toYDelta);
                transAnim.setDuration(800);
                listener = new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Each row is hidden when its slide ends; drawUpEvent makes them visible
                        // again.
                        view.setVisibility(View.GONE);
                    }
                };
                transAnim.setAnimationListener(listener);
                view.startAnimation(transAnim);
                if (i == mCurIndexOfChildView) {
                    // Only the tapped row's arrow rotates, 90 degrees about its centre over the
                    // same 800 ms, and its end switches to the grid.
                    RotateAnimation rotateAnim = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                    rotateAnim.setDuration(800);
                    listener = new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // when the animation are done, hide the list view and display photos
                            mListView.setVisibility(View.GONE);
                            // resume resets the photo range so the first loads refresh the grid.
                            mPhotosAdapter.resume();
                            mPhotosAdapter.notifyDataSetChanged();
                            // display the title bar
                            mEventTitleBar.setVisibility(View.VISIBLE);
                            // display the cover bar
                            mEventCoverBar.setVisibility(View.VISIBLE);
                            mArrow.clearAnimation();
                        }
                    };
                    rotateAnim.setAnimationListener(listener);
                    item.mSelectArrow.setAnimation(rotateAnim);
                    item.mSelectArrow.startAnimation(rotateAnim);
                }
            }
        }
    }
    
    /**
     * Grid of the current cluster's photos; it starts paused and loads thumbnails only after
     * resume.
     */
    private class PhotosAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater = null;
        private boolean mPaused = true; // when adapter paused, not load image again
        /**
         * A loader separate from the activity's; pause clears only this queue, while getView
         * requests go through the activity's loadImage.
         */
        private SceneImageLoader mLoader;
        
        public PhotosAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLoader = new SceneImageLoader(getContentResolver());
        }
        
        public void resume() {
            mPaused = false;
            resetPhotos();
        }
        
        /**
         * Stops thumbnail loading for new binds and drops this adapter's pending requests.
         */
        public void pause() {
            mPaused = true;
            mLoader.clearQueue();
        }
        
        /**
         * -1 marks the range unknown, so loadImageDone refreshes for any index until the next idle
         * scroll.
         */
        public void resetPhotos() {
            mPhotosStartIndex = -1;
            mPhotosEndIndex = -1;
        }

        @Override
        public int getCount() {
            // The count follows mCurCluster, so switching clusters changes it on the next refresh.
            return mCurCluster != null ? mCurCluster.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        
        public class ViewHolder
        {
            ImageView mThumbnail;
            ImageView mSelectedMark;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder item;
            if( convertView == null ) {
                convertView = mInflater.inflate(R.layout.event_photos_item, null);
                item = new ViewHolder();
                item.mThumbnail = (ImageView) convertView.findViewById(R.id.event_photos_item_thumb);
                item.mSelectedMark = (ImageView) convertView.findViewById(R.id.event_photos_item_mark);
                convertView.setTag(item);
            } else {
                item = (ViewHolder) convertView.getTag();
            }
            ImageInfo imageInfo = mCurCluster.getItem(position);

            // Paused cells show no thumbnail but keep their selection mark.
            if( mPaused ) {
                item.mThumbnail.setImageBitmap(null);
                if (imageInfo != null && imageInfo.isSelected) {
                    item.mSelectedMark.setVisibility(View.VISIBLE);
                } else {
                    item.mSelectedMark.setVisibility(View.GONE);
                }
            } else {
                if (mCurCluster != null && position < mCurCluster.size() && imageInfo != null) {
                    // Thumbnails are cached under the image id, the same key loadImageDone writes.
                    Bitmap bmp = mBmpCache.get(String.valueOf(imageInfo.id));
                    if (bmp != null) {
                        item.mThumbnail.setImageBitmap(bmp);
                    } else {
                        item.mThumbnail.setImageBitmap(null);
                        // Failed images show the error drawable and are not requested again.
                        if (imageInfo == null || imageInfo.isErrorImage) {
                            item.mThumbnail.setImageResource(R.drawable.error_iamge);
                        } else {
                            item.mThumbnail.setImageResource(R.drawable.loading);
                            loadImage(imageInfo.id, imageInfo.filename, position, mThumbSize);
                        }
                    }

                    imageInfo = mCurCluster.getItem(position);
                    if (imageInfo != null && imageInfo.isSelected) {
                        item.mSelectedMark.setVisibility(View.VISIBLE);
                    } else {
                        item.mSelectedMark.setVisibility(View.GONE);
                    }
                    
                    // Drawing position 0 recomputes the select-all mark: it is on when any photo
                    // of the cluster is selected.
                    if (position == 0) { // if it is the first photo, then set whether select all marker is selected
                        mSelectAllMark.setSelected(false);
                        for (int i = 0; i < mCurCluster.size(); i ++) {
                            if (mCurCluster.getItem(i).isSelected) {
                                mSelectAllMark.setSelected(true);
                                break;
                            }
                        }
                    }
                    
                    // set click listener
                    final int pos = position;
                    item.mThumbnail.setOnClickListener(new OnClickListener()
                    {

                        @Override
                        public void onClick(View v) {
                            // Tapping toggles one photo; failed images can't be selected, and a
                            // new selection is refused once the limit is reached.
                            int selectedNum = mCurCluster.getSelectedSize();
                            ImageInfo imageInfo = mCurCluster.getItem(pos);
                            if (imageInfo != null) {
                                if (imageInfo.isSelected) {
                                    imageInfo.isSelected = false;
                                    if (mApplication.isPhotoSelected(imageInfo)) {
                                        mApplication.unSelectPhoto(imageInfo);
                                        if (mApplication.selectedPhotosCount() <= 0) {
                                            mButtonDone.setEnabled(false);
                                        }
                                    }
                                    selectedNum = mCurCluster.getSelectedSize();
                                } else if ( !imageInfo.isErrorImage ) {
                                    if (mApplication.selectedPhotosCount() < Config.Instance().getMaxPhotosNum()) {
                                        imageInfo.isSelected = true;
                                        if (!mApplication.isPhotoSelected(imageInfo)) {
                                            mApplication.selectPhoto(imageInfo);
                                            if (mApplication.selectedPhotosCount() > 0) {
                                                mButtonDone.setEnabled(true);
                                            }
                                        }
                                        selectedNum = mCurCluster.getSelectedSize();
                                    } else {
                                        TipUtils.showErrorInfo(EventActivity.this, String.format(getString(R.string.tip_max_photos),
                                                Config.Instance().getMaxPhotosNum()));
                                    }
                                }
                            }
                            // update photos selected info in cover bar
                            setPhotosSelectedText(mPhotosSelectedInfo, mCurCluster.size(), selectedNum);
                            // The bucket counts as shared while at least half its photos, rounded
                            // up, are selected: 3 of 5 or 2 of 4.
                            if (selectedNum >= (mCurCluster.size() + 1) >> 1) {
                                mApplication.addShareBucketId(mCurCluster.getBucketId());
                            } else {
                                mApplication.removeShareBucketId(mCurCluster.getBucketId());
                            }
                            mPhotosAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
            
            return convertView;
        }
    }
    
    /**
     * Requests a thumbnail; ids of 0 or below and null or empty file names are ignored. The
     * callback posts to mHandler so loadImageDone runs on the handler's thread with the id and
     * index given here.
     */
    public void loadImage(int id, String fileName, final int index, int thumb_size) {
        if (id > 0 && fileName != null && !fileName.isEmpty()) {
            SceneImageLoader.LoadedCallback cb = new SceneImageLoader.LoadedCallback() {
                @Override
                public void run(final Bitmap result, final int id, final int index) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadImageDone(result, id, index);
                        }
                    });
                }
            };
            mLoader.getBitmap(id, thumb_size, fileName, cb, index);
        }
    }
    
    /**
     * Caches the bitmap under the image id, then acts only if index still points at an item with
     * that id in the current mode; a null result marks that image as failed so later binds show
     * the error drawable.
     */
    private void loadImageDone(final Bitmap bitmap, final int id, final int index) {
        // update display image
        if (bitmap != null && !bitmap.isRecycled() && mBmpCache != null) {
            mBmpCache.put(String.valueOf(id), bitmap);
        }
        if ( isEventState ) {
            if (mEventClusters != null && index >= 0 && index < mEventClusters.size()) {
                SceneCluster cluster = mEventClusters.get(index);
                if (cluster != null && !cluster.isEmpty()) {
                    ImageInfo info = cluster.getFirstItem();
                    if (info != null && info.id == id) {
                        if (bitmap == null) {
                            info.isErrorImage = true;
                        } else {
                            // Redraw only when not scrolling and the index lies in the last
                            // settled range, or no range is known yet.
                            if (!mbScrolling && (mEventsStartIndex == -1 || mEventsEndIndex == -1 || (index >= mEventsStartIndex && index <= mEventsEndIndex))) {
                                mEventAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            } else {
                // When the index no longer fits the current data, the bitmap is recycled unless
                // the cache holds that same object under the id.
                if (bitmap != null && mBmpCache.get(String.valueOf(id)) != bitmap) {
                    bitmap.recycle();
                }
            }
        } else {
            if (mCurCluster != null && index >= 0 && index < mCurCluster.size()) {
                ImageInfo info = mCurCluster.getItem(index);
                if (info != null && info.id == id) {
                    if (bitmap == null) {
                        info.isErrorImage = true;
                        // The first photo also serves as the cover bar image, or its error
                        // drawable.
                        if (index == 0) {
                            mCoverView.setImageResource(R.drawable.error_iamge);
                        }
                    } else {
                        if (index == 0) {
                            mCoverView.setImageBitmap(bitmap);
                        }
                        if (!mbScrolling && (mPhotosStartIndex == -1 || mPhotosEndIndex == -1 || index >= mPhotosStartIndex
                                && index <= mPhotosEndIndex)) {
                            mPhotosAdapter.notifyDataSetChanged();
                        }
                    }
                }
            } else {
                if (bitmap != null && mBmpCache.get(String.valueOf(id)) != bitmap) {
                    bitmap.recycle();
                }
            }
        }
    }
    
    /**
     * evictAll passes each entry to entryRemoved, so on API 11 and later the bitmaps move into the
     * soft map.
     */
    private void clearCache() {
        
        if (mBmpCache != null) {
            mBmpCache.evictAll();
        }
    }
    
    /**
     * The placeholder view is looked up on first use and replaces the list.
     */
    private void showNoImagesView() {
        
        if (mNoImagesView == null) {
            mNoImagesView = findViewById(R.id.no_images);
        }
        mNoImagesView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }
    
    private void hideNoImagesView() {
        
        if (mNoImagesView != null) {
            mNoImagesView.setVisibility(View.GONE);
        }
    }

    /**
     * Takes a cluster set only when none is held or its version number is higher, clearing the old
     * set first. Pending messages are removed before sending, so results arriving before the
     * handler runs cause one refresh. Returns whether the set was taken.
     */
    @Override
    public boolean onClusteringComplete(SceneClusters clusters) {
        boolean bUpdate = false;
        
        if (mEventClusters == null || mEventClusters.getVersionNumber() < clusters.getVersionNumber()) {
            if (mEventClusters != null) {
                mEventClusters.clearClusters();
            }
            mEventClusters = clusters;
            
            mHandler.removeMessages(EVENT_CLUSTERING_COMPLETE);
            mHandler.sendMessage(mHandler.obtainMessage(EVENT_CLUSTERING_COMPLETE));
            
            bUpdate = true;
        }
        
        return bUpdate;
    }
    
    /**
     * Closes the grid and returns to the list: rows hidden by enterEvent are shown again, the grid
     * adapter paused, and the bars hidden when the arrow's reverse rotation ends.
     */
    private void drawUpEvent() {
        mListView.setEnabled(true);
        // Scrolls back to the opened event's adapter position.
        mListView.setSelection(mCurPos);
        int childCount = mListView.getChildCount();
        for (int i = 0; i < childCount; i ++) {
            View child = mListView.getChildAt(i);
            if (child != null) {
                child.setVisibility(View.VISIBLE);
            }
        }
        mListView.setVisibility(View.VISIBLE);
        mEventAdapter.setPause(false);
        mListView.invalidate();
        
        if (mPhotosAdapter != null) {
            mPhotosAdapter.pause();
            mPhotosAdapter.notifyDataSetChanged();
        }
        
        mPhotosGrid.setVisibility(View.GONE);
        mLoader.cancelAll();
        mLoader.setMaxLoadNum(20);
        
        int startY = 0;
        // For a sub-event the cover bar slides up by the title bar height over 300 ms.
        if (isSubEvent) {
            startY = -mEventTitleBar.getBottom();
            TranslateAnimation transAnim = new TranslateAnimation(0, 0, 0, startY);
            transAnim.setDuration(300);
            mEventCoverBar.startAnimation(transAnim);
        }
        
        RotateAnimation rotAnim = new RotateAnimation(0, -90, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotAnim.setDuration(300);
        AnimationListener listener = new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mEventTitleBar.setVisibility(View.INVISIBLE);
                mEventCoverBar.setVisibility(View.INVISIBLE);
                mEventAdapter.notifyDataSetChanged();
            }
        };
        rotAnim.setAnimationListener(listener);
        mArrow.setAnimation(rotAnim);
        mArrow.startAnimation(rotAnim);
        
        // Set at once, before the animation ends, so taps and back handling act in list mode
        // immediately.
        isEventState = true;
    }
    
}
