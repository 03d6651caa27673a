/*
 * Drives the study hub in Robolectric. Setup prepares the server and a fresh app, then starts the
 * hub. Each test taps one hub block, waits for the list that block opens to load, clicks its first
 * row, and starts the detail screen from the intent that click recorded. The question test
 * compares the subject and the loaded answer. The video test checks the two part captions and
 * waits for both part pictures to replace the stop_it placeholder, then taps the second part and
 * checks the page its web view loads.
 */
package com.ixvera.launchersub.app.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.TestSupport;
import com.ixvera.launchersub.ui.view.SurpriseLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The study hub (the family home's tile opens it, see ArticleListActivityTest): questions (53, detail
 * 61) and videos (54), whose parts show their pictures and open in a web view.
 */
@RunWith(RobolectricTestRunner.class)
public class StudyListActivityTest {

	private StudyListActivity hub;

	@Before
	public void setUp() {
		// The server and a fresh app are set up before the hub starts, because the lists it opens
		// load their rows from that server.
		TestSupport.server();
		TestSupport.freshApp(1);
		hub = TestSupport.start(StudyListActivity.class);
	}

	/** Taps the hub block with the id, and then row 1 (the first item) of the list it opens. */
	private static Intent openFirst(StudyListActivity hub, int block, int listId, Class<? extends Activity> cls) {
		// The click only records an intent, and TestSupport.start builds the list screen from it,
		// so nextStarted is read straight after the click.
		hub.findViewById(block).performClick();
		Activity screen = TestSupport.start(cls, TestSupport.nextStarted());
		final ListView list = (ListView) screen.findViewById(listId);
		// Rows arrive asynchronously, so the click waits until the adapter exists and holds more
		// than two rows.
		assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2));
		// The child view, the position and the id are all 1, matching the row the helper's comment
		// calls the first item.
		list.performItemClick(list.getChildAt(1), 1, 1);
		return TestSupport.nextStarted();
	}

	@Test
	public void questionOpensWithItsAnswer() {
		final QuestionDetailActivity question = TestSupport.start(QuestionDetailActivity.class,
				openFirst(hub, 0x402, R.id.study_question_list_lv, QuestionListActivity.class));
		final TextView answer = (TextView) question.findViewById(R.id.study_question_detail_tv);
		// The answer is filled in after a fetch, so both fields are compared only once it is
		// non-empty.
		assertTrue(TestSupport.waitFor(() -> answer.length() > 0));
		assertEquals("手机突然没有声音了怎么办？", ((TextView) question.findViewById(R.id.study_question_subject_tv)).getText().toString());
		assertEquals("先检查是否打开了静音模式，再按侧面的音量加键调大音量。", answer.getText().toString());
	}

	@Test
	public void videoPartsShowTheirPicturesAndOpenTheirPagesInAWebView() {
		VideoDetailActivity video = TestSupport.start(VideoDetailActivity.class,
				openFirst(hub, 0x403, R.id.video_list_lv, VideoListActivity.class));
		GridView parts = (GridView) video.findViewById(R.id.video_gv);
		assertEquals("视频1\n", TestSupport.texts(parts.getChildAt(0)));
		assertEquals("视频2\n", TestSupport.texts(parts.getChildAt(1)));
		for (int i = 0; i < 2; i++) {
			final ImageView picture = parts.getChildAt(i).findViewById(R.id.item_video_iv);
			// Each part picture starts as stop_it and changes when its image loads, so each of the
			// two parts is awaited separately.
			assertTrue(TestSupport.waitFor(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.stop_it));
		}
		parts.getChildAt(1).findViewById(R.id.item_video_ly).performClick();
		WebViewActivity web = TestSupport.start(WebViewActivity.class, TestSupport.nextStarted());
		// The web view sits inside the SurpriseLayout that is the first child of the content view,
		// so it is reached through getWebView.
		WebView view = ((SurpriseLayout) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0)).getWebView();
		assertEquals("http://downloads.example:8080/video/v1-2.html", shadowOf(view).getLastLoadedUrl());
	}
}
