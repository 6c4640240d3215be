/*
 * Queues file downloads and runs at most two at once, each on its own DownloadFileThread.
 * downloadFile adds requests to a wait queue. One worker thread moves a request to the downloading
 * list whenever a slot is free. Each thread's callback removes its item, reports the result to the
 * listener and wakes the worker. All queue access goes through mLock. The worker sleeps on that
 * lock until a new request, a finished download or stop wakes it.
 */
package com.arcsoft.snsalbum.engine.download;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class DownloadManager {

	private static class DownloadItem {
		String mUrl;
		String mFilename;
		OnDownloadListener mlistener;

		DownloadItem(String url, String filename, OnDownloadListener listener) {
			mUrl = url;
			mFilename = filename;
			mlistener = listener;
		}
	}

	/**
	 * Receives 1 on success or when the file already exists, 0 on cancel, and
	 * DOWNLOAD_MAX_PROGRESS (100) for any other status.
	 */
	public interface OnDownloadListener {

		/**
		 *  The result code of the download task.
		 *  
		 */
		void onDownload(int progress);

	}

	/**
	 * Cap on the size of mDownloadingQueue; the worker waits while the cap is reached.
	 */
	private final static int MAX_THREADS = 2;

	private Queue<DownloadItem> mWaitQueue;
	private List<DownloadItem> mDownloadingQueue;
	private Object mLock;

	private Thread mWorkerThread;
	/**
	 * Read and written only under mLock; the worker checks it at the start of each pass.
	 */
	private boolean mStop;

	public DownloadManager() {
		mDownloadingQueue = new ArrayList<DownloadItem>();
		mWaitQueue = new LinkedList<DownloadItem>();
		mLock = new Object();

		start();
	}

	/**
	 * Matches on both URL and path, the pair a DownloadFileThread reports back; returns null if
	 * cancelAll has already cleared the item.
	 */
	private DownloadItem removeFromDownloadingQueue(String url, String filename) {
		synchronized (mLock) {
			for (int iLoop = 0; iLoop < mDownloadingQueue.size(); iLoop++) {
				DownloadItem item = mDownloadingQueue.get(iLoop);
				if (url.equals(item.mUrl) && filename.equals(item.mFilename)) {
					mDownloadingQueue.remove(iLoop);
					return item;
				}
			}
		}

		return null;
	}

	private class WorkerThread implements Runnable {

		@Override
		public void run() {
			while (true) {
				synchronized (mLock) {
					if (mStop) {
						return;
					}
					// Every notifyAll on mLock (new request, finished download, stop) wakes this
					// wait, and the loop then checks all conditions again.
					if (mWaitQueue.isEmpty() || mDownloadingQueue.size() >= MAX_THREADS) {
						try {
							mLock.wait();
						} catch (InterruptedException e) {
						}
						continue;
					}
					DownloadItem item = mWaitQueue.poll();
					if (item == null) {
						continue;
					}

					// check if the download file already exists
					File file = new File(item.mFilename);
					// An existing file counts as done: the listener gets 1 at once, while the lock
					// is still held, and no thread is started.
					if (file.exists()) {
						item.mlistener.onDownload(1);
						continue;
					}

					// Make sure the folder exists
					String dirPath = file.getParent();
					if (dirPath != null) {
						File dir = new File(dirPath);
						if (!dir.exists()) {
							dir.mkdirs();
						}
					}

					// Runs on the download thread; removeFromDownloadingQueue blocks on mLock, so
					// it cannot run before the worker below has added the item and released the
					// lock.
					DownloadFileThread.IDownloadFileCallback callback = new DownloadFileThread.IDownloadFileCallback() {

						@Override
						public void DownloadNotify(int status, String url,
								String localPath) {
							DownloadItem item = removeFromDownloadingQueue(url,
									localPath);
							if (item == null) {
								return;
							}

							if (status == DownloadThread.STATUS_COMPLETE) {
								item.mlistener.onDownload(1);
							} else if (status == DownloadThread.STATUS_CANCELLED) {
								item.mlistener.onDownload(0);
							} else {
								item.mlistener
										.onDownload(DownloadThread.DOWNLOAD_MAX_PROGRESS);
							}
							// The finished download frees a slot, so the worker is woken to start
							// the next waiting request.
							synchronized (mLock) {
								mLock.notifyAll();
							}
						}

					};
					DownloadFileThread thread = new DownloadFileThread(
							item.mUrl, item.mFilename, callback);
					thread.start();
					mDownloadingQueue.add(item);
				}
			}

		}

	}

	/**
	 * Adds the request to the end of the wait queue; a null argument means nothing is added, and
	 * the worker is started again if stop ended it.
	 */
	public void downloadFile(String filename, String url,
			OnDownloadListener listener) {
		if (filename == null || url == null || listener == null) {
			return;
		}
		if (mWorkerThread == null) {
			start();
		}
		synchronized (mLock) {
			DownloadItem item = new DownloadItem(url, filename, listener);
			mWaitQueue.add(item);
			mLock.notifyAll();
		}
	}

	/**
	 * Removes the first waiting request whose URL equals the argument and returns true; downloads
	 * already running are not affected.
	 */
	public boolean cancel(String filename) {
		if (filename == null) {
			return false;
		}
		synchronized (mLock) {
			for (DownloadItem i : mWaitQueue) {
				if (filename.equals(i.mUrl)) {
					mWaitQueue.remove(i);
					return true;
				}
			}
		}

		return false;
	}
	
	/**
	 * Empties both lists under the lock; a running thread whose item was removed later gets null
	 * from removeFromDownloadingQueue and calls no listener.
	 */
	public void cancelAll(){
		synchronized (mLock) {
			mWaitQueue.clear();
			mDownloadingQueue.clear();
		}
	}

	private void start() {
		if (mWorkerThread == null) {
			mStop = false;
			Thread thread = new Thread(new WorkerThread());
			thread.setName("download-manager");
			mWorkerThread = thread;
			mWorkerThread.start();
		}
	}

	/**
	 * Sets the stop flag, wakes the worker and waits for it to exit; clearing mWorkerThread lets a
	 * later downloadFile start a new worker. Downloads already running keep going.
	 */
	public void stop() {
		synchronized (mLock) {
			mStop = true;
			mLock.notifyAll();
		}
		if (mWorkerThread != null) {
			try {
				mWorkerThread.join();
				mWorkerThread = null;
			} catch (InterruptedException e) {
			}
		}
	}

}
