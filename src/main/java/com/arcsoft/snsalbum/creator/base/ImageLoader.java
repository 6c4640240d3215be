/*
 * Keeps one worker thread and a FIFO queue guarded by the queue's own monitor. getBitmap appends
 * to the queue and wakes the worker, which takes items from the front, calls miniThumbBitmap and
 * posts the result with the item's callback to the handler. cancel and clearQueue touch only
 * waiting items. stop marks the loader done, cancels the worker's BitmapManager decode, joins the
 * worker and clears the thread, so the next getBitmap starts another.
 */
package com.arcsoft.snsalbum.creator.base;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;

/**
 * Decodes the photos of a grid one by one on a worker thread, in the order asked. Each result is
 * handed to its callback on the handler's thread; a photo that can't be decoded gives null.
 */
public class ImageLoader {
    private static final String TAG = ImageLoader.class.getSimpleName();

    private final ArrayList<WorkItem> mQueue = new ArrayList<WorkItem>();
    private final ContentResolver mCr;
    private final Handler mHandler;
    private Thread mDecodeThread;
    /**
     * Set by stop to end the worker's loop; start clears it for a new worker.
     */
    private boolean mDone;

    public interface LoadedCallback {
        void run(Bitmap result);
    }

    private static class WorkItem {
        final IImage mImage;
        final LoadedCallback mCallback;
        /**
         * The caller's value, returned by clearQueue for items dropped before decoding.
         */
        final int mTag;

        WorkItem(IImage image, LoadedCallback callback, int tag) {
            mImage = image;
            mCallback = callback;
            mTag = tag;
        }
    }

    public ImageLoader(ContentResolver cr, Handler handler) {
        mCr = cr;
        mHandler = handler;
        start();
    }

    private class WorkerThread implements Runnable {
        public void run() {
            while (true) {
                final WorkItem item;
                synchronized (mQueue) {
                    // Checked under the lock before every take, so a stop during a wait ends the
                    // loop at the next wake-up instead of decoding another item.
                    if (mDone) {
                        break;
                    }
                    if (mQueue.isEmpty()) {
                        try {
                            mQueue.wait();
                        } catch (InterruptedException ex) {
                        }
                        // Loops back rather than taking an item, because the wake-up may come from
                        // stop or an interrupt with the queue still empty.
                        continue;
                    }
                    item = mQueue.remove(0);
                }

                Bitmap b = null;
                try {
                    // Decoding runs outside the lock, so getBitmap, cancel and clearQueue are not
                    // held up by a slow file.
                    b = item.mImage.miniThumbBitmap();
                } catch (RuntimeException ex) {
                    Log.e(TAG, "cannot decode " + item.mImage.getDataPath(), ex);
                }
                final Bitmap result = b;
                // The callback runs on the handler's thread even when result is null, so a failed
                // photo is still reported.
                mHandler.post(new Runnable() {
                    public void run() {
                        item.mCallback.run(result);
                    }
                });
            }
        }
    }

    /**
     * Queues the photo; tag comes back from clearQueue while it waits.
     */
    public void getBitmap(IImage image, LoadedCallback callback, int tag) {
        synchronized (mQueue) {
            if (mDecodeThread == null) {
                start();
            }
            mQueue.add(new WorkItem(image, callback, tag));
            mQueue.notifyAll();
        }
    }

    /**
     * Takes the photo out of the queue. Returns false when it is not waiting there: its decode has
     * started, and its callback still comes.
     */
    public boolean cancel(IImage image) {
        synchronized (mQueue) {
            for (int i = 0; i < mQueue.size(); i++) {
                // Matches by identity and removes only the first waiting entry for that photo.
                if (mQueue.get(i).mImage == image) {
                    mQueue.remove(i);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Empties the queue and returns the tags of the photos that were waiting.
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
            mDone = false;
            Thread t = new Thread(new WorkerThread());
            t.setName("image-loader");
            mDecodeThread = t;
            t.start();
        }
    }

    /**
     * Ends the worker after cancelling its decode. Photos still queued wait for the next
     * getBitmap, which starts a new worker.
     */
    public void stop() {
        Thread t;
        synchronized (mQueue) {
            mDone = true;
            mQueue.notifyAll();
            t = mDecodeThread;
        }
        // The join happens outside the lock, since the worker needs that lock to see mDone and
        // leave.
        if (t != null) {
            BitmapManager.instance().cancelThreadDecoding(t, mCr);
            try {
                t.join();
            } catch (InterruptedException ex) {
            }
            synchronized (mQueue) {
                // Cleared only if it still refers to the joined worker.
                if (mDecodeThread == t) {
                    mDecodeThread = null;
                }
            }
        }
    }
}
