/*
 * Stateless helpers: a presence check for the face provider, and checks and distances for photo
 * coordinates in degrees, used when photos are grouped by place.
 */
package com.arcsoft.snsalbum.utils;

import android.content.ContentProviderClient;
import android.content.ContentResolver;

import com.arcsoft.provider.Columns;

/**
 * Helpers for the photo picker and the grouping of photos into events.
 */
public class GalleryUtils {

    private static final double EARTH_RADIUS_KM = 6371.0;

    /**
     * True when the face provider (com.arcsoft.provider) is installed, so photos can be picked by
     * the person on them.
     */
    public static boolean isPickByPersonSupported(ContentResolver cr) {
        ContentProviderClient client = cr.acquireContentProviderClient(Columns.FACES_URI);
        // Acquiring the client only tests that the provider exists; it is released at once so it
        // does not stay held.
        if (client == null) {
            return false;
        }
        client.release();
        return true;
    }

    /**
     * MediaStore gives 0, 0 for a photo without location; anything out of range is no location
     * either.
     */
    public static boolean isValidLocation(double latitude, double longitude) {
        // Only the exact pair 0, 0 is rejected; a point on the equator or the prime meridian alone
        // still counts.
        return (latitude != 0 || longitude != 0) && latitude >= -90 && latitude <= 90
                && longitude >= -180 && longitude <= 180;
    }

    /**
     * The great-circle distance between two points, in whole kilometres.
     */
    public static long GetDistance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        // The haversine formula, on a sphere with the earth's mean radius.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // The cast truncates: 0.9 km gives 0, and 1.99 km gives 1.
        return (long) (EARTH_RADIUS_KM * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }
}
