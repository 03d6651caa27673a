package com.ixvera.launchersub.app.family.find;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.TestSupport;
import com.ixvera.launchersub.app.family.chat.Family;
import com.ixvera.launchersub.app.family.chat.FriendListActivity;
import com.ixvera.launchersub.app.family.model.FriendModel;
import com.ixvera.launchersub.framework.net.HttpCohesion;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import stubserver.StubServer;

/** What the assist tests add to Family: the logged-in start, the friend picker's answer and the server's locations. */
final class Relatives {
	static final String MUM = "13800000002";
	static final String DAD = "13800000003";

	private Relatives() {
	}

	/** A fresh app, Family.ME logged in with the given phones as relatives; returns the server. */
	static StubServer login(String... phones) {
		StubServer server = TestSupport.server();
		// replies to what earlier tests left in flight must not land in this test's tables
		RequestQueue queue = ReflectionHelpers.getField(HttpCohesion.getInstance(), "requestQueue");
		queue.cancelAll((RequestQueue.RequestFilter) r -> true);
		int first = queue.getSequenceNumber();
		Family.loginWithFriends(phones);
		// nor may the first login's own friends fetch land after a test writes them
		Set<Request<?>> current = ReflectionHelpers.getField(queue, "mCurrentRequests");
		assertTrue(TestSupport.waitFor(() -> {
			synchronized (current) {
				for (Request<?> r : current) {
					if (r.getSequence() > first) {
						return false;
					}
				}
			}
			return true;
		}));
		return server;
	}

	/** Picks the picker's rows at the given positions (mode 2 then "完成") and hands its result back to the caller. */
	static List<FriendModel> pick(Activity caller, int... rows) {
		List<FriendModel> picked = new ArrayList<FriendModel>();
		ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
		FriendListActivity picker = TestSupport.start(FriendListActivity.class, asked.intent);
		ListView lv = (ListView) picker.findViewById(R.id.chat_friends_lv);
		for (int i : rows) {
			lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
			picked.add((FriendModel) lv.getAdapter().getItem(i));
		}
		if (asked.intent.getIntExtra("friend_list_mode", 0) == 2) {
			picker.findViewById(R.id.title_right_btn).performClick();
		}
		shadowOf(caller).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		return picked;
	}

	/** The server's location requests (15) and shares (16), oldest first; the stand-in keeps them private. */
	@SuppressWarnings("unchecked")
	static List<JsonObject> locations(StubServer server) {
		try {
			Field f = StubServer.class.getDeclaredField("locations");
			f.setAccessible(true);
			synchronized (server) {
				return new ArrayList<JsonObject>((List<JsonObject>) f.get(server));
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
