/*
 * Exercises the apps box with three fake launcher apps registered in the package manager before
 * each test. The apps list singleton and the quick-apps table are reset first, so the box seeds
 * its built-in quick entries again. open then waits for the asynchronous grid and list to fill.
 * Tests compare the on-screen grid with the quick table read back in app id order. They switch
 * between the quick and all-apps tabs by their radio buttons and drive the checkboxes and a
 * synthetic long-press drag. The saved "laun_edit" flag turns all editing off.
 */
package com.ixvera.launchersub.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.ixvera.launchersub.HomeTabActivity;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.TestSupport;
import com.ixvera.launchersub.framework.manager.AppsManager;
import com.ixvera.launchersub.framework.manager.QuickAppManager;
import com.ixvera.launchersub.framework.model.ApplicationInfo;
import com.ixvera.launchersub.util.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/** The apps box: the quick tab (seeded, launches, keeps its dragged order) and the all-apps tab that edits it. */
@RunWith(RobolectricTestRunner.class)
public class AppTabActivityTest {

	/**
	 * Every fake app is registered against this launcher query, and removal later uses the same
	 * intent, so the two must match.
	 */
	private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER);
	private final Context context = RuntimeEnvironment.getApplication();
	private AppTabActivity box;
	private GridView grid;
	private ListView all;

	@Before
	public void setUp() {
		freshAppsBox();
		// Registered as Bee, Ant, Cat; the all-apps tab is expected to list them sorted by label.
		install("com.b", "Bee");
		install("com.a", "Ant");
		install("com.c", "Cat");
	}

	/** A fresh install: the app list singleton (it outlives a test) not loaded yet, the quick table empty. */
	public static void freshAppsBox() {
		TestSupport.freshApp(1);
		// Both static fields are cleared because the instance and its cached list survive between
		// tests; leaving either set would skip the fresh load.
		ReflectionHelpers.setStaticField(AppsManager.class, "instance", null);
		ReflectionHelpers.setStaticField(AppsManager.class, "mApplications", null);
		// Emptying the table makes the box treat this as a first run and seed its four built-in
		// entries.
		new QuickAppManager(RuntimeEnvironment.getApplication()).deleteAllQuickApp();
	}

	private void install(String pkg, String label) {
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = pkg;
		app.activityInfo.name = pkg + ".Main";
		app.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
		app.activityInfo.applicationInfo.packageName = pkg;
		// The label is what the all-apps list shows and what the quick table stores as the title.
		app.nonLocalizedLabel = label;
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(LAUNCHER, app);
	}

	private void open(final int quickApps) {
		box = TestSupport.start(AppTabActivity.class);
		grid = (GridView) box.findViewById(R.id.quick_app_vgv);
		all = (ListView) box.findViewById(R.id.apps_lv);
		// Polling both conditions keeps the test from asserting before the background load has put
		// the expected count in the grid and anything in the list.
		assertTrue(TestSupport.waitFor(() -> grid.getChildCount() == quickApps && all.getAdapter().getCount() > 0));
	}

	private String tap(View view) {
		view.performClick();
		Intent next = TestSupport.nextStarted();
		// An explicit intent is reported by its class name and an implicit one by its action and
		// first category; that is how the native-home tile is told apart.
		return next.getComponent() == null ? next.getAction() + " " + next.getCategories().iterator().next() : next.getComponent().getClassName();
	}

	private String quickTable() {
		StringBuilder sb = new StringBuilder();
		// Reading in app id order gives the stored order, so equality with the grid means the
		// visible order was persisted.
		for (ApplicationInfo app : new QuickAppManager(context).queryQuickAppListOrderByAppId()) {
			sb.append(app.title).append('\n');
		}
		return sb.toString();
	}

	/** Holds the first cell, drags it onto the last and lets go. */
	private void dragFirstToLast() {
		View from = grid.getChildAt(0), to = grid.getChildAt(grid.getChildCount() - 1);
		long down = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from.getLeft() + 10, from.getTop() + 10, 0));
		// Holding still for a second passes the long-press timeout, so the grid is in drag mode
		// before any move.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Ten moves step evenly from the first cell to the last, with move i at i/10 of the
		// distance. For example, with cells 300 px apart move 5 sits 150 px right of the start,
		// all 10 px inside the cell.
		for (int i = 1; i <= 10; i++) {
			grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					from.getLeft() + 10 + (to.getLeft() - from.getLeft()) * i / 10, from.getTop() + 10 + (to.getTop() - from.getTop()) * i / 10, 0));
		}
		grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, to.getLeft() + 10, to.getTop() + 10, 0));
	}

	@Test
	public void quickTabSeedsTheBuiltInsLaunchesThemAndKeepsTheDraggedOrder() {
		open(4);
		assertEquals("桌面设置\n一键还原\n蓝桥下载\n原生桌面\n", TestSupport.texts(grid));
		assertEquals(quickTable(), TestSupport.texts(grid));
		assertEquals("com.ixvera.launchersub.ui.setting.LauncherSettingActivity", tap(grid.getChildAt(0)));
		assertEquals("com.ixvera.launchersub.ui.home.QRCodeActivity", tap(grid.getChildAt(2)));
		// The fourth built-in starts the main-home action rather than a class.
		assertEquals(Intent.ACTION_MAIN + " " + Intent.CATEGORY_HOME, tap(grid.getChildAt(3)));

		dragFirstToLast();
		// The dragged first entry ends up last in the stored table, and the others move up one
		// place.
		assertEquals("一键还原\n蓝桥下载\n原生桌面\n桌面设置\n", quickTable());
	}

	@Test
	public void allTabListsTheAppsQuickOnesFirstLaunchesThemAndItsBoxesEditTheQuickTab() {
		open(4);
		box.findViewById(R.id.tab_rb_all).performClick();
		TestSupport.idle();
		assertEquals("Ant\nBee\nCat\n", TestSupport.texts(all));
		assertEquals("com.a.Main", tap(all.getChildAt(0)));

		// Row 2 is Cat; checking its box adds it to the quick table, after the four built-ins.
		all.getChildAt(2).findViewById(R.id.item_apps_cb).performClick();
		box.findViewById(R.id.tab_rb_usual).performClick();
		TestSupport.idle();
		assertEquals("桌面设置\n一键还原\n蓝桥下载\n原生桌面\nCat\n", TestSupport.texts(grid));

		// Reopening shows five quick cells, and the all-apps list puts quick apps first, so Cat
		// now leads it.
		open(5);
		box.findViewById(R.id.tab_rb_all).performClick();
		TestSupport.idle();
		assertEquals("Cat\nAnt\nBee\n", TestSupport.texts(all));
		// Unchecking the now-first Cat removes it from the table, leaving the four built-ins.
		all.getChildAt(0).findViewById(R.id.item_apps_cb).performClick();
		assertEquals("桌面设置\n一键还原\n蓝桥下载\n原生桌面\n", quickTable());
	}

	@Test
	public void installedAndRemovedAppsShowInBothTabs() {
		// The home activity runs alongside the box while the package broadcasts are sent.
		TestSupport.start(HomeTabActivity.class);
		open(4);
		box.findViewById(R.id.tab_rb_all).performClick();
		TestSupport.idle();
		// Cat is made a quick app first so its later removal can be checked on the quick tab too.
		all.getChildAt(2).findViewById(R.id.item_apps_cb).performClick();
		install("com.d", "Dog");
		context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.d")));
		// The added app is appended after the existing entries, and the list updates
		// asynchronously.
		assertTrue(TestSupport.waitFor(() -> TestSupport.texts(all).equals("Cat\nAnt\nBee\nDog\n")));
		// Removing it from the package manager before the broadcast means the refresh no longer
		// finds the app.
		shadowOf(context.getPackageManager()).removeResolveInfosForIntent(LAUNCHER, "com.c");
		context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.c")));
		assertTrue(TestSupport.waitFor(() -> TestSupport.texts(all).equals("Ant\nBee\nDog\n")));
		box.findViewById(R.id.tab_rb_usual).performClick();
		TestSupport.idle();
		// Uninstalling a quick app drops it from the quick tab as well.
		assertEquals("桌面设置\n一键还原\n蓝桥下载\n原生桌面\n", TestSupport.texts(grid));
	}

	@Test
	public void editingIsOffWhileLocked() {
		// With the lock set, the drag below must leave the stored order untouched and the
		// checkboxes hidden.
		SPUtil.getInstance().saveBoolean("laun_edit", true);
		open(4);
		dragFirstToLast();
		assertEquals("桌面设置\n一键还原\n蓝桥下载\n原生桌面\n", quickTable());
		box.findViewById(R.id.tab_rb_all).performClick();
		TestSupport.idle();
		assertEquals(View.GONE, all.getChildAt(0).findViewById(R.id.item_apps_cb).getVisibility());
	}
}
