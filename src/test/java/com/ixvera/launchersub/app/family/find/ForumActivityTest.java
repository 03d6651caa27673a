/*
 * Opens the forum screen with the intent the family tile builds and checks which URL its web view
 * loaded.
 */
package com.ixvera.launchersub.app.family.find;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.ixvera.launchersub.TestSupport;
import com.ixvera.launchersub.app.family.FamilyTiles;
import com.ixvera.launchersub.ui.view.SurpriseLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The forum tile opens the forum's start page in the app's web view. */
@RunWith(RobolectricTestRunner.class)
public class ForumActivityTest {

	@Test
	public void tileLoadsTheForum() {
		ForumActivity forum = TestSupport.start(ForumActivity.class, FamilyTiles.tap("热门讨论"));
		// The first child of the content root is the SurpriseLayout that holds the web view.
		SurpriseLayout layout = (SurpriseLayout) ((ViewGroup) forum.findViewById(android.R.id.content)).getChildAt(0);
		// The web view's shadow records the last URL passed to it.
		assertEquals("http://forum-host.example/forum/", shadowOf(layout.getWebView()).getLastLoadedUrl());
	}
}
