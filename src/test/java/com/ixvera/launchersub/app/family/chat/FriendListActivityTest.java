/*
 * Exercises the relatives list and the flows that grow it, each test starting a fresh stub server
 * and a user on this phone. Adding runs from the list's title button to the invite screen's
 * search, then to the detail screen in mode 1 and its add row. The tests follow each started
 * intent by hand and start the next activity with TestSupport.start. One test has a second user
 * send a request first, so accepting also marks the stored invite, and both users' friend lists
 * must then hold each other. The contact tests cover an SMS invite and the empty-contacts case.
 */
package com.ixvera.launchersub.app.family.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.TestSupport;
import com.ixvera.launchersub.app.family.model.FriendModel;
import com.ixvera.launchersub.framework.manager.FriendsManager;
import com.ixvera.launchersub.framework.manager.InviteManager;
import com.ixvera.launchersub.framework.protocol.req.ReqAddFriend;
import com.ixvera.launchersub.framework.protocol.req.ReqTokenBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The relatives list, adding a registered phone number, and inviting contacts by SMS. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class FriendListActivityTest {
	private static final String B = "13800000002";
	private static final String C = "13800000003";

	@Test
	public void listsTheRelativesAndATapOpensTheDetail() {
		StubServer server = TestSupport.server();
		Family.loginWithFriends(B, C);
		FriendListActivity list = TestSupport.start(FriendListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.chat_friends_lv);
		// Each relative gives two text lines, here its phone twice, so B and C produce four lines.
		assertEquals(B + "\n" + B + "\n" + C + "\n" + C + "\n", TestSupport.texts(lv));

		// Position 1 is the second relative, C, so the detail intent must carry C's server user
		// id.
		lv.performItemClick(null, 1, 1);
		Intent detail = TestSupport.nextStarted();
		assertEquals(FriendDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(server.user(C).user_id, ((FriendModel) detail.getSerializableExtra("friend_detail")).getShipMemId());
	}

	@Test
	public void addFindsARegisteredNumberWhoseDetailAddsIt() {
		StubServer server = TestSupport.server();
		Family.loginWithFriends();
		Family.signUp(B);
		FriendListActivity list = TestSupport.start(FriendListActivity.class);
		list.findViewById(R.id.title_right_btn).performClick();
		Intent add = TestSupport.nextStarted();
		FriendInviteAvtivity invite = TestSupport.start(FriendInviteAvtivity.class, add);
		EditText phone = (EditText) invite.findViewById(R.id.friend_invite_input_et);

		// A number nobody signed up with, so the search must end in the not-registered toast.
		phone.setText("13900000009");
		invite.findViewById(R.id.friend_invite_search_btn).performClick();
		assertTrue(TestSupport.waitFor(() -> "并无此注册号码".equals(TestSupport.toast())));

		phone.setText(B);
		invite.findViewById(R.id.friend_invite_search_btn).performClick();
		// Search answers asynchronously; the test waits until the invite screen has started the
		// detail screen before taking its intent.
		assertTrue(TestSupport.waitFor(() -> shadowOf(invite).peekNextStartedActivity() != null));
		Intent found = TestSupport.nextStarted();
		// Mode 1 is the variant for a found number not yet added, whose add row is clicked next.
		assertEquals(1, found.getIntExtra(FriendDetailActivity.FRIEND_DETAIL_MODE, 0));
		FriendDetailActivity detail = TestSupport.start(FriendDetailActivity.class, found);
		detail.findViewById(R.id.friend_detail_yet_rl).performClick();
		assertTrue(TestSupport.waitFor(() -> "成功添加亲友".equals(TestSupport.toast())));
		assertNotNull(new FriendsManager().queryFriendByMemCode(server.user(B).user_id));
	}

	@Test
	public void invitationPushedFromAMemberIsAcceptedFromItsDetailAndBothBecomeRelatives() {
		StubServer server = TestSupport.server();
		Family.onThisPhone(Family.ME);
		Family.signUp(B);
		String b = Family.elsewhere(B);
		int me = server.user(Family.ME).user_id;
		int bId = server.user(B).user_id;
		// B, acting from elsewhere, posts an add-friend request naming ME; the test waits until
		// this phone stores it as an invite message of type 2 from B.
		Family.as(b, new ReqAddFriend(KnowApp.getContext()).obtainEntity(String.valueOf(me), Family.ME, "妈", ""), FriendModel.class);
		assertTrue(TestSupport.waitFor(() -> new InviteManager().queryInviteMsgModelByMemCode(bId, 2) != null));

		FriendListActivity list = TestSupport.start(FriendListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.chat_friends_lv);
		// With no relatives yet the list starts hidden, and it must turn visible after the accept.
		assertEquals(View.GONE, lv.getVisibility());
		list.findViewById(R.id.title_right_btn).performClick();
		FriendInviteAvtivity invite = TestSupport.start(FriendInviteAvtivity.class, TestSupport.nextStarted());
		((EditText) invite.findViewById(R.id.friend_invite_input_et)).setText(B);
		invite.findViewById(R.id.friend_invite_search_btn).performClick();
		assertTrue(TestSupport.waitFor(() -> shadowOf(invite).peekNextStartedActivity() != null));
		FriendDetailActivity detail = TestSupport.start(FriendDetailActivity.class, TestSupport.nextStarted());
		detail.findViewById(R.id.friend_detail_yet_rl).performClick();
		assertTrue(TestSupport.waitFor(() -> "成功添加亲友".equals(TestSupport.toast())));
		// Accepting from the detail screen sets the stored invite's state to 1.
		assertEquals(1, new InviteManager().queryInviteMsgModelByMemCode(bId, 2).getState());
		// Runs queued main-looper work so the list refreshes before its visibility and text are
		// read.
		TestSupport.idle();
		assertEquals(View.VISIBLE, lv.getVisibility());
		assertEquals(B + "\n" + B + "\n", TestSupport.texts(lv));

		Type friends = new TypeToken<ArrayList<FriendModel>>() {
		}.getType();
		// Code 8 with the token fetches the friend list; for ME the first entry must be B, and for
		// B it must be ME, so the link is recorded on both sides.
		assertEquals(bId, ((List<FriendModel>) Family.post(new ReqTokenBase(KnowApp.getContext()).obtainEntity("8"), friends)).get(0).getShipMemId());
		assertEquals(me, ((List<FriendModel>) Family.as(b, new ReqTokenBase(KnowApp.getContext()).obtainEntity("8"), friends)).get(0).getShipMemId());
	}

	@Test
	public void contactsNotYetRelativesAreListedAndInvitedBySms() {
		TestSupport.server();
		Family.loginWithFriends(B);
		// Two contacts, one already a relative (B) and one unknown number, so only the unknown one
		// should be listed.
		Family.contacts("老二", B, "邻居", "13900000000");
		Family.smsService();
		final FriendInviteContactsActivity contacts = TestSupport.start(FriendInviteContactsActivity.class);
		final ListView lv = (ListView) contacts.findViewById(R.id.invite_contact_lv);
		assertTrue(TestSupport.waitFor(() -> lv.getAdapter() != null));
		assertEquals(1, lv.getAdapter().getCount());

		// Tapping the only row's invite button sends a multipart SMS through the default
		// SmsManager, whose Robolectric shadow keeps the last parameters.
		Family.find(lv.getAdapter().getView(0, null, lv), "邀请").performClick();
		ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("13900000000", sms.getDestinationAddress());
		assertTrue(sms.getParts().get(0).contains("老人桌面"));
	}

	@Test
	public void withNoContactsTheInviteScreenStopsItsProgressBarAndShowsAnEmptyList() {
		TestSupport.server();
		Family.loginWithFriends(B);
		// No contacts at all: the adapter must still be set, with zero rows, and the progress bar
		// hidden.
		Family.contacts();
		final FriendInviteContactsActivity contacts = TestSupport.start(FriendInviteContactsActivity.class);
		final ListView lv = (ListView) contacts.findViewById(R.id.invite_contact_lv);
		assertTrue(TestSupport.waitFor(() -> lv.getAdapter() != null));
		assertEquals(0, lv.getAdapter().getCount());
		assertFalse(contacts.barIsShow());
	}
}
