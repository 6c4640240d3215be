/*
 * Runs as an unbound, sticky Android service that starts background work from onStartCommand, each
 * kind guarded by a static running flag. The work covers a one-time copy of bundled files and
 * seeding of theme, template and style rows, and timer-driven requests for a remote themes list
 * and music list. It also runs a half-hourly sync of changed file-cache entries to the database,
 * and a worker that groups MediaStore JPEG images into scene clusters. Replies to the remote
 * requests arrive through onMessage; a new themes version rebuilds the template tables and queues
 * missing templates for download, and completions flow back through mThemeHandler on the main
 * thread. Cluster results move from mNewClusters to mOldClusters under mEvenObject and reach
 * registered listeners as copies through prepareClusters. onDestroy sets the stop flags, joins the
 * threads, cancels the timers and unregisters the observers.
 */
package com.arcsoft.snsalbum.localengine;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.arcsoft.snsalbum.AlbumDataHelper;
import com.arcsoft.snsalbum.R;
import com.arcsoft.snsalbum.SNSAlbumApplication;
import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.creator.base.ImageInfo;
import com.arcsoft.snsalbum.creator.base.SceneCluster;
import com.arcsoft.snsalbum.creator.base.SceneClusters;
import com.arcsoft.snsalbum.data.FileCacheInfo;
import com.arcsoft.snsalbum.data.StyleInfo;
import com.arcsoft.snsalbum.data.TemplateInfo;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.engine.data.MusicInfo;
import com.arcsoft.snsalbum.engine.data.TemplateListResInfo;
import com.arcsoft.snsalbum.engine.data.ThemeInfo;
import com.arcsoft.snsalbum.engine.download.DownloadManager;
import com.arcsoft.snsalbum.engine.res.GetThemesListRes;
import com.arcsoft.snsalbum.utils.CommonUtils;
import com.arcsoft.snsalbum.utils.GalleryUtils;
import com.arcsoft.snsalbum.engine.utils.LogUtils;
import com.arcsoft.snsalbum.utils.NetworkUtils;
import com.arcsoft.snsalbum.utils.SDCardUtils;
import com.arcsoft.snsalbum.utils.XmlUtils;
import com.arcsoft.snsalbum.utils.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class InitFilesService extends Service implements SNSAlbumContext.OnMessageListener {

    private static final String LOG_TAG = InitFilesService.class.getSimpleName();
    /**
     * Each flag is set when its worker is started so that repeated start commands do not start a
     * second one; onDestroy clears them, and isInitFileRunning is also cleared when initialization
     * ends or the SD card is missing.
     */
    static boolean isInitFileRunning = false;
	static boolean isSyncThemeRunning = false;
	static boolean isCheckCacheRunning = false;
	static boolean isClusterRunning = false;
	static boolean isSyncDBRunning = false;
	private Thread initFileThread = null;
	private Thread checkCacheThread = null;
	private Thread syncThemeThread = null;
	private Thread syncMusicThread = null;
	private Thread syncCacheDBThread = null;
    /**
     * Remote templates and themes from the latest accepted themes reply; the rebuild thread
     * iterates both lists after the reply is handled.
     */
    private List<TemplateListResInfo> mSnsTemplateList;
    private List<ThemeInfo> mSnsThemesList;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, the period of both the theme and music timers.
     */
    public static final long DOWNLOAD_TEMPLATE_PERIOD = 24 * 60 * 60 * 1000;
	/**
	 * Zero delay makes the first theme and music timer ticks run as soon as they are scheduled.
	 */
	private static long DOWNLOAD_TEMPLATE_DELAY= 0;
    /**
     * The first cache-check tick waits 30 minutes (1,800,000 ms), then repeats every 2 days
     * (172,800,000 ms, which still fits in an int).
     */
    public static final int CACHE_SIZE_SCAN_DELAY = 30 * 60 * 1000;
    public static final long CACHE_SIZE_SCAN_PARIOD = 24 * 60 * 60 * 1000 * 2;
    private Timer mTimer = new Timer();
    private Object mCheckCacheObject = new Object();
    private boolean mCheckCacheAbort = false;
    private Timer mTemplateTimer = new Timer();
    private Object mDownLoadTemplateObject = new Object();
    /**
     * Static so that the static prepareClusters can reach the application's photo selection.
     */
    private static SNSAlbumApplication mApp;
    /**
     * What-codes handled by mThemeHandler: SYNC_ENDED starts the download thread and
     * DOWNLOAD_ENDED registers one unzipped template.
     */
    private static final int SYNC_ENDED = 257;
	boolean bSyncthemeStop;
	private Timer mMusicTimer = new Timer();
	private Object mGetMusicListObject = new Object();
	boolean bGetMusicStop;
	/**
	 * Ids returned by the last request; onMessage handles a reply only when its "id" extra equals
	 * the stored id, then resets it to 0 so a repeated reply is ignored.
	 */
	int mMusicLisRequestId;
	int mThemesListRequestId;
	static boolean isSyncMusicRunning = false;
    public static List<MusicInfo> mMusicList;
	/**
	 * Remote templates whose folders are missing locally; the rebuild thread fills it and
	 * DownloadTemplateThread drains it.
	 */
	Queue<TemplateListResInfo> mQueue = new LinkedList<TemplateListResInfo>();
    Object mSyncThemeLock = new Object();
    public static final String INIT_FILES_FINISH = "com.arcsoft.snsalbum.intent.INIT_FILES_FINISH";
    public static final String UPDATE_THEMES_FINISH = "com.arcsoft.snsalbum.intent.UPDATE_THEMES_FINISH";
    public static final String UPDATE_MUSIC_FINISH = "com.arcsoft.snsalbum.intent.UPDATE_MUSIC_FINISH";
	private static final int DOWNLOAD_ENDED = 258;
    /**
     * arg1 values that tell mThemeHandler whether this download brought the success count up to
     * the queued total.
     */
    private static final int FINISH_DOWNLOAD = 513;
    private static final int NOT_FINISH_DOWNLOAD = 514;
	/**
	 * mCurDownloadCount rises on each successful download; when it equals mAllDownLoadFileCount,
	 * that download is marked FINISH_DOWNLOAD. For example, with 3 queued templates the third
	 * success is the final one.
	 */
	private int mCurDownloadCount = 0;
	private int mAllDownLoadFileCount = 0;
	DownloadManager mDownload;
	SNSAlbumContext mSNSAlbumContext;
	private String mVersion;
	Object mSyncMusicLock = new Object();
	/**
	 * Static so that prepareClusters can read the shared bucket ids without a service instance.
	 */
	private static ContentResolver mContentResolver;
	private ConcurrentHashMap<String, FileCacheInfo> mFileCacheInfos = null;

	/**
	 * Cluster limits: a cluster larger than 50 items is split, and split points are searched at
	 * least 5 items from either end.
	 */
	private static final int MIN_CLUSTER_SIZE = 5;
	private static final int MAX_CLUSTER_SIZE = 50;
	/**
	 * 2 hours (7,200,000 ms) is the gap beyond which a location change can split scenes; 4 hours
	 * (14,400,000 ms) splits scenes whatever the location.
	 */
	private static final long CLUSTER_WITHINTIME_IN_MS = 2 * 60 * 60 * 1000;
	private static final long CLUSTER_SPLIT_TIME_IN_MS = 4 * 60 * 60 * 1000;
	/**
	 * Compared with the result of GalleryUtils.GetDistance in isSameScene.
	 */
	private static final long GEO_DISTANCE = 10;

	private static final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	/**
	 * False while a clustering pass runs; registerListener uses it to decide between delivering
	 * now and waiting for the pass's end.
	 */
	private static volatile boolean mCompleted = false;
	/**
	 * Set by the content observer; a pass that ends with it set discards its result and starts
	 * over.
	 */
	private static volatile boolean mContentChanged = false;
	/**
	 * Listeners keyed by caller object; registering with an existing key replaces the earlier
	 * listener.
	 */
	private static Map<Object, ClusteringListener> mClusteringListeners = new HashMap<Object, ClusteringListener>();
	// listeners registered during a pass, which its end serves even when the result is unchanged
	private static Map<Object, ClusteringListener> mWaitingListeners = new HashMap<Object, ClusteringListener>();
	private static WorkerThread mEventWorker;
	/**
	 * mEventLock guards bSyncEventStop. mEvenObject guards the listener maps and cluster
	 * publication, and it is also the monitor the clustering worker waits on.
	 */
	private static final Object mEventLock = new Object();
	private static final Object mEvenObject = new Object();
	/**
	 * The column order is relied on by index in clustering: 0 id, 1 path, 2 datetaken, 3
	 * date_modified, 4 date_added, 5 latitude, 6 longitude, 7 orientation.
	 */
	private static final String[] IMAGE_PROJECTION = new String[] { "_id",
			"_data", "datetaken", "date_modified", "date_added", "latitude",
			"longitude", "orientation" };
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String YYMMDD_FORMAT = "yyMMdd";
	private static final String MMDDYY_FORMAT = "MMddyy";
	/**
	 * Selects only rows whose mime_type equals the single argument, "image/jpeg".
	 */
	private static final String WHERE_CLAUSE = "(mime_type = ?)";
	private static final String[] ACCEPTABLE_IMAGE_TYPES = new String[] {
	"image/jpeg" };
	/**
	 * mOldClusters holds the last published result and its version; mNewClusters is built by the
	 * running pass.
	 */
	private static SceneClusters mOldClusters = new SceneClusters();
	private static SceneClusters mNewClusters = new SceneClusters();
	private volatile boolean mEventAbort = false;
	private boolean bSyncEventStop;
    /**
     * Every image change marks the content changed, but the worker is woken only while the app is
     * in the foreground; otherwise the change waits for registerListener.
     */
    private ContentObserver mContentObserver = new ContentObserver(null){
		@Override
		public void onChange(boolean selfChange) {
			mContentChanged = true;
			if(isForegroud())
				wakeUp();
		}      	
    };

    /**
     * When the media scanner finishes, both the clustering worker and the waiting theme-sync
     * thread are woken.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

        	if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {

        		wakeUp();
    			
    	    	downLoadTemplateWakeUp();
        	}
        }

    };
    
    /**
     * When Wi-Fi is connected, the theme sync is woken and the music request is retried if no
     * music list is held yet.
     */
    private BroadcastReceiver mConnectReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (intent == null) {

				return;
			}

			if (!intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				return;
			}

			ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo infoWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			
			if(infoWifi.isConnected()) {
				
				downLoadTemplateWakeUp();
				
				getMusicListWakeUp();
			}
		}

	};

    /**
     * Each loop checks the stop flag, runs one clustering pass from an empty mNewClusters,
     * publishes the result and then waits on mEvenObject until wakeUp or an interrupt.
     */
    public class WorkerThread extends Thread {
		@Override
		public void run() {
			while (true) {
				synchronized (mEventLock) {
					if (bSyncEventStop)
						return;
				}

				// Cleared before the pass, so that listeners registering now go into
				// mWaitingListeners and are served when it ends.
				mCompleted = false;
				mNewClusters.clearClusters();
				mContentChanged = false;
				clustering();
				// The partial result is not published; the loop restarts, and mNewClusters is
				// cleared at the top.
				if (mContentChanged) {
					mContentChanged = false;
					continue;
				}
				onClusteringComplete();
				mCompleted = true;

				synchronized (mEvenObject) {
					try {
						// An interrupt from onDestroy also ends the wait; the loop then sees
						// bSyncEventStop and returns.
						mEvenObject.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
    	// First-time file initialization runs only while Config reports it unfinished; a failed
    	// run leaves it unfinished, so a later start retries.
    	if(!isInitFileRunning && !Config.Instance().isInitFiles()) {
            InitFilesThread msgThread = new InitFilesThread();
            initFileThread = new Thread(msgThread);
            initFileThread.start();
            isInitFileRunning = true;
    	}
    	// Theme sync starts only after initialization succeeded. The first tick creates the
    	// thread, and later ticks notify it only if it is parked in its wait, so a tick that
    	// arrives while a request is in progress is lost.
    	if(!isSyncThemeRunning && Config.Instance().isInitFiles()) {
    		isSyncThemeRunning = true;
			mTemplateTimer.schedule(new TimerTask() {
				public void run() {
					if(syncThemeThread == null) {
						syncThemeThread = new Thread(new MessageThread());
						syncThemeThread.setPriority(5);
						bSyncthemeStop = false;
						syncThemeThread.start();
					}
					if(syncThemeThread.getState() == Thread.State.WAITING) {
						synchronized (mDownLoadTemplateObject) {
							mDownLoadTemplateObject.notifyAll();
						}
					}
					
				}
			}, DOWNLOAD_TEMPLATE_DELAY, DOWNLOAD_TEMPLATE_PERIOD);
    	}
    	// The music timer is scheduled only if Wi-Fi is connected at this start; otherwise a later
    	// start command must schedule it.
    	if(!isSyncMusicRunning && NetworkUtils.isWifiConnected(this)) {
    		
    		isSyncMusicRunning =true;
				mMusicTimer.schedule(new TimerTask() {
				public void run() {
					if(syncMusicThread == null) {
						syncMusicThread = new Thread(new MusicThread());
						syncMusicThread.setPriority(5);
						bGetMusicStop = false;
						syncMusicThread.start();
					}
					if(syncMusicThread.getState() == Thread.State.WAITING) {
						synchronized (mGetMusicListObject) {
							mGetMusicListObject.notifyAll();
						}
					}
					
				}
			}, DOWNLOAD_TEMPLATE_DELAY, DOWNLOAD_TEMPLATE_PERIOD);
    	}
    	
    		// The file-cache database sync runs as a single long-lived thread that sleeps between
    		// checks.
    		if(!isSyncDBRunning) {
            	isSyncDBRunning = true;
            	SyncFileCacheDBThread  syncDBThread = new SyncFileCacheDBThread();
            	syncCacheDBThread = new Thread(syncDBThread);
            	syncCacheDBThread.setPriority(5);
            	syncCacheDBThread.start();
            	
        		}
    	// The cache-check thread runs at priority 1, below the other workers' priority of 5.
    	if(!isCheckCacheRunning) {
    		isCheckCacheRunning = true;
    		mTimer.schedule( new TimerTask() {
  			public void run() {
  				if(checkCacheThread == null) {
  					checkCacheThread = new Thread(new CheckCacheThread());
  					checkCacheThread.setPriority(1);
  					checkCacheThread.start();
  				}
  				if(checkCacheThread.getState() == Thread.State.WAITING) {
    				synchronized (mCheckCacheObject) {
  					mCheckCacheObject.notifyAll();
    				}
        		}
  			}
    		}, CACHE_SIZE_SCAN_DELAY, CACHE_SIZE_SCAN_PARIOD);
    	}
    	// mEventWorker is static, so only one clustering worker is created per process while it is
    	// non-null.
    	if(!isClusterRunning) {
    		isClusterRunning = true;
        if (mEventWorker == null) {
			mEventWorker = new WorkerThread();
			bSyncEventStop = false;
			if (mEventWorker.getState() == Thread.State.NEW)
				mEventWorker.start();
		}
    	}
    	 getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mContentObserver);
   	
    	 IntentFilter intentFilter = new IntentFilter();
		 intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		 intentFilter.addDataScheme("file");
		 registerReceiver(mBroadcastReceiver, intentFilter);
		 
		 IntentFilter connReceiverIntentFilter = new IntentFilter();
		 connReceiverIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		 registerReceiver(mConnectReceiver, connReceiverIntentFilter);
		 
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }


    @Override
    public void onCreate()
    {
    	
        super.onCreate();
        mApp = (SNSAlbumApplication) getApplication();
        mSNSAlbumContext = mApp.getAlbumContext();
        mContentResolver = getContentResolver();
        // Registers this service with the album context, so that replies to its requests arrive in
        // onMessage.
        mSNSAlbumContext.registerReceiver(this, this);
        mDownload = new DownloadManager();
    }


    @Override
    public void onDestroy()
    {
    		mSNSAlbumContext.unregisterReceiver(this);
        if(initFileThread != null){
        	try{
        		initFileThread.join();
        		initFileThread = null;
        	}
        	catch(InterruptedException e)
        	{
        		e.printStackTrace();
        	}
        	isInitFileRunning = false;
        }
        // Stop flags are set under the same locks the workers check them with before each request;
        // the interrupt ends a worker's wait, so that the join sees it reach that check.
        synchronized(mSyncThemeLock) {
        	bSyncthemeStop = true;
        }
        if(syncThemeThread != null){
        	try{
        		syncThemeThread.interrupt();
        		syncThemeThread.join();
        		syncThemeThread = null;
        	}
        	catch(InterruptedException e)
        	{
        		e.printStackTrace();
        	}
        	isSyncThemeRunning = false;
        }
        synchronized(mSyncMusicLock) {
        	bGetMusicStop = true;
        }
        if(syncMusicThread != null){
        	try{
        		syncMusicThread.interrupt();
        		syncMusicThread.join();
        		syncMusicThread = null;
        		
        	}
            catch (Exception e){
            e.printStackTrace();
            }
        		isSyncMusicRunning = false;
        }
        // Interrupting the DB sync thread ends its sleep, and it returns.
        if(syncCacheDBThread != null){
        	try{
        		syncCacheDBThread.interrupt();
        		syncCacheDBThread.join();
        		syncCacheDBThread = null;
        	}
        	catch(InterruptedException e)
        	{
        		e.printStackTrace();
        	}
        	isSyncDBRunning = false;
        }
        // mCheckCacheAbort is set before the join of the cache-check thread.
        if(checkCacheThread != null){
        	try{
        		mCheckCacheAbort = true;
        		checkCacheThread.join();
        		checkCacheThread = null;
        	}
        	catch(InterruptedException e)
        	{
        		e.printStackTrace();
        	}
        	isCheckCacheRunning = false;
        }
        // the timers go with the service, so that the next one schedules its work again
        mTimer.cancel();
        mTemplateTimer.cancel();
        mMusicTimer.cancel();
        isCheckCacheRunning = false;
        synchronized (mEventLock) {
			bSyncEventStop = true;
		}
        getContentResolver().unregisterContentObserver(mContentObserver);
        unregisterReceiver(mBroadcastReceiver);
        unregisterReceiver(mConnectReceiver);
        isClusterRunning =false;
		if (mEventWorker != null) {
			// mEventAbort makes a running clustering pass return early after its query or after
			// reading the cursor; the interrupt ends the worker's wait.
			mEventAbort = true;
			mEventWorker.interrupt();
			try {
				mEventWorker.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mEventWorker = null;
		}
		mNewClusters.clearClusters();
		mOldClusters.clearClusters();
    }


    public class InitFilesThread implements Runnable
    {
        public void run()
        {
            Looper.prepare();

            boolean initFiles=Config.Instance().isInitFiles();
            if(SDCardUtils.isSDCardAvailable()){
                // An unfinished initialization first deletes earlier copies so that they are
                // copied again fresh.
                if(!initFiles){
                     clearInitFileDataCache();
                }
                initThemes();
    
            } else {
                Log.e("SDCardUtils", "SDCard Is Not Available");
                // Clearing the flag lets a later start command retry once the card is available.
                isInitFileRunning = false;
            }
        }
    }

    private void copyRawFiles()
    {
        Common.copyRawFile(this, Common.ENCATALOG_PATH, R.raw.encatalog);
        Common.copyRawFile(this, Common.MODULE_PATH, R.raw.module);
        Common.copyAssetsFile(getAssets(), Common.MATERIAL_PATH, "Material.tlb");
        Common.copyAssetsFile(getAssets(), Common.CONTENTSCREATETEMPLATE_PATH, "ContentsCreateTemplate.prj");
        Common.copyRawFile(this, Common.THEMES_PATH, R.raw.themes);

        Common.copyAssetsFiles(getAssets(), Common.FONT_CACHE_DIR, "fonts");

        Common.copyAssetsFile(getAssets(), Common.TEMPLATE_LOGO_CN_PATH, "PhotoBook/logo_cn.jpg");

        updateFileCacheSize();
    }
    /**
     * Adds the sizes of the copied files to the stored cache total; the files must already exist,
     * so it runs after the copies.
     */
    private void updateFileCacheSize()
    {
        long curCacheSize = Config.Instance().getCacheSize();
        curCacheSize += Common.getFileSize( new File(Common.ENCATALOG_PATH) );
        curCacheSize += Common.getFileSize( new File(Common.MODULE_PATH) );
        curCacheSize += Common.getFileSize( new File(Common.MATERIAL_PATH) );
        curCacheSize += Common.getFileSize( new File(Common.CONTENTSCREATETEMPLATE_PATH) );
        curCacheSize += Common.getFileSize( new File(Common.THEMES_PATH) );
        curCacheSize += Common.getFileSize( new File(Common.FONT_CACHE_DIR) );
        curCacheSize += Common.getFileSize( new File(Common.TEMPLATE_LOGO_CN_PATH) );
        Config.Instance().setCacheSize(curCacheSize);
    }

    /**
     * Removes the template folder and the copied files.
     */
    private void clearInitFileDataCache() {
        Common.deleteFile(new File(Common.TEMPLATE_DIR));
        Common.deleteFile(new File(Common.ENCATALOG_PATH));
        Common.deleteFile(new File(Common.MODULE_PATH));
        Common.deleteFile(new File(Common.MATERIAL_PATH));
        Common.deleteFile(new File(Common.CONTENTSCREATETEMPLATE_PATH));
        Common.deleteFile(new File(Common.THEMES_PATH));
        Common.deleteFile(new File(Common.TEMPLATE_LOGO_CN_PATH));
    }

    /**
     * Copies files, asks the main thread to load the local album, then seeds the database. The
     * result is saved as the init state, and INIT_FILES_FINISH is broadcast only on success.
     */
    private void initThemes()
    {
        copyRawFiles();
        // mHandler was created on the main thread, so initLocalAlbum runs there rather than on
        // this worker.
        mHandler.sendEmptyMessage(0);

        boolean ret = initThemesInternal();
        Config.Instance().setInitFiles(ret);
        if(ret){
            sendInitFileMessageBroast();
        }
        isInitFileRunning = false;
    }

    /**
     * Parses the bundled themes XML into theme and template lists and inserts both into the
     * database. Each template is then unpacked and its styles are stored. Any exception stops the
     * loop and returns false; the stream is closed in every case.
     */
    private boolean initThemesInternal()
    {
        boolean success = false;
        InputStream isThemes = getResources().openRawResource(R.raw.themes);

        if (isThemes != null) {
            try {
                ArrayList<ThemeInfo> themeInfos = new ArrayList<ThemeInfo>();
                ArrayList<TemplateInfo> templates = new ArrayList<TemplateInfo>();
                XmlUtils.parseThemes(isThemes, themeInfos, templates);

                AlbumDataHelper.insertThemesList(getContentResolver(), themeInfos);
                AlbumDataHelper.insertTemplates(getContentResolver(), templates);

                TemplateInfo template = null;
                int size = templates.size();
                for (int i = 0; i < size; i++) {
                    template = templates.get(i);
                    if (template != null) {
                        unpackTemplate(template);
                        initStyles(template);
                    }
                }
                success = true;

            } catch (Exception e) {
                LogUtils.e(LOG_TAG, e.getMessage());
            } finally {
                try {
                    isThemes.close();
                } catch (IOException e) {
                    LogUtils.e(LOG_TAG, e.getMessage());
                }
            }
        }

        return success;
    }

    /**
     * Returns true when the template's style file already exists or was copied from assets.
     * Returns false when the style path is empty, the card is low on memory, or the copy did not
     * produce the file.
     */
    private boolean unpackTemplate(TemplateInfo template)
    {
        boolean unpacked = false;

        if (template != null) {
            String stylePath = template.getStylePath();
            if (stylePath != null && stylePath.length() != 0) {
                File file = new File(stylePath);
                if (!file.exists()) {
                	if(SDCardUtils.isSDCardLowMemory())
                		return unpacked;
                    // Maps the destination to its asset folder. For example, TEMPLATE_DIR +
                    // "/a/style.xml" gives "a/style.xml", so the asset folder "a" is copied into
                    // TEMPLATE_DIR/a.
                    String srcFileName = stylePath.replace(Common.TEMPLATE_DIR + "/", "");
                    boolean ret = Common.copyAssetsFiles(getAssets(), new File(stylePath).getParent(), new File(srcFileName).getParent());
                    if(!ret || !file.exists())
                    	return unpacked;
    				String templatePath = new File(stylePath).getParent();
    				Common.checkFileCache(templatePath, true, false);
                }
                unpacked = true;
            }
        }
        return unpacked;
    }

    /**
     * Parses the template's style.xml for its guid and inserts the style rows; returns false if
     * the file is missing or parsing fails.
     */
    private boolean initStyles(TemplateInfo template)
    {
        boolean success = false;
        if (template != null) {
            String stylePath = template.getStylePath();
            if (stylePath != null && stylePath.length() != 0) {
                File file = new File(stylePath);
                if (file.exists()) {
                    try {
                        InputStream isStyle = new FileInputStream(file);
                        ArrayList<StyleInfo> styles = new ArrayList<StyleInfo>();
                        XmlUtils.parseStyle(isStyle, template.getGuid(), styles);
                        AlbumDataHelper.insertStyles(getContentResolver(), styles);
                        success = true;

                    } catch (Exception e) {
                        LogUtils.e(LOG_TAG, e.getMessage());
                    }
                }
            }
        }
        return success;
    }
    public void sendInitFileMessageBroast()
    {
        Intent intent = new Intent();
        intent.setAction(INIT_FILES_FINISH);
        sendBroadcast(intent);
    }
    
    /**
     * True only if some local template has the same guid and the folder PHOTOBOOK_DIR/<name from
     * url> exists. A null guid or empty list gives false, so every remote template is then queued.
     */
    private boolean isExistTemplateInLocal(String guid,String url,List<TemplateInfo> locallist) {
    	boolean ret = false;
    	
    	if(locallist == null || locallist.size() <= 0 || guid == null)
    		return ret;
    	
    	String filename = Common.PHOTOBOOK_DIR + "/"
				+ CommonUtils.getDirNameFromUrl(url);
		File file = new File(filename);
    	
		for (int i = 0; i < locallist.size(); i++) {
				if (guid.equals(locallist.get(i).getGuid())
					&& file.exists()) {
    			return true;
    		}
    	}
		return ret;
    }
    
    /**
     * Drains mQueue one item at a time and returns when it is empty. Each zip is downloaded to
     * PHOTOBOOK_DIR/<name>.zip and unzipped into PHOTOBOOK_DIR/<name>.
     */
    private class DownloadTemplateThread implements Runnable {
    	
		public void run() {
			Looper.prepare();
			
			while (true) {
				
				final TemplateListResInfo info = mQueue.poll();
				if (info == null) {					
					return;
				}
				final String filename = Common.PHOTOBOOK_DIR + "/"
    					+ CommonUtils.getDirNameFromUrl(info.getUrl()) 
    					+ ".zip";	
				String url = info.getUrl();
				if(url == null || url.equals(""))
					continue;
				// Spaces are encoded as %20 before the URL is handed to the download manager.
				url = url.replace(" ", "%20");//for url parse
			DownloadManager.OnDownloadListener l = new DownloadManager.OnDownloadListener() {

				public void onDownload(int result) {
					
					boolean isFinishDownLoad = false;							
					Message message = new Message();
					            
					message.obj = info;	
					
					// A result of 1 counts as success. Any other result still sends a message
					// whose what is 0, which mThemeHandler has no case for.
					if (result == 1) {
						mCurDownloadCount++;
						if(mCurDownloadCount == mAllDownLoadFileCount) {
							isFinishDownLoad = true;
						}
						if(isFinishDownLoad)
		    				message.arg1 = FINISH_DOWNLOAD;
		    			else
		    				message.arg1 = NOT_FINISH_DOWNLOAD;
						File file = new File(filename);
						if (file.exists()) {
							try {
								ZipUtils.unzipFolder(filename, Common.PHOTOBOOK_DIR + "/"
    									+ CommonUtils.getDirNameFromUrl(info.getUrl()));
								Common.checkFileCache(Common.PHOTOBOOK_DIR + "/" + CommonUtils.getDirNameFromUrl(info.getUrl()), true, false);
								file.delete();
								// DOWNLOAD_ENDED is set only after the unzip succeeded; a failed
								// unzip leaves what at 0, and the zip is deleted either way.
								message.what = DOWNLOAD_ENDED;	
							} catch (Exception e) {
								e.printStackTrace();
								file.delete();
							}
							
						}
					}
					// Goes through the main-thread handler so that template registration and
					// broadcasts run there.
					mThemeHandler.sendMessage(message);
				}
			};
					mDownload.downloadFile(filename, url, l);
				}
		}
	}

    @Override
	public void onMessage(Message msg) {
		switch (msg.what) {
		case 516:

			// 516 is the themes-list reply. arg1 == 1 marks success, and msg.obj carries the
			// GetThemesListRes.
			if(mThemesListRequestId == msg.getData().getInt("id", 1)) {
				mThemesListRequestId = 0;
				if(msg.arg1 == 1) {
				
				GetThemesListRes themesListRes = (GetThemesListRes)msg.obj;
				mSnsTemplateList = themesListRes.getTemplates();
				mSnsThemesList = themesListRes.getThemes();
				mVersion = themesListRes.getVersion();
				if( mVersion != null) {
					InputStream isThemes = null;
					try {
						isThemes = new FileInputStream(new File(Common.THEMES_PATH));
					
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}
					if(isThemes != null) {
					String curThemesVersion = XmlUtils.getThemesCurVersion(isThemes);
					// A rebuild starts only when initialization is done and the local themes file
					// reports a version different from the remote one. A missing local file or
					// version skips it.
					if(Config.Instance().isInitFiles() && curThemesVersion != null && !curThemesVersion.equals(mVersion))
					new Thread() {
					
						public void run() {
							Looper.prepare();
							// Resets the download queue and count, because this pass recomputes
							// both.
							mQueue.clear();
							mCurDownloadCount = 0;
							List<TemplateInfo> mlocalTemplateList =  new ArrayList<TemplateInfo>();
							AlbumDataHelper.deleteAllTemplateList(getContentResolver());
							AlbumDataHelper.deleteAllThemesList(getContentResolver());
						    
							// Reseeds the template and theme tables from the bundled themes after
							// they were emptied above, so that the local list read next reflects
							// the bundled set.
							initThemesInternal();
							
							Cursor localCursor = AlbumDataHelper.fetchAllTemplates(getContentResolver());
							if (localCursor != null) {
								try {
									localCursor.moveToFirst();
									do {
										TemplateInfo item = new TemplateInfo();
										item.setGuid(localCursor.getString(localCursor
												.getColumnIndexOrThrow("guid")));
										item.setName(localCursor
												.getString(localCursor
														.getColumnIndexOrThrow("name")));
										mlocalTemplateList.add(item);
									} while (localCursor.moveToNext());
								} catch (Exception e) {
								} finally {
									localCursor.close();
								}
								
							}
							XmlUtils.deleteLocalTemplateInfo();
							
							// Remote templates missing locally are queued for download. Present
							// ones are registered at once with doComplete(…, false), and a null
							// entry reaches doComplete, which ignores it.
							for (final TemplateListResInfo snsinfo : mSnsTemplateList) {
                                if (snsinfo != null) {
                                	if(!isExistTemplateInLocal(snsinfo.getTguid(),snsinfo.getUrl(),mlocalTemplateList)){
                                		
                                		mQueue.add(snsinfo);
                                		continue;
                                	}
                                	
                                }
                                doComplete(snsinfo,false);
							}

							// The total is fixed before SYNC_ENDED starts the downloads, so the
							// success count has a target to reach.
							mAllDownLoadFileCount = mQueue.size();
							ArrayList<ThemeInfo> themeslist = new ArrayList<ThemeInfo>();
							for(ThemeInfo themeInfo:mSnsThemesList)
							{
								themeslist.add(themeInfo);
							}
							AlbumDataHelper.insertThemesList(getContentResolver(), themeslist);
				    		Message message = new Message();								
				    		message.what = SYNC_ENDED;								
				    		mThemeHandler.sendMessage(message);
						}
				     }.start();
				}
				}
			  }
			}
			break;
		// 505 is the music-list reply. UPDATE_MUSIC_FINISH is broadcast before the database rows
		// are replaced, on a separate thread, with the non-null entries.
		case 505:
			if(mMusicLisRequestId  == msg.getData().getInt("id", 1))  {
				mMusicLisRequestId = 0;
				if(msg.arg1 == 1 && msg.obj != null) {
					sendMusicBroast();

					mMusicList = mSNSAlbumContext.getMusicList();

					if (mMusicList != null) {
						new Thread() {

							public void run() {

								AlbumDataHelper.deleteAllMusicList(getContentResolver());
								ArrayList<MusicInfo> mMusiclist = new ArrayList<MusicInfo>();
								for (final MusicInfo mMusicInfo : mMusicList) {
									if (mMusicInfo != null) {
										mMusiclist.add(mMusicInfo);
									}
								}
								AlbumDataHelper.insertMusicList(getContentResolver(), mMusiclist);
							}
						}.start();
					}
				}
				}
			break;

		default:
			break;
		}
	}

    
    /**
     * Notifies only a theme thread parked in its wait; a busy or missing thread is left alone.
     */
    private void downLoadTemplateWakeUp() {

    	if (syncThemeThread != null
				&& syncThemeThread.getState() == Thread.State.WAITING) {
    		synchronized(mDownLoadTemplateObject) {
			mDownLoadTemplateObject.notifyAll();
    		}
    	}
    }
    
    /**
     * Retries the music request only while no music list is held and the thread is waiting.
     */
    private void getMusicListWakeUp() {

    	if ((mMusicList == null || mMusicList.size() == 0) && syncMusicThread != null
				&& syncMusicThread.getState() == Thread.State.WAITING) {
    		synchronized(mGetMusicListObject) {
    			mGetMusicListObject.notifyAll();
    		}
    	}
    }
    
	/**
	 * Registers one remote template: inserts its row with style path
	 * PHOTOBOOK_DIR/<name>/style.xml, stores its styles if that file exists and adds its theme
	 * node. The isUpdateThemesNode flag is passed through to XmlUtils.addThemeNode.
	 */
	public void doComplete(TemplateListResInfo info, boolean isUpdateThemesNode) {

		if (info != null) {
    		TemplateInfo template = new TemplateInfo();
			template.setGuid(info.getTguid());
			template.setStylePath(Common.PHOTOBOOK_DIR + "/"
					+ CommonUtils.getDirNameFromUrl(info.getUrl()) + "/style.xml");
			template.setMusicId(info.getIntMusicid());
			template.setName(info.getName());
    		ArrayList<TemplateInfo> list = new ArrayList<TemplateInfo>(1);
    		list.add(template);
    		AlbumDataHelper.insertTemplates(getContentResolver(), list);
    		String stylePath = template.getStylePath();
	        File stylefile = new File(stylePath);
	        if (stylefile.exists()) {
	            try {
	                InputStream isStyle = new FileInputStream(stylefile);
	                ArrayList<StyleInfo> styles = new ArrayList<StyleInfo>();
	                XmlUtils.parseStyle(isStyle, template.getGuid(), styles);
	                AlbumDataHelper.insertStyles(getContentResolver(), styles);
	            } catch (Exception e) {
	                LogUtils.e(LOG_TAG, e.getMessage());
	            } 
	        }
	        XmlUtils.addThemeNode(template, CommonUtils.getDirNameFromUrl(info.getUrl()),isUpdateThemesNode);
		}
	}
    
    public void sendMessageBroast() {

        Intent intent = new Intent();
        intent.setAction(UPDATE_THEMES_FINISH);
        sendBroadcast(intent);
    }

    public void sendMusicBroast() {

        Intent intent = new Intent();
        intent.setAction(UPDATE_MUSIC_FINISH);
        sendBroadcast(intent);
    }
    
	/**
	 * Each loop checks the stop flag under mSyncThemeLock, sends one themes-list request and waits
	 * for a timer tick, scanner or Wi-Fi wake-up, or an interrupt. An interrupt is swallowed and
	 * the loop re-checks the flag.
	 */
	public class MessageThread implements Runnable {

		public void run() {

			while (true) {
				
				synchronized (mSyncThemeLock) {
					if (bSyncthemeStop) {
						return;
					}
				}
				
				if(mSNSAlbumContext != null) {
					mThemesListRequestId = mSNSAlbumContext.requestGetThemesList(null, CommonUtils.getVersionName(InitFilesService.this), 1);
				}	
				
	    		try {
	    			synchronized(mDownLoadTemplateObject) {
	    				mDownLoadTemplateObject.wait();
	    			}
	    		} catch (InterruptedException e1) {
	    		}
			}
		}
	}

	/**
	 * Same loop as MessageThread, but for the music list, using mSyncMusicLock and
	 * mGetMusicListObject.
	 */
	public class MusicThread implements Runnable {

		public void run() {

			while (true) {

				synchronized (mSyncMusicLock) {
					if (bGetMusicStop) {
						return;
					}
				}

				if(mSNSAlbumContext != null) {
					mMusicLisRequestId = mSNSAlbumContext.requestGetMusicList(0, 0, 0, 30, CommonUtils.getVersionName(InitFilesService.this),Config.Instance().getGMID());
				}	
				
	    		try {
	    			synchronized(mGetMusicListObject) {
	    				mGetMusicListObject.wait();
	    			}
	    		} catch (InterruptedException exception) {
	    			exception.printStackTrace();
	    		}
			}
		}
	}

    /**
     * Created with the looper of the thread that constructs the service, the main thread, so both
     * cases run there.
     */
    Handler mThemeHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
            case SYNC_ENDED:
            {
            	DownloadTemplateThread dt = new DownloadTemplateThread();
	            Thread thread = new Thread(dt);
	            thread.start();
            }
            	break;
            case DOWNLOAD_ENDED:
            	TemplateListResInfo info = (TemplateListResInfo) msg.obj;
            	doComplete(info,true);
            	// The stored themes version advances only on the download that reached the queued
            	// total and also unzipped; any failed download keeps the count below the total.
            	if ((msg.arg1 == FINISH_DOWNLOAD) && (mVersion != null) && !mVersion.isEmpty())
                {
            		XmlUtils.updateVersion(mVersion);
                }
                sendMessageBroast();
                
            	break;
            }
        }
    };

	/**
	 * Any message, whatever its what, triggers initLocalAlbum.
	 */
	Handler mHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {

            mApp.initLocalAlbum();
        }
    };

    public  class CheckCacheThread implements Runnable {
        public void run() {
        }
    }

	/**
	 * Orders rows newest first by datetaken, falling back to date_modified * 1000 when datetaken
	 * is null or 0; _id breaks ties. For example, datetaken 0 and date_modified 1,000 sort as
	 * 1,000,000.
	 */
	protected String sortOrder() {
		String dateExpr = " case ifnull(" + MediaStore.Images.Media.DATE_TAKEN
				+ ",0) when 0 then " + MediaStore.Images.Media.DATE_MODIFIED
				+ "*1000 else " + MediaStore.Images.Media.DATE_TAKEN + " end";
		return dateExpr + " DESC, " + MediaStore.Images.Media._ID + " ASC";
	}

	
	/**
	 * Reads the JPEG rows in sortOrder order, chains consecutive rows into scenes with
	 * isSameScene, splits clusters over 50 items, reverses each cluster's order and generates its
	 * captions. The result is left in mNewClusters.
	 */
	public void clustering() {

		Cursor cursor = null;
		cursor = MediaStore.Images.Media.query(getContentResolver(),
				IMAGE_URI, IMAGE_PROJECTION, WHERE_CLAUSE,
				ACCEPTABLE_IMAGE_TYPES, sortOrder());
		if (mEventAbort) {
			if (cursor != null)
				cursor.close();
			return;
		}
		ImageInfo item;
		SceneCluster curCluster = new SceneCluster();
		ImageInfo prevItem = null;
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					int i = 0;
					// group consecutive images into scenes
					while (i < cursor.getCount()) {
						cursor.moveToPosition(i);
						item = new ImageInfo();

						// dateInMs falls back from datetaken to date_modified to date_added,
						// taking the first value above 0.
						item.dateTaken = cursor.getLong(2);
						item.dateInMs = cursor.getLong(2);
						if (item.dateInMs <= 0)
							item.dateInMs = cursor.getLong(3);

						if (item.dateInMs <= 0)
							item.dateInMs = cursor.getLong(4);

						item.filename = cursor.getString(1);

						item.id = cursor.getInt(0);

						item.lat = cursor.getDouble(5);
						item.lng = cursor.getDouble(6);
						
						item.orientation = cursor.getInt(7);

						// Paths containing "/." are skipped; the next kept row is then compared
						// with the last item kept.
						if (!item.filename.contains("/.")) {

							if (curCluster.size() == 0) {
								// The first item of a cluster has no predecessor, so -1 marks its
								// gap. Later items store the previous date minus their own, which
								// the newest-first order keeps non-negative.
								item.dateInval = -1;
								curCluster.addItem(item);
							} else {
								prevItem = curCluster.getLastItem();
								if (prevItem != null)
									item.dateInval = prevItem.dateInMs - item.dateInMs;

								if (isSameScene(prevItem, item)) {
									curCluster.addItem(item);
								} else {
									mNewClusters.add(curCluster);
									curCluster = new SceneCluster();
									curCluster.addItem(item);
								}
							}
						}
						i++;
					}
					// The open cluster is flushed into mNewClusters after the last row, also when
					// it holds one photo or the last row is left out.
					if (curCluster.size() > 0)
						mNewClusters.add(curCluster);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		
		if (mEventAbort) {
			return;
		}
		
		int numClusters = mNewClusters.size();
		SceneCluster boundary = null;
		for (int i = 0; i < numClusters; i++) {
			boundary = mNewClusters.get(i);
			if (boundary != null) {
				boundary.setGrouped(false);
			}
		}

		int temp = 0;
		// The loop bound is read each time because splits insert clusters into the list.
		for (int i = 0; i < mNewClusters.size(); i++) {
			boundary = mNewClusters.get(i);
			if (boundary != null && !boundary.isGrouped()) {
				temp = boundary.size();
				if (temp <= MAX_CLUSTER_SIZE) {
					boundary.setGrouped(true);
				} else {
					long maxInterval = -1;
					int bestPos = -1;
					int splitIndex = MIN_CLUSTER_SIZE;
					while (temp > MAX_CLUSTER_SIZE) {

						splitIndex = MIN_CLUSTER_SIZE;
						// Candidate split points run from index 5 to size - 6; a 60-item cluster
						// searches indexes 5 to 54, and the largest gap to the preceding item
						// wins.
						int maxIndex = temp - splitIndex;

						while (splitIndex < maxIndex) {

							ImageInfo Workitem = boundary.getItem(splitIndex);
							if (Workitem != null
									&& Workitem.dateInval > maxInterval) {
								maxInterval = Workitem.dateInval;
								bestPos = splitIndex;
							}
							splitIndex++;
						}

						// A best gap of 0 means all candidates were taken at the same time, so the
						// cut falls at index 49.
						if (maxInterval == 0) {
							bestPos = MAX_CLUSTER_SIZE - 1;
						}

						if (bestPos != -1) {
							SceneCluster newBoundary = new SceneCluster();
							boundary.separateToOthercluster(boundary,
									newBoundary, bestPos);
							// The new part goes right after the current one, and i-- makes the
							// next iteration revisit index i, which is still ungrouped and is
							// split again if it still exceeds 50.
							mNewClusters.add(i+1, newBoundary);
							i--;
						}
						break;
					}

				}
			}
		}

		numClusters = mNewClusters.size();
		for (int i = 0; i < numClusters; i++) {
			boundary = mNewClusters.get(i);
			if (boundary != null && boundary.size() > 1) {
				boundary.sortReverse();
			}
		}
		for (int i = 0; i < numClusters; i++) {
			mNewClusters.get(i).generateCaption(this);
		}
	}

	/**
	 * Splits when the gap exceeds 4 hours, or when it exceeds 2 hours and both points have valid
	 * locations farther apart than GEO_DISTANCE. A 3-hour gap without location stays in one scene;
	 * a 5-hour gap always splits.
	 */
	private boolean isSameScene(ImageInfo prevItem, ImageInfo curItem) {

		boolean isSameScene = true;
		if ((Math.abs(curItem.dateInMs - prevItem.dateInMs) > CLUSTER_SPLIT_TIME_IN_MS)
				|| (Math.abs(curItem.dateInMs - prevItem.dateInMs) > CLUSTER_WITHINTIME_IN_MS
						&& GalleryUtils.isValidLocation(prevItem.lat, prevItem.lng)
						&& GalleryUtils
								.isValidLocation(curItem.lat, curItem.lng) && GalleryUtils
							.GetDistance(prevItem.lat, prevItem.lng, curItem.lat,
									curItem.lng) > GEO_DISTANCE)) {

			isSameScene = false;
		}

		return isSameScene;
	}
	
	/**
	 * Clears each non-null cluster, then empties the list; a null or empty list is left as it is.
	 */
	public static void clearClusters(ArrayList<SceneCluster> clusters) {

		if (clusters == null || clusters.isEmpty()) {
			return;
		}

		int size = clusters.size();
		SceneCluster cluster = null;
		for (int i = 0; i < size; i++) {
			cluster = clusters.get(i);
			if (cluster != null) {
				cluster.clearAll();
			}
		}
		
		clusters.clear();
		
	}
	
	/**
	 * Replaces clustersTo with clones of the non-null source clusters. A null or empty source
	 * returns before clearing, leaving clustersTo unchanged.
	 */
	private static void cloneClusters(ArrayList<SceneCluster> clustersTo,
			ArrayList<SceneCluster> clustersFrom) {

		if (clustersTo == null || clustersFrom == null
				|| clustersFrom.isEmpty()) {
			return;
		}

		if (!clustersTo.isEmpty()) {
			clearClusters(clustersTo);
		}

		for (SceneCluster fromCluster : clustersFrom) {
			if (fromCluster != null) {
				SceneCluster cluster = (SceneCluster) fromCluster.cloneObj();
				clustersTo.add(cluster);
			}
		}
	}
	
	/**
	 * Notifies only while the worker is blocked or waiting; a running pass is not woken again, and
	 * only a content change makes it rerun.
	 */
	public static void wakeUp() {
		if(mEventWorker != null && (mEventWorker.getState() == Thread.State.BLOCKED ||
				mEventWorker.getState() == Thread.State.WAITING)) {
			synchronized(mEvenObject) {
				mEvenObject.notifyAll();
			}
		}
	}

	/**
	 * Gives the listener a copy of the last published clusters with the same version, after
	 * syncing selection state with the application. A copy the listener does not keep is cleared.
	 */
	public static void prepareClusters(ClusteringListener listener) {

		if (listener != null) {
			SceneClusters clusters = new SceneClusters();
			cloneClusters(clusters.getClustersList(),mOldClusters.getClustersList());
			clusters.setVersionNumber(mOldClusters.getVersionNumber());
			
			if (mApp != null) {

				SceneCluster selectedPhotos = new SceneCluster();
				int selectedCount = 0;
				ArrayList<String> selectedBucketsId = new ArrayList<String>();
				for (SceneCluster cluster : clusters.getClustersList()) {
					if (cluster != null) {
						for (ImageInfo info : cluster.getItems()) {
							if (info != null && (mApp.isPhotoSelected(info))) {
								info.isSelected = true;
								selectedPhotos.addItem(info);
								continue;
							}
							info.isSelected = false;
						}

						// A cluster with any selected photo is marked selected.
						selectedCount = cluster.getSelectedSize();
						if (selectedCount > 0) {
							cluster.setSelected(true);
							// (size + 1) >> 1 is half rounded up, so the bucket is shared when 3
							// of 5 or 2 of 4 photos are selected.
							if (selectedCount >= ((cluster.size() + 1) >> 1)) {
								selectedBucketsId.add(cluster.getBucketId());
							}
							continue;
						}
						cluster.setSelected(false);
					}
				}
				mApp.clearSelectedPhotos();
				mApp.selectPhotos(selectedPhotos);
				mApp.addShareBucketsId(selectedBucketsId);
				selectedPhotos.clearAll();
				
				// With nothing selected, the first cluster whose bucket is not among the shared
				// ids in the database is chosen, falling back to the first cluster, and all its
				// photos are selected.
				if (mApp.selectedPhotosCount() <= 0) {
					
					if(mContentResolver != null) {
						ArrayList<String> sharedBucketsID = new ArrayList<String>();
						Cursor cursor = AlbumDataHelper
								.fetchSharedBucketsID(mContentResolver);
						if (cursor != null && cursor.getCount() > 0) {
							while (cursor.moveToNext()) {

								sharedBucketsID
										.add(cursor.getString(cursor
												.getColumnIndex("id")));
							}
						}
						if (cursor != null) {
							cursor.close();
						}
						SceneCluster selectCluster = null;
						Iterator<SceneCluster> iterator = clusters.getClustersList()
								.iterator();
						while (iterator.hasNext()) {

							SceneCluster cluster = iterator.next();
							if (cluster == null) {

								continue;
							}

							String bucketId = cluster.getBucketId();
							if (bucketId != null
									&& !sharedBucketsID.contains(bucketId)) {

								selectCluster = cluster;
								break;
							}
						}
						sharedBucketsID.clear();
						if (selectCluster == null) {

							selectCluster = clusters.get(0);
						}

						if (selectCluster != null) {

							selectCluster.setAllSelectedState(true);
							mApp.addShareBucketId(selectCluster.getBucketId());
							Iterator<ImageInfo> itr = selectCluster.getItems().iterator();
							ImageInfo info = null;
							while (itr.hasNext()) {

								info = itr.next();
								if (info != null) {

									mApp.selectPhoto(info);
								}
							}
						}
					}
				}
			}
			

			// The listener returns true to keep the copy; otherwise it is cleared here.
			if (clusters != null && !clusters.isEmpty()) {
				boolean consumed = listener.onClusteringComplete(clusters);
				if (!consumed) {
					clusters.clearClusters();
			}
		}
	}
	}
	
	/**
	 * Delivers at once from mOldClusters if no pass is running; otherwise the listener is also
	 * kept in mWaitingListeners for the end of the pass.
	 */
	public static void registerListener(Object key,ClusteringListener l) {
		synchronized(mEvenObject) {
			mClusteringListeners.put(key, l);
			if(!mCompleted) {
				mWaitingListeners.put(key, l);
			}
		}
		if(mCompleted) {
			prepareClusters(l);
		}
		
		// Changes seen while the app was in the background are processed once a listener
		// registers, or by the next service's first pass when the service has stopped.
		if(mContentChanged && mEventWorker != null) {
			if(mEventWorker.getState() == Thread.State.BLOCKED || mEventWorker.getState() == Thread.State.WAITING)
			wakeUp();
		}
	}
	
	/**
	 * Removes the key from both maps, so that neither a pending nor a later publication reaches
	 * it.
	 */
	public static void unregisterListener(Object key) {
		synchronized(mEvenObject) {
		mClusteringListeners.remove(key);
		mWaitingListeners.remove(key);
	}
	}
	
	public boolean onClusteringComplete() {
		boolean result = true;
		synchronized (mEvenObject) {
		// A result equal to the last published set is dropped, and only the listeners that
		// registered during the pass get the published set. Otherwise mOldClusters takes over the
		// new list, and the version number rises so delivered copies can be told apart.
		// mNewClusters is then reset for the next pass.
		if(mOldClusters.equals(mNewClusters)) {
				mNewClusters.clearClusters();
				for(ClusteringListener l : mWaitingListeners.values()) {
					prepareClusters(l);
				}
			} else {

				mOldClusters.clearClusters();
				mOldClusters.setClustersList(mNewClusters.getClustersList());
				mOldClusters.increaseVersionNumber();
				mNewClusters.resetClustersList();

				Collection<ClusteringListener> values = mClusteringListeners.values();

				// False only when a changed result found no registered listener; the worker loop
				// does not read the return value.
				if (values == null || values.isEmpty()) {
					result = false;
				} else {
					
					for(ClusteringListener l : values) {
						prepareClusters(l);
					}
				}
			}
			mWaitingListeners.clear();
			return result;
		}
	}
	
	/**
	 * Implementations return true to keep the delivered SceneClusters, and false to let
	 * prepareClusters clear it.
	 */
	public interface ClusteringListener {

		boolean onClusteringComplete(SceneClusters clusters);
	}

	/**
	 * True only when this package's process is listed with an importance other than foreground or
	 * visible; if it is not listed, the result is false.
	 */
	public boolean isBackground(Context context) {
		boolean background = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND 
						&& appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
					background = true;
				}
				break;
			}
		}
			return background;
		}
	
		/**
		 * True only for foreground importance; a process that is merely visible counts as not
		 * foreground, so the content observer does not wake the worker for it.
		 */
		public boolean isForegroud() {
		boolean foreground = false;
		ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
			  for(ActivityManager.RunningAppProcessInfo appProcess : appProcesses){
			         if(appProcess.processName.equals(this.getPackageName())) {
			          if(appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
			        	  foreground = true;
			          }
			          break;
			         }
			    }
		return foreground;
		}

    /**
     * These report the static flags, which stay set from start until onDestroy or the end of
     * initialization.
     */
    public static boolean isInitFileRunning() {
        return isInitFileRunning;
    }
    public static boolean isSyncThemeRunning() {
        return isSyncThemeRunning;
    }
    public static boolean isCheckCacheRunning() {
        return isCheckCacheRunning;
    }
    public static boolean isClusterServiceRunning() {
    		return isClusterRunning;
    }
    
    public static boolean isSyncMusicRunning() {
        return isSyncMusicRunning;
    }

    /**
     * Holds the list from the last accepted music reply, or null until one arrives.
     */
    public static List<MusicInfo> getMusicList() {
        return mMusicList;
    }

    /**
     * Checks the shared file-cache map, writes it to the database under Common.fileCacheMapLock
     * when any entry has a non-zero modify state, then sleeps. The first check runs at once.
     */
    public class  SyncFileCacheDBThread implements Runnable {
        public void run() {
        	
        	FileCacheInfo info = null;
            while (true) {
            				boolean bNeedSyncCache = false;
            	            mFileCacheInfos = Common.getFileCacheMap();
	    					
                		for(String filename : mFileCacheInfos.keySet()) {
                			
                			info = mFileCacheInfos.get(filename);
                			if(info != null && info.getIntModifyState() != 0) {
                				bNeedSyncCache = true;
                			}
                		}
                		if(bNeedSyncCache) {
                		synchronized(Common.fileCacheMapLock) {
                				AlbumDataHelper.updateFileCache(getContentResolver(), mFileCacheInfos);
                		}
	    					}
                		try {
	    					// Sleeps 1000 * 60 * 30 = 1,800,000 ms between checks; an interrupt
	    					// from onDestroy ends the thread.
	    					Thread.sleep(1000 * 60 * 30);//UNIT  milliseconds
	    					} catch (InterruptedException e) {
	    					return;
	    					}
                				}
                			}
    }
} // end of class InitFilesService
