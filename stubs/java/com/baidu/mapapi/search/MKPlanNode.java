// Stand-in for this class of the Baidu map and search SDK (a renderer), which can't be had here; see the class comment and README "Stand-ins".
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK's MKPlanNode (an outside search service that can't be had here): one
 * end of a route search.
 */
public class MKPlanNode {

	public GeoPoint pt;
}
