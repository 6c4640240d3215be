/*
 * Downloads an update package to a local file on its own thread and checks it against an expected
 * MD5. getUpdatePackage reuses a file already on disk when its MD5 matches and deletes it
 * otherwise. It then streams the HTTP body into the file while reporting percent progress, and
 * finally compares the file's MD5. Every outcome reaches the caller through
 * OnLoadedListener.onLoad on the worker thread. updateCancel sets a flag that the copy loop checks
 * before each read.
 */
package com.arcsoft.snsalbum.download;

import com.arcsoft.snsalbum.engine.FileMD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Android端下载更新包 + md5校验
 * 
 */
public class DownloadUpdatePackage
{
	/**
	 * These are the result codes given to onLoad. Only MESSAGE_UPDATE_PROGRESS_BAR carries a real
	 * percent; the others pass 0.
	 */
	public static final int MESSAGE_DOWNLOAD_START = 1;
	public static final int MESSAGE_UPDATE_PROGRESS_BAR = 2;
	public static final int MESSAGE_DOWNLOAD_COMPLETE = 3;
	public static final int MESSAGE_DOWNLOAD_CANCELED = 4;
	public static final int MESSAGE_DOWNLOAD_FAILED = 5;
	private boolean mUpdateCancel = false;
	private static final int MAX_PROGRESS = 100; // Maximum value of progress
													// bar
	public static interface OnLoadedListener
	{
		public void onLoad(int result, int percent);
	}

	public void updateCancel()
	{
		mUpdateCancel = true;
	}

	public void getUpdatePackage(final String url, final String fileName,
			final String fileMD5, final OnLoadedListener downLoadedListener)
	{
		// The flag is cleared at the start of each call, so a cancel made before this call has no
		// effect on it.
		mUpdateCancel = false;
		new Thread()
		{
			@Override
			public void run()
			{
				HttpClient client = new DefaultHttpClient();
				HttpGet request = new HttpGet(url);
				try
				{
					File file = new File(fileName);
					File parentFolder = file.getParentFile();
					// A bare name with no folder part has no parent, so it ends as a failure
					// before any request is sent.
					if (parentFolder == null)
					{
						downLoadedListener
								.onLoad(MESSAGE_DOWNLOAD_FAILED, 0);
						return;
					}
					// mkdir creates only the last folder level, so deeper missing folders stay
					// missing.
					if (!parentFolder.exists()) {//Create the folder where we store the package
						parentFolder.mkdir();
					}
					if (file.exists()) {
						if (isFileExists(fileName, fileMD5)) {
							downLoadedListener
								.onLoad(MESSAGE_DOWNLOAD_COMPLETE, 0);
							return;
						} else {
							file.delete();
						}
					}
					downLoadedListener.onLoad(MESSAGE_DOWNLOAD_START, 0);
					HttpResponse response = client.execute(request);
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fos = null;
					if (is != null)
					{
						fos = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						long count = 0;
						int preProgress = 0;
						while (!mUpdateCancel && (ch = is.read(buf)) != -1)
						{
							fos.write(buf, 0, ch);
							count += ch;
							// The percent is bytes copied over the reported content length, so
							// 512000 of 1024000 bytes gives 50.
							preProgress = (int) (count * MAX_PROGRESS / (length));
							downLoadedListener.onLoad(
									MESSAGE_UPDATE_PROGRESS_BAR, preProgress);
						}
					}
					if (fos != null) {
						fos.flush();
						fos.close();
					}
					// A cancelled download leaves the partial file on disk. A later call finds
					// that file, sees the MD5 mismatch and deletes it.
					if (mUpdateCancel) {
						downLoadedListener
								.onLoad(MESSAGE_DOWNLOAD_CANCELED, 0);
						return;
					}
					if (file.exists()) {//Package file exists, then check file MD5 code
						String updatofileMD5 = FileMD5.getLargeFileMD5(file);
						if(null != updatofileMD5 && updatofileMD5.equalsIgnoreCase(fileMD5)) {
							downLoadedListener
								.onLoad(MESSAGE_DOWNLOAD_COMPLETE, 0);
							return;
						} else {
							downLoadedListener
								.onLoad(MESSAGE_DOWNLOAD_FAILED, 0);
							return;
						}
					}else{//Package file does not exist, return error.
						downLoadedListener
						.onLoad(MESSAGE_DOWNLOAD_FAILED, 0);
						return;
					}
				} catch (ClientProtocolException e)
				{
					e.printStackTrace();
					downLoadedListener.onLoad(MESSAGE_DOWNLOAD_FAILED, 0);
					return;
				} catch (IOException e)
				{
					e.printStackTrace();
					downLoadedListener.onLoad(MESSAGE_DOWNLOAD_FAILED, 0);
					return;
				}
			}

		}.start();
	}

	/**
	 * Returns true only when the path is non-empty, its parent folder and the file exist, and the
	 * file's MD5 equals md5 ignoring case. Any exception is printed and yields false.
	 */
	public boolean isFileExists(String filePathName, String md5) {
		if(null == filePathName || filePathName.length() == 0) {
			return false;
		}
		boolean isSuccess = false;
		File file = new File(filePathName);
		File parentFolder = file.getParentFile();
		if(parentFolder != null && parentFolder.exists()) {
			try {
				if(file.exists()) {
					String fileMd5 = FileMD5.getLargeFileMD5(file);
					if(fileMd5 != null && fileMd5.equalsIgnoreCase(md5)) {
						isSuccess = true;
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return isSuccess;
	}
}
