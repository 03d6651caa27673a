// Stand-in for this class of the Baidu map and search SDK (a renderer), which can't be had here; see the class comment and README "Stand-ins".
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's ItemizedOverlay (an outside map renderer that can't be had here):
 * a list of items; nothing draws them or taps them.
 */
public class ItemizedOverlay<Item extends OverlayItem> {

	private final List<OverlayItem> mItems = new ArrayList<OverlayItem>();

	public ItemizedOverlay(Drawable marker, MapView mapView) {
	}

	public void addItem(OverlayItem item) {
		mItems.add(item);
	}

	protected boolean onTap(int index) {
		return false;
	}

	public int size() {
		return mItems.size();
	}
}
