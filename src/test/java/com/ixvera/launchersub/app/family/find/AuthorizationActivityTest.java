/*
 * Tests two outcomes of pressing save on the role editor. The edit helper builds a friend with
 * only a member id, so the checkbox states must come from the stored friend with that id. In one
 * test the stored roles are A,D; location and SOS are then ticked and contacts is not, and saving
 * with no change only toasts and stays open. In the other, a local-only friend's save is refused:
 * the screen closes with RESULT_CANCELED and the stored empty role list is kept.
 */
package com.ixvera.launchersub.app.family.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.TestSupport;
import com.ixvera.launchersub.app.family.chat.Family;
import com.ixvera.launchersub.app.family.model.FriendModel;
import com.ixvera.launchersub.framework.manager.FriendsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Saving roles: what is not sent, and what a refused save leaves. */
@RunWith(RobolectricTestRunner.class)
public class AuthorizationActivityTest {

	/**
	 * Only the member id is set, so any roles shown must come from the stored friend.
	 */
	private static AuthorizationActivity edit(int memCode) {
		FriendModel friend = new FriendModel();
		friend.setShipMemId(memCode);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthorizationActivity.class);
		intent.putExtra(AuthorizationActivity.AUTHOR_MODEL, friend);
		return TestSupport.start(AuthorizationActivity.class, intent);
	}

	@Test
	public void unchangedRolesAreNotSent() {
		// Logs in and takes MUM's server user id as the member code.
		int mum = Relatives.login(Relatives.MUM).user(Relatives.MUM).user_id;
		FriendsManager friends = new FriendsManager();
		FriendModel stored = friends.queryFriendByMemCode(mum);
		stored.setRoleList("A,D");
		friends.updateFriendWhiteType(stored);

		AuthorizationActivity author = edit(mum);
		assertTrue(((CheckBox) author.findViewById(R.id.location_check)).isChecked());
		assertFalse(((CheckBox) author.findViewById(R.id.contact_check)).isChecked());
		assertTrue(((CheckBox) author.findViewById(R.id.sos_check)).isChecked());
		author.findViewById(R.id.title_right_btn).performClick();

		// No change means no request: the screen toasts and stays open.
		assertEquals("权限没有修改", TestSupport.toast());
		assertFalse(author.isFinishing());
	}

	@Test
	public void refusedSaveClosesWithoutAResultAndKeepsTheRoles() {
		Relatives.login(Relatives.MUM);
		FriendModel stranger = new FriendModel();
		// This id exists only in the local friend row, so the save names someone the server does
		// not hold as a relative.
		stranger.setShipMemId(424242);
		stranger.setType(1);
		stranger.setRoleList("");
		new FriendsManager().insertFriendModel(stranger);

		final AuthorizationActivity author = edit(424242);
		// Ticking the alert row makes the roles differ from the empty stored list, so saving sends
		// a request.
		author.findViewById(R.id.alert_layout).performClick();
		author.findViewById(R.id.title_right_btn).performClick();
		assertTrue(TestSupport.waitFor(() -> author.isFinishing()));
		assertEquals("对方不是您的亲友", TestSupport.toast());
		// A refusal leaves no OK result, and the local role list must not take the unsent change.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(author).getResultCode());
		assertEquals("", new FriendsManager().queryFriendByMemCode(424242).getRoleList());
	}
}
