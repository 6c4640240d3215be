/*
 * Stand-in: the uris of the face-detection provider that another program on the phone serves.
 * That program is not here, so nothing answers at these uris and queries on them give no cursor.
 */
package com.arcsoft.provider;

import android.net.Uri;

public class Columns {
    private static final String AUTHORITY = "com.arcsoft.provider.face";

    /** One row per face found in a photo. */
    public static final Uri FACES_URI = Uri.parse("content://" + AUTHORITY + "/faces");
    /** One row per named person. */
    public static final Uri PERSONS_URI = Uri.parse("content://" + AUTHORITY + "/persons");

    private Columns() {
    }
}
