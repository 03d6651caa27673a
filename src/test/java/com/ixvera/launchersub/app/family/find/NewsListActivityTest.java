/*
 * Covers the news flow. The first test goes from the tile through the splash to the list, loads
 * more from the footer, opens an item's detail and has it read on into the next items, then hands
 * the detail's result back so the list marks those items. The second test checks that items
 * already stored are not counted as new and keep their read colour, and that reopening reports
 * nothing new. The third drives the detail screen directly and leaves while the next item is still
 * loading.
 */
package com.ixvera.launchersub.app.family.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.TestSupport;
import com.ixvera.launchersub.app.family.FamilyTiles;
import com.ixvera.launchersub.app.family.model.NewsModel;
import com.ixvera.launchersub.framework.manager.NewsManager;
import com.ixvera.launchersub.ui.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * News: the list from the local table refreshed with 101 (more by the last id), the detail (102)
 * read aloud moving on to the next items, and the read/voiced states kept.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsListActivityTest {

	/** The row view the list's adapter gives for the item at index. */
	private static View row(XListView list, int index) {
		// Adapter position 0 is the list's header, so item index i sits at position i + 1.
		return list.getAdapter().getView(index + 1, null, list);
	}

	private static XListView open(NewsListActivity news) {
		final XListView list = (XListView) news.findViewById(R.id.news_list_lv);
		// The tip layout only shows text once a load has finished, so this waits for the list to
		// be ready.
		assertTrue(TestSupport.waitFor(() -> TestSupport.texts(news.findViewById(R.id.news_tip_layout)).length() > 0));
		return list;
	}

	@Test
	public void tileListsNewsLoadsMoreAndReadsThroughTheFollowingItems() {
		Intent intent = FamilyTiles.tap("听听新闻");
		// Clears the stored news so every fetched item counts as new.
		new NewsManager().deleteAllNews();
		NewsSplashActivity splash = TestSupport.start(NewsSplashActivity.class, intent);
		// After 1000 ms the splash finishes itself and starts the list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(splash.isFinishing());
		NewsListActivity news = TestSupport.start(NewsListActivity.class, TestSupport.nextStarted());
		final XListView list = open(news);
		assertEquals("更新了10条数据", ((TextView) news.findViewById(R.id.news_tip_tv)).getText().toString());
		// 10 items plus the header and footer rows give 12.
		assertEquals(12, list.getAdapter().getCount());
		assertEquals("社区开设老年智能手机课堂\n2024-05-23 08:00:00\n", TestSupport.texts(row(list, 0)));

		// More: the items after the last one shown (1003), to the end of the server's list.
		ListAdapter adapter = list.getAdapter();
		((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0).performClick();
		// Two more items come back, so 14 = 12 items plus header and footer.
		assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 14));
		assertEquals("冬季用电安全提示\n2024-03-01 08:33:00\n", TestSupport.texts(row(list, 11)));

		// Adapter position 10 is item index 9, which is the item with id 1003.
		list.performItemClick(row(list, 9), 10, 9);
		Intent opened = TestSupport.nextStarted();
		final NewsDetailActivity detail = TestSupport.start(NewsDetailActivity.class, opened);
		final TextView body = (TextView) detail.findViewById(R.id.news_detail_content_tv);
		assertTrue(TestSupport.waitFor(() -> body.length() > 0));
		assertEquals("     科学饮水有讲究", ((TextView) detail.findViewById(R.id.news_detail_title_tv)).getText().toString());
		detail.findViewById(R.id.new_detailplay_rl).performClick();
		// The detail finishes itself once reading has gone through item 9 and the two items after
		// it, which makes three spoken texts.
		assertTrue(TestSupport.waitFor(() -> detail.isFinishing()));
		List<String> spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
		assertEquals(3, spoken.size());
		assertTrue(spoken.get(0).startsWith("老人应少量多次饮水"));
		assertTrue(spoken.get(2).startsWith("使用电暖器时要远离窗帘等易燃物"));

		// The list marks the three items read and voiced; the stored one keeps it.
		ShadowActivity shadow = shadowOf(detail);
		// Robolectric does not deliver the result itself, so the detail's result code and intent
		// are passed to the list by hand.
		shadowOf(news).receiveResult(opened, shadow.getResultCode(), shadow.getResultIntent());
		for (int i = 9; i < 12; i++) {
			ImageView sign = (ImageView) row(list, i).findViewById(R.id.item_title_sign_iv);
			assertEquals(R.drawable.have_read_icon_a, shadowOf(sign.getDrawable()).getCreatedFromResId());
		}
		NewsModel stored = new NewsManager().queryNewsList(1).get(9);
		assertEquals("1003", stored.getNewsId());
		// The stored row for 1003 has both its read flag and its voiced flag set to 1.
		assertEquals(1, stored.getUnRead());
		assertEquals(1, stored.getUnVoice());
	}

	@Test
	public void onlyNewItemsAreCountedAndStoredStatesStay() {
		TestSupport.server();
		TestSupport.freshApp(2);
		NewsManager manager = new NewsManager();
		manager.deleteAllNews();
		NewsModel read = new NewsModel();
		read.setNewsId("1012");
		read.setTitle("社区开设老年智能手机课堂");
		read.setPubDate("2024-05-23 08:00:00");
		read.setUnRead(1);
		// The stored item 1012 is already marked read, so only 9 of the server's 10 items are new,
		// and the table ends up holding 10.
		manager.insetNewsModel(read);

		NewsListActivity news = TestSupport.start(NewsListActivity.class);
		XListView list = open(news);
		assertEquals("更新了9条数据", ((TextView) news.findViewById(R.id.news_tip_tv)).getText().toString());
		assertEquals(10, manager.queryNewsList(1).size());
		// The read item draws its title in the setting_title colour, and the unread item below it
		// draws in black.
		assertEquals(news.getResources().getColor(R.color.setting_title),
				((TextView) row(list, 0).findViewById(R.id.item_title_tv1)).getCurrentTextColor());
		assertEquals(Color.BLACK, ((TextView) row(list, 1).findViewById(R.id.item_title_tv1)).getCurrentTextColor());

		// A second list finds no new items, so its tip reads 暂无数据.
		NewsListActivity again = TestSupport.start(NewsListActivity.class);
		open(again);
		assertEquals("暂无数据", ((TextView) again.findViewById(R.id.news_tip_tv)).getText().toString());
	}

	@Test
	public void leavingWhileTheNextItemLoadsKeepsItSilent() {
		TestSupport.server();
		TestSupport.freshApp(2);
		ArrayList<NewsModel> items = new ArrayList<NewsModel>();
		for (String id : new String[] {"1003", "1002"}) {
			NewsModel item = new NewsModel();
			item.setNewsId(id);
			items.add(item);
		}
		// Starts the detail directly with two ids, 1003 and 1002, without going through the list.
		Intent intent = new Intent().putExtra(NewsDetailActivity.NEWS_MODEL_KEY, items);
		ActivityController<NewsDetailActivity> controller = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup();
		final NewsDetailActivity detail = controller.get();
		final TextView body = (TextView) detail.findViewById(R.id.news_detail_content_tv);
		assertTrue(TestSupport.waitFor(() -> body.length() > 0));
		final TextView bar = (TextView) detail.findViewById(R.id.news_detail_play_tv);
		detail.findViewById(R.id.new_detailplay_rl).performClick();
		// Task by task until the first item is spoken and the second requested (the bar shows 开始 again);
		// the user leaves before the second arrives, and the stop a second later comes first.
		for (int i = 0; i < 20 && bar.getText().toString().equals("停止"); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// Pausing plays the user leaving the screen.
		controller.pause();
		ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
		// The second item's text still loads into the body after the pause.
		assertTrue(TestSupport.waitFor(() -> body.getText().toString().startsWith("市图书馆新设大字书籍阅览区")));
		// Only the first item was spoken, and the label is back to 开始.
		assertEquals(1, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList().size());
		assertEquals("开始", bar.getText().toString());
	}
}
