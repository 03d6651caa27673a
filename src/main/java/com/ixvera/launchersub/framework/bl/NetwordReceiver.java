package com.ixvera.launchersub.framework.bl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvera.launchersub.util.DeviceInfo;

/**
 * Registered by KnowApp for connectivity changes; keeps the "is_network" preference current.
 */
public class NetwordReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		DeviceInfo.getNetwork();
	}
}
