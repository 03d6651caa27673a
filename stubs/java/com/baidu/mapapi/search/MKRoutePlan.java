// Stand-in for this class of the Baidu map and search SDK (a renderer), which can't be had here; see the class comment and README "Stand-ins".
package com.baidu.mapapi.search;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's MKRoutePlan (an outside search service that can't be had here):
 * one plan of a route answer, made of routes.
 */
public class MKRoutePlan {

	private final List<MKRoute> mRoutes = new ArrayList<MKRoute>();

	MKRoutePlan(MKRoute route) {
		mRoutes.add(route);
	}

	public MKRoute getRoute(int index) {
		return mRoutes.get(index);
	}
}
