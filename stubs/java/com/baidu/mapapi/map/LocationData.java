// Stand-in for this class of the Baidu map and search SDK (a renderer), which can't be had here; see the class comment and README "Stand-ins".
package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's LocationData (an outside SDK that can't be had here): the position
 * a MyLocationOverlay marks, in degrees.
 */
public class LocationData {

	public double latitude;
	public double longitude;
}
