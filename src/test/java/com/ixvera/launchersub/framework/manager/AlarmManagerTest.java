/*
 * Checks maintainNextTime over seven reminder types, all first set to the same Sunday at 7:30.
 * Type 1 must keep its time. Types 2 to 7 must move to a time after now, within their allowed
 * number of days, still at 7:30, and on the weekday, day of month and month their rule row
 * demands.
 */
package com.ixvera.launchersub.framework.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvera.launchersub.TestSupport;
import com.ixvera.launchersub.app.family.model.AlarmModel;
import com.ixvera.launchersub.framework.db.LocalUriField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * The repeat rules that move a reminder to its next time (maintainNextTime, run before each
 * scheduling).
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmManagerTest {

	@Test
	public void repeatingRemindersMoveToTheirNextTime() {
		TestSupport.freshApp(1);
		RuntimeEnvironment.getApplication().getContentResolver().delete(LocalUriField.ALARM_URI, null, null);
		AlarmManager manager = new AlarmManager();
		Calendar first = Calendar.getInstance();
		first.clear();
		first.set(2024, Calendar.MARCH, 10, 7, 30); // a Sunday
		// Sized 8 so the array is indexed by type 1 to 7 directly; index 0 is not filled.
		int[] ids = new int[8];
		for (int type = 1; type <= 7; type++) {
			AlarmModel model = new AlarmModel();
			model.setDays(first.getTimeInMillis());
			model.setNextTime(first.getTimeInMillis());
			model.setAlarmType(type);
			model.setCreateDate("repeat " + type);
			ids[type] = manager.insertAlarmModel(model);
		}
		manager.maintainNextTime();

		long now = System.currentTimeMillis();
		// Type 1 keeps its first time, unmoved.
		assertEquals(first.getTimeInMillis(), manager.queryAlarmModelById(ids[1]).getNextTime());
		// type: most days ahead, and the weekday (0 any), day of month and month it must fall on
		int[][] rules = { {}, {}, { 1, 0, 0, -1 }, { 7, Calendar.SUNDAY, 0, -1 }, { 7, -1, 0, -1 }, { 3, -2, 0, -1 },
				{ 31, 0, 10, -1 }, { 366, 0, 10, Calendar.MARCH } };
		for (int type = 2; type <= 7; type++) {
			Calendar next = Calendar.getInstance();
			next.setTimeInMillis(manager.queryAlarmModelById(ids[type]).getNextTime());
			String at = type + ": " + next.getTime();
			// The day length is a long: 366 × 86400000 is 31622400000, beyond the int range.
			assertTrue(at, next.getTimeInMillis() > now && next.getTimeInMillis() <= now + rules[type][0] * 86400000L);
			// Hour and minute are compared as text, so 7:30 must read exactly "7:30".
			assertEquals(at, "7:30", next.get(Calendar.HOUR_OF_DAY) + ":" + next.get(Calendar.MINUTE));
			int weekday = next.get(Calendar.DAY_OF_WEEK);
			boolean weekend = weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY;
			assertTrue(at, rules[type][1] == 0 || rules[type][1] == weekday || rules[type][1] == -1 && weekend
					|| rules[type][1] == -2 && !weekend);
			assertTrue(at, rules[type][2] == 0 || rules[type][2] == next.get(Calendar.DAY_OF_MONTH));
			assertTrue(at, rules[type][3] == -1 || rules[type][3] == next.get(Calendar.MONTH));
		}
	}
}
