package com.ixvera.launchersub.ui.view;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * One 3-D flip of a view about its vertical centre line. Past half-way the view is turned back by
 * 180 degrees, so the content the listener swaps in then faces the viewer, not mirrored.
 */
public class RotateAnimation extends Animation {

	/** Told of each step of the flip, 0..1. */
	public interface InterpolatedTimeListener {
		void interpolatedTime(float interpolatedTime);
	}

	private final float mCenterX;
	private final float mCenterY;
	/** true turns the right edge towards the viewer, false the left. */
	private final boolean mClockwise;
	private Camera mCamera;
	private InterpolatedTimeListener mListener;

	public RotateAnimation(float centerX, float centerY, boolean clockwise) {
		mCenterX = centerX;
		mCenterY = centerY;
		mClockwise = clockwise;
		setDuration(800);
	}

	public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
		mListener = listener;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (mListener != null) {
			mListener.interpolatedTime(interpolatedTime);
		}
		float degrees = 180f * interpolatedTime;
		if (interpolatedTime > 0.5f) {
			degrees -= 180f;
		}
		if (!mClockwise) {
			degrees = -degrees;
		}
		Matrix matrix = t.getMatrix();
		mCamera.save();
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
