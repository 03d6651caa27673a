package com.ixvera.launchersub.app.family;

import android.content.Intent;
import android.view.ViewGroup;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.TestSupport;

/** The family home grid (IndexFragment) as a user reaches it after logging in. */
public final class FamilyTiles {

	private FamilyTiles() {
	}

	/**
	 * Signs up and logs in on the server stand-in, opens the family home and taps the tile with the
	 * title; returns the intent the tap started.
	 */
	public static Intent tap(String title) {
		TestSupport.server();
		TestSupport.freshApp(2);
		TestSupport.signUp("13800000010", "abc123");
		TestSupport.logIn("13800000010", "abc123");
		HxTabActivity home = TestSupport.start(HxTabActivity.class);
		ViewGroup grid = (ViewGroup) home.findViewById(R.id.index_dgv);
		while (TestSupport.nextStarted() != null) {
			// drops what the login started
		}
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (TestSupport.texts(grid.getChildAt(i)).equals(title + "\n")) {
				grid.getChildAt(i).performClick();
			}
		}
		return TestSupport.nextStarted();
	}
}
