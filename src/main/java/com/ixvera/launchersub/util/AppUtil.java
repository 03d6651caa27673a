package com.ixvera.launchersub.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state and the default home app.
 */
public class AppUtil {

	/** True when there is a connected active network. */
	public static boolean isConnectInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The package of the default HOME activity, or "" when none is set (no match, or only the
	 * system chooser "android").
	 */
	public static String getLauncherPackageName(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo res = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (res == null || res.activityInfo == null) {
			return "";
		}
		String packageName = res.activityInfo.packageName;
		if (packageName == null || "android".equals(packageName)) {
			return "";
		}
		return packageName;
	}
}
