package com.ixvera.launchersub.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvera.launchersub.common.Constants;

import java.util.UUID;

/**
 * A random device id made once and kept in the app's preferences, used where no IMEI is given.
 */
public class DeviceUuidFactory {

	private static final String PREFS_DEVICE_ID = "device_uuid";

	public static synchronized String getUuid(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(Constants.app_name, Context.MODE_PRIVATE);
		String uuid = prefs.getString(PREFS_DEVICE_ID, null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			prefs.edit().putString(PREFS_DEVICE_ID, uuid).commit();
		}
		return uuid;
	}
}
