/*
 * Tests the relatives' position screen. Each test starts logged in with Mum and Dad as relatives.
 * The row views and stored positions are checked for listing, notifications, asking for and
 * sharing a position, and the long-press menu. The stub server's recorded locations, read through
 * Relatives.locations, show what was sent. store and listOf are static so that
 * LocationActivityTest can reuse them.
 */
package com.ixvera.launchersub.app.family.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.location.LocationManager.GPS_PROVIDER;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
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
import com.ixvera.launchersub.framework.manager.FriendsManager;
import com.ixvera.launchersub.framework.manager.LocationManager;
import com.ixvera.launchersub.framework.manager.WeatherManager;
import com.ixvera.launchersub.framework.protocol.req.ReqGetLocation;
import com.ixvera.launchersub.framework.protocol.req.ReqSendLocation;
import com.ixvera.launchersub.framework.protocol.res.ResBase;
import com.ixvera.launchersub.util.NotifyManager;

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
	/**
	 * The stub server from the login, used to look up user ids and recorded locations.
	 */
	private StubServer server;
	/**
	 * Mum's user id, which is the sender of every row that store writes.
	 */
	private int mum;

	@Before
	public void setUp() {
		// WeatherManager keeps a static instance, which is cleared so an earlier test's instance
		// is not reused here.
		ReflectionHelpers.setStaticField(WeatherManager.class, "instance", null);
		server = Relatives.login(Relatives.MUM, Relatives.DAD);
		mum = server.user(Relatives.MUM).user_id;
	}

	/**
	 * Adds a stored position from the given sender, always at 23.129, 113.264, which
	 * LocationActivityTest expects the map to centre on.
	 */
	static void store(int sender, String addr) {
		LocationModel m = new LocationModel();
		m.setSenderId(sender);
		m.setTextAddr(addr);
		m.setLatitude("23.129");
		m.setLongitude("113.264");
		new LocationManager().addLocation(m);
	}

	/** The phone's location: Tianhe Road 1 at 23.129, 113.264. */
	private static void fixAtTianheRoad() {
		Location fix = new Location(GPS_PROVIDER);
		fix.setLatitude(23.129);
		fix.setLongitude(113.264);
		// A Location starts with no extras bundle, so one is set before the address string is put
		// into it.
		fix.setExtras(new Bundle());
		fix.getExtras().putString("address", "Tianhe Road 1");
		// Later code reads this as the last known GPS location, and the send test expects its
		// address to be shared.
		shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(GPS_PROVIDER, fix);
	}

	/**
	 * The adapter is set after the screen starts, so the test waits for it before using the list.
	 */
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
		// Stores 16 positions, Road 1 to Road 16; the list keeps the newest 15, so Road 16 comes
		// first, Road 2 is at row 14 and Road 1 is dropped.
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
	public void positionsRelativesSendAreListedWithTheirNamesAndOpenOnTheMap() {
		String[] phones = Family.onThisPhone(Family.ME, Relatives.MUM, Relatives.DAD);
		String me = String.valueOf(server.user(Family.ME).user_id);
		// Two positions are sent to me as requests from phones[0] and then phones[1].
		Family.as(phones[0], new ReqSendLocation(RuntimeEnvironment.getApplication()).obtainEntity(me, "Tianhe Road 1", "", "1", "113.264", "23.129"), ResBase.class);
		Family.as(phones[1], new ReqSendLocation(RuntimeEnvironment.getApplication()).obtainEntity(me, "Zhujiang Road 8", "", "1", "113.32", "23.11"), ResBase.class);
		// the notification they leave opens the screen, which clears it
		assertTrue(TestSupport.waitFor(() -> new LocationManager().queryAllLocation().size() == 2));
		NotificationManager notes = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's content intent is a PendingIntent, and its saved intent names the
		// screen to open.
		Intent tapped = shadowOf(shadowOf(notes).getNotification(NotifyManager.NOTIFY_ID).contentIntent).getSavedIntent();
		assertEquals(RelativesPositionActivity.class.getName(), tapped.getComponent().getClassName());
		RelativesPositionActivity activity = TestSupport.start(RelativesPositionActivity.class, tapped);
		// Starting the screen cancels the notification.
		assertNull(shadowOf(notes).getNotification(NotifyManager.NOTIFY_ID));
		ListView list = listOf(activity);

		assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 2));
		// Newest first, so Dad's later position is row 0 and Mum's is row 1, each shown with the
		// sender's phone.
		assertTrue(row(list, 0).contains(Relatives.DAD + "\n") && row(list, 0).contains("Zhujiang Road 8"));
		assertTrue(row(list, 1).contains(Relatives.MUM + "\n") && row(list, 1).contains("Tianhe Road 1"));
		// Clicking Mum's row starts the map with the position model in the location_model_key
		// extra.
		list.performItemClick(null, 1, 1);
		LocationModel opened = (LocationModel) TestSupport.nextStarted().getSerializableExtra("location_model_key");
		assertEquals(server.user(Relatives.MUM).user_id, opened.getSenderId());
		assertEquals("23.129", opened.getLatitude());
	}

	@Test
	public void relativeAskedForTheirPositionAnswersOnlyOnceTheAskerHoldsTheLocationPermission() {
		// this phone is Mum's; I ask from a phone of my own
		String me = Family.onThisPhone(Relatives.MUM, Family.ME)[0];
		fixAtTianheRoad();
		// The broadcast count is taken before asking, so that the arrival of the request on this
		// phone can be seen.
		List<Intent> pushes = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		int before = pushes.size();
		Family.as(me, new ReqGetLocation(RuntimeEnvironment.getApplication()).obtainEntity(String.valueOf(mum)), ResBase.class);
		// The request reaches the phone, but it is not answered yet because the location
		// permission is not granted.
		assertTrue(TestSupport.waitFor(() -> pushes.size() > before));

		Intent edit = new Intent(RuntimeEnvironment.getApplication(), AuthorizationActivity.class);
		// Opens the authorization screen for my friend record on Mum's phone, switches location on
		// and saves.
		edit.putExtra(AuthorizationActivity.AUTHOR_MODEL, new FriendsManager().queryFriendByMemCode(server.user(Family.ME).user_id));
		AuthorizationActivity author = TestSupport.start(AuthorizationActivity.class, edit);
		author.findViewById(R.id.location_layout).performClick();
		author.findViewById(R.id.title_right_btn).performClick();
		assertTrue(TestSupport.waitFor(author::isFinishing));
		Family.as(me, new ReqGetLocation(RuntimeEnvironment.getApplication()).obtainEntity(String.valueOf(mum)), ResBase.class);
		// Only shares carry address_info; exactly one means the first request got no answer and
		// the second one did.
		assertTrue(TestSupport.waitFor(() -> Relatives.locations(server).stream().filter(l -> l.has("address_info")).count() == 1));
		// Lets any remaining tasks finish before reading the final list.
		TestSupport.idle();
		List<JsonObject> sent = Relatives.locations(server);
		// The newest entry is Mum's share, carrying the fixed GPS address.
		assertEquals("Tianhe Road 1", sent.get(sent.size() - 1).get("address_info").getAsString());
		assertEquals(mum, sent.get(sent.size() - 1).get("from").getAsInt());

		// the position reaches my phone when I log in on it
		TestSupport.logIn(Family.ME, "abc123");
		ListView list = listOf(TestSupport.start(RelativesPositionActivity.class));
		assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 1));
		assertTrue(row(list, 0).contains(Relatives.MUM + "\n") && row(list, 0).contains("Tianhe Road 1"));
	}

	@Test
	public void getAsksThePickedRelativeForTheirPosition() {
		RelativesPositionActivity activity = TestSupport.start(RelativesPositionActivity.class);
		activity.findViewById(R.id.relatives_position_get_btn).performClick();
		// Picks picker row 1 and keeps its member id, which should be the request's recipient.
		int picked = Relatives.pick(activity, 1).get(0).getShipMemId();

		assertTrue(TestSupport.waitFor(() -> !Relatives.locations(server).isEmpty()));
		JsonObject asked = Relatives.locations(server).get(0);
		// The request goes from me to the picked relative.
		assertEquals(server.user(Family.ME).user_id, asked.get("from").getAsInt());
		assertEquals(picked, asked.get("to").getAsInt());
	}

	@Test
	public void sendSharesTheDevicesAddressWithThePickedRelativesAndKeepsARow() {
		fixAtTianheRoad();

		RelativesPositionActivity activity = TestSupport.start(RelativesPositionActivity.class);
		activity.findViewById(R.id.relatives_position_send_btn).performClick();
		// Picking two relatives sends two shares, but only one row is stored locally, with me as
		// the sender.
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
		// Lets the send path finish, so the empty checks below are not passed too early.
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
		// Row 0 is Road 2, the newest; its id is the key of the collected entry.
		int road2 = new LocationManager().queryAllLocation().get(0).getId();

		menu(list, 0, 1);
		assertTrue(new CollectManager().queryCollectIsExits(String.valueOf(road2), 7));

		// Deleting row 0 leaves only Road 1.
		menu(list, 0, 0);
		assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 1));
		assertTrue(row(list, 0).contains("Road 1"));
	}

	/** Long-presses a row and clicks the menu's item (0 delete, 1 collect; their titles are hidden). */
	private static void menu(ListView list, int row, int item) {
		// Calls the long-click listener directly with a null view, since only the position is used
		// here.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		// The menu items sit two children apart inside the first child of the content's first
		// child, so the child clicked is item × 2; for example, collect (1) is child 2.
		ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildAt(item * 2).performClick();
		// Lets the delete or collect finish before the checks.
		TestSupport.idle();
	}
}
