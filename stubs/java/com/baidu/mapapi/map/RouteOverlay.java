// Stand-in for this class of the Baidu map and search SDK (a renderer), which can't be had here; see the class comment and README "Stand-ins".
package com.baidu.mapapi.map;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.search.MKRoute;

/**
 * Stand-in for the Baidu map SDK's RouteOverlay (an outside map renderer that can't be had here):
 * keeps the route and gives its span; nothing draws it.
 */
public class RouteOverlay {

	private MKRoute mRoute;
	private Drawable mEnMarker;

	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
		mRoute = route;
	}

	public void setEnMarker(Drawable marker) {
		mEnMarker = marker;
	}

	public int getLatSpanE6() {
		return mRoute == null ? 0 : Math.abs(mRoute.getEnd().getLatitudeE6() - mRoute.getStart().getLatitudeE6());
	}

	public int getLonSpanE6() {
		return mRoute == null ? 0 : Math.abs(mRoute.getEnd().getLongitudeE6() - mRoute.getStart().getLongitudeE6());
	}
}
