/*
 * Behaves exactly as CreatorActivity; onCreate only forwards to the superclass, adding no setup.
 */
package com.arcsoft.snsalbum.creator;

import android.os.Bundle;

public class SelectMusicActivity extends CreatorActivity {
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
}
