/*
 * Drives the detail screen of one relative through its actions in a fixed order: opening a chat,
 * asking for and sending a location, editing roles, and blacklisting. The helper open builds the
 * launch intent with the friend and a mode. Each step then checks one of three things: the next
 * started intent, a toast, or the stored friend and conversation rows. Blacklisting comes last
 * because it finishes the screen and deletes the conversation that the earlier steps leave in
 * place.
 */
package com.ixvera.launchersub.app.family.chat;

import static android.location.LocationManager.GPS_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.TestSupport;
import com.ixvera.launchersub.app.family.find.AuthorizationActivity;
import com.ixvera.launchersub.app.family.model.ConverModel;
import com.ixvera.launchersub.app.family.model.FriendModel;
import com.ixvera.launchersub.framework.manager.ConverManager;
import com.ixvera.launchersub.framework.manager.FriendsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FriendDetailActivityTest {
	/**
	 * Phone number of the only relative; the stub server is asked for its user id after login.
	 */
	private static final String B = "13800000002";

	/**
	 * This test uses mode 0 for an existing relative; FriendListActivityTest expects mode 1 on the
	 * intent for a number found by search.
	 */
	private static FriendDetailActivity open(FriendModel friend, int mode) {
		Intent intent = new Intent(KnowApp.getContext(), FriendDetailActivity.class);
		intent.putExtra(FriendDetailActivity.FRIEND_DETAIL, friend);
		intent.putExtra(FriendDetailActivity.FRIEND_DETAIL_MODE, mode);
		return TestSupport.start(FriendDetailActivity.class, intent);
	}

	@Test
	public void relativeCanBeChattedLocatedAuthorisedAndBlacklisted() {
		StubServer server = TestSupport.server();
		Family.loginWithFriends(B);
		int b = server.user(B).user_id;
		// A type 1 conversation keyed by the relative's id is stored up front, so the final
		// blacklist step has a row to delete and the closing null check is meaningful.
		ConverModel conver = new ConverModel();
		conver.setType(1);
		conver.setgId(b);
		new ConverManager().insertFriendModel(conver);
		FriendDetailActivity detail = open(new FriendsManager().queryFriendByMemCode(b), 0);

		// The chat must start ChatActivity with the relative's id under INTENT_MODEL_ID; 0 is only
		// the default if the extra is missing.
		detail.findViewById(R.id.friend_detail_chat_ly).performClick();
		Intent chat = TestSupport.nextStarted();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(b, chat.getIntExtra(ChatBaseActivity.INTENT_MODEL_ID, 0));

		// The location request goes out asynchronously, so the test polls for its toast.
		detail.findViewById(R.id.friend_detail_get_location_ly).performClick();
		assertTrue(TestSupport.waitFor(() -> "获取位置请求已经发送，请等待好友定位后推送".equals(TestSupport.toast())));

		// Sets a last known GPS fix on the screen's LocationManager shadow before the
		// send-location click, which must then end in the success toast.
		Location fix = new Location(GPS_PROVIDER);
		fix.setLatitude(23.13);
		fix.setLongitude(113.26);
		shadowOf((LocationManager) detail.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(GPS_PROVIDER, fix);
		detail.findViewById(R.id.friend_detail_send_location_ly).performClick();
		assertTrue(TestSupport.waitFor(() -> "地理位置发送成功".equals(TestSupport.toast())));

		// The roles screen is started by hand from the captured intent; ticking location and SOS,
		// then saving, must leave role list A,D on the stored friend.
		detail.findViewById(R.id.friend_detail_authority_ly).performClick();
		Intent auth = TestSupport.nextStarted();
		AuthorizationActivity roles = TestSupport.start(AuthorizationActivity.class, auth);
		roles.findViewById(R.id.location_layout).performClick();
		roles.findViewById(R.id.sos_layout).performClick();
		roles.findViewById(R.id.title_right_btn).performClick();
		assertTrue(TestSupport.waitFor(() -> "A,D".equals(new FriendsManager().queryFriendByMemCode(b).getRoleList())));

		// Blacklisting finishes the detail screen, stores type 2 on the friend and deletes its
		// conversation.
		detail.findViewById(R.id.friend_detail_black_list_ly).performClick();
		assertTrue(TestSupport.waitFor(detail::isFinishing));
		assertEquals(2, new FriendsManager().queryFriendByMemCode(b).getType());
		assertNull(new ConverManager().queryConverModelByGid(b));
	}
}
