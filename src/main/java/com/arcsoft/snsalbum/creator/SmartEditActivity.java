/*
 * Drives the album editing screen: an Album engine object draws the book on a GL surface, and this
 * activity feeds it touches, titles, photo swaps and deletions while switching between an edit
 * state and an auto-play preview. Gestures reach the engine through MyGestureDetector, gated by
 * mState. Playback runs through startAutoPlay, which first fetches or finds the chosen music;
 * handler messages then start the album once the song is prepared, finished or failed. When the
 * engine calls OnReCreateWhip, a worker thread resolves, unpacks and builds the new book, and
 * onPrepared closes its waiting dialog. Cover bitmaps for the template and music strips live in
 * two lists that are detached from their views before being recycled, and selections, state and
 * keyboard visibility survive re-creation through onSaveInstanceState and the restore branch of
 * onCreate.
 */
package com.arcsoft.snsalbum.creator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.arcsoft.snsalbum.AlbumDataHelper;
import com.arcsoft.snsalbum.BaseActivity;
import com.arcsoft.snsalbum.PreviewAsyncPlayer;
import com.arcsoft.snsalbum.R;
import com.arcsoft.snsalbum.SNSAlbumApplication;
import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.common.SNSMusicCoverLoader;
import com.arcsoft.snsalbum.creator.base.ImageInfo;
import com.arcsoft.snsalbum.data.DeleteButtonInfo;
import com.arcsoft.snsalbum.data.StyleInfo;
import com.arcsoft.snsalbum.data.TemplateInfo;
import com.arcsoft.snsalbum.database.StyleDBAdapter;
import com.arcsoft.snsalbum.database.TemplateDBAdapter;
import com.arcsoft.snsalbum.engine.PageLoader;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.engine.data.MusicInfo;
import com.arcsoft.snsalbum.engine.download.DownloadManager;
import com.arcsoft.snsalbum.localengine.Album;
import com.arcsoft.snsalbum.localengine.ComplexGestureDetector;
import com.arcsoft.snsalbum.localengine.InitFilesService;
import com.arcsoft.snsalbum.utils.CommonUtils;
import com.arcsoft.snsalbum.engine.utils.LogUtils;
import com.arcsoft.snsalbum.utils.NetworkUtils;
import com.arcsoft.snsalbum.utils.SDCardUtils;
import com.arcsoft.snsalbum.utils.ShakeUtils;
import com.arcsoft.snsalbum.utils.TipUtils;
import com.arcsoft.snsalbum.utils.XmlUtils;
import com.arcsoft.snsalbum.widget.Albumspace;
import com.arcsoft.snsalbum.widget.MusicAdapter;
import com.arcsoft.snsalbum.widget.MusicLayout;
import com.arcsoft.snsalbum.widget.ShakeObserver;
import com.arcsoft.snsalbum.widget.TemplateAdapter;
import com.arcsoft.snsalbum.widget.TemplateLayout;
import com.arcsoft.snsalbum.widget.Workspace;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Registered as every listed engine listener in onCreate, so seek, play-complete, exit-edit,
 * re-create, prepared, delete-button, edit-text and thickness callbacks all arrive here; the music
 * strip reports choices through onPlayMusic and onStopMusic.
 */
public class SmartEditActivity  extends CreatorActivity implements
		SurfaceHolder.Callback,
		Workspace.DragListener,
		Album.OnPlayCompleteListener,
		Album.OnSeekCompleteListener,
		Album.OnExitEditListener,
        Album.OnReCreateWhipListener,
        Album.OnPreparedListener,
        Album.OnShowDeleteButtonListener,
        Album.OnEditTextListener,
        Album.OnShowThicknessListener,
        TemplateAdapter.OnSelectedChangeListener,
        MusicAdapter.OnPlayMusicListener
{
	private static final String LOG_TAG = SmartEditActivity.class.getSimpleName();
	/**
	 * Values of mSelectType, which says whether the template strip or the music strip is shown; it
	 * is saved as SHOW_TYPE and restored after re-creation.
	 */
	private static final int SHOW_TEMPLATE = 0;
    private static final int SHOW_MUSIC    = 1;

    /**
     * Created in onResume and set to null in onPause; playMusic and stopMusic do nothing while it
     * is null, so music can only start between those two calls.
     */
    private PreviewAsyncPlayer mAsyncPlayer = null;

	private Albumspace mSurfaceView;
	private Album mAlbum;
	private ComplexGestureDetector mGestureDetector;
	private ShakeUtils mRing = null;
	private ShakeObserver mShakeObserver = null;
	private InputMethodManager mInputManager;
	/**
	 * Static string used as the monitor for starting and stopping the player, so playMusic and
	 * stopMusic do not interleave; being static, it is shared by every instance of this activity.
	 */
	private static String mMusicPlayerLock = "musicplayerlock";

	/**
	 * Error codes posted by the worker thread through postError; checkError maps each code to a
	 * message and then finishes the activity.
	 */
	private static final int create_error_nonexistence = 1;
	private static final int create_error_decompression = 2;
	private static final int create_error_unknown = 3;
    private static final int create_error_low_memory = 4;

	/**
	 * mState is compared after masking with STATE_MASK; the three states are 0, 1 and 2, so the
	 * mask leaves them unchanged, and the gesture handlers act only in EDIT or PREVIEW and do
	 * nothing in PREPARE.
	 */
	private static final int STATE_MASK = 0xFFF;
	private static final int STATE_PREPARE = 0;
	private static final int STATE_PREVIEW = 1;
	private static final int STATE_EDIT = 2;

	/**
	 * Passed to getStyleBitmap as decode options for template thumbnails.
	 */
	private static final int IMAGE_WIDTH = 20;
	private static final int IMAGE_HEIGHT = 15;
	/**
	 * Size handed to SNSMusicCoverLoader when it is built in onCreate.
	 */
	private static final int MUSIC_COVER_WIDTH = 100;
    private static final int MUSIC_COVER_HEIGHT = 100;
	/**
	 * Message codes: AUTO_PLAY and PLAY_MUSIC go to mAlbumHandler, STOP_MUSIC_CONNECT goes to
	 * mDlgHideHandler.
	 */
	private static final int AUTO_PLAY = 100;
	private static final int PLAY_MUSIC = 101;
	private static final int STOP_MUSIC_CONNECT = 102;
	private static final int UPDATE_MUSIC = 513;

	/**
	 * Dialog ids for showDialog and removeDialog; each one is built in onCreateDialog.
	 */
	private static final int DLG_CONNECT_MUSIC = 257;
	private static final int DLG_DOWNLOAD_MUSIC = 258;
	private static final int DLG_EDIT_CONTENT = 512;

	/**
	 * Left and right strips of the displayed album, recomputed by setDisplayArea whenever the GL
	 * surface changes size; onFling reads only the left strip's bottom edge.
	 */
	private Rect mRightTapArea;
	private Rect mLeftTapArea;
	Handler mAlbumHandler;
	Handler mDlgHideHandler;
	private ImageView mBackBtn;
	private ImageView mOkBtn;
	private View mTitleBar;
	private View mMaskView;
	private ImageView mEditPlayBtn;
	private ImageView mEditPreBtn;
	private ImageView mEditNextBtn;
	private EditText mAlbumDesc;
	private ImageView mDescPen;
	private LinearLayout mAlbumDescZone;
	private LinearLayout mTypeSelectView;
	private Button mChooseTemplateBtn;
	private Button mChooseMusicBtn;
	private HorizontalScrollView mTemplateScrollView;
	private HorizontalScrollView mMusicScrollView;
	private RelativeLayout mSelectView;
	private TemplateLayout mTemplateLayout;
	private MusicLayout mMusicLayout;
	private TemplateAdapter mTemplateAdapter;
	private MusicAdapter mMusicAdapter;
	private RelativeLayout mDeleteView;
	private SNSMusicCoverLoader mCoverLoader;
	private DownloadManager mDownloadManager;

	private Thread mWorkerThread;
	ProgressDialog mWaitingDialog;
	private Handler mHandler;
	ArrayList<TemplateListItem> mTemplateList = null;
	/**
	 * Template strip data, one entry per style; positions in this list are the template indexes
	 * stored in Config, and OnReCreateWhip uses the stored index to find the chosen style's guid
	 * here.
	 */
	private ArrayList<ThemeTemplateInfo> mTemplateFgBitmapList = new ArrayList<ThemeTemplateInfo>();
	/**
	 * Music strip data; index 0 is the no-music placeholder added by getMusicCover, so real songs
	 * start at 1, matching onPlayMusic treating index 0 as no music.
	 */
	private ArrayList<MusicItemInfo> mMusicCoverList = new ArrayList<MusicItemInfo>();
	private List<MusicInfo> mCurMusicList = new ArrayList<MusicInfo>();


    private int mRequestId = 0;
	private int mPageNum = 0;
	/**
	 * One of the STATE_ values; set to EDIT by enterEdit and to PREVIEW by exitEdit and
	 * hideWaitingDialog, and saved across re-creation.
	 */
	private int mState = STATE_PREPARE;
	private boolean mPaused = false;
	private boolean mCancelRequest = false;
	private boolean mCreating = false;
	/**
	 * True while the engine is in edit mode as far as this class knows; enterEdit does nothing
	 * while it is set, and AUTO_PLAY messages are dropped while it is set.
	 */
	private boolean mEntryEditFlag = false;
	/**
	 * Set by share and cleared in onResume; it blocks a second share meanwhile and tells
	 * onExitEdit to open the share screen.
	 */
	private boolean mbShare = false;
	private boolean mCanFling = true;
	/**
	 * True while auto-play is requested or running; every stopMusic call clears it, and it is
	 * saved so onCreate and onPrepared can resume playback after re-creation.
	 */
	private boolean mAlbumPlaying = false;

	private String mMusicFilePath = null;
	private String mMusicUrl = null;
	private int mMusicID = 0;

	private String mDefaultTitle = "";


	private String mTemplateGuid;
	private String mTemplatePrj;
	private String mNextTemplateGuid;
	private String mNextTemplatePrj;


	private String mOldContent;
	private String mOldName = "";
	private String mAlbumName = "";
	private int mPhotoFileNum = 0;
	private int mType;
	private int mThemeId = 0;
	private int mMusicCID = 0;

	private int mCurrentPlayMusicPos = 0;
	/**
	 * When false, the next onShowDeleteButton call is swallowed and the flag is set back to true;
	 * onTouchEvent clears it on a portrait touch during auto-play.
	 */
	private boolean mShowDeleteView = true;
	List<DeleteButtonInfo> mDeleteBtns = new ArrayList<DeleteButtonInfo>();

	/**
	 * The selected-photo group holding the last tapped non-cover image, together with its size,
	 * its index among the groups and the image's position inside it; filled by
	 * initChangeImageStatus and used by the change button.
	 */
	ArrayList<ImageInfo> mTapImageGroup = new ArrayList<ImageInfo>();
	private String mSelectedFilename = null;
	private int mTapGroupSize = 0;
	private int mTapGroupIndex = 0;
	private int mImageLocation = 0;

	private String mCoverFilename = null;
	/**
	 * Zero-based position of the cover file counted across all groups in order; the cover's change
	 * button shows it plus one over getTotalFileCount.
	 */
	private int mCoverImageLocation = 0;

	private int mTemplateCnt = 0;

	private boolean mbPortrait = false;
	private boolean mIsEditText = false;

	private long mlCurrentTime = 0;
	private long mlLandCurrentTime = 0;

	private ArrayList<String> mLocalMusicThumbList = null;

	private boolean mbRenamed = false;
	private int mSelectType = SHOW_TEMPLATE;

	/**
	 * One entry of the music strip: the cover bitmap, null until loaded and then drawn as a
	 * loading image, and the song title.
	 */
	public class MusicItemInfo{
        public Bitmap mCoverBmp;
        public String mTitle;
    }


	/**
	 * One entry of the template strip: a style's thumbnail, its template's title and the style's
	 * guid.
	 */
	public class ThemeTemplateInfo{
        public Bitmap mCoverBmp;
        public String mTitle;
        public String mTsGuid;
    }

	/**
	 * One template row read by loadTemplates; getTemplateTitle looks titles up by its guid.
	 */
	public class TemplateListItem{
		String mGuid;
		int mMusicId;
		String mTitle;
		public TemplateListItem(String guid, int musicid, String name)
		{
			this.mGuid = guid;
			this.mMusicId = musicid;
			this.mTitle = name;
		}
	}
	
	/**
	 * Registered at the end of onCreate and unregistered in onDestroy; rebuilds the strips when
	 * background theme or music updates finish.
	 */
	private BroadcastReceiver mReceiver;

	SNSAlbumContext mSNSAlbumContext;
	private List<MusicInfo> mMusicList;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Chooses the layout and mbPortrait from the current orientation, builds the handlers,
		// reads the launch extras, builds the views in initUI and attaches the engine listeners,
		// then either restores the saved edit or preview state or enters edit mode for a fresh
		// start. initUI has to run before any view field is used, since it assigns them.
		super.onCreate(savedInstanceState);
		Common.setLanguage(this);
		addToStartActivitys(this);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			setContentView(R.layout.smart_create_edit_land);
		}
		else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			setContentView(R.layout.smart_create_edit_port);
			mbPortrait = true;
		}
		mAlbumHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				// Posted or delayed start of album playback; if the user entered edit mode before
				// it arrived, the message is ignored so editing is not interrupted.
				case AUTO_PLAY:
					if (!mEntryEditFlag)
					{
						mAlbum.play();
					}
					break;
				// Sent by the download callback so that playMusic runs on the thread that owns
				// this handler.
				case PLAY_MUSIC:
					playMusic();
					break;
				default:
					break;
				}
			}
		};
		mDlgHideHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// Every message closes the connecting dialog first; only STOP_MUSIC_CONNECT, sent
				// when that dialog is cancelled, also stops playback, while
				// AlbumAsyncPlayerListener.onCompletion sends what 0 just to close it.
				removeDialog(DLG_CONNECT_MUSIC);
				switch (msg.what)
				{
				case STOP_MUSIC_CONNECT:
					stopMusic();
					break;
				default:
					break;
				}
			}
		};
		mHandler = new Handler();
		// The album instance comes from TipUtils; onResume fetches it again after a pause.
		mAlbum = TipUtils.getAlbum(this);
		mGestureDetector = new ComplexGestureDetector(this, new MyGestureDetector());
		mDownloadManager = new DownloadManager();
		mInputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mDefaultTitle = getResources().getString(R.string.share_album_title);

		Intent intent = getIntent();
		if (intent != null)
		{
			// Launch extras carry the current template and music selection; onBack returns the
			// same keys so the caller can keep them.
			mPageNum = intent.getIntExtra("pagenum", 0);
			mThemeId = intent.getIntExtra("theme_id", 0);
			mMusicUrl = intent.getStringExtra("MUSIC_URL");
			mTemplateGuid = intent.getStringExtra("current_template_guid");
			mTemplatePrj  = intent.getStringExtra("current_template_prj");
			mMusicCID = intent.getIntExtra("catlog_id", 0);
			mMusicID = intent.getIntExtra("MUSIC_ID", 0);
			mRequestId = intent.getIntExtra("request_id", 0);
			mMusicFilePath = intent.getStringExtra("MUSIC_FILEPATH");
		}
		mCoverLoader = new SNSMusicCoverLoader(this, MUSIC_COVER_WIDTH, MUSIC_COVER_HEIGHT);

		// init layout, set action listener, load resource and bind data
		initUI(mbPortrait);
		// The used-photo count is capped at Config's maximum, e.g. 30 used photos with a maximum
		// of 20 gives 20; the delete button later decrements this count.
		mPhotoFileNum = mAlbum.getUsedPhotoNum();
        if (Config.Instance().getMaxPhotosNum() < mAlbum.getUsedPhotoNum()) {
            mPhotoFileNum = Config.Instance().getMaxPhotosNum();
        }
		showAlbumDescription(false);

		// The engine draws into mSurfaceView and reports its events through the listeners
		// registered next.
		mAlbum.setDisplay(mSurfaceView);
		mAlbum.setOnSeekCompleteListener(this);
		mAlbum.setOnPlayCompleteListener(this);
		mAlbum.setOnExitEditListener(this);
        mAlbum.setOnReCreateWhipListener(this);
        mAlbum.setOnPreparedListener(this);
        mAlbum.setOnShowDeleteButtonListener(this);
        mAlbum.setOnEditTextListener(this);
        mAlbum.setOnShowThicknessListener(this);

		// On re-creation a pending share forces edit state; otherwise the saved state is used,
		// PREVIEW when it is missing.
		if (savedInstanceState != null)
		{
			mAlbumPlaying = savedInstanceState.getBoolean("autoplay_flag", false);
			boolean bShare = savedInstanceState.getBoolean("share_flag", false);
			if (bShare)
			{
				mState = STATE_EDIT;
			}
			else
			{
				mState = savedInstanceState.getInt("state", STATE_PREVIEW);
			}

			if ((mState & STATE_MASK) == STATE_PREVIEW)
			{
				showBars(false);
			}
			else if ((mState & STATE_MASK) == STATE_EDIT)
			{
				// enterEdit is called only when a share was pending or the engine is no longer in
				// edit state; mEntryEditFlag is then set directly either way, because this new
				// instance starts with it false.
				if (bShare || !mAlbum.isEditState())
					enterEdit();

				mEntryEditFlag = true;
				showBars(true);
			}
			// Restored template and music selections override the intent extras read above.
			mTemplateGuid = savedInstanceState.getString("current_guid");
			mTemplatePrj = savedInstanceState.getString("current_prj");
			mNextTemplateGuid = savedInstanceState.getString("next_guid");
			mNextTemplatePrj = savedInstanceState.getString("next_prj");
			mCurrentPlayMusicPos = savedInstanceState.getInt("CURRENT_MUSIC_PLAY_POS");
			mMusicUrl = savedInstanceState.getString("MUSIC_URL"); 
			mMusicID = savedInstanceState.getInt("MUSIC_ID");
			mSelectType = savedInstanceState.getInt("SHOW_TYPE");
			mIsEditText = savedInstanceState.getBoolean("EDIT_TEXT");
			// SOFTINPUT_SHOW holds what onSaveInstanceState got back when it hid the keyboard;
			// when set, the description field is focused with all text selected (cleared first if
			// the pen icon was showing), and the keyboard is requested 300 ms later from a Timer
			// thread.
			boolean bSoftInputShow = savedInstanceState.getBoolean("SOFTINPUT_SHOW", false);
			if (bSoftInputShow && mAlbumDesc != null)
			{
				if (mDescPen.getVisibility() == View.VISIBLE)
				{
					mDescPen.setVisibility(View.GONE);
					mDescPen.requestLayout();
					mAlbumDesc.setText("");
                    mAlbumDesc.setHintTextColor(getResources().getColor(R.color.text_gray));
					mAlbumDesc.requestLayout();
				}

				mAlbumDesc.setCursorVisible(true);
				mAlbumDesc.setSelection(0, mAlbumDesc.getText().length());
				mAlbumDesc.requestFocus();
				Timer timer = new Timer();
				timer.schedule(new TimerTask()
				{
					public void run()
					{
						if (mInputManager != null)
							mInputManager.showSoftInput(mAlbumDesc, 0);
					}
				}, 300);
			}
		}
		else
		{
			enterEdit();
		}
		// In portrait a restored auto-play shows the mask view, whose tap returns to edit mode.
		if (mbPortrait)
		{
			if (mAlbumPlaying)
			{
				mMaskView.setVisibility(View.VISIBLE);
			}
		}
		// Fills mTemplateList so getTemplateCover can attach titles to the covers.
		loadTemplates();
		if (mAlbumPlaying)
		{
			mEditPlayBtn.setSelected(true);
		}
		// Shaking the device shares through ShakeListener; the observer is started in onResume and
		// stopped in onPause.
		mShakeObserver = new ShakeObserver(this);
		mShakeObserver.setOnShakeListener(new ShakeListener());
		mRing = new ShakeUtils(this);
		SNSAlbumApplication app = (SNSAlbumApplication)getApplication();
		mSNSAlbumContext = app.getAlbumContext();	
		mMusicList = mSNSAlbumContext.getMusicList();

		mReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						// Theme update: the engine reloads its templates from THEMES_PATH, and the
						// strip is rebuilt only when the template tab is active; views are cleared
						// before bitmaps are recycled, and loadTemplates runs before
						// getTemplateCover so titles are available.
						if (intent.getAction().equals(
								"com.arcsoft.snsalbum.intent.UPDATE_THEMES_FINISH")) {
							if (mAlbum != null) {

								mAlbum.deleteSmartMgr();
								mAlbum.loadTemplates(Common.THEMES_PATH);
								XmlUtils.isUpdateThemes = false;
								if (mChooseTemplateBtn.isSelected())
								{
									recycleTemplate();
									clearTemplateList();

									loadTemplates();
									getTemplateCover();									
									loadTemplate();
								}
							}
						} else if (intent.getAction().equals(
								"com.arcsoft.snsalbum.intent.UPDATE_MUSIC_FINISH")) {
							// Music update: the list is re-read from the album context, and the
							// strip is rebuilt only when the music tab is active.
							mMusicList = mSNSAlbumContext.getMusicList();
							

							if (mChooseMusicBtn.isSelected())
							{
								recycleMusicInfo();
								clearMusicList();

								getMusicCover();
								showMusicInfo();
							}
						}
					}
				};

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.arcsoft.snsalbum.intent.UPDATE_THEMES_FINISH");
		filter.addAction("com.arcsoft.snsalbum.intent.UPDATE_MUSIC_FINISH");
		registerReceiver(mReceiver, filter);
	}

	// To show or hide the top and bottom tool bar of the menu interface
	private void showBars(boolean bShow)
	{
		// Landscape only; in portrait it does nothing. Showing slides the title bar down from one
		// bar height above over 500 ms; hiding slides it up over 300 ms and sets it GONE only when
		// the animation ends, so it stays drawn while moving. clearAnimation first cancels any
		// slide still running.
		if (!mbPortrait)
		{
			mTitleBar.clearAnimation();
			if (bShow)
			{
				// Show Album TItle bar
				if (mTitleBar.getVisibility() != View.VISIBLE)
				{
					mTitleBar.setVisibility(View.VISIBLE);
					Animation topInAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
					topInAnim.setDuration(500);
					mTitleBar.startAnimation(topInAnim);
				}
				// Show pre, play, next buttons
				mEditPreBtn.setVisibility(View.VISIBLE);
				mEditPlayBtn.setVisibility(View.VISIBLE);
				mEditNextBtn.setVisibility(View.VISIBLE);
				// Show template and music select view
				mTypeSelectView.setVisibility(View.VISIBLE);
			}
			else
			{
				// Hide Album Title bar
				if (mTitleBar.getVisibility() == View.VISIBLE)
				{
					Animation topOutAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
					topOutAnim.setDuration(300);
					topOutAnim.setAnimationListener(new Animation.AnimationListener()
					{
						@Override
						public void onAnimationStart(Animation animation)
						{
						}

						@Override
						public void onAnimationRepeat(Animation animation)
						{
						}

						@Override
						public void onAnimationEnd(Animation animation)
						{
							mTitleBar.setVisibility(View.GONE);
						}
					});
					mTitleBar.startAnimation(topOutAnim);
				}
				// Hide pre, play, next buttons
                mEditPreBtn.setVisibility(View.GONE);
                mEditPlayBtn.setVisibility(View.GONE);
                mEditNextBtn.setVisibility(View.GONE);

				// Hide template and music select view
				mTypeSelectView.setVisibility(View.GONE);				
			}
		}
	}

	/**
	 * Looks up every view and attaches the listeners; mMaskView exists only in the portrait
	 * layout, and in landscape the selection strip starts hidden.
	 */
	private void initUI(boolean bPortrait)
	{
		mSurfaceView = (Albumspace)findViewById(R.id.albumspace);
        if (mSurfaceView != null) {
            mSurfaceView.setVisibility(View.VISIBLE);
            // The engine renders with OpenGL ES 2 on an RGBA 8888 surface with a 16-bit depth
            // buffer, translucent, and frames are drawn only when requested.
            mSurfaceView.setEGLContextClientVersion(2);
            mSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
            mSurfaceView.setRenderer(new GLSurfaceViewRender());
            mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            mSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            mSurfaceView.getHolder().addCallback(this);
        }

        mDeleteView = (RelativeLayout) findViewById(R.id.smart_edit_deleteview);	

		// Album Description edit controls
		mAlbumDescZone = (LinearLayout) findViewById(R.id.smart_create_desc);
		mDescPen = (ImageView) findViewById(R.id.album_desc_pen);
		mAlbumDesc = (EditText) findViewById(R.id.album_info_desc);
		mAlbumDescZone.setVisibility(View.INVISIBLE);
		mAlbumDesc.setCursorVisible(false);
    	// Tapping the description starts editing it: the hint turns gray, the cursor shows, the
    	// pen hides and any running auto-play is paused.
    	mAlbumDesc.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mAlbumDesc.setHintTextColor(getResources().getColor(R.color.text_gray));
				mAlbumDesc.setCursorVisible(true);
				mDescPen.setVisibility(View.GONE);
				if (mAlbumPlaying || mAlbum.isAutoPlay())
					pauseAutoPlay();
			}
		});
		mAlbumDesc.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
				// Every change is pushed to the album with setDescription; emptying the field
				// brings back the pen icon and the white hint.
				if (s.length() > 0)
				{
					mAlbumDesc.setHint("");
					mDescPen.setVisibility(View.GONE);
				}
				else
				{
					mDescPen.setVisibility(View.VISIBLE);
					mAlbumDesc.setHintTextColor(getResources().getColor(R.color.text_white));
					mAlbumDesc.setHint(R.string.share_album_description);
				}
				String inputDesc = mAlbumDesc.getText().toString();
				mAlbum.setDescription(inputDesc);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count)
			{
			}
		});

		mTitleBar = (RelativeLayout) findViewById(R.id.title_bar);
		mBackBtn = (ImageView)findViewById(R.id.btn_back);
		mBackBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				onBack();
			}
		});
		mOkBtn = (ImageView)findViewById(R.id.ok);
		mOkBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Shares first, then logs an analytics event tagged as coming from this edit
				// screen.
				share();
				Map<String, String> map = new HashMap<String, String>();
				map.put("From?", "Edit");
				FlurryAgent.logEvent("Share", map);
			}
		});

		mEditPlayBtn = (ImageView)findViewById(R.id.smart_edit_play);
		mEditPreBtn = (ImageView)findViewById(R.id.smart_edit_prev);
		mEditNextBtn = (ImageView)findViewById(R.id.smart_edit_next);
		mEditPlayBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Play: resets any song preview marked in the music strip, hides the bars, leaves
				// edit mode and starts auto-play; in portrait the mask view then covers the screen
				// so a tap on it stops playback.
				FlurryAgent.logEvent("Play");
				// Reset current selected musics' play status
				if (mMusicAdapter != null) {
					mMusicAdapter.resetPlayStatus();
				}
				
                showBars(false);
				exitEdit();
				startAutoPlay();
				mEditPlayBtn.setSelected(true);
				//Display the mask view to intercept touch events
                if (mbPortrait) {
                    mMaskView.setVisibility(View.VISIBLE);
                }
			}
		});
		mEditNextBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onPlayNext();
			}
		});
		mEditPreBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onPlayPrevious();

			}
		});

		mTypeSelectView = (LinearLayout) findViewById(R.id.type_choice);
		mSelectView = (RelativeLayout) findViewById(R.id.edit_select_template);
		mTemplateScrollView = (HorizontalScrollView) findViewById(R.id.edit_template);
		mTemplateLayout = (TemplateLayout)findViewById(R.id.theme_layout);
		mTemplateAdapter = new TemplateAdapter(this);
		mTemplateAdapter.setOnSelectedChangeListener(this);
		mMusicScrollView = (HorizontalScrollView) findViewById(R.id.edit_music);
		mMusicLayout = (MusicLayout) findViewById(R.id.music_layout);
		mMusicAdapter = new MusicAdapter(this);
		mMusicAdapter.setOnPlayMusicListener(this);
		mChooseTemplateBtn = (Button) findViewById(R.id.template_choice);
		mChooseMusicBtn = (Button) findViewById(R.id.music_choice);
		mChooseTemplateBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Template tab: music item views are cleared and their bitmaps recycled before the
				// template covers are loaded, so only one strip holds bitmaps at a time.
				mTemplateScrollView.setVisibility(View.VISIBLE);
				mMusicScrollView.setVisibility(View.GONE);
				mChooseTemplateBtn.setSelected(true);
				mChooseMusicBtn.setSelected(false);

				recycleMusicInfo();
				clearMusicList();

				getTemplateCover();
				loadTemplate();

				mSelectType = SHOW_TEMPLATE;
			}
		});
		mChooseMusicBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Music tab: covers are collected first; if none were found a network toast is
				// shown and the template tab stays active, otherwise the template covers are
				// released and the music strip is shown.
				recycleMusicInfo();
				clearMusicList();
				getMusicCover();

				if (mMusicCoverList == null || mMusicCoverList.size() == 0)
				{
						showToast();
				}
				else {

					showMusicInfo();

					recycleTemplate();
					clearTemplateList();

					mTemplateScrollView.setVisibility(View.GONE);
					mMusicScrollView.setVisibility(View.VISIBLE);
					mChooseTemplateBtn.setSelected(false);
					mChooseMusicBtn.setSelected(true);

					mSelectType = SHOW_MUSIC;
				}
			}
		});
		if(bPortrait)
		{
		    mMaskView = findViewById(R.id.mask);
		    // Tapping the mask stops the music, returns to edit mode and removes the mask.
		    mMaskView.setOnClickListener(new OnClickListener()
	        {
	            @Override
	            public void onClick(View arg0)
	            {
	                stopMusic();
	                enterEdit();

	                mMaskView.setVisibility(View.GONE);
	            }
	        });
		    
		}
		else
		{
			mSelectView.setVisibility(View.GONE);
		}

	}

	/**
	 * Returns the current music and template choice to the caller with RESULT_OK, takes the engine
	 * out of edit mode and closes with a slide-right animation.
	 */
	protected void onBack()
	{
		Intent data = new Intent();
		data.putExtra("MUSIC_URL", mMusicUrl);
		data.putExtra("MUSIC_ID", mMusicID);
		data.putExtra("MUSIC_FILEPATH", mMusicFilePath);
		data.putExtra("current_template_guid", mTemplateGuid);
		data.putExtra("current_template_prj",mTemplatePrj);

		setResult(RESULT_OK, data);
		exitEdit();
		finish();
		overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
	}

	/**
	 * Runs once until onResume clears mbShare, so repeated taps or shakes do nothing meanwhile;
	 * exitEdit takes the engine out of edit mode, and onExitEdit opens the share screen while
	 * mbShare is set.
	 */
	protected void share()
	{
		if (!mbShare)
		{
			mbShare = true;
			exitEdit();
		}
	}


	/**
	 * Detaches and recycles every strip bitmap and unregisters the update receiver registered in
	 * onCreate.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if(mTemplateAdapter != null)
		{
			mTemplateAdapter.removeAllTemplateItem();
		}
		if (mRing != null)
		{
			mRing.clear();
		}
		recycleTemplate();
		clearTemplateList();
		recycleMusicInfo();
		clearMusicList();

		unregisterReceiver(mReceiver);

	}

	/**
	 * The analytics session starts here and ends in onStop.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		String flurryKey = BaseActivity.getFlurryAppKey(this);
		FlurryAgent.onStartSession(this, flurryKey);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * After a pause, refreshes the album reference, title, description and bars from the engine;
	 * on every resume it restarts rendering and shake detection, rebuilds the active strip in
	 * portrait, restarts InitFilesService when a sync is not running, and creates the music player
	 * that onPause dropped.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		Common.setLanguage(this);
		mbShare = false;
		if (mPaused)
		{
		    
			showBars(true);
			mAlbum = TipUtils.getAlbum(this);
	        if (mbPortrait) {
	            mMaskView.setVisibility(View.GONE);
	        }
            // The description belongs to the cover page, so it is shown for page 0 and hidden on
            // any other page.
            int pos = mAlbum.getCurrentPageIndex();
            if (pos == 0) {
                showAlbumDescription(false);
            } else {
                mAlbumDescZone.setVisibility(View.INVISIBLE);
            }
			// A blank title is shown as the default title; mOldName is updated only for a
			// non-blank one.
			String title = mAlbum.getTitle();
			if (title != null && !"".equals(title.trim())) {
				mAlbum.changeAlbumTitle(title);
				mOldName = title;
			} else {
				mAlbum.changeAlbumTitle(mDefaultTitle);
			}

			String strDesc = mAlbum.getDescription();
			if ((strDesc == null) || ("".equals(strDesc.trim())))
			{
				mAlbumDesc.setText("");
				mAlbumDesc.setHint(R.string.share_album_description);
			}
			else
			{
				mAlbumDesc.setText(strDesc);
			}

        }
		if (mSurfaceView != null) {
			mSurfaceView.onResume();
		}
		if (mShakeObserver != null) {
			mShakeObserver.start();
		}
		mPaused = false;

        if (mbPortrait) {
            if (mSelectType == SHOW_TEMPLATE) {
                mTemplateScrollView.setVisibility(View.VISIBLE);
                mMusicScrollView.setVisibility(View.GONE);
                mChooseTemplateBtn.setSelected(true);
                mChooseMusicBtn.setSelected(false);
                recycleTemplate();
                clearTemplateList();
                getTemplateCover();
                loadTemplate();
            }else if(mSelectType == SHOW_MUSIC){
                recycleMusicInfo();
                clearMusicList();
                
                getMusicCover();
                if (mMusicCoverList == null || mMusicCoverList.size() == 0){
					mTemplateScrollView.setVisibility(View.VISIBLE);
					mMusicScrollView.setVisibility(View.GONE);
					mChooseTemplateBtn.setSelected(true);
					mChooseMusicBtn.setSelected(false);
					recycleTemplate();
					clearTemplateList();
					getTemplateCover();
					loadTemplate();
					mSelectType = SHOW_TEMPLATE;
				}else{
					showMusicInfo();
					mTemplateScrollView.setVisibility(View.GONE);
					mMusicScrollView.setVisibility(View.VISIBLE);
					mChooseTemplateBtn.setSelected(false);
					mChooseMusicBtn.setSelected(true);
				}				
            }
        }
        // A text edit dialog was open when the activity was re-created in landscape, so the bars
        // and description stay hidden until that dialog closes.
        if (mIsEditText && !mbPortrait)
        {
            showBars(false);
            mAlbumDescZone.setVisibility(View.INVISIBLE);
        }
        
		// The service is started if either the theme sync or the music sync is not running.
		if (!InitFilesService.isSyncThemeRunning() ||
			!InitFilesService.isSyncMusicRunning()) {
			Intent intentThemesService = new Intent(this, InitFilesService.class);
			startService(intentThemesService);
		}

		mAsyncPlayer = new PreviewAsyncPlayer("SmartEditActivity");
	}

	/**
	 * Runs on the GL thread; every engine call here holds the mAlbum monitor, the same one the
	 * gesture handlers take on the UI thread, so drawing and touch edits do not overlap.
	 */
	class GLSurfaceViewRender implements GLSurfaceView.Renderer
	{
		public void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
			synchronized (mAlbum)
			{
				mAlbum.surfaceCreated(gl, config);
			}
		}

		/**
		 * The view size goes to the engine first, then setDisplayArea computes the album rectangle
		 * from the surface size and paddings, then the engine is told the surface changed.
		 */
		public void onSurfaceChanged(GL10 gl, int width, int height)
		{
			synchronized (mAlbum)
			{
				mAlbum.nativeSetViewHW(width, height);
			}
			setDisplayArea(width, height);
			synchronized (mAlbum)
			{
				mAlbum.surfaceChanged(gl, width, height);
			}

		}

		public void onDrawFrame(GL10 gl)
		{
			synchronized (mAlbum)
			{
				mAlbum.drawFrame(gl);
			}
		}
	}


	/**
	 * Fills the template strip from mTemplateFgBitmapList. Item views the adapter already created
	 * are updated in place; only positions past them get new views, and entries with a null cover
	 * get none. E.g. with 5 existing views and 8 covers, views 0 to 4 are refreshed and 5 to 7 are
	 * added. When the current template guid is among the covers, the adapter selection is set from
	 * the index stored in Config.
	 */
	private	void loadTemplate()
	{

		if(mTemplateAdapter != null)
		{
			mTemplateAdapter.setTemplateItemCount(mTemplateFgBitmapList.size());
		}
		if (mTemplateFgBitmapList != null)
		{
			if (mTemplateAdapter.getTemplateItemList().size() > 0)
			{
				int createdItemCount = mTemplateAdapter.getTemplateItemList().size();
				int newItemCount = mTemplateFgBitmapList.size()- createdItemCount;

				for(int i=0; i<createdItemCount; i++)
				{
					if (i < mTemplateFgBitmapList.size())
						updateTemplateItemView(i, mTemplateFgBitmapList.get(i).mCoverBmp, mTemplateFgBitmapList.get(i).mTitle);
				}

				for(int j=0; j<newItemCount; j++)
				{
					int index = j+createdItemCount;
					if (index >= 0 && index  < mTemplateFgBitmapList.size())
					{
						Bitmap coverBitmap = mTemplateFgBitmapList.get(index).mCoverBmp;
						String title = mTemplateFgBitmapList.get(index).mTitle;

						if (coverBitmap != null)
							mTemplateLayout.setAdapter(mTemplateAdapter, index, coverBitmap, title);
					}
				}
			}
			else
			{
				for(int i=0; i<mTemplateFgBitmapList.size(); i++)
				{
					Bitmap coverBitmap = mTemplateFgBitmapList.get(i).mCoverBmp;
					String title = mTemplateFgBitmapList.get(i).mTitle;

					if (coverBitmap != null)
						mTemplateLayout.setAdapter(mTemplateAdapter, i, coverBitmap, title);
				}
			}

			int selectedTemplateIndex = Config.Instance().getSelectedTemplateIndex();
			for (int i = 0; i < mTemplateFgBitmapList.size(); i++)
			{
				ThemeTemplateInfo info = mTemplateFgBitmapList.get(i);

				if (info != null && info.mTsGuid.equals(mTemplateGuid))
				{
                    if(mTemplateAdapter != null) {
                        mTemplateAdapter.setSelectTemplateInfo(selectedTemplateIndex);
                    }
					break;
				}
			}
		}
		mTemplateScrollView.setVisibility(View.VISIBLE);
		mSelectView.setVisibility(View.VISIBLE);
	}


	/**
	 * Sets the cover and title of one existing item view; indexes past the created views are
	 * ignored, and passing nulls detaches the bitmap, which recycleTemplate relies on.
	 */
	private void updateTemplateItemView(int index, Bitmap coverBmp, String title)
	{
		if(mTemplateAdapter != null && index < mTemplateAdapter.getTemplateItemList().size() )
		{
			TemplateAdapter.TemplateItemHolder itemHolder = mTemplateAdapter.getTemplateItemList().get(index);
			if (itemHolder != null)
			{
				itemHolder.mFgSample.setImageBitmap(coverBmp);
				itemHolder.mTitle.setText(title);
			}
		}
	}
	/**
	 * Back during auto-play stops it and returns to edit mode instead of leaving; otherwise back
	 * runs onBack. Other keys return false and go to default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (mAlbumPlaying || mAlbum.isAutoPlay())
			{
				pauseAutoPlay();
				enterEdit();
				if (mbPortrait)
				{
					mMaskView.setVisibility(View.GONE);
				}
				else
				{
					showBars(true);
				}
			}
			else
			{
				onBack();
			}
		}
		else
		{
			ret = false;
		}
		return ret;
	}

	/**
	 * Saves what onCreate restores: state, share and auto-play flags, current and next template
	 * ids, music selection, active tab, text-edit flag and the player position. The keyboard is
	 * hidden here, and the boolean result of that call is saved as SOFTINPUT_SHOW.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		saveAlbumCreateState();
		outState.putInt("state", mState);
		outState.putBoolean("share_flag", mbShare);
		outState.putBoolean("autoplay_flag", mAlbumPlaying);

		outState.putString("current_guid", mTemplateGuid);
		outState.putString("current_prj", mTemplatePrj);
		outState.putString("next_guid", mNextTemplateGuid);
		outState.putString("next_prj", mNextTemplatePrj);

		outState.putString("MUSIC_URL", mMusicUrl);
		outState.putInt("MUSIC_ID", mMusicID);
		outState.putInt("MUSIC_CID", mMusicCID);
		
		outState.putInt("SHOW_TYPE", mSelectType);
		outState.putBoolean("EDIT_TEXT", mIsEditText);

		if (mAsyncPlayer != null) 
		{
			outState.putInt("CURRENT_MUSIC_PLAY_POS", mAsyncPlayer.getCurrentPosition());
		}

		boolean bHide = false;
		if (mInputManager != null && mAlbumDesc != null)
		{
			try
			{
				bHide = mInputManager.hideSoftInputFromWindow(mAlbumDesc.getWindowToken(), 0);
				mAlbumDesc.getText().toString();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		if (bHide)
			outState.putBoolean("SOFTINPUT_SHOW", true);
		else
			outState.putBoolean("SOFTINPUT_SHOW", false);
	}

	/**
	 * Stops auto-play and music, pauses rendering and shake detection, drops the player so no song
	 * can start before onResume, and cancels any outstanding context request. mPaused tells
	 * onResume to refresh from the engine and makes onEditText and OnReCreateWhip ignore engine
	 * callbacks.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();

		if (mAlbumPlaying || mAlbum.isAutoPlay())
		{
            pauseAutoPlay();
		}

		if (mSurfaceView != null) {
			mSurfaceView.onPause();
		}
		if (mShakeObserver != null) {
            mShakeObserver.stop();
        }

        stopMusic();
        if (mAsyncPlayer != null) {
            mAsyncPlayer = null;
		}
		if (mMusicAdapter != null) {
			mMusicAdapter.resetPlayStatus();
		}

        if (mAlbumDesc != null) {
        	mAlbumDesc.setCursorVisible(false);
        }
		mPaused = true;

		// A nonzero request id is cancelled with the album context and then forgotten.
		if (mRequestId != 0) {
			mSNSAlbumContext.cancelRequest(mRequestId);
			mRequestId = 0;
			mCancelRequest = false;
		}
	}

	/**
	 * Detaches bitmaps from every template item view and hides the strip; it is called before
	 * clearTemplateList so no view still shows a bitmap that is about to be recycled.
	 */
	private void recycleTemplate()
	{
		if (mTemplateAdapter != null && mTemplateAdapter.getTemplateItemList() != null)
		{
			for (int i=0; i< mTemplateAdapter.getTemplateItemList().size(); i++)
			{				
				updateTemplateItemView(i, null, null);
			}
		}

		if (mTemplateScrollView != null){
			if (mTemplateScrollView.getVisibility() == View.VISIBLE){				
				mTemplateScrollView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Recycles each cover bitmap and empties the list; getTemplateCover rebuilds the list only
	 * when it is empty.
	 */
	private void clearTemplateList(){
		if (mTemplateFgBitmapList != null){
			for(int i=0; i< mTemplateFgBitmapList.size(); i++)
			{
                Bitmap bitmap = mTemplateFgBitmapList.get(i).mCoverBmp;
				if (bitmap != null)
				{
					bitmap.recycle();
				}
			}
            mTemplateFgBitmapList.clear();
		}	
	}

    /**
     * Template selection: records the time and, only when the index differs from the stored one,
     * stores it and asks the engine to change template; choosing the current template again does
     * nothing.
     */
    @Override
    public void onCreateAlbum(int tempIndex)
    {
        mlCurrentTime = System.currentTimeMillis();
        if (tempIndex != Config.Instance().getSelectedTemplateIndex()) {
            Config.Instance().setSelectedTemplateIndex(tempIndex);
            changeTemplate();
		}
	}

	/**
	 * Builds the two connecting dialogs and the text editor; both progress dialogs can be
	 * cancelled with back but not by touching outside them.
	 */
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
		case DLG_CONNECT_MUSIC:
			ProgressDialog progressDlg = new ProgressDialog(this);
			dialog = progressDlg;		
			progressDlg.setMessage(getString(R.string.connecting));
			progressDlg.setIndeterminate(true);
			progressDlg.setCancelable(true);
			progressDlg.setCanceledOnTouchOutside(false);
			// Cancelling the connect dialog also sends STOP_MUSIC_CONNECT, so mDlgHideHandler
			// removes the dialog and stops the music.
			progressDlg.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					try
					{
						removeDialog(DLG_CONNECT_MUSIC);
					}
					catch (Exception e)
					{
					}

					Message msg = new Message();
					msg.what = STOP_MUSIC_CONNECT;
					mDlgHideHandler.sendMessage(msg);
				}
			});
			break;

		case DLG_DOWNLOAD_MUSIC:
			ProgressDialog progressPlaying =  new ProgressDialog(this);
			dialog = progressPlaying;
			progressPlaying.setMessage(getString(R.string.connecting));
			progressPlaying.setIndeterminate(true);
			progressPlaying.setCancelable(true);
			progressPlaying.setCanceledOnTouchOutside(false);
			// Cancelling the download dialog resets the strip's play marks and cancels the
			// download of mMusicUrl, the URL downLoadMusic was started with.
			progressPlaying.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					try
					{
				        if (mMusicAdapter != null) {
				            mMusicAdapter.resetPlayStatus();
				        }
						removeDialog(DLG_DOWNLOAD_MUSIC);
					}
					catch (Exception e)
					{
					}
					mDownloadManager.cancel(mMusicUrl);
				}
			});
			break;

		case DLG_EDIT_CONTENT:
			dialog = new EditContent().createDialog();
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Builds the text edit dialog for the item the engine reported in onEditText; mOldContent
	 * seeds the text and mType selects its rules.
	 */
	private class EditContent
	{
		EditText mContent;

		Dialog createDialog()
		{
			View layout = View.inflate(SmartEditActivity.this, R.layout.edit_content, null);
			mContent = (EditText) layout.findViewById(R.id.input_content);
			if (mOldContent != null)
				mContent.setText(mOldContent);
			else
				mContent.setText("");

            // Types 1 and 2 edit a single line; any other type gets a fixed three-line box limited
            // to 140 characters.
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

			AlertDialog.Builder builder = new AlertDialog.Builder(SmartEditActivity.this);
			builder.setIcon(0);
			builder.setCancelable(true);

			// Cancel and the negative button do the same: restore the landscape layout, hide the
			// keyboard, show the bars, clear mIsEditText and remove the dialog so the next edit
			// builds a fresh one.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					refreshLayout();
					hideInputMethod(mContent);
					showBars(true);
					mIsEditText = false;
					removeDialog(DLG_EDIT_CONTENT);
				}
			});
			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					refreshLayout();
					hideInputMethod(mContent);
					showBars(true);
					mIsEditText = false;
					removeDialog(DLG_EDIT_CONTENT);
				}
			});
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Text longer than 30 characters after trimming is rejected: an error is shown
					// and onEditText is posted with the trimmed text, so the edit is requested
					// again after this click has been handled.
					String content = mContent.getText().toString().trim();
					if (content.length() > 30)
					{
						TipUtils.showErrorInfo(SmartEditActivity.this,
								getResources().getString(R.string.whip_name_too_long));

						mHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								onEditText(mAlbum, content, mType);
							}
						});

					}
					else
					{
						// Type 1 is the album title: empty input falls back to the default title
						// and counts as no rename; otherwise mbRenamed is true only when the text
						// differs from the old content. onExitEdit passes mbRenamed and mAlbumName
						// to the share screen.
						if (mType == 1)
						{
							mOldName = mOldContent;
							if (content != null && !"".equals(content))
							{
								mAlbumName = content;
								mAlbum.setTitle(content);
								if (content.equals(mOldContent))
								{
									mbRenamed = false;
								}
								else
								{
									mbRenamed = true;
								}
							}
							else
							{
								mbRenamed = false;
								mAlbumName = getResources().getString(R.string.share_album_title);
								mAlbum.setTitle(mAlbumName);
							}
						}
						// The engine receives the default title for an empty type 1 entry, and the
						// trimmed text otherwise.
						if (mType == 1 && ( content == null || "".equals(content)))
							mAlbum.setText(mAlbumName);
						else
							mAlbum.setText(content);
						refreshLayout();
						showBars(true);
						mIsEditText = false;
						hideInputMethod(mContent);
						removeDialog(DLG_EDIT_CONTENT);
					}

				}
			});
			builder.setView(layout);
			AlertDialog dialog = builder.create();
			// When the dialog appears, the whole text is selected and focused and the keyboard is
			// requested.
			dialog.setOnShowListener(new DialogInterface.OnShowListener()
			{
				@Override
				public void onShow(DialogInterface dialog)
				{
					mContent.setSelection(0, mContent.getText().length());
					mContent.requestFocus();
					if (mInputManager != null) {
						mInputManager.showSoftInput(mContent, 0);
					}
				}
			});
			// Moves the dialog up by a quarter of the screen width, e.g. y = -180 on a
			// 720-pixel-wide screen.
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			int width = displayMetrics.widthPixels;
			WindowManager.LayoutParams param = dialog.getWindow().getAttributes();
			param.y = -(width/4);
			return dialog;
		}
	}

	/**
	 * Engine callback asking to edit a text item; ignored while paused. In landscape the bars and
	 * description are hidden while the dialog is up, and mIsEditText records this so onResume
	 * keeps them hidden after re-creation.
	 */
	@Override
	public void onEditText(Album album, String old, int type)
	{
		if (!mPaused)
		{
			mOldContent = old;
			mType = type;
			if (!mbPortrait)
			{
		        showBars(false);
		        mAlbumDescZone.setVisibility(View.INVISIBLE);		
			}
			mIsEditText = true;
			showDialog(DLG_EDIT_CONTENT);
		}
	}
    /**
     * Landscape only: brings the description zone back after the edit dialog closes.
     */
    private void refreshLayout()
    {
        if (!mbPortrait) 
        {
            if (mAlbumDescZone != null) {
                mAlbumDescZone.setVisibility(View.VISIBLE);
                mAlbumDescZone.requestLayout();
            }
            if (mTitleBar != null && mTitleBar.getVisibility() == View.VISIBLE)
            {
                mTitleBar.requestLayout();
            }
        }
    }

    /**
     * Hides the keyboard for the given field; an exception is printed and otherwise ignored.
     */
    private void hideInputMethod(EditText content)
	{
		if (mInputManager != null && content != null)
		{
			try
			{
				mInputManager.hideSoftInputFromWindow(content.getWindowToken(), 0);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}


	/**
	 * Sets mAlbumPlaying and starts music when it can; the album itself starts from an AUTO_PLAY
	 * message, 2 s later when there is no music, or once the player reports prepared, complete or
	 * error. With a URL on Wi-Fi the song is downloaded or taken from cache; off Wi-Fi only an
	 * existing local file plays, else a network toast shows. With no URL, a missing path starts
	 * the album silently and a missing file shows the toast first.
	 */
	protected void startAutoPlay()
	{
		mAlbumPlaying = true;
		if(mMusicUrl != null && !mMusicUrl.equals("")) {
			if (NetworkUtils.isWifiConnected(this)) {
				downLoadMusic(mMusicUrl);
			} else {
				if (mMusicFilePath == null ||
						mMusicFilePath.isEmpty()) {
					showToast();
					Message msg = mAlbumHandler.obtainMessage(AUTO_PLAY);
					mAlbumHandler.sendMessageDelayed(msg, 2000);
				} else {
					File file = new File(mMusicFilePath);
					if (file.exists()) {
						playMusic();
					} else {
						showToast();
						Message msg = mAlbumHandler.obtainMessage(AUTO_PLAY);
						mAlbumHandler.sendMessageDelayed(msg, 2000);
					}
				}
			}
		} else {
			if (mMusicFilePath == null ||
					mMusicFilePath.isEmpty()) {
				Message msg = mAlbumHandler.obtainMessage(AUTO_PLAY);
				mAlbumHandler.sendMessageDelayed(msg, 2000);
			} else {
				File file = new File(mMusicFilePath);
				if (file.exists()) {
					playMusic();
				} else {
					showToast();
					Message msg = mAlbumHandler.obtainMessage(AUTO_PLAY);
					mAlbumHandler.sendMessageDelayed(msg, 2000);
				}
			}
		}
	}

	/**
	 * Maps the URL's last segment into the music cache, e.g. .../music/song.mp3 becomes
	 * MUSIC_CACHE_DIR/song.mp3, and stores that as mMusicFilePath. A cached file plays at once;
	 * otherwise the download dialog shows until the download reports back. A URL without a
	 * separator does nothing.
	 */
	private void downLoadMusic(String url)
	{
		String fileName = null;
		int index = url.lastIndexOf(File.separator);
		if(index != -1){
			fileName = url.substring(index + 1);
		}

		if(fileName != null)
		{
			mMusicFilePath = Common.MUSIC_CACHE_DIR + "/" + fileName;
			File file = new File(mMusicFilePath);
			if(!file.exists())
			{
				//show downloading dialog
				showDialog(DLG_DOWNLOAD_MUSIC);				
				// download
				mDownloadManager.downloadFile(mMusicFilePath, url, new DownloadManager.OnDownloadListener()
				{
					@Override
					public void onDownload(int result)
					{
						removeDialog(DLG_DOWNLOAD_MUSIC);
						// Result 1 counts as success: the file is passed to Common.checkFileCache
						// and PLAY_MUSIC is sent so playMusic runs on the handler's thread; any
						// other result starts the album without music after 2 s.
						if(result == 1)
						{
							Common.checkFileCache(mMusicFilePath, true, false);
							Message msg = mAlbumHandler.obtainMessage(PLAY_MUSIC);
							mAlbumHandler.sendMessage(msg);
						}
						else
						{
							Message msg = mAlbumHandler.obtainMessage(AUTO_PLAY);
							mAlbumHandler.sendMessageDelayed(msg, 2000);
						}
					}
				});
			}
			else
			{
				//play the cached song if it has been downloaded
				playMusic();
			}
		}
	}

    /**
     * Starts the file at mMusicFilePath from mCurrentPlayMusicPos, which onCreate restores after
     * re-creation; does nothing between onPause and onResume because the player is null then. The
     * listener turns player events into AUTO_PLAY messages.
     */
    private void playMusic() {
        synchronized (mMusicPlayerLock) {
            if ((mAsyncPlayer != null) && (mMusicFilePath != null)) {
                AlbumAsyncPlayerListener mListener = new AlbumAsyncPlayerListener();
                mAsyncPlayer.play(this, mMusicFilePath, true, mCurrentPlayMusicPos, mListener);
            }
        }
    }
    
	/**
	 * Enters edit mode once until exitEdit or changeTemplate clears mEntryEditFlag. Any pending
	 * AUTO_PLAY is removed and playback paused so the album does not start under the editor, and
	 * the previous button is disabled on the cover page.
	 */
	private void enterEdit() {
		if (!mEntryEditFlag)
		{
			mEntryEditFlag = true;
			mState = STATE_EDIT;
			mEditPlayBtn.setSelected(false);
			if (mAlbumPlaying || mAlbum.isAutoPlay())
			{
				mAlbumHandler.removeMessages(AUTO_PLAY);
				pauseAutoPlay();
			}

			int pos = mAlbum.getCurrentPageIndex();
			if (pos == 0)
			{
				mEditPreBtn.setEnabled(false);
				mEditNextBtn.setEnabled(true);
			}
			else
			{
				mEditPreBtn.setEnabled(true);
				mEditNextBtn.setEnabled(true);
			}

			mAlbum.nativeEntryEdit();
		}
	}

	/**
	 * Switches to preview, hides the photo buttons and tells the engine; clearing mEntryEditFlag
	 * lets the next enterEdit run again.
	 */
	private void exitEdit()
	{
		mState = STATE_PREVIEW;
		hideDeleteButton();
		mAlbum.nativeExitEdit();
		mEntryEditFlag = false;
	}
	
	/**
	 * Also clears mAlbumPlaying, so every caller that stops the music drops the auto-play flag
	 * too.
	 */
	public void stopMusic() {
		synchronized (mMusicPlayerLock) {
			if (mAsyncPlayer != null) {
			    mAsyncPlayer.stop();
			}
		}
		mAlbumPlaying = false;		
	}

	/**
	 * Player events for the song started by playMusic; each one sends AUTO_PLAY, so the album
	 * starts once the song is prepared, and also after it ends or fails.
	 */
	private class AlbumAsyncPlayerListener implements PreviewAsyncPlayer.PreviewAsyncPlayerListener{

		@Override
		public void onCompletion() {
			// The empty message 0 only closes the connecting dialog through mDlgHideHandler.
			stopMusic();
			mDlgHideHandler.sendEmptyMessage(0);
			Message msg = mAlbumHandler.obtainMessage(AUTO_PLAY);
			mAlbumHandler.sendMessage(msg);
		}

		@Override
		public void onError() {
			stopMusic();
			removeDialog(DLG_CONNECT_MUSIC);
			TipUtils.showErrorInfo(SmartEditActivity.this, getResources().getString(R.string.err_loading_music_failure));
			Message msg = mAlbumHandler.obtainMessage(AUTO_PLAY);
			mAlbumHandler.sendMessage(msg);
		}

		@Override
		public void onPrepared() {
			removeDialog(DLG_CONNECT_MUSIC);
			Message msg = mAlbumHandler.obtainMessage(AUTO_PLAY);
			mAlbumHandler.sendMessage(msg);
		}	    
	}

	/**
	 * Every touch goes to the gesture detector first. A finger going down stops music, resets the
	 * strip's play marks and returns to edit mode; in portrait the mask is hidden, in landscape
	 * both tabs are deselected, the strip hidden and the bars shown. Returns true, consuming every
	 * event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		mGestureDetector.onTouchEvent(event);
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			{
                // A portrait touch during auto-play sets mShowDeleteView false, so the next
                // onShowDeleteButton call is ignored.
                if (mAlbum != null && mAlbum.isAutoPlay()) {
					if (mbPortrait) {
						mShowDeleteView = false;
					
					}
                }
                stopMusic();
		        // Reset current selected musics' play status
		        if (mMusicAdapter != null) {
		            mMusicAdapter.resetPlayStatus();
		        }
				enterEdit();
				if( mbPortrait)
				{
					mMaskView.setVisibility(View.GONE);
				}
				else
				{
					mChooseTemplateBtn.setSelected(false);
					mChooseMusicBtn.setSelected(false);
					mSelectView.setVisibility(View.GONE);
					showBars(true);
				}
			}
			break;
		}
		return true;
	}
	/**
	 * Fits a 3:2 album rectangle inside the surface minus the padding dimensions and centres it.
	 * The width is rounded down to a multiple of 6; if two thirds of it exceed the free height,
	 * the height is used instead and the width becomes 3/2 of it. E.g. a 1000x600 surface with
	 * 10-pixel paddings gives width 978, free height 580 below 652, so height 580, width 870 and
	 * offset (65, 10).
	 */
	public void setDisplayArea(int w, int h)
	{

		int nPadLeft = getResources().getDimensionPixelOffset(
				R.dimen.whip_edit_padding_left);
		int nPadRight = getResources().getDimensionPixelOffset(
				R.dimen.whip_edit_padding_right);
		int nPadTop = getResources().getDimensionPixelOffset(
				R.dimen.whip_edit_padding_top);
		int nPadBottom = getResources().getDimensionPixelOffset(
				R.dimen.whip_edit_padding_bottom);

		int nContainerWidth = mSurfaceView.getWidth();
		int nContainerHeight = mSurfaceView.getHeight();

		int nDisWidth = 0, nDisHeight = 0, nOffsetX = 0, nOffsetY = 0;
		if ((nContainerWidth - nPadLeft - nPadRight) > 0) {
			nDisWidth = nContainerWidth - nPadLeft - nPadRight;
		} else {
			nDisWidth = nContainerWidth;
		}

		if ((nDisWidth % 6) != 0) {
			nDisWidth = nDisWidth - (nDisWidth % 6);
		}
		// When half the height is odd it is lowered before doubling, e.g. 582 has half 291 and
		// becomes 580.
		if ((nContainerHeight - nPadTop - nPadBottom) < (nDisWidth * 2 / 3)) {
			nDisHeight = nContainerHeight - nPadTop - nPadBottom;
		
			if ((nDisHeight / 2) % 2 != 0) {
				nDisHeight = (nDisHeight / 2 - (nDisHeight / 2) % 2) * 2;
			}

			nDisWidth = nDisHeight * 3 / 2;
		}else{
			nDisHeight = nDisWidth * 2 / 3 ;
		}
		
		nOffsetX = (mSurfaceView.getWidth() - nDisWidth) / 2;
		nOffsetY = nPadTop
				+ (mSurfaceView.getHeight() - nPadTop - nPadBottom - nDisHeight)
				/ 2;

		mAlbum.setDisplayArea(nOffsetX, nOffsetY, nDisWidth, nDisHeight);
		Rect albumRect = new Rect(nOffsetX, nOffsetY, nOffsetX + nDisWidth,
				nOffsetY + nDisHeight);
		// The tap strips end at a quarter of left plus right and start at three quarters of it;
		// with left 65 and right 935 the left strip ends at 250 and the right one starts at 750.
		mLeftTapArea = new Rect(albumRect.left, albumRect.top,
				(albumRect.left + albumRect.right) / 4, albumRect.bottom);
		mRightTapArea = new Rect((albumRect.left + albumRect.right) * 3 / 4,
				albumRect.top, albumRect.right, albumRect.bottom);
	}

	@Override
	public void onDragStart(Object info)
	{
	}

	@Override
	public void onDragEnd()
	{
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{

	}

	/**
	 * Records where a tapped image lives in the selected groups. On the cover page it becomes
	 * mCoverFilename with its position across all groups, e.g. the second image of group 1 after a
	 * 3-image group 0 gives 3 + 1 = 4, shown as 5/total. On other pages a new filename fills
	 * mTapImageGroup, its size, the group index and the image's index; tapping the same file again
	 * changes nothing, and a file in no group leaves the group fields as they were.
	 */
	public void initChangeImageStatus(String filename) {

		if (filename == null || "".equals(filename))
			return;
		int index = mAlbum.getCurrentPageIndex();
		if (index == 0) {
			mCoverFilename = filename;
			mCoverImageLocation = 0;
			SNSAlbumApplication app = (SNSAlbumApplication)getApplication();
			ArrayList<List<ImageInfo>> groups = app.getSelectedGroups();
			if (groups != null) {
				int length = groups.size();
				for (int i = 0; i < length; i++) {
					ArrayList<ImageInfo> group = (ArrayList<ImageInfo>) groups.get(i);
					if (group != null) {
						int m = group.size();
						for (int j = 0; j < m; j++) {
							if (mCoverFilename.equals(group.get(j).filename)) {
								mCoverImageLocation += j;
								if (mCoverImageLocation == getTotalFileCount())
									mCoverImageLocation = 0;
								return;
							}
						}
						mCoverImageLocation += group.size();
					}
				}
            }
		}
		else {
			if (mSelectedFilename != null && mSelectedFilename.equals(filename))
				return ;
			// Before the first cover change the cover name comes from the engine, so
			// getCoverChangeFilename has a starting point.
			if (mCoverFilename == null)
				mCoverFilename = mAlbum.getCoverFilename();
			mSelectedFilename = filename;
			SNSAlbumApplication app = (SNSAlbumApplication)getApplication();
			ArrayList<List<ImageInfo>> groups = app.getSelectedGroups();
			if (groups != null) {
				int length = groups.size();
				for (int i = 0; i < length; i++) {
					ArrayList<ImageInfo> group = (ArrayList<ImageInfo>) groups.get(i);
					if (group != null) {
						int m = group.size();
						for (int j = 0; j < m; j++) {
							if (mSelectedFilename.equals(group.get(j).filename)) {
								mTapImageGroup = (ArrayList<ImageInfo>) groups.get(i);
								mTapGroupSize = mTapImageGroup.size();
								mTapGroupIndex = i;
								mImageLocation = j;
								return;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Stops music, cancels any AUTO_PLAY not yet delivered and pauses the album.
	 */
	public void pauseAutoPlay()
	{
        stopMusic();		
		mAlbumHandler.removeMessages(AUTO_PLAY);
		mAlbum.pause();
	}

	/**
	 * After a page turn: the cover page shows the description and disables previous, other pages
	 * hide the description; next stays enabled on every page.
	 */
	@Override
    public void onSeekComplete(Album album, int curPage)
	{
		if (curPage == 0) {
            showAlbumDescription(false);
			mEditPreBtn.setEnabled(false);
			mEditNextBtn.setEnabled(true);
		} else {
		    if (mAlbumDescZone.getVisibility() == View.VISIBLE)
		    {
		        mAlbumDescZone.setVisibility(View.INVISIBLE);
		        mAlbumDescZone.requestLayout();
		    }
			mEditPreBtn.setEnabled(true);
			mEditNextBtn.setEnabled(true);
		}
	}

	/**
	 * When auto-play reaches the end, music stops and the screen returns to edit mode with the
	 * bars shown.
	 */
	@Override
	public void onPlayComplete(Album album)
	{
        stopMusic();
		enterEdit();

        showBars(true);
        if (mbPortrait) {
            mMaskView.setVisibility(View.GONE);
        }
	}

	/**
	 * Leaving the cover hides the description before the engine seeks; the result is the engine's
	 * seekToNext answer.
	 */
	public boolean onPlayNext()
	{
		int pos = mAlbum.getCurrentPageIndex();
		int count = mAlbum.getPageNum();
		if (pos == 0) {
			mAlbumDescZone.setVisibility(View.INVISIBLE);
		    mAlbumDescZone.requestLayout();
		}
		return mAlbum.seekToNext();
	}

	public boolean onPlayPrevious()
	{
		return mAlbum.seekToPrevious();
	}

	/**
	 * When a share is pending, opens QuickShares with the rename flag, the album name (the default
	 * title if empty) and the music id; otherwise does nothing.
	 */
	@Override
	public void onExitEdit(Album album)
	{
		if (mbShare)
		{
			if (mAlbumName == null || mAlbumName.isEmpty())
			{
				mAlbumName = mDefaultTitle;
				mOldName = mAlbumName;
			}

			Intent intent = new Intent(this, QuickShares.class);
			intent.putExtra("rename_album", mbRenamed);
			intent.putExtra("album_name", mAlbumName);
			intent.putExtra("music_id", mMusicID);
			startActivity(intent);
		}
	}
	
	/**
	 * Reloads mTemplateList from all template rows (guid, music id, name); a read error is logged
	 * and keeps the rows read so far, and the cursor is closed either way.
	 */
	private void loadTemplates(){
		if(mTemplateList!=null){
			mTemplateList.clear();
		}else{
			mTemplateList = new ArrayList<TemplateListItem>();
		}
		Cursor cursor = AlbumDataHelper.fetchAllTemplates(getContentResolver());
		if(cursor != null){
			try {
				while(cursor.moveToNext()){
					String guid = cursor.getString(cursor.getColumnIndexOrThrow("guid"));					
					int musicId = cursor.getInt(cursor.getColumnIndexOrThrow("musicid"));
					String title = cursor.getString(cursor.getColumnIndexOrThrow("name"));
					mTemplateList.add(new TemplateListItem(guid, musicId, title));
				}
			} catch (Exception ex) {
				LogUtils.e(LOG_TAG, ex.getMessage());
			} finally {
				cursor.close();
			}
		}
	}

    /**
     * Resets the strip's play marks, hides the photo buttons and asks the engine to change
     * template; clearing mEntryEditFlag lets enterEdit enter edit mode again on the new book.
     */
    protected void changeTemplate()
    {
        if (mMusicAdapter != null) {
            mMusicAdapter.resetPlayStatus();
        }

		hideDeleteButton();
        mAlbum.changeTemplate();
        mEntryEditFlag = false;

	}


	/**
	 * On the cover page only: refreshes mAlbumName from the title (the default title if empty),
	 * fills the description field or its hint and makes the zone visible.
	 */
	private void showAlbumDescription(boolean bCreate)
    {
        int pos = mAlbum.getCurrentPageIndex();
        if (pos == 0) {
			mAlbumName = mAlbum.getTitle();
			if (mAlbumName == null || "".equals(mAlbumName)) {
				mAlbumName = getResources().getString(R.string.share_album_title);
			}

            if (mAlbumDesc != null) {
				mAlbumDesc.setCursorVisible(false);
            }

            String description = mAlbum.getDescription();
			if (description != null && !"".equals(description)) {
                mAlbumDesc.setText(description);
			} else {
				mAlbumDesc.setText("");
				mAlbumDesc.setHint(R.string.share_album_description);
            }
            mAlbumDescZone.setVisibility(View.VISIBLE);
            mAlbumDescZone.requestLayout();
        }
    }

    /**
     * Engine request to rebuild the book; ignored while paused. The chosen style's guid is taken
     * from the cover list at the index stored in Config and its project from the engine, then any
     * running worker is stopped and a new one started.
     */
    public void OnReCreateWhip(Album album)
	{
		if (!mPaused)
		{
			if (mAlbum != null && mTemplateFgBitmapList != null)
			{
				mTemplateGuid = mTemplateFgBitmapList.get(Config.Instance().getSelectedTemplateIndex()).mTsGuid;
				mTemplatePrj = mAlbum.getTempPrjByGuid(mTemplateGuid);
			}
			abortWorker();
			startWorker();
		}
    }

    /**
     * Shows the waiting dialog, clears mAbort and runs workerRun on a new thread while holding the
     * lock from SNSAlbumApplication.getLock.
     */
    private void startWorker()
	{
		LogUtils.d(LOG_TAG, "startWorker");
		mCreating = true;

		showWaitingDialog();
		mAbort = false;
		mWorkerThread = new Thread("Create Album Worker")
		{
			@Override
			public void run()
			{
				synchronized (SNSAlbumApplication.getLock())
				{
					workerRun();
				}
			}
		};
		mWorkerThread.start();
	}

	/**
	 * Sets mAbort and blocks until the worker thread ends; the worker checks the flag only between
	 * steps, so the step in progress finishes first. The waiting dialog is then closed, which also
	 * sets the state to PREVIEW.
	 */
	private void abortWorker()
	{
		if (mWorkerThread != null)
		{
			mAbort = true;
			try
			{
				mWorkerThread.join();
			}
			catch (InterruptedException ex)
			{
				LogUtils.e(LOG_TAG, "join interrupted");
			}
			mWorkerThread = null;

			mHandler.removeMessages(0);
			hideWaitingDialog();
		}
	}

	/**
	 * Volatile so the worker thread sees the value abortWorker sets on the UI thread.
	 */
	volatile boolean mAbort = false;
	/**
	 * Build steps in order: low-memory check, resolve and record the template, unpack it, set the
	 * photo files, create the book. The first failure posts its error code; mAbort is checked
	 * before unpacking, before setting files and before creating, and an abort stops without any
	 * message.
	 */
	private void workerRun()
	{
		Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);

        if (CommonUtils.isLowMemory(this)) {
            postError(create_error_low_memory);
        } else if (!setCurrentTemplate()) {
            postError(create_error_unknown);
        }else if(!mAbort){
			if (!unpackTemplate()) {
				postError(create_error_decompression);
			} else {
				if (!mAbort) {
					mHandler.post(new Runnable() {
						public void run() {
							showWaitingDialogMessage(R.string.creating_book);
						}
					});
					setEventFiles();
					if (!mAbort) {
						createBook();
					}
				}
			}
		}
	}


	/**
	 * Resolves mTemplateGuid, a style's guid, to its template guid through the style table, then
	 * loads that template row, stores mTemplatePrj on it, makes it the engine's current template
	 * and increments its local create count. Returns false when the intent is null, either lookup
	 * finds nothing, the project is empty or a read fails.
	 */
	private boolean setCurrentTemplate()
	{
		boolean ret = false;
		Intent intent = getIntent();
		if (intent != null)
		{
			String templateTsGuid = mTemplateGuid;
			String templatePrj    = mTemplatePrj;
			String templateGuid = null;


			if (templateTsGuid != null && templateTsGuid.length() > 0)
			{
				Cursor cursor = AlbumDataHelper.fetchStyleByTsGuid(getContentResolver(), templateTsGuid);
				if (cursor != null)
				{
					try
					{
						if (cursor.moveToNext())
						{
							StyleInfo styleInfo = StyleDBAdapter.formatStyleInfo(cursor);
							templateGuid = styleInfo.getTemplateGuid();
						}
					}
					catch (Exception ex)
					{
						LogUtils.e(LOG_TAG, ex.getMessage());
					}
					finally
					{
						cursor.close();
					}
				}
			}
			if (templateGuid != null && templateGuid.length() > 0 && templatePrj != null && templatePrj.length() > 0)
			{

				Cursor cursor = AlbumDataHelper.fetchTemplateByGuid(getContentResolver(), templateGuid);
				if (cursor != null)
				{
					try
					{
						if (cursor.moveToNext())
						{
							TemplateInfo latestTemplate = TemplateDBAdapter.formatTemplateInfo(cursor);
							latestTemplate.setLocalPrj(templatePrj);
							TipUtils.getAlbum(this).setCurTemplate(latestTemplate);
							int localCreateNum = latestTemplate.getLocalCreateNum();
							AlbumDataHelper.updateTemplateLocalCreateNum(getContentResolver(), templateGuid, localCreateNum + 1);
							ret = true;
						}
					}
					catch (Exception ex)
					{
						LogUtils.e(LOG_TAG, ex.getMessage());
					}
					finally
					{
						cursor.close();
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Makes sure the current style file is on storage; low storage only shows a tip. A missing
	 * file is restored with copyAssetsFiles, called with the style file's folder and the matching
	 * asset folder, e.g. TEMPLATE_DIR/x and x for TEMPLATE_DIR/x/style.xml. Success needs the copy
	 * to report true and the file to exist afterwards; no template or an empty path returns false.
	 */
	private boolean unpackTemplate()
	{
		boolean ret = false;
		TemplateInfo template = mAlbum.getCurTemplate();
		if (SDCardUtils.isSDCardLowMemory())
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
					TipUtils.showTipInfo(SmartEditActivity.this, getString(R.string.not_enough_space));
                }
            });
        }
		if(template != null){
			String stylePath = template.getStylePath(); 
			if(stylePath != null && stylePath.length() != 0){
				File file = new File(stylePath);
				if(!file.exists()){
					mHandler.post(new Runnable(){
						@Override
						public void run() {
							showWaitingDialogMessage(R.string.unpacking_template);
						}});
					String srcFileName = stylePath.replace(Common.TEMPLATE_DIR + "/", "");
					ret = Common.copyAssetsFiles(getAssets(), new File(stylePath)
							.getParent(), new File(srcFileName).getParent());

					if (ret)
					{
						ret = file.exists();
						if (ret)
						{
							String templatePath = new File(stylePath).getParent();
							Common.checkFileCache(templatePath, true, false);
						}
					}
				} else {
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 * Runs on the worker; the engine builds the book under mAlbumName (the default title if empty)
	 * and the page count is posted to createBookFinished on the UI thread. Returns true in every
	 * case.
	 */
	private boolean createBook()
	{
		if (mAlbumName == null || mAlbumName.isEmpty())
		{
			mAlbumName = mDefaultTitle;
			mOldName = mAlbumName;
		}
		final int pageNum = mAlbum.createBook(mAlbumName);
		mHandler.post(new Runnable()
		{
			public void run()
			{
				createBookFinished(pageNum);
			}
		});
		return true;
	}

	/**
	 * Moves error handling from the worker thread to the UI thread.
	 */
	private void postError(final int errorCode)
	{
		mHandler.post(new Runnable()
		{
			public void run()
			{
				checkError(errorCode);
			}
		});
	}

	/**
	 * Closes any tip, shows the message for the code and finishes the activity for every code,
	 * unknown ones included.
	 */
	private void checkError(int errorCode)
	{
		TipUtils.hideInfo();
		switch (errorCode)
		{
		case create_error_nonexistence:
			TipUtils.showErrorInfo(this, getString(R.string.err_template_no_exist));
			break;

		case create_error_decompression:
			TipUtils.showErrorInfo(this, getString(R.string.err_decompression_failed));
			break;

		case create_error_unknown:
			TipUtils.showErrorInfo(this, getString(R.string.err_unknown));
			break;
		case create_error_low_memory:
			// show error message.
			TipUtils.showErrorInfo(this, getString(R.string.create_low_memory));
			break;

		default:
			break;
		}
		finish();
	}

	/**
	 * Zero or fewer pages means the build failed and the activity finishes; otherwise the count is
	 * stored and author and creation date are set, the author being last name then first name when
	 * a last name exists, else the first name alone.
	 */
	private void createBookFinished(int pageNum)
	{
		if (pageNum <= 0)
		{
			TipUtils.showErrorInfo(this, getString(R.string.err_create_album));
			finish();
		}
		else
		{
			mPageNum = pageNum;
			SNSAlbumContext context = getAlbumContext();
			if (context.getUserInfo().mLastName != null)
			{
				mAlbum.setAuthor(context.getUserInfo().mLastName + " " + context.getUserInfo().mFirstName);
			}
			else
			{
				mAlbum.setAuthor(context.getUserInfo().mFirstName);
			}
			String date = Common.formatCurrentTime(this);
			mAlbum.setCreateDate(date);
		}
	}

	/**
	 * Gives the engine one file per selected group, in group order: group 0 gives the cover file
	 * if set, else its first non-null image; every other group gives its first image marked
	 * isAlbumUsed. A group without such an image leaves a null slot, e.g. three groups where group
	 * 2 has none give cover, file, null.
	 */
	private void setEventFiles()
	{
		SNSAlbumApplication app = (SNSAlbumApplication)getApplication();
	if(app != null){
		ArrayList<List<ImageInfo>> groups = app.getSelectedGroups();
		if(groups != null && !app.isSelectedGroupsEmpty())
		{
			String[] files = new String[groups.size()];
			for (int i = 0; i < groups.size(); i++)
			{
				ArrayList<ImageInfo> group = (ArrayList<ImageInfo>) groups.get(i);
				if (group != null && !group.isEmpty())
				{
					for (int j = 0; j < group.size(); j++)
					{
						ImageInfo info = group.get(j);
						if( info != null) 
						{
							if (i == 0)
							{ // first group only get one photo
								if (mCoverFilename != null && !"".equals(mCoverFilename))
								{
									files[0] = mCoverFilename;
									break;
								}
								else
								{
									files[0] = info.filename;
									break;
								}
							}
							else
							{
								if (info.isAlbumUsed)
								{
									files[i] = info.filename;
									break;
								}
							}
						}
					}
				}
			}
			if(files.length > 0)
			{
				mAlbum.setFiles(files);
			}
		}
	   }		
	}

	/**
	 * Back cancels the build: the worker is aborted and the activity finished; touching outside
	 * does not cancel.
	 */
	private void showWaitingDialog()
	{
		DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				abortWorker();
				finish();
			}
		};
		mWaitingDialog = ProgressDialog.show(this, null, this.getResources().getString(R.string.wait), true, true, listener);
		mWaitingDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Clears mCreating so onPrepared no longer treats its next call as the end of a build, and
	 * sets the state to PREVIEW.
	 */
	private void hideWaitingDialog()
	{
		mCreating = false;
		if (mWaitingDialog != null)
		{
			mWaitingDialog.dismiss();
			mWaitingDialog = null;
		}
		mState = STATE_PREVIEW;
	}

	/**
	 * Updates the waiting text if the dialog still exists; the worker calls it through mHandler.
	 */
	private void showWaitingDialogMessage(int resId)
	{
		if (mWaitingDialog != null)
		{
			mWaitingDialog.setMessage(getString(resId));
		}
	}
	/**
	 * Turns gestures into engine calls. In edit state scrolls and two-finger moves edit the page;
	 * in preview only scrolls that start below the title bar's height are forwarded. Each scroll
	 * phase passes its own code to Album.onScroll, and the edit codes differ from the preview
	 * codes.
	 */
	private class MyGestureDetector extends ComplexGestureDetector.SimpleOnGestureListener
	{
		/**
		 * In edit state mCanFling is set to the inverse of the engine's answer.
		 */
		@Override
		public boolean onScrollStart(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			boolean ret = false;
			if ((mState & STATE_MASK) == STATE_EDIT)
			{
				synchronized (mAlbum)
				{
					ret = mAlbum.onScroll(0x100, e1.getRawX(), e1.getRawY(), e2.getRawX(), e2.getRawY(), distanceX, distanceY);
					if (ret) {
						mCanFling = false;
					} else {
						mCanFling = true;
					}
				}
			}
			else if ((mState & STATE_MASK) == STATE_PREVIEW)
			{
				if (e1.getRawY() > mTitleBar.getHeight())
				{
					ret = mAlbum.onScroll(0x200, e1.getRawX(), e1.getRawY(), e2.getRawX(), e2.getRawY(), distanceX, distanceY);
				}
			}
			return ret;
		}

		/**
		 * Returns false when either event is null.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			if (e1 == null || e2 == null)
				return false;
			boolean ret = false;
			if ((mState & STATE_MASK) == STATE_EDIT)
			{
				synchronized (mAlbum)
				{
					ret = mAlbum.onScroll(0x101, e1.getRawX(), e1.getRawY(), e2.getRawX(), e2.getRawY(), distanceX, distanceY);
				}
			}
			else if ((mState & STATE_MASK) == STATE_PREVIEW)
			{
				if (e1.getRawY() > mTitleBar.getHeight())
				{
					ret = mAlbum.onScroll(0x201, e1.getRawX(), e1.getRawY(), e2.getRawX(), e2.getRawY(), distanceX, distanceY);
				}
			}
			return ret;
		}

		/**
		 * Ends the scroll in the engine and, in edit state, sets mCanFling back to true.
		 */
		@Override
		public void onScrollEnd(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			if ((mState & STATE_MASK) == STATE_EDIT)
			{
				synchronized (mAlbum)
				{
					mAlbum.onScroll(0x102, e1.getRawX(), e1.getRawY(), e2.getRawX(), e2.getRawY(), distanceX, distanceY);
					mCanFling = true;
				}
			}
			else if ((mState & STATE_MASK) == STATE_PREVIEW)
			{
				if (e1.getRawY() > mTitleBar.getHeight())
				{
					mAlbum.onScroll(0x202, e1.getRawX(), e1.getRawY(), e2.getRawX(), e2.getRawY(), distanceX, distanceY);
				}
			}
		}

		/**
		 * A fling starting below the title bar and no lower than the tap strip's bottom stops
		 * auto-play and returns to edit mode; any fling in that band is reported as handled even
		 * when nothing was playing.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			boolean ret = false;

			if ((mLeftTapArea != null) &&
				(e1.getRawY() > mTitleBar.getHeight()) &&
				(e1.getRawY() <= mLeftTapArea.bottom))
			{

			  if (mAlbumPlaying || mAlbum.isAutoPlay())
			  {
				  pauseAutoPlay();
				  enterEdit();
				  showBars(true);
				  if (mbPortrait)
					  mMaskView.setVisibility(View.GONE);
			  }

				ret = true;
			}
			return ret;
		}

		/**
		 * Edit state only: the tapped user image is recorded with initChangeImageStatus before the
		 * click is passed to the engine, so the group and position fields are current when the
		 * change button is next built.
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			if ((mState & STATE_MASK) == STATE_EDIT && e != null)
			{
				String tapFilename = mAlbum.getUserImageFilename(e.getRawX(), e.getRawY());
				initChangeImageStatus(tapFilename);

				mAlbum.onClick(e.getRawX(), e.getRawY());
			}
			return true;
		}

		/**
		 * Forwards both finger positions with the detector's scale and rotation while editing.
		 */
		@Override
		public boolean onMultiTouchMove(ComplexGestureDetector detector)
		{
			if ((mState & STATE_MASK) == STATE_EDIT)
			{
				Point pt0 = detector.getCurrentPoint0();
				Point pt1 = detector.getCurrentPoint1();
				float scale = detector.getScaleFactor();
				float rotate = detector.getRotateAngle();
				synchronized (mAlbum)
				{
					mAlbum.onMultiTouchMove(pt0.x, pt0.y, pt1.x, pt1.y, scale, rotate);
				}
			}
			return true;
		}

		/**
		 * Starts a two-finger edit in the engine and sets mCanFling false until onMultiTouchEnd.
		 */
		@Override
		public boolean onMultiTouchBegin(ComplexGestureDetector detector)
		{
			if ((mState & STATE_MASK) == STATE_EDIT)
			{
				Point pt0 = detector.getCurrentPoint0();
				Point pt1 = detector.getCurrentPoint1();
				synchronized (mAlbum)
				{
					mCanFling = false;
					mAlbum.onMultiTouchBegin(pt0.x, pt0.y, pt1.x, pt1.y);
				}
			}
			return true;
		}

		@Override
		public void onMultiTouchEnd(ComplexGestureDetector detector)
		{
			if ((mState & STATE_MASK) == STATE_EDIT)
			{
				Point pt0 = detector.getCurrentPoint0();
				Point pt1 = detector.getCurrentPoint1();
				float scale = detector.getScaleFactor();
				float rotate = detector.getRotateAngle();
				synchronized (mAlbum)
				{
					mAlbum.onMultiTouchEnd(pt0.x, pt0.y, pt1.x, pt1.y, scale, rotate);
					mCanFling = true;
				}
			}
		}
	}

	/**
	 * Engine report that the book is ready. After a worker build the waiting dialog closes and the
	 * description is refreshed; auto-play resumes if it was active, else edit mode is entered, and
	 * on the cover page in edit state previous is disabled.
	 */
	@Override
	public void onPrepared(Album album)
	{
		if (mCreating)
		{
			hideWaitingDialog();
			showAlbumDescription(true);
		}

		if(mAlbumPlaying)
		{
			startAutoPlay();
		}
		else
		{
			enterEdit();
		}
		int pos = mAlbum.getCurrentPageIndex();
		if (((mState & STATE_MASK) == STATE_EDIT) && (pos == 0))
		{
			mEditPreBtn.setEnabled(false);
			mEditNextBtn.setEnabled(true);
		}
	}

    /**
     * Engine callback with the page index, the page's user image count and the image rectangle. A
     * non-cover page gets a delete button at the rectangle's top left, kept below the title bar;
     * the cover, or any page while the tapped group has more than one image, gets a 150x70 change
     * button. Earlier buttons are hidden and forgotten first, so mDeleteBtns holds only the new
     * entry.
     */
    public void onShowDeleteButton(Album album,int index,int count,Rect rect)
    {
        if (!mShowDeleteView)
        {
            mShowDeleteView = true;
            return;
        }
		int pagenum = mAlbum.getPageNum();
		// No buttons on a non-cover page of a 4-page book that holds one image, or when the
		// selected groups hold at most one file in all.
		if ((index != 0 && pagenum == 4 && count == 1) || (getTotalFileCount() <= 1))
		{
            return;
		}

        ImageView deleteBtn = null;
        int leftMargin = rect.left;
        int topMargin  = rect.top;

		if (index != 0)
		{
			hideDeleteButton();
			if (mDeleteBtns != null)
				clearDeleteButton();

			deleteBtn = new ImageView(this);
			deleteBtn.setBackgroundResource(R.drawable.btn_edit_delete_photo);
			deleteBtn.setClickable(true);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = leftMargin;
			lp.topMargin = Math.max(topMargin, mTitleBar.getHeight());
			deleteBtn.setLayoutParams(lp);
			mDeleteView.addView(deleteBtn);
		}

		TextView changeBtn = new TextView(this);
		if (index == 0 || mTapGroupSize > 1)
		{
			hideDeleteButton();
			if (mDeleteBtns != null)
				clearDeleteButton();

			// Centred horizontally and 75 px above the bottom, e.g. left 100, right 300 and bottom
			// 400 give margins 125 and 325.
			RelativeLayout.LayoutParams lpBtn = new RelativeLayout.LayoutParams(150, 70);
			int displayBottom = rect.bottom;
			lpBtn.leftMargin = (rect.left + (rect.right - rect.left) / 2) - 75;
			lpBtn.topMargin = displayBottom - 75;
			changeBtn.setLayoutParams(lpBtn);

			// The label is position over total, e.g. 2/5: the cover's position across all files,
			// or the image's position inside the tapped group.
			if (index == 0)
				changeBtn.setText(Integer.toString(mCoverImageLocation + 1)
						+ "/" + Integer.toString(getTotalFileCount()));
			else 
				changeBtn.setText(Integer.toString(mImageLocation + 1) + "/"
						+ Integer.toString(mTapGroupSize));

			changeBtn.setTextSize(20);
			changeBtn.setGravity(Gravity.CENTER);
			changeBtn.setTextColor(Color.argb(225, 255, 255, 255));
			changeBtn.setBackgroundResource(R.drawable.icon_changephotoes);
			mDeleteView.addView(changeBtn);
		}

        mDeleteView.requestLayout();
        DeleteButtonInfo info = new DeleteButtonInfo();
        info.setView(deleteBtn);
        info.setChangeBtn(changeBtn);
        info.setIndex(index);
        info.setLeftMargin(leftMargin);
        info.setTopMargin(topMargin);
        mDeleteBtns.add(info);
		if (deleteBtn != null)
		{
			// Delete: with 4 pages or fewer and one image on the page it only warns. Otherwise a
			// multi-image page deletes the image at the stored rectangle's top left, and a
			// single-image page is removed. On success the buttons go away, the tapped group is
			// removed from the selection and the used-photo count drops by one.
			deleteBtn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (mDeleteBtns == null)
						return;
					int size = mDeleteBtns.size();

					if (pagenum <= 4 && count == 1)
					{
						TipUtils.showTipInfo(SmartEditActivity.this, getString(R.string.delete_picture_warning));
						return;
					}

					boolean bDelete = false;
					for (int i=0; i<size; i++)
					{
						DeleteButtonInfo info = mDeleteBtns.get(i);
						if (info != null && info.getView() == v) {
							float x         = info.getLeftMargin();
							float y         = info.getTopMargin();
							int userImageNum = count;                              
							if (userImageNum > 1) 
							{
								bDelete = mAlbum.deleteUserImage(x, y);
							} 
							else 
							{
								int curIndex = mAlbum.getCurrentPageIndex();
								bDelete = mAlbum.removePage(curIndex);
							}
							if (bDelete)
							{
								hideDeleteButton();
								clearDeleteButton();
                                resetSelectedGroups();
								mPhotoFileNum--;
								mAlbum.setUsedPhotoNum(mPhotoFileNum);
							}
							break;
						}
					}
				}
			});
		}

		if (changeBtn != null)
		{
			changeBtn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (mDeleteBtns == null)
						return;
					int size = mDeleteBtns.size();

					boolean bFind = false;			
					int x = 0,y = 0;
					for (int i=0; i<size; i++)
					{
						DeleteButtonInfo info = mDeleteBtns.get(i);
						if (info != null && info.getChangeBtn() == v) 
						{							
							x = info.getLeftMargin();
							y = info.getTopMargin();
							bFind = true;
							break;
						}
					}

					if (bFind)
					{
						boolean bChange = false;
						int totalNum = getTotalFileCount();
						String changeFilename;
						// Cover: swap to the next file across all groups and advance the position,
						// wrapping to 0 at the total, e.g. position 4 of 5 goes to 0 and shows
						// 1/5; the group 0 used marks then follow the new cover.
						if (index == 0 && totalNum > 1)
						{
							changeFilename = getCoverChangeFilename();
							if (changeFilename != null && !"".equals(changeFilename))
							{
								bChange = mAlbum.changeImage(changeFilename, x, y);
								if (bChange)
								{								
									mCoverFilename = changeFilename;
									mCoverImageLocation++;								
									if (mCoverImageLocation == totalNum)
										mCoverImageLocation = 0;
									changeBtn.setText(Integer
											.toString((mCoverImageLocation + 1))
											+ "/" + Integer.toString(totalNum));
									resetSelectPhotoStatus(true);
								}
							}
						}
						else if (mTapImageGroup.size() > 1 && mImageLocation >= 0)
						{
							// Other pages cycle inside the tapped group, e.g. index 2 of 3 goes to
							// 0, and the new file becomes the group's used image.
							int changeIndex = (mImageLocation + 1) % mTapImageGroup.size();
							changeFilename = mTapImageGroup.get(changeIndex).filename;
							if (changeFilename != null && !"".equals(changeFilename))
							{
								bChange = mAlbum.changeImage(changeFilename, x, y);
								if (bChange) 
								{								
									mSelectedFilename = changeFilename;
									mImageLocation = changeIndex;
									changeBtn.setText(Integer
											.toString((mImageLocation + 1))
											+ "/" + Integer.toString(mTapGroupSize));
									resetSelectPhotoStatus(false);
								}
							}
						}

						changeBtn.requestLayout();
					}
				}
			});
		}
    }

    public void onHideDeleteButton(Album album)
    {
        hideDeleteButton();
    }

	/**
	 * Hides the buttons of every recorded entry; the views stay inside mDeleteView, and only
	 * clearDeleteButton empties the list.
	 */
	private void hideDeleteButton()
    {
        if (mDeleteBtns != null) 
		{
			for (int i = 0; i < mDeleteBtns.size(); i++) 
			{
				DeleteButtonInfo info = mDeleteBtns.get(i);
				if (info != null) 
				{
					ImageView deleteBtn = info.getView();
					if (deleteBtn != null) 
					{
						deleteBtn.setVisibility(View.GONE);
						deleteBtn.requestLayout();
					}
					TextView changeBtn = info.getChangeBtn();
					if (changeBtn != null) 
					{
						changeBtn.setVisibility(View.GONE);
						changeBtn.requestLayout();
					}
				}
            }
        }
    }

    private void clearDeleteButton() {
		mDeleteBtns.clear();
    }

    /**
     * Sum of the sizes of all non-null selected groups, e.g. groups of 3, 2 and 4 give 9.
     */
    private int getTotalFileCount () { 
        int total = 0;
        SNSAlbumApplication app = (SNSAlbumApplication)getApplication();
        ArrayList<List<ImageInfo>> groups = app.getSelectedGroups();
        if (groups != null) {
        	int size = groups.size();
			for (int i = 0; i < size; i++) {
                ArrayList<ImageInfo> group = (ArrayList<ImageInfo>)groups.get(i);
				if (group != null) {
                    total = total + group.size();
                }
            }
        }
        return total;
    }

    /**
     * Finds the file after the current cover in group order: the next image of its group, or the
     * first image of the next group, wrapping from the last group to group 0. E.g. with groups a,b
     * and c, cover b gives c and cover c gives a. Returns null when the cover is not found.
     */
    private String getCoverChangeFilename() {
        String filename = null;
        SNSAlbumApplication app = (SNSAlbumApplication)getApplication();
        ArrayList<List<ImageInfo>> groups = app.getSelectedGroups();
        if (groups != null) {
			for (int i = 0; i < groups.size(); i++) {
                ArrayList<ImageInfo> group = (ArrayList<ImageInfo>)groups.get(i);
				if (group != null) {
					int size = group.size();
					for (int j = 0; j < size; j++) {
                        ImageInfo info = group.get(j);
						if (info != null && mCoverFilename != null
								&& info.filename != null
								&& mCoverFilename.equals(info.filename)) {
							if (j == group.size() - 1) {
								int groupLocation = (i + 1) % groups.size();
                                ArrayList<ImageInfo> groupTemp = (ArrayList<ImageInfo>)groups.get(groupLocation);
                                if (groupTemp != null && groupTemp.get(0) != null) {
                                    filename = groupTemp.get(0).filename;
                                }
                            } else {
								ImageInfo nextInfo = group.get(j+1);
								if (nextInfo != null) {
									filename = nextInfo.filename;
								}
                            }
                            return filename;
                        }
                    }
                }
            }
        }
        return filename;
    }

    //If the showing photo has been deleted, it will reset the next photo as cover photo
    protected void resetSelectedGroups() {
        // Unselects the tapped group's photos in order and then removes the group; if the cover is
        // among them the loop stops there, after moving the cover to the first file of the
        // following group (wrapping) and telling the engine. With 3 groups and tapped group 2 the
        // new cover comes from group 0.
        SNSAlbumApplication app = (SNSAlbumApplication)getApplication();
        ArrayList<List<ImageInfo>> groups = app.getSelectedGroups();
        if (groups != null && groups.get(mTapGroupIndex) != null)
        {			
			List<ImageInfo> group = groups.get(mTapGroupIndex);
			for (ImageInfo info : group)
			{
				if (info == null)
					continue;

				app.unSelectPhoto(info);
				if (info.filename != null && info.filename.equals(mCoverFilename) && groups.size() > 0)
				{
					int changeGroupIndex = (mTapGroupIndex +1) % groups.size();
                    ArrayList<ImageInfo> groupTemp = (ArrayList<ImageInfo>)groups.get(changeGroupIndex);
                    if (groupTemp != null && groupTemp.get(0) != null) {
                        mCoverFilename = groupTemp.get(0).filename;
                        mAlbum.resetCoverFile(mCoverFilename);
                        
                    }
                    break;
                }
            }
			groups.get(mTapGroupIndex).clear();
			groups.remove(mTapGroupIndex);
        }
    }

	/**
	 * In group 0 for a cover change, or in the tapped group otherwise, marks files with the
	 * changed name as used and all others as unused, which is what setEventFiles reads later.
	 */
	protected void resetSelectPhotoStatus(boolean isCover) 
	{
        SNSAlbumApplication app = (SNSAlbumApplication)getApplication();
        ArrayList<List<ImageInfo>> groups = app.getSelectedGroups();
		if (groups != null)
		{
			int location;
			String changedFilename;
			if (isCover)
			{
				location = 0;
				changedFilename = mCoverFilename;
			}
			else
			{
				location = mTapGroupIndex;
				changedFilename = mSelectedFilename;
			}
			List<ImageInfo> group = groups.get(location);
			if (group != null) 
			{
				for (int i = 0; i < group.size(); i++) 
				{
					ImageInfo info = group.get(i);
					if (info != null) 
					{
						if (info.filename.equals(changedFilename)) 
							info.isAlbumUsed = true;
						else
							info.isAlbumUsed = false;
					}
				}
			}
		}
	}


	/**
	 * A shake shares the album with a sound, unless the screen is locked.
	 */
	private class ShakeListener implements ShakeObserver.OnShakeListener {

		public void onShake()
		{
			if (CommonUtils.isScreenLocked(SmartEditActivity.this)) {
				return;
			} 
			else 
			{
				mRing.play();
				share();
			}
		}
	}

	/**
	 * Thumbnail cache path from the URL's last segment, e.g. .../thumbs/a.jpg gives
	 * MUSIC_THUMB_CACHE_DIR/a.jpg; null when there is no separator.
	 */
	private String getLocalFileName(String thumburl) {
		String fileName = null;
		
		int index = thumburl.lastIndexOf(File.separator);
		if(index != -1){
			fileName = thumburl.substring(index + 1);
		}
		return fileName==null?null:Common.MUSIC_THUMB_CACHE_DIR + "/" + fileName;
	}
	
	/**
	 * Decodes a cached thumbnail as RGB_565; null for a null or empty path or a file that cannot
	 * be decoded.
	 */
	private Bitmap getLocalThumbBitmap(String filePath, int width, int height) {
		Bitmap localBitmap = null;
		if(filePath == null || filePath.isEmpty()) {
			return localBitmap;
		} else {
			if(filePath != null && !filePath.isEmpty()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.outWidth = width;
				options.outHeight = height;
				localBitmap = BitmapFactory.decodeFile(filePath, options);
			}
		}
		return localBitmap;
	}
	
	/**
	 * Name of the first music row whose thumbnail URL ends in the same file name as the given
	 * path; each call runs a full query of the music table.
	 */
	private String getMusicName(String musicFileName) {
		String musicName = null;
		if(musicFileName == null || musicFileName.isEmpty()) {
			return musicName;
		} else {
			Cursor cursor = null;
			cursor = AlbumDataHelper.fetchAllMusicList(getContentResolver());
			if(cursor != null) {
				try {
					while(cursor.moveToNext()) {
						String thumburl  = cursor
											.getString(cursor.getColumnIndexOrThrow("thumburl"));
						musicName = cursor
									.getString(cursor.getColumnIndexOrThrow("musicname"));
						boolean isEqual = compareFileName(musicFileName, thumburl);
						if(isEqual) {
							return musicName;
						}
					}
				} catch (Exception ex) {
					LogUtils.e(LOG_TAG, ex.getMessage());
				} finally {
					cursor.close();
				}
			}
		}
		return null;
	}
	
	/**
	 * All music names in table order; empty when the query returns no cursor.
	 */
	private ArrayList<String> getAllMusicNameList() {
	    ArrayList<String> allMusicNameList = new ArrayList<String>();

		Cursor cursor = null;
		cursor = AlbumDataHelper.fetchAllMusicList(getContentResolver());
		if(cursor != null) {
		    try {
		        while(cursor.moveToNext()) {
		            String musicName = cursor.getString(cursor.getColumnIndexOrThrow("musicname"));
		            allMusicNameList.add(musicName);
		        }
		    } catch (Exception ex) {
                LogUtils.e(LOG_TAG, ex.getMessage());
		    } finally {
		        cursor.close();
		    }
		}
		return allMusicNameList;
	}
	
	/**
	 * URL of the first music row with exactly this name, or null.
	 */
	private String getLocalMusicUrl(String musicName) {
	    String musicUrl = null;
		if(musicName == null || musicName.isEmpty()) {
			return musicUrl;
		} else {
			Cursor cursor = null;
			cursor = AlbumDataHelper.fetchAllMusicList(getContentResolver());
			if(cursor != null) {
				try {
					while(cursor.moveToNext()) {
						musicUrl  = cursor
								         .getString(cursor.getColumnIndexOrThrow("url"));
						String tmpmusicName = cursor
									.getString(cursor.getColumnIndexOrThrow("musicname"));
						
						if(musicName.equals(tmpmusicName)) {
							return musicUrl;
						}
					}
				} catch (Exception ex) {
					LogUtils.e(LOG_TAG, ex.getMessage());
				} finally {
					cursor.close();
				}
			}
		}
		return null;
	}
	
	/**
	 * Compares only the last path segments; false when either path has no separator.
	 */
	private boolean compareFileName(String sourceFilePath, String destFilePath) {
	    String sourcefileName = getFileName(sourceFilePath);
	    String destfileName   = getFileName(destFilePath);
	    if(sourcefileName != null 
	            && destfileName != null 
	            && sourcefileName.equals(destfileName)) {
	        return true;
	    }
	    return false;
	}

	private String getFileName(String absoluteFilePath) {
		String fileName = null;
		if(absoluteFilePath == null) {
			return fileName;
		}
		int index = absoluteFilePath.lastIndexOf(File.separator);
		if(index != -1){
			fileName = absoluteFilePath.substring(index + 1);
		}
		return fileName;
	}
	
	/**
	 * Fills mMusicCoverList, starting with the no-music placeholder at index 0. On Wi-Fi every
	 * song in mMusicList gets an entry whose cover loads in the background. Offline only songs
	 * whose thumbnail is already cached appear, in music-table order, and a strip refresh is
	 * posted after each; with no cached thumbnails the list stays empty, which callers treat as no
	 * music.
	 */
	private void getMusicCover(){
		if(NetworkUtils.isWifiConnected(this))
		{
			if(mMusicList == null || mMusicList.size() == 0){
				 mMusicList = InitFilesService.getMusicList(); 
		    }

			MusicItemInfo itemInfo = new MusicItemInfo();
			itemInfo.mCoverBmp = BitmapFactory.decodeResource(getResources(), R.drawable.music_default);
			itemInfo.mTitle = getResources().getString(R.string.no_music);
			if (mMusicCoverList != null)
				mMusicCoverList.add(itemInfo);
			
			for (int i = 0; i < mMusicList.size(); i++) {
				loadImage(i);
			}
		}
		else
		{
		    mLocalMusicThumbList = CommonUtils.getLocalMusicThumbPath();
			if(mLocalMusicThumbList == null || mLocalMusicThumbList.size() == 0) {
			    return;
			}
			
			MusicItemInfo itemInfo = new MusicItemInfo();
			itemInfo.mCoverBmp = BitmapFactory.decodeResource(getResources(), R.drawable.music_default);
			itemInfo.mTitle = getResources().getString(R.string.no_music);
			if (mMusicCoverList != null)
				mMusicCoverList.add(itemInfo);
			
			ArrayList<String> musicNameList = getAllMusicNameList();
			for(int j = 0 ; j < musicNameList.size(); j++) {
			    String musicName = musicNameList.get(j);
			    if(musicName != null) {
			        for(int k = 0; k < mLocalMusicThumbList.size(); k++) {
			            String musicThumb = mLocalMusicThumbList.get(k);
			            if(musicName.equals(getMusicName(musicThumb))) {
			                MusicItemInfo musicInfo = new MusicItemInfo();
			            	musicInfo.mCoverBmp = getLocalThumbBitmap(musicThumb, MUSIC_COVER_WIDTH, MUSIC_COVER_HEIGHT);
			            	musicInfo.mTitle = getMusicName(musicThumb);
			            	mMusicCoverList.add(musicInfo);
			            	mHandler.post(new Runnable() {
			                    @Override
			                    public void run() {
			                    	showMusicInfo();
			                    }
			                });
			            	break;
			            }
			        }
			    }
			}
			
		}
	}
	
	/**
	 * Adds a title-only entry at once, so the strip shows a loading image, then requests the
	 * bitmap. The load callback finds the entry by thumbnail file name and title, starting at 1 to
	 * skip the placeholder, stores the bitmap and posts a strip refresh.
	 */
	private void loadImage(int index){
		MusicInfo item = mMusicList.get(index);
		if( item != null && item.getThumburl() != null && !item.getThumburl().isEmpty())
		{
			MusicItemInfo itemInfo = new MusicItemInfo();
			itemInfo.mCoverBmp = null;
			itemInfo.mTitle = item.getMusicname();

			mMusicCoverList.add(itemInfo);
			final String fileName = getLocalFileName(item.getThumburl());
			PageLoader loader = mSNSAlbumContext.getPageLoader();
			PageLoader.OnLoadedListener listener = new PageLoader.OnLoadedListener()
            {
				@Override
				public void onLoad(int result, Bitmap bitmap, String filename, boolean needCount) 
				{
					if ( fileName != null){
						Common.removeDownloadingFileName(filename);
						Common.checkFileCache(filename, true, false);
					}
					boolean bFind = false;
					for (int i = 1; i< mMusicCoverList.size(); i++)
					{
						MusicItemInfo itemInfo = mMusicCoverList.get(i);
						if (itemInfo != null)
						{
							for (int j = 0; j < mMusicList.size(); j++) {
								MusicInfo musicInfo = mMusicList.get(j);
								if (musicInfo != null && filename.equals(getLocalFileName(musicInfo.getThumburl())) && itemInfo.mTitle.equals(musicInfo.getMusicname())) {
									itemInfo.mCoverBmp = bitmap;
									mHandler.post(new Runnable() {
					                    @Override
					                    public void run() {
					                        showMusicInfo();
					                    }
					                });
									bFind = true;
									break;
								}
							}
							if (bFind)
							{
								break;
							}
						}
					}
				}
            };
        	Common.addDownloadingFileName(fileName);
            loader.getBitmap(fileName, item.getThumburl(), listener); 
			
		}
	}
 
	/**
	 * Needs more than the placeholder and returns false otherwise. Existing item views are updated
	 * and only the extra positions get new views, as in loadTemplate, and the adapter selection is
	 * set from the music index stored in Config.
	 */
	private boolean showMusicInfo() {
		boolean bRet = false;
		if (mMusicCoverList != null && mMusicCoverList.size() > 1 && mMusicAdapter != null) {
			mMusicAdapter.setMusicItemCount(mMusicCoverList.size());
			if (mMusicAdapter.getMusicItemList().size() > 0) {
				int loadedCount = mMusicAdapter.getMusicItemList().size();
				int unLoadedCount = mMusicCoverList.size() - loadedCount;

				for(int i = 0; i < loadedCount; i++) {
					if (i < mMusicCoverList.size()) {
						updateMusicItemView(i, mMusicCoverList.get(i).mCoverBmp, mMusicCoverList.get(i).mTitle);
					}
				}

				for(int j = 0; j < unLoadedCount; j++) {
					int index = j + loadedCount;
					if (index >= 0 && index  < mMusicCoverList.size()) {
						Bitmap coverBitmap = mMusicCoverList.get(index).mCoverBmp;
						String title = mMusicCoverList.get(index).mTitle;
						
						mMusicLayout.setAdapter(mMusicAdapter, index, coverBitmap, title);
				    }
				}

        } else {
				for (int i = 0; i < mMusicCoverList.size(); i++) {
					Bitmap coverBitmap = mMusicCoverList.get(i).mCoverBmp;
					String title = mMusicCoverList.get(i).mTitle;

					mMusicLayout.setAdapter(mMusicAdapter, i, coverBitmap, title);
				}
			}
			
			if (mMusicAdapter != null) {
				mMusicAdapter.setSelectMusicInfo(Config.Instance().getSelectedMusicIndex());
			}
			mSelectView.setVisibility(View.VISIBLE);
			bRet = true;
		}
		return bRet;
	}
	
	/**
	 * A null cover shows the loading image; the frame around the item shows only when both cover
	 * and title are present, so the null call from recycleMusicInfo hides it.
	 */
	private void updateMusicItemView(int index, Bitmap coverBmp, String title) {
		if(mMusicAdapter != null 
				&& index < mMusicAdapter.getMusicItemList().size() ) {
			MusicAdapter.MusicItemHolder itemHolder = mMusicAdapter.getMusicItemList()
					.get(index);
			if (itemHolder != null) {
			    if(coverBmp == null) {
			        itemHolder.mFgSample
			            .setImageResource(R.drawable.loading);
			    } else {
                    itemHolder.mFgSample.setImageBitmap(coverBmp);
			    }
									
                itemHolder.mTitle.setText(title);
				if (coverBmp != null && title != null) {
				itemHolder.mFrameLayout.setVisibility(View.VISIBLE);
				} else {
					itemHolder.mFrameLayout.setVisibility(View.GONE);
				}
				}
				}
	}
	
	/**
	 * Detaches covers from every music item view so clearMusicList can recycle them.
	 */
	private void recycleMusicInfo() {
		if (mMusicAdapter != null && mMusicAdapter.getMusicItemList() != null) {
			for (int i=0; i< mMusicAdapter.getMusicItemList().size(); i++) {				
			    updateMusicItemView(i, null, null);
			}
		}
	}
	
	/**
	 * Recycles each cover, the placeholder included, and empties the list.
	 */
	private void clearMusicList(){
		if (mMusicCoverList != null) {
			for(int i=0; i< mMusicCoverList.size(); i++) {
			    Bitmap bitmap = mMusicCoverList.get(i).mCoverBmp;
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
			mMusicCoverList.clear();
		}	
	}	

	/**
	 * Builds the cover list only when it is empty: one entry per style of every template row, with
	 * the style's thumbnail and the title from mTemplateList. Calling it again without
	 * clearTemplateList keeps the old list; read errors on the template rows are dropped, and
	 * mTemplateCnt counts the entries added.
	 */
	private void getTemplateCover(){
		
        if (mTemplateFgBitmapList == null || mTemplateFgBitmapList.size() == 0) {				
			mTemplateCnt = 0;
			ArrayList<String> guidList = new ArrayList<String>();
			Cursor cursor = AlbumDataHelper.fetchAllTemplates(getContentResolver());
			if(cursor != null){				 
				try{
					while(cursor.moveToNext()){
						String templateGuid = cursor.getString(cursor.getColumnIndexOrThrow("guid"));
						guidList.add(templateGuid);
					}
				}catch (Exception ex){
				}finally{
					cursor.close();
				}
			}

			int len = guidList.size();
			for (int i = 0; i < len; i++) {
				String guid = guidList.get(i);
				ArrayList<StyleInfo> styles = getStylesByTemplateTGuid(guid);
				String title = getTemplateTitle(guid);

				if(styles != null){
					for(int j = 0; j< styles.size(); j++){
						StyleInfo style = styles.get(j);
						Bitmap bitmap = getStyleBitmap(style, IMAGE_WIDTH, IMAGE_HEIGHT);

                        ThemeTemplateInfo info = new ThemeTemplateInfo();
                        info.mTsGuid = style.getTsGuid();
                        info.mCoverBmp = bitmap;
						info.mTitle = title;
                        mTemplateFgBitmapList.add(info);
						mTemplateCnt++;
					}
				}
			}
        }
    }

	/**
	 * Null when mTemplateList is empty or has no matching guid.
	 */
	private String getTemplateTitle(String tguid){
		if (mTemplateList == null || mTemplateList.size() == 0)
			return null;

		for(int i=0; i < mTemplateList.size(); i++) {
			TemplateListItem item = mTemplateList.get(i);
			if (item != null && item.mGuid != null && item.mGuid.equals(tguid)) {
				return item.mTitle;
			}
		}
		return null;
	}

	/**
	 * Decodes the style's first sample file as RGB_565; null for no style, no sample path or a
	 * file that cannot be decoded.
	 */
	private Bitmap getStyleBitmap(StyleInfo style, int width, int height)
	{
		Bitmap localBitmap = null;
		if (style == null)
		{
			return localBitmap;
		}
		else
		{
			String sample01 = style.getSample01();
			if (sample01 != null && !sample01.isEmpty())
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.outWidth = width;
				options.outHeight = height;
				localBitmap = BitmapFactory.decodeFile(sample01, options);
			}
		}
		return localBitmap;
	}

	/**
	 * All style rows of one template; a read error is logged and keeps the rows read before it.
	 */
	private ArrayList<StyleInfo> getStylesByTemplateTGuid(String templateGuid)
	{
		ArrayList<StyleInfo> styles = new ArrayList<StyleInfo>();
		Cursor cursor = AlbumDataHelper.fetchStyleByTemplateGuid(getContentResolver(), templateGuid);

		if(cursor != null){
			try{
				while(cursor.moveToNext()){
					StyleInfo style = StyleDBAdapter.formatStyleInfo(cursor);
					styles.add(style);
				}
			}catch (Exception ex){
				LogUtils.e(LOG_TAG, ex.getMessage());
			}finally{
				cursor.close();
			}
		}
		return styles;
	}
	
	/**
	 * Indexes below 0 or above the page count are ignored; during auto-play, index 0 hides the
	 * description zone.
	 */
	@Override
	public void OnShowThickness(Album album, int index, int bEnd)
	{
		int pagenum = mAlbum.getPageNum();

		if (index < 0 || index > pagenum) 
		{
			return;
		}
		if ((mAlbumPlaying || mAlbum.isAutoPlay())) 
		{
            if (index == 0) {
                mAlbumDescZone.setVisibility(View.INVISIBLE);
                mAlbumDescZone.requestLayout();
            }
        }
	}
		 
	/**
	 * A new index stops music and clears URL, id and path; index 0 means no music and stops there,
	 * while choosing the current index again replays the current song. Without a music list the
	 * URL is looked up by name and only a cached file plays; with a list, URL and id come from the
	 * entry of that name. Then no URL plays mMusicFilePath if it exists, Wi-Fi downloads or uses
	 * the cache, and otherwise only the cache is tried. Returns false when nothing can play.
	 */
	@Override
	public boolean onPlayMusic(int index, String musicName) {
        boolean result = true;
        if (index != Config.Instance().getSelectedMusicIndex()) {
            Config.Instance().setSelectedMusicIndex(index);
            stopMusic();
            //reset music info
            mMusicUrl = null;
            mMusicID = 0;
            mMusicFilePath = null;
            if(index == 0) {
                //NONE MUSIC : Reset music info to initial state
                return result;
            }
            if(mMusicList == null) {
                String musicUrl = getLocalMusicUrl(musicName);
                if(musicUrl == null || musicUrl.isEmpty()) {
                    showToast();
                    return false;
                } else {
                    return playMusicNoWifi(musicUrl);
                }
            } else {
                for( int i = 0; i < mMusicList.size(); i++ ) {
                    MusicInfo info = mMusicList.get(i);
                    if(info != null) {
                        String name  = info.getMusicname();
                        if(name != null && name.equals(musicName) ) {
                            mMusicUrl = info.getUrl();
                            mMusicID  = info.getIntXh();
                            break;
                        }
                    }
                }
            }
        }
		
		if (mMusicUrl == null || mMusicUrl.isEmpty()) {
			if (mMusicFilePath != null) {
				File file = new File(mMusicFilePath);
				if (file.exists()) {
					playMusic();
				} else {
					showToast();
					result = false;
				}
			} else {
				result = false;				
			}
		} else {
            if (NetworkUtils.isWifiConnected(this)) {
                downLoadMusic(mMusicUrl);
            } else {
                result = playMusicNoWifi(mMusicUrl);
            }
        }
		return result;
	}
	
	@Override
	public void onStopMusic() {
		stopMusic();
	}

    /**
     * Plays the cached copy of the URL's file and sets mMusicFilePath to it; a missing file shows
     * the network toast and returns false.
     */
    private boolean playMusicNoWifi(String musicUrl) {
        boolean result = false;
        String fileName = null;
        int positon = musicUrl.lastIndexOf(File.separator);
        if(positon != -1){
            fileName = musicUrl.substring(positon + 1);
        }
        if (fileName != null) {
            mMusicFilePath = Common.MUSIC_CACHE_DIR + "/" + fileName;
            File file = new File(mMusicFilePath);
            if(file.exists()) {
                playMusic();
                result = true;
            } else {
                showToast();
            }
        }
        return result;
    }
	
	/**
	 * Explains why music is unavailable: Wi-Fi is needed when some network is connected, otherwise
	 * a connection error is shown.
	 */
	private void showToast() {
	    if(NetworkUtils.isNetworkConnect(this)) {
	    	Toast.makeText(this, R.string.no_wifi_network_music, Toast.LENGTH_SHORT).show();
	    } else {
	    	Toast.makeText(this, R.string.err_network_connect, Toast.LENGTH_SHORT).show();
	    }
	}
}
