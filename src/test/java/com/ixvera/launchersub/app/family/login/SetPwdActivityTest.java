/*
 * Changes the password from the profile screen. After login the test opens the third tab, the
 * profile entry and the change-password row, which starts SetPwdActivity with type 773. A wrong
 * old password is refused with a toast, and the saved password stays abc123. The right old
 * password shows a success dialog and saves new456 under phone_pwd, and a fresh login with new456
 * succeeds.
 */
package com.ixvera.launchersub.app.family.login;

import static com.ixvera.launchersub.TestSupport.nextStarted;
import static com.ixvera.launchersub.TestSupport.start;
import static com.ixvera.launchersub.TestSupport.texts;
import static com.ixvera.launchersub.TestSupport.toast;
import static com.ixvera.launchersub.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.TestSupport;
import com.ixvera.launchersub.app.family.HxTabActivity;
import com.ixvera.launchersub.app.family.find.MyProfileActivity;
import com.ixvera.launchersub.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The password is changed from the profile (19), a wrong old one is refused, and the new one logs in. */
@RunWith(RobolectricTestRunner.class)
public class SetPwdActivityTest {
	private static final String PHONE = "13800000041";

	@Test
	public void theProfileChangesThePasswordForTheNextLogin() {
		TestSupport.server();
		TestSupport.freshApp(2);
		TestSupport.signUp(PHONE, "abc123");
		TestSupport.logIn(PHONE, "abc123");
		HxTabActivity tab = start(HxTabActivity.class, nextStarted());
		tab.findViewById(R.id.tab_container3).performClick();
		// Runs pending main-looper work after the tab click, before the profile row is clicked.
		TestSupport.idle();
		tab.findViewById(R.id.profile_data_rl).performClick();
		MyProfileActivity profile = start(MyProfileActivity.class, nextStarted());
		assertEquals("修改密码", ((TextView) profile.findViewById(R.id.reset_password_tv)).getText().toString());
		profile.findViewById(R.id.reset_password_ly).performClick();
		Intent next = nextStarted();
		assertEquals(773, next.getIntExtra(SetPwdActivity.SET_PWD_TYPE, 0));

		final SetPwdActivity s = start(SetPwdActivity.class, next);
		EditText old = s.findViewById(R.id.old_password_et);
		old.setText("abc999");
		((EditText) s.findViewById(R.id.password_et)).setText("new456");
		((EditText) s.findViewById(R.id.re_password_et)).setText("new456");
		s.findViewById(R.id.title_right_btn).performClick();
		assertTrue(waitFor(() -> "原密码错误".equals(toast())));
		// The saved password must not change while the old one is refused.
		assertEquals("abc123", SPUtil.getInstance().getString("phone_pwd", ""));

		old.setText("abc123");
		s.findViewById(R.id.title_right_btn).performClick();
		// The dialog is checked only once the progress bar hides, that is, once the request has
		// returned.
		assertTrue(waitFor(() -> !s.barIsShow()));
		Dialog done = ShadowDialog.getLatestDialog();
		assertTrue(texts(done.getWindow().getDecorView()).contains("密码修改成功"));
		assertEquals("new456", SPUtil.getInstance().getString("phone_pwd", ""));
		// Proves the server now accepts new456.
		TestSupport.logIn(PHONE, "new456");
	}
}
