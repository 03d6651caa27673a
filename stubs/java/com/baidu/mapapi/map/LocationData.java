package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's LocationData (an outside SDK that can't be had here): the position
 * a MyLocationOverlay marks, in degrees.
 */
public class LocationData {

	public double latitude;
	public double longitude;
}
