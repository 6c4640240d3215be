/*
 * Loads album covers on one background thread and hands each caller a bitmap of the size given to
 * the constructor, with the cover scaled to fill it and centred. Requests go into mQueue, whose
 * monitor getBitmap, cancel, clearQueue, stop and the worker all lock; the worker takes the oldest
 * item, decodes it through AudioInfoManager.getAlbumCover and runs the callback on the worker
 * thread. The constructor starts the thread, stop ends it, and getBitmap starts a new one if the
 * old one was stopped.
 */
package com.arcsoft.snsalbum.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.arcsoft.snsalbum.creator.base.BitmapManager;

import java.util.ArrayList;

public class MusicCoverLoader {
    @SuppressWarnings("unused")
    private static final String TAG = "MusicCoverLoader";

    private final ArrayList<WorkItem> mQueue = new ArrayList<WorkItem>();
    private Thread mDecodeThread;
    /**
     * Set under mQueue's lock by stop; the worker reads it under the same lock before taking each
     * item.
     */
    private boolean mDone;
    private Context mContext;
    private int mWidth;
    private int mHeight;

    public interface LoadedCallback {
        public void run(Bitmap bitmap);
    }

    private static class WorkItem {
        int mId;
        LoadedCallback mOnLoadedRunnable;
        /**
         * Not used by the loader itself; clearQueue returns it so the caller can tell which
         * requests were dropped.
         */
        int mTag;

        WorkItem(int id, LoadedCallback onLoadedRunnable, int tag) {
            mId = id;
            mOnLoadedRunnable = onLoadedRunnable;
            mTag = tag;
        }
    }

    private class WorkerThread implements Runnable {
        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // Re-checks after every wake-up, so a notifyAll from stop ends the loop and one from
            // getBitmap picks up the new item; an interrupt just loops again.
            while (true) {
                WorkItem workItem;
                synchronized (mQueue) {
                    if (mDone) {
                        break;
                    } else if (mQueue.isEmpty()) {
                        try {
                            mQueue.wait();
                        } catch (InterruptedException ex) {
                            // ignore the exception
                        }
                        continue;
                    }
                    // The decode below runs outside the lock, so new requests and cancels are not
                    // blocked while a cover loads.
                    workItem = mQueue.remove(0);
                }
                Bitmap bitmap = null;
                Bitmap b = AudioInfoManager.getAlbumCover(mContext, workItem.mId);
                if (b != null) {
                    int height = b.getHeight();
                    int width = b.getWidth();

                    // Example: a 200x100 cover into 90x90 gives 90*200 > 90*100, so scale is
                    // 90/100 = 0.9, the scaled width is 180 and dx = (90 - 180) * 0.5 = -45,
                    // cropping the sides while the height fills exactly.
                    bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(bitmap);
                    Matrix m = new Matrix();

                    float scale = 1.0f;
                    float dx = 0;
                    float dy = 0;
                    if ( mHeight * width > mWidth * height ) {
                        scale = (float)mHeight / (float)height;
                        dx = ( mWidth - width * scale ) * 0.5f;
                    } else {
                        scale = (float)mWidth / (float)width;
                        dy = ( mHeight - height * scale ) * 0.5f;
                    }

                    m.setScale(scale, scale);
                    // The int cast truncates toward zero, so -45 + 0.5 = -44.5 becomes -44, not
                    // -45.
                    m.postTranslate( (int) (dx + 0.5f), (int) (dy + 0.5f) );
                    c.drawBitmap( b, m,  new Paint() );
                    // The full-size cover is recycled once drawn; only the scaled copy is passed
                    // on.
                    b.recycle();
                }

                // The callback gets null when there is no cover.
                if (workItem.mOnLoadedRunnable != null) {
                    workItem.mOnLoadedRunnable.run(bitmap);
                }
            }
        }
    }

    /**
     * Height comes before width here; the worker thread starts at once.
     */
    public MusicCoverLoader(Context context, int height, int width) {
        mContext = context;
        mHeight = height;
        mWidth = width;
        start();
    }

    /**
     * Duplicates are allowed: the same id queued twice is decoded twice.
     */
    public void getBitmap(int id, LoadedCallback imageLoadedRunnable, int tag) {
        if (mDecodeThread == null) start();
        synchronized (mQueue) {
            WorkItem w = new WorkItem(id, imageLoadedRunnable, tag);
            mQueue.add(w);
            mQueue.notifyAll();
        }
    }

    /**
     * Removes only the first queued item with this id; an item the worker has already taken still
     * gets its callback.
     */
    public boolean cancel(int id) {
        synchronized (mQueue) {
            int index = findItem(id);
            if (index >= 0) {
                mQueue.remove(index);
                return true;
            }
            return false;
        }
    }

    private int findItem(int id) {
        for (int i = 0; i < mQueue.size(); i++) {
            if (mQueue.get(i).mId == id) return i;
        }
        return -1;
    }

    /**
     * Returns the tags of all dropped requests in queue order; none of their callbacks will run.
     */
    public int[] clearQueue() {
        synchronized (mQueue) {
            int n = mQueue.size();
            int[] tags = new int[n];
            for (int i = 0; i < n; i++) {
                tags[i] = mQueue.get(i).mTag;
            }
            mQueue.clear();
            return tags;
        }
    }

    /**
     * Does nothing while mDecodeThread is set.
     */
    private void start() {
        if (mDecodeThread == null) {
            mDone = false;
            Thread t = new Thread(new WorkerThread());
            t.setName("folder-image-loader");
            mDecodeThread = t;
            t.start();
        }
    }

    /**
     * Sets mDone under the lock and wakes the worker, asks BitmapManager to cancel the thread's
     * decoding, then joins it. The item in progress still finishes and gets its callback.
     * mDecodeThread is cleared only after the join returns, so an interrupt during the join leaves
     * it set and getBitmap will not start a new thread.
     */
    public void stop() {
        synchronized (mQueue) {
            mDone = true;
            mQueue.notifyAll();
        }
        if (mDecodeThread != null) {
            try {
                Thread t = mDecodeThread;
                BitmapManager.instance().cancelThreadDecoding(t, mContext.getContentResolver());
                t.join();
                mDecodeThread = null;
            } catch (InterruptedException ex) {
                // ignore the exception
            }
        }
    }
}
