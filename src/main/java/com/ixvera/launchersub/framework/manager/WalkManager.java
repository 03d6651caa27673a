/*
 * Records pedometer counts in a content-provider table with at most one row per clock hour, and
 * reads them back as totals, maxima and chart points per day, week, month and year. Each inserted
 * row is stamped with the insert time in milliseconds (data1) and with formatted hour, day, month
 * and year keys (data2 to data5). Every period query filters on those keys by string equality or
 * range, so all readers depend on the format patterns used at insert time. statisStep is the only
 * writer path shown: it looks up the current hour's row and either inserts a new one or adds to
 * its count.
 */
package com.ixvera.launchersub.framework.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.ixvera.launchersub.app.health.WalkModel;
import com.ixvera.launchersub.framework.db.LocalDbHelper;
import com.ixvera.launchersub.framework.db.LocalUriField;
import com.ixvera.launchersub.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class WalkManager {
	/**
	 * Pattern for the hour key stored in data2; statisStep and queryWalkByHour match rows on it,
	 * so changing it splits one hour across rows.
	 */
	private static SimpleDateFormat	WALK_TIME2	= new SimpleDateFormat("yyyy-MM-dd-HH");
	private static SimpleDateFormat	WALK_TIME3	= new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat	WALK_TIME4	= new SimpleDateFormat("yyyy-MM");
	private static SimpleDateFormat	WALK_TIME5	= new SimpleDateFormat("yyyy");
	private Context	mContext;
	
	public WalkManager(Context context){
		mContext	= context;
	}
	
	/**
	 * 统计记步
	 */
	public void statisStep(int step){
		//1.查询当前时间是否有保存的记步信息
		WalkModel model	= queryWalkByHour(WALK_TIME2.format(System.currentTimeMillis()));
		//2.更新/插入记步信息
		if (model == null) {
			insertWalk(step);
		}else {
			// The row's stored count plus the argument is written back, so callers pass the steps
			// taken since their last call, not a running total.
			updateWalk(model,step);
		}
	}
	
	/**
	 * 获得一天的记步数
	 * @return
	 */
	public ArrayList<WalkModel> queryWalkByDay(){
		String tempTime	= WALK_TIME3.format(System.currentTimeMillis());
		// The ORDER BY is appended to the selection text. data1 holds milliseconds as a decimal
		// string, which sorts the same as time while the timestamps have equal digit counts.
		String where	= "data3='" + tempTime + "'" + " " + " ORDER BY data1 ASC ";
		Cursor cursor	= mContext.getContentResolver().query(LocalUriField.WALK_URI, null, where, null, null);
		ArrayList<WalkModel> models	= new ArrayList<WalkModel>(); 
		while(cursor != null && cursor.moveToNext()) {
			// Type 1 sets point to the hour parsed from the end of data2, so a key ending in "-14"
			// gives point 14.
			WalkModel model	= setWalkModel(cursor,1);
			models.add(model);
		}
		LocalDbHelper.closeCursor(cursor);
		return models;
	}
	
	/**
	 * 获得某日最大步数
	 * @return
	 */
	public int queryWalkMaxByDay(){
		String tempTime	= WALK_TIME3.format(System.currentTimeMillis());
		String where	= "data3='" + tempTime + "'";
		// Each row holds one hour's count, so this is the busiest hour of today, not a daily
		// total.
		Cursor cursor	= mContext.getContentResolver().query(LocalUriField.WALK_URI, new String[]{"MAX(step) as step"}, where, null, null);
		int step		= 0;
		if (cursor != null && cursor.moveToFirst()) {
			step	= cursor.getInt(0);
		}
		LocalDbHelper.closeCursor(cursor);
		return step;
	}
	
	/**
	 * 获得某日总步数
	 * @return
	 */
	public int queryWalkAmountByDay(){
		String tempTime	= WALK_TIME3.format(System.currentTimeMillis());
		String where	= "data3='" + tempTime + "'";
		Cursor cursor	= mContext.getContentResolver().query(LocalUriField.WALK_URI, new String[]{"SUM(step) as step"}, where, null, null);
		int step		= 0;
		if (cursor != null && cursor.moveToFirst()) {
			step	= cursor.getInt(0);
		}
		LocalDbHelper.closeCursor(cursor);
		return step;
	}
	
	/**
	 * 获取一周的记步数
	 * @return
	 */
	public ArrayList<WalkModel> queryWalkByWeek(){
		// yyyy-MM-dd keys compare as text in date order, so the range keeps days strictly after
		// the formatted getWeekDay() date, up to and including today.
		String DateTime			= WALK_TIME3.format(TimeUtil.getWeekDay());
		String where			= "data3>'" + DateTime + "' AND data3 <='" + WALK_TIME3.format(new java.util.Date()) + "' GROUP BY data3 " + "ORDER BY data1 " + "ASC ";
		// data1 is not aggregated, so each day group reports the timestamp of one of its rows;
		// only its weekday is used below.
		Cursor cursor	= mContext.getContentResolver().query(LocalUriField.WALK_URI, new String[]{"SUM(step) as step","data1","data3"}, where, null, null);
		ArrayList<WalkModel> models	= new ArrayList<WalkModel>(); 
		WalkModel model		= null;
		long tempTime		= 0;
		// 当前星期几
        int currentweek		= Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		while(cursor != null && cursor.moveToNext()) {
			model	= new WalkModel();
			model.setStep(cursor.getInt(cursor.getColumnIndex("step")));
			model.setData3(cursor.getString(cursor.getColumnIndex("data3")));
			tempTime			= cursor.getLong(cursor.getColumnIndex("data1"));
            Calendar calendar	= Calendar.getInstance();
            calendar.setTime(new Date(tempTime));
            // point ends up as 7 minus the number of days before today. For example, today
            // Wednesday (4): a Monday row (2) gives 7-2=5. A Friday row (6, so last week) becomes
            // 6-7=-1, giving 7-5=2. Today's own row gives 7.
            int itemweek		=  calendar.get(Calendar.DAY_OF_WEEK); 
            if (itemweek > currentweek) {
           	 itemweek-=7;
			}
            model.point= 7 - Math.abs(currentweek - itemweek);
			models.add(model);
		}
		LocalDbHelper.closeCursor(cursor);
		return models;
	}
	
	
	public int queryWalkMaxByWeek(){
		String DateTime			= WALK_TIME3.format(TimeUtil.getWeekDay());
		// The selection carries a complete SELECT statement over the walk table instead of a WHERE
		// condition. The inner query sums each day in the same window as queryWalkByWeek, and the
		// outer query takes the largest of those daily sums.
		String where	= "SELECT MAX(step) FROM ( SELECT " + "SUM(step) as step, data3" + 
				" FROM walk " + "WHERE data3>'" + DateTime + "' AND data3" +
				" <='" + WALK_TIME3.format(new java.util.Date()) + "' GROUP BY data3)";
		Cursor cursor	= mContext.getContentResolver().query(LocalUriField.WALK_MAX_WEEK_URI, null, where, null, null);
		int step		= 0;
		if (cursor != null && cursor.moveToFirst()) {
			step	= cursor.getInt(0);
		}
		LocalDbHelper.closeCursor(cursor);
		return step;
	}
	
	public int queryWalkAmountByWeek(){
		String tempTime	= WALK_TIME3.format(TimeUtil.getWeekDay());
		String where	= "data3>'" + tempTime + "' AND data3 <='" + WALK_TIME3.format(new java.util.Date()) + "'" ;
		Cursor cursor	= mContext.getContentResolver().query(LocalUriField.WALK_URI, new String[]{"SUM(step) as step"}, where, null, null);
		int step		= 0;
		if (cursor != null && cursor.moveToFirst()) {
			step	= cursor.getInt(0);
		}
		LocalDbHelper.closeCursor(cursor);
		return step;
	}
	
	/**
	 * 获取一月的记步数
	 * @return
	 */
	public ArrayList<WalkModel> queryWalkByMonth(){
		String tempTime		= WALK_TIME4.format(System.currentTimeMillis());
		// Rows for the current month are summed into one entry per day (data3).
		String where		= "data4='" + tempTime + "' group by data3 " + "ORDER BY data1 " + "ASC ";
		Cursor cursor		= mContext.getContentResolver().query(LocalUriField.WALK_URI, new String[]{"SUM(step) as step","data3"}, where, null, null);
		ArrayList<WalkModel> models	= new ArrayList<WalkModel>(); 
		WalkModel model		= null;
		String timeStr		= null;
		while(cursor != null && cursor.moveToNext()) {
			model			= new WalkModel();
			model.setStep(cursor.getInt(cursor.getColumnIndex("step")));
			model.setData3(cursor.getString(cursor.getColumnIndex("data3")));
			timeStr			= model.getData3();
			if (!TextUtils.isEmpty(timeStr)) {
				// point is the day of the month taken after the last '-' of the yyyy-MM-dd key, so
				// "-07" gives 7.
				model.point		= Integer.parseInt(timeStr.substring(timeStr.lastIndexOf("-") + 1, timeStr.length()));
			}
			models.add(model);
		}
		LocalDbHelper.closeCursor(cursor);
		return models;
	}
	
	public int queryWalkMaxByMonth(){
		String tempTime	= WALK_TIME4.format(System.currentTimeMillis());
		// Returns the largest single-day total in the current month, using the same raw-statement
		// selection as queryWalkMaxByWeek.
		String where	= "SELECT MAX(step) FROM ( SELECT SUM(step) as step, data3 FROM " 
				+ "walk " + "WHERE data4='" + tempTime +"'" + " group by data3)";		
		Cursor cursor	= mContext.getContentResolver().query(LocalUriField.WALK_MAX_MONTH_URI, null, where, null, null);
		int step		= 0;
		if (cursor != null && cursor.moveToFirst()) {
			step	= cursor.getInt(0);
		}
		LocalDbHelper.closeCursor(cursor);
		return step;
	}
	
	public int queryWalkAmountByMonth(){
		String tempTime	= WALK_TIME4.format(System.currentTimeMillis());
		String where	= "data4='" + tempTime + "'";
		Cursor cursor	= mContext.getContentResolver().query(LocalUriField.WALK_URI, new String[]{"SUM(step) as step"}, where, null, null);
		int step		= 0;
		if (cursor != null && cursor.moveToFirst()) {
			step	= cursor.getInt(0);
		}
		LocalDbHelper.closeCursor(cursor);
		return step;
	}
	
	/**
	 * 获取一年的记步数
	 * @return
	 */
	public ArrayList<WalkModel> queryWalkByYear(){
		String tempTime		= WALK_TIME5.format(System.currentTimeMillis());
		// Rows for the current year are summed into one entry per month (data4).
		String where		= "data5='" + tempTime + "'"  + " GROUP BY data4 " + "ORDER BY data1 " + "ASC ";
		Cursor cursor		= mContext.getContentResolver().query(LocalUriField.WALK_URI, new String[]{"SUM(step) as step","data4"}, where, null, null);
		ArrayList<WalkModel> models	= new ArrayList<WalkModel>(); 
		WalkModel model		= null;
		String timeStr		= null;
		while(cursor != null && cursor.moveToNext()) {
			model			= new WalkModel();
			model.setStep(cursor.getInt(cursor.getColumnIndex("step")));
			model.setData4(cursor.getString(cursor.getColumnIndex("data4")));
			timeStr			= model.getData4();
			if (!TextUtils.isEmpty(timeStr)) {
				// point is the month number after the last '-' of the yyyy-MM key, from 1 to 12.
				model.point		= Integer.parseInt(timeStr.substring(timeStr.lastIndexOf("-") + 1, timeStr.length()));
			}
			models.add(model);
		}
		LocalDbHelper.closeCursor(cursor);
		return models;
	}
	
	public int queryWalkMaxByYear(){
		String tempTime	= WALK_TIME5.format(System.currentTimeMillis());
		// Returns the largest monthly total of the current year.
		String where	= "SELECT MAX(step) FROM ( SELECT SUM(step) as step, data4 FROM " 
				+ "walk " + "WHERE data5='" + tempTime +"'" + " group by data4)";		
		Cursor cursor	= mContext.getContentResolver().query(LocalUriField.WALK_MAX_YEAR_URI, null, where, null, null);
		int step		= 0;
		if (cursor != null && cursor.moveToFirst()) {
			step	= cursor.getInt(0);
		}
		LocalDbHelper.closeCursor(cursor);
		return step;
	}
	
	public int queryWalkAmountByYear(){
		String tempTime	= WALK_TIME5.format(System.currentTimeMillis());
		String where	= "data5='" + tempTime + "'";
		Cursor cursor	= mContext.getContentResolver().query(LocalUriField.WALK_URI, new String[]{"SUM(step) as step"}, where, null, null);
		int step		= 0;
		if (cursor != null && cursor.moveToFirst()) {
			step	= cursor.getInt(0);
		}
		LocalDbHelper.closeCursor(cursor);
		return step;
	}
	
	/**
	 * 查询某一时段的记步信息
	 * @param time
	 * @return
	 */
	public WalkModel queryWalkByHour(long time){
		// Converts a millisecond time to the hour key, so any instant within the same hour finds
		// the same row.
		String tempTime	= WALK_TIME2.format(time);
		return queryWalkByHour(tempTime);
	}
	
	/**
	 * 查询某一时段的记步信息
	 * @param time
	 * @return
	 */
	public WalkModel queryWalkByHour(String time){
		String where	= "data2='" + time + "'";
		Cursor cursor	= mContext.getContentResolver().query(LocalUriField.WALK_URI, null, where, null, null);
		WalkModel model	= null;
		// Only the first matching row is used; null is returned when the hour has no row yet or
		// the cursor is null.
		if (cursor != null && cursor.moveToFirst()) {
			model	= setWalkModel(cursor,1);
		}
		LocalDbHelper.closeCursor(cursor);
		return model;
	}
	
	/**
	 * 插入一组记步信息
	 * @param step
	 */
	public void insertWalk(int step){
		//获取插入数据
		WalkModel model	= new WalkModel();
		model.setStep(step);
		ContentValues values	= setContentValues(model);
		mContext.getContentResolver().insert(LocalUriField.WALK_URI, values);
	}
	
	/**
	 * 更新记步信息
	 * @param model
	 * @param step
	 */
	public void updateWalk(WalkModel model,int step){
		ContentValues values	= new ContentValues();
		values.put("step", model.getStep() + step);
		// The row is matched by _id, so the model must come from a query that filled its id, such
		// as queryWalkByHour.
		mContext.getContentResolver().update(LocalUriField.WALK_URI, values, "_id=? ", new String[]{String.valueOf(model.getId())});
	}
	
	/**
	 * 将Cursor转换成Model
	 * @param cursor
	 * @param type
	 * @return
	 */
	private WalkModel setWalkModel(Cursor cursor,int type){
		WalkModel model	= new WalkModel();
		model.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		model.setStep(cursor.getInt(cursor.getColumnIndex("step")));
		model.setData1(cursor.getString(cursor.getColumnIndex("data1")));
		model.setData2(cursor.getString(cursor.getColumnIndex("data2")));
		model.setData3(cursor.getString(cursor.getColumnIndex("data3")));
		model.setData4(cursor.getString(cursor.getColumnIndex("data4")));
		model.setData5(cursor.getString(cursor.getColumnIndex("data5")));
		model.setData6(cursor.getString(cursor.getColumnIndex("data6")));
		String timeStr	= "";
		switch (type) {
			case 1:
				timeStr	= model.getData2();
				break;
			case 2:
				timeStr = model.getData3();
				break;
			case 3:
				timeStr = model.getData4();
				break;
		}
		if (!TextUtils.isEmpty(timeStr)) {
			model.point		= Integer.parseInt(timeStr.substring(timeStr.lastIndexOf("-") + 1, timeStr.length()));
		}
		return model;
	}
	
	/**
	 * 获取步数结构
	 * @param model
	 * @return
	 */
	private ContentValues setContentValues(WalkModel model){
		//获取数据库插入字段值
		ContentValues values	= new ContentValues();
		values.put("step", model.getStep());
		// The time keys are written at insert time from the current clock, not taken from the
		// model; data6 is not written here.
		values.put("data1", String.valueOf(System.currentTimeMillis()));
		values.put("data2", WALK_TIME2.format(System.currentTimeMillis()));
		values.put("data3", WALK_TIME3.format(System.currentTimeMillis()));
		values.put("data4", WALK_TIME4.format(System.currentTimeMillis()));
		values.put("data5", WALK_TIME5.format(System.currentTimeMillis()));
		return values;
	}
}
