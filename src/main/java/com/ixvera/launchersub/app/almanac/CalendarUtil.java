/*
 * Turns a Calendar into a fixed list of 18 display strings, which callers read by position.
 * Entries cover the Gregorian date, the lunar month, day and year from Lunar, the weekday names, a
 * weekend flag "y"/"n", an animal index, a term string and two festival names. The cyclic-day
 * string from Lunar is matched against Constant.jiaziri, and the resulting index picks the row of
 * Constant.xiongji that is joined into one entry.
 */
package com.ixvera.launchersub.app.almanac;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import com.ixvera.launchersub.util.Lunar;

public class CalendarUtil {

    private Calendar mCalendar = null;
    /**
     * Overwritten on every getToday call.
     */
    private String isWeekend = "n";
    /**
     * Returns the index of the last entry equal to day, or 0 when none matches.
     */
    private int getXiongJi(String day){
        int n=0;
        for(int i=0;i<Constant.jiaziri.length;i++)
        {
            if(day.equals(Constant.jiaziri[i]))
            {
                n = i;
            }
        }
        return n;
    }
    public CalendarUtil() {
        mCalendar = Calendar.getInstance();
    }


    /**
     * Obtain the day's lunar
     */
    public List<String> getToday(Calendar cal) {
        // A null argument falls back to the calendar captured when this object was built.
        if (cal == null) {
            cal = mCalendar;
        }
        List<String> list=new ArrayList<String>();
        Lunar lunar = new Lunar(cal.getTime());
        lunar.isSFestival();
        lunar.isLFestival();
        int Year2=cal.get(Calendar.YEAR);
        int Month2=cal.get(Calendar.MONTH);
        int Day2=cal.get(Calendar.DAY_OF_MONTH);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so week runs from 0 to 6 and 0 and 6
        // mark the weekend.
        int week=cal.get(Calendar.DAY_OF_WEEK)-1;
        if(week<0)week=0;
        if(week==0||week==6){
	        isWeekend="y";
		}else{
		    isWeekend="n";
		}
        // Calendar.MONTH is zero-based, so month 0 is shown as 1.
        list.add(""+Year2+'年'+(Month2+1)+'月');
        list.add(Constant.MonthNames_EN[Month2]);
        list.add(""+Day2);
        list.add("农历"+lunar.getLunarMonthString()+'月'+lunar.getLunarDayString());
        list.add(lunar.getLunarYearString()+'年');
        list.add(lunar.getLunarMonthString()+'月');
        list.add(lunar.getCyclicaDay());
        list.add(Constant.dayNames_EN[week]);//星期英文
        list.add(Constant.dayNames[week]);//星期
        list.add(""+Year2);
        list.add(""+(Month2+1));
        list.add(""+Day2);
        int n=getXiongJi(lunar.getCyclicaDay());
         StringBuilder sb = new StringBuilder();
         // Appends the 12 entries of the selected row, each followed by a space.
         for(int i=0;i<12;i++){
        	 sb.append(Constant.xiongji[n][i]+" ");
         }
        list.add(sb.toString());
        list.add(isWeekend);//是否週末
        list.add(String.valueOf(lunar.getAnimalsIndex()));

        list.add(lunar.getTermString());
        list.add(lunar.getSFestivalName());//獲取公歷節日名稱
        list.add(lunar.getLFestivalName());//獲取農歷節日名稱
        return list;
    }
    
    
    
}
