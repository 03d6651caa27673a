package com.ixvera.launchersub.app.family.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static android.location.LocationManager.GPS_PROVIDER;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.TestSupport;
import com.ixvera.launchersub.app.family.chat.Family;
import com.ixvera.launchersub.app.family.model.LocationModel;
import com.ixvera.launchersub.framework.manager.CollectManager;
import com.ixvera.launchersub.framework.manager.LocationManager;
import com.ixvera.launchersub.framework.manager.WeatherManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RelativesPositionActivityTest {
	private StubServer server;
	private int mum;

	@Before
	public void setUp() {
		ReflectionHelpers.setStaticField(WeatherManager.class, "instance", null);
		server = Relatives.login(Relatives.MUM, Relatives.DAD);
		mum = server.user(Relatives.MUM).user_id;
	}

	static void store(int sender, String addr) {
		LocationModel m = new LocationModel();
		m.setSenderId(sender);
		m.setTextAddr(addr);
		m.setLatitude("23.129");
		m.setLongitude("113.264");
		new LocationManager().addLocation(m);
	}

	static ListView listOf(RelativesPositionActivity activity) {
		final ListView list = (ListView) activity.findViewById(R.id.relatives_position_lv);
		assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null));
		return list;
	}

	private static String row(ListView list, int i) {
		return TestSupport.texts(list.getAdapter().getView(i, null, list));
	}

	@Test
	public void listShowsTheNewestFifteenWithTheRelativesName() {
		for (int i = 1; i <= 16; i++) {
			store(mum, "Road " + i);
		}
		ListView list = listOf(TestSupport.start(RelativesPositionActivity.class));

		assertEquals(15, list.getAdapter().getCount());
		String first = row(list, 0);
		assertTrue(first, first.contains(Relatives.MUM) && first.contains("Road 16") && first.contains("接收"));
		assertTrue(row(list, 14).contains("Road 2"));
	}

	@Test
	public void getAsksThePickedRelativeForTheirPosition() {
		RelativesPositionActivity activity = TestSupport.start(RelativesPositionActivity.class);
		activity.findViewById(R.id.relatives_position_get_btn).performClick();
		int picked = Relatives.pick(activity, 1).get(0).getShipMemId();

		assertTrue(TestSupport.waitFor(() -> !Relatives.locations(server).isEmpty()));
		JsonObject asked = Relatives.locations(server).get(0);
		assertEquals(server.user(Family.ME).user_id, asked.get("from").getAsInt());
		assertEquals(picked, asked.get("to").getAsInt());
	}

	@Test
	public void sendSharesTheDevicesAddressWithThePickedRelativesAndKeepsARow() {
		Location fix = new Location(GPS_PROVIDER);
		fix.setLatitude(23.129);
		fix.setLongitude(113.264);
		fix.setExtras(new Bundle());
		fix.getExtras().putString("address", "Tianhe Road 1");
		shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(GPS_PROVIDER, fix);

		RelativesPositionActivity activity = TestSupport.start(RelativesPositionActivity.class);
		activity.findViewById(R.id.relatives_position_send_btn).performClick();
		Relatives.pick(activity, 0, 1);

		assertTrue(TestSupport.waitFor(() -> Relatives.locations(server).size() == 2));
		for (JsonObject sent : Relatives.locations(server)) {
			assertEquals("Tianhe Road 1", sent.get("address_info").getAsString());
			assertEquals("23.129", sent.get("latitude").getAsString());
		}
		List<LocationModel> rows = new LocationManager().queryAllLocation();
		assertEquals(1, rows.size());
		assertEquals("Tianhe Road 1", rows.get(0).getTextAddr());
		assertEquals(server.user(Family.ME).user_id, rows.get(0).getSenderId());
	}

	@Test
	public void sendWithoutADeviceFixSendsNothingAndKeepsNoRow() {
		RelativesPositionActivity activity = TestSupport.start(RelativesPositionActivity.class);
		activity.findViewById(R.id.relatives_position_send_btn).performClick();
		Relatives.pick(activity, 0);
		TestSupport.idle();

		assertNotNull(TestSupport.toast());
		assertTrue(Relatives.locations(server).isEmpty());
		assertTrue(new LocationManager().queryAllLocation().isEmpty());
	}

	@Test
	public void longPressDeletesOrCollectsThePosition() {
		store(mum, "Road 1");
		store(mum, "Road 2");
		ListView list = listOf(TestSupport.start(RelativesPositionActivity.class));
		int road2 = new LocationManager().queryAllLocation().get(0).getId();

		menu(list, 0, 1);
		assertTrue(new CollectManager().queryCollectIsExits(String.valueOf(road2), 7));

		menu(list, 0, 0);
		assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 1));
		assertTrue(row(list, 0).contains("Road 1"));
	}

	/** Long-presses a row and clicks the menu's item (0 delete, 1 collect; their titles are hidden). */
	private static void menu(ListView list, int row, int item) {
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildAt(item * 2).performClick();
		TestSupport.idle();
	}
}
