/*
 * Opens the relatives chooser twice with type 4, once with select mode on and once off. With
 * select on, tapping a row ticks it and the ensure button returns the ticked friends as a list
 * with RESULT_OK. With select off, one tap returns that single friend. Both results are read from
 * the Robolectric activity shadow.
 */
package com.ixvera.launchersub.app.family.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.TestSupport;
import com.ixvera.launchersub.app.family.model.FriendModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The relatives chooser returns the ticked relatives, or in view mode the one tapped. */
@RunWith(RobolectricTestRunner.class)
public class SelectFriendsActivityTest {
	private static final String B = "13800000002";
	private static final String C = "13800000003";

	private static SelectFriendsActivity open(int type, boolean select) {
		Intent intent = new Intent(KnowApp.getContext(), SelectFriendsActivity.class);
		intent.putExtra(SelectFriendsActivity.SELECT_FRIENDS_TYPE, type);
		intent.putExtra(SelectFriendsActivity.SELECT_MODEL, select);
		return TestSupport.start(SelectFriendsActivity.class, intent);
	}

	@Test
	public void returnsTheTickedRelativesOrTheOneTapped() {
		TestSupport.server();
		Family.loginWithFriends(B, C);
		// Here each relative yields one text line, unlike the relatives list screen.
		SelectFriendsActivity chooser = open(4, true);
		ListView lv = (ListView) chooser.findViewById(R.id.select_friends_lv);
		assertEquals(B + "\n" + C + "\n", TestSupport.texts(lv));
		// Row 1 is C, so the returned list must hold C alone.
		lv.getAdapter().getView(1, null, lv).performClick();
		chooser.findViewById(R.id.select_friends_ensure_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		ArrayList<?> chosen = (ArrayList<?>) shadowOf(chooser).getResultIntent().getSerializableExtra(SelectFriendsActivity.SELECT_FRIENDS_KEY);
		assertEquals(1, chosen.size());
		assertEquals(C, ((FriendModel) chosen.get(0)).getPhone());

		SelectFriendsActivity viewer = open(4, false);
		lv = (ListView) viewer.findViewById(R.id.select_friends_lv);
		// With select off, tapping row 0 sets B as the result without pressing ensure.
		lv.getAdapter().getView(0, null, lv).performClick();
		FriendModel tapped = (FriendModel) shadowOf(viewer).getResultIntent().getSerializableExtra(SelectFriendsActivity.SELECT_FRIENDS_KEY);
		assertEquals(B, tapped.getPhone());
	}
}
