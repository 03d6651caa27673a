/*
 * Draws a vertical picker from a WheelViewAdapter and moves its current item by touch and by
 * animation. Finger moves go straight to doScroll. A fling or a settle runs through the Scroller,
 * and computeScroll feeds each frame's change into doScroll; when the Scroller finishes, justify
 * settles the wheel on the nearest item. doScroll keeps mOffset under one item height by turning
 * each whole item height into a change of mCurrentItem, which changeItem reports to the changing
 * listeners. onMeasure sets mItemHeight, which scrolling, touch and drawing all need to be
 * non-zero.
 */
package com.ixvera.launchersub.ui.view.WheelView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.ixvera.launchersub.ui.view.WheelView.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker: the items of a WheelViewAdapter in a column with the current item in the
 * middle. Dragging or flinging the column moves the current item one step per item height, and
 * every change is told to the changing listeners; a tap tells the clicking listeners which item was
 * tapped. A cyclic wheel runs round from its last item to its first.
 */
public class WheelView extends View {

	/**
	 * onMeasure asks for this many item heights; for example, items 40 px high give a 200 px tall
	 * wheel.
	 */
	private static final int VISIBLE_ITEMS = 5;
	/**
	 * Length in milliseconds of the settling scroll that justify starts.
	 */
	private static final int JUSTIFY_DURATION = 300;

	private WheelViewAdapter mAdapter;
	private int mCurrentItem;
	private boolean mCyclic;
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelClickedListener> mClickingListeners = new ArrayList<OnWheelClickedListener>();

	/**
	 * The tallest item from onMeasure, or a 40 dp fallback. It stays 0 until the first measure,
	 * and while it is 0, touch, scroll and draw do nothing.
	 */
	private int mItemHeight;
	/** how far the items are moved down from their rest place, less than one item height */
	private int mOffset;
	private final Scroller mScroller;
	/**
	 * The Scroller's y from the previous frame, so computeScroll passes on only the change since
	 * then. It is reset to 0 before each startScroll or fling, because both start at y 0.
	 */
	private int mLastScrollY;
	private VelocityTracker mVelocityTracker;
	/**
	 * mDownY is where the finger went down and is used for the touch slop test. mLastTouchY is the
	 * y the wheel has already been moved to.
	 */
	private float mDownY, mLastTouchY;
	/**
	 * This is set once the finger passes the touch slop; an UP without it counts as a tap.
	 */
	private boolean mDragging;
	private final int mTouchSlop, mMinFling, mMaxFling;

	/** item views kept per row between draws */
	private View[] mRowViews = new View[0];
	/**
	 * A single view passed back as convertView, so that onMeasure can measure every item with it.
	 */
	private View mMeasureView;
	private final Paint mCenterPaint = new Paint();
	private final GradientDrawable mTopShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			new int[] { 0xEEF4F4F4, 0x00F4F4F4 });
	private final GradientDrawable mBottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
			new int[] { 0xEEF4F4F4, 0x00F4F4F4 });

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFling = configuration.getScaledMinimumFlingVelocity();
		mMaxFling = configuration.getScaledMaximumFlingVelocity();
		mCenterPaint.setColor(0x3300A0E0);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		mAdapter = adapter;
		// The cached row and measure views came from the old adapter's getItem, so they are
		// dropped.
		mRowViews = new View[0];
		mMeasureView = null;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		mClickingListeners.add(listener);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * An index past either end wraps round on a cyclic wheel and is ignored on another. The wheel
	 * shows the item at once, animated or not.
	 */
	public void setCurrentItem(int index, boolean animated) {
		index = toItemIndex(index);
		if (index < 0 || index == mCurrentItem) {
			return;
		}
		// Stopping a running fling or settle keeps computeScroll from moving the wheel off the new
		// item, and an offset of 0 puts that item exactly in the centre.
		mScroller.forceFinished(true);
		mOffset = 0;
		changeItem(index);
		invalidate();
	}

	private int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	/** The item index for a position on the wheel, or -1 if there is none. */
	private int toItemIndex(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return -1;
		}
		if (mCyclic) {
			// The double modulo also wraps negative positions. For example, with count 10 and
			// index -3: -3 % 10 = -3, plus 10 gives 7, and 7 % 10 = 7.
			return (index % count + count) % count;
		}
		return index >= 0 && index < count ? index : -1;
	}

	private void changeItem(int index) {
		if (index == mCurrentItem) {
			return;
		}
		int old = mCurrentItem;
		mCurrentItem = index;
		// The loop runs over a copy, so a listener may add listeners from inside onChanged.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	/** Moves the items down by delta px; each whole item height passed steps the current item. */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0 || mItemHeight == 0) {
			return;
		}
		mOffset += delta;
		// Integer division truncates toward zero, so the remainder keeps its sign and stays within
		// one item height. Moving down shows earlier items. For example, with h 40, offset 30 and
		// delta 25, offset becomes 55, steps is 1, the target is current-1 and the offset left is
		// 15.
		int steps = mOffset / mItemHeight;
		int target = mCurrentItem - steps;
		if (!mCyclic) {
			// On a non-cyclic wheel the target is clamped to the items, and steps is recomputed so
			// that only the steps actually taken come off mOffset.
			target = Math.max(0, Math.min(count - 1, target));
			steps = mCurrentItem - target;
		}
		mOffset -= steps * mItemHeight;
		if (!mCyclic) {
			// at either end the wheel gives only half an item and then stops
			int limit = mItemHeight / 2;
			// For example, with h 40 the limit is 20. At item 0 an offset of 55 gives target 0 and
			// steps 0, so the offset is cut to 20 and the fling stops.
			if ((target == 0 && mOffset > limit) || (target == count - 1 && mOffset < -limit)) {
				mOffset = mOffset > 0 ? limit : -limit;
				mScroller.forceFinished(true);
			}
		}
		changeItem(toItemIndex(target));
		invalidate();
	}

	/** Settles the wheel on the nearest item. */
	private void justify() {
		if (mOffset == 0 || mItemHeight == 0) {
			return;
		}
		int target = 0;
		// Past half an item, the settle scrolls a full item in the offset's direction and doScroll
		// turns that into one step; otherwise the offset goes back to 0. On a non-cyclic wheel
		// there is no step beyond the end item. For example, with h 40 an offset of 25 scrolls by
		// 15, and an offset of -10 scrolls by 10 back to 0.
		if (Math.abs(mOffset) > mItemHeight / 2) {
			boolean atEnd = mOffset > 0 ? mCurrentItem == 0 : mCurrentItem == getItemsCount() - 1;
			if (mCyclic || !atEnd) {
				target = mOffset > 0 ? mItemHeight : -mItemHeight;
			}
		}
		mLastScrollY = 0;
		mScroller.startScroll(0, 0, 0, target - mOffset, JUSTIFY_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// This runs on every draw; computeScrollOffset stays true while the animation runs,
		// including its last frame.
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			doScroll(y - mLastScrollY);
			mLastScrollY = y;
			// A finished fling is followed by a settle. A finished settle has stepped mOffset to
			// 0, so the justify it calls returns at once.
			if (mScroller.isFinished()) {
				justify();
			} else {
				invalidate();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// It returns true even when there is nothing to scroll, so the view keeps the gesture.
		if (getItemsCount() == 0 || mItemHeight == 0) {
			return true;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				// This keeps a scrolling parent from taking over vertical drags on the wheel.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			mScroller.forceFinished(true);
			mDownY = mLastTouchY = y;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				// The delta is truncated to int, and mLastTouchY moves by that same int, so the
				// fraction carries over to the next move.
				int delta = (int) (y - mLastTouchY);
				mLastTouchY += delta;
				doScroll(delta);
			}
			break;
		case MotionEvent.ACTION_UP:
			// Velocity is in px per second and capped at the system maximum fling speed.
			mVelocityTracker.computeCurrentVelocity(1000, mMaxFling);
			int velocity = (int) mVelocityTracker.getYVelocity();
			if (mDragging && Math.abs(velocity) > mMinFling) {
				mLastScrollY = 0;
				// The fling starts at 0 with very wide bounds, so friction ends it. On a
				// non-cyclic wheel, doScroll stops it at an end.
				mScroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
			} else {
				if (!mDragging) {
					// The tap's distance from the view centre, less the offset, is counted in item
					// heights and rounded. For example, with height 200, h 40, offset 0 and y 150:
					// (150-100)/40 = 1.25, which rounds to 1, so the item is current+1. Past the
					// ends of a non-cyclic wheel toItemIndex gives -1, and no listener is called.
					int tapped = toItemIndex(mCurrentItem + Math.round((y - mOffset - getHeight() / 2f) / mItemHeight));
					if (tapped >= 0) {
						for (OnWheelClickedListener listener : new ArrayList<OnWheelClickedListener>(mClickingListeners)) {
							listener.onItemClicked(this, tapped);
						}
					}
				}
				justify();
			}
			// The tracker is released after each gesture; the next event obtains a new one.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		case MotionEvent.ACTION_CANCEL:
			justify();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		mItemHeight = 0;
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getItemsCount(); i++) {
			// mMeasureView is passed as convertView, so one view is reused for every item.
			View view = mAdapter.getItem(i, mMeasureView, null);
			if (view != null) {
				mMeasureView = view;
				view.measure(unspecified, unspecified);
				width = Math.max(width, view.getMeasuredWidth());
				mItemHeight = Math.max(mItemHeight, view.getMeasuredHeight());
			}
		}
		if (mItemHeight == 0) {
			mItemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		}
		// The width is the widest item plus padding, and the height is VISIBLE_ITEMS rows.
		// resolveSize fits both to the parent's specs.
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(mItemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getItemsCount();
		if (count == 0 || mItemHeight == 0) {
			return;
		}
		// This is the top of the centre row; the rows above and below are placed from it.
		int top = (getHeight() - mItemHeight) / 2;
		// There are enough rows to reach from the centre to each edge, plus 2 to cover rows that
		// the offset shifts in. For example, height 200 with h 40 gives top 80, rows 4 and 9 row
		// slots.
		int rows = top / mItemHeight + 2;
		if (mRowViews.length != rows * 2 + 1) {
			mRowViews = new View[rows * 2 + 1];
		}
		for (int row = -rows; row <= rows; row++) {
			int index = toItemIndex(mCurrentItem + row);
			// Rows past either end of a non-cyclic wheel are left empty.
			if (index < 0 || (!mCyclic && mCurrentItem + row != index)) {
				continue;
			}
			// Each row slot keeps its last view and hands it back to the adapter as convertView.
			View view = mAdapter.getItem(index, mRowViews[row + rows], null);
			if (view == null) {
				continue;
			}
			mRowViews[row + rows] = view;
			view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY));
			view.layout(0, 0, getWidth(), mItemHeight);
			canvas.save();
			// The row is drawn at its own place, shifted by the current offset.
			canvas.translate(0, top + row * mItemHeight + mOffset);
			view.draw(canvas);
			canvas.restore();
		}
		// The centre highlight goes over the items, then the shadows fade the rows above and below
		// it.
		canvas.drawRect(0, top, getWidth(), top + mItemHeight, mCenterPaint);
		mTopShadow.setBounds(0, 0, getWidth(), top);
		mTopShadow.draw(canvas);
		mBottomShadow.setBounds(0, top + mItemHeight, getWidth(), getHeight());
		mBottomShadow.draw(canvas);
	}
}
