/*
 * Queries the photo store for a photo's or video's thumbnail file, falls back to a photo's own
 * file, and decodes the result reduced toward the thumbnail size. Each decode registers its thread
 * and options in shared maps under the manager's lock. This lets cancelThreadDecoding, called from
 * another thread, both block later decodes on that thread and ask a running one to stop. One
 * instance holds this state for the whole process.
 */
package com.arcsoft.snsalbum.creator.base;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.arcsoft.snsalbum.engine.Utils;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Decodes the photo store's thumbnails, and lets a loader cancel the decoding done on its thread
 * when it stops.
 */
public class BitmapManager {
    private static final String TAG = BitmapManager.class.getSimpleName();

    /** Sizes of the store's two thumbnail kinds. */
    private static final int MINI_WIDTH = 512;
    private static final int MINI_HEIGHT = 384;
    private static final int MICRO_SIZE = 96;

    /**
     * Created on the first call to instance(); the lock on instance() keeps two threads from
     * making separate managers with separate cancel state.
     */
    private static BitmapManager sManager;

    /** Threads whose decoding was cancelled; a thread stays here until it is gone. */
    private final Map<Thread, Boolean> mCancelled = new WeakHashMap<Thread, Boolean>();
    /** The options of the decode that each thread is running. */
    private final Map<Thread, BitmapFactory.Options> mDecoding =
            new WeakHashMap<Thread, BitmapFactory.Options>();

    private BitmapManager() {
    }

    public static synchronized BitmapManager instance() {
        if (sManager == null) {
            sManager = new BitmapManager();
        }
        return sManager;
    }

    /**
     * Makes every later decode on the thread return null, and asks a running one to stop.
     */
    public synchronized void cancelThreadDecoding(Thread t, ContentResolver cr) {
        // Marking first and then cancelling the registered options, both under the lock that
        // canDecode takes, leaves no gap: a decode that registers later sees the mark, and one
        // already registered gets the request.
        mCancelled.put(t, Boolean.TRUE);
        BitmapFactory.Options options = mDecoding.get(t);
        if (options != null) {
            options.requestCancelDecode();
        }
    }

    /**
     * Checks the cancel mark and registers the options in one locked step; false means the caller
     * must not decode.
     */
    private synchronized boolean canDecode(Thread t, BitmapFactory.Options options) {
        if (mCancelled.containsKey(t)) {
            return false;
        }
        mDecoding.put(t, options);
        return true;
    }

    private synchronized void decodeDone(Thread t) {
        mDecoding.remove(t);
    }

    /**
     * The thumbnail of the given kind (MediaStore's MINI_KIND or MICRO_KIND) of a photo or video:
     * the store's thumbnail file, or else, for a photo, the photo itself at that size. MICRO_KIND
     * comes square. Returns null when nothing decodes or the thread's decoding was cancelled.
     */
    public Bitmap getThumbnail(ContentResolver cr, long origId, int kind,
            BitmapFactory.Options options, boolean isVideo) {
        String path = null;
        Cursor c = null;
        try {
            if (isVideo) {
                c = cr.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                        new String[] { MediaStore.Video.Thumbnails.DATA },
                        MediaStore.Video.Thumbnails.VIDEO_ID + " = ? AND "
                                + MediaStore.Video.Thumbnails.KIND + " = ?",
                        new String[] { Long.toString(origId), Integer.toString(kind) }, null);
            } else {
                c = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                        new String[] { MediaStore.Images.Thumbnails.DATA },
                        MediaStore.Images.Thumbnails.IMAGE_ID + " = ? AND "
                                + MediaStore.Images.Thumbnails.KIND + " = ?",
                        new String[] { Long.toString(origId), Integer.toString(kind) }, null);
            }
            if (c != null && c.moveToFirst()) {
                path = c.getString(0);
            }
            // Closed here and set to null so the photo fallback can reuse c and the finally block
            // does not close this cursor a second time.
            Utils.closeSilently(c);
            c = null;
            // Only photos fall back to their full file; a video with no stored thumbnail row gets
            // null.
            if (path == null && !isVideo) {
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        origId);
                c = cr.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
                if (c != null && c.moveToFirst()) {
                    path = c.getString(0);
                }
            }
        } catch (RuntimeException e) {
            // A failed query leaves path null, so the method returns null below rather than
            // throwing.
            Log.e(TAG, "cannot query the thumbnail of " + origId, e);
        } finally {
            Utils.closeSilently(c);
        }
        if (path == null) {
            return null;
        }

        // Any kind other than MICRO_KIND is decoded toward the 512x384 mini size.
        boolean micro = (kind == MediaStore.Images.Thumbnails.MICRO_KIND);
        int width = micro ? MICRO_SIZE : MINI_WIDTH;
        int height = micro ? MICRO_SIZE : MINI_HEIGHT;
        Bitmap b = decodeFile(path, width, height, options);
        if (b != null && micro) {
            // extractThumbnail scales and center-crops to 96x96, and OPTIONS_RECYCLE_INPUT
            // recycles the decoded bitmap once it is cropped.
            b = ThumbnailUtils.extractThumbnail(b, MICRO_SIZE, MICRO_SIZE,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return b;
    }

    /**
     * Decodes the file at the largest power-of-two reduction that stays near width x height.
     */
    Bitmap decodeFile(String path, int width, int height, BitmapFactory.Options options) {
        // A caller's options object is changed in place: inJustDecodeBounds and inSampleSize are
        // overwritten, and it is the object a cancel acts on.
        BitmapFactory.Options opts = (options != null) ? options : new BitmapFactory.Options();
        Thread t = Thread.currentThread();
        if (!canDecode(t, opts)) {
            return null;
        }
        try {
            // The bounds pass reads only the image size into outWidth and outHeight, without
            // allocating pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            // A missing or unreadable file leaves non-positive bounds, so nothing is decoded.
            if (opts.outWidth <= 0 || opts.outHeight <= 0) {
                return null;
            }
            opts.inSampleSize = Utils.calcSampleSize(opts.outWidth, opts.outHeight, width, height);
            opts.inJustDecodeBounds = false;
            // A decode cancelled through requestCancelDecode returns null here.
            return BitmapFactory.decodeFile(path, opts);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "out of memory decoding " + path);
            return null;
        } finally {
            // Always unregisters the options, even after an error, so a later cancel does not act
            // on a finished decode.
            decodeDone(t);
        }
    }
}
