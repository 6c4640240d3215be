/*
 * Empty shadows let Android's own tab code run unchanged; Child, which Group and Tabs extend,
 * holds all the added code.
 */
package stubs.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Robolectric shadows TabHost, its TabSpec, TabActivity and ActivityGroup with models that only
 * record the tabs and start no tab's activity, so a TabActivity's tabs would stay empty. These
 * shadows take their place and implement nothing: Android's own TabHost and LocalActivityManager
 * run, starting each tab's activity inside its host as on a phone; an activity's parent is the
 * host that Android attached it to, and a tab's activity gets the results of what it started.
 */
public final class RealTabs {
	private RealTabs() {
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	/**
	 * Robolectric's Activity shadow keeps a parent of its own, which no tab host sets, and logs a
	 * start from a tab's activity without the tab's id, so that its result would go to the host.
	 */
	@Implements(Activity.class)
	public static class Child extends ShadowActivity {
		private static final Map<Intent, String> sTabs = new WeakHashMap<Intent, String>();

		@RealObject
		private Activity mActivity;

		@Implementation
		protected Activity getParent() {
			return ReflectionHelpers.getField(mActivity, "mParent");
		}

		/** The id of the tab whose activity started intent; null when no tab's activity did. */
		public static String tabOf(Intent intent) {
			return sTabs.get(intent);
		}

		/** As Android does it: the start carries the tab's id, which its result comes back to. */
		@Implementation
		protected void startActivityFromChild(Activity child, Intent intent, int requestCode,
				Bundle options) {
			String tab = ReflectionHelpers.getField(child, "mEmbeddedID");
			// Unlike Android, the start is also recorded against this intent, so tabOf can later
			// name the tab that made it.
			sTabs.put(intent, tab);
			mActivity.startActivityForResult(tab, intent, requestCode, options);
		}
	}

	@Implements(ActivityGroup.class)
	public static class Group extends Child {
	}

	@Implements(TabActivity.class)
	public static class Tabs extends Group {
	}
}
