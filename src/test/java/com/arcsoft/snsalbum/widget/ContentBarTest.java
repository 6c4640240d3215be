/*
 * Shows a ContentBar with a 5000 ms auto hide and advances the main looper's clock. A plain show()
 * at 4000 ms keeps the bar visible 6000 ms later, past the first deadline. An untouched show(true,
 * 5000) is gone after exactly 5000 ms.
 */
package com.arcsoft.snsalbum.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A bar shown with auto hide goes after its delay, unless it is shown again before that, as a
 * touch on it does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentBarTest {

	@Test
	public void autoHideWaitsForTheDelayAndATouchKeepsTheBar() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ContentBar bar = new ContentBar(activity);
		activity.setContentView(bar);
		bar.hide();
		assertEquals(View.GONE, bar.getVisibility());

		bar.show(true, 5000);
		assertTrue(bar.isShow());
		// idleFor moves the paused looper's clock and runs the delayed messages that have come
		// due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		bar.show();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
		assertEquals(View.VISIBLE, bar.getVisibility());

		bar.show(true, 5000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(View.GONE, bar.getVisibility());
		assertTrue(!bar.isShow());
	}
}
