/*
 * Registers itself for accelerometer readings at game rate between start() and stop(). For each
 * reading it compares the length of the acceleration vector, in units of standard gravity, with
 * the threshold. mLastShake holds elapsed-realtime milliseconds and suppresses reports within the
 * interval; starting it one interval below zero lets the first shake through.
 */
package com.arcsoft.snsalbum.widget;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Reports a shake of the phone from the accelerometer: an acceleration above SHAKE_THRESHOLD
 * times gravity. One shake is reported at most every SHAKE_INTERVAL ms, so the shaking that
 * follows does not repeat it. Listens only between start() and stop().
 */
public class ShakeObserver implements SensorEventListener {

	public interface OnShakeListener {
		public void onShake();
	}

	private static final float SHAKE_THRESHOLD = 2.2f;
	private static final long SHAKE_INTERVAL = 1000;

	private final SensorManager mSensorManager;
	private OnShakeListener mListener = null;
	private boolean mStarted = false;
	private long mLastShake = -SHAKE_INTERVAL;

	public ShakeObserver(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mListener = listener;
	}

	/**
	 * Does nothing on a device without an accelerometer.
	 */
	public void start() {
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// mStarted prevents registering twice and stays false if registration fails, in which case
		// stop() does nothing.
		if (!mStarted && sensor != null) {
			mStarted = mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		if (mStarted) {
			mSensorManager.unregisterListener(this);
			mStarted = false;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// Gravity is included, so a phone lying still reads about 1. For example, x 0, y 0, z 25
		// gives about 2.55, which counts as a shake.
		double gForce = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		long now = SystemClock.elapsedRealtime();
		if (gForce > SHAKE_THRESHOLD && now - mLastShake >= SHAKE_INTERVAL) {
			mLastShake = now;
			if (mListener != null) {
				mListener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
