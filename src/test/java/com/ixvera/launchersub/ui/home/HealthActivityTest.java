/*
 * Checks each icon of the health hub by replaying a press, an optional vertical move and a release
 * on it, then reading the next started intent from Robolectric. Small moves count as taps that
 * start a screen, a call or a web view. A larger move counts as a drag and starts nothing.
 */
package com.ixvera.launchersub.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.TestSupport;
import com.ixvera.launchersub.app.family.find.ForumActivity;
import com.ixvera.launchersub.app.family.find.HealthArticleListActivity;
import com.ixvera.launchersub.app.family.find.NewsSplashActivity;
import com.ixvera.launchersub.app.health.WalkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The health hub (nothing in the app starts it, so the run starts it): what each icon opens. */
@RunWith(RobolectricTestRunner.class)
public class HealthActivityTest {

	/** Presses the icon, moves by dy and lets go; the intent the release started, or null. */
	private static Intent press(HealthActivity hub, int id, float dy) {
		// All three events share one timestamp and x stays at 5, so only dy decides between tap
		// and drag. nextStarted returns null when nothing was started, which the last assertion
		// relies on.
		View icon = hub.findViewById(id);
		long now = SystemClock.uptimeMillis();
		icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5, 5 + dy, 0));
		icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5 + dy, 0));
		return TestSupport.nextStarted();
	}

	@Test
	public void iconsOpenTheirScreensAndADragOpensNothing() {
		TestSupport.freshApp(1);
		HealthActivity hub = TestSupport.start(HealthActivity.class);
		assertEquals(SoupActivity2.class.getName(), press(hub, R.id.soup_icon, 0).getComponent().getClassName());
		// A 10 px move is still treated as a tap.
		assertEquals(WalkActivity.class.getName(), press(hub, R.id.walk_icon, 10).getComponent().getClassName());
		Intent site = press(hub, R.id.yi_health_icon, 0);
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.189jk.cn", site.getDataString());
		Intent call = press(hub, R.id.registration_icon, 0);
		// The registration icon places a call directly rather than opening the dialer.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
		assertEquals(HealthArticleListActivity.class.getName(), press(hub, R.id.health_cons_icon, 0).getComponent().getClassName());
		assertEquals(NewsSplashActivity.class.getName(), press(hub, R.id.news_cons_icon, 0).getComponent().getClassName());
		assertEquals(ForumActivity.class.getName(), press(hub, R.id.forum_icon, 0).getComponent().getClassName());
		// A 30 px move on the same icon is a drag and starts nothing.
		assertNull(press(hub, R.id.forum_icon, 30));
	}
}
