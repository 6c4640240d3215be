/*
 * An ImageView subclass that adds no behaviour; its three constructors match ImageView's, so it
 * can be built in code or inflated from layout XML, with or without a default style.
 */
package com.arcsoft.snsalbum.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The cover thumbnail of an album, or a user's icon, in the list and grid items.
 */
public class AlbumCoverView extends ImageView {

    public AlbumCoverView(Context context) {
        super(context);
    }

    public AlbumCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlbumCoverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
