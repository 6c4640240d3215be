/*
 * Creates the shared services once per process and keeps the creator's state in memory. onCreate
 * reads Config, makes the server context with the stored user, builds the local album when its
 * files are in place, restores the selection saved by saveAlbumState and starts the two services.
 * Screens then change the selection, call groupSelectedPhotos to turn it into page groups, and use
 * isSelectedPhotosChanged to tell whether the groups are stale. Engine work goes through sLock;
 * the share bucket list is guarded by the application's own monitor.
 */
package com.arcsoft.snsalbum;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.creator.base.ImageInfo;
import com.arcsoft.snsalbum.creator.base.SceneCluster;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.engine.data.FriendsInfo;
import com.arcsoft.snsalbum.localengine.Album;
import com.arcsoft.snsalbum.localengine.UploadService;
import com.arcsoft.snsalbum.messageservice.MessageService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The application. It starts what every screen needs: the settings, the server client with the
 * signed-in user, the album engine, and the upload and message services. It also holds what the
 * creator's screens share: the selected photos, their groups, the buckets to mark as shared, and
 * the friends picked to share with.
 */
public class SNSAlbumApplication extends Application {
    /** Every request carries the app key and is signed with the secret. */
    private static final String APP_KEY = "YOUR_SNSALBUM_APP_KEY";
    private static final String APP_SECRET = "YOUR_SNSALBUM_APP_SECRET";

    private static final String ALBUM_STATE = "album_state";
    private static final String KEY_SELECTED_PHOTOS = "selected_photos";
    private static final String KEY_SHARE_BUCKETS = "share_buckets";

    /** Held by whoever drives the album engine: creating, editing, making upload files. */
    private static final Object sLock = new Object();

    private SNSAlbumContext mAlbumContext;
    private String mHost;
    private Album mAlbum;
    /** The check for a new version runs once a start. */
    private boolean mUpdateChecked = false;

    private final SceneCluster mSelectedPhotos = new SceneCluster();
    /** The selection as it was when last grouped. */
    private SceneCluster mGroupedPhotos = new SceneCluster();
    /**
     * Filled by groupSelectedPhotos. getSelectedGroups hands out this same list object, so screens
     * see and edit it in place.
     */
    private final ArrayList<List<ImageInfo>> mSelectedGroups = new ArrayList<List<ImageInfo>>();
    private final ArrayList<String> mShareBucketsId = new ArrayList<String>();
    /**
     * Handed out live by getSelectedFriends; nothing here fills or clears it.
     */
    private final ArrayList<FriendsInfo> mSelectedFriends = new ArrayList<FriendsInfo>();

    @Override
    public void onCreate() {
        super.onCreate();
        Config.Instance().init(this);

        // Without host.xml there is no server address; requests then fail as network errors.
        mHost = Config.Instance().getHost();
        if (mHost == null) {
            mHost = "";
        }
        mAlbumContext = new SNSAlbumContext();
        mAlbumContext.init(this, mHost, APP_KEY, APP_SECRET);
        // The user that the last sign-in stored stays signed in.
        mAlbumContext.setUserInfo(Config.Instance().getUserInfo());

        // Once InitFilesService has copied the engine's files, later starts make the album here.
        if (Config.Instance().isInitFiles()) {
            initLocalAlbum();
        }
        restoreAlbumState();

        // UploadService hears the upload broadcasts; MessageService polls for messages.
        startService(new Intent(this, UploadService.class));
        startService(new Intent(this, MessageService.class));
    }

    public SNSAlbumContext getAlbumContext() {
        return mAlbumContext;
    }

    public String getFlurryAppKey() {
        return getString(R.string.flurry_app_key);
    }

    /**
     * Static, so code with no Application at hand locks the same engine monitor as initLocalAlbum.
     */
    public static Object getLock() {
        return sLock;
    }

    /**
     * Null until the engine's files are copied.
     */
    public Album getAlbum() {
        return mAlbum;
    }

    /**
     * Makes the album engine from the files that InitFilesService copies and loads the templates;
     * after a new copy, an engine already made reloads them.
     */
    public void initLocalAlbum() {
        // Holding sLock, no other engine user works while the album is built or its templates are
        // reloaded.
        synchronized (sLock) {
            if (mAlbum == null) {
                mAlbum = new Album(this, mHost, Common.ENCATALOG_PATH, Common.MODULE_PATH,
                        Common.MATERIAL_PATH, Common.CONTENTSCREATETEMPLATE_PATH);
            } else {
                mAlbum.deleteSmartMgr();
            }
            mAlbum.loadTemplates(Common.THEMES_PATH);
        }
    }

    public boolean isFirstStart() {
        return Config.Instance().isFirstStart();
    }

    public void setFirstStart(boolean first) {
        Config.Instance().setFirstStart(first);
    }

    public void setLowerMemory(boolean lower) {
        Config.Instance().setLowerMemory(lower);
    }

    public boolean isSnsLogin() {
        return Config.Instance().isSnsLogin();
    }

    public void setSnsLogin(boolean snsLogin) {
        Config.Instance().setSnsLogin(snsLogin);
    }

    public boolean isSinaFirstLogin() {
        return Config.Instance().isSinaFirstLogin();
    }

    public void setSinaFirstLogin(boolean first) {
        Config.Instance().setSinaFirstLogin(first);
    }

    public boolean isQQFirstLogin() {
        return Config.Instance().isQQFirstLogin();
    }

    public void setQQFirstLogin(boolean first) {
        Config.Instance().setQQFirstLogin(first);
    }

    /**
     * Held only in memory, so a new process starts unchecked.
     */
    public boolean getUpdateCheckedFlag() {
        return mUpdateChecked;
    }

    public void setUpdateCheckedFlag(boolean checked) {
        mUpdateChecked = checked;
    }

    /**
     * Keeps the selection and the buckets to share, so that a creator screen that the system
     * recreates after the process was ended finds them again.
     */
    public void saveAlbumState() {
        // Only the photos and the bucket ids are written, as JSON arrays; the groups are rebuilt
        // from the photos on restore. commit writes before it returns.
        Gson gson = new Gson();
        getSharedPreferences(ALBUM_STATE, MODE_PRIVATE).edit()
                .putString(KEY_SELECTED_PHOTOS, gson.toJson(mSelectedPhotos.getItems()))
                .putString(KEY_SHARE_BUCKETS, gson.toJson(cloneShareBucketsId()))
                .commit();
    }

    public void clearAlbumState() {
        getSharedPreferences(ALBUM_STATE, MODE_PRIVATE).edit().clear().commit();
    }

    private void restoreAlbumState() {
        SharedPreferences state = getSharedPreferences(ALBUM_STATE, MODE_PRIVATE);
        String photos = state.getString(KEY_SELECTED_PHOTOS, null);
        // With no saved photos the bucket ids are not read either, even if some were saved.
        if (photos == null) {
            return;
        }
        Gson gson = new Gson();
        // Each saved ImageInfo goes through selectPhoto, so a null or repeated entry in the JSON
        // is dropped.
        for (ImageInfo info : gson.fromJson(photos, ImageInfo[].class)) {
            selectPhoto(info);
        }
        // The bucket key defaults to an empty JSON array, so a state saved without buckets
        // restores none.
        for (String id : gson.fromJson(state.getString(KEY_SHARE_BUCKETS, "[]"), String[].class)) {
            addShareBucketId(id);
        }
        // Grouping right after the restore makes mGroupedPhotos match, so isSelectedPhotosChanged
        // starts out false.
        groupSelectedPhotos();
    }

    public void selectPhoto(ImageInfo info) {
        // Nulls and photos already selected are skipped, so selecting A twice leaves a count of 1.
        // The equal-size check in isSelectedPhotosChanged relies on this.
        if (info != null && !mSelectedPhotos.contains(info)) {
            mSelectedPhotos.addItem(info);
        }
    }

    public void unSelectPhoto(ImageInfo info) {
        mSelectedPhotos.removeItem(info);
    }

    public boolean isPhotoSelected(ImageInfo info) {
        return mSelectedPhotos.contains(info);
    }

    /**
     * Adds the cluster's photos; the cluster itself is not kept, so its caller may empty it.
     */
    public void selectPhotos(SceneCluster cluster) {
        if (cluster != null) {
            for (ImageInfo info : cluster.getItems()) {
                selectPhoto(info);
            }
        }
    }

    /**
     * Empties the selection only; the groups stay until the next groupSelectedPhotos.
     */
    public void clearSelectedPhotos() {
        mSelectedPhotos.clearAll();
    }

    public int selectedPhotosCount() {
        return mSelectedPhotos.size();
    }

    /**
     * True when the selection differs from the one last grouped.
     */
    public boolean isSelectedPhotosChanged() {
        // Example: grouped {A, B} and selected {A, C} have equal sizes, but C is not in the
        // grouped copy, so the result is true.
        if (mSelectedPhotos.size() != mGroupedPhotos.size()) {
            return true;
        }
        for (ImageInfo info : mSelectedPhotos.getItems()) {
            if (!mGroupedPhotos.contains(info)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Groups the selection by event, the groups giving the album's pages.
     */
    public void groupSelectedPhotos() {
        // The list is emptied before the cluster fills it. The selection is then copied, so later
        // select calls don't alter the copy that the change check compares against.
        mSelectedGroups.clear();
        mSelectedPhotos.groupSelectedPhotos(mSelectedGroups);
        mGroupedPhotos = (SceneCluster) mSelectedPhotos.cloneObj();
    }

    public ArrayList<List<ImageInfo>> getSelectedGroups() {
        return mSelectedGroups;
    }

    /**
     * True when no group holds a photo; a screen may empty a group whose photos it deleted.
     */
    public boolean isSelectedGroupsEmpty() {
        // Null groups count as empty.
        for (List<ImageInfo> group : mSelectedGroups) {
            if (group != null && !group.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public SceneCluster cloneSelectedCluster() {
        // A copy, so the caller can sort or change it without touching the selection.
        return (SceneCluster) mSelectedPhotos.cloneObj();
    }

    /**
     * The caption of the newest selected photo, named as the events are; "" with no selection.
     */
    public String getLastestClusterName() {
        SceneCluster latest = cloneSelectedCluster();
        // The sort runs on a copy, so the selection keeps the order in which photos were added.
        latest.sort();
        return latest.generateCaption(this);
    }

    public synchronized void addShareBucketId(String bucketId) {
        // Null and duplicate ids are ignored. The call is reentrant from addShareBucketsId, which
        // already holds the monitor.
        if (bucketId != null && !mShareBucketsId.contains(bucketId)) {
            mShareBucketsId.add(bucketId);
        }
    }

    public synchronized void addShareBucketsId(ArrayList<String> bucketsId) {
        for (String bucketId : bucketsId) {
            addShareBucketId(bucketId);
        }
    }

    public synchronized void removeShareBucketId(String bucketId) {
        mShareBucketsId.remove(bucketId);
    }

    public synchronized void clearShareBucketsId() {
        mShareBucketsId.clear();
    }

    /**
     * Appends to the caller's list without clearing it first.
     */
    public synchronized void cloneShareBucketsId(ArrayList<String> bucketsId) {
        bucketsId.addAll(mShareBucketsId);
    }

    private ArrayList<String> cloneShareBucketsId() {
        ArrayList<String> bucketsId = new ArrayList<String>();
        cloneShareBucketsId(bucketsId);
        return bucketsId;
    }

    /**
     * Records the buckets of the shared album as shared, so that the next album starts from an
     * event not shared yet. Called off the main thread.
     */
    public void saveSharedBuketsId() {
        // Iterates over a copy taken under the monitor, so bucket changes made during the inserts
        // don't disturb the loop.
        for (String bucketId : cloneShareBucketsId()) {
            AlbumDataHelper.insertSharedBucketId(getContentResolver(), bucketId);
        }
    }

    public ArrayList<FriendsInfo> getSelectedFriends() {
        return mSelectedFriends;
    }
}
