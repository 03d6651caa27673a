/*
 * Drives the reminder screens under Robolectric against the real alarm table, which each test
 * first empties. A reminder's time is set through the time dialog's four wheels, its content is
 * typed, and saving goes through the title button. The stored rows are then read back through
 * AlarmManager. The helpers expect one order of calls: pickTime opens the dialog and records the
 * wheel positions, the test presses the dialog's select button, and then save types the content
 * and saves. The text click searches the latest dialog, so it has to follow whatever action shows
 * the sheet.
 */
package com.ixvera.launchersub.app.almanac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.TestSupport;
import com.ixvera.launchersub.app.family.model.AlarmModel;
import com.ixvera.launchersub.framework.db.LocalUriField;
import com.ixvera.launchersub.framework.manager.AlarmManager;
import com.ixvera.launchersub.ui.view.WheelView.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/**
 * Reminders: added with the time wheels, repeat and content, listed in the remind tab, edited
 * with the saved time on the wheels, and deleted; past times and empty content are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class AddAlmanacActivityTest {

	/**
	 * Wheel ids in the order pickTime reads and writes its items array: month index (0 to 11),
	 * zero-based day, hour, minute.
	 */
	private static final int[] WHEELS = { R.id.month, R.id.day, R.id.hour, R.id.mins };

	@Before
	public void noReminders() {
		TestSupport.freshApp(1);
		// A null selection deletes every alarm row, so the size and isEmpty checks below count
		// only what the current test saved.
		RuntimeEnvironment.getApplication().getContentResolver().delete(LocalUriField.ALARM_URI, null, null);
	}

	/** Clicks the row of the latest dialog or sheet that shows the text. */
	private static boolean click(View view, String text) {
		// Depth-first search: on the first TextView whose text matches, climbs to the nearest
		// ancestor that has a click listener and clicks it, since the sheet's row rather than its
		// label may carry the handler.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			while (!view.hasOnClickListeners()) {
				view = (View) view.getParent();
			}
			return view.performClick();
		}
		// The loop condition doubles as the ViewGroup check, so a non-matching leaf returns false
		// at once, and the first matching descendant ends the whole search.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (click(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	private static void click(String text) {
		// Fails with the missing text as the message when nothing in the latest dialog's decor
		// view matches, then idles so the work the click posts has run before the next step.
		assertTrue(text, click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
		TestSupport.idle();
	}

	/** Opens the time dialog with the wheels turned to month, day, hour, minute (-1: left) and reads them. */
	private static Dialog pickTime(AddAlmanacActivity add, int[] items) {
		// The click shows a new dialog, which getLatestDialog then returns.
		add.findViewById(R.id.time_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (int i = 0; i < WHEELS.length; i++) {
			WheelView wheel = (WheelView) dialog.findViewById(WHEELS[i]);
			// A negative item leaves that wheel where the dialog placed it. Writing every current
			// item back lets a caller read the time that is shown, as the edit checks do with {-1,
			// -1, -1, -1}.
			if (items[i] >= 0) {
				wheel.setCurrentItem(items[i]);
			}
			items[i] = wheel.getCurrentItem();
		}
		return dialog;
	}

	private static void save(AddAlmanacActivity add, String content) {
		((TextView) add.findViewById(R.id.content_et)).setText(content);
		add.findViewById(R.id.title_right_btn).performClick();
		// Advances the main looper clock by 200 ms and runs what falls due, covering delayed posts
		// as well as immediate ones, before the caller checks the result.
		shadowOf(add.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	@Test
	public void reminderIsAddedListedEditedAndDeleted() {
		AlmanacTabActivity tabs = TestSupport.start(AlmanacTabActivity.class);
		tabs.findViewById(R.id.title_right_btn).performClick();
		// The add screen is started from the very intent the tab's title button sent, so that the
		// tab can later be handed the result for that intent.
		Intent addIntent = TestSupport.nextStarted();
		AddAlmanacActivity add = TestSupport.start(AddAlmanacActivity.class, addIntent);
		// tomorrow 10:30, or today 23:59 on the last day of the year (the wheels have no year)
		Calendar when = Calendar.getInstance();
		// The wheels have no year, so tomorrow seen from 31 December would read as a date already
		// past in the same year. On the last day of the year the target is therefore 23:59 today;
		// on 10 March it is 11 March at 10:30.
		boolean lastDay = when.get(Calendar.DAY_OF_YEAR) == when.getActualMaximum(Calendar.DAY_OF_YEAR);
		when.add(Calendar.DAY_OF_MONTH, lastDay ? 0 : 1);
		when.set(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH), lastDay ? 23 : 10, lastDay ? 59 : 30, 0);
		when.set(Calendar.MILLISECOND, 0);
		// Wheel positions for the target: Calendar months are already zero-based, the day wheel's
		// item 0 is the 1st (day 11 is item 10), and hour and minute are used as they are.
		int[] picked = { when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH) - 1, when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE) };
		// A clone is passed because pickTime overwrites its array; picked keeps the intended
		// positions for the comparison after editing.
		pickTime(add, picked.clone()).findViewById(R.id.time_select_btn).performClick();
		add.findViewById(R.id.rep_tv).performClick();
		// The repeat sheet labels its daily choice with the picked time zero-padded; hour 10 and
		// minute 30 give 每天10:30.
		String daily = String.format("每天%02d:%02d", picked[2], picked[3]);
		click(daily);
		save(add, "吃药");

		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		assertTrue(add.isFinishing());
		List<AlarmModel> rows = new AlarmManager().queryAllAlarm();
		assertEquals(1, rows.size());
		// One row holds the content, alarm type 2 for this daily reminder, and in getDays the
		// epoch milliseconds of the chosen minute with seconds and milliseconds zero.
		assertEquals("吃药 2 " + when.getTimeInMillis(), rows.get(0).getDesc() + " " + rows.get(0).getAlarmType() + " " + rows.get(0).getDays());
		// Delivers the OK result for the add intent to the tab activity, which then switches to
		// tab index 2 and lists the new reminder.
		shadowOf(tabs).receiveResult(addIntent, Activity.RESULT_OK, null);
		TestSupport.idle();
		assertEquals(2, ((TabHost) tabs.findViewById(android.R.id.tabhost)).getCurrentTab());
		ListView list = (ListView) tabs.findViewById(R.id.remind_list);
		// texts ends each text with a newline; the row shows a user label, the content line and
		// the same daily label the sheet offered.
		assertEquals("我\n内容:吃药\n" + daily + "\n", TestSupport.texts(list));

		// Tapping a row opens a sheet with edit and delete entries, which are picked by their
		// visible text.
		list.performItemClick(list.getChildAt(0), 0, 0);
		click("编辑提醒");
		AddAlmanacActivity edit = TestSupport.start(AddAlmanacActivity.class, TestSupport.nextStarted());
		// All -1, so pickTime turns no wheel and reports where the edit screen placed them; these
		// must equal the positions saved earlier.
		int[] shown = { -1, -1, -1, -1 };
		pickTime(edit, shown).findViewById(R.id.time_select_btn).performClick();
		assertEquals(java.util.Arrays.toString(picked), java.util.Arrays.toString(shown));
		save(edit, "吃药两粒");
		rows = new AlarmManager().queryAllAlarm();
		// The first row now holds the new content while its stored time stays the same.
		assertEquals("吃药两粒 " + when.getTimeInMillis(), rows.get(0).getDesc() + " " + rows.get(0).getDays());
		// Lets the list refresh run before its text is read.
		TestSupport.idle();
		assertTrue(TestSupport.texts(list).contains("内容:吃药两粒\n"));

		list.performItemClick(list.getChildAt(0), 0, 0);
		click("删除提醒");
		assertTrue(new AlarmManager().queryAllAlarm().isEmpty());
		// An emptied list gives the empty string from texts.
		assertEquals("", TestSupport.texts(list));
	}

	@Test
	public void pastTimeAndEmptyContentAreRefused() {
		AddAlmanacActivity add = TestSupport.start(AddAlmanacActivity.class);
		// Saving before any time is chosen is refused with a toast that asks for a time.
		save(add, "吃药");
		assertEquals("请选择时间", TestSupport.toast());

		Calendar now = Calendar.getInstance();
		// Today at 00:00, which is earlier than the present moment, so the select button refuses
		// it.
		Dialog dialog = pickTime(add, new int[] { now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH) - 1, 0, 0 });
		dialog.findViewById(R.id.time_select_btn).performClick();
		TestSupport.idle();
		assertEquals("不能选择比当前早的时间哦", TestSupport.toast());
		// The refusal keeps the dialog open and leaves the time field blank.
		assertTrue(dialog.isShowing());
		assertEquals("", ((TextView) add.findViewById(R.id.time_tv)).getText().toString());

		((WheelView) dialog.findViewById(R.id.hour)).setCurrentItem(23);
		((WheelView) dialog.findViewById(R.id.mins)).setCurrentItem(59);
		// 23:59 today is accepted, so the following save fails only on the empty content.
		dialog.findViewById(R.id.time_select_btn).performClick();
		save(add, "");
		assertEquals("请输入提醒内容", TestSupport.toast());
		assertTrue(new AlarmManager().queryAllAlarm().isEmpty());
		// Neither refusal writes a row or closes the screen.
		assertFalse(add.isFinishing());
	}

	@Test
	public void pastMonthAndDayMeanNextYearAndEditKeepsIt() {
		AddAlmanacActivity add = TestSupport.start(AddAlmanacActivity.class);
		// the first of yesterday's month at 10:00: already past this year, except on 1 January
		Calendar when = Calendar.getInstance();
		// Stepping back one day picks yesterday's month, whose 1st at 10:00 is already past this
		// year. The app must then store it in the next year.
		when.add(Calendar.DAY_OF_MONTH, -1);
		// Example: on 15 March 2025 yesterday is 14 March, so the expected time is 1 March 2026 at
		// 10:00. On 1 January yesterday's year is the previous one, so adding 1 gives 1 December
		// of the current year, which is still ahead.
		when.set(when.get(Calendar.YEAR) + 1, when.get(Calendar.MONTH), 1, 10, 0, 0);
		when.set(Calendar.MILLISECOND, 0);
		// Day item 0 is the 1st and minute item 0 is :00.
		pickTime(add, new int[] { when.get(Calendar.MONTH), 0, 10, 0 }).findViewById(R.id.time_select_btn).performClick();
		save(add, "体检");
		List<AlarmModel> rows = new AlarmManager().queryAllAlarm();
		assertEquals(1, rows.size());
		assertEquals(when.getTimeInMillis(), rows.get(0).getDays());

		// Opens the edit screen with the saved AlarmModel under ALMANAC_KEY. Saving again without
		// turning the wheels must keep the next-year timestamp instead of moving it back into this
		// year.
		AddAlmanacActivity edit = TestSupport.start(AddAlmanacActivity.class,
				new Intent(add, AddAlmanacActivity.class).putExtra(AddAlmanacActivity.ALMANAC_KEY, rows.get(0)));
		pickTime(edit, new int[] { -1, -1, -1, -1 }).findViewById(R.id.time_select_btn).performClick();
		save(edit, "体检");
		assertEquals(when.getTimeInMillis(), new AlarmManager().queryAllAlarm().get(0).getDays());
	}
}
