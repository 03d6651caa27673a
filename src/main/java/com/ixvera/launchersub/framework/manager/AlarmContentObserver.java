/*
 * Keeps one pending wake-up broadcast in step with the alarm table. A content observer on
 * LocalUriField.ALARM_URI reacts to each change by cancelling the scheduled broadcast. It then
 * posts startAlaram through the shared handler one second later. startAlaram has AlarmManager
 * recompute next times and sets a broadcast for the earliest upcoming row. Changes are tracked
 * only after registerContentObserver, and unRegisterContentObserver also drops a start still
 * waiting in the handler.
 */
package com.ixvera.launchersub.framework.manager;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;

import com.ixvera.launchersub.app.family.model.AlarmModel;
import com.ixvera.launchersub.framework.db.LocalUriField;
import com.ixvera.launchersub.util.LogUtil;
import com.ixvera.launchersub.util.TimeUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class AlarmContentObserver {

	static String TAG="AlarmContentObserver";
	/**
	 * Makes repeated register calls add the observer once, and lets unregister act only after a
	 * register.
	 */
	private AtomicBoolean isRegister=new AtomicBoolean(false);
	private Context mContext;
	private static AlarmContentObserver mAlarmOob;
	private AlarmContentObserver(Context context) {
		LogUtil.e(TAG, "AlarmContentObserver 构造");
		mContext=context;
	}
	
	/**
	 * The instance is created lazily on the first call and keeps that call's context; later
	 * context arguments are ignored.
	 */
	public static synchronized AlarmContentObserver getInstance (Context context){
		if (mAlarmOob==null) {
			mAlarmOob=new AlarmContentObserver(context);
		}
		return mAlarmOob;
	}
	
	/*注册通知*/
	public void registerContentObserver() {
		LogUtil.e(TAG, "registerContentObserver:"+isRegister.get());
		if (!isRegister.getAndSet(true)) {
			mContext.getContentResolver().registerContentObserver(LocalUriField.ALARM_URI, true, mAlarmRegister);
		}
	}
	
	
	/*去注册通知*/
	public void unRegisterContentObserver (){
		if (isRegister.getAndSet(false)) {
			mContext.getContentResolver().unregisterContentObserver(mAlarmRegister);
			mHandler.removeCallbacks(mStartAlarm);
		}
	}

	/**
	 * The no-argument constructor uses the looper of the thread that creates this instance, so
	 * observer callbacks and the delayed start both run there.
	 */
	private Handler mHandler = new Handler();

	private Runnable mStartAlarm = new Runnable() {
		@Override
		public void run() {
			startAlaram();
		}
	};

	ContentObserver mAlarmRegister=new ContentObserver(mHandler) {

		@Override
		public void onChange(boolean selfChange) {
			LogUtil.d(TAG, "mAlarmRegister:"+selfChange);
			
			stopAlaram();
			// Scheduled again a second later by the looper, which doesn't wait for it.
			mHandler.postDelayed(mStartAlarm, 1000);
		};
	};
	
	/***设置开始闹铃*/
	public void startAlaram(){
		LogUtil.d(TAG, "startAlaram");
		AlarmManager mAlarmManager = new AlarmManager();
		mAlarmManager.maintainNextTime();
		AlarmModel model=mAlarmManager.queryFirstAlarmModel();
		if (model==null) {
			LogUtil.d(TAG, "startAlaram model is null");
		}else{
			LogUtil.d(TAG, "startAlaram.ALMANAC_ACTION  id:"+model.getId()+ TimeUtil.getConvenFormat(model.getNextTime())+"-"+model.getDesc());
			android.app.AlarmManager am = (android.app.AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
			Intent alarmIntent = new Intent();
			alarmIntent.setAction("com.ixvera.launchersub.hxalmanac");
			alarmIntent.putExtra("al_id",model.getId());
			// Request code 0 plus this action names the one pending broadcast, and
			// FLAG_UPDATE_CURRENT replaces the al_id extra of any existing one.
			PendingIntent alarmPedingIntent = PendingIntent.getBroadcast(mContext, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			am.set(android.app.AlarmManager.RTC_WAKEUP, model.getNextTime(), alarmPedingIntent);
		}
	}
	
	/**停止闹铃*/
	public void stopAlaram(){
		LogUtil.d(TAG, "stopAlaram");
		android.app.AlarmManager alarm=(android.app.AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		Intent checkIntent = new Intent();
		checkIntent.setAction("com.ixvera.launchersub.hxalmanac");
		// Matches the broadcast set in startAlaram because pending intents are compared by action
		// and request code, not by extras.
		PendingIntent check=PendingIntent.getBroadcast(mContext, 0, checkIntent, PendingIntent
				  .FLAG_UPDATE_CURRENT);
		alarm.cancel(check);
	}
}
