/*
 * Base screen that records each live instance in one static list, adding it in onCreate and
 * removing it in onDestroy, so that finishCreatorActivitys can finish every one of them together;
 * it also turns off the search key.
 */
package com.arcsoft.snsalbum.creator;

import android.app.Activity;
import android.os.Bundle;

import com.arcsoft.snsalbum.BaseActivity;

import java.util.ArrayList;

public class CreatorActivity extends BaseActivity {

    /**
     * One list is shared by instances of every subclass, such as ImageGallery.
     */
    private static ArrayList<Activity> sCreatorActivity = new ArrayList<Activity>();
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        sCreatorActivity.add(this);
    }

    @Override 
    public void onDestroy() 
    {
        sCreatorActivity.remove(this);
        super.onDestroy();
    }

    @Override
    public boolean onSearchRequested() {
        return false;
    }
    
    protected void finishCreatorActivitys()
    {
        // Walks from the newest entry to the oldest; entries leave the list only later, in
        // onDestroy.
        for(int i = sCreatorActivity.size() -1; i>=0 ; i--) 
        {
            if(sCreatorActivity.get(i) != null) 
            {
                sCreatorActivity.get(i).finish();
            }
        }
    }

}
