// Stand-in for this class of the umeng analytics SDK, which can't be had here; see the class comment and README "Stand-ins".
package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the umeng analytics SDK's MobclickAgent (an outside analytics service that can't be
 * had here): every call does nothing.
 */
public class MobclickAgent {

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
