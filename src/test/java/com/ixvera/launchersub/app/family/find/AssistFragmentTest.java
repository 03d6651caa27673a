/*
 * Checks the assist tab of the tab screen after a relatives login: its title, its three row
 * labels, and the activity each row starts.
 */
package com.ixvera.launchersub.app.family.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.TestSupport;
import com.ixvera.launchersub.app.family.HxTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The assist tab ("协助") of the family screen and the three screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class AssistFragmentTest {

	@Test
	public void assistTabRowsOpenPositionsBlacklistAndPermissions() {
		Relatives.login();
		HxTabActivity tabs = TestSupport.start(HxTabActivity.class);
		// tab_container1 selects the assist tab; idling lets the switch finish before the texts
		// are read.
		tabs.findViewById(R.id.tab_container1).performClick();
		TestSupport.idle();
		assertTrue(TestSupport.texts(tabs.findViewById(R.id.home_title_controll)).contains("协助"));
		assertTrue(TestSupport.texts(tabs.findViewById(R.id.tab_content)).contains("亲友位置\n黑名单\n授权名单\n"));
		// Draining every started intent until nextStarted returns null means each check below sees
		// only the intent its own row started.
		while (TestSupport.nextStarted() != null) {
			// drops what the other tabs started
		}

		tabs.findViewById(R.id.assit_position_rl).performClick();
		assertEquals(RelativesPositionActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
		tabs.findViewById(R.id.assit_black_rl).performClick();
		assertEquals(BlackListActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
		tabs.findViewById(R.id.assit_authorize_rl).performClick();
		assertEquals(PermissionListActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
	}
}
