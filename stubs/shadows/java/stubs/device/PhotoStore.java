/*
 * Stand-in for the phone's photo store, MediaStore's "media" provider, which Robolectric lacks.
 * install(folder) registers it for MediaStore's authority; it then serves MediaStore.Images media
 * and thumbnails from the image files in that folder and its subfolders. Each file is a row whose
 * date taken, place and orientation come from its EXIF, the date falling back to the file's time
 * as the phone's scanner does. Each photo has a MINI and a MICRO thumbnail row whose _data is the
 * photo itself, for the reader to decode at that size. The folder's video files are
 * MediaStore.Video media rows, with their name, type, size, times and folder. Rows live in an
 * in-memory SQLite database, so the callers' selections and sort orders work as on a phone. insert adds a row, update
 * changes rows, delete removes rows and their files.
 */
package stubs.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;

import org.robolectric.android.controller.ContentProviderController;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

public class PhotoStore extends ContentProvider {
    private static final int MEDIA = 1;
    private static final int MEDIA_ID = 2;
    private static final int THUMBS = 3;
    private static final int THUMBS_ID = 4;
    private static final int VIDEOS = 5;
    private static final int VIDEOS_ID = 6;
    /**
     * Only image media, image thumbnail and video media uris match here, under any volume name.
     * MediaStore's files, audio and other uris give NO_MATCH, so query returns null and update and
     * delete return 0 for them, while a phone's media provider serves them.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(MediaStore.AUTHORITY, "*/images/media", MEDIA);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/images/media/#", MEDIA_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/images/thumbnails", THUMBS);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/images/thumbnails/#", THUMBS_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/video/media", VIDEOS);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/video/media/#", VIDEOS_ID);
    }

    private final File mFolder;
    private SQLiteDatabase mDb;

    public PhotoStore(File folder) {
        mFolder = folder;
    }

    /** Serves the photos of folder at MediaStore's authority, until the test or run ends. */
    public static PhotoStore install(File folder) {
        return ContentProviderController.of(new PhotoStore(folder)).create(MediaStore.AUTHORITY)
                .get();
    }

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                + " _display_name TEXT, title TEXT, mime_type TEXT, _size INTEGER,"
                + " datetaken INTEGER, date_added INTEGER, date_modified INTEGER,"
                + " orientation INTEGER DEFAULT 0, latitude REAL, longitude REAL,"
                + " mini_thumb_magic INTEGER, bucket_id INTEGER, bucket_display_name TEXT,"
                + " width INTEGER, height INTEGER)");
        mDb.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " image_id INTEGER, kind INTEGER, _data TEXT, width INTEGER, height INTEGER)");
        mDb.execSQL("CREATE TABLE videos (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                + " _display_name TEXT, mime_type TEXT, _size INTEGER, datetaken INTEGER,"
                + " date_modified INTEGER, bucket_id INTEGER, bucket_display_name TEXT)");
        scan(mFolder);
        return true;
    }

    private void scan(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File f : files) {
            String type = mimeType(f);
            if (f.isDirectory()) {
                scan(f);
            } else if (type != null && type.startsWith("video/")) {
                addVideo(f);
            } else if (type != null) {
                add(new ContentValues(), f);
            }
        }
    }

    private static String mimeType(File f) {
        String name = f.getName().toLowerCase(Locale.US);
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".gif")) {
            return "image/gif";
        } else if (name.endsWith(".webp")) {
            return "image/webp";
        } else if (name.endsWith(".mp4")) {
            return "video/mp4";
        } else if (name.endsWith(".3gp")) {
            return "video/3gpp";
        }
        return null;
    }

    /** Adds the photo's row, taking from the file what values doesn't give, and its thumbnails. */
    private long add(ContentValues values, File f) {
        String name = f.getName();
        putIfAbsent(values, Images.Media.DATA, f.getPath());
        putIfAbsent(values, Images.Media.DISPLAY_NAME, name);
        putIfAbsent(values, Images.Media.TITLE,
                name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        putIfAbsent(values, Images.Media.MIME_TYPE, mimeType(f));
        putIfAbsent(values, Images.Media.SIZE, f.length());
        putIfAbsent(values, Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        putIfAbsent(values, Images.Media.DATE_MODIFIED, f.lastModified() / 1000);
        String parent = f.getParentFile().getPath();
        putIfAbsent(values, Images.Media.BUCKET_ID, parent.toLowerCase(Locale.US).hashCode());
        putIfAbsent(values, Images.Media.BUCKET_DISPLAY_NAME, f.getParentFile().getName());

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), bounds);
        putIfAbsent(values, Images.Media.WIDTH, bounds.outWidth);
        putIfAbsent(values, Images.Media.HEIGHT, bounds.outHeight);

        long taken = f.lastModified();
        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(f.getPath());
            String date = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
            if (date == null) {
                date = exif.getAttribute(ExifInterface.TAG_DATETIME);
            }
            if (date != null) {
                taken = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(date)
                        .getTime();
            }
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            float[] latLong = new float[2];
            if (exif.getLatLong(latLong)) {
                putIfAbsent(values, Images.Media.LATITUDE, (double) latLong[0]);
                putIfAbsent(values, Images.Media.LONGITUDE, (double) latLong[1]);
            }
        } catch (IOException | ParseException | RuntimeException e) {
            // no EXIF: the file's time, upright
        }
        putIfAbsent(values, Images.Media.DATE_TAKEN, taken);
        putIfAbsent(values, Images.Media.ORIENTATION,
                orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                        : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                        : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0);

        long id = mDb.insert("images", null, values);
        addThumbnail(id, Images.Thumbnails.MINI_KIND, f, 512, 384);
        addThumbnail(id, Images.Thumbnails.MICRO_KIND, f, 96, 96);
        return id;
    }

    /** Adds the video's row, with its folder as its bucket. */
    private void addVideo(File f) {
        ContentValues values = new ContentValues();
        values.put(Video.Media.DATA, f.getPath());
        values.put(Video.Media.DISPLAY_NAME, f.getName());
        values.put(Video.Media.MIME_TYPE, mimeType(f));
        values.put(Video.Media.SIZE, f.length());
        values.put(Video.Media.DATE_TAKEN, f.lastModified());
        values.put(Video.Media.DATE_MODIFIED, f.lastModified() / 1000);
        values.put(Video.Media.BUCKET_ID, f.getParentFile().getPath().toLowerCase(Locale.US).hashCode());
        values.put(Video.Media.BUCKET_DISPLAY_NAME, f.getParentFile().getName());
        mDb.insert("videos", null, values);
    }

    private void addThumbnail(long imageId, int kind, File f, int width, int height) {
        ContentValues values = new ContentValues();
        values.put(Images.Thumbnails.IMAGE_ID, imageId);
        values.put(Images.Thumbnails.KIND, kind);
        values.put(Images.Thumbnails.DATA, f.getPath());
        values.put(Images.Thumbnails.WIDTH, width);
        values.put(Images.Thumbnails.HEIGHT, height);
        mDb.insert("thumbnails", null, values);
    }

    private static void putIfAbsent(ContentValues values, String key, Object value) {
        if (!values.containsKey(key) && value != null) {
            if (value instanceof Long) {
                values.put(key, (Long) value);
            } else if (value instanceof Integer) {
                values.put(key, (Integer) value);
            } else if (value instanceof Double) {
                values.put(key, (Double) value);
            } else {
                values.put(key, value.toString());
            }
        }
    }

    private static String table(int match) {
        switch (match) {
        case MEDIA:
        case MEDIA_ID:
            return "images";
        case THUMBS:
        case THUMBS_ID:
            return "thumbnails";
        case VIDEOS:
        case VIDEOS_ID:
            return "videos";
        default:
            return null;
        }
    }

    /** The caller's selection, narrowed to the id at the end of the uri when it has one. */
    private static String selection(int match, String selection) {
        return (match == MEDIA_ID || match == THUMBS_ID || match == VIDEOS_ID)
                ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection;
    }

    private static String[] args(Uri uri, int match, String[] args) {
        return (match == MEDIA_ID || match == THUMBS_ID || match == VIDEOS_ID)
                ? DatabaseUtils.appendSelectionArgs(args,
                        new String[] { Long.toString(ContentUris.parseId(uri)) })
                : args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int match = MATCHER.match(uri);
        String table = table(match);
        if (table == null) {
            return null;
        }
        Cursor c = mDb.query(table, projection, selection(match, selection),
                args(uri, match, selectionArgs), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only an image row that gives a _data path is inserted here. A video or thumbnail uri
        // gives null, while a phone's media provider also takes video rows.
        if (MATCHER.match(uri) != MEDIA || values == null
                || values.getAsString(Images.Media.DATA) == null) {
            return null;
        }
        ContentValues row = new ContentValues(values);
        long id = add(row, new File(row.getAsString(Images.Media.DATA)));
        if (id < 0) {
            return null;
        }
        Uri result = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(result, null);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        String table = table(match);
        if (table == null) {
            return 0;
        }
        int count = mDb.update(table, values, selection(match, selection),
                args(uri, match, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /** Deleting a photo deletes its file and its thumbnails too, as on a phone. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        String table = table(match);
        if (table == null) {
            return 0;
        }
        String where = selection(match, selection);
        String[] args = args(uri, match, selectionArgs);
        // Only image rows take their files with them here. Deleting video rows leaves their files,
        // which a phone's media provider deletes too. Deleting thumbnail rows removes the rows
        // only, so the photo their _data names stays.
        if ("images".equals(table)) {
            Cursor c = mDb.query(table, new String[] { "_id", "_data" }, where, args, null, null,
                    null);
            try {
                while (c.moveToNext()) {
                    new File(c.getString(1)).delete();
                    mDb.delete("thumbnails", "image_id = ?", new String[] { c.getString(0) });
                }
            } finally {
                c.close();
            }
        }
        int count = mDb.delete(table, where, args);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Only image media give a type here; a video uri gives null, where a phone's media
        // provider returns the video directory and item types.
        int match = MATCHER.match(uri);
        if (match == MEDIA_ID) {
            return "vnd.android.cursor.item/image";
        }
        return (match == MEDIA) ? Images.Media.CONTENT_TYPE : null;
    }
}
