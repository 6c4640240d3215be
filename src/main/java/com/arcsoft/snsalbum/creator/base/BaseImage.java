/*
 * Holds one stored photo's identifiers and metadata and builds its thumbnail. A view sets the
 * expected size first. miniThumbBitmap then picks the thumbnail kind from that size, falls back to
 * decoding the file, and crops and rotates the result.
 */
package com.arcsoft.snsalbum.creator.base;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.arcsoft.snsalbum.engine.Utils;

/**
 * A photo of the photo store that belongs to an image list.
 */
public class BaseImage implements IImage {
    /** Up to this expected size the store's small thumbnail is enough. */
    private static final int MICRO_TARGET_SIZE = 96;
    /** The size used while the view has set none. */
    private static final int DEFAULT_SIZE = 192;

    protected final IImageList mContainer;
    protected final ContentResolver mContentResolver;
    protected final long mId;
    /** The position in the list when the photo was loaded. */
    protected final int mIndex;
    protected final Uri mUri;
    protected final String mDataPath;
    protected final String mMimeType;
    protected final long mDateTaken;
    protected final String mTitle;
    /** Degrees the photo must be turned to stand upright. */
    protected final int mRotation;

    private int mExpectWidth;
    private int mExpectHeight;
    private boolean mIsValid = true;

    protected BaseImage(IImageList container, ContentResolver cr, long id, int index, Uri uri,
            String dataPath, String mimeType, long dateTaken, String title, int rotation) {
        mContainer = container;
        mContentResolver = cr;
        mId = id;
        mIndex = index;
        mUri = uri;
        mDataPath = dataPath;
        mMimeType = mimeType;
        mDateTaken = dateTaken;
        mTitle = title;
        mRotation = rotation;
    }

    @Override
    public String getDataPath() {
        return mDataPath;
    }

    @Override
    public Uri fullSizeImageUri() {
        return mUri;
    }

    @Override
    public void setExpectWidth(int width) {
        mExpectWidth = width;
    }

    @Override
    public void setExpectHeight(int height) {
        mExpectHeight = height;
    }

    @Override
    public void setIsValid(boolean valid) {
        mIsValid = valid;
    }

    /**
     * Takes the store's thumbnail, or the file itself when the store has none, crops it to fill
     * the expected size and turns it by the photo's rotation.
     */
    @Override
    public Bitmap miniThumbBitmap() {
        // Zero or negative sizes fall back to 192.
        int width = (mExpectWidth > 0) ? mExpectWidth : DEFAULT_SIZE;
        int height = (mExpectHeight > 0) ? mExpectHeight : DEFAULT_SIZE;
        // Example: 80 by 80 asks for MICRO_KIND; 192 by 120 asks for MINI_KIND, since 192 exceeds
        // 96.
        int kind = (width <= MICRO_TARGET_SIZE && height <= MICRO_TARGET_SIZE)
                ? MediaStore.Images.Thumbnails.MICRO_KIND
                : MediaStore.Images.Thumbnails.MINI_KIND;
        BitmapManager manager = BitmapManager.instance();
        Bitmap b = manager.getThumbnail(mContentResolver, mId, kind, null, false);
        // Without a data path there is nothing to decode, so a missing store thumbnail yields
        // null.
        if (b == null && mDataPath != null) {
            b = manager.decodeFile(mDataPath, width, height, null);
        }
        if (b == null) {
            return null;
        }
        // Turned sideways, the crop is taken with width and height swapped.
        boolean sideways = (mRotation % 180) != 0;
        // Example: rotation 90 and an expected 200 by 100 crop the unturned bitmap to 100 by 200,
        // which the turn makes 200 by 100. A rotation of -90 also counts as sideways, since -90 %
        // 180 is -90. OPTIONS_RECYCLE_INPUT lets ThumbnailUtils recycle the decoded source once it
        // has made a new bitmap.
        b = ThumbnailUtils.extractThumbnail(b, sideways ? height : width,
                sideways ? width : height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return Utils.rotate(b, mRotation);
    }
}
