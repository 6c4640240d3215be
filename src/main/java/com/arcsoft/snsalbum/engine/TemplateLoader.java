/*
 * Downloads template files in the background and reports each result to a listener. Requests go
 * into mQueue, and a single worker thread takes them in order. loadTemplate deletes any existing
 * file and starts a fresh download through DownloadManager, keeping the item in mDownloadQueue
 * until the callback runs. The callback reports status 1 or status 0 directly, and re-appends
 * other failures until the retry cap is reached. The two lists are guarded by their own monitors;
 * mQueue's monitor also guards mStop and wakes the worker.
 */
package com.arcsoft.snsalbum.engine;

import com.arcsoft.snsalbum.engine.download.DownloadManager;

import java.io.File;
import java.util.ArrayList;

public class TemplateLoader {
	private static final String TAG = "TemplateLoader";

	public static final int NO_LOAD = 0;
	public static final int LOADING = 1;
	public static final int LOADED = 2;
	public static final int FAILED = 3;

	/**
	 * Number of re-downloads allowed after the first attempt, counted per item.
	 */
	private final static int MAX_RETRY_NUM = 3;

	public static interface OnLoadedListener {
		public void onLoad(int loadStatus, String url, String filename);
	}

	/**
	 * One request. retryNum counts only re-queued download failures.
	 */
	private static class TemplateLoadItem {
		String mFilename;
		String mUrl;
		OnLoadedListener mLoadedListener;
		int retryNum;

		TemplateLoadItem(String filename, String url, OnLoadedListener l) {
			mFilename = filename;
			mUrl = url;
			mLoadedListener = l;
			retryNum = 0;
		}
	}

	private DownloadManager mDownloadManager;
	/**
	 * Pending requests taken from the head; retries are appended at the tail. The worker waits on
	 * this list's monitor.
	 */
	private final ArrayList<TemplateLoadItem> mQueue = new ArrayList<TemplateLoadItem>();
	// items whose download is in progress
	private final ArrayList<TemplateLoadItem> mDownloadQueue = new ArrayList<TemplateLoadItem>();
	private boolean mStop;
	private Thread mWorkerThread;

	/**
	 * The worker starts immediately, so queued requests run without any further call.
	 */
	public TemplateLoader() {
		mDownloadManager = new DownloadManager();
		start();
	}

	/**
	 * The arguments come in url, filename order, unlike the item constructor. A null listener
	 * drops the request.
	 */
	public void getTemplate(final String url, final String filename,
			OnLoadedListener l) {
		if (l != null) {
			if (mWorkerThread == null) {
				start();
			}
			synchronized (mQueue) {
				TemplateLoadItem item = new TemplateLoadItem(filename, url, l);
				mQueue.add(item);
				mQueue.notifyAll();
			}
		}
	}

	/**
	 * Removes the first pending item with this filename. Failing that, it removes an in-flight
	 * download only when DownloadManager.cancel accepts it. Returns false for a null filename or
	 * no match.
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
					TemplateLoadItem item = mDownloadQueue.get(i);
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
	 * Must be called while holding the mQueue lock.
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
	 * In-flight downloads are not touched, and their retries can refill the queue.
	 */
	public void clearAll() {
		synchronized (mQueue) {
			mQueue.clear();
		}
	}

	/**
	 * The flag is set and the worker woken under the lock so it cannot miss the stop while
	 * waiting. Joining before clearing mWorkerThread means a later getTemplate starts a new
	 * worker.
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
				e.printStackTrace();
			}
		}
	}

	private class WorkerThread implements Runnable {
		@Override
		public void run() {
			// After every wake-up the loop returns to the top and re-checks mStop before taking an
			// item.
			while (true) {
				TemplateLoadItem item;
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
				// Runs outside the lock so new requests can be queued meanwhile.
				loadTemplate(item);
			}
		}
	}

	/**
	 * mStop is reset so a restart after stop() runs. Priority 3 is below normal.
	 */
	private void start() {
		if (mWorkerThread == null) {
			mStop = false;
			Thread t = new Thread(new WorkerThread());
			t.setPriority(3);
			t.setName("template-loader");
			mWorkerThread = t;
			t.start();
		}
	}

	/**
	 * Reports status 102 with the request's url and filename when either is missing.
	 */
	private void loadTemplate(final TemplateLoadItem item) {
		final String filename = item.mFilename;
		if (filename == null) {
			item.mLoadedListener.onLoad(102, item.mUrl, item.mFilename);
			return;
		}
		File f = new File(filename);
		// Any existing copy is deleted unconditionally, so every request downloads afresh.
		if (f.exists()) {
			f.delete();
		}

		final String url = item.mUrl;
		if (url == null || "".equals(url)) {
			item.mLoadedListener.onLoad(102, item.mUrl, item.mFilename);
		} else {
			// A null item from the lookup means the download was cancelled, and nothing is
			// reported.
			final DownloadManager.OnDownloadListener l = new DownloadManager.OnDownloadListener() {
				@Override
				public void onDownload(int loadStatus) {
					TemplateLoadItem item = removeFromDownloadQueue(url,
							filename);
					if (item != null) {
						if (loadStatus == 1) {
							item.mLoadedListener.onLoad(loadStatus, item.mUrl,
									item.mFilename);
						} else if (loadStatus != 0
								&& item.retryNum < MAX_RETRY_NUM) {
							// Each failure increments retryNum and re-queues the item. From 0,
							// three retries run before the fourth failure reaches the listener.
							item.retryNum++;
							synchronized (mQueue) {
								mQueue.add(item);
								mQueue.notifyAll();
							}
						} else {
							item.mLoadedListener.onLoad(loadStatus, item.mUrl,
									item.mFilename);
						}
					}
				}
			};
			// Added before downloadFile so an immediate callback can find the item.
			synchronized (mDownloadQueue) {
				mDownloadQueue.add(item);
			}
			mDownloadManager.downloadFile(filename, url, l);
		}
	}

	/**
	 * Both url and filename must match, and the first match is removed.
	 */
	private TemplateLoadItem removeFromDownloadQueue(String url, String filename) {
		TemplateLoadItem item = null;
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
