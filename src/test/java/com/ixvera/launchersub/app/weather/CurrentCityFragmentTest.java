/*
 * Exercises the current-city weather screen, opened with the voice extra. The success test seeds a
 * last-known network location that carries a city extra, taps refresh, and waits for the
 * fourth-day label and for spoken text. It then compares the screen text, the icon and the speech
 * with the day entries cached in SPUtil. The failure test taps refresh with no location set, then
 * again with no active network, and expects the failure toast both times.
 */
package com.ixvera.launchersub.app.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.ImageView;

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
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The weather of the current city: refresh locates the phone, fetches four days from the weather
 * service, shows them and speaks today's; no location or no network gives the failure toast.
 */
@RunWith(RobolectricTestRunner.class)
public class CurrentCityFragmentTest {

	private WeatherActivity activity;

	@Before
	public void openWeather() {
		TestSupport.server();
		TestSupport.freshApp(1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeatherActivity.class);
		// IS_VOICE is set to true, and the success test then expects the weather to be spoken.
		activity = TestSupport.start(WeatherActivity.class, intent.putExtra(MainFragment.IS_VOICE, true));
	}

	private static WeatherInfo cached(int day) {
		// Reads one cached day under the city, then "weatherinfo", then the day index, for example
		// "杭州weatherinfo3" for the fourth day; Gson turns the empty default into null.
		return new Gson().fromJson(SPUtil.getInstance().getString("杭州weatherinfo" + day, ""), WeatherInfo.class);
	}

	@Test
	public void refreshShowsTheCitysFourDaysAndSpeaksToday() {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(30.27);
		location.setLongitude(120.15);
		Bundle extras = new Bundle();
		// The location carries the city as "杭州市", while the assertions expect "杭州" on screen and
		// in the cache keys.
		extras.putString("city", "杭州市");
		location.setExtras(extras);
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);

		activity.findViewById(R.id.weather_refresh_layout).performClick();
		// Refresh is asynchronous; "大后天" appears only once the fourth day is shown, and speech is
		// awaited in the same condition.
		assertTrue(TestSupport.waitFor(() -> TestSupport.texts(activity.findViewById(R.id.weather_vp)).contains("大后天")
				&& TestSupport.spoken() != null));

		WeatherInfo today = cached(0);
		WeatherInfo last = cached(3);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), today.getDate());
		String shown = TestSupport.texts(activity.findViewById(R.id.weather_refresh_layout).getRootView());
		// The big temperature is the integer mean of high and low: for a high of 12 and a low of
		// 3, (12+3)/2 gives 7, not 7.5.
		assertTrue(shown, shown.contains("杭州\n" + (today.getHigh() + today.getLow()) / 2 + "℃\n" + today.getText() + "\n"
				+ today.getLow() + "—" + today.getHigh() + " ℃\n" + today.getWindDirection() + "\n" + today.getWindPower() + "级\n"));
		assertTrue(shown, shown.contains("大后天\n" + last.getLow() + "—" + last.getHigh() + " ℃\n"));
		ImageView icon = (ImageView) activity.findViewById(R.id.weather_icon_iv);
		// The expected icon is the drawable named "weather_" plus the day's code, looked up by
		// name in the app's package.
		assertEquals(activity.getResources().getIdentifier("weather_" + today.getCode(), "drawable", activity.getPackageName()),
				shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertTrue(TestSupport.spoken().startsWith("杭州" + today.getText() + "，" + today.getLow() + "至" + today.getHigh() + "℃"));
	}

	@Test
	public void noLocationOrNoNetworkFails() {
		activity.findViewById(R.id.weather_refresh_layout).performClick();
		// No location was set in this test, so this first tap covers the no-location case.
		TestSupport.idle();
		assertEquals("获取天气失败", TestSupport.toast());

		// Clears the first toast, so the next assertion sees only the toast from the no-network
		// tap.
		ShadowToast.reset();
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity.findViewById(R.id.weather_refresh_layout).performClick();
		TestSupport.idle();
		assertEquals("获取天气失败", TestSupport.toast());
	}
}
