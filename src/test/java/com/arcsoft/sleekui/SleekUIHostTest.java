/*
 * Runs SleekUIHost on a real HandlerThread under Robolectric and follows it through latches that
 * the listener trips: onInitComplete once the scene is built, onTurnPageEnd after a page turn, and
 * the destroy callback after release. The widget is captured in onInit from the host, so its front
 * and back parts and its height can be checked once init completes. Calls on the widget are posted
 * to the same handler the host was given, so they run on the engine's thread. await moves the main
 * looper on while it blocks on a latch.
 */
package com.arcsoft.sleekui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceView;

import com.arcsoft.sleekui.engine.SleekUIHost;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import evmetia.sleekui.MTexture;
import evmetia.sleekui.MWidget;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SleekUIHostTest {

	/**
	 * Each latch is counted down once by the listener; await fails when one is still at 1.
	 */
	private final CountDownLatch mInitDone = new CountDownLatch(1);
	private final CountDownLatch mTurned = new CountDownLatch(1);
	private final CountDownLatch mDestroyed = new CountDownLatch(1);
	private SleekUIHost mHost;
	private AlbumWidget mWidgetAtInit;
	private int mPageAfterTurn;

	private final OnSleekUIListener mListener = new OnSleekUIListener() {
		// Written on the engine thread and read by the test thread only after mInitDone, whose
		// countDown and await order the write before the read.
		public void onInit(MWidget parent) { mWidgetAtInit = mHost.getMainWidget(); }
		public void onInitComplete(MWidget parent) { mInitDone.countDown(); }
		public void onTurnPageBegin(int pageNo, boolean isReverse) {}
		public void onTurnPageEnd(int pageNo, boolean isReverse) { mPageAfterTurn = pageNo; mTurned.countDown(); }
		// Every index gets a texture, numbered index + 1.
		public MTexture onGetTexture(int index) { return new MTexture(index + 1); }
		public boolean onUnloadTexture(MTexture texture) { return false; }
		public boolean isDataPrepared(int pageNo) { return true; }
		public void onAlphaEnd(int uistatus) {}
		public void onSleekUIResume() {}
		public void onBackCoverStop() {}
	};

	/** Waits for the engine thread, letting the clock run for its delayed steps. */
	private static void await(CountDownLatch latch) throws InterruptedException {
		// At most 300 rounds, each giving 20 ms of looper time and up to 20 ms of real waiting:
		// about 6 s of each before the assert fails.
		for (int i = 0; i < 300 && latch.getCount() > 0; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			latch.await(20, TimeUnit.MILLISECONDS);
		}
		assertEquals(0, latch.getCount());
	}

	/** The preview's engine: the album scene is built, initialised, turns a page and is released. */
	@Test
	public void hostRunsTheAlbumWidget() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HandlerThread thread = new HandlerThread("sleekui");
		thread.start();
		Handler handler = new Handler(thread.getLooper());
		// Built on the test thread, but given the engine thread's handler, which the posts below
		// reuse.
		mHost = new SleekUIHost(activity, new SurfaceView(activity), mListener, handler, false, true);
		await(mInitDone);

		final AlbumWidget widget = mWidgetAtInit;
		assertNotNull(widget);
		assertNotNull(widget.getFrontWidget());
		assertNotNull(widget.getBackWidget());
		assertTrue(widget.getUIHeight() > 0);

		handler.post(new Runnable() {
			public void run() {
				widget.setTotalPage(8);
				// With 8 pages and the page set to -1, a single nextPage must end on page 1, which
				// onTurnPageEnd reports into mPageAfterTurn.
				widget.setPageNo(-1);
				widget.nextPage();
			}
		});
		await(mTurned);
		assertEquals(1, mPageAfterTurn);

		// The callback comes once the engine has released the scene; after it, the host holds no
		// main widget.
		mHost.onDestory(new SleekUIHost.OnSleekUIDestoryListener() {
			public void onSleekUIDestory() { mDestroyed.countDown(); }
		});
		await(mDestroyed);
		assertEquals(null, mHost.getMainWidget());
		// Ends the engine thread's looper so the thread stops with the test.
		thread.quit();
	}
}
