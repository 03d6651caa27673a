/*
 * Tests DragGridView and WheelView directly in a bare activity, without the screens that use them.
 * Views are measured and laid out by hand, then given synthetic touch sequences from drag(). In
 * the grid, a held press followed by a move reorders the adapter's list and fires the drag
 * callback once. An unheld drag, or a long click a listener consumes, leaves the list alone. Wheel
 * drags step the current item while a listener records each change; the non-cyclic wheel stops at
 * its ends and the cyclic one wraps.
 */
package com.ixvera.launchersub.ui.view;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.ixvera.launchersub.framework.model.ApplicationInfo;
import com.ixvera.launchersub.ui.adapter.DragAdapter;
import com.ixvera.launchersub.ui.view.WheelView.OnWheelChangedListener;
import com.ixvera.launchersub.ui.view.WheelView.WheelView;
import com.ixvera.launchersub.ui.view.WheelView.adapter.NumericWheelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the quick-app order and the reminder's time picker rest on: a long press and a drag
 * reorder the grid's list (unless the long click is consumed), and the wheels keep to their range.
 */
@RunWith(RobolectricTestRunner.class)
public class DragAndWheelTest {

	/**
	 * A plain activity gives the views a context and a window to sit in.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Exact measure specs fix the size, and layout gives children positions that centre() can
	 * read.
	 */
	private static void layout(View view, int width, int height) {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
	}

	/** A finger pressed on from, held, moved to to and lifted. */
	private static void drag(View view, float[] from, float[] to, boolean hold) {
		// Every event of one gesture shares this down time.
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
		if (hold) {
			// Holding a second on the main looper lets the long-press delay pass before the finger
			// moves; without it the move is an ordinary drag.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		for (int i = 1; i <= 10; i++) {
			// Ten equal steps; for a move from x 100 to 300, step 3 is at 160.
			float x = from[0] + (to[0] - from[0]) * i / 10, y = from[1] + (to[1] - from[1]) * i / 10;
			view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, to[0], to[1], 0));
	}

	private static float[] centre(View child) {
		return new float[] { (child.getLeft() + child.getRight()) / 2f, (child.getTop() + child.getBottom()) / 2f };
	}

	@Test
	public void longPressAndDragReorderTheQuickApps() {
		ArrayList<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
		for (String title : new String[] { "a", "b", "c", "d" }) {
			ApplicationInfo info = new ApplicationInfo();
			info.title = title;
			apps.add(info);
		}
		DragGridView grid = new DragGridView(activity);
		// Two columns put the four items in a 2×2 grid: child 0 top left, child 3 bottom right.
		grid.setNumColumns(2);
		DragAdapter adapter = new DragAdapter(activity, apps);
		grid.setAdapter(adapter);
		activity.setContentView(grid);
		final int[] ends = { 0 };
		grid.setDragCallback(new DragGridView.DragCallback() {
			@Override
			public void callback() {
				ends[0]++;
			}
		});
		layout(grid, 400, 800);

		// Dragging the first item onto the last slot removes it and inserts it at the end,
		// shifting the others up: b,c,d,a.
		drag(grid, centre(grid.getChildAt(0)), centre(grid.getChildAt(3)), true);
		assertEquals("b,c,d,a", titles(adapter.getList()));
		assertEquals(1, ends[0]);

		// a drag without the long press scrolls, and a consumed long click starts no drag
		layout(grid, 400, 800);
		drag(grid, centre(grid.getChildAt(0)), centre(grid.getChildAt(3)), false);
		assertEquals("b,c,d,a", titles(adapter.getList()));
		grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true consumes the long click.
				return true;
			}
		});
		drag(grid, centre(grid.getChildAt(0)), centre(grid.getChildAt(3)), true);
		assertEquals("b,c,d,a", titles(adapter.getList()));
		// The callback count stays at one because neither later gesture counted as a drag.
		assertEquals(1, ends[0]);
	}

	private static String titles(List<ApplicationInfo> apps) {
		StringBuilder sb = new StringBuilder();
		for (ApplicationInfo info : apps) {
			// Joins titles with commas, adding none before the first.
			sb.append(sb.length() > 0 ? "," : "").append(info.title);
		}
		return sb.toString();
	}

	@Test
	public void wheelsStepByDragAndKeepToTheirRange() {
		final List<String> changes = new ArrayList<String>();
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				changes.add(oldValue + ">" + newValue);
			}
		};
		WheelView hours = new WheelView(activity);
		// Hours 0 to 23, so 24 items.
		hours.setViewAdapter(new NumericWheelAdapter(activity, 0, 23));
		hours.addChangingListener(listener);
		// unbounded, a wheel is five items high
		hours.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int height = hours.getMeasuredHeight();
		layout(hours, 200, height);
		// Item height is a fifth of the wheel; for a height of 500 each item is 100 and the middle
		// is 250.
		float item = height / 5f, x = 100, middle = height / 2f;

		// Dragging up 2.2 items steps forward two and drops the fraction, recording 0>1 and 1>2.
		drag(hours, new float[] { x, middle }, new float[] { x, middle - 2.2f * item }, false);
		assertEquals(2, hours.getCurrentItem());
		// Dragging down five items from 2 would pass the start, so the non-cyclic wheel stops at
		// 0, recording 2>1 and 1>0.
		drag(hours, new float[] { x, middle }, new float[] { x, middle + 5 * item }, false);
		assertEquals(0, hours.getCurrentItem());
		// 24 is past the last hour, so it is ignored and no change is recorded.
		hours.setCurrentItem(24);
		assertEquals(0, hours.getCurrentItem());
		// One change is recorded for each item passed.
		assertEquals(Arrays.asList("0>1", "1>2", "2>1", "1>0"), changes);

		WheelView mins = new WheelView(activity);
		mins.setViewAdapter(new NumericWheelAdapter(activity, 0, 59, "%02d"));
		mins.setCyclic(true);
		// Reuses the hour wheel's height, so item and middle still apply.
		layout(mins, 200, height);
		// Dragging down 1.2 items from 0 wraps backward to 59 on a cyclic wheel.
		drag(mins, new float[] { x, middle }, new float[] { x, middle + 1.2f * item }, false);
		assertEquals(59, mins.getCurrentItem());
		// 61 on a 60-item cyclic wheel wraps to 1.
		mins.setCurrentItem(61);
		assertEquals(1, mins.getCurrentItem());
	}
}
