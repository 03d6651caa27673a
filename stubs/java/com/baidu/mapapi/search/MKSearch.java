// Stand-in for this class of the Baidu map and search SDK (a renderer), which can't be had here; see the class comment and README "Stand-ins".
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;

/**
 * Stand-in for the Baidu map SDK's MKSearch (an outside route search service that can't be had
 * here). walkingSearch answers on the main looper with a straight route from the start point to the
 * end point (error 0), or error 4 (start or end unclear) when a point is missing.
 */
public class MKSearch {

	private static final int ERROR_NODE = 4;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MKSearchListener mListener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		mListener = listener;
		return true;
	}

	public int walkingSearch(String startCity, final MKPlanNode start, String endCity, final MKPlanNode end) {
		if (mListener == null) {
			return -1;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// destory() before the answer arrives cancels it
				if (mListener == null) {
					return;
				}
				if (start == null || start.pt == null || end == null || end.pt == null) {
					mListener.onGetWalkingRouteResult(null, ERROR_NODE);
				} else {
					mListener.onGetWalkingRouteResult(new MKWalkingRouteResult(start, new MKRoutePlan(new MKRoute(start.pt, end.pt))), 0);
				}
			}
		});
		return 0;
	}

	public void destory() {
		mListener = null;
	}
}
