/*
 * Tests the map screen for a shared position, which is opened by tapping a row on the relatives'
 * position list. The row comes from RelativesPositionActivityTest.store, so the map should centre
 * on 23.129, 113.264. One test checks the address text, the initial zoom and the zoom controls.
 * The other gives the phone a last known network location and expects a single walking-route
 * overlay instead.
 */
package com.ixvera.launchersub.app.family.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.RouteOverlay;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.TestSupport;
import com.ixvera.launchersub.framework.manager.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

	@Test
	public void tappedPositionIsMarkedReadAndItsMapIsCentredThereAndZooms() {
		// Stores one position sent by Mum at 23.129, 113.264.
		RelativesPositionActivityTest.store(Relatives.login(Relatives.MUM).user(Relatives.MUM).user_id, "Tianhe Road 1");
		ListView list = RelativesPositionActivityTest.listOf(TestSupport.start(RelativesPositionActivity.class));
		// Tapping row 0 marks the position read (state 1) and starts the map screen.
		list.performItemClick(null, 0, 0);
		assertEquals(1, new LocationManager().queryAllLocation().get(0).getState());

		LocationActivity activity = TestSupport.start(LocationActivity.class, TestSupport.nextStarted());
		assertTrue(TestSupport.texts(activity.getWindow().getDecorView()).contains(Relatives.MUM + "的位置\n地址：Tianhe Road 1"));
		// The map view is added after the screen starts, so the test waits for it.
		assertTrue(TestSupport.waitFor(() -> activity.findViewById(R.id.bmapView) != null));
		MapView map = (MapView) activity.findViewById(R.id.bmapView);
		// 23.129 in micro-degrees is 23129000; a tolerance of 10 absorbs rounding from the
		// string-to-double conversion.
		assertEquals(23129000, map.getController().getCenter().getLatitudeE6(), 10);
		assertEquals(113264000, map.getController().getCenter().getLongitudeE6(), 10);
		assertEquals(14, map.getController().getZoomLevel());
		// With no phone location, only one overlay is added.
		assertEquals(1, map.getOverlays().size());

		// Each click on child 0 raises the zoom by one (14 to 15), and each click on child 2
		// lowers it by one (15 to 13 after two clicks).
		map.getChildAt(0).performClick();
		assertEquals(15, map.getController().getZoomLevel());
		map.getChildAt(2).performClick();
		map.getChildAt(2).performClick();
		assertEquals(13, map.getController().getZoomLevel());
	}

	@Test
	public void withThePhonesPositionAWalkingRouteToTheSharedPositionIsShown() {
		RelativesPositionActivityTest.store(Relatives.login(Relatives.MUM).user(Relatives.MUM).user_id, "Tianhe Road 1");
		// The phone's last known network location is 23.12, 113.25, close to the shared position.
		Location here = new Location(NETWORK_PROVIDER);
		here.setLatitude(23.12);
		here.setLongitude(113.25);
		shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(NETWORK_PROVIDER, here);
		ListView list = RelativesPositionActivityTest.listOf(TestSupport.start(RelativesPositionActivity.class));
		list.performItemClick(null, 0, 0);

		LocationActivity activity = TestSupport.start(LocationActivity.class, TestSupport.nextStarted());
		// Polls until the map exists and holds exactly one overlay, and that overlay is a
		// RouteOverlay.
		assertTrue(TestSupport.waitFor(() -> activity.findViewById(R.id.bmapView) != null
				&& ((MapView) activity.findViewById(R.id.bmapView)).getOverlays().size() == 1
				&& ((MapView) activity.findViewById(R.id.bmapView)).getOverlays().get(0) instanceof RouteOverlay));
		// The map centres on the phone's position (23.12 gives 23120000), not on the shared one.
		assertEquals(23120000, ((MapView) activity.findViewById(R.id.bmapView)).getController().getCenter().getLatitudeE6(), 10);
	}
}
