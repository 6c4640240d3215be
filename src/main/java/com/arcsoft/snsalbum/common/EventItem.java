/*
 * Describes one selectable media grouping: a type code, an inclusion value, a bucket id, a display
 * name, a selection flag and an item count tied to its current image list.
 */
package com.arcsoft.snsalbum.common;

import com.arcsoft.snsalbum.creator.base.IImageList;

public class EventItem {
    public static final int TYPE_ALL_IMAGES = 0;
    public static final int TYPE_ALL_VIDEOS = 1;
    public static final int TYPE_CAMERA_IMAGES = 2;
    public static final int TYPE_CAMERA_VIDEOS = 3;
    public static final int TYPE_CAMERA_MEDIAS = 4;
    public static final int TYPE_NORMAL_FOLDERS = 5;

    public static final int TYPE_PERSON = 6;
    public static final int TYPE_EVENT = 7;

    public static final int TYPE_NONE = -1;

    private IImageList mImageList;
    // -1 means the count is not known yet
    private int mCount;

    public final int mType;
    public final int mInclusion;
    public final String mBucketId;
    public boolean mIsSelected;
    public String mName;

    public EventItem(int type, int inclusion, String bucketId, String name, boolean isSelected) {
        mType = type;
        mInclusion = inclusion;
        mBucketId = bucketId;
        mName = name;
        mCount = -1;
        mIsSelected = isSelected;
    }

    public void setImageList(IImageList list) {
        mImageList = list;
        // A new list resets the count to -1, since a count for the previous list no longer
        // applies.
        mCount = -1;
    }

    public IImageList getImageList() {
        return mImageList;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public int getCount() {
        return mCount;
    }

    /**
     * True for types 2 through 7; all images (0), all videos (1) and TYPE_NONE (-1) give false.
     */
    public boolean needsBucketId() {
        return mType >= TYPE_CAMERA_IMAGES;
    }
}
