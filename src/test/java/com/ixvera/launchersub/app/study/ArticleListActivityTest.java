/*
 * Covers the study articles. The first test opens the hub from the family tile and clicks its
 * first block into the article list. It waits for five articles between the pull header and the
 * load-more footer and checks the footer is hidden. It then drags down to refresh, opens an
 * article and reads it aloud with text-to-speech. The second test opens a detail directly and
 * replaces its body with 250 characters. Stopping after the first 200-character piece must keep
 * the rest from being spoken.
 */
package com.ixvera.launchersub.app.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.TestSupport;
import com.ixvera.launchersub.app.family.FamilyTiles;
import com.ixvera.launchersub.ui.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * Study articles, from the family home's tile through the hub: the list (51) with pull to refresh,
 * and the detail (52) read aloud.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleListActivityTest {

	/**
	 * Sends one pointer event at x = 100 and the given y straight to the list, with its down and
	 * event times both set to now.
	 */
	private static void touch(XListView list, int action, float y) {
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
	}

	@Test
	public void tileListsArticlesRefreshesAndReadsOneAloud() {
		// the hub's first block opens the articles
		TestSupport.start(StudyListActivity.class, FamilyTiles.tap("快乐学习")).findViewById(0x401).performClick();
		ArticleListActivity articles = TestSupport.start(ArticleListActivity.class, TestSupport.nextStarted());
		final XListView list = (XListView) articles.findViewById(R.id.article_list_lv);
		// More than 2 means rows beyond the header and footer have arrived.
		assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() > 2));
		// The five articles between the pull header and the load-more footer.
		assertEquals(7, list.getAdapter().getCount());
		assertTrue(TestSupport.texts(list).contains("怎样用手机给家人打视频电话\n作者：学习编辑部\n"));
		// A page shorter than 20 ends paging: the footer is hidden.
		ListAdapter adapter = list.getAdapter();
		// The last adapter position is the footer, and its first child is the part that gets
		// hidden.
		View footer = ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0);
		assertEquals(View.GONE, footer.getVisibility());

		// Down at y 10, moves to 20 and 300, then up at 300: a 290-pixel downward drag released
		// below the header.
		touch(list, MotionEvent.ACTION_DOWN, 10);
		touch(list, MotionEvent.ACTION_MOVE, 20);
		touch(list, MotionEvent.ACTION_MOVE, 300);
		touch(list, MotionEvent.ACTION_UP, 300);
		// Right after release the header shows the loading text; once the refresh returns it shows
		// the pull prompt again, with the same 7 rows.
		assertTrue(TestSupport.texts(list).startsWith("正在加载..."));
		assertTrue(TestSupport.waitFor(() -> TestSupport.texts(list).startsWith("下拉刷新")));
		assertEquals(7, list.getAdapter().getCount());

		// Position 1 is the first article, just below the pull header at 0.
		list.performItemClick(list.getChildAt(1), 1, 0);
		ArticleDetailActivity article = TestSupport.start(ArticleDetailActivity.class, TestSupport.nextStarted());
		final TextView body = (TextView) article.findViewById(R.id.study_article_detail_tv);
		assertTrue(TestSupport.waitFor(() -> body.length() > 0));
		assertTrue(body.getText().toString().startsWith("打开聊天软件，找到家人的头像"));
		assertEquals("怎样用手机给家人打视频电话", ((TextView) article.findViewById(R.id.detail_title_tv)).getText().toString());
		// The play button is hidden; reading starts from the title bar's right button.
		assertEquals(View.GONE, article.findViewById(R.id.detail_play_btn).getVisibility());
		article.findViewById(R.id.title_right_btn).performClick();
		assertEquals(body.getText().toString(), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
		// While speaking, the right label switches to the stop text.
		assertEquals("停止", ((TextView) article.findViewById(R.id.right_tv)).getText().toString());
	}

	@Test
	public void stopWhileReadingALongBodySpeaksNoFurtherPiece() {
		// This test opens the detail without the list, so it sets up the stub server and a fresh
		// app itself.
		TestSupport.server();
		TestSupport.freshApp(2);
		ArticleModel model = new ArticleModel();
		model.setPubId("a1");
		model.setSubject("怎样用手机给家人打视频电话");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class);
		ArticleDetailActivity article = TestSupport.start(ArticleDetailActivity.class,
				intent.putExtra(ArticleDetailActivity.ARTICLE_MODEL, model));
		final TextView body = (TextView) article.findViewById(R.id.study_article_detail_tv);
		assertTrue(TestSupport.waitFor(() -> body.length() > 0));
		// 250 characters: spoken as a piece of 200, then one of 50
		String first = new String(new char[200]).replace('\0', '一');
		body.setText(first + new String(new char[50]).replace('\0', '二'));
		article.findViewById(R.id.title_right_btn).performClick();
		// Only the first 200-character piece has been spoken so far.
		assertEquals(first, TestSupport.spoken());
		// The second click stops reading; after idling, the last spoken text must still be the
		// first piece, and the label returns to the play text.
		article.findViewById(R.id.title_right_btn).performClick();
		TestSupport.idle();
		assertEquals(first, TestSupport.spoken());
		assertEquals("播放", ((TextView) article.findViewById(R.id.right_tv)).getText().toString());
	}
}
