// Stand-in for this class of the Baidu map and search SDK (a renderer), which can't be had here; see the class comment and README "Stand-ins".
package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK's MKDrivingRouteResult (an outside search service that can't be had here):
 * a driving route answer, which this stand-in never gives; the code uses the type only.
 */
public class MKDrivingRouteResult {
}
