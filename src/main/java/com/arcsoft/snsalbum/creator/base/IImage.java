/*
 * Declares what the grid, the loader and the selection need of one photo: its file, its store uri,
 * a target size to decode toward, the decoded bitmap and a validity flag.
 */
package com.arcsoft.snsalbum.creator.base;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * One photo of an image list. The views set the size they draw it at, then ask for its bitmap.
 */
public interface IImage {

    /**
     * The photo's file.
     */
    String getDataPath();

    /**
     * The photo's uri in the photo store, which also keys it in a selection.
     */
    Uri fullSizeImageUri();

    void setExpectWidth(int width);

    void setExpectHeight(int height);

    /**
     * The photo decoded at the expected size and turned upright, or null when it can't be read.
     */
    Bitmap miniThumbBitmap();

    /**
     * Set by the grid once it knows whether the photo could be drawn.
     */
    void setIsValid(boolean valid);
}
