/*
 * Layout container that only stores two listeners, one for saving or deleting a page's recording
 * data and one for turning off background music. Nothing in the class calls either listener, and
 * all three constructors lead to the RelativeLayout constructor with defStyle 0 by default.
 */
package com.arcsoft.snsalbum.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MultiPageRecord extends RelativeLayout {

    public interface OnManagePageRecordInfoListener {
        /**
         * Receives the page index, a duration and a cue point name for the page whose recording is
         * saved.
         */
        void onSavePageRecordInfo(int pageIndex, int duration, String cuePointName);
        void onDeletePageRecordInfo(int pageIndex);
    }

    public interface OnTurnOffBkgMusicListener {
        void onTurnOffBkgMusic();
    }

    private OnManagePageRecordInfoListener mManagePageDurationListener;
    public void setOnSavePageRecordInfoListener(OnManagePageRecordInfoListener listener){
        this.mManagePageDurationListener = listener;
    }

    private OnTurnOffBkgMusicListener mTurnOffBkgMusicListener;
    public void setOnTurnOffBkgMusicListener(OnTurnOffBkgMusicListener listener){
        this.mTurnOffBkgMusicListener = listener;
    }


    public MultiPageRecord(Context context){ this(context, null); }
    public MultiPageRecord(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }
    public MultiPageRecord(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }
}
