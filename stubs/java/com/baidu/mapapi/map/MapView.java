// Stand-in for this class of the Baidu map and search SDK (a renderer), which can't be had here; see the class comment and README "Stand-ins".
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's MapView (an outside map renderer that can't be had here): a plain
 * container that draws no map. Child views sit at their LayoutParams x/y; the overlays and the
 * controller's centre and zoom are kept so the code around them runs.
 */
public class MapView extends AbsoluteLayout {

	private final MapController mController = new MapController();
	private final List<Object> mOverlays = new ArrayList<Object>();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return mController;
	}

	public List<Object> getOverlays() {
		return mOverlays;
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public void refresh() {
		invalidate();
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		mOverlays.clear();
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	/** Places a child at x/y pixels on the view (mode 1, as the code sets it). */
	public static class LayoutParams extends AbsoluteLayout.LayoutParams {

		public int mode;

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}
}
