// Stand-in for this class of the Baidu map and search SDK (a renderer), which can't be had here; see the class comment and README "Stand-ins".
package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's BMapManager (an outside map engine that can't be had here): there
 * is no engine or key to check, so init always succeeds and the listener is never called.
 */
public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public void destroy() {
	}
}
