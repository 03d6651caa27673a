package com.ixvera.launchersub.app.family.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.TestSupport;
import com.ixvera.launchersub.app.family.model.FriendModel;
import com.ixvera.launchersub.framework.manager.FriendsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

import stubserver.StubServer;

/** The relatives list, adding a registered phone number, and inviting contacts by SMS. */
@RunWith(RobolectricTestRunner.class)
public class FriendListActivityTest {
	private static final String B = "13800000002";
	private static final String C = "13800000003";

	@Test
	public void listsTheRelativesAndATapOpensTheDetail() {
		StubServer server = TestSupport.server();
		Family.loginWithFriends(B, C);
		FriendListActivity list = TestSupport.start(FriendListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.chat_friends_lv);
		assertEquals(B + "\n" + B + "\n" + C + "\n" + C + "\n", TestSupport.texts(lv));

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

		phone.setText("13900000009");
		invite.findViewById(R.id.friend_invite_search_btn).performClick();
		assertTrue(TestSupport.waitFor(() -> "并无此注册号码".equals(TestSupport.toast())));

		phone.setText(B);
		invite.findViewById(R.id.friend_invite_search_btn).performClick();
		assertTrue(TestSupport.waitFor(() -> shadowOf(invite).peekNextStartedActivity() != null));
		Intent found = TestSupport.nextStarted();
		assertEquals(1, found.getIntExtra(FriendDetailActivity.FRIEND_DETAIL_MODE, 0));
		FriendDetailActivity detail = TestSupport.start(FriendDetailActivity.class, found);
		detail.findViewById(R.id.friend_detail_yet_rl).performClick();
		assertTrue(TestSupport.waitFor(() -> "成功添加亲友".equals(TestSupport.toast())));
		assertNotNull(new FriendsManager().queryFriendByMemCode(server.user(B).user_id));
	}

	@Test
	public void contactsNotYetRelativesAreListedAndInvitedBySms() {
		TestSupport.server();
		Family.loginWithFriends(B);
		Family.contacts("老二", B, "邻居", "13900000000");
		Family.smsService();
		final FriendInviteContactsActivity contacts = TestSupport.start(FriendInviteContactsActivity.class);
		final ListView lv = (ListView) contacts.findViewById(R.id.invite_contact_lv);
		assertTrue(TestSupport.waitFor(() -> lv.getAdapter() != null));
		assertEquals(1, lv.getAdapter().getCount());

		Family.find(lv.getAdapter().getView(0, null, lv), "邀请").performClick();
		ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("13900000000", sms.getDestinationAddress());
		assertTrue(sms.getParts().get(0).contains("老人桌面"));
	}
}
