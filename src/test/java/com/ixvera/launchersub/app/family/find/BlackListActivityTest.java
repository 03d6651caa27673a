/*
 * Drives the blacklist screen under Robolectric, starting logged in with two relatives and one
 * stored conversation for each. The title button opens the friend picker; the relative picked
 * there moves into the list queried with 2, leaves the list queried with 4, and loses only their
 * own conversation, while the screen shows one row and hides its guide text. Clicking that row's
 * cancel button reverses all of it, so both relatives are back in the query with 4 and the guide
 * shows again.
 */
package com.ixvera.launchersub.app.family.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.TestSupport;
import com.ixvera.launchersub.app.family.model.ConverModel;
import com.ixvera.launchersub.framework.manager.ConverManager;
import com.ixvera.launchersub.framework.manager.FriendsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BlackListActivityTest {

	@Test
	public void addedRelativeLosesTheConversationAndTheRowButtonTakesThemOff() {
		StubServer server = Relatives.login(Relatives.MUM, Relatives.DAD);
		// Pass 0 stores a conversation for MUM and pass 1 one for DAD, so each relative starts
		// with exactly one.
		for (int i = 0; i < 2; i++) {
			ConverModel conver = new ConverModel();
			conver.setgId(server.user(i == 0 ? Relatives.MUM : Relatives.DAD).user_id);
			conver.setType(1);
			new ConverManager().insertFriendModel(conver);
		}
		final FriendsManager friends = new FriendsManager();
		BlackListActivity activity = TestSupport.start(BlackListActivity.class);
		final View guide = activity.findViewById(R.id.black_guide_tv);
		assertEquals(View.VISIBLE, guide.getVisibility());

		activity.findViewById(R.id.title_right_btn).performClick();
		final int picked = Relatives.pick(activity, 0).get(0).getShipMemId();
		// Since the picked relative is one of the two, subtracting it from their sum leaves the
		// other, e.g. ids 5 and 7 with 7 picked gives 5.
		int other = server.user(Relatives.MUM).user_id + server.user(Relatives.DAD).user_id - picked;

		// Polls because the pick's effect on the friend table lands after the click returns, not
		// within it.
		assertTrue(TestSupport.waitFor(() -> friends.queryFriendList(2).size() == 1));
		assertEquals(picked, friends.queryFriendList(2).get(0).getShipMemId());
		assertEquals(1, friends.queryFriendList(4).size());
		// The picked relative's conversation is removed, and the check on the next line shows the
		// other relative's survives.
		assertNull(new ConverManager().queryConverModelByGid(picked));
		assertNotNull(new ConverManager().queryConverModelByGid(other));
		ListView list = (ListView) activity.findViewById(R.id.black_lv);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(View.GONE, guide.getVisibility());

		// Builds a fresh view for row 0 and clicks its own cancel button, which is wired up when
		// the adapter builds the row.
		list.getAdapter().getView(0, null, list).findViewById(R.id.item_namelist_cancel_btn).performClick();
		assertTrue(TestSupport.waitFor(() -> guide.getVisibility() == View.VISIBLE));
		assertEquals(0, friends.queryFriendList(2).size());
		// Both relatives are in the query with 4 again, the same state as before the pick.
		assertEquals(2, friends.queryFriendList(4).size());
		assertEquals(0, list.getAdapter().getCount());
	}
}
