/*
 * A ListView that tells one OnChangeListener when a finger gesture starts and when it ends. The
 * isScroll flag pairs the calls, so each onChange is followed by at most one onFinish. The end is
 * reported on any touch action other than down or move. It is also reported when scrolling goes
 * idle, as long as this view receives scroll-state callbacks.
 */
package com.ixvera.launchersub.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 手指在上面滑动
 */
public class SolarListView extends ListView implements AbsListView.OnScrollListener {

	private boolean isScroll = false;
	private OnChangeListener mOnChangeListener;

	public SolarListView(Context context) {
		super(context);
		init(context);
	}

	public SolarListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SolarListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int evt = ev.getAction();
		switch (evt) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Only the first down or move reports onChange; later moves are ignored while isScroll
			// is true.
			if (mOnChangeListener != null && isScroll == false) {
				isScroll = true;
				mOnChangeListener.onChange();
			}
			break;
		case MotionEvent.ACTION_CANCEL:// 将ACTION_CANCEL交给手指离开事件一并处理
		case MotionEvent.ACTION_OUTSIDE:
		// Up and every other action end the gesture here.
		default:
			if (mOnChangeListener != null && isScroll) {
				isScroll = false;
				mOnChangeListener.onFinish();
			}
			break;
		}
		// The event is always passed on, so normal list scrolling and clicks still work.
		return super.onTouchEvent(ev);
	}

	public void setOnChangeListener(OnChangeListener l) {
		mOnChangeListener = l;
	}

	public interface OnChangeListener {
		public void onChange();

		public void onFinish();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_FLING:
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

			break;

		case OnScrollListener.SCROLL_STATE_IDLE:
			// An idle state after a fling closes a gesture that is still open.
			if (mOnChangeListener != null && isScroll) {
				isScroll = false;
				mOnChangeListener.onFinish();
			}
			break;
		}
	}
}
