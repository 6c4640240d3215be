/*
 * Every intent is reported as no sandbox's, unlike Android, which checks the intent's target.
 */
package stubs.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the host's SDK sandbox check, which Robolectric can't answer (its ActivityThread has
 * no system context and its package manager no sandbox package): no intent is a sandbox's, as on a
 * phone without one. It lets ActivityThread.startActivityNow run, through which LocalActivityManager
 * starts the activities inside a TabActivity's tabs.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
		isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
