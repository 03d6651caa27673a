/*
 * Shows a month-grid calendar whose month can be stepped with the previous/next buttons or picked
 * from a year/month wheel dialog that opens when the title is tapped. Each month change updates
 * mMonthViewCurrentYear/Month and calSelected, then builds a new CalendarGridViewAdapter for the
 * grid. Tapping a day cell stores its date in calSelected and posts REFRESH_ALMANC_DATA, carrying
 * that Calendar, to the host AlmanacTabActivity's handler. onCreate must run before showTimeDialog
 * because it fills the years array that the wheel reads.
 */
package com.ixvera.launchersub.app.almanac;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.framework.base.BaseFragment;
import com.ixvera.launchersub.ui.view.CalendarGridView;
import com.ixvera.launchersub.ui.view.CalendarGridViewAdapter;
import com.ixvera.launchersub.ui.view.WheelView.OnWheelChangedListener;
import com.ixvera.launchersub.ui.view.WheelView.WheelView;
import com.ixvera.launchersub.ui.view.WheelView.adapter.ArrayWheelAdapter;
import com.ixvera.launchersub.util.LogUtil;
import com.ixvera.launchersub.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class CalendarFragment extends BaseFragment implements View.OnTouchListener {

	/**
	 * Static formatter for the title, shared by every instance; it uses the same year/month
	 * pattern in every branch.
	 */
	private static SimpleDateFormat CONVENTIONAL_FORMAT = new SimpleDateFormat("yyyy年MM月");;
	GestureDetector mGesture = null;
	private AlmanacTabActivity mAlmanacTabActivity;
	CalendarGridView currentGridView;
	CalendarGridViewAdapter currentGridAdapter;
	/**
	 * The selected day; after navigation it is also the first day of the month on show, and it is
	 * handed to the adapter and the handler by reference.
	 */
	private Calendar calSelected = Calendar.getInstance();
	private TextView mCurrMonthTv;
	Button preBtn, nextBtn;
	/**
	 * Zero-based like Calendar.MONTH (0 = January), kept paired with mMonthViewCurrentYear for
	 * stepping.
	 */
	private int mMonthViewCurrentMonth = 0;
	private int mMonthViewCurrentYear = 0;
	/**
	 * Year labels for the wheel, indexed from 0; onChanged parses them back into ints.
	 */
	private String[] years = new String[150];
	/**
	 * Dialog scratch state: time[0] is the year and time[1] the zero-based month, read by
	 * getTimeStamp when the dialog is confirmed.
	 */
	private int[] time = new int[2];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAlmanacTabActivity = (AlmanacTabActivity) mActivity;
		// Fills index i with 1950 + i, so index 0 is "1950" and index 149 is "2099".
		for (int i = 0, t = 1950; i < 150; i++) {
			years[i] = String.valueOf(i+t);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View weatherLayout = inflater.inflate(
				R.layout.fragment_calendar_layout, container, false);
		mGesture = new GestureDetector(mActivity, new GestureListener());
		currentGridView = (CalendarGridView) weatherLayout
				.findViewById(R.id.calendar_id);
		mCurrMonthTv = (TextView) weatherLayout
				.findViewById(R.id.calendar_month_tv);
		preBtn = (Button) weatherLayout.findViewById(R.id.pre_id);
		nextBtn = (Button) weatherLayout.findViewById(R.id.next_id);
		preBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		mCurrMonthTv.setOnClickListener(this);
		Calendar currentCalendar = Calendar.getInstance();
		currentCalendar.setTime(new Date());
		mMonthViewCurrentMonth = currentCalendar.get(Calendar.MONTH);
		mMonthViewCurrentYear = currentCalendar.get(Calendar.YEAR);
        mCurrMonthTv.setText(CONVENTIONAL_FORMAT.format(currentCalendar.getTime()));
		// The first adapter gets a null map, while every later rebuild passes a new empty map.
		HashMap<String, Integer> listHashMap = null;
		currentGridAdapter = new CalendarGridViewAdapter(mActivity,
				currentCalendar, listHashMap);
		currentGridView.setAdapter(currentGridAdapter);
		currentGridView.setId(123);
		currentGridView.setOnTouchListener(this);
		return weatherLayout;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.calendar_month_tv:
		      showTimeDialog();
		      break;
		case R.id.pre_id:
			mMonthViewCurrentMonth--; // Step back to the previous month
			// Wraps across the year boundary, so month 0 of year Y becomes month 11 of year Y-1.
			if (mMonthViewCurrentMonth == -1) {
				mMonthViewCurrentMonth = 11;
				mMonthViewCurrentYear--;
			}
			// Day 1 is set before the month changes so that a selected 31st does not roll over
			// into the following month when the target month is shorter.
			calSelected.set(Calendar.DAY_OF_MONTH, 1);
			calSelected.set(Calendar.MONTH, mMonthViewCurrentMonth);
			calSelected.set(Calendar.YEAR, mMonthViewCurrentYear);
			mCurrMonthTv.setText(CONVENTIONAL_FORMAT.format(calSelected.getTime()));
			HashMap<String, Integer> listHashMap = new HashMap<String, Integer>();
			currentGridAdapter = new CalendarGridViewAdapter(mActivity,
					calSelected, listHashMap);
			// Swapping in a new adapter drops any day highlighted in the old one.
			currentGridView.setAdapter(currentGridAdapter);
			break;
		case R.id.next_id:
			// Advance by one month
			mMonthViewCurrentMonth++;
			// Past December
			if (mMonthViewCurrentMonth == 12) {
				// Month wraps to January
				mMonthViewCurrentMonth = 0;
				// of the next year
				mMonthViewCurrentYear++;
			}
			// Start from the first day of the month
			calSelected.set(Calendar.DAY_OF_MONTH, 1);
			// Apply the new month and year
			calSelected.set(Calendar.MONTH, mMonthViewCurrentMonth);
			calSelected.set(Calendar.YEAR, mMonthViewCurrentYear);
			mCurrMonthTv.setText(CONVENTIONAL_FORMAT.format(calSelected.getTime()));
			HashMap<String, Integer> listHashMap1 = new HashMap<String, Integer>();
			currentGridAdapter = new CalendarGridViewAdapter(mActivity,
					calSelected, listHashMap1);
			currentGridView.setAdapter(currentGridAdapter);
			break;
		default:
			break;
		}
		
	}

	@Override
	public void handleStateSendMessage(Message msg) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch on the grid goes to the gesture detector, and its result decides whether the
		// grid consumes the event.
		return mGesture.onTouchEvent(event);
	}

	class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			int pos = currentGridView.pointToPosition((int) e.getX(),
					(int) e.getY());
			// Day cells are found by the id "grid position + 5000"; a tap off any cell gives no
			// view, and the null check skips it.
			LinearLayout txtDay = (LinearLayout) currentGridView
					.findViewById(pos + 5000);
			if (txtDay != null) {
				if (txtDay.getTag() != null) {
					// A cell's tag holds its Date, and untagged cells are ignored.
					Date date = (Date) txtDay.getTag();
					calSelected.setTime(date);
					currentGridAdapter.setSelectedDate(calSelected);
					currentGridAdapter.notifyDataSetChanged();

					// The message carries calSelected itself, not a copy.
					Handler handler = mAlmanacTabActivity.getmHandler();
					if (handler != null) {
						Message message = handler.obtainMessage(AlmanacTabActivity.REFRESH_ALMANC_DATA);
						message.obj = calSelected;
						handler.sendMessage(message);
					}
				}
			}
			// Returns false, so the tap is not reported as consumed.
			return false;
		}

	}
	
	
	public void showTimeDialog() {
		Calendar currCal = Calendar.getInstance();
		// Resets the dialog state to today's year and month, so a wheel the user never turns still
		// yields today's value.
		time[0] = currCal.get(Calendar.YEAR);
		time[1] = currCal.get(Calendar.MONTH);
	    LayoutInflater inflater = LayoutInflater.from(mActivity);
	    final View view = inflater.inflate(R.layout.dialog_select_year_layout, null);
	    Calendar c = Calendar.getInstance();
		WheelView yearView = (WheelView) view.findViewById(R.id.year);
        OnWheelChangedListener listner = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				switch (wheel.getId()) {
				case R.id.month:
                    time[1] = newValue;
					break;
				case R.id.year:
                    // newValue is the wheel index, e.g. 74 gives years[74] = "2024".
                    time[0] = Integer.parseInt(years[newValue]);
					break;
				default:
					break;
				}
			}
		};
		WheelView monthView = (WheelView) view.findViewById(R.id.month);
		int curYear = c.get(Calendar.YEAR);
		int curMonth = c.get(Calendar.MONTH);
		String months[] = new String[] { "一月", "二月", "三月", "四月", "五月", "六月",
				"七月", "八月", "九月", "十月", "十一月", "十二月" };
		monthView.setViewAdapter(new ArrayWheelAdapter<String>(mActivity, months));
		int k=0;
		// Finds the index of the current year; k stays 0 if that year is outside the array.
		for (int i=0;i<years.length;i++) {
			if(years[i].equals(String.valueOf(curYear))){
				k=i;
			}
		}
		monthView.setCurrentItem(curMonth);
		monthView.addChangingListener(listner);
		yearView.setViewAdapter(new ArrayWheelAdapter<String>(mActivity, years));
		yearView.setCurrentItem(k);
		yearView.addChangingListener(listner);
		final Dialog dialog = new Dialog(mActivity, R.style.dialog);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		// The width fills the screen, and the y offset is set to the display height.
		WindowManager.LayoutParams ps = dialog.getWindow().getAttributes();
		ps.width = WindowManager.LayoutParams.FILL_PARENT;
		ps.height = WindowManager.LayoutParams.WRAP_CONTENT;
		ps.x = 80;
		ps.y = mActivity.getWindowManager().getDefaultDisplay().getHeight();
		dialog.getWindow().setAttributes(ps);
		Button complete = (Button) view.findViewById(R.id.time_select_btn);
		complete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                // getTimeStamp runs before calSelected is replaced, so it reads the day selected
                // before the dialog opened.
                Calendar selectCalendar = getTimeStamp(time);
                calSelected = selectCalendar;
                mMonthViewCurrentYear = calSelected.get(Calendar.YEAR); // Year jumped to
                mMonthViewCurrentMonth = calSelected.get(Calendar.MONTH);
                mCurrMonthTv.setText(CONVENTIONAL_FORMAT.format(calSelected.getTime()));
                HashMap<String, Integer> listHashMap1 = new HashMap<String, Integer>();
                currentGridAdapter = new CalendarGridViewAdapter(mActivity,
                        calSelected, listHashMap1);
                currentGridView.setAdapter(currentGridAdapter);

				dialog.cancel();
			}
		});
		dialog.show();
	}
	
	/**
	 * Builds a Calendar for the chosen year and month, keeping the previously selected day but
	 * clamping it to the month's length; e.g. day 31 with month 1 of a non-leap year gives day 28.
	 */
	public Calendar getTimeStamp(int[] date) {
        Calendar cal = Calendar.getInstance();
        // Starts at day 1 at midnight, so getActualMaximum below reflects the chosen month.
        cal.set(date[0],date[1],1,0,0,0);
        cal.set(Calendar.MILLISECOND,0);
        // Keep the selected day, limited to the length of the chosen month
        cal.set(Calendar.DAY_OF_MONTH, Math.min(calSelected.get(Calendar.DAY_OF_MONTH),
                cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
        LogUtil.d("BaseFragment", "time:" + TimeUtil.getConvenFormat(cal.getTimeInMillis()));
        return  cal;
    }
}
