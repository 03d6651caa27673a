/*
 * Compares the almanac tab with the list CalendarUtil.getToday returns for today, reading fixed
 * positions of that list for the year and month, the day, the lunar date, the stems, the festivals
 * and the animal index. Advices and the clash are only checked loosely, and the home clock's
 * festival phrase is built from two of the same entries.
 */
package com.ixvera.launchersub.app.almanac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The almanac tab the home clock opens on: today's lunar date, stems, animal, advices and clash,
 * and the festival the home clock announces.
 */
@RunWith(RobolectricTestRunner.class)
public class AlmanacFragmentTest {

	private static String text(AlmanacTabActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void todayIsShownAndItsFestivalAnnounced() {
		AlmanacTabActivity activity = TestSupport.start(AlmanacTabActivity.class);
		List<String> today = new CalendarUtil().getToday(null);

		assertEquals(today.get(0), text(activity, R.id.almanac_y_m_tv));
		assertEquals(today.get(2), text(activity, R.id.almanac_day_tv));
		// Before comparing, the raw lunar text has 廿十 replaced by 二十 and 卅十 by 三十, the forms the
		// view is expected to show.
		assertEquals(today.get(3).replace("廿十", "二十").replace("卅十", "三十"), text(activity, R.id.almanac_lunar_tv));
		assertEquals(today.get(4) + "," + today.get(6) + "日", text(activity, R.id.almanac_year_day_tv));
		assertEquals(today.get(15), text(activity, R.id.almanac_feasts_tv));
		// Entry 14 is a number used both as an index into Constant.Animals and to build the
		// drawable name "a" plus that number.
		int animal = Integer.parseInt(today.get(14));
		assertEquals(Constant.Animals[animal], text(activity, R.id.almanac_animal_tv));
		ImageView animalIv = (ImageView) activity.findViewById(R.id.almanac_animal_iv);
		assertEquals(activity.getResources().getIdentifier("a" + animal, "drawable", activity.getPackageName()),
				shadowOf(animalIv.getDrawable()).getCreatedFromResId());
		// Lengths only, since these texts change from day to day.
		assertTrue(text(activity, R.id.almanac_appropriate_tv).length() > 3);
		assertTrue(text(activity, R.id.almanac_avoid_tv).length() > 1);
		assertTrue(text(activity, R.id.almanac_chong_tv).startsWith("冲"));

		// the home clock names the lunar festival and the holiday, not the solar term
		String festival = today.get(17) + today.get(16);
		// Lunar festival plus holiday, with no solar term. With neither, getFestival must return
		// an empty string; otherwise it returns the festival after the fixed prefix.
		assertEquals(festival.isEmpty() ? "" : "，今天是" + festival, AlmanacManager.getFestival());
	}
}
