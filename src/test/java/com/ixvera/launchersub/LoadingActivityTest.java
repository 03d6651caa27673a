/*
 * Walks LoadingActivity through the first run, with freshApp(0) storing mode 0 so that no mode is
 * chosen yet. Other tests store mode 1 or 2 to check that a later start skips the guide. idleFor
 * advances the paused main looper's clock, which fires the guide's page turns without waiting in
 * real time. TestSupport.idle runs what a click posts, and nextStarted reads back the intents the
 * app started.
 */
package com.ixvera.launchersub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.ixvera.launchersub.app.family.login.LoginActivity;
import com.ixvera.launchersub.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** First run: the guide pages, the mode choice on the last one, and a later start. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

	/**
	 * Jumps straight to item 2, the last guide page holding the mode choices, instead of waiting
	 * through 10 s of page turns.
	 */
	private static LoadingActivity lastPage() {
		LoadingActivity guide = TestSupport.start(LoadingActivity.class);
		((ViewPager) guide.findViewById(R.id.loading_vp)).setCurrentItem(2);
		return guide;
	}

	@Test
	public void guideTurnsAndElderChoiceOpensHomeAfterTheInstallOffer() {
		TestSupport.freshApp(0);
		LoadingActivity guide = TestSupport.start(LoadingActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.loading_vp);
		// Each 5 s of looper time turns the pager one page. After the first turn, the second dot
		// shows green_bg_btn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, pager.getCurrentItem());
		ImageView dot = (ImageView) guide.findViewById(R.id.loading_page_two);
		assertEquals(R.drawable.green_bg_btn, shadowOf(dot.getDrawable()).getCreatedFromResId());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(2, pager.getCurrentItem());

		guide.findViewById(R.id.old_pattern).performClick();
		// Without the com.iflytek.tts package, picking old_pattern and then start stores mode 1
		// and shows an AlertDialog. Its negative button leads to both the home screen and an
		// intent of the APK MIME type, and the guide finishes.
		guide.findViewById(R.id.guide_start_btn).performClick();
		TestSupport.idle();
		assertEquals(1, (int) SPUtil.getInstance().getInteger("launcher_mode"));
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.idle();
		assertEquals(HomeTabActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
		Intent install = TestSupport.nextStarted();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void guideStaysOnTheLastPage() {
		TestSupport.freshApp(0);
		LoadingActivity guide = TestSupport.start(LoadingActivity.class);
		// Twenty seconds would cover four turns, yet the pager stays on item 2, so the turns stop
		// at the last page instead of wrapping.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(2, ((ViewPager) guide.findViewById(R.id.loading_vp)).getCurrentItem());
	}

	@Test
	public void engineInstalledGoesStraightHome() {
		TestSupport.freshApp(0);
		PackageInfo engine = new PackageInfo();
		engine.packageName = "com.iflytek.tts";
		// Once this package is known to the shadow package manager, the same choice goes home with
		// no dialog. assertNull relies on Robolectric clearing the latest dialog between tests.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(engine);
		LoadingActivity guide = lastPage();
		guide.findViewById(R.id.old_pattern).performClick();
		guide.findViewById(R.id.guide_start_btn).performClick();
		TestSupport.idle();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(HomeTabActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
	}

	@Test
	public void noChoiceAndFamilyModeAreRefused() {
		TestSupport.freshApp(0);
		LoadingActivity guide = lastPage();
		// Pressing start with no choice, and again with young_pattern chosen, only shows a toast
		// each time. The mode stays 0 and no activity is started.
		guide.findViewById(R.id.guide_start_btn).performClick();
		TestSupport.idle();
		assertEquals("请选择模式", TestSupport.toast());
		guide.findViewById(R.id.young_pattern).performClick();
		guide.findViewById(R.id.guide_start_btn).performClick();
		TestSupport.idle();
		assertEquals("子女模式暂未完善，请选择老人模式", TestSupport.toast());
		assertEquals(0, (int) SPUtil.getInstance().getInteger("launcher_mode"));
		assertNull(TestSupport.nextStarted());
	}

	@Test
	public void laterStartWithSavedModeGoesStraightOn() {
		TestSupport.freshApp(1);
		LoadingActivity guide = TestSupport.start(LoadingActivity.class);
		assertEquals(HomeTabActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void laterStartInFamilyModeOpensLoginAndClosesTheGuide() {
		TestSupport.freshApp(2);
		LoadingActivity guide = TestSupport.start(LoadingActivity.class);
		assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}
}
