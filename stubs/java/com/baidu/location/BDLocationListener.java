// Stand-in for this class of the Baidu location SDK (a device), which can't be had here; see the class comment and README "Stand-ins".
package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocationListener (an outside SDK that can't be had here):
 * what LocationClient reports to.
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
