/*
 * Builds a photo album from the user's selected photos, plays it on an OpenGL surface and lets the
 * user edit pages, photos, captions and background music. onCreate reads the intent extras and
 * wires the title, edit, page and photo bars and every Album callback back to this activity. It
 * then does one of three things: reuses an album that is already built, reloads a project saved in
 * onSaveInstanceState, or starts a worker thread. That worker resolves the template, unpacks it,
 * hands photo paths to the Album and posts the page count back through mHandler. mState holds one
 * base state in its low twelve bits plus a zoom flag and a photo-manager flag, and the bars,
 * gestures, back key and Album callbacks all branch on it. Playback runs from onPlayPlay through
 * startAutoPlay, an optional music download and a PreviewAsyncPlayer whose callbacks send
 * AUTO_PLAY to mAlbumHandler, and every player start and stop is serialized on mMusicPlayerLock.
 */
package com.arcsoft.snsalbum.creator;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.arcsoft.snsalbum.AlbumDataHelper;
import com.arcsoft.snsalbum.BaseActivity;
import com.arcsoft.snsalbum.PreviewAsyncPlayer;
import com.arcsoft.snsalbum.R;
import com.arcsoft.snsalbum.SNSAlbumApplication;
import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.creator.bar.LayoutBar;
import com.arcsoft.snsalbum.creator.bar.PhotoBar;
import com.arcsoft.snsalbum.creator.bar.PlayControlBar;
import com.arcsoft.snsalbum.creator.bar.TitleBar;
import com.arcsoft.snsalbum.creator.base.IImage;
import com.arcsoft.snsalbum.creator.base.ImageInfo;
import com.arcsoft.snsalbum.creator.base.ImageManager;
import com.arcsoft.snsalbum.creator.base.Util;
import com.arcsoft.snsalbum.data.DeleteButtonInfo;
import com.arcsoft.snsalbum.data.StyleInfo;
import com.arcsoft.snsalbum.data.TemplateInfo;
import com.arcsoft.snsalbum.database.StyleDBAdapter;
import com.arcsoft.snsalbum.database.TemplateDBAdapter;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.engine.data.MusicInfo;
import com.arcsoft.snsalbum.engine.download.DownloadManager;
import com.arcsoft.snsalbum.localengine.Album;
import com.arcsoft.snsalbum.localengine.ComplexGestureDetector;
import com.arcsoft.snsalbum.utils.CommonUtils;
import com.arcsoft.snsalbum.engine.utils.LogUtils;
import com.arcsoft.snsalbum.utils.SDCardUtils;
import com.arcsoft.snsalbum.utils.TipUtils;
import com.arcsoft.snsalbum.widget.Albumspace;
import com.arcsoft.snsalbum.widget.MultiPageRecord;
import com.arcsoft.snsalbum.widget.ShakeObserver;
import com.arcsoft.snsalbum.widget.Workspace;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Every bar, the workspace, the Album engine, the page-record widget, the base dialog, the album
 * context and the download manager call back into this one activity, so state changes from any of
 * them land on the same fields, mainly mState, the entry flags and the music fields.
 */
public class AlbumActivity extends CreatorActivity implements GLSurfaceView.Renderer, SurfaceHolder.Callback, TitleBar.OnBackListener,
        TitleBar.OnEditListener, TitleBar.OnNextListener, TitleBar.OnLayoutListener, TitleBar.OnPageMgrListener,
        TitleBar.OnPhotoMgrListener, TitleBar.OnUpdateListener, TitleBar.OnAlbumPlayListener, TitleBar.OnSelectMusicListener,
        TitleBar.OnOKListener, PlayControlBar.OnPlayControlListener, TitleBar.OnAddPageListener, TitleBar.OnDeleteListener,
        PhotoBar.OnEditPhotoListener, PhotoBar.OnCameraListener, Workspace.DragListener,
        Album.OnPlayCompleteListener, Album.OnPreparedListener, Album.OnSeekCompleteListener,
        Album.OnTurnPageListener, Album.OnEnterMultiPagesListener, Album.OnExitMultiPagesListener,
        Album.OnEditTextListener, Album.OnMultiPagesDragUpListener,Album.OnExitGLListener,Album.OnPlayIntroListener,
        Album.OnPageRecordListener,Album.OnStopMusicListener,Album.OnShowDeleteButtonListener, Album.OnReCreateWhipListener,
        MultiPageRecord.OnTurnOffBkgMusicListener, MultiPageRecord.OnManagePageRecordInfoListener, Album.OnEntryEditListener, Album.OnExitEditListener,
        BaseActivity.DialogListener, SNSAlbumContext.OnMessageListener, DownloadManager.OnDownloadListener{
    private static final String LOG_TAG = AlbumActivity.class.getSimpleName();
    private static final int STATE_PREPARE = 0;
    private static final int STATE_PREVIEW = 1;
    private static final int STATE_EDIT = 2;
    private static final int STATE_PAGES = 3;
    private static final int STATE_ENTER_PAGES_ANIMATION = 4;
    private static final int STATE_EXIT_PAGES_ANIMATION = 5;
    /**
     * Masks the base state out of mState, since the flag bits above it are OR'd in. Example:
     * STATE_EDIT with the photo manager open is 0x2002, and 0x2002 & STATE_MASK gives 2, so checks
     * written as (mState & STATE_MASK) == STATE_EDIT still match.
     */
    private static final int STATE_MASK = 0x0FFF;
    /**
     * Flag bits, not base states: onPhotoMgr sets and clears STATE_PHOTO_MGR with |= and &= ~, and
     * onKeyDown ignores the back key while STATE_ZOOM is set.
     */
    private static final int STATE_ZOOM = 0x1000;
    private static final int STATE_PHOTO_MGR = 0x2000;
    /**
     * Request code for the camera capture; the music picker uses the literal 4 in both
     * onSelectMusic and onActivityResult.
     */
    private static final int REQUEST_CODE_CAMERA = 101;
    private static final int TURN_PAGE_DURATION = 3000;
    /**
     * Message codes for mAlbumHandler. PLAY_MUSIC shares the value 101 with REQUEST_CODE_CAMERA,
     * but one goes to a Handler and the other to startActivityForResult, so the two never meet.
     */
    private static final int AUTO_PLAY = 100;
    private static final int PLAY_MUSIC = 101;
    /**
     * Managed dialog ids for showDialog and removeDialog; onCreateDialog builds the dialog for
     * each id, and any other id falls through to the superclass.
     */
    private static final int DLG_CONNECTING = 257;
    private static final int DLG_PREPARING = 258;
    private static final int DLG_DOWN_LOAD_MUSIC = 259;
    private static final int DLG_EDIT_CONTENT = 512;

    /**
     * Message codes sent to mDlgHideHandler when the connecting or the preparing dialog is
     * cancelled; both end in stopMusic.
     */
    private static final int STOP_MUSIC_CONNECT = 2;
    private static final int STOP_VOICE_PREPARE = 3;
    
    /**
     * Error codes carried from the worker thread by postError to checkError, which shows the
     * matching message and then finishes the activity.
     */
    private static final int create_error_nonexistence = 1;
    private static final int create_error_decompression = 2;
    private static final int create_error_unknown       = 3;

    private String mFilePath;
    private long mDateTaken;
    private String mTitle;
    private int mPageNum;
    /**
     * Current UI state: one of the STATE_ base values, possibly combined with STATE_ZOOM or
     * STATE_PHOTO_MGR. It is saved in onSaveInstanceState and restored in onCreate.
     */
    private int mState = 0;
    private Albumspace mSurfaceView = null;
    /**
     * Set in onPause and cleared in onResume; OnReCreateWhip checks it so the album is not rebuilt
     * while the activity is paused.
     */
    private boolean mPaused = false;
    /**
     * True from startWorker until hideWaitingDialog; onPrepared uses it to run its first-time
     * setup (button states, closing the wait dialog, quick-mode autoplay) once per build.
     */
    private boolean mCreating = false;
    /**
     * Filename of the user image last tapped in edit mode; onSingleTapConfirmed rescans the
     * selected groups only when a tap lands on a different file.
     */
    private String mSelectedFilename = null;
    private String mAlbumName = "";

    private String mIntro = null;
    private String mMusic = null;
    private String mVideo = null;
    /**
     * Public static, so its value outlives a single activity instance; onSaveInstanceState also
     * stores it under "record_time".
     */
    public static int mCurRecordTime = 0;

    ProgressDialog mWaitingDialog;
    /**
     * Created during construction on the main thread, so Runnables posted from the worker thread
     * and the GL thread run on the UI thread.
     */
    private Handler mHandler = new Handler();
    private Context mContext;
    
    /**
     * Given both to the GLSurfaceView (API 11 and up) and to the Album in onSurfaceChanged, so
     * both sides agree on whether the EGL context survives a pause.
     */
    private boolean mPreserveEGLContext = false;

    private Workspace mWorkspace;
    private TitleBar mTitleBar;
    private TitleBar mEditBar;
    private LayoutBar mPageLayout;
    private PlayControlBar mControlBar;
    private PhotoBar mPhotoManager;
    private TitleBar mMultiPageBar;

    private ComplexGestureDetector mGestureDetector;

    private Rect mLeftTapArea;
    private Rect mRightTapArea;

    private InputMethodManager mInputManager;

    private Album mAlbum;
    private Thread mWorkerThread;
    /**
     * Path of the project file written by onSaveInstanceState; after recreation the worker reloads
     * the album from it instead of creating a new book.
     */
    private String mSavedPrj = "";
    private String mTemplatePrj;
    private String mTemplateGuid;
    /**
     * When true the worker calls reloadBook on mSavedPrj and skips handing photo files to the
     * Album; onCreate sets it only when the saved file still exists.
     */
    private boolean mbLoadPePrj = false;
    /**
     * Re-entry guard for the multi-page view: onPageMgr and onEnterMultiPages set it, and leaving
     * through back, OK or onExitMultiPages clears it.
     */
    private boolean mEntryPageFlag = false;
    /**
     * Re-entry guard for edit mode shared by onEdit and onEntryEdit; onOK and changeTemplate clear
     * it so edit can be entered again.
     */
    private boolean mEntryEditFlag = false;
    private boolean mAlbumPlaying = false;
    /**
     * Set by the player's onPrepared after it has already set the control-bar button; the next
     * AUTO_PLAY then skips setButtonStatus once and clears the flag.
     */
    private boolean mPlayButtonStatus = false;

    private int mThemeId = 0;
    private String mSongName = null;
    private String mMusicUrl = null;
    /**
     * mMusicID is the chosen track's id, mMusicCID the music category used by changeTemplate and
     * onMessage, and mOrgMusicID keeps the id the intent passed in.
     */
    private int mMusicID = 0;
    private int mThemeItemMusicID = 0;
    private int mMusicCID = 0;
    private int mOrgMusicID = 0;
    /**
     * Set from the music picker's result; onResume turns it, together with mIsSelectMusic, into
     * the static IsSelMusic.
     */
    private boolean mIsOK = false;
    /**
     * Latch so onNext acts once; onResume clears it again.
     */
    private boolean mbShare = false;

    // quick mode
    private boolean mbQuickMode = false;
    private ImageView mQuickPlay;
    private ImageView mQuickPlayPrev;
    private ImageView mQuickPlayNext;
    private ImageView mQuickReset;
    private RelativeLayout mBottomBar;
    /**
     * One entry per delete button shown on the page, holding the button, its change-photo label,
     * the image index and the margins used to find the image again on click.
     */
    List<DeleteButtonInfo> mDeleteBtns = new ArrayList<DeleteButtonInfo>();
    private RelativeLayout	mDeleteView = null;
    /**
     * The selected-photo group holding the last tapped image, its size, its position among the
     * groups and the image's position inside it; these stay empty or -1 until a tap is matched.
     */
    ArrayList<ImageInfo> mTapImageGroup = new ArrayList<ImageInfo>();
    private int mTapGroupSize = -1;
    private int mTapGroupIndex = -1;
    private int mImageLocation = -1;
    private int mTemplateIndex = -1;
    private int mRequestId = -1;

    private Animation mHideAnimation;
    private Animation mShowAnimation;

    private PreviewAsyncPlayer mAsyncPlayer = null;
    /**
     * A static String used only as the monitor around creating and stopping mAsyncPlayer, so
     * playMusic, playRecording and stopMusic never interleave.
     */
    private static String mMusicPlayerLock = "musicplayerlock";
    /**
     * True while the intro recording plays ahead of the album; the player's completion then calls
     * startAutoPlay instead of sending AUTO_PLAY directly.
     */
    private boolean mNeedAutoPlay = true;
    /**
     * Public static flag set once both a song name and a URL are known; startAutoPlay plays music
     * only when it is set.
     */
    public static boolean mIsSelectMusic = false;
    private String mMusicFilePath;
    private SNSAlbumContext mSNSAlbumContext;
    private DownloadManager mDownloadManager;
    
    public static final int SHOW_TIME = 5000;

    /**
     * True once the current track is in the music cache, so startAutoPlay plays it without
     * downloading; changeTemplate clears it because the track may change.
     */
    private boolean mDownLoadMusicSuccess = false;

    private Vibrator vibrator = null;
    private ShakeObserver mShakeObserver = null;

    private List<MusicInfo> mMusicList;

    /**
     * Public static flags. IsEnterCamera is raised on a successful camera result and consumed by
     * createBookFinished, which then puts the rebuilt album straight into edit mode.
     */
    public static boolean IsRecord = false;
    public static boolean IsSelMusic = false;
    public static boolean IsEnterCamera =false;

    ArrayList<TemplateListItem> mTemplateList = null;
    /**
     * One row of the template table as read by loadTemplates: the template guid and the music id
     * stored with it.
     */
    public class TemplateListItem {
        String mGuid;
        int    mMusicId;
        public TemplateListItem(String guid, int musicId) {
            mGuid = guid;
            mMusicId = musicId;
        }
    }
    /**
     * Position in mTemplateList, advanced with wrap-around by getTemplateIndex.
     */
    private int mCurIndex = 0;

    /**
     * Volatile so the worker thread sees the write that abortWorker makes on the UI thread without
     * taking any lock.
     */
    volatile boolean mAbort = false;
	
    /**
     * Views and listeners are wired first and the Album is given the surface before the build path
     * is chosen, because the worker and the Album callbacks touch these bars as soon as they fire.
     */
    @SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		mContext = this;
		Common.setLanguage(this);

        // Keeps the display awake for the whole activity so slideshow playback is not cut off by
        // the screen timeout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
        setContentView(R.layout.album);

        //: initialize message listener
        SNSAlbumApplication app = (SNSAlbumApplication) getApplication();
        // Registered here and unregistered in onDestroy; replies arrive in onMessage.
        mSNSAlbumContext = app.getAlbumContext();
        mSNSAlbumContext.registerReceiver(this, this);
        mDownloadManager= new DownloadManager();
        //: accept extras from intent
        Intent intent = getIntent();
        if(intent != null) {
            mSongName = intent.getStringExtra("music_name");
            mMusicUrl = intent.getStringExtra("music_url");
            mMusicID = intent.getIntExtra("music_id", 0);
            mThemeItemMusicID = intent.getIntExtra("thememenuitem_id", 0);
            mThemeId =  intent.getIntExtra("theme_id", 0);
            mMusicCID = intent.getIntExtra("catlog_id", 0);
            mRequestId = intent.getIntExtra("requestId", -1);
            mbQuickMode = intent.getBooleanExtra("quick_mode", false);
            mTemplateGuid = intent.getStringExtra("current_template_guid");
            mTemplatePrj  = intent.getStringExtra("current_template_prj");
            // Keeps the id the caller passed before the lookups below or later music choices
            // overwrite mMusicID.
            mOrgMusicID = mMusicID;
        }
        mDeleteView = (RelativeLayout) findViewById(R.id.smart_edit_deleteview);

        //: if no music was passed in, look it up in the cached music list,
        //: or request the list from the network
        if ((mSongName == null || mMusicUrl == null)) {
            // Matches the cached entry whose getIntXh equals the intent's music id. When no list
            // is cached yet, the reply to requestMusicList is handled in onMessage, which matches
            // by category instead.
            mMusicList = mSNSAlbumContext.getMusicList();
            if (mMusicList != null) {
                for (int i = 0; i < mMusicList.size(); i++) {
                    MusicInfo info = mMusicList.get(i);
                    if (info.getIntXh() == mMusicID) {
                        //: if music id matches one in the list
                        mSongName = info.getMusicname();
                        mMusicUrl = info.getUrl();
                        break;
                    }
                }
            } else {
                requestMusicList();
            }
        }

        // Music counts as selected only when both the song name and the URL are non-null and
        // non-empty; an id alone is not enough.
        if (mSongName != null && !mSongName.equals("") && mMusicUrl != null && !mMusicUrl.equals("")) {
            mIsSelectMusic = true;
        }

        //: get input manager
        mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mBottomBar = (RelativeLayout) findViewById(R.id.quick_control_bar);
        //: for NORMAL mode only
        if (!mbQuickMode) {
            mTitleBar.setTitle(R.string.preview_works);
            mTitleBar.addTool(TitleBar.TOOL_PLAY_ALBUM);
            mTitleBar.addTool(TitleBar.TOOL_EDIT);
            mTitleBar.addTool(TitleBar.TOOL_NEXT);

            mTitleBar.setOnBackListener(this);
            mTitleBar.setOnAlbumPlayListener(this);
            mTitleBar.setOnEditListener(this);
            mTitleBar.setOnNextListener(this);
            mTitleBar.setVisibility(View.VISIBLE);
        } else {
            mTitleBar.setTitle(R.string.edit_works);
            mTitleBar.addTool(TitleBar.TOOL_NEXT);

            mTitleBar.setOnBackListener(this);
            mTitleBar.setOnNextListener(this);

            //: bottom toolbar in QUICK mode must be invisible for initial playing
            showBottom(false);

            mQuickPlay =  (ImageView)findViewById(R.id.smart_edit_play);
            mQuickPlayPrev = (ImageView)findViewById(R.id.smart_edit_prev);
            mQuickPlayNext = (ImageView)findViewById(R.id.smart_edit_next);
            mQuickReset = (ImageView)findViewById(R.id.smart_edit_reset);
            mQuickPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaves edit state through onOK, hides the bottom bar and seeks to the first
                    // page before toggling playback, so this button plays from the album's start.
                    onOK(null);
                    showBottom(false);
                    onPlayFirst();
                    onPlay(null);
                }
            });

            mQuickPlayNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPlayNext();
                }
            });

            mQuickPlayPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPlayPrevious();
                }
            });

            mQuickReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guard until loadTemplates has filled the list; changeTemplate itself draws a
                    // random template through the Album.
                    if (mTemplateList != null) {
                        changeTemplate();
                    }
                }
            });

            loadTemplates();

            // A shake vibrates for 200 ms and then acts like the next tool; see ShakeLitener.
            mShakeObserver = new ShakeObserver(this);
            mShakeObserver.setOnShakeListener(new ShakeLitener());
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }

        // The edit bar starts hidden; showBar reveals it when mState is STATE_EDIT or
        // STATE_EXIT_PAGES_ANIMATION.
        mEditBar = (TitleBar) findViewById(R.id.edit_bar);
        mEditBar.setTitle(R.string.edit_works);
        mEditBar.setSubTitle(R.string.app_name);
        mEditBar.addTool(TitleBar.TOOL_Select_MUSIC);
        mEditBar.addTool(TitleBar.TOOL_PAGE_MGR);
        mEditBar.addTool(TitleBar.TOOL_PHOTO_MGR);

        mEditBar.setOnOKListener(this);
        mEditBar.setOnSelectMusicListener(this);
        mEditBar.setOnPageMgrListener(this);
        mEditBar.setOnPhotoMgrListener(this);
        mEditBar.setOnLayoutListener(this);
        mEditBar.setOnUpdateListener(this);
        mEditBar.setVisibility(View.GONE);

        // The music tool shows as selected only when a non-zero id and a non-empty song name are
        // both known.
        if (mMusicID != 0 && mSongName != null && !mSongName.equals("")) {
            mEditBar.setSelectMusicStatus(true);
        } else { 
            mEditBar.setSelectMusicStatus(false);
        }

        mMultiPageBar = (TitleBar) findViewById(R.id.mg_title_bar);
        mMultiPageBar.setTitle(R.string.multi_pages);
        mMultiPageBar.setOnOKListener(this);
        mMultiPageBar.setOnAddPageListener(this);
        mMultiPageBar.setOnDeleteListener(this);
        mMultiPageBar.setVisibility(View.GONE);

        mTitleBar.setOnHomeListener(this);
        mEditBar.setOnHomeListener(this);
        mMultiPageBar.setOnHomeListener(this);

		//: workspace to process rendering && manage views
        mWorkspace = (Workspace) findViewById(R.id.workspace);

        mSurfaceView = (Albumspace) findViewById(R.id.albumspace);
        if (mSurfaceView != null) {
            //: initialize gl as well as album
            mSurfaceView.setAlbum(this);

            mSurfaceView.setVisibility(View.VISIBLE);

            // OpenGL ES 2.0 with 8 bits per colour channel and alpha, a 16-bit depth buffer and no
            // stencil buffer; the alpha channel pairs with the translucent holder format below.
            mSurfaceView.setEGLContextClientVersion(2);
            mSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);

            mSurfaceView.setRenderer(this);
            // setPreserveEGLContextOnPause exists from API 11; with false the context may be
            // dropped on pause, and onSurfaceCreated then runs again after resume and hands the
            // new context to the Album.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            	mPreserveEGLContext = false;
                mSurfaceView.setPreserveEGLContextOnPause(mPreserveEGLContext);
            }

            // With RENDERMODE_WHEN_DIRTY, onDrawFrame runs only when a render is requested, not
            // continuously.
            mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

            mSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            mSurfaceView.getHolder().addCallback(this);
        }

        mWorkspace.setDragListener(this);
        // Photos dragged from the photo bar through startDrag are dropped onto the GL surface.
        mWorkspace.addDropTarget(mSurfaceView);

        mPhotoManager = (PhotoBar) findViewById(R.id.photo_manager);
        mPhotoManager.setAlbum(this);
        mPhotoManager.setOnEditPhotoListener(this);
        mPhotoManager.setOnCameraListener(this);
        mPhotoManager.setVisibility(View.GONE);

        mPageLayout = (LayoutBar) findViewById(R.id.page_layout);
        mPageLayout.setVisibility(View.GONE);

        mControlBar = (PlayControlBar) findViewById(R.id.play_control);
        mControlBar.setOnPlayControlListener(this);
        mControlBar.setVisibility(View.GONE);

        //: initialization for album
        mAlbum = TipUtils.getAlbum(this);
        mAlbum.generatePageVoiceDir();
        mAlbum.setDisplay(mSurfaceView);

        //: bind listeners with current activity
        mAlbum.setOnPlayCompleteListener(this);
        mAlbum.setOnPreparedListener(this);
        mAlbum.setOnSeekCompleteListener(this);
        mAlbum.setOnTurnPageListener(this);
        mAlbum.setOnEnterMultiPagesListener(this);
        mAlbum.setOnExitMultiPagesListener(this);
        mAlbum.setOnMultiPagesDragUpListener(this);
        mAlbum.setOnEditTextListener(this);
        mAlbum.setOnExitGLListener(this);
        mAlbum.setOnEntryEditListener(this);
        mAlbum.setOnExitEditListener(this);
        mAlbum.setOnPlayIntroListener(this);
        mAlbum.setOnShowPageRecordListener(this);
        mAlbum.setOnStopMusicListener(this);
        //: listener to delete button
        mAlbum.setOnShowDeleteButtonListener(this);
        mAlbum.setOnReCreateWhipListener(this);

        //:bind listeners with dialog activity
        setDialogListener(this);

        //: initialize gesture detector
        MyGestureDetector detector = new MyGestureDetector();
        mGestureDetector = new ComplexGestureDetector(this, detector);

        // Both fades last 200 ms.
        mHideAnimation = new AlphaAnimation(1F, 0F);
        mHideAnimation.setDuration(200);
        mHideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        mShowAnimation = new AlphaAnimation(0F, 1F);
        mShowAnimation.setDuration(200);
        mShowAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mEntryPageFlag) {
                } else {
                }
            }
        });


        // Defaults for a fresh start; a saved bundle overrides them below.
        mPageNum = 0;
        mState = STATE_PREVIEW;
        mbLoadPePrj = false;
        if (savedInstanceState != null) {
            //: set state info
            mPageNum = savedInstanceState.getInt("page_num", 0);
            mState = savedInstanceState.getInt("state", STATE_PREVIEW);
			//: reload the saved project if it exists
            mSavedPrj = savedInstanceState.getString("saved_prj");
            // The project is reloaded only when its file still exists; otherwise the saved page
            // count is replaced by the Album's own count below.
            if (mSavedPrj != null) {
            	File file = new File(mSavedPrj);
            	if (file.exists()) {
            		mbLoadPePrj = true;
            	}
            }
            mVideo = savedInstanceState.getString("video");
            mMusicID = savedInstanceState.getInt("music_id");
        }

        // A saved page count with no project file to reload: use the live Album's count instead of
        // the saved number.
        if (mPageNum > 0 && !mbLoadPePrj) {
            mPageNum = mAlbum.getPageNum();
        }

        // No pages yet. If the Album already holds a built album it is reused with the page count
        // from the intent; otherwise the state becomes STATE_PREPARE, the Album is reset and the
        // build runs in the background.
        if (mPageNum <= 0) {
            //: create album && controlled by worker
            mbLoadPePrj = false;

            boolean bCreated = mAlbum.useCreatedAlbum();
            if (!bCreated) {
                mState = STATE_PREPARE;

                //: reset album first
                mAlbum.reset();
                startWorker();
            } else {
                if (intent != null) {
                mPageNum = intent.getIntExtra("pageNum", 0);
                }
            }
        } else {
            //: reload pe project
            if (mbLoadPePrj) {
                mAlbum.reset();
                startWorker();
            }
            // Restores the saved UI state. An interrupted animation state collapses to where it
            // was heading: EXIT_PAGES_ANIMATION becomes PREVIEW and ENTER_PAGES_ANIMATION becomes
            // PAGES, since the animation itself is not resumed.
            int pos = mAlbum.getCurrentPageIndex();

            if (((mState & STATE_MASK) == STATE_PREVIEW) || (mState == STATE_EXIT_PAGES_ANIMATION)) {
                mState = STATE_PREVIEW;
            } else if (((mState & STATE_MASK) == STATE_PAGES) || (mState == STATE_ENTER_PAGES_ANIMATION)) {
                    mState = STATE_PAGES;

                    mMultiPageBar.setVisibility(View.VISIBLE);
                    if (!mbQuickMode) {
                        mTitleBar.setVisibility(View.GONE);
                    }

                } else if ((mState & STATE_MASK) == STATE_EDIT) {
                    mEditBar.setVisibility(View.VISIBLE);
                if (!mbQuickMode) {
                        mTitleBar.setVisibility(View.GONE);
                    }

                    // The photo bar reopens only when the saved edit state carried the
                    // photo-manager flag.
                    if ((mState & STATE_PHOTO_MGR) == STATE_PHOTO_MGR) {
                        mEditBar.selectTool(TitleBar.TOOL_PHOTO_MGR, true);
                    mPhotoManager.setVisibility(View.VISIBLE);
                    }
                // Enables quick previous and next by page position. Example with 10 pages:
                // position 0 disables previous, position 10 or more disables next, and anything
                // between enables both.
                if (mbQuickMode) {
                    if (pos == 0) {
                            mQuickPlayPrev.setEnabled(false);
                            mQuickPlayNext.setEnabled(true);
                    } else if (pos >= mPageNum) {
                            mQuickPlayPrev.setEnabled(true);
                            mQuickPlayNext.setEnabled(false);
                        } else {
                            mQuickPlayPrev.setEnabled(true);
                            mQuickPlayNext.setEnabled(true);
                        }
                    }
                }
        }

        // Cleared on every creation so a leftover flag cannot push a new album into edit mode;
        // onActivityResult raises it again after a camera shot.
        IsEnterCamera = false;
    }

    /**
     * Switches to a random template of the current theme and picks new music. Delete buttons are
     * hidden and music stopped first, and mbResettemplate stays set until hideWaitingDialog. The
     * music choice is posted, so on the UI thread it runs after this method returns, and thus
     * after mAlbum.changeTemplate.
     */
    protected void changeTemplate() {
        mbResettemplate = true;
        mDownLoadMusicSuccess = false;
        showBottom(false);
        stopMusic();

        hideDeleteButton();

        String oldTempGuid = mTemplateGuid;

        //: use a random template
        mTemplateGuid = mAlbum.getRandTempGuid(mThemeId, oldTempGuid);
        mTemplatePrj = mAlbum.getTempPrjByGuid(mTemplateGuid);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
            	// Picks the category first, then walks the cached list in order. The first track
            	// of that category is the fallback; if the current track is found, the next track
            	// of the same category after it wins. Example: with category tracks A, B, C and B
            	// current the result is C; with C current no later track exists, so A is kept;
            	// with a track outside the category it is A.
            	mMusicCID = mAlbum.getRandMusicCID(mThemeId, mMusicCID);

        		//: pick the music following the current one in the new category
        		String tmpSongName = mSongName;
                String tmpMusicUrl = mMusicUrl;
                int tmpMusicID 	   = mMusicID;
                int count = 0;
                
                boolean bFind     = false;
                
                if (mMusicList != null) {
                    for (int index = 0; index < mMusicList.size(); index++) {
                    	MusicInfo info = mMusicList.get(index);
                        if (info.getIntCatid() == mMusicCID) {
                        	count++;
                            if (count == 1) {
                            	tmpSongName = info.getMusicname();
                            	tmpMusicUrl = info.getUrl();
                            	tmpMusicID = info.getIntXh();
                            }
                            if (mMusicID == info.getIntXh()) {
                            	bFind = true;
                            } else {
                            	if (bFind) {
                                	tmpSongName = info.getMusicname();
                                	tmpMusicUrl = info.getUrl();
                                	tmpMusicID = info.getIntXh();
                                	break;
                            	}
                            }
                        }
                    }
                }
                
                mSongName = tmpSongName;
                mMusicUrl = tmpMusicUrl;
                mMusicID  = tmpMusicID;
                
                // Same rule as in onCreate: both song name and URL must be non-empty to mark music
                // as selected.
                if (mSongName != null && !mSongName.equals("") && mMusicUrl != null && !mMusicUrl.equals("")) {
                    mIsSelectMusic = true;
                } 
            }
        });
        mAlbum.changeTemplate();
        // Cleared so a later onEdit or onEntryEdit can enter edit mode on the new template.
        mEntryEditFlag = false;

    }
    /**
     * get message about music list from network
     */
    private void requestMusicList() {
        // Keeps at most one request outstanding: -1 means none, and onMessage resets it to -1 when
        // the reply with the same id arrives. The id is also passed to the music picker in
        // onSelectMusic.
        if (mRequestId == -1) {
            mRequestId = mSNSAlbumContext.requestGetMusicList(0, 0, 0, 30, CommonUtils.getVersionName(this), Config.Instance().getGMID());
        }
    }

    public int getRequestId() {
        return mRequestId;
    }

    /**
     * Returns the text after the last separator, or null when there is none. Example:
     * "a/b/song.mp3" gives "song.mp3".
     */
    private String getFileName(String url) {
        String fileName = null;
        int index = url.lastIndexOf(File.separator);

        if (index != -1) {
            fileName = url.substring(index+1);
        }

        return fileName;
    }
    /**
     * The cached file is named after the last path segment of the URL. If it is already cached the
     * track plays at once; otherwise a connecting dialog is shown and onDownload continues when
     * the download ends.
     */
    private void downLoadMusic(String url) {
        //: check if already download
        String fileName = getFileName(url);
        mMusicFilePath = Common.MUSIC_CACHE_DIR+"/"+fileName;

        File file = new File(mMusicFilePath);
        if (!file.exists()) {
            showDialog(DLG_DOWN_LOAD_MUSIC);
            mDownloadManager.downloadFile(mMusicFilePath, url, this);
        } else {
            mDownLoadMusicSuccess = true;
            playMusic();
        }
    }

    /**
     * Result 1 is success. Playing goes through mAlbumHandler so it runs on the main thread
     * whatever thread reports the download; on failure the album still starts, without music,
     * after 2 seconds.
     */
    @Override
    public void onDownload(int result) {
        removeDialog(DLG_DOWN_LOAD_MUSIC);
        if (result == 1) {
            mDownLoadMusicSuccess = true;
            Message msg = mAlbumHandler.obtainMessage(PLAY_MUSIC);
            mAlbumHandler.sendMessage(msg);

        } else {
            mDownLoadMusicSuccess = false;
            Message msg = mAlbumHandler.obtainMessage(AUTO_PLAY);
            mAlbumHandler.sendMessageDelayed(msg, 2000);

        }
    }

    @Override
    public void onMessage(Message msg) {
        switch(msg.what) {
            //: music list request returned
            case 505:
                // The request id travels in the message data and defaults to 1; replies to other
                // requests are ignored.
                int requestId = msg.getData().getInt("id", 1);
                if (mRequestId == requestId) {
                    mRequestId = -1;
                    if (msg.arg1 == 1) {
                        if (msg.obj != null) {
                            mMusicList = mSNSAlbumContext.getMusicList();
                            if (mMusicList != null) {
                                for (int i = 0; i < mMusicList.size(); i++) {
                                    MusicInfo info = mMusicList.get(i);
                                    // Unlike onCreate, which matches by track id, this takes the
                                    // first track whose category equals mMusicCID and also
                                    // overwrites mMusicID.
                                    if (info.getIntCatid() == mMusicCID) {
                                        mSongName = info.getMusicname();
                                        mMusicUrl = info.getUrl();
                                        mMusicID  = info.getIntXh();
                                        break;
                                    }
                                }

                                if (mSongName != null && !mSongName.equals("")
                                        && mMusicUrl != null && !mMusicUrl.equals("")) {
                                    mIsSelectMusic = true;
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onPlayIntro(boolean isLastRecord) {

    }

    /**
     * Stops music and, in normal mode, resets the title bar's play toggle; quick mode has no such
     * toggle.
     */
    @Override
    public void onStopBkgMusic() {
        stopMusic();
        if(!mbQuickMode) {
        mTitleBar.setAlbumPlayStatus(false);
    }
    }

    @Override
    public boolean onShowPageRecord(boolean bVisible, int pageIndex,
                                    String suffix) {
        return false;
    }

    @Override
    public void onExchangeIntroInfo(int curIndex, int replaceIndex) {
        if(mAlbum != null) {

        }
    }

    @Override
    public void onSavePageRecordInfo(int pageIndex, int duration,
                                     String recordPath) {
    }


    @Override
    public void onDeletePageRecordInfo(int pageIndex) {

    }


    /**
     * Same effect as onStopBkgMusic, requested by the page-record widget.
     */
    @Override
    public void onTurnOffBkgMusic() {
        stopMusic();

        if(!mbQuickMode) {
            mTitleBar.setAlbumPlayStatus(false);
        }
    }

    /**
     * Pairs with registerReceiver in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mSNSAlbumContext.unregisterReceiver(this);
    }

    /**
     * Pauses in a fixed order: shake sensing, album playback if running, the GL surface, the
     * connecting dialog and music, then the photo bar. mPaused is set last.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mShakeObserver !=null) {
            mShakeObserver.stop();
        }

        if (mAlbumPlaying || mAlbum.isAutoPlay()) {
            onPlayPause();
        }

        //: pause gl as well
        if (mSurfaceView != null) {
            mSurfaceView.onPause();
        }

        removeDialog(DLG_CONNECTING);

        stopMusic();
        //: unload photo manager
        mPhotoManager.unLoad();

        mPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        
        Common.setLanguage(this);

        // mbShare is cleared here so onNext can act again after returning from another screen.
        mPaused = false;
        mbShare = false;

        //: resume gl as well
        if (mSurfaceView != null) {
            mSurfaceView.onResume();
        }
        //: load photo manager
        mPhotoManager.load();

        // Carries a confirmed music choice into the static IsSelMusic.
        if (mIsOK && mIsSelectMusic) {
            IsSelMusic = true;
        }

        if (mShakeObserver != null) {
            mShakeObserver.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends the analytics session started in onStart.
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, BaseActivity.getFlurryAppKey(this));
    }

    /**
     * Back in the multi-page view, or during either page animation, leaves through the exit
     * animation toward edit. Otherwise, unless zoomed, it acts like the back tool and is consumed.
     * In every other case the method returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((mState & STATE_MASK) == STATE_PAGES
                    || (mState == STATE_ENTER_PAGES_ANIMATION)
                    || (mState == STATE_EXIT_PAGES_ANIMATION)) {
                mEntryPageFlag = false;
                mAlbum.exitMultiPage();
                hideBar();
                mState = STATE_EXIT_PAGES_ANIMATION;
                showBar();
            } else if ((mState & STATE_ZOOM) != STATE_ZOOM) {
                //: exit activity
                onBack(null);
                return true;
            }
        }
        return false;
    }

    /**
     * Every touch goes to the gesture detector, which dispatches to MyGestureDetector; the event
     * is always reported as consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);

        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        //: result of the external camera
        if (REQUEST_CODE_CAMERA == requestCode) {
            // On success the shot saved to mFilePath is inserted into the media store with the
            // title and date stored in onCamera; onRestoreInstanceState restores those if the
            // activity was recreated while the camera ran.
            if (resultCode == RESULT_OK) {
                IsEnterCamera = true;

                int[] degree = new int[1];
                Uri uri = ImageManager.addImage(getContentResolver(), mTitle, mDateTaken, null, mFilePath, degree);
                long matchId;
                try {
                    if (uri != null) {
                        // parseId reads the trailing id of the content URI. A null URI or a
                        // non-numeric end leaves matchId at 0 and lowers IsEnterCamera, so nothing
                        // is added.
                        matchId = ContentUris.parseId(uri);
                    } else {
                        matchId = 0;
                        IsEnterCamera = false;
                    }
                } catch (NumberFormatException e) {
                    matchId = 0;
                    IsEnterCamera = false;
                }
                if (uri != null && matchId != 0) {
                    // The new photo joins the shared selection, then any running build is stopped
                    // and a fresh build from photos starts; IsEnterCamera makes createBookFinished
                    // open edit mode afterwards.
                    LinkedHashMap<Uri, Util.MediaImageInfo> map = TipUtils.getSelectedPhotos(this);

                    Util.MediaImageInfo info = new Util.MediaImageInfo();
                    info.id = matchId;
                    info.uri = uri;
                    info.rotation = degree[0];
                    info.dataPath = mFilePath;
                    info.mimeType = "image/jpeg";
                    info.dateTaken = mDateTaken;
                    info.title = mTitle;

                    map.put(uri, info);

                    mPhotoManager.load();
                    abortWorker();
                    mAlbum.reset();
                    mbLoadPePrj = false;
                    startWorker();
                }
                // Bars are shown again after every successful camera return, whether or not the
                // photo could be added.
                showBar();
            }

            //: result of the select music activity
        } else if (4 == requestCode) {
            // Result of the music picker started with request code 4; a picker closed without data
            // leaves the current music unchanged.
            if (data != null) {
                mSongName = data.getStringExtra("FileName");
                mMusicUrl = data.getStringExtra("MusicUrl");
                mMusicID = data.getIntExtra("MusicID", 0);
                mIsOK = data.getBooleanExtra("IsOK", false);

                if (mMusicID != 0 && mSongName != null && !mSongName.equals("")) {
                    mEditBar.setSelectMusicStatus(true);
                } else {
                    mEditBar.setSelectMusicStatus(false);
                }
            }
        }
    }

    /**
     * Restores the pending camera fields so onActivityResult can insert the shot after recreation;
     * a missing date defaults to now, and a missing album name to "".
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        mDateTaken = savedInstanceState.getLong("date_taken",
                System.currentTimeMillis());
        mTitle = savedInstanceState.getString("title");
        mFilePath = savedInstanceState.getString("file_path");
        mAlbumName = savedInstanceState.getString("album_name");

        if (mAlbumName == null) {
            mAlbumName = "";
        }
    }

    /**
     * Writes the current album to the Album's temporary project path, deleting an earlier copy or
     * creating missing parent directories first, and records the path as "saved_prj" for onCreate
     * to reload.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        //: save pe project somewhere
        saveAlbumCreateState();
        String savedPath = mAlbum.getTempSavedPath();
        File file = new File(savedPath);
        if (file.exists()) {
            file.delete();
        } else {
            File parent = file.getParentFile();
            if (parent != null) {
            	if (!parent.exists()) {
            		parent.mkdirs();
            	}
            }
        }
        
        mAlbum.saveAs(savedPath);
        outState.putString("saved_prj", savedPath);

                outState.putString("intro", mIntro);
        outState.putString("music", mMusic);
        outState.putString("video", mVideo);
        outState.putInt("record_time", mCurRecordTime);
        outState.putLong("date_taken", mDateTaken);
        outState.putString("title", mTitle);
        outState.putString("file_path", mFilePath);
        outState.putString("album_name", mAlbumName);
        outState.putInt("page_num", mPageNum);
        outState.putInt("state", mState);
        outState.putString("SongName", mSongName);
        outState.putString("MusicUrl", mMusicUrl);
        outState.putBoolean("IsOK", mIsOK);
        outState.putInt("music_id", mMusicID);
    }

    public boolean isPaused() {
        return mPaused;
    }


    /**
     * Sizes the image to the drag view dimensions before taking its mini thumbnail; if no
     * thumbnail is available no drag starts.
     */
    public void startDrag(IImage image, int screenX, int screenY) {
        int width = getResources().getDimensionPixelSize(R.dimen.drag_view_width);
        int height = getResources().getDimensionPixelSize(R.dimen.drag_view_height);
        image.setExpectHeight(height);
        image.setExpectWidth(width);

        Bitmap b = image.miniThumbBitmap();
        if (b != null) {
            mWorkspace.startDrag(b, screenX, screenY, width, height, image);
        }
    }

    /**
     * In edit mode back leaves edit first: mbBackKeyPressed makes onExitEdit finish the activity
     * once the Album reports the exit. Elsewhere, if the album is playing, a pending AUTO_PLAY is
     * dropped and playback paused before finishing.
     */
    @Override
    public void onBack(View v) {
        if ((mState & STATE_MASK) == STATE_EDIT) {
            mbBackKeyPressed = true;
            onOK(null);
        } else {
            if (mAlbumPlaying || mAlbum.isAutoPlay()) {
                mAlbumHandler.removeMessages(AUTO_PLAY);
                onPlayPause();
            }
            exitAlbumActivity();
        }
    }

    private  void exitAlbumActivity() {
        finish();
    }

    @Override
    public void onHome(View v) {
        showToHomeSubmitDialog(0);

    }

    /**
     * A confirmed dialog stops music and pauses playback; a declined one changes nothing.
     */
    @Override
    public void onDialogComplete(boolean bValue) {
        if (bValue) {
            IsSelMusic = false;
            stopMusic();

            if (mAlbumPlaying || mAlbum.isAutoPlay()) {
                onPlayPause();
            }
        }
    }

    /**
     * In the multi-page view OK leaves through the exit animation toward edit. Otherwise it closes
     * the photo tool, returns to preview, hides delete buttons and tells the Album to leave edit
     * mode. Music is stopped in both cases.
     */
    @Override
    public void onOK(View v) {

        stopMusic();
        if ((mState & STATE_MASK) == STATE_PAGES
                || mState == STATE_ENTER_PAGES_ANIMATION) {
            mEntryPageFlag = false;
            mAlbum.exitMultiPage();

            hideBar();
            mState = STATE_EXIT_PAGES_ANIMATION;
            showBar();
        } else {
            if ((mState & STATE_PHOTO_MGR) == STATE_PHOTO_MGR) {
                mEditBar.selectTool(TitleBar.TOOL_PHOTO_MGR, false);
            }
            hideBar();
            mState = STATE_PREVIEW;
            showBar();
            hideDeleteButton();

            mAlbum.nativeExitEdit();
            mEntryEditFlag = false;
        }
    }

    /**
     * Toggles based on the Album's own auto-play flag rather than mAlbumPlaying.
     */
    @Override
    public void onPlay(View v) {
        if (mAlbum.isAutoPlay()) {
            onPlayPause();
        } else {
            onPlayPlay();
        }
    }

    @Override
    public void onSelectMusic(View v) {
        // Starts the picker with the current song, id and pending request id; the result returns
        // to onActivityResult under request code 4.
        Intent intent = new Intent(this, SelectedMusic.class);
        intent.putExtra("Music_Name", mSongName);
        intent.putExtra("Music_Id", mMusicID);
        intent.putExtra("requestId", mRequestId);
        startActivityForResult(intent, 4);
    }

    @Override
    public void onNext(View v) {
        // Acts once until onResume clears mbShare. In preview only the latch is set; in edit it
        // also leaves edit through onOK.
        if (!mbShare) {
        if ((mState & STATE_MASK) == STATE_PREVIEW) {


            mbShare = true;

        } else if ((mState & STATE_MASK) == STATE_EDIT) {
            mbShare = true;
                onOK(null);
            }
        }
    }

    @Override
    public void onEdit(View v) {
        // Guarded so repeated taps, or a later onEntryEdit, do not enter edit twice. Playback and
        // music stop before the state changes, and the Album is told last.
        if (!mEntryEditFlag) {
            mEntryEditFlag = true;

            FlurryAgent.logEvent("Open Edit");

            if (mAlbumPlaying || mAlbum.isAutoPlay()) {
                mAlbumHandler.removeMessages(AUTO_PLAY);
                onPlayPause();
            }
            hideBar();
            mState = STATE_EDIT;
            showBar();

            stopMusic();

            int pos = mAlbum.getCurrentPageIndex();
            if (mbQuickMode) {
            if (pos == 0) {
                    mQuickPlayPrev.setEnabled(false);
                    mQuickPlayNext.setEnabled(true);
            } else if (pos >= mPageNum) {
                    mQuickPlayPrev.setEnabled(true);
                    mQuickPlayNext.setEnabled(false);
            } else {
                    mQuickPlayPrev.setEnabled(true);
                    mQuickPlayNext.setEnabled(true);
                }
            }

            mAlbum.nativeEntryEdit();
        }
    }

    @Override
    public void onPageMgr(View v) {
        // Guarded by mEntryPageFlag. mState becomes STATE_PAGES only when the Album reports
        // onEnterMultiPages.
        if (!mEntryPageFlag) {
            mEntryPageFlag = true;
            if (mAlbumPlaying || mAlbum.isAutoPlay()) {
                onPlayPause();
            }

            if ((mState & STATE_PHOTO_MGR) == STATE_PHOTO_MGR) {
                mEditBar.selectTool(TitleBar.TOOL_PHOTO_MGR, false);
            }
            mState = STATE_PREVIEW;
            hideDeleteButton();

            mAlbum.nativeExitEdit();

        }
    }

    @Override
    public void onLayout(View v, boolean selected) {

    }


    @Override
    public void onPhotoMgr(View v, boolean selected) {
        // The photo bar can be toggled only in edit mode; the flag bit is kept in mState so
        // onCreate and showBar can restore it.
        if ((mState & STATE_MASK) == STATE_EDIT) {
            if (selected) {
                mState |= STATE_PHOTO_MGR;
                mPhotoManager.show(mPhotoManager.isAutoHide(), SHOW_TIME);
            } else {
                mState &= ~STATE_PHOTO_MGR;
                mPhotoManager.hide();
            }
        }
    }

    @Override
    public void onUpdate(View v) {
    }

    @Override
    public void onDelete(View v) {
        // -1 is passed as the page index to both Album page calls; their boolean results are not
        // acted on here.
        if (mAlbum.removePage(-1)) {
        }
    }

    @Override
    public void onAddPage(View v) {
        if (mAlbum.insertBlankPage(-1)) {
        }
    }

    @Override
    public boolean onPlayFirst() {
        return mAlbum.seekToFirst();
    }

    public boolean onPlayPrevious() {
        return mAlbum.seekToPrevious();
    }

    @Override
    public boolean onMuteSwitch(boolean bMuteStatus) {

        return false;
    }

    @Override
    public boolean onPlayPlay() {
        // Playback starts with the intro recording when one exists on disk and the current page is
        // at either end. Example with 10 pages: a normal album qualifies at positions 0 and 10, a
        // butterfly album at 1 and 9. mNeedAutoPlay then makes the recording's completion start
        // the album.
        setAlbumPlaying(true);
        int pos = mAlbum.getCurrentPageIndex();
        int count = mAlbum.getPageNum();

        boolean isRecord = false;
        if (mIntro != null) {
            File file = new File(mIntro);
            if (file.exists()) {
                isRecord = true;
            }
        }

        boolean bCrossPage = mAlbum.isButterfly();

        if (isRecord && ((!bCrossPage && (pos == 0 || pos == count))
                || (bCrossPage && (pos == 1 || pos == count -1)))) {
            mNeedAutoPlay = true;
            playRecording();
        } else {
            startAutoPlay();
            mNeedAutoPlay = false;
        }

        return true;
    }

    /**
     * Returns true only when paused mid-album; at the ends the control bar snaps to first or last
     * instead. Example with mPageNum 10: a butterfly album treats position 1 as first and 9 or
     * more as last, a normal one 0 and 10 or more.
     */
    @Override
    public boolean onPlayPause() {
        boolean result = false;

        stopMusic();

        mControlBar.setButtonStatus(true);

        if (!mbQuickMode)
        {
            mTitleBar.setAlbumPlayStatus(false);
        }
        
        mAlbum.pause();
        int pos = mAlbum.getCurrentPageIndex();
        if (mAlbum.isButterfly()) {
            if (pos == 1) {
                mControlBar.toFirst(true);
            } else if (pos >= mPageNum - 1) {
                mControlBar.toLast(true);
            } else {
                mControlBar.pause();
                result = true;
            }
        } else {
        if (pos == 0) {
            mControlBar.toFirst(true);
        } else if (pos >= mPageNum) {
            mControlBar.toLast(true);
        } else {
            mControlBar.pause();
            result = true;
        }
        }

        return result;
    }

    /**
     * At the last position the seek is skipped and true is returned, so next at the end changes
     * nothing.
     */
    public boolean onPlayNext() {
        int pos = mAlbum.getCurrentPageIndex();
        int pagenum = mAlbum.getPageNum();
        return pos < pagenum ? mAlbum.seekToNext() : true;
    }

    @Override
    public boolean onPlayLast() {
        return mAlbum.seekToLast();
    }

    @Override
    public void onEditPhoto() {

    }


    /**
     * Refuses when the selection already holds the Album's maximum. Otherwise the timestamp, a
     * title formatted from it and the target path are stored in fields before launch, because
     * onActivityResult needs them. If no camera activity exists, the exception is caught and
     * nothing happens.
     */
    @Override
    public void onCamera() {

        Common.setLanguage(this);

        HashMap<Uri, Util.MediaImageInfo> mapFiles = TipUtils
                .getSelectedPhotos(this);
        if (mapFiles != null
                && mapFiles.size() >= mAlbum.getSupportPhotos()) {
            String tip = getString(R.string.err_too_many_photos,
                    mAlbum.getSupportPhotos());
            TipUtils.showErrorInfo(this, tip);
        } else {
            try {
                mDateTaken = System.currentTimeMillis();
                Date date = new Date(mDateTaken);
                SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.image_file_name_format));
                mTitle = dateFormat.format(date);

                mFilePath = ImageManager.CAMERA_IMAGE_BUCKET_NAME + "/"
                        + mTitle + ".jpg";

                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(mFilePath)));

                startActivityForResult(intent, REQUEST_CODE_CAMERA);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    private void onEditNext() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 100);
        onPlayNext();
    }

    private void onEditPrevious() {
        onPlayPrevious();
    }


    /**
     * Runs from onSurfaceChanged. Padding is subtracted only when the result stays positive.
     * Example: a surface at (0,100) sized 720 by 1000 with paddings 20, 20, 50 and 50 gives
     * position (20,150) and size 680 by 900.
     */
    @SuppressWarnings("unused")
    private void setDisplayArea() {
        int[] locSurface = new int[2];
        mSurfaceView.getLocationOnScreen(locSurface);


        int left = getResources().getDimensionPixelOffset(R.dimen.whip_padding_left);
        int right = getResources().getDimensionPixelOffset(R.dimen.whip_padding_right);
        int top;
        int bottom;

        //: the quick toolbar needs other paddings
        if (!mbQuickMode) {
        top = getResources().getDimensionPixelOffset(R.dimen.whip_padding_top);
        bottom = getResources().getDimensionPixelOffset(R.dimen.whip_padding_bottom);
        } else {
            top = getResources().getDimensionPixelOffset(R.dimen.whip_padding_top_quick);
            bottom = getResources().getDimensionPixelOffset(R.dimen.whip_padding_bottom_quick);
        }

        int posX = locSurface[0] + left;
        int posY = locSurface[1] + top;
        int width = mSurfaceView.getWidth();
        int height = mSurfaceView.getHeight();

        if (height - top - bottom > 0) {
        height -= top + bottom;
        }

        if (width - left - right > 0) {
        width -= left + right;
        }

        mAlbum.setDisplayArea(posX, posY, width, height);

        //: set left & right rect stored locations .
        Rect albumRect = new Rect(posX, posY, posX+width, posY+height);
        // Tap areas from the album rect: the left one ends at (left+right)/4 and the right one
        // starts at (left+right)*3/4. With left 20 and right 700 these are 180 and 540.
        mLeftTapArea = new Rect(albumRect.left, albumRect.top, (albumRect.left + albumRect.right)/4, albumRect.bottom);
        mRightTapArea = new Rect((albumRect.left + albumRect.right) * 3 /4, albumRect.top, albumRect.right, albumRect.bottom);
    }

    /**
     * Multi-page grid layout for the Album: padding and spacing in pixels from dimension
     * resources, and cell counts from integer resources.
     */
    private void setMultiPageParam() {
        int left = getResources().getDimensionPixelOffset(R.dimen.mg_padding_left);
        int top = getResources().getDimensionPixelOffset(R.dimen.mg_padding_top);
        int right = getResources().getDimensionPixelOffset(R.dimen.mg_padding_right);
        int bottom = getResources().getDimensionPixelOffset(R.dimen.mg_padding_bottom);
        mAlbum.setPadding(left, top, right, bottom);

        int spaceX = getResources().getDimensionPixelOffset(R.dimen.mg_spacing_x);
        int spaceY = getResources().getDimensionPixelOffset(R.dimen.mg_spacing_y);
        mAlbum.setSpacing(spaceX, spaceY);

        int cellX = getResources().getInteger(R.integer.mg_cell_x);
        int cellY = getResources().getInteger(R.integer.mg_cell_y);
        mAlbum.setCellX(cellX);
        mAlbum.setCellY(cellY);
    }

    /**
     * The worker holds the application lock for its whole run. abortWorker sets mAbort without
     * taking that lock, so the worker sees it between steps, and the join that follows returns
     * once workerRun ends.
     */
    private void startWorker() {
        LogUtils.d(LOG_TAG, "startWorker");
        // mCreating is set before the thread starts so the Album's onPrepared can tell a fresh
        // build; mAbort is cleared because an earlier abortWorker left it set.
        mCreating = true;
        showWaitingDialog();
        mAbort = false;

        mWorkerThread = new Thread("Create Album Worker") {
            @Override
            public void run() {
                synchronized (SNSAlbumApplication.getLock()) {
                    workerRun();
                }
            }
        };

        mWorkerThread.start();
    }

    /**
     * Blocks the calling thread until workerRun returns, then removes the handler's what-0
     * messages and lets hideWaitingDialog reset the build flags; with no worker it does nothing.
     */
    private void abortWorker() {
        if (mWorkerThread != null) {
            mAbort = true;
            try {
                mWorkerThread.join();
            } catch (InterruptedException ex) {
                LogUtils.e(LOG_TAG, "join interrupted");
            }
            mWorkerThread = null;
            mHandler.removeMessages(0);
            hideWaitingDialog();
        }
    }

    private void showWaitingDialog() {

        // Cancelling the wait dialog stops the build and leaves the activity.
        DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                abortWorker();
                exitAlbumActivity();
            }
        };


        mWaitingDialog = ProgressDialog.show(this, null,
                getResources().getString(R.string.wait), true, true, listener);
        mWaitingDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Ends a build: clears mCreating and mbResettemplate and forces preview state, also when
     * called from abortWorker.
     */
    private void hideWaitingDialog() {
        mCreating = false;
        mbResettemplate = false;
        if (mWaitingDialog != null) {
            mWaitingDialog.dismiss();
            mWaitingDialog = null;
        }
        mState =  STATE_PREVIEW;
    }

    private void showWaitingDialogMessage(int resId) {
        if (mWaitingDialog != null) {
            mWaitingDialog.setMessage(getString(resId));
        }
    }

    /**
     * Runs on the worker thread under the application lock. Each step runs only if the previous
     * one succeeded and no abort came in; failures of the first two steps post an error, which
     * finishes the activity. UI work is posted to mHandler.
     */
    private void workerRun() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);

        if (!setCurrentTemplate() ) {
            postError(create_error_unknown);
        }else if (!mAbort) {
            if (!unpackTemplate()) {
                postError(create_error_decompression);
            } else if (!mAbort) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showWaitingDialogMessage(R.string.creating_book);
                    }
                });
                //: just load photos
				if (!mbLoadPePrj) {
					// A reloaded project already holds its photos; otherwise normal mode uses the
					// flat selection and quick mode one photo per selected group.
					if (!mbQuickMode) {
						setFiles();
					} else {
						//: event photos in quick mode
						setEventFiles();
					}
				}
                if (!mAbort) {
                    createBook();
                }
            }
        }
    }

    /**
     * Two lookups: the style row for mTemplateGuid yields a template guid, then the template row
     * for that guid gets mTemplatePrj as its local project, is set on the Album and has its local
     * create count raised by one. Returns true only when both rows are found and no exception
     * occurs.
     */
    private boolean setCurrentTemplate() {
        
        boolean ret = false;
        Intent intent = getIntent();
        if (intent == null) {
            return ret;
        }

        String templateTsGuid = mTemplateGuid;
        String templatePrj = mTemplatePrj;
        
        String templateGuid = null;
        
        Cursor cursor;

        if (templateTsGuid != null && templateTsGuid.length() > 0) {
            cursor = AlbumDataHelper.fetchStyleByTsGuid(this.getContentResolver(),
                    templateTsGuid);
            if (cursor != null) {
                try {
                    if (cursor.moveToNext()) {
                        StyleInfo styleInfo = StyleDBAdapter.formatStyleInfo(cursor);
                        templateGuid = styleInfo.getTemplateGuid();
                    }
                } catch (Exception ex) {
                    LogUtils.e(LOG_TAG, ex.getMessage());
                } finally {
                    cursor.close();
                }
            }
        }
        
        if (templateGuid != null && templateGuid.length() > 0
        		&& templatePrj != null && templatePrj.length() > 0) {
			cursor = AlbumDataHelper.fetchTemplateByGuid(this.getContentResolver(),
					templateGuid);
			if (cursor != null) {
				try {
					if (cursor.moveToNext()) {
						TemplateInfo latestTemplate = TemplateDBAdapter
								.formatTemplateInfo(cursor);
						latestTemplate.setLocalPrj(templatePrj);
						TipUtils.getAlbum(this).setCurTemplate(latestTemplate);
						int localCreateNum = latestTemplate.getLocalCreateNum();

						AlbumDataHelper.updateTemplateLocalCreateNum(
								getContentResolver(), templateGuid,
								localCreateNum + 1);
						ret = true;
					}
				} catch (Exception ex) {
					LogUtils.e(LOG_TAG, ex.getMessage());
				} finally {
					cursor.close();
				}
			}
		}
        return ret;
    }

    private boolean unpackTemplate() {
        boolean result = false;
        TemplateInfo template = mAlbum.getCurTemplate();
        // Low storage only shows a tip; unpacking still goes ahead.
        if (SDCardUtils.isSDCardLowMemory()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    TipUtils.showTipInfo(AlbumActivity.this, getString(R.string.not_enough_space));
                }
            });
        }
        if (template != null) {
            String stylePath = template.getStylePath();
            // A null or empty style path fails the step. If the style file is absent its asset
            // folder is copied out, the asset source being the style path minus the template
            // directory prefix. Example: TEMPLATE_DIR + "/a/b/s" copies asset folder "a/b" into
            // TEMPLATE_DIR + "/a/b". Success needs the copy to report true and the file to exist
            // afterwards.
            if (stylePath != null && stylePath.length() != 0) {
                File file = new File(stylePath);
                if (!file.exists()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showWaitingDialogMessage(R.string.unpacking_template);
                        }
                    });

                    String srcFileName = stylePath.replace(Common.TEMPLATE_DIR+"/", "");
                    boolean ret = Common.copyAssetsFiles(getAssets(), new File(stylePath)
                            .getParent(), new File(srcFileName).getParent());
                    if (ret && file.exists()) {
                        result = true;
                    }
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * A new book is named from a string resource with the user's first name and a date in English
     * month-day form with a literal "th"; a reload reads mSavedPrj instead. The page count goes to
     * the UI thread, where zero or less counts as failure.
     */
    private boolean createBook() {
        int pageNum;

        if (!mbLoadPePrj) {
            DateFormat df = new SimpleDateFormat("MMM dd'th'", Locale.ENGLISH);
            String date = df.format(new Date());
        String albumName = getString(R.string.album_description_title,
                getAlbumContext().getUserInfo().mFirstName, date);
        pageNum = mAlbum.createBook(albumName);
        } else {
            pageNum = mAlbum.reloadBook(mSavedPrj);
        }
        
        final int finalPageNum = pageNum;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                createBookFinished(finalPageNum);
            }
        });
        return true;
    }

    private void postError(final int errorCode) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                checkError(errorCode);
            }
        });
    }

    /**
     * Hides any tip, shows the message for the code and then finishes the activity, so any worker
     * error ends the session.
     */
    private void checkError(int errorCode) {
        TipUtils.hideInfo();
        switch (errorCode) {
            case create_error_nonexistence:
                TipUtils.showErrorInfo(this, getString(R.string.err_template_no_exist));
                break;
            case create_error_decompression:
                TipUtils.showErrorInfo(this, getString(R.string.err_decompression_failed));
                break;
            case create_error_unknown:
                TipUtils.showErrorInfo(this, getString(R.string.err_unknown));
                break;
        }
        
        finish();
    }


    /**
     * Runs on the UI thread with the page count. On success the author is "last first", the
     * creation date uses yyyy-MM-dd HH:mm:ss, and the intro file name is read only for a new book.
     * A pending camera return then opens edit mode.
     */
    private void createBookFinished(int pageNum) {
        if (pageNum <= 0) {
            TipUtils.showErrorInfo(this, getString(R.string.err_create_album));

            finish();
        } else {
            mPageNum = pageNum;

            //: set author and date
            SNSAlbumContext context = getAlbumContext();
            mAlbum.setAuthor(context.getUserInfo().mLastName + " " +context.getUserInfo().mFirstName);
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            String date = dateformat.format(calendar.getTime());
            mAlbum.setCreateDate(date);
            
            mControlBar.toFirst(true);
            //: get intro file name
            if (!mbLoadPePrj) {
                mIntro = mAlbum.getIntroFileName();
			}
        }

		if(IsEnterCamera) {
            mAlbumName = "";
            mAlbum.nativeEntryEdit();

            IsEnterCamera = false;
        }
    }

    /**
     * Copies photo paths into an array capped at the Album's supported count, in the
     * LinkedHashMap's insertion order. Example: 12 selected with 10 supported gives the first 10.
     */
    private void setFiles() {
        LinkedHashMap<Uri, Util.MediaImageInfo> mapFiles = TipUtils.getSelectedPhotos(this);
        if (mapFiles != null) {
            Collection<Util.MediaImageInfo> values = mapFiles.values();
            if (values != null && !values.isEmpty()){
            int photos = mAlbum.getSupportPhotos();
            int count = 0;
            int size = mapFiles.size();
            if (size > photos) {
                size = photos;
            }
            String[] files = new String[size];
            Iterator<Util.MediaImageInfo> iterator = values.iterator();
                for (; (iterator.hasNext() && (count < photos));) {
                    Util.MediaImageInfo info = iterator.next();
                    files[count++] = info.dataPath;
                }
                if (count > 0) {
                    mAlbum.setFiles(files);
                }
            }
        }
    }

	/**
     * Set event photos: the first photo of each selected group
     */
    private void setEventFiles() {
        // One file per selected group, the first image of each. An empty group leaves a null slot
        // at its index, so slots stay aligned with group positions.
        SNSAlbumApplication app = (SNSAlbumApplication) getApplication();
        ArrayList<List<ImageInfo>> groups = app.getSelectedGroups();

        if (groups != null && app != null && !app.isSelectedGroupsEmpty()) {
            String[] files = new String[groups.size()];

            for (int i=0; i<groups.size(); i++) {
                ArrayList<ImageInfo> group = (ArrayList<ImageInfo>)groups.get(i);
                if (group != null && !group.isEmpty()) {
                    files[i] = group.get(0).filename;
                }
            }

            if (files.length > 0) {
                mAlbum.setFiles(files);
            }
        }
    }

    /**
     * Bars are managed here only in normal mode; quick mode uses showBottom.
     */
    private void hideBar() {
    	if(!mbQuickMode) {
        mPhotoManager.hide();
        mPageLayout.hide();
        mControlBar.hide();
        mTitleBar.hide();
        mEditBar.hide();
        mMultiPageBar.hide();
    }
    }

    /**
     * Shows the bar for the current state: title bar in preview, page bar in pages or while
     * entering them, edit bar while editing or exiting pages, plus the photo bar when its flag is
     * set.
     */
    private void showBar() {
    	if(!mbQuickMode) {
        if ((mState & STATE_MASK) == STATE_PREVIEW) {
            mTitleBar.show(mTitleBar.isAutoHide(), SHOW_TIME);
            mControlBar.hide();
        } else if ((mState & STATE_MASK) == STATE_PAGES
                || mState == STATE_ENTER_PAGES_ANIMATION) {
            mMultiPageBar.show(mTitleBar.isAutoHide(),
                    SHOW_TIME);
        } else if ((mState & STATE_MASK) == STATE_EDIT
                || mState == STATE_EXIT_PAGES_ANIMATION) {
            mEditBar.show(mEditBar.isAutoHide(), SHOW_TIME);
            if ((mState & STATE_PHOTO_MGR) == STATE_PHOTO_MGR) {
                mPhotoManager.show(mPhotoManager.isAutoHide(),
                        SHOW_TIME);
            }
        }
    }
    }

    /**
     * True when any auto-hiding bar is currently shown; OnExitGL checks it before hiding them.
     */
    public boolean barIsShow() {
        return (mTitleBar.isAutoHide() && mTitleBar.isShow())
                || (mEditBar.isAutoHide() && mEditBar.isShow())
                || (mMultiPageBar.isAutoHide() && mMultiPageBar.isShow())
                || (mControlBar.isAutoHide() && mControlBar.isShow())
                || ( mPhotoManager.isAutoHide() && mPhotoManager.isShow());

    }

    @Override
    public void onDragStart(Object info) {
        hideBar();
    }

    @Override
    public void onDragEnd() {
        showBar();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // GL callbacks run on the GL thread; locking mAlbum serializes them with the edit-mode
        // gesture calls on the UI thread, which take the same lock.
        synchronized (mAlbum) {
            mAlbum.surfaceCreated(gl, config);
        }

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The display area is set before surfaceChanged so the Album lays out into the padded
        // area; multi-page parameters follow.
        setDisplayArea();
        
        synchronized (mAlbum) {
            mAlbum.setPreserveEGLContextOnPause(mPreserveEGLContext);
            mAlbum.surfaceChanged(gl, width, height);
        }

        setMultiPageParam();

    }

    @Override
    public void onDrawFrame(GL10 gl) {

        synchronized (mAlbum) {
            mAlbum.drawFrame(gl);
        }
    }

    /**
     * Updates the control bar and quick buttons after a seek, with the same checks for both album
     * kinds: last page, page 0 or a middle page. Example with mPageNum 10 in quick edit mode: page
     * 10 disables next, page 0 disables previous, page 5 enables both. The first-page reset is
     * skipped in the page view.
     */
    @Override
    public void onSeekComplete(Album album, int curPage) {
        mControlBar.pause();
        if (mAlbum.isButterfly()) {
            if (curPage == mPageNum) {
                mControlBar.toLast(true);
                if ((mState & STATE_MASK) == STATE_EDIT && mbQuickMode) {
                    mQuickPlayPrev.setEnabled(true);
                    mQuickPlayNext.setEnabled(false);
                }

            } else  if (curPage == 0) {
                if ((mState & STATE_MASK) != STATE_PAGES && (mState & STATE_MASK) != STATE_ENTER_PAGES_ANIMATION) {
                    mControlBar.toFirst(true);
                }

                if ((mState & STATE_MASK) == STATE_EDIT && mbQuickMode) {
                    mQuickPlayPrev.setEnabled(false);
                    mQuickPlayNext.setEnabled(true);
                }
            } else {
                if ((mState & STATE_MASK) == STATE_EDIT) {
                    if (mbQuickMode) {
                        mQuickPlayPrev.setEnabled(true);
                        mQuickPlayNext.setEnabled(true);
                    }

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 100);
                }
            }
        } else {
        if (curPage == mPageNum) {
            mControlBar.toLast(true);
            if ((mState & STATE_MASK) == STATE_EDIT && mbQuickMode) {
                mQuickPlayPrev.setEnabled(true);
                mQuickPlayNext.setEnabled(false);
            }

        } else  if (curPage == 0) {
            if ((mState & STATE_MASK) != STATE_PAGES && (mState & STATE_MASK) != STATE_ENTER_PAGES_ANIMATION) {
                mControlBar.toFirst(true);
            }

            if ((mState & STATE_MASK) == STATE_EDIT && mbQuickMode) {
                mQuickPlayPrev.setEnabled(false);
                mQuickPlayNext.setEnabled(true);
            }
        } else {
            if ((mState & STATE_MASK) == STATE_EDIT) {
            	if (mbQuickMode) {
                mQuickPlayPrev.setEnabled(true);
                mQuickPlayNext.setEnabled(true);
            	}

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 100);
            }
        }
    }
    }

    @Override
    public void onPrepared(Album album) {
        // This block runs only while a build is in progress; hideWaitingDialog clears mCreating,
        // so later prepares skip it. Button ends follow the same position rules as onPlayPause.
        if (mCreating) {
            //: change button state via control bar
            mControlBar.pause();

            int pos = mAlbum.getCurrentPageIndex();
            if (mAlbum.isButterfly()) {
                if (pos == 1) {
                    mControlBar.toFirst(true);
                    mControlBar.toLast(false);
                } else if (pos >= mPageNum -1) {
                    mControlBar.toFirst(false);
                    mControlBar.toLast(true);
                } else {
                    mControlBar.toFirst(false);
                    mControlBar.toLast(false);
                }
            } else {
            if (pos == 0) {
                mControlBar.toFirst(true);
                mControlBar.toLast(false);
            } else if (pos >= mPageNum) {
                mControlBar.toFirst(false);
                mControlBar.toLast(true);
            } else {
                mControlBar.toFirst(false);
                mControlBar.toLast(false);
            }
            }

            hideWaitingDialog();

			//: start playing directly in quick mode
            if (mbQuickMode) {
                onPlay(null);
            }
        }

        // In quick mode a visible bottom bar means the user was editing, so edit mode is entered
        // again, and on page 0 previous is disabled.
        if (mbQuickMode) {
            if (mBottomBar.getVisibility() == View.VISIBLE) {
                onEdit(null);
            }

            int curPage = mAlbum.getCurrentPageIndex();
            if ((mState & STATE_MASK) == STATE_EDIT) {
                if (curPage == 0){
                    mQuickPlayPrev.setEnabled(false);
                    mQuickPlayNext.setEnabled(true);
                }
            }
        }
    }

    @Override
    public void onPlayComplete(Album album) {
        // At the end of playback music stops, the control bar jumps to last and the bars reappear.
        stopMusic();

        //: change button state
        mControlBar.pause();
        mControlBar.toLast(true);

        showBar();
        if ((mState & STATE_MASK) == STATE_EDIT) {
            if (mbQuickMode) {
            mQuickPlayPrev.setEnabled(true);
            mQuickPlayNext.setEnabled(false);
            }
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 100);
    }

    @Override
    public void onTurnPage(Album album, int delta) {

    }

    @Override
    public void onExitMultiPages(Album album, boolean isFinished) {
        mEntryPageFlag = false;
        // Finished means the exit animation has ended, so the state becomes edit and the Album
        // re-enters edit; otherwise the animation has begun and the exit-animation state brings up
        // the edit bar.
        if (isFinished) {
            mState = STATE_EDIT;
            stopMusic();
            mAlbum.getCurrentPageIndex();
            if (!mbQuickMode) {
            }
            mAlbum.nativeEntryEdit();

        } else {
            hideBar();
            mState = STATE_EXIT_PAGES_ANIMATION;
            showBar();
        }
    }

    @Override
    public void onEnterMultiPages(Album album) {
        mEntryPageFlag = true;

        mState = STATE_PAGES;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Forwards the holder's surface loss to the Album.
        mAlbum.surfaceDestroy();
    }

    /**
     * Each progress dialog can be cancelled but not by a touch outside it. Cancelling removes the
     * dialog and, for connecting and preparing, sends mDlgHideHandler a message that stops the
     * player; cancelling the download only closes the dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        ProgressDialog progressDialog;

        switch (id) {
            case DLG_CONNECTING:
                progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.connecting));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {

                        try {
                            removeDialog(DLG_CONNECTING);
                        } catch (Exception e) {

                        }

                        Message msg = new Message();
                        msg.what = STOP_MUSIC_CONNECT;
                        mDlgHideHandler.sendMessage(msg);
                    }

                });

                break;

            case DLG_PREPARING:
                progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.prepare_data));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {

                        try {
                            removeDialog(DLG_PREPARING);
                        } catch (Exception e) {

                        }

                        Message msg = new Message();
                        msg.what = STOP_VOICE_PREPARE;
                        mDlgHideHandler.sendMessage(msg);
                    }

                });

                break;

            case DLG_DOWN_LOAD_MUSIC:
                progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.connecting));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {

                        try {
                            removeDialog(DLG_DOWN_LOAD_MUSIC);
                        } catch (Exception e) {

                        }
                    }

                });

                break;
            case DLG_EDIT_CONTENT:
                // Built fresh each time, because every close path calls removeDialog, so the
                // current mOldContent and mType are read again.
                dialog = new EditContent().createDialog();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }


    @Override
    public void onEditText(Album album, String old, int type) {
        // Kept in fields because onCreateDialog reads them when it builds the dialog.
        mOldContent = old;
        mType = type;
        showDialog(DLG_EDIT_CONTENT);
    }


    /**
     * Hides the keyboard for the given field, then asks the edit bar to lay out again after 400
     * ms.
     */
    private void hideInputMethod(EditText content) {
        if (mInputManager != null && content != null) {
            try {
                mInputManager.hideSoftInputFromWindow(content.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEditBar.requestLayout();
            }
        }, 400);
    }

    private int mType;
    private String mOldContent;

    /**
     * Builds the caption dialog from mOldContent and mType: types 1 and 2 are single-line, and any
     * other type has three lines and a 140-character input filter.
     */
    private class EditContent  {
        EditText mContent;

        Dialog createDialog() {
            View layout = View.inflate(AlbumActivity.this, R.layout.edit_content, null);
            mContent = (EditText) layout.findViewById(R.id.input_content);
            if (mOldContent != null) {
            mContent.setText(mOldContent);
            } else {
                mContent.setText("");
            }
            if (mType == 1) {
                mContent.setSingleLine(true);
            } else if (mType == 2) {
                mContent.setSingleLine(true);
            } else {
                mContent.setSingleLine(false);
                mContent.setMaxLines(3);
                mContent.setMinLines(3);
                mContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(AlbumActivity.this);
            builder.setIcon(0);
            builder.setCancelable(true);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    hideInputMethod(mContent);
                    removeDialog(DLG_EDIT_CONTENT);
                }
            });
            builder.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            hideInputMethod(mContent);
                            removeDialog(DLG_EDIT_CONTENT);
                        }
                    });
            builder.setPositiveButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String content = mContent.getText().toString().trim();

                            // Trimmed text over 120 characters is rejected and the dialog reopened
                            // with the entered text, so the input is kept. Otherwise the text goes
                            // to the Album, and for type 1 it also becomes the album name.
                            if (content.length() > 120) {
                                TipUtils.showErrorInfo(AlbumActivity.this,
                                        getResources().getString(R.string.share_comment_too_long));
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onEditText(mAlbum, content, mType);
                                    }
                                });
                            } else {
                                if (mType == 1) {
                                mAlbumName = content;
                                }
                                mAlbum.setText(content);

                                hideInputMethod(mContent);
                                removeDialog(DLG_EDIT_CONTENT);
                            }

                        }
                    });
            builder.setView(layout);
            AlertDialog dialog = builder.create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Selects all the text and raises the keyboard once the dialog is on screen.
                    mContent.setSelection(0, mContent.getText().length());
                    mContent.requestFocus();
                    if (mInputManager != null) {
                        mInputManager.showSoftInput(mContent, 0);
                    }
                }
            });

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            WindowManager.LayoutParams param = dialog.getWindow().getAttributes();
            // Moves the dialog up by a quarter of the screen width. Example: 720 pixels wide gives
            // y = -180.
            param.y = -width/4;

            return dialog;
        }
    }



    /**
     * Routes gestures by the base state. In the page and preview views, touches that start within
     * the top bar's height are left alone.
     */
    private class MyGestureDetector extends ComplexGestureDetector.SimpleOnGestureListener {
        private float mFirstSpan;

        @Override
        public void onShowPress(MotionEvent e) {
            if ((mState & STATE_MASK) == STATE_PAGES) {
                if (e.getRawY() > mMultiPageBar.getHeight()) {
                    mAlbum.onShowPress(e.getRawX(), e.getRawY());
                }
            }
        }

        @Override public boolean onLongPressEvent(MotionEvent e) {
            // Drag phases are 0 on down, 1 on move and 2 for anything else; in edit mode the drag
            // must start below the page bar's height.
            if ((mState & STATE_MASK) == STATE_PAGES
                    || ((mState & STATE_MASK) == STATE_EDIT && e.getRawY() > mMultiPageBar.getHeight())) {
                //: drag type: 0 start, 1 moving, 2 end
                int type = 2;
                int act = e.getAction();
                if (act == MotionEvent.ACTION_DOWN) {
                    type = 0;
                } else if (act == MotionEvent.ACTION_MOVE) {
                    type = 1;
                }
                return mAlbum.onDrag(type, e.getRawX(), e.getRawY());
            }

            return false;
        }

        @Override
        public boolean onScrollStart(MotionEvent e1,
                                     MotionEvent e2, float distanceX, float distanceY) {
            // Scroll codes add the phase to a per-state base: 0, 256 and 512 for pages, edit and
            // preview, plus 0 to start, 1 to move and 2 to end. Edit-mode calls hold the mAlbum
            // lock shared with the GL thread.
            boolean result = false;

            if ((mState & STATE_MASK) == STATE_PAGES) {
                if (e1.getRawY() > mMultiPageBar.getHeight()) {
                    result = mAlbum.onScroll(0,
                            e1.getRawX(), e1.getRawY(), e2.getRawX(), e2.getRawY(), distanceX, distanceY);
                }

            } else if ((mState & STATE_MASK) == STATE_EDIT) {
                synchronized (mAlbum) {
                    result = mAlbum.onScroll(256,
                            e1.getRawX(), e1.getRawY(), e2.getRawX(), e2.getRawY(), distanceX, distanceY);
                }

            } else if ((mState & STATE_MASK) == STATE_PREVIEW) {
                if (e1.getRawY() > mTitleBar.getHeight()) {
                    result = mAlbum.onScroll(512,
                            e1.getRawX(), e1.getRawY(), e2.getRawX(), e2.getRawY(), distanceX, distanceY);
                }
            }
            return result;
        }

        @Override public boolean onScroll(MotionEvent e1,
                                          MotionEvent e2, float distanceX, float distanceY) {

            boolean onScroll = false;
            if ((mState & STATE_MASK) == STATE_PAGES) {
                onScroll = mAlbum.onScroll(1, e1.getRawX(),
                        e1.getRawY(), e2.getRawX(), e2.getRawY(), distanceX, distanceY);
            } else if ((mState & STATE_MASK) == STATE_EDIT) {
                synchronized (mAlbum) {
                onScroll = mAlbum.onScroll(257, e1.getRawX(),
                        e1.getRawY(), e2.getRawX(), e2.getRawY(), distanceX, distanceY);
                }
            } else if ((mState & STATE_MASK) == STATE_PREVIEW) {
                if (e1.getRawY() > mTitleBar.getHeight()) {
                    onScroll = mAlbum.onScroll(513, e1.getRawX(),
                            e1.getRawY(), e2.getRawX(), e2.getRawY(), distanceX, distanceY);
                }
            }
            return onScroll;
        }

        @Override
        public void onScrollEnd(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            if ((mState & STATE_MASK) == STATE_PAGES) {
                mAlbum.onScroll(2, e1.getRawX(), e1.getRawY(), e2.getRawX(),
                        e2.getRawY(), distanceX, distanceY);

            } else if ((mState & STATE_MASK) == STATE_EDIT) {
                synchronized (mAlbum) {
                mAlbum.onScroll(258, e1.getRawX(), e1.getRawY(), e2.getRawX(),
                        e2.getRawY(), distanceX, distanceY);
                }
            } else if ((mState & STATE_MASK) == STATE_PREVIEW) {
                if (e1.getRawY() > mTitleBar.getHeight()) {
                    mAlbum.onScroll(514, e1.getRawX(), e1.getRawY(), e2.getRawX(),
                            e2.getRawY(), distanceX, distanceY);
                }
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            // A fling starting in the title bar is ignored. Preview is compared exactly, so a
            // flagged state does not match; a fling during playback pauses it and shows the bars,
            // otherwise over 300 to the right goes back a page and below -300 goes forward.
            boolean result = false;

            //: ignore this event if start point in title bar
            if (e1.getRawY() <= mTitleBar.getHeight()) {
                return result;
            }

            if ((mState & STATE_MASK) == STATE_PAGES) {
                result = mAlbum.onFling(velocityX, velocityY);
            } else if (mState == STATE_PREVIEW) {
                if (mAlbum.isAutoPlay()) {
                    onPlayPause();
                    showBar();
                } else if (velocityX > 300) {
                    onPlayPrevious();
                } else if (velocityX < -300) {
                    onPlayNext();
                }
                result = true;
            }
            return result;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A tap while the bottom bar is not visible enters edit and shows it. Otherwise, in
            // edit, a tap on a different user image looks up its group; break leaves only the
            // inner loop, so a file in several groups ends tied to the last one.
            if (mBottomBar.getVisibility() != View.VISIBLE) {
                onEdit(null);
                showBottom(true);
            } else {
            if ((mState & STATE_MASK) == STATE_EDIT) {
                //: check which one is touched
                String tapFilename = mAlbum.getUserImageFilename(e.getRawX(), e.getRawY());

                if ((mSelectedFilename == null && tapFilename != null) || (tapFilename != null &&
                        !"".equals(tapFilename) && !mSelectedFilename.equals(tapFilename))) {

                    //: reset selected filename and group
                    mSelectedFilename = tapFilename;

                    SNSAlbumApplication app  = (SNSAlbumApplication) getApplication();
                    ArrayList<List<ImageInfo>> groups = app.getSelectedGroups();
                    //: try to find the group which selected image belongs to
                    for (int i=0; i<groups.size(); i++) {
                        ArrayList<ImageInfo> group = (ArrayList<ImageInfo>)groups.get(i);
                        for (int j=0; j < group.size(); j++) {
                            if (mSelectedFilename.equals(group.get(j).filename)) {
                                mTapImageGroup = (ArrayList<ImageInfo>) groups.get(i);
                                mTapGroupSize = mTapImageGroup.size();
                                mTapGroupIndex = i;
                                mImageLocation = j;
                                break;
                            }
                        }
                    }
                }
                // The Album receives every edit-mode tap, whether or not the selected image
                // changed.
                mAlbum.onClick(e.getRawX(), e.getRawY());
            }
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onMultiTouchMove(ComplexGestureDetector detector) {
            // Move and end act only in edit mode, passing both points, the scale and the rotation
            // to the Album under the lock shared with the GL thread.
            if ((mState & STATE_MASK) == STATE_PREVIEW && !mAlbum.isAutoPlay()) {

            } else if ((mState & STATE_MASK) == STATE_EDIT) {
                Point pt0 = detector.getCurrentPoint0();
                Point pt1 = detector.getCurrentPoint1();
                synchronized (mAlbum) {
                	mAlbum.onMultiTouchMove(pt0.x, pt0.y, pt1.x, pt1.y, detector.getScaleFactor(), detector.getRotateAngle());
				}
            }
			return true;
        }

        @Override
        public boolean onMultiTouchBegin(ComplexGestureDetector detector) {
            // In preview while not playing, only the starting pinch span is recorded; in edit the
            // two starting points go to the Album under its lock.
            if ((mState & STATE_MASK) == STATE_PREVIEW && !mAlbum.isAutoPlay()) {
                mFirstSpan = detector.getCurrentSpan();
            } else if ((mState & STATE_MASK) == STATE_EDIT) {
                Point pt0 = detector.getCurrentPoint0();
                Point pt1 = detector.getCurrentPoint1();
            	synchronized (mAlbum) {
				mAlbum.onMultiTouchBegin(pt0.x, pt0.y, pt1.x, pt1.y);
				}
            }
            return true;
        }

        @Override
        public void onMultiTouchEnd(ComplexGestureDetector detector) {
            if ((mState & STATE_MASK) == STATE_PREVIEW && !mAlbum.isAutoPlay()) {

            } else if ((mState & STATE_MASK) == STATE_EDIT) {
                Point pt0 = detector.getCurrentPoint0();
                Point pt1 = detector.getCurrentPoint1();
                synchronized (mAlbum) {
                    mAlbum.onMultiTouchEnd(pt0.x, pt0.y, pt1.x, pt1.y, detector.getScaleFactor(), detector.getRotateAngle());
                }
            }
        }
	}

    /**
     * Registered only in quick mode; vibrates for 200 ms and triggers onNext, which mbShare
     * latches.
     */
    private class ShakeLitener implements ShakeObserver.OnShakeListener {
        @Override
        public void onShake() {
            vibrator.vibrate(200);
            onNext(null);
        }
    }

    public boolean getAlbumPlaying() {
        return mAlbumPlaying;
    }
    public void setAlbumPlaying(boolean isPlaying) {
        mAlbumPlaying = isPlaying;
    }


    /**
     * mbResettemplate is set by changeTemplate and cleared by hideWaitingDialog; mbBackKeyPressed
     * links onBack in edit mode to onExitEdit.
     */
    private boolean mbResettemplate = false;
    private boolean mbBackKeyPressed = false;

    /**
     * Plays mIntro behind the preparing dialog. Only one player exists at a time: if one is
     * running this does nothing until stopMusic clears it.
     */
    private void playRecording() {
        synchronized(mMusicPlayerLock) {
            if (mAsyncPlayer == null) {
                showDialog(DLG_PREPARING);
                mAsyncPlayer = new PreviewAsyncPlayer("AlbumActivity");
                AlbumAsyncPlayerListener mListener = new AlbumAsyncPlayerListener();
                mAsyncPlayer.play(this, mIntro, false, 0, mListener);
            }
        }
    }


    /**
     * Plays the cached track at mMusicFilePath behind the connecting dialog; the player's
     * callbacks then start the album.
     */
    private void playMusic() {
        synchronized(mMusicPlayerLock) {
            if (mAsyncPlayer == null) {
                showDialog(DLG_CONNECTING);
                mAsyncPlayer = new PreviewAsyncPlayer("AlbumActivity");
                AlbumAsyncPlayerListener mListener = new AlbumAsyncPlayerListener();
                mAsyncPlayer.play(this, mMusicFilePath, true, 0, mListener);
            }
        }
    }

    /**
     * Stops and drops the player under the lock so a new one can be created, then clears
     * mAlbumPlaying even when no player existed.
     */
    private void stopMusic() { 
        synchronized (mMusicPlayerLock) {
            if (mAsyncPlayer != null) {
                mAsyncPlayer.stop();
                mAsyncPlayer = null;
            } 
        } 

        setAlbumPlaying(false);
    }

    /**
     * Created on the main thread, so AUTO_PLAY and PLAY_MUSIC run there whatever thread sends
     * them. AUTO_PLAY starts the Album and, in normal mode, sets the title bar's play toggle.
     */
    Handler mAlbumHandler = new Handler() {
        @Override
        public void handleMessage (Message msg) { 
            switch(msg.what) {
                case AUTO_PLAY:
                    int pos = mAlbum.getCurrentPageIndex();
                    if (!mPlayButtonStatus) {
                        mControlBar.setButtonStatus(true);
                    } else {
                        mPlayButtonStatus = false;
                    }
                    mAlbum.play();
                    if (!mbQuickMode) {
                    mTitleBar.setAlbumPlayStatus(true);
                    }
                    break;
                    
                case PLAY_MUSIC:
                    playMusic();
                    break;
                    
                default:
                    break;
            }
        }
    };


    private class AlbumAsyncPlayerListener implements PreviewAsyncPlayer.PreviewAsyncPlayerListener {

        @Override
        public void onCompletion() {
            // A finished intro, marked by mNeedAutoPlay, leads on to startAutoPlay, which may
            // download and play music; a finished music track closes the dialog and starts the
            // album.
            stopMusic();

            if (mNeedAutoPlay) {
                startAutoPlay();
                mNeedAutoPlay = false;
            } else {
                mDlgHideHandler.sendEmptyMessage(0);
                Message msg = mAlbumHandler.obtainMessage(AUTO_PLAY);
                mAlbumHandler.sendMessage(msg);
            }
        }

        @Override
        public void onError() {
            // A player error still starts the album, only without sound.
            stopMusic();
            removeDialog(DLG_CONNECTING);
            TipUtils.showErrorInfo(AlbumActivity.this, getResources().getString(R.string.err_loading_music_failure));

            Message msg = mAlbumHandler.obtainMessage(AUTO_PLAY);
            mAlbumHandler.sendMessage(msg);
        }

        @Override
        public void onPrepared() {

            // Intro ready: close the preparing dialog and wait for completion. Music ready: close
            // the connecting dialog and start the album through AUTO_PLAY while the music plays.
            if (mNeedAutoPlay) {
                removeDialog(DLG_PREPARING);
                mControlBar.setButtonStatus(true);
                mPlayButtonStatus = true;
            } else {
                removeDialog(DLG_CONNECTING);
                mControlBar.setButtonStatus(true);
                mPlayButtonStatus = true;
                Message msg = mAlbumHandler.obtainMessage(AUTO_PLAY);
                mAlbumHandler.sendMessage(msg);
            }
        }

    }


    Handler mDlgHideHandler = new Handler() {
        @Override
        public void handleMessage (Message msg) {
            // Removes the connecting dialog for every message; both cancel codes then stop the
            // player.
            removeDialog(DLG_CONNECTING);
            switch(msg.what) {
                case STOP_MUSIC_CONNECT:
                    stopMusic();
                    break;

                case STOP_VOICE_PREPARE:
                    stopMusic();
                    break;

                default:
                    break;
            }
        } 
    };  



    //: play the background music if one is selected, otherwise start auto play after a delay
    private void startAutoPlay() {
        // The 2 second delay matches the wait that onDownload uses after a failed download.
        if (mMusicUrl != null && !mMusicUrl.equals("") && mIsSelectMusic) {
            if (mDownLoadMusicSuccess) {
                playMusic();
            } else {
                downLoadMusic(mMusicUrl);
            }
        } else {
            Message msg = mAlbumHandler.obtainMessage(AUTO_PLAY);
            mAlbumHandler.sendMessageDelayed(msg, 2000);
        }
    }

    @Override
    public void onEntryEdit(Album album) {
        // Quick-mode callback guarded by mEntryEditFlag: moves to edit, shows the bottom bar and
        // sets previous and next by position, as onCreate does.
        if (!mEntryEditFlag) {
            mEntryEditFlag = true;

            mState = STATE_EDIT;
            showBottom(true);

            int pos = mAlbum.getCurrentPageIndex();
            if (pos == 0) {
                mQuickPlayPrev.setEnabled(false);
                mQuickPlayNext.setEnabled(true);
            } else if (pos >= mPageNum) {
                mQuickPlayPrev.setEnabled(true);
                mQuickPlayNext.setEnabled(false);
            } else {
                mQuickPlayPrev.setEnabled(true);
                mQuickPlayNext.setEnabled(true);
            }
        }
    }

    @Override
    public void onExitEdit(Album album) {
        // Finishes only when the exit came from the back path; an exit through OK keeps the
        // activity open.
        if (mbBackKeyPressed) {
            mbBackKeyPressed = false;
            
            exitAlbumActivity();
        }
    }

    public void showBottom(boolean bShow) {
        // Shows or hides the bottom bar together with the title bar.
        if(bShow) {
            mBottomBar.setVisibility(View.VISIBLE);
            mTitleBar.setVisibility(View.VISIBLE);
        } else {
            mBottomBar.setVisibility(View.GONE);
            mTitleBar.setVisibility(View.GONE);
        }
    }
    private void loadTemplates() {
        // Reads guid and musicid of each template row into mTemplateList after clearing any
        // earlier list; a failing column lookup is logged and ends the read with the rows
        // collected so far.
        if (mTemplateList == null) {
            mTemplateList = new ArrayList<TemplateListItem>();
        } else {
            mTemplateList.clear();
        }
        String guid = null;
        int musicId = 0;
        Cursor cursor = AlbumDataHelper.fetchAllTemplates(this.getContentResolver());

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    guid = cursor.getString(cursor
                            .getColumnIndexOrThrow("guid"));
                    musicId = cursor.getInt(cursor
                            .getColumnIndexOrThrow("musicid"));

                    mTemplateList.add(new TemplateListItem(guid, musicId));
                }
            } catch (Exception ex) {
                LogUtils.e(LOG_TAG, ex.getMessage());
            } finally {
                cursor.close();
            }
        }
    }

    private int getTemplateIndex() {
        // Advances with wrap-around. Example with 3 templates: 0 goes to 1, 1 to 2 and 2 back to
        // 0. With an empty list the current index is returned unchanged.
        int size = mTemplateList.size();
        if (mCurIndex < size -1) {
            mCurIndex = mCurIndex + 1;
        } else if (mCurIndex == size -1) {
            mCurIndex = 0;
        }

        return mCurIndex;
    }

    private void resetTemplate() {
        // Takes the next template from the list and its music id, resolves the song from the
        // cached music list or requests the list, then makes that template's first style both the
        // project file and the Album's style.
        int i = getTemplateIndex();
        TemplateListItem templateItem = mTemplateList.get(i);
        if (templateItem != null) {   
            mTemplateGuid = templateItem.mGuid;
            mMusicID = templateItem.mMusicId;

            //: from local memory first. 
            mMusicList = mSNSAlbumContext.getMusicList();

            if (mMusicList != null) {
                for (int j = 0; j < mMusicList.size(); j++) {
                    MusicInfo info = mMusicList.get(j);
                    if (info.getIntXh() == mMusicID) {
                        //: music id matches one
                        mSongName = info.getMusicname();
                        mMusicUrl = info.getUrl();
                        break;
                    }
                }

                if (mSongName != null && !mSongName.equals("") && mMusicUrl != null && !mMusicUrl.equals("")) {
                    mIsSelectMusic = true;
                }
            } else {
                requestMusicList();
            }
        }

        ArrayList<StyleInfo> slist = getStylesByTemplateGuid(mTemplateGuid);
        mTemplatePrj = slist.get(0).getFile();
        mAlbum.setCurStyle(slist.get(0));
    }

    private ArrayList<StyleInfo> getStylesByTemplateGuid( String templateGuid) {
        // Returns an empty list when the cursor is null or has no rows; a failing row is logged
        // and the rest are skipped.
        ArrayList<StyleInfo> styles = new ArrayList<StyleInfo>();
        Cursor cursor = AlbumDataHelper.fetchStyleByTemplateGuid(this.getContentResolver(), templateGuid);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    StyleInfo style = StyleDBAdapter.formatStyleInfo(cursor);
                    styles.add(style);
                }
            } catch (Exception ex) {
                LogUtils.e(LOG_TAG, ex.getMessage());
            } finally {
                cursor.close();
            }
        }

        return styles;
    }

    @Override
    public void onShowDeleteButton(Album album, int index, int count, Rect rect) {

        // Runs when a user image is selected in edit. Existing buttons are hidden first; if a
        // recorded one belongs to another image index the list is cleared before the new button is
        // recorded.
        final int pagenum = mAlbum.getPageNum();

        mAlbum.getCurrentPageIndex();

        hideDeleteButton();

        int leftMargin = rect.left;
        int topMargin = rect.top;


        //: if exist other button and not equivalent with the button triggered
        if (mDeleteBtns != null) {
            for (int i = 0; i < mDeleteBtns.size(); i++) {
                DeleteButtonInfo info = mDeleteBtns.get(i);
                if (info != null) {
                    if (info.getIndex() != index) { 

                        hideDeleteButton();
                        clearDeleteButton();
                        break;
                    }
                }
            }
        }


        // A 100 by 100 view placed 10 pixels up and to the left of the delete button, in the
        // overlay.
        ImageView deleteBkg = new ImageView(this);

        RelativeLayout.LayoutParams lpBkg = new RelativeLayout.LayoutParams(100, 100);
        lpBkg.leftMargin = leftMargin-10;
        lpBkg.topMargin = topMargin-10;
        deleteBkg.setLayoutParams(lpBkg);	
        mDeleteView.addView(deleteBkg);


        ImageView deleteBtn = new ImageView(this);
        deleteBtn.setBackgroundResource(R.drawable.btn_edit_delete_photo);

        deleteBtn.setClickable(true);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = leftMargin;
        lp.topMargin = topMargin;
        deleteBtn.setLayoutParams(lp);	
        mDeleteView.addView(deleteBtn);

        //: set change button
        TextView changeBtn = new TextView(this);
        // The change label is 150 by 70, centred on the image rect and 75 pixels above its bottom.
        // Example: left 100, right 400 and bottom 500 give margins 175 and 425. It shows the
        // position within the tapped group as n/size.
        RelativeLayout.LayoutParams lpBtn = new RelativeLayout.LayoutParams(150, 70);
        lpBtn.leftMargin = rect.left+(rect.right - rect.left)/2 - 75;
        lpBtn.topMargin = rect.bottom- 75;
        changeBtn.setLayoutParams(lpBtn);
        changeBtn.setText(Integer.toString(mImageLocation+1) + "/"+Integer.toString(mTapGroupSize));
        changeBtn.setTextSize(20);
        changeBtn.setGravity(Gravity.CENTER);
        changeBtn.setTextColor(Color.argb(225, 255, 255, 255));
        changeBtn.setBackgroundResource(R.drawable.icon_changephotoes);
        mDeleteView.addView(changeBtn);
        //:end set change button


        mDeleteView.requestLayout();

        DeleteButtonInfo info = new DeleteButtonInfo();
        info.setView(deleteBtn);
        info.setChangeBtn(changeBtn);
        info.setIndex(index);
        info.setLeftMargin(leftMargin);
        info.setTopMargin(topMargin);

        mDeleteBtns.add(info);


        deleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mDeleteBtns != null) {
                    //: when only one page, and delete one image, forbid it
                    int size = mDeleteBtns.size();
                    // pagenum is captured when the button appears. Deleting is refused only when
                    // the album has 4 pages or fewer and exactly one button is recorded. With more
                    // than one image on the page the image at the stored margins is deleted;
                    // otherwise the whole current page is removed, and success clears the tapped
                    // group.
                    if (pagenum > 4 || size != 1) {
                        for(int i=0; i<size; i++) {
                            DeleteButtonInfo info  = mDeleteBtns.get(i);
                            if (info!=null) {
                                if (info.getView() == v) {
                                    float x = info.getLeftMargin();
                                    float y = info.getTopMargin();

                                    boolean bDelete = false;
                                    if (count > 1) {
                                        bDelete = mAlbum.deleteUserImage(x,y);
                                    } else {
                                        int curIndex = mAlbum.getCurrentPageIndex();
                                        bDelete = mAlbum.removePage(curIndex);
                                    }

                                    if (bDelete) {
                                        hideDeleteButton();

                                        resetSelectedGroups();
                                    }

                                    break;
                                }
                            }
                        }
                    } else {
                        TipUtils.showTipInfo(AlbumActivity.this, getString(R.string.delete_picture_warning));
                    }
                }
            }

        });

        //: switch to the next image of the tapped group
        changeBtn.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("unused")
			@Override
            public void onClick(View v) {
                // Finds the stored margins of the tapped label and, for a group of two or more,
                // swaps in the next image of the group with wrap-around. Example: size 3 at
                // position 2 moves to 0 and the label reads 1/3.
                if (mDeleteBtns !=null) {
                    //: get the pos
                    int x = 0;
                    int y = 0;
                int size = mDeleteBtns.size();
                    boolean bFind = false;
                    for(int i=0; i<size; i++) {
                        DeleteButtonInfo info  = mDeleteBtns.get(i);
                        if (info != null) {
                            if (info.getChangeBtn() == v) {
                                x = info.getLeftMargin();
                                y = info.getTopMargin();
                                bFind = true;
                                break;
                            }
                        }
                    }

                    if (bFind && mTapImageGroup.size() > 1 && mImageLocation != -1) {
                        int changeIndex = (mImageLocation+1) % mTapImageGroup.size();
                        String changeFilename = mTapImageGroup.get(changeIndex).filename;

                        boolean bChange = mAlbum.changeImage(changeFilename, x, y);
                        if (bChange) {
                            mSelectedFilename = changeFilename;
                            mImageLocation = changeIndex;
                            changeBtn.setText(Integer.toString(mImageLocation+1) + "/"+Integer.toString(mTapGroupSize));
                            changeBtn.requestLayout();
                        }
                    }
                }

            }

        });
    }

    protected void resetSelectedGroups() {
        // Empties the tapped group's image list in the shared selection, leaving the group slot
        // itself in place.
        SNSAlbumApplication app  = (SNSAlbumApplication) getApplication();
        ArrayList<List<ImageInfo>> groups = app.getSelectedGroups();
        if (mTapGroupIndex >= 0 && groups.get(mTapGroupIndex) != null) {
            groups.get(mTapGroupIndex).clear();
        }
    }


    private void hideDeleteButton() {
        //: reset delete button
        if (mDeleteBtns != null) {
            for(int i=0; i<mDeleteBtns.size(); i++) {
                DeleteButtonInfo info = mDeleteBtns.get(i);
                if (info != null) {
                    ImageView deleteBtn = info.getView();
                    if (deleteBtn != null) {
                        deleteBtn.setVisibility(View.GONE);
                        deleteBtn.requestLayout();
                    }
                    
                    TextView changeBtn = info.getChangeBtn();
                    if (changeBtn != null) {
                        changeBtn.setVisibility(View.GONE);
                        changeBtn.requestLayout();
                    }
                }
            }
        }
    }

    private void clearDeleteButton() {
        //:remove all delete buttons.
        mDeleteBtns.clear();
    }

    @Override
    public void onHideDeleteButton(Album album) {
        hideDeleteButton();
    }


    @Override
    public void OnMultiPagesDragUp(Album album) {
    }

    @Override
    public void OnExitGL(Album album) {
        // Hides any shown bars, then under the mAlbum lock stops music and resets the Album.
        if (barIsShow()) {
            hideBar();
        }
        synchronized (mAlbum) {
            stopMusic();
            mAlbum.reset();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 80);
        }
    }

    @Override
    public void OnReCreateWhip(Album album) {
        // Rebuilds from the selected photos rather than the saved project, unless the activity is
        // paused.
        if (!mPaused) {
            abortWorker();

            mbLoadPePrj = false;
            startWorker();
        }
    }
}
