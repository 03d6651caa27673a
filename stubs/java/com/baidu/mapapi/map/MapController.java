// Stand-in for this class of the Baidu map and search SDK (a renderer), which can't be had here; see the class comment and README "Stand-ins".
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK's MapController (an outside map renderer that can't be had here):
 * keeps the centre and the zoom level (3 to 19) that the code asks for.
 */
public class MapController {

	private static final int MIN_ZOOM = 3;
	private static final int MAX_ZOOM = 19;

	private GeoPoint mCenter;
	private int mZoom = 12;

	MapController() {
	}

	public void setZoom(int zoom) {
		mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}

	public void zoomIn() {
		setZoom(mZoom + 1);
	}

	public void zoomOut() {
		setZoom(mZoom - 1);
	}

	/** Each level halves the span shown; level z shows about 360 degrees / 2^z across. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int span = Math.max(1, Math.max(Math.abs(latSpanE6), Math.abs(lonSpanE6)));
		setZoom((int) Math.floor(Math.log(360E6 / span) / Math.log(2)));
	}

	public void animateTo(GeoPoint point) {
		mCenter = point;
	}

	public void enableClick(boolean enable) {
	}

	public GeoPoint getCenter() {
		return mCenter;
	}

	public int getZoomLevel() {
		return mZoom;
	}
}
