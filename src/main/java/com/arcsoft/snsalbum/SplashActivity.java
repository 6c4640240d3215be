/*
 * Shows the splash layout for two seconds, then sends the user on. On a first start it launches
 * the file-initialising service if that is not running and opens the guide pages. Later starts
 * open the main screen for logged-in users or the public stream otherwise. A delayed handler
 * message triggers this switch, and onDestroy removes it so a closed splash never navigates. Later
 * starts also log a launch event tagged with the account type, unless the screen was opened after
 * logout.
 */
package com.arcsoft.snsalbum;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.localengine.InitFilesService;
import com.arcsoft.snsalbum.share.Share;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends BaseActivity {
	/** 启动画面结束 */
	private static final int SPLASH_COMPLETED = 1;
	/**
	 * 启动画面延时
	 */
	private static final long SPLASH_TIME = 2000;

	private boolean mIsLogOut = false;
	private ImageView mChannelLogo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		Intent intent = getIntent();
		if (intent != null) {
			// The "Is_Logout" extra defaults to false; when it is true, the launch event is not
			// logged.
			mIsLogOut = intent.getBooleanExtra("Is_Logout", false);
		}
		mHandler.sendMessageDelayed(mHandler.obtainMessage(SPLASH_COMPLETED),
				SPLASH_TIME);
	}

	@Override
	public void onDestroy() {
		mHandler.removeMessages(SPLASH_COMPLETED);
		super.onDestroy();
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SPLASH_COMPLETED:
				FlurryAgent.onStartSession(SplashActivity.this,
						getFlurryAppKey());
				SNSAlbumApplication mApp = (SNSAlbumApplication) getApplication();
				// The first-start flag is cleared before leaving, so only one launch reaches the
				// guide pages.
				if (mApp.isFirstStart()) {
					FlurryAgent.onEndSession(SplashActivity.this);
					if (!InitFilesService.isCheckCacheRunning()) {
						Intent myIntent = new Intent(SplashActivity.this,
								InitFilesService.class);
						startService(myIntent);
					}
					mApp.setFirstStart(false);
					Intent intent = new Intent(SplashActivity.this,
							GuidePagesActivity.class);
					startActivity(intent);
					finish();
				} else {

					Map<String, String> map = new HashMap<String, String>();
					SNSAlbumContext albumContext = getAlbumContext();
					if (albumContext.isLogin()) {
						int nSource = albumContext.
								getUserInfo().mSource;
						// 2 = Facebook, 3 = Twitter, 5 = QQ, 6 = Sina Weibo
						if (nSource == 2) {
							boolean isbindfacebook = Share.getInstance(SplashActivity.this).isSnsBind("facebook");
							if (!isbindfacebook) {
								Intent intent = new Intent(
										SplashActivity.this,
										PublicStreamActivityNew.class);
								startActivity(intent);
								map.put("Account", "no login");
							} else {
								Intent intent = new Intent(SplashActivity.this,
										MainActivity.class);
								startActivity(intent);
								map.put("Account", "Facebook");
							}
						} else {
							Intent intent = new Intent(SplashActivity.this,
									MainActivity.class);
							startActivity(intent);
							if (nSource == 3) {
								map.put("Account", "Twitter");
							} else if (nSource == 5) {
								map.put("Account", "QQ");
							} else if (nSource == 6) {
								map.put("Account", "Sinaweibo");
							} else {
								map.put("Account", "Whip Account");
							}
						}
					} else {
						Intent intent = new Intent(SplashActivity.this,
								PublicStreamActivityNew.class);
						startActivity(intent);
						map.put("Account", "no login");
					}
					// The session is opened just around logEvent, so the launch event is recorded
					// inside a session.
					FlurryAgent.onStartSession(SplashActivity.this,
							getFlurryAppKey());
					if (!mIsLogOut) {
						FlurryAgent.logEvent("Launches the app successfully",
								map);
					}
					FlurryAgent.onEndSession(SplashActivity.this);
					// overridePendingTransition is called right after finish so that the fade
					// applies to leaving the splash.
					finish();
					overridePendingTransition(R.anim.anim_alpha_in,
							R.anim.anim_alpha_out);
				}
				break;
			}
		}
	};
}
