/*
 * Checks the external storage state and its free space, treating anything uncertain as unusable.
 */
package com.arcsoft.snsalbum.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * State of the SD card, where the app keeps its templates, music and caches.
 */
public class SDCardUtils {

    /**
     * Below this many free bytes the card counts as full: 10 MB.
     */
    private static final long LOW_MEMORY_SIZE = 10L * 1024 * 1024;

    public static boolean isSDCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * True when the card is missing or has less than LOW_MEMORY_SIZE free.
     */
    public static boolean isSDCardLowMemory() {
        if (!isSDCardAvailable()) {
            // A missing card counts as full, so callers stop before trying to write.
            return true;
        }
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // The bytes this app may use, not the card's total free space.
            return stat.getAvailableBytes() < LOW_MEMORY_SIZE;
        } catch (IllegalArgumentException e) {
            // StatFs throws for a path it can't read; that also counts as full.
            return true;
        }
    }
}
