/*
 * Reads and writes alarm rows through the content resolver at LocalUriField.ALARM_URI, converting
 * between AlarmModel and columns with setContentValues and setConverModel. next_time is stored
 * both as a number and as text in next_time_df, and the upcoming-alarm queries filter and sort on
 * the text form. maintainNextTime walks every row whose alman_type is not 1 and uses resetNextTime
 * to write a fresh next time based on the hour and minute held in days. queryFirstAlarmModel then
 * picks the earliest row still ahead of now. queryAlarmMap builds a per-day type map for a
 * calendar month.
 */
package com.ixvera.launchersub.framework.manager;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.app.family.model.AlarmModel;
import com.ixvera.launchersub.framework.db.LocalDbHelper;
import com.ixvera.launchersub.framework.db.LocalUriField;
import com.ixvera.launchersub.util.LogUtil;
import com.ixvera.launchersub.util.StringUtil;
import com.ixvera.launchersub.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class AlarmManager {
	private Context mContext;
	
	public AlarmManager() {
		mContext=KnowApp.getContext();
	}
	
	/**
	 * Overwrites all mapped columns of the row whose _id equals the model's id and returns how
	 * many rows changed.
	 */
	public synchronized int updateAlarmModel(AlarmModel model) {
		return mContext.getContentResolver().update(LocalUriField.ALARM_URI, setContentValues(model), "_id=? ",
				new String[] { String.valueOf(model.getId()) });
	}
	
	public synchronized int updateNextAlarmModel(AlarmModel model) {
		return mContext.getContentResolver().update(LocalUriField.ALARM_URI, setContentValues(model),  "_id=? ",
				new String[] { String.valueOf(model.getId()),"isBreak" });
	}
	
	/**
	 * Writes the earliest upcoming alarm's own remain value back to its row; nothing is written
	 * when no alarm lies ahead.
	 */
	public synchronized void updateAlarmNotify() {
		AlarmModel model=queryFirstAlarmModel();
		if (model!=null) {
			ContentValues values=new ContentValues();
			values.put("remain", model.getRemain());
			mContext.getContentResolver().update(LocalUriField.ALARM_URI, values, "_id=? ", new String[]{String.valueOf(model.getId())});
		}
		
	}
	
	/**
	 * Type 1 stores the expired label in remain, and any other type clears remain to an empty
	 * string.
	 */
	public void updateAlarmModelRemain (int id,int type){
		ContentValues values=new ContentValues();
		if (type==1) {
			values.put("remain", "已过期");
		}else{
			values.put("remain", "");
		}
		mContext.getContentResolver().update(LocalUriField.ALARM_URI, values, "_id=? ",
				new String[] { String.valueOf(id) });
	}
	
	/**
	 * Skips the insert when a row with the same createDate exists. Returns the new row id parsed
	 * from the returned uri, or 0 for a duplicate or a failed insert.
	 */
	public synchronized int insertAlarmModel(AlarmModel model) {
		LogUtil.w("AlarmContentObserver", "insertAlarmModel="+model.toString());
		if (!queryAlarmModelExitsByTime(model.getCreateDate())) {
			Uri uri = mContext.getContentResolver().insert(LocalUriField.ALARM_URI, setContentValues(model));
			if (uri != null) {
				LogUtil.w("AlarmContentObserver", "insertAlarmModel success");
				return (int) ContentUris.parseId(uri);
			}
		}
		return 0;
	}
	
	/**
	 * Compares the text form of the current time with next_time_df, both made by
	 * TimeUtil.getConvenFormat. Only the first row of the ascending order is kept, so the result
	 * is the nearest upcoming alarm or null.
	 */
	public AlarmModel queryFirstAlarmModel (){
		AlarmModel cModel=null;
		long currTime=System.currentTimeMillis();
		Cursor cursor = mContext.getContentResolver().query(LocalUriField.ALARM_URI, null, "next_time_df>? ",
				new String[] { TimeUtil.getConvenFormat(currTime)}, "next_time_df ASC ");
		if (cursor != null) {
			if (cursor.moveToNext()) {
				cModel=setConverModel(cursor);
			}
		}
		LocalDbHelper.closeCursor(cursor);
		return cModel;
	}

	public void deleteAlarmById (int id){
		mContext.getContentResolver().delete(LocalUriField.ALARM_URI,"_id=? ",new String[] {String.valueOf(id)});
	}
	
	public AlarmModel queryAlarmModelById(int id) {
		AlarmModel cModel = null;
		Cursor cursor = mContext.getContentResolver().query(LocalUriField.ALARM_URI, null, "_id=? ",
				new String[] {String.valueOf(id) }, null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				cModel = setConverModel(cursor);
			}
		}
		LocalDbHelper.closeCursor(cursor);
		return cModel;
	}
	
	public ArrayList<AlarmModel> queryAllAlarm (){
		long currTime=TimeUtil.getSpeDate(0, 0, 0, 1);
		ArrayList<AlarmModel> converList = new ArrayList<AlarmModel>();
		Cursor cursor = mContext.getContentResolver().query(LocalUriField.ALARM_URI, null, "next_time_df>? ",
				new String[] { TimeUtil.getConvenFormat(currTime)}, "_id ASC ");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				AlarmModel cModel = setConverModel(cursor);
				converList.add(cModel);
			}
		}
		LocalDbHelper.closeCursor(cursor);
		return converList;
	}
	
	/**
	 * True when at least one row has this createDate; the sort order does not change the answer.
	 */
	public boolean queryAlarmModelExitsByTime(String time) {
		Cursor cursor = mContext.getContentResolver().query(LocalUriField.ALARM_URI, null, "createDate=? ",
				new String[] { time }, "next_time_df DESC ");
		boolean isFinded = false;
		if (cursor != null) {
			if (cursor.moveToNext()) {
				isFinded = true;
			}
		}
		LocalDbHelper.closeCursor(cursor);
		return isFinded;
	}
	
	/**
	 * Rows with alman_type 1 stay as stored. Every other row gets its next time recomputed and
	 * written back one at a time while the cursor is still open.
	 */
	public void maintainNextTime() {
		Cursor cursor = mContext.getContentResolver().query(LocalUriField.ALARM_URI, null, "alman_type<>? ",
				new String[] {"1"}, "next_time_df ASC ");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					AlarmModel model = setConverModel(cursor);
					resetNextTime(model);
				}
			} finally {
				LocalDbHelper.closeCursor(cursor);
			}
		}else{
			return ;
		}
	}
	
	/**
	 * Takes only the hour and minute from days and places them on today with zero seconds. It then
	 * moves forward by the alarm type's period until the time lies ahead. Types without a case
	 * keep today's time even if it has passed.
	 */
	private void resetNextTime(AlarmModel model) {
		Date date=new Date(model.getDays());
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(date);
		int hour=calendar.get(Calendar.HOUR_OF_DAY);
		int minute=calendar.get(Calendar.MINUTE);
		
		Calendar currCalendar=Calendar.getInstance();
		currCalendar.set(Calendar.HOUR_OF_DAY, hour);
		currCalendar.set(Calendar.MINUTE, minute);
		currCalendar.set(Calendar.SECOND, 0);
		currCalendar.set(Calendar.MILLISECOND, 0);
		switch (model.getAlarmType()) {
		// Example: with an alarm at 08:00 and the time now 09:00, today's 08:00 has passed, so
		// tomorrow at 08:00 is stored.
		case 2://每天
			if (currCalendar.getTimeInMillis()<=System.currentTimeMillis()) {
				currCalendar.add(Calendar.DAY_OF_MONTH, 1);
			}
			break;
		case 3: //每周
			// Uses the weekday of days within the current calendar week, and moves one week on if
			// that moment has passed.
			currCalendar.set(Calendar.DAY_OF_WEEK, calendar.get(Calendar.DAY_OF_WEEK));
			if (currCalendar.getTimeInMillis()<=System.currentTimeMillis()) {
				currCalendar.add(Calendar.WEEK_OF_MONTH, 1);
			}
			break;
		case 4: //周末
			// A Sunday keeps today, and any other day jumps to Saturday of this calendar week. A
			// passed Saturday moves to Sunday, a passed Sunday moves 6 days to the next Saturday,
			// and a week is added if the time is still in the past.
			if (currCalendar.get(Calendar.DAY_OF_WEEK)!=Calendar.SUNDAY) {
				currCalendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
			}
			if (currCalendar.getTimeInMillis()<=System.currentTimeMillis()) {
				if (currCalendar.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY) { //周日
					currCalendar.add(Calendar.DAY_OF_MONTH, 6);
				}else{
					currCalendar.add(Calendar.DAY_OF_MONTH, 1);
				}
			}
			
			if (currCalendar.getTimeInMillis()<=System.currentTimeMillis()) {
				currCalendar.add(Calendar.WEEK_OF_MONTH, 1);
			}
			break;
		case 5:  //周内每天工作
			// Example: Friday 18:00 with an 08:00 alarm gives Saturday 08:00, and the Saturday
			// check below moves that 2 days to Monday; dayWeek is read after this shift.
			if (currCalendar.getTimeInMillis()<System.currentTimeMillis()) {
				currCalendar.add(Calendar.DAY_OF_MONTH, 1);
			}
			int dayWeek=currCalendar.get(Calendar.DAY_OF_WEEK);
			if (dayWeek==Calendar.SUNDAY) { //周日
				currCalendar.add(Calendar.DAY_OF_MONTH, 1);
			}
			if (dayWeek==Calendar.SATURDAY) { //周六
				currCalendar.add(Calendar.DAY_OF_MONTH, 2);
			}
			break;
		case 6: //每月
			// The day of month comes from days, so the alarm repeats on that date each month.
			currCalendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
			if (currCalendar.getTimeInMillis()<=System.currentTimeMillis()) {
				currCalendar.add(Calendar.MONTH, 1);
			}
			break;
		case 7://每年
			// Month and day both come from days, so the alarm repeats on that date each year.
			currCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
			currCalendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
			if (currCalendar.getTimeInMillis()<=System.currentTimeMillis()) {
				currCalendar.add(Calendar.YEAR, 1);
			}
			break;
		default:
			break;
		}
		// Saved through updateNextAlarmModel, keyed on the model's id.
		model.setNextTime(currCalendar.getTimeInMillis());
		updateNextAlarmModel(model);
	}
	
	private ContentValues setContentValues(AlarmModel alarmModel) {
		ContentValues values = new ContentValues();
		values.put("days", alarmModel.getDays());
		values.put("type", alarmModel.getType());
		values.put("detail", alarmModel.getDetail());
		values.put("desc", alarmModel.getDesc());
		values.put("remain", alarmModel.getRemain());
		values.put("a_name", alarmModel.getName());
		values.put("createDate", alarmModel.getCreateDate());
		values.put("alman_type", alarmModel.getAlarmType());
		values.put("next_time", alarmModel.getNextTime());
		// Derived from next_time so the text column used by the upcoming queries always matches
		// the numeric one.
		values.put("next_time_df", TimeUtil.getConvenFormat(alarmModel.getNextTime()));
		return values;
	}
	
	private AlarmModel setConverModel(Cursor cursor) {
		AlarmModel cModel = new AlarmModel();
		// The id is read back here but never written by setContentValues; the provider assigns it
		// on insert.
		cModel.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		cModel.setDays(cursor.getLong(cursor.getColumnIndex("days")));

		cModel.setType(cursor.getInt(cursor.getColumnIndex("type")));
		cModel.setDetail(cursor.getString(cursor.getColumnIndex("detail")));
		cModel.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
		cModel.setRemain(cursor.getString(cursor.getColumnIndex("remain")));
		cModel.setName(cursor.getString(cursor.getColumnIndex("a_name")));
		cModel.setCreateDate(cursor.getString(cursor.getColumnIndex("createDate")));
		cModel.setAlarmType(cursor.getInt(cursor.getColumnIndex("alman_type")));
		cModel.setNextTime(cursor.getLong(cursor.getColumnIndex("next_time")));
		return cModel;
	}
	
	/**查询给定月份的上月15日至下月15日之间的记录信息*/
	public HashMap<String, Integer> queryAlarmMap(Calendar calendar) {
		// The bounds are the 15th of the month before calendar's month and the 15th of the month
		// after. Both carry the current time of day because only year, month and day are set. For
		// March this gives 15 February to 15 April, with both ends excluded by the query.
		long preSec,nextSec;
		Calendar cal=Calendar.getInstance();
		int month=calendar.get(Calendar.MONTH);
		// January reaches back to December of the previous year, and the December branch below
		// reaches forward to January of the next year.
		if (month>Calendar.JANUARY) {
			cal.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
			cal.set(Calendar.MONTH, calendar.get(Calendar.MONTH)-1);
			cal.set(Calendar.DAY_OF_MONTH, 15);
			preSec=cal.getTimeInMillis();
		}else{
			cal.set(Calendar.YEAR, calendar.get(Calendar.YEAR)-1);
			cal.set(Calendar.MONTH, Calendar.DECEMBER);
			cal.set(Calendar.DAY_OF_MONTH, 15);
			preSec=cal.getTimeInMillis();
		}
		cal=Calendar.getInstance();
		SimpleDateFormat YYYY_MM_DD= new SimpleDateFormat("yyyy_MM_dd");
        if (month<Calendar.DECEMBER) {
			cal.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
			cal.set(Calendar.MONTH, calendar.get(Calendar.MONTH)+1);
			cal.set(Calendar.DAY_OF_MONTH, 15);
			nextSec=cal.getTimeInMillis();
		}else{
			cal.set(Calendar.YEAR, calendar.get(Calendar.YEAR)+1);
			cal.set(Calendar.MONTH, Calendar.JANUARY);
			cal.set(Calendar.DAY_OF_MONTH, 15);
			nextSec=cal.getTimeInMillis();
		}
		HashMap<String, Integer> hashMap = new HashMap<String, Integer>();
		Log.v("sys.out", "pre:"+ YYYY_MM_DD.format(preSec)+"   next:"+ YYYY_MM_DD.format(nextSec));
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(LocalUriField.ALARM_URI, null, "days>? AND days<? ",
					new String[] { String.valueOf(preSec),String.valueOf(nextSec) }, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String detail =cursor.getString(cursor.getColumnIndex("detail"));
					int type= cursor.getInt(cursor.getColumnIndex("type"));
					long days=cursor.getLong(cursor.getColumnIndex("days"));
					// detail holds comma-separated epoch milliseconds, and each one is mapped to
					// its yyyy_MM_dd day. Without detail, the row's days value is used. A later
					// row for the same day overwrites the earlier type.
					if (!StringUtil.isEmpty(detail)) {
						String time[]=detail.split(",");
						for (int i = 0; i < time.length; i++) {
							if (!StringUtil.isEmpty(time[i])) {
								hashMap.put(YYYY_MM_DD.format(new Date(Long.parseLong(time[i]))), type);
							}
						}
					}else{
						hashMap.put(YYYY_MM_DD.format(new Date(days)), type);
					}
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}finally{
			LocalDbHelper.closeCursor(cursor);
		}
		return hashMap;
	}
	
}
