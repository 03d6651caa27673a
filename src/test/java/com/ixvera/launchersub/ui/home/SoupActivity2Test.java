/*
 * Drives the daily soup screen end to end under Robolectric. It opens the activity the way a tap
 * on the family tile does, then waits for the loaded title, texts and picture. It clicks the
 * yesterday, tomorrow and today headers and checks that three different soups come and go. Last,
 * it exercises the read-aloud button through Robolectric's TextToSpeech shadow, checking the
 * spoken text and the button label.
 */
package com.ixvera.launchersub.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.TestSupport;
import com.ixvera.launchersub.app.family.FamilyTiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;

/** The daily soup: today's soup from protocol 50, the other days' buttons, and reading it aloud. */
@RunWith(RobolectricTestRunner.class)
public class SoupActivity2Test {

	/**
	 * Reads a view's current text as a String; the cast throws ClassCastException if the id names
	 * a view that is not a TextView.
	 */
	private static String text(SoupActivity2 soup, int id) {
		return ((TextView) soup.findViewById(id)).getText().toString();
	}

	@Test
	public void tileShowsTodaysSoupSwitchesDaysAndReadsItAloud() {
		final SoupActivity2 soup = TestSupport.start(SoupActivity2.class, FamilyTiles.tap("每日一汤"));
		// The title stays empty until the soup data has loaded, so this polls before anything
		// reads it.
		assertTrue(TestSupport.waitFor(() -> text(soup, R.id.soup_title_tv).length() > 0));
		String today = text(soup, R.id.soup_title_tv);
		assertTrue(text(soup, R.id.soup_material_content_tv).length() > 0);
		assertTrue(text(soup, R.id.soup_method_content_tv).length() > 0);
		assertTrue(text(soup, R.id.soup_efficacy_content_tv).length() > 0);
		final ImageView image = (ImageView) soup.findViewById(R.id.soup_img_iv);
		// The picture arrives separately from the texts, so the test waits again until the
		// ImageView holds a bitmap.
		assertTrue(TestSupport.waitFor(() -> image.getDrawable() instanceof BitmapDrawable));

		soup.findViewById(R.id.soup_header_yesterday).performClick();
		String yesterday = text(soup, R.id.soup_title_tv);
		soup.findViewById(R.id.soup_header_tomorrow).performClick();
		String tomorrow = text(soup, R.id.soup_title_tv);
		// A count of three proves that each header showed its own soup; a header that left the
		// title unchanged would give two.
		assertEquals(3, Arrays.asList(yesterday, today, tomorrow).stream().distinct().count());
		soup.findViewById(R.id.soup_header_today).performClick();
		assertEquals(today, text(soup, R.id.soup_title_tv));

		// Read aloud to the end, the button turns back to play; a second tap while speaking stops.
		soup.findViewById(R.id.title_right_btn).performClick();
		assertEquals("停止", text(soup, R.id.right_tv));
		// The activity's speech engine is the last TextToSpeech created, so its shadow records
		// what was spoken.
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// Only the start is checked: title, the material heading and its content, then the method
		// heading.
		assertTrue(tts.getLastSpokenText().startsWith(today + " 原料。 " + text(soup, R.id.soup_material_content_tv) + "做法。"));
		// Idling lets the shadow finish the utterance, and its completion is what returns the
		// label to play.
		TestSupport.idle();
		assertEquals("播放", text(soup, R.id.right_tv));
		soup.findViewById(R.id.title_right_btn).performClick();
		// The first tap starts speaking again; the second comes while it is still speaking, so it
		// stops.
		soup.findViewById(R.id.title_right_btn).performClick();
		assertTrue(tts.isStopped());
		assertEquals("播放", text(soup, R.id.right_tv));
	}
}
