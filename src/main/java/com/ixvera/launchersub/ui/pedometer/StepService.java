package com.ixvera.launchersub.ui.pedometer;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;

/**
 * Counts steps while it runs: each step from the step-detector sensor, or from the accelerometer
 * where there is none, goes to a StepDisplayer, which saves them and reports the count to the
 * registered callback.
 */
public class StepService extends Service implements SensorEventListener, StepDisplayer.Listener {

	/** Acceleration (m/s²) that starts a step, and the level it must fall under before the next. */
	private static final float STEP_HIGH = 11.5f, STEP_LOW = 10.5f;
	/** Shortest time between two steps, in ns. */
	private static final long STEP_MIN_NS = 250000000L;

	private final IBinder mBinder = new StepBinder();
	private SensorManager mSensorManager;
	private StepDisplayer mStepDisplayer;
	private ICallback mCallback;
	private boolean mAbove;
	private long mLastStep;

	public class StepBinder extends Binder {
		public StepService getService() {
			return StepService.this;
		}
	}

	public interface ICallback {
		void stepsChanged(int value);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mStepDisplayer = new StepDisplayer();
		mStepDisplayer.addListener(this);
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
		if (sensor == null) {
			sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		if (sensor != null) {
			mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		mSensorManager.unregisterListener(this);
		// Saves the steps not yet stored (fewer than 10).
		mStepDisplayer.updateStatisStep();
		super.onDestroy();
	}

	public void registerCallback(ICallback callback) {
		mCallback = callback;
	}

	/**
	 * The count shown starts from the given total plus the steps not yet stored.
	 */
	public void setInitStep(int steps) {
		mStepDisplayer.setSteps(steps);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
			mStepDisplayer.onStep();
			return;
		}
		float x = event.values[0], y = event.values[1], z = event.values[2];
		float force = (float) Math.sqrt(x * x + y * y + z * z);
		if (!mAbove && force > STEP_HIGH && event.timestamp - mLastStep > STEP_MIN_NS) {
			mAbove = true;
			mLastStep = event.timestamp;
			mStepDisplayer.onStep();
		} else if (force < STEP_LOW) {
			mAbove = false;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void stepsChanged(int value) {
		if (mCallback != null) {
			mCallback.stepsChanged(value);
		}
	}

	@Override
	public void passValue() {
	}
}
