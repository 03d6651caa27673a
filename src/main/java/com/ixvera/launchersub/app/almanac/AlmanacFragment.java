/*
 * Shows one day's almanac. onCreateView binds the views and fills them through initData, which
 * asks AlmanacManager for an Almanac and copies its fields into the text views and the animal
 * image. The first fill passes a null Calendar. Later fills come through handleStateSendMessage
 * when AlmanacTabActivity relays a REFRESH_ALMANAC message carrying the Calendar to show.
 */
package com.ixvera.launchersub.app.almanac;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.framework.base.BaseFragment;

import java.util.Calendar;

public class AlmanacFragment extends BaseFragment {

	/**
	 * Same value as AlmanacTabActivity.REFRESH_ALMANC_DATA; the activity relays its message under
	 * this code with the Calendar kept in obj.
	 */
	public static final int REFRESH_ALMANAC = 258; // 刷新ALMANAC

	private TextView yearMonthTv;
	private TextView weekTv, dayTv;
	private TextView lunarTv;
	private TextView yearGzTv;

	private TextView feastsTv;
	private TextView holidayTv;

	// 适宜
	private TextView appropriateTv;
	// 胎神
	private TextView fetusTv;
	// 不适宜
	private TextView avoidTv;
	// 生肖
	private TextView animalTv;
	// 相冲
	private TextView chongTv;
	private ImageView animalIv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View almanacLayout = inflater.inflate(R.layout.dialog_almanac, container, false);

		yearMonthTv = (TextView) almanacLayout.findViewById(R.id.almanac_y_m_tv);
		weekTv = (TextView) almanacLayout.findViewById(R.id.almanac_week_tv);
		dayTv = (TextView) almanacLayout.findViewById(R.id.almanac_day_tv);
		lunarTv = (TextView) almanacLayout.findViewById(R.id.almanac_lunar_tv);
		yearGzTv = (TextView) almanacLayout.findViewById(R.id.almanac_year_day_tv);

		feastsTv = (TextView) almanacLayout.findViewById(R.id.almanac_feasts_tv);
		holidayTv = (TextView) almanacLayout.findViewById(R.id.almanac_holiday_tv);

		appropriateTv = (TextView) almanacLayout.findViewById(R.id.almanac_appropriate_tv);
		fetusTv = (TextView) almanacLayout.findViewById(R.id.almanac_fetus_tv);
		avoidTv = (TextView) almanacLayout.findViewById(R.id.almanac_avoid_tv);
		animalTv = (TextView) almanacLayout.findViewById(R.id.almanac_animal_tv);
		chongTv = (TextView) almanacLayout.findViewById(R.id.almanac_chong_tv);

		animalIv = (ImageView) almanacLayout.findViewById(R.id.almanac_animal_iv);

		// Views must be bound before this call because initData writes to them; null is passed
		// through AlmanacManager to CalendarUtil.getToday.
		initData(null);
		return almanacLayout;
	}

	/**
	 * When AlmanacManager returns null (query failed or no matching row), nothing is written and
	 * the views keep what they showed before.
	 */
	private void initData(Calendar calendar) {
		Almanac almanac = AlmanacManager.getAlmanac(mActivity, calendar);
		if (almanac != null) {
			yearMonthTv.setText(almanac.getYearMonth());
			weekTv.setText(almanac.getWeek());
			dayTv.setText(almanac.getDay());
			lunarTv.setText(almanac.getLunar());
			// getYearGZ and getDayGZ are joined with a comma, so "A" and "B" give "A,B".
			yearGzTv.setText(almanac.getYearGZ() + "," + almanac.getDayGZ());
			feastsTv.setText(almanac.getFeasts());
			holidayTv.setText(almanac.getHoliday());
			appropriateTv.setText(almanac.getAppropriate());
			fetusTv.setText(almanac.getFetus());
			avoidTv.setText(almanac.getAvoid());
			animalTv.setText(almanac.getShenqiao());
			chongTv.setText(almanac.getChong());

			// The drawable name is "a" plus the animal index string, so index "3" looks up
			// drawable a3; getIdentifier returns 0 when no such drawable exists.
			int animalId = getResources().getIdentifier(
					"a" + almanac.getAnimal(),
					"drawable", mActivity.getPackageName());
			animalIv.setImageResource(animalId);
		}
	}

	@Override
	public void handleStateSendMessage(Message msg) {
		switch (msg.what) {
			case REFRESH_ALMANAC:
				// obj must be a Calendar, or the cast throws ClassCastException.
				Calendar calendar = (Calendar) msg.obj;
				initData(calendar);
				break;

			default:
				break;
		}

	}

}
