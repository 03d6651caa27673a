// Stand-in for this class of the Baidu map and search SDK (a renderer), which can't be had here; see the class comment and README "Stand-ins".
package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK's MKGeneralListener (an outside SDK that can't be had here): the
 * engine's network and key errors.
 */
public interface MKGeneralListener {

	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
