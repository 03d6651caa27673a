/*
 * Static helpers for a launcher: placing calls, sending SMS through SmsManager with broadcast
 * PendingIntents for the sent and delivered results, recording sent texts in the system SMS
 * provider, and showing a toast pinned to the top of the screen. It also normalises Chinese phone
 * numbers, queries ActivityManager for the front task or running services, builds pinyin initials
 * and measures great-circle distance. callPhone and sendDiviSms report a SecurityException through
 * the String showToast overload. The SMS senders share the SMS_REQUEST counter so that each of
 * their PendingIntents stays distinct.
 */
package com.ixvera.launchersub.util;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.ixvera.launchersub.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.sourceforge.pinyin4j.PinyinHelper;

public class Util {
	public static final String COUNTRY_CODE_CN = "+86";
	public static final String COUNTRY_CODE_CN_ANOTHER = "0086";
	public static final String SPACING_CODE = " ";
	public static final String SPLIT_LINE = "-";
	/** a request code for each SMS PendingIntent, so every send keeps its own extras */
	private static final AtomicInteger SMS_REQUEST = new AtomicInteger();

	/**
	 * Equatorial radius in metres, so getDistance returns metres.
	 */
	private static final double EARTH_RADIUS = 6378137.0;

	/**
	 * A blank or whitespace-only number shows a prompt toast instead of dialing. ACTION_CALL dials
	 * at once and throws SecurityException without the call permission; that exception is caught
	 * and shown as a toast. FLAG_ACTIVITY_NEW_TASK lets the call start from a context that is not
	 * an Activity.
	 */
	public static void callPhone(Context context, String num) {
		if (num.trim().length() > 0) {
			try {
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + num));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (SecurityException e) {
				e.printStackTrace();
				showToast(context, "\u6ca1\u6709\u5141\u8bb8\u6253\u7535\u8bdd\u7684\u6743\u9650", Toast.LENGTH_SHORT);
			}
		} else {
			showToast(context, "\u8bf7\u8f93\u5165\u53f7\u7801\uff01", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Splits msg with divideMessage and sends each part as a separate text, with all parts sharing
	 * one sent and one delivered PendingIntent. The number and sms_body extras ride on the sent
	 * intent, and nothing is written to the SMS provider here.
	 */
	public static void sendSms(Context context, String number, String msg) {
		Bundle bundle = new Bundle();
		bundle.putString("number", number);
		bundle.putString("sms_body", msg);

		Intent sIntent = new Intent("com.solar.launcher.receiver.Constants.SMS_SENT");
		sIntent.putExtras(bundle);
		PendingIntent sendPi = PendingIntent.getBroadcast(context, SMS_REQUEST.incrementAndGet(), sIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Intent dIntent = new Intent("com.solar.launcher.receiver.Constants.SMS_DELIVERED");
		// Request code 0 with no flags means repeated calls match the same delivered
		// PendingIntent, which carries no extras.
		PendingIntent deliveredPi = PendingIntent.getBroadcast(context, 0, dIntent, 0);

		SmsManager smsManager = SmsManager.getDefault();
		ArrayList<String> msgs = smsManager.divideMessage(msg);
		for (String message : msgs) {
			smsManager.sendTextMessage(number, null, message, sendPi, deliveredPi); // 发送短信
		}
	}

	/**
	 * Sends all parts as one multipart message. After the send call returns, it stores the whole
	 * text through saveSms and returns the new row id. It returns 0 when sending throws
	 * SecurityException. For example, a text that divideMessage splits into three parts still
	 * produces a single provider row holding the full body.
	 */
	public static long sendDiviSms(Context context, String number, String msg) {
		Bundle bundle = new Bundle();
		bundle.putString("number", number);
		bundle.putString("sms_body", msg);

		Intent sIntent = new Intent("com.solar.launcher.receiver.Constants.SMS_SENT");
		sIntent.putExtras(bundle);
		PendingIntent sendPi = PendingIntent.getBroadcast(context, SMS_REQUEST.incrementAndGet(), sIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Intent dIntent = new Intent("com.solar.launcher.receiver.Constants.SMS_DELIVERED");
		PendingIntent deliveredPi = PendingIntent.getBroadcast(context, 0, dIntent, 0);

		SmsManager smsManager = SmsManager.getDefault();
		ArrayList<String> msgs = smsManager.divideMessage(msg);
		ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
		sentIntents.add(sendPi);
		ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>();
		deliveryIntents.add(deliveredPi);
		try {
			smsManager.sendMultipartTextMessage(number, null, msgs, sentIntents, deliveryIntents);
		} catch (SecurityException e) {
			e.printStackTrace();
			showToast(context, "\u6ca1\u6709\u5141\u8bb8\u53d1\u9001\u77ed\u4fe1\u6743\u9650", Toast.LENGTH_SHORT);
			return 0;
		}
		// Runs as soon as sendMultipartTextMessage returns; it does not wait for the sent
		// broadcast.
		return saveSms(context, number, msg);
	}

	/**
	 * Loads the text from a string resource. Here the extras go on the delivered intent, which
	 * gets the fresh request code, while the sent PendingIntent uses request code 0.
	 */
	public static void sendSms(Context context, String number, int resourceId) {
		String msg = context.getResources().getString(resourceId);

		Intent sIntent = new Intent("com.solar.launcher.receiver.Constants.SMS_SENT");
		PendingIntent sendPi = PendingIntent.getBroadcast(context, 0, sIntent, 0);

		Intent dIntent = new Intent("com.solar.launcher.receiver.Constants.SMS_DELIVERED");
		Bundle bundle = new Bundle();
		bundle.putString("number", number);
		bundle.putString("sms_body", msg);
		dIntent.putExtras(bundle);
		PendingIntent deliveredPi = PendingIntent.getBroadcast(context, SMS_REQUEST.incrementAndGet(), dIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		SmsManager smsManager = SmsManager.getDefault();
		ArrayList<String> msgs = smsManager.divideMessage(msg);
		for (String message : msgs) {
			LogUtil.d("send", "msg=" + message);
			smsManager.sendTextMessage(number, null, message, sendPi, deliveredPi);
		}
	}

	/*
	 * 短信入库
	 */
	public static long saveSms(Context context, String number, String msg) {
		ContentValues values = new ContentValues();
		values.put("date", System.currentTimeMillis());
		values.put("read", 1);
		values.put("type", 2); // 1表示接收; 2表示发送
		values.put("address", number);
		values.put("body", msg);

		Uri uri = Uri.parse("content://sms/sent");
		Uri newUri = context.getContentResolver().insert(uri, values);
		return ContentUris.parseId(newUri);
	}

	/**
	 * Same as the three-argument overload with LENGTH_LONG.
	 */
	public static void showToast(Context context, String msg) {
		showToast(context, msg, Toast.LENGTH_LONG);
	}

	/**
	 * Inflates toast_text and sets the resource text on text_toast. FILL_HORIZONTAL | TOP with
	 * zero offsets stretches the toast across the top edge. The String overload builds the view
	 * the same way.
	 */
	public static void showToast(Context context, int stringId, int duration) {
		LayoutInflater lli = LayoutInflater.from(context);
		View mToastView = lli.inflate(R.layout.toast_text, null);
		TextView mToastText = (TextView) mToastView.findViewById(R.id.text_toast);
		mToastText.setText(stringId);
		Toast toast = new Toast(context);
		toast.setDuration(duration);
		toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
		toast.setView(mToastView);
		toast.show();
	}

	public static void showToast(Context context, String msg, int duration) {
		LayoutInflater lli = LayoutInflater.from(context);
		View mToastView = lli.inflate(R.layout.toast_text, null);
		TextView mToastText = (TextView) mToastView.findViewById(R.id.text_toast);
		mToastText.setText(msg);
		Toast toast = new Toast(context);
		toast.setDuration(duration);
		toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
		toast.setView(mToastView);
		toast.show();
	}

	/**
	 * 把号码中的+86或0086、空格和分隔符去掉
	 */
	public static String dealCountryCode(String number) {
		if (!StringUtil.isEmpty(number)) {
			// 去掉号码的+86或0086
			if (number.startsWith(COUNTRY_CODE_CN)) {
				number = number.substring(COUNTRY_CODE_CN.length());
			}
			if (number.startsWith(COUNTRY_CODE_CN_ANOTHER)) {
				number = number.substring(COUNTRY_CODE_CN_ANOTHER.length());
			}

			// 号码中的空格和分隔符，过滤掉
			if (number.contains(SPACING_CODE)) {
				number = number.replace(SPACING_CODE, "");
			}

			if (number.contains(SPLIT_LINE)) {
				number = number.replace(SPLIT_LINE, "");
			}
		}

		return number;
	}

	/** 判断当前topActivity */
	public static boolean isRunTopActivity(Context context, String topActivity) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);
		if (rti.size() > 0) {
			if (topActivity.equals(rti.get(0).topActivity.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/** 判断当前topActivity所属的包 */
	public static boolean isTopActivity(Context context, String topPackage) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);
		if (rti.size() > 0) {
			if (topPackage.equals(rti.get(0).topActivity.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/** 判断本应用是否为某个运行任务的topActivity */
	public static boolean runApp(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ApplicationInfo applicationinfo = context.getApplicationInfo();
		String topPackage = applicationinfo.packageName;

		List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(100);
		if (rti.size() > 0) {
			for (int i = 0; i < rti.size(); i++) {
				if (topPackage.equals(rti.get(i).topActivity.getPackageName())) {
					return true;
				}
			}
		}
		return false;
	}

	/** 判断service是否运行 */
	public static boolean isServiceRunning(Context context, String serviceName) {
		boolean isRunning = false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningServiceInfo> rsi = am.getRunningServices(Integer.MAX_VALUE);
		if (rsi.size() > 0) {
			for (int i = 0; i < rsi.size(); i++) {
				if (rsi.get(i).service.getClassName().equals(serviceName)) {
					isRunning = true;
					break;
				}
			}
		}
		return isRunning;
	}

	/**
	 * 取汉字拼音首字母，其他字符不变
	 * 
	 * @param str
	 *            汉字
	 * @return 拼音首字母
	 */
	public static String getPinYinHeadChar(String str) {
		String convert = "";
		if (TextUtils.isEmpty(str)) {
			return convert;
		}
		for (int j = 0; j < str.length(); j++) {
			char word = str.charAt(j);
			String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(word);
			if (pinyinArray != null) {
				convert += pinyinArray[0].charAt(0);
			} else {
				convert += word;
			}
		}
		return convert;
	}

	/**
	 * 获取两个经纬点间的距离
	 */
	public static double getDistance(GeoPoint p1, GeoPoint p2) {
		if (p1 != null && p2 != null) {
			return getDistance(p1.getLatitudeE6() / 1e6, p1.getLongitudeE6() / 1e6, p2.getLatitudeE6() / 1e6,
					p2.getLongitudeE6() / 1e6);
		} else {
			return 0;
		}
	}

	/**
	 * 根据经纬度，获取两点间的距离
	 */
	public static double getDistance(double latitude1, double longitude1, double latitude2, double longitude2) {
		double Lat1 = rad(latitude1);
		double Lat2 = rad(latitude2);
		double a = Lat1 - Lat2;
		double b = rad(longitude1) - rad(longitude2);

		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(Lat1) * Math.cos(Lat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		s = Math.round(s * 10000) / 10000.0;
		return s;
	}

	/**
	 * Degrees to radians; 180 maps to π.
	 */
	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}
}
