/*
 * Drives playback from four image buttons: jump to first, play or pause, jump to last, and a mute
 * toggle, each reported to one OnPlayControlListener. The play button's selected state stands for
 * "playing": a click asks the listener to pause when selected and to play otherwise, but never
 * changes the state itself. The owner reflects the outcome through play, pause or setButtonStatus,
 * which also disable first and last while playing. The mute button changes state only when the
 * listener accepts the change.
 */
package com.arcsoft.snsalbum.creator.bar;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.arcsoft.snsalbum.R;
import com.arcsoft.snsalbum.engine.utils.LogUtils;
import com.arcsoft.snsalbum.widget.ContentBar;

public class PlayControlBar extends ContentBar {

    private static final String LOG_TAG = PlayControlBar.class.getSimpleName();

    private ImageView mBtnFirst;
    private ImageView mBtnPlay;
    private ImageView mBtnLast;
    private OnPlayControlListener mListener = null;
    private ImageView mMuteSwitch;

    public PlayControlBar(Context context) {
        super(context);
    }

    public PlayControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        try {
            mBtnFirst = (ImageView) findViewById(R.id.play_first);
            mBtnPlay = (ImageView) findViewById(R.id.play);
            mBtnLast = (ImageView) findViewById(R.id.play_last);
            mMuteSwitch = (ImageView) findViewById(R.id.mute_switch);

            mBtnFirst.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    onFirst(v);
                }
            });

            mBtnPlay.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    onPlay(v);
                }
            });

            mBtnLast.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    onLast(v);
                }
            });
            
            mMuteSwitch.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    boolean bRetValue = false;
                    // A selected mute button means muted, so a click asks for the opposite state;
                    // if no listener is set, or it returns false, the button keeps its current
                    // look.
                    if (mMuteSwitch.isSelected()) {
                        if (mListener != null) {
                            bRetValue = mListener.onMuteSwitch(false);
                        }
                        if (bRetValue) {
                            mMuteSwitch.setSelected(false);
                        }
                    } else {
                        if (mListener != null) {
                            bRetValue = mListener.onMuteSwitch(true);
                        }
                        if (bRetValue) {
                            mMuteSwitch.setSelected(true);
                        }
                    }
                    
                }
            });

        } catch (Resources.NotFoundException e) {
            LogUtils.e(LOG_TAG, "Can't find necessary layout elements for"
                    + " PhotoBar");
        }
    }

    private void onFirst(View v) {
        if (mListener != null) {
            mListener.onPlayFirst();
        }
    }

    private void onPlay(View v) {
        // Reading the state at click time decides the request: selected (playing) asks for pause,
        // unselected asks for play.
        boolean selected = v.isSelected();

        if (selected) {
            if (mListener != null) {
                mListener.onPlayPause();
            }
        } else {
            if (mListener != null) {
                mListener.onPlayPlay();
            }
        }
    }
    
    
    
    /**
     * With true, flips the play button and enables first and last only if it was playing before;
     * for example, selected true becomes false and first and last turn enabled. With false nothing
     * changes.
     */
    public void setButtonStatus(boolean bStatus) {
        if (bStatus) {
            boolean selected = mBtnPlay.isSelected();
            mBtnPlay.setSelected(!selected);
            mBtnFirst.setEnabled(selected);
            mBtnLast.setEnabled(selected);
        }

    }

    private void onLast(View v) {
        if (mListener != null) {
            mListener.onPlayLast();
        }
    }

    public void setOnPlayControlListener(OnPlayControlListener l) {
        mListener = l;
    }

    public interface OnPlayControlListener {
        public boolean onPlayFirst();

        public boolean onPlayLast();

        public boolean onPlayPlay();

        public boolean onPlayPause();
        
        public boolean onMuteSwitch(boolean mute);
    }

    /**
     * Sets the paused look directly, whatever the current state, and re-enables first and last.
     */
    public void pause() {
        mBtnPlay.setSelected(false);
        mBtnFirst.setEnabled(true);
        mBtnLast.setEnabled(true);
    }
    
    public boolean isPlay(){
        return mBtnPlay.isSelected();
    }
    
    /**
     * First and last are disabled while playing, matching the state setButtonStatus produces.
     */
    public void play() {
        mBtnPlay.setSelected(true);
        mBtnFirst.setEnabled(false);
        mBtnLast.setEnabled(false);
    }

    /**
     * true means playback is at the first item, so the first button is disabled; the same rule
     * holds for toLast and the last button.
     */
    public void toFirst(boolean toFirst) {
        mBtnFirst.setEnabled(!toFirst);
    }

    public void toLast(boolean toLast) {
        mBtnLast.setEnabled(!toLast);
    }

    public void hideFirstLast() {
        // INVISIBLE keeps the buttons' layout space, so the play and mute buttons do not shift.
        mBtnLast.setVisibility(View.INVISIBLE);
        mBtnFirst.setVisibility(View.INVISIBLE);
    }

    public void showMuteButton() {
        mMuteSwitch.setVisibility(View.VISIBLE);
    }
    
    public void setMuteStatus(boolean bSelected) {
        // The null check lets this run even if inflation did not find the mute button.
        if (mMuteSwitch != null) {
            mMuteSwitch.setSelected(bSelected);
        }
    }
}
