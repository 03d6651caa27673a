package com.ixvera.launchersub.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Chinese lunar date of a Gregorian day (1900-01-31 to 2100 end): lunar year, month, day and leap
 * month, the 干支 of year and day, the zodiac animal, the solar term of the day and the solar and
 * lunar festivals.
 */
public class Lunar {

	/**
	 * One entry per lunar year from 1900: bits 15..4 give months 1..12 (set = 30 days, else 29),
	 * bits 3..0 the leap month (0 = none), bit 16 set when the leap month has 30 days.
	 */
	private static final int[] LUNAR_INFO = {
			0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
			0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977,
			0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
			0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
			0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
			0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
			0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
			0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
			0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570,
			0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0,
			0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
			0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930,
			0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530,
			0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
			0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
			0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
			0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
			0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
			0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
			0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
			0x0d520
	};

	private static final String[] GAN = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
	private static final String[] ZHI = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
	private static final String[] MONTH_NAMES = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
	private static final String[] NUMBERS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
	/** From 小寒 (early January); term n falls in Gregorian month n / 2. */
	private static final String[] TERMS = {"小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨",
			"立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降",
			"立冬", "小雪", "大雪", "冬至"};
	/** MMdd and name. */
	private static final String[] S_FESTIVALS = {"0101元旦", "0214情人节", "0308妇女节", "0312植树节",
			"0501劳动节", "0504青年节", "0601儿童节", "0701建党节", "0801建军节", "0910教师节", "1001国庆节",
			"1225圣诞节"};
	private static final String[] L_FESTIVALS = {"0101春节", "0115元宵节", "0505端午节", "0707七夕节",
			"0715中元节", "0815中秋节", "0909重阳节", "1208腊八节", "1223小年"};

	/** Day number of 1900-01-31, lunar 1900-01-01. */
	private static final int BASE_DAYS = days(1900, 1, 31);
	/** 1900-01-01 was a 甲戌 day, index 10 of the 60. */
	private static final int CYCLICAL_BASE_DAYS = days(1900, 1, 1) - 10;

	private final int solarYear;
	private final int solarMonth;
	private final int solarDay;
	private int year;
	private int month;
	private int day;
	private boolean leap;
	private final int dayCyclical;

	public Lunar(Date date) {
		this(toCalendar(date));
	}

	public Lunar(Calendar cal) {
		solarYear = cal.get(Calendar.YEAR);
		solarMonth = cal.get(Calendar.MONTH) + 1;
		solarDay = cal.get(Calendar.DAY_OF_MONTH);
		int dayNo = days(solarYear, solarMonth, solarDay);
		dayCyclical = ((dayNo - CYCLICAL_BASE_DAYS) % 60 + 60) % 60;

		int offset = dayNo - BASE_DAYS;
		year = 1900;
		while (year < 2100 && offset >= yearDays(year)) {
			offset -= yearDays(year);
			year++;
		}
		int leapMonth = leapMonth(year);
		for (month = 1; month < 12; month++) {
			if (offset < monthDays(year, month)) {
				break;
			}
			offset -= monthDays(year, month);
			if (month == leapMonth) {
				if (offset < leapDays(year)) {
					leap = true;
					break;
				}
				offset -= leapDays(year);
			}
		}
		day = offset + 1;
	}

	private static Calendar toCalendar(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}

	/** Days from a fixed epoch for a proleptic Gregorian date (month 1-12). */
	private static int days(int y, int m, int d) {
		if (m < 3) {
			y--;
			m += 12;
		}
		return 365 * y + y / 4 - y / 100 + y / 400 + (153 * (m - 3) + 2) / 5 + d;
	}

	private static int leapMonth(int y) {
		return LUNAR_INFO[y - 1900] & 0xf;
	}

	private static int leapDays(int y) {
		if (leapMonth(y) == 0) {
			return 0;
		}
		return (LUNAR_INFO[y - 1900] & 0x10000) != 0 ? 30 : 29;
	}

	private static int monthDays(int y, int m) {
		return (LUNAR_INFO[y - 1900] & (0x10000 >> m)) != 0 ? 30 : 29;
	}

	private static int yearDays(int y) {
		int sum = leapDays(y);
		for (int m = 1; m <= 12; m++) {
			sum += monthDays(y, m);
		}
		return sum;
	}

	/** 干支 of the lunar year, e.g. "丙午". */
	public String getLunarYearString() {
		return GAN[(year - 4) % 10] + ZHI[(year - 4) % 12];
	}

	/** "正" to "腊", with "闰" before a leap month. */
	public String getLunarMonthString() {
		return (leap ? "闰" : "") + MONTH_NAMES[month - 1];
	}

	/** "初一" to "三十". */
	public String getLunarDayString() {
		if (day <= 10) {
			return "初" + NUMBERS[day - 1];
		}
		if (day < 20) {
			return "十" + NUMBERS[day - 11];
		}
		if (day == 20) {
			return "二十";
		}
		if (day < 30) {
			return "廿" + NUMBERS[day - 21];
		}
		return "三十";
	}

	/** 干支 of the day, e.g. "甲子". */
	public String getCyclicaDay() {
		return GAN[dayCyclical % 10] + ZHI[dayCyclical % 12];
	}

	/** Zodiac animal of the lunar year, 0 = rat to 11 = pig, in the order of the 地支. */
	public int getAnimalsIndex() {
		return (year - 4) % 12;
	}

	/** The solar term that falls on this day (China time), or "". */
	public String getTermString() {
		for (int n = (solarMonth - 1) * 2; n < solarMonth * 2; n++) {
			if (termDay(solarYear, n) == solarDay) {
				return TERMS[n];
			}
		}
		return "";
	}

	public boolean isSFestival() {
		return getSFestivalName().length() > 0;
	}

	public boolean isLFestival() {
		return getLFestivalName().length() > 0;
	}

	public String getSFestivalName() {
		return festival(S_FESTIVALS, solarMonth, solarDay);
	}

	/** Festival of a lunar day outside leap months; the last day of the 12th month is 除夕. */
	public String getLFestivalName() {
		if (leap) {
			return "";
		}
		if (month == 12 && day == monthDays(year, 12)) {
			return "除夕";
		}
		return festival(L_FESTIVALS, month, day);
	}

	private static String festival(String[] table, int m, int d) {
		String key = (m < 10 ? "0" : "") + m + (d < 10 ? "0" : "") + d;
		for (String item : table) {
			if (item.startsWith(key)) {
				return item.substring(4);
			}
		}
		return "";
	}

	/**
	 * Day of the month on which term n of the year begins in China (UTC+8), from the sun's
	 * apparent longitude (a short solar theory, good to a few minutes).
	 */
	private static int termDay(int y, int n) {
		double target = (285 + 15 * n) % 360;
		double jd = 2451545.0 + (days(y, 1, 6) - days(2000, 1, 1)) - 0.5 + n * 15.22;
		for (int i = 0; i < 6; i++) {
			double diff = target - sunLongitude(jd);
			diff -= 360 * Math.floor((diff + 180) / 360);
			jd += diff * 365.2422 / 360;
		}
		// Julian days start at noon: +0.5 to midnight UTC, +8 hours for China.
		int dayNo = (int) Math.floor(jd + 0.5 + 8 / 24.0) - (int) 2451545.0 + days(2000, 1, 1);
		return dayNo - days(y, n / 2 + 1, 1) + 1;
	}

	private static double sunLongitude(double jd) {
		double t = (jd - 2451545.0) / 36525;
		double l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
		double m = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t * t);
		double c = (1.914602 - 0.004817 * t - 0.000014 * t * t) * Math.sin(m)
				+ (0.019993 - 0.000101 * t) * Math.sin(2 * m) + 0.000289 * Math.sin(3 * m);
		double omega = Math.toRadians(125.04 - 1934.136 * t);
		double lon = l0 + c - 0.00569 - 0.00478 * Math.sin(omega);
		// Perturbations by Venus, Jupiter and the Moon; these angles count centuries from 1900.
		double t0 = (jd - 2415020.0) / 36525;
		lon += 0.00134 * Math.cos(Math.toRadians(153.23 + 22518.7541 * t0))
				+ 0.00154 * Math.cos(Math.toRadians(216.57 + 45037.5082 * t0))
				+ 0.00200 * Math.cos(Math.toRadians(312.69 + 32964.3577 * t0))
				+ 0.00179 * Math.sin(Math.toRadians(350.74 + 445267.1142 * t0 - 0.00144 * t0 * t0))
				+ 0.00178 * Math.sin(Math.toRadians(231.19 + 20.20 * t0));
		return lon - 360 * Math.floor(lon / 360);
	}

	/** The lunar month and day as the home clock shows them, e.g. "正月初一". */
	@Override
	public String toString() {
		return getLunarMonthString() + "月" + getLunarDayString();
	}
}
