/*
 * Passes every value to BaseImage with the position fixed at -1 and a SelectedImageList as
 * container, adding no behavior of its own.
 */
package com.arcsoft.snsalbum.creator.base;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * A photo of the user's selection. Its position is the selection's, so it keeps none.
 */
public class SelectedImage extends BaseImage {

    public SelectedImage(SelectedImageList container, ContentResolver cr, long id, Uri uri,
            String dataPath, String mimeType, long dateTaken, String title, int rotation) {
        super(container, cr, id, -1, uri, dataPath, mimeType, dateTaken, title, rotation);
    }
}
