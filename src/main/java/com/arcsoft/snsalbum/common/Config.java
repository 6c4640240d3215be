/*
 * Keeps the app's persisted settings and the signed-in user's profile in one process-wide object
 * backed by the private SharedPreferences store "snsalbum_setting". Callers get the object from
 * Instance() and must call init(Context) before other methods. init opens the store, loads the
 * profile into memory, seeds a default GMID, reads an optional host value from host.xml in the
 * external cache directory, and creates the thumbnail cache directory. Most getters read the store
 * directly and most setters write through with commit(), so values survive restarts. Album likes
 * made before login live in one comma-joined string that is re-parsed on each use.
 */
package com.arcsoft.snsalbum.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.arcsoft.snsalbum.engine.Utils;
import com.arcsoft.snsalbum.engine.data.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class Config {
    private static final String LOG_TAG = Config.class.getSimpleName();

    /**
     * These strings are the preference names on disk; changing one means values already saved
     * under the old name are no longer found.
     */
    private static final String KEY_EMAIL = "email";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_FIRST_NAME = "first_name";
    private static final String KEY_LAST_NAME = "last_name";
    private static final String KEY_AVATAR = "avatar";
    private static final String KEY_SIGNATURE = "signature";
    private static final String KEY_SEX = "sex";
    private static final String KEY_SOURCE = "source";
    private static final String KEY_ALBUMS = "albums";
    private static final String KEY_FOLLOWING = "following";
    private static final String KEY_FOLLOWER = "follower";
    private static final String KEY_LIKES = "mylikes";
    private static final String KEY_CACHE_SIZE = "cache_size";
    private static final String KEY_TEMPLATE_INDEX = "template_index";
    private static final String KEY_MUSIC_INDEX = "music_index";
    private static final String KEY_VOICE_PATH = "voice_path";
    private static final String KEY_VOICE_TIME = "voice_time";
    private static final String KEY_REFRESH = "refresh";
    private static final String KEY_MAX_PHOTOS = "max_photos";
    private static final String KEY_PUSH_NOTIFICATION = "Push_notification";
    private static final String KEY_WIFI_STATE_SETTING = "wifi_state_setting";
    private static final String KEY_IGNORE_BURST_SHOOT_PHOTO = "ignore_burst_shoot_photo";
    private static final String KEY_WHIP_CURRENT_RESOLUTION = "whip_current_resolution";
    private static final String KEY_INIT_TAGS = "guide_pages_init_tags";
    private static final String KEY_INIT_FILES = "init_files";
    private static final String KEY_FIRST_SUBSCRIBE_TAG = "first_subscribe_tag";
    private static final String KEY_FIRST_START = "first_start";
    private static final String KEY_FIRST_LOGIN = "first_login";
    private static final String KEY_FIRST_LOGOUT = "first_logout";
    private static final String KEY_FIRST_SHARE = "first_share";
    private static final String KEY_FIRST_ENTER_MAIN_PAGE = "first_enter_main_page";
    private static final String KEY_LOWER_MEM = "lower_memory";
    private static final String KEY_FIRST_START_MAIN = "first_start_main";
    private static final String KEY_FIRST_START_PUBLIC = "first_start_public";
    private static final String KEY_FIRST_START_CREATE = "first_start_create";
    private static final String KEY_FIRST_START_MINE = "first_start_mine";
    private static final String KEY_GET_ADDRESSBOOK = "get_address_book";
    private static final String KEY_LAST_LOGIN_TIME = "last_login_time";
    private static final String KEY_LAST_CAPTURE_TIME = "last_capture_time";
    private static final String KEY_SINA_FIRST_LOGIN = "sina_first_login";
    private static final String KEY_QQ_FIRST_LOGIN = "qq_first_login";

    private static final String KEY_SNS_LOGIN = "sns_login";
    private static final String KEY_INTEREST_STATUS = "interest_status";
    private static final String KEY_STAT_MEDIA_NUM = "stat_media";
    private static final String KEY_LAST_USERID = "last_user_id";
    private static final String KEY_FIRST_CREATE = "first_create";
    /**
     * Holds album ids joined by commas, e.g. "12,34"; an empty string means no likes are recorded.
     */
    private static final String KEY_UNLOGIN_FIRST_LIKE_ALBUMS = "unlogin_first_like_albums";
    private static final String KEY_LAST_LOGIN_EMAIL = "last_login_email";

    /**
     * init writes a default value under this key when it is missing or empty, so getGMID normally
     * reads a stored value.
     */
    private static final String KEY_GMID = "key_gmid";
    private static final String KEY_MY_SHARES_NEED_REFRESH_FLAG = "my_shares_need_refresh";
    /**
     * mLock serializes the init-tags and init-files writes; mCacheSizeLock pairs setCacheSize with
     * getCacheSize.
     */
    private static final Object mLock = new Object();
    private static final Object mCacheSizeLock = new Object();
    /**
     * The shared instance, created by Instance() and dropped by Release().
     */
    private static Config mInstance;
    private SharedPreferences mPreferences;
    /**
     * Text of the host element in host.xml; stays null when there is no external cache dir, no
     * such file, or no host element.
     */
    private String mHost;

    /**
     * In-memory copies of the profile, loaded by init and replaced by setUserInfo; getUserInfo
     * builds its result from these, not from the store.
     */
    private String mEMail;
    private int mUserID;
    private String mFirstName;
    private String mLastName;
    private String mAvatar;
    private String mSignature;
    private String mSex;
    private int mSource;
    private int mAlbums;
    private int mFollowing;
    private int mFollower;
    private int mLikes;
    private long mCacheSize;
    private int mSelectedTemplateIndex;
    private int mSelectedMusicIndex;
    private String mVoicePath;
    private int mVoiceTime;
    private boolean mRefresh;
    /**
     * Working list of ids parsed from KEY_UNLOGIN_FIRST_LIKE_ALBUMS; the stored string, not this
     * list, is what persists.
     */
    private ArrayList<String> mLikedAlbums;

    /**
     * Private so that Instance() is the only way to obtain an object.
     */
    private Config() {
    }

    /**
     * Creates the object on first call. A new object has no preferences until init runs, so
     * getters that check mPreferences throw NullPointerException before then.
     */
    public static Config Instance() {
        if (mInstance == null) {
            mInstance = new Config();
        }
        return mInstance;
    }

    /**
     * 功能描述：初始化所有的设置
     *
     * @param context 调用者的上下文环境
     */
    public void init(Context context) {
        // getExternalCacheDir returns null when shared storage is unavailable; mHost is then left
        // unchanged.
        File cacheDir = context.getExternalCacheDir();
        if (null != cacheDir) {
            String path = cacheDir.getPath();
            File host = new File(path, "host.xml");
            mHost = getHost(host);
        }
        // The store is opened first because every load below and every other method reads through
        // it.
        mPreferences = context.getSharedPreferences("snsalbum_setting", Context.MODE_PRIVATE);

        // 加载用户设置信息
        mEMail = mPreferences.getString(KEY_EMAIL, null);
        mUserID = mPreferences.getInt(KEY_USER_ID, 0);
        mFirstName = mPreferences.getString(KEY_FIRST_NAME, null);
        mLastName = mPreferences.getString(KEY_LAST_NAME, null);
        mAvatar = mPreferences.getString(KEY_AVATAR, null);
        mSignature = mPreferences.getString(KEY_SIGNATURE, null);
        // Unlike the other strings, sex defaults to "" rather than null, and source defaults to 1
        // rather than 0.
        mSex = mPreferences.getString(KEY_SEX, "");
        mSource = mPreferences.getInt(KEY_SOURCE, 1);
        mAlbums = mPreferences.getInt(KEY_ALBUMS, 0);
        mFollowing = mPreferences.getInt(KEY_FOLLOWING, 0);
        mFollower = mPreferences.getInt(KEY_FOLLOWER, 0);
        mLikes = mPreferences.getInt(KEY_LIKES, 0);
        mCacheSize = mPreferences.getLong(KEY_CACHE_SIZE, 0L);
        mSelectedTemplateIndex = mPreferences.getInt(KEY_TEMPLATE_INDEX, 0);
        mSelectedMusicIndex = mPreferences.getInt(KEY_MUSIC_INDEX, 0);
        mVoicePath = mPreferences.getString(KEY_VOICE_PATH, null);
        mVoiceTime = mPreferences.getInt(KEY_VOICE_TIME, 0);
        mRefresh = mPreferences.getBoolean(KEY_REFRESH, false);

        //初始化未登陆前点过赞的相册
        mLikedAlbums = new ArrayList<String>();
        // "".split(",") yields one empty element, so the equals("") check is what keeps an empty
        // store from adding "" as an id. Stored "12,34,12" gives the list [12, 34], since repeats
        // are skipped.
        String likes = mPreferences.getString(KEY_UNLOGIN_FIRST_LIKE_ALBUMS, "");
        String[] likeAlbums = likes.split(",");
        if (likeAlbums != null && likeAlbums.length > 0 && !likes.equals("")) {
            for (int i = 0; i < likeAlbums.length; i++) {
                if (!mLikedAlbums.contains(likeAlbums[i])) {
                    mLikedAlbums.add(likeAlbums[i]);
                }
            }
        }

        //保存GMID
        String gmid = mPreferences.getString(KEY_GMID, null);
        // Also replaces a stored empty string, so after init the key holds a non-empty value.
        if (gmid == null || gmid.isEmpty()) {
            SharedPreferences.Editor edit = mPreferences.edit();
            edit.putString(KEY_GMID, "baidu-huishenghuise(android)-0102-20130628-retail-004");
            edit.commit();
        }

        // Runs last; it depends only on Common.THUMB_CACHE_DIR, not on the preferences.
        initDataCache();
    }

    public void unInit() {

    }

    /**
     * After this, the next Instance() call creates a new object that needs init again before use.
     */
    public static void Release() {
        if (mInstance != null) {
            mInstance = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (mInstance == this) {
            Release();
        }
    }

    /**
     * Returns null unless init found and parsed a host.xml with a host element.
     */
    public String getHost() {
        return mHost;
    }

    /**
     * mkdirs also creates any missing parent directories; nothing happens when the directory
     * already exists.
     */
    private void initDataCache() {
        File file = new File(Common.THUMB_CACHE_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Copies every profile field into memory and stages all of them in one editor, committed once
     * at the end so the stored profile changes together. A null string removes its key, so the
     * next init falls back to that key's default (null, or "" for sex); the int fields are always
     * written.
     */
    public void setUserInfo(UserInfo userinfo) {
        SharedPreferences.Editor edit = mPreferences.edit();

        mEMail = userinfo.mEMail;
        if (mEMail != null) {
            edit.putString(KEY_EMAIL, mEMail);
        } else {
            edit.remove(KEY_EMAIL);
        }

        mUserID = userinfo.mUserID;
        edit.putInt(KEY_USER_ID, mUserID);

        mFirstName = userinfo.mFirstName;
        if (mFirstName != null) {
            edit.putString(KEY_FIRST_NAME, mFirstName);
        } else {
            edit.remove(KEY_FIRST_NAME);
        }

        mLastName = userinfo.mLastName;
        if (mLastName != null) {
            edit.putString(KEY_LAST_NAME, mLastName);
        } else {
            edit.remove(KEY_LAST_NAME);
        }

        // The avatar is taken from the UserInfo mMyImage field and stored under KEY_AVATAR.
        mAvatar = userinfo.mMyImage;
        if (mAvatar != null) {
            edit.putString(KEY_AVATAR, mAvatar);
        } else {
            edit.remove(KEY_AVATAR);
        }

        mSex = userinfo.mSex;
        if (mSex != null) {
            edit.putString(KEY_SEX, mSex);
        } else {
            edit.remove(KEY_SEX);
        }

        mSignature = userinfo.mSignature;
        if (mSignature != null) {
            edit.putString(KEY_SIGNATURE, mSignature);
        } else {
            edit.remove(KEY_SIGNATURE);
        }

        mSource = userinfo.mSource;
        edit.putInt(KEY_SOURCE, mSource);

        mAlbums = userinfo.mAlbumNum;
        edit.putInt(KEY_ALBUMS, mAlbums);

        mFollowing = userinfo.mFollowing;
        edit.putInt(KEY_FOLLOWING, mFollowing);

        mFollower = userinfo.mFollowers;
        edit.putInt(KEY_FOLLOWER, mFollower);

        mLikes = userinfo.mMylikes;
        edit.putInt(KEY_LIKES, mLikes);

        edit.commit();
    }

    /**
     * Returns a new UserInfo each call, filled from the in-memory copies, so it reflects init,
     * setUserInfo, and the per-field setters for albums, following, follower and likes.
     */
    public UserInfo getUserInfo() {
        UserInfo userinfo = new UserInfo();
        userinfo.mEMail = mEMail;
        userinfo.mFirstName = mFirstName;
        userinfo.mLastName = mLastName;
        userinfo.mUserID = mUserID;
        userinfo.mMyImage = mAvatar;
        userinfo.mSex = mSex;
        userinfo.mSignature = mSignature;
        userinfo.mSource = mSource;
        userinfo.mAlbumNum = mAlbums;
        userinfo.mFollowing = mFollowing;
        userinfo.mFollowers = mFollower;
        userinfo.mMylikes = mLikes;
        return userinfo;
    }

    /**
     * Rebuilds mLikedAlbums from the store on every call so it sees the latest commits. With
     * stored "12,34", "34" gives true; an empty store gives false without parsing.
     */
    public boolean isAlbumLiked(String albumid) {
        mLikedAlbums.clear();
        String likes = mPreferences.getString(KEY_UNLOGIN_FIRST_LIKE_ALBUMS, "");
        String[] likeAlbums = likes.split(",");
        if (likeAlbums != null && likeAlbums.length > 0 && !likes.equals("")) {
            for (int i = 0; i < likeAlbums.length; i++) {
                if (!mLikedAlbums.contains(likeAlbums[i])) {
                    mLikedAlbums.add(likeAlbums[i]);
                }
            }
            if (mLikedAlbums.contains(albumid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Re-parses the stored string, keeping repeats, and List.remove drops only the first match.
     * Example: "12,34,56" with "34" becomes "12,56"; "34" with "34" leaves an empty list and
     * stores "".
     */
    public void removeAlbumLike(String albumid) {
        mLikedAlbums.clear();
        String likes = mPreferences.getString(KEY_UNLOGIN_FIRST_LIKE_ALBUMS, "");
        String[] likeAlbums = likes.split(",");
        if (likeAlbums != null && likeAlbums.length > 0 && !likes.equals("")) {
            for (int i = 0; i < likeAlbums.length; i++) {
                mLikedAlbums.add(likeAlbums[i]);
            }
            if (mLikedAlbums.contains(albumid)) {
                mLikedAlbums.remove(albumid);
            }
        }

        String resultID = "";
        // Joins the ids back with commas: two or more ids get a trailing comma that is then cut
        // off, one id is stored alone, and none stores "".
        if (mLikedAlbums.size() > 1) {
            for (String id : mLikedAlbums) {
                resultID = resultID + id + ",";
            }
            // Strips the single trailing comma added by the loop, e.g. "12,56," becomes "12,56".
            resultID = resultID.substring(0, resultID.length() - 1);
        } else if (mLikedAlbums.size() == 1) {
            for (String id : mLikedAlbums) {
                resultID = resultID + id;
            }

        }
        mPreferences.edit().putString(KEY_UNLOGIN_FIRST_LIKE_ALBUMS, resultID).commit();
    }

    /**
     * Returns true only when albumid is newly recorded. Stored "12" with "34" commits "12,34" and
     * returns true; "12" again returns false and writes nothing. The stored ids are added to
     * mLikedAlbums before the membership check.
     */
    public boolean setAlbumLike(String albumid) {
        String likes = mPreferences.getString(KEY_UNLOGIN_FIRST_LIKE_ALBUMS, "");
        String[] likeAlbums = likes.split(",");
        boolean result = false;
        if (likeAlbums != null && likeAlbums.length > 0 && !likes.equals("")) {
            for (int i = 0; i < likeAlbums.length; i++) {
                if (!mLikedAlbums.contains(likeAlbums[i])) {
                    mLikedAlbums.add(likeAlbums[i]);
                }
            }
        }
        // An empty store is written with the id alone, so the string never starts with a comma.
        if (likes.equals("")) {
            mLikedAlbums.add(albumid);
            result = true;
            mPreferences.edit().putString(KEY_UNLOGIN_FIRST_LIKE_ALBUMS, albumid).commit();
        } else if (!mLikedAlbums.contains(albumid)) {
            likes = likes + "," + albumid;
            result = true;
            mPreferences.edit().putString(KEY_UNLOGIN_FIRST_LIKE_ALBUMS, likes).commit();
        }
        return result;
    }

    /**
     * Updates both the in-memory and the stored count so getUserInfo and the next init agree;
     * setFollowing, setFollower and setLikes follow the same pattern.
     */
    public void setUserAlbumNum(int albumnum) {
        mAlbums = albumnum;
        mPreferences.edit().putInt(KEY_ALBUMS, mAlbums).commit();
    }

    public void setFollowing(int followingnum) {
        mFollowing = followingnum;
        mPreferences.edit().putInt(KEY_FOLLOWING, mFollowing).commit();
    }

    /**
     * Holding mCacheSizeLock means getCacheSize never reads while this write is in progress on
     * another thread.
     */
    public void setCacheSize(long cachesize) {
        synchronized (mCacheSizeLock) {
            mCacheSize = cachesize;
            mPreferences.edit().putLong(KEY_CACHE_SIZE, mCacheSize).commit();
        }
    }

    /**
     * Reads the stored value under the same lock, not mCacheSize; returns 0 when nothing was ever
     * stored.
     */
    public long getCacheSize() {
        if (mPreferences == null) {
            throw new NullPointerException("getCacheSize");
        }

        long cachesize = 0L;
        synchronized (mCacheSizeLock) {
            cachesize = mPreferences.getLong(KEY_CACHE_SIZE, 0L);
        }
        return cachesize;
    }

    public void setSelectedTemplateIndex(int selectedTemplateindex) {
        mSelectedTemplateIndex = selectedTemplateindex;
        mPreferences.edit().putInt(KEY_TEMPLATE_INDEX, mSelectedTemplateIndex).commit();
    }

    /**
     * Reads the store rather than mSelectedTemplateIndex; the other index, voice and refresh
     * getters below do the same.
     */
    public int getSelectedTemplateIndex() {
        if (mPreferences == null) {
            throw new NullPointerException("getSelectedTemplateIndex");
        }

        return mPreferences.getInt(KEY_TEMPLATE_INDEX, 0);
    }

    public int getSelectedMusicIndex() {
        if (mPreferences == null) {
            throw new NullPointerException("getSelectedMusicIndex");
        }

        return mPreferences.getInt(KEY_MUSIC_INDEX, 0);
    }

    public void setSelectedMusicIndex(int selectedMusicIndex) {
        mSelectedMusicIndex = selectedMusicIndex;
        mPreferences.edit().putInt(KEY_MUSIC_INDEX, mSelectedMusicIndex).commit();
    }

    public String getVoicePath() {
        if (mPreferences == null) {
            throw new NullPointerException("getVoicePath");
        }

        return mPreferences.getString(KEY_VOICE_PATH, null);
    }

    public void setVoicePath(String voicePath) {
        mVoicePath = voicePath;
        mPreferences.edit().putString(KEY_VOICE_PATH, mVoicePath).commit();
    }

    public int getVoiceTime() {
        if (mPreferences == null) {
            throw new NullPointerException("getVoiceTime");
        }

        return mPreferences.getInt(KEY_VOICE_TIME, 0);
    }

    public void setVoiceTime(int voiceTime) {
        mVoiceTime = voiceTime;
        mPreferences.edit().putInt(KEY_VOICE_TIME, mVoiceTime).commit();
    }

    public boolean getRefresh() {
        if (mPreferences == null) {
            throw new NullPointerException("getRefresh");
        }

        return mPreferences.getBoolean(KEY_REFRESH, false);
    }

    public void setRefresh(boolean bRefresh) {
        mRefresh = bRefresh;
        mPreferences.edit().putBoolean(KEY_REFRESH, mRefresh).commit();
    }

    public void setMaxPhotosNum(int maxPhotos) {
        mPreferences.edit().putInt(KEY_MAX_PHOTOS, maxPhotos).commit();
    }

    /**
     * Defaults to 12 photos when no maximum has been stored.
     */
    public int getMaxPhotosNum() {
        if (mPreferences == null) {
            throw new NullPointerException("getMaxPhotos");
        }

        return mPreferences.getInt(KEY_MAX_PHOTOS, 12);
    }

    public boolean isPushNotification() {
        if (mPreferences == null) {
            throw new NullPointerException("isPushNotification");
        }

        // Push notifications count as on until explicitly set to false.
        return mPreferences.getBoolean(KEY_PUSH_NOTIFICATION, true);
    }

    public void setPushNotification(boolean push) {
        if (mPreferences == null) {
            throw new NullPointerException("setPushNotification");
        }

        mPreferences.edit().putBoolean(KEY_PUSH_NOTIFICATION, push).commit();
    }

    public void setWifiState(int state) {
        mPreferences.edit().putInt(KEY_WIFI_STATE_SETTING, state).commit();
    }

    public int getWifiState() {
        if (mPreferences == null) {
            throw new NullPointerException("getWifiState");
        }

        return mPreferences.getInt(KEY_WIFI_STATE_SETTING, 0);
    }

    /**
     * Stored as an int (1 or 0), not a boolean; getIgnoreBurstShootPhoto must keep reading it with
     * getInt, because SharedPreferences throws ClassCastException when a key is read as the wrong
     * type.
     */
    public void setIgnoreBurstShootPhoto(boolean ignore) {
        int ret = ((ignore == true) ? 1 : 0);
        mPreferences.edit().putInt(KEY_IGNORE_BURST_SHOOT_PHOTO, ret).commit();
    }

    public boolean getIgnoreBurstShootPhoto() {
        if (mPreferences == null) {
            throw new NullPointerException("getIgnoreBurstShootPhoto");
        }

        int ret = mPreferences.getInt(KEY_IGNORE_BURST_SHOOT_PHOTO, 0);

        // Any positive stored value counts as true; 0 or a missing key counts as false.
        return (ret > 0) ? true : false;
    }

    public void setCurResolutionState(int state) {
        mPreferences.edit().putInt(KEY_WHIP_CURRENT_RESOLUTION, state).commit();
    }

    public int getCurResolutionState() {
        if (mPreferences == null) {
            throw new NullPointerException("getWhipCurrentResolution");
        }

        // Defaults to 2 when no resolution state has been stored.
        return mPreferences.getInt(KEY_WHIP_CURRENT_RESOLUTION, 2);
    }

    public void setFollower(int fllowerNum) {
        mFollower = fllowerNum;
        mPreferences.edit().putInt(KEY_FOLLOWER, mFollower).commit();
    }

    public void setLikes(int likes) {
        mLikes = likes;
        mPreferences.edit().putInt(KEY_LIKES, mLikes).commit();
    }

    public String getInitTags() {
        if (mPreferences == null) {
            throw new NullPointerException("getInitTags");
        }

        return mPreferences.getString(KEY_INIT_TAGS, null);
    }

    /**
     * Written under mLock so it is serialized with setInitFiles.
     */
    public void setInitTags(String tags) {
        if (mPreferences == null) {
            throw new NullPointerException("setInitTags");
        }

        synchronized (mLock) {
            mPreferences.edit().putString(KEY_INIT_TAGS, tags).commit();
        }
    }

    public boolean isInitFiles() {
        if (mPreferences == null) {
            throw new NullPointerException("isInitFiles");
        }

        return mPreferences.getBoolean(KEY_INIT_FILES, false);
    }

    public void setInitFiles(boolean isInit) {
        if (mPreferences == null) {
            throw new NullPointerException("setInitFiles");
        }

        synchronized (mLock) {
            mPreferences.edit().putBoolean(KEY_INIT_FILES, isInit).commit();
        }
    }

    /**
     * The "first" flags mostly default to true, meaning the step is still pending until a caller
     * stores false.
     */
    public boolean isFirstSubscribeTag() {
        if (mPreferences == null) {
            throw new NullPointerException("isFirstSubscribe");
        }

        return mPreferences.getBoolean(KEY_FIRST_SUBSCRIBE_TAG, true);
    }

    public void setFirstSubscribeTag(boolean first) {
        if (mPreferences == null) {
            throw new NullPointerException("setFirstSubscribe");
        }

        mPreferences.edit().putBoolean(KEY_FIRST_SUBSCRIBE_TAG, first).commit();
    }

    public boolean isFirstStart() {
        if (mPreferences == null) {
            throw new NullPointerException("isFirstStart");
        }

        return mPreferences.getBoolean(KEY_FIRST_START, true);
    }

    public void setFirstStart(boolean first) {
        if (mPreferences == null) {
            throw new NullPointerException("setFirstStart");
        }

        mPreferences.edit().putBoolean(KEY_FIRST_START, first).commit();
    }

    /**
     * Defaults to false, unlike most "first" flags; isFirstEnterMainPage also defaults to false.
     */
    public boolean isFirstLogin() {
        if (mPreferences == null) {
            throw new NullPointerException("isFirstLogin");
        }

        return mPreferences.getBoolean(KEY_FIRST_LOGIN, false);
    }

    public void setFirstLogin(boolean first) {
        if (mPreferences == null) {
            throw new NullPointerException("setFirstLogin");
        }

        mPreferences.edit().putBoolean(KEY_FIRST_LOGIN, first).commit();
    }

    public boolean isFirstLogout() {
        if (mPreferences == null) {
            throw new NullPointerException("isFirstLogout");
        }

        return mPreferences.getBoolean(KEY_FIRST_LOGOUT, true);
    }

    public void setFirstLogout(boolean first) {
        if (mPreferences == null) {
            throw new NullPointerException("setFirstLogout");
        }

        mPreferences.edit().putBoolean(KEY_FIRST_LOGOUT, first).commit();
    }

    public boolean isFirstShare() {
        if (mPreferences == null) {
            throw new NullPointerException("isFirstShare");
        }

        return mPreferences.getBoolean(KEY_FIRST_SHARE, true);
    }

    public void setFirstShare(boolean first) {
        if (mPreferences == null) {
            throw new NullPointerException("setFirstShare");
        }

        mPreferences.edit().putBoolean(KEY_FIRST_SHARE, first).commit();
    }

    public boolean isFirstEnterMainPage() {
        if (mPreferences == null) {
            throw new NullPointerException("isFirstEnterMainPage");
        }

        return mPreferences.getBoolean(KEY_FIRST_ENTER_MAIN_PAGE, false);
    }

    public void setFirstEnterMainPage(boolean first) {
        if (mPreferences == null) {
            throw new NullPointerException("setFirstEnterMainPage");
        }

        mPreferences.edit().putBoolean(KEY_FIRST_ENTER_MAIN_PAGE, first).commit();
    }

    /**
     * Low-memory mode counts as on until set to false.
     */
    public boolean isLowerMemory() {
        if (mPreferences == null) {
            throw new NullPointerException("setLowerMemory");
        }

        return mPreferences.getBoolean(KEY_LOWER_MEM, true);
    }

    public void setLowerMemory(boolean first) {
        if (mPreferences == null) {
            throw new NullPointerException("setLowerMemory");
        }

        mPreferences.edit().putBoolean(KEY_LOWER_MEM, first).commit();
    }

    public boolean isFirstStartMain() {
        if (mPreferences == null) {
            throw new NullPointerException("isFirstStart");
        }

        return mPreferences.getBoolean(KEY_FIRST_START_MAIN, true);
    }

    public void setFirstStartMain(boolean first) {
        if (mPreferences == null) {
            throw new NullPointerException("setFirstStart");
        }

        mPreferences.edit().putBoolean(KEY_FIRST_START_MAIN, first).commit();
    }

    public boolean isFirstStartPublic() {
        if (mPreferences == null) {
            throw new NullPointerException("isFirstStart");
        }

        return mPreferences.getBoolean(KEY_FIRST_START_PUBLIC, true);
    }

    public void setFirstStartPublic(boolean first) {
        if (mPreferences == null) {
            throw new NullPointerException("setFirstStart");
        }

        mPreferences.edit().putBoolean(KEY_FIRST_START_PUBLIC, first).commit();
    }

    public boolean isFirstStartCreate() {
        if (mPreferences == null) {
            throw new NullPointerException("isFirstStart");
        }

        return mPreferences.getBoolean(KEY_FIRST_START_CREATE, true);
    }

    public void setFirstStartCreate(boolean first) {
        if (mPreferences == null) {
            throw new NullPointerException("setFirstStart");
        }

        mPreferences.edit().putBoolean(KEY_FIRST_START_CREATE, first).commit();
    }

    public boolean isFirstStartMine() {
        if (mPreferences == null) {
            throw new NullPointerException("isFirstStart");
        }

        return mPreferences.getBoolean(KEY_FIRST_START_MINE, true);
    }

    public void setFirstStartMine(boolean first) {
        if (mPreferences == null) {
            throw new NullPointerException("setFirstStart");
        }

        mPreferences.edit().putBoolean(KEY_FIRST_START_MINE, first).commit();
    }

    public boolean isFirstGetAddress() {
        if (mPreferences == null) {
            throw new NullPointerException("isFirstStart");
        }

        return mPreferences.getBoolean(KEY_GET_ADDRESSBOOK, true);
    }

    public void setFirstGetAddress(boolean first) {
        if (mPreferences == null) {
            throw new NullPointerException("setFirstStart");
        }

        mPreferences.edit().putBoolean(KEY_GET_ADDRESSBOOK, first).commit();
    }

    /**
     * Stores the current wall-clock time in milliseconds since the epoch.
     */
    public void SetLastLoginTime() {
        if (mPreferences == null) {
            throw new NullPointerException("SetLastLoginTime");
        }

        mPreferences.edit().putLong(KEY_LAST_LOGIN_TIME, System.currentTimeMillis()).commit();
    }

    public void setLastUserid(long id) {
        if (mPreferences == null) {
            throw new NullPointerException("setFirstStart");
        }

        mPreferences.edit().putLong(KEY_LAST_USERID, id).commit();

    }

    /**
     * Returns 0 when no user id was ever stored.
     */
    public long getLastUserid() {
        if (mPreferences == null) {
            throw new NullPointerException("getLastLoginTime");
        }

        return mPreferences.getLong(KEY_LAST_USERID, 0l);
    }

    /**
     * Returns 0 when no time was stored or after clearLastLoginTime removed it.
     */
    public long getLastLoginTime() {
        if (mPreferences == null) {
            throw new NullPointerException("getLastLoginTime");
        }

        return mPreferences.getLong(KEY_LAST_LOGIN_TIME, 0l);
    }

    /**
     * Removing the key, rather than writing 0, makes getLastLoginTime fall back to its default of
     * 0.
     */
    public void clearLastLoginTime() {
        if (mPreferences == null) {
            throw new NullPointerException("clearLastLoginTime");
        }

        mPreferences.edit().remove(KEY_LAST_LOGIN_TIME).commit();
    }

    /**
     * The time is stored as the caller's string, unparsed; getLastCaptureTime returns null until
     * it is set.
     */
    public void SetLastCaptureTime(String time) {
        if (mPreferences == null) {
            throw new NullPointerException("SetLastLoginTime");
        }

        mPreferences.edit().putString(KEY_LAST_CAPTURE_TIME, time).commit();
    }

    public String getLastCaptureTime() {
        if (mPreferences == null) {
            throw new NullPointerException("getLastLoginTime");
        }

        return mPreferences.getString(KEY_LAST_CAPTURE_TIME, null);
    }

    public boolean isSinaFirstLogin() {
        if (mPreferences == null) {
            throw new NullPointerException("isSinaFirstLogin");
        }

        return mPreferences.getBoolean(KEY_SINA_FIRST_LOGIN, true);
    }

    public void setSinaFirstLogin(boolean first) {
        if (mPreferences == null) {
            throw new NullPointerException("setSinaFirstLogin");
        }

        mPreferences.edit().putBoolean(KEY_SINA_FIRST_LOGIN, first).commit();
    }

    public boolean isQQFirstLogin() {
        if (mPreferences == null) {
            throw new NullPointerException("isQQFirstLogin");
        }

        return mPreferences.getBoolean(KEY_QQ_FIRST_LOGIN, true);
    }

    public void setQQFirstLogin(boolean first) {
        if (mPreferences == null) {
            throw new NullPointerException("setQQFirstLogin");
        }

        mPreferences.edit().putBoolean(KEY_QQ_FIRST_LOGIN, first).commit();
    }

    public boolean isSnsLogin() {
        if (mPreferences == null) {
            throw new NullPointerException("isSnsLogin");
        }

        return mPreferences.getBoolean(KEY_SNS_LOGIN, false);
    }

    public void setSnsLogin(boolean first) {
        if (mPreferences == null) {
            throw new NullPointerException("setSnsLogin");
        }

        mPreferences.edit().putBoolean(KEY_SNS_LOGIN, first).commit();
    }


    /**
     * Defaults to 1 when no interest status has been stored.
     */
    public int getInterestStatus() {
        if (mPreferences == null) {
            throw new NullPointerException("getInterestStatus");
        }

        return mPreferences.getInt(KEY_INTEREST_STATUS, 1);
    }

    public void setInterestStatus(int status) {
        if (mPreferences == null) {
            throw new NullPointerException("setInterestStatus");
        }

        mPreferences.edit().putInt(KEY_INTEREST_STATUS, status).commit();
    }

    /**
     * These methods skip the explicit null check, so before init they fail with a
     * NullPointerException from the mPreferences dereference itself.
     */
    public boolean isNeedStatMedia() {
        return mPreferences.getBoolean(KEY_STAT_MEDIA_NUM, true);
    }

    public void setNeedStatMedia(boolean isNeed) {
        mPreferences.edit().putBoolean(KEY_STAT_MEDIA_NUM, isNeed).commit();
    }

    public boolean isFirstCreate() {
        return mPreferences.getBoolean(KEY_FIRST_CREATE, true);
    }

    public void setFirstCreate(boolean isFirst) {
        mPreferences.edit().putBoolean(KEY_FIRST_CREATE, isFirst).commit();
    }

    /**
     * Returns null unless the path is an existing regular file. The factory is namespace-aware so
     * localName is filled in, which SAXHostHandler compares against. On a parse or I/O failure the
     * error is logged and whatever the handler captured before the failure is returned, which may
     * be null. The stream is closed in finally on every path.
     */
    private String getHost(File host) {
        String h = null;
        if (!host.exists() || !host.isFile()) {
            return h;
        }
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        SAXHostHandler handler = new SAXHostHandler();
        InputStream is = null;
        try {
            is = new FileInputStream(host);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // 禁止解析外部实体
            try {
                // Turns off general and parameter external entities; if the reader rejects either
                // feature, the SAXException is ignored and parsing goes ahead.
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
            }
            xr.setContentHandler(handler);
            InputSource source = new InputSource(is);
            xr.parse(source);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
            e.printStackTrace();
        } finally {
            Utils.closeSilently(is);
        }
        // Read after the finally block, so a host closed before a later parse error is still
        // returned.
        h = handler.getHost();
        return h;
    }

    /**
     * Collects the text of the element whose local name is "host", compared case-insensitively;
     * with several such elements the last one wins. Example: "<cfg><host>abc</host></cfg>" yields
     * "abc".
     */
    private static class SAXHostHandler extends DefaultHandler {

        private boolean mInTag = false;
        private String mTag = "host";
        private String mHost = null;
        private StringBuilder mBuilder = null;

        public SAXHostHandler() {
        }

        public String getHost() {
            return mHost;
        }

        @Override
        public void startDocument() throws SAXException {
        }

        @Override
        public void endDocument() throws SAXException {
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            // A fresh builder per host element keeps text from an earlier host element out of this
            // one.
            if (localName.equalsIgnoreCase(mTag)) {
                mBuilder = new StringBuilder();
                mInTag = true;
            }

        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if (localName.equalsIgnoreCase(mTag)) {
                mInTag = false;
                // Overwrites any earlier value, which is why the last host element wins.
                mHost = mBuilder.toString();
                mBuilder = null;
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            try {
                super.characters(ch, start, length);
            } catch (SAXException e) {
                e.printStackTrace();
            }
            // The parser may deliver an element's text in several chunks, so chunks are appended;
            // text outside a host element is ignored.
            if (mInTag) {
                mBuilder.append(ch, start, length);
            }
        }
    }

    /**
     * Kept under its own key, so setUserInfo clearing the profile email leaves this value
     * untouched.
     */
    public void setLastLoginEmail(String email) {
        mPreferences.edit().putString(KEY_LAST_LOGIN_EMAIL, email).commit();
    }

    public String getLastLoginEmail() {
        return mPreferences.getString(KEY_LAST_LOGIN_EMAIL, null);
    }

    /**
     * Returns the stored value, or the same fixed default that init writes when the key is absent.
     */
    public String getGMID() {
        String gmid = mPreferences.getString(KEY_GMID, null);
        if (gmid == null) {
            gmid = "baidu-huishenghuise(android)-0102-20130628-retail-004";
        }
        return gmid;
    }

    public void setMySharesNeedRefreshFlag(boolean needRefresh) {
        mPreferences.edit().putBoolean(KEY_MY_SHARES_NEED_REFRESH_FLAG, needRefresh).commit();
    }

    /**
     * Defaults to true, so the shares list counts as needing a refresh until a caller stores
     * false.
     */
    public boolean getMySharesNeedRefreshFlag() {
        return mPreferences.getBoolean(KEY_MY_SHARES_NEED_REFRESH_FLAG, true);
    }

}
