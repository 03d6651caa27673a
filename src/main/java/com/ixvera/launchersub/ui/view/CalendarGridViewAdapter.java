package com.ixvera.launchersub.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvera.launchersub.util.ImageUtil;
import com.ixvera.launchersub.util.Lunar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * A row of week day names, then the days of one month in whole weeks from Sunday, with the days of
 * the neighbouring months that fill the first and last week greyed. Each cell is a LinearLayout
 * whose id is its position + 5000; a day cell has its Date as tag (a name cell none) and shows the
 * solar and the lunar day. Today is marked, the selected day highlighted, and a day in the marks
 * map ("yyyy_MM_dd" -> alarm type) gets a dot.
 */
public class CalendarGridViewAdapter extends BaseAdapter {

	private static final int CELL_ID_OFFSET = 5000;
	private static final int COLOR_TODAY = 0xFFFFE0B2;
	private static final int COLOR_SELECTED = 0xFFBBDEFB;
	private static final String[] WEEK_NAMES = { "日", "一", "二", "三", "四", "五", "六" };

	private final Context mContext;
	private final HashMap<String, Integer> mMarks;
	private final SimpleDateFormat mKeyFormat = new SimpleDateFormat("yyyy_MM_dd");
	private final int mMonth;
	/** the first cell, the Sunday on or before the 1st of the month */
	private final Calendar mStart;
	private final int mCount;
	private final String mToday;
	private String mSelected;

	public CalendarGridViewAdapter(Context context, Calendar month, HashMap<String, Integer> marks) {
		mContext = context;
		mMarks = marks;
		mMonth = month.get(Calendar.MONTH);
		mStart = Calendar.getInstance();
		mStart.clear();
		mStart.set(month.get(Calendar.YEAR), mMonth, 1);
		int lead = mStart.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		mCount = WEEK_NAMES.length + (lead + mStart.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7 * 7;
		mStart.add(Calendar.DAY_OF_MONTH, -lead);
		mToday = mKeyFormat.format(new Date());
		mSelected = mKeyFormat.format(month.getTime());
	}

	public void setSelectedDate(Calendar selected) {
		mSelected = mKeyFormat.format(selected.getTime());
	}

	@Override
	public int getCount() {
		return mCount;
	}

	/** null for a week day name */
	@Override
	public Date getItem(int position) {
		if (position < WEEK_NAMES.length) {
			return null;
		}
		Calendar day = (Calendar) mStart.clone();
		day.add(Calendar.DAY_OF_MONTH, position - WEEK_NAMES.length);
		return day.getTime();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout cell = (LinearLayout) convertView;
		if (cell == null) {
			cell = new LinearLayout(mContext);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER);
			int pad = ImageUtil.dip2px(mContext, 2);
			cell.setPadding(0, pad, 0, pad);
			cell.addView(newText(18));
			cell.addView(newText(11));
			TextView dot = newText(8);
			dot.setText("●");
			dot.setTextColor(Color.RED);
			cell.addView(dot);
		}
		cell.setId(position + CELL_ID_OFFSET);
		TextView solar = (TextView) cell.getChildAt(0);
		TextView lunar = (TextView) cell.getChildAt(1);
		Date date = getItem(position);
		cell.setTag(date);
		if (date == null) {
			cell.setBackgroundColor(Color.TRANSPARENT);
			solar.setText(WEEK_NAMES[position]);
			solar.setTextColor(Color.DKGRAY);
			lunar.setText("");
			cell.getChildAt(2).setVisibility(View.GONE);
			return cell;
		}
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		String key = mKeyFormat.format(date);
		boolean inMonth = day.get(Calendar.MONTH) == mMonth;
		cell.setBackgroundColor(key.equals(mSelected) ? COLOR_SELECTED : key.equals(mToday) ? COLOR_TODAY : Color.TRANSPARENT);
		solar.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
		lunar.setText(new Lunar(date).getLunarDayString());
		boolean weekend = day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY;
		solar.setTextColor(!inMonth ? Color.LTGRAY : weekend ? Color.RED : Color.BLACK);
		lunar.setTextColor(inMonth ? Color.GRAY : Color.LTGRAY);
		cell.getChildAt(2).setVisibility(mMarks != null && mMarks.containsKey(key) ? View.VISIBLE : View.GONE);
		return cell;
	}

	private TextView newText(int sp) {
		TextView text = new TextView(mContext);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		text.setSingleLine();
		return text;
	}
}
