/*
 * Downloads a remote image into a Bitmap in one blocking call and turns every failure into null.
 */
package com.arcsoft.snsalbum.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the covers of the server's music.
 */
public class MusicInfoManager {

    private static final int TIMEOUT = 20000;

    /**
     * Downloads the image at url and decodes it. Returns null when the url is empty, the server
     * does not answer 200 or the data is no image.
     */
    public static Bitmap getImageStream(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            // Only spaces are escaped: "a b.jpg" becomes "a%20b.jpg".
            conn = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
            // Connecting, and each read, may wait up to 20 seconds before failing with an
            // IOException, which returns null.
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            is = conn.getInputStream();
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            return null;
        } finally {
            // Runs on every exit, including the early non-200 return, so the stream is closed and
            // the connection dropped on each path.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
