/*
 * Checks lunar calendar conversion with plain JUnit, without Robolectric. It covers Lunar's text
 * for the home clock around the lunar new year. It also covers the list from
 * CalendarUtil.getToday, read by index, for a leap-month day, a solar term and festivals.
 */
package com.ixvera.launchersub.util;

import static org.junit.Assert.assertEquals;

import com.ixvera.launchersub.app.almanac.CalendarUtil;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;

/**
 * The lunar date of the home clock and of the almanac day list (CalendarUtil).
 */
public class LunarTest {

	private static Calendar day(int year, int month, int dayOfMonth) {
		Calendar cal = Calendar.getInstance();
		// Clearing drops the current time, so only the fields set below count.
		cal.clear();
		// Months are given 1-based here, while Calendar wants them 0-based, hence month - 1.
		cal.set(year, month - 1, dayOfMonth, 9, 30);
		return cal;
	}

	@Test
	public void homeClockShowsLunarDate() {
		assertEquals("正月初一", new Lunar(day(2026, 2, 17)).toString());
		// 腊月 of 2025 has 29 days, so the eve of the new year is 廿九.
		assertEquals("腊月廿九", new Lunar(day(2026, 2, 16)).toString());
	}

	@Test
	public void almanacDayCountsLeapMonth() {
		// The first day of the leap sixth month must be named as the leap month.
		List<String> leap = new CalendarUtil().getToday(day(2025, 7, 25));
		assertEquals("农历闰六月初一", leap.get(3));
		assertEquals("乙巳年", leap.get(4));
		List<String> after = new CalendarUtil().getToday(day(2025, 8, 23));
		assertEquals("农历七月初一", after.get(3));
		// Index 6 holds the day's stem-branch name and index 15 the solar term.
		assertEquals("甲子", after.get(6));
		assertEquals("处暑", after.get(15));
	}

	@Test
	public void almanacDayNamesFestivals() {
		assertEquals("中秋节", new CalendarUtil().getToday(day(2025, 10, 6)).get(17));
		assertEquals("除夕", new CalendarUtil().getToday(day(2026, 2, 16)).get(17));
		List<String> nationalDay = new CalendarUtil().getToday(day(2026, 10, 1));
		// Index 16 holds the Gregorian-date festival and 17 the lunar one; a day with no lunar
		// festival gets an empty string there.
		assertEquals("国庆节", nationalDay.get(16));
		assertEquals("", nationalDay.get(17));
	}
}
