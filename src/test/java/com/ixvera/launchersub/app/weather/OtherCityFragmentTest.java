/*
 * Exercises the other-city weather screen. Setup opens the weather screen with the voice extra,
 * taps the title's right view to reach the city search, and gives the search field focus. One test
 * picks the single suggestion for "杭" and checks the shown and spoken weather. It then switches
 * back to search, checking that the cache entry is cleared, holds the voice button and feeds a
 * recognition result, expecting Beijing's weather. The other test searches an unknown name and
 * expects the not-found toast.
 */
package com.ixvera.launchersub.app.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.google.gson.Gson;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.TestSupport;
import com.ixvera.launchersub.ui.home.MainFragment;
import com.ixvera.launchersub.ui.home.WeatherInfo;
import com.ixvera.launchersub.util.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The weather of another city: a city typed and picked from chinacity.db, or said while holding
 * the voice button, shows its four days and speaks today's; "切换" goes back to the search; a
 * city the service doesn't know is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherCityFragmentTest {

	private WeatherActivity activity;
	private AutoCompleteTextView search;

	@Before
	public void openOtherCity() {
		TestSupport.server();
		TestSupport.freshApp(1);
		// Storage is reported as mounted because the city suggestions come from the same search
		// CityManagerTest covers.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeatherActivity.class);
		activity = TestSupport.start(WeatherActivity.class, intent.putExtra(MainFragment.IS_VOICE, true));
		activity.findViewById(R.id.weather_title_right_tv).performClick();
		TestSupport.idle();
		search = (AutoCompleteTextView) activity.findViewById(R.id.weather_actv);
		shadowOf(activity).setCurrentFocus(search);
	}

	/** Waits until the city's four days are shown and today's is spoken. */
	private void assertShown(String city) {
		final View weather = activity.findViewById(R.id.weather_other_ly);
		// Waits on the cached fourth day, since the panel's last line is compared with it and the
		// speech must begin with the city; the keys here use "weatherotherinfo", not the current
		// city's "weatherinfo".
		assertTrue(TestSupport.waitFor(() -> {
			WeatherInfo last = new Gson().fromJson(SPUtil.getInstance().getString(city + "weatherotherinfo3", ""), WeatherInfo.class);
			return last != null && TestSupport.texts(weather).endsWith("大后天\n" + last.getLow() + "—" + last.getHigh() + " ℃\n")
					&& TestSupport.spoken() != null && TestSupport.spoken().startsWith(city);
		}));
		WeatherInfo today = new Gson().fromJson(SPUtil.getInstance().getString(city + "weatherotherinfo0", ""), WeatherInfo.class);
		// The first lines are the city, the integer mean of high and low, and the day's text, in
		// that order.
		assertTrue(TestSupport.texts(weather).startsWith(city + "\n" + (today.getHigh() + today.getLow()) / 2 + "℃\n" + today.getText() + "\n"));
		assertTrue(TestSupport.spoken().startsWith(city + today.getText() + "，" + today.getLow() + "至" + today.getHigh() + "℃"));
	}

	@Test
	public void pickedOrSpokenCityShowsItsWeather() {
		search.setText("杭");
		ListAdapter cities = search.getAdapter();
		assertEquals(1, cities.getCount());
		// The suggestion row is built directly, with a throwaway FrameLayout as its parent, and
		// handed to the item listener instead of tapping a drop-down.
		View row = cities.getView(0, null, new FrameLayout(activity));
		search.getOnItemClickListener().onItemClick(null, row, 0, 0);
		assertShown("杭州");

		activity.findViewById(R.id.weather_change_layout).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.other_voice_search_ly).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.weather_other_ly).getVisibility());
		// Going back to the search removes the picked city's cached first day, so the empty
		// default is returned.
		assertEquals("", SPUtil.getInstance().getString("杭州weatherotherinfo0", ""));

		View voice = activity.findViewById(R.id.weather_voice_layout);
		long down = SystemClock.uptimeMillis();
		// Pressing the voice layout starts recognition, and the recognizer the shadow tracks as
		// latest is then the one to drive.
		voice.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		// An RMS of 6, followed by 100 ms on the main looper, leaves the amplitude picture at
		// level 20.
		recognizer.triggerOnRmsChanged(6f);
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(20, ((ImageView) activity.findViewById(R.id.contact_pop_amp_iv)).getDrawable().getLevel());
		// The release comes 900 ms after the press and ends the hold.
		voice.dispatchTouchEvent(MotionEvent.obtain(down, down + 900, MotionEvent.ACTION_UP, 1, 1, 0));
		Bundle said = new Bundle();
		ArrayList<String> texts = new ArrayList<String>();
		// The recognized text carries "市" and a full stop, yet the city shown and spoken is "北京".
		texts.add("北京市。");
		said.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, texts);
		recognizer.triggerOnResults(said);
		assertShown("北京");
	}

	@Test
	public void unknownCityIsNotFound() {
		search.setText("abc");
		activity.findViewById(R.id.other_search_btn).performClick();
		// The toast quotes the typed text and arrives only after the request, so it is awaited.
		assertTrue(TestSupport.waitFor(() -> "查询不到\"abc\"的天气结果".equals(TestSupport.toast())));
	}
}
