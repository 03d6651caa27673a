package com.ixvera.launchersub.app.almanac;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The almanac day view's lookup: the day's 干支 and month select a row of almanac.db.
 */
@RunWith(RobolectricTestRunner.class)
public class AlmanacManagerTest {

	private static Calendar day(int year, int month, int dayOfMonth) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month - 1, dayOfMonth, 12, 0);
		return cal;
	}

	@Test
	public void knownDayGivesItsAdvices() {
		// 2000-01-01: 己卯 year (兔), 戊午 day in the 丑 month, so the officer is 执 and the day
		// clashes with 鼠.
		Almanac almanac = AlmanacManager.getAlmanac(RuntimeEnvironment.getApplication(), day(2000, 1, 1));

		assertNotNull(almanac);
		assertEquals("戊午日", almanac.getDayGZ());
		assertEquals("己卯年", almanac.getYearGZ());
		assertEquals("兔", almanac.getShenqiao());
		assertEquals("冲鼠", almanac.getChong());
		assertEquals("执日 祭祀 祈福 捕捉 立券 修造", almanac.getAppropriate());
		assertEquals("开市 出行 移徙 开仓 出货财", almanac.getAvoid());
		assertEquals("房床碓", almanac.getFetus());
		assertEquals("喜神东南 财神正北", almanac.getFavonian());
		assertEquals("煞北", almanac.getTerrible());
	}

	@Test
	public void everyDayOfALeapYearHasARow() {
		Calendar cal = day(2024, 1, 1);
		while (cal.get(Calendar.YEAR) == 2024) {
			Almanac almanac = AlmanacManager.getAlmanac(RuntimeEnvironment.getApplication(), cal);
			assertNotNull(cal.getTime().toString(), almanac);
			assertTrue(almanac.getAppropriate().length() > 3);
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
	}
}
