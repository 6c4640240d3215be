/*
 * Passes every value read from one cursor row, including the row's position in its list, straight
 * to BaseImage, and adds no behavior of its own.
 */
package com.arcsoft.snsalbum.creator.base;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * A photo of a list that a cursor over the photo store fills.
 */
public class Image extends BaseImage {

    public Image(BaseImageList container, ContentResolver cr, long id, int index, Uri uri,
            String dataPath, String mimeType, long dateTaken, String title, int rotation) {
        super(container, cr, id, index, uri, dataPath, mimeType, dateTaken, title, rotation);
    }
}
