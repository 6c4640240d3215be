/*
 * Downloads a URL into a local file on its own thread by filling in the DownloadThread hooks. It
 * requires the URL, path and callback to be set, streams the response body to disk, and reports
 * each status with the URL and path to the callback. It closes the file when run ends.
 */
package com.arcsoft.snsalbum.engine.download;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class DownloadFileThread extends DownloadThread {

	public static final String THREAD_NAME = "Download File Thread";
	private static final String LOG_TAG = DownloadFileThread.class.getSimpleName();

	public interface IDownloadFileCallback {
		void DownloadNotify(int status, String url, String localPath);
	}

	private String mLocalPath;
	private IDownloadFileCallback mCallback;
	private RandomAccessFile mFile;

	public DownloadFileThread(String url, String localPath,
			IDownloadFileCallback callback) {
		super(url);

		mLocalPath = localPath;
		mCallback = callback;
		
		setName(THREAD_NAME);
	}

	@Override
	protected void downloadNotify() {
		mCallback.DownloadNotify(mStatus, mUrl, mLocalPath);
	}

	/**
	 * Reports the cancel to the callback every time it finds one; with recycle true it also
	 * deletes the partial file.
	 */
	@Override
	protected boolean isCancelled(boolean recycle) {
		if (mStatus == STATUS_CANCELLED) {
			downloadNotify();
			if (recycle) {
				File file = new File(mLocalPath);
				file.delete();
			}
		}
		return mStatus == STATUS_CANCELLED;
	}

	@Override
	protected boolean isParamsPrepared() {
		return mUrl != null && mLocalPath != null && mCallback != null;
	}

	/**
	 * Creates any missing parent folders, then copies the stream in chunks of
	 * DOWNLOAD_MAX_BUFFER_SIZE (1024) bytes; a path with no parent folder writes nothing.
	 */
	@Override
	protected void parseData(InputStream in) throws FileNotFoundException,
			IOException {
		File file = new File(mLocalPath);

		File parent = file.getParentFile();
		if (parent == null) {
			return;
		}
		if (!parent.exists()) {
			parent.mkdirs();
		}

		mFile = new RandomAccessFile(file, "rw");
		if (isCancelled(true)) {
			return;
		}
		byte[] bytes = new byte[DOWNLOAD_MAX_BUFFER_SIZE];
		while (true) {
			int size = in.read(bytes);
			// Cancel is checked after each read, so a cancelled download stops within one chunk
			// and its file is deleted.
			if (size == -1 || isCancelled(true)) {
				break;
			}
			mFile.write(bytes, 0, size);
		}
	}

	@Override
	protected void recycle() {
		if (mFile != null) {
			try {
				mFile.close();
				mFile = null;
			} catch(Exception e) {
			}
		}
	}

}
