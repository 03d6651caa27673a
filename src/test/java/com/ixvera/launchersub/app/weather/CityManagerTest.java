/*
 * Checks the prefix search of CityManager.getCity. The search helper keeps only each row's
 * cityName value. The tests assert that a leading character finds the cities starting with it,
 * that a character found only later in a name finds nothing, and that an apostrophe is matched as
 * text and yields no rows.
 */
package com.ixvera.launchersub.app.weather;

import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The other-city search: names from chinacity.db that start with what was typed.
 */
@RunWith(RobolectricTestRunner.class)
public class CityManagerTest {

	@Before
	public void mountStorage() {
		// Reports external storage as mounted before each test, so every search runs in that
		// state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private List<String> search(String text) {
		List<String> names = new ArrayList<String>();
		// Each result row is a map, and the names are collected in the order getCity returns the
		// rows.
		for (HashMap<String, String> item : CityManager.getInstance().getCity(RuntimeEnvironment.getApplication(), text)) {
			names.add(item.get("cityName"));
		}
		return names;
	}

	@Test
	public void typedPrefixFindsTheCities() {
		// "杭" has exactly one match, so the count is checked before the name.
		List<String> names = search("杭");
		assertEquals(1, names.size());
		assertEquals("杭州", names.get(0));

		names = search("北");
		assertTrue(names.contains("北京"));
		assertTrue(names.contains("北海"));
	}

	@Test
	public void onlyPrefixesMatchAndQuotesAreText() {
		assertTrue(search("州").isEmpty());
		assertTrue(search("北'").isEmpty());
	}
}
