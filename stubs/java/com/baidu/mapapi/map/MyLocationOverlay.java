// Stand-in for this class of the Baidu map and search SDK (a renderer), which can't be had here; see the class comment and README "Stand-ins".
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the Baidu map SDK's MyLocationOverlay (an outside map renderer that can't be had
 * here): keeps its marker and position; nothing draws it.
 */
public class MyLocationOverlay {

	private Drawable mMarker;
	private LocationData mData;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setMarker(Drawable marker) {
		mMarker = marker;
	}

	public void setData(LocationData data) {
		mData = data;
	}

	public void enableCompass() {
	}
}
