/*
 * Submits feedback through the suggestion screen against the test server. A one-character text is
 * rejected with a toast. A four-character text is posted, clears the box, shows the thanks toast
 * and appears in the server's list of suggestions.
 */
package com.ixvera.launchersub.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubserver.StubServer;

/** Feedback: two characters or more (the box holds 300) go to the server (32), then the thanks and an empty box. */
@RunWith(RobolectricTestRunner.class)
public class SuggestActivityTest {

	@Test
	public void sendsFeedbackOfTwoToThreeHundredCharacters() {
		StubServer server = TestSupport.server();
		TestSupport.freshApp(1);
		final SuggestActivity suggest = TestSupport.start(SuggestActivity.class);
		final EditText box = (EditText) suggest.findViewById(R.id.suggest_et);

		// One character is below the two-character minimum, so nothing is sent.
		box.setText("好");
		suggest.findViewById(R.id.title_right_btn).performClick();
		TestSupport.idle();
		assertEquals("请输入大于2个字符.", TestSupport.toast());

		box.setText("字太小了");
		suggest.findViewById(R.id.title_right_btn).performClick();
		// The box clears only after the server has answered, so this polls for it.
		assertTrue(TestSupport.waitFor(() -> box.getText().length() == 0));
		TestSupport.idle();
		assertEquals("提交成功,感谢您的支持。", TestSupport.toast());
		assertEquals(Arrays.asList("字太小了"), server.suggestions());
	}
}
