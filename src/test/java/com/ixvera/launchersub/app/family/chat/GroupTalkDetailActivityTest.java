/*
 * Covers a family group from creation on the list screen to the actions on its detail screen. The
 * create helper ticks relatives and saves, and later steps read the group back from GroupManager
 * by its id. The creator test runs every detail action in one order on the same group: rename, add
 * a member, remove one, toggle receive, sticky and notify, clear the chat, then disband.
 * Disbanding must delete both the group and its conversation. Member lists are compared with
 * server user ids through ids. The last test has another user create the group, so ME is only a
 * member and can leave.
 */
package com.ixvera.launchersub.app.family.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.TestSupport;
import com.ixvera.launchersub.app.family.model.GroupMemberModel;
import com.ixvera.launchersub.app.family.model.GroupModel;
import com.ixvera.launchersub.framework.manager.ConverManager;
import com.ixvera.launchersub.framework.manager.GroupManager;
import com.ixvera.launchersub.framework.manager.GroupMemberManager;
import com.ixvera.launchersub.framework.protocol.req.ReqCreateGroup;
import com.ixvera.launchersub.framework.protocol.req.ReqLogin;
import com.ixvera.launchersub.framework.protocol.res.ResLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import stubserver.StubServer;

/** Family groups: created from the list, then looked after from their detail screen. */
@RunWith(RobolectricTestRunner.class)
public class GroupTalkDetailActivityTest {
	private static final String B = "13800000002";
	private static final String C = "13800000003";
	private static final String D = "13800000004";

	/** Creates a group of ME with the first count relatives from the create screen; returns the list screen. */
	private static GroupListActivity create(String name, int count) {
		GroupListActivity groups = TestSupport.start(GroupListActivity.class);
		groups.findViewById(R.id.title_right_btn).performClick();
		GroupTalkCreateActivity create = TestSupport.start(GroupTalkCreateActivity.class, TestSupport.nextStarted());
		ListView lv = (ListView) create.findViewById(R.id.group_talk_lv);
		// Rows 1 to count are ticked and row 0 is skipped, so count 2 ticks the two rows after it.
		for (int i = 1; i <= count; i++) {
			lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		}
		((EditText) create.findViewById(R.id.group_name_et)).setText(name);
		create.findViewById(R.id.title_right_btn).performClick();
		// Saving is asynchronous; waiting for the create screen to finish, then idling, lets the
		// list screen show the new group.
		assertTrue(TestSupport.waitFor(create::isFinishing));
		TestSupport.idle();
		return groups;
	}

	@Test
	public void createdGroupIsListedAndOpensItsChat() {
		final StubServer server = TestSupport.server();
		Family.loginWithFriends(B, C);
		GroupListActivity groups = create("我们家", 2);
		ListView lv = (ListView) groups.findViewById(R.id.group_lv);
		// Two ticked relatives plus the creator give the three-member count in the row text.
		assertEquals("我们家\n3个人\n", TestSupport.texts(lv.getAdapter().getView(0, null, lv)));

		lv.performItemClick(null, 0, 0);
		ChatActivity chat = TestSupport.start(ChatActivity.class, TestSupport.nextStarted());
		assertTrue(TestSupport.texts(chat.findViewById(R.id.chat_head_ly)).contains("我们家"));
		// The one sent message must go to accepter type 2 with the group's id as accepter id.
		Family.type(chat, "大家好");
		assertTrue(TestSupport.waitFor(() -> server.messages().size() == 1));
		assertEquals("2", server.messages().get(0).get("accepter_type").getAsString());
		assertEquals(String.valueOf(new GroupManager().queryAllGroup().get(0).getgId()), server.messages().get(0).get("accepter_id").getAsString());
		chat.findViewById(R.id.title_right_btn).performClick();
		assertEquals(GroupTalkDetailActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
	}

	@Test
	public void creatorRenamesAddsRemovesTogglesClearsAndDisbands() {
		StubServer server = TestSupport.server();
		Family.loginWithFriends(B, C, D);
		GroupListActivity groups = create("我们家", 2);
		final int gid = new GroupManager().queryAllGroup().get(0).getgId();
		// The group's chat screen is opened first, with target 2 and the group id, before its
		// detail screen.
		Intent toChat = new Intent(KnowApp.getContext(), ChatActivity.class).putExtra("intent_target", 2).putExtra("intent_model_id", gid);
		TestSupport.start(ChatActivity.class, toChat);
		final GroupTalkDetailActivity detail = TestSupport.start(GroupTalkDetailActivity.class,
				new Intent(KnowApp.getContext(), GroupTalkDetailActivity.class).putExtra("id", gid));
		// The member count loads asynchronously, so the test polls its text.
		assertTrue(TestSupport.waitFor(() -> "3人".equals(text(detail, R.id.group_chat_member_tv))));
		assertEquals("我们家", text(detail, R.id.group_chat_name_tv));
		// Creation time must read as four digits, two, two, joined by hyphens.
		assertTrue(text(detail, R.id.group_chat_create_time_tv).matches("\\d{4}-\\d\\d-\\d\\d"));

		detail.findViewById(R.id.group_name_ly).performClick();
		// Rename is started for a result; the test feeds back RESULT_OK with the new name under
		// modify_name instead of driving the rename screen, then waits for the stored name.
		Intent rename = shadowOf(detail).getNextStartedActivityForResult().intent;
		shadowOf(detail).receiveResult(rename, Activity.RESULT_OK, new Intent().putExtra("modify_name", "大家庭"));
		assertTrue(TestSupport.waitFor(() -> "大家庭".equals(new GroupManager().queryGroupByGroupId(gid).getName())));

		// add D through the relatives picker
		ViewGroup mems = (ViewGroup) detail.findViewById(R.id.group_gmv);
		// The add cell is the first child of the last cell in the member grid's last row.
		ViewGroup lastRow = (ViewGroup) mems.getChildAt(mems.getChildCount() - 1);
		((ViewGroup) lastRow.getChildAt(lastRow.getChildCount() - 1)).getChildAt(0).performClick();
		Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
		FriendListActivity picker = TestSupport.start(FriendListActivity.class, pick);
		ListView friends = (ListView) picker.findViewById(R.id.chat_friends_lv);
		// Position 2 in the picker is D, the third relative.
		friends.performItemClick(friends.getAdapter().getView(2, null, friends), 2, 2);
		picker.findViewById(R.id.title_right_btn).performClick();
		// The picker's result intent is handed back to the detail screen by hand, since
		// Robolectric does not deliver it between activities.
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertTrue(TestSupport.waitFor(() -> "4人".equals(text(detail, R.id.group_chat_member_tv))));
		// The stored member list must be the ids of ME, B, C and D in that order, each followed by
		// a comma.
		assertEquals(ids(server, Family.ME, B, C, D), new GroupManager().queryGroupByGroupId(gid).getGroupMems());
		TestSupport.idle();
		ListView lv = (ListView) groups.findViewById(R.id.group_lv);
		// After idling, the list screen returned by create must show the new name and the new
		// count.
		assertEquals("大家庭\n4个人\n", TestSupport.texts(lv.getAdapter().getView(0, null, lv)));

		// remove C in edit mode
		detail.findViewById(R.id.title_right_btn).performClick();
		((View) Family.find(detail.findViewById(R.id.group_gmv), C).getParent()).performClick();
		// This second title click commits the removal marked in edit mode, which the toast
		// confirms.
		detail.findViewById(R.id.title_right_btn).performClick();
		assertTrue(TestSupport.waitFor(() -> "成功删除亲友".equals(TestSupport.toast())));
		assertEquals(ids(server, Family.ME, B, D), new GroupManager().queryGroupByGroupId(gid).getGroupMems());
		// A fresh detail screen from the same intent must load three members, checking stored
		// state rather than the open screen.
		final GroupTalkDetailActivity again = TestSupport.start(GroupTalkDetailActivity.class, detail.getIntent());
		assertTrue(TestSupport.waitFor(() -> "3人".equals(text(again, R.id.group_chat_member_tv))));

		detail.findViewById(R.id.group_chat_message_receivable_iv).performClick();
		// Turning receive off is stored as 0 on ME's member row for this group.
		assertTrue(TestSupport.waitFor(() -> new GroupMemberManager().queryGroupmemberById(gid, server.user(Family.ME).user_id).getReceive() == 0));
		detail.findViewById(R.id.group_chat_message_sticky_iv).performClick();
		assertEquals(1, new ConverManager().queryConverModelByGid(gid).getStick());
		// Notify flips between 0 and 1, so after the click the stored value must be one minus the
		// value before.
		int notify = new GroupManager().queryGroupByGroupId(gid).getIsNotifyMsg();
		detail.findViewById(R.id.group_chat_message_notify_iv).performClick();
		assertEquals(1 - notify, new GroupManager().queryGroupByGroupId(gid).getIsNotifyMsg());

		detail.findViewById(R.id.group_chat_empty_ly).performClick();
		// Both clearing and exiting ask in a dialog, and exit_sure confirms.
		ShadowDialog.getLatestDialog().findViewById(R.id.exit_sure).performClick();
		assertEquals("成功清除聊天信息", TestSupport.toast());

		detail.findViewById(R.id.group_exit_bn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.exit_sure).performClick();
		assertTrue(TestSupport.waitFor(detail::isFinishing));
		assertNull(new GroupManager().queryGroupByGroupId(gid));
		assertNull(new ConverManager().queryConverModelByGid(gid));
	}

	@Test
	public void memberLeavesTheGroup() {
		StubServer server = TestSupport.server();
		Family.signUp(Family.ME);
		Family.signUp(B);
		// B logs in by a direct request and creates the group listing only ME, so B is the creator
		// and ME is a plain member.
		Family.post(new ReqLogin(KnowApp.getContext()).obtainEntity(B, "abc123"), ResLogin.class);
		ReqCreateGroup create = new ReqCreateGroup(KnowApp.getContext());
		create.setMemberList(new ArrayList<GroupMemberModel>(Arrays.asList(new GroupMemberModel(server.user(Family.ME).user_id))));
		// The create response gives the group id used by every later lookup.
		final int gid = ((GroupModel) Family.post(create.obtainEntity("", "老二家"), GroupModel.class)).getgId();
		Family.loginWithFriends();
		// The phone learns of the group only after ME logs in, so the test waits for it to be
		// stored.
		assertTrue(TestSupport.waitFor(() -> new GroupManager().queryGroupByGroupId(gid) != null));
		TestSupport.start(ChatActivity.class, new Intent(KnowApp.getContext(), ChatActivity.class).putExtra("intent_target", 2).putExtra("intent_model_id", gid));
		final GroupTalkDetailActivity detail = TestSupport.start(GroupTalkDetailActivity.class,
				new Intent(KnowApp.getContext(), GroupTalkDetailActivity.class).putExtra("id", gid));
		// For a member who did not create the group, the exit button shows this label, and
		// confirming it leaves the group.
		assertEquals("退出", text(detail, R.id.group_exit_bn));

		detail.findViewById(R.id.group_exit_bn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.exit_sure).performClick();
		assertTrue(TestSupport.waitFor(detail::isFinishing));
		assertEquals("成功退出群", TestSupport.toast());
		assertNull(new GroupManager().queryGroupByGroupId(gid));
		assertNull(new ConverManager().queryConverModelByGid(gid));
	}

	/** A member list as the server writes it and its readers take it: ids each followed by a comma. */
	private static String ids(StubServer server, String... phones) {
		// With user ids 1 and 2 for the given phones this returns "1,2,"; order follows the
		// arguments and the trailing comma is kept.
		StringBuilder sb = new StringBuilder();
		for (String phone : phones) {
			sb.append(server.user(phone).user_id).append(',');
		}
		return sb.toString();
	}

	private static String text(Activity activity, int id) {
		// The view must be a TextView, or the cast throws ClassCastException.
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}
}
