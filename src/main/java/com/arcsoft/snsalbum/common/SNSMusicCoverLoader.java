/*
 * Loads cover bitmaps for URLs on one background thread. getBitmap appends a work item to a queue
 * and wakes the worker, which takes items oldest first, fetches each image with up to five
 * attempts, then scales and center-crops it to the width and height given at construction. The
 * result, or null if every attempt failed, goes to the item's callback. cancel and clearQueue drop
 * items the worker has not taken yet. stop sets a done flag and clears the thread reference, so
 * the worker exits at its next check, and a later getBitmap starts a fresh thread. The queue's
 * monitor guards the queue and the done flag.
 */
package com.arcsoft.snsalbum.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Process;

import java.util.ArrayList;

public class SNSMusicCoverLoader {

    private static final String TAG = "SNSMusicCoverLoader";

    private final ArrayList<WorkItem> mQueue = new ArrayList<WorkItem>();

    private Thread mDecodeThread;

    private boolean mDone;

    private Context mContext;

    private int mHeight;
    private int mWidth;

    /**
     * The worker starts right away, so requests queued after construction are served without a
     * separate start call.
     */
    public SNSMusicCoverLoader(Context context, int height, int width) {
        mContext = context;
        mHeight = height;
        mWidth = width;
        start();
    }

    public void getBitmap(final String thumburl,
            LoadedCallback onLoadedRunnable,int tag) {
        // After stop the thread reference is null, so the first request afterwards restarts the
        // worker.
        if (mDecodeThread == null) {
            start();
        }

        synchronized (mQueue) {
            final WorkItem w = new WorkItem(thumburl, onLoadedRunnable,tag);
            mQueue.add(w);

            mQueue.notifyAll();
        }
    }

    /**
     * Removes only the first queued item with an equal URL and returns true; an item already taken
     * by the worker is not affected, and the result is then false.
     */
    public boolean cancel(final String thumburl) {
        synchronized (mQueue) {
            int n = findItem(thumburl);

            if (n >= 0) {
                mQueue.remove(n);
                return true;
            }
        }

        return false;
    }

    private int findItem(String thumburl) {
        for (int i = 0; i < mQueue.size(); i++) {
            if (mQueue.get(i).mThumburl.equals(thumburl))
                return i;
        }
        return -1;
    }

    /**
     * Returns the tags of the dropped items in queue order; an empty queue yields a zero-length
     * array.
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

    private void start() {
        if (mDecodeThread == null) {
            synchronized (mQueue) {
                mDone = false;
                mDecodeThread = new Thread(new WorkerThread());
                mDecodeThread.setName("snsmusic-image-loader");
                mDecodeThread.start();
            }
        }
    }

    public void stop() {
        synchronized (mQueue) {
            mDone = true;
            mQueue.notifyAll();
        }

        if (mDecodeThread != null) {
            mDecodeThread = null;
        }
    }

    private class WorkerThread implements Runnable {

        @Override
        public void run() {
            WorkItem workItem;

            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            while (true) {

                synchronized (mQueue) {
                    // Besides the done flag, a worker exits once it is no longer the registered
                    // thread, so a worker left over from before a stop and restart stops taking
                    // items.
                    if (mDone || mDecodeThread != Thread.currentThread())
                        return;
                    if (mQueue.isEmpty()) {
                        try {
                            mQueue.wait();
                        } catch (InterruptedException ex) {
                        }

                        // Waking from wait, whether by notify or interrupt, loops back to re-check
                        // the done flag and emptiness before taking anything.
                        continue;
                    } else {
                        workItem = mQueue.remove(0);
                    }

                }

                // Try to fetch the cover image up to five times.
                Bitmap bitmap = null;
                int iRetryCounter = 0;
                do {
                    iRetryCounter++;
                    bitmap = MusicInfoManager.getImageStream(workItem.mThumburl);
                    if (bitmap == null) {
                        if (iRetryCounter == 5)
                            break;
                    }
                } while (bitmap == null);

                // Scale and center-crop the image into the target size.
                Bitmap b = null;
                if (bitmap != null) {
                    int h = bitmap.getHeight();
                    int w = bitmap.getWidth();

                    b = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(b);
                    Matrix m = new Matrix();

                    float dx = 0, dy = 0;
                    float scale = 0;

                    // Compares aspect ratios by cross-multiplying. For a 100x50 target and a
                    // 200x200 source, 10000 is not greater than 20000, so the width is filled:
                    // scale 0.5 and dy = (50 - 100) * 0.5 = -25, which keeps the middle 50 rows.
                    if (mHeight * w > mWidth * h) {
                        scale = (float) mHeight / (float) h;
                        dx = (mWidth - w * scale) * 0.5f;
                    } else {
                        scale = (float) mWidth / (float) w;
                        dy = (mHeight - h * scale) * 0.5f;
                    }
                    m.setScale(scale, scale);
                    m.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
                    c.drawBitmap(bitmap, m, new Paint());
                    // Only the scaled copy is passed on, so the source is recycled once it has
                    // been drawn.
                    bitmap.recycle();
                }

                final Bitmap fb = b;

                // The callback runs on this worker thread, not on the thread that queued the
                // request.
                if (workItem.mOnLoadedRunnable != null) {
                    workItem.mOnLoadedRunnable.run(workItem.mThumburl,
                            fb);
                }
            }
        }
    }

    private static class WorkItem {
        String mThumburl;

        LoadedCallback mOnLoadedRunnable;

        int mTag;

        WorkItem(String thumburl, LoadedCallback onLoadedRunnable,int tag) {
            mThumburl = thumburl;
            mOnLoadedRunnable = onLoadedRunnable;
            mTag = tag;
        }
    }

    public interface LoadedCallback {
        public void run(String thumbUrl, Bitmap b);
    }
}
