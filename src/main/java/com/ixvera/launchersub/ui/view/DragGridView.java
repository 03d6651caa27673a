package com.ixvera.launchersub.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

/**
 * GridView whose items are reordered by a long press and a drag. Each move over another item is
 * handed to the adapter (a DragGridBaseAdapter) with reorderItems, and the dragged item stays
 * hidden through setHideItem while a copy of it follows the finger. A long press that the item
 * long-click listener consumes (returns true) starts no drag.
 */
public class DragGridView extends GridView {

	/** Called when a drag ends, once the adapter holds the new order. */
	public interface DragCallback {
		void callback();
	}

	private final Handler mHandler = new Handler();
	private final int mTouchSlop;
	private OnItemLongClickListener mLongClickListener;
	private DragCallback mDragCallback;
	private boolean mCanDrag = true;

	private int mDownX, mDownY;
	private boolean mLongPressed;
	/** position of the dragged item, -1 when no drag runs */
	private int mDragPosition = -1;
	private Bitmap mDragBitmap;
	private int mDragOffsetX, mDragOffsetY, mMoveX, mMoveY;

	private final Runnable mLongPress = new Runnable() {
		@Override
		public void run() {
			onLongPress();
		}
	};

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** The long press is detected here; the listener decides whether it starts a drag. */
	@Override
	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		mLongClickListener = listener;
	}

	public void setDragCallback(DragCallback callback) {
		mDragCallback = callback;
	}

	public void setCanDrag(boolean canDrag) {
		mCanDrag = canDrag;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX(), y = (int) ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = y;
			mLongPressed = false;
			mHandler.postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDragPosition >= 0) {
				onDragMove(x, y);
				return true;
			}
			if (Math.abs(x - mDownX) > mTouchSlop || Math.abs(y - mDownY) > mTouchSlop) {
				mHandler.removeCallbacks(mLongPress);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mHandler.removeCallbacks(mLongPress);
			if (mDragPosition >= 0) {
				stopDrag();
				return true;
			}
			break;
		default:
			break;
		}
		// after a long press the rest of the gesture is no click and no scroll
		return mLongPressed || super.dispatchTouchEvent(ev);
	}

	private void onLongPress() {
		int position = pointToPosition(mDownX, mDownY);
		if (position == INVALID_POSITION) {
			return;
		}
		mLongPressed = true;
		long now = SystemClock.uptimeMillis();
		MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, mDownX, mDownY, 0);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
		View child = getChildAt(position - getFirstVisiblePosition());
		if (mLongClickListener != null
				&& mLongClickListener.onItemLongClick(this, child, position, getItemIdAtPosition(position))) {
			return;
		}
		if (mCanDrag && getAdapter() instanceof DragGridBaseAdapter) {
			performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			startDrag(position, child);
		}
	}

	private void startDrag(int position, View child) {
		mDragPosition = position;
		// a pager or scroll view around the grid keeps out of the drag
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		mMoveX = mDownX;
		mMoveY = mDownY;
		if (child != null && child.getWidth() > 0 && child.getHeight() > 0) {
			mDragBitmap = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);
			child.draw(new Canvas(mDragBitmap));
			mDragOffsetX = mDownX - child.getLeft();
			mDragOffsetY = mDownY - child.getTop();
		}
		((DragGridBaseAdapter) getAdapter()).setHideItem(position);
		invalidate();
	}

	private void onDragMove(int x, int y) {
		mMoveX = x;
		mMoveY = y;
		int position = pointToPosition(x, y);
		if (position != INVALID_POSITION && position != mDragPosition) {
			DragGridBaseAdapter adapter = (DragGridBaseAdapter) getAdapter();
			adapter.reorderItems(mDragPosition, position);
			adapter.setHideItem(position);
			mDragPosition = position;
		}
		// near the top or bottom edge the grid scrolls on
		int edge = getHeight() / 8;
		if (y < edge) {
			smoothScrollBy(-edge / 4, 0);
		} else if (y > getHeight() - edge) {
			smoothScrollBy(edge / 4, 0);
		}
		invalidate();
	}

	private void stopDrag() {
		mDragPosition = -1;
		mDragBitmap = null;
		((DragGridBaseAdapter) getAdapter()).setHideItem(-1);
		invalidate();
		if (mDragCallback != null) {
			mDragCallback.callback();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragBitmap != null) {
			canvas.drawBitmap(mDragBitmap, mMoveX - mDragOffsetX, mMoveY - mDragOffsetY, null);
		}
	}
}
