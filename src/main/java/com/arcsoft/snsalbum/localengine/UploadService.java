/*
 * Turns local albums into upload files, queues them and runs at most five uploads at a time, then
 * posts a share request for each finished upload and broadcasts progress and results. Command
 * broadcasts reach mReceiver. Start and restart go through upload() to a GenerateFileAsyncTask,
 * which prepares the files off the main thread and adds an UploadWrapper to mWaitings.
 * ManageThread sleeps on mLock and moves waiting wrappers into mUploadings, starting an
 * UploadThread for each one. The threads report back through onProgress, onFailed and onCompleted,
 * and onCompleted sends requestShareAll through SNSAlbumContext. onMessage handles the reply by
 * marking the album shared or failed, removing it from mUploadings and notifying mLock, which
 * frees a slot for the next waiting album.
 */
package com.arcsoft.snsalbum.localengine;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.arcsoft.snsalbum.AlbumDataHelper;
import com.arcsoft.snsalbum.SNSAlbumApplication;
import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.data.LocalAlbumInfo;
import com.arcsoft.snsalbum.database.LocalAlbumDBAdapter;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.share.Share;
import com.arcsoft.snsalbum.utils.CommonUtils;
import com.arcsoft.snsalbum.engine.utils.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executors;

/**
 * Implements both listener interfaces so that UploadThread and SNSAlbumContext can call back into
 * the service with upload events and share replies.
 */
public class UploadService extends Service implements UploadThread.OnStatusListener, SNSAlbumContext.OnMessageListener {

	private final static String LOG_TAG = UploadService.class.getSimpleName();
	
	/**
	 * Values sent in the PARAM_FAIL_CODE extra. A failed share reply forwards its own msg.arg1
	 * through onFailed, so UPLOAD_FAILED can also carry values outside this set.
	 */
	public static final int ERROR_CODE_CANCEL = -1;
	public static final int ERROR_CODE_OK = 0;
	public static final int ERROR_CODE_UNKNOWN = 1;
	public static final int ERROR_CODE_MAKEFILE = 2;
	public static final int ERROR_CODE_NETWORK = 3;
	public static final int ERROR_CODE_TIMEOUT = 4;
	public static final int ERROR_CODE_MD5 = 5;
	
	/**
	 * The first group are commands that mReceiver registers for. The UPLOAD_*, DELETE_NOTIFICATION
	 * and MAKEFILE_STARTED actions are sent out by the service to report state.
	 */
	public static final String CANCEL_ALL_UPLOADS = "com.arcsoft.snsalbum.upload.cancelall";
	public static final String CANCEL_UPLOAD = "com.arcsoft.snsalbum.upload.cancel";
	public static final String DELETE_UPLOAD = "com.arcsoft.snsalbum.upload.delete";
	public static final String START_UPLOAD = "com.arcsoft.snsalbum.upload.start";
	public static final String RESTART_UPLOAD = "com.arcsoft.snsalbum.upload.restart";
	public static final String PAUSE_UPLOAD = "com.arcsoft.snsalbum.upload.pause";
	public static final String RESUME_UPLOAD = "com.arcsoft.snsalbum.upload.resume";
	public static final String UPLOAD_PREPARE_STARTED = "com.arcsoft.snsalbum.upload.prepare.started";
	public static final String UPLOAD_PREPARE_STOPED = "com.arcsoft.snsalbum.upload.prepare.stoped";
	public static final String UPLOAD_STARTED = "com.arcsoft.snsalbum.upload.started";
	public static final String UPLOAD_PROGRESSED = "com.arcsoft.snsalbum.upload.progressed";
	public static final String UPLOAD_SUCCESSED = "com.arcsoft.snsalbum.upload.successed";
	public static final String UPLOAD_FAILED = "com.arcsoft.snsalbum.upload.failed";
	
	public static final String DELETE_NOTIFICATION = "com.arcsoft.snsalbum.delete.notification";
	public static final String MAKEFILE_STARTED = "com.arcsoft.snsalbum.makefile.started";
	
	/**
	 * Extra keys shared by incoming commands and outgoing broadcasts; the album is always
	 * identified by the int under PARAM_MOCK_ALBUM_ID.
	 */
	public static final String PARAM_MOCK_ALBUM_ID = "mock_album_id";
	public static final String PARAM_SHARE_ID = "share_id";
	public static final String PARAM_PROGRESS_PERCENT = "progress_percent";
	public static final String PARAM_FAIL_CODE = "fail_code";
	public static final String PARAM_ALBUM_TITLE = "album_title";
	public static final String PARAM_ALBUM_DESCRIPTION = "album_description";
	public static final String PARAM_ALBUM_RESOLUTION = "album_resolution";
	/**
	 * Broadcast by clearTempFiles once the page thumbnails and the hero image for a share id have
	 * been copied into the thumbnail cache.
	 */
	public static final String UPLOAD_CACHE_PREPARED = "com.arcsoft.snsalbum.upload.cache.prepared";
	
	/**
	 * ManageThread starts a new UploadThread only while mUploadings holds fewer wrappers than
	 * this.
	 */
	private static final int THREAD_MAX_COUNT = 5;
	private ManageThread mManageThread;
	private Share mShare;
	
	/**
	 * Maps each id returned by requestShareAll to the album info it was sent for. onMessage acts
	 * only on ids found here, so replies to other requests are ignored.
	 */
	HashMap<Integer, LocalAlbumInfo> shareMap = new HashMap<Integer, LocalAlbumInfo>();

	/// variables of related to uploadings and waitings
	private List<UploadWrapper> mUploadings = new ArrayList<UploadWrapper>();
	/**
	 * FIFO of albums whose files are ready and that are waiting for a free upload slot.
	 */
	private Queue<UploadWrapper> mWaitings = new LinkedList<UploadWrapper>();
	/**
	 * Guards mWaitings and mUploadings, and doubles as the monitor ManageThread waits on; every
	 * change that could free a slot or add work calls notifyAll on it.
	 */
	private Object mLock = new Object(); 
	/**
	 * Once true, mReceiver drops all commands and ManageThread leaves its loop.
	 */
	private boolean mStopingFlag = false;
	///
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		
		mStopingFlag = false;
		mShare = Share.getInstance(this);
		
		// Only the command actions are registered, so the service does not receive the broadcasts
		// it sends itself.
		IntentFilter filter = new IntentFilter();
		filter.addAction(START_UPLOAD);
		filter.addAction(RESTART_UPLOAD);
		filter.addAction(PAUSE_UPLOAD);
		filter.addAction(RESUME_UPLOAD);
		filter.addAction(CANCEL_UPLOAD);
		filter.addAction(CANCEL_ALL_UPLOADS);
		filter.addAction(DELETE_UPLOAD);
		registerReceiver(mReceiver, filter);
		
		startManageThread();
	}

	@Override
	public void onDestroy()
	{
		// The flag is set and notifyAll is called under mLock, so a ManageThread blocked in wait()
		// wakes up, re-reads the flag and exits; the join below depends on that wake-up.
		synchronized (mLock) {
			mStopingFlag = true;
			mLock.notifyAll();
		}
		
		if (mManageThread != null) {
			try {
				mManageThread.join();
				mManageThread = null;
			} catch (InterruptedException e) {
				LogUtils.e(LOG_TAG, e.getMessage());
			}
		}
		
		// The receiver is unregistered only after the manage thread has ended.
		unregisterReceiver(mReceiver);
		
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		// Started-only service: returning null means no client can bind to it.
		return null;
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Commands that arrive after onDestroy has set the stopping flag are silently dropped.
			if (mStopingFlag == false) {
				String action = intent.getAction();
				if (action.equals(START_UPLOAD))
				{
					startUpload(intent);
				}
				else if (action.equals(RESTART_UPLOAD))
				{
					restartUpload(intent);
				}
				else if (action.equals(PAUSE_UPLOAD))
				{
					pauseUpload(intent);
				}
				else if (action.equals(RESUME_UPLOAD))
				{
					resumeUpload(intent);
				}
				else if (action.equals(CANCEL_UPLOAD))
				{
					cancelUpload(intent);
				}
				else if (action.equals(CANCEL_ALL_UPLOADS))
				{
					cancelAllUploads();
				}
				else if (action.equals(DELETE_UPLOAD))
				{
					deleteUpload(intent);
				}
			}
		}
	};

	private void startManageThread()
	{
		// Keeps a single manage thread; upload() calls this again before queueing work, and the
		// existing thread is reused.
		if (mManageThread == null) {
			mManageThread = new ManageThread();
			mManageThread.start();
		}
	}
	
	private void startUpload(Intent intent)
	{
		upload(intent, false);
	}
	
	/**
	 * Queues the album again without regenerating its upload files.
	 */
	private void restartUpload(Intent intent)
	{
		upload(intent, true);
	}
	
	private void pauseUpload(Intent intent)
	{
		
	}

	private void resumeUpload(Intent intent)
	{
		
	}
	
	private void cancelUpload(Intent intent)
	{
		
	}
	
	private void cancelAllUploads()
	{
		// Runs on its own thread so the database updates stay off the thread that delivers the
		// broadcast.
		new Thread() {

			@Override
			public void run() 
			{
				// Every album still waiting is marked failed in the database before the queue is
				// emptied, so none of them is left marked as pending.
				Iterator<UploadWrapper> it = mWaitings.iterator();
				while (it.hasNext() == true) {
					UploadWrapper wrapper = it.next();
					if (wrapper != null && wrapper.localAlbumInfo != null) {
						AlbumDataHelper.updateLocalAlbumWithFailed(getContentResolver(), wrapper.localAlbumInfo.getId(), true);
					}
				}
				
				synchronized (mLock) {
					mWaitings.clear();
				}
				
				// Running uploads are not removed here. Each UploadThread is only asked to cancel,
				// and its wrapper leaves mUploadings when the thread later reports through
				// onFailed.
				List<UploadWrapper> uploadings = mUploadings;
				for (int i = 0; i < uploadings.size(); i++) {
					UploadWrapper wrapper = uploadings.get(i);
					if (wrapper == null) {
						continue;
					}
					
					UploadThread thread = wrapper.getThread();
					if (thread != null) {
						thread.cancel();
						continue;
					}
				}
			}
		}.start();
	}
	
	@SuppressLint("NewApi")
	private void deleteUpload(Intent intent)
	{
		// A missing extra defaults to album id 0. The result comes back to the UI as
		// DELETE_NOTIFICATION, with ERROR_CODE_OK or ERROR_CODE_UNKNOWN.
		final int mockAlbumId = intent.getIntExtra(PARAM_MOCK_ALBUM_ID, 0);
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) 
			{
				return AlbumDataHelper.updateLocalAlbumWithDeleted(getContentResolver(), mockAlbumId, true);
			}
			
			@Override
			protected synchronized void onPostExecute(Boolean result)
			{
				Intent i = new Intent(DELETE_NOTIFICATION);
				i.putExtra(PARAM_MOCK_ALBUM_ID, mockAlbumId);
				i.putExtra(PARAM_FAIL_CODE, (result == true) ? ERROR_CODE_OK : ERROR_CODE_UNKNOWN);
				sendBroadcast(i);
			}

		};
		// From API 11 on, each task gets a new cached thread pool, so it runs in parallel instead
		// of waiting behind other tasks on the default serial executor; older platforms use plain
		// execute().
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(Executors.newCachedThreadPool(), new Void[] {});
		} else {
			task.execute(new Void[] {});
		}
	}
	
	/**
	 * Called by UploadThread and by GenerateFileAsyncTask. File generation reports 0, 1, then 1 to
	 * 20, so higher values come from the upload thread.
	 */
	@Override
	public synchronized void onProgress(int mockAlbumId, int percent)
	{
		Intent intent = new Intent(UPLOAD_PROGRESSED);
		intent.putExtra(PARAM_MOCK_ALBUM_ID, mockAlbumId);
		intent.putExtra(PARAM_PROGRESS_PERCENT, percent);
		sendBroadcast(intent);
	}
	
	@Override
	@SuppressLint("NewApi")
	public void onFailed(final int mockAlbumId, final int errorCode)
	{
		// The database write runs in doInBackground; onPostExecute then frees the slot, wakes
		// ManageThread and broadcasts UPLOAD_FAILED. When the file build fails, the album was
		// never in mUploadings, so the removal finds nothing.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected Void doInBackground(Void... params) 
			{
				AlbumDataHelper.updateLocalAlbumWithFailed(getContentResolver(), mockAlbumId, true);
				return null;
			}

			@SuppressLint("NewApi")
			@Override
			protected void onPostExecute(Void result)
			{
				removeFromUploadings(mockAlbumId);
				sendNotification();
				
				synchronized (this) {
					Intent intent = new Intent(UPLOAD_FAILED);
					intent.putExtra(PARAM_MOCK_ALBUM_ID, mockAlbumId);
					intent.putExtra(PARAM_FAIL_CODE, errorCode);
					sendBroadcast(intent);
				}
			}
		};
		
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(Executors.newCachedThreadPool(), new Void[] {});
		} else {
			task.execute(new Void[] {});
		}
	}

	@Override
	public void onCompleted(int mockAlbumId, LocalAlbumInfo localAlbumInfo) 
	{
		// The service registers itself as a message listener on every completion, so the reply to
		// requestShareAll reaches onMessage.
		SNSAlbumApplication app = (SNSAlbumApplication)getApplication();
		SNSAlbumContext albumContext = app.getAlbumContext();
		albumContext.registerReceiver(this, this);
		int requestid = -1;
			
		// The boolean share flags are turned into the 0/1 ints that requestShareAll takes.
		int isallowwhip = 0;
		int allowwhip = 0;
		if(localAlbumInfo.isShareToWhipStream()){
			isallowwhip = 1;
		}
		if(localAlbumInfo.isToFriend()){
			allowwhip = 1;
		}
		
		String facebookid = null;
		String twitterid = null;
		String qzoneid = null;
		String tweibaid = null;
		String sinaid = null;
		
		if(localAlbumInfo.isShareToFacebook())
			facebookid = mShare.getWhipid("facebook");
		if(localAlbumInfo.isShareToTwitter())
			twitterid = mShare.getWhipid("twitter");
		if(localAlbumInfo.isShareToSina())
			sinaid = mShare.getWhipid("sinaweibo");
		if(localAlbumInfo.isShareToQzone()){
			// Both of the last two share targets look up their id under the same key.
			qzoneid =   mShare.getWhipid("kongjian");
		}
		if(localAlbumInfo.isShareToTencent()){
			tweibaid =   mShare.getWhipid("kongjian");
		}
			
		// Arguments go in this order: mockAlbumId first, then the album record's own id; the
		// description is passed twice. The album stays in mUploadings until the reply is handled
		// in onMessage.
		requestid = albumContext.requestShareAll(
				mockAlbumId , 
				localAlbumInfo.getId() , 
				localAlbumInfo.getUserId(), 
				localAlbumInfo.getTitle() , 
				localAlbumInfo.getDescription(), 
				localAlbumInfo.getDescription(), 
				allowwhip,
				isallowwhip,
				facebookid,
				twitterid ,
				qzoneid,
				tweibaid ,
				sinaid,
				null,
				CommonUtils.getVersionName(this),
				Config.Instance().getGMID(),
				localAlbumInfo.getTag());
		shareMap.put(requestid, localAlbumInfo);
		
	}

	@Override
	public void onMessage(Message msg) 
	{		
		switch (msg.what)
		{
			// For a listed request id, arg1 == 1 means the share succeeded; any other arg1 is
			// passed to onFailed as the fail code.
			case 400: // result of requestShareAll
			{
				int requestid = msg.getData().getInt("id");
				if(shareMap.get(requestid) != null){
					int mockAlbumId = msg.getData().getInt("mockAlbumId");
					final int shareId = msg.getData().getInt("shareId");

					if(msg.arg1 == 1){
						onSucceeded(mockAlbumId,shareId);
						
						// taken before the request is removed from shareMap below
						final LocalAlbumInfo sharedInfo = shareMap.get(requestid);
						// onUpdateWhipInfo reads the database and may send another request, so it
						// runs on a new thread. Looper.prepare gives that thread a Looper, but the
						// thread never loops on it.
						new Thread( ) { 
							@Override
		                    public void run() 
		                    {
								Looper.prepare();
			                    onUpdateWhipInfo(shareId,mockAlbumId,sharedInfo);
								
							}
						}.start();
					}else{
						onFailed(mockAlbumId, msg.arg1);
					}
					
					// The request is forgotten whatever the outcome, so a repeated reply with the
					// same id is ignored.
					shareMap.remove(requestid);
				}
			}
			break;
		}
		
	}
	
	/**
	 * Rereads the album row and compares its title, description and tag with the values that were
	 * shared. If any of them changed while the upload ran, it sends requestShareAll again with
	 * shareid first and mockAlbumId second. The new id goes into shareMap, so its reply passes
	 * through onMessage again: onSucceeded runs again, then this check repeats until the values
	 * match.
	 */
	private void onUpdateWhipInfo(final int shareid,final int mockAlbumId,final LocalAlbumInfo info){
		Cursor cursor = null;
		cursor = AlbumDataHelper.fetchLocalAlbumById(getContentResolver(), mockAlbumId);
		if (cursor != null) {
			try {
				cursor.moveToNext();
				LocalAlbumInfo  localAlbumInfo = LocalAlbumDBAdapter.formatLocalAlbumInfo(cursor);
				if(localAlbumInfo != null){
					if( !info.getTitle().equals(localAlbumInfo.getTitle()) || !info.getDescription().equals(localAlbumInfo.getDescription()) || !info.getTag().equals(localAlbumInfo.getTag())){
						int requestid;
							
							int isallowwhip = 0;
							int allowwhip = 0;
							if(localAlbumInfo.isShareToWhipStream()){
								isallowwhip = 1;
							}
							if(localAlbumInfo.isToFriend()){
								allowwhip = 1;
							}
							
							String facebookid = null;
							String twitterid = null;
							String qzoneid = null;
							String tweibaid = null;
							String sinaid = null;
							
							if(localAlbumInfo.isShareToFacebook())
								facebookid = mShare.getWhipid("facebook");
							if(localAlbumInfo.isShareToTwitter())
								twitterid = mShare.getWhipid("twitter");
							if(localAlbumInfo.isShareToSina())
								sinaid = mShare.getWhipid("sinaweibo");
							if(localAlbumInfo.isShareToQzone()){
								qzoneid =   mShare.getWhipid("kongjian");
							}
							if(localAlbumInfo.isShareToTencent()){
								tweibaid =   mShare.getWhipid("kongjian");
							}
					
							SNSAlbumApplication app = (SNSAlbumApplication)getApplication();
							SNSAlbumContext albumContext = app.getAlbumContext();
							
								requestid = albumContext.requestShareAll(
										shareid , 
										mockAlbumId, 
										localAlbumInfo.getUserId(), 
										localAlbumInfo.getTitle() , 
										localAlbumInfo.getDescription(), 
										localAlbumInfo.getDescription(), 
										allowwhip,
										isallowwhip,
										facebookid,
										twitterid ,
										qzoneid,
										tweibaid ,
										sinaid,
										null,
										CommonUtils.getVersionName(this), 
										Config.Instance().getGMID(),
										localAlbumInfo.getTag());
								shareMap.put(requestid, localAlbumInfo);
						}
				}
			} catch (Exception e) {
				LogUtils.e(LOG_TAG, e.getMessage());
			} finally {
				cursor.close();
			}
		}
	}
	
	/**
	 * Called from ManageThread right after an UploadThread is started.
	 */
	private synchronized void onStarted(int mockAlbumId)
	{
		Intent intent = new Intent(UPLOAD_STARTED);
		intent.putExtra(PARAM_MOCK_ALBUM_ID, mockAlbumId);
		sendBroadcast(intent);
	}
	
	@SuppressLint("NewApi")
	private void onSucceeded(final int mockAlbumId, final int shareId)
	{
		// The task marks the album shared, frees its slot, wakes ManageThread and broadcasts
		// UPLOAD_SUCCESSED with the share id.
		final int mShareId = shareId;
		
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected Void doInBackground(Void... params) 
			{
				AlbumDataHelper.updateLocalAlbumWithShared(getContentResolver(), mockAlbumId, true);
				return null;
			}
			
			@SuppressLint("NewApi")
			@Override
			protected void onPostExecute(Void result)
			{
				removeFromUploadings(mockAlbumId);
				sendNotification();
				
				synchronized (this) {
					Intent intent = new Intent(UPLOAD_SUCCESSED);
					intent.putExtra(PARAM_MOCK_ALBUM_ID, mockAlbumId);
					intent.putExtra(PARAM_SHARE_ID, mShareId);
					sendBroadcast(intent);
				}
			}
		};
		
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(Executors.newCachedThreadPool(), new Void[] {});
		} else {
			task.execute(new Void[] {});
		}
		
		// Cache copying and cleanup start at once on their own thread, running alongside the task
		// above.
		clearTempFiles(mockAlbumId, shareId);
	}

	private synchronized void onMakefileStarted(int mockAlbumId) 
	{
		Intent intent = new Intent(MAKEFILE_STARTED);
		intent.putExtra(PARAM_MOCK_ALBUM_ID, mockAlbumId);
		sendBroadcast(intent);
	}
	
	@SuppressLint("NewApi")
	private void upload(Intent intent, boolean restart)
	{
		// A null intent does nothing, and a missing album extra defaults to 0. Every call gets its
		// own task on a fresh pool, so several albums can be prepared at the same time.
		if (intent != null) {
			startManageThread();
			final int mockAlbumId = intent.getIntExtra(PARAM_MOCK_ALBUM_ID, 0);
			if (Build.VERSION.SDK_INT >= 11) {
				new GenerateFileAsyncTask(mockAlbumId, restart).executeOnExecutor(Executors.newCachedThreadPool(), new Void[] {});
			} else {
				new GenerateFileAsyncTask(mockAlbumId, restart).execute(new Void[] {});
			}
		}
	}
	
	/**
	 * Wakes ManageThread so it checks again for a free slot and a waiting album.
	 */
	private void sendNotification()
	{
		synchronized (mLock) {
			mLock.notifyAll();
		}
	}
	
	private void removeFromUploadings(int mockAlbumId)
	{
		// Removes only the first wrapper with this album id and clears its thread reference first.
		synchronized (mLock) {
			UploadWrapper wrapper = null;
			for (int i = 0; i < mUploadings.size(); i++) {
				wrapper = mUploadings.get(i);
				if (wrapper.localAlbumInfo.getId() == mockAlbumId) {
					wrapper.setThread(null);
					mUploadings.remove(i);
					break;
				}
			}
		}
	}
	
	/**
	 * Share id 0 makes the two-argument overload skip all thumbnail caching and only delete the
	 * temp folder and the cover upload file; used when createShareFile fails.
	 */
	private void clearTempFiles(int mockAlbumId)
	{
		final int finalShareId = 0;
		clearTempFiles(mockAlbumId, finalShareId);
	}

	private void clearTempFiles(final int mockAlbumId,final int shareId)
	{
		// Works on a new thread. It reads the album row, and if the row has a non-empty temp path
		// it deletes that folder and the cover upload file. With a non-zero shareId it first
		// copies the page thumbnails and the hero image into the cache, then broadcasts
		// UPLOAD_CACHE_PREPARED. An empty or null temp path leaves every file in place.
		new Thread() {
			
			@Override
			public void run()
			{
				Cursor cursor = null;
				cursor = AlbumDataHelper.fetchLocalAlbumById(getContentResolver(), mockAlbumId);
				if (cursor != null) {
					try {
						if (cursor.moveToNext() == true) {
							LocalAlbumInfo localAlbumInfo = LocalAlbumDBAdapter.formatLocalAlbumInfo(cursor);
							if (localAlbumInfo != null) {
								String tempFilesPath = localAlbumInfo.getTempPath();
								if (tempFilesPath != null && tempFilesPath.length() > 0) {
									if(shareId != 0){
										copyThumbFiles(mockAlbumId,shareId, localAlbumInfo,tempFilesPath);
										
										File thumb = new File(localAlbumInfo.getLocalThumbPath());
										if (thumb != null && thumb.exists()) 
										{
											// The local thumbnail becomes the hero image for this
											// share id unless one is already cached. The local
											// copy is deleted either way.
											String newFilePath = Common.getHeroImageFilename(shareId);
											File file = new File(newFilePath);
											if (file != null && file.exists() == false ) {
												Common.copyFile(thumb, file);
												Common.checkFileCache(newFilePath, true, true);
											}
											
											thumb.delete();
										}	
										// Locks the anonymous Thread object itself, not the
										// service.
										synchronized (this) {
											Intent intent = new Intent(UPLOAD_CACHE_PREPARED);
											intent.putExtra(PARAM_MOCK_ALBUM_ID, mockAlbumId);
											intent.putExtra(PARAM_SHARE_ID, shareId);
											sendBroadcast(intent);
										}
									}
									Common.deleteFolder(new File(tempFilesPath));
									
									File srcfile = new File(localAlbumInfo.getLocalFilePath());
									if (srcfile != null && srcfile.exists()) {
										srcfile.delete();
									}
								}
							}
						}
					} catch (Exception e) {
						LogUtils.e(LOG_TAG, e.getMessage());
					} finally {
						cursor.close();
					}
				}
			}			
			
		}.start();
	}
	private void copyThumbFiles(int mockAlbumId,final int shareId,LocalAlbumInfo localAlbumInfo ,String tempFilesPath)
	{
		if(localAlbumInfo != null && tempFilesPath != null && shareId != 0){
			File dstFile = new File (tempFilesPath);
			File[] files = dstFile.listFiles();
			if(files != null){
				// Resolution selects the cache subfolder: 0 gives 1024x1024, 1 gives 640x640, and
				// any other value gives 480x480. Files go under THUMB_CACHE_DIR/shareId/size.
				int resolution = localAlbumInfo.getResolution();
				String szSize="";
				if(resolution == 0){
					szSize = "1024x1024";
				}else if(resolution == 1){
					szSize = "640x640";
				} else{
					szSize = "480x480";
				}
				String targetDirStr = Common.THUMB_CACHE_DIR + File.separator + Integer.toString(shareId) + File.separator + szSize;
				File targetDir = new File(targetDirStr);
				if(!targetDir.exists()){
					targetDir.mkdirs();
				}
				for(int i= 0 ;i<files.length;i++){
					File file = files[i];
					if(file != null && file.isFile()){
						String str = file.getName();
						if(str.contains("_") && str.contains(".jpg")){
							// page files are numbered from 0; the cache numbers them from 1
							int start = str.lastIndexOf('_');
							// Takes the number between the last '_' and the last '.', for example
							// x_12.jpg becomes 13.jpg.
							int end  = str.lastIndexOf('.');
							String subStr = str.substring(start+1, end);
							String exName = str.substring(end);
							int iPageNo = Integer.parseInt(subStr) + 1;
							subStr = String.valueOf(iPageNo);
							subStr = subStr + exName;
							String path = targetDirStr + File.separator + subStr;
							File des = new File(path);
							// Cached files that already exist are never overwritten; a failed copy
							// is printed and the loop moves on to the next file.
							if(!des.exists()){
								try {
									 Common.copyFile(file, des);
									 Common.checkFileCache(path, true, true);
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}
						} else if(str.contains("intro.mp3")){
							// The intro audio is stored once per share id as soundconvert.mp3,
							// directly under the share folder and not in a size folder.
							String path = Common.THUMB_CACHE_DIR + File.separator + Integer.toString(shareId) + File.separator + "soundconvert.mp3";
							File des = new File(path);
							if(!des.exists()){
								try {
									Common.copyFile(file, des);
									Common.checkFileCache(path, true, true);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
			
		}
	}
	
	/**
	 * Prepares one album's upload files in the background and hands an UploadWrapper to
	 * onPostExecute, which queues it. A null result means nothing is queued.
	 */
	private class GenerateFileAsyncTask extends AsyncTask<Void, Void, UploadWrapper> implements Album.OnCreateShareFileListener
	{
		private final int mMockAlbumId;
		private final boolean mRestart;
		
		public GenerateFileAsyncTask(int mockAlbumId, boolean restart) 
		{
			mMockAlbumId = mockAlbumId;
			mRestart = restart;
		}
		
		@Override
		protected UploadWrapper doInBackground(Void... params) 
		{
			// An album that is already uploading is not prepared again. Only mUploadings is
			// checked here.
			for (int i = 0; i < mUploadings.size(); i++) {
				UploadWrapper wrapper = mUploadings.get(i);
				if (wrapper != null && wrapper.localAlbumInfo != null) {
					if (wrapper.localAlbumInfo.getId() == mMockAlbumId) {
						return null;
					}
				}
			}
			
			Cursor cursor = AlbumDataHelper.fetchLocalAlbumById(getContentResolver(), mMockAlbumId);
			if (cursor != null) {
				try {
					if (cursor.moveToNext() == true) {
						LocalAlbumInfo localAlbumInfo = LocalAlbumDBAdapter.formatLocalAlbumInfo(cursor);
						if (mRestart) {
							// A restart reuses the existing files and only records a new upload
							// time; the millisecond clock is cast to int, which keeps its low 32
							// bits.
							int uploadTime = (int)System.currentTimeMillis();
							AlbumDataHelper.updateLocalAlbumWhenRestart(getContentResolver(), mMockAlbumId, uploadTime);
							return new UploadWrapper(localAlbumInfo, mRestart);
						} else {
							Album album = ((SNSAlbumApplication)getApplication()).getAlbum();
							if (album != null) {
								boolean created = false;
								// Generation holds the application-wide lock, so only one task at
								// a time uses the shared Album object.
								synchronized (SNSAlbumApplication.getLock() ) {
									created = generateUploadFiles(localAlbumInfo, album);
								}
								
								if (created == true) {
									AlbumDataHelper.updateLocalAlbumWithMakefile(getContentResolver(), mMockAlbumId, true);
									return new UploadWrapper(localAlbumInfo, mRestart);
								} else {
									// failed to create upload files
									// notify UI
									onFailed(localAlbumInfo.getId(), ERROR_CODE_MAKEFILE);
								}
							} 
						}
					}
				} catch (Exception e) {
					// An exception is only logged; null is returned, so nothing is queued and no
					// failure is broadcast.
					LogUtils.e(LOG_TAG, e.getMessage());
				} finally {
					cursor.close();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(UploadWrapper result)
		{
			// Runs on the main thread; adding to the queue and calling notifyAll under mLock lets
			// ManageThread pick the album up.
			if (result != null) {
				synchronized (mLock) {
					mWaitings.add(result);
					mLock.notifyAll();
				}
			}
		}
		
        /**
         * Reports 0 and makes the thumbnail if it is missing. If the cover file is missing, it
         * builds that file from the thumbnail, empties the temp folder, renders the share pages at
         * quality 85 and reports 1 to 20. If the cover file already exists, the temp folder is
         * left as it is and 20 is reported at once. clearTempFiles deletes the cover file after a
         * successful share, so a later start builds everything again.
         */
        private boolean generateUploadFiles(LocalAlbumInfo localAlbumInfo, Album album)
        {
            // localAlbumInfo必须要有以下3部分内容有效
            // 1. 封面缩略图文件(LocalThumbPath)
            // 2. 封面大文件(LocalFilePath)
            // 3. upload cache目录(TempPath)
        	onMakefileStarted(localAlbumInfo.getId());
        	
        	onProgress(localAlbumInfo.getId(), 0);
        	
        	// 1. 封面缩略图
        	File thumbFile = new File(localAlbumInfo.getLocalThumbPath());
        	if (thumbFile.exists() == false) {
        		File parent = thumbFile.getParentFile();
        		if (parent.exists() == false) {
        			parent.mkdirs();
        		}
        		
        		// Success is judged only by whether the thumbnail file exists after the call.
        		album.saveThumbnail(localAlbumInfo.getLocalThumbPath());
        		if (thumbFile.exists() == false) {
        			return false;
        		}
        	}
        	
        	// 2. 封面大文件
        	File uploadFile = new File(localAlbumInfo.getLocalFilePath());
        	if (uploadFile.exists() == false) {
        		String parentPath = uploadFile.getParent();
        		File parentFile = new File(parentPath);
        		if (parentFile != null && parentFile.exists() == false) {
        			parentFile.mkdirs();
        		}
        		// The cover file is the thumbnail decoded and written back out as a JPEG at
        		// quality 70.
        		Bitmap bm = BitmapFactory.decodeFile(localAlbumInfo.getLocalThumbPath());
        		FileOutputStream outputStream = null;
        		try {
        			outputStream = new FileOutputStream(localAlbumInfo.getLocalFilePath());
				} catch (FileNotFoundException e) {
					LogUtils.e(LOG_TAG, e.getMessage());
					return false;
				}
        		
				if (outputStream != null) {
					bm.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
					try {
						outputStream.close();
					} catch (IOException e) {
						LogUtils.e(LOG_TAG, e.getMessage());
						return false;
					}
				}
        		
        		uploadFile = new File(localAlbumInfo.getLocalFilePath());
        		if (uploadFile.exists() == false) {
        			return false;
        		}
        	
	        	// 3. upoad cache目录
	        	String tempPath = localAlbumInfo.getTempPath();
	        	File tempDir = new File(tempPath);
	        	if (tempDir.exists() == false) {
	        		tempDir.mkdirs();
	        	}
	        	
	        	// Stale files are removed first, so pages from an earlier run are not uploaded
	        	// together with new ones.
	        	File[] files = tempDir.listFiles();
	        	for (int i = 0; i < files.length; i++) {
	        		Common.deleteFile(files[i]);
	        	}
	        	
	        	onProgress(localAlbumInfo.getId(), 1);
	        	
	        	album.setOnCreateShareFileListener(this);
	        	// A non-zero return means failure: the temp files are cleared with share id 0, the
	        	// listener is detached, and the caller reports ERROR_CODE_MAKEFILE.
	        	if (album.createShareFile(localAlbumInfo.getLocalFilePath(), tempPath, 85, localAlbumInfo.getResolution()) != 0) {
	        		clearTempFiles(localAlbumInfo.getId());
	        		album.setOnCreateShareFileListener(null);
	                return false;
	            } 
	        	LogUtils.e(LOG_TAG, "quality=" + 85);
	    		onProgress(localAlbumInfo.getId(), 20);
	    		album.setOnCreateShareFileListener(null);
        	} else {
        		onProgress(localAlbumInfo.getId(), 20);
        	}
        	
            return true;
        }
		
		@Override
		public void onCreateShareFile(Album album, int curPage, int totlaPage) 
		{
			// Maps page progress onto 1 to 20 with integer division: page 5 of 10 gives 1 + 95/10
			// = 10, and the last page gives 20.
			onProgress(mMockAlbumId, 1 + ((19 * curPage) / totlaPage));
		}
	}

	/**
	 * Pairs an album with its restart flag and the UploadThread running it; ManageThread sets the
	 * thread and removeFromUploadings clears it.
	 */
	public class UploadWrapper 
	{
		private final boolean restart;
		private final LocalAlbumInfo localAlbumInfo;
		private UploadThread thread;
		
		public UploadWrapper(LocalAlbumInfo localAlbumInfo, boolean restart) 
		{
			this.localAlbumInfo = localAlbumInfo;
			this.restart = restart;
		}
		
		public UploadThread getThread() {
			return thread;
		}
		
		public void setThread(UploadThread thread) {
			this.thread = thread;
		}
	}
	
	private class ManageThread extends Thread 
	{
		public ManageThread() 
		{
			setName("Upload Manage Thread");
		}
		
		@Override
		public void run() 
		{
			while (mStopingFlag == false) {
				synchronized (mLock) {
					// Starts at most one upload per pass while a slot is free, and otherwise waits
					// on mLock; after every wake-up the loop checks the stopping flag again.
					if ( !mWaitings.isEmpty() && mUploadings.size() < THREAD_MAX_COUNT) {
						UploadWrapper wrapper = mWaitings.poll();
						if (wrapper != null) {
							UploadThread thread = new UploadThread(wrapper.localAlbumInfo, wrapper.restart, UploadService.this, UploadService.this);
							wrapper.setThread(thread);
							
							mUploadings.add(wrapper);
							
							thread.start();
							// UPLOAD_STARTED goes out only after the wrapper is in mUploadings and
							// its thread has been started.
							onStarted(wrapper.localAlbumInfo.getId());
						}
					} else {
						try {
							mLock.wait();
						} catch (InterruptedException e) {
							LogUtils.e(LOG_TAG, e.getMessage());
						}
					}
				}
			}
		}
	}
}
