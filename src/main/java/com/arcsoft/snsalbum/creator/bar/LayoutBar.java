/*
 * Names the editor's layout bar as a ContentBar subclass with no behaviour of its own.
 */
package com.arcsoft.snsalbum.creator.bar;

import android.content.Context;
import android.util.AttributeSet;

import com.arcsoft.snsalbum.widget.ContentBar;

/**
 * The page layout bar of the album editor: a content bar that the editor hides with the others.
 */
public class LayoutBar extends ContentBar {

    public LayoutBar(Context context) {
        super(context);
    }

    /**
     * The constructor that layout inflation calls for XML.
     */
    public LayoutBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
