/*
 * Downloads the templates of one category over an XML POST and reports them through
 * IDownloadTemplateCallback, with the category id passed along with the list. The POST body holds
 * a category placeholder that is filled in when the parameters are checked. XmlUtils fills
 * mTemplates from the response.
 */
package com.arcsoft.snsalbum.download;

import com.arcsoft.snsalbum.data.TemplateInfo;
import com.arcsoft.snsalbum.utils.XmlUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class DownloadTemplateThread extends DownloadXmlThread
{
	public static final String THREAD_NAME = "Download Template Thread";
	
	private static final String LOG_TAG = DownloadTemplateThread.class.getSimpleName();
	private int mCategoryId = 0;
	private ArrayList<TemplateInfo> mTemplates = new ArrayList<TemplateInfo>();
	private IDownloadTemplateCallback mCallback;
	
	public DownloadTemplateThread(String urlString, String postStream, int categoryId, IDownloadTemplateCallback callback) {
		super(urlString, postStream);
		this.mCategoryId = categoryId;
		this.mCallback = callback;
		setName(THREAD_NAME);
	}

	@Override
	protected boolean isParamsPrepared() 
	{
		// A category id of 0 counts as missing. Once prepared, "%CategoryId%" becomes the decimal
		// id, so 12 gives "12". A second call finds no placeholder and leaves the body unchanged.
		boolean prepared = ((mUrl != null) && (mPostStream != null) && (mCategoryId != 0) && (mCallback != null));
		if(prepared)
		{
			this.mPostStream = this.mPostStream.replace("%CategoryId%", "" + mCategoryId);
		}
		return prepared;
	}
	
	@Override
	protected void parseData(InputStream stream) throws FileNotFoundException, IOException 
	{
		XmlUtils.parseTemplates(stream, mTemplates, mCategoryId);
	}

	@Override
	protected void downloadNotify() 
	{
		mCallback.DownloadNotify(mStatus,mUrl, mCategoryId, mTemplates);
	}
	
	public static interface IDownloadTemplateCallback
	{
		public void DownloadNotify(int status, String url, int categoryId, ArrayList<TemplateInfo> templates);
	}

}
