/*
 * Tests the fragment tagged "home" inside the home tab activity. Helpers start the page and read
 * texts, the next started class and the speech shadow's spoken list. Clock tests read the digit
 * images back by drawable resource id and drive minute ticks through the time-tick broadcast.
 * Weather comes from a cached JSON entry in preferences, and tiles start apps found by the apps
 * manager or screens gated by a saved login. SOS tests seed contacts in preferences and a last
 * known GPS location, confirm the dialog, and inspect the sent SMS and the spoken calls for help.
 * For a logged-in family they also check the alert windows pushed to relatives.
 */
package com.ixvera.launchersub.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvera.launchersub.HomeTabActivity;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.app.family.chat.Family;
import com.ixvera.launchersub.TestSupport;
import com.ixvera.launchersub.app.almanac.AlmanacTabActivity;
import com.ixvera.launchersub.app.family.HxTabActivity;
import com.ixvera.launchersub.app.family.find.AuthorizationActivity;
import com.ixvera.launchersub.app.family.login.LoginActivity;
import com.ixvera.launchersub.app.weather.WeatherActivity;
import com.ixvera.launchersub.framework.manager.AppsManager;
import com.ixvera.launchersub.framework.manager.FriendsManager;
import com.ixvera.launchersub.framework.protocol.req.ReqSOS;
import com.ixvera.launchersub.framework.protocol.req.ReqSendMsg;
import com.ixvera.launchersub.framework.protocol.res.ResBase;
import com.ixvera.launchersub.framework.protocol.res.ResSendMessage;
import com.ixvera.launchersub.ui.setting.SettingSosActivity;
import com.ixvera.launchersub.util.Lunar;
import com.ixvera.launchersub.util.SPUtil;
import com.ixvera.launchersub.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import stubserver.StubServer;

/** The main page of the elder desktop: clock and dates, weather, the tiles and SOS. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {
	/**
	 * MUM and DAD are the two relatives registered alongside this phone's own account in the
	 * logged-in SOS test.
	 */
	private static final String MUM = "13800000002";
	private static final String DAD = "13800000003";
	/**
	 * Indexed by digit value, so the position of a matching resource id is the digit it shows.
	 */
	private static final int[] DIGITS = { R.drawable.time_zero, R.drawable.time_one, R.drawable.time_two, R.drawable.time_three,
			R.drawable.time_four, R.drawable.time_five, R.drawable.time_six, R.drawable.time_seven, R.drawable.time_eight,
			R.drawable.time_nine };

	private static View mainPage() {
		HomeTabActivity home = TestSupport.start(HomeTabActivity.class);
		// The page is the view of the fragment the activity registers under the tag "home".
		return home.getSupportFragmentManager().findFragmentByTag("home").getView();
	}

	private static String text(View main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static String started() {
		return TestSupport.nextStarted().getComponent().getClassName();
	}

	private static List<String> spoken() {
		// Takes the last created speech engine; the test that expects no speech checks that this
		// is null instead of calling here.
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		return shadowOf(tts).getSpokenTextList();
	}

	@Test
	public void clockAndDatesRefreshOnTimeTicks() {
		TestSupport.freshApp(1);
		// The clock is sampled before and after the page starts, because a minute may roll over in
		// between.
		String before = TimeUtil.getClockDf(new Date());
		View main = mainPage();
		String after = TimeUtil.getClockDf(new Date());
		String shown = "";
		int[] ids = { R.id.weather_time0_iv, R.id.weather_time1_iv, R.id.weather_time2_iv, R.id.weather_time3_iv };
		for (int id : ids) {
			int res = shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
			for (int d = 0; d < 10; d++) {
				// Each image adds the digit whose drawable it was created from. For example,
				// images built from the one, zero, three and zero drawables give "1030", which
				// must start one of the two sampled clock strings.
				shown += DIGITS[d] == res ? d : "";
			}
		}
		assertTrue(shown, before.startsWith(shown) || after.startsWith(shown));
		Date now = new Date();
		Calendar today = Calendar.getInstance();
		assertEquals(TimeUtil.getSolarDf(now), text(main, R.id.weather_solar_tv));
		assertEquals(new Lunar(today).toString(), text(main, R.id.weather_lunar_tv));
		assertEquals(TimeUtil.getWeekDf(now), text(main, R.id.weather_week_tv));

		((TextView) main.findViewById(R.id.weather_solar_tv)).setText("");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		TestSupport.idle();
		assertEquals(TimeUtil.getSolarDf(new Date()), text(main, R.id.weather_solar_tv));
	}

	/**
	 * The chime reads the hour from the date and the minute from System.currentTimeMillis: the page
	 * is instrumented so that the latter is the looper's clock, set just after a whole hour, and the
	 * zone puts the date at ten in the morning.
	 */
	@Test
	@Config(instrumentedPackages = "com.ixvera.launchersub.ui.home")
	public void hourlyChimeOnTheTickAfterAWholeHour() {
		TimeZone zone = TimeZone.getDefault();
		// The offset puts local time at ten: (34 - utcHour) % 24 plus utcHour is 10 mod 24. For
		// example, UTC hour 3 gives GMT+07:00, and UTC hour 23 gives GMT+11:00, ten the next day.
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:00", (34 - utcHour) % 24)));
		try {
			TestSupport.freshApp(1);
			mainPage();
			// The value is a whole number of hours since the epoch plus five seconds, so the
			// minute the page reads is zero.
			SystemClock.setCurrentTimeMillis(1700002800000L + 5000);
			// With the chime setting off, a tick must not create any speech engine at all.
			SPUtil.getInstance().saveBoolean("ticker_time", false);
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
			TestSupport.idle();
			assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
			SPUtil.getInstance().saveBoolean("ticker_time", true);
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
			TestSupport.idle();
			assertEquals("颐宁向您问候，现在是，上午10点正", spoken().get(0));
		} finally {
			// The default zone is process-wide, so it is restored even when an assertion fails.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void tappingTheClockSpeaksTimeAndLunarDateThenOpensTheAlmanac() {
		TestSupport.freshApp(1);
		View main = mainPage();
		main.findViewById(R.id.weather_time_ll).performClick();
		TestSupport.idle();
		String said = spoken().get(spoken().size() - 1);
		// Only the opening and the lunar date part are checked, since the spoken time follows the
		// real clock.
		assertTrue(said, said.startsWith("颐宁向您报时，现在是") && said.contains("农历" + text(main, R.id.weather_lunar_tv)));
		assertEquals(AlmanacTabActivity.class.getName(), started());
	}

	@Test
	public void weatherTileShowsTheCachedWeatherAndOpensWeather() {
		TestSupport.freshApp(1);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		SPUtil.getInstance().saveString(SPUtil.city, "杭州");
		// The cache key is the city name followed by "weatherinfo0". The entry's date is today so
		// the page accepts it.
		SPUtil.getInstance().saveString("杭州weatherinfo0",
				"{\"day\":0,\"date\":\"" + today + "\",\"city\":\"杭州\",\"high\":12,\"low\":3,\"text\":\"晴\",\"code\":1}");
		View main = mainPage();
		// The tile shows the condition, then low and high joined by a dash with the unit, then the
		// city.
		assertEquals("晴\n3—12 ℃\n杭州\n", TestSupport.texts(main.findViewById(R.id.weather_layout)));
		main.findViewById(R.id.weather_layout).performClick();
		TestSupport.idle();
		assertEquals("杭州晴，3至12℃，颐宁祝您天天开心", spoken().get(spoken().size() - 1));
		Intent weather = TestSupport.nextStarted();
		assertEquals(WeatherActivity.class.getName(), weather.getComponent().getClassName());
		// The weather screen is told it was opened from a spoken tile.
		assertTrue(weather.getBooleanExtra(MainFragment.IS_VOICE, false));
	}

	@Test
	public void unreadableCachedWeatherLeavesTheMainPageUp() {
		TestSupport.freshApp(1);
		SPUtil.getInstance().saveString(SPUtil.city, "杭州");
		// A truncated JSON entry: the page must still come up and show the date.
		SPUtil.getInstance().saveString("杭州weatherinfo0", "{\"day\":0,\"date\":");
		View main = mainPage();
		assertEquals(TimeUtil.getSolarDf(new Date()), text(main, R.id.weather_solar_tv));
	}

	private static void install(String pkg, String label) {
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = pkg;
		app.activityInfo.name = pkg + ".Main";
		app.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
		app.activityInfo.applicationInfo.packageName = pkg;
		app.nonLocalizedLabel = label;
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, app);
	}

	@Test
	public void tilesOpenTheDefaultAppsTheAppListFound() {
		TestSupport.freshApp(1);
		install("com.example.dialer", "电话");
		install("com.example.sms", "短信");
		install("com.example.gallery", "相册");
		install("com.example.camera", "相机");
		View main = mainPage();
		// Letting 300 ms pass lets the page start its app list load before polling for all four
		// apps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(TestSupport.waitFor(() -> AppsManager.getInstance(RuntimeEnvironment.getApplication()).getApplications() != null
				&& AppsManager.getInstance(RuntimeEnvironment.getApplication()).getApplications().size() == 4));
		// These tiles have fixed numeric ids, and each opens the matching app found in the list.
		main.findViewById(0x0501).performClick();
		assertEquals("com.example.dialer.Main", started());
		main.findViewById(0x0502).performClick();
		assertEquals("com.example.sms.Main", started());
		main.findViewById(R.id.album_view).performClick();
		assertEquals("com.example.gallery.Main", started());
		main.findViewById(0x0505).performClick();
		assertEquals("com.example.camera.Main", started());
	}

	@Test
	public void healthTileNeedsLoginAndAppsTileOpensTheAppBox() {
		TestSupport.freshApp(1);
		View main = mainPage();
		main.findViewById(R.id.health_view).performClick();
		assertEquals(LoginActivity.class.getName(), started());
		// Saving a last-login record is enough for the health tile to skip the login screen.
		SPUtil.getInstance().saveString("last_login_account_info", "{\"phone\":\"13800000001\"}");
		main.findViewById(R.id.health_view).performClick();
		assertEquals(HxTabActivity.class.getName(), started());
		main.findViewById(0x0506).performClick();
		assertEquals(AppTabActivity.class.getName(), started());
	}

	/** Confirms SOS on the main page and runs the app until the SMS went out and the call for help was repeated. */
	private static ShadowSmsManager.TextSmsParams sos(View main) {
		main.findViewById(R.id.main_sos_layout).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("点击确认开始紧急呼救!\n确定\n取消\n", TestSupport.texts(confirm.getWindow().getDecorView()));
		confirm.findViewById(172).performClick();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// The call for help keeps reposting itself, so tasks are run one at a time, at most ten,
		// instead of idling the looper. The loop stops once an SMS has gone out and two calls were
		// spoken.
		for (int i = 0; i < 10 && (sms.getLastSentTextMessageParams() == null || spoken().size() < 2); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals("请救援", spoken().get(0));
		assertEquals("请救援", spoken().get(1));
		ShadowDialog.getLatestDialog().findViewById(R.id.sos1_stop_btn).performClick();
		// After stop, idling the looper must add no further call.
		int calls = spoken().size();
		TestSupport.idle();
		assertEquals(calls, spoken().size());
		// Only the last sent message is returned; with several contacts it is the one to the last
		// entry.
		return sms.getLastSentTextMessageParams();
	}

	@Test
	public void sosTextsTheLocationToEachContactAndCallsForHelpUntilStopped() {
		TestSupport.freshApp(1);
		Family.smsService();
		SPUtil.getInstance().saveString("set_sos_items",
				"[{\"contactName\":\"大儿子\",\"phoneNumber\":\"13900000001\"},{\"contactName\":\"女儿\",\"phoneNumber\":\"13900000002\"}]");
		View main = mainPage();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.27);
		here.setLongitude(120.15);
		Bundle extras = new Bundle();
		extras.putString("address", "杭州市西湖区");
		// The SMS reports the location's "address" extra, not the coordinates.
		here.setExtras(extras);
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		ShadowSmsManager.TextSmsParams sent = sos(main);
		assertEquals("13900000002", sent.getDestinationAddress());
		assertEquals("亲友急救信息：\n当前位置：杭州市西湖区", sent.getText());
	}

	/** The texts of the windows shown over everything (the SOS alert's) that say text. */
	private static List<String> alerts(String text) {
		List<String> shown = new ArrayList<String>();
		// The alert is added straight to the window manager rather than shown as a dialog, so the
		// window manager's views are scanned.
		for (View window : ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (TestSupport.texts(window).contains(text)) {
				shown.add(TestSupport.texts(window));
			}
		}
		return shown;
	}

	@Test
	public void sosFromALoggedInPhoneAlertsOnlyTheRelativesHoldingTheSosPermission() {
		TestSupport.server();
		String[] phones = Family.onThisPhone(Family.ME, MUM, DAD);
		SPUtil.getInstance().saveInteger("launcher_mode", 1);
		Intent edit = new Intent(RuntimeEnvironment.getApplication(), AuthorizationActivity.class);
		// The authorization screen is opened for MUM's friend record, found by her user id on the
		// stub server.
		edit.putExtra(AuthorizationActivity.AUTHOR_MODEL, new FriendsManager().queryFriendByMemCode(StubServer.start().user(MUM).user_id));
		AuthorizationActivity author = TestSupport.start(AuthorizationActivity.class, edit);
		// Toggling the SOS permission and saving grants it to MUM only; the screen finishes once
		// the save completes.
		author.findViewById(R.id.sos_layout).performClick();
		author.findViewById(R.id.title_right_btn).performClick();
		assertTrue(TestSupport.waitFor(author::isFinishing));
		Family.smsService();
		SPUtil.getInstance().saveString("set_sos_items", "[{\"contactName\":\"大儿子\",\"phoneNumber\":\"13900000001\"}]");
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setExtras(new Bundle());
		here.getExtras().putString("address", "杭州市西湖区");
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		View main = mainPage();
		main.findViewById(R.id.main_sos_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(172).performClick();
		// The call for help is stopped right away; only the SMS has to go out.
		ShadowDialog.getLatestDialog().findViewById(R.id.sos1_stop_btn).performClick();
		assertTrue(TestSupport.waitFor(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null));
		// a second call for help from this phone, delivered while the first alert is still up
		Family.post(new ReqSOS(RuntimeEnvironment.getApplication()).obtainEntity("杭州市西湖区", "120.15-30.27"), ResBase.class);

		// Dad's phone: his later pushes arrive, the alert doesn't
		TestSupport.logIn(DAD, "abc123");
		// Broadcasts sent in the application are recorded, so their count shows when a push
		// arrived on the logged-in phone.
		List<Intent> pushes = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		int before = pushes.size();
		// A chat message to DAD is sent as a push he must receive, showing that pushes reach him
		// while no SOS alert does.
		Family.as(phones[0], new ReqSendMsg(RuntimeEnvironment.getApplication()).obtainEntity("1", String.valueOf(StubServer.start().user(DAD).user_id), "", "1", "在吗", "0"), ResSendMessage.class);
		assertTrue(TestSupport.waitFor(() -> pushes.size() > before));
		TestSupport.idle();
		assertTrue(alerts("发出求救").isEmpty());

		int toMum = pushes.size();
		TestSupport.logIn(MUM, "abc123");
		// MUM is expected to get both SOS pushes, yet only one alert window may result, since the
		// second arrived while the first was still up.
		assertTrue(TestSupport.waitFor(() -> pushes.size() >= toMum + 2));
		TestSupport.idle();
		assertEquals(1, alerts("发出求救").size());
		// The alert begins with the sender, the call-for-help text and the location line.
		assertTrue(alerts("发出求救").get(0).startsWith(Family.ME + " 发出求救\n位置：杭州市西湖区\n"));
	}

	@Test
	public void sosWithoutALocationTextsTheFailure() {
		TestSupport.freshApp(1);
		Family.smsService();
		SPUtil.getInstance().saveString("set_sos_items", "[{\"contactName\":\"大儿子\",\"phoneNumber\":\"13900000001\"}]");
		// With no last known location, the SMS reports that the location lookup failed.
		assertEquals("亲友急救信息：\n当前位置：获取地理位置失败", sos(mainPage()).getText());
	}

	@Test
	public void sosWithoutContactsOffersTheSosSettings() {
		TestSupport.freshApp(1);
		View main = mainPage();
		main.findViewById(R.id.main_sos_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(172).performClick();
		Dialog tip = ShadowDialog.getLatestDialog();
		// With no SOS contacts stored, confirming shows a tip instead of sending anything.
		assertTrue(TestSupport.texts(tip.getWindow().getDecorView()).startsWith("注意：你还没设置SOS紧急联系人"));
		tip.findViewById(R.id.exit_sure).performClick();
		assertEquals(SettingSosActivity.class.getName(), started());
		// Accepting the tip opens the SOS settings and closes the tip.
		assertFalse(tip.isShowing());
	}
}
