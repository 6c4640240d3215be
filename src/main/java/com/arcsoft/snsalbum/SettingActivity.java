/*
 * Builds the settings screen: it saves preference switches, links and unlinks social-network
 * accounts, signs the user out, and checks for, downloads and installs app updates. onCreate binds
 * every view to Config-backed state and click handlers, and onResume refreshes the account button
 * labels from Share. Account binding runs from a button through Share.snsBind and mBindListener to
 * SyncAccout, which sends a login request; onMessage then matches the result through mSyncMap and
 * relabels the button via mTextUpdateHandle. An update check stores requestId, and onMessage case
 * 410 opens showUpdateDialog; the download then reports through mHandler, which starts the
 * installer.
 */
package com.arcsoft.snsalbum;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.download.DownloadUpdatePackage;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.engine.param.SNSLoginParam;
import com.arcsoft.snsalbum.engine.res.GetLatestVersionInfoRes;
import com.arcsoft.snsalbum.engine.res.SNSLoginRes;
import com.arcsoft.snsalbum.share.Share;
import com.arcsoft.snsalbum.share.ShareOauthListener;
import com.arcsoft.snsalbum.utils.CommonUtils;
import com.arcsoft.snsalbum.utils.NetworkUtils;
import com.arcsoft.snsalbum.utils.NumberUtils;
import com.arcsoft.snsalbum.utils.TipUtils;
import com.arcsoft.snsalbum.widget.UpdateDialog;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.HashMap;

/**
 * Registered with the album context in onCreate as its message listener, so engine results for
 * login and version checks reach onMessage.
 */
public class SettingActivity extends BaseActivity implements SNSAlbumContext.OnMessageListener{
	
	private static final String TAG = SettingActivity.class.getSimpleName();
	private Button mBindFacebook;
	private Button mBindTwitter;
	private Button mBindSina;
	private Button mBindTencent; 
	private Button mWifiBtn;
	private Button mPushNotification;
	private TextView mMaxPhotosTxt;
	private TextView mResolutionTxt;
	private TextView mWifiTxt;
	/**
	 * Id of the version-info request in flight. Zero means none is pending; onMessage sets it back
	 * to zero when the matching answer arrives.
	 */
	private int requestId = 0;
	/**
	 * True from the moment a check starts until the update dialog is declined or cancelled, the
	 * check fails, or the download dialog is torn down. Together with requestId it blocks a second
	 * check.
	 */
	private boolean mIsUpdating = false;
	private RelativeLayout mFacebookLayer;
	private RelativeLayout mTwitterLayer;
	private RelativeLayout mSinaLayer;
	private RelativeLayout mTencentLayer;
	private RelativeLayout mResetPassword;
	private RelativeLayout mPersonalinfo;
	private ProgressDialog mCheck4UpdateDialog = null;
	/**
	 * Full path of the package file being downloaded. update() reads it, so it must stay set until
	 * the installer starts; each finished, failed or cancelled download clears it.
	 */
	private String mUpdatePackagename = null;
	private DownloadUpdatePackage mDownloadUpdatePackage = new DownloadUpdatePackage();
	private ProgressDialog mDownloadingProgressDialog = null;
	private Button mIgnoreBurstSwitch;
	private static final int MAX_PROGRESS = 100;
	/**
	 * Message codes 10 to 13 and 15 go to mTextUpdateHandle, and SNS_CONNECT_ERR goes to
	 * mTipInfoHandler.
	 */
	private static final int UPDATE_FACEBOOK_TITLE = 10;
	private static final int UPDATE_TWITTER_TITLE = 11;
	private static final int UPDATE_SINA_TITLE = 12;
	private static final int UPDATE_TENCENT_TITLE = 13;
	private static final int SNS_CONNECT_ERR = 14;
	private static final int CONNECT_TIME_OUT = 15;
	private Share mShare;
	private ShareOauthListener mBindListener;
	SNSAlbumContext mSNSAlbumContext;
	/**
	 * Blocks a second child activity from starting when the user taps quickly more than once;
	 * onResume clears it.
	 */
	private boolean mbSwitched = false;
	/**
	 * Set when the user cancels the binding loading dialog, so onOauthError skips one timeout tip
	 * for "twitter".
	 */
	private boolean mbCanceled = false;
	/**
	 * Created with the activity, so messages posted here change button text and show tips on the
	 * activity's thread. It always dismisses the loading dialog first.
	 */
	Handler mTextUpdateHandle = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			// Dismiss the loading dialog
			removeDialog(65535);
			// A code that matches no branch, such as the -1 onMessage sends for an unknown tag,
			// only dismisses the dialog.
			if(msg.what == UPDATE_FACEBOOK_TITLE){
				mBindFacebook.setText(R.string.logout);
			}else if(msg.what == UPDATE_TWITTER_TITLE){
				mBindTwitter.setText(R.string.logout);
			}else if(msg.what == UPDATE_SINA_TITLE){
				mBindSina.setText(R.string.logout);
			}
			else if(msg.what == UPDATE_TENCENT_TITLE){
				mBindTencent.setText(R.string.logout);
			}
			else if(msg.what == CONNECT_TIME_OUT){
				TipUtils.showTipInfoLong(SettingActivity.this, 
						getString(R.string.err_connection_timeout));
			}
		};
	};
	
	/**
	 * Shows the no-network tip that the onBind methods post when no connection is found.
	 */
	Handler mTipInfoHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			if(msg.what ==  SNS_CONNECT_ERR){
				TipUtils.showTipInfoLong(SettingActivity.this, 
						getString(R.string.err_network_connect));
			}
		};
	};
	
	// Handler of UI related events.
	// Message codes are the results reported by DownloadUpdatePackage.OnLoadedListener.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Event 1 only makes sure the progress dialog is showing.
			case 1:
				if (mDownloadingProgressDialog == null)
					initDownloadingProgressDialog();
				break;
			case 2:
				if (mDownloadingProgressDialog == null)
					initDownloadingProgressDialog();
				// arg1 carries the downloadedSize from onLoad and is drawn against a maximum of
				// MAX_PROGRESS (100).
				mDownloadingProgressDialog.setProgress(msg.arg1);
				break;
			case 3:
				// update() needs mUpdatePackagename, so it runs before the name is cleared.
				// uninitDownloadingProgressDialog also resets mIsUpdating.
				update();
				uninitDownloadingProgressDialog();
				mUpdatePackagename = null;
				break;
			case 4:
				uninitDownloadingProgressDialog();
				mUpdatePackagename = null;
				break;
			case 5:
				uninitDownloadingProgressDialog();	
				mUpdatePackagename = null;
				TipUtils.showErrorInfo(SettingActivity.this,
						getString(R.string.new_version_download_failed));
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Maps each SNS login request id to its network tag, so a case 8 result can be matched to its
	 * account. Each entry is removed once its answer arrives.
	 */
	HashMap<Integer,String> mSyncMap = new HashMap<Integer,String>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Common.setLanguage(this);
		setContentView(R.layout.setting);
		mSNSAlbumContext = getAlbumContext();
		// onDestroy undoes this registration.
		mSNSAlbumContext.registerReceiver(this,this);
		mShare = Share.getInstance(this);
		
		mFacebookLayer = (RelativeLayout) findViewById(R.id.facebook_layer);
		mTwitterLayer = (RelativeLayout) findViewById(R.id.twitter_layer);
		mSinaLayer = (RelativeLayout) findViewById(R.id.sina_layer);
		mTencentLayer = (RelativeLayout) findViewById(R.id.tencent_layer);
		mResetPassword = (RelativeLayout) findViewById(R.id.resetpassword);
		mPersonalinfo = (RelativeLayout) findViewById(R.id.personalinfo);
		
		SNSAlbumContext snsContext = getAlbumContext();
		int nSource = snsContext.getUserInfo().mSource;
		
		// Source codes 2 and 3 are the values SyncAccout sends for "facebook" and "twitter". For
		// such users the reset-password row is hidden and the personal-info row is restyled as the
		// top of the list.
		if (snsContext.isLogin() && (nSource == 2 || nSource == 3))
		{
			float scale = getResources().getDisplayMetrics().density;
			// Converts dp to pixels with rounding. For example, at density 1.5 the height is
			// 56*1.5+0.5 = 84.5, which becomes 84 px.
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (scale * 56 + 0.5f));
			lp.setMargins(0, (int) (scale * 10 + 0.5f), 0, 0);
			mResetPassword.setVisibility(View.GONE);
			mPersonalinfo.setBackgroundResource(R.drawable.list_top);
			mPersonalinfo.setLayoutParams(lp);
			mPersonalinfo.setPadding((int) (scale * 16 + 0.5f), 0, (int) (scale * 16 + 0.5f), 0);
		}
		
		
		SNSAlbumApplication application = (SNSAlbumApplication) getApplication();
		boolean bsnsLogin = application.isSnsLogin();
		
		// A login through a social network at application level also hides the reset-password row,
		// whatever the source code.
		if(bsnsLogin)
		{
			mResetPassword.setVisibility(View.GONE);
		} 
		float scale = getResources().getDisplayMetrics().density;
		// Only the "sinaweibo" and "kongjian" rows are visible. The facebook and twitter buttons
		// below are still wired up but stay hidden.
		mFacebookLayer.setVisibility(View.GONE);
		mTwitterLayer.setVisibility(View.GONE);
		mSinaLayer.setVisibility(View.VISIBLE);
		mTencentLayer.setVisibility(View.VISIBLE);
		mTencentLayer.setBackgroundResource(R.drawable.list_bottom_normal);
		mTencentLayer.setPadding((int) (scale * 16 + 0.5f), 0, (int) (scale * 16 + 0.5f), 0);
		mBindFacebook = (Button) findViewById(R.id.bind_facebook);
		mBindFacebook.setText(R.string.login); 
		mBindFacebook.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onBindFackbook();
			}
		});
		mBindTwitter = (Button) findViewById(R.id.bind_twitter);
		mBindTwitter.setText(R.string.login); 
		mBindTwitter.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
                onBindTwitter();
			}
		});
		mBindSina = (Button) findViewById(R.id.bind_sina);
		mBindSina.setText(R.string.login); 
		mBindSina.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onBindSina();
			}
		});
		mBindTencent = (Button) findViewById(R.id.bind_tencent);
		mBindTencent.setText(R.string.login); 
		mBindTencent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Clears the cancel flag in Share before binding. onBindTwitter does the same
				// inside its own method.
				mShare.setCancel(false);
				onBindTencent();
			}
		});
		
		mMaxPhotosTxt = (TextView) findViewById(R.id.setting_maxphotos_txt);
		View v = findViewById(R.id.setting_maxphotos);
		v.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CharSequence[] items = {
						getString(R.string.max_photos_low), 
						getString(R.string.max_photos_medium),
						getString(R.string.max_photos_high) };
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SettingActivity.this);
				builder.setTitle(getString(R.string.whip_max_photos));
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// The list positions map to 6, 12 and 24 photos, and the label is updated
						// right away.
						if (item == 0) {
							Config.Instance().setMaxPhotosNum(6);
							mMaxPhotosTxt.setText(getString(R.string.setting_max_photos)
									+ " ( " + getString(R.string.max_photos_low) + " )");
						} else if (item == 1) {
							Config.Instance().setMaxPhotosNum(12);
							mMaxPhotosTxt.setText(getString(R.string.setting_max_photos)
									+ " ( " + getString(R.string.max_photos_medium) + " )");
						} else if (item == 2) {
							Config.Instance().setMaxPhotosNum(24);
							mMaxPhotosTxt.setText(getString(R.string.setting_max_photos)
									+ " ( " + getString(R.string.max_photos_high) + " )");
						}
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			} 
		});
		// Any stored count other than 6 or 12 is labelled high. That covers 24 and any other
		// value.
		if (Config.Instance().getMaxPhotosNum() == 6) {
			mMaxPhotosTxt.setText(getString(R.string.setting_max_photos)
					+ " ( " + getString(R.string.max_photos_low) + " )");
		} else if (Config.Instance().getMaxPhotosNum() == 12) {
			mMaxPhotosTxt.setText(getString(R.string.setting_max_photos)
					+ " ( " + getString(R.string.max_photos_medium) + " )");
		} else {
			mMaxPhotosTxt.setText(getString(R.string.setting_max_photos)
					+ " ( " + getString(R.string.max_photos_high) + " )");
		}
	
		
		v = findViewById(R.id.resetpassword);
		v.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { 
				if(!mbSwitched){
					Intent intent = new Intent(SettingActivity.this,PasswordModify.class);
					startActivity(intent);
					mbSwitched = true;
				}
			}
		});
		
		v = findViewById(R.id.personalinfo);
		v.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { 
				if(!mbSwitched){
					Intent intent = new Intent(SettingActivity.this,PersonalInfo.class);
					startActivity(intent);
					mbSwitched = true;
				}
				
			}
		});
		
		v = findViewById(R.id.feedback);
		v.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { 
				if(!mbSwitched){
					Intent intent = new Intent(SettingActivity.this,FeedBack.class);
					startActivity(intent);
					mbSwitched = true;
				}
			}
		});
		mPushNotification = (Button) findViewById(R.id.push_notification);
		mPushNotification.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// isSelected matches the saved state because setPushNotification keeps the two in
				// step. The click flips both the look and the Config value.
				if (mPushNotification.isSelected()) {
					setPushNotification(false);
					Config.Instance().setPushNotification(false);
				} else {
					setPushNotification(true);
					Config.Instance().setPushNotification(true);
				}
			}
		});	
		
		if (Config.Instance().isPushNotification()) {
			setPushNotification(true);
		} else {					
			setPushNotification(false);
		}
		
		mWifiTxt = (TextView)findViewById(R.id.set_wifi_txt);
		mWifiBtn = (Button) findViewById(R.id.setting_switch);
		mWifiBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mWifiBtn.isSelected()) {
					setWifiStates(false);
					Config.Instance().setWifiState(0);
				} else {
					setWifiStates(true);
					Config.Instance().setWifiState(1);
				}
			}
		});
	
		// Copies the current resolution from Share into Config every time the screen is created.
		int curResolution = Share.getInstance(this).getResolution();
		Config.Instance().setCurResolutionState(curResolution);
		
		// Restore the saved Wi-Fi switch state
	  if (Config.Instance().getWifiState() == 0) {
			setWifiStates(false);
		} else {
			setWifiStates(true);
		}
	  
	  mIgnoreBurstSwitch = (Button)findViewById(R.id.ignore_burst_switch);
	  mIgnoreBurstSwitch.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				if (mIgnoreBurstSwitch.isSelected()) {
					setIgnoreBurst(false);
					Config.Instance().setIgnoreBurstShootPhoto(false);
				} else {
					setIgnoreBurst(true);
					Config.Instance().setIgnoreBurstShootPhoto(true);
				}
			}
		});	
	 
	  // Restores the saved state on the switch. Clicks afterwards save each change to Config
	  // straight away.
	  if(Config.Instance().getIgnoreBurstShootPhoto()){
		  setIgnoreBurst(true);   
	  }else {
			setIgnoreBurst(false);
	  }      
		v = findViewById(R.id.check_for_update);
		v.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Starts a check only when no version request is pending and no update flow is
				// running.
				if (requestId == 0 && !mIsUpdating) {
					mIsUpdating = true;
					initCheck4UpdateDialog();
					// A signed-out user is sent as user id -1.
					if (!mSNSAlbumContext.isLogin()) {
						requestId = mSNSAlbumContext.requestLatestVersionInfo(-1, Config.Instance().getGMID(),
								CommonUtils.getVersionName(SettingActivity.this));
					}else {
						requestId = mSNSAlbumContext.requestLatestVersionInfo(mSNSAlbumContext.getUserId(), Config.Instance().getGMID(),
								CommonUtils.getVersionName(SettingActivity.this));
					}
				}
			} 
		});
		
		v = findViewById(R.id.commend_apply);
		v.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { 
				if(!mbSwitched){
					Intent intent = new Intent(SettingActivity.this,CommendApply.class);
					startActivity(intent);
					mbSwitched = true;
				}
			}
		});
		
		v = findViewById(R.id.about);
		v.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { 
				if(!mbSwitched){
					Intent intent = new Intent(SettingActivity.this,About.class);
					startActivity(intent);
					mbSwitched = true;
				}
			}
		});
		
		v = findViewById(R.id.sign_out);
		v.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { 
				logout();
			}
		});
		
		v = findViewById(R.id.btn_back);
		v.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { 
				finish();
			}
		});
		
		// A single listener serves all four bind calls, and the tag argument tells the networks
		// apart.
		mBindListener = new ShareOauthListener(){

			@Override
			public void onOauthError(String mTag, String mError) { 
				Log.e("final_onOauthError",mTag );
				
				// After the user cancelled the loading dialog, one twitter error is swallowed and
				// the flag is cleared.
				if (mbCanceled && mTag.equals("twitter")) { 
					mbCanceled = false; 
				}else if (mTag.equals("facebook")){
					// For "facebook", an error text containing "cancel" shows nothing. A null
					// error, which onMessage passes, falls through to the timeout tip.
					if (mError != null && mError.contains("cancel")){
						mbCanceled = false;
					}else{
						Message message = new Message();
						message.what = CONNECT_TIME_OUT;
						mTextUpdateHandle.sendMessage(message);			
					}
				}else{				
					Message message = new Message();
					message.what = CONNECT_TIME_OUT;
					mTextUpdateHandle.sendMessage(message);
				}
			}

			@Override
			public void onOauthComplete(String mTag, Bundle mValues) {
				// A finished OAuth exchange is passed to SyncAccout, which logs the account in on
				// the server before the button is relabelled.
				SyncAccout(mTag, mValues);
				 
			}

			@Override
			public void onOauthCancel(String mTag, Bundle mValues) {
				Log.e("final_onOauthCancel",mTag );
			}
			
		};
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops engine messages reaching onMessage once the screen is gone, then dismisses any
		// Share dialog and its receivers.
		mSNSAlbumContext.unregisterReceiver(this);
		if (null != mShare)
		{
			mShare.fbDialogDismiss();
			mShare.unregisterKongJianReceivers();
		}

	}

	
	@Override
	public void onStart() {
		super.onStart();
		// The Flurry session spans onStart to onStop.
		FlurryAgent.onStartSession(this, getFlurryAppKey(this));
	}

	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Loading dialog shown while binding an account
		case 65535: {
			// Dialog 65535 is the binding loading dialog that mTextUpdateHandle removes.
			// Cancelling it sets mbCanceled.
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setMessage(getString(R.string.loading));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() { 
				public void onCancel(DialogInterface dialog) {
					mbCanceled = true;
				}
			});
			progressDialog.setCanceledOnTouchOutside(false);
			dialog = progressDialog;
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		Common.setLanguage(this);
		// Coming back from a child screen allows taps again and forgets an earlier cancel.
		mbSwitched = false;
		mbCanceled = false;
		// Bind state can change while this screen is in the background, so the labels are rebuilt
		// from Share each time.
		initBindingStates();
	}

	/**
	 * The selected flag is the state the click handler reads. On shows "on" text aligned right,
	 * and off shows "off" text aligned left.
	 */
	private void setWifiStates(boolean selected) {
		if (selected) {
			mWifiBtn.setSelected(selected);
			mWifiBtn.setGravity(android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.RIGHT);
			mWifiBtn.setText(getString(R.string.share_btnon));
		} else {
			mWifiBtn.setSelected(selected);
			mWifiBtn.setGravity(android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.LEFT);
			mWifiBtn.setText(getString(R.string.share_btnoff));
		}
	}
	
	private void setPushNotification(boolean push) {
		if (push) {
			mPushNotification.setSelected(true);
			mPushNotification.setGravity(android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.RIGHT);
			mPushNotification.setText(getString(R.string.share_btnon));
		} else {
			mPushNotification.setSelected(false);
			mPushNotification.setGravity(android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.LEFT);
			mPushNotification.setText(getString(R.string.share_btnoff));
		}
	}
	
	private void setIgnoreBurst(boolean ignore) {
		if (ignore) {
			mIgnoreBurstSwitch.setSelected(true);
			mIgnoreBurstSwitch.setGravity(android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.RIGHT);
			mIgnoreBurstSwitch.setText(getString(R.string.share_btnon));
		} else {
			mIgnoreBurstSwitch.setSelected(false);
			mIgnoreBurstSwitch.setGravity(android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.LEFT);
			mIgnoreBurstSwitch.setText(getString(R.string.share_btnoff));
		}
	}
	 
	
	/**
	 * Sets each button's text from Share's current bind state for that tag: logout when bound,
	 * login otherwise.
	 */
	private void initBindingStates() {
		if(!mShare.isSnsBind("facebook")){
			mBindFacebook.setText(R.string.login); 
		}
		else{
			mBindFacebook.setText(R.string.logout); 
		}
		if(!mShare.isSnsBind("twitter")){
			mBindTwitter.setText(R.string.login); 
		}
		else{
			mBindTwitter.setText(R.string.logout); 
		}
		if(!mShare.isSnsBind("sinaweibo")){
			mBindSina.setText(R.string.login); 
		}
		else{
			mBindSina.setText(R.string.logout); 
		}
		if(!mShare.isSnsBind("kongjian")){
			mBindTencent.setText(R.string.login); 
		}
		else{
			mBindTencent.setText(R.string.logout); 
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards activity results to Share, which completes any bind flow that started another
		// activity.
		if (null != mShare)
		   mShare.handleResult(requestCode, resultCode, data);
	}
	 
	/**
	 * Asks for confirmation first. Only the positive button signs out.
	 */
	private void logout() {
		AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
		builder.setMessage(R.string.msg_submit_log_out);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if( null!=dialog){
							dialog.dismiss();
						}
						// Broadcasts the clear-message action, clears the new-message flag,
						// unbinds the accounts, marks content for refresh, returns RESULT_OK to
						// the caller, resets the counters and closes the screen.
						sendClearMessageBroast();
						getAlbumContext().setNewMsg(false);
						onSnsLogut();
						Config.Instance().setRefresh(true);
						SettingActivity.this.setResult(RESULT_OK);
						NumberUtils.getInstance(SettingActivity.this).reset();
						finish();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if( null!=dialog){
							dialog.dismiss();
						}
					}
				});
		builder.create().show();
	}
		

	/**
	 * Also unbinds "renren", email and "tencent", which have no buttons on this screen, so signing
	 * out drops every link Share holds for these tags.
	 */
	private void onSnsLogut() {
		mShare.snsUnBind("facebook");
		mBindFacebook.setText(R.string.login);
		mShare.snsUnBind("twitter");
		mBindTwitter.setText(R.string.login);
		mShare.snsUnBind("sinaweibo");
		mBindSina.setText(R.string.login);
		mShare.snsUnBind("kongjian");
		mBindTencent.setText(R.string.login);
		mShare.snsUnBind("renren");
		mShare.emailUnBind();
		mShare.snsUnBind("tencent");
	}
	
	
	/**
	 * Toggles: when the account is unbound it binds (if the network is up), and when bound it
	 * unbinds and resets the label at once. The label turns to logout only later, after the server
	 * login succeeds.
	 */
	private void onBindFackbook() {
		
		if (!mShare.isSnsBind("facebook")) {
			if (!NetworkUtils.isNetworkConnect(this)) {	
				Message message=new Message();
				message.what = SNS_CONNECT_ERR;
				mTipInfoHandler.sendMessage(message);
			}
			else{
				mShare.snsBind(this, "facebook", mBindListener);
			}
		} else {
			mShare.snsUnBind("facebook");
			mBindFacebook.setText(R.string.login);
		}
	}
	
	
	private void onBindTwitter() {
		// This resets Share's cancel flag before a twitter bind.
		mShare.setCancel(false);
		if (!mShare.isSnsBind("twitter")) {
			if (!NetworkUtils.isNetworkConnect(this)) {
				Message message = new Message();
				message.what = SNS_CONNECT_ERR;
				mTipInfoHandler.sendMessage(message);	
			}
			else{
				mShare.snsBind(this, "twitter", mBindListener);
			}
		} else {
			mShare.snsUnBind("twitter");
			mBindTwitter.setText(R.string.login);
		}
	}
	
	
	/**
	 * Records a Flurry event for each bind attempt, even when there is no network.
	 */
	private void onBindSina() {
		if (!mShare.isSnsBind("sinaweibo")) {
			FlurryAgent.logEvent("Login with Sinaweibo");
			if(!NetworkUtils.isNetworkConnect(this)){
				Message message = new Message();
				message.what = SNS_CONNECT_ERR;
				mTipInfoHandler.sendMessage(message);	
			}else{
				mShare.snsBind(this, "sinaweibo", mBindListener);
			}
		} else {
			mShare.snsUnBind("sinaweibo");
			mBindSina.setText(R.string.login);
		}
	}
	
	
	private void onBindTencent() {
		
		if(!mShare.isSnsBind("kongjian"))
		{
			FlurryAgent.logEvent("Login with QQ");
			if(!NetworkUtils.isNetworkConnect(this))
			{
				Message message = new Message();
				message.what = SNS_CONNECT_ERR;
				mTipInfoHandler.sendMessage(message);	
			}
			else{
				mShare.snsBind(this, "kongjian", mBindListener);
			}
		}
		else
		{
			mShare.snsUnBind("kongjian");
			mBindTencent.setText(R.string.login);
		}
	}
	
	
	/**
	 * Sends the clear-message broadcast that logout fires before unbinding.
	 */
	public void sendClearMessageBroast() {
		Intent intent = new Intent();
		intent.setAction("com.arcsoft.snsalbum.intent.CLEAR_MESSAGE");
		sendBroadcast(intent);
	}

	
	/**
	 * Tears down any earlier dialog first, so only one check dialog exists at a time.
	 */
	private void initCheck4UpdateDialog() {
		uninitCheck4UpdateDialog();
		mCheck4UpdateDialog = new ProgressDialog(this);
		mCheck4UpdateDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mCheck4UpdateDialog
				.setMessage(getString(R.string.check_for_update_message));
		mCheck4UpdateDialog.setCancelable(true);
		mCheck4UpdateDialog.show();
	}

	
	private void uninitCheck4UpdateDialog() {
		if (mCheck4UpdateDialog != null) {
			mCheck4UpdateDialog.dismiss();
			mCheck4UpdateDialog.cancel();
			mCheck4UpdateDialog = null;
		}
	}

	
	// Initialize progress dialog during downloading
	private void initDownloadingProgressDialog() {
		// Replaces any earlier download dialog. It cannot be cancelled by Back, so the Cancel
		// button, which asks the downloader to stop, is the only way out.
		uninitDownloadingProgressDialog();
		mDownloadingProgressDialog = new ProgressDialog(this);
		mDownloadingProgressDialog
				.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDownloadingProgressDialog
				.setMessage(getString(R.string.update_downloading_message));
		mDownloadingProgressDialog.setMax(MAX_PROGRESS);
		mDownloadingProgressDialog.setCancelable(false);
		mDownloadingProgressDialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE,
				getString(R.string.cancel), new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) {
						mDownloadUpdatePackage.updateCancel();
					}
				});

		mDownloadingProgressDialog.show();
	}

	
	// Release resources used for downloading progress dialog
	private void uninitDownloadingProgressDialog() {
		mIsUpdating = false;
		if (mDownloadingProgressDialog != null) {
			mDownloadingProgressDialog.dismiss();
			mDownloadingProgressDialog.cancel();
			mDownloadingProgressDialog = null;
		}
	}

	
	// Show updating dialog according to given information.
	private void showUpdateDialog(final GetLatestVersionInfoRes latestVersionInfo) {
		// The latest version string names the file to download and check.
		final String latestVersion = latestVersionInfo.getLatestVersion();
		UpdateDialog.Builder builder = new UpdateDialog.Builder(this);
		builder.setTitle(getString(R.string.update_dialog_title))
				.setMessage(getString(R.string.update_message))
				.setPositiveButton(R.string.alert_dialog_yes,
						new DialogInterface.OnClickListener() { 
							public void onClick(DialogInterface dialog, int which) {
								// Dismiss notification
								NotificationManager notificationMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);	
								// Clears the notification with id 1 before the download starts.
								notificationMgr.cancel(1);
								
								// Begin to download new version package
								StringBuilder fileName = new StringBuilder(Common.UPDATE_APK_DIR);
								// The path is built from the update directory, the version and the
								// suffix. For example, version "2.1" gives UPDATE_APK_DIR + "/2.1"
								// + the suffix.
								fileName.append(File.separator).append(latestVersion)
										.append(getString(R.string.apk_suffix));
								mUpdatePackagename = fileName.toString();
								File updateFile = new File(mUpdatePackagename);
								File updateDir = updateFile.getParentFile();
								// Without a parent directory, no download is tried and the failure
								// tip shows.
								if (updateDir != null) {
									if (!updateDir.exists()) {
										updateDir.mkdir();
									}
									if (updateFile.exists()) {
										// An existing file is checked against the server's MD5. On
										// a match it installs straight away and skips the
										// download; otherwise the file is deleted and downloaded
										// again.
										if (!mDownloadUpdatePackage.isFileExists(
												mUpdatePackagename,
												latestVersionInfo.getFileMD5())) {
											updateFile.delete();
										} else {
											update();
											uninitDownloadingProgressDialog();
											mUpdatePackagename = null;
											return;
										}
									}

									if (mDownloadingProgressDialog == null)
										initDownloadingProgressDialog();
									mDownloadUpdatePackage.getUpdatePackage(
											latestVersionInfo.getDownloadUrl(),
											mUpdatePackagename,
											latestVersionInfo.getFileMD5(),
											new DownloadUpdatePackage.OnLoadedListener() {
												public void onLoad(int event,
														int downloadedSize) {
													// Each downloader event becomes the message code in
													// mHandler, so events 1 to 5 map onto its cases.
													Message msg = mHandler
															.obtainMessage(event);
													msg.arg1 = downloadedSize;
													mHandler.sendMessage(msg);
												}
											});
								} else { 
									uninitDownloadingProgressDialog();
									mUpdatePackagename = null;
									TipUtils.showErrorInfo(SettingActivity.this,
											getString(R.string.new_version_download_failed));
								}
							}
						}).setNegativeButton(R.string.alert_dialog_no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								mIsUpdating = false; 
							}
						});
		// Off Wi-Fi, the dialog adds a warning with the size. A size of 5.2 appends "5.2Mb" after
		// the size label.
		if ( !NetworkUtils.isWifiConnected(this)) {
			float apksize = latestVersionInfo.getSizeMb();
			StringBuffer warning = new StringBuffer(getString(R.string.wifi_disconnected_warning));
			warning.append("\n"+getString(R.string.apk_size_info)
					+" "+String.valueOf(apksize) + "Mb");
			builder.setWarning(warning.toString());
		}
		UpdateDialog dialog = builder.create();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog ends the update flow just as No does.
				mIsUpdating = false; 
			}
		});
		dialog.show();
	}

	
	// App updating.
	private void update() {
		// VIEW with the package-archive MIME type hands the downloaded file to the system
		// installer. NEW_TASK allows it to run in its own task.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(
				Uri.fromFile(new File(mUpdatePackagename)),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	/**
	 * Turns the OAuth result bundle into a server login. Only non-null values are copied, and a
	 * "sex" value other than "male" is sent as "F".
	 */
	public void SyncAccout(String mTag,Bundle values)
	{
		
		SNSLoginParam param = new SNSLoginParam(); 
		if(values.getString("token")!=null)
			param.setToken(values.getString("token"));
		if(values.getString("uid")!=null)
			param.setUserid(values.getString("uid"));
		if(values.getString("name")!=null)
			param.setFirstname(values.getString("name"));
		if(values.getString("email")!=null)
			param.setEmail(values.getString("email"));
		if(values.getString("title")!=null)
			param.setTitle(values.getString("title"));
		if(values.getString("myimage")!=null)
			param.setMyimage(values.getString("myimage"));
		if(values.getString("sex")!=null)
		{
			if(values.getString("sex").equals("male"))
			{
				param.setSex("M");
			}
			else{
				param.setSex("F");
			} 
		} 
		if(values.getString("secret")!=null)
			param.setTokenSecret(values.getString("secret"));
		// Each known tag sets a source code. Any other tag leaves the source unset.
		if(mTag.equals("sinaweibo"))
		{ 
			param.setSource("6");
		}
		else if(mTag.equals("kongjian"))
		{
			param.setSource("5");
		}
		else if(mTag.equals("facebook"))
		{
			param.setSource("2");
		}
		else if(mTag.equals("twitter"))
		{
			param.setSource("3");
		}
		SNSAlbumContext context = getAlbumContext();
		// This local requestId is separate from the update-check field of the same name.
		int requestId = context.SNSLogin(param, CommonUtils.getVersionName(SettingActivity.this),
					Config.Instance().getGMID());
		// Records the tag so the login result in onMessage can be traced back to this network.
		mSyncMap.put(requestId, mTag);
		
		
	}
	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
		// SNS login result
		case 8:
		{
			Bundle data = msg.getData(); 
			// A missing id is read as 1.
			int requestid = data.getInt("id", 1);
			// A request id not found in mSyncMap was not sent by SyncAccout on this screen, so it
			// is ignored.
			String tag = mSyncMap.get(requestid);
			if(tag!=null)
			{
				if (msg.arg1 == 1) {
					String whipid = ((SNSLoginRes)msg.obj).getArcsoftuserid(); 
					// Stores the server's user id under the tag before the button changes to
					// logout.
					mShare.storeArcsoftid(tag, whipid);
					// Stays -1 for an unknown tag, so the handler only dismisses the loading
					// dialog.
					int what=-1;  
					if(tag.equals("facebook"))
					{
						what = UPDATE_FACEBOOK_TITLE;
					}
					else if(tag.equals("twitter"))
					{
						what = UPDATE_TWITTER_TITLE;
					}
					else if(tag.equals("sinaweibo"))
					{
						what = UPDATE_SINA_TITLE;
					}
					else if (tag.equals("kongjian"))
					{
						what =UPDATE_TENCENT_TITLE;
					}
					Message message = new Message();
					message.what = what;
					message.obj = mShare.getSnsUser(tag);
					mTextUpdateHandle.sendMessage(message);
				}
				else if(msg.arg1 == 0)
				{
					// A result of 0 goes to onOauthCancel, which only logs. Any other failure goes
					// to onOauthError with a null error, which leads to the timeout tip.
					mBindListener.onOauthCancel(tag, null);
				}
				else
				{
					mBindListener.onOauthError(tag, null);
				}
				mSyncMap.remove(requestid);
			}
			break;
		}
		// Latest version info result
		case 410:
			// Only the answer to this screen's own pending request is handled.
			if (requestId == msg.getData().getInt("id", 1)) {
				// Clearing requestId allows the next check. mIsUpdating stays true on success
				// until the update dialog flow ends.
				requestId = 0;
				uninitCheck4UpdateDialog();
				if (msg.arg1 == 1) {
					GetLatestVersionInfoRes latestVersionInfo = (GetLatestVersionInfoRes) msg.obj;
					showUpdateDialog(latestVersionInfo);
				}else if(-211 == msg.arg1){
					// No newer version available
					mIsUpdating = false;
					TipUtils.showErrorInfo(this,
							getString(R.string.newer_version_not_found));
				}else {
					mIsUpdating = false;
					// Other result codes are shown by TipUtils.showError.
					TipUtils.showError(this, msg.arg1);
				}
			}
			break; 
		default:
			break;
		}

	}

	
}
