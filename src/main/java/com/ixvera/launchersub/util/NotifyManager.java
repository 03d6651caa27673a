/*
 * Posts status-bar notifications through one shared instance that holds the first Context and
 * NotificationManager it is given. All three showNofify variants build a Notification that clears
 * itself when tapped and plays the default sound only when the static isMute flag is 1. They
 * differ in the Intent a tap launches and in the id they post under. isMute is read from
 * SPUtil.IS_MUTE on first construction, and after that SPUtil.saveInteger keeps it current through
 * setIsMute.
 */
package com.ixvera.launchersub.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class NotifyManager {
	public static final int NOTIFY_ID = 100001;
	/**
	 * Base for per-conversation ids: converId is added to it, so conversation 5 posts as 100009
	 * and replaces only that conversation's earlier notification.
	 */
	public static final int NOTIFID_PUSH_MSG = 100004;// （加上converId）从比较大的值往上叠加
														// 主要用来通知推送时的各会话的消息通知
	private static NotifyManager instance;
	/**
	 * 0 means not yet loaded; the constructor then reads IS_MUTE with default 1, so sound stays on
	 * until a stored value says otherwise.
	 */
	private static int isMute = 0;
	private Context mContext;
	private NotificationManager notificationManager;

	/**
	 * synchronized so concurrent first calls create just one instance; later calls ignore their
	 * context argument.
	 */
	public static synchronized NotifyManager getInstance(Context context) {
		if (instance == null) {
			instance = new NotifyManager(context);
		}
		return instance;
	}

	private NotifyManager(Context context) {
		if (context != null) {
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			if (isMute == 0) {
				isMute = SPUtil.getInstance().getInteger(
						SPUtil.IS_MUTE, 1);
			}
		}
		mContext = context;
	}

	public static void setIsMute(int isMute) {
		NotifyManager.isMute = isMute;
	}

	public void showNofify(int icon, String tickerText, String title,
			Intent intent, String content, int converId) {
		Notification notification = new Notification(); // 穿件一个Notification对象
		notification.icon = icon; // 设置让状态栏或通知栏上面显示出来的一个图标
		notification.tickerText = tickerText; // 设置状态栏上滚动显示的文字
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addCategory(Intent.CATEGORY_LAUNCHER); // 下面便是Notification的生成设置
		if (isMute == 1) {
			notification.defaults = Notification.DEFAULT_SOUND; // 01让它有声音而已
		}
		// -1 equals Notification.STREAM_DEFAULT, which leaves the audio stream choice to the
		// system.
		notification.audioStreamType = -1;
		notification.flags = Notification.FLAG_AUTO_CANCEL; // 点击状态栏上面的图标就清除该图标通知
		notification.when = System.currentTimeMillis();
		// The same number serves as request code and notification id, so with FLAG_CANCEL_CURRENT
		// each conversation's tap intent replaces only its own earlier one.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext,
				NOTIFID_PUSH_MSG + converId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		notification.setLatestEventInfo(mContext, title, content, contentIntent);
		notificationManager.notify(NOTIFID_PUSH_MSG + converId, notification);
	}

	// 设置notification的显示和响铃
	public void showNofify(int icon, String tickerText, String title,
			String content, Class clazz) {

		Notification notification = new Notification(); // 穿件一个Notification对象

		notification.icon = icon; // 设置让状态栏或通知栏上面显示出来的一个图标

		notification.tickerText = tickerText; // 设置状态栏上滚动显示的文字

		if (isMute == 1) {
			notification.defaults = Notification.DEFAULT_SOUND; // 01让它有声音而已
		}
		notification.audioStreamType = -1;
		notification.flags = Notification.FLAG_AUTO_CANCEL; // 点击状态栏上面的图标就清除该图标通知
		notification.when = System.currentTimeMillis();
		Intent intent = null;
		if (clazz != null)
			intent = new Intent(mContext, clazz); // 自身已经在运行当中 点击不用再次启动
		else
			intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addCategory(Intent.CATEGORY_LAUNCHER); // 下面便是Notification的生成设置
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		notification.setLatestEventInfo(mContext, title, content, contentIntent);
		// This variant and the URL variant share NOTIFY_ID and request code 0, so each replaces
		// the other's notification and pending intent.
		notificationManager.notify(NOTIFY_ID, notification);
	}

	// 通知栏直接执行打开网页操作
	public void showNofify(int icon, String tickerText, String title,
			String content, String content_url) {
		Notification notification = new Notification(); // 穿件一个Notification对象
		notification.icon = icon; // 设置让状态栏或通知栏上面显示出来的一个图标
		notification.tickerText = tickerText; // 设置状态栏上滚动显示的文字
		if (isMute == 1) {
			notification.defaults = Notification.DEFAULT_SOUND; // 01让它有声音而已
		}
		notification.audioStreamType = -1;
		notification.flags = Notification.FLAG_AUTO_CANCEL; // 点击状态栏上面的图标就清除该图标通知
		notification.when = System.currentTimeMillis();
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// NEW_TASK starts the viewing activity in its own task, since it is launched from a
		// PendingIntent.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri content_Uri = Uri.parse(content_url);
		intent.setData(content_Uri);
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		notification.setLatestEventInfo(mContext, title, content, contentIntent);
		notificationManager.notify(NOTIFY_ID, notification);
	}

	/**
	 * 清除所有通知
	 */
	public synchronized void clearNotify() {
		// Removes every notification this app has posted, including the per-conversation ones.
		notificationManager.cancelAll();
	}

	/**
	 * 清除相关通知
	 * 
	 * @param notifyId
	 */
	public synchronized void clearNotify(int notifyId) {
		notificationManager.cancel(notifyId);
	}

}
