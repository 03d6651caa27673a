/*
 * Exercises the walking screen against the local walk content provider. One test opens the screen
 * from the family tile, adds a fake step-detector sensor and a bound StepService, and starts
 * counting. It sends twelve step events, checks the daily total, then stops the service. The other
 * tests seed rows and check the day chart's drawn text and the week, month and year totals and
 * maximum labels. They also check how the y axis grows when the day's maximum passes the default
 * scale.
 */
package com.ixvera.launchersub.app.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.TestSupport;
import com.ixvera.launchersub.app.family.FamilyTiles;
import com.ixvera.launchersub.framework.db.LocalUriField;
import com.ixvera.launchersub.framework.manager.WalkManager;
import com.ixvera.launchersub.ui.pedometer.StepService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSensor;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The walking screen: counting on and off with the running total, and the period tabs' charts. */
@RunWith(RobolectricTestRunner.class)
public class WalkActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** The texts the chart draws, each followed by '|'. */
	private static String chart(WalkActivity walk) {
		// Measures and lays the view out at a fixed 480x400 so the drawn labels do not depend on
		// screen size; the shadow canvas records every text drawn.
		View view = walk.findViewById(R.id.walk_wv);
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 400);
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		ShadowCanvas shadow = shadowOf(canvas);
		// Starting with '|' encloses each text in bars, so matching "|37|" cannot hit part of a
		// longer number.
		StringBuilder sb = new StringBuilder("|");
		for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
			sb.append(shadow.getDrawnTextEvent(i).text).append('|');
		}
		return sb.toString();
	}

	private static String text(WalkActivity walk, int id) {
		return ((TextView) walk.findViewById(id)).getText().toString();
	}

	@Test
	public void tileStartsCountingAndShowsTheStepsAsTheyArrive() {
		Intent intent = FamilyTiles.tap("一起散步");
		// Empties the walk table so the total starts from zero.
		app.getContentResolver().delete(LocalUriField.WALK_URI, null, null);
		WalkActivity walk = TestSupport.start(WalkActivity.class, intent);
		SensorManager sensors = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
		Sensor detector = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);
		shadowOf(sensors).addSensor(detector);
		StepService service = Robolectric.buildService(StepService.class).create().get();
		// bindService to StepService is answered with this service's binder, so the screen talks
		// to the same instance that receives the sensor events.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StepService.class), service.onBind(null));

		walk.findViewById(R.id.start_btn).performClick();
		TestSupport.idle();
		assertEquals("停止", text(walk, R.id.start_btn));
		assertEquals("com.ixvera.launchersub.step", shadowOf(app).getNextStartedService().getAction());
		// Twelve detector events, each with a value of 1, should give a daily total of 12.
		for (int i = 0; i < 12; i++) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(detector, new float[] {1}).build());
		}
		TestSupport.idle();
		assertEquals("日总步数:12", text(walk, R.id.walk_step_tv));
		walk.findViewById(R.id.start_btn).performClick();
		assertEquals("开始", text(walk, R.id.start_btn));
		// Stopping counting stops the same service action that starting launched.
		assertEquals("com.ixvera.launchersub.step", shadowOf(app).getNextStoppedService().getAction());
	}

	@Test
	public void tabsShowThePeriodTotalsAndMarkTheMaximum() {
		app.getContentResolver().delete(LocalUriField.WALK_URI, null, null);
		// No data: the axes only.
		assertEquals("|50|100|150|200|250|300|350|400|450|500|步数|0|2|4|6|8|10|12|14|16|18|20|22|24|时|",
				chart(TestSupport.start(WalkActivity.class)));

		// 37 steps this hour and 15 in another hour of today.
		new WalkManager(app).statisStep(37);
		Calendar other = Calendar.getInstance();
		// Picks hour 0, or 23 when the current hour is 0, so the second row always falls in a
		// different hour of today.
		other.set(Calendar.HOUR_OF_DAY, other.get(Calendar.HOUR_OF_DAY) == 0 ? 23 : 0);
		ContentValues row = new ContentValues();
		row.put("step", 15);
		// data1 holds the time in millis, and data2 to data5 hold the hour, day, month and year
		// strings, so the row lands in today's buckets at every period.
		row.put("data1", String.valueOf(other.getTimeInMillis()));
		String[] keys = {"yyyy-MM-dd-HH", "yyyy-MM-dd", "yyyy-MM", "yyyy"};
		for (int i = 0; i < keys.length; i++) {
			row.put("data" + (i + 2), new SimpleDateFormat(keys[i]).format(other.getTime()));
		}
		app.getContentResolver().insert(LocalUriField.WALK_URI, row);

		final WalkActivity walk = TestSupport.start(WalkActivity.class);
		assertEquals("日总步数:52", text(walk, R.id.walk_step_tv));
		// The day chart's last label is the hourly maximum: 37, not 15.
		assertTrue(chart(walk).endsWith("|时|37|"));
		int[] tabs = {R.id.tab_week, R.id.tab_month, R.id.tab_year};
		String names = "周月年";
		for (int i = 0; i < tabs.length; i++) {
			// Both rows fall in this week, month and year, so each period total is 37 + 15 = 52,
			// and the maximum bar is the whole 52.
			final String total = names.charAt(i) + "总步数:52";
			walk.findViewById(tabs[i]).performClick();
			// Tab totals load asynchronously, so the label is waited for.
			assertTrue(TestSupport.waitFor(() -> text(walk, R.id.walk_step_tv).equals(total)));
			assertTrue(chart(walk).endsWith("|52|"));
		}
	}

	@Test
	public void aDayMaximumAboveAThousandRaisesTheTopGridLineAboveIt() {
		app.getContentResolver().delete(LocalUriField.WALK_URI, null, null);
		new WalkManager(app).statisStep(1200);
		// With a day maximum of 1200, the grid runs from 200 to 2000 in steps of 200 instead of 50
		// to 500.
		assertEquals("|200|400|600|800|1000|1200|1400|1600|1800|2000|步数|0|2|4|6|8|10|12|14|16|18|20|22|24|时|1200|",
				chart(TestSupport.start(WalkActivity.class)));
	}
}
