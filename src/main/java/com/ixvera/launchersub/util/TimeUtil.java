/*
 * Formats timestamps and Date values into fixed display strings and parses date text back, using
 * one preset SimpleDateFormat per layout. The formatters are held in static fields and shared by
 * every call. Most methods are a single format call. The relative-label methods (dateChangeStr,
 * chatTime, getTimeDay, getWeatherDate) compare the input against a Calendar built from the
 * current clock, then pick a label or fall back to a month/day pattern. Results follow the
 * device's default time zone and locale, except the English month parse in getYahooDf.
 */
package com.ixvera.launchersub.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class TimeUtil {

	/**
	 * Twelve hours in milliseconds (43,200,000); dateChangeStr counts elapsed half-days with it.
	 */
	private static final long HALF_DAYS=12*60*60*1000L;
	private static SimpleDateFormat clockDf = new SimpleDateFormat("HHmmss");
	private static SimpleDateFormat solarDf = new SimpleDateFormat("M月d日");
	private static SimpleDateFormat dayDf = new SimpleDateFormat("d日");
	private static SimpleDateFormat localDf = new SimpleDateFormat("HH点mm");
	private static SimpleDateFormat hourDf = new SimpleDateFormat("HH");
	private static SimpleDateFormat newsDf = new SimpleDateFormat("M月d日 HH:mm");
	private static SimpleDateFormat weekDf = new SimpleDateFormat("E");

	/**
	 * Reads the month as an English abbreviation whatever the device locale is.
	 */
	private static SimpleDateFormat yahooDf = new SimpleDateFormat(
			"dd MMM yyyy", Locale.ENGLISH);
	private static SimpleDateFormat SINADF = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Public and mutable; its pattern ends in a slash, so getCurrentDateStr results end with a
	 * separator.
	 */
	public static SimpleDateFormat KEY_DATE_FOMAT = new SimpleDateFormat(
			"yyyy/MM/dd/");
	public static SimpleDateFormat LOCALDIR_DATE_FOMAT = new SimpleDateFormat(
			"yyyy_MM_dd");
	private static SimpleDateFormat DEFAULT_FOMAT = new SimpleDateFormat("MM/dd");
	/**
	 * 12-hour clock with no AM/PM marker; dateChangeStr prepends its own 上午/下午 label.
	 */
	private static SimpleDateFormat HOUR_MIN_FOMAT = new SimpleDateFormat("hh:mm");
	private static SimpleDateFormat HOUR_MIN_FOMAT2 = new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat PHOTO_DATE = new SimpleDateFormat("yyyy-MM-dd");

	private static SimpleDateFormat MONTH_DATE_FOMAT = new SimpleDateFormat(
			"MM/dd HH:mm");
	private static SimpleDateFormat CONVENTIONAL_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat CONVER_ITEM_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	private static SimpleDateFormat VCARD_NAME_FORMAT = new SimpleDateFormat(
			"yyyy_MM_dd_HH_mm_ss");
	private static SimpleDateFormat NO_YEAR_FORMAT = new SimpleDateFormat(
			"MM-dd HH:mm");
	private static SimpleDateFormat YYYY_MM_DD_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd");

	private static SimpleDateFormat MM_DD_FORMAT = new SimpleDateFormat(
			"M月d日");
	
	private static SimpleDateFormat YEAR_MONTH_DAY = new SimpleDateFormat(
			"yyyy.MM.dd");

	/**
	 * Created with the locale's default pattern and reconfigured by applyPattern in getLogDate and
	 * getLongDateTime, so its pattern is whatever the last of those calls set.
	 */
	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat();

	/**
	 * 获取时间，例：184503
	 * @param d
	 * @return
	 */
	public static String getClockDf(Date d) {
		return clockDf.format(d);
	}

	/**
	 * 获取日期，例：12月5日
	 * @param d
	 * @return
	 */
	public static String getSolarDf(Date d) {
		return solarDf.format(d);
	}

	/**
	 * 日，例：6日
	 * @param d
	 * @return
	 */
	public static String getDayDf(Date d) {
		return dayDf.format(d);
	}

	/**
	 * 时间，例：18点45
	 * @param d
	 * @return
	 */
	public static String getLocalTime(Date d) {
		return localDf.format(d);
	}
	
	/**
	 * 获取小时，去掉开头的0，例：9
	 * @param d
	 * @return
	 */
	public static String getHourTime(Date d){
		String hour = hourDf.format(d);
		// Strips only one leading zero: "09" gives "9" and "00" gives "0".
		if(hour.startsWith("0")){
			hour = hour.substring(1);
		}
		
		return hour;
	}

	/**
	 * 获取星期
	 * @param d
	 * @return
	 */
	public static String getWeekDf(Date d) {
		return weekDf.format(d);
	}

	/**
	 * 新闻列表和详细时间，例：12月6日 17:05
	 * @return
	 */
	public static String getNewsDf() {
		// Formats the current time, not a passed-in value; getMonthFormat applies the same pattern
		// to a given timestamp.
		return newsDf.format(new Date());
	}
	
	/**
	 * 
	 * @param stamp
	 * @return 20:55
	 */
	public static String getHHmm(long stamp){
		return HOUR_MIN_FOMAT2.format(new Date(stamp));
	}
	
	/**
	 * 
	 * @param stamp
	 * @return  2015-01-25
	 */
	public static String getYYYYMMdd(long stamp){
		return YYYY_MM_DD_FORMAT.format(new Date(stamp));
	}
	
	/**
	 * 2015.02.08
	 * @param stamp
	 * @return
	 */
	public static String getAlarmFormat(long stamp){
		return YEAR_MONTH_DAY.format(new Date(stamp));
	}
	
	/**
	 * 2月9日
	 * @param stamp
	 * @return
	 */
	public static String getMMdd(long stamp){
		return MM_DD_FORMAT.format(new Date(stamp));
	}

	/**
	 * 解析天气日期，先按 dd MMM yyyy 解析，失败再按 yyyy-MM-dd 解析
	 * 
	 * @param dateText
	 * @return
	 * @throws ParseException
	 */
	public static Date getYahooDf(String dateText) throws ParseException {
		Date date = null;
		try {
			date = yahooDf.parse(dateText);
		} catch (ParseException e) {
			// If the English pattern fails, the text is retried as yyyy-MM-dd; a failure there
			// leaves the method as its ParseException.
			date = SINADF.parse(dateText);
		}
		return date;
	}

	/** 返回星期的完整信息 */
	private static String getWeek(String week) {
		// Maps short weekday names to the long form; any other input, including null, yields null.
		String weeks = null;
		if ("周一".equals(week)) {
			weeks = "星期一";
		}
		if ("周二".equals(week)) {
			weeks = "星期二";
		}
		if ("周一".equals(week)) {
			weeks = "星期一";
		}
		if ("周三".equals(week)) {
			weeks = "星期三";
		}
		if ("周四".equals(week)) {
			weeks = "星期四";
		}
		if ("周五".equals(week)) {
			weeks = "星期五";
		}
		if ("周六".equals(week)) {
			weeks = "星期六";
		}
		if ("周日".equals(week)) {
			weeks = "星期日";
		}
		return weeks;
	}
	

	/** 比较当前日期与指定的日期相差的天数 */
	public static int dateCompareTo(Date currentDate, Date anotherDate) {
		Calendar calendar = Calendar.getInstance();

		calendar.setTime(currentDate);
		long dateOne = calendar.getTimeInMillis();
		calendar.setTime(anotherDate);
		long dateTwo = calendar.getTimeInMillis();

		// Whole 24-hour spans, truncated toward zero: 36 hours apart gives 1, and if currentDate
		// is the earlier one the result is negative (-36 hours gives -1).
		return (int) ((dateOne - dateTwo) / 1000 / 60 / 60 / 24);
	}
	
	/***
	 * 获取当前时间格式化字符串
	 * @return
	 */
	public static String getCurrentDateStr(){
		return KEY_DATE_FOMAT.format(new Date());
		
	}
	/**
	 * 获取时间戳转化为的文件路径	
	 * @param timeStr
	 * @return
	 */
	public static String getDownLoadDirStr(long timeStr){
		return LOCALDIR_DATE_FOMAT.format(new Date(timeStr));
	}

	public static String getConvenFormat(long time) {
		return CONVENTIONAL_FORMAT.format(new Date(time));
	}
	
	public static String getRelativesItemFormat(long time) {
		return CONVER_ITEM_FORMAT.format(new Date(time));
	}

	public static String getNoYearFormat(long time) {
		return NO_YEAR_FORMAT.format(new Date(time));
	}
	
	/** 日期格式 M月d日 HH:mm */
	public static String getMonthFormat(long time){
		return newsDf.format(new Date(time));
	}

	public static long getTimeLong(String time) {
		long time1 = 0;
		try {
			time1 = CONVENTIONAL_FORMAT.parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			// Unparsable text returns the current time rather than throwing.
			time1 = System.currentTimeMillis();
		}
		return time1;
	}

	public static long getTimeHHmmLong(String time) {
		long time1 = 0;
		try {
			time1 = CONVER_ITEM_FORMAT.parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			time1 = System.currentTimeMillis();
		}
		return time1;
	}

	/***
	 * /inbox日期的逻辑判断
	 * @param stamp 
	 * @return
	 */
	public static String dateChangeStr(long stamp) {

		// Upper bound is the last millisecond of today, so the half-day count below measures back
		// from the end of today.
		long curStamp = getSpeDate(23, 59, 59, 999);

		String s = null;
		if (curStamp < stamp) {

			// A stamp later than the end of today shows as MM/dd.
			s = DEFAULT_FOMAT.format(new Date(stamp));

		} else {

			// Counts whole 12-hour spans back from the end of today. A stamp at 14:00 today is
			// about 10 hours back, giving 0 (下午), and 09:00 today is about 15 hours back, giving 1
			// (上午). 20:00 yesterday is about 28 hours back, giving 2 (昨天). Counts 2–3 map to 昨天,
			// 4–5 to 前天, and 6 or more to MM/dd HH:mm.
			int day = (int) Math.abs((curStamp - stamp) / HALF_DAYS);
			if (day == 0) {
				s = "下午:" + HOUR_MIN_FOMAT.format(new Date(stamp));
			} else if (day == 1) {
				s = "上午:" + HOUR_MIN_FOMAT.format(new Date(stamp));
			} else if (day > 1 && day < 4) {
				s = "昨天:" + HOUR_MIN_FOMAT2.format(new Date(stamp));
			} else if (day > 3 && day < 6) {
				s = "前天:"+HOUR_MIN_FOMAT2.format(new Date(stamp));
			} else {
				s = MONTH_DATE_FOMAT.format(new Date(stamp));

			}

		}

		
		return s;
	}

	/**
	 * 获取当天的时间戳
	 * @param hour
	 * @param minute
	 * @param second
	 * @param milliSecond
	 * @return
	 */
	public static long getSpeDate(int hour, int minute, int second,
			int milliSecond) {
		// Keeps today's date from the current clock and replaces only the time-of-day fields, so
		// (23, 59, 59, 999) gives the last millisecond of today.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.SECOND, second);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.MILLISECOND, milliSecond);
		return cal.getTimeInMillis();
	}

	/**
	 * 对聊天的时间格式进行处理
	 * @param time
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String chatTime(long time) {
		String s;
		Calendar nowCalendar = Calendar.getInstance();
		nowCalendar.setTime(new Date());
		Date chatDate;
		try {
			chatDate = new Date(time);
		
		} catch (Exception e) {
			e.printStackTrace();
			return "未知";
		}
		Calendar ccalendar = Calendar.getInstance();
		ccalendar.setTime(chatDate);
		SimpleDateFormat mmddDf = new SimpleDateFormat("MM/dd");
		// A time later than now shows as HH:mm.
		if (nowCalendar.getTimeInMillis() < ccalendar.getTimeInMillis()) {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			s = sdf.format(chatDate);
		} else if (ccalendar.get(Calendar.YEAR) == nowCalendar
				.get(Calendar.YEAR)
				&& ccalendar.get(Calendar.MONTH) == nowCalendar
						.get(Calendar.MONTH)) {
			if (ccalendar.get(Calendar.DAY_OF_MONTH) == nowCalendar
					.get(Calendar.DAY_OF_MONTH)) {
				SimpleDateFormat csdf = new SimpleDateFormat("HH:mm");
				s = csdf.format(chatDate);
			} else {
				// Difference of day-of-month numbers: 1 means the previous day and 2 the day
				// before that.
				if (nowCalendar.get(Calendar.DAY_OF_MONTH)
						- ccalendar.get(Calendar.DAY_OF_MONTH) == 1) {
					s = "昨天";
				} else if (nowCalendar.get(Calendar.DAY_OF_MONTH)
						- ccalendar.get(Calendar.DAY_OF_MONTH) == 2) {
					s = "前天";
				} else {
					s = mmddDf.format(chatDate);
				}
			}
		} else {
			s = mmddDf.format(chatDate);
		}
		return s;
	}
	/**
	 * 时间对比
	 * @param oldTime
	 * @param nowTime
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static boolean compare(String oldTime,String nowTime){
		// Returns true only when nowTime parses to a strictly later instant than oldTime. Input
		// that StringUtil.isEmpty flags, equal times or any parse failure give false.
		if(StringUtil.isEmpty(oldTime) || StringUtil.isEmpty(nowTime)){
			return false;
		}
		SimpleDateFormat fullDf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date oldDate = fullDf.parse(oldTime);
			Date nowDate = fullDf.parse(nowTime);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(oldDate);
			long oldMills = calendar.getTimeInMillis();
			calendar.setTime(nowDate);
			long nowMills = calendar.getTimeInMillis(); 
			if(nowMills -oldMills >0){
				return true;
			}
		} catch (Exception e) {
		}

		return false;
	}
	
	/**
	 * 获取当天指定时刻的时间戳
	 * @param hour
	 * @param minute
	 * @param second
	 * @param milliSecond
	 * @return
	 */
	public static long getDate(int hour, int minute, int second,
			int milliSecond) {
		// Same result as getSpeDate; getDate(0, 0, 0, 0) gives the start of today.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, second);
		cal.set(Calendar.MILLISECOND, milliSecond);
		return cal.getTimeInMillis();
	}

	/**
	 * One week before now, at 00:00:00.000 of that day.
	 */
	public static long getWeekDay() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.WEEK_OF_MONTH, -1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}
	public static long getWeekDay(int week, int hour ) {
		Calendar cal = Calendar.getInstance();
		// Moves to the given DAY_OF_WEEK value (Calendar.SUNDAY to SATURDAY) within the current
		// week, then sets the hour and clears minutes and below.
		cal.set(Calendar.DAY_OF_WEEK, week);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}
	
	/**
	 *	获取日志文件的时间命名 例：20160114
	 * @return
	 */
	public static String getLogDate() {
		// The pattern is set on every call because getLongDateTime changes the same shared
		// formatter.
		simpleDateFormat.applyPattern("yyyyMMdd");
		return simpleDateFormat.format(new Date());
	}

	public static String getLongDateTime() {
		// hh is the 12-hour clock with no AM/PM marker; the long passed below is accepted by
		// DateFormat.format as a Number of milliseconds.
		simpleDateFormat.applyPattern("yyyy-MM-dd hh:mm:ss");
		return simpleDateFormat.format(System.currentTimeMillis());
	}

	public static String getVacrdName() {
		return VCARD_NAME_FORMAT.format(System.currentTimeMillis());
	}

	/**  14:30 **/
	public static String getHours(long date){
		return HOUR_MIN_FOMAT2.format(new Date(date));
	}
	
	/** 2015-08-10  **/
	public static String getYearTime(long date){
		return PHOTO_DATE.format(new Date(date));
	}
	
	public static String getTimeDay(long date){
		Calendar nowCalendar = Calendar.getInstance();
		nowCalendar.set(Calendar.HOUR_OF_DAY, 0); 
		nowCalendar.set(Calendar.MINUTE, 0); 
		nowCalendar.set(Calendar.SECOND, 0); 
		// Reference point is today at 00:00:00.001, so a date exactly at today's midnight counts
		// as expired.
		nowCalendar.set(Calendar.MILLISECOND, 1);
		String s = null;
		
		Calendar ccalendar = Calendar.getInstance();
		ccalendar.setTime(new Date(date));
		
		if(nowCalendar.getTimeInMillis() < ccalendar.getTimeInMillis()){
			// 倒数第几天
			long time1 = nowCalendar.getTimeInMillis();   
	        long time2 = ccalendar.getTimeInMillis();   
	        // Whole days after that point, truncated. Today at 15:00 gives 0 (今天), and tomorrow at
	        // 10:00 is 34 hours on, giving 1 ("1天").
	        long between_days = (time2-time1)/(1000*3600*24);
	        s = between_days ==0 ?"今天":String.format("%s天", between_days);
		}else{
			// 已过期
			s = "已过期";
		}
		return s;
	}
	
	/**
	 * 是否是今天
	 * @param date
	 * @return
	 */
	public static boolean ifDay(long date){
		Calendar nowCalendar = Calendar.getInstance();
		nowCalendar.setTime(new Date());
		Calendar ccalendar = Calendar.getInstance();
		ccalendar.setTime(new Date(date));
		// Same calendar day in the default time zone, checked by year, month and day-of-month
		// fields.
		if(ccalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)
				&& ccalendar.get(Calendar.MONTH) == nowCalendar.get(Calendar.MONTH)
				&& ccalendar.get(Calendar.DAY_OF_MONTH) == nowCalendar.get(Calendar.DAY_OF_MONTH)){
			return true;
		}
		return false;
	}
	
	/**
	 * 天气预报日期处理，几号、昨天、前天
	 */
	public static String getWeatherDate(String date) {
		Calendar nowCalendar = Calendar.getInstance();
		nowCalendar.setTime(new Date());
		Date chatDate;
		try {
			// The text carries no time part, so the result is midnight of that day. Today's date
			// is therefore not after now and reaches the 今天 branch, while any later date returns
			// M月d日.
			chatDate =YYYY_MM_DD_FORMAT.parse(date);
		} catch (Exception e) {
			e.printStackTrace();
			return "未知";
		}

		Calendar ccalendar = Calendar.getInstance();
		ccalendar.setTime(chatDate);
		
		if (nowCalendar.getTimeInMillis() < ccalendar.getTimeInMillis()) {
			// 没到时间
			return MM_DD_FORMAT.format(chatDate);
		}

		// As in chatTime, 昨天 and 前天 come from the day-of-month difference within the same month,
		// so past dates in another month show M月d日.
		if (ccalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)
				&& ccalendar.get(Calendar.MONTH) == nowCalendar
						.get(Calendar.MONTH)) {
			// 判断是几号
			if (ccalendar.get(Calendar.DAY_OF_MONTH) == nowCalendar
					.get(Calendar.DAY_OF_MONTH)) {
				return "今天";
			} else {
				if (nowCalendar.get(Calendar.DAY_OF_MONTH)
						- ccalendar.get(Calendar.DAY_OF_MONTH) == 1) {
					return "昨天";
				} else if (nowCalendar.get(Calendar.DAY_OF_MONTH)
						- ccalendar.get(Calendar.DAY_OF_MONTH) == 2) {
					return "前天";
				} else {
					return MM_DD_FORMAT.format(chatDate);
				}
			}
		} else {
			// 判断是几月几号
			return MM_DD_FORMAT.format(chatDate);
		}
	}
	
	/**
	 * 月流量格式
	 * @return
	 */
	public static String getTrafficMonthFormat(){
		// Built per call, so it shares no state with the static formatters.
		SimpleDateFormat trafficMonthFormat = new SimpleDateFormat("yyyy_MM");
		return trafficMonthFormat.format(new Date());
	}
	
	/**
	 * 日流量格式
	 * @return
	 */
	public static String getTrafficDateFormat(){
		SimpleDateFormat trafficDateFormat = new SimpleDateFormat("yyyy_MM_dd");
		return trafficDateFormat.format(new Date());
	}
	
	/**
	 * 获取本月天数
	 * @return
	 */
	public static int getCurrentMonthLastDay(){
		Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DATE, 1);
        // roll changes only the day field, so stepping back from day 1 wraps to the month's last
        // day without moving to the previous month; in a 30-day month this returns 30.
        calendar.roll(Calendar.DATE, -1);
        return calendar.get(Calendar.DATE);
	}
}
