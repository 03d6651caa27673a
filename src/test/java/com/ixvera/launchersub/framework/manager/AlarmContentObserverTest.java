/*
 * Follows one reminder through its whole life in a single test. The alarm table is cleared and the
 * observer is started as the home screen starts it. A reminder is inserted an hour ahead and then
 * moved a minute later, and exactly one alarm must be scheduled at the new time, carrying the
 * reminder's id. Firing that alarm must mark the reminder "已过期", speak it, play the chime, and
 * start FloatingWindowService, whose close button removes the window and stops the service.
 * Deleting the reminder leaves nothing scheduled.
 */
package com.ixvera.launchersub.framework.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.TestSupport;
import com.ixvera.launchersub.app.family.model.AlarmModel;
import com.ixvera.launchersub.framework.bl.FloatingWindowService;
import com.ixvera.launchersub.framework.db.LocalUriField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The reminder alarm: saving or changing a reminder schedules the next one; when it fires the
 * reminder is marked, chimed, spoken and shown in a floating window the user can close.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmContentObserverTest {

	@Test
	public void savedReminderIsScheduledFiresAndShows() throws Exception {
		TestSupport.freshApp(1);
		Application app = RuntimeEnvironment.getApplication();
		// Clears all reminders, so the schedule starts empty and the count checks below see only
		// this one.
		app.getContentResolver().delete(LocalUriField.ALARM_URI, null, null);
		// as HomeTabActivity starts it
		AlarmContentObserver.getInstance(KnowApp.getContext()).registerContentObserver();
		AlarmContentObserver.getInstance(KnowApp.getContext()).startAlaram();
		ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		AlarmManager manager = new AlarmManager();
		AlarmModel model = new AlarmModel();
		// The time is rounded down to a whole minute and an hour is added: 10:17:45 becomes
		// 10:17:00, then 11:17:00.
		long at = System.currentTimeMillis() / 60000 * 60000 + 3600000;
		model.setDays(at);
		model.setNextTime(at);
		model.setAlarmType(1);
		model.setDesc("吃药");
		model.setName("我");
		model.setCreateDate("now");
		// insertAlarmModel returns the new row id, which must match the fired intent's al_id
		// extra.
		model.setId(manager.insertAlarmModel(model));
		TestSupport.idle();
		model.setDays(at + 60000);
		model.setNextTime(at + 60000);
		manager.updateAlarmModel(model);
		TestSupport.idle();
		// the change cancels at once and schedules again a second later, leaving the main thread free
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		// Advancing the main looper one second runs the delayed rescheduling.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(1, scheduled.size());
		assertEquals(at + 60000, scheduled.get(0).getTriggerAtMs());
		// The scheduled PendingIntent's saved intent carries the broadcast action and the reminder
		// id.
		Intent fired = shadowOf(scheduled.get(0).operation).getSavedIntent();
		assertEquals("com.ixvera.launchersub.hxalmanac", fired.getAction());
		assertEquals(model.getId(), fired.getIntExtra("al_id", 0));

		// Sending the PendingIntent delivers what the alarm would deliver when it fires.
		scheduled.get(0).operation.send();
		TestSupport.idle();
		assertEquals("已过期", manager.queryAlarmModelById(model.getId()).getRemain());
		assertTrue(TestSupport.waitFor(() -> TestSupport.spoken() != null && TestSupport.spoken().endsWith("提醒您,吃药")));
		// Reads SoundManager's private mSoundPool by reflection, to check that dingdong was
		// played.
		SoundPool chime = ReflectionHelpers.getField(SoundManager.getSoundManager(app), "mSoundPool");
		assertTrue(shadowOf(chime).wasResourcePlayed(R.raw.dingdong));

		// The fired reminder records a start of FloatingWindowService, which the test then builds
		// from that intent and starts itself.
		Intent show = shadowOf(app).getNextStartedService();
		FloatingWindowService service = Robolectric.buildService(FloatingWindowService.class, show).create().startCommand(0, 1).get();
		ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf((WindowManager) service.getSystemService(Context.WINDOW_SERVICE));
		// The most recently added window view is taken as the reminder window.
		ViewGroup window = (ViewGroup) windows.getViews().get(windows.getViews().size() - 1);
		assertTrue(TestSupport.texts(window).contains("吃药\n"));
		// The close button is expected to be the window's last child.
		Button close = (Button) window.getChildAt(window.getChildCount() - 1);
		assertEquals("关闭", close.getText().toString());
		close.performClick();
		assertTrue(!windows.getViews().contains(window));
		assertTrue(shadowOf(service).isStoppedBySelf());

		manager.deleteAlarmById(model.getId());
		TestSupport.idle();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
