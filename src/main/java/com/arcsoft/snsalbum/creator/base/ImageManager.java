/*
 * Inserts a JPEG that is already on disk into the external images table. The row gets the title,
 * file name, date, MIME type, EXIF rotation, path, size and an optional location, and the rotation
 * is also reported back through an array slot.
 */
package com.arcsoft.snsalbum.creator.base;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Adds the photos that the camera takes to the photo store.
 */
public class ImageManager {
    private static final String TAG = ImageManager.class.getSimpleName();

    /** The camera's folder, where a photo taken from the creator is saved. */
    public static final String CAMERA_IMAGE_BUCKET_NAME =
            Environment.getExternalStorageDirectory().toString() + "/"
                    + Environment.DIRECTORY_DCIM + "/Camera";

    private ImageManager() {
    }

    /**
     * Adds the JPEG saved at filePath to the photo store and returns its uri, or null when the
     * store refuses it. degree[0] receives the rotation that the photo's EXIF asks for.
     */
    public static Uri addImage(ContentResolver cr, String title, long dateTaken,
            Location location, String filePath, int[] degree) {
        // Read before the row is built, so the same value goes both to ORIENTATION and to the
        // caller.
        int rotation = getExifRotation(filePath);
        // The caller can pass null or an empty array when it does not need the rotation.
        if (degree != null && degree.length > 0) {
            degree[0] = rotation;
        }

        File file = new File(filePath);
        ContentValues values = new ContentValues(9);
        values.put(Images.Media.TITLE, title);
        values.put(Images.Media.DISPLAY_NAME, file.getName());
        values.put(Images.Media.DATE_TAKEN, dateTaken);
        values.put(Images.Media.MIME_TYPE, "image/jpeg");
        values.put(Images.Media.ORIENTATION, rotation);
        values.put(Images.Media.DATA, filePath);
        values.put(Images.Media.SIZE, file.length());
        // Without a location the row gets no latitude or longitude at all.
        if (location != null) {
            values.put(Images.Media.LATITUDE, location.getLatitude());
            values.put(Images.Media.LONGITUDE, location.getLongitude());
        }
        try {
            // A RuntimeException from the insert is logged and turned into a null result, the same
            // as a refused insert.
            return cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            Log.e(TAG, "cannot add " + filePath, e);
            return null;
        }
    }

    private static int getExifRotation(String filePath) {
        try {
            switch (new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            // Flipped and transposed EXIF orientations, and photos without the tag, count as 0
            // degrees; an unreadable file does too.
            default:
                return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
