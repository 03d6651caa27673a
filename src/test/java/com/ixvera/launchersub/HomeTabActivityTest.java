/*
 * Tests the elder home screen under Robolectric. Each test stores mode 1 with TestSupport.freshApp
 * and starts HomeTabActivity through TestSupport.start, which also runs the main looper once. It
 * then presses keys, clicks or broadcasts and checks the pager, dialogs, fragment handlers or the
 * AppsManager list. Started activities are read back with nextStarted. The package test polls with
 * waitFor, which keeps running the main looper for up to 10 s.
 */
package com.ixvera.launchersub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.ixvera.launchersub.framework.base.BaseFragment;
import com.ixvera.launchersub.framework.manager.AppsManager;
import com.ixvera.launchersub.framework.model.ApplicationInfo;
import com.ixvera.launchersub.ui.setting.LauncherSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The elder desktop: its two pages, the keys, the start-up messages and the package receiver. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabActivityTest {

	/**
	 * Returns the drawable resource that a page dot's ImageView was created from, read through its
	 * Robolectric shadow. The tests compare it with the _r and _s icons to tell the current page's
	 * dot from the other.
	 */
	private static int dot(HomeTabActivity home, int id) {
		return shadowOf(((ImageView) home.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void pagesDotsAndBack() {
		TestSupport.freshApp(1);
		HomeTabActivity home = TestSupport.start(HomeTabActivity.class);
		ViewPager pager = (ViewPager) home.findViewById(R.id.home_tab_pager);
		// The pager opens on item 1. Moving it to item 0 should give the _r icon to the page0 dot
		// and the _s icon to page1.
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		assertEquals(R.drawable.new_home_add_contacts_icon_r, dot(home, R.id.page0));
		assertEquals(R.drawable.new_home_add_contacts_icon_s, dot(home, R.id.page1));
		// Back on item 0 is consumed, so onKeyDown returns true. It returns the pager to item 1,
		// and the activity keeps running instead of finishing.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, pager.getCurrentItem());
		assertEquals(R.drawable.new_home_add_contacts_icon_r, dot(home, R.id.page1));
		assertFalse(home.isFinishing());
	}

	@Test
	public void menuKeyOpensSettingsRows() {
		TestSupport.freshApp(1);
		HomeTabActivity home = TestSupport.start(HomeTabActivity.class);
		KeyEvent menu = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
		home.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
		// The menu key's dialog is fetched as the latest one Robolectric recorded. Clicking its
		// preference row must both start LauncherSettingActivity and dismiss the dialog.
		Dialog bottom = ShadowDialog.getLatestDialog();
		assertTrue(bottom.isShowing());
		bottom.findViewById(R.id.preference_layout).performClick();
		assertEquals(LauncherSettingActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
		assertFalse(bottom.isShowing());
		// A second menu press and then the system-settings row start the platform settings screen
		// by its action rather than by a component.
		home.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
		bottom.findViewById(R.id.system_setting_layout).performClick();
		assertEquals(Settings.ACTION_SETTINGS, TestSupport.nextStarted().getAction());
	}

	@Test
	public void startUpMessagesGoToTheMainPage() {
		TestSupport.freshApp(1);
		HomeTabActivity home = TestSupport.start(HomeTabActivity.class);
		BaseFragment main = (BaseFragment) home.getSupportFragmentManager().findFragmentByTag("home");
		BaseFragment quick = (BaseFragment) home.getSupportFragmentManager().findFragmentByTag("quick_contact");
		// After start-up, message codes 257 and 258 are pending only in the handler of the
		// fragment tagged home, and neither is pending in the one tagged quick_contact.
		assertTrue(main.getmHandler().hasMessages(257) && main.getmHandler().hasMessages(258));
		assertFalse(quick.getmHandler().hasMessages(257) || quick.getmHandler().hasMessages(258));
	}

	@Test
	public void packageReceiverUpdatesTheAppList() {
		TestSupport.freshApp(1);
		TestSupport.start(HomeTabActivity.class);
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "com.example.notes";
		app.activityInfo.name = "com.example.notes.Main";
		app.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
		app.activityInfo.applicationInfo.packageName = "com.example.notes";
		app.nonLocalizedLabel = "Notes";
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// Registers the fake app as a launcher activity in the shadow package manager before the
		// broadcast, so the rebuilt list can find it under its nonLocalizedLabel.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, app);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
		assertTrue(TestSupport.waitFor(() -> listed("Notes")));
		// Removing the resolve info before sending PACKAGE_REMOVED acts as the uninstall, and the
		// title must then leave the list within waitFor's 10 s.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeResolveInfosForIntent(launcher, "com.example.notes");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
		assertTrue(TestSupport.waitFor(() -> !listed("Notes")));
	}

	private static boolean listed(String title) {
		List<ApplicationInfo> apps = AppsManager.getInstance(RuntimeEnvironment.getApplication()).getApplications();
		// Loops over a toArray copy instead of the live list. A null list counts as empty, so a
		// list not yet built reads as not listed.
		for (Object info : apps == null ? new Object[0] : apps.toArray()) {
			if (title.equals(((ApplicationInfo) info).title)) {
				return true;
			}
		}
		return false;
	}
}
