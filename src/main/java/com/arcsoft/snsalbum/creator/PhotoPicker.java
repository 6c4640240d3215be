/*
 * Behaves exactly as CreatorActivity; its onCreate only calls the superclass.
 */
package com.arcsoft.snsalbum.creator;

import android.os.Bundle;

public class PhotoPicker extends CreatorActivity {
	@Override
    public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	}
}
