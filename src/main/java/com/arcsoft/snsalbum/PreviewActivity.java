/*
 * Shows a full-screen landscape slideshow preview of one album, drawn by a SleekUIHost on a
 * SurfaceView. Album data comes from the album context cache or from a share-info request answered
 * in onMessage. play() then builds one TextureInfo per picture, and a sliding window (mBeginIndex
 * to mEndIndex) drives PageLoadHelper downloads whose bitmaps become textures on the
 * "sleekui-preview" thread. Auto-play is paced by AUTO_PLAY messages on mHandler, optionally after
 * downloading background music and a per-page voice file, while touches, the control bar and
 * accelerometer readings pause, resume or leave. Teardown needs its order: onDestroy cancels loads
 * before doQuit waits for the host to be destroyed and only then quits the handler thread.
 */
package com.arcsoft.snsalbum;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.arcsoft.sleekui.AlbumWidget;
import com.arcsoft.sleekui.OnSleekUIListener;
import com.arcsoft.sleekui.engine.SleekUIHost;
import com.arcsoft.sleekui.engine.SleekUIHost.OnSleekUIDestoryListener;
import com.arcsoft.snsalbum.PreviewAsyncPlayer.PreviewAsyncPlayerListener;
import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.common.ParseJSONFile;
import com.arcsoft.snsalbum.common.SoundListInfo;
import com.arcsoft.snsalbum.creator.bar.PlayControlBar;
import com.arcsoft.snsalbum.creator.bar.PlayControlBar.OnPlayControlListener;
import com.arcsoft.snsalbum.engine.PageLoader;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.engine.SNSAlbumContext.OnMessageListener;
import com.arcsoft.snsalbum.engine.data.AlbumShareInfo;
import com.arcsoft.snsalbum.engine.data.FindWhipsInfo;
import com.arcsoft.snsalbum.engine.data.InfluencerBody;
import com.arcsoft.snsalbum.engine.data.InfluencerInfo;
import com.arcsoft.snsalbum.engine.data.InfluencerTitle;
import com.arcsoft.snsalbum.engine.data.PicFileInfo;
import com.arcsoft.snsalbum.engine.download.DownloadManager;
import com.arcsoft.snsalbum.engine.download.DownloadManager.OnDownloadListener;
import com.arcsoft.snsalbum.engine.res.GetSNSAlbumInfo4SizeRes;
import com.arcsoft.snsalbum.utils.CommonUtils;
import com.arcsoft.snsalbum.utils.NetworkUtils;
import com.arcsoft.snsalbum.utils.TipUtils;
import com.arcsoft.snsalbum.widget.MultiPageRecord.OnTurnOffBkgMusicListener;
import com.arcsoft.snsalbum.widget.PageLoadHelper;
import com.arcsoft.snsalbum.widget.PageLoadHelper.OnLoadedListener;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import evmetia.sleekui.MTexture;
import evmetia.sleekui.MTextureMgr;
import evmetia.sleekui.MWidget;
import evmetia.utils.MBitmap;
import evmetia.utils.MBitmapFactory;
import evmetia.utils.MColorSpace;
import evmetia.utils.MRect;

/**
 * The activity is the listener for gestures, SleekUI callbacks, album-context messages,
 * control-bar buttons and the accelerometer. View changes made inside SleekUI callbacks are posted
 * to mHandler, which is created with the activity and so runs on the main thread. Widget and
 * texture work is posted to mSleekUIHandler instead. That split is why many methods copy
 * mAlbumWidget into a local and check mDestroy again inside the posted Runnable.
 */
public class PreviewActivity extends BaseActivity implements OnGestureListener, OnSleekUIListener,
        OnMessageListener, OnTurnOffBkgMusicListener, OnPlayControlListener,
        SensorEventListener {
    /**
     * Tag used by Log calls and as the wake lock tag.
     */
    private final static String LOG_TAG = "PreviewActivity";
   
    /**
     * Default page-turn time in milliseconds. It is the auto speed given to the widget when a
     * page's sound is short, and the retry delay for AUTO_PLAY. A page sound longer than this sets
     * the speed to (seconds + 3) * 1000; for example, a 5 s sound gives 8000 ms.
     */
    private static final int TURN_PAGE_DURATION = 3000;
    /**
     * Dialog ids passed to showDialog and removeDialog. onCreateDialog builds one ProgressDialog
     * for each, and onPause and onDestroy remove all five.
     */
    private static final int DLG_WAITING = 256;
    private static final int DLG_CONNECTING = 257;
    private static final int DLG_PREPARING = 258;
    private static final int DLG_DOWNLOAD_MUSIC = 259;
    private static final int DLG_DOWNLOAD_VOICE = 260;
    private static final int GET_SHARE_INFO = 0x0001;
    /**
     * Message codes for mDlgHideHandler, sent when the connecting or preparing dialog is cancelled
     * so that stopping playback happens outside the cancel callback.
     */
    private static final int STOP_MUSIC_CONNECT = 0x0002;
    private static final int STOP_VOICE_PREPARE = 0x0003;
    
    /**
     * Message codes handled by mHandler. Each one dispatches to auto-play, position polling,
     * music, voice or bar handling.
     */
    private static final int AUTO_PLAY = 100;
    private static final int GET_POS = 101;
    private static final int SHOW_RECORD = 102;
    private static final int PLAY_MUSIC = 103;
    private static final int PLAY_VOICE = 104;
    private static final int LAUNCH_VOICE = 105;
    private static final int HIDE_BAR = 111;
    
    /**
     * Minimum horizontal fling distance in pixels, compared in onFling.
     */
    private static final int FLING_MIN_DISTANCE = 150;
    /**
     * Limit on share-info requests. requestCount starts at 1, so an album with no fitting share
     * info is requested at most three times, with two retries 2 s apart, before the error tip and
     * finish.
     */
    private static final int MAX_REQUEST_NUM = 3;
    
    /** contains sleekUI obj*/
    private SleekUIHost mSleekuiHost = null;
    
    /**
     * Texture manager taken from the widget's context in onInit. It loads placeholder and page
     * textures, and getEmptyData unloads evicted ones through it.
     */
    private MTextureMgr mTextureMgr;
    /**
     * Receives every touch first. Its callbacks all return false, so it never consumes an event.
     */
    private GestureDetector mDetector = null;
    
    /**
     * Album to preview, read from the intent. Zero makes onCreate finish before building any UI.
     */
    private int mAlbumId = 0;
    /**
     * Id of the pending share-info request. Zero means none pending, and onMessage ignores results
     * whose id differs from it.
     */
    private int mRequestId = 0;
    private List<PicFileInfo> mPics = null;
    
    /**
     * Base URL prefixed to each picture name, and to the music name unless that base contains
     * "://".
     */
    private String mPreurl = null;
    /**
     * Set when onPause cancels a pending request, so that onResume issues it again.
     */
    private boolean mCancelRequest = false;
    
    /** The flag for showing whether SleekUI is initialized. */
    private boolean mInit = false;
    
    /**
     * Main widget, assigned at the end of onInit and cleared in onDestroy. Readers copy it into a
     * local first because another thread can null it in between.
     */
    private AlbumWidget mAlbumWidget = null;
    /**
     * Page index to TextureInfo for pages whose load was started or finished. The entries are the
     * same objects held in mTextureInfos. getEmptyData keeps the map at most mCacheNum entries by
     * evicting the farthest one.
     */
    private final HashMap<Integer, TextureInfo> mCache = new HashMap<Integer, TextureInfo>();
    /**
     * Size of the load window. Visible pages come first, and the rest is split evenly before and
     * after them.
     */
    private int mCacheNum = 10;
    
    /**
     * Page count given to the widget: the padded picture count, rounded down to an even number.
     */
    private int mPageNum = 0;
    
    /**
     * Load record for one picture. state is 0 when idle, 1 while a PageLoadHelper request is out,
     * 2 once a texture is loaded, and 3 when the load returned no bitmap. clearLoaderQueue resets
     * state 3 to 0 so the page is retried.
     */
    private class TextureInfo {
        String filename;
        String url;
        MTexture texture;
        int state;
    }
    /**
     * One entry per picture, in page order. The widget's page number is the list index minus one,
     * as loadPageDone shows with setTexture(position - 1).
     */
    private List<TextureInfo> mTextureInfos = null;
    /**
     * A value of -1 in either bound means no window has been set yet. onInitComplete and
     * onSleekUIResume then pick a starting window instead of refreshing.
     */
    private int mBeginIndex = -1; // visible begin index;
    private int mEndIndex = -1;   // visible end index (exclusive);
    
    private HandlerThread mHandlerThread = null;
    /**
     * Handler on mHandlerThread. It is passed to SleekUIHost and used for every widget call and
     * texture upload, including loadPageDone.
     */
    private Handler mSleekUIHandler = null;

    /**
     * Left and right halves of the cross-template loading image, returned by onGetTexture for odd
     * and even inner pages that have no texture yet.
     */
    private MTexture mDefaultTextureLeft;
    private MTexture mDefaultTextureRight;
    
    /**
     * Placeholder for pages without a texture in the single-page template. For the cross template,
     * mDefaultCoverTexture fills the first and last pages.
     */
    private MTexture mDefaultTexture;
    private MTexture mDefaultCoverTexture; // default cover texture when use cross
                                                // template.

    private PowerManager mPowerManager;
    /**
     * Screen-bright lock held during auto-play. startAutoPlay and playRecording make it
     * non-reference-counted, so a single release undoes any number of acquires.
     */
    private WakeLock mWakeLock;

    /**
     * Main-thread handler driving auto-play and audio steps. AUTO_PLAY hides the overlays and
     * starts the host's auto-play. While the widget is not ready yet, it reposts itself every
     * TURN_PAGE_DURATION ms.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
	       if (msg.what == AUTO_PLAY){
	           mVoiceZone.setVisibility(View.INVISIBLE);
	           mAlbumDescZone.setVisibility(View.INVISIBLE);
	           mInfluencerZone.setVisibility(View.INVISIBLE);
	            AlbumWidget widget = mAlbumWidget;
	            if (mDestroy) {
	                // A destroyed screen neither reposts nor starts the host.
	            } else if (widget == null) {
	               Message ms = mHandler.obtainMessage(AUTO_PLAY);
	               mHandler.sendMessageDelayed(ms, TURN_PAGE_DURATION);
	            } else {
	                 if (mSleekuiHost != null) {
	                     mSleekuiHost.startAutoPlay();
	                 }
	            }
	        } else if (msg.what == GET_POS){
	            // Polls the music player every 500 ms while one exists. Adding 500 before dividing
	            // by 1000 rounds milliseconds to the nearest second: 2499 gives 2 and 2500 gives
	            // 3.
	            synchronized (mMediaPlayerLock) {
	                if (mAsyncPlayer != null) {
	                    int duration = (mAsyncPlayer.getDuration() + 500) / 1000;
	                    int pos = (mAsyncPlayer.getCurrentPosition() + 500) / 1000;
	                    Message msg2 = mHandler.obtainMessage(GET_POS);
	                    mHandler.sendMessageDelayed(msg2, 500);
	                }   
	            }
	        } else if (msg.what == SHOW_RECORD) {
	           showRecordInfo();
	        } else if (msg.what == PLAY_MUSIC) {
	           playMusic();
	        } else if (msg.what == PLAY_VOICE) {
               playRecording();
            } else if (msg.what == HIDE_BAR) {
                hideBar();
            } else if (msg.what == LAUNCH_VOICE) {
                // Voice is downloaded only on Wi-Fi. Otherwise auto-play continues after 3 s
                // without it.
                if(NetworkUtils.isWifiConnected(PreviewActivity.this)) {
                    downLoadVoice(mSoundUrl);
		        } else {
		            msg = mHandler.obtainMessage(AUTO_PLAY);
		            mHandler.sendMessageDelayed(msg, 3000); //3s
		        }
	        }
        };
    };
    /**
     * Target of postEventFromNative. Its handleMessage is empty, so posted events have no effect.
     */
    private Handler mMainHandler = new Handler ()
    {
        @Override
        public void handleMessage(Message msg) {
        }
        
    };
    private int mNativeContext;
    private ImageView mInfluencerView;
    /**
     * Bitmap shown in the influencer image view, kept so onDestroy can recycle it.
     */
    private Bitmap mInfluencerIcon = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Startup order: force landscape, read intent extras, build views, start the SleekUI
        // thread and host, then either play cached album data or request it with a waiting dialog.
        // Finally set up the title bar, description zone and video surface.
        super.onCreate(savedInstanceState);
        
        Common.setLanguage(this);
        
        // The preview runs only in landscape. onConfigurationChanged and onSensorChanged leave the
        // activity when it turns portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        mPowerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, LOG_TAG);
        
        Intent intent = getIntent();
        // Intent extras: album id, cross-template and 3:2 layout flags, whether background music
        // is wanted, whether the album has audio, and optional video and video-info URLs that
        // override the album's own.
        mAlbumId = intent.getIntExtra("AlbumDetailsActivity.AlbumID", 0);
        mbCrosstemplate = intent.getBooleanExtra("AlbumDetailsActivity.ButterflyFlag", false);
        mbRatio32 = intent.getBooleanExtra("AlbumDetailsActivity.RATIO_32_Flag", true);
        mNeedMusic = intent.getBooleanExtra("AlbumDetailActivity.MuteButton", false);
        mIsHaveAudio = intent.getBooleanExtra("AlbumDetailActivity.Audio", false);
        
        mVideoUrl = intent.getStringExtra("AlbumDetailActivity.Video");
        mVideoInfoUrl = intent.getStringExtra("AlbumDetailActivity.VideoInfo");
        // Without an album id nothing else is created. onDestroy then returns early because
        // mSNSAlbumContext stays null.
        if (mAlbumId == 0) {
            finish();
        } else {
            setContentView(R.layout.album_preview);
            mVoiceZone = findViewById(R.id.voice_indication_zone);
            mVoiceIndication = (TextView) mVoiceZone.findViewById(R.id.voice_indication);
            // The voice, influencer and description zones start hidden and are shown per page by
            // the turn-page and control callbacks.
            mVoiceZone.setVisibility(View.INVISIBLE);
            
            mInfluencerZone = findViewById(R.id.influencer_zone);
            mEvachen = mInfluencerZone.findViewById(R.id.evachen);
            mKiller = mInfluencerZone.findViewById(R.id.killer);
            mRobert = mInfluencerZone.findViewById(R.id.robert);
            mInfluencerZone.setVisibility(View.INVISIBLE);
            
            mControlBar = (PlayControlBar) findViewById(R.id.play_control);
            mControlBar.setOnPlayControlListener(this);
            mControlBar.setVisibility(View.INVISIBLE);
            // The control bar starts hidden. The mute button appears only for albums with audio,
            // and it starts in the muted state when music was requested.
            mControlBar.hideFirstLast();
            if (mIsHaveAudio) {
                mControlBar.showMuteButton();
            }
            if (mNeedMusic) {
                mControlBar.setMuteStatus(true);
            }
            View backButton = findViewById(R.id.btn_back);
            backButton.setOnClickListener(new View.OnClickListener() {                    
                @Override
                public void onClick(View v) {
                    back();
                }
            });
            
            // The thread must be running before SleekUIHost is built, because the host receives
            // its handler and calls onInit and the texture callbacks through it.
            mHandlerThread = new HandlerThread("sleekui-preview");
            mHandlerThread.start();
            mSleekUIHandler = new Handler(mHandlerThread.getLooper());
            
            SurfaceView v = (SurfaceView) findViewById(R.id.albumspace);
            mSleekuiHost = new SleekUIHost(this, v, this, mSleekUIHandler, mbCrosstemplate, mbRatio32);

            mDetector = new GestureDetector(this);
            mSNSAlbumContext = getAlbumContext();
            // Registers for album-context messages. Share-info results arrive in onMessage and are
            // matched against mRequestId.
            mSNSAlbumContext.registerReceiver(PreviewActivity.this, PreviewActivity.this);

            mLoadHelper = new PageLoadHelper(mSNSAlbumContext);

            mDownloadManager = new DownloadManager();

            mDestroy = false;

            // Cached album lookup. A null result forces a share-info request and the waiting
            // dialog.
            mAlbumSimpleInfo = mSNSAlbumContext.getAlbum(mAlbumId);

            if (mAlbumSimpleInfo == null) {
                mRequestId = mSNSAlbumContext.requestShareInfo4Size(
                        "1,2,3,4", mAlbumId,
                        CommonUtils.getVersionName(PreviewActivity.this),
                        Config.Instance().getGMID());
                showDialog(DLG_WAITING);
            } else {
                getPageSize();
                List<PicFileInfo> pics = mAlbumSimpleInfo.getPicfiles();
                // Cached data is fetched again when it has no pictures, or when the album belongs
                // to influencer id 1, 2 or 3 but carries no influencer info for the last page.
                if ((pics == null || pics.size()==0) || 
                        (isInfluencerWhip(mAlbumSimpleInfo.getIntInfluencerid()) && 
                                mAlbumSimpleInfo.getInfluencerInfo() == null))
                {
                    mRequestId = mSNSAlbumContext.requestShareInfo4Size(
                            "1,2,3,4", mAlbumId,
                            CommonUtils.getVersionName(PreviewActivity.this),
                            Config.Instance().getGMID());
                    showDialog(DLG_WAITING);
                } else {
                    // The sound list and its JSON info give each page's voice URL and duration. A
                    // parse failure leaves mSoundListInfos unchanged and auto-play runs without
                    // voice timing.
                    mSoundList = mAlbumSimpleInfo.getSoundlist();
                    mSoundListInfoUrl = mAlbumSimpleInfo.getSoundlistinfo();
                    if (mSoundListInfoUrl != null && mSoundListInfoUrl.length() > 0) {
                        try{
                            mSoundListInfos = ParseJSONFile.getListSoundInfo(mSoundListInfoUrl);    
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Video URLs from the intent win; the album's values are used only when the
                    // extras are null or empty.
                    if (mVideoUrl == null || "".equals(mVideoUrl)) {
                        mVideoUrl = mAlbumSimpleInfo.getVideo();
                    }
                    if (mVideoInfoUrl == null || "".equals(mVideoInfoUrl)) {
                        mVideoInfoUrl = mAlbumSimpleInfo.getVideoinfo();
                    }
                    play(mAlbumSimpleInfo);
                }   
            }
            // Playback starts paused with the control bar on the first page. play() itself starts
            // auto-play once pictures are set.
            mControlBar.pause();
            mControlBar.toFirst(true);
            
            mTitleBar = findViewById(R.id.preview_title_bar);
            mTitleBar.setVisibility(View.INVISIBLE);
            mBtnBack = findViewById(R.id.btn_back);
            mBtnBack.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    back();
                }
            });
            mAlbumDescZone = (LinearLayout)findViewById(R.id.smart_create_desc);
            mAlbumTitle = (TextView) findViewById(R.id.album_info_title);
            mAlbumDesc = (TextView) findViewById(R.id.album_info_desc);
            mAlbumPhoto = (TextView) findViewById(R.id.album_info_photo);
            mAlbumDescZone.setVisibility(View.INVISIBLE);  
             
            mVideoLay = (LinearLayout)findViewById(R.id.videolayout);
            mVideoView = (SurfaceView)findViewById(R.id.videoplay1);
            mVideoView.setVisibility(View.INVISIBLE);
            mVideoHolder = mVideoView.getHolder();
            mVideoHolder.setFixedSize(176, 144);
            mVideoHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            mVideoHolder.addCallback(new SurceCallBack());
            // A cached video with no download running is played at once. Otherwise the download
            // runs now, and playback starts on completion only if the video view is visible.
            if (mVideoUrl != null && !"".equals(mVideoUrl)) {
                downLoadVideo(mVideoUrl);
            }
        } 
    }
    
    @Override
    public void onBackPressed() {
        // back() already calls finish(), and the default handling then runs as well.
        back();
        super.onBackPressed();
    }
    
    /**
     * Common exit path. It releases the wake lock, stops music and voice, stops the widget's
     * auto-play on the SleekUI thread and the local auto-play, then returns NEED_MUSIC so the
     * caller can keep the mute choice.
     */
    private void back() {
        final AlbumWidget widget = mAlbumWidget;
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        stopMediaPlayer();
        stopPlayRecording();
        // The widget is captured before posting because onDestroy may clear mAlbumWidget before
        // the Runnable runs.
        mSleekUIHandler.post(new Runnable() {
            public void run() {
                if (widget != null) {
                    widget.stopAutoPlay();
                }
            }});
        stopAutoPlay();
        Intent data = new Intent();
        data.putExtra("NEED_MUSIC", mNeedMusic);
        setResult(RESULT_OK, data);
        finish();
    }
    
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        boolean ret = true;
        // The detector's result is returned only when no widget exists. Once the widget is ready,
        // touches are forwarded to it and the method returns false.
        ret = mDetector.onTouchEvent(event);
        if (mAlbumWidget != null && !mDestroy) {
            final int x = (int) event.getX();
            final int y = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Coordinates are copied into finals because the event object is recycled
                    // after this call returns. The Runnable rechecks the widget and mDestroy since
                    // it runs later on the SleekUI thread.
                    mSleekUIHandler.post(new Runnable() {
                        public void run() {
                            AlbumWidget widget = mAlbumWidget;
                            if (widget != null && !mDestroy) {
                                widget.onTouchStart(x, y);
                            }
                        }
                    });
                    // Touching down pauses playback, so any touch stops auto-play, music and
                    // voice.
                    onPlayPause();
                    break;
                // Cancel, hover-move, pointer-up and up all end the touch for the widget, and each
                // of them brings back the title and control bars.
                case MotionEvent.ACTION_CANCEL: 
                case MotionEvent.ACTION_HOVER_MOVE: 
                case MotionEvent.ACTION_POINTER_UP: 
                case MotionEvent.ACTION_UP: 
                    mSleekUIHandler.post(new Runnable() {
                        public void run() {
                            AlbumWidget widget = mAlbumWidget;
                            if (widget != null && !mDestroy) {
                                widget.onTouchEnd(x, y);
                            }
                        }
                    });
                    showBar();
                    break;
                case MotionEvent.ACTION_MOVE: 
                    mSleekUIHandler.post(new Runnable() {
                        public void run() {
                            AlbumWidget widget = mAlbumWidget;
                            if (widget != null && !mDestroy) {
                                widget.onTouchMove(x, y);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
            ret = false;
        }
        
        return ret;
    }
    
    @Override
    protected void onPause() {
        // Pausing ends the preview: the sensor listener, dialogs and pending request are dropped,
        // playback stops, both players are released, and finish() is called.
        super.onPause();
        mPause = true;
        SensorManager sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorMgr.unregisterListener(this);
        removeDialog(DLG_WAITING);
        removeDialog(DLG_DOWNLOAD_MUSIC);
        removeDialog(DLG_PREPARING);
        removeDialog(DLG_CONNECTING);
        removeDialog(DLG_DOWNLOAD_VOICE);
        onPlayPause();
        // A pending request is cancelled and flagged, so a resume before finishing completes
        // issues it again.
        if (mRequestId != 0) {
            mSNSAlbumContext.cancelRequest(mRequestId);
            mRequestId = 0;
            mCancelRequest = true;
        }
        stopMediaPlayer();
        stopPlayRecording();
        // The players are dropped here because onResume always creates a fresh pair.
        if (mAsyncPlayer != null) {
            mAsyncPlayer = null;
        }
        if (mAsyncVoicePlayer != null) {
            mAsyncVoicePlayer = null;
        }
        finish();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        Common.setLanguage(this);
        
        // Each resume gets new music and voice players. Both use the same name, "Preview".
        mAsyncPlayer = new PreviewAsyncPlayer("Preview");
        mAsyncVoicePlayer = new PreviewAsyncPlayer("Preview");
        if (mPause && mCancelRequest) {
            mAlbumSimpleInfo = mSNSAlbumContext.getAlbum(mAlbumId);
            if (mAlbumSimpleInfo == null) {
                mRequestId = mSNSAlbumContext.requestShareInfo4Size(
                        "1,2,3,4", mAlbumId,
                        CommonUtils.getVersionName(PreviewActivity.this),
                        Config.Instance().getGMID());
                showDialog(DLG_WAITING);
            } else {
                getPageSize();
                List<PicFileInfo> pics = mAlbumSimpleInfo.getPicfiles();
                // On resume the cached album counts as complete only with exactly page count + 4
                // pictures. For example, a page count of 10 needs 14 pictures; any other size
                // triggers a new request.
                if ((pics == null || pics.size() != mAlbumSimpleInfo.getIntPageCount()+4) || 
                        (isInfluencerWhip(mAlbumSimpleInfo.getIntInfluencerid()) && 
                                mAlbumSimpleInfo.getInfluencerInfo() == null))
                {
                    mRequestId = mSNSAlbumContext.requestShareInfo4Size(
                            "1,2,3,4", mAlbumId,
                            CommonUtils.getVersionName(PreviewActivity.this),
                            Config.Instance().getGMID());
                    showDialog(DLG_WAITING);
                } else {
                    mSoundList = mAlbumSimpleInfo.getSoundlist();
                    mSoundListInfoUrl = mAlbumSimpleInfo.getSoundlistinfo();
                    if (mSoundListInfoUrl != null) {
                        try{
                            mSoundListInfos = ParseJSONFile.getListSoundInfo(mSoundListInfoUrl);
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (mVideoUrl == null || "".equals(mVideoUrl)) {
                        mVideoUrl = mAlbumSimpleInfo.getVideo();
                    }
                    if (mVideoInfoUrl == null || "".equals(mVideoInfoUrl)) {
                        mVideoInfoUrl = mAlbumSimpleInfo.getVideoinfo();
                    }
                    play(mAlbumSimpleInfo);
                }
            }
            mCancelRequest = false;
        }
        SensorManager sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
        // onSensorChanged relies on the accelerometer.
        Sensor defSensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorMgr.registerListener(this, defSensor, SensorManager.SENSOR_DELAY_NORMAL);
        // Cleared after the listener is registered. Until then, loadPageDone and startLoading
        // still treat the activity as paused.
        mPause = false;
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Analytics session bracketed by onStart and onStop.
        FlurryAgent.onStartSession(this, getFlurryAppKey());
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // The flags are set first so that Runnables already queued on either thread, and
        // loadPageDone, see mDestroy and do nothing.
        mNeedAutoPlay = false;
        mDestroy = true;
        
        mAlbumWidget = null;
        
        mHandler.removeMessages(AUTO_PLAY);
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        if (mSNSAlbumContext == null) {
            return;
        }
        // In-flight page loads are cancelled through the page loader. A successful cancel also
        // clears the file's downloading mark in Common, so a later load of the same file is not
        // blocked.
        PageLoader loader = mSNSAlbumContext.getPageLoader();
        Iterator<Integer> iter = mCache.keySet().iterator();
        while (iter.hasNext()) {
            int index = iter.next();
            TextureInfo info = mCache.get(index);
            if (info.state == 1) {
                if (loader.cancel(info.filename)) {
                    Common.removeDownloadingFileName(info.filename);
                    info.state = 0;
                }
            }
        }
        mCache.clear();

        // Cancels the remaining PageLoadHelper requests, including the influencer icon.
        mLoadHelper.cancelAll();
        
        if (mInfluencerIcon != null) {
            mInfluencerIcon.recycle();
            mInfluencerIcon = null;
        }
        
        // Quits the SleekUI thread only after the host has been destroyed.
        doQuit();

        removeDialog(DLG_WAITING);
        removeDialog(DLG_DOWNLOAD_MUSIC);
        removeDialog(DLG_PREPARING);
        removeDialog(DLG_CONNECTING);
        removeDialog(DLG_DOWNLOAD_VOICE);
        
        if (mSNSAlbumContext != null) {
            mSNSAlbumContext.unregisterReceiver(PreviewActivity.this);
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Turning to portrait leaves the preview, since layout and textures are built for
        // landscape only.
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            back();
        }
    }
    
    /**
     * Marks SleekUI as uninitialised. When a host exists, the handler thread is quit from mHandler
     * after the host reports its destruction, so the host's own teardown can still use that
     * looper. Without a host the thread is quit at once.
     */
    private void doQuit() {
        mInit = false;

        if (mSleekuiHost != null) {
            mSleekuiHost.onDestory(new OnSleekUIDestoryListener(){

                @Override
                public void onSleekUIDestory() {
                    mHandler.post(new Runnable() {
                        public void run() {
                            if (mHandlerThread != null) {
                                mHandlerThread.quit();
                            }
                        }});
                }});
        } else {
            if (mHandlerThread != null) {
                mHandlerThread.quit();
            }
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DLG_WAITING: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.waiting));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnCancelListener(new OnCancelListener(){

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the waiting dialog abandons the share-info request and closes
                        // the preview. mRequestId becomes -1 so a late reply no longer matches.
                        try {
                            removeDialog(DLG_WAITING);
                        } catch(Exception e) {
                            
                        }
                        mSNSAlbumContext.cancelRequest(mRequestId);
                        mRequestId = -1;
                        finish();
                    }});
                break;
            }
            case DLG_CONNECTING: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.connecting));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(true);
                progressDialog.setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the connecting dialog defers stopping music and auto-play to
                        // mDlgHideHandler.
                        Message msg = new Message();
                        msg.what = STOP_MUSIC_CONNECT;
                        mDlgHideHandler.sendMessage(msg);
                    }
                });
                break;
            }    
            case DLG_PREPARING: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.prepare_data));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(true);
                progressDialog.setOnCancelListener(new OnCancelListener(){

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try {
                            removeDialog(DLG_PREPARING);
                        } catch(Exception e) {
                            
                        }
                        Message msg = new Message();
                        msg.what = STOP_VOICE_PREPARE;
                        mDlgHideHandler.sendMessage(msg);
                    }});
                break;
            }
            case DLG_DOWNLOAD_MUSIC: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.connecting));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnCancelListener(new OnCancelListener(){

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try {
                            removeDialog(DLG_DOWNLOAD_MUSIC);
                        } catch(Exception e) {
                            
                        }
                        // The download is cancelled by URL, so mMusicUrl must still hold the URL
                        // that downLoadMusic started.
                        mDownloadManager.cancel(mMusicUrl);
                    }});
                break;
            }
            case DLG_DOWNLOAD_VOICE: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.prepare_data));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnCancelListener(new OnCancelListener(){
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try {
                            removeDialog(DLG_DOWNLOAD_VOICE);
                        } catch(Exception e) {
                            
                        }
                        // Cancels the voice download by mSoundUrl, the URL that downLoadVoice was
                        // given.
                        mDownloadManager.cancel(mSoundUrl);
                    }});
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
    /**
     * Runs the stop actions requested by dialog cancel listeners. A cancelled connection removes
     * its dialog and stops music and auto-play; a cancelled voice preparation stops only
     * auto-play.
     */
    Handler mDlgHideHandler = new Handler (){
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case STOP_MUSIC_CONNECT:
                removeDialog(DLG_CONNECTING);
                stopMediaPlayer();
                stopAutoPlay();
                break;
            case STOP_VOICE_PREPARE:
                stopAutoPlay();
                break;
            }
        }
    };

    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
            float velocityX, float velocityY) {
        // The fling distance is measured but no branch takes an action, and the method returns
        // false.
        if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE ) {
            if (e1.getX() - e2.getX() > 0) {
            }
        } else if (e1.getX() - e2.getX() < 0 ) {
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }

    /**
     * Runs when the host's main widget exists. It builds placeholder textures from drawables,
     * falling back to a blank square of the page size if decoding fails. Only then does it mark
     * SleekUI ready and publish mAlbumWidget, so nothing reads the placeholders before they exist.
     */
    @Override
    public void onInit(MWidget widget) {
        AlbumWidget sleekui = mSleekuiHost.getMainWidget();
        mTextureMgr =sleekui.getContext().getTextureManager();
        
        // The page size is the smaller of half the screen width and the screen height.
        int size = getPageSize();
        if (!mbCrosstemplate) {
            try {
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.loading);
                MBitmap bmps = null;
                if (bmp != null) {
                    bmps = MBitmapFactory.createMBitmapFromBitmap(bmp, false);
                    bmp.recycle();
                    bmp = null;
                } else {
                    bmps = MBitmapFactory.createMBitmapBlank(size, size,
                            MColorSpace.MPAF_RGB24_B8G8R8);
                    MRect mRect = new MRect(0, 0, size, size);
                    bmps.fillColor(0x00FFFFFF, mRect, null, 100);
                }
                // The texture is uploaded from the MBitmap, after which both bitmaps are recycled
                // here.
                mDefaultTexture = mTextureMgr.load2(bmps, false);
                bmps.recycle();
                bmps = null;
            } catch(OutOfMemoryError e) { 
                e.printStackTrace();
            }
        } else {
            try {
                Bitmap bmp = null;
                // The 3:2 layout uses its own loading art for inner pages and for the cover.
                if (mbRatio32) 
                    bmp = BitmapFactory.decodeResource(getResources(), R.drawable.cross_loading);
                else
                    bmp = BitmapFactory.decodeResource(getResources(), R.drawable.cross_loading_old);
                Bitmap bmpCover = null;
                if (mbRatio32) 
                    bmpCover = BitmapFactory.decodeResource(getResources(), R.drawable.loading32);
                else
                    bmpCover = BitmapFactory.decodeResource(getResources(), R.drawable.loading);
                MBitmap bmps = null;
                if (bmp != null) {
                    bmps = MBitmapFactory.createMBitmapFromBitmap(bmp, false);
                    bmp.recycle();
                    bmp = null;
                } else {
                    bmps = MBitmapFactory.createMBitmapBlank(size, size,
                            MColorSpace.MPAF_RGB24_B8G8R8);
                    MRect mRect = new MRect(0, 0, size, size);
                    bmps.fillColor(0x00FFFFFF, mRect, null, 100);
                }
                MBitmap bmpCovers = null;
                if (bmpCover != null) {
                    bmpCovers = MBitmapFactory.createMBitmapFromBitmap(bmpCover, false);
                    bmpCover.recycle();
                    bmpCover = null;
                } else {
                    bmpCovers = MBitmapFactory.createMBitmapBlank(size, size,
                            MColorSpace.MPAF_RGB24_B8G8R8);
                    MRect mRect = new MRect(0, 0, size, size);
                    bmpCovers.fillColor(0x00FFFFFF, mRect, null, 100);
                }
                
                // The loading image is split down the middle into the two halves of a spread. For
                // an 800-pixel-wide image, the left half covers 0 to 400 and the right half 400 to
                // 800.
                int w = bmps.getWidth();
                int h = bmps.getHeight();
                MRect retLeft = new MRect();
                retLeft.left = 0;
                retLeft.top = 0;
                retLeft.right = w / 2;
                retLeft.bottom = h;
                MBitmap bmpsLeft  = bmps.crop(retLeft);
                
                MRect retRight = new MRect();
                retRight.left = w / 2;
                retRight.top = 0;
                retRight.right = w;
                retRight.bottom = h;
                MBitmap bmpsRight = bmps.crop(retRight);
                
                mDefaultTextureLeft = mTextureMgr.load2(bmpsLeft, false);
                mDefaultTextureRight = mTextureMgr.load2(bmpsRight, false);
                mDefaultCoverTexture = mTextureMgr.load2(bmpCovers, false);
                bmps.recycle();
                bmpsLeft.recycle();
                bmpsRight.recycle();
                bmps = null;
                bmpsLeft = null;
                bmpsRight = null;
                bmpCovers.recycle();
                bmpCovers = null;
            } catch(OutOfMemoryError e) { 
                e.printStackTrace();
            }
        }
        // Set last, so a concurrent play() only pushes pages once both the textures and the widget
        // exist.
        mInit = true;
        mAlbumWidget = sleekui;
    }

    @Override
    public void onInitComplete(MWidget widget) {
        // Pictures that arrived before the widget was ready are pushed now. The widget gets the
        // page count and the load window starts at page 0, or at pages 1 to 3 for the cross
        // template, unless a window was already set.
        mInit = true;
        if (mTextureInfos != null) {
            mAlbumWidget.setTotalPage(mPageNum);
            if (mBeginIndex >= 0 && mEndIndex >= 0) {
                refreshVisiblePage();
            }else {
                if (!mbCrosstemplate) {
                    setVisiblePage(0, 1);
                } else {
                    setVisiblePage(1, 3);
                }
            }
        } 
        if (mbCrosstemplate) {
            mAlbumWidget.seekForCross();
        } 
        
        // Positions the video box over the right half of the screen from the widget height.
        // Example: height 600 with 3:2 gives width 450; on a 1280x720 screen, x = 640, so left =
        // 640 - 450 + 5 = 195, top = (720 - 600) / 2 + 5 = 65 and bottom = 150 + 65 + 2 = 217.
        if (mVideoUrl != null && !"".equals(mVideoUrl)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mAlbumWidget == null) {
                        return;
                    }
                    float h = mAlbumWidget.getUIHeight();
                    if (!(h < 0.000001)) {
                        float w = h;
                        if (mbRatio32)
                            w = h * 3f / 4f;
                        DisplayMetrics mm = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(mm); 
                        int x = mm.widthPixels / 2;
                        int y = mm.heightPixels;
                        int left = (int)((x*1.0 - w)) + 5;
                        int top = (int)((y*1.0 - h))/2 + 5;
                        int right = 9; 
                        int bottom = (int)((h*1f / 4f)) + top + 2;
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                        lp.setMargins(left, top, right, bottom);
                        mVideoLay.setLayoutParams(lp);
                        // The width/height ratio comes from the video-info JSON. A zero or failed
                        // ratio keeps the default margins, and MediaPlayer's onPrepared later
                        // computes them from the real video size.
                        mVideoRatio = 0;
                        try {
                            mVideoRatio = ParseJSONFile.getVideoInfo(mVideoInfoUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (mVideoRatio < 0.000001) {
                            return;
                        }
                        LinearLayout mLay = (LinearLayout)findViewById(R.id.videodisplay);
                        LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                        // Wide video is letterboxed. Ratio 16:9 (about 1.778) with w = 450 gives
                        // (1 - 0.5625) / 2 * 440 = 96 pixels of top and bottom margin.
                        if (mVideoRatio > 1) {
                            int xx = (int)(( (1-1/mVideoRatio)/2 )*(w - 10));
                            lpp.setMargins(0, xx, 0, xx);
                        } else if (mVideoRatio > 0.1) {
                            int vv;
                            if (!mbRatio32) {
                                vv = (int)(((1 - 0.75 * mVideoRatio)/2 )*(w - 12));
                            } else {
                                vv = (int)(((1 - mVideoRatio)/2 )*(w - 12));
                            }
                           
                            if (!mbRatio32) {
                                lpp.setMargins(vv, 0, vv, 12);
                            } else {
                                lpp.setMargins(vv, 0, vv, 0);
                            }
                        } 
                        
                        mLay.setLayoutParams(lpp);
                    }
                }
            });
        }
    }

    @Override
    public MTexture onGetTexture(int page) {
        MTexture texture = null;
        if (mTextureInfos != null) {
            if (page >=0 && page < mTextureInfos.size()) {
                texture = mTextureInfos.get(page).texture;
            }
        } 
        if (texture == null) {
            if (!mbCrosstemplate) {
                texture = mDefaultTexture;
            } else {
                if (page == 0 || page == mPageNum - 1) {
                    texture = mDefaultCoverTexture;
                } else {
                    if (page%2 == 1) {
                        texture = mDefaultTextureLeft;
                    } else {
                        texture = mDefaultTextureRight;
                    }
                }
            }
        }
        return texture;
    }

    @Override
    public boolean onUnloadTexture(MTexture arg0) {
        return true;
    }

    @Override
    public void onTurnPageBegin(int arg0, boolean arg1) {
        // As a turn starts, the overlays are hidden and the video is stopped, so nothing from the
        // previous spread stays on screen.
        mHandler.post(new Runnable(){
            @Override
            public void run() {
                mVoiceZone.setVisibility(View.INVISIBLE);
                mInfluencerZone.setVisibility(View.INVISIBLE);
                mAlbumDescZone.setVisibility(View.INVISIBLE);
                if (mp != null && mp.isPlaying()) {
                    mp.stop();
                }
                mVideoView.setVisibility(View.INVISIBLE);
            }
        });
    }
    
    public int translatePageNo(int page) {
        // Maps a widget page to the 1-based spread number used by the sound list, two pages per
        // spread: pages 0 and 1 give 1, 2 and 3 give 2, and 5 gives 3. Page -1 also gives 1,
        // because Java integer division truncates -1/2 to 0.
        int pageNo = 1;
        pageNo = (page/2 + 1);
        return pageNo;
    }
    
    @Override
    public void onTurnPageEnd(int arg0, boolean arg1) {
        // A negative page means the closed cover, so only picture 0 is needed. Otherwise the
        // window covers the two pictures of the new spread.
        if (arg0 < 0) {
            setVisiblePage(0, 1);
        } else {
            setVisiblePage(arg0, arg0+2);
        }
        
        final AlbumWidget widget = mAlbumWidget;
        if (mDestroy || widget == null) {
        } else {    
            int pageNo = widget.getPageNo();
            
            // The sound duration is in seconds. 5 s gives an auto speed of 8000 ms, while anything
            // up to 3 s keeps 3000 ms.
            mCurTurnPageDuration = ParseJSONFile.getCurPageSoundDuration(translatePageNo(pageNo),  mSoundList, mSoundListInfos); 
            if (mCurTurnPageDuration*1000 > TURN_PAGE_DURATION) {
                int speed = (mCurTurnPageDuration + 3) * 1000;
                mSleekuiHost.getMainWidget().setAutoSpeed(speed);
            } else {
                mSleekuiHost.getMainWidget().setAutoSpeed(TURN_PAGE_DURATION);
            }
            
            mCurPageRecUrl = ParseJSONFile.getCurPageSoundUrl(translatePageNo(pageNo),  mSoundList, mSoundListInfos);
            mHandler.post(new Runnable(){
                @Override
                public void run() {
                    AlbumWidget widget = mAlbumWidget;
                    if (mDestroy || widget == null) {
                    } else {
                        int pageNo = widget.getPageNo();
                        // Page -1 is the closed front cover: the description shows and only "next"
                        // is active. The last page is the back cover: audio stops, the influencer
                        // zone shows, and the screen may sleep again.
                        if (pageNo == -1) {
                            mInfluencerZone.setVisibility(View.INVISIBLE);
                            mControlBar.toFirst(true);
                            mControlBar.toLast(false);
                            showAlbumDescription();
                        } else if (pageNo == mPageNum - 1) {
                            stopMediaPlayer();
                            stopPlayRecording();
                            mInfluencerZone.setVisibility(View.VISIBLE);
                            mInfluencerZone.requestLayout();
                            mVoiceZone.setVisibility(View.INVISIBLE);
                            mAlbumDescZone.setVisibility(View.INVISIBLE);
                            
                            mControlBar.pause();
                            mControlBar.toFirst(false);
                            mControlBar.toLast(true);
                            // Counts as user activity so the screen does not dim the moment the
                            // wake lock is released.
                            mPowerManager.userActivity(SystemClock.uptimeMillis(), true);
                            if (mWakeLock.isHeld()) {
                                mWakeLock.release();
                            }
                            // The video on the last page starts here. If it is still downloading,
                            // it plays on completion only while the view is visible.
                            downLoadVideo(mVideoUrl);
                        } else {
                            mInfluencerZone.setVisibility(View.INVISIBLE);
                            mVoiceZone.setVisibility(View.INVISIBLE);
                            mAlbumDescZone.setVisibility(View.INVISIBLE);
                            // During auto-play the first and last buttons are left as they are.
                            if (!mAutoPlay) {
                                mControlBar.toFirst(false);
                                mControlBar.toLast(false);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onAlphaEnd(int flag) {
    }

    @Override
    public void onSleekUIResume() {
        // When the host resumes, the previous window is reloaded, or page 0 is loaded when there
        // was none.
        if (mBeginIndex >= 0 && mEndIndex >= 0) {
            refreshVisiblePage();
        }else {
            setVisiblePage(0, 1);
        }
    }
    
    @Override
    public void onBackCoverStop() {
        // The influencer zone appears once the back-cover animation stops.
        mHandler.post(new Runnable(){
            @Override
            public void run() {
                if (mInfluencerZone != null) {
                    mInfluencerZone.setVisibility(View.VISIBLE);
                    mInfluencerZone.requestLayout();
                }
            }
        });
    }

    @Override
    public void onMessage(Message msg) {
        // Handles share-info result code 112 only. arg1 == 1 means success, and the request id in
        // the data bundle must match mRequestId. A failure removes the waiting dialog, shows the
        // error for arg1 and finishes.
        switch(msg.what) {
            case 112: {
                int id = msg.getData().getInt("id",0);
                if (mRequestId == id) {
                    mRequestId = 0;
                    if (msg.arg1 == 1) {
                        mAlbumInfo = (GetSNSAlbumInfo4SizeRes)msg.obj;
                        int size = getPageSize();
                        // Picks the share info that fits the page size. Sound, music and video
                        // data are still taken from the full result, even when no fitting info
                        // exists.
                        AlbumShareInfo info = Common.getBefittingInfo(mAlbumInfo, size);
                        mSoundList = mAlbumInfo.getSoundlist();
                        mSoundListInfoUrl = mAlbumInfo.getSoundlistinfo();
                        if (mSoundListInfoUrl != null) {
                            try{
                                mSoundListInfos = ParseJSONFile.getListSoundInfo(mSoundListInfoUrl);
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                        mVideoUrl = mAlbumInfo.getVideo();
                        mVideoInfoUrl = mAlbumInfo.getVideoinfo();
                        if (info == null) {
                            if(requestCount < MAX_REQUEST_NUM) {
                                Message message = new Message();
                                message.arg1 = 1;
                                
                                // The retry runs 2000 ms later and increments requestCount before
                                // issuing a new request. Its new id replaces mRequestId, so only
                                // the latest reply is accepted.
                                Handler retryHandler = new Handler() {
                                    @Override
                                    public void handleMessage(Message message) {
                                        requestCount++;
                                        mRequestId = mSNSAlbumContext.requestShareInfo4Size(
                                                "1,2,3,4", mAlbumId,
                                                CommonUtils.getVersionName(PreviewActivity.this),
                                                Config.Instance().getGMID());
                                    }
                                };
                                retryHandler.sendMessageDelayed(message, 2000); 
                            } else {
                                TipUtils.showTipInfoLong(this, getString(R.string.err_get_share_info));
                                finish();
                            }
                        } else {
                            try {
                                removeDialog(DLG_WAITING);
                            } catch(Exception e) {
                                
                            }
                            play(mAlbumInfo);
                        }                            
                    } else {
                        try {
                            removeDialog(DLG_WAITING);
                        } catch(Exception e) {
                            
                        }
                        TipUtils.showError(this, msg.arg1);
                        finish();
                    }
                }
                break;
            }
        }
    }
    
    private int getPageSize() {
        // Half the screen width is compared with the full height, because a page fills half of a
        // landscape spread. On 1280x720, min(640, 720) = 640.
        Resources res = getResources(); 
        DisplayMetrics dm = res.getDisplayMetrics();
        int width = dm.widthPixels/2;
        int height = dm.heightPixels;
        int size = (width > height) ? height : width;
        return size;
    }
    private void play(FindWhipsInfo info) {
        // Prepares playback from cached album data: first-page sound duration and URL, then the
        // music URL, then the picture list on the SleekUI thread. The influencer views are filled
        // on this thread.
        mPreurl = info.getPreurl();
        mCurTurnPageDuration = ParseJSONFile.getCurPageSoundDuration(0,  mSoundList, mSoundListInfos); 
        mSoundUrl = ParseJSONFile.getCurPageSoundUrl(0,  mSoundList, mSoundListInfos);
        
        String music = info.getMusic();
        if (music != null && !"".equals(music)) {
            String pre = "";
            // Music is used as given when mPreurl contains "://". Otherwise mPreurl is put in
            // front of it.
            if (mPreurl.indexOf("://") != -1) {
                pre = "";
            } else {
                pre = mPreurl;
            }
            mMusicUrl = pre + music;
        } else {
            mMusicUrl = null;
        }
        int size = getPageSize();
        final List<PicFileInfo> pics = info.getPicfiles();
        // Picture setup runs on the SleekUI thread, the same thread that loads page textures and
        // calls loadPageDone.
        mSleekUIHandler.post(new Runnable() {
            public void run() {
                play(pics, mSoundUrl, mMusicUrl);
            }
        });
        prepareInfluencerInfo(info.getIntInfluencerid(), info.getInfluencerInfo());
    }
    private void play(GetSNSAlbumInfo4SizeRes info) {
        // Same preparation as the cached-album overload, but it uses the share info that fits the
        // page size. It does not fill the influencer views.
        int size = getPageSize();
        AlbumShareInfo shareInfo = Common.getBefittingInfo(info, size);
        final List<PicFileInfo> pics = shareInfo.getPicfiles();
        if (shareInfo != null) {
            mPreurl = shareInfo.getPreurl();
        }
        mCurTurnPageDuration = ParseJSONFile.getCurPageSoundDuration(0,  mSoundList, mSoundListInfos); 
        mSoundUrl = ParseJSONFile.getCurPageSoundUrl(0,  mSoundList, mSoundListInfos);

        String music = info.getMusic();
        if (music != null && !"".equals(music)) {
            String pre = "";
            if (mPreurl.indexOf("://") != -1) {
                pre = "";
            } else {
                pre = mPreurl;
            }
            mMusicUrl = pre + music;
        } else {
            mMusicUrl = null;
        }
        mSleekUIHandler.post(new Runnable() {
            public void run() {
                play(pics, mSoundUrl, mMusicUrl);
            }
        });
    }
    
    private boolean isInfluencerWhip(int influencerid) {
        // Ids 1, 2 and 3 select the three influencer layouts in prepareInfluencerInfo; any other
        // id has no influencer page.
        return influencerid == 1 || influencerid == 2 || influencerid == 3;
    }
    
    private void stopFadeMediaPlayer() {
        // Stops position polling and the connecting dialog before fading the music out.
        mHandler.removeMessages(GET_POS);
        removeDialog(DLG_CONNECTING);
        if (mAsyncPlayer != null) {
            mAsyncPlayer.stopFade();
        }
    }
    
    private void stopMediaPlayer() {
        if (mAsyncPlayer != null) {
            mAsyncPlayer.stop();
        }
    }
    
    private void startAutoPlay() {
        // Starts auto-play and holds the screen on. Music, when wanted and available, is
        // downloaded first on Wi-Fi, and its player's onPrepared continues the chain. Without
        // music, the first page's voice is downloaded on Wi-Fi. Every branch that downloads
        // neither posts AUTO_PLAY after 3000 ms.
        mAutoPlay = true;
        mWakeLock.setReferenceCounted(false);
        mWakeLock.acquire();
        Message msg;
        // The cross-template branches below schedule the same 3 s AUTO_PLAY whatever page the
        // widget is on.
        if (mNeedMusic) {
            if (mMusicUrl != null) {
                if (NetworkUtils.isWifiConnected(this)) {
                    downLoadMusic(mMusicUrl);
                } else {
                    msg = mHandler.obtainMessage(AUTO_PLAY);
                    mHandler.sendMessageDelayed(msg, 3000); //3s
                }
            } else {
                if (mSoundUrl != null) {
                    if (NetworkUtils.isWifiConnected(this)) {
                        downLoadVoice(mSoundUrl);
             		} else {
             		    msg = mHandler.obtainMessage(AUTO_PLAY);
             		    mHandler.sendMessageDelayed(msg, 3000); //3s
             		}
                } else if (!mbCrosstemplate) {
                    msg = mHandler.obtainMessage(AUTO_PLAY);
                    mHandler.sendMessageDelayed(msg, 3000); //3s
                } else {
                    if (mAlbumWidget == null || mAlbumWidget.getPageNo() == -1) {
                        msg = mHandler.obtainMessage(AUTO_PLAY);
                        mHandler.sendMessageDelayed(msg, 3000);
                    } else {
                        msg = mHandler.obtainMessage(AUTO_PLAY);
                        mHandler.sendMessageDelayed(msg, 3000); //3s
                    }
                }
            }
        } else {
            if (!mbCrosstemplate) {
                msg = mHandler.obtainMessage(AUTO_PLAY);
                mHandler.sendMessageDelayed(msg, 3000); //3s                
            } else {
                if (mAlbumWidget == null || mAlbumWidget.getPageNo() == -1) {
                    msg = mHandler.obtainMessage(AUTO_PLAY);
                    mHandler.sendMessageDelayed(msg, 3000); //3s
                } else {
                    msg = mHandler.obtainMessage(AUTO_PLAY);
                    mHandler.sendMessageDelayed(msg, 3000); //3s                
                }
            }
        }
    }
    
    private void stopAutoPlay() {
        // Cancels any queued AUTO_PLAY, pauses the control bar and frees the wake lock. The first
        // and last buttons are set for the current page, and both are enabled when the widget is
        // gone.
        mNeedAutoPlay = false;
        mAutoPlay = false;
        mHandler.removeMessages(AUTO_PLAY);
        mControlBar.pause();
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        AlbumWidget widget = mAlbumWidget;
        if (mDestroy || widget == null) {
            mVoiceZone.setVisibility(View.INVISIBLE);
            mAlbumDescZone.setVisibility(View.INVISIBLE);
            mControlBar.toFirst(true);
            mControlBar.toLast(true);
        } else {
            int pageNo = widget.getPageNo();
            if (pageNo == -1) {
                mControlBar.toFirst(true);
                mControlBar.toLast(false);
            } else if (pageNo == mPageNum - 1) {
                mVoiceZone.setVisibility(View.INVISIBLE);
                mAlbumDescZone.setVisibility(View.INVISIBLE);
                mControlBar.toFirst(false);
                mControlBar.toLast(true);
            } 
        }
    }
    
    private void showRecordInfo() {
    }
    
    private void  playRecording() {
        // Holds the screen while the voice plays. mIsExistRecord and mIsStartPlayVoice tell the
        // player listener's onPrepared that the voice, not music, was prepared.
        mWakeLock.setReferenceCounted(false);
        mWakeLock.acquire();
        
        mIsExistRecord = true;
        mIsStartPlayVoice = true;
        // Without a player, which happens after onPause, or without a downloaded file, nothing
        // plays and the chain through onPrepared stops.
        if (mAsyncVoicePlayer != null && mVoiceFilePath != null) {
            myAsyncPlayerListener listener = new myAsyncPlayerListener();
            mAsyncVoicePlayer.play(this, mVoiceFilePath, false, 0, listener);
        }
    }
    
    private void stopPlayRecording() {
        if (mAsyncVoicePlayer != null) {
            mAsyncVoicePlayer.stop();
        }
    }
    
    private void playMusic() {
        // The flag makes onPrepared lower the music volume and launch the voice once the music is
        // ready.
        mIsStartPlayMusic = true;
        if (mAsyncPlayer != null && mMusicFilePath != null) {
            myAsyncPlayerListener listener = new myAsyncPlayerListener();
            mAsyncPlayer.play(this, mMusicFilePath, true, 0, listener);
        }
    }
    
    private void downLoadMusic(final String url) {
        // Caches music under MUSIC_CACHE_DIR by the URL's last segment and plays an existing file
        // directly. After a failed download the partial file is deleted, and auto-play continues
        // through the voice when there is one, or after 3 s otherwise.
        String fileName = getFileName(url);
        mMusicFilePath = Common.MUSIC_CACHE_DIR + "/" + fileName;
        
        File file = new File(mMusicFilePath);
        if (!file.exists()) {
            showDialog(DLG_DOWNLOAD_MUSIC);
            mDownloadManager.downloadFile(mMusicFilePath, url, new OnDownloadListener() {
                @Override
                public void onDownload(int status) {
                    // Runs in the download callback. Playback is handed to mHandler with
                    // PLAY_MUSIC so it starts on the main thread.
                    removeDialog(DLG_DOWNLOAD_MUSIC);
                    if (status == 1) {
                        Common.checkFileCache(mMusicFilePath, true, false);
                        Message msg = mHandler.obtainMessage(PLAY_MUSIC);
                        mHandler.sendMessage(msg);
                    } else {
                        if (mSoundUrl != null) {
                            Message msg = mHandler.obtainMessage(LAUNCH_VOICE);
                            mHandler.sendMessage(msg);
                        } else {
                            Message msg = mHandler.obtainMessage(AUTO_PLAY);
                            mHandler.sendMessageDelayed(msg, 3000); //3s
                        }
                        deleteMediaFile(mMusicFilePath);
                    }
                }
            });
        } else {
            playMusic();
        }
    }
    
    private void downLoadVoice(String url) {
        // Same flow as downLoadMusic, for the page voice file. A failed download deletes the file
        // and continues auto-play after 3 s; a successful one plays through PLAY_VOICE.
        mVoiceFilePath = getVoiceFilePath(url);
        File file = new File(mVoiceFilePath);
        if (!file.exists()) {
            showDialog(DLG_DOWNLOAD_VOICE);
            mDownloadManager.downloadFile(mVoiceFilePath, url, new OnDownloadListener() {
                @Override
                public void onDownload(int status) {
                    removeDialog(DLG_DOWNLOAD_VOICE);
                    if (status == 1) {
                        Common.checkFileCache(mVoiceFilePath, true, true);
                        Message msg = mHandler.obtainMessage(PLAY_VOICE);
                        mHandler.sendMessage(msg);
                    } else {
                        if (mNeedAutoPlay) {
                            mNeedAutoPlay = false;
                        }
                        Message msg = mHandler.obtainMessage(AUTO_PLAY);
                        mHandler.sendMessageDelayed(msg, 3000); //3s
                        deleteMediaFile(mVoiceFilePath);
                    }
                }
            });
        } else {
            playRecording();
            Common.checkFileCache(mVoiceFilePath, false, true);
        }
    }
    
    private String getVoiceFilePath(String url) {
        // Keeps the last two URL segments under THUMB_CACHE_DIR, so a URL ending in
        // "/album7/rec1.amr" maps to THUMB_CACHE_DIR/album7/rec1.amr. Null or empty URLs give
        // null.
        String voiceFilePath = null;
        if (url != null && !url.isEmpty()) {
            String tmpStr[] = url.split(File.separator);
            voiceFilePath = Common.THUMB_CACHE_DIR + File.separator 
                            + tmpStr[tmpStr.length - 2] + File.separator
                            + tmpStr[tmpStr.length - 1];
        } 
        return voiceFilePath;
    }
    
    private String getFileName(String url) {
        // Text after the last separator, or null when the URL has none.
        int index = url.lastIndexOf(File.separator); 
        String fileName = null;
        if (index != -1) {
            fileName = url.substring(index+1);
        }
        return fileName;
    }
    
    private void deleteMediaFile(String fileName) {
        if (fileName != null && !fileName.isEmpty()) { 
            File file = new File(fileName);
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }
    
    private void refreshVisiblePage() {
        // The bounds are reset before reapplying them, because setVisiblePage only loads when the
        // window changed. This forces a clean restart of loading for the same pages.
        if (mInit) {
            int start = mBeginIndex;
            int end = mEndIndex;
            mBeginIndex = -1;
            mEndIndex = -1;  
            setVisiblePage(start, end);
        }
    }
    
    private void setVisiblePage(int start, int end) {
        // Clamps and orders the window, then restarts loading only when it changed. With 10
        // pictures, (9, 11) becomes (9, 10) and (-1, 1) becomes (0, 1). Nothing happens before
        // pictures exist or before SleekUI is ready.
        if (mTextureInfos != null) {
            if (mInit) {
                if (start < 0) {
                    start = 0;
                }
                if (start > mTextureInfos.size()) {
                    start = mTextureInfos.size() -1;
                }
                if (end < 0) {
                    end = 0;
                }
                if (end > mTextureInfos.size()) {
                    end = mTextureInfos.size();
                }
                if (start > end) {
                    int temp = end;
                    end = start;
                    start = temp;
                }
                if (start != mBeginIndex || end != mEndIndex) {
                    mBeginIndex = start;
                    mEndIndex = end;
                    startLoading();
                }
            }
        }
    }
    
    private void startLoading() {
        // Loads are not started while paused. loadPageDone also discards results that arrive then.
        if (!mPause) {
            clearLoaderQueue();
            continueLoading();
        }
    }
    
    private void clearLoaderQueue() {
        // Cancels every in-flight load. Pages whose cancel succeeded leave the cache so they can
        // be claimed again, and failed pages (state 3) are reset to 0 for a retry. Removals wait
        // until after the loop because removing inside it would break the key iterator.
        ArrayList<Integer> list = new ArrayList<Integer>(mCacheNum);
        Iterator<Integer> iter = mCache.keySet().iterator();
        while (iter.hasNext()) {
            int index = iter.next();            
            TextureInfo info = mCache.get(index);
            if (info.state == 1) {
                if (mLoadHelper.cancel(info.filename)) {
                    list.add(index);
                    info.state = 0;
                }
            } else if (info.state == 3) {
                info.state = 0;
            }
        }
        
        for (int i = 0; i < list.size(); i++) {
            mCache.remove(list.get(i));
        }
    }
    
    private void continueLoading() {
        // Loads the visible pages first, then alternates outward until the window is full. With
        // mCacheNum 10 and window 4 to 6, order = (10 - 2) / 2 = 4, so the pages after 4 and 5
        // come in the order 6, 3, 7, 2, 8, 1, 9, 0.
        int i = mBeginIndex;
        int end = mEndIndex;
        for (; i < end; i++) {
            loadOne(i);
        }
        int size = mTextureInfos.size();
        int order = (mCacheNum - (end - mBeginIndex))/2;
        for (int t = 1; t <= order; t++) {
            int position = end - 1 + t;
            int lastPosition = mBeginIndex - t;
            if (position < size) {
                loadOne(position);
            }
            if (lastPosition >= 0) {
                loadOne(lastPosition);
            }
        }
    }
    
    private void loadOne(int index) {        
        // Claims a cache slot for the page, evicting another if needed, and starts a load only
        // when the page is idle and no other page is loading the same file. The result is handed
        // to loadPageDone on the SleekUI thread.
        TextureInfo info = mCache.get(index);
        if (info == null) {
            info = getEmptyData(index);
            if (info == null) {
                return;
            }
            mCache.put(index, info);
        }       
        
        if (info.state == 0 && !isFileLoading(info.filename)) {

            final int finalIndex = index;
            mLoadHelper.getPage(info.filename, info.url, 0, false, new OnLoadedListener() {
                @Override
                public void onLoaded(int result, final Bitmap bitmap, boolean needMove) {
                    mSleekUIHandler.post(new Runnable() {
                        public void run() {
                            loadPageDone(finalIndex, bitmap);
                        }});
                }
            });
            // Marked loading only after the request is made. isFileLoading and eviction both
            // depend on this state.
            info.state = 1;
        }
    }
    
    /**
     * PageLoadHelper drops a request for a file that is already loading and never answers it, so
     * a page whose file another page is loading stays in state 0 until that load is done. The
     * padded copies of an album's first picture share its file.
     */
    private boolean isFileLoading(String filename) {
        for (TextureInfo info : mCache.values()) {
            if (info.state == 1 && filename != null && filename.equals(info.filename)) {
                return true;
            }
        }
        return false;
    }

    private TextureInfo getEmptyData(int wantedIndex) {
        // Below capacity, the page's record is returned directly. When full, the loaded or idle
        // page farthest outside the window is evicted and its texture unloaded. With window 4 to
        // 6, key 9 has distance 4 and key 1 distance 3, so page 9 goes. The method returns null
        // when only loading or visible pages remain, and the page is then skipped.
        if (mCache.size() < mCacheNum) {
            return mTextureInfos.get(wantedIndex);
        }
        
        int distance;
        int max = -1;
        int index = -1;
        // find a farthest loaded item.
        Iterator<Integer> iter = mCache.keySet().iterator();
        while (iter.hasNext()) {
            int key = iter.next();
            TextureInfo info = mCache.get(key);
            if (info.state != 1) {
                if (key >= mEndIndex) {
                    distance = key - mEndIndex + 1;
                } else if (key < mBeginIndex) {
                    distance = mBeginIndex - key;
                } else {
                    continue;
                }
                if (distance > max) {
                    max = distance;
                    index = key;
                }
            }
        } 
        
        if (index == -1) {
            return null;
        }
        TextureInfo info = mCache.remove(index);
        info.state = 0;
        if (info.texture != null) {
            mTextureMgr.unload(info.texture);
            info.texture = null;
        }
        return mTextureInfos.get(wantedIndex);
    }

    private void loadPageDone(int position, Bitmap bitmap) {
        // Runs on the SleekUI thread. Bitmaps for a destroyed screen, an evicted page or a paused
        // screen are recycled and dropped; a paused page returns to state 0 so it loads again
        // later.
        if (mDestroy) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            return;
        }
        TextureInfo info = mCache.get(position);
        if (info == null) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            return;
        }
        if (mPause) {
            info.state = 0;
            if (bitmap != null) {
                bitmap.recycle();
            }
            return;
        }
        TextureInfo texInfo = mTextureInfos.get(position);
        if (bitmap != null) {
            MBitmap mbitmap = MBitmapFactory.createMBitmapFromBitmap(bitmap, false);
            texInfo.texture = mTextureMgr.load2(mbitmap, false);
            bitmap.recycle();
            bitmap = null;
            mbitmap.recycle();
            mbitmap = null;            
            texInfo.state = 2;
            final AlbumWidget widget = mAlbumWidget;
            if (mDestroy || widget == null) {
            } else {
                // The widget counts pages from -1, so picture n is widget page n - 1.
                widget.setTexture(position - 1, texInfo.texture);
                // A 2-picture album is padded to [a, a, a, b], so pictures 1 and 2 share a URL.
                // The texture for picture 1 is reused for picture 2 instead of loading the same
                // file twice.
                if (mTextureInfos.size() == 4 && position == 1) {
                    if (mTextureInfos.get(position).url.equals(mTextureInfos.get(position + 1).url)){
                        mTextureInfos.get(position + 1).texture = texInfo.texture;
                        mTextureInfos.get(position + 1).state = 2;
                        widget.setTexture(position, texInfo.texture);
                    }
                }
            }
        } else {
            // A missing bitmap is recorded as failed, and clearLoaderQueue later resets it for a
            // retry.
            texInfo.state = 3;
        }
        // Every finished load refills the window, so loading continues until it is full or nothing
        // can be evicted.
        continueLoading();
    }
    
    /**
     * Listener for both players. onPrepared advances auto-play: prepared music is lowered to
     * volume 0.1 and the voice is launched when one exists, and prepared voice plays at full
     * volume before AUTO_PLAY. The cross template waits 3 s before AUTO_PLAY, the single template
     * posts it at once.
     */
    private class myAsyncPlayerListener implements PreviewAsyncPlayerListener {
        @Override
        public void onPrepared() {
            removeDialog(DLG_CONNECTING);
            removeDialog(DLG_PREPARING);
            Log.e(LOG_TAG, "I-onPrepared");
            // Only auto-play chains onward; a manual music toggle just plays.
            if (mAutoPlay) {
                if (mIsExistRecord == false) {
                    final AlbumWidget widget = mAlbumWidget;
                    if (widget != null) {
                        widget.getPageNo();
                    } 
                } else {
                    mIsExistRecord = false;
                }
                if (mIsStartPlayMusic) {
                    if (mSoundUrl != null && mAsyncPlayer != null){
                        mAsyncPlayer.setVolume(0.1f);
                    }
                    Message msg;
                    if (mSoundUrl != null) {
                        msg = mHandler.obtainMessage(LAUNCH_VOICE);
                        mHandler.sendMessage(msg);
                    } else {
                        if (!mbCrosstemplate) {
                            msg = mHandler.obtainMessage(AUTO_PLAY);
                            mHandler.sendMessage(msg);                
                        } else { 
                            msg = mHandler.obtainMessage(AUTO_PLAY);
                            mHandler.sendMessageDelayed(msg, 3000); //3s
                        }
                    }
                    mIsStartPlayMusic = false; 
                } else if (mIsStartPlayVoice){
                    if (mAsyncVoicePlayer != null) {
                        mAsyncVoicePlayer.setVolume(1.0f);
                    }
                    Message msg;
                    if (!mbCrosstemplate) {
                        msg = mHandler.obtainMessage(AUTO_PLAY);
                        mHandler.sendMessage(msg);                
                    } else { 
                        msg = mHandler.obtainMessage(AUTO_PLAY);
                        mHandler.sendMessageDelayed(msg, 3000); //3s
                    }
                    
                    mIsStartPlayVoice = false;
                    
                }
            }
        }

        @Override
        public void onError() {
            
        }
        @Override
        public void onCompletion() {
            // Restores the music volume lowered for the voice once the finished player reports
            // completion.
            Log.d(LOG_TAG, "onCompletion");
            if (mAsyncPlayer != null) {
                mAsyncPlayer.setVolume(1.0f);
            }
        }
    }
    
    private static void postEventFromNative(Object ref, int what, 
             int arg1, int arg2, Object obj) {
         PreviewActivity preview = (PreviewActivity) ((WeakReference) ref).get();
         if (preview == null) {
             return;
         }
         if (preview.mMainHandler != null) {
             Message m = preview.mMainHandler.obtainMessage(what, arg1, arg2, obj);
             preview.mMainHandler.sendMessage(m);
         }
    }
    
    private native void nativeDestroy();

    private final native void nativeSetup(Object weakThiz);

    FindWhipsInfo mAlbumSimpleInfo;
    GetSNSAlbumInfo4SizeRes mAlbumInfo;
    /**
     * Title-bar animation state. The *_ANIM states block repeated show or hide requests while a
     * slide runs.
     */
    private BarState barState = BarState.BAR_STATE_HIDING;
    public enum BarState {
        BAR_STATE_SHOWING,
        BAR_STATE_HIDING,
        BAR_STATE_SHOW_ANIM,
        BAR_STATE_HIDE_ANIM
    }
    private View  mTitleBar;
    private View mBtnBack;
    private PlayControlBar mControlBar;
    private LinearLayout mAlbumDescZone;
    
    /**
     * Volatile because the SleekUI thread reads these flags in posted Runnables and in
     * loadPageDone.
     */
    private volatile boolean mPause = false;
    private volatile boolean mDestroy = false;
    /**
     * Cleared whenever auto-play starts or stops, and on destroy.
     */
    private boolean mNeedAutoPlay = true;    
    private TextView mAlbumDesc;
    private TextView mAlbumTitle;
    private TextView mAlbumPhoto;
    private DownloadManager mDownloadManager;

    private PageLoadHelper mLoadHelper = null;
    private boolean isLandscape = false;
    private boolean mNeedMusic = false;
    private boolean mIsHaveAudio = false;
    private boolean mbCrosstemplate = true;
    private boolean mbRatio32 = true;
    private String mMusicUrl;
    private String mMusicFilePath;
    private String mVoiceFilePath;
    /**
     * Number of share-info requests made so far, starting at 1 for the first one.
     */
    private int requestCount = 1;
    private boolean mPlaySound = false;
    
    private SNSAlbumContext mSNSAlbumContext;
    
    /**
     * Guards mAsyncPlayer during GET_POS polling.
     */
    private Object mMediaPlayerLock = new Object();
    private PreviewAsyncPlayer mAsyncPlayer = null;
    private PreviewAsyncPlayer mAsyncVoicePlayer = null;
    
    private void hideBar() {
        // Hides the control bar and slides the title bar up by its own height over 350 ms. The
        // state becomes hidden only when the animation ends.
        if (barState == BarState.BAR_STATE_HIDING
                || barState == BarState.BAR_STATE_HIDE_ANIM) {
            return;
        }

        mControlBar.hide();

        mTitleBar.clearAnimation();

        Animation titleBarHideAnim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, -1f);
        titleBarHideAnim.setDuration(350);
        titleBarHideAnim.setAnimationListener(new AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                mTitleBar.setVisibility(View.INVISIBLE);
                barState = BarState.BAR_STATE_HIDING;
            }
        });
        
        mTitleBar.startAnimation(titleBarHideAnim);
        barState = BarState.BAR_STATE_HIDE_ANIM;
        
    }
    
    private void showBar() {
        // Shows the control bar and slides the title bar down over 350 ms. After the slide ends,
        // HIDE_BAR hides both again 5 s later.
        if (barState == BarState.BAR_STATE_SHOWING
                || barState == BarState.BAR_STATE_SHOW_ANIM) {
            return;
        }

        mControlBar.show(false, 0);

        mTitleBar.clearAnimation();
        mTitleBar.setVisibility(View.VISIBLE);
        Animation titleBarHideAnim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, -1,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        titleBarHideAnim.setDuration(350);
        titleBarHideAnim.setAnimationListener(new AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }
            public void onAnimationRepeat(Animation animation) {
            }
            public void onAnimationEnd(Animation animation) {
                barState = BarState.BAR_STATE_SHOWING;
                mHandler.sendEmptyMessageDelayed(HIDE_BAR, 5000);
            }
        });
        
        mTitleBar.startAnimation(titleBarHideAnim);
        barState = BarState.BAR_STATE_SHOW_ANIM;   
        
    }
    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {
    }
    @Override
    public void onSensorChanged(SensorEvent arg0) {
        // Gravity mostly along the y axis (|y| > 2|x| and |y| > 4.5 m/s²) counts as portrait and
        // leaves the preview. For example, x = 1 and y = 9 qualifies. isLandscape must first be
        // set by a reading that does not qualify, so a device already upright at start does not
        // leave at once.
        if (arg0.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float[] values = arg0.values;
            float x = values[0];
            float y = values[1];
            if ((Math.abs(y) > Math.abs(x * 2)) && Math.abs(y) > 4.5) {
                if (isLandscape) {
                    back();
                }
            } else {
                isLandscape = true;
            }
        }
    }
    private View mVoiceZone;
    private TextView mVoiceIndication;
    
    private View mEvachen;
    private View mKiller;
    private View mRobert;
    private View mInfluencerZone;
    
    private boolean mIsStartPlayMusic = false;
    private boolean mIsStartPlayVoice = false;
    
    private void prepareInfluencerInfo(int influencerid, InfluencerInfo influencerInfo) {
        // Shows the layout for influencer id 1, 2 or 3 and fills titles and bodies only when the
        // lists have the expected size. Id 1 expects 2 titles and 2 bodies, id 2 expects 4 titles
        // and 1 body, and id 3 expects 2 bodies. Bodies become tappable links to their href, and
        // the icon is loaded into mInfluencerView and linked as well.
        if (influencerInfo != null) {
            mKiller.setVisibility(View.INVISIBLE);
            mEvachen.setVisibility(View.INVISIBLE);
            mRobert.setVisibility(View.INVISIBLE);
            if (influencerid == 1) {
                mKiller.setVisibility(View.VISIBLE);
                if (influencerInfo.getTitles() != null && influencerInfo.getTitles().size() == 2) {
                    InfluencerTitle title = influencerInfo.getTitles().get(0);
                    if (title != null && title.getContent() != null && !"".equals(title.getContent())) {
                        TextView text1 = (TextView)mKiller.findViewById(R.id.title1); 
                        text1.setText(title.getContent());
                    }

                    title = influencerInfo.getTitles().get(1);
                    if (title != null && title.getContent() != null && !"".equals(title.getContent())) {
                        TextView text1 = (TextView)mKiller.findViewById(R.id.title2); 
                        text1.setText(title.getContent());
                    }
                }
                if (influencerInfo.getInfluencerIcon() != null) {
                    mInfluencerView = (ImageView)mKiller.findViewById(R.id.imageview);
                    String  fileName = new File(Common.getInfluencerPath(), "killer.jpg").getPath();
                    getInfluencerIcon(fileName, influencerInfo.getInfluencerIcon().getUrl());
                    openHyperlinks(influencerInfo.getInfluencerIcon().getHref());
                }
                if (influencerInfo.getBody() != null && influencerInfo.getBody().size() == 2) {
                    InfluencerBody body = influencerInfo.getBody().get(0);
                    if (body != null && body.getContent() != null && !"".equals(body.getContent())) {
                        TextView text1 = (TextView)mKiller.findViewById(R.id.body1); 
                        text1.setText(body.getContent());
                    }
                    body = influencerInfo.getBody().get(1);
                    if (body != null && body.getContent() != null && !"".equals(body.getContent())) {
                        String content = body.getContent();
                        final String href = body.getHref();
                        TextView text2 = (TextView)mKiller.findViewById(R.id.body2);
                        SpannableString ss = new SpannableString(content);
                        ClickableSpan clickSpan = new InfluencerClickSpan(href, false);
                        // The whole body text becomes one white link that opens href when tapped.
                        ss.setSpan(clickSpan, 0, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        text2.setMovementMethod(LinkMovementMethod.getInstance());
                        text2.setText(ss);
                    }
                }
            } else if (influencerid == 2) {
                mEvachen.setVisibility(View.VISIBLE);
                if (influencerInfo.getTitles() != null && influencerInfo.getTitles().size() == 4) {
                    InfluencerTitle title = influencerInfo.getTitles().get(0);
                    if (title != null && title.getContent() != null && !"".equals(title.getContent())) {
                        TextView text1 = (TextView)mEvachen.findViewById(R.id.title1); 
                        text1.setText(title.getContent());
                    }
                    title = influencerInfo.getTitles().get(1);
                    if (title != null && title.getContent() != null && !"".equals(title.getContent())) {
                        TextView text1 = (TextView)mEvachen.findViewById(R.id.title2); 
                        text1.setText(title.getContent());
                    }
                    title = influencerInfo.getTitles().get(2);
                    if (title != null && title.getContent() != null && !"".equals(title.getContent())
                            && title.getHref() != null && !"".equals(title.getHref())) {
                        String content = title.getContent() + title.getHref();
                        final String href = title.getHref();
                        SpannableString ss = new SpannableString(content);
                        ClickableSpan clickSpan = new InfluencerClickSpan(href, true);
                        // Only the part from offset 14 to the end of the joined title and href
                        // text is clickable and underlined.
                        ss.setSpan(clickSpan, 14, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        TextView title3 = (TextView)mEvachen.findViewById(R.id.title3);
                        title3.setText(ss);
                        title3.setMovementMethod(new LinkMovementMethod());
                    }
                    title = influencerInfo.getTitles().get(3);
                    if (title != null && title.getContent() != null && !"".equals(title.getContent())) {
                        TextView text1 = (TextView)mEvachen.findViewById(R.id.title4); 
                        text1.setText(title.getContent());
                    }
                }
                if (influencerInfo.getInfluencerIcon() != null) {
                    mInfluencerView = (ImageView)mEvachen.findViewById(R.id.imageview);
                    String  fileName = new File(Common.getInfluencerPath(), "evachen.jpg").getPath();
                    getInfluencerIcon(fileName, influencerInfo.getInfluencerIcon().getUrl());
                    openHyperlinks(influencerInfo.getInfluencerIcon().getHref());
                }
                
                if (influencerInfo.getBody() != null && influencerInfo.getBody().size() == 1) {
                    InfluencerBody body = influencerInfo.getBody().get(0);
                    if (body != null && body.getContent() != null && !"".equals(body.getContent())
                            && body.getHref() != null && !"".equals(body.getHref())) {
                        TextView text1 = (TextView)mEvachen.findViewById(R.id.body1);
                        String content = body.getContent();
                        final String href = body.getHref();
                        SpannableString ss = new SpannableString(content);
                        ClickableSpan clickSpan = new InfluencerClickSpan(href, false);
                        ss.setSpan(clickSpan, 0, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        text1.setMovementMethod(LinkMovementMethod.getInstance());
                        text1.setText(ss);
                    }
                }
            } else if (influencerid == 3) {
                mRobert.setVisibility(View.VISIBLE);
                if (influencerInfo.getTitles() != null) {
                    InfluencerTitle title = influencerInfo.getTitles().get(0);
                    if (title != null && title.getContent() != null && !"".equals(title.getContent())) {
                        TextView text1 = (TextView)mRobert.findViewById(R.id.title); 
                        text1.setText(title.getContent());
                    }
                }
                if (influencerInfo.getInfluencerIcon() != null) {
                    mInfluencerView = (ImageView)mRobert.findViewById(R.id.imageview);
                    String  fileName = new File(Common.getInfluencerPath(), "robert.jpg").getPath();
                    getInfluencerIcon(fileName, influencerInfo.getInfluencerIcon().getUrl());
                    openHyperlinks(influencerInfo.getInfluencerIcon().getHref());
                }
                if (influencerInfo.getBody() != null && influencerInfo.getBody().size() == 2) {
                    InfluencerBody body = influencerInfo.getBody().get(0);
                    if (body != null && body.getContent() != null && !"".equals(body.getContent())) {
                        TextView text1 = (TextView)mRobert.findViewById(R.id.body1);
                        String content = body.getContent();
                        final String href = body.getHref();
                        SpannableString ss = new SpannableString(content);
                        ClickableSpan clickSpan = new InfluencerClickSpan(href, false);
                        ss.setSpan(clickSpan, 0, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        text1.setMovementMethod(LinkMovementMethod.getInstance());
                        text1.setText(ss);
                    }
                    body = influencerInfo.getBody().get(1);
                    if (body != null && body.getContent() != null && !"".equals(body.getContent())) {
                        TextView text1 = (TextView)mRobert.findViewById(R.id.body2);
                        String content = body.getContent();
                        final String href = body.getHref();
                        SpannableString ss = new SpannableString(content);
                        ClickableSpan clickSpan = new InfluencerClickSpan(href, true);
                        ss.setSpan(clickSpan, 0, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        text1.setMovementMethod(new LinkMovementMethod());
                        text1.setText(ss);
                    }
                }
            }
        }
    }
    private void openHyperlinks(final String href) {
        // Tapping the icon opens href in a browsable VIEW intent. Nothing is set when no icon view
        // was chosen or href is empty.
        if (mInfluencerView != null && href != null && !"".equals(href)) {
            mInfluencerView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    Uri content_url = Uri.parse(href);
                    intent.setData(content_url);
                    startActivity(intent);
                }
            });
        }
    }
    
    private void getInfluencerIcon(String fileName, String url) {
        // Loads the icon through PageLoadHelper into the given cache file, then sets it on
        // mInfluencerView on the main thread. The bitmap is kept so onDestroy can recycle it.
        if (fileName != null && !fileName.equals("") && url != null && !url.equals("")) {
            OnLoadedListener listener = new OnLoadedListener() {
                @Override
                public void onLoaded(int result, final Bitmap bitmap, boolean needMove) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            if (bitmap != null) {
                                mInfluencerView.setImageBitmap(bitmap);
                                mInfluencerIcon = bitmap;
                            } else {
                                mInfluencerView.setImageBitmap(null);
                            }
                        }
                    });
                }
            };
            mLoadHelper.loadBitmap(fileName, url, listener);
        }
    }
    
    /**
     * Link span drawn in white, underlined only when requested. A tap opens uri with ACTION_VIEW.
     */
    public class InfluencerClickSpan extends ClickableSpan {
        
        String uri;
        boolean useUnderline;
        
        public InfluencerClickSpan(String uri, boolean useUnderline) {
            this.uri = uri;
            this.useUnderline = useUnderline;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.WHITE);
            ds.setUnderlineText(useUnderline);        
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            startActivity(intent); 
        }
    }
    
    private boolean mIsExistRecord = false;
    private boolean mIsExistRecordInCurPage = false;
    
    // Setting TextureInfo and page number according the info.
    private void play(final List<PicFileInfo> pics, String soundUrl, String musicUrl) {
        // Pads short lists to four pictures by inserting copies of the first at index 1: one
        // picture gives [a, a, a, a] and three give [a, a, b, c]. An odd count drops the last
        // page, so 5 pictures give 4 pages, although all 5 still get a TextureInfo.
        int size = pics.size();
        if (size < 4) {
            for (int i = 0; i<4-size;i++){
                pics.add(1, pics.get(0));
            }
        }
        mTextureInfos = null;
        if (mPreurl != null && pics != null) {
            mPics = pics;
            mPageNum = mPics.size();
            if (mPageNum % 2 != 0) {
                mPageNum--;
            }
            
            if (mPageNum <= 0) {
                finish();
            } else {
                mTextureInfos = new ArrayList<TextureInfo>(mPics.size());
                for (int i=0; i < mPics.size(); i++) {
                    TextureInfo info = new TextureInfo();
                    PicFileInfo pic = mPics.get(i);
                    info.filename = Common.getThumbnailFilename(mAlbumId, pic.getU());
                    info.url = mPreurl + pic.getU();
                    info.texture = null;
                    mTextureInfos.add(info);
                }
                Log.e("play info","ended");
                final AlbumWidget widget = mAlbumWidget;
                // If SleekUI is already up, the page count and window are pushed now. Otherwise
                // onInitComplete pushes them when it runs.
                if (mInit && !mDestroy && widget != null && mTextureInfos != null) {
                    mAlbumWidget.setTotalPage(mPageNum);
                    if (mBeginIndex >= 0 && mEndIndex >= 0) {
                        refreshVisiblePage();
                    } else {
                        if (!mbCrosstemplate) {
                            setVisiblePage(0, 1);
                        } else {
                            mAlbumWidget.setPageNo(0);
                            setVisiblePage(1, 3);
                        }
                    }
                }   
                // Auto-play starts as soon as the pictures are known, even before any texture has
                // loaded.
                startAutoPlay();
                mNeedAutoPlay = false;
            }
        } else {
            finish();
        }
    }
    @Override
    public boolean onPlayFirst() {
        final AlbumWidget widget = mAlbumWidget;
        if (mDestroy || widget == null) {
            return false;
        } else {
            showAlbumDescription();
            mSleekUIHandler.post(new Runnable() { 
                public void run() {
                          widget.setPageNo(-1);
                          setVisiblePage(0, 1);
                }
            });
            mControlBar.toFirst(true);
            mControlBar.toLast(false);
            return true;
        }
    }

    @Override
    public boolean onMuteSwitch(boolean bMuteStatus) {
        if (bMuteStatus) {
            if(NetworkUtils.isWifiConnected(this)) {
                mNeedMusic = true;
                if (mAlbumWidget != null && mAlbumWidget.getIsAuto()) {
                    if (mMusicUrl != null && !mMusicUrl.isEmpty()) {
                        downLoadMusic(mMusicUrl);
                    } else if (mMusicFilePath != null && !mMusicFilePath.isEmpty()){
                        playMusic();
                    }
                    
                }
            } else {
                Toast.makeText(PreviewActivity.this, R.string.no_wifi_network, Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            stopMediaPlayer();
            mNeedMusic = false;
        }
        
        return true;
    }

    @Override
    public boolean onPlayPlay() {
        final AlbumWidget widget = mAlbumWidget;
        if (mDestroy || widget == null) {
            return false;
        } else {
            mVideoView.setVisibility(View.INVISIBLE);
            stop();
            final int pageNo = widget.getPageNo();
            final int direction = widget.getTurnDirection();
            mControlBar.play();
            Log.e(LOG_TAG, "" + pageNo + " @@ " + direction);
            if (pageNo == -1) {
                if (direction == -1) {
                    startAutoPlay();
                    mNeedAutoPlay = false;
                 } else {
                     mSleekUIHandler.post(new Runnable() { 
                         public void run() {
                             widget.setPageNo(-1);
                             setVisiblePage(0, 1);
                         }
                     });
                     mControlBar.toFirst(true);
                     mControlBar.toLast(false);
                     showAlbumDescription();
                     startAutoPlay();
                     mNeedAutoPlay = false;
                }
            } else if (pageNo == mPageNum - 1) {
                if (direction == -2) {
                    startAutoPlay();
                    mNeedAutoPlay = false;
                }else {
                    mSleekUIHandler.post(new Runnable() { 
                        public void run() {
                            widget.setPageNo(-1);
                            setVisiblePage(0, 1);
                        }
                    });
                    mControlBar.toFirst(true);
                    mControlBar.toLast(false);
                    mInfluencerZone.setVisibility(View.INVISIBLE);
                    showAlbumDescription();
                    startAutoPlay();
                    mNeedAutoPlay = false;
                }
            } else {
                startAutoPlay();
                mNeedAutoPlay = false;
            }
            return true;
        }
    }

    @Override
    public boolean onPlayPause() {
        final AlbumWidget widget = mAlbumWidget;
        if (mDestroy || widget == null) {
            return false;
        } else {
            int pageNo = widget.getPageNo();
            if (pageNo == -1) { 
                showAlbumDescription();
                mControlBar.toFirst(true);
                mControlBar.toLast(false);
            } else if (pageNo == mPageNum - 1) {
                mAlbumDescZone.setVisibility(View.INVISIBLE);
                mVoiceZone.setVisibility(View.INVISIBLE);
                mControlBar.pause();
                mControlBar.toFirst(false);
                mControlBar.toLast(true);
            } else {
                mAlbumDescZone.setVisibility(View.INVISIBLE);
                mVoiceZone.setVisibility(View.INVISIBLE);  
                if (!mAutoPlay) {
                    mControlBar.toFirst(false);
                    mControlBar.toLast(false);
                }
            }
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            
            stopMediaPlayer();
            stopPlayRecording();
            mSleekUIHandler.post(new Runnable() { 
                    public void run() {
                        widget.stopAutoPlay();
                    }
                });
                stopAutoPlay();
            return true;
        }
    }

    @Override
    public boolean onPlayLast() {
        final AlbumWidget widget = mAlbumWidget;
        if (mDestroy || widget == null) {
            return false;
        } else {
            mVoiceZone.setVisibility(View.INVISIBLE);
            mAlbumDescZone.setVisibility(View.INVISIBLE);
            mSleekUIHandler.post(new Runnable() { 
                public void run() {
                        widget.setPageNo(mPageNum - 1);
                    setVisiblePage(mPageNum - 1, mPageNum);
                }
            });
            mControlBar.toFirst(false);
            mControlBar.toLast(true);
            return true;
        }
    }

    @Override
    public void onTurnOffBkgMusic() {
        stopMediaPlayer();
    }
    
    private void showAlbumDescription(){
        // Fills the cover description, preferring the cached album data. The picture count is the
        // album's page count, or the number of pictures in the first share list. The description
        // line is hidden when empty.
        if(mAlbumSimpleInfo!=null || mAlbumInfo != null){
            String title = null;
            String desc  = null;
            int picNum = 0;
            
            if(mAlbumSimpleInfo != null){
                mAlbumSimpleInfo.getDate();
                title = mAlbumSimpleInfo.getTitle();
                desc  = mAlbumSimpleInfo.getContent();
                picNum = mAlbumSimpleInfo.getIntPageCount();
            }else if( mAlbumInfo != null ){
                mAlbumInfo.getDate();
                title = mAlbumInfo.getTitle();
                desc  = mAlbumInfo.getContent();
                if(mAlbumInfo.getLists() != null && mAlbumInfo.getLists().size() > 0){
                    AlbumShareInfo albumInfo = mAlbumInfo.getLists().get(0);
                    picNum = albumInfo.getPicfiles().size();
                }
            }
            
            mAlbumTitle.setText(title);
            
            if(desc != null && !desc.isEmpty()){
                mAlbumDesc.setText(desc);
                mAlbumDesc.setVisibility(View.VISIBLE);
            }else{
                mAlbumDesc.setVisibility(View.GONE);
            }
            
            
            mAlbumPhoto.setText(Integer.toString(picNum));
            mAlbumDescZone.setVisibility(View.VISIBLE);
            mAlbumDescZone.requestLayout();
        }
    }
    
    @Override
    public synchronized boolean isDataPrepared(int pageNo) {
        boolean ret = true;
        if (pageNo == -1) {
            ret = (mTextureInfos.get(0).state == 2 ? true : false);
        } else if (pageNo == mTextureInfos.size()-1) {
            ret = (mTextureInfos.get(pageNo).state == 2 ? true : false);
        } else {
            ret = (mTextureInfos.get(pageNo).state == 2 ? true : false);
            if (ret) {
                ret = (mTextureInfos.get(pageNo + 1).state == 2 ? true : false);
            }
        }
        return ret;
    }
    
    private String mSoundUrl;
    private List<String> mSoundList = null;
    private String mSoundListInfoUrl = null;
    private List<SoundListInfo> mSoundListInfos = null;
    /**
     * Seconds of sound for the current spread, used for the auto speed.
     */
    private int mCurTurnPageDuration = 0; // current turnpage duration
    private String mCurPageRecUrl = null; // current voice url.
    private boolean mAutoPlay = false;
    private String mVideoUrl;
    private String mVideoInfoUrl;
    private String mVideoLocalPath;

    /**
     * Callback for the video surface. When the surface goes away, the player is released, because
     * it can no longer draw.
     */
    @SuppressWarnings("deprecation")
    private final class SurceCallBack implements SurfaceHolder.Callback {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format,int width, int height) {
            Log.e("", "surfaceChanged");
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.e("", "surfaceCreated");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            stop();
        }
    }  

    private boolean mVideoDownloading = false;
    private void downLoadVideo(final String url) {
        // Only MP4 URLs are used. The file is cached under VIDEO_CACHE_DIR by its last URL
        // segment, and each call gets its own DownloadManager. mVideoDownloading keeps a
        // half-written file from being played when downLoadVideo is called again during the
        // download.
        if (url != null && !"".equals(url) && isValidVideo(url)) {
            String fileName = getFileName(url);
            mVideoLocalPath = Common.VIDEO_CACHE_DIR + "/" + fileName;
            File file = new File(mVideoLocalPath);
            if (!file.exists()) {
                mVideoDownloading = true;
                DownloadManager dm = new DownloadManager();
                dm.downloadFile(mVideoLocalPath, url, new OnDownloadListener() {
                    @Override
                    public void onDownload(int status) {
                        if (status == 1) {
                            Common.checkFileCache(mVideoLocalPath, true, true);
                            mHandler.post(new Runnable() {
                                public void run() {
                                    mVideoDownloading = false;
                                    if (mVideoView.getVisibility() == View.VISIBLE) {
                                        play(mVideoLocalPath);
                                    }
                                }
                            });
                        } else {
                            // A failed download deletes the partial file so the next call
                            // downloads it again.
                            File file = new File(mVideoLocalPath);
                            if (file.exists()){
                               file.delete();
                            }
                            mVideoDownloading = false;
                        }
                    }
                });
            } else {
                if (!mVideoDownloading) {
                    if (mVideoView.getVisibility() == View.VISIBLE) {
                        Common.checkFileCache(mVideoLocalPath, false, true);
                    }
                    play(mVideoLocalPath);
                }
            }
        }
    }
    LinearLayout mVideoLay;
    LinearLayout mVideoDisplay;
    float mVideoRatio = 0; 
    SurfaceHolder mVideoHolder;
    SurfaceView mVideoView;
    MediaPlayer mp;
    
    private void play(String url) {
         // Plays the cached video (callers pass mVideoLocalPath) in the small surface, releasing
         // any earlier player first. Preparation is asynchronous, and playback starts in
         // onPrepared.
         mVideoView.setVisibility(View.VISIBLE);
         try {
            stop();
            mp = new MediaPlayer();
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDisplay(mVideoHolder);
            mp.setDataSource(mVideoLocalPath);
            mp.prepareAsync();
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mpp) {
                    // Without a ratio from the video-info file, the margins are computed from the
                    // decoded size with the same formulas as onInitComplete, and that ratio is
                    // kept for later calls.
                    if (mVideoRatio < 0.000001) {
                        int w = 0;
                        int h = 0;
                        w = mp.getVideoWidth();  //获取视频的宽
                        h = mp.getVideoHeight(); //获取视频的高
                        if (w != 0 && h != 0) {
                            float th = mAlbumWidget.getUIHeight();
                            if (th < 0.000001) {
                                return;
                            }
                            
                            float _hh = th;
                            float _ww = _hh ;
                            if (mbRatio32) {
                                _ww = _hh  * 3f / 4f;
                                
                            }
                            mVideoRatio = w*1f / h;
                            
                            LinearLayout mLay = (LinearLayout)findViewById(R.id.videodisplay);
                            LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                            if (mVideoRatio > 1) {        
                                int xx = (int)(( (1-1/mVideoRatio)/2 )*(_ww - 10));
                                lpp.setMargins(0, xx, 0, xx);
                            } else if (mVideoRatio > 0.1) {
                                int vv;
                                if (!mbRatio32) {
                                    vv = (int)(((1 - 0.75 * mVideoRatio)/2 )*(_ww - 12));
                                } else {
                                    vv = (int)(((1 - mVideoRatio)/2 )*(_ww - 12));
                                }
                                                                    
                                if (!mbRatio32) {
                                    lpp.setMargins(vv, 0, vv, 12);
                                } else {
                                    lpp.setMargins(vv, 0, vv, 0);
                                }
                            }
                            
                            mLay.setLayoutParams(lpp);
                        }
                    }
                    mp.start();  
                    
                }  
            });  

            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // At the end the video rewinds to its first frame without restarting.
                    mp.seekTo(0);  
                }
            });
            
        } catch (Exception e1) {
            // A failed setup deletes the file so a later call downloads it again.
            File file = new File(url);
            if (file.exists()) {
                file.delete();
            }
        }
    
    }
    
    private void stop() {
        // Releases the video player. isPlaying is checked first, so stop() is only called on a
        // player that is running.
        if (mp != null) {
            if (mp.isPlaying())  
                mp.stop();  
            mp.release();  
            mp = null;
        }
    }
    
    public boolean isPlaying() {
        // Reports whether video is playing. An exception from the player counts as not playing.
        boolean bplay = false;
        try {
            if (mp != null) {
               bplay = mp.isPlaying();
            }
        } catch (Exception e) { 
            e.printStackTrace();
        }
        return bplay;
    }
     

    private boolean isValidVideo(String url) {
        // The extension after the last dot is compared without case: "clip.mp4" passes and
        // "clip.mov" does not. A URL with text after the extension, such as a query string, fails.
        if (url != null) {
            int index = url.lastIndexOf(".");
            if (index != -1) {
                String ext = url.substring(index).toUpperCase();
                if (ext != null && ext.equals(".MP4")) {
                    return true;
                }
            }
        }
        return false;
    }
}
