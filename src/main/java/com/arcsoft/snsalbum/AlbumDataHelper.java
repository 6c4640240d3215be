/*
 * Provides static helpers that read and write the app's content-provider tables: local albums,
 * media images, categories, music, themes, template lists, templates with their resources and
 * styles, shared bucket ids and a file cache, plus one SharedPreferences entry holding the
 * selected template guid. Fetch methods return raw Cursors that the caller must close. Most batch
 * writers follow one pattern: for each item they query whether a row with the same key exists,
 * queue an insert or an update ContentProviderOperation, and then send the whole list in one
 * applyBatch call under a single authority string. Exceptions from applyBatch are caught and only
 * logged or printed, so callers get no signal when a batch fails. Update operations usually write
 * fewer columns than inserts, so some fields are set only when a row first appears.
 */
package com.arcsoft.snsalbum;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.arcsoft.snsalbum.creator.base.Util;
import com.arcsoft.snsalbum.data.CategoryInfo;
import com.arcsoft.snsalbum.data.FileCacheInfo;
import com.arcsoft.snsalbum.data.LocalAlbumInfo;
import com.arcsoft.snsalbum.data.StyleInfo;
import com.arcsoft.snsalbum.data.TemplateInfo;
import com.arcsoft.snsalbum.data.TemplateListInfo;
import com.arcsoft.snsalbum.data.TemplateResourceInfo;
import com.arcsoft.snsalbum.database.CategoryDBAdapter;
import com.arcsoft.snsalbum.database.FileCacheDBAdapter;
import com.arcsoft.snsalbum.database.LocalAlbumDBAdapter;
import com.arcsoft.snsalbum.database.MediaImageDBAdapter;
import com.arcsoft.snsalbum.database.MusicDBAdapter;
import com.arcsoft.snsalbum.database.SharedBucketsIdDBAdapter;
import com.arcsoft.snsalbum.database.StyleDBAdapter;
import com.arcsoft.snsalbum.database.TemplateDBAdapter;
import com.arcsoft.snsalbum.database.TemplateListDBAdapter;
import com.arcsoft.snsalbum.database.TemplateResourceDBAdapter;
import com.arcsoft.snsalbum.database.ThemesListDBAdapter;
import com.arcsoft.snsalbum.engine.data.MusicInfo;
import com.arcsoft.snsalbum.engine.data.ThemeInfo;
import com.arcsoft.snsalbum.engine.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AlbumDataHelper
{
    /**
     * Tag used by every LogUtils call in this class; it resolves to the simple class name,
     * AlbumDataHelper.
     */
    private static final String LOG_TAG = AlbumDataHelper.class.getSimpleName();

    /**
     * Preference key shared by getSelectedTemplateGuid and setSelectedTemplateGuid. Both use the
     * default SharedPreferences file, so both must keep the same key and the same file to see each
     * other's value.
     */
    private static final String PREFERENCES_SELECTED_TEMPLATE_GUID = "preferences.selectedtemplate.guid";

    /**
     * Returns the albums of one user that are flagged neither shared nor deleted, newest
     * upload_date first. The caller owns the Cursor and must close it. The int id becomes text
     * because selection arguments are strings; for example, userId 42 binds as "42".
     */
    public static Cursor fetchAllLocalAlbumsByUserId(ContentResolver contentResolver, int userId) {
        LogUtils.d(LOG_TAG, "LocalAlbum Methods::fetchAllLocalAlbums");
        // Rows whose shared or deleted column equals 1 are left out. Those are the columns that
        // updateLocalAlbumWithShared and updateLocalAlbumWithDeleted write.
        String whereClause = "user_id=? AND shared<>? AND deleted<>?";
        String[] whereArgs = { "" + userId, "1", "1" };
        String orderBy = "upload_date DESC";
        return contentResolver.query(LocalAlbumDBAdapter.CONTENT_URI, null, whereClause, whereArgs,
                orderBy);
    }

    /**
     * Exact match on the id column. isLocalAlbumExist and isLocalAlbumMakefileSuccessed read at
     * most the first row and close the cursor themselves; any other caller must close it.
     */
    public static Cursor fetchLocalAlbumById(ContentResolver contentResolver, int id) {
        LogUtils.d(LOG_TAG, "LocalAlbum Methods::fetchLocalAlbumById");
        String whereClause = "id=?";
        String[] whereArgs = { "" + id };
        return contentResolver.query(LocalAlbumDBAdapter.CONTENT_URI, null, whereClause, whereArgs,
                null);
    }

    /**
     * Upserts one album: a row is inserted when no row has the album's id and updated in place
     * otherwise. A null resolver or a null album makes the call a silent no-op. A failed batch is
     * only logged, so the caller cannot tell whether the write took effect.
     */
    public static void insertLocalAlbum(ContentResolver contentResolver, LocalAlbumInfo localAlbum) {
        if (contentResolver != null && localAlbum != null) {
            LogUtils.d(LOG_TAG, "LocalAlbum Methods::insertLocalAlbum");
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            // The existence query is a separate provider call made before the batch is built. The
            // insert-or-update choice therefore depends on the table as it was at that moment.
            if (!isLocalAlbumExist(contentResolver, localAlbum.getId())) {
                operations.add(insertLocalAlbumOperation(localAlbum));
            } else {
                // The update path rewrites only a subset of columns. The columns id, create_date,
                // upload_date, user_id, host, name, author, inner_page_count, product_id, token,
                // prjuid, tguid, contact_info, temp_path, local_file_path, mid, butterfly and
                // resolution keep what the first insert stored.
                operations.add(updateLocalAlbumOperation(localAlbum));
            }

            try {
                // The batch goes to the provider registered under this authority string. Every
                // applyBatch call in this class uses the same string.
                contentResolver.applyBatch("com.arcsoft.provider.snsalbum", operations);
            } catch (RemoteException e) {
                LogUtils.e(LOG_TAG, e.getMessage());
            } catch (OperationApplicationException e) {
                LogUtils.e(LOG_TAG, e.getMessage());
            }
        }
    }

    /**
     * The null selection matches every row, so the failed flag is written on all local albums of
     * all users at once, not on a single album.
     */
    public static void updateLocalAlbumWithAllFailed(ContentResolver contentResolver, boolean failed) {
        ContentValues values = new ContentValues();
        values.put("failed", failed);
        contentResolver.update(LocalAlbumDBAdapter.CONTENT_URI, values, null, null);
    }

    /**
     * Sets the failed flag of the album with this id. When no row has that id nothing changes, and
     * the row count is not returned.
     */
    public static void updateLocalAlbumWithFailed(ContentResolver contentResolver, int id,
            boolean failed) {
        String whereClause = "id=?";
        String[] whereArgs = { "" + id };
        ContentValues values = new ContentValues();
        values.put("failed", failed);
        contentResolver.update(LocalAlbumDBAdapter.CONTENT_URI, values, whereClause, whereArgs);
    }

    /**
     * The shared column written here is one that fetchAllLocalAlbumsByUserId filters on, so
     * marking an album shared affects whether it appears in that list.
     */
    public static void updateLocalAlbumWithShared(ContentResolver contentResolver, int id,
            boolean shared) {
        String whereClause = "id=?";
        String[] whereArgs = { "" + id };
        ContentValues values = new ContentValues();
        values.put("shared", shared);
        contentResolver.update(LocalAlbumDBAdapter.CONTENT_URI, values, whereClause, whereArgs);
    }

    /**
     * Prepares an album for another attempt. It writes a new upload_date, which moves the album
     * within the upload_date DESC order of fetchAllLocalAlbumsByUserId. It clears the failed flag
     * in the same update, so both columns change together in one call.
     */
    public static void updateLocalAlbumWhenRestart(ContentResolver contentResolver, int id,
            int uploadDate) {
        String whereClause = "id=?";
        String[] whereArgs = { "" + id };
        ContentValues values = new ContentValues();
        values.put("upload_date", uploadDate);
        values.put("failed", false);
        contentResolver.update(LocalAlbumDBAdapter.CONTENT_URI, values, whereClause, whereArgs);
    }

    /**
     * Returns true when at least one row with this id was updated, so false means no album had
     * that id. The row stays in the table and only its deleted flag changes, unlike
     * deleteLocalAlbumById, which removes the row.
     */
    public static boolean updateLocalAlbumWithDeleted(ContentResolver contentResolver, int id,
            boolean deleted) {
        String whereClause = "id=?";
        String[] whereArgs = { "" + id };
        ContentValues values = new ContentValues();
        values.put("deleted", deleted);
        int count = contentResolver.update(LocalAlbumDBAdapter.CONTENT_URI, values, whereClause,
                whereArgs);
        return count > 0;
    }

    /**
     * Writes the makefile_successed column that isLocalAlbumMakefileSuccessed reads back.
     */
    public static void updateLocalAlbumWithMakefile(ContentResolver contentResolver, int id,
            boolean successed) {
        String whereClause = "id=?";
        String[] whereArgs = { "" + id };
        ContentValues values = new ContentValues();
        values.put("makefile_successed", successed);
        contentResolver.update(LocalAlbumDBAdapter.CONTENT_URI, values, whereClause, whereArgs);
    }

    /**
     * Removes the row outright and returns the number of rows deleted, which is 0 when the id is
     * unknown.
     */
    public static int deleteLocalAlbumById(ContentResolver contentResolver, int id) {
        LogUtils.d(LOG_TAG, "LocalAlbum Methods::deleteLocalAlbumById");
        String whereClause = "id=?";
        String[] whereArgs = { "" + id };
        return contentResolver.delete(LocalAlbumDBAdapter.CONTENT_URI, whereClause, whereArgs);
    }

    /**
     * Reads makefile_successed from the first matching row and reports true only when it holds the
     * integer 1. Every other outcome gives false: a null cursor, no row, a missing column (index
     * -1), a SQL null, a value such as 0 or 2, or an exception during the read, which is logged.
     */
    public static boolean isLocalAlbumMakefileSuccessed(ContentResolver contentResolver, int id) {
        boolean isMakefileSuccessed = false;
        Cursor cursor = fetchLocalAlbumById(contentResolver, id);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    int colIndex = cursor.getColumnIndex("makefile_successed");
                    if (colIndex != -1 && !cursor.isNull(colIndex)) {
                        if (cursor.getInt(colIndex) == 1) {
                            isMakefileSuccessed = true;
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.e(LOG_TAG, e.getMessage());
            } finally {
                // Runs whether the read succeeded, threw, or matched no row, so the cursor is
                // always closed once it was obtained.
                cursor.close();
            }
        }

        return isMakefileSuccessed;
    }

    /**
     * Existence test that insertLocalAlbum uses to choose between insert and update; any row with
     * the id counts. Returning from inside the try still runs the finally block, so the cursor is
     * closed on the true path too. A null cursor or a read error counts as absent, which makes the
     * caller queue an insert.
     */
    private static boolean isLocalAlbumExist(ContentResolver contentResolver, int id) {
        Cursor cursor = fetchLocalAlbumById(contentResolver, id);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    return true;
                }
            } catch (Exception e) {
                LogUtils.e(LOG_TAG, e.getMessage());
            } finally {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Builds an insert that carries every field of the album. The caller's id is written
     * explicitly into the id column. The column names here must match the provider's local album
     * table, and updateLocalAlbumOperation reuses a subset of them.
     */
    private static ContentProviderOperation insertLocalAlbumOperation(LocalAlbumInfo localAlbum) {
        final ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(LocalAlbumDBAdapter.CONTENT_URI);
        builder.withValue("id", localAlbum.getId());
        builder.withValue("title", localAlbum.getTitle());
        builder.withValue("description", localAlbum.getDescription());
        builder.withValue("create_date", localAlbum.getCreateDate());
        builder.withValue("upload_date", localAlbum.getUploadDate());
        builder.withValue("page_count", localAlbum.getPageCount());
        builder.withValue("share_url", localAlbum.getShareUrl());
        builder.withValue("local_thumb_path", localAlbum.getLocalThumbPath());
        builder.withValue("whipstream", localAlbum.isShareToWhipStream());
        builder.withValue("toFriends", localAlbum.isToFriend());
        builder.withValue("facebook", localAlbum.isShareToFacebook());
        builder.withValue("twitter", localAlbum.isShareToTwitter());
        builder.withValue("sina", localAlbum.isShareToSina());
        builder.withValue("tencent", localAlbum.isShareToTencent());
        builder.withValue("qzone", localAlbum.isShareToQzone());
        builder.withValue("renren", localAlbum.isShareToRenren());
        builder.withValue("email", localAlbum.isSendByEmail());
        builder.withValue("email_address", localAlbum.getEmailAddress());
        builder.withValue("tele_number", localAlbum.getSmsNumbers());
        builder.withValue("sms_content", localAlbum.getSmsContent());
        builder.withValue("user_id", localAlbum.getUserId());
        builder.withValue("host", localAlbum.getHost());
        builder.withValue("name", localAlbum.getName());
        builder.withValue("author", localAlbum.getAuthor());
        builder.withValue("inner_page_count", localAlbum.getInnerPageCount());
        builder.withValue("product_id", localAlbum.getProductId());
        builder.withValue("token", localAlbum.getToken());
        builder.withValue("prjuid", localAlbum.getPrjuid());
        builder.withValue("tguid", localAlbum.getTguid());
        builder.withValue("contact_info", localAlbum.getContactInfo());
        builder.withValue("temp_path", localAlbum.getTempPath());
        builder.withValue("local_file_path", localAlbum.getLocalFilePath());
        builder.withValue("mid", localAlbum.getMID());
        builder.withValue("butterfly", localAlbum.getButterfly());
        builder.withValue("resolution", localAlbum.getResolution());
        builder.withValue("recording", localAlbum.getRecording());
        builder.withValue("background_music", localAlbum.getBackgroundMusic());
        builder.withValue("share_tag", localAlbum.getTag());
        return builder.build();
    }

    /**
     * Targets the rows whose id equals the album's id, so it can only change existing rows and
     * never creates one. No expected count is set, so an update that matches zero rows does not
     * fail the batch.
     */
    private static ContentProviderOperation updateLocalAlbumOperation(LocalAlbumInfo localAlbum) {
        final ContentProviderOperation.Builder builder = ContentProviderOperation
                .newUpdate(LocalAlbumDBAdapter.CONTENT_URI);
        builder.withSelection("id=?", new String[] { "" + localAlbum.getId() });
        builder.withValue("title", localAlbum.getTitle());
        builder.withValue("description", localAlbum.getDescription());
        builder.withValue("page_count", localAlbum.getPageCount());
        builder.withValue("share_url", localAlbum.getShareUrl());
        builder.withValue("local_thumb_path", localAlbum.getLocalThumbPath());
        builder.withValue("whipstream", localAlbum.isShareToWhipStream());
        builder.withValue("toFriends", localAlbum.isToFriend());
        builder.withValue("facebook", localAlbum.isShareToFacebook());
        builder.withValue("twitter", localAlbum.isShareToTwitter());
        builder.withValue("sina", localAlbum.isShareToSina());
        builder.withValue("tencent", localAlbum.isShareToTencent());
        builder.withValue("qzone", localAlbum.isShareToQzone());
        builder.withValue("renren", localAlbum.isShareToRenren());
        builder.withValue("email", localAlbum.isSendByEmail());
        builder.withValue("email_address", localAlbum.getEmailAddress());
        builder.withValue("tele_number", localAlbum.getSmsNumbers());
        builder.withValue("sms_content", localAlbum.getSmsContent());
        builder.withValue("recording", localAlbum.getRecording());
        builder.withValue("background_music", localAlbum.getBackgroundMusic());
        builder.withValue("share_tag", localAlbum.getTag());
        return builder.build();
    }

    /**
     * Returns every media image row with no filter and no ORDER BY, so the row order is whatever
     * the provider yields.
     */
    public static Cursor fetchAllMediaImages(ContentResolver contentResolver) {
        LogUtils.d(LOG_TAG, "fetchAllMediaImages");
        return contentResolver.query(MediaImageDBAdapter.CONTENT_URI, null, null, null, null);
    }

    /**
     * Inserts one row per item with no existence check, unlike the category, template and style
     * writers, so each call queues exactly infos.size() inserts. The list is presized from
     * infos.size(), so a null collection throws before anything is written.
     */
    public static void insertMediaImages(ContentResolver contentResolver,
            Collection<Util.MediaImageInfo> infos) {
        LogUtils.d(LOG_TAG, "insertMediaImages");
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>(
                infos.size());
        for (final Util.MediaImageInfo info : infos) {
            batch.add(buildMediaImage(info));
        }
        try {
            // A failure is printed and swallowed here, so the caller carries on as if the images
            // had been stored.
            contentResolver.applyBatch("com.arcsoft.provider.snsalbum", batch);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps one image to an insert. The uri is stored in its string form through toString, so
     * info.uri must be non-null or building the operation throws.
     */
    private static ContentProviderOperation buildMediaImage(Util.MediaImageInfo info) {
        final ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(MediaImageDBAdapter.CONTENT_URI);
        builder.withValue("id", info.id);
        builder.withValue("uri_path", info.uri.toString());
        builder.withValue("rotation", info.rotation);
        builder.withValue("data_path", info.dataPath);
        builder.withValue("mime_type", info.mimeType);
        builder.withValue("date_taken", info.dateTaken);
        builder.withValue("title", info.title);
        return builder.build();
    }

    /**
     * The null selection empties the whole media image table.
     */
    public static void deleteAllMediaImages(ContentResolver contentResolver) {
        LogUtils.d(LOG_TAG, "deleteAllMediaImages");
        contentResolver.delete(MediaImageDBAdapter.CONTENT_URI, null, null);
    }

    /**
     * Returns all category rows without ordering; the sort column written on first insert is not
     * used to order them here.
     */
    public static Cursor fetchAllCategories(ContentResolver contentResolver) {
        LogUtils.d(LOG_TAG, "fetchAllCategories");
        return contentResolver.query(CategoryDBAdapter.CONTENT_URI, null, null, null, null);
    }

    /**
     * Exact match on the integer id. isCategoryExist only checks whether a first row exists.
     */
    public static Cursor fetchCategoryById(ContentResolver contentResolver, int id) {
        LogUtils.d(LOG_TAG, "fetchCategoryById");
        String whereClause = "id=?";
        String[] whereArgs = { "" + id };
        return contentResolver.query(CategoryDBAdapter.CONTENT_URI, null, whereClause, whereArgs,
                null);
    }

    /**
     * Upserts categories by id: one existence query per category, then a single batch with one
     * insert or update per item. An empty list still sends an empty batch. Two items with the same
     * new id both see the table as it was before the batch, so two inserts are queued for that id.
     */
    public static void insertCategories(ContentResolver contentResolver,
            ArrayList<CategoryInfo> categories) {
        LogUtils.d(LOG_TAG, "insertCategories");
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(
                categories.size());
        for (int i = 0; i < categories.size(); i++) {
            CategoryInfo category = categories.get(i);
            if (!isCategoryExist(contentResolver, category.getId())) {
                operations.add(insertCategory(category));
            } else {
                // An existing category keeps its stored sort value, because updateCategory writes
                // only name and title.
                operations.add(updateCategory(category));
            }
        }

        try {
            contentResolver.applyBatch("com.arcsoft.provider.snsalbum", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Public counterpart of the local album check. A null cursor or a read error is reported as
     * false, and the cursor is closed on every path through finally.
     */
    public static boolean isCategoryExist(ContentResolver contentResolver, int categoryId) {
        Cursor cursor = fetchCategoryById(contentResolver, categoryId);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    return true;
                }
            } catch (Exception e) {
                LogUtils.e(LOG_TAG, e.getMessage());
            } finally {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * The only place sort is written, so a category's sort value is fixed by the first
     * insertCategories call that sees its id, until deleteAllCategories clears the table.
     */
    private static ContentProviderOperation insertCategory(CategoryInfo category) {
        final ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(CategoryDBAdapter.CONTENT_URI);
        builder.withValue("id", category.getId());
        builder.withValue("name", category.getName());
        builder.withValue("title", category.getTitle());
        builder.withValue("sort", category.getSort());
        return builder.build();
    }

    /**
     * Selects on id and rewrites name and title only; id and sort are left untouched.
     */
    private static ContentProviderOperation updateCategory(CategoryInfo category) {
        final ContentProviderOperation.Builder builder = ContentProviderOperation
                .newUpdate(CategoryDBAdapter.CONTENT_URI);
        builder.withSelection("id=?", new String[] { "" + category.getId() });
        builder.withValue("name", category.getName());
        builder.withValue("title", category.getTitle());
        return builder.build();
    }

    /**
     * Clears every category row. The next insertCategories then inserts every item again,
     * including its current sort value.
     */
    public static void deleteAllCategories(ContentResolver contentResolver) {
        LogUtils.d(LOG_TAG, "deleteAllCategories");
        contentResolver.delete(CategoryDBAdapter.CONTENT_URI, null, null);
    }
    
    /**
     * Returns all music rows, unfiltered and unordered.
     */
    public static Cursor fetchAllMusicList(ContentResolver contentResolver){
        LogUtils.d(LOG_TAG, "fetchAllMusicList");
        return contentResolver.query(MusicDBAdapter.CONTENT_URI, null, null, null, null);
    }
    
    /**
     * The id is a String, and "" + id turns a null id into the text "null". A null argument
     * therefore searches for that text instead of failing.
     */
    public static Cursor fetchMusicListById(ContentResolver contentResolver,String id){
        LogUtils.d(LOG_TAG, "fetchMusicListById");
        String whereClause = "id=?";
        String[] whereArgs = { "" + id };
        return contentResolver.query(MusicDBAdapter.CONTENT_URI, null, whereClause, whereArgs,
                null);
    }
    
    /**
     * Upserts music entries keyed on getXh, which is stored in the id column. This public method
     * and the private per-item builder share the name insertMusicList and are told apart by
     * parameter type: ArrayList versus MusicInfo.
     */
    public static void insertMusicList(ContentResolver contentResolver,
            ArrayList<MusicInfo> musicinfos) {
        LogUtils.d(LOG_TAG, "insertMusicList");
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(
                musicinfos.size());
        for (int i = 0; i < musicinfos.size(); i++) {
            MusicInfo musicInfo = musicinfos.get(i);
            if (!isMusicListExist(contentResolver, musicInfo.getXh())) {
                operations.add(insertMusicList(musicInfo));
            } else {
                operations.add(updateMusicList(musicInfo));
            }
        }

        try {
            contentResolver.applyBatch("com.arcsoft.provider.snsalbum", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * True when any row has this id. A null cursor or a read error gives false, which leads
     * insertMusicList to queue an insert.
     */
    public static boolean isMusicListExist(ContentResolver contentResolver, String id) {
        Cursor cursor = fetchMusicListById(contentResolver, id);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    return true;
                }
            } catch (Exception e) {
                LogUtils.e(LOG_TAG, e.getMessage());
            } finally {
                cursor.close();
            }
        }

        return false;
    }
    
    /**
     * Builds the insert for one entry. getXh supplies the id that later existence checks and
     * updates match on.
     */
    private static ContentProviderOperation insertMusicList(MusicInfo musicinfo) {
        final ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(MusicDBAdapter.CONTENT_URI);
        builder.withValue("id", musicinfo.getXh());
        builder.withValue("musicname", musicinfo.getMusicname());
        builder.withValue("author", musicinfo.getAuthor());
        builder.withValue("url", musicinfo.getUrl());
        builder.withValue("thumburl", musicinfo.getThumburl());
        return builder.build();
    }
    
    /**
     * Rewrites the four descriptive columns of the row whose id equals getXh. The id itself never
     * changes.
     */
    private static ContentProviderOperation updateMusicList(MusicInfo musicInfo) {
        final ContentProviderOperation.Builder builder = ContentProviderOperation
                .newUpdate(MusicDBAdapter.CONTENT_URI);
        builder.withSelection("id=?",
                new String[] { "" + musicInfo.getXh() });
        builder.withValue("musicname", musicInfo.getMusicname());
        builder.withValue("author", musicInfo.getAuthor());
        builder.withValue("url", musicInfo.getUrl());
        builder.withValue("thumburl", musicInfo.getThumburl());
        return builder.build();
    }
    
    /**
     * The null selection empties the music table.
     */
    public static void deleteAllMusicList(ContentResolver contentResolver) {
        LogUtils.d(LOG_TAG, "deleteAllMusicList");
        contentResolver.delete(MusicDBAdapter.CONTENT_URI, null, null);
    }
    
    /**
     * Returns every theme row, unfiltered.
     */
    public static Cursor fetchAllThemesList(ContentResolver contentResolver) {
        LogUtils.d(LOG_TAG, "fetchAllThemesList");
        return contentResolver.query(ThemesListDBAdapter.CONTENT_URI, null, null, null, null);
    }
    
    /**
     * Exact match on the String id against the themes table; isThemesListExist uses it to pick
     * insert or update.
     */
    public static Cursor fetchThemeListById(ContentResolver contentResolver,String id){
        LogUtils.d(LOG_TAG, "fetchTemplateListById");
        String whereClause = "id=?";
        String[] whereArgs = { "" + id };
        return contentResolver.query(ThemesListDBAdapter.CONTENT_URI, null, whereClause, whereArgs,
                null);
    }
    
    /**
     * Upserts themes keyed on getId. As with music, the batch method and its private per-item
     * builder share a name and differ only by parameter type.
     */
    public static void insertThemesList(ContentResolver contentResolver,
            ArrayList<ThemeInfo> themeinfos) {
        LogUtils.d(LOG_TAG, "insertThemesList");
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(
                themeinfos.size());
        for (int i = 0; i < themeinfos.size(); i++) {
            ThemeInfo themeInfo = themeinfos.get(i);
            if (!isThemesListExist(contentResolver, themeInfo.getId())) {
                operations.add(insertThemesList(themeInfo));
            } else {
                operations.add(updateThemesList(themeInfo));
            }
        }

        try {
            contentResolver.applyBatch("com.arcsoft.provider.snsalbum", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }
    
    public static boolean isThemesListExist(ContentResolver contentResolver, String id) {
        Cursor cursor = fetchThemeListById(contentResolver, id);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    return true;
                }
            } catch (Exception e) {
                LogUtils.e(LOG_TAG, e.getMessage());
            } finally {
                cursor.close();
            }
        }

        return false;
    }
    
    /**
     * catalogid is filled from getMusiccatalog and guid from getTguids. The update writes the same
     * four non-key columns, so insert and update differ only in whether id is written.
     */
    private static ContentProviderOperation insertThemesList(ThemeInfo themeInfo) {
        final ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(ThemesListDBAdapter.CONTENT_URI);
        builder.withValue("id", themeInfo.getId());
        builder.withValue("name", themeInfo.getName());
        builder.withValue("catalogid", themeInfo.getMusiccatalog());
        builder.withValue("guid", themeInfo.getTguids());
        builder.withValue("tagname", themeInfo.getTagname());
        return builder.build();
    }
    
    /**
     * Rewrites every non-key column of the row with this id, so an existing theme ends up matching
     * a fresh insert of the same item.
     */
    private static ContentProviderOperation updateThemesList(ThemeInfo themeInfo) {
        final ContentProviderOperation.Builder builder = ContentProviderOperation
                .newUpdate(ThemesListDBAdapter.CONTENT_URI);
        builder.withSelection("id=?", new String[] { "" + themeInfo.getId() });
        builder.withValue("name", themeInfo.getName());
        builder.withValue("catalogid", themeInfo.getMusiccatalog());
        builder.withValue("guid", themeInfo.getTguids());
        builder.withValue("tagname", themeInfo.getTagname());
        return builder.build();
    }
    
    /**
     * The null selection empties the themes table.
     */
    public static void deleteAllThemesList(ContentResolver contentResolver) {
        LogUtils.d(LOG_TAG, "deleteAllThemesList");
        contentResolver.delete(ThemesListDBAdapter.CONTENT_URI, null, null);
    }

    /**
     * Returns every template list row, unfiltered.
     */
    public static Cursor fetchAllTemplateList(ContentResolver contentResolver) {
        LogUtils.d(LOG_TAG, "fetchAllTemplateList");
        return contentResolver.query(TemplateListDBAdapter.CONTENT_URI, null, null, null, null);
    }
    
    /**
     * Match on guid. This, not the id, is what insertTemplateList uses to decide whether an entry
     * is new.
     */
    public static Cursor fetchTemplateListByGuid(ContentResolver contentResolver,String guid){
        LogUtils.d(LOG_TAG, "fetchTemplateListByGuid");
        String whereClause = "guid=?";
        String[] whereArgs = { guid };
        return contentResolver.query(TemplateListDBAdapter.CONTENT_URI, null, whereClause,whereArgs,null);
    }

    /**
     * Match on the integer id column of the template list table; updateTemplateList selects rows
     * by this same column.
     */
    public static Cursor fetchTemplateListById(ContentResolver contentResolver, int id) {
        LogUtils.d(LOG_TAG, "fetchTemplateListById");
        String whereClause = "id=?";
        String[] whereArgs = { "" + id };
        return contentResolver.query(TemplateListDBAdapter.CONTENT_URI, null, whereClause,
                whereArgs, null);
    }
    
    /**
     * Upserts template list entries. The existence check matches on guid, while the update it then
     * queues selects the row by id and rewrites guid along with the other columns. So an entry
     * counts as existing when its guid is found, and the row that gets updated is the one whose id
     * equals the entry's id.
     */
    public static void insertTemplateList(ContentResolver contentResolver,
            ArrayList<TemplateListInfo> templateInfos) {
        LogUtils.d(LOG_TAG, "insertCategories");
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(
                templateInfos.size());
        for (int i = 0; i < templateInfos.size(); i++) {
            TemplateListInfo templateInfo = templateInfos.get(i);
            if (!isTemplateListExist(contentResolver, templateInfo.getGuid())) {
                operations.add(insertTemplateList(templateInfo));
            } else {
                operations.add(updateTemplateList(templateInfo));
            }
        }

        try {
            contentResolver.applyBatch("com.arcsoft.provider.snsalbum", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when any template list row carries this guid. Read errors are logged and count as
     * absent.
     */
    public static boolean isTemplateListExist(ContentResolver contentResolver, String guid) {
        Cursor cursor = fetchTemplateListByGuid(contentResolver, guid);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    return true;
                }
            } catch (Exception e) {
                LogUtils.e(LOG_TAG, e.getMessage());
            } finally {
                cursor.close();
            }
        }

        return false;
    }
    
    /**
     * Writes both identifying columns, id and guid, because the existence check relies on guid and
     * the later update relies on id.
     */
    private static ContentProviderOperation insertTemplateList(TemplateListInfo templateListInfo) {
        final ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(TemplateListDBAdapter.CONTENT_URI);
        builder.withValue("id", templateListInfo.getId());
        builder.withValue("name", templateListInfo.getName());
        builder.withValue("guid", templateListInfo.getGuid());
        builder.withValue("musicid", templateListInfo.getMusicId());
        builder.withValue("url", templateListInfo.getUrl());
        builder.withValue("md5", templateListInfo.getMD5());
        return builder.build();
    }
    
    /**
     * Keyed on id rather than guid; every column except id is rewritten from the entry.
     */
    private static ContentProviderOperation updateTemplateList(TemplateListInfo templateListInfo) {
        final ContentProviderOperation.Builder builder = ContentProviderOperation
                .newUpdate(TemplateListDBAdapter.CONTENT_URI);
        builder.withSelection("id=?",
                new String[] { "" + templateListInfo.getId() });
        builder.withValue("name", templateListInfo.getName());
        builder.withValue("guid", templateListInfo.getGuid());
        builder.withValue("musicid", templateListInfo.getMusicId());
        builder.withValue("url", templateListInfo.getUrl());
        builder.withValue("md5", templateListInfo.getMD5());
        return builder.build();
    }

    /**
     * The null selection empties the template list table.
     */
    public static void deleteAllTemplateList(ContentResolver contentResolver) {
        LogUtils.d(LOG_TAG, "deleteAllCategories");
        contentResolver.delete(TemplateListDBAdapter.CONTENT_URI, null, null);
    }

    /**
     * Returns only templates whose time_out column equals "1". insertTemplate and updateTemplate
     * both write that value, so any template in the latest insertTemplates call qualifies. Calling
     * updateTemplateTimeoutByGuid with another value, for example "0", hides that template from
     * this query without deleting it.
     */
    public static Cursor fetchAllTemplates(ContentResolver contentResolver) {
        LogUtils.d(LOG_TAG, "fetchAllTemplates");
        String whereClause = "time_out=?";
        String[] whereArgs = { "1" };
        return contentResolver.query(TemplateDBAdapter.CONTENT_URI, null, whereClause, whereArgs,
                null);
    }
    
    public static Cursor fetchHotTemplates(ContentResolver contentResolver){
        LogUtils.d(LOG_TAG, "fetchHotTemplates");
        String whereClause = "local_prj <> ? LIMIT 5";
        String[] whereArgs = { "NULL" };
        return contentResolver.query(TemplateDBAdapter.CONTENT_URI, null, whereClause,
                whereArgs, null);
    }

    /**
     * Returns the templates that carry this category_id, with no time_out filter, so templates
     * hidden from fetchAllTemplates are included here.
     */
    public static Cursor fetchTemplatesByCategoryId(ContentResolver contentResolver, int categoryId) {
        LogUtils.d(LOG_TAG, "fetchTemplatesByCategoryId");
        String whereClause = "category_id=?";
        String[] whereArgs = { "" + categoryId };
        return contentResolver.query(TemplateDBAdapter.CONTENT_URI, null, whereClause,
                whereArgs, null);
    }

    /**
     * Match on the integer id. The template upsert keys on guid, not on this id.
     */
    public static Cursor fetchTemplateById(ContentResolver contentResolver, int id) {
        LogUtils.d(LOG_TAG, "fetchTemplateById");
        String whereClause = "id=?";
        String[] whereArgs = { "" + id };
        return contentResolver.query(TemplateDBAdapter.CONTENT_URI, null, whereClause, whereArgs,
                null);
    }

    /**
     * Used by the template existence check, so its guid match decides between insert and update.
     */
    public static Cursor fetchTemplateByGuid(ContentResolver contentResolver, String guid) {
        LogUtils.d(LOG_TAG, "fetchTemplateByGuid");
        String whereClause = "guid=?";
        String[] whereArgs = { guid };
        return contentResolver.query(TemplateDBAdapter.CONTENT_URI, null, whereClause, whereArgs,
                null);
    }

    /**
     * Upserts templates keyed on guid. A new template queues its own insert followed by one insert
     * per resource, each tagged with the template guid. An existing template only gets
     * updateTemplate, so its resource rows are neither added nor replaced. A null or empty guid
     * makes isTemplateExist throw NullPointerException, which is not caught here, so the call ends
     * before applyBatch and nothing from the list is written.
     */
    public static void insertTemplates(ContentResolver contentResolver,
            ArrayList<TemplateInfo> templates) {
        LogUtils.d(LOG_TAG, "insertTemplates");
        // Left unsized because a new template contributes one operation plus one per resource. For
        // example, two new templates with 3 and 0 resources give 4 + 1 = 5 operations.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for (int i = 0; i < templates.size(); ++i) {
            TemplateInfo template = templates.get(i);
            if (!isTemplateExist(contentResolver, template.getGuid())) {
                operations.add(insertTemplate(template));

                ArrayList<TemplateResourceInfo> templateResources = template
                        .getTemplateResources();
                // For a new template, getTemplateResources must return a non-null list, because
                // size() is called on it directly.
                for (int j = 0; j < templateResources.size(); ++j) {
                    TemplateResourceInfo templateResource = templateResources.get(j);
                    operations.add(insertTemplateResource(template.getGuid(), templateResource));
                }
            } else {
                operations.add(updateTemplate(template));
            }
        }

        try {
            contentResolver.applyBatch("com.arcsoft.provider.snsalbum", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes only the template row and returns the count removed. Resource and style rows
     * carrying the same guid in their template_guid columns are not touched here.
     */
    public static int deleteTemplateByGuid(ContentResolver contentResolver, String guid) {
        String whereClause = "guid=?";
        String[] whereArgs = { guid };
        return contentResolver.delete(TemplateDBAdapter.CONTENT_URI, whereClause, whereArgs);
    }
    
    /**
     * Writes the text value that fetchAllTemplates filters on; only "1" keeps the template in that
     * list. The next insertTemplates call that includes this guid resets it to "1" through
     * updateTemplate.
     */
    public static void updateTemplateTimeoutByGuid(ContentResolver contentResolver,
            String guid,String timeout) {
        String whereClause = "guid=?";
        String[] whereArgs = { guid };
        ContentValues values = new ContentValues();
        values.put("time_out", timeout);
        contentResolver.update(TemplateDBAdapter.CONTENT_URI, values, whereClause, whereArgs);
    }

    /**
     * Rejects a null or empty guid with NullPointerException before any query is made. Other
     * failures are logged and treated as absent, which makes insertTemplates queue an insert.
     */
    private static boolean isTemplateExist(ContentResolver contentResolver, String guid) {
        if (guid == null || guid.equals("")) {
            throw new NullPointerException("isTemplateExist");
        }

        Cursor cursor = fetchTemplateByGuid(contentResolver, guid);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    return true;
                }
            } catch (Exception e) {
                LogUtils.e(LOG_TAG, e.getMessage());
            } finally {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Copies every template field and sets time_out to "1", so the new row is visible to
     * fetchAllTemplates. local_zip and local_create_num are not set here; only
     * updateTemplateLocalZip and updateTemplateLocalCreateNum write them.
     */
    private static ContentProviderOperation insertTemplate(TemplateInfo template) {
        final ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(TemplateDBAdapter.CONTENT_URI);
        builder.withValue("id", template.getId());
        builder.withValue("guid", template.getGuid());
        builder.withValue("musicid", template.getMusicId());
        builder.withValue("version", template.getVersion());
        builder.withValue("name", template.getName());
        builder.withValue("thumb", template.getThumb());
        builder.withValue("download_url", template.getDownloadUrl());
        builder.withValue("media_type", template.getMediaType());
        builder.withValue("download_num", template.getDownloadNum());
        builder.withValue("scale_min", template.getScaleMin());
        builder.withValue("scale_max", template.getScaleMax());
        builder.withValue("orientation", template.getOrientation());
        builder.withValue("page_num", template.getPageNum());
        builder.withValue("type_id", template.getTypeId());
        builder.withValue("add_time", template.getAddTime());
        builder.withValue("template_style_display", template.getTemplateStyleDisplay());
        builder.withValue("is_display", template.getIsDisplay());
        builder.withValue("thumbnail", template.getThumbnail());
        builder.withValue("url_swf", template.getUrlSwf());
        builder.withValue("commend", template.getCommend());
        builder.withValue("tshirt_img_num", template.getTShirtImgNum());
        builder.withValue("template_type", template.getTemplateType());
        builder.withValue("is_quick_photo_book", template.getIsQuickPhotoBook());
        builder.withValue("language", template.getLanguage());
        builder.withValue("zip_info", template.getZipInfo());
        builder.withValue("category_id", template.getCategoryId());
        builder.withValue("local_thumb", template.getLocalThumb());
        builder.withValue("local_prj", template.getLocalPrj());
        builder.withValue("style_path", template.getStylePath());
        builder.withValue("time_out", Integer.toString(1));
        return builder.build();
    }

    /**
     * For an existing guid, only download_num, commend, name and time_out change. local_thumb,
     * local_prj, local_zip and local_create_num survive a refresh, and time_out returns to "1"
     * even if it had been set to something else.
     */
    private static ContentProviderOperation updateTemplate(TemplateInfo template) {
        final ContentProviderOperation.Builder builder = ContentProviderOperation
                .newUpdate(TemplateDBAdapter.CONTENT_URI);
        builder.withSelection("guid=?", new String[] { template.getGuid() });
        builder.withValue("download_num", template.getDownloadNum());
        builder.withValue("commend", template.getCommend());
        builder.withValue("time_out", Integer.toString(1));
        builder.withValue("name", template.getName());
        return builder.build();
    }

    /**
     * Stores the given local thumbnail path on every template row with this guid; the update count
     * is not returned.
     */
    public static void updateTemplateLocalThumb(ContentResolver contentResolver, String guid,
            String localThumb) {
        String whereClause = "guid=?";
        String[] whereArgs = { guid };
        ContentValues values = new ContentValues();
        values.put("local_thumb", localThumb);
        contentResolver.update(TemplateDBAdapter.CONTENT_URI, values, whereClause, whereArgs);
    }

    /**
     * Stores the local_prj value for the template with this guid; insertTemplate also sets this
     * column from getLocalPrj on first insert.
     */
    public static void updateTemplateLocalPrj(ContentResolver contentResolver, String guid,
            String localPrj) {
        String whereClause = "guid=?";
        String[] whereArgs = { guid };
        ContentValues values = new ContentValues();
        values.put("local_prj", localPrj);
        contentResolver.update(TemplateDBAdapter.CONTENT_URI, values, whereClause, whereArgs);
    }

    /**
     * Sets local_zip, a column that insertTemplate and updateTemplate never write.
     */
    public static void updateTemplateLocalZip(ContentResolver contentResolver, String guid,
            String localZip) {
        String whereClause = "guid=?";
        String[] whereArgs = { guid };
        ContentValues values = new ContentValues();
        values.put("local_zip", localZip);
        contentResolver.update(TemplateDBAdapter.CONTENT_URI, values, whereClause, whereArgs);
    }

    /**
     * Sets local_create_num, a column that insertTemplate and updateTemplate never write, to the
     * count passed in.
     */
    public static void updateTemplateLocalCreateNum(ContentResolver contentResolver, String guid,
            int localCreateNum) {
        String whereClause = "guid=?";
        String[] whereArgs = { guid };
        ContentValues values = new ContentValues();
        values.put("local_create_num", localCreateNum);
        contentResolver.update(TemplateDBAdapter.CONTENT_URI, values, whereClause, whereArgs);
    }

    /**
     * The null selection empties the template table only; resource and style rows are left in
     * their own tables.
     */
    public static void deleteAllTemplates(ContentResolver contentResolver) {
        LogUtils.d(LOG_TAG, "deleteAllTemplates");
        contentResolver.delete(TemplateDBAdapter.CONTENT_URI, null, null);
    }

    /**
     * Returns the resource rows that insertTemplates queued for a template, matched on
     * template_guid.
     */
    public static Cursor fetchTemplateResourceByGuid(ContentResolver contentResolver,
            String templateGuid) {
        LogUtils.d(LOG_TAG, "fetchTemplateResourceByGuid");
        String whereClause = "template_guid=?";
        String[] whereArgs = { templateGuid };
        return contentResolver.query(TemplateResourceDBAdapter.CONTENT_URI, null, whereClause,
                whereArgs, null);
    }

    /**
     * The guid comes from the parent template rather than from the resource object. That is what
     * links each resource row to its template for fetchTemplateResourceByGuid.
     */
    private static ContentProviderOperation insertTemplateResource(String templateGuid,
            TemplateResourceInfo templateResource) {
        final ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(TemplateResourceDBAdapter.CONTENT_URI);
        builder.withValue("template_guid", templateGuid);
        builder.withValue("bind_type", templateResource.getBindType());
        builder.withValue("orientation", templateResource.getOrientation());
        builder.withValue("download_num",
                templateResource.getDownloadNum());
        builder.withValue("swf", templateResource.getSwf());
        builder.withValue("group_prc", templateResource.getGroupPrc());
        return builder.build();
    }

    /**
     * Returns all styles attached to one template, matched on template_guid; several rows may come
     * back, each with its own ts_guid.
     */
    public static Cursor fetchStyleByTemplateGuid(ContentResolver contentResolver,
            String templateGuid) {
        LogUtils.d(LOG_TAG, "fetchStyleByTemplateGuid");
        String whereClause = "template_guid=?";
        String[] whereArgs = { templateGuid };
        return contentResolver.query(StyleDBAdapter.CONTENT_URI, null, whereClause, whereArgs,
                null);
    }

    /**
     * Lookup by ts_guid, the key that insertStyles uses for its existence check.
     */
    public static Cursor fetchStyleByTsGuid(ContentResolver contentResolver, String tsGuid) {
        LogUtils.d(LOG_TAG, "fetchStyleByTsGuid");
        String whereClause = "ts_guid=?";
        String[] whereArgs = { tsGuid };
        return contentResolver.query(StyleDBAdapter.CONTENT_URI, null, whereClause, whereArgs,
                null);
    }

    /**
     * Upserts styles keyed on ts_guid, with one existence query per style before a single batch.
     * Failures are printed and swallowed.
     */
    public static void insertStyles(ContentResolver contentResolver, ArrayList<StyleInfo> styles) {
        LogUtils.d(LOG_TAG, "insertStyles");
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(
                styles.size());
        for (int i = 0; i < styles.size(); i++) {
            StyleInfo style = styles.get(i);
            if (!isStyleExist(contentResolver, style.getTsGuid())) {
                operations.add(insertStyle(style));
            } else {
                operations.add(updateStyle(style));
            }
        }

        try {
            contentResolver.applyBatch("com.arcsoft.provider.snsalbum", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when any style row has this ts_guid. Read errors are logged and count as absent.
     */
    private static boolean isStyleExist(ContentResolver contentResolver, String tsGuid) {
        Cursor cursor = fetchStyleByTsGuid(contentResolver, tsGuid);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    return true;
                }
            } catch (Exception e) {
                LogUtils.e(LOG_TAG, e.getMessage());
            } finally {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Writes template_guid together with ts_guid, so the new style is found both by
     * fetchStyleByTemplateGuid and by fetchStyleByTsGuid.
     */
    private static ContentProviderOperation insertStyle(StyleInfo style) {
        final ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(StyleDBAdapter.CONTENT_URI);
        builder.withValue("template_guid", style.getTemplateGuid());
        builder.withValue("ts_guid", style.getTsGuid());
        builder.withValue("name", style.getName());
        builder.withValue("bg_file", style.getBgFile());
        builder.withValue("bg_color", style.getBgColor());
        builder.withValue("file", style.getFile());
        builder.withValue("sample01", style.getSample01());
        builder.withValue("sample02", style.getSample02());
        builder.withValue("sample03", style.getSample03());
        builder.withValue("backcover", style.getBackCover());
        return builder.build();
    }

    /**
     * Rewrites every column except ts_guid, including template_guid, so a refresh can attach an
     * existing style to a different template.
     */
    private static ContentProviderOperation updateStyle(StyleInfo style) {
        final ContentProviderOperation.Builder builder = ContentProviderOperation
                .newUpdate(StyleDBAdapter.CONTENT_URI);
        builder.withSelection("ts_guid=?", new String[] { style.getTsGuid() });
        builder.withValue("template_guid", style.getTemplateGuid());
        builder.withValue("name", style.getName());
        builder.withValue("bg_file", style.getBgFile());
        builder.withValue("bg_color", style.getBgColor());
        builder.withValue("file", style.getFile());
        builder.withValue("sample01", style.getSample01());
        builder.withValue("sample02", style.getSample02());
        builder.withValue("sample03", style.getSample03());
        builder.withValue("backcover", style.getBackCover());
        return builder.build();
    }

    /**
     * The null selection empties the style table.
     */
    public static void deleteAllStyles(ContentResolver contentResolver) {
        LogUtils.d(LOG_TAG, "deleteAllStyles");
        contentResolver.delete(StyleDBAdapter.CONTENT_URI, null, null);
    }

    /**
     * Returns null when no guid has been saved under the shared key.
     */
    public static String getSelectedTemplateGuid(Context context) {
        LogUtils.d(LOG_TAG, "getSelectedTemplateGuid");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString(PREFERENCES_SELECTED_TEMPLATE_GUID, null);
    }

    /**
     * commit() writes synchronously and its boolean result is ignored. A null guid reads back as
     * null afterwards.
     */
    public static void setSelectedTemplateGuid(Context context, String guid) {
        LogUtils.d(LOG_TAG, "setSelectedTemplateGuid");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putString(PREFERENCES_SELECTED_TEMPLATE_GUID, guid).commit();
    }

    /**
     * The projection limits the cursor to the id column, so callers can only read ids from it.
     */
    public static Cursor fetchSharedBucketsID(ContentResolver contentResolver) {
        String[] projection = { "id" };
        return contentResolver.query(SharedBucketsIdDBAdapter.CONTENT_URI, projection, null, null,
                null);
    }

    /**
     * A null resolver or a null bucket id is ignored silently. No existence check is made before
     * the insert.
     */
    public static void insertSharedBucketId(ContentResolver contentResolver, String bucketID) {
        if (contentResolver != null && bucketID != null) {
            ContentValues cv = new ContentValues();
            cv.put("id", bucketID);
            contentResolver.insert(SharedBucketsIdDBAdapter.CONTENT_URI, cv);
        }
    }

    /**
     * The null selection empties the shared bucket id table.
     */
    public static void deleteAllSharedBucketsId(ContentResolver contentResolver) {
        contentResolver.delete(SharedBucketsIdDBAdapter.CONTENT_URI, null, null);
    }

    /**
     * Returns every file cache row, unfiltered.
     */
    public static Cursor fetchAllFileCacheInfo(ContentResolver contentResolver) {
        LogUtils.d(LOG_TAG, "fetchAllFileCacheInfo");
        return contentResolver.query(FileCacheDBAdapter.CONTENT_URI, null, null, null, null);
    }

    /**
     * Syncs an in-memory cache map to the file cache table using each entry's modify state, and
     * changes the map as it goes. For example, the map {a:3, b:1, c:0} queues a delete for a, an
     * insert or update for b and nothing for c. Afterwards the map holds only b (now at state 0)
     * and c. A null resolver or a null map returns at once.
     */
    public static void updateFileCache(ContentResolver contentResolver,
            ConcurrentHashMap<String, FileCacheInfo> infos) {
        if (contentResolver == null || infos == null) {
            return;
        }

        LogUtils.d(LOG_TAG, "FileCache Methods::updateFileCache");
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        Iterator<Map.Entry<String, FileCacheInfo>> iter = infos.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<String, FileCacheInfo> entry = iter.next();
            String filename = entry.getKey();
            FileCacheInfo cacheInfo = entry.getValue();

            // 3: removed, 1/2: added or changed, 0: unchanged
            int state = cacheInfo.getIntModifyState();
            if (state == 3) {
                operations.add(removeFileCache(filename));
                // Removing from the map while iterating over its entry set is allowed, because
                // ConcurrentHashMap iterators are weakly consistent and do not throw
                // ConcurrentModificationException.
                infos.remove(filename);
            } else if (state == 1 || state == 2) {
                // Insert or update is chosen by querying uri_path for the map key, one query per
                // changed entry.
                if (!isFileCacheExits(contentResolver, filename)) {
                    operations.add(insertFileCacheOperation(filename, cacheInfo.getAccessTime()));
                } else {
                    operations.add(updateFileCacheOperation(filename, cacheInfo.getAccessTime()));
                }
                // The state is reset while the batch is being built, before applyBatch runs. So it
                // is cleared regardless of the batch outcome, and a second call with the same map
                // queues nothing for this entry.
                cacheInfo.setIntModifyState(0);
            }
        }

        try {
            contentResolver.applyBatch("com.arcsoft.provider.snsalbum", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when any row has this uri_path. A null cursor or a read error counts as absent, so
     * updateFileCache then queues an insert.
     */
    private static boolean isFileCacheExits(ContentResolver contentResolver, String filename) {
        Cursor cursor = fetchFileCacheByFilename(contentResolver, filename);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    return true;
                }
            } catch (Exception e) {
                LogUtils.e(LOG_TAG, e.getMessage());
            } finally {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * The file name is stored in the uri_path column, so lookups, updates and deletes all match on
     * that column.
     */
    public static Cursor fetchFileCacheByFilename(ContentResolver contentResolver, String filename) {
        LogUtils.d(LOG_TAG, "FileCache Methods::fetchFileCacheByFilename");
        String whereClause = "uri_path=?";
        String[] whereArgs = { filename };
        return contentResolver.query(FileCacheDBAdapter.CONTENT_URI, null, whereClause, whereArgs,
                null);
    }

    /**
     * Deletes by uri_path. The key comes from a ConcurrentHashMap, which does not allow null keys,
     * so the concatenation only converts it to text.
     */
    private static ContentProviderOperation removeFileCache(String filename) {
        return ContentProviderOperation.newDelete(FileCacheDBAdapter.CONTENT_URI)
                .withSelection("uri_path=?", new String[] { "" + filename })
                .build();
    }

    /**
     * Stores the entry's access time, which arrives as a String, next to its file name.
     */
    private static ContentProviderOperation insertFileCacheOperation(String filename,
            String accessTime) {
        final ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(FileCacheDBAdapter.CONTENT_URI);
        builder.withValue("uri_path", filename);
        builder.withValue("access_time", accessTime);
        return builder.build();
    }

    /**
     * Only access_time changes for an existing path; the uri_path key is left as it is.
     */
    private static ContentProviderOperation updateFileCacheOperation(String filename,
            String accessTime) {
        final ContentProviderOperation.Builder builder = ContentProviderOperation
                .newUpdate(FileCacheDBAdapter.CONTENT_URI);
        builder.withSelection("uri_path=?", new String[] { "" + filename });
        builder.withValue("access_time", accessTime);
        return builder.build();
    }
}
