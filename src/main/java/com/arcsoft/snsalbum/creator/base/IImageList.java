/*
 * Declares the list contract the grids read through: cursor methods to open and close, a count and
 * emptiness test, lookup by position or uri, removal by photo or position, and the reverse lookup
 * from photo to position.
 */
package com.arcsoft.snsalbum.creator.base;

import android.net.Uri;

import java.util.HashMap;

/**
 * An ordered list of photos that the creator's grids and strips show.
 */
public interface IImageList {

    HashMap<String, String> getBucketIds();

    void openCursor();

    int getCount();

    boolean isEmpty();

    /**
     * The photo at this position, or null when it can't be loaded.
     */
    IImage getImageAt(int index);

    IImage getImageForUri(Uri uri);

    /**
     * Deletes the photo from the photo store and drops it from the list. Returns false when the
     * store deleted nothing.
     */
    boolean removeImage(IImage image);

    boolean removeImageAt(int index);

    /**
     * The position of the photo in this list, or -1.
     */
    int getImageIndex(IImage image);

    void close();

    void closeCursor();
}
