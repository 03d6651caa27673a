/*
 * Checks the chats tab of HxTabActivity. The first test seeds two conversations with ConverManager
 * and expects the newer one first. It then pins the older one through the long-press dialog, opens
 * it and deletes the other. The second test checks that the header's three rows open the friend
 * and group screens and that matching phone contacts adds a registered number as a friend. Both
 * tests start the StubServer before logging in.
 */
package com.ixvera.launchersub.app.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.TestSupport;
import com.ixvera.launchersub.app.family.chat.ChatActivity;
import com.ixvera.launchersub.app.family.chat.FriendListActivity;
import com.ixvera.launchersub.app.family.chat.GroupListActivity;
import com.ixvera.launchersub.app.family.model.FriendModel;
import com.ixvera.launchersub.framework.manager.FriendsManager;
import com.ixvera.launchersub.app.family.chat.Family;
import com.ixvera.launchersub.app.family.model.ConverModel;
import com.ixvera.launchersub.framework.manager.ConverManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ConverFragmentTest {

	@Test
	public void chatsTabListsNewestFirstStuckOnTopAndOpensTheChat() {
		TestSupport.server();
		Family.loginWithFriends("13800000002", "13800000003");
		ConverManager conver = new ConverManager();
		// Last times 1000 and 2000 and unread counts 2 and 0; without pinning, the row with time
		// 2000 lists first.
		conver.insertFriendModel(row(10002, "老二", "早上好", 1000L, 2));
		conver.insertFriendModel(row(10003, "老三", "晚上好", 2000L, 0));

		HxTabActivity tabs = TestSupport.start(HxTabActivity.class);
		tabs.findViewById(R.id.tab_container2).performClick();
		TestSupport.idle();
		ListView list = (ListView) tabs.findViewById(R.id.conversation_lv);
		// The header occupies position 0, and the unread count 2 shows only on 老二's row.
		assertEquals("老三\n晚上好\n老二\n早上好\n2\n", names(list));

		// Position 2 is the older row, right after the header; pinning moves it above the newer
		// one.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
		Family.clickDialogItem("置顶");
		assertEquals("老二\n早上好\n2\n老三\n晚上好\n", names(list));

		// Position 1 is now the pinned row, so the chat intent carries its gid 10002 and target 1.
		list.performItemClick(null, 1, 1);
		Intent chat = TestSupport.nextStarted();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(10002, chat.getIntExtra("intent_model_id", 0));
		assertEquals(1, chat.getIntExtra("intent_target", 0));

		// Position 2 is now 老三, so deleting it leaves only the pinned row.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
		Family.clickDialogItem("删除");
		assertEquals("老二\n早上好\n2\n", names(list));
	}

	@Test
	public void headerOpensFriendsAndGroupsAndMatchesContacts() {
		StubServer server = TestSupport.server();
		Family.signUp("13800000004");
		Family.loginWithFriends("13800000002");
		// The first contact's number contains spaces yet must match the signed-up 13800000004; the
		// second number has no account.
		Family.contacts("小四", "138 0000 0004", "路人", "13900000000");
		HxTabActivity tabs = TestSupport.start(HxTabActivity.class);
		tabs.findViewById(R.id.tab_container2).performClick();
		TestSupport.idle();

		tabs.findViewById(R.id.friends_layout).performClick();
		assertEquals(FriendListActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
		tabs.findViewById(R.id.family_group_layout).performClick();
		assertEquals(GroupListActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());

		tabs.findViewById(R.id.contact_match_layout).performClick();
		// Matching finishes off the main thread, so the test polls until the success toast
		// appears.
		assertTrue(TestSupport.waitFor(() -> "匹配联系人成功".equals(TestSupport.toast())));
		ArrayList<FriendModel> friends = new FriendsManager().queryFriendList(6);
		// Two friends afterwards: the one from the login and the matched contact.
		assertEquals(2, friends.size());
		assertNotNull(new FriendsManager().queryFriendByMemCode(server.user("13800000004").user_id));
	}

	/** The conversation rows' texts, the header and the times aside. */
	private static String names(ListView list) {
		TestSupport.idle();
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i < list.getCount(); i++) {
			// The multiline pattern removes every line that contains a slash or a colon, which
			// drops the time text from each row.
			sb.append(TestSupport.texts(list.getAdapter().getView(i, null, list)).replaceAll("(?m)^.*[/:].*\n", ""));
		}
		return sb.toString();
	}

	/**
	 * A conversation row whose gId and receiverId both come from gid, with the given name, last
	 * message, last time and unread count.
	 */
	private static ConverModel row(int gid, String name, String last, long time, int unread) {
		ConverModel m = new ConverModel();
		m.setType(1);
		m.setgId(gid);
		m.setReceiverId(String.valueOf(gid));
		m.setConverName(name);
		m.setLastContent(last);
		m.setLastTime(time);
		m.setUnreadCount(unread);
		return m;
	}
}
