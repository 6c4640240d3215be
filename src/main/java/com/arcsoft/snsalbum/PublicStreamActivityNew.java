/*
 * Runs the home screen shown when no one is signed in: four tabs (TabStream, TabExplore,
 * TabMessage, TabMe) in a TabHost, a title bar with a tag-interest list, and a sign-in panel that
 * slides up from the bottom with account, Sina Weibo, QQ, Facebook and Twitter login. onCreate
 * builds the tabs, listeners and broadcast receivers. onResume either hands off to MainActivity
 * when a session already exists, or restores the tab and checks for an update. Every
 * SNSAlbumContext reply arrives in onMessage and is acted on only when its "id" matches the
 * request ID saved when the request was sent. Update downloads report through mHandler, which also
 * shows the network error toasts raised by the sign-in paths.
 */
package com.arcsoft.snsalbum;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.creator.SmartCreateActivity;
import com.arcsoft.snsalbum.data.TemplateInfo;
import com.arcsoft.snsalbum.download.DownloadUpdatePackage;
import com.arcsoft.snsalbum.download.DownloadUpdatePackage.OnLoadedListener;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.engine.SNSAlbumContext.OnMessageListener;
import com.arcsoft.snsalbum.engine.data.GetTagsInfo;
import com.arcsoft.snsalbum.engine.data.TemplateListResInfo;
import com.arcsoft.snsalbum.engine.data.UserInfo;
import com.arcsoft.snsalbum.engine.param.SNSLoginParam;
import com.arcsoft.snsalbum.engine.res.GetLatestVersionInfoRes;
import com.arcsoft.snsalbum.engine.res.GetTemplateListRes;
import com.arcsoft.snsalbum.engine.res.SNSLoginRes;
import com.arcsoft.snsalbum.localengine.InitFilesService;
import com.arcsoft.snsalbum.messageservice.MessageService;
import com.arcsoft.snsalbum.share.Share;
import com.arcsoft.snsalbum.share.ShareOauthListener;
import com.arcsoft.snsalbum.utils.CommonUtils;
import com.arcsoft.snsalbum.utils.NetworkUtils;
import com.arcsoft.snsalbum.utils.SDCardUtils;
import com.arcsoft.snsalbum.utils.ShakeUtils;
import com.arcsoft.snsalbum.utils.TipUtils;
import com.arcsoft.snsalbum.widget.RefreshableListView;
import com.arcsoft.snsalbum.widget.ShakeObserver;
import com.arcsoft.snsalbum.widget.ShakeObserver.OnShakeListener;
import com.arcsoft.snsalbum.widget.ShakeTipsLayout;
import com.arcsoft.snsalbum.widget.UpdateDialog;
import com.flurry.android.FlurryAgent;
import com.tencent.tauth.TencentOpenAPI;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublicStreamActivityNew extends TabActivity implements
		OnMessageListener {
	
	public static final String FIRST_START="FIRST_START";
	
	/**
	 * Codes posted to mHandler by the sign-in paths. mHandler also receives the download result
	 * codes 1 to 5, so these values must stay different from those.
	 */
	private static final int CONNECT_TIME_OUT = 12;
	private static final int SNS_CONNECT_ERR = 15;
	
	/**
	 * Engine taken from SNSAlbumApplication in onCreate. It sends every request, and once
	 * registered in onCreate it delivers the replies to onMessage.
	 */
	SNSAlbumContext mSNSAlbumContext;
	private Button mTencentSign;
	private Button mSinaSign;
	private Button mSwitchFollowing;
	private View mStreamTag;
	private Button mSwitchInterests;
	private Button mFacebookButton;
	private Button mTwitterButton;
	

	private static final String TAG = MainActivity.class.getSimpleName();

	// Flag that used in LatestVersionRequest
	private int mLatestVersionRequestId = 0; // Current request ID, if no
												// request the value is 0
	private int mTemplateListRequestId = 0;
	private boolean mPaused = false; // Pause state of this activity
	private String mVersionName = null; // Version of latest update information
	private String mPackageUrl = null;
	private String mPackageFileMD5 = null;
	private float mPackageSize = 0; // ApK size (Mb)
	private String mUpdatePackagename = null; // Save path of update package
	/**
	 * Created with the activity and reused for every download. Its cancel is reached through the
	 * progress dialog's negative button.
	 */
	private DownloadUpdatePackage mDownloadUpdatePackage = new DownloadUpdatePackage();
	private ProgressDialog mDownloadingProgressDialog = null;
	/**
	 * Tab buttons in the order their tabs are added to the TabHost, so index i here is tab index i
	 * and the same index that mPos holds.
	 */
	private List<TabButton> mTabButtons = new ArrayList<TabButton>();
	private List<TemplateListResInfo> mTemplatelist;

	/**
	 * Comma-joined selected tag IDs, rebuilt by saveMyTags and cleared when interests are switched
	 * off.
	 */
	private String mTagList = "";
	/**
	 * Selected tag IDs, each stored as both key and value. The adapter, the following switch and
	 * saveMyTags all read selection from this map.
	 */
	private HashMap<Integer, Integer> mSelectedTags = new HashMap<Integer, Integer>();

	private RefreshableListView mTagsList;
	private ArrayList<GetTagsInfo> mTagsInfo;
	private TagsListAdapter mTagsAdapter;
	private View mTagsViewSwitch;
	private View mTagsView;
	/**
	 * Index of the selected tab, 0 to 3. It starts at 1, so Explore is shown when nothing was
	 * saved, and it is written to the saved-instance bundle as "pos".
	 */
	private int mPos = 1;
	/**
	 * ID of the pending SNS login request, or -1 when none is pending. onMessage compares it with
	 * the reply's "id" for message 8.
	 */
	private int mRequestID = -1;
	private TextView mLoginView;
	/**
	 * Tell the tags reply whether to replace the list (refresh) or append to it (load more). Each
	 * is cleared by its completion method.
	 */
	private boolean mRefreshFlag = false;
	private boolean mLoadMoreFlag = false;
	/**
	 * Paging cursor for the tags list. Refresh sets it to 0, and every non-empty reply sets it to
	 * the last returned tag's ID, which the next load more sends.
	 */
	private int mPreTagID = 0;

	/**
	 * Switch states kept as 1 for on and 0 for off, and exposed through the get*State methods.
	 */
	private int mFriendSelected = 1;
	private int mFollowingSelected = 1;
	private int mInterestSelected = 1;
	private int mGetTagsInfoRequestId = 0;
	private int mSaveTagsInfoRequestId = 0;

	// new message receiver
	public BroadcastReceiver mReceiver = null;
	public BroadcastReceiver mSDCardMountReceiver = null;
	private TabStream mTabStream;
	private TabMe mTabMe;

	ShakeTipsLayout mTipsLay;
	boolean mIsSDCardAvailable = true;

	/**
	 * Set once an album creator has been launched, so a click and a shake cannot both launch it.
	 * onResume and setSwitched clear it.
	 */
	private boolean mbSwitched = false;
	private boolean mIsQQRegister = false;

	/**
	 * Set when an intent carried update details while no one was signed in. The next onResume
	 * shows the update dialog and clears it.
	 */
	private boolean upgrade = false;

	/**
	 * Set by cancel() when the wait dialog is dismissed. It makes onMessage ignore a login success
	 * that arrives afterwards.
	 */
	private boolean mIsCancel = false;

	/**
	 * Tab the user last asked for, recorded even when sign-in is required. It is passed as
	 * "Tab_Index" to SignIn and to MainActivity after an SNS login.
	 */
	private int mTab = 1;

	private ShakeUtils mRing = null;

	/**
	 * Set when the activity was opened from a new-message notification without a session. It stops
	 * onResume from calling requestNewActivity and makes it open the sign-in panel.
	 */
	private boolean mbFromNotify = false;

	private RelativeLayout mFacebookTwitter;

	private RelativeLayout mSinaTencent;

	private View mSignInView;

	private TextView mSignupView;

	private Share mShare;

	private ImageButton mSignInCancel;

	/**
	 * Builds the screen. When the SD card is available it adds the four tabs, the tag list and the
	 * switches, registers the message receiver and reads the launch extras; otherwise it shows
	 * only the unavailable page. In both cases it registers for engine replies, starts
	 * InitFilesService when needed, and wires the sign-in panel, the shake observer and the
	 * first-start tips.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with BaseActivity so that the finishStartActivitys call after an
		// SNS login also closes it.
		BaseActivity.addToStartActivitys(this);
		Common.setLanguage(this);
		setContentView(R.layout.public_stream_new);
		mTabHost = getTabHost();
		mShare=Share.getInstance(this);
		

		SNSAlbumApplication app = (SNSAlbumApplication) getApplication();
		mSNSAlbumContext = app.getAlbumContext();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addDataScheme("file");
		// Finishes this activity, and restarts MainActivity when the app is not in the background,
		// whenever the card state changes away from the one seen at creation. For example, if the
		// card was available, an UNMOUNTED broadcast restarts the app while a second MOUNTED
		// broadcast is ignored.
		mSDCardMountReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if ((mIsSDCardAvailable && intent.getAction().equals(
						Intent.ACTION_MEDIA_UNMOUNTED))
						|| (!mIsSDCardAvailable && intent.getAction().equals(
								Intent.ACTION_MEDIA_MOUNTED))) {
					finish();
					if(!isBackground(PublicStreamActivityNew.this)){
						Intent intentNew = new Intent(PublicStreamActivityNew.this,
								MainActivity.class);
						startActivity(intentNew);
					}
				}
			}
		};
		registerReceiver(mSDCardMountReceiver, intentFilter);

		// Read after the receiver is registered. The receiver compares every broadcast with this
		// value, so the two always stay consistent.
		mIsSDCardAvailable = SDCardUtils.isSDCardAvailable();

		if (mIsSDCardAvailable) {
			
			Typeface face = Common.getAppTypeface(this, "TARZANAR_BOLD");

			// 1st Tab
			TabButton btn = new TabButton();
			// Each label is used both as the tab spec tag and as its indicator. The real tab bar
			// is the TextView set below, which drives the TabHost through onTab.
			btn.label = "TAB_STREAM";
			btn.button = (TextView) findViewById(R.id.tab_bar_stream);
			btn.button.setTypeface(face);
			btn.button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onTab(0);
					mTab = 0;
				}
			});
			mTabButtons.add(btn);
			mTabHost.addTab(mTabHost.newTabSpec(btn.label).setIndicator(
					btn.label).setContent(new Intent(this, TabStream.class)));
			// 2nd Tab
			TabButton btn1 = new TabButton();
			btn1.label = "TAB_EXPLORE";
			btn1.button = (TextView) findViewById(R.id.tab_bar_hot);
			btn1.button.setTypeface(face);
			btn1.button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onTab(1);
					mTab = 1;
				}
			});
			mTabButtons.add(btn1);
			mTabHost.addTab(mTabHost.newTabSpec(btn1.label).setIndicator(
					btn1.label).setContent(new Intent(this, TabExplore.class)));

			// 3rd Tab
			TabButton btn2 = new TabButton();
			btn2.label = "TAB_MESSAGE";
			btn2.button = (TextView) findViewById(R.id.tab_bar_message);
			btn2.button.setTypeface(face);
			btn2.button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The requested tab is recorded before the login check, so that after signing
					// in through the panel the user lands on the Messages tab.
					mTab = 2;
					if (mSNSAlbumContext.isLogin()) {
						onTab(2);
					} else {
						showSignInArea();
					}
				}
			});

			mTabButtons.add(btn2);

			mTabHost.addTab(mTabHost.newTabSpec(btn2.label).setIndicator(
					btn2.label).setContent(new Intent(this, TabMessage.class)));

			// 4th Tab
			TabButton btn3 = new TabButton();
			btn3.label = "TAB_ME";
			btn3.button = (TextView) findViewById(R.id.tab_bar_me);
			btn3.button.setTypeface(face);
			btn3.button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mTab = 3;
					if (mSNSAlbumContext.isLogin()) {
						onTab(3);
					} else {
						showSignInArea();
					}
				}
			});

			mTabButtons.add(btn3);

			mTabHost.addTab(mTabHost.newTabSpec(btn3.label).setIndicator(
					btn3.label).setContent(new Intent(this, TabMe.class)));

			mButtonsBar = findViewById(R.id.tab_bar_buttons);
			mTitleBar = findViewById(R.id.stream_title_bar);
			// Attaching a click listener makes the title bar take the taps aimed at it, so they do
			// not reach the tab content underneath.
			mTitleBar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// do nothing     
				}
			});
			mTitleBar.bringToFront();

			TextView v = (TextView) findViewById(R.id.tab_bar_create);
			v.setTypeface(face);
			// Logs the creation event, clears any bar animation and deselects the current tab
			// button before createAlbum opens the creator. The deselection is reapplied by
			// resetTabState on resume.
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Map<String,String> map = new HashMap<String,String>();  
		            map.put("At","Home Screen");  
		            map.put("How?","Click button");  
					FlurryAgent.logEvent("Create",map);
					clearAnimation();
					changeTabState();
					createAlbum();
				}
			});

			if (savedInstanceState != null) { // if orientation changed, get info
												// from pre-stored bundle
				mPos = savedInstanceState.getInt("pos", 1);
				// Clamps the restored index into 0 to 3 so that mTabButtons.get cannot go out of
				// range. For example, a saved value of 5 becomes 3 and a value of -1 becomes 0.
				if (mPos < 0)
					mPos = 0;
				if (mPos > 3)
					mPos = 3;
			}
			mTabButtons.get(mPos).button.setSelected(true);
			mTagsView = findViewById(R.id.tags_view);
			mTagsList = (RefreshableListView) findViewById(R.id.tags_list);
			mStreamTag = findViewById(R.id.stream_tag);
			mStreamTag.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showSignInArea();
				}
			});

			mTagsAdapter = new TagsListAdapter(this);
			mTagsList.setAdapter(mTagsAdapter);
			mTagsList.setListener(new RefreshableListView.Listener() {

				@Override
				public void onRefresh() {
					onTagsRefresh();
				}

				@Override
				public void onLoadMore() {
					onTagsLoadMore();
				}

				@Override
				public void onScrollEnd() {

				}

			});
			mTagsViewSwitch = findViewById(R.id.tag_view_switch);
			mTagsViewSwitch.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});

			mSwitchFollowing = (Button) findViewById(R.id.stream_switch_following);
			// With no session the following switch is disabled. Otherwise its selected look
			// follows mFollowingSelected, which starts at 1.
			if (!mSNSAlbumContext.isLogin()) {
				mSwitchFollowing.setEnabled(false);
			} else {
				if (mFollowingSelected == 1) {
					mSwitchFollowing.setSelected(true);
				} else {
					mSwitchFollowing.setSelected(false);
				}
			}
			mSwitchFollowing.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Following can be switched off only while at least one tag is selected. With
					// an empty mSelectedTags a tip is shown and the switch stays on. Switching it
					// on never needs a check.
					if (mSwitchFollowing.isSelected()) {
						if (mSelectedTags.isEmpty()) {
							TipUtils.showTipInfo(
									PublicStreamActivityNew.this,
									getString(R.string.tags_category_tips));
						} else {
							mFollowingSelected = 0;
							mSwitchFollowing.setSelected(false);
						}
					} else {
						mFollowingSelected = 1;
						mSwitchFollowing.setSelected(true);
					}
				}
			});
			mSwitchInterests = (Button) findViewById(R.id.stream_switch_interests);
				// Sets the interest switch and whether the tag list can refresh and load more
				// before the listener is attached, so both start out matching mInterestSelected.
				if (mInterestSelected == 1) {
				setInterestStates(true);

			} else {
				setInterestStates(false);
			}
			mSwitchInterests.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Switching off clears the selected tags, the joined tag string and the
					// adapter's list. Switching on starts a fresh tag request and shows the list's
					// refresh indicator while it runs.
					if (mSwitchInterests.isSelected()) {
						mInterestSelected = 0;
						setInterestStates(false);
						
						Map<String,String> map = new HashMap<String,String>();  
			            map.put("At","WhipStream/Category");  
			            map.put("Interesting?","OFF");  
						FlurryAgent.logEvent("Interesting?",map);
						
						mTagList = "";
						if(mSelectedTags != null && mSelectedTags.size() > 0){
							mSelectedTags.clear();
						}
						if(mTagsAdapter != null){
							mTagsAdapter.clearTagsList();
						}
						mTagsAdapter.notifyDataSetChanged();
					} else {
						mInterestSelected = 1;
						setInterestStates(true);
						Map<String,String> map = new HashMap<String,String>();  
			            map.put("At","WhipStream/Category"); 
			            map.put("Interesting?","ON");  
						FlurryAgent.logEvent("Interesting?",map);
						onTagsRefresh();
						mTagsList.startRefresh();
					}
				}
			});

			// listen for new message and clear all messages
			mReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// Updates the tab bar badge. Counts above 9 are shown as "9+": 12 shows "9+"
					// and 4 shows "4". A missing extra counts as 1.
					if (intent.getAction().equals("com.arcsoft.snsalbum.intent.NEW_MESSAGE")) {
						int msgnum = intent.getIntExtra("message_number", 1);
						if (msgnum > 9) {
							txtMsgNum.setText("9+");
						} else {
							txtMsgNum.setText(String.valueOf(msgnum));
						}
						txtMsgNum.setVisibility(View.VISIBLE);
					}
					if (intent.getAction().equals("com.arcsoft.snsalbum.intent.CLEAR_MESSAGE")) {
						txtMsgNum.setVisibility(View.GONE);
						NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						// The clear broadcast also cancels the status-bar notification posted
						// under ID 5.
						notificationManager.cancel(5);
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.arcsoft.snsalbum.intent.NEW_MESSAGE");
			filter.addAction("com.arcsoft.snsalbum.intent.CLEAR_MESSAGE");
			registerReceiver(mReceiver,filter);

			txtMsgNum = (TextView) findViewById(R.id.tab_bar_newmessage);
			txtMsgNum.setVisibility(View.GONE);

			// new messages and new version available

			Intent launchIntent = getIntent();
			Bundle bundle = null;
			if (launchIntent != null) {
				bundle = launchIntent.getExtras();
			}

			// Launch extras can ask for three things: open messages, offer an update, or open an
			// album. With a session the first two are handed to MainActivity with the same extras
			// and this activity finishes; without one they are kept here.
			if (bundle != null) {
				boolean b = bundle.getBoolean("has_new_messages");
				if (b) {
					if (mSNSAlbumContext.isLogin()) {
						Intent it = new Intent(this, MainActivity.class);
						Bundle bd = new Bundle();
						bd.putBoolean("has_new_messages", true);
						bd.putInt("message_number",
								bundle.getInt("message_number"));
						it.putExtras(bd);
						startActivity(it);
						finish();
					} else {
						mbFromNotify = true;
					}

				}
				// Without a session the update details are stored and upgrade is set, so onResume
				// shows the dialog. The pending update notification (ID 1) is cancelled first.
				boolean newVersion = bundle.getBoolean("new_version_available");
				if (newVersion) {
					if (mSNSAlbumContext.isLogin()) {
						Intent it = new Intent(this, MainActivity.class);
						Bundle bd = new Bundle();
						mVersionName = bundle.getString("version_name");
						mPackageUrl = bundle.getString("package_url");
						mPackageFileMD5 = bundle.getString("package_file_md5");
						mPackageSize = bundle.getFloat("package_size", 0);
						bd.putBoolean("new_version_available", true);
						bd.putString("version_name", mVersionName);
						bd.putString("package_url", mPackageUrl);
						bd.putString("package_file_md5", mPackageFileMD5);
						bd.putFloat("package_size", mPackageSize);
						it.putExtras(bd);
						startActivity(it);
						finish();
					} else {
						NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						notificationManager.cancel(1);
						mVersionName = bundle.getString("version_name");
						mPackageUrl = bundle.getString("package_url");
						mPackageFileMD5 = bundle.getString("package_file_md5");
						mPackageSize = bundle.getFloat("package_size", 0);
						upgrade = true;
					}
				}
				//Tags share
				int albumId = bundle.getInt("AlbumDetailsActivity.AlbumID", 0);
				if(albumId != 0){
					Intent AlbumDetailsIntent = new Intent(this, AlbumDetailsActivity.class);
					Bundle bd = new Bundle();
					bd.putInt("AlbumDetailsActivity.AlbumID", albumId);
					AlbumDetailsIntent.putExtras(bundle);
					startActivity(AlbumDetailsIntent);
				}
			}
		} else {
			View buttonsBar = findViewById(R.id.tab_bar_buttons);
			buttonsBar.setVisibility(View.GONE);

			View sdcardUnavailableView = findViewById(R.id.sdcard_unavailable_page);
			sdcardUnavailableView.setVisibility(View.VISIBLE);

		}

		// Done whether or not the card is available, so engine replies always reach onMessage
		// until onDestroy unregisters.
		mSNSAlbumContext.registerReceiver(this, this);

		// The init flag is cleared when the init files are gone, so the service below runs again
		// even if an earlier run had set it.
		if (!CommonUtils.isInitFilesExist()) {
			Config.Instance().setInitFiles(false);
		}
		
		if (!Config.Instance().isInitFiles()) {
			if (!InitFilesService.isInitFileRunning()) {
				Intent myIntent = new Intent(PublicStreamActivityNew.this,
						InitFilesService.class);
				startService(myIntent);
			}
		} else {
			// Once files are initialised, the service is started again if either the theme sync or
			// the music sync is not running.
			if (!InitFilesService.isSyncThemeRunning() || !InitFilesService.isSyncMusicRunning()) {
				Intent intentThemesService = new Intent(PublicStreamActivityNew.this,
						InitFilesService.class);
				startService(intentThemesService);
			}
		}
		
		Config.Instance().SetLastLoginTime();

		// The shake observer is created here but only started in onResume and stopped in onPause.
		mShakeObserver = new ShakeObserver(PublicStreamActivityNew.this);
		mShakeObserver.setOnShakeListener(new ShakeListener());

		mRing = new ShakeUtils(this);

		
		mFacebookTwitter=(RelativeLayout)findViewById(R.id.switch_facebook_twitter);
		mSinaTencent=(RelativeLayout)findViewById(R.id.switch_sina_tencent);
		mSignInView = findViewById(R.id.details_signin_bar);
		mSignupView = (TextView) findViewById(R.id.details_signup);
		mSignupView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSignInView.setVisibility(View.GONE);
				Intent intent = new Intent(PublicStreamActivityNew.this,
				Register.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("publicstream", true);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		mSignInView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		mLoginView = (TextView) findViewById(R.id.details_signin);
		mLoginView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSignInView.setVisibility(View.GONE);
				Intent intent = new Intent(PublicStreamActivityNew.this,
						SignIn.class);
				intent.putExtra("Tab_Index", mTab);
				startActivity(intent);
				FlurryAgent.logEvent("Login with Whip Account");
			}
		});
		// The two sign-in texts are built only after mLoginView and mSignupView exist, because
		// both methods append to those views.
		initSignInText();
		initRegisterText();
		mSinaSign = (Button)findViewById(R.id.sina_sign);
		mTencentSign = (Button)findViewById(R.id.tencent_sign);
		mSinaSign.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSignInView.setVisibility(View.GONE);
				onSinaSign();
			}
		});
		mTencentSign.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSignInView.setVisibility(View.GONE);
				onTencentSign();					
			}
		});
		mFacebookButton = (Button)findViewById(R.id.facebook_sign);
		mTwitterButton = (Button)findViewById(R.id.twitter_sign);
		mFacebookButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSignInView.setVisibility(View.GONE);
				onFacebookSign();					
			}
		});
		mTwitterButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSignInView.setVisibility(View.GONE);
				// Clears the share helper's cancel flag, which the wait dialog's cancel sets,
				// before another Twitter attempt starts.
				mShare.setCancel(false);
				onTwitterSign();					
			}
		});
		mSignInCancel = (ImageButton) findViewById(R.id.details_signin_bar_cancel);
		mSignInCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSignInArea();			
			}
		});
		
		mTipsLay = (ShakeTipsLayout)findViewById(R.id.tips_public);
		// The shake tips are shown only until the first shake, when ShakeListener hides them and
		// clears the first-start flag.
		if(Config.Instance().isFirstStartPublic()){
			mTipsLay.setTipsIn(ShakeTipsLayout.TIPS_PUBLIC);
			mTipsLay.setVisibility(View.VISIBLE);
		}else{
			mTipsLay.setVisibility(View.GONE);
		}
		
		// On devices where Common.isSuppportMeizu is true, the platform action bar is hidden if
		// present.
		if(Common.isSuppportMeizu()){
			android.app.ActionBar bar = this.getActionBar();
			if(bar != null)
				bar.hide();
		}
		
	}

	/**
	 * Keeps the switch's look and the list's gestures in step. On means selected, text aligned
	 * right and refresh and load-more enabled; off means the reverse.
	 */
	private void setInterestStates(boolean on) {
		if (on) {
			mSwitchInterests.setSelected(true);
			mSwitchInterests.setGravity(Gravity.RIGHT
					| Gravity.CENTER_VERTICAL);
			mSwitchInterests.setText(getString(R.string.share_btnon));
			// Tag view can be scrolled
			mTagsList.enableRefresh(true);
			mTagsList.enableLoadMore(true);
		} else {
			mSwitchInterests.setSelected(false);
			mSwitchInterests
					.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			mSwitchInterests.setText(getString(R.string.share_btnoff));
			// Tag view can't be scrolled
			mTagsList.enableRefresh(false);
			mTagsList.enableLoadMore(false);
		}
	}

	private void setTagListRefreshable(boolean state) {
		mTagsList.enableRefresh(state);
		mTagsList.enableLoadMore(state);
	}

	public int getFriendState() {
		return mFriendSelected;
	}

	public int getFollowingState() {
		return mFollowingSelected;
	}

	public int getInterestState() {
		return mInterestSelected;
	}

	/**
	 * Joins the selected IDs with commas and drops the last comma, saves the result to Config and
	 * sends it to the server. For example, tags 7 and 12 give "7,12," and then "7,12". An empty
	 * map gives "". HashMap order is not fixed, so the ID order can vary.
	 */
	private void saveMyTags() {
		mTagList = "";

		if(mSelectedTags != null && mSelectedTags.size() > 0){
			for (int i : mSelectedTags.keySet()) {
				mTagList += String.valueOf(mSelectedTags.get(i)) + ",";
			}
			mTagList = mTagList.substring(0, mTagList.length() - 1);
		}else{
			mTagList = "";
		}
		Config.Instance().setInitTags(mTagList);
		mSaveTagsInfoRequestId = mSNSAlbumContext.requestSaveMyTags(mTagList,
				CommonUtils.getVersionName(this), Config.Instance()
						.getGMID());
	}

	public boolean isTagViewShown() {
		return mTagsView.isShown();
	}

	public boolean isSignInViewShown(){
		return mSignInView.isShown();
	}
	
	/**
	 * Cancels the pending version, template and tags requests and zeroes their IDs, so replies
	 * arriving later fail the ID match in onMessage. The shake observer is also stopped. mPaused
	 * stops error toasts for tags replies.
	 */
	@Override
	public void onPause() {
		super.onPause();
		mPaused = true;

		if (mLatestVersionRequestId != 0) {
			mSNSAlbumContext.cancelRequest(mLatestVersionRequestId);
			mLatestVersionRequestId = 0;
		}

		if (mTemplateListRequestId != 0) {
			mSNSAlbumContext.cancelRequest(mTemplateListRequestId);
			mTemplateListRequestId = 0;
		}

		if (mGetTagsInfoRequestId != 0) {
			mSNSAlbumContext.cancelRequest(mGetTagsInfoRequestId);
			mGetTagsInfoRequestId = 0;
		}
		if (mShakeObserver != null) {
			mShakeObserver.stop();
		}

	}

	/**
	 * A live session sends the user straight to MainActivity. Otherwise it reapplies language and
	 * tab state, asks for new activity unless opened from a notification, shows a pending update,
	 * or checks for one once per application run, resizes the tab text, and restarts shake
	 * detection.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mSNSAlbumContext.isLogin()) {
			Intent it = new Intent(this, MainActivity.class);
			startActivity(it);
			finish();
		} else {
			Common.setLanguage(this);
			mbSwitched = false;
			mPaused = false;
			
			resetTabState();
			
			SNSAlbumApplication app = (SNSAlbumApplication) getApplication();
			if(!mbFromNotify){
				app.getAlbumContext().requestNewActivity(
						app.getAlbumContext().getUserId(), CommonUtils.getVersionName(this), Config.Instance().getGMID());
			}

			// A pending update from an intent takes precedence. Otherwise the update check runs
			// only while the application flag is unset, and the flag is set before the request so
			// it runs once.
			if (upgrade) {
				upgrade = false;
				showUpdateDialog(mVersionName, mPackageUrl, mPackageFileMD5,
						mPackageSize);
			} else if (!app.getUpdateCheckedFlag()) {

				app.setUpdateCheckedFlag(true);
				if (!mSNSAlbumContext.isLogin()) {
					mLatestVersionRequestId = mSNSAlbumContext
							.requestLatestVersionInfo(-1, Config
							.Instance().getGMID(),
							CommonUtils.getVersionName(this));
				} else {
					mLatestVersionRequestId = mSNSAlbumContext
							.requestLatestVersionInfo(mSNSAlbumContext
									.getUserId(), Config.Instance().getGMID(),
									CommonUtils.getVersionName(this));
				}
			}
			// Converts the tab text dimension from pixels to sp and makes it 2 smaller. For
			// example, 42 px at a scaled density of 3.0 gives 14 - 2 = 12 sp.
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			float textSize = (getResources()
					.getDimension(R.dimen.tab_bar_text_size) / metrics.scaledDensity) - 2.0f;
			for (int i = 0; i < mTabButtons.size(); i++) {
				mTabButtons.get(i).button.setTextSize(textSize);
			}
			TextView v = (TextView) findViewById(R.id.tab_bar_create);
			v.setTextSize(textSize);
			
			if (mShakeObserver != null) {
				mShakeObserver.start();
			}
			if(mbFromNotify){
				showSignInArea();
			}
			
		}

	}

	/**
	 * Undoes what onCreate set up: both receivers, the engine registration and the ring helper. It
	 * also records the last login time again and closes the share helper's Facebook dialog,
	 * unregistering the QQ receivers only if a QQ sign-in was started.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		
		mRing.clear();
		mRing = null;
		
		Config.Instance().SetLastLoginTime();
		
		unregisterReceiver(mSDCardMountReceiver);
		mSNSAlbumContext.unregisterReceiver(this);
		
		if(mShare != null){
			mShare.fbDialogDismiss();
			if(mIsQQRegister)
				mShare.unregisterKongJianReceivers();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, BaseActivity.getFlurryAppKey(this));
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Slides both bars off screen over 400 ms, the buttons bar down and the title bar up. A bar is
	 * set to GONE when its animation ends only if the stream tab was selected when the slide began
	 * and mTabStream reports no fake view. That means mTabStream must already have been set
	 * through setTabActivity.
	 */
	public void setBarInvisible() {

		final boolean isStream = mTabButtons.get(0).button
				.isSelected();
		if (mButtonsBar.isShown()) {
			Animation buttonTransAnim = new TranslateAnimation(0, 0, 0,
					mButtonsBar.getHeight());
			buttonTransAnim.setDuration(400);
			mButtonsBar.startAnimation(buttonTransAnim);
			buttonTransAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// isStream was captured before the animation, so switching tabs during those
					// 400 ms does not change this choice.
					if (isStream && !mTabStream.isFakeShown()) {
						mButtonsBar.setVisibility(View.GONE);
					}
				}
			});
		}

		if (mTitleBar.isShown()) {
			Animation titleTransAnim = new TranslateAnimation(0, 0, 0,
					-mTitleBar.getHeight());
			titleTransAnim.setDuration(400);
			mTitleBar.startAnimation(titleTransAnim);
			titleTransAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					if (isStream && !mTabStream.isFakeShown()) {
						mTitleBar.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	/**
	 * Shows both bars at once, with no animation, and stops any slide in progress. The null checks
	 * allow calls before onCreate's card branch has run.
	 */
	public void showBar() {
		if (mButtonsBar != null) {
			mButtonsBar.clearAnimation();
			mButtonsBar.setVisibility(View.VISIBLE);
		}
		if (mTitleBar != null) {
			mTitleBar.clearAnimation();
			mTitleBar.setVisibility(View.VISIBLE);
			mTitleBar.bringToFront();
		}
	}

	public void clearAnimation() {
		if (mButtonsBar != null) {
			mButtonsBar.clearAnimation();
		}
		if (mTitleBar != null) {
			mTitleBar.clearAnimation();
		}
	}

	/**
	 * Slides back into view any bar that is hidden, using the same 400 ms distances as
	 * setBarInvisible in reverse. Bars already visible are left alone.
	 */
	public void setBarVisible() {
		if (!mButtonsBar.isShown()) {
			mButtonsBar.setVisibility(View.VISIBLE);
			mButtonsBar.clearAnimation();
			TranslateAnimation animation = new TranslateAnimation(0, 0,
					mButtonsBar.getHeight(), 0);
			animation.setDuration(400);
			mButtonsBar.startAnimation(animation);
		}
		if (!mTitleBar.isShown()) {
			mTitleBar.setVisibility(View.VISIBLE);
			mTitleBar.clearAnimation();
			TranslateAnimation animation = new TranslateAnimation(0, 0,
					-mTitleBar.getHeight(), 0);
			animation.setDuration(400);
			mTitleBar.startAnimation(animation);
			mTitleBar.bringToFront();
		}
	}

	/**
	 * Handles a new intent delivered to this running activity. It does the same new-message and
	 * update handling as onCreate, except that an update is always deferred to onResume. It then
	 * switches tab according to "toHome".
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Bundle bundle = null;
		if (intent != null) {
			bundle = intent.getExtras();
		}

		if (bundle != null) {
			boolean b = bundle.getBoolean("has_new_messages");
			if (b) {
				if (mSNSAlbumContext.isLogin()) {
					Intent it = new Intent(this, MainActivity.class);
					Bundle bd = new Bundle();
					bd.putBoolean("has_new_messages", true);
					bd.putInt("message_number", bundle.getInt("message_number"));
					it.putExtras(bd);
					startActivity(it);
					finish();
				} else {
					mbFromNotify = true;
				}
			}
			boolean newVersion = bundle.getBoolean("new_version_available");
			if (newVersion) {
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(1);
				mVersionName = bundle.getString("version_name");
				mPackageUrl = bundle.getString("package_url");
				mPackageFileMD5 = bundle.getString("package_file_md5");
				mPackageSize = bundle.getFloat("package_size", 0);
				upgrade = true;
			}
		}
		
		// "toHome" picks the tab and defaults to 1 (Explore). A value of 3 opens Me and asks TabMe
		// for its first sub-tab; 2 opens Messages; any other value opens Stream.
		int toHome = intent.getIntExtra("toHome", 1);
		if (toHome == 3) {
			onTab(3);
			if (mTabMe != null) {
				mTabMe.onTab(0);
			}
		} else if (toHome == 1) {
			onTab(1);
		} else if (toHome == 2) {
			onTab(2);
		} else {
			onTab(0);
		}
		
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Only the tab index is saved; onCreate reads it back and clamps it.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("pos", mPos);
	}

	/**
	 * Opens SmartCreateActivity at most once until mbSwitched is cleared, logging a separate event
	 * the first time the app ever creates an album.
	 */
	private void createAlbum() {
		if (!mbSwitched) {
			if(Config.Instance().isFirstCreate()){
				FlurryAgent.logEvent("Create 1st time");
				Config.Instance().setFirstCreate(false);
			}
			
			Intent intent = new Intent(this, SmartCreateActivity.class);
			startActivity(intent);
			mbSwitched = true;
		}
	}

	/**
	 * Only removes the highlight; mPos keeps the tab so resetTabState can reselect it on resume.
	 */
	private void changeTabState() {
		mTabButtons.get(mPos).button.setSelected(false);
	}

	/**
	 * Reapplies mPos after resume: highlights the button, sets the title bar and the tag list's
	 * gestures, and switches the TabHost. It does nothing when the card was unavailable, because
	 * no tabs were added then.
	 */
	private void resetTabState(){
		if (mIsSDCardAvailable && mTabButtons != null
				&& mTabButtons.size() > 0) {
			mTabButtons.get(mPos).button.setSelected(true);
			if (mPos == 0) {
				setTitleBarShow(true);
				if (mButtonsBar != null && mButtonsBar.getVisibility() != View.VISIBLE) {
					mButtonsBar.setVisibility(View.VISIBLE);
				}
				
				if (mInterestSelected == 1) {
					setTagListRefreshable(true);
				} else {
					setTagListRefreshable(false);
				}
			} else if (mPos == 1 || mPos == 2 || mPos == 3) {
				setTitleBarShow(false);
			}
			mTabHost.setCurrentTab(mPos);
		}
	}
	
	/**
	 * Switches to tab pos when it differs from mPos, moving the highlight and setting the title
	 * bar. Only the stream tab shows the title bar, with tag gestures enabled when interests are
	 * on. Selecting the current tab again does nothing, not even showing the buttons bar.
	 */
	private void onTab(int pos) {
		if (pos != mPos) {
			mTabButtons.get(pos).button.setSelected(true);
			mTabButtons.get(mPos).button.setSelected(false);
			if (pos == 0) {
				setTitleBarShow(true);

				if (mInterestSelected == 1) {
					setTagListRefreshable(true);
				} else {
					setTagListRefreshable(false);
				}
			} else if (pos == 1) {
				clearAnimation();
				setTitleBarShow(false);
			} else if (pos == 2) {
				clearAnimation();
				setTitleBarShow(false);
			} else if (pos == 3) {
				clearAnimation();
				setTitleBarShow(false);
			}
			mPos = pos;
			mTabHost.setCurrentTab(pos);// pos is index
			mButtonsBar.setVisibility(View.VISIBLE);

		}

	}

	public void setTitleBarShow(boolean show) {
		if (show) {
			mTitleBar.setVisibility(View.VISIBLE);
		} else {
			mTitleBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Called with a tab's own activity so that this class can reach TabStream from setBarInvisible
	 * and TabMe from onNewIntent. An activity of any other type is ignored.
	 */
	public void setTabActivity(Activity act) {
		if (act instanceof TabStream) {
			mTabStream = (TabStream) act;
		} else if (act instanceof TabMe) {
			mTabMe = (TabMe) act;
		} else if (act instanceof TabExplore) {
		}
	}
	
	/**
	 * Finds this package's process among the running ones and reports background unless its
	 * importance is VISIBLE or FOREGROUND. If the process is not in the list, it returns false.
	 */
	public boolean isBackground(Context context){
		boolean background = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

		for (RunningAppProcessInfo appProcess : appProcesses) {
			if(appProcess.processName.equals(context.getPackageName())){
				if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE && appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					background = true;
				}else{
					background = false;
				}
				break;
			}
		}
		return background;
	}
	
	/**
	 * Sends each engine reply by its message code. Each case acts only when the reply's "id"
	 * equals the ID stored for that request, with 1 as the default when the ID is missing. arg1 ==
	 * 1 means success. The matching ID is reset first, so a repeated reply is ignored.
	 */
	@Override
	public void onMessage(Message msg) {
		switch(msg.what){
		case 410:{
			if(mLatestVersionRequestId == msg.getData().getInt("id", 1)){
				mLatestVersionRequestId = 0;

				// The update dialog is shown only if the check succeeded and the activity is
				// neither paused nor in the background.
				if (msg.arg1 == 1) {
					if (!mPaused) {
						if (!isBackground(this)) {
							GetLatestVersionInfoRes latestVersionInfo = (GetLatestVersionInfoRes) msg.obj;
	
							String latestVersion = latestVersionInfo
									.getLatestVersion();
							String packageUrl = latestVersionInfo.getDownloadUrl();
							String packageFileMD5 = latestVersionInfo.getFileMD5();
							float apkSize = latestVersionInfo.getSizeMb();
	
							showUpdateDialog(latestVersion, packageUrl,
									packageFileMD5, apkSize);
						}
					}
				}

			}
		}
		break;
		case 507:{
			if(mTemplateListRequestId == msg.getData().getInt("id", 1)){
				mTemplateListRequestId = 0;

				if (msg.arg1 == 1) {
					GetTemplateListRes templateListRes = (GetTemplateListRes) msg.obj;
					mTemplatelist = templateListRes.getLists();
					
					// Runs when init files exist and the server list is non-empty. A worker thread
					// reads the local templates and, for each GUID the server no longer lists,
					// sets its timeout column to "0".
					if(Config.Instance().isInitFiles() && mTemplatelist != null && mTemplatelist.size() > 0){
						
						new Thread() {
							public void run() {
								Looper.prepare();
								List<TemplateInfo> mlocalTemplateList = new ArrayList<TemplateInfo>();
								// Any exception while reading rows ends the loop early, keeping
								// the rows already read, and the finally block always closes the
								// cursor.
								Cursor localCursor = AlbumDataHelper.fetchAllTemplates(getContentResolver());
								if(localCursor != null){
									try{
										localCursor.moveToFirst();
										do {
											TemplateInfo item = new TemplateInfo();
											item.setGuid(localCursor.getString(localCursor.getColumnIndexOrThrow("guid")));
											item.setName(localCursor.getString(localCursor.getColumnIndexOrThrow("name")));
											mlocalTemplateList.add(item);
										} while (localCursor.moveToNext());
									}catch(Exception e){
										
									}finally{
										localCursor.close();
									}
								}
								
								// templates no longer listed on the server get their timeout state reset
								for(TemplateInfo localinfo:mlocalTemplateList){
									if(localinfo != null){
										if(!isExistInSns(localinfo.getGuid())){
											AlbumDataHelper.updateTemplateTimeoutByGuid(getContentResolver(),localinfo.getGuid(), 
													Integer.toString(0));
										}
									}
								}
								
							};
						}.start();
					}
				}
			}
		}
		break;
		case 8:
		{
			if (mRequestID == msg.getData().getInt("id",1)) {
				mRequestID = -1;
				// A successful login is ignored if the user cancelled the wait dialog after the
				// request was sent. Otherwise the server user ID fills the shared UserInfo, the
				// display name comes from the provider session, and the ID is stored per provider.
				if (msg.arg1 == 1 && !mIsCancel) {
					SNSAlbumApplication app = (SNSAlbumApplication) getApplication();
					SNSAlbumContext context = app.getAlbumContext();
					String arcsoftid = ((SNSLoginRes) msg.obj).getArcsoftuserid();
					UserInfo info = context.getUserInfo();
					// mSource was set by the sign-in callback that sent this login: 2 Facebook, 3
					// Twitter, 5 QQ (kongjian), 6 Sina Weibo. The same numbers choose the Share
					// keys below.
					info.mUserID = Integer.parseInt(arcsoftid);
					
					if(info.mSource == 2){
						info.mFirstName = mShare.getSnsUser("facebook");
					}else if(info.mSource == 3){
						info.mFirstName = mShare.getSnsUser("twitter");
					}else if(info.mSource == 5){
						info.mFirstName = mShare.getSnsUser("kongjian");
					}else if(info.mSource == 6){
						info.mFirstName = mShare.getSnsUser("sinaweibo");
					}
					
					Config.Instance().setUserInfo(info);
					app.setSnsLogin(true);
					if(app.isSinaFirstLogin()){
						app.setSinaFirstLogin(false);
						if(mShare != null)
							mShare.updateSinaWeibo(this);
					}
					MessageService.onLoginStateChanged(true);
					
					int mTagged = ((SNSLoginRes) msg.obj).getIntTagged();
					Map<String,String> map = new HashMap<String,String>();  
					// arg2 == 1, or arg2 == 0 with no tags on the account, counts as a fresh login
					// that leads to tag selection. For example, arg2 = 0 with tagged = 2 is logged
					// as a launch and opens MainActivity on the tab in mTab.
					if(msg.arg2 == 1 || (msg.arg2 == 0 && mTagged == 0)){
						map.put("At","login");  
					}else{
						map.put("At","launch"); 
					}
					if(info.mSource != 2 && info.mSource != 3){
						if(info.mSource == 5){
							map.put("Account","QQ"); 
						}else if(info.mSource == 6){
							map.put("Account","Sinaweibo"); 
						}
					}
					if(info.mSource == 2){
						mShare.storeArcsoftid("facebook", arcsoftid);
					}else if(info.mSource == 3){
						mShare.storeArcsoftid("twitter", arcsoftid);
					}else if(info.mSource == 5){
						mShare.storeArcsoftid("kongjian", arcsoftid);
					}else if(info.mSource == 6){
						mShare.storeArcsoftid("sinaweibo", arcsoftid);
					}
					
					if(info.mSource == 6 && app.isSinaFirstLogin()){
						app.setSinaFirstLogin(false);
						if(mShare != null)
							mShare.updateSinaWeibo(this);
					}
					
					if(msg.arg2 == 1){

					}
					if (msg.arg2 == 1 || (msg.arg2 == 0 && mTagged == 0))
					{
						FlurryAgent.logEvent("Login successfully", map);
						Intent mTagIntent = new Intent(this,
								TagChooseActivity.class);
						startActivity(mTagIntent);
					}else{
						FlurryAgent.logEvent("Launches the app successfully", map);
						Intent mMainIntent = new Intent(this, MainActivity.class);
						mMainIntent.putExtra("Tab_Index", mTab);
						startActivity(mMainIntent);
					}
					
					hideWaitDialog();
					// Both paths close the wait dialog. Success also finishes the activities
					// registered through addToStartActivitys, this one included.
					BaseActivity.finishStartActivitys();
				} else {
					hideWaitDialog();
					TipUtils.showError(this, msg.arg1);
				}
			}
		}
			
			break;
			
		case 513:{
			// A non-empty page replaces the list on refresh or is appended on load more, and its
			// last tag's ID becomes the next cursor. For example, a page ending with tag 40 makes
			// the next load more send 40.
			if (mGetTagsInfoRequestId == msg.getData().getInt("id", 1)) {
				mGetTagsInfoRequestId = 0;
				if (msg.arg1 == 1) {
					ArrayList<GetTagsInfo> tagList=(ArrayList<GetTagsInfo>)msg.obj;
					if (tagList != null && tagList.size() > 0) {
						if (mRefreshFlag) {
							mTagsAdapter.resetTagsList((List<GetTagsInfo>) msg.obj);
						} else if (mLoadMoreFlag) {
							mTagsAdapter.setTagsList((List<GetTagsInfo>) msg.obj);
						}
						GetTagsInfo tagsInfo = tagList.get(tagList.size() - 1);
						if(tagsInfo != null){
							mPreTagID = tagsInfo.getIntTagsid();
						}
						if(mTagsAdapter != null){
							mTagsAdapter.notifyDataSetChanged();
						}
						
					} else if (mLoadMoreFlag) {
						// An empty page is reported only for load more; an empty refresh leaves
						// the list as it was.
						Toast.makeText(this, R.string.no_data, Toast.LENGTH_SHORT).show();
					}
				} else if (!mPaused) {
					// Errors are shown only while not paused. Code -211 is shown as the same "no
					// data" toast used for an empty page.
					if (msg.arg1 == -211) {
						Toast.makeText(this, R.string.no_data, Toast.LENGTH_SHORT).show();
					} else {
						TipUtils.showErrorLong(this, msg.arg1);
					}

				}
				// The list's refresh or load-more indicator is stopped in every outcome, including
				// errors while paused, so the list never stays stuck loading.
				if (mRefreshFlag) {
					onRefreshComplete();
				}
				if (mLoadMoreFlag) {
					onLoadMoreComplete();
				}
			}
		}
			break;
		case 515:{
			// The reply's ID is not compared here; any 515 message just clears the stored
			// save-request ID.
			mSaveTagsInfoRequestId = 0;
			if (msg.arg1 == 0) {
			}
		}
		break;
		}
	}
	/**
	 * Linear search of the server template list by GUID. It is called from the template sweep
	 * thread, so mTemplatelist must not be replaced while that thread runs.
	 */
	private boolean isExistInSns(String guid) {
		for(int i=0;i<mTemplatelist.size();i++){
			if(guid.equals(mTemplatelist.get(i).getGuid())){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Asks whether to download the update. "Yes" starts getPackage and "No" only dismisses. Off
	 * Wi-Fi, a warning with the size in Mb is added, for example "... 12.5Mb".
	 */
	private void showUpdateDialog(final String latestVersion,
			final String url, final String fileMD5, final float apkSize) {

		// Missing details, or a size of zero or less, show nothing. This also covers update extras
		// that were absent from an intent.
		if (latestVersion == null || url == null || fileMD5 == null
				|| apkSize <= 0) {
			return;
		}
		UpdateDialog.Builder builder = new UpdateDialog.Builder(this);
		builder.setTitle(getString(R.string.update_dialog_title))
				.setMessage(getString(R.string.update_message))
				.setPositiveButton(getString(R.string.alert_dialog_yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								getPackage(latestVersion, url, fileMD5);
							}
						})
				.setNegativeButton(getString(R.string.alert_dialog_no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (dialog != null) {
									dialog.dismiss();
								}
							}
						});
		if (!NetworkUtils.isWifiConnected(this)) {
			StringBuffer warning = new StringBuffer(
					getString(R.string.wifi_disconnected_warning));
			warning.append("\n" + getString(R.string.apk_size_info) + " "
					+ String.valueOf(apkSize) + "Mb");
			builder.setWarning(warning.toString());
		}
		builder.create().show();
	}

	/**
	 * Builds the package path from the update directory, the version and the apk suffix. An
	 * existing file whose MD5 matches is installed at once; a mismatching one is deleted and
	 * downloaded again with a progress dialog.
	 */
	private void getPackage(String versionName, String url, String fileMD5) {

		if (versionName == null || url == null || fileMD5 == null) {
			return;
		}

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(1);
		StringBuilder fileName = new StringBuilder(Common.UPDATE_APK_DIR);
		fileName.append(File.separator).append(versionName)
				.append(getString(R.string.apk_suffix));
		mUpdatePackagename = fileName.toString();
		File file = new File(mUpdatePackagename);
		File parentFile = file.getParentFile();
		// Refuses any name whose canonical parent is not the update directory. For example, a
		// version name holding "../" that resolves elsewhere fails the download with an error tip.
		if (parentFile == null || !isInUpdateDir(file)) {
			uninitDownloadingProgressDialog();
			mUpdatePackagename = null;
			TipUtils.showErrorInfo(this,
					getString(R.string.new_version_download_failed));
			return;
		}
		if (!parentFile.exists()) {
			parentFile.mkdir();
		}
		// isFileExists is given the expected MD5, so a partial or stale file is not installed but
		// deleted and downloaded again.
		if (file.exists()) {
			if (mDownloadUpdatePackage.isFileExists(mUpdatePackagename, fileMD5)) {
				update();
				uninitDownloadingProgressDialog();
				mUpdatePackagename = null;
				return;
			} else {
				file.delete();
			}
		}

		if (mDownloadingProgressDialog == null) {
			initDownloadingProgressDialog();
		}

		// Progress and results are posted to mHandler as message code result, with the progress in
		// arg1, so the dialog is updated on the main thread.
		mDownloadUpdatePackage.getUpdatePackage(url, mUpdatePackagename,
				fileMD5, new OnLoadedListener() {

					@Override
					public void onLoad(int result, int progress) {
						Message msg = mHandler.obtainMessage(result);
						msg.arg1 = progress;
						mHandler.sendMessage(msg);
					}
				});
	}

	/**
	 * Compares canonical paths, so "." and ".." parts and symbolic links are resolved before the
	 * check. An IOException while resolving counts as outside the directory.
	 */
	private static boolean isInUpdateDir(File file) {
		try {
			File baseDir = new File(Common.UPDATE_APK_DIR + File.separator)
					.getCanonicalFile();
			File parent = file.getCanonicalFile().getParentFile();
			return parent != null && parent.equals(baseDir);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Main-thread receiver for the download results 1 to 5 posted by getPackage and for the two
	 * sign-in error codes. CONNECT_TIME_OUT also removes the wait dialog with ID 65535.
	 */
	@SuppressLint("HandlerLeak") 
    private Handler mHandler = new Handler() {

        @SuppressWarnings("deprecation")
		@Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // download started
                    if (mDownloadingProgressDialog == null) {
                    	initDownloadingProgressDialog();
                    }
                    break;

                case 2: // downloading
                    if (mDownloadingProgressDialog == null) {
                    	initDownloadingProgressDialog();
                    }
                    // Progress is a value from 0 to 100, matching the dialog's maximum set in
                    // initDownloadingProgressDialog.
                    mDownloadingProgressDialog.setProgress(msg.arg1);
                    break;

                case 3: // download complete
                    // update() reads mUpdatePackagename, so it must run before that field is
                    // cleared on the next line.
                    update();
                    uninitDownloadingProgressDialog();
                    mUpdatePackagename = null;
                    break;

                case 4: // download cancelled
                    uninitDownloadingProgressDialog();
                    mUpdatePackagename = null;
                    break;

                case 5: // download error
                	uninitDownloadingProgressDialog();
                    mUpdatePackagename = null;
                    TipUtils.showErrorInfo(PublicStreamActivityNew.this, 
                    		getString(R.string.new_version_download_failed));
                    break;
                    
                case CONNECT_TIME_OUT:
                	removeDialog(65535);
                    Toast.makeText(PublicStreamActivityNew.this, 
                    		getString(R.string.err_connection_timeout), Toast.LENGTH_LONG).show();
                	break;
                	
                case SNS_CONNECT_ERR:
                    Toast.makeText(PublicStreamActivityNew.this, 
                    		getString(R.string.err_network_connect), Toast.LENGTH_LONG).show();
                	break;
                default:
                    break;
            }
        }
    };

	/**
	 * Replaces any existing dialog with a horizontal 0 to 100 progress dialog. It can be dismissed
	 * only through its Cancel button, which asks the downloader to stop. The resulting cancel code
	 * 4 then closes the dialog.
	 */
	private void initDownloadingProgressDialog() {
		uninitDownloadingProgressDialog();
		mDownloadingProgressDialog = new ProgressDialog(this);
		mDownloadingProgressDialog
				.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDownloadingProgressDialog
				.setMessage(getString(R.string.update_downloading_message));
		mDownloadingProgressDialog.setMax(100);
		mDownloadingProgressDialog.setCancelable(false);
		mDownloadingProgressDialog.setButton(
				DialogInterface.BUTTON_NEGATIVE,
				getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mDownloadUpdatePackage.updateCancel();
					}
				});
		mDownloadingProgressDialog.show();
	}

	/**
	 * Safe to call repeatedly; after the first call the field is null and later calls do nothing.
	 */
	private void uninitDownloadingProgressDialog() {
		if (mDownloadingProgressDialog != null) {
			mDownloadingProgressDialog.dismiss();
			mDownloadingProgressDialog.cancel();
			mDownloadingProgressDialog = null;
		}
	}

	/**
	 * Hands the file at mUpdatePackagename to the package installer. A new task is requested so
	 * the installer starts separately from this activity's stack.
	 */
	void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(mUpdatePackagename)),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Cancels any tags request still running so that only the newest reply matches the ID, then
	 * asks for the first page of 20 from cursor 0.
	 */
	private void onTagsRefresh() {
		mRefreshFlag = true;
		mPreTagID = 0;
		if (mGetTagsInfoRequestId != 0) {
			mSNSAlbumContext.cancelRequest(mGetTagsInfoRequestId);
		}
		mGetTagsInfoRequestId = mSNSAlbumContext.requestTagsList(1, 0, 3, 
				CommonUtils.getVersionName(this), mPreTagID, 20, Config.Instance().getGMID());
	}

	/**
	 * Stops the list's refresh indicator only once per refresh, since the flag is cleared here.
	 */
	public void onRefreshComplete() {
		if (mRefreshFlag) {
			mRefreshFlag = false;
			mTagsList.onRefreshComplete();
		}
	}

	/**
	 * Uses the same query as refresh but keeps mPreTagID, so the server returns the next 20 after
	 * the last tag shown.
	 */
	private void onTagsLoadMore() {
		mLoadMoreFlag = true;

		if (mGetTagsInfoRequestId != 0) {
			mSNSAlbumContext.cancelRequest(mGetTagsInfoRequestId);
		}
		mGetTagsInfoRequestId = mSNSAlbumContext.requestTagsList(1, 0, 3, 
				CommonUtils.getVersionName(this), mPreTagID, 20, Config.Instance().getGMID());
	}

	public void onLoadMoreComplete() {
		if (mLoadMoreFlag) {
			mLoadMoreFlag = false;
			mTagsList.onLoadMoreComplete();
		}
	}

	public void setSwitched(boolean b) {
		mbSwitched = b;
	}

	public boolean getSwitched() {
		return mbSwitched;
	}

	/**
	 * Returns false, so no options menu is created for this activity.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	/**
	 * Sets each tab item's icon to its selected or normal image according to the TabHost's current
	 * tab.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			refreshTabIcon(item, getTabHost().getCurrentTab());
		}
		return super.onPrepareOptionsMenu(menu);
	}

	private void refreshTabIcon(MenuItem item, int currentTab) {
		switch (item.getItemId()) {
		case R.id.tab_menu_stream:
			item.setIcon(currentTab == 0 ? R.drawable.btn_tab_stream_selected
					: R.drawable.btn_tab_stream_normal);
			break;
		case R.id.tab_menu_hot:
			item.setIcon(currentTab == 1 ? R.drawable.btn_tab_explore_selected
					: R.drawable.btn_tab_explore_normal);
			break;
		case R.id.tab_menu_message:
			item.setIcon(currentTab == 2 ? R.drawable.btn_tab_message_selected
					: R.drawable.btn_tab_message_normal);
			break;
		case R.id.tab_menu_mine:
			item.setIcon(currentTab == 3 ? R.drawable.btn_tab_me_selected
					: R.drawable.btn_tab_me_normal);
			break;
		}
	}

	/**
	 * Mirrors the tab bar. Stream and Explore always switch; Messages and Me need a session or
	 * else open the sign-in panel. Invalidating the menu makes onPrepareOptionsMenu refresh the
	 * icons.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.tab_menu_stream:
			onTab(0);
			mTitleBar.setVisibility(View.VISIBLE);
			break;

		case R.id.tab_menu_hot:
			onTab(1);
			mTitleBar.setVisibility(View.GONE);
			break;

		case R.id.tab_menu_create:
			createAlbum();
			break;

		case R.id.tab_menu_message:
			if (mSNSAlbumContext.isLogin()) {
				onTab(2);
				mTitleBar.setVisibility(View.GONE);
			} else {
				showSignInArea();
			}
			break;

		case R.id.tab_menu_mine:
			if (mSNSAlbumContext.isLogin()) {
				onTab(3);
				mTitleBar.setVisibility(View.GONE);
			} else {
				showSignInArea();
			}
			break;
		}
		invalidateOptionsMenu();
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Adapter for the interest tag list. Its rows come from mTagsInfo, and selection is read from
	 * and written to the activity's mSelectedTags, so a row can be redrawn without losing its
	 * state.
	 */
	private class TagsListAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		public TagsListAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			int size = 0;
			if (mTagsInfo != null) {
				size += mTagsInfo.size();
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			// not use
			return null;
		}

		@Override
		public long getItemId(int position) {
			// not use
			return 0;
		}

		/**
		 * Reuses the row's holder, shows "#" plus the tag name, and sets the select button from
		 * mSelectedTags. Tapping the button toggles the selection and saves at once.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TagsViewHolder tagsHolder;
			if (convertView == null) {
				tagsHolder = new TagsViewHolder();
				convertView = mInflater.inflate(R.layout.tag_list_item, null);
				tagsHolder.mTagName = (TextView) convertView
						.findViewById(R.id.tag_item_name);
				tagsHolder.mSelectBtn = (ImageView) convertView
						.findViewById(R.id.tag_select_btn);

				convertView.setTag(tagsHolder);
			} else {
				tagsHolder = (TagsViewHolder) convertView.getTag();
			}

			if (mTagsInfo != null && position < mTagsInfo.size()) {
				String name = mTagsInfo.get(position).getName();
				tagsHolder.mTagName.setText("#" + name);

				final ImageView selectBtn = tagsHolder.mSelectBtn;
				final int tagID = mTagsInfo.get(position).getIntTagsid();
				final GetTagsInfo info = mTagsInfo.get(position);
				// Tags the server marks as checked join the selection when their row is drawn, so
				// a checked tag that is never scrolled into view is not saved.
				if(mTagsInfo.get(position).getChecked()){
					mSelectedTags.put(tagID, tagID);
				}
				tagsHolder.mSelectBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Deselecting also clears the tag's checked mark. Without that, the next
						// redraw would add the tag back to mSelectedTags.
						if (selectBtn.isSelected()) {
							if (info.getChecked()) {
								info.setChecked(false);
							}
							selectBtn.setSelected(false);
							mSelectedTags.remove(tagID);
						} else {
							selectBtn.setSelected(true);
							mSelectedTags.put(tagID, tagID);
						}
						saveMyTags();
					}
				});
				if (mSelectedTags.containsKey(tagID)) {
					tagsHolder.mSelectBtn.setSelected(true);
				} else {
					tagsHolder.mSelectBtn.setSelected(false);
				}
			}
			return convertView;
		}

		/**
		 * The old list is emptied before the reference is replaced with the new one. The argument
		 * must be an ArrayList, because it is cast.
		 */
		public void resetTagsList(List<GetTagsInfo> tagsInfo) {
			if (mTagsInfo != null) {
				mTagsInfo.clear();
			}

			mTagsInfo = (ArrayList<GetTagsInfo>) tagsInfo;
		}

		/**
		 * Appends a page, creating the list on the first call.
		 */
		public void setTagsList(List<GetTagsInfo> tagsInfo) {
			if (mTagsInfo == null) {
				mTagsInfo = new ArrayList<GetTagsInfo>();
			}
			mTagsInfo.addAll(tagsInfo);
		}

		public void clearTagsList() {
			if (mTagsInfo != null) {
				mTagsInfo.clear();
			}
		}

	}

	public final class TagsViewHolder {
		public TextView mTagName;
		public ImageView mSelectBtn;
	}

	/**
	 * One tab bar entry: the TextView that acts as the button, and the spec label used when its
	 * tab was added.
	 */
	private static class TabButton {
		TextView button;
		String label;
	}

	private TabHost mTabHost;
	private View mTitleBar;
	private View mButtonsBar;

	private ShakeObserver mShakeObserver;
	/**
	 * New-message badge on the tab bar. It is null when the card was unavailable, because it is
	 * looked up only in that branch of onCreate.
	 */
	private TextView txtMsgNum;

	/**
	 * A shake creates an album unless the screen is locked, going through the same createAlbum
	 * guard as the create button. Every shake also hides the first-start tips for good.
	 */
	private class ShakeListener implements OnShakeListener {

		@Override
		public void onShake() {
			if (!CommonUtils.isScreenLocked(PublicStreamActivityNew.this)) {
				mRing.play();
				createAlbum();
				Map<String,String> map = new HashMap<String,String>();  
				map.put("At","Home Screen");  
				map.put("How?","Shake");  
				FlurryAgent.logEvent("Create",map);
			}
			if(mTipsLay != null){
				mTipsLay.setVisibility(View.GONE);
				Config.Instance().setFirstStartPublic(false);
			}
		}
	}
	
	/**
	 * Shows the panel with the Sina/QQ row and the Facebook/Twitter row hidden, sliding it up from
	 * its own height over 500 ms.
	 */
	private void showSignInArea() {
		mSinaTencent.setVisibility(View.VISIBLE);
		mFacebookTwitter.setVisibility(View.GONE);
		mSignInView.setVisibility(View.VISIBLE);
		mSignInView.clearAnimation();
		TranslateAnimation animation = new TranslateAnimation(0, 0, mSignInView.getHeight(), 0);
		animation.setDuration(500);
		mSignInView.startAnimation(animation);
	}

	/**
	 * Slides the panel down over 500 ms and sets it to GONE only when the slide ends, so it stays
	 * visible while it moves.
	 */
	public void hideSignInArea() {
		mSignInView.clearAnimation();
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
		mSignInView.getHeight());
		animation.setDuration(500);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				mSignInView.setVisibility(View.GONE);
			}
		});
		mSignInView.startAnimation(animation);
	}

	/**
	 * Puts the sign-in title at 16 dip and, on a new line, its tip at 11 dip in the tips colour,
	 * both appended after whatever the view already shows.
	 */
	private void initSignInText() {
		SpannableString spanSignIn = new SpannableString(
		getString(R.string.sign_in));
		spanSignIn.setSpan(new AbsoluteSizeSpan(16, true), 0,
		spanSignIn.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		mLoginView.append(spanSignIn);

		SpannableString spanSignInTip = new SpannableString(getString(R.string.sign_in_tip));
		spanSignInTip.setSpan(new AbsoluteSizeSpan(11, true), 0,
		spanSignInTip.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		spanSignInTip.setSpan(new ForegroundColorSpan(getResources()
		.getColor(R.drawable.sign_tips_color)), 0, spanSignInTip.length(),
		Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		mLoginView.append("\n");
		mLoginView.append(spanSignInTip);
	}

	private void initRegisterText() {
		SpannableString spanSignup = new SpannableString(
		getString(R.string.sign_up));
		spanSignup.setSpan(new AbsoluteSizeSpan(16, true), 0,
		spanSignup.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		mSignupView.append(spanSignup);

		SpannableString spanSignupTip = new SpannableString(getString(R.string.sign_up_tip));
		spanSignupTip.setSpan(new AbsoluteSizeSpan(11, true), 0,
		spanSignupTip.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		spanSignupTip.setSpan(new ForegroundColorSpan(getResources()
		.getColor(R.drawable.sign_tips_color)), 0, spanSignupTip.length(),
		Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		mSignupView.append("\n");
		mSignupView.append(spanSignupTip);
	}
	
	
	/**
	 * Starts QQ (kongjian) sign-in. Without a network it posts SNS_CONNECT_ERR. Otherwise cookies
	 * are cleared and the share helper authorizes. Success sends SNSLogin with source 5, an OAuth
	 * error posts CONNECT_TIME_OUT, and cancel unregisters the QQ receivers.
	 */
	protected void onTencentSign() {
		FlurryAgent.logEvent("Login with QQ");
		// Set even when the network check fails, so onDestroy always unregisters the QQ receivers
		// after any QQ attempt.
		mIsQQRegister = true;
		
		if (!NetworkUtils.isNetworkConnect(this)) {
			Message message = new Message();
			message.what = SNS_CONNECT_ERR;
			mHandler.sendMessage(message);
		} else {
			// Cookies are removed before each authorization so that an earlier web session is not
			// reused.
			CookieSyncManager.createInstance(this);
			CookieManager.getInstance().removeAllCookie();
			mShare.snsBind(this, "kongjian", new ShareOauthListener() {
				@Override
				public void onOauthError(String mTag, String mError) {
					Message message = new Message();
					message.what = CONNECT_TIME_OUT;
					mHandler.sendMessage(message);
				}
				@Override
				public void onOauthComplete(final String tag,final Bundle values) {
					final SNSAlbumApplication app = (SNSAlbumApplication) getApplication();
					// On the application's first QQ login a share post is sent on a background
					// thread using the new token and openid. Its success and failure callbacks do
					// nothing, and exceptions are only printed.
					if(app.isQQFirstLogin()){
						app.setQQFirstLogin(false);
						new Thread(){
							@Override
							public void run() {
								String access_token = values.getString("token");
				    			String appid = "YOUR_QQ_APP_ID"; 
				    			String openid = values.getString("secret");
				   			 
				    			Bundle parameters = new Bundle(); 
				    			parameters.putString("title",getString(R.string.content));  
				    			parameters.putString("url", "http://www.share-site.example");  
				    			parameters.putString("site",getString(R.string.site));  
				    			parameters.putString("frowurl", "http://www.share-site.example");
				    			parameters.putString("comment",getString(R.string.comment));  
				    			parameters.putString("images", "");  
				    			parameters.putString("summary","");  
				    			parameters.putString("type", "4");  
				    			parameters.putString("playurl", "");  
				    			parameters.putString("nswb", "1"); 
				   			  
				    			try {
									TencentOpenAPI.addShare(access_token,appid,openid,parameters, new com.tencent.tauth.http.Callback() {
										  
									    @Override  
									    public void onSuccess(Object obj) {
									    	
									    }
									  
									    @Override  
									     public void onFail(int ret, String msg) {
									    	
									    }
									   });
									} catch (Exception e) {
										e.printStackTrace();
									}
							}
						}.start();
						
					}
					
					// Optional profile values are copied only when present. Any "sex" value other
					// than "male" becomes "F".
					SNSLoginParam param = new SNSLoginParam();
					if (values.getString("token") != null) {
						param.setToken(values.getString("token"));
					}
					if (values.getString("uid") != null) {
						param.setUserid(values.getString("uid"));
					}
					if (values.getString("name") != null) {
						param.setFirstname(values.getString("name"));
					}
					if (values.getString("email") != null) {
						param.setEmail(values.getString("email"));
					}
					if (values.getString("title") != null) {
						param.setTitle(values.getString("title"));
					}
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
					param.setSource("5");// 5为kongjian
					if (values.getString("secret") != null) {
						param.setTokenSecret(values.getString("secret"));
					}

					// The shared UserInfo gets the provider source and a zero user ID before the
					// request. onMessage reads mSource from it to label the session, and mIsCancel
					// is cleared so the reply is not ignored.
					UserInfo info = mSNSAlbumContext.getUserInfo();
					info.mUserID = 0;
					info.mSource = 5;
					mIsCancel = false;
					mRequestID = mSNSAlbumContext.SNSLogin(param,
							CommonUtils.getVersionName(PublicStreamActivityNew.this), 
							Config.Instance().getGMID());

				}
				@Override
				public void onOauthCancel(String mTag, Bundle mValues){
					if(mShare != null){
						mShare.unregisterKongJianReceivers();
					}
				}
			
			   });
		}
	}
	
	
	/**
	 * Sina Weibo sign-in: the same flow as QQ, without the first-login share post or a token
	 * secret. It logs in with source 6, and cancel does nothing.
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
			mShare.snsBind(this, "sinaweibo", new ShareOauthListener() {
				@Override
				public void onOauthError(String mTag, String mError) {
					Message message = new Message();
					message.what = CONNECT_TIME_OUT;
					mHandler.sendMessage(message);
				}
	
				@Override
				public void onOauthComplete(String tag, Bundle values) {
					SNSLoginParam param = new SNSLoginParam();
					if (values.getString("token") != null) {
						param.setToken(values.getString("token"));
					}
					if (values.getString("uid") != null) {
						param.setUserid(values.getString("uid"));
					}
					if (values.getString("name") != null) {
						param.setFirstname(values.getString("name"));
					}
					if (values.getString("email") != null) {
						param.setEmail(values.getString("email"));
					}
					if (values.getString("title") != null) {
						param.setTitle(values.getString("title"));
					}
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
					param.setSource("6");
					
					UserInfo info = mSNSAlbumContext.getUserInfo();
					info.mUserID = 0;
					info.mSource = 6;
					mIsCancel = false;
					mRequestID = mSNSAlbumContext.SNSLogin(param,
							CommonUtils.getVersionName(PublicStreamActivityNew.this), 
							Config.Instance().getGMID());
				}
	
				@Override
				public void onOauthCancel(String mTag, Bundle mValues){
					
				}
	
			});
		}
	}
	/**
	 * Facebook sign-in: the same flow, logging in with source 2. No analytics event is logged
	 * before it.
	 */
	protected void onFacebookSign() {
		if (!NetworkUtils.isNetworkConnect(this)) {
			Message message = new Message();
			message.what = SNS_CONNECT_ERR;
			mHandler.sendMessage(message);
		} else {
			CookieSyncManager.createInstance(this);
			CookieManager.getInstance().removeAllCookie();
			mShare.snsBind(this, "facebook", new ShareOauthListener() {
				@Override
				public void onOauthError(String mTag, String mError) {
					Message message = new Message();
					message.what = CONNECT_TIME_OUT;
					mHandler.sendMessage(message);
				}
	
				@Override
				public void onOauthComplete(String tag, Bundle values) {
					SNSLoginParam param = new SNSLoginParam();
					if (values.getString("token") != null) {
						param.setToken(values.getString("token"));
					}
					if (values.getString("uid") != null) {
						param.setUserid(values.getString("uid"));
					}
					if (values.getString("name") != null) {
						param.setFirstname(values.getString("name"));
					}
					if (values.getString("email") != null) {
						param.setEmail(values.getString("email"));
					}
					if (values.getString("title") != null) {
						param.setTitle(values.getString("title"));
					}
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
					param.setSource("2");
	
					UserInfo info = mSNSAlbumContext.getUserInfo();
					info.mUserID = 0;
					info.mSource = 2;
					mIsCancel = false;
					
					mRequestID = mSNSAlbumContext.SNSLogin(param,
							CommonUtils.getVersionName(PublicStreamActivityNew.this), 
							Config.Instance().getGMID());
				}
	
				@Override
				public void onOauthCancel(String mTag, Bundle mValues){
					
				}
	
			});
		}
	}
	/**
	 * Twitter sign-in: the same flow with source 3. The token secret is always passed, even when
	 * absent.
	 */
	protected void onTwitterSign() {
		if (!NetworkUtils.isNetworkConnect(this)) {
			Message message = new Message();
			message.what = SNS_CONNECT_ERR;
			mHandler.sendMessage(message);
		} else {
			CookieSyncManager.createInstance(this);
			CookieManager.getInstance().removeAllCookie();
			mShare.snsBind(this, "twitter", new ShareOauthListener() {
				@Override
				public void onOauthError(String tag, String error) {
					Message message = new Message();
					message.what = CONNECT_TIME_OUT;
					mHandler.sendMessage(message);
				}
	
				@Override
				public void onOauthComplete(String tag, Bundle values) {
					SNSLoginParam param = new SNSLoginParam();
					if (values.getString("token") != null) {
						param.setToken(values.getString("token"));
					}
					if (values.getString("uid") != null) {
						param.setUserid(values.getString("uid"));
					}
					if (values.getString("name") != null) {
						param.setFirstname(values.getString("name"));
					}
					if (values.getString("email") != null) {
						param.setEmail(values.getString("email"));
					}
					if (values.getString("title") != null) {
						param.setTitle(values.getString("title"));
					}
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
					param.setSource("3");
					param.setTokenSecret(values.getString("secret"));
					UserInfo info = mSNSAlbumContext.getUserInfo();
					info.mUserID = 0;
					info.mSource = 3;
					mIsCancel = false;
					mRequestID = mSNSAlbumContext.SNSLogin(param,
							CommonUtils.getVersionName(PublicStreamActivityNew.this), 
							Config.Instance().getGMID());
				}
	
				@Override
				public void onOauthCancel(String tag, Bundle values) {
									
				}
	
			});
		}
	}

	/**
	 * Dialog 65535 is the indeterminate wait dialog. Cancelling it with Back tells the share
	 * helper to stop, closes the dialog and calls cancel(), so a late login reply is ignored.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 65535: {
			ProgressDialog progDialog;
			dialog = progDialog = new ProgressDialog(this);
			progDialog.setMessage(getString(R.string.loading));
			progDialog.setIndeterminate(true);
			progDialog.setCancelable(true);
			progDialog.setCanceledOnTouchOutside(false);
			progDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					mShare.setCancel(true);
					hideWaitDialog();
					cancel();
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
	 * Sends every activity result to the share helper, which completes the provider authorizations
	 * started by snsBind.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if(mShare != null){
			mShare.handleResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Cancels the pending login, resets its ID and sets mIsCancel, so onMessage will ignore any
	 * reply that still arrives.
	 */
	void cancel() {
		mSNSAlbumContext.cancelRequest(mRequestID);
		mRequestID = -1;
		mIsCancel = true;
	}
	
	/**
	 * dismissDialog throws if the dialog was never created, so the exception is swallowed to let
	 * this be called from any path.
	 */
	void hideWaitDialog() {
		try {
			dismissDialog(65535);
		} catch (Exception e) {
			// ignore if popup-dialog is not created yet
		}
	}
	
	/**
	 * Index of the selected tab, 0 to 3, for use by the tab activities.
	 */
	public int getPos() {
		return mPos;
	}
}
