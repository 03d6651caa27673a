// Stand-in for this class of the Baidu map and search SDK (a renderer), which can't be had here; see the class comment and README "Stand-ins".
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK's MKRoute (an outside search service that can't be had here): a
 * route from its start to its end point.
 */
public class MKRoute {

	private final GeoPoint mStart;
	private final GeoPoint mEnd;

	MKRoute(GeoPoint start, GeoPoint end) {
		mStart = start;
		mEnd = end;
	}

	public GeoPoint getStart() {
		return mStart;
	}

	public GeoPoint getEnd() {
		return mEnd;
	}
}
