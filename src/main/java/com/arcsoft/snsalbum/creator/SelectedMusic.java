/*
 * Behaves as BaseActivity with no layout or setup of its own; onCreate only calls the superclass.
 */
package com.arcsoft.snsalbum.creator;

import android.os.Bundle;

import com.arcsoft.snsalbum.BaseActivity;

public class SelectedMusic extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
    }
}
