/*
 * Both checks read the active network from ConnectivityManager; with no service or no active
 * network the answer is false.
 */
package com.arcsoft.snsalbum.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks made before a request or a download.
 */
public class NetworkUtils {

    public static boolean isNetworkConnect(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Any other connected transport, such as mobile data, gives false.
        return info != null && info.isConnected()
                && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network also gives null.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
