/*
 * Decodes thumbnails on one background thread and reports each result through a callback.
 * getBitmap queues a request keyed by image id, skipping ids already queued or being decoded and
 * dropping the oldest requests once the queue reaches its limit. The worker takes requests in
 * order, fetches a media store thumbnail or decodes the file itself, scales it and applies EXIF
 * rotation. The queue list is the lock and wait monitor shared by callers and the worker, and
 * after stop ends the thread, getBitmap starts a new one.
 */
package com.arcsoft.snsalbum.creator.base;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.provider.MediaStore;
import android.util.Log;

import com.arcsoft.snsalbum.engine.Utils;
import com.arcsoft.snsalbum.utils.BitmapUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
* @ClassName: SceneImageLoader 
* @Description: smart generator中负责异步生成缩略图 
*/
public class SceneImageLoader {
	private static final String TAG = SceneImageLoader.class.getSimpleName();
	
	private final ArrayList<WorkItem> mQueue = new ArrayList<WorkItem>();    
    private Thread mDecodeThread;
    private ContentResolver mCr;
    /**
     * Set under the queue lock by stop and cleared by start; the worker checks it on every loop
     * before taking work.
     */
    private boolean mDone = false;
    /**
     * Request the worker is decoding, or null; getBitmap reads it so an id in progress is not
     * queued again.
     */
    WorkItem mCurWorkItem = null;
    
    private int mMaxLoadNum = MAX_LOAD_NUM;
    
    static final int MAX_LOAD_NUM = 40;
    /**
     * Requests of this size or smaller ask the media store for the micro thumbnail kind instead of
     * the mini kind.
     */
    static final int MINI_THUMB_TARGET_SIZE = 96;
	
    public SceneImageLoader(ContentResolver cr) {
        mCr = cr;
        start();
    }    
    
    private class WorkerThread implements Runnable {
        public void run() {

            while (true) {
                synchronized (mQueue) {
                    // Stop when the loader has been stopped
                    if (mDone) {
                        break;
                    }
                    if (mQueue.isEmpty()) {
                        try {
                            // An interrupt is swallowed and the loop checks mDone again, so only
                            // stop ends the thread.
                            mQueue.wait();
                        } catch (InterruptedException ex) {
                        }
                        continue;
                    }

                    mCurWorkItem = mQueue.remove(0);
                }

                // Decoding and the callback run outside the lock, so callers can queue or cancel
                // meanwhile.
                Bitmap b = getThumb(
                        mCurWorkItem.mId,
                        mCurWorkItem.mThumbSize,                        
                        mCurWorkItem.mFileName);
                
                if (mCurWorkItem.mOnLoadedRunnable != null) {
                    // Runs on the worker thread; the bitmap is null when loading failed, and the
                    // id is passed in the position argument.
                    mCurWorkItem.mOnLoadedRunnable.run(b, mCurWorkItem.mId, mCurWorkItem.mTag);
                }
                synchronized (mQueue) {
                    mCurWorkItem = null;
                }

            } // while (true)
        }
    }
    
    public static interface LoadedCallback {
        void run(Bitmap bitmap, int pos, int tag );
    }
    
    private static class WorkItem {
        int mId;
        int mThumbSize;
        String mFileName;
        LoadedCallback mOnLoadedRunnable;
        int mTag;
        WorkItem (int id, int thumbSize, String fileName, LoadedCallback onLoadedRunnable, int tag) {
            mId = id;
            mThumbSize = thumbSize;
            mFileName = fileName;
            mOnLoadedRunnable = onLoadedRunnable;
            mTag = tag;
        }
    }
    
    public void getBitmap(int id, int thumbSize, String fileName, LoadedCallback imageLoadedRunnable, int tag) {
    	if (mDecodeThread == null) {
            start();
        }
        // 避免重复添加
        synchronized (mQueue) {
            if (findItem(id) != -1 || (mCurWorkItem != null && mCurWorkItem.mId == id)) {
                return;
            }
            /*
             * 当事件太多的时候，每次新添加一个事件都会回调所有事件通知的方法，
             * 此多事件的添加和通知导致界面处理不过来，无法正确刷新，所以这里对于同时处理事件的个数加以限制
             */
            while (mQueue.size() >= this.mMaxLoadNum) {
            	mQueue.remove(0);
            }
            WorkItem w = new WorkItem(id, thumbSize, fileName, imageLoadedRunnable, tag);
            mQueue.add(w);
            mQueue.notifyAll();
        }
        return;
    }
    
    /**
     * Removes a queued request by id; returns false when it is absent or already being decoded,
     * since the current item is not touched.
     */
    public boolean cancel(int pos) {
        synchronized (mQueue) {
            // If it's in the mQueue, remove it
            int index = findItem(pos);
            if (index >= 0) {
                mQueue.remove(index);
                return true;
            }
        }
        return false;
    }
    
    public void cancelAll() {
        synchronized (mQueue) {
            mQueue.clear();
        }
    }
    
    // synchronize on mQueue before calling this function!
    private int findItem(int pos) {
        for (int i = 0, n = mQueue.size(); i < n; i++) {
            if (mQueue.get(i).mId == pos) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * 将队列清空，并返回队列中各事件的tag
     */    
    public int[] clearQueue() {
    	// Tags come back in queue order; the request being decoded is not included and still gets
    	// its callback.
    	synchronized (mQueue) {        	
    		int n = mQueue.size();
    		int[] tags = new int[n];    		
    		for (int i = 0; i < n; i++) {
    			tags[i]= mQueue.get(i).mTag;
    		}
    		mQueue.clear();
    		return tags;	
        }
    }
    
    private void start() {
        if (mDecodeThread == null) {
            mDone = false;
            Thread t = new Thread(new WorkerThread());
            t.setName("scene_image_loader");
            mDecodeThread = t;
            t.start();
        }
    }
    
    public void stop() {
        synchronized (mQueue) {
            mDone = true;
            mQueue.notifyAll();
        }
        if (mDecodeThread != null) {
            try {
                Thread t = mDecodeThread;
                // Waits for the worker to finish its current request; if interrupted,
                // mDecodeThread stays set and start will not create another thread.
                t.join();
                mDecodeThread = null;
            } catch (InterruptedException ex) {
            }
        }
    }
    
    private Bitmap getThumb(int id, int thumbSize, String fileName) {
    	Bitmap b;
    	int kind = MediaStore.Images.Thumbnails.MINI_KIND;
		if (thumbSize <= MINI_THUMB_TARGET_SIZE && thumbSize <= MINI_THUMB_TARGET_SIZE) {
			kind = MediaStore.Images.Thumbnails.MICRO_KIND;
		}
    	try {
        	b = BitmapManager.instance().getThumbnail(
        			mCr, 
        			id, 
        			kind, 
        			null, 
        			false
        	);
        	
        	// Fall back to decoding the file directly
			if (b == null) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				// This first pass only fills in the image size, without allocating pixels.
				BitmapFactory.decodeFile(fileName, opts);
				opts.inJustDecodeBounds = false;
				// For a 4000x3000 file and thumbSize 200 this gives min(20, 15) = 15; a thumbSize
				// of 0 throws a division error here, which the catch turns into a null result.
				opts.inSampleSize = getSampleSize(opts.outWidth, opts.outHeight, thumbSize, thumbSize);
				b = BitmapFactory.decodeFile(fileName, opts);
			}
			
			b = BitmapUtils.getResizeBitmap(b, thumbSize, thumbSize, Bitmap.Config.ARGB_8888);
		} catch (Throwable ex) {
			Log.e(TAG, "miniThumbBitmap got exception", ex);
			return null;
		}
    	
    	if (b != null) {
	    	ExifInterface exif = null;
	        try {
	        	exif = new ExifInterface(fileName);
	        } catch (IOException ex) {
	            Log.e(TAG, "cannot read exif", ex);
	        }
	
	        // If EXIF cannot be read, the bitmap is returned without rotation.
	        if (exif != null) {
	            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
	
	            int degrees = 0;
	            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
	                degrees = 180;
	            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
	                degrees = 90;
	            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
	                degrees = 270;
	            }
	            // Only the 90, 180 and 270 orientations rotate; any other value, including flips,
	            // leaves the bitmap as is.
	            if (degrees > 0) {
	                b = Utils.rotate(b, degrees);
	            }            
	        }
    	}
    	return b;
    }
    
    private int getSampleSize(int orgWidth, int orgHeight, int outWidth, int outHeight) {
		int widthSize = orgWidth / outWidth;
		int heightSize = orgHeight / outHeight;
		return Math.min(widthSize, heightSize);
	}  
    
    public void setMaxLoadNum(int num) {
    	this.mMaxLoadNum = num;
    }
}
