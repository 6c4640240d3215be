package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in, not the Facebook SDK: ad and install-tracking services are not rebuilt, so the
 * install is only logged.
 */
public final class Settings {
	private Settings() {
	}

	/**
	 * Logs on the calling thread and returns; the Facebook SDK's version sends the install event
	 * to Facebook in the background.
	 */
	public static void publishInstallAsync(Context context, String applicationId) {
		Log.i("Settings", "install of " + context.getPackageName() + " for app " + applicationId);
	}
}
