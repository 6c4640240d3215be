/*
 * Checks the device before starting SplashActivity. Available memory at or below the limit, or an
 * SDK level of 8 or lower, shows a long tip instead, and the launcher finishes in every case.
 */
package com.arcsoft.snsalbum;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.utils.TipUtils;
import com.flurry.android.FlurryAgent;

public class Launcher extends BaseActivity {
	private final static String TAG = Launcher.class.getSimpleName();
	/**
	 * 5 * 1024 * 1024 = 5,242,880 bytes. Available memory at or below this blocks startup.
	 */
	private final static long LOW_MEMORY_SIZE = 5 * 1024 * 1024;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Common.setLanguage(this);
		
		boolean isLogout = false;
		
		Intent intent = getIntent();
		
		if (intent != null) {
			// Forwarded to SplashActivity unchanged. It stays false when the extra is absent or
			// there is no intent.
			isLogout = intent.getBooleanExtra("Is_Logout", false);
		}
		
		final Long availableMemory = getSystemAvaiableMemorySize();
		if (availableMemory <= LOW_MEMORY_SIZE) {
			TipUtils.showTipInfoLong(this, getString(R.string.lack_memory_alarm));
		}else if (Build.VERSION.SDK_INT <= 8) {
			TipUtils.showTipInfoLong(this, getString(R.string.low_os_version));
		} else {	
			SNSAlbumApplication app = (SNSAlbumApplication) getApplication();
			// The lower-memory flag is set only for a negative reading, and any other value clears
			// it.
			if (availableMemory < 0L) {
				app.setLowerMemory(true);
			} else {
				app.setLowerMemory(false);
			}
			Intent intentSplash = new Intent(this, SplashActivity.class);
			intentSplash.putExtra("Is_Logout", isLogout);
			startActivity(intentSplash);
		}
		// Called on every path, so the launcher does not remain in the back stack.
		finish();
	}
	public void onStart(){
		super.onStart();
		FlurryAgent.onStartSession(this, getFlurryAppKey(this));
	}
	
	public void onStop(){
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	/**
	 * Returns MemoryInfo.availMem, the available system memory in bytes as reported by
	 * ActivityManager.
	 */
	private long getSystemAvaiableMemorySize() {
		// get activity manager
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);

		// return current available memory size
		return memoryInfo.availMem;
	}
}
