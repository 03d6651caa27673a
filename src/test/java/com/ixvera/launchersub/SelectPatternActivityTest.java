package com.ixvera.launchersub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixvera.launchersub.app.family.HxTabActivity;
import com.ixvera.launchersub.app.family.login.LoginActivity;
import com.ixvera.launchersub.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Mode routing: the stored mode is applied at once; with none, the device is activated. */
@RunWith(RobolectricTestRunner.class)
public class SelectPatternActivityTest {

	private static String routed() {
		SelectPatternActivity select = TestSupport.start(SelectPatternActivity.class);
		assertTrue(select.isFinishing());
		return TestSupport.nextStarted().getComponent().getClassName();
	}

	@Test
	public void storedModeIsApplied() {
		TestSupport.freshApp(1);
		assertEquals(HomeTabActivity.class.getName(), routed());
		TestSupport.freshApp(2);
		assertEquals(LoginActivity.class.getName(), routed());
		// freshApp is not called again, so the same mode 2 preferences gain a saved account with a
		// phone. That account routes to HxTabActivity with a toast instead of to login.
		SPUtil.getInstance().saveString("last_login_account_info", "{\"phone\":\"13800000001\"}");
		assertEquals(HxTabActivity.class.getName(), routed());
		assertEquals("进入普通模式", TestSupport.toast());
	}

	@Test
	public void loginWithoutPhoneIsClearedBeforeRouting() {
		TestSupport.freshApp(2);
		// A saved account without a phone still routes to login, and KnowApp then reports no
		// login.
		SPUtil.getInstance().saveString("last_login_account_info", "{\"username\":\"x\"}");
		assertEquals(LoginActivity.class.getName(), routed());
		assertFalse(KnowApp.isLogin());
	}

	@Test
	public void changingModeOnlyShowsTheStoredOne() {
		TestSupport.freshApp(2);
		Intent change = new Intent(RuntimeEnvironment.getApplication(), SelectPatternActivity.class);
		SelectPatternActivity select = TestSupport.start(SelectPatternActivity.class, change.putExtra(SelectPatternActivity.CHANGE_PATTERN, 1));
		// Stored mode 2 shows as young_pattern selected, and nothing is started.
		assertTrue(select.findViewById(R.id.young_pattern).isSelected());
		assertNull(TestSupport.nextStarted());
	}

	@Test
	public void noModeActivatesTheDeviceAndKeepsItsUserId() {
		TestSupport.server();
		TestSupport.freshApp(0);
		SelectPatternActivity select = TestSupport.start(SelectPatternActivity.class);
		// Activation goes over the network, so the looper is polled until a user_id is stored. The
		// activity then stays open.
		assertTrue(TestSupport.waitFor(new TestSupport.Condition() {
			@Override
			public boolean holds() {
				return !SPUtil.getInstance().getString("user_id", "").isEmpty();
			}
		}));
		assertTrue(SPUtil.getInstance().getBoolean("activation_device", false));
		assertFalse(select.isFinishing());
	}
}
