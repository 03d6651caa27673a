/*
 * Checks the step service in two ways. Started from the home screen with a step detector, each
 * detector event counts as one step; the counts reach the hourly walk row in batches of ten, and
 * the remainder is written on destroy. With only an accelerometer, steps come from force peaks in
 * the third axis. Sensors are added through the SensorManager shadow, and events go straight to
 * the registered listeners.
 */
package com.ixvera.launchersub.ui.pedometer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.ixvera.launchersub.HomeTabActivity;
import com.ixvera.launchersub.TestSupport;
import com.ixvera.launchersub.framework.db.LocalUriField;
import com.ixvera.launchersub.framework.manager.WalkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

/** Step counting: started by the home desktop; every 10 steps go to the current hour's walk row. */
@RunWith(RobolectricTestRunner.class)
public class StepServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SensorManager sensors = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);

	/**
	 * Also empties the walk table so each test counts from zero; both tests call it before the
	 * service exists.
	 */
	private Sensor sensor(int type) {
		app.getContentResolver().delete(LocalUriField.WALK_URI, null, null);
		Sensor sensor = ShadowSensor.newInstance(type);
		shadowOf(sensors).addSensor(sensor);
		return sensor;
	}

	/**
	 * The force goes in the third axis, and the timestamp is in nanoseconds, so 1300 ms becomes
	 * 1,300,000,000.
	 */
	private void send(Sensor sensor, float value, long ms) {
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(sensor, new float[] {0, 0, value}).setTimestamp(ms * 1000000L).build());
	}

	@Test
	public void homeStartsTheServiceWhichStoresEveryTenSteps() {
		TestSupport.freshApp(1);
		Sensor detector = sensor(Sensor.TYPE_STEP_DETECTOR);
		TestSupport.start(HomeTabActivity.class);
		// Advances the main looper 600 ms so work the home screen posted with a delay has run
		// before the started service is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals("com.ixvera.launchersub.step", started.getAction());
		// Resolving the action through the package manager shows the manifest maps it to
		// StepService.
		assertEquals(StepService.class.getName(), app.getPackageManager().resolveService(started, 0).serviceInfo.name);

		ServiceController<StepService> service = Robolectric.buildService(StepService.class, started).create();
		// 23 steps: two full batches of ten plus three left over.
		for (int i = 0; i < 23; i++) {
			send(detector, 1, i);
		}
		WalkManager walks = new WalkManager(app);
		// Only whole batches of ten are stored while running: 23 steps give 20.
		assertEquals(20, walks.queryWalkByHour(System.currentTimeMillis()).getStep());
		service.destroy();
		// Destroying the service writes the three leftover steps, making 23.
		assertEquals(23, walks.queryWalkByHour(System.currentTimeMillis()).getStep());
	}

	@Test
	public void withoutAStepDetectorEachAccelerationPeakIsAStep() {
		Sensor accelerometer = sensor(Sensor.TYPE_ACCELEROMETER);
		final int[] count = new int[1];
		// The callback receives the running step count, kept in a one-element array because the
		// lambda can't assign a local.
		Robolectric.buildService(StepService.class).create().get().registerCallback(value -> count[0] = value);
		// A peak, still high, rest, a peak 300 ms after the first, rest, a peak only 100 ms later.
		float[] force = {12, 12, 9.8f, 12, 9.8f, 12};
		// Trace: 1000 ms is a peak (1); 1100 ms is still high, not a new peak; 1300 ms peaks 300
		// ms later (2); 1400 ms peaks only 100 ms after that and is not counted.
		long[] ms = {1000, 1100, 1200, 1300, 1350, 1400};
		for (int i = 0; i < force.length; i++) {
			send(accelerometer, force[i], ms[i]);
		}
		assertEquals(2, count[0]);
	}
}
