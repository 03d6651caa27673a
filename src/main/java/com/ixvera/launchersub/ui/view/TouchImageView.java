/*
 * Keeps one Matrix as the image matrix. fit sets it to the scale that shows the whole picture,
 * gestures post scales and translations onto it, and apply re-centres it or pulls it back to the
 * edges before handing it to the view. The scale detector sees every touch first; while a pinch is
 * in progress the gesture detector gets nothing, so a pinch never also scrolls or taps. A new
 * drawable or a new size refits the picture and drops any zoom.
 */
package com.ixvera.launchersub.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Photo view: the picture fits the view, two fingers zoom it (up to 4 times), one finger moves a
 * zoomed picture, a double tap zooms in or back, and a single tap sends message 27 to the photo
 * handler (the host closes on it).
 */
public class TouchImageView extends ImageView {

	private static final int MSG_TAP = 27;
	private static final float MAX_ZOOM = 4f;

	private Handler mPhotoHandler;
	private final Matrix mMatrix = new Matrix();
	private float mFitScale = 1f;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mPhotoHandler != null) {
					mPhotoHandler.sendEmptyMessage(MSG_TAP);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Anything more than 1% above the fit scale counts as zoomed, so float rounding
				// after pinching back to fit does not block the next double-tap zoom.
				if (getScale() > mFitScale * 1.01f) {
					fit();
				} else {
					zoom(2f, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// The detector's distances run opposite to the finger's movement, so they are
				// negated; apply then limits the shift.
				mMatrix.postTranslate(-distanceX, -distanceY);
				apply();
				return true;
			}
		});
	}

	public void setPhotoHandler(Handler handler) {
		mPhotoHandler = handler;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		// Always true, so the view keeps receiving the rest of each gesture after ACTION_DOWN.
		return true;
	}

	/** Shows the whole picture, centred. */
	private void fit() {
		Drawable d = getDrawable();
		// also called from the super constructor, before the fields exist
		if (mMatrix == null || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		// Takes the smaller ratio: a 1000x500 picture in a 400x400 view gets 0.4, showing it at
		// 400x200 with space above and below.
		mFitScale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
		mMatrix.setScale(mFitScale, mFitScale);
		apply();
	}

	private float getScale() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private void zoom(float factor, float focusX, float focusY) {
		float scale = getScale();
		// Keeps the final scale between fit and four times fit: with fit 0.5, scale 1.8 and factor
		// 1.5, the cap is 2/1.8≈1.11, ending at 2.0.
		factor = Math.max(mFitScale / scale, Math.min(factor, mFitScale * MAX_ZOOM / scale));
		mMatrix.postScale(factor, factor, focusX, focusY);
		apply();
	}

	/** Keeps the picture centred on an axis where it is smaller than the view, else over its edges. */
	private void apply() {
		Drawable d = getDrawable();
		if (d != null) {
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mMatrix.mapRect(rect);
			mMatrix.postTranslate(shift(rect.left, rect.right, getWidth()), shift(rect.top, rect.bottom, getHeight()));
		}
		setImageMatrix(mMatrix);
	}

	private static float shift(float start, float end, int size) {
		if (end - start <= size) {
			// Moves the centre to size/2: left 10 and right 210 in a 400-wide view gives 90,
			// leaving 100 on each side.
			return (size - end - start) / 2;
		}
		// When the picture is larger than the view, a gap at the start edge is closed first, then
		// one at the end; otherwise there is no shift.
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}
}
