/*
 * Covers the quick-dial slots on the home desktop, starting from an emptied slot table and two
 * seeded contacts. Slots are filled through the contact picker and dialled, then overfilled
 * through the quick contact manager and emptied and edited from the long-press menu. The list
 * shows slots two per row, so slot maps an index to a row the adapter builds fresh and the tile
 * inside it. A saved "laun_edit" flag turns long-press editing off.
 */
package com.ixvera.launchersub.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixvera.launchersub.HomeTabActivity;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.TestSupport;
import com.ixvera.launchersub.app.family.chat.Family;
import com.ixvera.launchersub.framework.db.LocalUriField;
import com.ixvera.launchersub.framework.manager.QuickContactManager;
import com.ixvera.launchersub.framework.model.ContactItem;
import com.ixvera.launchersub.ui.contact.ContactActivity2;
import com.ixvera.launchersub.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Quick contacts, page 0 of the home desktop: eight slots, filled from the contact list, dialled with a tap. */
@RunWith(RobolectricTestRunner.class)
public class QuickContactFragmentTest {

	private ListView slots;

	/** The slot's tile (two a row). */
	private View slot(int index) {
		// Index 7 maps to row 3, second tile. The row is built by the adapter rather than taken
		// from the screen, so it reflects the latest data.
		View row = slots.getAdapter().getView(index / 2, null, slots);
		return ((ViewGroup) row.findViewById(R.id.item_quick_dial_ly)).getChildAt(index % 2);
	}

	@Test
	public void slotsAreFilledFromTheContactsDialledEditedAndEmptied() {
		TestSupport.freshApp(1);
		Context context = RuntimeEnvironment.getApplication();
		// Deleting the table's rows makes all eight slots start empty.
		context.getContentResolver().delete(LocalUriField.QUICK_CONTACT_URI, null, null);
		Family.contacts("张三", "13800000001", "李四", "13900000002");
		HomeTabActivity home = TestSupport.start(HomeTabActivity.class);
		slots = (ListView) home.findViewById(R.id.quick_dial_lv);
		// Four rows of two hold the eight slots.
		assertTrue(TestSupport.waitFor(() -> slots.getAdapter().getCount() == 4));
		assertEquals("长按添加\n", TestSupport.texts(slot(7)));

		// long press an empty slot, pick a contact
		slot(2).performLongClick();
		Intent pick = TestSupport.nextStarted();
		final ContactActivity2 picker = TestSupport.start(ContactActivity2.class, pick);
		final ListView contacts = (ListView) picker.findViewById(R.id.contactList);
		assertTrue(TestSupport.waitFor(() -> contacts.getAdapter().getCount() == 2));
		// Entry 1 is the second contact; picking it finishes the picker and stores it in slot 2.
		contacts.getAdapter().getView(1, null, contacts).findViewById(R.id.common_contact_data).performClick();
		assertTrue(picker.isFinishing());
		TestSupport.idle();
		assertEquals("李四\n", TestSupport.texts(slot(2)));

		slot(2).performClick();
		Intent call = TestSupport.nextStarted();
		assertEquals(Intent.ACTION_CALL + " tel:13900000002", call.getAction() + " " + call.getDataString());

		// all eight full: two more; one emptied: they go again
		QuickContactManager quick = new QuickContactManager(context);
		for (int i = 1; i <= 8; i++) {
			// Slots are addressed by their number as a string, 1 to 8, and each gets a distinct
			// contact.
			quick.updateQuickModelByMunber(new ContactItem(10 + i, "友" + i, "1370000000" + i, 0), String.valueOf(i));
		}
		TestSupport.idle();
		// With all eight full, a fifth row adds two more tiles, and slot 9 offers to add.
		assertEquals(5, slots.getAdapter().getCount());
		assertEquals("长按添加\n", TestSupport.texts(slot(9)));
		slot(0).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.quick_dial_delete_item).performClick();
		TestSupport.idle();
		// Emptying one slot goes back to four rows, and the emptied slot shows the add prompt.
		assertEquals(4, slots.getAdapter().getCount());
		assertEquals("长按添加\n", TestSupport.texts(slot(0)));

		slot(1).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.quick_dial_edit_item).performClick();
		// Editing a filled slot opens the same picker used to fill it.
		assertEquals(ContactActivity2.class.getName(), TestSupport.nextStarted().getComponent().getClassName());

		// locked: no editing
		SPUtil.getInstance().saveBoolean("laun_edit", true);
		slot(0).performLongClick();
		// With the lock set, a long press starts no picker.
		assertNull(TestSupport.nextStarted());
	}
}
