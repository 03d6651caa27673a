/*
 * Each test starts from an empty article table. It then checks either the list opened from the
 * tile or the list opened from the health hub with no login, and asserts on the rows the adapter
 * builds and on the stored articles. The first test also opens the detail screen and checks how
 * its text is cut into spoken chunks.
 */
package com.ixvera.launchersub.app.family.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.TestSupport;
import com.ixvera.launchersub.app.family.FamilyTiles;
import com.ixvera.launchersub.framework.manager.HealthArticleManager;
import com.ixvera.launchersub.framework.model.HealthArticleModel;
import com.ixvera.launchersub.ui.home.HealthActivity;
import com.ixvera.launchersub.util.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Health articles: 103 adds the article it returns to the stored list (one row a title), also after
 * the activation a device without login gets first; a tap opens the detail, read aloud in chunks.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthArticleListActivityTest {

	private HealthArticleManager manager;

	@Before
	public void setUp() {
		// The manager is a static singleton, so it is cleared first; without this, getInstance
		// would hand back an instance from an earlier test rather than one built on this test's
		// application.
		HealthArticleManager.mHealthArticleManager = null;
		manager = HealthArticleManager.getInstance(RuntimeEnvironment.getApplication());
		// Empties the table so every row counted later comes from this test.
		manager.deleteAll();
	}

	/**
	 * Stores an article with a fixed push date of 20240101, which the detail screen shows as
	 * 2024—01—01.
	 */
	private void store(String title, String content) {
		HealthArticleModel model = new HealthArticleModel();
		model.setArticle_title(title);
		model.setArticle_content(content);
		model.setPush_date("20240101");
		manager.insertArticle(model);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void tileAddsTodaysArticleAndReadsAStoredOneAloud() {
		StringBuilder sb = new StringBuilder();
		// 45 copies of an 8-character sentence make 360 characters, which reading aloud splits
		// into a 200-character chunk and a 160-character chunk.
		for (int i = 0; i < 45; i++) {
			sb.append("每天喝牛奶补钙。");
		}
		String content = sb.toString();
		store("老人补钙有讲究", content);
		HealthArticleListActivity articles = TestSupport.start(HealthArticleListActivity.class, FamilyTiles.tap("每日健康"));
		final ListView list = (ListView) articles.findViewById(R.id.health_article_list_list_view);
		// Two rows means the article the tile's fetch returned was added next to the stored one.
		assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 2));
		View today = list.getAdapter().getView(0, null, list);
		assertEquals("起床三个半分钟", text(today, R.id.item_health_article_list_title));
		String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// The expected date is today's yyyyMMdd string with its year, month and day joined by the
		// "—" dash.
		assertEquals(date.substring(0, 4) + "—" + date.substring(4, 6) + "—" + date.substring(6),
				text(today, R.id.item_health_article_list_time));

		// Position 1 is the stored article, because the newly fetched one is listed first.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		HealthArticleDetail detail = TestSupport.start(HealthArticleDetail.class, TestSupport.nextStarted());
		assertEquals("老人补钙有讲究", text(detail.getWindow().getDecorView(), R.id.activity_health_article_detail_title));
		assertEquals("2024—01—01", text(detail.getWindow().getDecorView(), R.id.activity_health_article_detail_time));
		// Opening the detail sets the stored article's read flag to 1.
		assertEquals(1, manager.queryAllArticles().get(1).getIs_read());

		detail.findViewById(R.id.title_right_btn).performClick();
		// While it reads, the title button's label switches to 停止.
		assertEquals("停止", text(detail.getWindow().getDecorView(), R.id.right_tv));
		// Runs the queued tasks so both chunks get spoken and the label turns back to 播放.
		TestSupport.idle();
		List<String> spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
		assertEquals(content.substring(0, 200), spoken.get(0));
		assertEquals(content.substring(200, 360), spoken.get(1));
		assertEquals(2, spoken.size());
		assertEquals("播放", text(detail.getWindow().getDecorView(), R.id.right_tv));
	}

	@Test
	public void withoutLoginTheActivatedDeviceGetsTheArticleOnceATitle() {
		TestSupport.server();
		TestSupport.freshApp(1);
		// Uses the same title that the fetch returns in the first test, so a reload that
		// duplicated it would show two rows.
		store("起床三个半分钟", "醒后躺半分钟");
		HealthActivity hub = TestSupport.start(HealthActivity.class);
		View icon = hub.findViewById(R.id.health_cons_icon);
		long now = SystemClock.uptimeMillis();
		// The icon gets a raw down and up pair at the same instant, delivered through its touch
		// handling.
		icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		HealthArticleListActivity articles = TestSupport.start(HealthArticleListActivity.class, TestSupport.nextStarted());
		final ListView list = (ListView) articles.findViewById(R.id.health_article_list_list_view);
		// A one-element array lets the observer set a flag that the lambda below can read.
		final boolean[] reloaded = new boolean[1];
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				reloaded[0] = true;
			}
		});
		// The observer fires when the adapter reloads, which happens after the activation step.
		assertTrue(TestSupport.waitFor(() -> reloaded[0]));
		assertTrue(SPUtil.getInstance().getBoolean("activation_device", false));
		// Still one row and one stored article: the fetched article has the stored title and is
		// not added a second time.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, manager.queryAllArticles().size());
	}
}
