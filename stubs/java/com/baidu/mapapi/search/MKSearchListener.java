// Stand-in for this class of the Baidu map and search SDK (a renderer), which can't be had here; see the class comment and README "Stand-ins".
package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK's MKSearchListener (an outside search service that can't be had
 * here): the answers of MKSearch, error 0 for a result.
 */
public interface MKSearchListener {

	void onGetWalkingRouteResult(MKWalkingRouteResult result, int error);

	void onGetTransitRouteResult(MKTransitRouteResult result, int error);

	void onGetSuggestionResult(MKSuggestionResult result, int error);

	void onGetShareUrlResult(MKShareUrlResult result, int type, int error);

	void onGetPoiResult(MKPoiResult result, int type, int error);

	void onGetPoiDetailSearchResult(int type, int error);

	void onGetDrivingRouteResult(MKDrivingRouteResult result, int error);

	void onGetBusDetailResult(MKBusLineResult result, int error);

	void onGetAddrResult(MKAddrInfo result, int error);
}
