/*
 * Downloads category data over an XML POST and reports it through IDownloadCategoryCallback. The
 * constructor stores the URL, POST body and callback. parseData lets XmlUtils fill mCategories
 * from the response stream, and downloadNotify hands the status, the URL and that same list to the
 * callback.
 */
package com.arcsoft.snsalbum.download;

import com.arcsoft.snsalbum.data.CategoryInfo;
import com.arcsoft.snsalbum.utils.XmlUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class DownloadCategoryThread extends DownloadXmlThread
{
	public static final String THREAD_NAME = "Download Category Thread";
	
	private static final String LOG_TAG = DownloadCategoryThread.class.getSimpleName();
	private ArrayList<CategoryInfo> mCategories = new ArrayList<CategoryInfo>();
	private IDownloadCategoryCallback mCallback;

	public DownloadCategoryThread(String urlString, String postStream, IDownloadCategoryCallback callback) 
	{
		super(urlString, postStream);
		this.mCallback = callback;
		setName(THREAD_NAME);
	}

	@Override
	protected boolean isParamsPrepared() 
	{
		// All three inputs must be non-null; an empty POST string still counts as prepared.
		return (mUrl != null && mPostStream != null && mCallback != null);
	}
	
	@Override
	protected void parseData(InputStream stream) throws FileNotFoundException, IOException 
	{
		XmlUtils.parseCategories(stream,mCategories);
	}

	@Override
	protected void downloadNotify() 
	{		
		mCallback.DownloadNotify(mStatus, mUrl, mCategories);
	}
	
	public static interface IDownloadCategoryCallback
	{
		public void DownloadNotify(int status, String url, ArrayList<CategoryInfo> categories);
	}

}
