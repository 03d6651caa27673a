/*
 * Walks the forgotten-password flow against the stub server. It goes from the login screen's link
 * to the reset screen and requests a captcha. A wrong code is rejected with a field error and no
 * navigation. The server's real code then leads to the set-password screen. Setting a new password
 * finishes that screen with a toast and returns to login with the phone prefilled, and logging in
 * with the new password must succeed.
 */
package com.ixvera.launchersub.app.family.login;

import static com.ixvera.launchersub.TestSupport.nextStarted;
import static com.ixvera.launchersub.TestSupport.start;
import static com.ixvera.launchersub.TestSupport.toast;
import static com.ixvera.launchersub.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** A forgotten password is reset with a code (3, 18) and the new one logs in. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPwdActivityTest {
	private static final String PHONE = "13800000031";
	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.server();
		TestSupport.freshApp(2);
		// Registers the account whose password the test resets.
		TestSupport.signUp(PHONE, "abc123");
	}

	@Test
	public void theCodeResetsThePasswordAndTheNewOneLogsIn() {
		start(LoginActivity.class).findViewById(R.id.forget_pw).performClick();
		Intent next = nextStarted();
		assertEquals(ForgetPwdActivity.class.getName(), next.getComponent().getClassName());
		final ForgetPwdActivity f = start(ForgetPwdActivity.class, next);
		((CheckBox) f.findViewById(R.id.forget_declaration_cb)).setChecked(true);
		((EditText) f.findViewById(R.id.forget_phone_et)).setText(PHONE);
		f.findViewById(R.id.obtain_captcha_tv).performClick();
		// Waits until the server has issued a code for the phone and the progress bar is hidden,
		// so the request has returned before the code is typed.
		assertTrue(waitFor(() -> server.lastCaptcha(PHONE) != null && !f.barIsShow()));
		EditText code = f.findViewById(R.id.forget_captcha_et);
		// A code the server did not send, so the check must reject it before any screen starts.
		code.setText("0");
		f.findViewById(R.id.forget_next_btn).performClick();
		assertEquals("验证码错误", code.getError().toString());
		assertNull(nextStarted());
		// The code the stub server actually issued for this phone.
		code.setText(server.lastCaptcha(PHONE));
		f.findViewById(R.id.forget_next_btn).performClick();

		next = nextStarted();
		// 772 is the type this reset flow passes; the profile's change-password entry passes 773
		// instead.
		assertEquals(772, next.getIntExtra(SetPwdActivity.SET_PWD_TYPE, 0));
		final SetPwdActivity s = start(SetPwdActivity.class, next);
		((EditText) s.findViewById(R.id.password_et)).setText("new456");
		((EditText) s.findViewById(R.id.re_password_et)).setText("new456");
		s.findViewById(R.id.title_right_btn).performClick();
		assertTrue(waitFor(() -> s.isFinishing()));
		assertEquals("重置密码成功，请重新登录", toast());
		next = nextStarted();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		LoginActivity login = start(LoginActivity.class, next);
		// The login screen opened after the reset is prefilled with the phone that was reset.
		assertEquals(PHONE, ((EditText) login.findViewById(R.id.login_phone_et)).getText().toString());
		TestSupport.logIn(PHONE, "new456");
		assertEquals(PHONE, KnowApp.getLoginModel().getPhone());
	}
}
