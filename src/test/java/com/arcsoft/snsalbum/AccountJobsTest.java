package com.arcsoft.snsalbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.widget.GuidePager;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The account and first-use jobs, each from the launcher intent through the screens a user taps,
 * against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {
	private AppStart mPhone;

	@After
	public void tearDown() {
		mPhone.stop();
	}

	@Test
	public void theGuidePagesSwipedThroughLeadToThePublicStream() throws Exception {
		mPhone = AppStart.start(null);
		mPhone.launch();
		mPhone.next();
		Activity guide = mPhone.next();
		GuidePager pager = (GuidePager) guide.findViewById(R.id.guide_pages);
		for (int page = 1; page <= 3; page++) {
			swipeLeft(pager);
			assertEquals(page, pager.getCurrentItem());
		}
		swipeLeft(pager);
		assertEquals(PublicStreamActivityNew.class, mPhone.next().getClass());
		assertFalse(Config.Instance().isFirstStart());
		assertFalse(Config.Instance().isNeedStatMedia());
	}

	/** A finger drawn from right to left across the view. */
	private static void swipeLeft(View view) {
		long down = SystemClock.uptimeMillis();
		int y = view.getHeight() / 2;
		int width = view.getWidth();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, width * 0.9f, y, 0));
		for (int step = 1; step <= 5; step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE,
					width * (0.9f - step * 0.15f), y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, width * 0.15f, y, 0));
		// the page slides into place frame by frame, as the screen is drawn
		for (int frame = 0; frame < 40; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			view.computeScroll();
		}
	}
}
