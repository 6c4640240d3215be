/*
 * Toggles a bar's visibility and plays a slide sized to the bar itself, with an optional fade.
 * mShow mirrors the visibility so that repeated calls do nothing. One runnable posted on the bar
 * provides the delayed hide, and any later show or hide cancels it.
 */
package com.arcsoft.snsalbum.creator.bar;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/**
 * Shows and hides a bar by sliding it in from, and out to, the screen edge it sits at, and hides
 * it again after a delay when asked. The bar's visibility changes at once; the slide only shows
 * it. The bar reports its own visibility changes through setShow.
 */
public class BarAnimation {

    public static final int TOP = 0;
    public static final int BOTTOM = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;

    private static final int DURATION = 300;

    private final ViewGroup mBar;
    private final int mPosition;
    private final boolean mFade;
    private boolean mShow;

    private final Runnable mAutoHide = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * @param position the edge the bar slides from: TOP, BOTTOM, LEFT or RIGHT
     * @param fade whether the bar also fades while it slides
     */
    public BarAnimation(ViewGroup bar, int position, boolean fade) {
        mBar = bar;
        mPosition = position;
        mFade = fade;
        // INVISIBLE counts as hidden, so the first show animates the bar in.
        mShow = bar.getVisibility() == View.VISIBLE;
    }

    /** Records the shown state without animating, as the bar's setVisibility does. */
    public void setShow(boolean show) {
        mShow = show;
    }

    public boolean isShow() {
        return mShow;
    }

    /** Shows the bar and cancels a pending auto hide. */
    public void show() {
        show(false, 0);
    }

    /**
     * Shows the bar; with autoHide it hides again after delay ms, unless shown or hidden again
     * before that.
     */
    public void show(boolean autoHide, int delay) {
        // Cancelled first so an older timer can't cut this show short. show(true, 3000) repeated
        // two seconds later hides the bar three seconds after the second call.
        mBar.removeCallbacks(mAutoHide);
        // When the bar is already shown it neither animates nor changes, but the timer still
        // restarts.
        if (!mShow) {
            mBar.setVisibility(View.VISIBLE);
            mShow = true;
            mBar.startAnimation(createAnimation(true));
        }
        if (autoHide) {
            mBar.postDelayed(mAutoHide, delay);
        }
    }

    public void hide() {
        mBar.removeCallbacks(mAutoHide);
        if (mShow) {
            mBar.setVisibility(View.GONE);
            mShow = false;
            // A parent still draws a gone child while it has an animation, so the slide shows.
            mBar.startAnimation(createAnimation(false));
        }
    }

    private Animation createAnimation(boolean in) {
        float x = 0;
        float y = 0;
        // Offsets are fractions of the bar's own size. BOTTOM gives y = 1, so sliding in starts
        // one full bar height below its place and ends at 0. Any position other than TOP, BOTTOM
        // or LEFT slides to the right.
        if (mPosition == TOP) {
            y = -1;
        } else if (mPosition == BOTTOM) {
            y = 1;
        } else if (mPosition == LEFT) {
            x = -1;
        } else {
            x = 1;
        }
        int self = Animation.RELATIVE_TO_SELF;
        // true makes the slide and the fade share one interpolator.
        AnimationSet set = new AnimationSet(true);
        if (in) {
            set.addAnimation(new TranslateAnimation(self, x, self, 0, self, y, self, 0));
        } else {
            set.addAnimation(new TranslateAnimation(self, 0, self, x, self, 0, self, y));
        }
        if (mFade) {
            set.addAnimation(in ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f));
        }
        set.setDuration(DURATION);
        return set;
    }
}
