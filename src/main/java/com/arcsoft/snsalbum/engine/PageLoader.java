/*
 * Fetches and decodes images in the background so callers get a Bitmap or a ready file through a
 * listener. Each request becomes a LoadItem in mQueue, and a single worker thread takes items in
 * order and runs loadBitmap. loadBitmap decodes a valid file already on disk; otherwise it deletes
 * the file and hands the item to DownloadManager, parking it in mDownloadQueue. The download
 * callback pushes the item to the front of mQueue so it is decoded next, re-appends it for a
 * retry, or reports the final status. Both lists are shared between callers, the worker and the
 * download callback, and each list is guarded by its own monitor.
 */
package com.arcsoft.snsalbum.engine;

import android.graphics.Bitmap;
import android.util.Log;

import com.arcsoft.snsalbum.engine.download.DownloadManager;

import java.io.File;
import java.util.ArrayList;

public class PageLoader {
	private static final String TAG = "PageLoader";

	public static final int NO_LOAD = 0;
	public static final int LOADING = 1;
	public static final int LOADED = 2;
	public static final int FAILED = 3;

	/**
	 * Retry cap shared by failed downloads and by files that still fail to decode after a
	 * download, since both paths count on the same item's retryNum.
	 */
	private final static int MAX_RETRY_NUM = 3;

	public static interface OnLoadedListener {
		public void onLoad(int loadStatus, Bitmap bitmap, String filename,
				boolean decoded);
	}

	/**
	 * One request. size 0 means decode at full size, because Utils.loadBitmap only fits the image
	 * when size > 0. mDownloaded is set once a download finishes, so a decode failure after that
	 * counts as a retry.
	 */
	private static class LoadItem {
		String mFilename;
		String mUrl;
		boolean mOnlyDownload;
		int size;
		OnLoadedListener mLoadedListener;
		int retryNum;
		boolean mDownloaded;

		LoadItem(String filename, String url, int s, OnLoadedListener l,
				boolean onlyDownload) {
			mFilename = filename;
			mUrl = url;
			mOnlyDownload = onlyDownload;
			size = s;
			mLoadedListener = l;
			retryNum = 0;
			mDownloaded = false;
		}

		LoadItem(String filename, String url, OnLoadedListener l,
				boolean onlyDownload) {
			mFilename = filename;
			mUrl = url;
			mOnlyDownload = onlyDownload;
			size = 0;
			mLoadedListener = l;
			retryNum = 0;
			mDownloaded = false;
		}
	}

	private DownloadManager mDownloadManager;
	/**
	 * Pending items, taken from the head. Freshly downloaded items are inserted at the head,
	 * retries at the tail. Its monitor also guards mStop and is the one the worker waits on.
	 */
	private final ArrayList<LoadItem> mQueue = new ArrayList<LoadItem>();
	/**
	 * Items handed to DownloadManager whose callback has not yet run. cancel searches it, and the
	 * callback uses it to get its item back.
	 */
	private final ArrayList<LoadItem> mDownloadQueue = new ArrayList<LoadItem>();
	private boolean mStop;
	private Thread mWorkerThread;

	/**
	 * The worker starts at once, so requests queued before any other call are still processed.
	 */
	public PageLoader() {
		mDownloadManager = new DownloadManager();
		start();
	}

	/**
	 * A null listener drops the request without effect. A worker ended by stop() is restarted
	 * here.
	 */
	public void download(final String filename, final String url,
			OnLoadedListener l) {
		if (l != null) {
			if (mWorkerThread == null) {
				start();
			}
			synchronized (mQueue) {
				LoadItem item = new LoadItem(filename, url, l, true);
				mQueue.add(item);
				mQueue.notifyAll();
			}
		}
	}

	public void getBitmap(final String filename, final String url,
			OnLoadedListener l) {
		if (l != null) {
			if (mWorkerThread == null) {
				start();
			}
			synchronized (mQueue) {
				LoadItem item = new LoadItem(filename, url, l, false);
				mQueue.add(item);
				mQueue.notifyAll();
			}
		}
	}

	/**
	 * The decoded bitmap is fitted inside a size by size box, keeping its aspect ratio.
	 */
	public void getBitmap(final String filename, final String url,
			final int size, OnLoadedListener l) {
		if (l != null) {
			if (mWorkerThread == null) {
				start();
			}
			synchronized (mQueue) {
				LoadItem item = new LoadItem(filename, url, size, l, false);
				mQueue.add(item);
				mQueue.notifyAll();
			}
		}
	}

	/**
	 * Looks in the pending queue first and removes the first item with that filename. If none is
	 * there, it looks among in-flight downloads, which are removed only when
	 * DownloadManager.cancel returns true. The callback of a removed download later finds nothing
	 * and does nothing. An item the worker is processing at that moment is in neither list.
	 */
	public boolean cancel(String filename) {
		if (filename != null) {
			synchronized (mQueue) {
				int index = findItem(filename);
				if (index >= 0) {
					mQueue.remove(index);
					return true;
				}
			}
			synchronized (mDownloadQueue) {
				for (int i = 0; i < mDownloadQueue.size(); i++) {
					LoadItem item = mDownloadQueue.get(i);
					if (filename.equals(item.mFilename)) {
						if (mDownloadManager.cancel(item.mUrl)) {
							mDownloadQueue.remove(i);
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Caller must hold the mQueue lock. Returns the first matching index, or -1.
	 */
	private int findItem(String filename) {
		for (int i = 0; i < mQueue.size(); i++) {
			if (filename.equals(mQueue.get(i).mFilename)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Only pending items are dropped. In-flight downloads continue, and their callbacks may still
	 * add items back.
	 */
	public void clearAll() {
		synchronized (mQueue) {
			mQueue.clear();
		}
	}

	/**
	 * Downloads are stopped first. mStop is then set under the lock and the worker is woken so a
	 * waiting worker can exit, and only then is it joined. Clearing mWorkerThread lets the next
	 * request call start() again. Items still queued stay queued.
	 */
	public void stop() {
		mDownloadManager.stop();
		synchronized (mQueue) {
			mStop = true;
			mQueue.notifyAll();
		}
		if (mWorkerThread != null) {
			try {
				mWorkerThread.join();
				mWorkerThread = null;
			} catch (InterruptedException e) {
			}
		}
	}

	private class WorkerThread implements Runnable {
		@Override
		public void run() {
			// wait() releases the lock, and continue re-checks mStop before touching the queue
			// after any wake-up.
			while (true) {
				LoadItem item;
				synchronized (mQueue) {
					if (mStop) {
						break;
					}

					if (mQueue.isEmpty()) {
						try {
							mQueue.wait();
						} catch (InterruptedException e) {
						}
						continue;
					} else {
						item = mQueue.remove(0);
					}
				}
				// Runs outside the lock so callers and download callbacks can enqueue while a
				// decode is in progress.
				loadBitmap(item);
			}
		}
	}

	private void start() {
		if (mWorkerThread == null) {
			mStop = false;
			Thread t = new Thread(new WorkerThread());
			// Priority 3 is below Thread.NORM_PRIORITY (5), so loading yields to normal-priority
			// threads.
			t.setPriority(3);
			t.setName("page-loader");
			mWorkerThread = t;
			t.start();
		}
	}

	/**
	 * Reports status 102 at once when there is no filename, or later when there is no URL.
	 */
	private void loadBitmap(final LoadItem item) {
		final String filename = item.mFilename;
		final boolean onlyDownload = item.mOnlyDownload;
		if (filename == null) {
			item.mLoadedListener.onLoad(102, null, null, false);
			return;
		}
		File f = new File(filename);
		if (f.exists()) {
			if (Utils.isValidImage(filename)) {
				// A valid file on disk already satisfies a download-only request, so it is
				// reported without decoding.
				if (onlyDownload) {
					item.mLoadedListener.onLoad(1, null, null, false);
					return;
				}
				Bitmap bitmap = Utils.loadBitmap(filename, item.size);
				if (bitmap != null) {
					item.mLoadedListener.onLoad(1, bitmap, filename,
							item.mDownloaded);
					return;
				} else {
					Log.e(TAG, "decode failed! re-download: url=" + item.mUrl);
				}
			}
			// Reached when the file is not a readable image or decoding returned null; it is
			// deleted so the download writes it again. After a prior download, each such failure
			// uses one retry. Retries 0, 1 and 2 trigger three re-downloads, and the fourth
			// failure reports 102.
			f.delete();
			if (item.mDownloaded) {
				if (item.retryNum >= MAX_RETRY_NUM) {
					item.mLoadedListener.onLoad(102, null, filename, false);
					return;
				}
				item.retryNum++;
			}
		}

		final String url = item.mUrl;
		if (url == null || "".equals(url)) {
			item.mLoadedListener.onLoad(102, null, null, false);
		} else {
			// The callback keys on the captured url and filename. A null lookup means cancel
			// already removed the item.
			final DownloadManager.OnDownloadListener l = new DownloadManager.OnDownloadListener() {
				@Override
				public void onDownload(int loadStatus) {
					LoadItem item = removeFromDownloadQueue(url, filename);
					if (item != null) {
						// On status 1 a decode request is marked downloaded and put at the head of
						// the queue, so the fresh file is decoded before older requests.
						if (loadStatus == 1) {
							if (onlyDownload) {
								item.mLoadedListener.onLoad(1, null, null,
										true);
							} else {
								synchronized (mQueue) {
									item.mDownloaded = true;
									mQueue.add(0, item);
									mQueue.notifyAll();
								}
							}
						} else if (loadStatus != 0
								&& item.retryNum < MAX_RETRY_NUM) {
							// Any other nonzero status with retries left goes to the back of the
							// queue. loadBitmap then re-checks the file and downloads again.
							item.retryNum++;
							synchronized (mQueue) {
								mQueue.add(item);
								mQueue.notifyAll();
							}
							Log.i(TAG, "retryNum=" + item.retryNum + ", name="
									+ item.mFilename + ", url=" + item.mUrl);
						} else {
							// Status 0 or exhausted retries are passed to the listener unchanged.
							item.mLoadedListener.onLoad(loadStatus, null,
									item.mFilename, false);
						}
					}
				}
			};
			// Listed before the download starts, so a callback that fires immediately can still
			// find the item.
			synchronized (mDownloadQueue) {
				mDownloadQueue.add(item);
			}
			mDownloadManager.downloadFile(filename, url, l);
		}
	}

	/**
	 * Matches on both url and filename, so two requests for the same URL into different files stay
	 * apart.
	 */
	private LoadItem removeFromDownloadQueue(String url, String filename) {
		LoadItem item = null;
		synchronized (mDownloadQueue) {
			for (int i = 0; i < mDownloadQueue.size(); i++) {
				item = mDownloadQueue.get(i);
				if (url.equals(item.mUrl) && filename.equals(item.mFilename)) {
					mDownloadQueue.remove(i);
					return item;
				}
			}
			item = null;
		}
		return item;
	}
}
