/*
 * Holds an ordered list of ImageInfo photos forming one scene, with its selection flags and
 * caption, and splits the list into album groups. Items are kept by reference, so the selection
 * and album flags set here are seen by every holder of the same ImageInfo objects.
 * groupSelectedPhotos sorts the photos oldest first and fills the caller's list of groups. It
 * splits them by burst gaps when the cluster fits the configured maximum and by its largest time
 * gaps when it does not. getBucketId and getClusterName report values only after generateCaption
 * has run on the current order.
 */
package com.arcsoft.snsalbum.creator.base;

import android.content.Context;

import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SceneCluster {
    private static final String TAG = SceneCluster.class.getSimpleName();
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String MMDDYY_FORMAT = "MMddyy";
    /**
     * Gap in milliseconds below which two shots count as one burst. It is also used as the
     * interval when either dateTaken is not positive, so such a pair never counts as a burst.
     */
    private static final long BURST_INTERVAL = 6000;

    private ArrayList<ImageInfo> mItems = new ArrayList<ImageInfo>();
    private String mBucketId = ""; // set from the first item in generateCaption
    private String mClusterName;
    private boolean mSelected = false;
    private boolean mGrouped = false;

    /**
     * Copies the bucket id, the name and every non-null item reference into a new cluster. The
     * ImageInfo objects are shared between the two, and mSelected and mGrouped start false in the
     * copy.
     */
    @Override
    protected Object clone() {
        SceneCluster copy = new SceneCluster();
        copy.mBucketId = mBucketId;
        copy.mClusterName = mClusterName;
        int size = mItems.size();
        ImageInfo item;

        for (int i = 0; i < size; i++) {
            item = mItems.get(i);
            if (null != item) {
                copy.addItem(item);
            }
        }
        return copy;
    }

    public Object cloneObj() {
        return clone();
    }

    public void addItem(ImageInfo item) {
        mItems.add(item);
    }

    public void addItem(ImageInfo item, int position) {
        mItems.add(position, item);
    }

    public String getBucketId() {
        return mBucketId;
    }

    public String getClusterName() {
        return mClusterName;
    }

    public void setGrouped(boolean bGrouped) {
        this.mGrouped = bGrouped;
    }

    public boolean isGrouped() {
        return mGrouped;
    }

    public void setSelected(boolean selected) {
        this.mSelected = selected;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public int size() {
        return mItems.size();
    }

    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    public ImageInfo getFirstItem() {
        return mItems.isEmpty() ? null : mItems.get(0);
    }

    public ImageInfo getLastItem() {
        int size = mItems.size();
        return (0 == size) ? null : mItems.get(size - 1);
    }

    public ImageInfo getItem(int position) {
        int size = mItems.size();
        // Returns null instead of throwing for a position out of range; removeItemById,
        // setAllSelectedState and groupSelectedPhotos depend on this.
        return ((position >= 0) && (position < size)) ? mItems.get(position) : null;
    }

    public int getSelectedSize() {
        int cnt = 0;
        if (null == mItems) {
            return cnt;
        }

        for (final ImageInfo imageinfo : mItems) {
            if (imageinfo != null) {
                if (imageinfo.isSelected) {
                    cnt++;
                }
            }
        }

        return cnt;
    }

    /*
     * delete item at pos, pos >= 0
     */
    public void removeItem(int pos) {
        if (!mItems.isEmpty() && (pos >= 0) && (pos < mItems.size())) {
            mItems.remove(pos);
        }
    }

    /*
     * remove item
     */
    public void removeItem(ImageInfo item) {
        if (null != item) {
            removeItemById(item.id);
        }
    }

    /*
     * remove item with item id
     */
    public void removeItemById(int id) {
        int count = size();
        ImageInfo item = null;
        int index = -1;

        // Only the first item with a matching id is removed; any later duplicates stay.
        for (int i = 0; i < count; i++) {
            item = getItem(i);
            if ((null != item) && (item.id == id)) {
                index = i;
                break;
            }
        }

        if (index >= 0) {
            removeItem(index);
        }
    }

    public ArrayList<ImageInfo> getItems() {
        return mItems;
    }

    /*
     * add a scenecluster instance to current instance
     */
    public void addAll(SceneCluster cluster) {
        if (null != cluster) {
            // Appends the other cluster's item references, so both clusters then share those
            // ImageInfo objects.
            mItems.addAll(cluster.getItems());
        }
    }

    public void setItemSelectedState(int position, boolean isSelected) {
        // Unlike getItem, this uses List.get, so the position must be from 0 to size - 1 or
        // IndexOutOfBoundsException is thrown.
        ImageInfo item = mItems.get(position);
        if (null != item) {
            item.isSelected = isSelected;
        }
    }

    public void setAllSelectedState(boolean isSelected) {
        ImageInfo imageInfo;
        int size = mItems.size();

        for (int i = 0; i < size; i++) {
            imageInfo = getItem(i);
            if (null != imageInfo) {
                imageInfo.isSelected = isSelected;
            }
        }

        // The cluster flag follows only this bulk change; setItemSelectedState leaves it
        // untouched.
        mSelected = isSelected;
    }

    public boolean contains(ImageInfo imageInfo) {
        if (null == imageInfo) {
            return false;
        }

        boolean has = false;
        for (ImageInfo item : mItems) {
            if (null != item) {
                // A match needs both the same id and an equal filename.
                if ((item.id == imageInfo.id) && item.filename.equals(imageInfo.filename)) {
                    has = true;
                    break;
                }
            }
        }

        return has;
    }

    /*
     * if find a item with id, return true
     */
    public boolean contains(int id) {
        boolean has = false;
        for (ImageInfo item : mItems) {
            if (null != item) {
                if (item.id == id) {
                    has = true;
                    break;
                }
            }
        }

        return has;
    }

    /**
     * Moves the items from index to the end of src onto the front of dst and keeps their order,
     * because it walks backwards and inserts each at 0. Example: src [a,b,c,d] with index 2 leaves
     * src [a,b] and puts c and d ahead of dst's items. Index 0 or less does nothing, and this
     * cluster itself is not touched.
     */
    public void separateToOthercluster(SceneCluster src, SceneCluster dst,int index) {
        if ((index <= 0) || (null == src) || (null == dst)) {
            return;
        }

        int j = src.size();
        for (int i = j-1; i>=index; i--) {
            ImageInfo temp = src.getItem(i);
            dst.addItem(temp, 0);
            src.removeItem(i);
        }

    }

    public void clearAll() {
        mItems.clear();
    }

    /**
     * Orders by sortTimeInval, largest first.
     */
    private static class TimeInvalComparator implements Comparator<ImageInfo> {
        @Override
        public int compare(ImageInfo ia, ImageInfo ib) {
            return (ia.sortTimeInval > ib.sortTimeInval) ? -1
                    : ((ia.sortTimeInval == ib.sortTimeInval) ? 0 : 1);
        }
    }

    /**
     * Orders by dateInMs, newest first.
     */
    private static class DateComparator implements Comparator<ImageInfo> {
        @Override
        public int compare(ImageInfo ia, ImageInfo ib) {
            return (ia.dateInMs > ib.dateInMs) ? -1 : ((ia.dateInMs == ib.dateInMs) ? 0 : 1);
        }
    }

    /**
     * Orders by dateInMs, oldest first; groupSelectedPhotos groups photos in this order.
     */
    private static class DateReComparator implements Comparator<ImageInfo> {
        @Override
        public int compare(ImageInfo ia, ImageInfo ib) {
            return (ia.dateInMs < ib.dateInMs) ? -1 : ((ia.dateInMs == ib.dateInMs) ? 0 : 1);
        }
    }

    /**
     * Orders longs from largest to smallest.
     */
    private static class LongComparator implements Comparator<Long> {
        @Override
        public int compare(Long ia, Long ib) {
            return (ia.longValue() > ib.longValue()) ? -1
                    : ((ia.longValue() == ib.longValue()) ? 0 : 1);
        }
    }

    public Comparator<ImageInfo> mDateComparator = new DateComparator();
    public Comparator<ImageInfo> mDateReComparator = new DateReComparator();
    public Comparator<ImageInfo> mTimeInvalComparator = new TimeInvalComparator();
    public Comparator<Long> mLongComparator = new LongComparator();

    public void sort() {
        Collections.sort(mItems, mDateComparator);
    }

    public void sortReverse() {
        Collections.sort(mItems, mDateReComparator);
    }

    /**
     * Appends lists to groups without clearing it. Within Config's maximum, every item is marked
     * isAlbumUsed. Each item either gets its own group or, when burst photos are ignored, joins
     * the previous group if it was taken less than BURST_INTERVAL later. Above the maximum, only
     * the largest dateInMs gaps start groups.
     */
    public void groupSelectedPhotos(ArrayList<List<ImageInfo>> groups) {
        ArrayList<ImageInfo> group = null;
        if (null == mItems || mItems.isEmpty()) {
            return;
        }

        Collections.sort(mItems, mDateReComparator);

        if (size() <= Config.Instance().getMaxPhotosNum()) {
            ImageInfo curItem = null;

            for (int i = 0; i < size(); i++) {
                if (Config.Instance().getIgnoreBurstShootPhoto()) {
                    long interval = BURST_INTERVAL;
                    if (i > 0) {
                        ImageInfo preItem = mItems.get(i - 1);
                        curItem = mItems.get(i);
                        // Example: dateTaken values 1000, 3000 and 12000 give gaps of 2000 and
                        // 9000, so the groups are [1000, 3000] and [12000].
                        if ((preItem.dateTaken > 0) && (curItem.dateTaken > 0)) {
                            interval = curItem.dateTaken - preItem.dateTaken;
                        }
                    }

                    if ((0 == i) || (interval >= BURST_INTERVAL)) {
                        if (0 != i) {
                            groups.add(group);
                        }

                        group = new ArrayList<ImageInfo>();
                    }

                    curItem = mItems.get(i);
                    curItem.isAlbumUsed = true;
                    group.add(curItem);
                    // The last group is added here, since earlier groups are added only when the
                    // next one starts.
                    if (i == (size() - 1)) {
                        groups.add(group);
                    }
                } else {
                    group = new ArrayList<ImageInfo>();
                    curItem = mItems.get(i);
                    curItem.isAlbumUsed = true;
                    group.add(curItem);
                    groups.add(group);
                }
            }
        } else {
            long maxSorttime = 0;
            ImageInfo item = getItem(0);
            long preDateInMs, curDateInMs;
            ImageInfo preInfo = null;
            ImageInfo curInfo = null;

            if (null != item) {
                // The oldest photo has no predecessor, so it gets BURST_INTERVAL and is never
                // treated as a burst.
                item.dateTakenIntv = BURST_INTERVAL;
            }

            for (int i = 1; i < size(); i++) {
                curInfo = getItem(i);
                preInfo = getItem(i - 1);
                if ((null == preInfo) || (null == curInfo)) {
                    continue;
                }

                preDateInMs = preInfo.dateInMs;
                curDateInMs = curInfo.dateInMs;
                // sortTimeInval holds the dateInMs gap to the previous photo and ranks the group
                // starts; dateTakenIntv holds the dateTaken gap and is used only for the burst
                // test.
                curInfo.sortTimeInval = curDateInMs - preDateInMs;
                if ((preInfo.dateTaken > 0) && (curInfo.dateTaken > 0)) {
                    curInfo.dateTakenIntv = curInfo.dateTaken - preInfo.dateTaken;
                } else {
                    curInfo.dateTakenIntv = BURST_INTERVAL;
                }

                if (curInfo.sortTimeInval > maxSorttime) {
                    maxSorttime = curInfo.sortTimeInval;
                }
            }

            if (null != item) {
                // One more than the largest gap, so after the descending sort the oldest photo
                // ranks first and becomes a group start whenever the maximum is at least 1.
                item.sortTimeInval = maxSorttime + 1;
            }

            // Collections.sort is stable, so photos with equal gaps keep their oldest-first order
            // when slots are handed out.
            Collections.sort(mItems, mTimeInvalComparator);

            // mark the items with the largest gaps, up to the maximum photo count
            int j = 0;
            for (int i = 0; i < size(); i++) {
                item = getItem(i);
                if (null == item) {
                    continue;
                }

                // The first maximum-count items by gap are marked 1 and the rest -1. When burst
                // photos are ignored, an item taken less than BURST_INTERVAL after the previous
                // one gets -1 without using a slot. Example with maximum 2 and bursts kept,
                // dateInMs 0, 1000, 50000, 51000: the gaps are 1000, 49000 and 1000, and the
                // oldest photo gets 49001. So the 0 and 50000 photos are marked, giving the groups
                // [0, 1000] and [50000, 51000].
                if ((j < Config.Instance().getMaxPhotosNum())
                        && !(Config.Instance().getIgnoreBurstShootPhoto() && (item.dateTakenIntv < BURST_INTERVAL))) {
                    item.sortTimeInval = 1;
                    j++;
                } else {
                    item.sortTimeInval = -1;
                }
            }

            // Back to oldest first; each marked item now opens a group that collects the unmarked
            // photos after it.
            Collections.sort(mItems, mDateReComparator);

            for (int i = 0; i < size(); i++) {
                ImageInfo imgInfo = getItem(i);
                if ((0 == i) || ((null != imgInfo) && (imgInfo.sortTimeInval > 0))) {
                    // Before a finished group is stored, its first non-null member is marked
                    // isAlbumUsed and the rest are cleared, so each group carries a single album
                    // photo.
                    if ((imgInfo.sortTimeInval > 0) && (null != group) && (!group.isEmpty())) {
                        int groupsize = group.size();
                        boolean bFirstUseyes = false;
                        ImageInfo tempinfo = null;
                        for (int k = 0; k < groupsize; k++) {
                            tempinfo = group.get(k);
                            if (tempinfo == null) {
                                continue;
                            }

                            if (!bFirstUseyes) {
                                tempinfo.isAlbumUsed = true;
                                bFirstUseyes = true;
                            } else {
                                tempinfo.isAlbumUsed = false;
                            }
                        }
                        groups.add(group);
                    }
                    group = new ArrayList<ImageInfo>();
                }

                group.add(imgInfo);
                // The last photo closes the open group with the same marking.
                if (i == (size() - 1)) {
                    int groupsize = group.size();
                    boolean bFirstUseyes = false;
                    ImageInfo tempinfo = null;
                    for (int k = 0; k < groupsize; k++) {
                        tempinfo = group.get(k);
                        if (tempinfo == null) {
                            continue;
                        }

                        if (!bFirstUseyes) {
                            tempinfo.isAlbumUsed = true;
                            bFirstUseyes = true;
                        } else {
                            tempinfo.isAlbumUsed = false;
                        }
                    }
                    groups.add(group);
                }
            }
        }

    }

    /**
     * Uses the first item in the current order, so after sort() the newest photo, and after
     * sortReverse() the oldest, sets both the bucket id and the time-span caption. The date is
     * formatted with DATE_FORMAT before Common.getTimeSpan reads it, and an empty cluster sets
     * both values to "".
     */
    public String generateCaption(Context context) {
        SimpleDateFormat df;
        int size = mItems.size();

        if (size > 0) {
            mBucketId = String.valueOf(getFirstItem().id);
            df = new SimpleDateFormat(DATE_FORMAT);
            mClusterName = Common.getTimeSpan(
                    context,
                    df.format(new Date(getFirstItem().dateInMs)),
                    false,
                    true).toString();
        } else {
            mBucketId = "";
            mClusterName = "";
        }

        return mClusterName;
    }

    /**
     * Appends the items of appended to base, and the ImageInfo objects are then shared by both
     * clusters.
     */
    public static void mergeSceneCluster(SceneCluster base, SceneCluster appended) {
        if (null == base && null == appended) {
            return;
        }

        if (null == base) {
            base = new SceneCluster();
        }

        if (null != appended) {
            base.addAll(appended);
        }
    }

}
