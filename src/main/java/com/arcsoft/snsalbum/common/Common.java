/*
 * Gathers the app's shared static helpers: the cache folder layout under external storage,
 * constants, file copy and delete routines, time formatting, choice of cover and thumbnail images,
 * a typeface cache and disk-cache accounting. Deletion honours a locked list of paths being
 * downloaded, so a path added with addDownloadingFileName survives deleteFolder and deleteFile
 * until removeDownloadingFileName drops it. Cover, thumbnail and resolution choices all use one
 * rule: pick the candidate whose size ratio to a reference length is closest to 1, with a 0.2
 * tolerance below. Cache accounting records access times in a concurrent map and adds file sizes
 * to the counter held by Config. Once the counter passes the limit, a background thread deletes
 * the least recently accessed files until it drops back under.
 */
package com.arcsoft.snsalbum.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;

import com.arcsoft.snsalbum.R;
import com.arcsoft.snsalbum.data.FileCacheInfo;
import com.arcsoft.snsalbum.engine.Utils;
import com.arcsoft.snsalbum.engine.data.AlbumShareInfo;
import com.arcsoft.snsalbum.engine.data.FindWhipsInfo;
import com.arcsoft.snsalbum.engine.data.HeroImageInfo;
import com.arcsoft.snsalbum.engine.data.PicFileInfo;
import com.arcsoft.snsalbum.engine.data.SNSAlbumInfo;
import com.arcsoft.snsalbum.engine.data.SNSAlbumSimpleInfo;
import com.arcsoft.snsalbum.engine.res.GetSNSAlbumInfo4SizeRes;
import com.arcsoft.snsalbum.engine.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Common {


    public static final int REQUEST_REFRESH = 1;
    public static final int REQUEST_MORE = 2;
    public static final int REQUEST_COMPLETE = 3;
    public static final int REQUEST_TAG_NUM = 20;    //标签的sharelist请求数量
    private final static String LOG_TAG = Common.class.getSimpleName();

    /**
     * Modify states kept in FileCacheInfo: updateFileCacheMap sets ADD for a new key and MODIFY
     * for a repeated one, and removeFileCache sets REMOVE after deleting the file and skips
     * entries already in that state.
     */
    public static final int STATE_NOTCHANGE = 0;
    public static final int STATE_ADD = 1;
    public static final int STATE_MODIFY = 2;
    public static final int STATE_REMOVE = 3;



    public final static String DEFAULT_THUMB = "Preview.jpg";    //网络默认图片
    public final static String LOCAL_THUMB_NAME = "T_B_S.jpg";    //本地默认图片
    public final static String WEB_THUMB_NAME = "Preview.jpg";    //网络默认图片

    public final static String SHARE_FILE = "share.jpg";
    public final static String TARZANAR = "TARZANAR";
    public final static String TARZANAR_BOLD = "TARZANAR_BOLD";
    public final static String TARZA_WIDE = "TARZA_WIDE";

    // Cache and Data
    public final static String SDCARD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Every cache location sits under a hidden .Album folder at the external storage root. These
     * values are computed in the static initializer, so the storage path is fixed when Common is
     * first loaded.
     */
    public final static String CACHE_DIR = new File(SDCARD_DIR, ".Album").getPath();
    public final static String COVER_FILE = new File(CACHE_DIR, "cover.jpg").getAbsolutePath();
    public final static String THUMB_CACHE_DIR = new File(CACHE_DIR, "Thumbs").getPath();
    public final static String TAG_CACHE_DIR = new File(CACHE_DIR, "Tags").getPath();
    public final static String UPDATE_APK_DIR = new File(CACHE_DIR, "Updates").getPath();
    /**
     * Some paths below are joined with a literal slash rather than through File; on Android the
     * separator is a slash too, so both forms give the same kind of path.
     */
    public final static String TEMPLATE_DIR = CACHE_DIR + "/templates";
    public final static String PHOTOBOOK_DIR = TEMPLATE_DIR + "/PhotoBook";
    public final static String SHARE_CACHE_DIR = CACHE_DIR + "/share";
    public final static String ALBUM_SAVE_DIR = TEMPLATE_DIR + "/save";
    public final static String FONT_CACHE_DIR = CACHE_DIR + "/fonts";
    public final static String MUSIC_CACHE_DIR = CACHE_DIR + "/music";
    public final static String VIDEO_CACHE_DIR = CACHE_DIR + "/video";
    public final static String MUSIC_THUMB_CACHE_DIR = CACHE_DIR + "/musicthumb";
    public final static String ENCATALOG_PATH = CACHE_DIR + "/encatalog.xml";
    public final static String MODULE_PATH = CACHE_DIR + "/module.xml";
    public final static String MATERIAL_PATH = CACHE_DIR + "/Material.tlb";
    public final static String CONTENTSCREATETEMPLATE_PATH = CACHE_DIR + "/ContentsCreateTemplate.prj";
    public final static String THEMES_PATH = TEMPLATE_DIR + "/themes.xml";
    /**
     * A relative asset name of the form copyAssetsFile opens through AssetManager, paired with the
     * destination on the next line under PHOTOBOOK_DIR.
     */
    public final static String TEMPLATE_LOGO_CN_PATH_SRC = "PhotoBook/logo_cn.jpg";
    public final static String TEMPLATE_LOGO_CN_PATH = PHOTOBOOK_DIR + "/logo_cn.jpg";

    // DataBase
    public final static String GMID = "YOUR_GMID";
    public final static String PREFERENCE_FILE = "snsalbum_setting";
    public final static String PACKAGE_NAME = "com.arcsoft.snsalbum";
    /**
     * 30 * 60 * 1000 = 1,800,000 milliseconds.
     */
    public final static long SYNC_DATABASE_INTERVAL = 30 * 60 * 1000;    //半小时

    // Request
    public final static String REQUEST_SIZE = "1,2,3,4";
    public final static int TOKEN_LENGTH = 8;

    public final static boolean bCnVersion = true;
    public final static boolean SHOW_SPLASH_SCREEN = false;
    public final static boolean bMeizuPhone = false;    //默认不支持魅族手机
    public final static boolean bLenovo = false;        //是否为联想版本
    public final static boolean bCrossPageTemplate = true;    //默认为跨页模板
    public static final int DLG_PREPARING = 0x102;
    public static final String HEROIMAGE_FILE = "HeroImage1.jpg";
    public static final String THUMBNAIL_FILE = "cover.jpg";
    public static final int MAX_PROGRESS = 100;
    public static final int STOP_VOICE_PREPARE = 0x103;
    public static final int MAX_ADD_MUSIC_NUM = 30;
    public static final String INTRO_SUFFIX = ".aac";
    /**
     * Edge lengths in pixels. getThumbResolution picks one of these five, and getThumnail maps the
     * pick to a cache folder: 320 goes to the 480x480 flag folder and 480 to the album folder
     * itself.
     */
    public static final int HIGH_RESOLUTION_CACHE_SIZE = 1024;
    public static final int MEDIUM_RESOLUTION_CACHE_SIZE = 640;
    public static final int LOW_RESOLUTION_CACHE_SIZE = 320;
    public static final int NORMAL_RESOLUTION_CACHE_SIZE = 480;
    public static final int LOWEST_RESOLUTION_CACHE_SIZE = 184;


    public static final int REQUEST_CODE_MUISC = 4;
    public static final int REQUEST_EVENT = 5;
    public static final int ONLY_WIFI_ON = 1;
    public static final int ONLY_WIFI_OFF = 0;

    public static boolean mIsRemoveCache = false;

    public static final int MEM_ENOUGH_LIMIT = 0;

    public static final  int MAX_PHOTOS_DEFAULT = 12;

    public static final int MAX_PHOTOS_LARGE = 24;

    public static final  int MAX_PHOTOS_MEDIUM = 12;

    public static final  int MAX_PHOTOS_SMALL = 6;

    public static final int MIN_PHOTO_NUM = 1;


    /**
     * Byte limits; int arithmetic is enough because 500 MiB is 524,288,000, below the int maximum.
     * Eviction starts above the max minus CACHE_RESERVED_SIZE, which is 490 MiB normally and 190
     * MiB when Config reports lower memory.
     */
    public static final long MAX_CACHE_SIZE = 500 * 1024 * 1024;
    public static final long MAX_CACHE_SIZE_LOWMEM = 200 * 1024 * 1024;
    public static final long CACHE_RESERVED_SIZE = 10 * 1024 * 1024; // 10MB

    public static final int MEM_LRUCACHE_SIZE = 8 * 1024;

    public static final int SHARE_RESOLUTION_LOW = 0;
    public static final int SHARE_RESOLUTION_MEDIUM = 1;
    public static final int SHARE_RESOLUTION_HIGH = 2;
    public static final String CATEGORY_ID_HOLDER = "%CategoryId%";
    public static final String RELATIVE_DIR = "%contents%";
    public static final String SLASH = "/";
    /**
     * Java literal for two backslash characters; as a regular expression it matches one backslash.
     */
    public static final String BACKSLASH_DOUBLE = "\\\\";
    /**
     * Folder names inside an album's cache folder, in the WxH form getPageCachePath builds:
     * getPageCachePath(id, 640, 640) points at the MEDIUM flag folder.
     */
    public static final String HIGH_RESOLUTION_CACHE_FLAG = "1024x1024";
    public static final String MEDIUM_RESOLUTION_CACHE_FLAG = "640x640";
    public static final String LOW_RESOLUTION_CACHE_FLAG = "480x480";
    public static final String LOWEST_RESOLUTION_CACHE_FLAG = "184x184";


    public static final int ALBUMS_PER_PAGE = 12;


    /**
     * 预定义分类为热门的id
     */
    public static final int HOT_CATEGORY_ID = -11;

    /**
     * 热门相框的最大数量
     */
    public static final int HOT_CATEGORY_MAX_COUNT = 5;

    public static final int INFLUENCER_ID_KILLERS = 1;
    public static final int INFLUENCER_ID_EVACHEN = 2;
    public static final int INFLUENCER_ID_ROBERT = 3;



    /**
     * Copies a raw resource into dstFileName and returns true only when the whole stream was
     * written. A null context or file name returns false at once.
     */
    public static boolean copyRawFile(Context context, String dstFileName, int resourceId){
        boolean success = false;
        if (context == null || dstFileName == null){
            return success;
        }

        InputStream inStream = null;
        FileOutputStream outStream = null;
        try{
            // Missing parent folders and an empty target are created first. dstFileName must
            // contain a directory part, because its parent is used directly.
            File dstFile = new File(dstFileName);
            if (!dstFile.exists()){
                File folder = dstFile.getParentFile();
                if (!folder.exists()){
                    folder.mkdirs();
                }
                dstFile.createNewFile();
            }
            inStream = context.getResources().openRawResource(resourceId);
            // FileOutputStream truncates an existing file, so an older copy is replaced rather
            // than appended to.
            outStream = new FileOutputStream(dstFileName);

            byte[] buffer = new byte[32 * 1024];
            int readSize = 0;
            // The loop ends when read returns -1 at end of stream; a zero-length read writes
            // nothing and goes round again.
            do{
                readSize = inStream.read(buffer);
                if (readSize < 0){
                    break;
                }else{
                    outStream.write(buffer, 0, readSize);
                }
            }while (true);
            outStream.flush();

            // Reached only after a full copy. A missing resource or an I/O error is logged and the
            // method returns false, possibly leaving a partial file.
            success = true;
        }catch (Resources.NotFoundException ex){
            LogUtils.e(LOG_TAG, ex.getMessage());
        }catch (IOException ex){
            LogUtils.e(LOG_TAG, ex.getMessage());
        }finally{
            // Each stream is closed in its own try, so a failure closing the input still lets the
            // output close.
            if (inStream != null){
                try{
                    inStream.close();
                }catch (IOException ex){
                    LogUtils.e(LOG_TAG, ex.getMessage());
                }
            }
            if (outStream != null){
                try{
                    outStream.close();
                }catch (IOException ex){
                    LogUtils.e(LOG_TAG, ex.getMessage());
                }
            }
        }

        return success;
    }


    /**
     * Same copy as copyRawFile, but reads srcFileName from assets and closes through
     * Utils.closeSilently. Any null argument, a missing asset, a security error or an I/O error
     * returns false.
     */
    public static boolean copyAssetsFile(AssetManager am, String dstFileName, String srcFileName){
        boolean success = false;
        if (am == null || dstFileName == null || srcFileName == null){
            return success;
        }

        InputStream inStream = null;
        FileOutputStream outStream = null;
        try{
            File dstFile = new File(dstFileName);
            if (!dstFile.exists()){
                File folder = dstFile.getParentFile();
                // A bare file name has no parent folder, so the copy is refused before any stream
                // is opened.
                if (folder == null){
                    return success;
                }
                if (!folder.exists()){
                    folder.mkdirs();
                }
                dstFile.createNewFile();
            }
            inStream = am.open(srcFileName);
            outStream = new FileOutputStream(dstFileName);

            byte[] buffer = new byte[32 * 1024];
            int readSize = 0;
            do{
                readSize = inStream.read(buffer);
                if (readSize < 0){
                    break;
                }else{
                    outStream.write(buffer, 0, readSize);
                }
            }while (true);
            outStream.flush();

            success = true;
        }catch (FileNotFoundException ex){
            LogUtils.e(LOG_TAG, ex.getMessage());
        }catch (IndexOutOfBoundsException ex){
            ex.printStackTrace();
        }catch (SecurityException ex){
            LogUtils.e(LOG_TAG, ex.getMessage());
        }catch (IOException ex){
            LogUtils.e(LOG_TAG, ex.getMessage());
        }finally{
            Utils.closeSilently(inStream);
            Utils.closeSilently(outStream);
        }

        return success;
    }

    /**
     * copy assets folder to target folder (recursion)
     */
    public static boolean copyAssetsFiles(AssetManager am, String dstPath, String srcPath){
        // Walks the asset tree depth first, mirroring it under dstPath, and creates each
        // destination folder before its children.
        boolean success = false;
        if (am == null || dstPath == null || srcPath == null){
            return success;
        }

        try{
            File folder = new File(dstPath);
            if (!folder.exists()){
                folder.mkdirs();
            }

            // AssetManager.list returns an empty array both for an empty folder and for a plain
            // file, so such a source copies nothing and still reports success once the destination
            // folder exists.
            String[] files = am.list(srcPath);
            for (int i = 0; i < files.length; i++){
                String srcName = srcPath + File.separator + files[i];
                File srcFile = new File(srcName);
                String fileName = srcFile.getName();
                String dstName = dstPath + File.separator + fileName;

                // Files and folders are told apart only by a dot anywhere in the joined source
                // path. A dot in srcPath makes every child count as a file, and a file with no
                // extension is recursed into as a folder.
                if (srcName.contains(".")){ // 如果是文件
                    // The first child that fails stops the whole copy and returns false; children
                    // already copied stay in place.
                    success = copyAssetsFile(am, dstName, srcName);
                    if (!success){
                        return success;
                    }
                }else{
                    success = copyAssetsFiles(am, dstName, srcName);
                    if (!success){
                        return success;
                    }
                }
            }

            success = true;
        }catch (SecurityException ex){
            LogUtils.e(LOG_TAG, ex.getMessage());
        }catch (IOException ex){
            LogUtils.e(LOG_TAG, ex.getMessage());
        }

        return success;
    }


    /**
     * Deletes depth first. Files listed in downloadingFilesName are left alone, and a folder is
     * removed only when it is empty afterwards, so a folder holding a download in progress
     * survives with that file.
     */
    public static void deleteFolder(File folder){
        if (folder == null || !folder.exists()){
            return;
        }

        if (folder.isDirectory()){
            File[] files = folder.listFiles();
            if (files != null){
                for (int i = 0; i < files.length; i++){
                    if (files[i].isDirectory()){
                        deleteFolder(files[i]);
                    }else{
                        // The check and the delete run under the same lock addDownloadingFileName
                        // uses, so a path registered before this point cannot vanish between test
                        // and delete. Matching is on the exact getPath string.
                        synchronized (downloadingFilesNameLock){
                            if(!downloadingFilesName.contains(files[i].getPath())){
                                files[i].delete();
                            }
                        }
                        // Hints the scheduler to let other threads run between deletions during a
                        // long clean-up.
                        Thread.yield();
                    }
                }
            }
            // Listed again because skipped downloads or failed deletes can remain. The folder is
            // removed only when this second listing is empty.
            files = folder.listFiles();
            if (files == null || files.length <= 0){
                folder.delete();
            }
        }
    }


    /**
     * Sends folders to deleteFolder and deletes a single file under the download lock, so a
     * registered path is never removed here either.
     */
    public static void deleteFile(File file){
        if (file != null && file.exists()){
            if (file.isDirectory()){
                deleteFolder(file);
            }else{
                synchronized (downloadingFilesNameLock){
                    if(!downloadingFilesName.contains(file.getPath())){
                        file.delete();
                    }
                }
            }
        }
    }


    /**
     * Returns 0 for null or missing files, the recursive total for a directory, and the file
     * length otherwise.
     */
    public static long getFileSize(File file) {
        long size = 0;
        if (file != null && file.exists()) {
            if (file.exists()) {
                if (file.isDirectory()) {
                    size = getFolderSize(file);
                } else {
                    try {
                        size = file.length();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                size = 0;
            }
        }
        return size;
    }

    /**
     * Sums file lengths recursively; directory entries add nothing themselves. A directory whose
     * listing fails, with listFiles returning null, counts as 0.
     */
    public static long getFolderSize(File file){
        long size = 0;
        if (file != null && file.exists()){
            try {
                File fileList[] = file.listFiles();
                if (fileList != null){
                    for (int i = 0; i < fileList.length; i++) {
                        if (fileList[i].isDirectory()){
                            size = size + getFolderSize(fileList[i]);
                        }else{
                            size = size + fileList[i].length();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            size = 0;
        }
        return size;
    }
    /**
     * Overwrites dstFile with srcFile's bytes through 5 KiB buffered reads. Unlike the helpers
     * above it creates no folders and lets IOException reach the caller, so the destination's
     * parent must already exist.
     */
    public static void copyFile(File srcFile, File dstFile) throws IOException {
        FileInputStream input = new FileInputStream(srcFile);
        BufferedInputStream inBuff = new BufferedInputStream(input);
        FileOutputStream output = new FileOutputStream(dstFile);
        BufferedOutputStream outBuff = new BufferedOutputStream(output);
        byte[] buffer = new byte[5 * 1024];
        int len;
        while ((len = inBuff.read(buffer)) != -1){
            outBuff.write(buffer, 0, len);
        }
        outBuff.flush();
        inBuff.close();
        outBuff.close();
        output.close();
        input.close();
    }


    // Token construction methods
    public static String makeToken(int count) {
        // Builds count characters, each drawn from the 62 digits and ASCII letters by
        // SecureRandom; nextInt(62) yields 0 to 61, exactly the indices of allChar. A count of 0
        // gives an empty string, and a negative count fails in the StringBuilder constructor.
        String allChar = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuilder str = new StringBuilder(count);
        Random r = new SecureRandom();
        for (int i = 0; i < count; i++) {
            int randomnum = r.nextInt(62);
            str.append(allChar.charAt(randomnum));
        }
        return str.toString();
    }




    // GUID construction method
    public static String makeGuid() {
        // A random version 4 UUID in its 36-character hyphenated text form.
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    /**
     * Guards downloadingFilesName. Every read and write of the list holds it, including the checks
     * in deleteFolder and deleteFile.
     */
    private static Object downloadingFilesNameLock = new Object();
    /**
     * Paths of files being downloaded; deleteFolder and deleteFile skip any file whose getPath is
     * listed here. addDownloadingFileName checks contains first, so the list holds no duplicates.
     */
    private static ArrayList<String> downloadingFilesName = new ArrayList<String>();

    /**
     * Sets the process default Locale to language zh and applies Simplified Chinese to this
     * context's resources. The Configuration from Resources is changed in place and then passed to
     * updateConfiguration. A null context does nothing.
     */
    public static void setLanguage(Context context) {
        if (context != null) {
            String languageToLoad = "zh"; // your language
            Locale locale = new Locale(languageToLoad);
            Locale.setDefault(locale);
            Configuration config = context.getResources().getConfiguration();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            config.locale = Locale.SIMPLIFIED_CHINESE;
            context.getResources().updateConfiguration(config, dm);
        }


    }

    /*
     * 获取动态中时间的字符串
     */
    public static CharSequence getTimeSpan(Context context, String sharedTime, boolean isGMTTime, boolean isCNVersion) {
        // Parses sharedTime as yyyy-MM-dd HH:mm:ss, in GMT when isGMTTime is set and in the device
        // zone otherwise, then calls getRelativeTimeSpanString at minute resolution. Future times
        // are clamped to now so they never give a negative span. Any parse failure, null input
        // included, is printed and yields null.
        CharSequence retStr = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            if (isGMTTime) {
                format.setTimeZone(TimeZone.getTimeZone("Etc/Greenwich"));
            }
            long shareTime = format.parse(sharedTime).getTime();
            if (shareTime > System.currentTimeMillis()) {
                shareTime = System.currentTimeMillis();
            }
            retStr = getRelativeTimeSpanString(context, shareTime, System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS, isGMTTime);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return retStr;
    }

    /**
     * 根据设备本地时间和时区去获取当前的GMT时间
     */
    public static String getCurrentGMTTime() {
        // Shifts now back by the default zone's offset, then formats in that same zone, so the
        // wall clock printed is GMT. On a device at GMT+8, a local 20:00 prints as 12:00. The
        // DateFormat is used only to get the default time zone.
        Date d = new Date();
        DateFormat f = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
        TimeZone tz = f.getTimeZone();
        long time = d.getTime();
        long timeTemp = tz.getOffset(time);
        long timeGMT = System.currentTimeMillis() - timeTemp;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(timeGMT));
    }

    /**
     * 获取指定时间对应的GMTTime
     */
    public static String transToGMTTime(long time){
        // Applies the getCurrentGMTTime shift to a given millisecond value. The offset subtracted
        // is the one in effect now, read from new Date(), not the one at time.
        Date d = new Date();
        DateFormat f = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
        TimeZone tz = f.getTimeZone();
        long time1 = d.getTime();
        long timeTemp = tz.getOffset(time1);
        long timeGMT = time - timeTemp;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(timeGMT));
    }

    public static CharSequence getRelativeTimeSpanString(Context context, long time, long now, long minResolution,
                                                         boolean isGMTTime) {
        // The clamp keeps duration non-negative, so the buckets below always count backwards from
        // now.
        if (time > now) {
            time = now;
        }

        long duration = Math.abs(now - time);

        long count;
        int patternId = 0;

        // A bucket applies only while minResolution is finer than its unit; a coarser
        // minResolution skips to the next bucket. At minute resolution, 45 minutes gives count 45
        // and the plural pattern. 90 seconds gives count 1 and the singular pattern, and so does
        // anything under a minute, with count 0.
        if (duration < DateUtils.HOUR_IN_MILLIS && minResolution < DateUtils.HOUR_IN_MILLIS) {
            count = duration / DateUtils.MINUTE_IN_MILLIS;
            if (count > 1) {
                patternId = R.string.time_span_minutes_ago;
            } else {
                patternId = R.string.time_span_minute_ago;
            }
        } else if (duration < DateUtils.DAY_IN_MILLIS && minResolution < DateUtils.DAY_IN_MILLIS) {
            // Whole hours by integer division: 90 minutes gives 1 and the singular pattern, and 5
            // hours 59 minutes gives 5.
            count = duration / DateUtils.HOUR_IN_MILLIS;
            if (count > 1) {
                patternId = R.string.time_span_hours_ago;
            } else {
                patternId = R.string.time_span_hour_ago;
            }
        } else if (duration < DateUtils.WEEK_IN_MILLIS && minResolution < DateUtils.WEEK_IN_MILLIS) {
            // Days are calendar days, the difference of Julian day numbers using each instant's
            // local offset, not 24-hour blocks. A time 30 hours before an early-morning now spans
            // two midnights and reads as 2.
            Time t = new Time();
            t.set(time);
            int startDay = Time.getJulianDay(time, t.gmtoff);
            t.set(now);
            int endDay = Time.getJulianDay(now, t.gmtoff);

            count = Math.abs(endDay - startDay);
            if (count > 1) {
                patternId = R.string.time_span_days_ago;
            } else {
                patternId = R.string.time_span_day_ago;
            }
        } else {
            // Past a week the absolute date is shown. The text from the first space on becomes the
            // day character, and the two hyphens become the year and month characters. So
            // YYYY-MM-DD hh:mm:ss turns into YYYY, year mark, MM, month mark, DD, day mark.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if (isGMTTime) {
                format.setTimeZone(TimeZone.getTimeZone("Etc/Greenwich"));
            }
            StringBuilder date = new StringBuilder(format.format(new Date(time)));
            int index = date.indexOf(" ");
            if (index > 0 && index < date.length()) {
                date.replace(index, date.length(), context.getString(R.string.character_day));
                index = date.indexOf("-");
                date.replace(index, index + 1, context.getString(R.string.character_year));
                index = date.indexOf("-");
                date.replace(index, index + 1, context.getString(R.string.character_month));
                return date.toString();
            } else {
                String dateStr;
                int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH;
                dateStr = DateUtils.formatDateRange(null, time, time, flags);
                return dateStr;
            }
        }

        // count is a long, so each pattern resource needs a placeholder that accepts one, such as
        // %d.
        return String.format(context.getString(patternId), count);
    }

    /**
     * Formats an instant as yyyy-MM-dd HH:mm:ss in GMT, the layout getTimeSpan parses when
     * isGMTTime is set.
     */
    public static String getTimeString(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("Etc/Greenwich"));
        return format.format(new Date(time));

    }

    // cache file path/name

    public static String getAvatarCachePath() {
        // Avatar files share one folder under THUMB_CACHE_DIR, apart from the per-album numeric
        // folders.
        return new File(THUMB_CACHE_DIR, "avatar").getPath();
    }

    /**
     * Uses everything after the URL's final slash as the file name in the avatar folder. A null
     * URL, or one with no slash at all, yields null.
     */
    public static String getAvatarFilename(String url) {
        String path = null;
        if (url != null) {
            int pos = url.lastIndexOf("/");
            if (pos >= 0) {
                path = new File(getAvatarCachePath(), url.substring(pos + 1, url.length())).getPath();
            }
        }
        return path;
    }

    /**
     * Names the file after the next-to-last URL segment minus its first character: for …/ab/0 the
     * name is b. If that segment is one character long the result is empty, so two more segments
     * are dropped and the one before them is used whole: …/u123/p/x/0 gives u123. A null URL, or
     * one whose part before the last slash has no slash, yields null.
     */
    public static String getSnsAvatarFilename(String url) {
        String path = null;

        if (url != null) {
            int pos = url.lastIndexOf("/");
            if (pos >= 0) {
                String tempUrl = url.substring(0, pos);
                int tempPos = tempUrl.lastIndexOf("/");
                String fileName;
                if (tempPos >= 0) {
                    fileName = tempUrl.substring(tempPos + 2, tempUrl.length());
                    if (fileName.equals("")) {
                        tempPos = tempUrl.lastIndexOf("/");
                        tempUrl = tempUrl.substring(0, tempPos);
                        tempPos = tempUrl.lastIndexOf("/");
                        tempUrl = tempUrl.substring(0, tempPos);
                        fileName = tempUrl.substring(tempUrl.lastIndexOf("/") + 1, tempUrl.length());
                    }
                    path = new File(getAvatarCachePath(), fileName).getPath();
                }
            }
        }
        return path;
    }

    /**
     * Each album id gets a numeric folder under THUMB_CACHE_DIR; hero images, thumbnails and page
     * folders all nest inside it.
     */
    public static String getAlbumCachePath(int albumId) {
        return new File(THUMB_CACHE_DIR, Integer.toString(albumId)).getPath();
    }

    public static String getInfluencerPath() {
        return new File(THUMB_CACHE_DIR, "influencer").getPath();
    }
    public static String getHeroImageFilename(int albumId) {
        return new File(getAlbumCachePath(albumId), Common.HEROIMAGE_FILE).getPath();
    }

    public static String getThumbnailFilename(int albumId) {
        return new File(getAlbumCachePath(albumId), "thumbnail.jpg").getPath();
    }

    /**
     * A null name yields null instead of a path.
     */
    public static String getThumbnailFilename(int albumId, String name) {
        return name == null? null : new File(getAlbumCachePath(albumId), name).getPath();
    }

    /**
     * Tag thumbnails live at TAG_CACHE_DIR/shareId/tagId/name; a null name yields null.
     */
    public static String getTagThumbnailFilename(String shareId, String tagId, String name) {
        return name == null? null : new File(getShareCachePath(shareId, tagId), name).getPath();
    }

    /**
     * A null tagId yields null instead of the bare share folder.
     */
    public static String getShareCachePath(String shareId, String tagId) {
        return tagId == null? null : new File(getTagCachePath(shareId), tagId).getPath();
    }

    public static String getTagCachePath(String shareId) {
        return new File(TAG_CACHE_DIR, shareId).getPath();
    }

    /**
     * Album 7 at 640 by 640 gives THUMB_CACHE_DIR/7/640x640, the same folder name as
     * MEDIUM_RESOLUTION_CACHE_FLAG.
     */
    public static String getPageCachePath(int albumId, int width, int height) {
        return new File(getAlbumCachePath(albumId), Integer.toString(width) + "x" + Integer.toString(height)).getPath();
    }

    /**
     * Page 2 at that size gives THUMB_CACHE_DIR/7/640x640/2.jpg; getLocalCoverFileName probes page
     * 1 this way.
     */
    public static String getPageFilename(int albumId, int pageIndex, int width, int height) {
        return new File(getPageCachePath(albumId, width, height), Integer.toString(pageIndex) + ".jpg").getPath();
    }

    //==========获取相册封面信息函数============================================////
    public static List<PicFileInfo> getBefittingPic(List<List<PicFileInfo>> picArrays, int refImgLength) {
        // Scores each list by the shorter side of its first picture divided by refImgLength and
        // returns the list whose score best fits 1. For refImgLength 640 and shorter sides 480,
        // 800 and 1280, the ratios are 0.75, 1.25 and 2.0. 0.75 is more than 0.2 below 1, so 1.25
        // replaces it; 2.0 is farther above 1 and is ignored. The second list is returned.
        int loop = picArrays.size();
        int validIndex = -1;
        float picRatio = -1;
        float[] ratioArrays = new float[loop];
        for (int i = 0; i < loop; i++) {
            ratioArrays[i] = -1;
            List<PicFileInfo> picArray = picArrays.get(i);
            if (picArray != null && picArray.size() > 0) {
                PicFileInfo picInfo = picArray.get(0);
                if (picInfo != null) {
                    int w = picInfo.getWidth();
                    int h = picInfo.getHeight();
                    // Lists that are null, empty or start with a null picture keep -1 and are
                    // never chosen.
                    ratioArrays[i] = ((float) Math.min(w, h)) / refImgLength;
                }
            }
        }
        // Below 1 the largest ratio wins, and above 1 the smallest wins. Across 1, a too-small
        // pick is kept only if it lies within 0.2 of 1 and no farther from 1 than the candidate. A
        // too-large pick is replaced only by a candidate less than 0.2 below 1 that is closer to
        // 1. An exact 1 takes over and is never replaced, and ties keep the earlier entry.
        for (int i = 0; i < loop; i++) {
            if (ratioArrays[i] > 0) {
                if (picRatio > 0) {
                    // loop when found
                    float subRatio1 = picRatio - 1;
                    float subRatio2 = ratioArrays[i] - 1;
                    if (subRatio1 < 0 && subRatio2 < 0) {
                        if (subRatio1 < subRatio2) {
                            picRatio = ratioArrays[i];
                            validIndex = i;
                        }
                    } else if (subRatio1 > 0 && subRatio2 > 0) {
                        if (subRatio1 > subRatio2) {
                            picRatio = ratioArrays[i];
                            validIndex = i;
                        }
                    } else {
                        if (subRatio1 < 0) {
                            // 低分辨率的原图，只能放大拉伸
                            if (subRatio1 > -0.2 && Math.abs(subRatio1) <= Math.abs(subRatio2)) {
                                //新的值有用且比旧值大了，一模一样时候先来的算
                            } else {
                                // 当前这个原图有用
                                picRatio = ratioArrays[i];
                                validIndex = i;
                            }
                        } else {
                            if (subRatio2 > -0.2 && Math.abs(subRatio1) > Math.abs(subRatio2)) {
                                // 当前这个原图有用
                                picRatio = ratioArrays[i];
                                validIndex = i;
                            }

                        }
                    }
                } else {
                    picRatio = ratioArrays[i];
                    validIndex = i;
                }
            }

        }
        // Null when no list had a usable first picture.
        return (validIndex >= 0) ? picArrays.get(validIndex) : null;

    }

    //==========获取相册封面信息函数============================================////
    public static AlbumShareInfo getBefittingInfo(List<AlbumShareInfo> picArrays, int refImgLength) {
        // Same selection rule as getBefittingPic, but the ratio comes from each AlbumShareInfo's
        // own width and height. An entry counts only when its picture list starts with a non-null
        // picture, and elements of picArrays must themselves be non-null.
        int loop = picArrays.size();
        int validIndex = -1;
        float picRatio = -1;
        float[] ratioArrays = new float[loop];
        for (int i = 0; i < loop; i++) {
            ratioArrays[i] = -1;
            List<PicFileInfo> picArray = picArrays.get(i).getPicfiles();
            if (picArray != null && picArray.size() > 0) {
                PicFileInfo picInfo = picArray.get(0);
                if (picInfo != null) {
                    // The dimensions are read from the share info, not from the picture; the
                    // picture is only tested for presence.
                    int w = picArrays.get(i).getWidth();
                    int h = picArrays.get(i).getHeight();
                    ratioArrays[i] = ((float) Math.min(w, h)) / refImgLength;
                }
            }
        }
        for (int i = 0; i < loop; i++) {
            if (ratioArrays[i] > 0) {
                if (picRatio > 0) {
                    // loop when found
                    float subRatio1 = picRatio - 1;
                    float subRatio2 = ratioArrays[i] - 1;
                    if (subRatio1 < 0 && subRatio2 < 0) {
                        if (subRatio1 < subRatio2) {
                            picRatio = ratioArrays[i];
                            validIndex = i;
                        }
                    } else if (subRatio1 > 0 && subRatio2 > 0) {
                        if (subRatio1 > subRatio2) {
                            picRatio = ratioArrays[i];
                            validIndex = i;
                        }
                    } else {
                        if (subRatio1 < 0) {
                            // 低分辨率的原图，只能放大拉伸
                            if (subRatio1 > -0.2 && Math.abs(subRatio1) <= Math.abs(subRatio2)) {
                                //新的值有用且比旧值大了，一模一样时候先来的算
                            } else {
                                // 当前这个原图有用
                                picRatio = ratioArrays[i];
                                validIndex = i;
                            }
                        } else {
                            if (subRatio2 > -0.2 && Math.abs(subRatio1) > Math.abs(subRatio2)) {
                                // 当前这个原图有用
                                picRatio = ratioArrays[i];
                                validIndex = i;
                            }

                        }
                    }
                } else {
                    picRatio = ratioArrays[i];
                    validIndex = i;
                }
            }

        }
        return (validIndex >= 0) ? picArrays.get(validIndex) : null;

    }

    /**
     * The four size lists go in fixed order, so a tie keeps picfiles1 before the others.
     */
    public static List<PicFileInfo> getBefittingPic(SNSAlbumInfo snsAlbumInfo, int refImgLength) {
        List<List<PicFileInfo>> picArrays = new ArrayList<List<PicFileInfo>>(4);
        picArrays.add(snsAlbumInfo.getPicfiles1());
        picArrays.add(snsAlbumInfo.getPicfiles2());
        picArrays.add(snsAlbumInfo.getPicfiles3());
        picArrays.add(snsAlbumInfo.getPicfiles4());
        return getBefittingPic(picArrays, refImgLength);
    }

    /**
     * Copies the response's lists into a fresh list before selection; getLists must not be null.
     */
    public static AlbumShareInfo getBefittingInfo(GetSNSAlbumInfo4SizeRes albumInfo, int refImgLength) {
        List<AlbumShareInfo> picArrays1 = new ArrayList<AlbumShareInfo>();
        for (int i = 0; i < albumInfo.getLists().size(); i++) {
            picArrays1.add(albumInfo.getLists().get(i));
        }
        return getBefittingInfo(picArrays1, refImgLength);
    }

    /**
     * Same four-list selection as the SNSAlbumInfo overload, applied to the simple album info.
     */
    public static List<PicFileInfo> getBefittingPic(SNSAlbumSimpleInfo snsAlbumSimpleInfo, int refImgLength) {
        List<List<PicFileInfo>> picArrays = new ArrayList<List<PicFileInfo>>(4);
        picArrays.add(snsAlbumSimpleInfo.getPicfiles1());
        picArrays.add(snsAlbumSimpleInfo.getPicfiles2());
        picArrays.add(snsAlbumSimpleInfo.getPicfiles3());
        picArrays.add(snsAlbumSimpleInfo.getPicfiles4());
        return getBefittingPic(picArrays, refImgLength);
    }


    /**
     * Returns a pair: index 0 is the remote URL, preurl followed by the chosen picture's u, and
     * index 1 is the local file named by that u in the album folder. When no list fits, index 0
     * stays null and index 1 is the best cached thumbnail from getThumnail, possibly null.
     */
    public static String[] getThumbnail(SNSAlbumInfo snsAlbumInfo, int refImgLength) {
        String[] filenames = new String[] { null, null };
        List<PicFileInfo> beappropriatePicInfos = getBefittingPic(snsAlbumInfo, refImgLength);
        if (beappropriatePicInfos == null) {
            filenames[1] = getThumnail(snsAlbumInfo.getIntShareid(), refImgLength);
        } else {
            filenames[0] = snsAlbumInfo.getPreurl() + beappropriatePicInfos.get(0).getU();
            filenames[1] = getThumbnailFilename(snsAlbumInfo.getIntShareid(), beappropriatePicInfos.get(0).getU());
        }
        return filenames;
    }

    /**
     * Same pair as above, built from the chosen AlbumShareInfo's own preurl and first picture.
     */
    public static String[] getThumbnail(GetSNSAlbumInfo4SizeRes albumInfo, int refImgLength) {
        String[] filenames = new String[] { null, null };
        AlbumShareInfo beappropriateInfos = getBefittingInfo(albumInfo, refImgLength);
        if (beappropriateInfos == null) {
            filenames[1] = getThumnail(albumInfo.getIntShareid(), refImgLength);
        } else {
            filenames[0] = beappropriateInfos.getPreurl() + beappropriateInfos.getPicfiles().get(0).getU();
            filenames[1] = getThumbnailFilename(albumInfo.getIntShareid(), beappropriateInfos.getPicfiles().get(0)
                    .getU());
        }
        return filenames;
    }

    /**
     * Same pair for the simple album info.
     */
    public static String[] getThumbnail(SNSAlbumSimpleInfo snsAlbumInfo, int refImgLength) {
        String[] filenames = new String[] { null, null };
        List<PicFileInfo> beappropriatePicInfos = getBefittingPic(snsAlbumInfo, refImgLength);
        if (beappropriatePicInfos == null) {
            filenames[1] = getThumnail(snsAlbumInfo.getIntShareid(), refImgLength);
        } else {
            filenames[0] = snsAlbumInfo.getPreurl() + beappropriatePicInfos.get(0).getU();
            filenames[1] = getThumbnailFilename(snsAlbumInfo.getIntShareid(), beappropriatePicInfos.get(0).getU());
        }
        return filenames;
    }

    /**
     * No size selection here: the first picture of the single list is used. An empty or null list
     * falls back to the cached thumbnail, as the other overloads do.
     */
    public static String[] getThumbnail(FindWhipsInfo snsAlbumInfo, int refImgLength) {
        String[] filenames = new String[] { null, null };
        List<PicFileInfo> beappropriatePicInfos = snsAlbumInfo.getPicfiles();
        if (beappropriatePicInfos == null || beappropriatePicInfos.size() == 0) {
            filenames[1] = getThumnail(snsAlbumInfo.getIntShareid(), refImgLength);
        } else {
            if (beappropriatePicInfos != null && beappropriatePicInfos.size() > 0) {
                filenames[0] = snsAlbumInfo.getPreurl() + beappropriatePicInfos.get(0).getU();
                filenames[1] = getThumbnailFilename(snsAlbumInfo.getIntShareid(), beappropriatePicInfos.get(0).getU());
            }
        }
        return filenames;
    }

    /**
     * Probes 1.jpg in this order: the 1024x1024 folder, the 640x640 folder, the album folder
     * itself, the 480x480 folder, then the 184x184 folder. It returns the first path
     * Utils.isValidImage accepts, or null.
     */
    public static String getLocalCoverFileName(int albumId, int length) {
        StringBuilder filePath1 = new StringBuilder(getAlbumCachePath(albumId) + File.separator);
        filePath1.append(Common.HIGH_RESOLUTION_CACHE_FLAG + File.separator + "1.jpg");

        String s = null;
        if (Utils.isValidImage(filePath1.toString())) {
            s = filePath1.toString();
        } else {
            int index = filePath1.indexOf(Common.HIGH_RESOLUTION_CACHE_FLAG);
            filePath1.replace(index, index + Common.HIGH_RESOLUTION_CACHE_FLAG.length(),
                    Common.MEDIUM_RESOLUTION_CACHE_FLAG);
            if (Utils.isValidImage(filePath1.toString())) {
                s = filePath1.toString();
            } else {
                index = filePath1.indexOf(Common.MEDIUM_RESOLUTION_CACHE_FLAG);
                // Removing the 640x640 flag leaves an empty path segment, so this probe looks for
                // 1.jpg directly in the album folder.
                filePath1.replace(index, index + Common.MEDIUM_RESOLUTION_CACHE_FLAG.length(), "");
                if (Utils.isValidImage(filePath1.toString())) {
                    s = filePath1.toString();
                } else {
                    // Cuts back to the album folder plus separator, dropping the leftover
                    // separator and file name, before adding the 480x480 probe.
                    filePath1.delete(index, filePath1.length());
                    filePath1.append(Common.LOW_RESOLUTION_CACHE_FLAG + File.separator + "1.jpg");
                    if (Utils.isValidImage(filePath1.toString())) {
                        s = filePath1.toString();
                    } else {
                        index = filePath1.indexOf(Common.LOW_RESOLUTION_CACHE_FLAG);
                        filePath1.replace(index, index + Common.LOW_RESOLUTION_CACHE_FLAG.length(),
                                Common.LOWEST_RESOLUTION_CACHE_FLAG);
                        if (Utils.isValidImage(filePath1.toString())) {
                            s = filePath1.toString();
                        }
                    }
                }
            }
        }
        return s;
    }

    /**
     * Returns the remote URL and the local path of the album's first hero image, or a pair of
     * nulls when there is none. The last 3 or 6 in herolist picks a suffixed variant, and u must
     * contain a dot for the suffix to be inserted.
     */
    public static String[] getHeroThumbnail(SNSAlbumSimpleInfo snsAlbumInfo) {
        String[] filenames = new String[] { null, null };
        if (snsAlbumInfo != null) {
            List<HeroImageInfo> beappropriatePicInfos = snsAlbumInfo.getHeroImg();
            String u = null;
            if (beappropriatePicInfos != null && beappropriatePicInfos.size() > 0) {
                u = beappropriatePicInfos.get(0).getU();
                List<String> herolist = snsAlbumInfo.getHerolist();
                if (herolist != null) {
                    for (int l = herolist.size() - 1; l >= 0; l--) {
                        String num = herolist.get(l);
                        // Scanning from the end, the first 3 or 6 found wins: with u
                        // a/HeroImage1.jpg and herolist 1, 3, 6, the name becomes
                        // a/HeroImage1_6.jpg.
                        if (num.equals("3") || num.equals("6")) {
                            int pos = u.lastIndexOf(".");
                            u = u.substring(0, pos) + "_" + num + u.substring(pos);
                            break;
                        }
                    }
                }
                filenames[0] = snsAlbumInfo.getPreurl() + u;
                filenames[1] = getThumbnailFilename(snsAlbumInfo.getIntShareid(), u);
            }
        }
        return filenames;
    }

    /**
     * Probes HeroImage1_1.jpg through HeroImage1_6.jpg in the album folder. Right after _3 fails
     * it also tries the unsuffixed HeroImage1.jpg, so that file ranks ahead of _4 to _6.
     */
    public static String getValidHeroImage(int albumId) {
        String s = null;
        for (int i = 1; i <= 6; i++) {
            StringBuilder fileName = new StringBuilder(getAlbumCachePath(albumId));
            fileName.append(File.separator).append("HeroImage1").append("_").append(Integer.toString(i))
                    .append(".jpg");
            s = fileName.toString();
            if (Utils.isValidImage(s)) {
                return s;
            } else if (i == 3) {
                StringBuilder fileName1 = new StringBuilder(getAlbumCachePath(albumId));
                fileName1.append(File.separator).append(Common.HEROIMAGE_FILE);
                s = fileName1.toString();
                if (Utils.isValidImage(s)) {
                    return s;
                }
            }
        }

        // The unsuffixed path is returned even when no probe passed, so callers always get a
        // non-null path that may not exist.
        s = new File(getAlbumCachePath(albumId), Common.HEROIMAGE_FILE).getPath();

        return s;
    }

    /**
     * 查找本地缓存中分辨率合适的相册封面
     * */
    public static String getThumnail(int albumId, int refImgLength) {

        // Starts at the folder for the resolution getThumbResolution picks and moves only to
        // larger sizes, returning the first valid image or null. For refImgLength 500 the pick is
        // 480: the 184 and 320 checks are skipped, then the album folder, 640x640 and 1024x1024
        // are tried in turn.
        String folderName = THUMB_CACHE_DIR + File.separator + Integer.toString(albumId);
        String fileName = "1.jpg";
        String filePath = null;
        int resolution = getThumbResolution(refImgLength);
        if (resolution <= LOWEST_RESOLUTION_CACHE_SIZE) {
            filePath = folderName + File.separator + LOWEST_RESOLUTION_CACHE_FLAG + File.separator + fileName;
            if (Utils.isValidImage(filePath)) {
                return filePath;
            }
        }
        if (resolution <= LOW_RESOLUTION_CACHE_SIZE) {
            filePath = folderName + File.separator + LOW_RESOLUTION_CACHE_FLAG + File.separator + fileName;
            if (Utils.isValidImage(filePath)) {
                return filePath;
            }
        }
        if (resolution <= NORMAL_RESOLUTION_CACHE_SIZE) {
            filePath = folderName + File.separator + fileName;
            if (Utils.isValidImage(filePath)) {
                return filePath;
            }
        }
        if (resolution <= MEDIUM_RESOLUTION_CACHE_SIZE) {
            filePath = folderName + File.separator + MEDIUM_RESOLUTION_CACHE_FLAG + File.separator + fileName;
            if (Utils.isValidImage(filePath)) {
                return filePath;
            }
        }
        if (resolution <= HIGH_RESOLUTION_CACHE_SIZE) {
            filePath = folderName + File.separator + HIGH_RESOLUTION_CACHE_FLAG + File.separator + fileName;
            if (Utils.isValidImage(filePath)) {
                return filePath;
            }
        }
        return null;
    }

    /**
     * Applies the getBefittingPic rule to the five cache sizes divided by refImgLength. For 500
     * the ratios are 0.368, 0.64, 0.96, 1.28 and 2.048. 0.96 wins, because it sits within 0.2 of 1
     * and is closer than 1.28, so 480 is returned. For 900, 640 gives 0.711, more than 0.2 below
     * 1, so 1024 at 1.138 takes over.
     */
    public static int getThumbResolution(int refImgLength) {
        int loop = 5;
        int validIndex = -1;
        float picRatio = -1;
        float[] ratioArrays = new float[loop];
        int[] thumbResulotion = new int[] { LOWEST_RESOLUTION_CACHE_SIZE, LOW_RESOLUTION_CACHE_SIZE,
                NORMAL_RESOLUTION_CACHE_SIZE, MEDIUM_RESOLUTION_CACHE_SIZE, HIGH_RESOLUTION_CACHE_SIZE };
        for (int i = 0; i < loop; i++) {
            ratioArrays[i] = ((float) thumbResulotion[i]) / refImgLength;
        }
        for (int i = 0; i < loop; i++) {
            if (ratioArrays[i] > 0) {
                if (picRatio > 0) {
                    // loop when found
                    float subRatio1 = picRatio - 1;
                    float subRatio2 = ratioArrays[i] - 1;
                    if (subRatio1 < 0 && subRatio2 < 0) {
                        if (subRatio1 < subRatio2) {
                            picRatio = ratioArrays[i];
                            validIndex = i;
                        }
                    } else if (subRatio1 > 0 && subRatio2 > 0) {
                        if (subRatio1 > subRatio2) {
                            picRatio = ratioArrays[i];
                            validIndex = i;
                        }
                    } else {
                        if (subRatio1 < 0) {
                            // 低分辨率的原图，只能放大拉伸
                            if (subRatio1 > -0.2 && Math.abs(subRatio1) <= Math.abs(subRatio2)) {
                                //新的值有用且比旧值大了，一模一样时候先来的算
                            } else {
                                // 当前这个原图有用
                                picRatio = ratioArrays[i];
                                validIndex = i;
                            }
                        } else {
                            if (subRatio2 > -0.2 && Math.abs(subRatio1) > Math.abs(subRatio2)) {
                                // 当前这个原图有用
                                picRatio = ratioArrays[i];
                                validIndex = i;
                            }

                        }
                    }
                } else {
                    picRatio = ratioArrays[i];
                    validIndex = i;
                }
            }

        }
        // A negative refImgLength makes every ratio negative and returns 0. Zero makes every ratio
        // infinite, so the first entry stays and 184 is returned.
        return (validIndex >= 0) ? thumbResulotion[validIndex] : 0;
    }

    /**
     * Typefaces are loaded once and reused by later calls; a failed load leaves the field null, so
     * the next call tries again.
     */
    private static Typeface mAppSFont = null;
    private static Typeface mAppBFont = null;

    /**
     * type is compared case-insensitively and must not be null. Fonts come from FONT_CACHE_DIR
     * when Config reports the files initialized, and from the app assets otherwise. A load error
     * is printed and returns null.
     */
    public static Typeface getAppTypeface(Context context, String type) {
        if (type.equalsIgnoreCase(Common.TARZANAR_BOLD)) {
            if (mAppBFont != null) {
                return mAppBFont;
            }

            try {
                if (Config.Instance().isInitFiles()) {
                    mAppBFont = Typeface.createFromFile(FONT_CACHE_DIR + "/TarzaNarBol.ttf");
                } else {
                    mAppBFont = Typeface.createFromAsset(context.getAssets(), "fonts/TarzaNarBol.ttf");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mAppBFont;
        } else if (type.equalsIgnoreCase(Common.TARZANAR)) {
            if (mAppSFont != null) {
                return mAppSFont;
            }

            try {
                if (Config.Instance().isInitFiles()) {
                    mAppSFont = Typeface.createFromFile(FONT_CACHE_DIR + "/TarzaNar.ttf");
                } else {
                    mAppSFont = Typeface.createFromAsset(context.getAssets(), "fonts/TarzaNar.ttf");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mAppSFont;
        } else {
            if (mAppSFont != null) {
                return mAppSFont;
            }

            try {
                if (Config.Instance().isInitFiles()) {
                    mAppSFont = Typeface.createFromFile(FONT_CACHE_DIR + "/TarzaWid.ttf");
                } else {
                    mAppSFont = Typeface.createFromAsset(context.getAssets(), "fonts/TarzaWid.ttf");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mAppSFont;
        }

    }

    /**
     * Registering a path before writing it makes deleteFolder and deleteFile skip that file until
     * removeDownloadingFileName drops it. Adding a path twice has no effect.
     */
    public static void addDownloadingFileName(String fileName) {
        synchronized (downloadingFilesNameLock) {
            if (!downloadingFilesName.contains(fileName)) {
                downloadingFilesName.add(fileName);
            }
        }
    }

    /**
     * Removing a path that is not listed does nothing.
     */
    public static void removeDownloadingFileName(String fileName) {
        synchronized (downloadingFilesNameLock) {
            if (downloadingFilesName.contains(fileName)) {
                downloadingFilesName.remove(fileName);
            }
        }
    }

    /**
     * Reads under the same lock as the add and remove, so the answer matches the list at that
     * moment.
     */
    public static boolean isDownloading(String fileName) {
        synchronized (downloadingFilesNameLock) {
            return downloadingFilesName.contains(fileName);
        }
    }

    /**
     * The map itself is concurrent, but this lock makes each check-then-update in
     * updateFileCacheMap, and the snapshot in removeFileCache, a single step.
     */
    public static Object fileCacheMapLock = new Object();
    private static ConcurrentHashMap<String, FileCacheInfo> mFileCacheMap = new ConcurrentHashMap<String, FileCacheInfo>();

    /**
     * True on API level 14 and above.
     */
    public static boolean isSuppportMeizu() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Returns the live shared map, not a copy, so changes by the caller are seen by the eviction
     * code.
     */
    public static ConcurrentHashMap<String, FileCacheInfo> getFileCacheMap() {
        if (mFileCacheMap == null) {
            mFileCacheMap = new ConcurrentHashMap<String, FileCacheInfo>();
        }
        return mFileCacheMap;
    }

    /**
     * A new key gets STATE_ADD; a known key becomes STATE_MODIFY, even one marked STATE_REMOVE
     * earlier. Both record the current millisecond time as a decimal string, which FileCacheSort
     * later parses back to a long.
     */
    public static void updateFileCacheMap(String filename) {
        synchronized (fileCacheMapLock) {
            if (mFileCacheMap == null) {
                mFileCacheMap = new ConcurrentHashMap<String, FileCacheInfo>();
            }
            if (mFileCacheMap.containsKey(filename)) {
                FileCacheInfo fileCacheInfo = mFileCacheMap.get(filename);
                fileCacheInfo.setIntModifyState(STATE_MODIFY);
                fileCacheInfo.setAccessTime(String.valueOf(System.currentTimeMillis()));
            } else {
                FileCacheInfo fileCacheInfo = new FileCacheInfo();
                fileCacheInfo.setIntModifyState(STATE_ADD);
                fileCacheInfo.setAccessTime(String.valueOf(System.currentTimeMillis()));
                mFileCacheMap.put(filename, fileCacheInfo);

            }
        }
    }

    /**
     * Synchronized on the Common class, so concurrent callers update the size counter one at a
     * time. With plusFileSize, the file's current size (0 if missing) is added to Config's cache
     * size.
     */
    public synchronized static void checkFileCache(String filename, boolean plusFileSize, boolean bCheck) {

        long curCahceSize = Config.Instance().getCacheSize();
        if (plusFileSize) {
            curCahceSize += getFileSize(new File(filename));
            Config.Instance().setCacheSize(curCahceSize);
        }
        if (bCheck) {
            updateFileCacheMap(filename);
        }
        // The test uses the counter value read at entry, plus any size just added. Normally a
        // counter above 490 MiB starts eviction.
        if (curCahceSize > getLimitsCacheSize()) {
            deleteFileCache();
        }
    }

    /**
     * 500 MiB normally and 200 MiB when Config reports lower memory.
     */
    public static long getMaxCacheSize() {
        long mCacheMax = MAX_CACHE_SIZE;
        if (Config.Instance().isLowerMemory()) {
            mCacheMax = MAX_CACHE_SIZE_LOWMEM;
        }
        return mCacheMax;
    }

    /**
     * Maximum minus the 10 MiB reserve: 490 MiB or 190 MiB.
     */
    public static long getLimitsCacheSize() {
        return (getMaxCacheSize() - CACHE_RESERVED_SIZE);
    }

    public static boolean isCacheRemoving() {
        return mIsRemoveCache;
    }

    private static class FileCacheSort implements Comparator<Map.Entry<String, FileCacheInfo>> {
        /**
         * Orders entries by access time, oldest first, so removeFileCache deletes the least
         * recently used files first. The access time must be a numeric string, or Long.valueOf
         * throws.
         */
        @Override
        public int compare(Map.Entry<String, FileCacheInfo> object1, Map.Entry<String, FileCacheInfo> object2) {
            long a = Long.valueOf(object1.getValue().getAccessTime());
            long b = Long.valueOf(object2.getValue().getAccessTime());
            return (a < b ? -1 : (a == b ? 0 : 1));
        }
    }

    /**
     * Starts a background eviction thread unless the flag shows one is already running; the caller
     * never waits for deletion.
     */
    public static void deleteFileCache() {

        if (isCacheRemoving()) {
            return;
        } else {
            new Thread() {
                @Override
                public void run() {
                    removeFileCache();
                }
            }.start();
        }
    }

    /**
     * An empty map returns without setting the flag. The entry snapshot is sorted under
     * fileCacheMapLock, so map updates made during the deletes below do not change the order.
     */
    public static void removeFileCache() {
        if (mFileCacheMap == null || mFileCacheMap.isEmpty()) {
            return;
        }
        mIsRemoveCache = true;
        List<Map.Entry<String, FileCacheInfo>> mapList;
        synchronized (fileCacheMapLock) {
            mapList = new ArrayList<Map.Entry<String, FileCacheInfo>>(mFileCacheMap.entrySet());
            Collections.sort(mapList, new FileCacheSort());
        }

        for (int i = 0; i < mapList.size(); i++) {

            Map.Entry<String, FileCacheInfo> map = mapList.get(i);

            if (null != map) {
                FileCacheInfo fileCacheInfo = map.getValue();
                if (null != fileCacheInfo) {
                    // Removed entries stay in the map marked STATE_REMOVE and are skipped by later
                    // passes.
                    if (fileCacheInfo.getIntModifyState() != STATE_REMOVE) {
                        String mapFile = map.getKey();
                        File file = new File(mapFile);
                        long fileLen = getFileSize(file);
                        Common.deleteFile(file);
                        synchronized (fileCacheMapLock) {
                            mFileCacheMap.get(mapFile).setIntModifyState(STATE_REMOVE);
                        }

                        // The file's size is measured before deletion and subtracted from Config's
                        // counter, which keeps the counter consistent with checkFileCache's
                        // additions.
                        long curCacheSize = Config.Instance().getCacheSize();
                        curCacheSize = curCacheSize - fileLen;
                        Config.Instance().setCacheSize(curCacheSize);

                        // Stops as soon as the counter drops below the limit, so only the oldest
                        // files needed to get under it are deleted.
                        if(curCacheSize < getLimitsCacheSize()){
                            break;
                        }

                    }
                }
            }
        }
        mIsRemoveCache = false;
    }


    /**
     * Calls setLanguage first, so the month and day strings resolve in Chinese. The resource text
     * sits unquoted inside the SimpleDateFormat pattern, so any ASCII letters in it would be read
     * as pattern letters.
     */
    public static String formatCurrentTime(Context context) {
        setLanguage(context);
        String date = "MM" + context.getString(R.string.titlemonth) + "dd" + context.getString(R.string.titleday);
        DateFormat df = new SimpleDateFormat(date);
        String currentdate = df.format(new Date());
        return currentdate;
    }

}
