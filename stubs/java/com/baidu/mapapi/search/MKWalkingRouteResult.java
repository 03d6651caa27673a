// Stand-in for this class of the Baidu map and search SDK (a renderer), which can't be had here; see the class comment and README "Stand-ins".
package com.baidu.mapapi.search;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's MKWalkingRouteResult (an outside search service that can't be
 * had here): a walking route answer, its plans and its start node.
 */
public class MKWalkingRouteResult {

	private final MKPlanNode mStart;
	private final List<MKRoutePlan> mPlans = new ArrayList<MKRoutePlan>();

	MKWalkingRouteResult(MKPlanNode start, MKRoutePlan plan) {
		mStart = start;
		mPlans.add(plan);
	}

	public MKRoutePlan getPlan(int index) {
		return mPlans.get(index);
	}

	public MKPlanNode getStart() {
		return mStart;
	}
}
