/*
 * Adds a Robolectric accelerometer to the shadowed sensor manager, starts a ShakeObserver whose
 * listener counts onShake calls, and pushes readings with sendSensorEventToListeners. That call
 * reaches only listeners registered with the manager. Idling the main looper moves the clock
 * forward between jolts.
 */
package com.arcsoft.snsalbum.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * A jolt of the accelerometer is one shake; the shaking right after it and any shaking after
 * stop() are not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShakeObserverTest {

	@Test
	public void reportsOneShakePerJoltWhileStarted() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);

		final int[] shakes = {0};
		ShakeObserver observer = new ShakeObserver(app);
		observer.setOnShakeListener(new ShakeObserver.OnShakeListener() {
			public void onShake() {
				shakes[0]++;
			}
		});
		observer.start();

		// The resting reading has a magnitude of about 9.81, near 1 g; the jolt has about 27.0
		// (√730.04), some 2.8 g.
		float[] resting = {0f, 0.5f, 9.8f};
		float[] jolt = {25f, 3f, 9.8f};
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, resting).build());
		assertEquals(0, shakes[0]);
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, jolt).build());
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, jolt).build());
		assertEquals(1, shakes[0]);

		// Moves the looper's clock, and with it SystemClock, 1500 ms forward; that is long enough
		// for the next jolt to count again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, jolt).build());
		assertEquals(2, shakes[0]);

		observer.stop();
		// This is the same 1500 ms wait as above, so the unchanged count of 2 is due to stop() and
		// not to the quiet period.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, jolt).build());
		assertEquals(2, shakes[0]);
	}
}
