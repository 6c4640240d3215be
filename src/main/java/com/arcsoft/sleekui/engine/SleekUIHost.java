/*
 * Hosts the album engine on a SurfaceView and drives it from a Handler's thread. The constructor
 * registers for surface events and posts create. create builds the engine context and the
 * AlbumWidget, then starts mStep, a runnable that reposts itself every STEP_INTERVAL ms. Surface
 * events are forwarded as posts too: a lost surface suspends the context and sets mSuspended, and
 * a new one resumes it. onDestory posts the teardown, whose mDestroyed flag ends the step loop and
 * stops a create that has not run yet.
 */
package com.arcsoft.sleekui.engine;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.arcsoft.sleekui.AlbumWidget;
import com.arcsoft.sleekui.OnSleekUIListener;
import com.arcsoft.sleekui.res.AlbumWidgetRes;

import evmetia.sleekui.MContext;
import evmetia.sleekui.MWidget;

/**
 * Runs the SleekUI album on a SurfaceView. Everything that touches the engine runs on the
 * thread of the given Handler: the context and the AlbumWidget are created there, doStep is
 * called there once a frame, and the widget's callbacks (OnSleekUIListener) arrive there. The
 * widget is created square; with ratio32 it is scaled to 3:2 spreads.
 */
public class SleekUIHost implements SurfaceHolder.Callback {

	/**
	 * Receives the end of onDestory on the handler's thread, after the widget and the context are
	 * released.
	 */
	public interface OnSleekUIDestoryListener {
		void onSleekUIDestory();
	}

	/** milliseconds between two engine steps */
	private static final int STEP_INTERVAL = 16;

	private final Context mContext;
	private final SurfaceView mSurfaceView;
	private final OnSleekUIListener mListener;
	private final Handler mHandler;
	private final boolean mbCrosstemplate;
	private final boolean mbRatio32;

	/**
	 * Written only on the handler's thread; volatile so that getMainWidget sees the latest value
	 * from any thread.
	 */
	private volatile MContext mUIContext = null;
	private volatile AlbumWidget mMainWidget = null;
	private boolean mSuspended = false;
	private boolean mDestroyed = false;

	/**
	 * While suspended it keeps rescheduling itself and skips only doStep, so steps continue once
	 * resume clears mSuspended. At 16 ms it runs at most 62.5 times a second. Only mDestroyed or a
	 * released context stop the loop.
	 */
	private final Runnable mStep = new Runnable() {
		public void run() {
			if (mDestroyed || mUIContext == null)
				return;
			if (!mSuspended)
				mUIContext.doStep();
			mHandler.postDelayed(this, STEP_INTERVAL);
		}
	};

	public SleekUIHost(Context context, SurfaceView view, OnSleekUIListener listener, Handler handler,
			boolean crossTemplate, boolean ratio32) {
		mContext = context;
		mSurfaceView = view;
		mListener = listener;
		mHandler = handler;
		mbCrosstemplate = crossTemplate;
		mbRatio32 = ratio32;
		view.getHolder().addCallback(this);
		mHandler.post(new Runnable() {
			public void run() {
				create();
			}
		});
	}

	/**
	 * The widget is published before the first step, because its onInit, which the first step
	 * delivers, asks the listener, which asks getMainWidget.
	 */
	private void create() {
		if (mDestroyed)
			return;
		int width = mSurfaceView.getWidth();
		int height = mSurfaceView.getHeight();
		// A view not yet laid out reports 0, so the engine starts at the display's full size until
		// a surfaceChanged passes the real one.
		if (width <= 0 || height <= 0) {
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			width = dm.widthPixels;
			height = dm.heightPixels;
		}
		MContext uiContext = new MContext();
		uiContext.create(width, height, mSurfaceView.getHolder(), null);
		mUIContext = uiContext;

		AlbumWidget widget = (AlbumWidget) MWidget.create(uiContext, AlbumWidget.class.getName(),
				new AlbumWidgetRes().getGUID(), AlbumWidgetRes.ALBUM);
		widget.setOnSleekUIListener(mListener);
		widget.setCrosstemplate(mbCrosstemplate);
		if (mbRatio32)
			widget.setRatio();
		mMainWidget = widget;
		mHandler.post(mStep);
	}

	/**
	 * Null until the engine thread has created the widget, and again after onDestory.
	 */
	public AlbumWidget getMainWidget() {
		return mMainWidget;
	}

	public void startAutoPlay() {
		mHandler.post(new Runnable() {
			public void run() {
				AlbumWidget widget = mMainWidget;
				if (widget != null)
					widget.autoPlay();
			}
		});
	}

	/**
	 * Releases the widget and the context on the engine thread, then calls the listener there.
	 */
	public void onDestory(final OnSleekUIDestoryListener listener) {
		// Removed at once, on the caller's thread, so no further surface event is queued behind
		// the teardown.
		mSurfaceView.getHolder().removeCallback(this);
		mHandler.post(new Runnable() {
			public void run() {
				mDestroyed = true;
				mHandler.removeCallbacks(mStep);
				AlbumWidget widget = mMainWidget;
				mMainWidget = null;
				// The widget is destroyed before the context it was created in is released.
				if (widget != null)
					widget.onDestory();
				if (mUIContext != null) {
					mUIContext.release();
					mUIContext = null;
				}
				if (listener != null)
					listener.onSleekUIDestory();
			}
		});
	}

	/**
	 * A surface that comes back after surfaceDestroyed resumes the engine on it, and the listener
	 * reloads its textures.
	 */
	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		mHandler.post(new Runnable() {
			public void run() {
				// The first surfaceCreated finds mSuspended false and does nothing. If resume
				// fails, the engine stays suspended and the listener is not called.
				if (mSuspended && mUIContext != null && mUIContext.resume(holder)) {
					mSuspended = false;
					mListener.onSleekUIResume();
				}
			}
		});
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, final int width, final int height) {
		mHandler.post(new Runnable() {
			public void run() {
				if (mUIContext != null)
					mUIContext.changeScreen(width, height);
			}
		});
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHandler.post(new Runnable() {
			public void run() {
				if (mUIContext != null) {
					mUIContext.suspend();
					mSuspended = true;
				}
			}
		});
	}
}
