/*
 * Registers through SignUpActivity, reached from the login screen's title button. The main test
 * checks that the declaration box gates the captcha request, and that the request starts a
 * countdown and disables the button. It then checks that a wrong code creates no server user. The
 * issued code must register, log in, save the member code and open the family home. The other test
 * checks the empty-phone field error and the message for a phone that is already registered.
 */
package com.ixvera.launchersub.app.family.login;

import static com.ixvera.launchersub.TestSupport.nextStarted;
import static com.ixvera.launchersub.TestSupport.start;
import static com.ixvera.launchersub.TestSupport.toast;
import static com.ixvera.launchersub.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.TestSupport;
import com.ixvera.launchersub.app.family.HxTabActivity;
import com.ixvera.launchersub.util.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Sign up from the login screen with the code the server sends. */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {
	private static final String PHONE = "13800000011";
	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.server();
		TestSupport.freshApp(2);
	}

	/**
	 * Opens the login screen, taps its title button and starts the screen the resulting intent
	 * names, after checking that it is SignUpActivity.
	 */
	private SignUpActivity openSignUp() {
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.title_right_btn).performClick();
		Intent next = nextStarted();
		assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
		return start(SignUpActivity.class, next);
	}

	@Test
	public void theCodeRegistersLogsInAndOpensTheFamilyHome() {
		final SignUpActivity a = openSignUp();
		((EditText) a.findViewById(R.id.sign_up_phone_et)).setText(PHONE);
		a.findViewById(R.id.sign_up_obtain_captcha_ly).performClick();
		// Without the declaration ticked, the request is refused with a toast.
		assertEquals("勾选声明才能注册哦", toast());
		((CheckBox) a.findViewById(R.id.sign_up_declaration_cb)).setChecked(true);
		a.findViewById(R.id.sign_up_obtain_captcha_ly).performClick();
		// Waits for the countdown label's first tick, showing 89 seconds left; the button must
		// stay unclickable meanwhile.
		assertTrue(waitFor(() -> ((TextView) a.findViewById(R.id.sign_up_obtain_captcha_tv)).getText().toString().equals("89秒后重新获取")));
		assertTrue(!a.findViewById(R.id.sign_up_obtain_captcha_ly).isClickable());

		EditText code = a.findViewById(R.id.sign_up_captcha_et);
		code.setText("0");
		a.findViewById(R.id.sign_up_complete_btn).performClick();
		assertEquals("验证码错误", code.getError().toString());
		// A wrong code creates no account on the server.
		assertNull(server.user(PHONE));

		code.setText(server.lastCaptcha(PHONE));
		a.findViewById(R.id.sign_up_complete_btn).performClick();
		assertTrue(waitFor(() -> a.isFinishing()));
		assertEquals(HxTabActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("注册成功", toast());
		assertNotNull(server.user(PHONE));
		assertEquals(PHONE, KnowApp.getLoginModel().getPhone());
		// The new user's server id is saved under memcode_no, as after a login.
		assertEquals(String.valueOf(server.user(PHONE).user_id), SPUtil.getInstance().getString("memcode_no", ""));
	}

	@Test
	public void aTakenOrEmptyPhoneGetsItsMessage() {
		// Registers PHONE beforehand so the later request hits the already-registered case.
		TestSupport.signUp(PHONE, "abc123");
		final SignUpActivity a = openSignUp();
		((CheckBox) a.findViewById(R.id.sign_up_declaration_cb)).setChecked(true);
		a.findViewById(R.id.sign_up_obtain_captcha_ly).performClick();
		// The phone field is still empty here, so its error is set at once, with no wait.
		assertEquals("此项不能为空", ((EditText) a.findViewById(R.id.sign_up_phone_et)).getError().toString());

		((EditText) a.findViewById(R.id.sign_up_phone_et)).setText(PHONE);
		a.findViewById(R.id.sign_up_obtain_captcha_ly).performClick();
		assertTrue(waitFor(() -> "该手机号已注册".equals(toast())));
	}
}
