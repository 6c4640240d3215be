/*
 * Runs the app's home screen: a TabHost with stream, explore, message and me tabs, a tag panel
 * that slides out from under the stream, and a create button that opens album creation. mPos holds
 * the selected tab, and onTab, resetTabState and onResume keep the tab buttons, title bar, content
 * scrolling and the TabHost's current tab in step with it. Version, template and tag requests go
 * through the shared SNSAlbumContext, and onMessage acts on a reply only when its "id" extra
 * equals the request id stored in a field; onPause cancels pending ones. A version reply can lead
 * to showUpdateDialog, getPackage and a download whose callbacks reach mHandler, which drives a
 * progress dialog and then the system installer. Broadcast receivers restart the screen on storage
 * changes and update the new-message badge, and a shake observer started in onResume and stopped
 * in onPause also opens album creation.
 */
package com.arcsoft.snsalbum;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.creator.SmartCreateActivity;
import com.arcsoft.snsalbum.data.TemplateInfo;
import com.arcsoft.snsalbum.download.DownloadUpdatePackage;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.engine.data.GetTagsInfo;
import com.arcsoft.snsalbum.engine.data.TemplateListResInfo;
import com.arcsoft.snsalbum.engine.res.GetLatestVersionInfoRes;
import com.arcsoft.snsalbum.engine.res.GetTemplateListRes;
import com.arcsoft.snsalbum.localengine.InitFilesService;
import com.arcsoft.snsalbum.utils.CommonUtils;
import com.arcsoft.snsalbum.utils.NetworkUtils;
import com.arcsoft.snsalbum.utils.SDCardUtils;
import com.arcsoft.snsalbum.utils.ShakeUtils;
import com.arcsoft.snsalbum.utils.TipUtils;
import com.arcsoft.snsalbum.widget.MainContentView;
import com.arcsoft.snsalbum.widget.RefreshableListView;
import com.arcsoft.snsalbum.widget.ShakeObserver;
import com.arcsoft.snsalbum.widget.ShakeTipsLayout;
import com.arcsoft.snsalbum.widget.UpdateDialog;
import com.facebook.Settings;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements OnMessageListener so mSNSAlbumContext delivers request replies to onMessage, and
 * OnScrollListner so MainContentView reports finished slides of the content to onScrollFinish,
 * which is where the tag panel's shown state is tracked.
 */
@SuppressLint("NewApi")
public class MainActivity extends TabActivity implements SNSAlbumContext.OnMessageListener,MainContentView.OnScrollListner{
	private static final String TAG = MainActivity.class.getSimpleName();

	private TabHost mTabHost;
	private View mButtonsBar;
	private View mTitleBar;
	ShakeTipsLayout mTipsLay;
	ShakeTipsLayout mTipsmineLay;
	/**
	 * Request ids use 0 for "nothing pending"; onPause cancels any non-zero id and zeroes it, so a
	 * late reply no longer matches in onMessage and is dropped.
	 */
	private int mLatestVersionRequestId = 0;
	private int mTemplateListRequestId = 0;
	private String mVersionName;
	private String mPackageUrl;
	private String mPackageFileMD5;
	private float mPackageSize;
	private TextView txtMsgNum ;		
	/**
	 * Set in onPause and cleared only at the end of onResume, so during onResume it tells a return
	 * from a pause (false stays false only on the first resume after creation) and decides whether
	 * mPos is reset to the stream.
	 */
	private boolean mPaused = false;
	/**
	 * Path of the update package; getPackage sets it, update() reads it to build the installer
	 * intent, and it is nulled once the download finishes, is canceled or fails.
	 */
	private String mUpdatePackagename = null;
	private DownloadUpdatePackage mDownloadUpdatePackage = new DownloadUpdatePackage();
	private ProgressDialog mDownloadingProgressDialog = null;
	private List<TabButton> mTabButtons = new ArrayList<TabButton>();
	
	private TabStream mTabStream;
	private TabMe mTabMe;
	private TabExplore mTabExplore;
	
	/**
	 * Ids of checked tags; getView adds or removes ids as rows are bound and clicked, and the
	 * following switch refuses to turn off while this set is empty.
	 */
	private Set<Integer> mSelectedTags = new HashSet<Integer>();
	/**
	 * Index of the selected tab, 0 to 3, in the order tabs are added in onCreate: stream, explore,
	 * message, me. The same index addresses mTabButtons and the TabHost.
	 */
	private int mPos = 1;
	/**
	 * Tab index from the launch extra "Tab_Index"; onResume applies it once when it is above 0 and
	 * then sets it back to -1.
	 */
	private int mTab = -1;
	
	private View mTagsView;
	private ImageView mTagsEditBtn;
	private RefreshableListView mTagsList;
	private TagsListAdapter mTagsAdapter;
	private List<TemplateListResInfo> mTemplatelist;
	private ArrayList<GetTagsInfo> mTagsInfo;
	private View mStreamTag;
	private int mRemoveScribeRequestID = 0;
	/**
	 * Mark which kind of tags request is pending; onMessage uses them to decide whether to replace
	 * the adapter's list and which list indicator to stop.
	 */
	private boolean mRefreshFlag = false;
	private boolean mLoadMoreFlag = false;
	/**
	 * Id of the last tag in the latest reply, passed on by onTagsLoadMore; onTagsRefresh resets it
	 * to 0.
	 */
	private int mPreTagID = 0;
	/**
	 * Switch states use 1 for on and 0 for off; mInterestSelected is read from Config in onCreate
	 * and written back whenever the interest switch changes, while the following state lives only
	 * here.
	 */
	private int mFriendSelected = 1;
	private int mFollowingSelected = 1;
	private int mInterestSelected = 1;
	/**
	 * Snapshot of the following and interest states taken when the tag panel opens, compared when
	 * it closes to see whether either switch changed.
	 */
	private int mFoSelected;
	private int mInSelected;
	/**
	 * Set by any tag selection, deletion or switch change while the panel is open; when the panel
	 * closes on the stream tab it makes mTabStream refresh.
	 */
	private boolean mbTagChanged = false;
	private MainContentView mContent;
	private int mGetTagsInfoRequestId = 0;
	private int mSaveTagsInfoRequestId = 0;

	public BroadcastReceiver mReceiver = null;
	public BroadcastReceiver mSDCardMountReceiver = null;
	SNSAlbumContext mSNSAlbumContext;
	/**
	 * Starts true and is overwritten in onCreate from SDCardUtils; the mount receiver compares
	 * broadcasts against this value, and many views are only set up when it is true.
	 */
	boolean mIsSDCardAvailable = true;
	
	private View mTagsViewSwitch;
	private Button mSwitchInterests;
	private Button mSwitchFollowing;
	
	/**
	 * Guards createAlbum so SmartCreateActivity is started once until onResume or onNewIntent
	 * clears it; e.g. a shake and a button click together open one creator.
	 */
	private boolean mbSwitched = false;
	private ShakeObserver mShakeObserver;
	private boolean upgrade = false;
	private long mlCurrentTime = 0;
	
	/**
	 * Value of the "toHome" launch extra, default 1; in onCreate a value of 3 opens the me tab
	 * when no new messages are flagged.
	 */
	private int mType = 0;
	/**
	 * From the "toShare" launch extra; while true, onResume leaves the tab selection as it is.
	 */
	private boolean mbShare = false;
	boolean bNewMessages = false;//for Message
	/**
	 * Changed only in onScrollFinish, so it reflects finished slides, not one still in progress.
	 */
	private boolean mIsTagsViewShown = false; 

	private ShakeUtils mRing = null;
	/**
	 * Built with the no-argument constructor while the activity is constructed, so it handles
	 * messages on the main thread; getPackage reposts each download callback here with the result
	 * as what and the progress as arg1, which lets the progress dialog be touched safely.
	 */
	private	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // download started
				if (mDownloadingProgressDialog == null) {
					initDownloadingProgressDialog();
				}
				break;
			case 2: // download progress
				// Progress can arrive without a prior start message, so the dialog is created on
				// demand before setting the value.
				if (mDownloadingProgressDialog == null) {
					initDownloadingProgressDialog();
				}
				mDownloadingProgressDialog.setProgress(msg.arg1);
				break;
			case 3: // download finished
				// update() reads mUpdatePackagename, so it must run before the field is nulled
				// below.
				update();
				uninitDownloadingProgressDialog();
				mUpdatePackagename = null;
				break;
			case 4: // download canceled
				uninitDownloadingProgressDialog();
				mUpdatePackagename = null;
				break;
			case 5: // download failed
				uninitDownloadingProgressDialog();
				mUpdatePackagename = null;
				TipUtils.showErrorInfo(MainActivity.this, getString(R.string.new_version_download_failed));
				break;
			default:
				break;
			}
		}
	};
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mlCurrentTime = System.currentTimeMillis();
		// Registers this activity with BaseActivity; onDestroy removes it again.
		BaseActivity.add(this);
		
		Common.setLanguage(this);
		setContentView(R.layout.tabs_main);

		mTabHost = getTabHost();
		SNSAlbumApplication app = (SNSAlbumApplication) getApplication();
		mSNSAlbumContext  = app.getAlbumContext();
		// Registration routes request replies to onMessage and must precede any request; onDestroy
		// unregisters.
		mSNSAlbumContext.registerReceiver(this, this);
		// SignIn is started on top, but the home screen is still built underneath so it is ready
		// when sign-in returns.
		if (!mSNSAlbumContext.isLogin()) {
			Intent loginIntent = new Intent(this, SignIn.class);
			startActivity(loginIntent);
		}
	

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.MEDIA_MOUNTED");
		intentFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
		intentFilter.addDataScheme("file");
		
		// Restarts the screen when the storage state flips from what onCreate saw: e.g. with
		// mIsSDCardAvailable true an UNMOUNTED broadcast finishes the activity and, if the app is
		// in the foreground, starts a fresh MainActivity that checks storage again. A broadcast
		// matching the current state is ignored.
		mSDCardMountReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				if((mIsSDCardAvailable && intent.getAction().equals("android.intent.action.MEDIA_UNMOUNTED") 
				  || (!mIsSDCardAvailable && intent.getAction().equals("android.intent.action.MEDIA_MOUNTED")))){
					finish();
					if(isBackground(MainActivity.this)){					
						return ;
					}else{
						Intent intentNew = new Intent(MainActivity.this, MainActivity.class);
						startActivity(intentNew);
					}
				}
			}
		};
		
		this.registerReceiver(mSDCardMountReceiver, intentFilter);

		mInterestSelected = Config.Instance().getInterestStatus();
		//Check the sdcard condition
		mIsSDCardAvailable = SDCardUtils.isSDCardAvailable();
		
		// initialize
		if (mIsSDCardAvailable) {
			// get app typeface
			Typeface face = Common.getAppTypeface(MainActivity.this, "TARZANAR_BOLD");
			// Init tabs begin
			TabButton btn = new TabButton();
			// The order tabs are added to mTabButtons and the TabHost must match, because onTab
			// and resetTabState use one index for both.
			btn.label = "TAB_STREAM";
			btn.button = (TextView)findViewById(R.id.tab_bar_stream);
			btn.button.setTypeface(face);
			btn.button.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// The first click on the stream tab opens TagChooseActivity instead of
					// switching tabs, and clears the flag so later clicks call onTab(0).
					if(Config.Instance().isFirstEnterMainPage()){
						Intent mTagIntent = new Intent(MainActivity.this, TagChooseActivity.class);
						startActivity(mTagIntent);
						Config.Instance().setFirstEnterMainPage(false);
					}else{
						onTab(0);
					}
				}
			});
			
			mTabButtons.add(btn);
			mTabHost.addTab(mTabHost
					.newTabSpec(btn.label)
					.setIndicator(btn.label)
					.setContent(new Intent(this, TabStream.class)));
			
			btn = new TabButton();
			btn.label = "TAB_EXPLORE";
			btn.button = (TextView)findViewById(R.id.tab_bar_hot);
			btn.button.setTypeface(face);
			btn.button.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					onTab(1);
				}
			});
			mTabButtons.add(btn);
			mTabHost.addTab(mTabHost
					.newTabSpec(btn.label)
					.setIndicator(btn.label)
					.setContent(new Intent(this, TabExplore.class)));
			
			btn = new TabButton();
			btn.label = "TAB_MESSAGE";
			btn.button = (TextView)findViewById(R.id.tab_bar_message);
			btn.button.setTypeface(face);
			btn.button.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					onTab(2);
				}
			});
			mTabButtons.add(btn);
			mTabHost.addTab(mTabHost.newTabSpec(btn.label)
				.setIndicator(btn.label)
				.setContent(new Intent(this, TabMessage.class)));
			
			btn = new TabButton();
			btn.label = "TAB_ME";
			btn.button = (TextView)findViewById(R.id.tab_bar_me);
			btn.button.setTypeface(face);
			btn.button.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					onTab(3);
				}
			});
			mTabButtons.add(btn);
			mTabHost.addTab(mTabHost
					.newTabSpec(btn.label)
					.setIndicator(btn.label)
					.setContent(new Intent(this, TabMe.class)));
			// Init tabs end
			mButtonsBar = findViewById(R.id.tab_bar_buttons);
			mTitleBar = findViewById(R.id.stream_title_bar);
			
			mTitleBar.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					// consume clicks so they don't pass through the title bar
				}
			});
			// Keeps the title bar drawn above the tab content it overlaps.
			mTitleBar.bringToFront();
			TextView v = (TextView)findViewById(R.id.tab_bar_create);
			v.setTypeface(face);
			v.setOnClickListener(new View.OnClickListener (){
				@Override
				public void onClick(View arg0) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("At", "Home Screen");
					map.put("How?", "Click button");
					FlurryAgent.logEvent("Create", map);
					// Cancels any bar slide and deselects the current tab button before launching
					// creation; resetTabState in the next onResume selects it again.
					clearAnimation();
					changeTabState();
					createAlbum();			
				}		
			});
			
			if (savedInstanceState != null) {
				// Clamped so mTabButtons.get(mPos) cannot go out of range; e.g. a saved 5 becomes
				// 3 and -1 becomes 0.
				mPos = savedInstanceState.getInt("pos", 1);
				if (mPos < 0) mPos = 0;
				if (mPos > 3) mPos = 3;
			}
			
			mTabButtons.get(mPos).button.setSelected(true);
			
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			mContent = (MainContentView)findViewById(R.id.main_content);
			// The content may slide by at most the screen width less tags_view_margin, so a strip
			// of it stays visible beside the tag panel; e.g. 1080 px width and a 160 px margin
			// allow 920 px.
			mContent.setMaxMargin(dm.widthPixels - getResources().getDimensionPixelSize(R.dimen.tags_view_margin));
			mContent.enableScroll(true);
			mContent.setOnScrollListner(this);
			
			mTagsView = findViewById(R.id.tags_view);
			
			mTagsList = (RefreshableListView)findViewById(R.id.tags_list);
			
			mStreamTag = findViewById(R.id.stream_tag);
			// Reveals the tag panel by sliding the content left, or hides it by sliding right when
			// it is already shown. The following/interest switches appear only on the stream tab,
			// and the tag list is fetched only when interest is on and the stream is selected;
			// otherwise it is emptied.
			mStreamTag.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					
					FlurryAgent.logEvent("Category");
					mTagsView.setVisibility(View.VISIBLE);
					if (mTabButtons.get(0).button.isSelected()) {
						mTagsViewSwitch.setVisibility(View.VISIBLE);
					} else {
						mTagsViewSwitch.setVisibility(View.GONE);
					}
					
					if(isTagViewShown()){
						mContent.scrollContentView(MainContentView.Direction.RIGHT);
					}else{
						mContent.scrollContentView(MainContentView.Direction.LEFT);
					}
					boolean isStream = mTabButtons.get(0).button.isSelected();
					if (mInterestSelected == 1 && isStream) {
						onTagsRefresh();
					} else {
						if (mTagsAdapter != null) {
							mTagsAdapter.clearTagsList();
						}
						mTagsAdapter.notifyDataSetChanged();
					}
				}
			});
			
			mTagsAdapter = new TagsListAdapter(this);
			mTagsList.setAdapter(mTagsAdapter);
			// With load-more off, the tag list is filled only through refresh requests.
			mTagsList.enableLoadMore(false);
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
			mSwitchFollowing = (Button) findViewById(R.id.stream_switch_following);
			
			if (mFollowingSelected == 1) {
				mSwitchFollowing.setSelected(true);
			} else {
				mSwitchFollowing.setSelected(false);
			}
			// Turning following off is refused with a tip while no tag is selected; turning it on
			// is always allowed. The value is not saved to Config.
			mSwitchFollowing.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mSwitchFollowing.isSelected()) {
						if (mSelectedTags.isEmpty()) {
							TipUtils.showTipInfo(MainActivity.this, getString(R.string.tags_category_tips));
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
			if (mInterestSelected == 1) {
				setInterestStates(true);
			} else {
				setInterestStates(false);
			}
			// Turning interest off is allowed only while following is on, so one of the two stays
			// on. Off saves 0, clears the selected tags and the list; on saves 1, requests the tag
			// list and shows the refresh indicator.
			mSwitchInterests.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mSwitchInterests.isSelected()) {
						if (!mSwitchFollowing.isSelected()) {
							TipUtils.showTipInfo(MainActivity.this, getString(R.string.tags_category_tips));
						} else {
							mInterestSelected = 0;
							Config.Instance().setInterestStatus(mInterestSelected);
							setInterestStates(false);
							Map<String, String> map = new HashMap<String, String>();
							map.put("At", "WhipStream/Category");
							map.put("Interesting?", "OFF");
							FlurryAgent.logEvent("Interesting?", map);
							if (mSelectedTags != null && mSelectedTags.size() > 0) {
								mSelectedTags.clear();
							}
							if (mTagsAdapter != null) {
								mTagsAdapter.clearTagsList();
							}
							mTagsAdapter.notifyDataSetChanged();
						}
					} else {
						mInterestSelected = 1;
						Config.Instance().setInterestStatus(mInterestSelected);
						setInterestStates(true);
						Map<String, String> map = new HashMap<String, String>();
						map.put("At", "WhipStream/Category");
						map.put("Interesting?", "ON");
						FlurryAgent.logEvent("Interesting?", map);
						onTagsRefresh();
						mTagsList.startRefresh();
					}
				}				
			});
			
			mTagsEditBtn = (ImageView)findViewById(R.id.btn_tags_edit);
			// Toggles edit mode; rebinding the rows makes getView show delete buttons instead of
			// select buttons.
			mTagsEditBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					
					mTagsEditBtn.setSelected(!mTagsEditBtn.isSelected());
					mTagsAdapter.notifyDataSetChanged();
				}
			});
			
			// NEW_MESSAGE shows the unread badge, capped as text: 12 shows "9+", 9 shows "9", and
			// a missing "message_number" extra counts as 1. CLEAR_MESSAGE hides the badge.
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("com.arcsoft.snsalbum.intent.NEW_MESSAGE"))
				{
					int msgnum = intent.getIntExtra("message_number", 1);
					if(msgnum > 9)
						txtMsgNum.setText("9+");
					else
						txtMsgNum.setText(String.valueOf(msgnum));
					txtMsgNum.setVisibility(View.VISIBLE);					
				}
				if(intent.getAction().equals("com.arcsoft.snsalbum.intent.CLEAR_MESSAGE"))
				{
					txtMsgNum.setVisibility(View.GONE);								
				}
				}
			};
			
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.arcsoft.snsalbum.intent.NEW_MESSAGE");
			filter.addAction("com.arcsoft.snsalbum.intent.CLEAR_MESSAGE");
			registerReceiver(mReceiver, filter);
			txtMsgNum = (TextView)findViewById(R.id.tab_bar_newmessage);
			txtMsgNum.setVisibility(View.GONE);
			
			Intent launchIntent = getIntent();
			Bundle bundle = null;
			if (launchIntent != null) {
				bundle = launchIntent.getExtras();
				mType = launchIntent.getIntExtra("toHome", 1);
				mbShare = launchIntent.getBooleanExtra("toShare", false);
			} 
			
			// New messages take precedence and open the message tab; only otherwise does a
			// "toHome" of 3 open the me tab.
			if(bundle != null) {
				mTab = bundle.getInt("Tab_Index");
				bNewMessages = bundle.getBoolean("has_new_messages");
				if(bNewMessages) {
					onTab(2);
					mTabButtons.get(mPos).button.setSelected(true);
				} else if (mType == 3) {
					onTab(3);
					mTabButtons.get(mPos).button.setSelected(true);
				}
				
				// The update notification (id 1) is dismissed and upgrade is set so the next
				// onResume requests version info even if the check already ran.
				boolean newVersion = bundle.getBoolean("new_version_available");
				if(newVersion) {
					NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					notificationManager.cancel(1);
					
					upgrade = true;
				}
	
				boolean newphoto = bundle.getBoolean("has_new_photos");
				
				if (newphoto) {
					createAlbum();
				}
				
				// Extras can open album details or a tag's whips directly; 0 means absent and an
				// album id wins over a tag id.
				int albumId = bundle.getInt("AlbumDetailsActivity.AlbumID",0);
				int tagId = bundle.getInt("TagWhipsActivity.TagID",0);
				String title = bundle.getString("TagWhipsActivity.Title");
				if (albumId != 0){
					Intent AlbumDetailsIntent = new Intent(this, AlbumDetailsActivity.class);
					Bundle bd = new Bundle();
					bd.putInt("AlbumDetailsActivity.AlbumID", albumId);
					AlbumDetailsIntent.putExtras(bundle);
					startActivity(AlbumDetailsIntent);
				} else if(tagId != 0){
					Intent TagWhipsIntent = new Intent(this, TagWhipsActivity.class);
					Bundle bd = new Bundle();
					bd.putInt("TagWhipsActivity.TagID", tagId);
					bd.putString("TagWhipsActivity.Title", title);
					TagWhipsIntent.putExtras(bd);
					startActivity(TagWhipsIntent);
				}
			}
			
		} else {
			// Without storage only the unavailable page is shown and the tab views are never set
			// up, which is why resetTabState checks mIsSDCardAvailable and the button count.
			View buttonsBar = findViewById(R.id.tab_bar_buttons);
			buttonsBar.setVisibility(View.GONE);
			
			View sdcardUnavailableView = findViewById(R.id.sdcard_unavailable_page);
			sdcardUnavailableView.setVisibility(View.VISIBLE);
		}
		
		//Set Init files by sdcard available or not
		if(!CommonUtils.isInitFilesExist()) {
			Config.Instance().setInitFiles(false);
		}
		
		//Start InitService
		if (!Config.Instance().isInitFiles()){
			// Uninitialized: start the service unless it is already initializing. Initialized:
			// start it unless both the theme and the music sync are already running.
			if(!InitFilesService.isInitFileRunning()) {
				Intent myIntent = new Intent(this, InitFilesService.class);
				startService(myIntent);
			}
		} else {
			if(!(InitFilesService.isSyncThemeRunning() && InitFilesService.isSyncMusicRunning())) {
				Intent intentThemesService = new Intent(this, InitFilesService.class);
				startService(intentThemesService);
			}
		}
		
		// record the last login time
		Config.Instance().SetLastLoginTime();
		// Created here but listening only between onResume and onPause.
		mShakeObserver = new ShakeObserver(this);
		mShakeObserver.setOnShakeListener(new ShakeListener());

		mRing = new ShakeUtils(this);
		// Hides the action bar when Common.isSuppportMeizu() reports true and a bar exists.
		if (Common.isSuppportMeizu()) {
			ActionBar bar = getActionBar();
			if (bar != null) {
				bar.hide();
			}
		}
	}
	
	/**
	 * Keeps the interest switch's look and the tag list's pull-to-refresh in step: on shows the on
	 * label aligned right and allows refresh; off shows the off label aligned left and blocks it.
	 */
	private void setInterestStates(boolean selected) {
		if (selected) {
			mSwitchInterests.setSelected(true);
			mSwitchInterests.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			mSwitchInterests.setText(getString(R.string.share_btnon));
			mTagsList.enableRefresh(true);
		} else {
			mSwitchInterests.setSelected(false);
			mSwitchInterests.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			mSwitchInterests.setText(getString(R.string.share_btnoff));	
			mTagsList.enableRefresh(false);
		}		
	}
	
	private void setTagListRefreshable(boolean refresh) {
		mTagsList.enableRefresh(refresh);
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
	 * Sends one tag's selection to the server, flag 1 for selected and 0 for deselected as getView
	 * uses it; the reply arrives as message 534.
	 */
	private void filterTag(int tagId, int flag) {
		mSaveTagsInfoRequestId = mSNSAlbumContext.requestFilteredTags(mSNSAlbumContext.getUserId(), flag, 
				String.valueOf(tagId), Config.Instance().getGMID(), CommonUtils.getVersionName(this));
	}
	
	public boolean isTagViewShown() {
		return mIsTagsViewShown;
	}
	
	/**
	 * Slides the content right, which closes the tag panel once onScrollFinish reports it.
	 */
	public void onBack() {
		mContent.scrollContentView(MainContentView.Direction.RIGHT);
	}
	
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the back key's down event is intercepted: it shows the prompt dialog from TipUtils
		// and is not passed on, so back does not finish the activity directly. All other key
		// events go to super.
		if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			AlertDialog dialog = TipUtils.showPromptDialog(this, this);
			if(dialog != null) {
				dialog.show();
			}
			return false;
		}else
			return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Marks the pause first, then cancels and zeroes pending requests; the shake observer
		// stops so shakes while paused don't open the creator.
		mPaused = true;
		bNewMessages = false;
		if (mLatestVersionRequestId != 0) {
			mSNSAlbumContext.cancelRequest(mLatestVersionRequestId);
			mLatestVersionRequestId = 0;
		}
		if(mTemplateListRequestId != 0) {
			mSNSAlbumContext.cancelRequest(mTemplateListRequestId);
			mTemplateListRequestId = 0;
		}
		if(mGetTagsInfoRequestId != 0) {
			mSNSAlbumContext.cancelRequest(mGetTagsInfoRequestId);
			mGetTagsInfoRequestId = 0;
		}

		if (mShakeObserver != null) {
			mShakeObserver.stop();
		}		
	}
	
		
	@Override
	public void onResume() {
		super.onResume();
		
		// lock to portrait
		if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// While sharing, or when launched for new messages, the tab state is left untouched.
		// Otherwise a tab index from the launch extras is used once and then reset to -1. The
		// first resume after creation goes to the stream, and a first login overrides that with
		// explore.
		if (!mbShare && !bNewMessages) {
			if (mTabButtons != null && mTabButtons.size() > 0) {
				mTabButtons.get(mPos).button.setSelected(false);
			}
			
			if (mTab > 0){
				mPos = mTab;
				mTab = -1;
			} else {	
				if (!mPaused) {
					mPos = 0;
				}
				if(Config.Instance().isFirstLogin()){
				   mPos = 1;
				   Config.Instance().setFirstLogin(false);
				}
			} 
			
			//set the first stream page
			if(mPos == 0){
				mTipsLay = (ShakeTipsLayout)findViewById(R.id.tips_main);
				if(Config.Instance().isFirstStartMain()){
					mTipsLay.setTipsIn(ShakeTipsLayout.TIPS_MAIN);
					mTipsLay.setVisibility(View.VISIBLE);
				}else
					mTipsLay.setVisibility(View.GONE);
			}	
		}	
		Common.setLanguage(this);
		
		//Clear FLag
		mbSwitched = false;
		mPaused = false;
		
		//publish the installing activity .
		Settings.publishInstallAsync(this, "YOUR_FACEBOOK_APP_ID");
		
		
		// When new messages were flagged, onTab(2) already set the tab state and resetTabState
		// would reapply the older mPos handling.
		if(!bNewMessages)
			resetTabState();
		
		SNSAlbumApplication app = (SNSAlbumApplication)getApplication();
		// Reports the user's activity to the server; the request id is not kept, so its reply is
		// not matched in onMessage.
		app.getAlbumContext().requestNewActivity(app.getAlbumContext().getUserId(), 
				CommonUtils.getVersionName(this), Config.Instance().getGMID());
			
		// check whether has new version at first start.
		if(upgrade || !app.getUpdateCheckedFlag()) {
			upgrade = false;
			app.setUpdateCheckedFlag(true);
			if (!mSNSAlbumContext.isLogin()) {//return the latest version only, when user not log in
				mLatestVersionRequestId = mSNSAlbumContext.requestLatestVersionInfo(-1,Config.Instance().getGMID(),CommonUtils.getVersionName(this));
			}else {
				mLatestVersionRequestId = mSNSAlbumContext.requestLatestVersionInfo(mSNSAlbumContext.getUserId(),Config.Instance().getGMID(),CommonUtils.getVersionName(this));
			}
		}
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// Turns the dimension in pixels into sp and shrinks it by 2; e.g. 48 px at a scaledDensity
		// of 3.0 gives 16 − 2 = 14, which setTextSize(float) applies as sp.
		float textSize = getResources().getDimension(R.dimen.tab_bar_text_size) / metrics.scaledDensity - 2;
		
		for(int i = 0; i < mTabButtons.size(); ++i)
			mTabButtons.get(i).button.setTextSize(textSize);
		
		TextView v = (TextView)findViewById(R.id.tab_bar_create);
		v.setTextSize(textSize);
		
		if(mShakeObserver != null) {
			mShakeObserver.start();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// mReceiver is registered only when storage was available, hence its null check; the mount
		// receiver is always registered in onCreate and always unregistered here.
		BaseActivity.remove(this);	
		if(mReceiver!=null)
			unregisterReceiver(mReceiver);
		mRing.clear();
		mRing = null;
		Config.Instance().SetLastLoginTime();

		this.unregisterReceiver(mSDCardMountReceiver);
		mSNSAlbumContext.unregisterReceiver(this);
	}
	
	@Override
    public void onStart()
    {
		super.onStart();
		// Each Flurry session is opened in onStart and closed in onStop.
		FlurryAgent.onStartSession(this, BaseActivity.getFlurryAppKey(this));
    }
    
	@Override
    public void onStop()
    {
       super.onStop();
       FlurryAgent.onEndSession(this);
    }
   
	/**
     * Hide the tab bar and the title bar
     */
	public void setBarInvisible() {
		// Slides the tab bar down and the title bar up by their own heights over 400 ms. The
		// stream check is taken now, and only if the stream tab was selected and
		// mTabStream.isFakeShown() is false at the end are the bars set to GONE; otherwise they
		// reappear in place once the animation ends. mTabStream must already be registered through
		// setTabActivity.
		final boolean isStream = mTabButtons.get(0).button.isSelected();
		if (mButtonsBar.isShown()) {
			Animation buttonTransAnim = new TranslateAnimation(0.0f, 0.0f, 0.0f, mButtonsBar.getHeight());
			buttonTransAnim.setDuration(400);
			mButtonsBar.startAnimation(buttonTransAnim);

			buttonTransAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if(isStream && !mTabStream.isFakeShown()){
						mButtonsBar.setVisibility(View.GONE);
					}
				}
			});
		}
		
		if (mTitleBar.isShown()) {
			Animation titleTransAnim = new TranslateAnimation(0.0f, 0.0f, 0.0f, -mTitleBar.getHeight());
			titleTransAnim.setDuration(400);
			mTitleBar.startAnimation(titleTransAnim);

			titleTransAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if(isStream && !mTabStream.isFakeShown()){
						mTitleBar.setVisibility(View.GONE);
					}
				}
			});
		}
	}
	
	/**
     * Set Tab and Title Visible
     */
	public void showBar() {
		// Null checks let this run before the bars are set up; it cancels any slide and makes both
		// bars visible at once, with the title bar kept on top.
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
	 * Set Title And tab bar show
	 */
	public void setBarVisible() {
		// show the buttons bar
		if (!mButtonsBar.isShown()) {
			mButtonsBar.setVisibility(View.VISIBLE);
			mButtonsBar.clearAnimation();
			TranslateAnimation animation = new TranslateAnimation(0, 0, mButtonsBar.getHeight(), 0);
			animation.setDuration(400);
			mButtonsBar.startAnimation(animation);
		}
		
		// show the title bar
		if (!mTitleBar.isShown()) {					
			mTitleBar.setVisibility(View.VISIBLE);
			mTitleBar.clearAnimation();
			TranslateAnimation animationTab = new TranslateAnimation(0, 0, -mTitleBar.getHeight(), 0);
			animationTab.setDuration(400);
			mTitleBar.startAnimation(animationTab);
			mTitleBar.bringToFront();
		}
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Handles a relaunch of the running activity: signs in again if needed, and new messages
		// return early after opening the message tab, before toHome is read.
		if(!mSNSAlbumContext.isLogin()){
			Intent loginIntent = new Intent(this, SignIn.class);
			startActivity(loginIntent);
		}
		Bundle bundle = null;
		if (intent != null) {
			bundle = intent.getExtras();
		} 
		if (bundle != null)
		{
			bNewMessages = bundle.getBoolean("has_new_messages");
			if (bNewMessages)
			{
				onTab(2);
				mTabButtons.get(mPos).button.setSelected(true);
				return ;
			}	
			boolean newVersion = bundle.getBoolean("new_version_available");
			if(newVersion) {
				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				notificationManager.cancel(1);
				
				upgrade = true;
			}
			
			// Cleared so the creator can open again for a new-photo launch.
			mbSwitched = false;
			boolean newphoto = bundle.getBoolean("has_new_photos");
			if (newphoto) {
				createAlbum();
			}
		}

		// toHome defaults to 1 (explore); 3 opens me and TabMe's first sub-tab, 2 opens messages,
		// and any other value, e.g. 0, opens the stream.
		int toHome = intent.getIntExtra("toHome", 1);
		if(toHome == 3) {
			onTab(3);
			if (mTabMe != null) {
				mTabMe.onTab(0);
			}
		} else if(toHome == 1){
			onTab(1);			
		} else if(toHome == 2){
			onTab(2);			
		} else{
			//goto stream by shake or create album
			onTab(0);
		}
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back and clamped in onCreate when the activity is recreated.
		outState.putInt("pos", mPos);
	}

	private void createAlbum() {
		// Runs only when mbSwitched is false, logging the first-ever creation once before starting
		// SmartCreateActivity.
		if(!mbSwitched) {
			if(Config.Instance().isFirstCreate()){
        		FlurryAgent.logEvent("Create 1st time");
        		Config.Instance().setFirstCreate(false);
        	}
			Intent intent = new Intent(this, SmartCreateActivity.class);
			startActivity(intent);
			mbSwitched = true;
		}
	}
	
	private void changeTabState(){
		mTabButtons.get(mPos).button.setSelected(false);
	}

	/**
	 * Reapplies the UI for mPos after a resume: selects its button, shows the title bar and
	 * refresh state only for the stream, shows the me tips on first visit, allows content sliding
	 * only on the stream, then switches the TabHost.
	 */
	private void resetTabState(){
		if (mIsSDCardAvailable && mTabButtons != null && mTabButtons.size() > 0) {
			mTabButtons.get(mPos).button.setSelected(true);
			if(mPos == 0) {
				setTitleBarShow(true);
				if (mButtonsBar != null && mButtonsBar.getVisibility() != View.VISIBLE) {
					mButtonsBar.setVisibility(View.VISIBLE);
				}
				if (mInterestSelected == 1) {
					setTagListRefreshable(true);
				} else {
					setTagListRefreshable(false);
				}
			} else if(mPos == 1) {				
				setTitleBarShow(false);
			}else if (mPos == 3 || mPos == 2){
				setTitleBarShow(false);
			}
		
			if(mPos == 3) {
				mTipsmineLay = (ShakeTipsLayout) findViewById(R.id.tips_mine);
				if(Config.Instance().isFirstStartMine()){
					mTipsmineLay.setTipsIn(ShakeTipsLayout.TIPS_MINE);
					mTipsmineLay.setVisibility(View.VISIBLE);
				}else {
					mTipsmineLay.setVisibility(View.GONE);
				}
			}
			if(mPos == 0){
				mContent.enableScroll(true);
			}else
				mContent.enableScroll(false);
		
			mTabHost.setCurrentTab(mPos);
		}
	}
	
	private void onTab(int pos) {
		// Selecting the tab already current does nothing. Otherwise the new button is selected
		// before the old is deselected, content sliding is turned off and turned back on only for
		// the stream, and mPos is updated before the TabHost switches.
		if (pos != mPos) {
			mTabButtons.get(pos).button.setSelected(true);
			mTabButtons.get(mPos).button.setSelected(false);
			mContent.enableScroll(false);
			if(pos == 0) {
				setTitleBarShow(true);

				if (mInterestSelected == 1) {
					setTagListRefreshable(true);
				} else {
					setTagListRefreshable(false);
				}
				mContent.enableScroll(true);
			} else if(pos == 1) {
				clearAnimation();
				setTitleBarShow(false);
			}else if (pos == 2) {
				clearAnimation();
				setTitleBarShow(false);
			} else if (pos == 3) {				
				clearAnimation();
				setTitleBarShow(false);
			}
			mPos = pos;
			mTabHost.setCurrentTab(pos);
            // Forced visible because the stream may have hidden the tab bar through
            // setBarInvisible.
            mButtonsBar.setVisibility(View.VISIBLE);
            
            if(mPos == 3) {
				mTipsmineLay = (ShakeTipsLayout) findViewById(R.id.tips_mine);
				if(Config.Instance().isFirstStartMine()){
					mTipsmineLay.setTipsIn(ShakeTipsLayout.TIPS_MINE);
					mTipsmineLay.setVisibility(View.VISIBLE);
				}else {
					mTipsmineLay.setVisibility(View.GONE);
				}
			}
			
            if(mPos == 0){
				mTipsLay = (ShakeTipsLayout) findViewById(R.id.tips_main);
				if(Config.Instance().isFirstStartMain()){
					mTipsLay.setTipsIn(ShakeTipsLayout.TIPS_MAIN);
					mTipsLay.setVisibility(View.VISIBLE);
				}else
					mTipsLay.setVisibility(View.GONE);
			}
		}
	}
	
	public void setTitleBarShow(boolean show){
		if(show)
			mTitleBar.setVisibility(View.VISIBLE);
		else
			mTitleBar.setVisibility(View.GONE);
	}
	
	/**
	 * Keeps a reference to a hosted tab activity by its type: mTabStream is read by
	 * setBarInvisible and onScrollFinish, mTabMe by onNewIntent; other types are ignored.
	 */
	public void setTabActivity(Activity act) {
		if (act instanceof TabStream) {
			mTabStream = (TabStream) act;
		} else if (act instanceof TabMe) {
			mTabMe = (TabMe) act;
		} else if (act instanceof TabExplore) {
			mTabExplore = (TabExplore) act;
		}
	}
	
	public boolean isBackground(Context context) {
		// Finds this app's process by package name and treats it as background when its importance
		// is neither foreground nor visible; if no process matches, the result is false.
		boolean background = false;
		ActivityManager activityManager = (ActivityManager)context.
		getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		for(ActivityManager.RunningAppProcessInfo appProcess : appProcesses){
			if(appProcess.processName.equals(context.getPackageName())){
				if(appProcess.importance!=ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& appProcess.importance!=ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE){
					background = true;
				}else{
					background = false;
				}
				break;
			}
		}
		return background; 
	 }
	
	public void onMessage(Message msg) {
		switch (msg.what) {
		case 410: // latest version info
			// Requires a successful reply (arg1 1) to the stored request while not paused and in
			// the foreground, so the update dialog never appears over another app.
			if(mLatestVersionRequestId == msg.getData().getInt("id", 1)) {
				mLatestVersionRequestId = 0;
				if((msg.arg1 == 1) && !mPaused && !isBackground(this)) {
					GetLatestVersionInfoRes latestVersionInfo = (GetLatestVersionInfoRes)msg.obj;
					String latestVersion = latestVersionInfo.getLatestVersion();
					String packageUrl = latestVersionInfo.getDownloadUrl();
					String packageFileMD5 = latestVersionInfo.getFileMD5();
					float apkSize = latestVersionInfo.getSizeMb();

					showUpdateDialog(latestVersion, packageUrl, packageFileMD5, apkSize);
				}
			}
			break;
		case 507: // template list
			// On success with a non-empty server list, and only after init files exist, a worker
			// thread compares local templates against it.
			if(mTemplateListRequestId == msg.getData().getInt("id", 1)){
				mTemplateListRequestId = 0;

				if(msg.arg1 == 1){
					GetTemplateListRes templateListRes = (GetTemplateListRes)msg.obj;
					mTemplatelist = templateListRes.getLists();
					if (Config.Instance().isInitFiles() && mTemplatelist != null 
							&& mTemplatelist.size() > 0){
						new Thread() {
							public void run() {
								Looper.prepare();
								//Get Local Template List from DB
								List<TemplateInfo> mlocalTemplateList = new ArrayList<TemplateInfo>();
								Cursor localCursor = null;
								localCursor = AlbumDataHelper.fetchAllTemplates(MainActivity.this.getContentResolver());
								if (localCursor != null) {
									// Reads guid and name row by row from the first row; an
									// exception stops reading but keeps the rows already read, and
									// the cursor is closed in every case.
									try {
										localCursor.moveToFirst();
										do {
											TemplateInfo item = new TemplateInfo();   
			
											String refGuid = localCursor.getString(localCursor.getColumnIndexOrThrow("guid"));
											item.setGuid(refGuid);
											String refName = localCursor.getString(localCursor.getColumnIndexOrThrow("name"));
											item.setName(refName);
											mlocalTemplateList.add(item);		
										}while (localCursor.moveToNext());
									}
									catch (Exception e) {
									}
									finally {
										localCursor.close();
									}
								}
								
								// Each local template whose guid is absent from the server list
								// gets its timeout set to "0" through AlbumDataHelper.
								for(TemplateInfo localinfo : mlocalTemplateList){
									if(localinfo != null){
										if(!isExistInSns(localinfo.getGuid())){
											AlbumDataHelper.updateTemplateTimeoutByGuid(MainActivity.this.getContentResolver(), 
													localinfo.getGuid(), Integer.toString(0));
										} 
									}
								}
							}
						}.start();
					}
				}
			}
			break;
		case 533: // tags info
			if (mGetTagsInfoRequestId == msg.getData().getInt("id", 1)) {
				mGetTagsInfoRequestId = 0;
				if (msg.arg1 == 1) {
					ArrayList<GetTagsInfo> tagList = (ArrayList<GetTagsInfo>) msg.obj;
					if (tagList != null && tagList.size() > 0) {
						// A refresh replaces the adapter's list with the reply; either kind of
						// reply stores the last tag's id in mPreTagID for the next load-more.
						if(mRefreshFlag) {
							mTagsAdapter.resetTagsList((List<GetTagsInfo>)msg.obj);
						}
						
						GetTagsInfo tagsInfo = tagList.get(tagList.size() - 1);
						if (tagsInfo != null) {
							mPreTagID = tagsInfo.getIntTagsid();
						}

						if (mTagsAdapter != null) {
							mTagsAdapter.notifyDataSetChanged();
						}
					} else {
						// An empty reply shows "no data" only for a load-more; a refresh then
						// keeps the old list.
						if (mLoadMoreFlag) {
							Toast.makeText(this, R.string.no_data, Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					if (!mPaused) {
						// Errors show nothing while paused; -211 shows the "no data" toast and
						// other codes go to TipUtils.showErrorLong.
						if (msg.arg1 == -211) {
							Toast.makeText(this, R.string.no_data, Toast.LENGTH_SHORT).show();
						} else {
							TipUtils.showErrorLong(this, msg.arg1);
						}
					}
				}

				// Run after success and failure alike so the list's indicators always stop; if a
				// refresh replaced a load-more, both flags are set and both complete.
				if(mRefreshFlag) {
					onRefreshComplete();
				}

				if(mLoadMoreFlag) {
					onLoadMoreComplete();
				}
			}
			break;
		case 534: // filtered tags saved
			// Only clears the stored id; the reply is not matched against it.
			mSaveTagsInfoRequestId = 0;
			if (msg.arg1 == 0) {
			}
			break;
		default:
			break;
		}
	}

	private boolean isExistInSns(String guid){
		boolean localExist = false;
		// Linear scan of mTemplatelist by guid; guid must not be null.
		for(int i = 0; i < mTemplatelist.size();i++){
			if(guid.equals(mTemplatelist.get(i).getGuid())){
				localExist = true;
				break;
			}
		}
		return localExist;
	}

	/**
	 * Shows the update dialog with the apk version and size.
	 * @param latestVersion
	 * @param url
	 * @param fileMD5
	 * @param apkSize 
	 */
	private void showUpdateDialog(final String latestVersion, final String url, final String fileMD5, float apkSize) {
		// Returns without a dialog when any detail is missing or the size is 0 or less. Off Wi-Fi
		// a warning with the size is added, e.g. 5.2 gives "... 5.2Mb".
		if(latestVersion == null || url == null || fileMD5 == null || apkSize <= 0)
			return;

		UpdateDialog.Builder builder = new UpdateDialog.Builder(this);
		builder.setTitle(getString(R.string.update_dialog_title))
		.setMessage(getString(R.string.update_message))
		.setPositiveButton(getString(R.string.alert_dialog_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				getPackage(latestVersion, url, fileMD5);
			}
		})
		.setNegativeButton(getString(R.string.alert_dialog_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		if (!NetworkUtils.isWifiConnected(MainActivity.this)) {
			StringBuffer warning = new StringBuffer(getString(R.string.wifi_disconnected_warning));
			warning.append("\n" + getString(R.string.apk_size_info) + " " + String.valueOf(apkSize) + "Mb");
			
			builder.setWarning(warning.toString());
		}
		
		builder.create().show();
	}

	private void getPackage(String versionName, String url, String fileMD5) {
		// Builds UPDATE_APK_DIR / versionName + apk_suffix. An existing file that passes
		// isFileExists with the MD5 is installed at once; any other existing file is deleted and
		// downloaded again. mkdir creates only the last missing directory level.
		if (versionName == null || url == null || fileMD5 == null) {
			return;
		}

		NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(1);
		
		StringBuilder fileName = new StringBuilder(Common.UPDATE_APK_DIR);
		fileName.append(File.separator).append(versionName).append(this.getString(R.string.apk_suffix));
		mUpdatePackagename = fileName.toString();
		
		File file = new File(mUpdatePackagename);
		File parentFile = file.getParentFile();
		if (parentFile == null) {
			uninitDownloadingProgressDialog();
			mUpdatePackagename = null;
			TipUtils.showErrorInfo(this, getString(R.string.new_version_download_failed));
		} else {
			if (!parentFile.exists()) {
				parentFile.mkdir();
			}	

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
			mDownloadUpdatePackage.getUpdatePackage(url, mUpdatePackagename, fileMD5, new DownloadUpdatePackage.OnLoadedListener() {
				@Override
				public void onLoad(int result, int progress) {
					// The listener's result becomes the handler's what and progress its arg1, so
					// mHandler's cases 1 to 5 run on the main thread.
					Message msg = mHandler.obtainMessage(result);
					msg.arg1 = progress;
					mHandler.sendMessage(msg);		
				}
			});
		}
	}
	
	private void initDownloadingProgressDialog() {
		// Dismisses any previous dialog first so only one exists; max 100 means arg1 progress
		// counts as a percentage. It can't be dismissed by back, only by its cancel button, which
		// asks the download to stop.
		uninitDownloadingProgressDialog();
		
		mDownloadingProgressDialog = new ProgressDialog(this);			
		mDownloadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDownloadingProgressDialog.setMessage(getString(R.string.update_downloading_message));
		mDownloadingProgressDialog.setMax(100);
		mDownloadingProgressDialog.setCancelable(false);
		mDownloadingProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mDownloadUpdatePackage.updateCancel();
					}
				}
		);
		mDownloadingProgressDialog.show();
	}

	private void uninitDownloadingProgressDialog() {
		if (mDownloadingProgressDialog != null) {
			mDownloadingProgressDialog.dismiss();
			mDownloadingProgressDialog.cancel();
			mDownloadingProgressDialog = null;
		}
	}
	
	
	void update() {
		// Hands the package to the system installer through a VIEW intent with the package-archive
		// MIME type; mUpdatePackagename must be non-null here.
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(mUpdatePackagename)), "application/vnd.android.package-archive");
        startActivity(intent);
    }
	
	private void onTagsRefresh() {
		// Starts over from the first tag: mPreTagID goes back to 0, and a pending tags request is
		// canceled so only the new id matches in onMessage.
		mRefreshFlag = true;
		mPreTagID = 0;
		
		if(mGetTagsInfoRequestId != 0) {
			mSNSAlbumContext.cancelRequest(mGetTagsInfoRequestId);	
		}

		mGetTagsInfoRequestId = mSNSAlbumContext.requestMyTagList(mSNSAlbumContext.getUserId(),Config.Instance().getGMID(),CommonUtils.getVersionName(this));
	}

	public void onRefreshComplete() {
		if(mRefreshFlag) {
			mRefreshFlag = false;
			mTagsList.onRefreshComplete();
		}
	}

	private void onTagsLoadMore() {
		// Cancels any pending tags request and asks for more tags, passing mPreTagID, the id of
		// the last tag received; the reply's new last tag id moves it forward.
		mLoadMoreFlag = true;
		
		if(mGetTagsInfoRequestId != 0) {
			mSNSAlbumContext.cancelRequest(mGetTagsInfoRequestId);	
		}

		mGetTagsInfoRequestId = mSNSAlbumContext.requestTagsList(1, 
				0, 
				3, 
				CommonUtils.getVersionName(this), 
				mPreTagID, 
				30, 
				Config.Instance().getGMID());
	}

	public void onLoadMoreComplete() {
		if(mLoadMoreFlag) {
			mLoadMoreFlag = false;
			mTagsList.onLoadMoreComplete();
		}
	}
	
	public void setSwitched(boolean b){
		mbSwitched = b;
	}
	public boolean getSwitched(){
		return mbSwitched;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			refreshTabIcon(item, getTabHost().getCurrentTab());
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Chooses the selected or normal icon for each tab item by comparing the TabHost's current tab
	 * with that item's tab index.
	 */
	private void refreshTabIcon(MenuItem item, int currentTab) {
		switch (item.getItemId()) {
		case R.id.tab_menu_stream:
			item.setIcon(currentTab == 0 ? R.drawable.btn_tab_stream_selected : R.drawable.btn_tab_stream_normal);
			break;
		case R.id.tab_menu_hot:
			item.setIcon(currentTab == 1 ? R.drawable.btn_tab_explore_selected : R.drawable.btn_tab_explore_normal);
			break;
		case R.id.tab_menu_message:
			item.setIcon(currentTab == 2 ? R.drawable.btn_tab_message_selected : R.drawable.btn_tab_message_normal);
			break;
		case R.id.tab_menu_mine:
			item.setIcon(currentTab == 3 ? R.drawable.btn_tab_me_selected : R.drawable.btn_tab_me_normal);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Mirrors the tab bar: switches tabs, forces the title bar visible only for the stream,
		// and invalidateOptionsMenu makes onPrepareOptionsMenu refresh the icons.
		switch (item.getItemId()) {
		case R.id.tab_menu_stream:
			onTab(0);
			mTitleBar.setVisibility(View.VISIBLE);
			mPos = 0;
			break;
		case R.id.tab_menu_hot:
			onTab(1);
			mPos = 1;
			mTitleBar.setVisibility(View.GONE);
			break;
		case R.id.tab_menu_create:
			Map<String, String> map = new HashMap<String, String>();
			map.put("At", "Home Screen");
			map.put("How?", "Click button");
			FlurryAgent.logEvent("Create", map);
			createAlbum();
			break;			
		case R.id.tab_menu_message:
			onTab(2);
			mTitleBar.setVisibility(View.GONE);
			mPos = 2;
			break;
		case R.id.tab_menu_mine:
			onTab(3);
			mTitleBar.setVisibility(View.GONE);
			mPos = 3;
			break;
		default:
			break;
		}

		invalidateOptionsMenu();
		return super.onOptionsItemSelected(item);
	}

	private static class TabButton {
		TextView button;
		String label;
	}
	
	/**
	 * Binds the outer mTagsInfo list directly, so resetTagsList and clearTagsList change what is
	 * shown; getItem and getItemId return fixed values.
	 */
	private class TagsListAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;
		
		public TagsListAdapter(Context context) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			int mCount = 0;
			if (mTagsInfo != null) {
				mCount += mTagsInfo.size();
			}
					
			return mCount;
		}

		@Override
		public Object getItem(int position) {
			
			return null;
		}

		@Override
		public long getItemId(int position) {
			
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses row views through TagsViewHolder stored as the view tag; a position past the
			// list size leaves the row unbound.
			TagsViewHolder tagsHolder;
			
			if (convertView == null) {
				tagsHolder = new TagsViewHolder();
				convertView = mInflater.inflate(R.layout.tag_list_item, null);
				
				tagsHolder.mTagName = (TextView)convertView.findViewById(R.id.tag_item_name);
				tagsHolder.mSelectBtn = (ImageView)convertView.findViewById(R.id.tag_select_btn);
				tagsHolder.mDeleteBtn = (ImageView)convertView.findViewById(R.id.btn_tags_delete);
				convertView.setTag(tagsHolder);
				
			} else {
				tagsHolder = (MainActivity.TagsViewHolder) convertView.getTag();
			}
			final boolean isStream = mTabButtons.get(0).button.isSelected();
			if (mTagsInfo != null && position < mTagsInfo.size()) {
				String name = mTagsInfo.get(position).getName();
				tagsHolder.mTagName.setText("#" + name);
				final int tagID = mTagsInfo.get(position).getIntTagsid();
				if (mTagsEditBtn.isSelected()) {
					tagsHolder.mSelectBtn.setVisibility(View.GONE);
					tagsHolder.mDeleteBtn.setVisibility(View.VISIBLE);
					final int pos = position;
					tagsHolder.mDeleteBtn.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View v) {							
							// Removes the row locally before the server call, so it disappears at
							// once; the removal request's reply is not tracked.
							mTagsInfo.remove(pos);							
							mbTagChanged = true;
							notifyDataSetChanged();							
							mRemoveScribeRequestID = mSNSAlbumContext.requestRemoveTags(Integer.toString(tagID),
									CommonUtils.getVersionName(MainActivity.this), Config.Instance().getGMID());
						}
					});
				} else {
					tagsHolder.mSelectBtn.setVisibility(View.VISIBLE);					
					tagsHolder.mDeleteBtn.setVisibility(View.GONE);
					final ImageView selectBtn = tagsHolder.mSelectBtn;
					final GetTagsInfo info = mTagsInfo.get(position);
					// Binding also syncs mSelectedTags with each tag's checked flag, so the set
					// follows the rows that have been bound.
					if (mTagsInfo.get(position).getChecked()) {
						mSelectedTags.add(tagID);
						tagsHolder.mSelectBtn.setSelected(true);
					} else {
						if (mSelectedTags.contains(tagID)) {
							mSelectedTags.remove(tagID);
						}
						tagsHolder.mSelectBtn.setSelected(false);
					}
					
					tagsHolder.mSelectBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if ((selectBtn.isSelected())) {	
								// Deselecting is allowed when following is on, when more or fewer
								// than one tag is selected, or off the stream; e.g. on the stream
								// with following off and one tag selected, the tip shows instead.
								// Selecting is always allowed.
								if (mSwitchFollowing.isSelected() || (mSelectedTags.size() != 1 || !isStream)) {
									if (info.getChecked()) {
										info.setChecked(false);
									}
									selectBtn.setSelected(false);
									mSelectedTags.remove(tagID);
									mbTagChanged = true;
									filterTag(tagID, 0);
								} else {
									TipUtils.showTipInfo(MainActivity.this, getString(R.string.tags_category_tips));
								}
							} else {
								if (!info.getChecked()) {
									info.setChecked(true);
								}
								selectBtn.setSelected(true);
								mSelectedTags.add(tagID);
								mbTagChanged = true;
								filterTag(tagID, 1);
							}
						}					
					});
				}
			}
			
			return convertView;
		}

		/**
		 * Empties the current list before adopting the given list object itself; the argument must
		 * be an ArrayList.
		 */
		public void resetTagsList(List<GetTagsInfo> taginfo) {
			if (mTagsInfo != null) {
				mTagsInfo.clear();
			}
			mTagsInfo = (ArrayList<GetTagsInfo>) taginfo;	
		}
		
		public void setTagsList(List<GetTagsInfo> taginfo) {
			// Appends to the current list, which must already exist.
			mTagsInfo.addAll(taginfo);		
		}
		
		public void clearTagsList() {
			if (mTagsInfo != null) {
				mTagsInfo.clear();
			}		
		}
		
	}
	
	private class ShakeListener implements ShakeObserver.OnShakeListener {
		@Override
		public void onShake() {
			// Shakes are ignored while the screen is locked; otherwise the ring plays, the creator
			// opens and any shown tips are hidden and marked seen.
			if(!CommonUtils.isScreenLocked(MainActivity.this)) {
				if(mRing != null) {
					//play ring
					mRing.play();
				}
				
				createAlbum();

				Map<String, String> map = new HashMap<String, String>();
				map.put("At", "Home Screen");
				map.put("How?", "Shake");
				FlurryAgent.logEvent("Create", map);
				
				if(mTipsLay != null){
					mTipsLay.setVisibility(View.GONE);
					Config.Instance().setFirstStartPublic(false);
				}
				if(mTipsmineLay != null){
					mTipsmineLay.setVisibility(View.GONE);
					Config.Instance().setFirstStartMine(false);
				}
			}
		}
	}
	
	public final class TagsViewHolder {
		public TextView mTagName;
		public ImageView mSelectBtn;
		public ImageView mDeleteBtn;
	}
	
	@Override
	public void onScrollFinish(MainContentView.Direction direction) {
		if (direction == MainContentView.Direction.LEFT) {
			mIsTagsViewShown = true;
			mbTagChanged = false;
			showBar();
			boolean isStream = mTabButtons.get(0).button.isSelected();

			if (mInterestSelected == 1 && isStream) {
				onTagsRefresh();
			} else {
				if (mTagsAdapter != null) {
					mTagsAdapter.clearTagsList();
				}
				mTagsAdapter.notifyDataSetChanged();
			}
			
			mFoSelected = mFollowingSelected;
			mInSelected = mInterestSelected;

		} else if (direction == MainContentView.Direction.RIGHT) {
			if(mIsTagsViewShown) {
				mIsTagsViewShown = false;

				if (mTagsEditBtn.isSelected()) {
					mTagsEditBtn.setSelected(false);
					mTagsAdapter.notifyDataSetChanged();
				}
				
				if (mFoSelected != mFollowingSelected || mInSelected != mInterestSelected) {
					mbTagChanged = true;
				}
				boolean isStream = mTabButtons.get(0).button.isSelected();
				
				if (mTabStream != null && isStream && mbTagChanged) {
					mTabStream.onRefresh();
				}
			}
		}	
	}
}
