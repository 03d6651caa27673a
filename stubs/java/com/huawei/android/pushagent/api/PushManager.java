// Stand-in for this class of the Huawei push SDK, which can't be had here; see the class comment and README "Stand-ins".
package com.huawei.android.pushagent.api;

import android.content.Context;

/**
 * Stand-in for the Huawei push SDK's PushManager (an outside push service that can't be had here):
 * the token request goes nowhere, so no token ever arrives.
 */
public class PushManager {

	public static void requestToken(Context context) {
	}
}
