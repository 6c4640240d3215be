/*
 * Holds a check that throws AssertionError whether or not the JVM's assert statements are enabled,
 * and a plain public-field record describing one selected photo.
 */
package com.arcsoft.snsalbum.creator.base;

import android.net.Uri;

/**
 * Helpers of the creator's photo library.
 */
public class Util {

    private Util() {
    }

    /**
     * Throws when a condition that the grids rely on does not hold.
     */
    public static void Assert(boolean cond) {
        if (!cond) {
            throw new AssertionError();
        }
    }

    /**
     * One selected photo, as the media_image table keeps it: the store's id and uri, the rotation
     * in degrees, the file, its MIME type, the date taken in milliseconds and the title.
     */
    public static class MediaImageInfo {
        public long id;
        public Uri uri;
        public int rotation;
        public String dataPath;
        public String mimeType;
        public long dateTaken;
        public String title;
    }
}
