/*
 * Runs the final publish screen for an album being created: the user sets its title, description
 * and tags, records a voice intro, chooses share targets, signs in through a social account if
 * needed, and then uploads or sends a Weixin link. onCreate wires every view and listener,
 * restores any voice clip kept in Config, and starts decoding the cover bitmap in the background.
 * onShare passes work to uploadShareFile, which saves a LocalAlbumInfo row on a background task
 * and broadcasts the upload start with a mock album id. Upload and Weixin broadcasts come back
 * through mReceiver, and a matching mock id yields the server share id that later onUpdateWhipInfo
 * calls use. Social logins go through Share.snsBind and then SNSAlbumContext.SNSLogin; onMessage
 * routes each reply by request id either to account binding (mSyncMap) or to sign-in (mRequestID),
 * and several Handlers bring the results back to the UI thread.
 */
package com.arcsoft.snsalbum.creator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.arcsoft.snsalbum.AlbumDataHelper;
import com.arcsoft.snsalbum.AlbumMediaRecorder;
import com.arcsoft.snsalbum.AlbumMediaRecorder.AlbumMediaRecorderListener;
import com.arcsoft.snsalbum.BaseActivity;
import com.arcsoft.snsalbum.Launcher;
import com.arcsoft.snsalbum.PreviewAsyncPlayer;
import com.arcsoft.snsalbum.PreviewAsyncPlayer.PreviewAsyncPlayerListener;
import com.arcsoft.snsalbum.R;
import com.arcsoft.snsalbum.Register;
import com.arcsoft.snsalbum.SNSAlbumApplication;
import com.arcsoft.snsalbum.SettingActivity;
import com.arcsoft.snsalbum.SignIn;
import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.data.LocalAlbumInfo;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.engine.data.UserInfo;
import com.arcsoft.snsalbum.engine.param.SNSLoginParam;
import com.arcsoft.snsalbum.engine.res.SNSLoginRes;
import com.arcsoft.snsalbum.localengine.Album;
import com.arcsoft.snsalbum.messageservice.MessageService;
import com.arcsoft.snsalbum.share.Share;
import com.arcsoft.snsalbum.share.ShareConfigUtils;
import com.arcsoft.snsalbum.share.ShareOauthListener;
import com.arcsoft.snsalbum.utils.BatteryMonitor;
import com.arcsoft.snsalbum.utils.BitmapUtils;
import com.arcsoft.snsalbum.utils.CommonUtils;
import com.arcsoft.snsalbum.utils.NetworkUtils;
import com.arcsoft.snsalbum.utils.TipUtils;
import com.flurry.android.FlurryAgent;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.http.Callback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Activity behind the share screen; it also receives engine replies through onMessage and handles
 * the voice buttons through onClick, both registered in onCreate.
 */
public class QuickShares extends CreatorActivity implements
SNSAlbumContext.OnMessageListener, OnClickListener {
	private static final String LOG_TAG = QuickShares.class.getSimpleName();
	/**
	 * Album being edited, taken from TipUtils in onCreate; its title, description, tag and voice
	 * intro are written back to it, and its files and fields feed the local album record.
	 */
	private Album mAlbum = null;
	/**
	 * Broadcast actions mReceiver listens for; the Weixin one opens the publish dialog only when
	 * its TRANSACTION extra equals mTransaction.
	 */
	public static final String ACTION_MESSAGE_SHARE = "com.arcsoft.snsalbum.intent.MESSAGE_SHARE";
	public static final String ACTION_WEIXIN_SHARESUCC = "com.arcsoft.snsalbum.intent.WEIXIN_SHARE_SUCCESS";

	/**
	 * Request codes for the Tags and ShareMore screens, matched in onActivityResult.
	 */
	private static final int REQUEST_DONE_TAG = 300;
	private static final int REQUEST_DONE_MORE = 400;
	/**
	 * Id of the upload progress dialog built in onCreateDialog; the failed-upload broadcast and
	 * onDestroy remove it.
	 */
	private static final int UPLOADING_WAITING = 257;
	public static final String SHARE_STATUS_CONFIG = "Share_status";
	public static final String SHARE_TAG_CONTENT = "Share_Content";
	public static final String SHARE_DECCRIPTION = "Share_Descrition";
	public static final String IS_PRIVATE_ON = "IS_PRIVATE_ON";
	public static final String FROM_SHARE_SIGN_IN = "com.arcsoft.snsalbum.intent.FROM_SHARE_SIGN_IN";
	public static final String FROM_SHARE_SIGN_UP = "com.arcsoft.snsalbum.intent.FROM_SHARE_SIGN_UP";

	/**
	 * what codes that onMessage sends to mOauthHandler after a bind login succeeds; only the Sina
	 * one changes the UI there.
	 */
	private static final int COMPLATE_FACEBOOK_OAUTH = 10;
	private static final int COMPLATE_TWITTER_OAUTH = 11;

	private static final int COMPLATE_SINA_OAUTH = 12;
	/**
	 * what codes for mTipInfoHandler (timeout, connect error) and mSnsCancelHandler (cancel).
	 */
	private static final int SHARE_SNS_TIMEOUT = 2;
	private static final int SHARE_SNS_CANCEL = 3;
	private static final int SHARE_CONNECT_ERR = 4;
	private static final int COMPLATE_TENCENT_OAUTH = 13;

	/**
	 * what codes for mHandler; CONNECT_TIME_OUT shares the value 12 with COMPLATE_SINA_OAUTH, but
	 * the two go to different handlers, so they never meet in one switch.
	 */
	private final static int SNS_CONNECT_ERR = 15;
	private ShareOauthListener mBindListener;
	private Share mShare;
	private static final int CONNECT_TIME_OUT = 12;
	
	/**
	 * Request code for SettingActivity, opened from the Wi-Fi prompt in onShare; a RESULT_OK reply
	 * logs the user out in onActivityResult.
	 */
	protected static final int SETTING = 0x102;

	/**
	 * Bundle key under which mIsSinaOn survives recreation of the activity.
	 */
	private static final String IS_SINA_ON = "IS_SINA_ON";

	private EditText mAlbumTitle = null;
	private EditText mDescription = null;
	private static final int ONE_SECOND = 1000;// 1 second
	private static final int ONE_MINUTE = 60000;// 1 minute
	/**
	 * The record tick loop stops re-posting once mDuration seconds reach this, that is after 60
	 * ticks.
	 */
	private static final int MAX_RECORD_TIME = ONE_MINUTE;
	/**
	 * 0x8000 is 32768, one more than the largest value getMaxAmplitude returns, so amplitude *
	 * MAX_VU_SIZE / this gives a level from 0 to 4.
	 */
	private static final int VOLUM_PEEK_VALUE = 0x8000;
	/**
	 * what codes for mVoiceHandler: one-second record ticks and playback position updates.
	 */
	private static final int UPDATE_RECORD_STATE = 0;
	private static final int UPDATE_SHOW_TIME = 1;
	private static final int VOLUM_LEVEL_ONE = 0;
	private static final int VOLUM_LEVEL_TWO = 1;
	private static final int VOLUM_LEVEL_THREE = 2;
	private static final int VOLUM_LEVEL_FOUR = 3;
	private static final int VOLUM_LEVEL_FIVE = 4;
	private static final int MAX_VU_SIZE = 5;

	/**
	 * Email address and SMS numbers returned by ShareMore; they go into the upload record only
	 * when mbSwitchMine is true.
	 */
	private String mEmailAddress = null;
	private String mTagContent = null;

	/**
	 * Mock id of the first local album saved in this session; it is set once in upload and
	 * compared with the mock id in upload broadcasts.
	 */
	private int finalAlbumId = 0;
	private int sharedMockAlbumId = 0;
	/**
	 * Server share id taken from the upload-success broadcast; zero means onUpdateWhipInfo can
	 * only rewrite the local record.
	 */
	private int sharedId = 0;

	private AlbumMediaRecorder mAlbumRecorder = null;
	private TextView mShowTimeTxt = null;
	private Button mRecordBtn = null;
	private RelativeLayout mVoiceLayout = null;
	private ImageButton mStateBtn = null;
	private ImageButton mPlayBtn = null;
	private ImageButton mDeleteBtn = null;
	private Button mSendBtn = null;

	private PreviewAsyncPlayer mAsyncPlayer = null;
	/**
	 * Length of the voice intro in whole seconds, counted by record ticks or restored from Config.
	 */
	private int mDuration = 0;
	/**
	 * mbShared turns true after the first upload so later shares only update info; mbSwitchMine
	 * holds the last onShare choice; mbSwitched blocks a second switch or settings jump until
	 * onResume clears it.
	 */
	private boolean mbShared = false;
	private boolean mbSwitchMine = false;
	private boolean mPause = false;
	private boolean mbSwitched = false;
	/**
	 * Set when the loading dialog is cancelled so the next Twitter OAuth error is swallowed
	 * instead of shown as a timeout.
	 */
	private boolean mbCanceled = false;
	/**
	 * Marks a new or changed voice clip that onUpdateWhipInfo must send with
	 * requestUpdateAlbumRecord; onShare clears it after an upload.
	 */
	private boolean mbRecordUpdated = false;

	private String mSMSNumbers = null;
	private String mSMSContent = null;
	private String mAlbumName = null;
	private boolean mbRenamed = false;
	private String mIntro = null;
	private int mMusicID = 0;
	/**
	 * mIsTencentOn and mIsQzoneOn come from initStates and from ShareMore results; mIsSinaSetup
	 * means a Sina account is bound, mIsSinaOn that Sina sharing is switched on.
	 */
	private boolean mIsTencentOn = false;
	private boolean mIsQzoneOn = false;
	private boolean mIsSinaOn = false;
	private boolean mIsSinaSetup = false;
	private InputMethodManager mInputManager = null;

	private TextView mTagTxt = null;

	private View mSinaView = null;
	private Button mSinaSwitch = null;
	private View mBackBtn = null;
	private View mTagsBtn = null;
	private View mMoreSwitch = null;
	private View mPengyouquanSwitch = null;
	private View mWeixinSwitch = null;
	BatteryMonitor batteryMonitor = null;
	
   private TextView mTagHintTxt = null;
	/**
	 * Request id of the sign-in SNSLogin started by the sign-in buttons; onMessage handles only
	 * the reply with this id and resets it to -1.
	 */
	private int mRequestID = -1;
	private TextView mLoginView = null;
	private TextView mSignupView = null;
	private View mSigninView = null;
	private Button mTencentSign = null;
	private Button mSinaSign = null;
	private Button mFacebookButton = null;
	private Button mTwitterButton = null;
	private ImageButton mSigninCancel = null;
	private RelativeLayout mFacebookTwitter = null;
	private RelativeLayout mSinaTencent = null;
	private TextView mSinaName = null;
	SNSAlbumContext mSNSAlbumContext = null;

	/**
	 * mIsQQRegister records that a QQ sign-in started, so onDestroy unregisters its receivers;
	 * mbUnSignIn is set when a share action found the user logged out, and it picks the sign-in
	 * branch in onMessage.
	 */
	private boolean mIsQQRegister = false;
	private boolean mbUnSignIn = false;
	/**
	 * Gets message 259 from the cancel listener of the voice loading dialog and stops the player
	 * from the main thread.
	 */
	private Handler mDlgHideHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 259:
				// the voice loading dialog was cancelled
				stopVoice();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs on the UI thread: record ticks count seconds and set the level meter, show-time
	 * messages refresh the playback position.
	 */
	private Handler mVoiceHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == UPDATE_RECORD_STATE) {
				mDuration++;
				if (mAlbumRecorder != null
						&& mAlbumRecorder.getRecorder() != null) {
					// Example: an amplitude of 16384 gives 16384 * 5 / 32768 = 2, which is
					// VOLUM_LEVEL_THREE and image level 3; silence gives level 1.
					int volumLevel = mAlbumRecorder.getRecorder()
							.getMaxAmplitude()
							* MAX_VU_SIZE / VOLUM_PEEK_VALUE;
					switch (volumLevel) {
					case VOLUM_LEVEL_ONE:
						mStateBtn.setImageLevel(1);
						break;
					case VOLUM_LEVEL_TWO:
						mStateBtn.setImageLevel(2);
						break;
					case VOLUM_LEVEL_THREE:
						mStateBtn.setImageLevel(3);
						break;
					case VOLUM_LEVEL_FOUR:
						mStateBtn.setImageLevel(4);
						break;
					case VOLUM_LEVEL_FIVE:
						mStateBtn.setImageLevel(5);
						break;
					}
				}
				// Re-posts the tick one second later only while under one minute; stopping
				// recording removes any tick still pending.
				if ((mDuration * ONE_SECOND) < MAX_RECORD_TIME)
					mVoiceHandler.sendMessageDelayed(mVoiceHandler
							.obtainMessage(UPDATE_RECORD_STATE), ONE_SECOND);
			} else if(msg.what == UPDATE_SHOW_TIME){
				if(null!=mAsyncPlayer){
					int pos = mAsyncPlayer.getCurrentPosition();
					mShowTimeTxt.setText(formatTime(pos));
				}
				// Re-posts itself at once, so the time text follows playback until onCompletion or
				// a stop removes UPDATE_SHOW_TIME.
				mVoiceHandler.sendMessage(mVoiceHandler
						.obtainMessage(UPDATE_SHOW_TIME, 0, 0));
			}
		}
	};

	/**
	 * Gets bind-completion messages from onMessage; every message first closes the loading dialog,
	 * whatever its code.
	 */
	Handler mOauthHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			removeDialog(65535);
			if (msg.what == COMPLATE_SINA_OAUTH) {
				setSinaSwitch(true);
				mIsSinaOn = true;
				mIsSinaSetup = true;
				
				// Sina user names over ten characters are cut to ten plus "...", so a 14-letter
				// name shows its first 10 letters and the dots.
				if (msg != null && msg.obj!= null) {
					String str = ((CharSequence) msg.obj).toString();
					if(str != null && str.length() > 10)	{
						str = str.substring(0, 10) + "...";
					}
					mSinaName.setText(str);
				}
			} 
		}
	};

	Handler mTipInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Tips are dropped while the activity is paused so no toast appears over another
			// screen.
			if(!mPause) {
				if(msg.what == SHARE_SNS_TIMEOUT) {
					String mTag = (String)msg.obj; 
					if(mTag!=null) {
						// A timeout for Sina also turns the Sina switch off, as the bind did not
						// finish.
						if(mSinaSwitch.isSelected() && mTag.equals("sinaweibo"))  {
							setSinaSwitch(false);
							mIsSinaOn = false;
						}
					}
					Toast.makeText(QuickShares.this, R.string.err_connection_timeout, Toast.LENGTH_LONG).show();
					
				} else if(msg.what == SHARE_CONNECT_ERR) {
					Toast.makeText(QuickShares.this, R.string.err_network_connect, Toast.LENGTH_LONG).show();
				}	
			}
		}
	};

	/**
	 * Turns the Sina switch off when a bind is cancelled; the tag in msg.obj is not checked.
	 */
	Handler mSnsCancelHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == SHARE_SNS_CANCEL) {
				if(mSinaSwitch.isSelected()) {
					setSinaSwitch(false);
					mIsSinaOn = false;					
				}		
			}
		}
	};
	
	/**
	 * Shows errors for the sign-in flows; a timeout also removes the loading dialog.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
		
			case CONNECT_TIME_OUT:
				removeDialog(65535);
				Toast.makeText(
						QuickShares.this,
						getString(R.string.err_connection_timeout),
						Toast.LENGTH_LONG).show();
				break;
			case SNS_CONNECT_ERR:
				Toast.makeText(QuickShares.this,
						getString(R.string.err_network_connect),
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
	/**
	 * Puts the cursor at the end of the title, focuses it and asks for the soft keyboard.
	 */
	Handler mRequestFocusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mAlbumTitle.setSelection(mAlbumTitle.getText().length());
			mAlbumTitle.requestFocus();
			if (mInputManager != null)
				mInputManager.showSoftInput(mAlbumTitle,0);
		}
	};
	
	/**
	 * Player callbacks: dialog 258 stays up until onPrepared, and the 1-second show-time loop runs
	 * until onCompletion.
	 */
	private class AlbumAsyncPlayerListener implements
	PreviewAsyncPlayerListener {

		/**
		 * Marks the recorder PLAYING, which makes the next play tap stop playback, then starts the
		 * time display one second later.
		 */
		public void onPrepared() {
			removeDialog(258);
			mAlbumRecorder.setState(AlbumMediaRecorder.PLAYING);
			mPlayBtn.setImageLevel(1);
			int curPos = mAsyncPlayer.getCurrentPosition();
			mShowTimeTxt.setText(formatTime(curPos));
			Message msg = new Message();
			msg.what = UPDATE_SHOW_TIME;
			mVoiceHandler.sendMessageDelayed(msg, ONE_SECOND);
		}

		public void onError() {
		}

		/**
		 * Resets the play icon and shows the full clip length again, then releases the player so
		 * the next tap builds a new one.
		 */
		public void onCompletion() {
			mPlayBtn.setImageLevel(0);
			mShowTimeTxt.setText(formatTime(mDuration * ONE_SECOND));
			stopVoice();
			mAlbumRecorder.setState(AlbumMediaRecorder.IDLE);
			mVoiceHandler.removeMessages(UPDATE_SHOW_TIME);
		}
	}

	/**
	 * wxApi is the Weixin client; mTransaction holds the id of the last Weixin request, so a
	 * success broadcast can be matched to it.
	 */
	private IWXAPI wxApi = null;
	private boolean mbWXInstalled = false;
	private String mTransaction;
	public BroadcastReceiver mReceiver = null;
	Handler mUphandler = new Handler();
	private int mUpdatedid = -1;
	/**
	 * Cover bitmap decoded by getCover, null until that thread ends; mEndDecodeFile, set under
	 * mLock in onDestroy, makes the decode thread stop.
	 */
	private Bitmap mCoverBitmap;
	private boolean mEndDecodeFile = false;
	private Object mLock = new Object();

	/**
	 * When the recorder reports it finished, stops it and, once idle, swaps the record button for
	 * the playback controls.
	 */
	private class MyAlbumMediaRecorderListener implements
			AlbumMediaRecorderListener {

		public void OnFinishRecord() {
			if (mAlbumRecorder != null) {
				mAlbumRecorder.stopRecord();
				if (mAlbumRecorder.getState() == AlbumMediaRecorder.IDLE) {
					mVoiceHandler.removeMessages(UPDATE_RECORD_STATE);
					mShowTimeTxt.setText(formatTime(mDuration * ONE_SECOND));
					setVisible(mDeleteBtn, true);
					setVisible(mVoiceLayout, true);
					setVisible(mRecordBtn, false);
					setVisible(mStateBtn, false);
					mbRecordUpdated = true;
				}
			}
		}
	}

	/**
	 * Builds the whole screen: reads intent extras, fills fields from the album, wires share
	 * switches, sign-in buttons and voice controls, restores the voice clip, and registers the
	 * broadcast receiver.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Common.setLanguage(this);
		setContentView(R.layout.quick_share);
		this.addToStartActivitys(this);
		Intent intent = getIntent();
		if (intent != null) {
			mMusicID = intent.getIntExtra("music_id", 0);
			mbRenamed = intent.getBooleanExtra("rename_album", false);
			mAlbumName = intent.getStringExtra("album_name");
			// A missing album_name becomes "", so onWeixinClick sees an empty name and shows its
			// error.
			if(mAlbumName == null) {
				mAlbumName = ""; 
			}
		}
		
		mAlbum = TipUtils.getAlbum(this);
		
		mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		mBackBtn = findViewById(R.id.btn_back);
		mBackBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		mAlbumTitle = (EditText) findViewById(R.id.album_title);
		mTagHintTxt = (TextView) findViewById(R.id.tag_hint_txt);
		mTagTxt = (TextView) findViewById(R.id.tag_txt);
		mTagTxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QuickShares.this, Tags.class);
				intent.putExtra(SHARE_TAG_CONTENT, mTagContent);
				QuickShares.this.startActivityForResult(intent, REQUEST_DONE_TAG);
			}});
		mTagsBtn = findViewById(R.id.tag_btn);
		mTagsBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QuickShares.this, Tags.class);
				intent.putExtra(SHARE_TAG_CONTENT, mTagContent);
				QuickShares.this.startActivityForResult(intent, REQUEST_DONE_TAG);				
			}});

		mDescription = (EditText) findViewById(R.id.album_description);
		// A blank or whitespace-only description or tag is not shown; without a tag the hint stays
		// visible.
		String strDesc = mAlbum.getDescription();
		if(strDesc != null && !("".equals(strDesc.trim())))
	      mDescription.setText(strDesc);

		String strTag = mAlbum.getShareTag();
		if(strTag != null && !("".equals(strTag.trim()))) {
		  mTagContent = strTag;
		  mTagTxt.setText(mTagContent);
		  mTagHintTxt.setVisibility(View.GONE);
		}else {
		  mTagTxt.setText(mTagContent);
		  mTagHintTxt.setVisibility(View.VISIBLE);
		}
			

		String albumTitle = mAlbum.getTitle();
		String mDefaultName = this.getResources().getString(
				R.string.share_album_title);
		// The default title resource is left out, so the field stays empty and the user must type
		// a real title.
		if (albumTitle != null && !albumTitle.isEmpty()
				&& !albumTitle.equals(mDefaultName)) {
			mAlbumTitle.setText(albumTitle);
		}
		
		mShare = Share.getInstance(this);
        mSinaName = (TextView) findViewById(R.id.title_sina);
		if(mShare.isSnsBind("sinaweibo")){
			mIsSinaSetup = true;
		}
		mSinaView = findViewById(R.id.share_layout_sina);
		mSinaSwitch = (Button) findViewById(R.id.share_switch_sina);
		// A saved switch state is used only when Sina is still bound; otherwise the switch follows
		// the bind state.
		if (mIsSinaSetup && savedInstanceState != null)
			mIsSinaOn = savedInstanceState.getBoolean(IS_SINA_ON);
		else
			mIsSinaOn = mIsSinaSetup;
		setSinaSwitch(mIsSinaOn);

		// Logged out: opens the sign-in panel and sets mbUnSignIn. Logged in: switching on uses
		// the bound account, or starts a bind when online; switching off clears the checked flag
		// and the shown name.
		mSinaView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(mSNSAlbumContext.isLogin()) {
					if (!mSinaSwitch.isSelected()) {

						if (mIsSinaSetup) {
							setSinaSwitch(true);
							mIsSinaOn = true;
							String str = mShare.getSnsUser("sinaweibo");
							if(str.length() > 10)	{
								str = str.substring(0, 10) + "...";	
							}
							mSinaName.setText(str);
							mShare.setSnsChecked("sinaweibo", true);
						} else {
							if (!NetworkUtils.isNetworkConnect(QuickShares.this)) {
								Message message = new Message();
								message.what = SHARE_CONNECT_ERR;
								mTipInfoHandler.sendMessage(message);
							} else {
								mShare.snsBind(QuickShares.this, "sinaweibo",
										mBindListener);
							}
						}
					} else {
						setSinaSwitch(false);
						mIsSinaOn = false;
						mShare.setSnsChecked("sinaweibo", false);
						mSinaName.setText(getString(R.string.share_sina));
					}
				} else {
					mbUnSignIn = true;
					showSigninArea();
				}
			}
		});
		// Same toggle logic as the Sina row, so the row and its switch act alike.
		mSinaSwitch.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(mSNSAlbumContext.isLogin()) {
					if (!mSinaSwitch.isSelected()) {
						if (mIsSinaSetup) {
							setSinaSwitch(true);
							mIsSinaOn = true;
							String str = mShare.getSnsUser("sinaweibo");
							if(str != null && str.length() > 10)	{
								str = str.substring(0, 10) + "...";	
							}
							mSinaName.setText(str);
							mShare.setSnsChecked("sinaweibo", true);
						} else {
							if (!NetworkUtils.isNetworkConnect(QuickShares.this)) {
								Message message = new Message();
								message.what = SHARE_CONNECT_ERR;
								mTipInfoHandler.sendMessage(message);
							} else {
								mShare.snsBind(QuickShares.this, "sinaweibo",
										mBindListener);
							}
						}
					} else {
						setSinaSwitch(false);
						mIsSinaOn = false;
						mShare.setSnsChecked("sinaweibo", false);
						mSinaName.setText(getString(R.string.share_sina));
					}
				} else {
					mbUnSignIn = true;
					showSigninArea();
				}
			}
		});	
		
		// Opens ShareMore only when logged in and a trimmed title is present; otherwise it asks
		// for a title or for sign-in.
		mMoreSwitch = findViewById(R.id.share_layout_more);
		mMoreSwitch.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mSNSAlbumContext.isLogin()) {
					String name = mAlbumTitle.getText().toString().trim();
					if(name== null || name.equals("")) {
						mAlbumTitle.requestFocus();
						mAlbumTitle.setText("");
						mAlbumTitle.setHintTextColor(getResources().getColor(R.color.album_title_hint_color));
						TipUtils.showErrorInfo(QuickShares.this,getResources().getString(R.string.share_album_title));
					} else {
						onMoreClick();
					}
				} else {
					mbUnSignIn = true;
					showSigninArea();
				}
			}
		});	
	
		// The Weixin API object is registered once here and unregistered in onDestroy.
		if(wxApi ==null) {
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
		wxApi.registerApp("YOUR_WEIXIN_APP_ID");
		}
		
		// Moments share: the same login and title checks as the other options, then
		// onPengyouquanClick.
		mPengyouquanSwitch = findViewById(R.id.share_layout_pengyouquan);
		mPengyouquanSwitch.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mSNSAlbumContext.isLogin()) {
					FlurryAgent.logEvent("Share with weixinfriend");
					String name = mAlbumTitle.getText().toString().trim();
					if(name== null || name.equals("")) {
						mAlbumTitle.requestFocus();
						mAlbumTitle.setText("");
						mAlbumTitle.setHintTextColor(getResources().getColor(R.color.album_title_hint_color));
						TipUtils.showErrorInfo(QuickShares.this,getResources().getString(R.string.share_album_title));
					} else 
						onPengyouquanClick();
				} else {
					mbUnSignIn = true;
					showSigninArea();
				}
			}
		});	
		
		// Chat share; onWeixinClick itself takes its title from mAlbumName, not from the title
		// field.
		mWeixinSwitch = findViewById(R.id.share_layout_weixin);
		mWeixinSwitch.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mSNSAlbumContext.isLogin()) {
					FlurryAgent.logEvent("Share with weixinfriend");
					String name = mAlbumTitle.getText().toString().trim();
					if(name== null || name.equals("")) {
						mAlbumTitle.requestFocus();
						mAlbumTitle.setText("");
						mAlbumTitle.setHintTextColor(getResources().getColor(R.color.album_title_hint_color));
						TipUtils.showErrorInfo(QuickShares.this,getResources().getString(R.string.share_album_title));
					} else 
						onWeixinClick();
				} else {
					mbUnSignIn = true;
					showSigninArea();
				}
			}
		});	
		// Listener for Sina binds from the share switches; a completed OAuth goes on to
		// SyncAccout, which logs the account in on the server.
		mBindListener  = new ShareOauthListener() {
			public void onOauthError(String mTag, String mError) {
				Log.e("final_onOauthError", mTag);
				// An error after the user cancelled (Twitter with mbCanceled, or Facebook with
				// "cancel" in the message) is swallowed; any other error shows a timeout.
				if(mbCanceled && mTag.equals("twitter")) {
					mbCanceled = false;				
				}else if(mTag.equals("facebook") && mError.contains("cancel")) {
				    mbCanceled = false;
				} else {
					Message message = new Message();
					message.what = SHARE_SNS_TIMEOUT;
					message.obj = mTag; 
					mTipInfoHandler.sendMessage(message);
				}
			}
			public void onOauthComplete(String mTag,Bundle mValues) {
				Log.e("final_onOauthComplete", mTag);
				SyncAccout(mTag, mValues);
			}
			public void onOauthCancel(String mTag,Bundle mValues) {
				Log.e("final_onOauthCancel", mTag);
				Message message = new Message();
				message.what = SHARE_SNS_CANCEL;
				message.obj = mTag; 
				mSnsCancelHandler.sendMessage(message);
			}
		};

		// Registers this activity for engine replies, which arrive in onMessage; onDestroy
		// unregisters it.
		mSNSAlbumContext = this.getAlbumContext();
		mSNSAlbumContext.registerReceiver(this, this);
		mFacebookTwitter = (RelativeLayout) findViewById(R.id.switch_facebook_twitter);
		mSinaTencent = (RelativeLayout) findViewById(R.id.switch_sina_tencent);
		mSigninView = findViewById(R.id.details_signin_bar);
		mSignupView = (TextView) findViewById(R.id.details_signup);
		mSignupView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSigninView.setVisibility(View.GONE);
				Intent intent = new Intent(QuickShares.this, Register.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("publicstream", true);
				bundle.putBoolean(FROM_SHARE_SIGN_UP, true);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// An empty listener makes the panel catch taps so they do not reach the views underneath.
		mSigninView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		mLoginView = (TextView) findViewById(R.id.details_signin);
		mLoginView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSigninView.setVisibility(View.GONE);
				Intent intent = new Intent(QuickShares.this, SignIn.class);
				intent.putExtra(FROM_SHARE_SIGN_IN, true);
				startActivity(intent);
				FlurryAgent.logEvent("Login with Whip Account");
			}
		});

		// Builds the two-line sign-in and sign-up button texts.
		initSignInText();
		initRegisterText();

		mSinaSign = (Button) findViewById(R.id.sina_sign);
		mTencentSign = (Button) findViewById(R.id.tencent_sign);
		
		mSinaSign.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSigninView.setVisibility(View.GONE);
				onSinaSign();
			}
		});

		mTencentSign.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSigninView.setVisibility(View.GONE);
				onTencentSign();
			}
		});

		// Reads the checked flags of the bound Tencent accounts into mIsTencentOn and mIsQzoneOn.
		initStates("kongjian");
		initStates("tencent");

		mFacebookButton = (Button) findViewById(R.id.facebook_sign);
		mTwitterButton = (Button) findViewById(R.id.twitter_sign);

		mFacebookButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSigninView.setVisibility(View.GONE);
				onFacebookSign();
			}
		});
		mTwitterButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSigninView.setVisibility(View.GONE);
				// Clears an earlier cancel in Share before a new Twitter bind starts.
				mShare.setCancel(false);
				onTwitterSign();
			}
		});

		mSigninCancel = (ImageButton) findViewById(R.id.details_signin_bar_cancel);
		mSigninCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				hideSigninArea();
			}
		});

		// Recorder listener must be set before any recording so OnFinishRecord can update the UI.
		mAlbumRecorder = new AlbumMediaRecorder(this);
		mAlbumRecorder
				.setOnAlbumMediaRecorderListener(new MyAlbumMediaRecorderListener());
		mRecordBtn = (Button) findViewById(R.id.quickshare_record);
		mVoiceLayout = (RelativeLayout) findViewById(R.id.quickshare_voice);
		mPlayBtn = (ImageButton) findViewById(R.id.quickshare_play);
		mShowTimeTxt = (TextView) findViewById(R.id.quickshare_show_time);
		mDeleteBtn = (ImageButton) findViewById(R.id.quickshare_delete);
		mStateBtn = (ImageButton) findViewById(R.id.quickshare_record_state);
		mSendBtn = (Button) findViewById(R.id.quickshare_send);

		mVoiceLayout.setOnClickListener(this);
		mPlayBtn.setOnClickListener(this);
		mDeleteBtn.setOnClickListener(this);
		mSendBtn.setOnClickListener(this);
		
		// Press-and-hold recording: down starts writing mIntro and the tick loop, up stops and
		// keeps the clip only if at least one tick ran.
		mRecordBtn.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					if (mAlbumRecorder != null) {
						setVisible(mStateBtn, true);
						mAlbumRecorder.startRecord(mIntro);
						// Keeps the clip path in Config so the clip survives leaving and
						// re-entering this screen.
						if (Config.Instance().getVoicePath()== null)
							Config.Instance().setVoicePath(mIntro);
						// startRecord may fail; then the state is not RECORDING and the level
						// meter is hidden again.
						if (mAlbumRecorder.getState() == AlbumMediaRecorder.RECORDING) {
							mDuration = 0;
							mRecordBtn.setText(getResources().getString(
									R.string.quickshare_releasetalk));
							mVoiceHandler.sendEmptyMessageDelayed(
									UPDATE_RECORD_STATE, ONE_SECOND);
						} else {
							setVisible(mStateBtn, false);
						}
					}
					break;
				}
				case MotionEvent.ACTION_UP: {
					if (mAlbumRecorder != null) {
						mAlbumRecorder.stopRecord();
						if (mAlbumRecorder.getState() == AlbumMediaRecorder.IDLE) {
							mVoiceHandler.removeMessages(UPDATE_RECORD_STATE);
							// A release under one second leaves mDuration at 0, so no clip is
							// attached and a tip is shown instead.
							if (mDuration != 0) {
								mAlbum.addAlbumIntro(0, mDuration, mIntro);								
								mShowTimeTxt.setText(formatTime(mDuration
										* ONE_SECOND));
								setVisible(mDeleteBtn, true);
								setVisible(mVoiceLayout, true);
								setVisible(mRecordBtn, false);
								setVisible(mStateBtn, false);
								mbRecordUpdated = true;
								// Voice time goes to Config next to the path; both are read back
								// in onCreate.
								Config.Instance().setVoiceTime(mDuration);
							} else {
								mRecordBtn.setText(getResources().getString(
										R.string.quickshare_holdtalk));
								setVisible(mStateBtn, false);
								Toast.makeText(QuickShares.this,
										R.string.edit_record_tip,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
					break;
				}
				default:
					break;
				}
				// Returns false so the button's own touch handling still runs.
				return false;
			}
		});
		
		// A path and length stored in Config mean a clip from an earlier visit, which is attached
		// to page 0 and shown with playback controls.
		mIntro = Config.Instance().getVoicePath();
		mDuration = Config.Instance().getVoiceTime();
		if (mIntro != null && mDuration != 0) {
			mAlbum.addAlbumIntro(0, mDuration, mIntro);								
			mShowTimeTxt.setText(formatTime(mDuration * ONE_SECOND));
			setVisible(mDeleteBtn, true);
			setVisible(mVoiceLayout, true);
			setVisible(mRecordBtn, false);
			setVisible(mStateBtn, false);
			mbRecordUpdated = true;
		} else {
			// With no clip yet, prepares the voice folder and an .aac path for page 0, to be used
			// by the next recording.
			if(mAlbum != null) {
				mAlbum.generatePageVoiceDir();
				mIntro = mAlbum.getPageVoiceFilePath(0, ".aac");
				Config.Instance().setVoicePath(mIntro);
			}
		}
		
		// Battery monitor feeds the low-power warning in onShare and is released in onDestroy.
		if (batteryMonitor == null) {
			batteryMonitor = new BatteryMonitor(this);
			batteryMonitor.init();
		}

		// Handles share prompts, upload results and Weixin success for this screen.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Back to home publishes and switches home; back to share publishes and stays
				// here.
				if (intent.getAction().equals(ACTION_MESSAGE_SHARE)) {
					Builder builder = new AlertDialog.Builder(QuickShares.this);
					builder.setMessage(R.string.share_upload);
					builder.setPositiveButton(R.string.back_to_home,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (dialog != null)
										dialog.dismiss();
									onShare(true);
								}
							});

					builder.setNegativeButton(R.string.back_to_share,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (dialog != null)
										dialog.dismiss();
									onShare(false);
								}
							});

					AlertDialog dialog = builder.create();
					dialog.show();
				}
                if(intent.getAction().equals("com.arcsoft.snsalbum.upload.successed")) {
                	// The share id is taken only when the broadcast's mock id is the first one
                	// saved here, and nonzero.
                	sharedMockAlbumId = intent.getIntExtra("mock_album_id", 0);
                	if(sharedMockAlbumId != 0 && sharedMockAlbumId == finalAlbumId)
                		sharedId = intent.getIntExtra("share_id", 0);
                	// If the clip file is gone after upload, the voice area goes back to the
                	// record button.
                	if (mAlbumRecorder != null && !mAlbumRecorder.isExistRecordFile()) {
            			setVisible(mDeleteBtn, false);
            			setVisible(mStateBtn, false);
            			setVisible(mVoiceLayout, false);
            			setVisible(mRecordBtn, true);
            			mRecordBtn.setText(getResources().getString(
            					R.string.quickshare_holdtalk));
            		}
                }
               
                if(intent.getAction().equals("com.arcsoft.snsalbum.upload.failed")) {
                	sharedMockAlbumId = intent.getIntExtra("mock_album_id", 0);
                	// removeDialog, as dismissDialog throws for a dialog that was never shown
                	if(sharedMockAlbumId != 0 && sharedMockAlbumId == finalAlbumId)
                		removeDialog(UPLOADING_WAITING);
                	if (mAlbumRecorder != null && !mAlbumRecorder.isExistRecordFile()) {
            			setVisible(mDeleteBtn, false);
            			setVisible(mStateBtn, false);
            			setVisible(mVoiceLayout, false);
            			setVisible(mRecordBtn, true);
            			mRecordBtn.setText(getResources().getString(
            					R.string.quickshare_holdtalk));
            		}
                }	
                
                if (intent.getAction().equals(ACTION_WEIXIN_SHARESUCC)) {
                	String trans = intent.getStringExtra("TRANSACTION");
            		// An empty or unmatched transaction is ignored, so a broadcast from another
            		// send shows no dialog.
            		if (trans!= null && !trans.equals("") &&  trans.equals(mTransaction)) {
            			Builder builder = new AlertDialog.Builder(QuickShares.this);
            			builder.setMessage(R.string.share_upload);
            			builder.setPositiveButton(R.string.back_to_home,
            					new DialogInterface.OnClickListener() {
            						public void onClick(DialogInterface dialog,
            								int which) {
            							if (dialog != null)
            								dialog.dismiss();
            							onShare(true);
            						}
            					});
            			builder.setNegativeButton(R.string.back_to_share,
            					new DialogInterface.OnClickListener() {
            						public void onClick(DialogInterface dialog,
            								int which) {
            							if (dialog != null)
            								dialog.dismiss();
            							onShare(false);
            						}
            					});
            			AlertDialog dialog = builder.create();
            			dialog.show();
            		}
             }
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_WEIXIN_SHARESUCC);
		filter.addAction(ACTION_MESSAGE_SHARE);
		filter.addAction("com.arcsoft.snsalbum.upload.successed");
		filter.addAction("com.arcsoft.snsalbum.upload.failed");
		registerReceiver(mReceiver, filter);
		// Cover decoding starts last, after all views exist.
		getCover();
	}

	/**
	 * Voice controls and the publish button; clicks on the voice layout and the play button share
	 * one toggle.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.quickshare_voice:
		case R.id.quickshare_play:
			// IDLE starts playback; PLAYING stops it and resets the icon and time; other states do
			// nothing.
			if (mAlbumRecorder != null) {
				if (AlbumMediaRecorder.IDLE == mAlbumRecorder
						.getState()) {
					playVoice();
				} else if (AlbumMediaRecorder.PLAYING == mAlbumRecorder
						.getState()) {
					stopVoice();
					mAlbumRecorder.setState(AlbumMediaRecorder.IDLE);
					mPlayBtn.setImageLevel(0);
					mShowTimeTxt.setText(formatTime(mDuration * ONE_SECOND));
					mVoiceHandler.removeMessages(UPDATE_SHOW_TIME);
				}
			}
			break;
		case R.id.quickshare_delete:
			if (mAlbumRecorder != null) {
				stopVoice();
				// UI and Config are cleared only when the file delete succeeds, so a failed delete
				// keeps the clip shown.
				if (mAlbumRecorder.deleteRecordFile()) {
					mAlbum.deleteAlbumIntro(0);
					setVisible(mDeleteBtn, false);
					setVisible(mStateBtn, false);
					setVisible(mVoiceLayout, false);
					setVisible(mRecordBtn, true);
					mRecordBtn.setText(getResources().getString(
							R.string.quickshare_holdtalk));
					Config.Instance().setVoicePath(null);
					Config.Instance().setVoiceTime(0);
				}
			}
			break;
		// Publish: needs login and a nonblank title, logs an analytics event of share choices and
		// album counts, then shares and goes home.
		case R.id.quickshare_send:
			if(mSNSAlbumContext.isLogin()) {
				String name = mAlbumTitle.getText().toString().trim();
				if(name== null || name.equals("")) {
					mAlbumTitle.requestFocus();
					mAlbumTitle.setText("");
					mAlbumTitle.setHintTextColor(getResources().getColor(R.color.album_title_hint_color));
					TipUtils.showErrorInfo(QuickShares.this,getResources().getString(R.string.share_album_title));
				} else {
					Map<String, String> map = new HashMap<String, String>();
					if (mSinaSwitch.isSelected()) {
						map.put("Sinaweibo sharing?", "YES");
					} else {
						map.put("Sinaweibo sharing?", "NO");
					}
					if (mIsQzoneOn) {
						map.put("Qzone sharing?", "YES");
					} else {
						map.put("Qzone sharing?", "NO");
					}
					if (mIsTencentOn) {
						map.put("Tencentweibo sharing?", "YES");
					} else {
						map.put("Tencentweibo sharing?", "NO");
					}
					if (mShare.getPrivate()) {
						map.put("Private Whip?", "Private");
					} else {
						map.put("Private Whip?", "public");
					}
					if (mEmailAddress != null && !mEmailAddress.equals("")) {
						map.put("Email sharing?", "YES");
					} else {
						map.put("Email sharing?", "NO");
					}
					if (mIntro != null && mIntro.length() > 0 && new File(mIntro).exists()) {
					    map.put("Have voice?", "YES");
					} else {
						map.put("Have voice?", "NO");
					}
					if(!mTagTxt.getText().toString().isEmpty()) {
					    map.put("Tag?", "YES");
					} else {
						map.put("Tag?", "NO");
					} 
					if(!mDescription.getText().toString().isEmpty()) {
					    map.put("Have description text?", "YES");
					} else {
						map.put("Have description text?", "NO");
					}
					map.put("# of pages", Integer.toString(mAlbum.getInnerPageNum()));
					map.put("# of photos", Integer.toString(mAlbum.getUsedPhotoNum()));
					map.put("# of texts", Integer.toString(mAlbum.getUserTextCount()));
					
					FlurryAgent.logEvent("Publish a Whip", map);
					// true means switch to the home screen after sharing.
					onShare(true);
				}
			} else {
				mbUnSignIn = true;
				showSigninArea();
			}
			break;
		}
	}

	/**
	 * Only one player at a time; dialog 258 shows until onPrepared removes it, and cancelling it
	 * stops the player via message 259.
	 */
	private void playVoice() {
		if (mAsyncPlayer == null) {
			showDialog(258);
			mAsyncPlayer = new PreviewAsyncPlayer("AlbumActivity");
			AlbumAsyncPlayerListener mListener = new AlbumAsyncPlayerListener();
			mAsyncPlayer.play(this, mIntro, false, 0, mListener);
		}
	}

	/**
	 * Nulling the player lets playVoice build a new one on the next tap.
	 */
	private void stopVoice() {
		if (mAsyncPlayer != null) {
			mAsyncPlayer.stop();
			mAsyncPlayer = null;
		}
	}

	/**
	 * Example: 75000 ms gives minute 1 and second 15, shown as "01:15"; mDuration is in seconds,
	 * so callers multiply by ONE_SECOND first.
	 */
	private String formatTime(long millisLong) {
		int minute = (int) (millisLong / ONE_MINUTE);
		int second = (int) ((millisLong % ONE_MINUTE) / ONE_SECOND);
		return getStringFromNum(minute) + ":" + getStringFromNum(second);
	}

	/**
	 * Pads 0 to 9 with a leading zero; negative and larger values are printed as they are.
	 */
	private String getStringFromNum(int num) {
		String str = null;
		if (num >= 0 && num < 10)
			str = "0" + String.valueOf(num);
		else
			str = String.valueOf(num);
		return str;
	}

	/**
	 * Hidden views use GONE, so they take no layout space.
	 */
	private void setVisible(View view, boolean isVisible) {
		if (view != null) {
			if (isVisible) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The switch shows its state by selection, gravity and the on or off label; the Sina flags are
	 * set separately by callers.
	 */
	private void setSinaSwitch(boolean bSelected) {
		if (bSelected) {
			mSinaSwitch.setSelected(true);
			mSinaSwitch.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			mSinaSwitch.setText(getString(R.string.share_btnon));
		} else {
			mSinaSwitch.setSelected(false);
			mSinaSwitch.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			mSinaSwitch.setText(getString(R.string.share_btnoff));
		}
	}

	/**
	 * Back closes the sign-in panel if it is open; otherwise it saves the fields in onBack and
	 * consumes the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(mSigninView.getVisibility() == View.VISIBLE)
				hideSigninArea();
			else {
				onBack();
				return true;
			}
		}
		return false;
	}

	@Override
	public void onHome(View view) {
		showToHomeSubmitDialog(1);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Sends the album link to Weixin Moments with a "shared by me" title and the cover thumbnail;
	 * stops with a tip if the title is blank, there is no network or the app is not installed.
	 */
	protected void onPengyouquanClick() {
		String name = mAlbumTitle.getText().toString().trim();
		if(name== null || name.equals("")) {
			mAlbumTitle.requestFocus();
			TipUtils.showErrorInfo(QuickShares.this,getResources().getString(R.string.please_input_whip_name));
			return;
		}
		if(!NetworkUtils.isNetworkConnect(this)) {
			TipUtils.showErrorInfo(QuickShares.this,getString(R.string.submit_failure_internet_error));
			return;
		}
		mbWXInstalled = wxApi.isWXAppInstalled();
		if (!mbWXInstalled) {
			TipUtils.showErrorInfo(QuickShares.this,getString(R.string.weixin_install));
			return;
		}
		
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = mAlbum.getShareUrl();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		String title = name;
		msg.title = getString(R.string.share_friend_me,title);
		if (mCoverBitmap != null)
			msg.thumbData = ShareConfigUtils.Bitmap2Bytes(mCoverBitmap);
		SendMessageToWX.Req resq = new SendMessageToWX.Req();		
		// The transaction id is kept so the later success broadcast can be matched in mReceiver.
		mTransaction = resq.transaction = buildTransaction("webpage");
		resq.message = msg;
		// moments timeline
		resq.scene = SendMessageToWX.Req.WXSceneTimeline;
		// sendReq only reports that the request was handed off, so the event is logged on that
		// result and not on a real post.
		boolean bRetVal = wxApi.sendReq(resq);
		if(bRetVal)
		FlurryAgent.logEvent("Share with weixinfriend successfully");
	}

	/**
	 * Sends the album link to a Weixin chat; the description gets the user text appended when the
	 * description field is not empty.
	 */
	protected void onWeixinClick() {
		String name = mAlbumName;
		if(name== null || name.equals("")) {
			TipUtils.showErrorInfo(QuickShares.this,getResources().getString(R.string.please_input_whip_name));
			return;
		}
		if(!NetworkUtils.isNetworkConnect(this)) {
			TipUtils.showErrorInfo(QuickShares.this,getString(R.string.submit_failure_internet_error));
			return;
		}
		mbWXInstalled = wxApi.isWXAppInstalled();
		if (!mbWXInstalled) {
			TipUtils.showErrorInfo(QuickShares.this,getString(R.string.weixin_install));
			return;
		}
		
		
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = mAlbum.getShareUrl();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = mAlbumName;
		if(mDescription.getText().toString()!=null && !mDescription.getText().toString().isEmpty())
		{
			msg.description = getString(R.string.share_weixin_me)+getString(R.string.share_weixin_description,mDescription.getText().toString());
		}
		else
		{
			msg.description = getString(R.string.share_weixin_me);
		}
		if (mCoverBitmap != null)
			msg.thumbData = ShareConfigUtils.Bitmap2Bytes(mCoverBitmap);
		SendMessageToWX.Req resq = new SendMessageToWX.Req();
		mTransaction = resq.transaction = buildTransaction("webpage");
		resq.message = msg;
		// chat session
		resq.scene = SendMessageToWX.Req.WXSceneSession;
		boolean bRetValue = wxApi.sendReq(resq);
		if(bRetValue)
        FlurryAgent.logEvent("Share with weixin successfully");
	}
	/**
	 * Example: type "webpage" at time 1000 gives "webpage1000"; a null type gives just the time.
	 */
	private String buildTransaction(final String type) {
		
		return (type == null) ? String.valueOf(System.currentTimeMillis()): type + System.currentTimeMillis();
	}

	 /**
	  * Hands link, title, description, cover bytes and earlier email and SMS choices to ShareMore;
	  * its result returns in onActivityResult under REQUEST_DONE_MORE.
	  */
	 protected void onMoreClick() {
	    	Intent intent= new Intent(this,ShareMore.class);
	    	intent.putExtra("albumurl",mAlbum.getShareUrl());
	    	intent.putExtra("albumname",mAlbumTitle.getText().toString());
	    	intent.putExtra("albumdescription", mDescription.getText().toString());
	    	intent.putExtra("emailaddress", mEmailAddress);
	    	intent.putExtra("sms_number", mSMSNumbers);
	    	if (mCoverBitmap != null)
				intent.putExtra("WEIXIN_BITMAP", ShareConfigUtils.Bitmap2Bytes(mCoverBitmap)); 
	    	startActivityForResult(intent,REQUEST_DONE_MORE);    			    	
	    }

	/**
	 * Builds the three progress dialogs by id; any other id goes to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case UPLOADING_WAITING:
			dialog = new ProgressDialog(this);
			if (dialog != null) {
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				((ProgressDialog) dialog)
						.setMessage(getString(R.string.share_upload));
				((ProgressDialog) dialog).setIndeterminate(true);
				((ProgressDialog) dialog).setCancelable(true);
				((ProgressDialog) dialog).setCanceledOnTouchOutside(true);
			}
			break;
		// Loading dialog for sign-in and bind requests; it cannot be closed by touching outside.
		case 65535:
			dialog = new ProgressDialog(this);
			if (dialog != null) {
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				((ProgressDialog) dialog)
						.setMessage(getString(R.string.loading));
				((ProgressDialog) dialog).setIndeterminate(true);
				((ProgressDialog) dialog).setCancelable(true);
				((ProgressDialog) dialog).setCanceledOnTouchOutside(false);
				((ProgressDialog) dialog)
						.setOnCancelListener(new OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								// Cancelling marks Share and this screen as cancelled and cancels
								// every bind request still in mSyncMap.
								mShare.setCancel(true);		
								mbCanceled = true;

								SNSAlbumContext sns = getAlbumContext();
								java.util.Iterator iter = mSyncMap.keySet()
										.iterator();
								while (iter.hasNext()) {
									int id = (Integer) iter.next();
									sns.cancelRequest(id);
								}
								hideWaitDialog();
							}

						});
			}
			break;
		// Voice loading dialog; cancelling removes it and posts 259 so mDlgHideHandler stops the
		// player.
		case 258:
			dialog = new ProgressDialog(this);
			if (dialog != null) {
				((ProgressDialog) dialog)
						.setMessage(getString(R.string.prepare_data));
				((ProgressDialog) dialog).setIndeterminate(true);
				((ProgressDialog) dialog).setCancelable(true);
				((ProgressDialog) dialog).setCanceledOnTouchOutside(false);
				((ProgressDialog) dialog)
						.setOnCancelListener(new OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								try {
									removeDialog(258);
								} catch (Exception ex) {

								}
								Message packageMsg = new Message();
								packageMsg.what = 259;
								mDlgHideHandler.sendMessage(packageMsg);
							}
						});
			}			
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * dismissDialog throws for an id that was never shown, so the exception is ignored.
	 */
	void hideWaitDialog() {
		try {
			dismissDialog(65535);
		} catch (Exception ex) {
		}
	}

	/**
	 * Stops the cover thread, frees the bitmap, unregisters receivers and the Weixin API, and
	 * drops the voice intros from the album.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		SNSAlbumContext context = getAlbumContext();
		context.unregisterReceiver(this);
		// Set under mLock so the cover thread sees the flag and stops before touching the freed
		// bitmap.
		synchronized(mLock){
			mEndDecodeFile = true;
		}
		removeDialog(UPLOADING_WAITING);
		if(mCoverBitmap != null)
			mCoverBitmap.recycle();
		if(mReceiver != null)	{
			unregisterReceiver(mReceiver);
		} 
		if(wxApi != null)	
			wxApi.unregisterApp();
		
		TipUtils.hideInfo();
		if (batteryMonitor != null) {
			batteryMonitor.uninit();
		}
		mAlbum.deleteAlbumIntros();
		
		if(mShare!= null) {
			mShare.fbDialogDismiss();
			// QQ receivers are unregistered only when a QQ sign-in was started here.
			if(mIsQQRegister)
				mShare.unregisterKongJianReceivers();
		}
	}

	/**
	 * Resets pause and one-shot flags and re-reads the Sina state, as binds or logins may have
	 * changed while away.
	 */
	protected void onResume() {
		super.onResume();
		Common.setLanguage(this);
		mPause = false;
		mbSwitched = false;
		mbCanceled = false;
		initStates("sinaweibo");
		
		if(mSNSAlbumContext.isLogin()) {
			mbUnSignIn = false;
		}
	}

	/**
	 * Playback and recording stop whenever the screen leaves the foreground.
	 */
	protected void onPause() {
		super.onPause();
		mPause = true;
		stopVoice();
        if (mAlbumRecorder != null)
			mAlbumRecorder.stopRecord();
		
	}

	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getFlurryAppKey());
	}

	/**
	 * Stores ShareMore choices, updates the tag line, or after a RESULT_OK from settings logs out
	 * and restarts from Launcher; every result then goes to Share for its OAuth flows.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_DONE_MORE) {
			if (resultCode == Activity.RESULT_OK) {
				Bundle b = data.getExtras(); 
				mEmailAddress = b.getString("emailaddress");
				mSMSNumbers = b.getString("sms_number"); 
	            mSMSContent = b.getString("sms_content"); 
	            mIsTencentOn = b.getBoolean("IS_TENCENT_ON", false);
            	mIsQzoneOn = b.getBoolean("IS_QZONE_ON", false);
			}
		} else if (requestCode == REQUEST_DONE_TAG) {
			if (resultCode == Activity.RESULT_OK) {
				Bundle b = data.getExtras(); 
				if(b!=null) {
				  mTagContent = b.getString(SHARE_TAG_CONTENT);
				  mTagTxt.setText(mTagContent);
				  if (mTagContent == null || mTagContent.equals(""))			
					  mTagHintTxt.setVisibility(View.VISIBLE);
				  else
					  mTagHintTxt.setVisibility(View.GONE);
				}
			}
		} else if (requestCode == SETTING) {
			if (resultCode == Activity.RESULT_OK) {
				Intent intent = new Intent(this,Launcher.class);
				startActivity(intent);
				BaseActivity.closeAll();
				mSNSAlbumContext.logout();
				MessageService.onLoginStateChanged(false);
				UserInfo info = mSNSAlbumContext.getUserInfo();
				info.reset();
				Config.Instance().setUserInfo(info);
			}
		}
		if(mShare!=null)
			mShare.handleResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * bChange chooses going home after sharing. The first call uploads; after that only info is
	 * updated, and mbSwitched blocks repeats until onResume.
	 */
	public void onShare(boolean bChange) {
		mbSwitchMine = bChange;
		if (!mbSwitched) {
			if (mbShared && mbSwitchMine) {
				onUpdateWhipInfo();
				onHome(MINE, true);
				mbSwitched = true;
			}else if(mbShared && !mbSwitchMine) {
			    onUpdateWhipInfo();	
			}else {			
					// Example: raw 12 with scale 100 gives level 12, below 15, so the warning
					// shows when not charging; a zero raw or scale leaves the level at 0.
					int raw = batteryMonitor.getLevel();
					int scale = batteryMonitor.getScale();
					int level = 0;
					if (raw != 0 && scale != 0) {
						level = raw * 100 / scale;
					}
					if (level < 15 && batteryMonitor.getNotCharge()) {
						TipUtils.showErrorInfo(QuickShares.this,getResources()
								.getString(R.string.share_no_power));
					}
					mShare.StoreResolution(1);
					// With the Wi-Fi setting on and no Wi-Fi, nothing is uploaded; the dialog can
					// open settings once.
					if (Config.Instance().getWifiState()== 1 && !NetworkUtils.isWifiConnected(QuickShares.this)) {
						Builder builder = new AlertDialog.Builder(
								QuickShares.this);
						builder.setMessage(R.string.msg_share_wifi_setting);
						builder.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										if (dialog != null)
											dialog.dismiss();
										if (!mbSwitched) {
											Intent SetIntent = new Intent(
													QuickShares.this, SettingActivity.class);
											startActivityForResult(SetIntent,
													SETTING);
											mbSwitched = true;
										}
									}
								});
						builder.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										if (dialog != null)
											dialog.dismiss();
									}
								});
						AlertDialog dialog = builder.create();
						dialog.show();
					} else {
						// Resolution 2 in Share uploads with 0, any other value with 1.
						if(mShare.getResolution() == 2)	{
							uploadShareFile(0);
						}else 	{
							uploadShareFile(1);
						}
						// Bucket ids are saved on a separate thread to keep the UI thread free.
						new Thread() {
							public void run() {
								SNSAlbumApplication app = (SNSAlbumApplication) getApplication();
								app.saveSharedBuketsId();
							}
						}.start();
						mbShared = true;
						mbRecordUpdated = false;
						if (bChange)
							mbSwitched = true;
						else
							mbSwitched = false;
					}
				
			}
		}
	}

	/**
	 * Writes the edited title, description and tag back to the album before closing, so they show
	 * again next time.
	 */
	public void onBack() {
		String title = mAlbumTitle.getText().toString();
		mAlbum.setTitle(title);
		String description = mDescription.getText().toString();
		mAlbum.setDescription(description);
		String tag = mTagTxt.getText().toString();
		mAlbum.setShareTag(tag);
		finish();
		overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
	}

	/**
	 * Restores the Sina flag saved in onSaveInstanceState.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mIsSinaOn = savedInstanceState.getBoolean(IS_SINA_ON);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(IS_SINA_ON, mIsSinaOn);
	}

	/**
	 * For a bound account: Sina sets the switch and name from the checked flag when mIsSinaOn,
	 * else shows it off; the "kongjian" tag sets mIsTencentOn and "tencent" sets mIsQzoneOn.
	 */
	private void initStates(String tag) {
    
		if (mShare != null) {
			if (mShare.isSnsBind(tag)) {

				if (tag.equals("sinaweibo")){
				  if (mIsSinaOn)
				  {
					setSinaSwitch(mShare.isChecked(tag));
					mIsSinaSetup = true;
					String str = mShare.getSnsUser(tag);
					if(str != null && str.length() > 10)	{
						str = str.substring(0, 10) + "...";	
					}
					if(mShare.isChecked(tag)) {
				        mSinaName.setText(str);
					}else {
						mSinaName.setText(getString(R.string.share_sina));
					}
				   }else {
					setSinaSwitch(false);
					mSinaName.setText(getString(R.string.share_sina));
					
				   }
					mIsSinaSetup = true;
				} else  if (tag.equals("kongjian"))
					mIsTencentOn = mShare.isChecked(tag);
					else  if (tag.equals("tencent"))
					mIsQzoneOn = mShare.isChecked(tag);
				
			} 
		}
	}

	/**
	 * Saves the local album record and thumbnail off the UI thread, then on the UI thread clears
	 * the creation state and broadcasts the upload start with the mock id.
	 */
	private void upload(final int resolution) {
		AsyncTask<Void, Void, Integer> asyncTask = new AsyncTask<Void, Void, Integer>() {
			@Override
			protected void onPreExecute() {}

			@Override
			protected Integer doInBackground(Void... params) {
				int mockAlbumId = saveLocalAlbumInfo(resolution);
				// Only the first mock id is kept, so upload broadcasts are matched to the first
				// upload from this screen.
				if (finalAlbumId == 0)
					finalAlbumId = mockAlbumId;
				createAlbumThumbCover();			
				return mockAlbumId;
			}

			@Override
			protected void onPostExecute(Integer result) {
				clearSelectedPhotos();
				clearAlbumCreateState();
				if (mbSwitchMine) {
					onHome(MINE, true);
				}
				// The broadcast carries the mock id, which later upload broadcasts echo back to
				// mReceiver.
				synchronized (this) {
					Intent intent = new Intent("com.arcsoft.snsalbum.upload.start");
					intent.putExtra("mock_album_id", result);
					sendBroadcast(intent);
				}
			}
		};
		// From API 11 a new cached pool lets this task run without waiting behind other
		// AsyncTasks.
		if (Build.VERSION.SDK_INT >= 11)
			asyncTask.executeOnExecutor(Executors.newCachedThreadPool());
		else
			asyncTask.execute();
	}
	
	/**
	 * Builds and inserts a LocalAlbumInfo for the upload and returns its mock id, or 0 when there
	 * is no album context.
	 */
	private int saveLocalAlbumInfo(int albumResolution) {
		int result = 0;
		SNSAlbumContext context = getAlbumContext();
		if (context != null) {
			// The cast keeps the low 32 bits of the clock time, so the id can be negative; the
			// same value is used as the upload date.
			int mockAlbumId = (int) System.currentTimeMillis();
			LocalAlbumInfo localAlbumInfo = new LocalAlbumInfo();
			localAlbumInfo.setId(mockAlbumId);
		
			String albumTitle = mAlbumTitle.getText().toString();
			localAlbumInfo.setTitle(albumTitle);

			// Renames the album only when the typed title differs from its stored one.
			if (!mAlbum.getTitle().equals(albumTitle))
				mAlbum.changeAlbumTitle(albumTitle);

			localAlbumInfo.setDescription(mDescription.getText().toString());
			localAlbumInfo.setCreateDate(mAlbum.getCreateDate());
			localAlbumInfo.setUploadDate(mockAlbumId);
			localAlbumInfo.setPageCount(mAlbum.getPageNum());
			localAlbumInfo.setShareUrl(mAlbum.getShareUrl());
			localAlbumInfo.setLocalThumbPath(mAlbum.getThumbnailFileName());
			if (!mShare.getPrivate())
				localAlbumInfo.setShareToWhipStream(true);
			else
				localAlbumInfo.setShareToWhipStream(false);
			localAlbumInfo.setToFriend(false);
			// Sina, Qzone, Tencent, email and SMS are set only when the user chose to go home;
			// Facebook and Twitter are always off here.
			if (mSinaSwitch.isSelected() && mbSwitchMine)
				localAlbumInfo.setShareToSina(true);
			else
				localAlbumInfo.setShareToSina(false);
			if (mIsQzoneOn && mbSwitchMine){
				localAlbumInfo.setShareToQzone(true);
			}	
			else{
				localAlbumInfo.setShareToQzone(false);
			}
			if (mIsTencentOn && mbSwitchMine){
				localAlbumInfo.setShareToTencent(true);
			}	
			else{ 
				localAlbumInfo.setShareToTencent(false);
			}
			localAlbumInfo.setShareToFacebook(false);
			localAlbumInfo.setShareToTwitter(false);
			if (mEmailAddress != null && !mEmailAddress.equals("") && mbSwitchMine) {
				localAlbumInfo.setSendByEmail(true);
				localAlbumInfo.setEmailAddress(mEmailAddress);
			} else {
				localAlbumInfo.setSendByEmail(false);
				localAlbumInfo.setEmailAddress(null);
			}
			if (mSMSNumbers != null && !mSMSNumbers.equals("") && mbSwitchMine) {
				localAlbumInfo.setSmsNumbers(mSMSNumbers);
				localAlbumInfo.setSmsContent(mSMSContent);
			} else {
				localAlbumInfo.setSmsNumbers(null);
				localAlbumInfo.setSmsContent(null);
			}
			localAlbumInfo.setUserId(context.getUserId());
			localAlbumInfo.setHost(mAlbum.getHost());
			localAlbumInfo.setName(mAlbum.getName());
			// An empty author is filled from the user's names, last then first, or the first name
			// alone when there is no last name.
			if (mAlbum.getAuthor() == null
					|| mAlbum.getAuthor().equals("")) {
				if (context.getUserInfo().mLastName != null) {
					mAlbum.setAuthor(context.getUserInfo().mLastName + " "
							+ context.getUserInfo().mFirstName);
				} else {
					mAlbum.setAuthor(context.getUserInfo().mFirstName);
				}
			}
			localAlbumInfo.setAuthor(mAlbum.getAuthor());
			localAlbumInfo.setInnerPageCount(mAlbum.getInnerPageNum());
			localAlbumInfo.setProductId(mAlbum.getProductID());
			localAlbumInfo.setToken(mAlbum.getToken());
			localAlbumInfo.setPrjuid(mAlbum.getPrjUID());
			localAlbumInfo.setTguid(mAlbum.getTGUID());
			localAlbumInfo.setContactInfo(mAlbum.getContactInfo());
			localAlbumInfo.setTempPath(mAlbum.getTempPath());
			localAlbumInfo.setLocalFilePath(mAlbum.getShareFileName());
			localAlbumInfo.setMID(mAlbum.getMID());
			localAlbumInfo.setButterfly(mAlbum.getButterfly());
			localAlbumInfo.setResolution(albumResolution);
			// Example: tags "#cat #dog" become "cat dog" and then "cat,dog".
			String str = mTagTxt.getText().toString();
			if (str != null) {
				str = str.replace("#", "");
				str = str.replace(" ", ",");
			}
			localAlbumInfo.setTag(str);
			AlbumDataHelper.insertLocalAlbum(getContentResolver(),
					localAlbumInfo);
			result = mockAlbumId;
		}
		
		return result;
	}

	/**
	 * Writes the thumbnail only when its file is missing, creating parent folders first.
	 */
	private void createAlbumThumbCover() {
		if (mAlbum != null) {
			String thumbPath = mAlbum.getThumbnailFileName();
			File file = new File(thumbPath);
			if (!file.exists()) {
				File fileParent = file.getParentFile();
				if (!fileParent.exists())
					fileParent.mkdirs();
				mAlbum.saveThumbnail(thumbPath);
			}
		}
	}

	/**
	 * Uploads only when the album says its share file needs it; the saved project file is then
	 * deleted and the title, description and tag are cleared.
	 */
	private void uploadShareFile(int resolution) {
		if(mAlbum != null)	{
			if (mAlbum.isNeedUploadShareFile()) {
				mAlbum.setMID(mMusicID);
				mAlbum.getSoundPagesAndFileNames();
				upload(resolution);
				deleteSavedPrjFile();
				mAlbum.setTitle("");
				mAlbum.setDescription("");
				mAlbum.setShareTag("");
			} else {
				// With nothing to upload, only a network error is shown, and only when offline.
				if (!NetworkUtils.isNetworkConnect(this)) {
					TipUtils.showErrorInfo(QuickShares.this,getResources().getString(R.string.err_network_connect));
				}
			}
		}
	}

	/**
	 * Removes the temporary saved project file of this album if present.
	 */
	private void deleteSavedPrjFile() {
		String savedPath = mAlbum.getTempSavedPath();
		File file = new File(savedPath);
		if (file.exists())
			file.delete();
	}

	/**
	 * Maps each bind SNSLogin request id to its account tag, read by onMessage and by the loading
	 * dialog's cancel.
	 */
	private  Map<Integer,String> mSyncMap= new HashMap<Integer,String>();
	
	/**
	 * Turns a bind OAuth result into a server login: copies the known fields, maps sex "male" to
	 * "M" and any other value to "F", and sets the source from the tag.
	 */
	public void SyncAccout(String mTag,Bundle values)  {
		SNSLoginParam param = new SNSLoginParam();
		if (values.getString("token")!= null)
			param.setToken(values.getString("token"));
		if (values.getString("uid")!= null)
			param.setUserid(values.getString("uid"));
		if (values.getString("name")!= null)
			param.setFirstname(values.getString("name"));
		if (values.getString("email")!= null)
			param.setEmail(values.getString("email"));
		if (values.getString("title") != null)
			param.setTitle(values.getString("title"));
		if (values.getString("myimage") != null) {
			param.setMyimage(values.getString("myimage"));
		}
		if (values.getString("sex") != null) {
			if (values.getString("sex").equals("male")) {
				param.setSex("M");
			} else {
				param.setSex("F");
			}
		}
		
		if (values.getString("secret") != null)
			param.setTokenSecret(values.getString("secret"));
				
		// sinaweibo is 6, kongjian 5, facebook 2, twitter 3; any other tag sends no source.
		if(mTag.equals("sinaweibo"))
		param.setSource("6");
		else 
		if(mTag.equals("kongjian"))
		param.setSource("5");
		else 
		if(mTag.equals("facebook"))
		param.setSource("2");
		else
		if(mTag.equals("twitter"))
		param.setSource("3");
		SNSAlbumContext context = this.getAlbumContext();
		// The request id is stored so the reply in onMessage can be tied to this tag.
		int id = context.SNSLogin(param, CommonUtils.getVersionName(this), Config.Instance().getGMID());
		mSyncMap.put(id, mTag);		
	}
	/**
	 * Engine replies on the UI thread; the what-8 branch reads msg.obj as SNSLoginRes, arg1 1 as
	 * success and 0 as cancel.
	 */
	@Override
	public void onMessage(Message msg) {
		switch(msg.what) {
           case 8:
        	   
        	   // Binding path: looks up the tag by request id, stores the returned id for it and
        	   // notifies mOauthHandler, or reports cancel or error to mBindListener.
        	   if(!mbUnSignIn) {
				   int requestId = msg.getData().getInt("id", 1);
					String tag = mSyncMap.get(requestId);
					if (tag != null) {
						if (msg.arg1 == 1) {
							String whipid = ((SNSLoginRes) msg.obj)
									.getArcsoftuserid(); // arcsoft id
							mShare.storeArcsoftid(tag, whipid);
							int what = -1;
							if (tag.equals("facebook"))
								what = COMPLATE_FACEBOOK_OAUTH;
							else if (tag.equals("twitter"))
								what = COMPLATE_TWITTER_OAUTH;
							else if (tag.equals("sinaweibo"))
								what = COMPLATE_SINA_OAUTH;
							else if (tag.equals("kongjian"))
								what = COMPLATE_TENCENT_OAUTH;
							
							Message message =  new Message();
							message.what = what;
							message.obj = mShare.getSnsUser(tag);
							mOauthHandler.sendMessage(message);								
						} else if (msg.arg1 == 0)	{
							mBindListener.onOauthCancel(tag,null); 
						}else {
							mBindListener.onOauthError(tag,null);
						}
						}
					
        	   } else {
        	       // Sign-in path: only the reply matching mRequestID is taken; on success the
        	       // user info gets the returned id and a name from the account source, and login
        	       // state is broadcast.
        	       int requestId = msg.getData().getInt("id", 1);
        	       if (mRequestID == requestId) {
						mRequestID = -1;
						if (msg.arg1 == 1) {
							SNSAlbumApplication app = (SNSAlbumApplication) this
									.getApplication();
							SNSAlbumContext context = app.getAlbumContext();
							final String arcsoftid = ((SNSLoginRes) msg.obj)
									.getArcsoftuserid();
							UserInfo info = context.getUserInfo();
							info.mUserID = Integer.parseInt(arcsoftid);
							if (info.mSource == 2)
									info.mFirstName = mShare.getSnsUser("facebook");
								else if (info.mSource == 3)
									info.mFirstName = mShare.getSnsUser("twitter");
								else if (info.mSource == 5)
									info.mFirstName = mShare.getSnsUser("kongjian");
								else if (info.mSource == 6)
									info.mFirstName = mShare.getSnsUser("sinaweibo");
							Config.Instance().setUserInfo(info);
							app.setSnsLogin(true);
							MessageService.onLoginStateChanged(true);
							int mTagged = ((SNSLoginRes) msg.obj)
									.getIntTagged();

							Map<String, String> map = new HashMap<String, String>();
							// arg2 1, or arg2 0 with getIntTagged 0, counts as a new login: the
							// event is logged as a login and the main page is marked as first
							// entered.
							if (msg.arg2 == 1
									|| (msg.arg2 == 0 && mTagged == 0))
								map.put("At", "login");
							else
								map.put("At", "launch");
							if (info.mSource == 2)
								map.put("Account", "Facebook");
							else if (info.mSource == 3)
								map.put("Account", "Twitter");
							else if (info.mSource == 5)
								map.put("Account", "QQ");
							else if (info.mSource == 6)
								map.put("Account", "Sinaweibo");

							if (msg.arg2 == 1
									|| (msg.arg2 == 0 && mTagged == 0)) {
								FlurryAgent.logEvent("Login successfully",
										map);
							} else {
								FlurryAgent.logEvent("Launches the app successfully",
										map);
							}
							// The returned id is stored under the account tag matching the source.
							if (info.mSource == 2) {
								mShare.storeArcsoftid("facebook", arcsoftid);
							}else if (info.mSource == 3) {
								mShare.storeArcsoftid("twitter", arcsoftid);
							}
							else if (info.mSource == 5) {
								mShare.storeArcsoftid("kongjian", arcsoftid);
							}
							else if (info.mSource == 6) {
								mShare.storeArcsoftid("sinaweibo", arcsoftid);
							}
							hideWaitDialog();
							if (msg.arg2 == 1
									|| (msg.arg2 == 0 && mTagged == 0))
								Config.Instance().setFirstEnterMainPage(true);

							// A first Sina login also calls updateSinaWeibo on a background
							// thread, once per app install state.
							if (info.mSource == 6) {
								if (app.isSinaFirstLogin()) {
									app.setSinaFirstLogin(false);
									new Thread() {
										public void run() {
											if (mShare != null) {
												mShare.updateSinaWeibo(QuickShares.this);
											}
										}
									}.start();
								}
								mIsSinaSetup = true;
							}
						} else {
							hideWaitDialog();
							TipUtils.showError(this, msg.arg1);							
						}
						
						mbUnSignIn = false;
                    }
				   }
				   break;
			case 400: {
				int requestid = msg.getData().getInt("id");
				if (requestid == mUpdatedid) {
					if (msg.arg1 == 1) {
					}
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * QQ sign-in: clears web cookies so the OAuth page starts fresh, binds, and on success logs in
	 * with source 5, keeping the request id in mRequestID.
	 */
	protected void onTencentSign() {
		FlurryAgent.logEvent("Login with QQ");
		mIsQQRegister = true;
		if (!NetworkUtils.isNetworkConnect(this)) {
			Message message = new Message();
			message.what = SNS_CONNECT_ERR;
			mHandler.sendMessage(message);
		} else {
			CookieSyncManager.createInstance(this);
			CookieManager.getInstance().removeAllCookie();
			mShare.snsBind(this, "kongjian", new ShareOauthListener(){

				@Override
				public void onOauthError(String mTag, String mError) {
					Message message = new Message();
					message.what = CONNECT_TIME_OUT;
					mHandler.sendMessage(message);
					
				}

				@Override
				public void onOauthComplete(String tag, final Bundle values) {
					SNSAlbumApplication app = (SNSAlbumApplication) getApplication();
					// On the first QQ login only, a share is posted on a background thread; its
					// success and failure are ignored.
					if(app.isQQFirstLogin()) {
						app.setQQFirstLogin(false);
						new Thread() {
							@Override
							public void run() {
								String access_token = values.getString("token");
								String appid = "YOUR_QQ_APP_ID";
								String openid = values.getString("secret");
								Bundle parameters = new Bundle();
								parameters.putString("title",getString(R.string.content));//分享的标题
		  			            parameters.putString("url", "http://www.share.example");//分享的链接
		  			            parameters.putString("site", getString(R.string.site));//分享的网站名称
		  			            parameters.putString("frowurl", "http://www.share.example");//分享的网站链接
		  			            parameters.putString("comment", getString(R.string.comment));//分享的描述
		  			            parameters.putString("images", "");//一组图片的url
		  			            parameters.putString("summary", "");//分享内容的摘要
		  			            parameters.putString("type", "4");
		  			            parameters.putString("playurl", "");
		  			            parameters.putString("nswb", "1");
		  			           try {
		  			  			TencentOpenAPI.addShare(access_token, appid, openid,
		  			  					parameters, new Callback() {

		  			  						@Override
		  			  						public void onFail(int ret, String message) {
		  			  						}

		  			  						@Override
		  			  						public void onSuccess(Object obj) {
		  			  						}
		  			  					});
		  			  		} catch (Exception e) {
		  			  			e.printStackTrace();
		  			  		}
							}
						}.start();						
					}

					// Same field copy as SyncAccout, with the source fixed to 5.
					SNSLoginParam param = new SNSLoginParam();
					if (values.getString("token")!= null)
						param.setToken(values.getString("token"));
					if (values.getString("uid")!= null)
						param.setUserid(values.getString("uid"));
					if (values.getString("name")!= null)
						param.setFirstname(values.getString("name"));
					if (values.getString("email")!= null)
						param.setEmail(values.getString("email"));
					if (values.getString("title") != null)
						param.setTitle(values.getString("title"));
					if (values.getString("myimage") != null) 
						param.setMyimage(values.getString("myimage"));
					if (values.getString("sex") != null) {
						if (values.getString("sex").equals("male")) {
							param.setSex("M");
						} else {
							param.setSex("F");
						}
					}
					param.setSource("5");
					if (values.getString("secret") != null)
						param.setTokenSecret(values.getString("secret"));
					UserInfo info = mSNSAlbumContext.getUserInfo();
					// The user info is reset to id 0 with the source set before the login, so
					// onMessage can pick the account name from mSource.
					info.mUserID = 0;
					info.mSource = 5;
					mRequestID = mSNSAlbumContext.SNSLogin(param, CommonUtils.getVersionName(QuickShares.this), Config.Instance().getGMID());
					
				}

				@Override
				public void onOauthCancel(String mTag,Bundle mValues) {
					// A cancelled QQ bind unregisters its receivers.
					if(mShare != null)
						mShare.unregisterKongJianReceivers();
				}
				
			});
		}

	}

	/**
	 * Sina sign-in, source 6; the token secret is not copied here.
	 */
	protected void onSinaSign() {
		FlurryAgent.logEvent("Login with Sinaweibo");
		if (!NetworkUtils.isNetworkConnect(this)) {
			Message message = new Message();
			message.what = SNS_CONNECT_ERR;
			mHandler.sendMessage(message);
		} else {
			CookieSyncManager.createInstance(this);
			CookieManager.getInstance().removeAllCookie();
			mShare.snsBind(this, "sinaweibo", new ShareOauthListener(){

				@Override
				public void onOauthError(String mTag, String mError) {
					Message message = new Message();
					message.what = CONNECT_TIME_OUT;
					mHandler.sendMessage(message);
					
				}

				@Override
				public void onOauthComplete(String tag, final Bundle values) {
					SNSLoginParam param = new SNSLoginParam();
					if (values.getString("token")!= null)
						param.setToken(values.getString("token"));
					if (values.getString("uid")!= null)
						param.setUserid(values.getString("uid"));
					if (values.getString("name")!= null)
						param.setFirstname(values.getString("name"));
					if (values.getString("email")!= null)
						param.setEmail(values.getString("email"));
					if (values.getString("title") != null)
						param.setTitle(values.getString("title"));
					if (values.getString("myimage") != null) 
						param.setMyimage(values.getString("myimage"));
					if (values.getString("sex") != null) {
						if (values.getString("sex").equals("male")) {
							param.setSex("M");
						} else {
							param.setSex("F");
						}
					}
					param.setSource("6");
					UserInfo info = mSNSAlbumContext.getUserInfo();
					info.mUserID = 0;
					info.mSource = 6;
					mRequestID = mSNSAlbumContext.SNSLogin(param, CommonUtils.getVersionName(QuickShares.this), Config.Instance().getGMID());
				}

				@Override
				public void onOauthCancel(String mTag,Bundle mValues) {
					
				}
				
			});
		}	
	}

	/**
	 * Facebook sign-in, source 2, same flow as the QQ and Sina ones.
	 */
	protected void onFacebookSign() {
        if (!NetworkUtils.isNetworkConnect(this)) {
			Message message = new Message();
			message.what = SNS_CONNECT_ERR;
			mHandler.sendMessage(message);
		} else {
			CookieSyncManager.createInstance(this);
			CookieManager.getInstance().removeAllCookie();
			mShare.snsBind(this, "facebook", new ShareOauthListener(){

				@Override
				public void onOauthError(String mTag, String mError) {
					Message message = new Message();
					message.what = CONNECT_TIME_OUT;
					mHandler.sendMessage(message);
					
				}

				@Override
				public void onOauthComplete(String tag, final Bundle values) {

					SNSLoginParam param = new SNSLoginParam();
					if (values.getString("token")!= null)
						param.setToken(values.getString("token"));
					if (values.getString("uid")!= null)
						param.setUserid(values.getString("uid"));
					if (values.getString("name")!= null)
						param.setFirstname(values.getString("name"));
					if (values.getString("email")!= null)
						param.setEmail(values.getString("email"));
					if (values.getString("title") != null)
						param.setTitle(values.getString("title"));
					if (values.getString("myimage") != null) 
						param.setMyimage(values.getString("myimage"));
					if (values.getString("sex") != null) {
						if (values.getString("sex").equals("male")) {
							param.setSex("M");
						} else {
							param.setSex("F");
						}
					}
					param.setSource("2");
					UserInfo info = mSNSAlbumContext.getUserInfo();
					info.mUserID = 0;
					info.mSource = 2;
					mRequestID = mSNSAlbumContext.SNSLogin(param, CommonUtils.getVersionName(QuickShares.this), Config.Instance().getGMID());
				}

				@Override
				public void onOauthCancel(String mTag,Bundle mValues) {
					
				}
			
			});
		}

	}

	/**
	 * Twitter sign-in, source 3; the token secret is always copied, even when null.
	 */
	protected void onTwitterSign() {
        if (!NetworkUtils.isNetworkConnect(this)) {
			Message message = new Message();
			message.what = SNS_CONNECT_ERR;
			mHandler.sendMessage(message);
		} else {
			CookieSyncManager.createInstance(this);
			CookieManager.getInstance().removeAllCookie();
			mShare.snsBind(this, "twitter", new ShareOauthListener(){

				@Override
				public void onOauthError(String mTag, String mError) {
					Message message = new Message();
					message.what = CONNECT_TIME_OUT;
					mHandler.sendMessage(message);
					
				}

				@Override
				public void onOauthComplete(String tag, final Bundle values) {
					
					SNSLoginParam param = new SNSLoginParam();
					if (values.getString("token")!= null)
						param.setToken(values.getString("token"));
					if (values.getString("uid")!= null)
						param.setUserid(values.getString("uid"));
					if (values.getString("name")!= null)
						param.setFirstname(values.getString("name"));
					if (values.getString("email")!= null)
						param.setEmail(values.getString("email"));
					if (values.getString("title") != null)
						param.setTitle(values.getString("title"));
					if (values.getString("myimage") != null) 
						param.setMyimage(values.getString("myimage"));
					if (values.getString("sex") != null) {
						if (values.getString("sex").equals("male")) {
							param.setSex("M");
						} else {
							param.setSex("F");
						}
					}
					param.setSource("3");
					param.setTokenSecret(values.getString("secret"));
					UserInfo info = mSNSAlbumContext.getUserInfo();
					info.mUserID = 0;
					info.mSource = 3;
					mRequestID = mSNSAlbumContext.SNSLogin(param, CommonUtils.getVersionName(QuickShares.this), Config.Instance().getGMID());
				}

				@Override
				public void onOauthCancel(String mTag,Bundle mValues) {
					
				}
			
			});
		}

	}

	/**
	 * After a server share id exists, sends the current title, description, privacy, share
	 * targets, email and tags to the server; before that, rewrites the local record on a
	 * background thread.
	 */
	public void onUpdateWhipInfo() {
		if (sharedId != 0) {
			String title = mAlbumTitle.getText().toString();
			String content = mDescription.getText().toString();
			int bTowhip = 0;
			if (!mShare.getPrivate())
				bTowhip = 1;
			String qqId = null;
			String txweiboId = null;
			String sinaId = null;
			// A target's account id is sent only when that target is on; null leaves it out.
			if (mSinaSwitch.isSelected())
				sinaId = mShare.getWhipid("sinaweibo");
			if (mIsQzoneOn)
				qqId = mShare.getWhipid("kongjian");
			if (mIsTencentOn)
				txweiboId = mShare.getWhipid("kongjian");
			String tags = mTagTxt.getText().toString();
			if (tags != null) {
				tags = tags.replace("#", "");
				tags = tags.replace(" ", ",");
			}
			mUpdatedid = mSNSAlbumContext.requestShareAll(sharedId,
					finalAlbumId, mSNSAlbumContext.getUserId(), title, content,
					null, 0, bTowhip, null, null, qqId, txweiboId, sinaId,
					mEmailAddress, CommonUtils.getVersionName(this), Config.Instance().getGMID(), tags);
			// The voice clip is re-sent only when it changed since the last upload.
			if (mbRecordUpdated) {
				mSNSAlbumContext.requestUpdateAlbumRecord(sharedId, mIntro);
				mbRecordUpdated = false;
			}
		} else {
			new Thread() {
				public void run() {
					// Gives the worker thread a Looper, which Android needs before a Handler is
					// created on that thread.
					Looper.prepare();
					updateLocalAlbumInfo();
				}
			}.start();
		}
	}

	/**
	 * Inserts a new local record with the current fields; unlike saveLocalAlbumInfo it sets no id
	 * or resolution and ignores mbSwitchMine.
	 */
	private void updateLocalAlbumInfo() {
		LocalAlbumInfo localAlbumInfo = new LocalAlbumInfo();
	
		localAlbumInfo.setTitle(mAlbumTitle.getText().toString());
		localAlbumInfo.setDescription(mDescription.getText().toString());
		localAlbumInfo.setCreateDate(mAlbum.getCreateDate());
		localAlbumInfo.setPageCount(mAlbum.getPageNum());
		localAlbumInfo.setShareUrl(mAlbum.getShareUrl());
		localAlbumInfo.setLocalThumbPath(mAlbum.getThumbnailFileName());
		if (!mShare.getPrivate())
			localAlbumInfo.setShareToWhipStream(true);
		else
			localAlbumInfo.setShareToWhipStream(false);
		localAlbumInfo.setToFriend(false);
		if (mSinaSwitch.isSelected())
			localAlbumInfo.setShareToSina(true);
		else
			localAlbumInfo.setShareToSina(false);
		if (mIsQzoneOn)
			localAlbumInfo.setShareToQzone(true);
		else
			localAlbumInfo.setShareToQzone(false);
		if (mIsTencentOn)
			localAlbumInfo.setShareToTencent(true);
		else
			localAlbumInfo.setShareToTencent(false);
		localAlbumInfo.setShareToFacebook(false);
		localAlbumInfo.setShareToTwitter(false);
		if (mEmailAddress != null && !mEmailAddress.equals("")) {
			localAlbumInfo.setSendByEmail(true);
			localAlbumInfo.setEmailAddress(mEmailAddress);
		} else {
			localAlbumInfo.setSendByEmail(false);
			localAlbumInfo.setEmailAddress(null);
		}
		
		// The tag text is stored raw here, without the "#" and space changes made on upload.
		localAlbumInfo.setTag(mTagTxt.getText().toString());
		// The recording path is added only when the clip file exists.
		if (mIntro != null && mIntro.length() > 0 && new File(mIntro).exists()) {
			localAlbumInfo.setRecording(mIntro);
		}
		AlbumDataHelper.insertLocalAlbum(getContentResolver(), localAlbumInfo);
	}

	
	/**
	 * Appends the label at 16dip and, on a new line, the tip at 11dip in the tip colour.
	 */
	private void initSignInText() {
	    SpannableString spanSignin = new SpannableString(getString(R.string.sign_in));
	    spanSignin.setSpan(new AbsoluteSizeSpan(16, true), 0, spanSignin.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE); 
	    mLoginView.append(spanSignin);

	    SpannableString spanSigninTip = new SpannableString(getString(R.string.sign_in_tip));
	    spanSigninTip.setSpan(new AbsoluteSizeSpan(11, true), 0, spanSigninTip.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE); 
	    spanSigninTip.setSpan(new ForegroundColorSpan(getResources().getColor(R.drawable.sign_tips_color)), 0, spanSigninTip.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE); 
	    mLoginView.append("\n");
	    mLoginView.append(spanSigninTip);
	}
	
	private void initRegisterText() {
	    SpannableString spanSignup = new SpannableString(getString(R.string.sign_up));
	    spanSignup.setSpan(new AbsoluteSizeSpan(16, true), 0, spanSignup.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE); 
	    mSignupView.append(spanSignup);
	    
	    SpannableString spanSignupTip = new SpannableString(getString(R.string.sign_up_tip));
	    spanSignupTip.setSpan(new AbsoluteSizeSpan(11, true), 0, spanSignupTip.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE); 
	    spanSignupTip.setSpan(new ForegroundColorSpan(getResources().getColor(R.drawable.sign_tips_color)), 0, spanSignupTip.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE); 
	    mSignupView.append("\n");
	    mSignupView.append(spanSignupTip);
	}
    
	/**
	 * Shows only the Sina/Tencent row and slides the panel up from its own height over 500 ms.
	 */
	private void showSigninArea() {
			mSinaTencent.setVisibility(View.VISIBLE);
			mFacebookTwitter.setVisibility(View.GONE);
			mSigninView.setVisibility(View.VISIBLE);
			mSigninView.clearAnimation();
			
			TranslateAnimation animation = new TranslateAnimation(	
					Animation.ABSOLUTE, 0.0f, 
					Animation.ABSOLUTE, 0.0f, 
					Animation.ABSOLUTE, mSigninView.getHeight(),
					Animation.ABSOLUTE, 0.0f
			);
			animation.setDuration(500);
			mSigninView.startAnimation(animation);
	}
    
		
	/**
	 * Slides the panel down by its height; it stays visible until the animation ends, then becomes
	 * GONE.
	 */
	public void hideSigninArea() {
		mSigninView.clearAnimation();
		TranslateAnimation animation = new TranslateAnimation(
				Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, mSigninView.getHeight()
				);
		animation.setDuration(500);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
			   mSigninView.setVisibility(View.GONE);
			}
			
		});
			
			
		mSigninView.startAnimation(animation);
	}

	/**
	 * Decodes the cover on a named thread: makes the thumbnail if missing, decodes it and scales
	 * it to 100x100 RGB_565, checking mEndDecodeFile before each step.
	 */
	private void getCover()	{
		new Thread("Shares:decodeFile"){
			@Override
			public void run(){
				 if(!mEndDecodeFile){
					 createAlbumThumbCover();
					 if(!mEndDecodeFile){
						  mCoverBitmap = BitmapFactory.decodeFile(mAlbum.getThumbnailFileName()); 	
						  if(!mEndDecodeFile)	{
							  // Until this assignment mCoverBitmap holds the full-size decode, so
							  // readers may get either size.
							  mCoverBitmap = BitmapUtils.getResizeBitmap(mCoverBitmap, 100, 100, Bitmap.Config.RGB_565);
						  }
					 }
				 }
			}
		}.start();
	}
	
}
