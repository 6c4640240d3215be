/*
 * Builds a photo album book automatically from the user's selected photos and previews it in an
 * OpenGL surface, with page turning, editable text and optional background music. When the
 * clustering service reports photo events, mHandler picks a cluster if nothing is selected yet and
 * calls createWhip, which starts a worker thread that resolves and unpacks a template, hands one
 * file per photo group to the shared Album and creates the book. Results come back to the UI
 * thread through posted runnables. Album callbacks (onPrepared, onSeekComplete, OnShowThickness,
 * onEditText) then drive the description box, the book-edge overlay, the landscape play bar and
 * the edit dialog. startAutoPlay and pauseAutoPlay coordinate music playback with delayed
 * AUTO_PLAY messages, sharing the flags mCreating, mPause, mAlbumPlaying and mPlayState.
 */
package com.arcsoft.snsalbum.creator;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.arcsoft.snsalbum.creator.base.ImageInfo;
import com.arcsoft.snsalbum.creator.base.SceneCluster;
import com.arcsoft.snsalbum.creator.base.SceneClusters;
import com.arcsoft.snsalbum.data.StyleInfo;
import com.arcsoft.snsalbum.data.TemplateInfo;
import com.arcsoft.snsalbum.database.StyleDBAdapter;
import com.arcsoft.snsalbum.database.TemplateDBAdapter;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.engine.data.MusicInfo;
import com.arcsoft.snsalbum.engine.download.DownloadManager;
import com.arcsoft.snsalbum.localengine.Album;
import com.arcsoft.snsalbum.localengine.ComplexGestureDetector;
import com.arcsoft.snsalbum.localengine.InitFilesService;
import com.arcsoft.snsalbum.utils.CommonUtils;
import com.arcsoft.snsalbum.utils.NetworkUtils;
import com.arcsoft.snsalbum.utils.SDCardUtils;
import com.arcsoft.snsalbum.utils.ShakeUtils;
import com.arcsoft.snsalbum.utils.TipUtils;
import com.arcsoft.snsalbum.utils.XmlUtils;
import com.arcsoft.snsalbum.widget.Albumspace;
import com.arcsoft.snsalbum.widget.ShakeObserver;
import com.arcsoft.snsalbum.widget.ShakeTipsLayout;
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
 * Implements the callback interfaces of the Album engine, the clustering service, the surface
 * holder and the album context, so each of them calls back into this single activity.
 */
public class SmartCreateActivity extends CreatorActivity implements InitFilesService.ClusteringListener,
		SurfaceHolder.Callback, Workspace.DragListener, Album.OnExitGLListener, Album.OnPreparedListener,
		Album.OnDrawWhipThicknessListener, Album.OnEditTextListener, Album.OnShowThicknessListener,
		Album.OnSeekCompleteListener, Album.OnPlayCompleteListener, SNSAlbumContext.OnMessageListener {
	private final static String TAG = SmartCreateActivity.class.getSimpleName();

	/**
	 * Error codes that the worker thread passes to postError; checkError turns each one into a
	 * message and then finishes the activity.
	 */
	private static final int create_error_nonexistence = 1;
	private static final int create_error_decompression = 2;
	private static final int create_error_unknown = 3;
	private static final int create_error_low_memory = 4;

	private static final int UPDATE_CUR_MUSIC = 0x02;
	/**
	 * The what value handled by mHandler; onClusteringComplete removes any pending copy before
	 * sending, so only the latest clustering result is processed.
	 */
	private static final int EVENT_CLUSTERING_COMPLETE = 0x01;
	/**
	 * Dialog ids for showDialog and onCreateDialog(int, Bundle): a spinner while music connects
	 * and one while a music file downloads.
	 */
	private static final int DLG_CONNECT_MUSIC = 0x101;
	private static final int DLG_DOWNLOAD_MUSIC = 0x102;
	private static final String WHIP_PLAY_STATE = "whip_play_state";

	/**
	 * Values of mPlayState, saved in onSaveInstanceState under WHIP_PLAY_STATE; onResume starts
	 * auto play only for WHIP_AUTO_PLAY, and a restored bundle without the key falls back to
	 * WHIP_INIT.
	 */
	private static final int WHIP_INIT = 0;
	private static final int WHIP_AUTO_PLAY = 1;
	private static final int WHIP_PAUSE = 2;

	/**
	 * AUTO_PLAY and PLAY_MUSIC are handled by mAlbumHandler, and STOP_MUSIC_CONNECT by
	 * mDlgHideHandler.
	 */
	private static final int AUTO_PLAY = 100;
	private static final int PLAY_MUSIC = 101;
	private static final int STOP_MUSIC_CONNECT = 102;

	/**
	 * Intent extra keys sent to SmartEditActivity and QuickShares; the two template keys are also
	 * read back from the edit and event results in onActivityResult.
	 */
	public static final String CATLOG_ID = "catlog_id";
	public static final String MUSIC_NAME = "music_name";
	public static final String THEME_ID = "theme_id";
	public static final String MUSIC_ID = "music_id";
	public static final String MUSIC_URL = "music_url";
	public static final String PAGENUM = "pagenum";
	public static final String PARAM_CURRENT_TEMPLATE_GUID = "current_template_guid";
	public static final String PARAM_CURRENT_TEMPLATE_PRJ = "current_template_prj";
	public static final String PARAM_QUICKMODE = "quick_mode";

	/**
	 * Static monitor taken by playMusic and stopMusic, so starting and stopping mAsyncPlayer never
	 * interleave, even between instances of this activity.
	 */
	private static String mMusicPlayerLock = "musicplayerlock";
	/**
	 * Request codes for startActivityForResult; onActivityResult ignores every other code.
	 */
	public static final int GET_EVENT_RESULT = 0x1001;
	public static final int GET_EDIT_RESULT = 0x1002;
	public static final int MAX_ADD_MUSIC_NUM = 30;

	/**
	 * Starts as WHIP_AUTO_PLAY, so the first onResume begins playback; pauseAutoPlay switches it
	 * to WHIP_PAUSE.
	 */
	private int mPlayState = WHIP_AUTO_PLAY;
	private List<MusicInfo> mCurMusicList = new ArrayList<MusicInfo>();
	private List<MusicInfo> mMusicList;
	private int mCurThemeId = -1;
	private ThemeInfo mCurThemeInfo = null;
	private int mMusicCID;
	private int mRequestId = 0;
	/**
	 * Set by the first OnDrawWhipThickness so the seven overlay views are added only once;
	 * OnShowThickness relies on their child order.
	 */
	private boolean mThicknessDrawed = false;
	/**
	 * True between onPause and the next onResume; it makes onResume rebind the album listeners and
	 * makes OnDrawWhipThickness and onEditText return at once.
	 */
	private boolean mPause = false;
	/**
	 * True from startWorker until hideWaitingDialog; onPrepared reacts only while it is set, so it
	 * acts for a freshly built book.
	 */
	private boolean mCreating = false;
	/**
	 * Read from the album's own flag in initUI and set in createBookFinished; it chooses
	 * changeTemplate over reset in createWhip and limits rebuilding on clustering completion to a
	 * changed selection.
	 */
	private boolean mBookCreated = false;
	private boolean mIsPortrait;
	private SceneClusters mEventClusters;
	ArrayList<String> mSelectedBucketsId;
	ArrayList<Integer> mSelectedPhotosId;
	/**
	 * Template guid and project from setCurrentTemplate or from an edit/event result; edit()
	 * passes them on to SmartEditActivity.
	 */
	private String mRandTempGuid = null;
	private String mRandTempPrj = null;
	private ComplexGestureDetector mGestureDetector;
	ProgressDialog mWaitingDialog;
	/**
	 * Page count returned by Album.createBook; a tap on the right area advances only while the
	 * current page index is below it.
	 */
	private int mPageNum = 0;
	
	private String mDefaultTitle = "";
	private String mOldName = "";
	private String mAlbumName = "";
	/**
	 * Text and kind of the element being edited, stored by onEditText and read by EditContent when
	 * the dialog is built.
	 */
	private String mOldContent;
	private int mType;
	private PreviewAsyncPlayer mAsyncPlayer = null;
	private InputMethodManager mInputManager;
	private String mMusicFilePath = null;
	private int mMusicID;
	private String mMusicUrl;
	private boolean mAlbumPlaying = false;
	/**
	 * Whether Album.reset has already run for the current selection; createWhip resets only when
	 * it is false, and onActivityResult clears it.
	 */
	private boolean mbReseted = false;
	/**
	 * Music start position restored from saved state and passed to mAsyncPlayer.play.
	 */
	private int mCurrentPlayMusicPos = 0;
	private boolean mIsEditText = false;
	/**
	 * Blocks a second QuickShares launch, for example from a shake during the click; onResume
	 * clears it.
	 */
	private boolean mbShare = false;
	private ShakeUtils mRing = null;
	PopupWindow mEventMenu;
	PopupWindow mThemesMenu;
	ShakeTipsLayout mTipsLay;
	/**
	 * Tap areas over the album, computed in setDisplayArea; they stay null until the first layout,
	 * and the gesture code checks for that.
	 */
	private Rect mLeftTapArea;
	private Rect mRightTapArea;
	SNSAlbumContext mSNSAlbumContext;
	/**
	 * Monitor whose waiters abortWorker wakes before joining the worker thread.
	 */
	private final Object mObject = new Object();
	private Thread mWorkerThread;
	private View mLandscapeTitleBar;
	private View mPlayControlBar;

	private ImageView mShareView;
	private ImageView mBtnPlay;
	private ImageView mBtnPlayNext;
	private ImageView mBtnPlayPrev;
	private LinearLayout mAlbumDescZone;
	private ImageView mDescPen;
	private EditText mAlbumDesc;
	private RelativeLayout mAlbumThickness;
	private Button mEditBtn;
	private Button mShareBtn;
	private Albumspace mSurfaceView;
	private TextView mSelectEventText;
	private Album mAlbum;
	private BroadcastReceiver mReceiver;
	private String mSelectedPhotoDate = null;
	private ShakeObserver mShakeObserver;
	private DownloadManager mDownloadManager;

	/**
	 * Main-thread handler; it processes clustering completion and is also the target for the
	 * runnables the worker thread posts.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVENT_CLUSTERING_COMPLETE: {
				// With no photo selected yet, choose the first cluster whose bucket has not been
				// shared before; e.g. clusters A (shared) and B (not shared) give B.
				SNSAlbumApplication app = (SNSAlbumApplication) getApplication();
				int count = app.selectedPhotosCount();
				if (count <= 0) {
					SceneCluster firstCluster = null;
					ArrayList<String> sharedBucketsId = getSharedBucketsID();
					boolean isExit = false;
					int size = mEventClusters.size();
					for (int i = 0; i < size; i++) {
						SceneCluster cluster = mEventClusters.get(i);
						if (null != cluster) {
							String bucketId = cluster.getBucketId();
							if (bucketId != null) {
								boolean isShared = sharedBucketsId.contains(bucketId);
								if (!isShared) {
									firstCluster = cluster;
									isExit = true;
									break;
								}
							}
						}
					}
					sharedBucketsId.clear();
					// If every cluster's bucket is already shared or lacks a bucket id, fall back
					// to the first cluster.
					if (!isExit) {
						firstCluster = mEventClusters.get(0);
					}
					// Records the chosen bucket as shared, so the next fresh start prefers a
					// different event.
					app.addShareBucketId(firstCluster.getBucketId());

					// Marks every photo of the chosen cluster as selected and adds each non-null
					// one to the application-wide selection.
					firstCluster.setAllSelectedState(true);
					List<ImageInfo> items = firstCluster.getItems();
					for (ImageInfo selectPhoto : items) {
						if (null != selectPhoto) {
							app.selectPhoto(selectPhoto);
						}
					}
				}
				// Rebuilds only when no book exists yet or the selection changed; grouping must
				// happen first because setEventFiles and getTotalFileCount read the selected
				// groups.
				if (!mBookCreated || app.isSelectedPhotosChanged()) {
					app.groupSelectedPhotos();
					createWhip();
				}
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Volatile so that the worker thread sees abortWorker's write between steps without taking a
	 * lock.
	 */
	volatile boolean mAbort = false;
	List<ThemeInfo> mThemeList = new ArrayList<SmartCreateActivity.ThemeInfo>();

	/**
	 * AUTO_PLAY starts page playback and records the auto-play state; PLAY_MUSIC lets the download
	 * callback start the player through this handler.
	 */
	Handler mAlbumHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AUTO_PLAY:
				mPlayState = WHIP_AUTO_PLAY;
				mAlbum.play();
				break;
			case PLAY_MUSIC:
				playMusic();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Each message first removes the connect dialog; what 0, sent on music completion, does only
	 * that, while STOP_MUSIC_CONNECT also stops the music.
	 */
	Handler mDlgHideHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			removeDialog(DLG_CONNECT_MUSIC);
			switch (msg.what) {
			case STOP_MUSIC_CONNECT:
				stopMusic();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Passes each scroll phase to mAlbum.onScroll with raw screen coordinates, using a different
	 * first argument for start, move and end, and handles fling and single tap for page turning.
	 */
	private class MyGestureDetector extends ComplexGestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScrollStart(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return mAlbum.onScroll(512, e1.getRawX(), e1.getRawY(), e2.getRawX(), e2.getRawY(), distanceX, distanceY);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return mAlbum.onScroll(513, e1.getRawX(), e1.getRawY(), e2.getRawX(), e2.getRawY(), distanceX, distanceY);
		}

		@Override
		public void onScrollEnd(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			mAlbum.onScroll(514, e1.getRawX(), e1.getRawY(), e2.getRawX(), e2.getRawY(), distanceX, distanceY);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A fling during playback only pauses; otherwise a fling that starts below the title
			// bar and above the bottom of the tap areas turns the page: velocityX 450 goes back,
			// -450 goes forward, and anything between -300 and 300 is ignored.
			if (mAlbumPlaying || mAlbum.isAutoPlay()) {
				pauseAutoPlay();
			} else {
				if (mLeftTapArea != null && e1.getRawY() > mLandscapeTitleBar.getHeight()
						&& e1.getRawY() <= mLeftTapArea.bottom) {
					if (velocityX > 300f) {
						onPlayPrevious();
					} else if (velocityX < -300f) {
						onPlayNext();
					}
				}
			}
			showBars(true);
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (mAlbumPlaying || mAlbum.isAutoPlay()) {
				pauseAutoPlay();
			}
			// The album gets the tap first; only when it does not consume it are the left and
			// right tap areas checked and the bars shown.
			boolean isClickTitle = mAlbum.onClick(e.getRawX(), e.getRawY());
			if (!isClickTitle) {
				if (mLeftTapArea != null && mRightTapArea != null) {
					if (e.getX() > mLeftTapArea.left && e.getX() < mLeftTapArea.right && e.getY() > mLeftTapArea.top
							&& e.getY() < mLeftTapArea.bottom) {
						onPlayPrevious();
					} else if (e.getX() > mRightTapArea.left && e.getX() < mRightTapArea.right
							&& e.getY() > mRightTapArea.top && e.getY() < mRightTapArea.bottom) {
						// Forward by tap stops at the last page: with mPageNum 10, a tap at index
						// 10 does nothing.
						int pos = mAlbum.getCurrentPageIndex();
						if (pos < mPageNum) {
							onPlayNext();
						}
					}
				}
				showBars(true);
			}
			return true;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Common.setLanguage(this);
		addToStartActivitys(this);

		// The layout is chosen by the current orientation, and initUI wires different controls for
		// each layout.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.smart_create_preview_land);
			mIsPortrait = false;
		} else {
			setContentView(R.layout.smart_create_preview_port);
			mIsPortrait = true;
		}

		initUI(mIsPortrait);

		mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mDefaultTitle = getResources().getString(R.string.share_album_title);

		if (savedInstanceState != null) {
			// Restores playback, music, theme and edit state after recreation; missing keys give
			// 0, null or false, except the play state, which gives WHIP_INIT.
			mPlayState = savedInstanceState.getInt(WHIP_PLAY_STATE, WHIP_INIT);
			mMusicUrl = savedInstanceState.getString("MUSIC_URL");
			mMusicID = savedInstanceState.getInt("MUSIC_ID");
			mCurrentPlayMusicPos = savedInstanceState.getInt("CURRENT_MUSIC_PLAY_POS");
			mCurThemeId = savedInstanceState.getInt("CURRENT_THEME_ID");
			mSelectedPhotoDate = savedInstanceState.getString("SELECT_PHOTO");
			mIsEditText = savedInstanceState.getBoolean("EDIT_TEXT");
			boolean bSoftInputShow = savedInstanceState.getBoolean("SOFTINPUT_SHOW", false);
			// If the keyboard was open when the state was saved, the description is refocused with
			// its text selected, and the keyboard request runs 300 ms later on a Timer thread.
			if (bSoftInputShow) {
				if (mAlbumDesc != null) {
					if (mDescPen.getVisibility() == View.VISIBLE) {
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
					timer.schedule(new TimerTask() {
						public void run() {
							if (null != mInputManager) {
								mInputManager.showSoftInput(mAlbumDesc, 0);
							}
						}
					}, 300);
				}
			}
		} else {
			// A fresh start clears the application-wide selection, so clustering completion picks
			// a cluster again through the count <= 0 branch.
			SNSAlbumApplication app = (SNSAlbumApplication) getApplication();
			app.clearSelectedPhotos();
			mBookCreated = false;
		}

		mTipsLay = (ShakeTipsLayout) this.findViewById(R.id.tips_create);
		// The tip shows only while the first-start flag is set; onPause clears the flag, so it
		// appears for the first visit only.
		if (Config.Instance().isFirstStartCreate()) {
			mTipsLay.setTipsIn(ShakeTipsLayout.TIPS_CREATE);
			mTipsLay.setVisibility(View.VISIBLE);
		} else {
			mTipsLay.setVisibility(View.GONE);
		}

		// music, theme
		Config.Instance().setSelectedMusicIndex(0);
		Config.Instance().setSelectedTemplateIndex(0);

		// voice
		Config.Instance().setVoicePath(null);
		Config.Instance().setVoiceTime(0);
	}

	/**
	 * Configures the GL surface for an OpenGL ES 2 context with 8-bit RGBA, a 16-bit depth buffer
	 * and no stencil. It renders only on request and uses a translucent holder.
	 */
	private void initUI(boolean isPortrait) {
		mSurfaceView = (Albumspace) this.findViewById(R.id.albumspace);
		mAlbumThickness = (RelativeLayout) this.findViewById(R.id.album_thickness);
		if (mSurfaceView != null) {
			mSurfaceView.setVisibility(View.VISIBLE);
			mSurfaceView.setEGLContextClientVersion(2); // Set Context

			mSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);

			mSurfaceView.setRenderer(new GLSurfaceViewRender());
			mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			mSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
			mSurfaceView.getHolder().addCallback(this);
		}
		// The Album comes from TipUtils rather than being built here, so its book-created flag can
		// survive the activity being recreated; every callback is pointed at this activity.
		mAlbum = TipUtils.getAlbum(this);
		if (null != mAlbum) {
			mAlbum.setOnPreparedListener(this);
			mAlbum.setOnExitGLListener(this);
			mAlbum.setOnDrawWhipThicknessListener(this);
			mAlbum.setOnShowThicknessListener(this);
			mAlbum.setOnSeekCompleteListener(this);
			mAlbum.setOnPlayCompleteListener(this);
			mAlbum.setOnEditTextListener(this);

			mAlbum.setDisplay(mSurfaceView);

			mBookCreated = mAlbum.getBookCreatedFlag();
		}

		final MyGestureDetector gestureListener = new MyGestureDetector();
		mGestureDetector = new ComplexGestureDetector(this, gestureListener);
		mDownloadManager = new DownloadManager();
		mAlbumDescZone = (LinearLayout) findViewById(R.id.smart_create_desc);
		mDescPen = (ImageView) findViewById(R.id.album_desc_pen);
		mAlbumDesc = (EditText) findViewById(R.id.album_info_desc);
		mAlbumDescZone.setVisibility(View.INVISIBLE);
		mAlbumDesc.setCursorVisible(false);
		// Tapping the description shows the cursor, hides the pen icon and pauses any playback.
		mAlbumDesc.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v) {
				mAlbumDesc.setHintTextColor(getResources().getColor(R.color.text_gray));
				mAlbumDesc.setCursorVisible(true);
				mDescPen.setVisibility(View.GONE);
				if (mAlbumPlaying || mAlbum.isAutoPlay()) {
					pauseAutoPlay();
				}
			}
		});
		mAlbumDesc.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text brings back the pen, the white hint and a hidden cursor; in both
				// cases the current text is written to the album's description on every change.
				if (s.length() > 0) {
					mAlbumDesc.setHint("");
					mDescPen.setVisibility(View.GONE);
				} else {
					mDescPen.setVisibility(View.VISIBLE);
					mAlbumDesc.setHintTextColor(getResources().getColor(R.color.text_white));
					mAlbumDesc.setHint(R.string.share_album_description);
					mAlbumDesc.setCursorVisible(false);
				}
				String inputDesc = mAlbumDesc.getText().toString();
				mAlbum.setDescription(inputDesc);
			}
		});
		// When the album already holds a book, the description box appears at once if the cover is
		// showing.
		if (mBookCreated) {
			showAlbumDescription(false);
		}
		// btn edit and album
		if (isPortrait) {
			// Portrait has the event label and the edit, ok and share buttons; landscape has the
			// play bar with play, next and previous.
			mLandscapeTitleBar = findViewById(R.id.title_bar);
			mSelectEventText = (TextView) findViewById(R.id.smart_create_cur_event);
			mSelectEventText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					event();
					FlurryAgent.logEvent("Open Last Unshared Event");
				}
			});
			View okBtn = findViewById(R.id.ok);
			okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FlurryAgent.logEvent("Open Edit");
					edit();
				}
			});
			mEditBtn = (Button) findViewById(R.id.smart_create_btn_edit);
			mEditBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FlurryAgent.logEvent("Open Edit");
					edit();
				}
			});
			mShareBtn = (Button) findViewById(R.id.smart_create_btn_share);
			mShareBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    // Logs an analytics share event tagged with its origin before opening the
                    // share screen.
                    Map<String, String> map = new HashMap< String, String>();
                    map.put("From?", "Create");
                    FlurryAgent.logEvent("Share", map);
					share();
				}
			});
		} else {
			mLandscapeTitleBar = findViewById(R.id.title_bar);
			mPlayControlBar = findViewById(R.id.create_play_bar);
			mBtnPlay = (ImageView) findViewById(R.id.play);
			mBtnPlayNext = (ImageView) findViewById(R.id.play_next);
			mBtnPlayPrev = (ImageView) findViewById(R.id.play_previous);

			mBtnPlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hides the bars before auto play starts.
					showBars(false);
					startAutoPlay();
				}
			});

			mBtnPlayNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onPlayNext();
				}
			});

			mBtnPlayPrev.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onPlayPrevious();
				}
			});
			mShareView = (ImageView) findViewById(R.id.btn_share);
			mShareView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    Map<String, String> map = new HashMap< String, String>();
                    map.put("From?", "Create");
                    FlurryAgent.logEvent("Share", map);
					share();
				}
			});
		}

		// btn back
		View backBtn = findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
				SmartCreateActivity.this.overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
			}
		});

		// A shake triggers sharing through ShakeListener; onResume and onPause start and stop the
		// observer.
		mShakeObserver = new ShakeObserver(this);
		mShakeObserver.setOnShakeListener(new ShakeListener());

		mRing = new ShakeUtils(this);

		// No book yet: reset the album now and record it in mbReseted, so createWhip does not
		// reset it a second time.
		if (!mBookCreated) {
			mAlbum.reset();
			mbReseted = true;
		}

		SNSAlbumApplication app = (SNSAlbumApplication) getApplication();
		mSNSAlbumContext = app.getAlbumContext();
		// Registers for album-context messages and takes the music list; onDestroy undoes the
		// registration.
		mSNSAlbumContext.registerReceiver(SmartCreateActivity.this, SmartCreateActivity.this);
		mMusicList = mSNSAlbumContext.getMusicList();
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// After a theme update the album drops its template manager and reloads templates
				// from the themes path; when file initialisation finishes, the worker thread that
				// startWorker deferred is started.
				if (intent.getAction().equalsIgnoreCase("com.arcsoft.snsalbum.intent.UPDATE_THEMES_FINISH")) {
					if (mAlbum != null) {
						mAlbum.deleteSmartMgr();
						mAlbum.loadTemplates(Common.THEMES_PATH);
						XmlUtils.isUpdateThemes = false;
						getThemeInfos();
					}
				} else if (intent.getAction().equalsIgnoreCase("com.arcsoft.snsalbum.intent.INIT_FILES_FINISH")) {
					getThemeInfos();
					startThread();
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.arcsoft.snsalbum.intent.UPDATE_THEMES_FINISH");
		filter.addAction("com.arcsoft.snsalbum.intent.INIT_FILES_FINISH");
		// Unregistered in onDestroy.
		registerReceiver(mReceiver, filter);
	}

	/**
	 * Acts only on the cover page (index 0); an empty description shows the pen icon with a white
	 * hint, and otherwise the stored text is shown with the cursor hidden.
	 */
	protected void showAlbumDescription(boolean bCreate) {
		int pos = mAlbum.getCurrentPageIndex();
		if (pos == 0) {
			String description = mAlbum.getDescription();
			if (description == null || "".equals(description)) {
				if (mDescPen != null) {
					mDescPen.setVisibility(View.VISIBLE);
				}
				if (mAlbumDesc != null) {
					mAlbumDesc.setText("");
					mAlbumDesc.setHintTextColor(getResources().getColor(R.color.text_white));
					mAlbumDesc.setHint(R.string.share_album_description);
					mAlbumDesc.setVisibility(View.VISIBLE);
					mAlbumDesc.setCursorVisible(false);
				}
			} else {
				if (mAlbumDesc != null) {
					mAlbumDesc.setText(description);
					mAlbumDesc.setVisibility(View.VISIBLE);
					mAlbumDesc.setCursorVisible(false);
				}
			}
			mAlbumDescZone.setVisibility(View.VISIBLE);
			mAlbumDescZone.requestLayout();
		}
	}

	/**
	 * Returns the number of selected photo groups, or 0 when there are none.
	 */
	private int getTotalFileCount() {
		int nTotal = 0;
		SNSAlbumApplication app = (SNSAlbumApplication) getApplication();
		ArrayList<List<ImageInfo>> groups = app.getSelectedGroups();
		if (groups != null)
			nTotal = groups.size();
		return nTotal;
	}

	/**
	 * Stops any previous worker first, so at most one runs. If the template files are not
	 * initialised yet, it starts InitFilesService unless it is already running, and the
	 * INIT_FILES_FINISH broadcast later calls startThread.
	 */
	private void startWorker() {
		abortWorker();
		mCreating = true;
		showWaitingDialog();
		boolean initFiles = Config.Instance().isInitFiles();
		if (!initFiles) {
			if (!InitFilesService.isInitFileRunning()) {
				Intent initFilesIntent = new Intent(this, InitFilesService.class);
				startService(initFilesIntent);
			}
		} else {
			startThread();
		}
	}

	/**
	 * The worker holds the application-wide lock for its whole run, so it never overlaps other
	 * work that takes the same lock.
	 */
	protected void startThread() {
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
	 * checkError shows UI and finishes the activity, so errors from the worker thread are moved to
	 * the main thread.
	 */
	private void postError(final int errorCode) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				checkError(errorCode);
			}
		});
	}
	
	/**
	 * Steps run in a fixed order: memory check, template lookup, unpacking, file list, book
	 * creation. Each failure posts its error code, and mAbort is checked between steps, so a step
	 * already running finishes before an abort takes effect.
	 */
	protected void workerRun() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
		if (CommonUtils.isLowMemory(this)) {
			postError(create_error_low_memory);
		} else if (!setCurrentTemplate()) {
			postError(create_error_unknown);
		} else if (!mAbort) {
			if (!unpackTemplate()) {
				postError(create_error_decompression);
			} else if (!mAbort) {
				mHandler.post(new Runnable() {
					@Override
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
	
	//开始创建电子书
	private boolean createBook() {
		// Runs on the worker thread: the default title becomes the album title and mOldName,
		// Album.createBook returns the page count, and that count is handed to the UI thread.
		int nTotal = getTotalFileCount();
		mAlbumName = getResources().getString(R.string.share_album_title);
		mAlbum.setTitle(mAlbumName);
		mOldName = mAlbumName;
		final int pageNum = mAlbum.createBook(mAlbumName);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				createBookFinished(pageNum);
			}
		});
		return true;
	}
	/**
	 * A count of 0 or less shows an error and finishes. Otherwise the count is kept, the author
	 * becomes "last first" (or only the first name when the last name is null), and the creation
	 * date is set.
	 */
	protected void createBookFinished(int pageNum) {
		if (pageNum <= 0){
			TipUtils.showErrorInfo(this, this.getString(R.string.err_create_album));
			finish();
		}
		else {
			mBookCreated = true;
			mPageNum = pageNum;
			SNSAlbumContext context = getAlbumContext();
			if (context.getUserInfo().mLastName != null)
				mAlbum.setAuthor(context.getUserInfo().mLastName + " " + context.getUserInfo().mFirstName);
			else
				mAlbum.setAuthor(context.getUserInfo().mFirstName);
			final String date = Common.formatCurrentTime(this);
			mAlbum.setCreateDate(date);
			mSurfaceView.requestLayout();
			showAlbumDescription(false);
		}
	}
	/**
	 * Takes one file per selected group: the first ImageInfo flagged isAlbumUsed. A group with no
	 * such image leaves a null at its index; e.g. three groups where only the first and third have
	 * one give [a, null, c].
	 */
	private void setEventFiles() {
		final SNSAlbumApplication app = (SNSAlbumApplication) getApplication();
		ArrayList<List<ImageInfo>> groups = app.getSelectedGroups();
		if (!app.isSelectedGroupsEmpty()) {
			if (groups != null) {
				int length = groups.size();
				String[] files = new String[length];
				for (int i = 0; i < length; i++) {
					ArrayList<ImageInfo> group = (ArrayList<ImageInfo>) groups.get(i);
					if (group != null && !group.isEmpty()) {
						int groupsize = group.size();
						for (int j = 0; j < groupsize; j++) {
							ImageInfo info = group.get(j);
							if (info != null) {
								if (info.isAlbumUsed) {
									files[i] = info.filename;
									break;
								}
							}
						}
					}
				}
				if (files.length > 0) {
					mAlbum.setFiles(files);

					// The event label is updated on the main thread with the latest cluster name,
					// because this runs on the worker.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mSelectEventText != null) {
								mSelectedPhotoDate = app.getLastestClusterName();
								mSelectEventText.setText(mSelectedPhotoDate);
							}
						}
					});
				}
			}
		}
	}
	/**
	 * Does nothing once the dialog is gone, for example after an abort dismissed it.
	 */
	protected void showWaitingDialogMessage(int resId) {
		if (mWaitingDialog != null) {
			mWaitingDialog.setMessage(getString(resId));
		}
	}
	
	/**
	 * Low SD-card space only shows a tip and does not stop unpacking. An existing style file
	 * counts as success, while a null template or an empty style path returns false, which the
	 * worker reports as a decompression error.
	 */
	private boolean unpackTemplate() {
		boolean result = false;

		TemplateInfo template = mAlbum.getCurTemplate();
		if (SDCardUtils.isSDCardLowMemory()) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					TipUtils.showTipInfo(SmartCreateActivity.this, getString(R.string.not_enough_space));
				}
			});		
		}
		if (null != template) {
			String stylePath = template.getStylePath();
			if (stylePath != null && stylePath.length() != 0) {
				File file = new File(stylePath);
				if (!file.exists()) {
					
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							showWaitingDialogMessage(R.string.unpacking_template);
						}
					});
					
					// The asset source is the style path with the template directory prefix
					// removed; e.g. TEMPLATE_DIR + "/t1/style.xml" copies the assets folder "t1"
					// into TEMPLATE_DIR/t1.
					String srcFileName = stylePath.replace(Common.TEMPLATE_DIR + "/", "");

					boolean ret = Common.copyAssetsFiles(getAssets(), new File(stylePath).getParent(), new File(
							srcFileName).getParent());
					
					// Success needs both the copy result and the style file now existing; only
					// then is the template folder's cache checked.
					if (ret && file.exists()){
						result = true;
						
						String templatePath = new File(stylePath).getParent();
						Common.checkFileCache(templatePath, true, false);
					}
					
				} else {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Every code, even an unknown one, ends with finish(), so a worker error always closes the
	 * screen.
	 */
	protected void checkError(int resultCode) {
		TipUtils.hideInfo();
		switch(resultCode) {
		case create_error_nonexistence:
			TipUtils.showErrorInfo(SmartCreateActivity.this, getString(R.string.err_template_no_exist));
			break;
		case create_error_decompression:
			TipUtils.showErrorInfo(SmartCreateActivity.this, getString(R.string.err_decompression_failed));
			break;
		case create_error_unknown:
			TipUtils.showErrorInfo(SmartCreateActivity.this, getString(R.string.err_unknown));
			break;
		case create_error_low_memory:
			TipUtils.showErrorInfo(SmartCreateActivity.this, getString(R.string.create_low_memory));
			break;
		default:
			break;
		}
		finish();
	}

	/**
	 * Three lookups: the guid from the first template row, then that template's style (ts guid and
	 * project file), then the template row itself. That row becomes current with the local
	 * project, and its local create count is raised by one (4 becomes 5). Exceptions are
	 * swallowed, so any failure returns false.
	 */
	private boolean setCurrentTemplate() {
		boolean ret = false;
		Intent intent = getIntent();
		if (intent != null) {
			String templateGuid = null;
			Cursor cursor = AlbumDataHelper.fetchAllTemplates(this.getContentResolver());
			try {
				if (cursor != null && cursor.moveToNext()) {
					templateGuid = cursor.getString(cursor.getColumnIndexOrThrow("guid"));
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null)
					cursor.close();
			}
			
			String templateTsGuid = null;
			String templatePrj = null;
			if (templateGuid != null && templateGuid.length() > 0) {
				cursor = AlbumDataHelper.fetchStyleByTemplateGuid(this.getContentResolver(), templateGuid);
				try {
					if (cursor != null && cursor.moveToNext()) {
						StyleInfo styleInfo = StyleDBAdapter.formatStyleInfo(cursor);
						templateTsGuid = styleInfo.getTsGuid();
						templatePrj = styleInfo.getFile();
					}
				} catch (Exception e) {
				} finally {
					if (cursor != null)
						cursor.close();
				}
			}
			// Both the guid and the project must be non-empty; the style's ts guid and project are
			// kept for edit().
			if (templateGuid != null && templateGuid.length() > 0 && templatePrj != null && templatePrj.length() > 0) {
				mRandTempGuid = templateTsGuid;
				mRandTempPrj = templatePrj;
				cursor = AlbumDataHelper.fetchTemplateByGuid(this.getContentResolver(), templateGuid);
				try {
					if (cursor != null && cursor.moveToNext()) {
						TemplateInfo latestTemplate = TemplateDBAdapter.formatTemplateInfo(cursor);
						latestTemplate.setLocalPrj(templatePrj);
						mAlbum.setCurTemplate(latestTemplate);
						int localCreateNum = latestTemplate.getLocalCreateNum();
						AlbumDataHelper.updateTemplateLocalCreateNum(this.getContentResolver(), templateGuid, localCreateNum + 1);
						ret = true;
					}
				} catch (Exception e) {
				} finally {
					if (cursor != null)
						cursor.close();
				}
			}
		}
		return ret;
	}

	/**
	 * Cancelling the dialog aborts the worker and closes the screen; a touch outside does not
	 * cancel it.
	 */
	private void showWaitingDialog() {
		DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				 abortWorker();
				 finish();
			}
		};
		
		mWaitingDialog = ProgressDialog.show(this, null, getResources().getString(R.string.wait), true, true, listener);
		mWaitingDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Does nothing when no worker exists. join blocks the calling thread until workerRun returns,
	 * and hideWaitingDialog then clears mCreating.
	 */
	protected void abortWorker() {
		if (mWorkerThread != null) {
			// Set without the lock the worker holds for its whole run, so the worker sees it
			// between steps, and the join that follows returns once workerRun ends.
			mAbort = true;
			synchronized (mObject) {
				mObject.notifyAll(); // notify anybody waiting
			}
			try {
				mWorkerThread.join();
			} catch (InterruptedException e) {
			}
			mWorkerThread = null;
			mHandler.removeMessages(0);
			hideWaitingDialog();
		}
	}
	
	private void hideWaitingDialog() {
		mCreating = false;
		if (mWaitingDialog != null) {
			mWaitingDialog.dismiss();
			mWaitingDialog = null;
		}
	}

	/**
	 * Dismisses the dialog, releases the shake sound, clears the saved share settings, and removes
	 * both registrations made in initUI.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mWaitingDialog != null) {
			mWaitingDialog.dismiss();
			mWaitingDialog = null;
		}
		mRing.clear();
		mRing = null;

		RemoveTagState();

		mSNSAlbumContext.unregisterReceiver(this);
		unregisterReceiver(mReceiver);
	}

	/**
	 * Removes the three share keys from the "Share_status" preferences and commits synchronously.
	 */
	protected void RemoveTagState() {
		SharedPreferences mStatusPref = getSharedPreferences("Share_status", 0);
		if (mStatusPref != null) {
			SharedPreferences.Editor editor = mStatusPref.edit(); // 获取编辑器
			editor.remove("IS_PRIVATE_ON");
			editor.remove("Share_Content");
			editor.remove("Share_Descrition");
			editor.commit(); // 提交修改
		}
	}

	/**
	 * Opens an analytics session with this app's key; onStop closes it.
	 */
	protected void onStart(){
		super.onStart();
        FlurryAgent.onStartSession(this, BaseActivity.getFlurryAppKey(this));
	}
	
	protected void onStop(){
		super.onStop();
        FlurryAgent.onEndSession(this);
	}
	
	/**
	 * In portrait, the event label shows the stored photo date or, failing that, the latest
	 * cluster name. The player is created again because onPause drops it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Common.setLanguage(this);
		mbShare = false;
		if (mIsPortrait) {
			if (mSelectedPhotoDate != null && !mSelectedPhotoDate.equals("")) {
				mSelectEventText.setText(mSelectedPhotoDate);
			} else {
				SNSAlbumApplication app = (SNSAlbumApplication) getApplication();
				mSelectedPhotoDate = app.getLastestClusterName();
				if (mSelectedPhotoDate != null && !mSelectedPhotoDate.equals("")) {
					mSelectEventText.setText(mSelectedPhotoDate);
				}
			}
		}
		if (mAsyncPlayer == null) {
			mAsyncPlayer = new PreviewAsyncPlayer("SmartCreateActivity");
		}
		// Returning from a pause rebinds every album callback and the display to this activity;
		// with an empty selection the screen finishes.
		if (mPause) {
			mAlbum.setOnPreparedListener(this);
			mAlbum.setOnExitGLListener(this);
			mAlbum.setOnDrawWhipThicknessListener(this);
			mAlbum.setOnShowThicknessListener(this);
			mAlbum.setOnSeekCompleteListener(this);
			mAlbum.setOnPlayCompleteListener(this);
			mAlbum.setOnEditTextListener(this);
			mAlbum.setDisplay(mSurfaceView);
			SNSAlbumApplication app = (SNSAlbumApplication) getApplication();
			if (app.isSelectedGroupsEmpty()) {
				finish();
			}
			int pos = mAlbum.getCurrentPageIndex();
			int pagenum = mAlbum.getPageNum();
			// bEnd is 1 on the cover or last page: with 10 pages, index 0 or 10 gives 1, and index
			// 4 gives 0.
			int bEnd = 0;
			if (pos == 0 || pos == pagenum) {
				bEnd = 1;
			}
			OnShowThickness(null, pos, bEnd);
			if (pos == 0) {
				showAlbumDescription(false);
			} else {
				mAlbumDescZone.setVisibility(View.INVISIBLE);
			}
			// A blank title falls back to the default title; otherwise the stored title is redrawn
			// and remembered as mOldName.
			String title = mAlbum.getTitle();
			if (title == null || "".equals(title.trim())) {
				mAlbum.changeAlbumTitle(mDefaultTitle);
			} else {
				mAlbum.changeAlbumTitle(title);
				mOldName = title;
			}
			String strDesc = mAlbum.getDescription();
			if (strDesc == null || "".equals(strDesc.trim())) {
				mAlbumDesc.setText("");
				mAlbumDesc.setHint(R.string.share_album_description);
			} else {
				mAlbumDesc.setText(strDesc);
			}
		}
		mPause = false;
		mbShare = false;

		if (mSurfaceView != null) {
			mSurfaceView.onResume();
		}

		InitFilesService.registerListener(this, this);

		if (mShakeObserver != null) {
			mShakeObserver.start();
		}

		// Playback resumes only when the saved state was auto play; a pause by the user stays
		// paused.
		if (mPlayState == WHIP_AUTO_PLAY) {
			startAutoPlay();
		}

		getThemeInfos();

		// If the edit dialog was open in landscape, the bars and description stay hidden while it
		// is shown.
		if (mIsEditText && !mIsPortrait) {
			showBars(false);
			mAlbumDescZone.setVisibility(View.INVISIBLE);
		}

		// Starts InitFilesService unless both the theme sync and the music sync are already
		// running.
		if (!InitFilesService.isSyncThemeRunning() || !InitFilesService.isSyncMusicRunning()) {
			Intent intentThemesService = new Intent(this, InitFilesService.class);
			startService(intentThemesService);
		}
	}
	
	/**
	 * Stops playback, rendering, the listeners and music; cancels any pending context request; and
	 * clears the first-start flag so the create tip does not appear again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mAlbumPlaying || mAlbum.isAutoPlay())
			pauseAutoPlay();
		if (mSurfaceView != null) {
			mSurfaceView.onPause();
		}
		InitFilesService.unregisterListener(this);
		if (mShakeObserver != null) {
			mShakeObserver.stop();
		}
		stopMusic();
		if (null != mAsyncPlayer) {
			mAsyncPlayer = null;
		}
		if (mAlbumDesc != null) {
			mAlbumDesc.setCursorVisible(false);
		}
		mPause = true;

		if (mRequestId != 0) {
			mSNSAlbumContext.cancelRequest(mRequestId);
			mRequestId = 0;
		}
		
		Config.Instance().setFirstStartCreate(false);
	}

	/**
	 * back() runs before super so the album is cleared and asked to leave GL before the activity
	 * finishes.
	 */
	@Override
	public void onBackPressed() {
		back();
		super.onBackPressed();
		this.overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
	}

	/**
	 * Clears the title, description and share tag, then asks the album to leave GL under the
	 * album's monitor, the same one the renderer holds while drawing.
	 */
	private void back() {
		if (mAlbumPlaying || mAlbum.isAutoPlay())
			pauseAutoPlay();
		mAlbum.setTitle("");
		mAlbum.setDescription("");
		mAlbum.setShareTag("");
		synchronized (mAlbum) {
			mAlbum.doExitGL();
		}
	}

	public void onMessage(Message msg) {
	}

	/**
	 * Both spinners are cancellable but ignore outside touches. Cancelling the connect dialog
	 * stops the music through mDlgHideHandler, and cancelling the download dialog cancels the
	 * download for mMusicUrl. Each is removed so the next showDialog builds a new one.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		switch (id) {
		case DLG_CONNECT_MUSIC: {
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.connecting));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);

			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					try {
						removeDialog(DLG_CONNECT_MUSIC);
					} catch (Exception e) {
					}

					Message msg = new Message();
					msg.what = STOP_MUSIC_CONNECT;
					mDlgHideHandler.sendMessage(msg);
				}
			});

			return dialog;
		}
		case DLG_DOWNLOAD_MUSIC: {
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.connecting));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);

			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					try {
						removeDialog(DLG_DOWNLOAD_MUSIC);
					} catch (Exception e) {
					}

					mDownloadManager.cancel(mMusicUrl);
				}
			});

			return dialog;
		}
		default:
			break;
		}
		return super.onCreateDialog(id, args);
	}

	private void getThemeInfos() {

	}

	/**
	 * The edge overlay is hidden while rebuilding. An existing book only changes its template, and
	 * otherwise the album is reset once. The display area is recomputed before the worker starts.
	 */
	private void createWhip() {
		if (mAlbumThickness != null) {
			mAlbumThickness.setVisibility(View.INVISIBLE);
		}
		if (mBookCreated) {
			mAlbum.changeTemplate();
		} else {
			if (!mbReseted) {
				mAlbum.reset();
				mbReseted = true;
			}
		}
		setDisplayArea();
		createAlbumProcess();
	}

	private void createAlbumProcess() {
		if (mAlbumPlaying || mAlbum.isAutoPlay()) {
			pauseAutoPlay();
		}
		startWorker();		
	}

	/**
	 * Results without data or not RESULT_OK are ignored; clearing mbReseted lets the next
	 * createWhip reset the album.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == GET_EVENT_RESULT || requestCode == GET_EDIT_RESULT) {
			if (data == null || resultCode != RESULT_OK) {
				return;
			}
			mbReseted = false;
			if (resultCode == RESULT_OK) {
				mRandTempGuid = data.getStringExtra(PARAM_CURRENT_TEMPLATE_GUID);
				mRandTempPrj = data.getStringExtra(PARAM_CURRENT_TEMPLATE_PRJ);
			}
			// Only the edit screen returns the chosen music URL, id and local file path.
			if (requestCode == GET_EDIT_RESULT) {
				mMusicUrl = data.getStringExtra("MUSIC_URL");
				mMusicID = data.getIntExtra("MUSIC_ID", 0);
				mMusicFilePath = data.getStringExtra("MUSIC_FILEPATH");
			}

			SNSAlbumApplication app = (SNSAlbumApplication) getApplication();
			int selectedPhotosCount = app.selectedPhotosCount();
			if (selectedPhotosCount > 0) {
				String selectPhotosText = null;
				if (selectedPhotosCount > 1) {
					selectPhotosText = String.format(getString(R.string.event_select_photos), selectedPhotosCount);
				} else {
					selectPhotosText = String.format(getString(R.string.event_select_photo), selectedPhotosCount);
				}
				if (mSelectEventText != null) {
				}
				// A changed event selection resets the album, and the description box is restored
				// to its empty state on the main thread.
				if (requestCode == GET_EVENT_RESULT && app.isSelectedPhotosChanged()) {
					mAlbum.reset();
					mbReseted = true;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mDescPen != null) {
								mDescPen.setVisibility(View.VISIBLE);
							}
							if (mAlbumDesc != null) {
								mAlbumDesc.setText("");
								mAlbumDesc.setHintTextColor(getResources().getColor(R.color.text_white));
								mAlbumDesc.setHint(R.string.share_album_description);
								mAlbumDesc.setVisibility(View.VISIBLE);
							}
						}
					});

				} 
				// After editing, playback restarts with the returned music, creating the player
				// first if onPause dropped it.
				if (requestCode == GET_EDIT_RESULT){
					if (mAsyncPlayer == null) {
						mAsyncPlayer = new PreviewAsyncPlayer("SmartCreateActivity");
					}
					startAutoPlay();
				}
			}
		}
	}

	/**
	 * Acts only when the screen is unlocked and no waiting dialog is showing; it plays the shake
	 * sound, opens sharing and hides the tip.
	 */
	private class ShakeListener implements ShakeObserver.OnShakeListener {
		public void onShake() {
			boolean isScreenLock = CommonUtils.isScreenLocked(SmartCreateActivity.this);
			if (!isScreenLock && (mWaitingDialog == null || !mWaitingDialog.isShowing())) {
				mRing.play();
				share();
				if (mTipsLay != null) {
					mTipsLay.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Holds a music catalog id, theme id and name for one theme in mThemeList.
	 */
	private class ThemeInfo {
		public int mCurMusicCID; // record cur musicCatlogID
		public int mThemeId;
		public String mThemeName;
	}

	/**
	 * Replaces the previous clusters after clearing them, and hands the work to mHandler with at
	 * most one pending message; it always returns true.
	 */
	@Override
	public boolean onClusteringComplete(SceneClusters clusters) {
		if (mEventClusters != null)
			mEventClusters.clearClusters();
		mEventClusters = clusters;
		mHandler.removeMessages(EVENT_CLUSTERING_COMPLETE);
		mHandler.sendMessage(mHandler.obtainMessage(EVENT_CLUSTERING_COMPLETE));
		return true;
	}

	/**
	 * Needs at least one selected photo. It passes the template, theme, music and page state to
	 * the edit screen, and the result arrives in onActivityResult as GET_EDIT_RESULT.
	 */
	private void edit() {
		SNSAlbumApplication app = (SNSAlbumApplication) getApplication();
		int count = app.selectedPhotosCount();
		if (count > 0) {
			Intent intent = new Intent(SmartCreateActivity.this, SmartEditActivity.class);
			intent.putExtra(PARAM_CURRENT_TEMPLATE_GUID, mRandTempGuid);
			intent.putExtra(PARAM_CURRENT_TEMPLATE_PRJ, mRandTempPrj);
			intent.putExtra(PARAM_QUICKMODE, true);
			intent.putExtra(THEME_ID, mCurThemeId);
			intent.putExtra(CATLOG_ID, mMusicCID);
			intent.putExtra(PAGENUM, mPageNum);
			intent.putExtra("request_id", mRequestId);
			intent.putExtra("MUSIC_FILEPATH", mMusicFilePath);
			intent.putExtra("MUSIC_URL", mMusicUrl);
			intent.putExtra("MUSIC_ID", mMusicID);
			startActivityForResult(intent, GET_EDIT_RESULT);
			this.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
		} else {
			TipUtils.showTipInfo(SmartCreateActivity.this, getString(R.string.no_images_tip));
		}
	}

	/**
	 * Needs at least one selected photo; the chosen event comes back in onActivityResult as
	 * GET_EVENT_RESULT.
	 */
	private void event() {
		SNSAlbumApplication app = (SNSAlbumApplication) getApplication();
		int count = app.selectedPhotosCount();
		if (count > 0) {
			Intent intent = new Intent(SmartCreateActivity.this, EventActivity.class);
			startActivityForResult(intent, GET_EVENT_RESULT);
			this.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
		} else {
			TipUtils.showTipInfo(SmartCreateActivity.this, getString(R.string.no_images_tip));
		}
	}

	/**
	 * Needs at least one selected photo; mbShare stops a second launch until onResume clears it.
	 */
	private void share() {
		SNSAlbumApplication app = (SNSAlbumApplication) getApplication();
		int count = app.selectedPhotosCount();
		if (count > 0) {
			if(!mbShare){
				mbShare = true;
				Intent intent = new Intent(this, QuickShares.class);
				intent.putExtra("album_name", mAlbumName);
				intent.putExtra(MUSIC_ID, mMusicID);
				startActivity(intent);
				this.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
			}
		} else {
			TipUtils.showTipInfo(SmartCreateActivity.this, getString(R.string.no_images_tip));
		}
	}

	/**
	 * Collects the "id" column of every shared-bucket row; it returns an empty list when the
	 * cursor is null or has no rows.
	 */
	public ArrayList<String> getSharedBucketsID() {
		ArrayList<String> bucketsID = new ArrayList<String>();
		String bucketId = null;
		Cursor cursor = AlbumDataHelper.fetchSharedBucketsID(getContentResolver());
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				bucketId = cursor.getString(cursor.getColumnIndex("id"));
				bucketsID.add(bucketId);
			}
		}
		if (cursor!=null)
			cursor.close();
		return bucketsID;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mAlbum.surfaceDestroy();
	}

	/**
	 * Every call into mAlbum is made under the album's monitor, which back and OnExitGL also take,
	 * so drawing never overlaps those calls.
	 */
	class GLSurfaceViewRender implements GLSurfaceView.Renderer {
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			synchronized (mAlbum) {
				mAlbum.surfaceCreated(gl, config);
			}
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			// The new view size is passed to the album before setDisplayArea recomputes the book
			// rectangle and tap areas.
			synchronized (mAlbum) {
				mAlbum.nativeSetViewHW(width, height);
			}
			setDisplayArea();
			synchronized (mAlbum) {
				mAlbum.surfaceChanged(gl, width, height);
			}
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			synchronized (mAlbum) {
				mAlbum.drawFrame(gl);
			}
		}

	}

	/**
	 * Only a book being created reacts. The dialog is hidden, the description is shown, playback
	 * is restarted from a paused state, and the overlay is set for the current page; in landscape
	 * the cover disables the previous button.
	 */
	@Override
	public void onPrepared(Album album) {
		if (mCreating) {
			hideWaitingDialog();
			showAlbumDescription(true);
			if (mAlbumPlaying || mAlbum.isAutoPlay())
				pauseAutoPlay();
			int pos = mAlbum.getCurrentPageIndex();
			OnShowThickness(null, pos, 0);
			startAutoPlay();
		
			if (pos == 0 && !mIsPortrait) {
				mBtnPlayPrev.setEnabled(false);
				mBtnPlayNext.setEnabled(true);
			}
		}
	}

	@Override
	public void onDragStart(Object obj) {

	}

	@Override
	public void onDragEnd() {

	}

	/**
	 * Fits a 3:2 book inside the padded surface, keeps the width a multiple of 6 and the height a
	 * multiple of 4, and centres it.
	 */
	private void setDisplayArea() {
		int left = getResources().getDimensionPixelOffset(R.dimen.whip_edit_padding_left);
		int right = getResources().getDimensionPixelOffset(R.dimen.whip_edit_padding_right);
		int top = getResources().getDimensionPixelOffset(R.dimen.whip_edit_padding_top);
		int bottom = getResources().getDimensionPixelOffset(R.dimen.whip_edit_padding_bottom);

		int nWidth = mSurfaceView.getWidth();
		int nHeight = mSurfaceView.getHeight();

		// e.g. a 1280x720 surface with 20 px padding on each side: the width becomes 1240, then
		// 1236, a multiple of 6.
		if (nWidth - left - right > 0) {
			nWidth = nWidth - left - right;
		}
		if (nWidth % 6 != 0) {
			nWidth = nWidth - nWidth % 6;
		}
		// 680 available height is less than 1236*2/3 = 824, so height limits: 680/2 = 340 is even,
		// so the height stays 680 and the width becomes 1020. An odd half such as 339 from 678
		// would give 676.
		if (nHeight - (top + bottom) < nWidth * 2 / 3) {
			nHeight = nHeight - (top + bottom);
			if (nHeight / 2 % 2 != 0) {
				nHeight = (nHeight / 2 - nHeight / 2 % 2) * 2;
			}
			nWidth = nHeight * 3 / 2;
		} else {
			nHeight = nWidth * 2 / 3;
		}
		// Centring the 1020x680 example gives x = (1280-1020)/2 = 130 and y = 20 + (720-40-680)/2
		// = 20.
		int plcposition_x = (mSurfaceView.getWidth() - nWidth) / 2;
		int plcposition_y = top + (mSurfaceView.getHeight() - top - bottom - nHeight) / 2;

        mAlbum.setDisplayArea(plcposition_x, plcposition_y, nWidth, nHeight);

    	final Rect albumRect = new Rect(plcposition_x, plcposition_y, plcposition_x + nWidth, plcposition_y + nHeight);
		// The tap areas are derived from the rect's left+right sum: with 130..1150 the left area
		// ends at 1280/4 = 320 and the right area starts at 960.
		mLeftTapArea = new Rect(albumRect.left, albumRect.top, (albumRect.left + albumRect.right) / 4, albumRect.bottom);
		mRightTapArea = new Rect((albumRect.left + albumRect.right) * 3 / 4, albumRect.top, albumRect.right, albumRect.bottom);
	}
	
	/**
	 * The gesture detector sees the event first; then any touch pauses playback, and the event is
	 * always consumed.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		if (mAlbumPlaying || mAlbum.isAutoPlay()) {
			pauseAutoPlay();
		}
		return true;
	}

	/**
	 * Only the back key is handled, through back(), and consumed; every other key returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retVal = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			retVal = true;
		}
		return retVal;
	}

	/**
	 * Precedence: a music URL first (on Wi-Fi it downloads or plays the cached file; off Wi-Fi it
	 * plays the cached copy if present), then a local file path, else silent page playback after a
	 * 2 s AUTO_PLAY delay.
	 */
	private void startAutoPlay() {
		if (mCreating) {
			hideWaitingDialog();
		}
		mAlbumPlaying = true;
		if (mMusicUrl != null && !mMusicUrl.isEmpty()) {
			if (NetworkUtils.isWifiConnected(this)) {
				downLoadMusic(mMusicUrl);
			} else {
				// The cache name is the URL's last path segment; e.g. ".../music/track.mp3"
				// becomes MUSIC_CACHE_DIR/track.mp3.
				String fileName = null;
				int positon = mMusicUrl.lastIndexOf(File.separator);
				if (positon != -1) {
					fileName = mMusicUrl.substring(positon + 1);
				}

				if (fileName != null) {
					mMusicFilePath = Common.MUSIC_CACHE_DIR + "/" + fileName;
					File file = new File(mMusicFilePath);
					if (file.exists()) {
						playMusic();
					}  else {
						// With no cached copy, it shows why nothing can download and starts silent
						// playback after 2 s, unless the album is already playing.
						if (NetworkUtils.isNetworkConnect(this)) {
							Toast.makeText(this, R.string.no_wifi_network, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(this, R.string.err_network_connect, Toast.LENGTH_SHORT).show();
						}
						if (!mAlbum.isAutoPlay()) {
							Message msg = mAlbumHandler.obtainMessage(AUTO_PLAY);
							mAlbumHandler.sendMessageDelayed(msg, 2000);
						}
					}
				}
			}
		} else if (mMusicFilePath != null) {
			playMusic();
		} else if (!mAlbum.isAutoPlay()) {
			Message msg = mAlbumHandler.obtainMessage(AUTO_PLAY);
			mAlbumHandler.sendMessageDelayed(msg, 2000);
		}
	}

	/**
	 * stopMusic also clears mAlbumPlaying. Removing pending AUTO_PLAY messages prevents a delayed
	 * start from resuming pages after the pause.
	 */
	private void pauseAutoPlay() {
		stopMusic();
		mAlbumHandler.removeMessages(AUTO_PLAY);
		mAlbum.pause();
		mPlayState = WHIP_PAUSE;
	}

	/**
	 * Plays only when both a player and a file path exist; AlbumAsyncPlayerListener starts the
	 * pages once the music is prepared.
	 */
	private void playMusic() {
		synchronized (mMusicPlayerLock) {
			if (mAsyncPlayer != null && mMusicFilePath != null) {
				PreviewAsyncPlayer.PreviewAsyncPlayerListener mListener = new AlbumAsyncPlayerListener();
				mAsyncPlayer.play(this, mMusicFilePath, true, mCurrentPlayMusicPos, mListener);
			}
		}
	}

	/**
	 * A URL without a separator does nothing. A missing file is downloaded with a cancellable
	 * dialog, while a cached file plays at once.
	 */
	private void downLoadMusic(String url) {
		String fileName = null;
		int index = url.lastIndexOf(File.separator);
		if (index != -1) {
			fileName = url.substring(index + 1);
		}

		if (fileName != null) {
			mMusicFilePath = Common.MUSIC_CACHE_DIR + "/" + fileName;

			File file = new File(mMusicFilePath);
			if (!file.exists()) {
				showDialog(DLG_DOWNLOAD_MUSIC);
				mDownloadManager.downloadFile(mMusicFilePath, url, new DownloadManager.OnDownloadListener() {
					@Override
					public void onDownload(int result) {
						removeDialog(DLG_DOWNLOAD_MUSIC);
						// Only result 1 is treated as success: the cache is checked and PLAY_MUSIC
						// is sent. Any other result falls back to silent playback after 2 s.
						if (result == 1) {
							Common.checkFileCache(mMusicFilePath, true, false);
							Message msg = mAlbumHandler.obtainMessage(PLAY_MUSIC);
							mAlbumHandler.sendMessage(msg);
						} else if (!mAlbum.isAutoPlay()) {
							Message msg = mAlbumHandler.obtainMessage(AUTO_PLAY);
							mAlbumHandler.sendMessageDelayed(msg, 2000);
						}
					}
				});
			} else {
				playMusic();
			}
		}
	}

	/**
	 * Resets the album under its monitor and finishes the activity 80 ms later on the main
	 * handler.
	 */
	@Override
	public void OnExitGL(Album album) {
		synchronized (mAlbum) {
			mAlbum.reset();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 80);
		}
	}

	/**
	 * Does nothing on the cover and returns true; otherwise it returns the album's seek result.
	 */
	public boolean onPlayPrevious() {
		int pos = mAlbum.getCurrentPageIndex();
		int npageCur = mAlbum.getPageNum();
		if (pos > 0) {
			return mAlbum.seekToPrevious();
		}
		return true;
	}

	/**
	 * Leaving the cover hides the description box before the seek.
	 */
	public boolean onPlayNext() {
		int pos = mAlbum.getCurrentPageIndex();
		int npageCur = mAlbum.getPageNum();
		if (pos == 0) {
			mAlbumDescZone.setVisibility(View.INVISIBLE);
			mAlbumDescZone.requestLayout();
		}
		return mAlbum.seekToNext();
	}

	/**
	 * The description is shown only on the cover. In landscape, previous is disabled on the cover
	 * and both buttons are enabled elsewhere.
	 */
	@Override
	public void onSeekComplete(Album album, int curPage) {
		if (curPage == 0) {
			showAlbumDescription(false);
			if (!mIsPortrait) {
				mBtnPlayPrev.setEnabled(false);
				mBtnPlayNext.setEnabled(true);
			}
		} else {
			mAlbumDescZone.setVisibility(View.INVISIBLE);
			mAlbumDescZone.requestLayout();
			if (!mIsPortrait) {
				mBtnPlayPrev.setEnabled(true);
				mBtnPlayNext.setEnabled(true);
			}
		}
	}

	@Override
	public void onPlayComplete(Album album) {
		if (mAlbumPlaying || mAlbum.isAutoPlay())
			pauseAutoPlay();
	}

	/**
	 * Builds the book-edge overlay once, in a fixed child order that OnShowThickness reads by
	 * index: 0 spine, 1 right edge, 2 and 3 right top/bottom lines, 4 left edge, 5 and 6 left
	 * top/bottom lines. The last three start invisible.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void OnDrawWhipThickness(Album album, Rect rc) {
		if (mPause)
			return;
		if (mThicknessDrawed)
			return;
		mThicknessDrawed = true;

		int nLft = 0;

		int width = rc.right - rc.left;
		int height = rc.bottom - rc.top;
		int nIndex = 0;
		int lineLeftMargin;
		int lineTopMargin;

		RelativeLayout.LayoutParams lp;

		// The spine sits at the centre: for a rect 100..700 wide, it is at 100 + 300 - 1 = 399.
		lineLeftMargin = rc.left + (width / 2) - 1;
		lineTopMargin = rc.top;
		ImageView imageLine = new ImageView(this);
		imageLine.setBackgroundResource(R.drawable.whip_spine_line);
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, height);
		lp.leftMargin = lineLeftMargin;
		lp.topMargin = lineTopMargin;
		mAlbumThickness.addView(imageLine, nIndex++, lp);
		imageLine.setVisibility(View.VISIBLE);

		// From here on the cover lines are half the rect width, and the edges are 4 px taller and
		// start 2 px above the rect.
		width /= 2;
		height += 4;

		lineLeftMargin = rc.right;
		lineTopMargin = rc.top - 2;
		imageLine = new ImageView(this);
		imageLine.setBackgroundResource(R.drawable.whip_thickness_right);
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, height);
		lp.leftMargin = lineLeftMargin;
		lp.topMargin = lineTopMargin;
		mAlbumThickness.addView(imageLine, nIndex++, lp);
		imageLine.setVisibility(View.VISIBLE);

		lineLeftMargin = rc.right - width;
		lineTopMargin = rc.top - 2;
		imageLine = new ImageView(this);
		imageLine.setBackgroundResource(R.drawable.whip_cover_line);
		lp = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = lineLeftMargin;
		lp.topMargin = lineTopMargin;
		mAlbumThickness.addView(imageLine, nIndex++, lp);
		imageLine.setVisibility(View.VISIBLE);

		lineLeftMargin = rc.right - width;
		lineTopMargin = rc.bottom;
		imageLine = new ImageView(this);
		imageLine.setBackgroundResource(R.drawable.whip_cover_line);
		lp = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = lineLeftMargin;
		lp.topMargin = lineTopMargin;
		mAlbumThickness.addView(imageLine, nIndex++, lp);
		imageLine.setVisibility(View.VISIBLE);

		lineLeftMargin = rc.left - 8;
		lineTopMargin = rc.top - 2;
		imageLine = new ImageView(this);
		imageLine.setBackgroundResource(R.drawable.whip_thickness_left);
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, height);
		lp.leftMargin = lineLeftMargin;
		lp.topMargin = lineTopMargin;
		mAlbumThickness.addView(imageLine, nIndex++, lp);
		imageLine.setVisibility(View.INVISIBLE);

		lineLeftMargin = rc.left;
		lineTopMargin = rc.top - 2;
		imageLine = new ImageView(this);
		imageLine.setBackgroundResource(R.drawable.whip_cover_line);
		lp = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = lineLeftMargin;
		lp.topMargin = lineTopMargin;
		mAlbumThickness.addView(imageLine, nIndex++, lp);
		imageLine.setVisibility(View.INVISIBLE);

		nLft = rc.left;
		lineLeftMargin = nLft;
		lineTopMargin = rc.bottom;
		imageLine = new ImageView(this);
		imageLine.setBackgroundResource(R.drawable.whip_cover_line);
		lp = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = lineLeftMargin;
		lp.topMargin = lineTopMargin;
		mAlbumThickness.addView(imageLine, nIndex++, lp);
		imageLine.setVisibility(View.INVISIBLE);

		mAlbumThickness.requestLayout();

		// The overlay stays hidden until OnShowThickness makes it visible.
		mAlbumThickness.setVisibility(View.INVISIBLE);
	}
	/**
	 * Switches only between VISIBLE and INVISIBLE: a GONE or null view is left untouched.
	 */
	private void lineSetState(ImageView line, boolean bVisible) {
		if (bVisible == false) {
			if (null != line && line.getVisibility() == View.VISIBLE) {
				line.setVisibility(View.INVISIBLE);
			}
		} else {
			if (null != line && line.getVisibility() == View.INVISIBLE)
				line.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Acts only for 0 <= index <= page count. Children that do not exist yet are null and skipped,
	 * because getChildAt returns null outside the child range.
	 */
	@Override
	public void OnShowThickness(Album album, int index, int bEnd) {
		int pagenum = mAlbum.getPageNum();
		if (mAlbumThickness != null && (index >= 0 && index <= pagenum)) {
			mAlbumThickness.setVisibility(View.VISIBLE);
			ImageView lineSpine = null;
			ImageView lineRight = null;
			ImageView rightTopLine = null;
			ImageView rightBottomLine = null;
			ImageView lineLeft = null;
			ImageView leftTopLine = null;
			ImageView leftBottomLine = null;

			lineSpine = (ImageView) mAlbumThickness.getChildAt(0);
			lineRight = (ImageView) mAlbumThickness.getChildAt(1);
			rightTopLine = (ImageView) mAlbumThickness.getChildAt(2);
			rightBottomLine = (ImageView) mAlbumThickness.getChildAt(3);
			lineLeft = (ImageView) mAlbumThickness.getChildAt(4);
			leftTopLine = (ImageView) mAlbumThickness.getChildAt(5);
			leftBottomLine = (ImageView) mAlbumThickness.getChildAt(6);

			// During auto play the spine and cover lines are hidden; the right edge disappears at
			// page count - 2 and the left edge on the cover.
			if (mAlbum.isAutoPlay()) {
				if (index == 0) {
					mAlbumDescZone.setVisibility(View.INVISIBLE);
					mAlbumDescZone.requestLayout();
				}
				if (mAlbumThickness != null) {
					mAlbumThickness.setVisibility(View.VISIBLE);
					lineSetState(lineSpine, false);

					if (null != lineRight) {
						if (index == pagenum - 2) {
							lineRight.setVisibility(View.INVISIBLE);
						} else {
							lineRight.setVisibility(View.VISIBLE);
						}
					}
					lineSetState(rightTopLine, false);
					lineSetState(rightBottomLine, false);
					if (null != lineLeft) {
						if (index == 0) {
							lineLeft.setVisibility(View.INVISIBLE);
						} else {
							lineLeft.setVisibility(View.VISIBLE);
						}
					}
					lineSetState(leftTopLine, false);
					lineSetState(leftBottomLine, false);
				}
			} else {
				// When paused, the cover shows the spine and right side, the last page shows the
				// spine and left side, and any middle page shows both sides without the spine.
				if (index == 0) {
					lineSetState(lineSpine, true);
					lineSetState(lineRight, true);
					lineSetState(rightTopLine, true);
					lineSetState(rightBottomLine, true);
					lineSetState(lineLeft, false);
					lineSetState(leftTopLine, false);
					lineSetState(leftBottomLine, false);
				} else if (index == pagenum) {
					lineSetState(lineSpine, true);
					lineSetState(lineRight, false);
					lineSetState(rightTopLine, false);
					lineSetState(rightBottomLine, false);
					lineSetState(lineLeft, true);
					lineSetState(leftTopLine, true);
					lineSetState(leftBottomLine, true);
				} else {
					lineSetState(lineSpine, false);
					lineSetState(lineRight, true);
					lineSetState(rightTopLine, true);
					lineSetState(rightBottomLine, true);
					lineSetState(lineLeft, true);
					lineSetState(leftTopLine, true);
					lineSetState(leftBottomLine, true);
				}
			}

			mAlbumThickness.requestLayout();
		}
	}

	/**
	 * The player is stopped under the shared lock; mAlbumPlaying is cleared even when no player
	 * exists.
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
	 * Completion and error stop the music and fall back to silent page playback after 2 s;
	 * prepared starts the pages immediately. Each case closes the connect dialog.
	 */
	private class AlbumAsyncPlayerListener implements PreviewAsyncPlayer.PreviewAsyncPlayerListener {
		@Override
		public void onCompletion() {
			stopMusic();
			mDlgHideHandler.sendEmptyMessage(0);
			if (!mAlbum.isAutoPlay()) {
				Message msg = mAlbumHandler.obtainMessage(AUTO_PLAY);
				mAlbumHandler.sendMessageDelayed(msg, 2000);
			}
		}

		@Override
		public void onError() {
			stopMusic();
			removeDialog(DLG_CONNECT_MUSIC);
			TipUtils.showErrorInfo(SmartCreateActivity.this,
					SmartCreateActivity.this.getResources().getString(R.string.err_loading_music_failure));
			if (!mAlbum.isAutoPlay()) {
				Message msg = mAlbumHandler.obtainMessage(AUTO_PLAY);
				mAlbumHandler.sendMessageDelayed(msg, 2000);
			}
		}

		@Override
		public void onPrepared() {
			removeDialog(DLG_CONNECT_MUSIC);
			if (!mAlbum.isAutoPlay()) {
				Message msg = mAlbumHandler.obtainMessage(AUTO_PLAY);
				mAlbumHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Works only in landscape. Running animations are cleared first; bars slide in from their edge
	 * over 500 ms and slide out over 300 ms, becoming GONE when the slide ends.
	 */
	private void showBars(boolean bShow) {
		if (!mIsPortrait) {
			mLandscapeTitleBar.clearAnimation();
			mPlayControlBar.clearAnimation();

			if (bShow) {
				if (mLandscapeTitleBar.getVisibility() != View.VISIBLE) {
					mLandscapeTitleBar.setVisibility(View.VISIBLE);

					TranslateAnimation topInAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
							Animation.RELATIVE_TO_SELF, 0.0f);
					topInAnim.setDuration(500);
					mLandscapeTitleBar.startAnimation(topInAnim);
				}

				if (mPlayControlBar.getVisibility() != View.VISIBLE) {
					// Button states are set before the bar appears: previous is disabled on the
					// cover.
					int pos = mAlbum.getCurrentPageIndex();
					if (pos == 0) {
						mBtnPlayPrev.setEnabled(false);
						mBtnPlayNext.setEnabled(true);
					} else {
						mBtnPlayPrev.setEnabled(true);
						mBtnPlayNext.setEnabled(true);
					}

					mPlayControlBar.setVisibility(View.VISIBLE);

					TranslateAnimation bottomInAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
							Animation.RELATIVE_TO_SELF, 0.0f);
					bottomInAnim.setDuration(500);
					mPlayControlBar.startAnimation(bottomInAnim);
				}
			} else {
				if (mLandscapeTitleBar.getVisibility() == View.VISIBLE) {
					TranslateAnimation topOutAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, -1.0f);
					topOutAnim.setDuration(300);
					topOutAnim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							mLandscapeTitleBar.setVisibility(View.GONE);
						}
					});

					mLandscapeTitleBar.startAnimation(topOutAnim);
				}

				if (mPlayControlBar.getVisibility() == View.VISIBLE) {
					TranslateAnimation bottomOutAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 1.0f);
					bottomOutAnim.setDuration(300);
					bottomOutAnim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							mPlayControlBar.setVisibility(View.GONE);
						}
					});

					mPlayControlBar.startAnimation(bottomOutAnim);
				}
			}
		}
	}

	/**
	 * The music position is saved only while a player exists. SOFTINPUT_SHOW is true when hiding
	 * the keyboard succeeded, meaning it was open, and onCreate then reopens it.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(WHIP_PLAY_STATE, mPlayState);
		outState.putString("MUSIC_URL", mMusicUrl);
		outState.putInt("MUSIC_ID", mMusicID);
		outState.putInt("CURRENT_THEME_ID", mCurThemeId);
		outState.putInt("MUSIC_CID", mMusicCID);
		outState.putBoolean("EDIT_TEXT", mIsEditText);
		if (mAsyncPlayer != null) {
			outState.putInt("CURRENT_MUSIC_PLAY_POS", mAsyncPlayer.getCurrentPosition());
		}

		outState.putString("SELECT_PHOTO", mSelectedPhotoDate);

		boolean bHide = false;
		if (mInputManager != null && mAlbumDesc != null) {
			try {
				bHide = mInputManager.hideSoftInputFromWindow(mAlbumDesc.getWindowToken(), 0);
				mAlbumDesc.getText().toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (bHide) {
			outState.putBoolean("SOFTINPUT_SHOW", true);
		} else {
			outState.putBoolean("SOFTINPUT_SHOW", false);
		}
	}

	/**
	 * Dialog id for the text-edit dialog built by EditContent.
	 */
	private static final int DLG_EDIT_CONTENT = 0x200;

	/**
	 * A fresh EditContent is built each time; because every exit path removes the dialog, the next
	 * showDialog reads the current mOldContent and mType.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DLG_EDIT_CONTENT:
			EditContent content = new EditContent();
			return content.createDialog();
		default:
			return super.onCreateDialog(id);
		}
	}

	/**
	 * Ignored while paused. The old text and type are stored for the dialog, and in landscape the
	 * bars and description are hidden first.
	 */
	@Override
	public void onEditText(Album album, String old, int type) {
		if (mPause)
			return;
		mOldContent = old;
		mType = type;
		if (!mIsPortrait) {
			showBars(false);
			mAlbumDescZone.setVisibility(View.INVISIBLE);
		}
		mIsEditText = true;
		showDialog(DLG_EDIT_CONTENT);
	}
	/**
	 * Landscape only: brings the description zone back after the edit dialog closes.
	 */
	private void refreshLayout() {
		if (!mIsPortrait) {
			if (mAlbumDescZone != null) {
				mAlbumDescZone.setVisibility(View.VISIBLE);
				mAlbumDescZone.requestLayout();
			}
			if (mLandscapeTitleBar != null && mLandscapeTitleBar.getVisibility() == View.VISIBLE) {
				mLandscapeTitleBar.requestLayout();
			}
			if (mPlayControlBar != null && mPlayControlBar.getVisibility() != View.VISIBLE) {
				mPlayControlBar.requestLayout();
			}
		}
	}

	/**
	 * Builds the text-edit dialog for the element chosen in onEditText.
	 */
	private class EditContent {
		EditText mContent;

		Dialog createDialog() {
			LayoutInflater factory = LayoutInflater.from(SmartCreateActivity.this);
			View layout = factory.inflate(R.layout.edit_content, null);

			mContent = (EditText) layout.findViewById(R.id.input_content);
			if (mOldContent != null) {
				mContent.setText(mOldContent);
			} else {
				mContent.setText("");
			}

			// type 1 is the cover title
			if (mType == 1) {
				// Types 1 and 2 are single-line; any other type gets three lines and a
				// 140-character input cap.
				mContent.setSingleLine(true);
			} else if (mType == 2) {
				mContent.setSingleLine(true);
			} else {
				mContent.setSingleLine(false);
				mContent.setMaxLines(3);
				mContent.setMinLines(3);
				mContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(140) });
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(SmartCreateActivity.this);
			builder.setIcon(0);
			builder.setCancelable(true);

			// Cancel and the negative button restore the layout and bars, hide the keyboard, clear
			// mIsEditText and remove the dialog.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					refreshLayout();
					showBars(true);
					hideInputMethod(mContent);
					mIsEditText = false;
					removeDialog(DLG_EDIT_CONTENT);
				}
			});
			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					refreshLayout();
					showBars(true);
					hideInputMethod(mContent);
					mIsEditText = false;
					removeDialog(DLG_EDIT_CONTENT);
				}
			});
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final String content = mContent.getText().toString().trim();
					// For every type, text over 30 characters after trimming shows an error, and
					// the dialog is reopened through the handler prefilled with that text; e.g. 35
					// characters reopens it.
					if (content.length() > 30) {
						 TipUtils.showErrorInfo(SmartCreateActivity.this, getResources().getString(R.string.whip_name_too_long));
						 mHandler.post(new Runnable() {
							@Override
							public void run() {
								onEditText(mAlbum, content, mType);
							}
						});
					} else {
						// An empty cover title falls back to the default title, both as the stored
						// album name and as the drawn text.
						if (mType == 1) {
							if (content == null || "".equals(content)) {
								mAlbumName = getResources().getString(R.string.share_album_title);
								mAlbum.setTitle(mAlbumName);
							} else {
								mAlbumName = content;
								mAlbum.setTitle(content);
							}
						}
						if (mType == 1 && (content == null || "".equals(content))) {
							mAlbum.setText(mAlbumName);
						} else {
							mAlbum.setText(content);
						}
						refreshLayout();
						showBars(true);
						hideInputMethod(mContent);
						mIsEditText = false;
						removeDialog(DLG_EDIT_CONTENT);
					}
				}
			});
			builder.setView(layout);

			final AlertDialog dialog = builder.create();
			// On show, all the text is selected and the keyboard is requested.
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					mContent.setSelection(0, mContent.getText().length());
					mContent.requestFocus();
					if (null != mInputManager) {
						mInputManager.showSoftInput(mContent, 0);
					}
				}
			});
			// Sets the dialog window's y offset to minus a quarter of the screen width; e.g. 720
			// px gives -180.
			DisplayMetrics metrics = new DisplayMetrics();  
		    SmartCreateActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);  
		    int width = metrics.widthPixels;  
			WindowManager.LayoutParams params =  dialog.getWindow().getAttributes();
			params.y = -width/4;

			return dialog;
		}
	}

	/**
	 * Does nothing without an input manager or field; an exception while hiding is printed and
	 * ignored.
	 */
	private void hideInputMethod(EditText content) {
		if (mInputManager != null && content != null) {
			try {
				mInputManager.hideSoftInputFromWindow(content.getWindowToken(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
