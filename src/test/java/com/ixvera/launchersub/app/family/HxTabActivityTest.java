/*
 * Signs up and logs in against the StubServer, then visits the four tabs from last to first and
 * checks each title and a text in its content. It taps the first seven tiles of the home grid: six
 * open their screens, and the seventh places a call. Last it long-presses the first tile and drags
 * it onto the third. The resulting order is written to SPUtil under hx_index_data, and a fresh
 * HxTabActivity must show and open the tiles in that order.
 */
package com.ixvera.launchersub.app.family;

import static com.ixvera.launchersub.TestSupport.nextStarted;
import static com.ixvera.launchersub.TestSupport.start;
import static com.ixvera.launchersub.TestSupport.texts;
import static com.ixvera.launchersub.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.TestSupport;
import com.ixvera.launchersub.app.family.find.ForumActivity;
import com.ixvera.launchersub.app.family.find.HealthArticleListActivity;
import com.ixvera.launchersub.app.family.find.NewsSplashActivity;
import com.ixvera.launchersub.app.health.WalkActivity;
import com.ixvera.launchersub.app.study.StudyListActivity;
import com.ixvera.launchersub.ui.home.SoupActivity2;
import com.ixvera.launchersub.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The family home's four tabs, its tiles, and a dragged tile order kept for the next start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class HxTabActivityTest {

	private static String tile(ViewGroup grid, int i) {
		return texts(grid.getChildAt(i)).trim();
	}

	@Test
	public void tabsTitleTilesOpenTheirScreensAndADragIsKept() {
		TestSupport.server();
		TestSupport.freshApp(2);
		TestSupport.signUp("13800000051", "abc123");
		TestSupport.logIn("13800000051", "abc123");
		// Starts the tabs from the intent the login started.
		HxTabActivity tabs = start(HxTabActivity.class, nextStarted());
		View title = tabs.findViewById(R.id.home_title_controll);
		String[] names = { "首页", "协助", "聊天", "我" };
		String[] views = { "每日健康", "亲友位置", "", "退出登录" };
		// The chat tab's expected text is empty, which any content contains, so for that tab only
		// the title is checked.
		for (int i = 3; i >= 0; i--) {
			tabs.findViewById(new int[] { R.id.tab_container0, R.id.tab_container1, R.id.tab_container2, R.id.tab_container3 }[i]).performClick();
			TestSupport.idle();
			assertEquals(names[i] + "\n", texts(title));
			assertTrue(texts(tabs.findViewById(R.id.tab_content)).contains(views[i]));
		}
		// Drains the intents the tabs started, so each tile's nextStarted below returns only what
		// that tap launched.
		while (nextStarted() != null) {
			// drops what the tabs started
		}

		ViewGroup grid = tabs.findViewById(R.id.index_dgv);
		Class<?>[] screens = { HealthArticleListActivity.class, StudyListActivity.class, ForumActivity.class, SoupActivity2.class,
				NewsSplashActivity.class, WalkActivity.class };
		for (int i = 0; i < screens.length; i++) {
			grid.getChildAt(i).performClick();
			// Tile i must open screens[i]; the tile's title serves as the failure message.
			assertEquals(tile(grid, i), screens[i].getName(), nextStarted().getComponent().getClassName());
		}
		grid.getChildAt(6).performClick();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The seventh tile calls a fixed number with ACTION_CALL.
		assertEquals("tel:02000000000", call.getDataString());

		// a long press on the first tile and a drag onto the third moves it there
		View from = grid.getChildAt(0), to = grid.getChildAt(2);
		long down = SystemClock.uptimeMillis();
		float x = from.getLeft() + from.getWidth() / 2f, y = from.getTop() + from.getHeight() / 2f;
		grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding the pointer down for one second of looper time lets the long press fire and
		// start the drag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		float tx = to.getLeft() + to.getWidth() / 2f, ty = to.getTop() + to.getHeight() / 2f;
		// The move and the up keep the down event's time, so the grid treats them as one gesture.
		grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, tx, ty, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, tx, ty, 0));
		// Saving runs asynchronously, so the test polls until the stored order contains the moved
		// tile.
		assertTrue(waitFor(() -> SPUtil.getInstance().getString("hx_index_data", "").contains("每日健康")));

		ViewGroup again = start(HxTabActivity.class).findViewById(R.id.index_dgv);
		// With the first tile moved to position 2, the former second tile moves to 0. A new
		// instance therefore reading 快乐学习 at 0 and 每日健康 at 2 proves the order was loaded, and tile
		// 2 still opens the health list.
		assertEquals("快乐学习", tile(again, 0));
		assertEquals("每日健康", tile(again, 2));
		again.getChildAt(2).performClick();
		assertEquals(HealthArticleListActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
