/*
 * A ListView with a header and footer built in code and driven from its own onTouchEvent. Pulling
 * at the top grows the header content's height by the finger's move divided by OFFSET_RADIO.
 * Releasing it past mHeaderContentHeight starts a refresh and keeps the header at that height
 * until stopRefresh. Pulling up at the end adds bottom padding to the footer. Releasing past
 * mPullLoadDelta, or tapping the footer, starts loading more until stopLoadMore. The hint texts
 * follow state 0, 1 or 2 through setHeaderState and setFooterState.
 */
package com.ixvera.launchersub.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvera.launchersub.util.ImageUtil;

/**
 * ListView with pull to refresh and load more. Pulling the list down past the header's height and
 * letting go calls onRefresh; a tap on the footer, or pulling up past the end, calls onLoadMore.
 * The header is position 0 of the list. Both stay in the loading state until stopRefresh or
 * stopLoadMore.
 */
public class XListView extends ListView {

	/**
	 * Each start of a refresh or load calls the matching method once; the host ends the state with
	 * stopRefresh or stopLoadMore.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** the finger moves this many times farther than the header grows */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * The hint texts are indexed by state: 0 pull, 1 release, 2 loading.
	 */
	private static final String[] REFRESH_HINTS = { "下拉刷新", "松开刷新数据", "正在加载..." };
	private static final String[] HISTORY_HINTS = { "下拉查看更多消息", "松开加载更多消息", "正在加载..." };
	private static final String[] FOOTER_HINTS = { "查看更多", "松开载入更多", "正在加载..." };

	private IXListViewListener mListener;
	/**
	 * -1 means there is no reference y, so the next event takes its own raw y and gives a move of
	 * 0.
	 */
	private float mLastY = -1;
	/** the header is being pulled; the list itself sees none of this gesture */
	private boolean mPulling;

	private LinearLayout mHeaderContent;
	private TextView mHeaderHint, mHeaderTime;
	private ProgressBar mHeaderProgress;
	/**
	 * The header must pass this height, 60 dp, for a release to refresh, and it stays at this
	 * height while refreshing.
	 */
	private final int mHeaderContentHeight;
	private String[] mHeaderHints = REFRESH_HINTS;
	private boolean mEnablePullRefresh = true;
	/** cleared by the host while it loads, set again when more can be pulled */
	private boolean mHeadPauseRefresh = true;
	private boolean mPullRefreshing;

	private LinearLayout mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	/**
	 * The footer's bottom padding must pass this, 50 dp, for a release to load more.
	 */
	private final int mPullLoadDelta;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderContentHeight = ImageUtil.dip2px(context, 60);
		mPullLoadDelta = ImageUtil.dip2px(context, 50);

		LinearLayout header = new LinearLayout(context);
		mHeaderContent = newRow(context);
		mHeaderProgress = newProgress(context);
		mHeaderContent.addView(mHeaderProgress);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER);
		mHeaderHint = newText(context, 16);
		mHeaderTime = newText(context, 12);
		mHeaderTime.setVisibility(GONE);
		texts.addView(mHeaderHint);
		texts.addView(mHeaderTime);
		mHeaderContent.addView(texts);
		// The header content starts at height 0, so the header is hidden until pulled;
		// setHeaderHeight changes this height.
		header.addView(mHeaderContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		mFooterContent = newRow(context);
		mFooterProgress = newProgress(context);
		mFooterHint = newText(context, 16);
		mFooterContent.addView(mFooterProgress);
		mFooterContent.addView(mFooterHint);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(mFooterContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mFooterContent.setMinimumHeight(mHeaderContentHeight);
		addFooterView(footer, null, false);
		setHeaderState(0);
		// Load more starts off, and the footer is hidden until setPullLoadEnable(true).
		setPullLoadEnable(false);
	}

	private static LinearLayout newRow(Context context) {
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER);
		return row;
	}

	private static ProgressBar newProgress(Context context) {
		ProgressBar bar = new ProgressBar(context);
		int size = ImageUtil.dip2px(context, 24);
		bar.setLayoutParams(new LinearLayout.LayoutParams(size, size));
		bar.setVisibility(GONE);
		return bar;
	}

	private static TextView newText(Context context, int sp) {
		TextView text = new TextView(context);
		text.setTextColor(Color.GRAY);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		text.setPadding(ImageUtil.dip2px(context, 8), 0, 0, 0);
		return text;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (enable) {
			setHeaderState(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Enabling or disabling also ends any load in progress and resets the footer hint.
		mPullLoading = false;
		mFooterContent.setVisibility(enable ? VISIBLE : GONE);
		setFooterState(0);
	}

	/** The header offers older messages instead of a refresh. */
	public void setLoadHistoryMode() {
		mHeaderHints = HISTORY_HINTS;
		// The loading hint stays if a refresh is running.
		setHeaderState(mPullRefreshing ? 2 : 0);
	}

	/** A fixed header text, e.g. "nothing more" once pull refresh is off. */
	public void setHeaderTextView(String text) {
		mHeaderHint.setText(text);
	}

	public void setHeadPauseRefresh(boolean pause) {
		mHeadPauseRefresh = pause;
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("最近更新:" + time);
		mHeaderTime.setVisibility(TextUtils.isEmpty(time) ? GONE : VISIBLE);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
			if (mEnablePullRefresh) {
				setHeaderState(0);
			}
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(0);
		}
	}

	/** 0 pull, 1 release, 2 loading */
	private void setHeaderState(int state) {
		mHeaderHint.setText(mHeaderHints[state]);
		mHeaderProgress.setVisibility(state == 2 ? VISIBLE : GONE);
	}

	private void setFooterState(int state) {
		mFooterHint.setText(FOOTER_HINTS[state]);
		mFooterProgress.setVisibility(state == 2 ? VISIBLE : GONE);
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Negative heights clamp to 0, so pushing back past closed just keeps the header shut.
		mHeaderContent.getLayoutParams().height = Math.max(0, height);
		mHeaderContent.requestLayout();
	}

	private void setFooterPull(int pull) {
		mFooterContent.setPadding(0, 0, 0, Math.max(0, pull));
	}

	private void startRefresh() {
		mPullRefreshing = true;
		setHeaderState(2);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// This guard keeps a tap and a pull from calling onLoadMore again while a load runs.
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			setFooterState(2);
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	private boolean canRefresh() {
		// A refresh is allowed only when it is enabled, the host has not paused it and none is
		// running.
		return mEnablePullRefresh && mHeadPauseRefresh && !mPullRefreshing;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header takes the move while the list is at its top and the header is open or the
			// finger goes down. For example, a 90 px move down grows it by 50 px.
			if (getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
				if (canRefresh()) {
					setHeaderState(getHeaderHeight() > mHeaderContentHeight ? 1 : 0);
				}
				// This keeps the list pinned to the header while the header grows.
				setSelection(0);
				if (!mPulling) {
					mPulling = true;
					// On the first pulled move, the ListView gets a copy of the event as CANCEL,
					// which ends its own scroll; later moves return before reaching it.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				return true;
			}
			// The footer is the last position, and its padding grows as the finger moves up. For
			// example, a 36 px move up adds 20 px.
			if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (mFooterContent.getPaddingBottom() > 0 || deltaY < 0)) {
				setFooterPull(mFooterContent.getPaddingBottom() - (int) (deltaY / OFFSET_RADIO));
				// The loading hint is left alone while a load runs.
				if (!mPullLoading) {
					setFooterState(mFooterContent.getPaddingBottom() > mPullLoadDelta ? 1 : 0);
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// A finger going down or up moves the raw y, so the reference is dropped to avoid a
			// jump.
			mLastY = -1;
			if (mPulling) {
				return true;
			}
			break;
		// UP, CANCEL and any other action end the pull.
		default:
			mLastY = -1;
			if (getHeaderHeight() > 0) {
				// For example, a release at 80 px starts the refresh and settles the header at 60
				// px; a release at 40 px closes it.
				if (getHeaderHeight() > mHeaderContentHeight && canRefresh()) {
					startRefresh();
				}
				setHeaderHeight(mPullRefreshing ? mHeaderContentHeight : 0);
			}
			if (mFooterContent.getPaddingBottom() > 0) {
				// Whether the pull passed the threshold is read before the padding is reset.
				boolean pulled = mFooterContent.getPaddingBottom() > mPullLoadDelta;
				setFooterPull(0);
				if (pulled) {
					startLoadMore();
				} else if (!mPullLoading) {
					setFooterState(0);
				}
			}
			// The ListView already got a cancel for this gesture, so the UP is not passed on.
			if (mPulling) {
				mPulling = false;
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
