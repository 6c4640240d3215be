/*
 * Preloads the shake sound into a single-stream SoundPool when constructed, then plays it on
 * demand.
 */
package com.arcsoft.snsalbum.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.arcsoft.snsalbum.R;

import java.util.HashMap;

public class ShakeUtils {
    SoundPool sp;
    HashMap<Integer, Integer> spMap;

    public ShakeUtils(Context context) {
        sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        spMap = new HashMap<Integer, Integer>();
        // Key 0 maps to the sample ID returned by load(). Loading is asynchronous, and the
        // load-complete listener reports when the sample is ready.
        spMap.put(0, sp.load(context, R.raw.shake, 1));
    }

    public void play() {
        // Plays at full volume on both channels, with priority 1, no loop and normal rate.
        sp.play(spMap.get(0), 1, 1, 1, 0, 1);
    }

    public void clear() {
        sp = null;
        spMap.clear();
    }

    public void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
        sp.setOnLoadCompleteListener(listener);
    }
}
