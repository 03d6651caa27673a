/*
 * Tests the permission list. With an empty list, the add row starts the friend picker for a
 * result, using select type 0 and mode 2. In the second test the title button adds a relative
 * through that picker, which shows a row with 位置,SOS and stores role list "A,D". Editing from the
 * row dialog changes both to 通讯录,SOS and "B,D", and cancelling removes the row, shows the guide
 * and empties the role list.
 */
package com.ixvera.launchersub.app.family.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.TestSupport;
import com.ixvera.launchersub.app.family.chat.Family;
import com.ixvera.launchersub.app.family.chat.FriendListActivity;
import com.ixvera.launchersub.framework.manager.FriendsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionListActivityTest {

	/**
	 * Polls because the list's rows are reloaded after the click returns.
	 */
	private static void waitForRows(final ListView list, final int count) {
		assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == count));
	}

	@Test
	public void emptyListsAddRowOpensTheSamePickerAsAdd() {
		Relatives.login(Relatives.MUM);
		PermissionListActivity activity = TestSupport.start(PermissionListActivity.class);
		// On an empty list, the add row starts the picker for a result.
		activity.findViewById(R.id.permission_add_ly).performClick();

		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(FriendListActivity.class.getName(), picker.getComponent().getClassName());
		assertEquals(0, picker.getIntExtra("friend_list_select_type", -1));
		assertEquals(2, picker.getIntExtra("friend_list_mode", -1));
	}

	@Test
	public void addedRelativeGetsRolesWhichAreEditedThenCancelled() {
		Relatives.login(Relatives.MUM, Relatives.DAD);
		PermissionListActivity activity = TestSupport.start(PermissionListActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.permission_lv);
		View guide = activity.findViewById(R.id.permission_guide_layout);

		activity.findViewById(R.id.title_right_btn).performClick();
		// Picks picker row 1 and keeps its member id to look up the stored role list.
		int picked = Relatives.pick(activity, 1).get(0).getShipMemId();
		waitForRows(list, 1);
		assertEquals(View.GONE, guide.getVisibility());
		assertTrue(TestSupport.texts(list.getAdapter().getView(0, null, list)).contains("权限:位置,SOS"));
		assertEquals("A,D", new FriendsManager().queryFriendByMemCode(picked).getRoleList());

		// Clicking the row opens a dialog, and 编辑权限 starts the authorization screen for a result.
		list.performItemClick(null, 0, 0);
		Family.clickDialogItem("编辑权限");
		ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
		AuthorizationActivity author = TestSupport.start(AuthorizationActivity.class, edit.intent);
		// Tapping contact and location toggles them, so contact is switched on and location off,
		// giving 通讯录 and SOS.
		author.findViewById(R.id.contact_layout).performClick();
		author.findViewById(R.id.location_layout).performClick();
		author.findViewById(R.id.title_right_btn).performClick();
		assertTrue(TestSupport.waitFor(() -> author.isFinishing()));
		assertEquals(Activity.RESULT_OK, shadowOf(author).getResultCode());
		// Robolectric does not deliver the result itself, so it is passed back to the list by
		// hand.
		shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(author).getResultIntent());
		assertTrue(TestSupport.texts(list.getAdapter().getView(0, null, list)).contains("权限:通讯录,SOS"));
		assertEquals("B,D", new FriendsManager().queryFriendByMemCode(picked).getRoleList());

		list.performItemClick(null, 0, 0);
		// 取消权限 removes the row and leaves an empty role list on the friend record.
		Family.clickDialogItem("取消权限");
		waitForRows(list, 0);
		assertEquals(View.VISIBLE, guide.getVisibility());
		assertEquals("", new FriendsManager().queryFriendByMemCode(picked).getRoleList());
	}
}
