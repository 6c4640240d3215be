/*
 * Independent static checks of the app, the device and the local files. Each one asks a system
 * service or the file system afresh and keeps no state. A missing system service gives the answer
 * that does not block: false for the SIM, lock and memory checks.
 */
package com.arcsoft.snsalbum.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.arcsoft.snsalbum.common.Common;

import java.io.File;
import java.util.ArrayList;

/**
 * Small helpers about the app, the device and the local files that many screens share.
 */
public class CommonUtils {

    /**
     * The files that InitFilesService copies on first start (and removes before copying again).
     */
    private static final String[] INIT_FILES = { Common.ENCATALOG_PATH, Common.MODULE_PATH,
            Common.MATERIAL_PATH, Common.CONTENTSCREATETEMPLATE_PATH, Common.THEMES_PATH,
            Common.TEMPLATE_LOGO_CN_PATH };

    /**
     * The manifest's versionName, which every request sends as clientversion; "" if unknown.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName is null when the manifest has none.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * True when a SIM card is present and ready, so an SMS can be sent.
     */
    public static boolean isSimCardUseable(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Any other SIM state, such as absent or PIN-locked, gives false.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * True when every file of the one-time setup is on the SD card.
     */
    public static boolean isInitFilesExist() {
        // A single missing file is enough to give false, so the setup is treated as incomplete.
        for (String path : INIT_FILES) {
            if (!new File(path).exists()) {
                return false;
            }
        }
        return true;
    }

    public static boolean isScreenLocked(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // True while the keyguard is showing and input is restricted.
        return km != null && km.inKeyguardRestrictedInputMode();
    }

    /**
     * Deletes the folder with everything in it. A missing folder is left alone.
     */
    public static void deleteDir(String path) {
        if (path != null) {
            deleteFile(new File(path));
        }
    }

    private static void deleteFile(File file) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion.
        // Children go first because File.delete fails on a folder that isn't empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // The result is ignored, so a file that can't be removed is skipped without notice.
        file.delete();
    }

    /**
     * The folder a downloaded package unpacks into: the last segment of the URL without its
     * extension, e.g. "http://host/t/Spring.zip" gives "Spring".
     */
    public static String getDirNameFromUrl(String url) {
        if (url == null) {
            return null;
        }
        String name = url;
        int query = name.indexOf('?');
        if (query != -1) {
            name = name.substring(0, query);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading dot, so ".cfg" stays ".cfg". A URL ending in '/' gives "", and
        // one without '/' is taken whole.
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return name;
    }

    /**
     * The system's own low-memory flag.
     */
    public static boolean isLowMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.lowMemory;
    }

    /**
     * The paths of the downloaded music covers in MUSIC_THUMB_CACHE_DIR; empty when there are none.
     */
    public static ArrayList<String> getLocalMusicThumbPath() {
        ArrayList<String> paths = new ArrayList<String>();
        // null when the folder is missing. Subfolders are skipped, and the order is whatever
        // listFiles gives.
        File[] files = new File(Common.MUSIC_THUMB_CACHE_DIR).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        return paths;
    }
}
