/*
 * Opens the tab activity on tab 0 and checks that the month grid's title and today's cell match
 * the current date. It then pages forward and back with the arrow buttons and jumps to October
 * 2025 through the year and month wheels. Finally it taps a day with a real touch and expects the
 * almanac tab to show that date. The cell helper matches dates by yyyyMMdd and finds the cell's
 * view by position plus 5000 after scrolling to it.
 */
package com.ixvera.launchersub.app.almanac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.TestSupport;
import com.ixvera.launchersub.ui.view.WheelView.WheelView;
import com.ixvera.launchersub.util.Lunar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The calendar tab of the screen the home clock opens: the month grid, paging, the year/month
 * wheels and a tapped day opening in the almanac tab.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarFragmentTest {

	private static String title(AlmanacTabActivity activity) {
		return ((TextView) activity.findViewById(R.id.calendar_month_tv)).getText().toString();
	}

	/** The grid's cell for the day, scrolled into view, as the fragment finds it (position + 5000). */
	private static View cell(GridView grid, Calendar day) {
		// Comparing by yyyyMMdd makes the time of day on the adapter's Date and on the Calendar
		// irrelevant; null items are skipped.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		for (int p = 0; p < grid.getCount(); p++) {
			Object date = grid.getAdapter().getItem(p);
			if (date != null && format.format(date).equals(format.format(day.getTime()))) {
				// Selecting the position and idling lays the cell out, so findViewById can find it
				// under its id of position plus 5000.
				grid.setSelection(p);
				TestSupport.idle();
				return grid.findViewById(p + 5000);
			}
		}
		// Reached when no adapter item falls on that date.
		throw new AssertionError("no cell for " + day.getTime());
	}

	@Test
	public void monthGridPagesPicksAMonthAndOpensTheTappedDay() {
		AlmanacTabActivity activity = TestSupport.start(AlmanacTabActivity.class);
		TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(0);
		TestSupport.idle();
		Calendar today = Calendar.getInstance();
		assertEquals(new SimpleDateFormat("yyyy年MM月").format(today.getTime()), title(activity));
		GridView grid = (GridView) activity.findViewById(123);
		View todayCell = cell(grid, today);
		assertEquals(today.get(Calendar.DAY_OF_MONTH) + "\n" + new Lunar(today.getTime()).getLunarDayString() + "\n", TestSupport.texts(todayCell));
		// Today's cell is marked by a background colour that isn't transparent.
		assertNotEquals(Color.TRANSPARENT, ((ColorDrawable) todayCell.getBackground()).getColor());

		activity.findViewById(R.id.next_id).performClick();
		Calendar next = (Calendar) today.clone();
		// Setting day 1 before adding a month avoids overflow: 31 January plus one month would
		// roll into March, while 1 January plus one month gives 1 February.
		next.set(Calendar.DAY_OF_MONTH, 1);
		next.add(Calendar.MONTH, 1);
		assertEquals(new SimpleDateFormat("yyyy年MM月").format(next.getTime()), title(activity));
		activity.findViewById(R.id.pre_id).performClick();
		activity.findViewById(R.id.pre_id).performClick();
		// Two presses back from next month land on the month before the current one.
		next.add(Calendar.MONTH, -2);
		assertEquals(new SimpleDateFormat("yyyy年MM月").format(next.getTime()), title(activity));

		activity.findViewById(R.id.calendar_month_tv).performClick();
		Dialog wheels = ShadowDialog.getLatestDialog();
		((WheelView) wheels.findViewById(R.id.year)).setCurrentItem(2025 - 1950);
		((WheelView) wheels.findViewById(R.id.month)).setCurrentItem(9);
		// Year item 75 and month item 9 give 2025年10月, so the year wheel's item 0 is 1950 and
		// months are zero-based.
		wheels.findViewById(R.id.time_select_btn).performClick();
		assertEquals("2025年10月", title(activity));

		TestSupport.idle();
		Calendar day = Calendar.getInstance();
		day.set(2025, Calendar.OCTOBER, 8);
		View tapped = cell(grid, day);
		// A real down and up pair at the cell's centre goes through the grid's touch handling
		// instead of calling performItemClick.
		float x = tapped.getLeft() + tapped.getWidth() / 2f, y = tapped.getTop() + tapped.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		TestSupport.idle();

		// The tap switches to tab 1, whose views then show 8 October 2025 with its weekday, lunar
		// date, stems and solar term.
		assertEquals(1, tabs.getCurrentTab());
		String almanac = TestSupport.texts(activity.findViewById(R.id.almanac_y_m_tv).getRootView());
		assertTrue(almanac, almanac.contains("2025年10月\n星期三\n8\n农历八月十七\n乙巳年,庚戌日\n寒露\n"));
	}
}
