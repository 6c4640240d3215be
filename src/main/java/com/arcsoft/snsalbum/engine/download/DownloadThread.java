/*
 * Runs one HTTP transfer on its own thread as a template for subclasses. run checks the subclass's
 * parameters, marks the download as in progress, and opens the connection with 30-second timeouts.
 * It then lets the subclass write request data and hands the response stream to parseData. Status
 * lives in mStatus, and each change is reported through downloadNotify. cancel may be called from
 * another thread, and run checks for it between steps.
 */
package com.arcsoft.snsalbum.engine.download;

import com.arcsoft.snsalbum.engine.utils.LogUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class DownloadThread extends Thread {
	
	private static final String LOG_TAG = DownloadThread.class.getSimpleName();
	
	/**
	 * Value of mTotalSize until run reads the content length.
	 */
	public static final int INVALID_SIZE = 0;
	/**
	 * Connect and read timeouts in milliseconds.
	 */
	public static final int HTTP_CONNECT_TIMEOUT = 30000;
	public static final int HTTP_READ_TIMEOUT = 30000;
	public static final int DOWNLOAD_MAX_BUFFER_SIZE = 1024;
	public static final int DOWNLOAD_MAX_PROGRESS = 100;

	/**
	 * Values held in mStatus, which starts at STATUS_UNKNOWN.
	 */
	public static final int STATUS_UNKNOWN = 0;
	public static final int STATUS_DOWNLOADING = 1;
	public static final int STATUS_PAUSED = 2;
	public static final int STATUS_COMPLETE = 3;
	public static final int STATUS_CANCELLED = 4;
	public static final int STATUS_ERROR = 5;
	
	public static final int METHOD_GET = 0;
	public static final int METHOD_POST = 1;

	protected String mUrl;
	protected int mTotalSize;
	protected int mStatus;

	public DownloadThread(String url) {
		mTotalSize = INVALID_SIZE;
		mStatus = STATUS_UNKNOWN;
		mUrl = url;
	}

	/**
	 * Interface to notify the download progress
	 * 
	 */
	protected abstract void downloadNotify();

	/**
	 * Check if the download is cancelled
	 * 
	 * @param recycle
	 *            - is need to release download resources
	 * @return boolean - true is cancelled. false is not cancelled
	 */
	protected abstract boolean isCancelled(boolean recycle);

	protected abstract boolean isParamsPrepared();

	protected abstract void parseData(InputStream in)
			throws FileNotFoundException, IOException;

	protected abstract void recycle();

	/**
	 * Hook for sending a request body before the response is read; the default sends nothing.
	 */
	protected void postData(HttpURLConnection conn) throws IOException {
	}

	private void fail() {
		mStatus = STATUS_ERROR;
		downloadNotify();
	}

	/**
	 * Overridable failure path; the base version does not use the exception and, like fail(), sets
	 * STATUS_ERROR and notifies.
	 */
	protected void fail(Exception e) {
		mStatus = STATUS_ERROR;
		downloadNotify();
	}
	
	protected void succeed() {
		mStatus = STATUS_COMPLETE;
		downloadNotify();
	}

	/**
	 * Synchronized with the status change in run, so a cancel that arrives before the download
	 * starts is not overwritten by STATUS_DOWNLOADING.
	 */
	public synchronized void cancel() {
		mStatus = STATUS_CANCELLED;
	}

	@Override
	public void run() {
		if (!isParamsPrepared()) {
			fail();
			return;
		}
		synchronized (this) {
			if (mStatus != STATUS_CANCELLED) {
				mStatus = STATUS_DOWNLOADING;
			}
		}
		if (isCancelled(false)) {
			return;
		}

		InputStream in = null;
		HttpURLConnection conn = null;
		try {

			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
			conn.setReadTimeout(HTTP_READ_TIMEOUT);
			
			postData(conn);
			
			// getContentLength gives -1 when the server sends no length.
			mTotalSize = conn.getContentLength();

			if (isCancelled(false)) {
				return;
			}

			in = conn.getInputStream();
			if (isCancelled(false)) {
				return;
			}

			parseData(in);
			// A cancel during parseData leaves mStatus at CANCELLED, so succeed is skipped and no
			// second result is reported.
			if (mStatus == STATUS_DOWNLOADING) {
				succeed();
			}
			
		} catch (FileNotFoundException e) {
			LogUtils.e(LOG_TAG, e.getMessage());
			fail(e);
		} catch (IOException e) {
			LogUtils.e(LOG_TAG, e.getMessage());
			fail(e);
		} catch (Exception e) {
			LogUtils.e(LOG_TAG, e.getMessage());
			fail(e);
		} finally {
			// recycle runs first on every path, including the early returns after a cancel, so the
			// subclass's resources are released before the stream and connection are closed.
			recycle();
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}


}
