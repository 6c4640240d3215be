/*
 * Stand-in: the client of the face-detection provider that another program on the phone serves.
 * That program is not here, so every call answers as the client does when the provider has
 * nothing for a photo: not scanned, no faces, no face file.
 */
package com.arcsoft.provider;

import android.content.ContentResolver;
import android.graphics.Rect;

public class FaceList {

    private FaceList() {
    }

    /** Whether the provider has looked for faces in the photo at path. */
    public static boolean isImageScanned(ContentResolver cr, String path) {
        return false;
    }

    /** The faces found in the photo at path, or null. */
    public static Rect[] getFaceRectByPath(ContentResolver cr, String path) {
        return null;
    }

    /** The file of the face's cut-out picture, or null. */
    public static String getFaceFile(ContentResolver cr, int faceId) {
        return null;
    }
}
