package com.ixvera.launchersub.app.almanac;

/**
 * Name tables of the calendar and almanac. Animals and Deqi share one order (子 鼠 ... 亥 猪), so an
 * index found in one names the same place in the other; the animal icons are drawables "a0".."a11"
 * in this order. Week tables start on Sunday (Calendar.DAY_OF_WEEK - 1).
 */
public final class Constant {

	/** 十二生肖 */
	public static final String[] Animals = { "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪" };

	/** 十二地支 */
	public static final String[] Deqi = { "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥" };

	/** 六十甲子, the day names in cycle order from 甲子 */
	public static final String[] jiaziri = {
			"甲子", "乙丑", "丙寅", "丁卯", "戊辰", "己巳", "庚午", "辛未", "壬申", "癸酉",
			"甲戌", "乙亥", "丙子", "丁丑", "戊寅", "己卯", "庚辰", "辛巳", "壬午", "癸未",
			"甲申", "乙酉", "丙戌", "丁亥", "戊子", "己丑", "庚寅", "辛卯", "壬辰", "癸巳",
			"甲午", "乙未", "丙申", "丁酉", "戊戌", "己亥", "庚子", "辛丑", "壬寅", "癸卯",
			"甲辰", "乙巳", "丙午", "丁未", "戊申", "己酉", "庚戌", "辛亥", "壬子", "癸丑",
			"甲寅", "乙卯", "丙辰", "丁巳", "戊午", "己未", "庚申", "辛酉", "壬戌", "癸亥" };

	/**
	 * 时辰吉凶: one row per jiaziri day, one entry per double hour 子..亥. An hour is 吉 under the six
	 * 黄道 gods (青龙 明堂 金匮 天德 玉堂 司命) and 凶 under the six 黑道 ones; 青龙 opens at 申 on 子午
	 * days, 戌 on 丑未, 子 on 寅申, 寅 on 卯酉, 辰 on 辰戌 and 午 on 巳亥 days.
	 */
	public static final String[][] xiongji = new String[60][12];

	public static final String[] dayNames = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	public static final String[] dayNames_EN = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };

	public static final String[] MonthNames_EN = { "January", "February", "March", "April", "May", "June", "July",
			"August", "September", "October", "November", "December" };

	static {
		// 青龙 明堂 天刑 朱雀 金匮 天德 白虎 玉堂 天牢 玄武 司命 勾陈
		boolean[] yellowPath = { true, true, false, false, true, true, false, true, false, false, true, false };
		for (int day = 0; day < 60; day++) {
			int dayBranch = day % 12;
			int dragonHour = (8 + 2 * (dayBranch % 6)) % 12;
			for (int hour = 0; hour < 12; hour++) {
				xiongji[day][hour] = yellowPath[(hour - dragonHour + 12) % 12] ? "吉" : "凶";
			}
		}
	}

	private Constant() {
	}
}
