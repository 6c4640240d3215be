/*
 * Backs an IImageList with one lazily opened cursor shared by all reads. Each read that moves the
 * cursor holds the list's monitor, because the row position is state that every caller shares.
 * Built photos are cached by position, so repeat reads skip the cursor. Deleting a photo closes
 * the cursor and drops the cache, since positions shift, and the next read reopens the cursor.
 */
package com.arcsoft.snsalbum.creator.base;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

/**
 * An image list over a cursor that the subclass opens on the photo store. The cursor is opened on
 * first use and its photos are cached by position.
 */
public abstract class BaseImageList implements IImageList {
    private static final int CACHE_CAPACITY = 512;

    protected ContentResolver mContentResolver;
    protected Uri mBaseUri;
    protected int mSort;
    protected String mBucketId;
    protected Cursor mCursor;

    private final LruCache<Integer, BaseImage> mCache =
            new LruCache<Integer, BaseImage>(CACHE_CAPACITY);

    public BaseImageList(ContentResolver resolver, Uri uri, int sort, String bucketId) {
        mContentResolver = resolver;
        mBaseUri = uri;
        mSort = sort;
        mBucketId = bucketId;
    }

    /**
     * The cursor of the list's photos, one row per photo, or null when there are none.
     */
    protected abstract Cursor createCursor();

    /**
     * The photo at the cursor's current row.
     */
    protected abstract BaseImage loadImageFromCursor(Cursor c);

    /**
     * The store id of the photo at the cursor's current row.
     */
    protected abstract long getImageId(Cursor c);

    public Uri contentUri(long id) {
        // Example: id 42 gives the base uri with "/42" appended.
        return ContentUris.withAppendedId(mBaseUri, id);
    }

    private synchronized Cursor getCursor() {
        // A null from createCursor isn't kept as a result, so every later call tries again.
        if (mCursor == null) {
            mCursor = createCursor();
        }
        return mCursor;
    }

    @Override
    public void openCursor() {
        getCursor();
    }

    @Override
    public synchronized void closeCursor() {
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
    }

    @Override
    public void close() {
        closeCursor();
        // The cache goes with the cursor because its keys are positions in that cursor.
        mCache.clear();
    }

    @Override
    public synchronized int getCount() {
        Cursor c = getCursor();
        return (c == null) ? 0 : c.getCount();
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public IImage getImageAt(int i) {
        // The cache is checked without the lock; only the cursor move and the load need it.
        BaseImage image = mCache.get(i);
        if (image == null) {
            synchronized (this) {
                Cursor c = getCursor();
                // An index past the end, or a negative one, returns null and caches nothing.
                if (c == null || !c.moveToPosition(i)) {
                    return null;
                }
                image = loadImageFromCursor(c);
            }
            if (image != null) {
                mCache.put(i, image);
            }
        }
        return image;
    }

    /**
     * Finds the photo by the id at the end of the uri; null when the list doesn't hold it.
     */
    @Override
    public IImage getImageForUri(Uri uri) {
        long id;
        try {
            // parseId takes the uri's last path segment; a non-numeric one throws, and the method
            // returns null.
            id = ContentUris.parseId(uri);
        } catch (NumberFormatException e) {
            return null;
        }
        int count = getCount();
        for (int i = 0; i < count; i++) {
            synchronized (this) {
                Cursor c = getCursor();
                // Each row is checked under the lock separately, and the match is then fetched
                // through getImageAt. Example: id 42 at row 3 returns getImageAt(3).
                if (c == null || !c.moveToPosition(i) || getImageId(c) != id) {
                    continue;
                }
            }
            return getImageAt(i);
        }
        return null;
    }

    @Override
    public boolean removeImage(IImage image) {
        // When nothing is deleted the result is false and the cursor and cache are kept.
        if (mContentResolver.delete(image.fullSizeImageUri(), null, null) > 0) {
            // Positions after the photo shift, so the cursor is opened again on next use.
            close();
            return true;
        }
        return false;
    }

    @Override
    public boolean removeImageAt(int i) {
        IImage image = getImageAt(i);
        return image != null && removeImage(image);
    }

    @Override
    public int getImageIndex(IImage image) {
        // A linear scan that builds photos up to the match. An image with a null uri never matches
        // and gives -1.
        Uri uri = image.fullSizeImageUri();
        int count = getCount();
        for (int i = 0; i < count; i++) {
            IImage item = getImageAt(i);
            if (item != null && uri != null && uri.equals(item.fullSizeImageUri())) {
                return i;
            }
        }
        return -1;
    }
}
