/*
 * Builds an Almanac for a date from two sources: the indexed string list that
 * CalendarUtil.getToday returns for the Calendar, and the first row of the advices table in
 * almanac.db. That row is matched by the list's code (item 10) and day value (item 6). An Almanac
 * is created only when a row matches; otherwise null is returned. getFestival reads the same list
 * for a null Calendar and formats its festival and holiday items into a sentence suffix.
 */
package com.ixvera.launchersub.app.almanac;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.ixvera.launchersub.util.Util;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public final class AlmanacManager {

	/**
	 * Column names read from the advices table.
	 */
	private static final String APPROPRIATE = "appropriate"; // 适宜
	private static final String FETUS = "fetus"; // 胎神
	private static final String FAVONIAN = "favonian"; // 吉星方位
	private static final String AVOID = "avoid"; // 不适宜
	private static final String TERRIBLE = "terrible"; // 日期对应的大凶信息

	/**
	 * 根据传递过来的Calendar显示日期详情
	 */
	public static Almanac getAlmanac(Context context, Calendar mCalendarNow) {
		Almanac almanac = null;
		CalendarUtil canlendarUtil = new CalendarUtil();
		List<String> canlendarInfoList = canlendarUtil.getToday(mCalendarNow);
		// List items used here: 0 year-month, 2 day, 3 lunar, 4 year GZ, 6 day GZ, 8 week, 10 the
		// Code key, 14 animal index, 15 feasts, 16 holiday, 17 festival.
		String checkedTime = canlendarInfoList.get(10);
		String yearG = canlendarInfoList.get(6);

		// Code is compared unquoted, so item 10 has to be a numeric literal for the statement to
		// parse; item 6 is compared as a quoted string.
		String sqlQuery = "select * from advices where"
				+ " Code = " + checkedTime
				+ " and " + "dayGZ = '" + yearG + "'";
		AlmanacDbHelper dbHelper = new AlmanacDbHelper(context,
				"almanac.db", null, 1);
		Cursor cursor = null;
		try {
			// If opening the database or running the query throws, a toast is shown, the cursor
			// stays null and the method returns null.
			cursor = dbHelper.getReadableDatabase().rawQuery(sqlQuery, null);
		} catch (Exception e) {
			Util.showToast(context, "SD卡出错");
			e.printStackTrace();
		}
		if (cursor != null) {
			// Only the first matching row is read.
			if (cursor.moveToFirst()) {
				String fetus = cursor.getString(cursor.getColumnIndex(FETUS));
				String favonian = cursor.getString(cursor
						.getColumnIndex(FAVONIAN));
				String apoprite = cursor.getString(cursor
						.getColumnIndex(APPROPRIATE));
				String terrible = cursor.getString(cursor
						.getColumnIndex(TERRIBLE));
				String avoid = cursor.getString(cursor.getColumnIndex(AVOID));
				cursor.close();
				dbHelper.close();
				almanac = new Almanac();
				almanac.setFetus(fetus);
				almanac.setFavonian(favonian);
				almanac.setAppropriate(apoprite);
				almanac.setTerrible(terrible);
				almanac.setAvoid(avoid);
				almanac.setYearGZ(canlendarInfoList.get(4));
				almanac.setDayGZ(canlendarInfoList.get(6));
				// Item 14 must parse as an int that is a valid index into Constant.Animals, or
				// parseInt or the array access throws.
				almanac.setShenqiao(Constant.Animals[Integer
						.parseInt(canlendarInfoList.get(14))]);
				almanac.setFestival(canlendarInfoList.get(17));
				almanac.setHoliday(canlendarInfoList.get(16));
				almanac.setFeasts(canlendarInfoList.get(15));
				almanac.setYearMonth(canlendarInfoList.get(0));
				almanac.setDay(canlendarInfoList.get(2));
				almanac.setLunar(canlendarInfoList.get(3));
				almanac.setAnimal(canlendarInfoList.get(14));
				almanac.setWeek(canlendarInfoList.get(8));
				String dayGz = canlendarInfoList.get(6);
				// Drops the first character and looks the rest up in Constant.Deqi; when it is not
				// found, chong stays unset.
				dayGz = dayGz.substring(1);
				List<String> deqis = Arrays.asList(Constant.Deqi);
				int calAnimals = deqis.indexOf(dayGz);
				if (calAnimals > -1) {
					almanac.setChong(Constant.Animals[calAnimals(calAnimals)]);
				}
			} else {
				cursor.close();
			}
		}

		dbHelper.close();
		return almanac;
	}

	/**
	 * Shifts an index by six places: below 6 it adds 6, otherwise it subtracts 6, so 2 gives 8 and
	 * 9 gives 3.
	 */
	private static int calAnimals(int clock) {
		if (clock < 6) {
			clock += 6;
		} else {
			clock += -6;
		}
		return clock;
	}

	public static String getFestival() {
		CalendarUtil canlendarUtil = new CalendarUtil();
		List<String> canlendarInfoList = canlendarUtil.getToday(null);
		String festival = canlendarInfoList.get(17);
		String holiday = canlendarInfoList.get(16);
		String festivalString = "";
		// Returns "" when both are empty. Otherwise, e.g. the lunar festival "中秋节" and no
		// holiday gives "，今天是中秋节".
		if (!TextUtils.isEmpty(festival) || !TextUtils.isEmpty(holiday)) {
			StringBuilder sb = new StringBuilder("，今天是");
			if (!TextUtils.isEmpty(festival)) {
				sb.append(festival);
			}
			// When both are present they are appended with no separator, festival first.
			if (!TextUtils.isEmpty(holiday)) {
				sb.append(holiday);
			}
			festivalString = sb.toString();
		}
		return festivalString;
	}
}
