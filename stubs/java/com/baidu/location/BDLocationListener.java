package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocationListener (an outside SDK that can't be had here):
 * what LocationClient reports to.
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
