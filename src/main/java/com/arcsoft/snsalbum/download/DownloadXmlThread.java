/*
 * Base for threads that POST a request body and handle the reply. It writes mPostStream to the
 * connection, closes the writer on recycle, and reports cancellation through the subclass's
 * downloadNotify. Subclasses add their own parameter checks, parsing and callback.
 */
package com.arcsoft.snsalbum.download;

import com.arcsoft.snsalbum.engine.download.DownloadThread;
import com.arcsoft.snsalbum.engine.utils.LogUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;

public abstract class DownloadXmlThread extends DownloadThread
{
	public static final int HTTP_CONNECT_TIMEOUT = 5000;
	public static final int HTTP_READ_TIMEOUT = 5000;
	public static final int DOWNLOAD_MAX_BUFFER_SIZE = 1024;
	
	public static final int METHOD_GET = 0;
	public static final int METHOD_POST = 1;
	
	public static final int STATUS_UNKNOWN = 0;
	public static final int STATUS_DOWNLOADING = 1;
	public static final int STATUS_PAUSED = 2;
	public static final int STATUS_COMPLETE = 3;
	public static final int STATUS_CANCELLED = 4;
	public static final int STATUS_ERROR = 5;
	
	private static final String LOG_TAG = DownloadXmlThread.class.getSimpleName();
	private OutputStreamWriter mWriter = null;
	protected String mPostStream;

	public DownloadXmlThread(String urlString,String postStream) 
	{
		super(urlString);
		this.mPostStream = postStream;
	}

	@Override
	protected boolean isCancelled(boolean delete) 
	{
		// The delete argument is not used. Each call made while the status is cancelled logs and
		// notifies the callback again.
		if (mStatus == STATUS_CANCELLED) 
		{
			LogUtils.i(LOG_TAG, "download cancelled:" + mUrl);
			downloadNotify();
		}
		return (mStatus == STATUS_CANCELLED);
	}

	@Override
	protected void recycle() 
	{
		if (mWriter != null) 
		{
			try 
			{
				mWriter.close();
				mWriter = null;
			} 
			catch (Exception e) 
			{
				LogUtils.e(LOG_TAG, e.getMessage());
			}
		}
	}
	
	@Override
	protected void postData(HttpURLConnection conn) throws IOException 
	{
		// setDoOutput must come before getOutputStream, which HttpURLConnection otherwise refuses.
		// The writer uses the platform default charset and is kept so recycle can close it.
		conn.setDoOutput(true);
		mWriter = new OutputStreamWriter(conn.getOutputStream());
		mWriter.write(mPostStream);
		mWriter.flush();
	}
}
