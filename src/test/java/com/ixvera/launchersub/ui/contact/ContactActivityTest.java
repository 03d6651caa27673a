/*
 * Drives the contact picker that the SOS settings screen opens, with a seeded contact list. The
 * picker is started from the intent the settings button recorded. It is then filtered by typed
 * text and by a simulated speech result, and finally tapped so its result intent can be read. The
 * second test checks the search header row. The names helper skips adapter position 0, and every
 * assertion relies on that, because that position is the search header, not a contact.
 */
package com.ixvera.launchersub.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.TestSupport;
import com.ixvera.launchersub.app.family.chat.Family;
import com.ixvera.launchersub.framework.iflytek.IatManager;
import com.ixvera.launchersub.framework.model.ContactItem;
import com.ixvera.launchersub.ui.setting.SettingSosActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The SOS settings' contact picker: search by name or number, voice search, a tap returns the contact. */
@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

	@Test
	public void searchesByTypingAndVoiceAndReturnsTheTappedContact() {
		TestSupport.freshApp(1);
		Family.contacts("张三", "+86 138 0000 0001", "李四", "13900000002", "王五", "13700000003");
		// Clearing the recognizer manager's singleton makes the picker create its speech
		// recognizer during this run, so the latest shadow recognizer fetched below is the one the
		// picker listens to.
		ReflectionHelpers.setStaticField(IatManager.class, "instance", null);
		SettingSosActivity sos = TestSupport.start(SettingSosActivity.class);
		sos.findViewById(R.id.title_right_btn_2).performClick();
		// Robolectric only records the start, so the picker is launched here from the recorded
		// intent, keeping any extras the settings screen put on it.
		final ContactActivity picker = TestSupport.start(ContactActivity.class, TestSupport.nextStarted());
		final ListView list = (ListView) picker.findViewById(R.id.contactList);
		// Contacts load asynchronously, so the list is polled until all three rows past the header
		// are present.
		TestSupport.waitFor(() -> names(list).size() == 3);
		assertEquals(Arrays.asList("张三", "李四", "王五"), names(list));

		EditText search = (EditText) picker.findViewById(R.id.search_contact_et);
		// The stored number carries a country code and spaces, yet typing seven plain digits is
		// expected to leave just that contact.
		search.setText("1380000");
		assertEquals(Arrays.asList("张三"), names(list));
		search.setText("李");
		assertEquals(Arrays.asList("李四"), names(list));

		// hold to talk: the volume shows on the image; on release, what was said lists the contacts it names
		View talk = picker.findViewById(R.id.voice_search_ly);
		assertTrue(talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
		ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		recognizer.triggerOnRmsChanged(10);
		// The volume update is posted to the main looper, and letting 100 ms pass applies it. A
		// reported level of 10 is expected to set the image's drawable level to 30.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(30, ((ImageView) picker.findViewById(R.id.contact_pop_amp_iv)).getDrawable().getLevel());
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(View.GONE, picker.findViewById(R.id.contact_pop_rl).getVisibility());
		Bundle said = new Bundle();
		said.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("王五")));
		recognizer.triggerOnResults(said);
		TestSupport.idle();
		assertEquals(Arrays.asList("王五"), names(list));

		// Position 1 is the first contact after the header; with the voice filter applied it is
		// the only remaining row.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		ContactItem picked = (ContactItem) shadowOf(picker).getResultIntent().getSerializableExtra("result");
		assertEquals("王五 13700000003", picked.contactName + " " + picked.phoneNumber);
	}

	@Test
	public void tappingTheSearchHeaderKeepsThePickerOpen() {
		TestSupport.freshApp(1);
		Family.contacts("张三", "13800000001");
		SettingSosActivity sos = TestSupport.start(SettingSosActivity.class);
		sos.findViewById(R.id.title_right_btn_2).performClick();
		ContactActivity picker = TestSupport.start(ContactActivity.class, TestSupport.nextStarted());
		ListView list = (ListView) picker.findViewById(R.id.contactList);
		TestSupport.waitFor(() -> names(list).size() == 1);
		// Position 0 is the search header, so this tap must not pick anything or finish the
		// picker.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertFalse(picker.isFinishing());
	}

	/** The names listed, below the search header. */
	private static ArrayList<String> names(ListView list) {
		ArrayList<String> names = new ArrayList<String>();
		// Starts at 1 to skip the header; with only a header the result is empty.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			names.add(((ContactItem) list.getAdapter().getItem(i)).contactName);
		}
		return names;
	}
}
