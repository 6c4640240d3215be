/*
 * Creator screen that only relies on CreatorActivity's registration.
 */
package com.arcsoft.snsalbum.creator;

import android.os.Bundle;

public class ImageGallery extends CreatorActivity {
    
    @Override
    public void onCreate(Bundle icicle) 
    {
        super.onCreate(icicle);
    }
}
