/*
 * Covers login against the stub server. The main test registers a second user and logs in. It then
 * adds that user as a relative and creates a group by calling the HTTP layer directly. Logging in
 * again from the screen must store the relative, the group and the member code locally and open
 * the home screen. The test then clears the in-memory login by reflection and restarts through the
 * loading screen to prove the login was kept. The second test checks the short-password field
 * error and the wrong-password toast, both of which leave the user logged out.
 */
package com.ixvera.launchersub.app.family.login;

import static com.ixvera.launchersub.TestSupport.nextStarted;
import static com.ixvera.launchersub.TestSupport.start;
import static com.ixvera.launchersub.TestSupport.toast;
import static com.ixvera.launchersub.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.widget.EditText;

import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.LoadingActivity;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.TestSupport;
import com.ixvera.launchersub.app.family.HxTabActivity;
import com.ixvera.launchersub.app.family.model.FriendModel;
import com.ixvera.launchersub.app.family.model.GroupModel;
import com.ixvera.launchersub.framework.manager.FriendsManager;
import com.ixvera.launchersub.framework.manager.GroupManager;
import com.ixvera.launchersub.framework.net.HttpCohesion;
import com.ixvera.launchersub.framework.net.HttpListener;
import com.ixvera.launchersub.framework.protocol.req.ReqAddFriend;
import com.ixvera.launchersub.framework.protocol.req.ReqBase;
import com.ixvera.launchersub.framework.protocol.req.ReqCreateGroup;
import com.ixvera.launchersub.util.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Log in, with the account's relatives and groups fetched, and the login kept over a restart. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private static final String PHONE = "13800000021";
	private static final String OTHER = "13800000022";
	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.server();
		TestSupport.freshApp(2);
		TestSupport.signUp(PHONE, "abc123");
	}

	/**
	 * Sends a request through the app's HTTP singleton and blocks until the success callback sets
	 * the flag; a failure throws with the server's message and leaves the flag unset, so the wait
	 * fails either way.
	 */
	private void post(ReqBase req, Class<?> cls) {
		// One-element array so the anonymous listener can set a flag the enclosing method reads.
		final boolean[] done = new boolean[1];
		HttpCohesion.getInstance().post(req, cls, new HttpListener() {
			@Override
			public void onSucess(int protocol, Object result) {
				done[0] = true;
			}

			@Override
			public void onFailure(int protocol, String str) {
				throw new AssertionError(str);
			}
		});
		assertTrue(waitFor(() -> done[0]));
	}

	@Test
	public void loginFetchesRelativesAndGroupsOpensTheHomeAndIsRemembered() throws Exception {
		TestSupport.signUp(OTHER, "xyz789");
		TestSupport.logIn(PHONE, "abc123");
		// Adds OTHER as a relative with the shown label, using the user id the server assigned to
		// OTHER.
		post(new ReqAddFriend(RuntimeEnvironment.getApplication()).obtainEntity(String.valueOf(server.user(OTHER).user_id), OTHER, "女儿", ""), FriendModel.class);
		post(new ReqCreateGroup(RuntimeEnvironment.getApplication()).obtainEntity("", "一家人"), GroupModel.class);
		// Drains the activity start left by the earlier login, so the next nextStarted() sees the
		// one this login causes.
		nextStarted();

		// the next login fills the fields from the last one
		final LoginActivity a = start(LoginActivity.class);
		EditText pwd = a.findViewById(R.id.login_password_et);
		assertEquals(PHONE, ((EditText) a.findViewById(R.id.login_phone_et)).getText().toString());
		assertEquals("abc123", pwd.getText().toString());
		a.findViewById(R.id.login_eye_iv).performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
		// Typing a '#' leaves the text at the old value, so the field refuses that character.
		pwd.setText("abc12#3");
		assertEquals("abc123", pwd.getText().toString());
		a.findViewById(R.id.login_btn).performClick();
		final int other = server.user(OTHER).user_id;
		// Finishing alone is not enough; the wait also covers both local tables holding the
		// fetched relative and group.
		assertTrue(waitFor(() -> a.isFinishing() && !new GroupManager().queryAllGroup().isEmpty()
				&& new FriendsManager().queryFriendByMemCode(other) != null));
		assertEquals(HxTabActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("女儿", new FriendsManager().queryFriendByMemCode(other).getShipName());
		assertEquals("一家人", new GroupManager().queryAllGroup().get(0).getName());
		// The logged-in user's server id is saved under memcode_no.
		assertEquals(String.valueOf(server.user(PHONE).user_id), SPUtil.getInstance().getString("memcode_no", ""));

		// a restart reads the login back and opens the family home
		java.lang.reflect.Field field = KnowApp.class.getDeclaredField("loginModel");
		field.setAccessible(true);
		field.set(null, null);
		start(LoadingActivity.class);
		assertEquals(HxTabActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(PHONE, KnowApp.getLoginModel().getPhone());
	}

	@Test
	public void aWrongOrShortPasswordStaysOnTheScreen() {
		final LoginActivity a = start(LoginActivity.class);
		((EditText) a.findViewById(R.id.login_phone_et)).setText(PHONE);
		EditText pwd = a.findViewById(R.id.login_password_et);
		// Five characters triggers the minimum-length field error at once, with no wait.
		pwd.setText("abc12");
		a.findViewById(R.id.login_btn).performClick();
		assertEquals("密码不能少于6位", pwd.getError().toString());

		pwd.setText("abc124");
		a.findViewById(R.id.login_btn).performClick();
		// A six-character wrong password passes the length check, so the refusal arrives later as
		// a toast.
		assertTrue(waitFor(() -> "密码错误".equals(toast())));
		assertFalse(a.isFinishing());
		assertFalse(KnowApp.isLogin());
	}
}
