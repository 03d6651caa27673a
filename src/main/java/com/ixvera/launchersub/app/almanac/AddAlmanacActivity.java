/*
 * Creates or edits a reminder held in an AlarmModel: its date and time, its text, and how it
 * repeats. onCreate reads an optional model from the intent, binds the views, wires the clicks and
 * fills the fields. The time dialog's month, day, hour and minute wheels all write into the shared
 * time array; its confirm button turns that array into the model's days value and resets the
 * repeat to "once". showRepType builds its repeat choices from the shown time and sets mAlmantype.
 * A title_right_btn click checks the input, inserts or updates the model through AlarmManager,
 * then finishes with RESULT_OK.
 */
package com.ixvera.launchersub.app.almanac;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.app.family.model.AlarmModel;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.framework.manager.AlarmManager;
import com.ixvera.launchersub.ui.view.ActionsheetMenu;
import com.ixvera.launchersub.ui.view.HeadControll;
import com.ixvera.launchersub.ui.view.WheelView.OnWheelChangedListener;
import com.ixvera.launchersub.ui.view.WheelView.OnWheelClickedListener;
import com.ixvera.launchersub.ui.view.WheelView.WheelView;
import com.ixvera.launchersub.ui.view.WheelView.adapter.ArrayWheelAdapter;
import com.ixvera.launchersub.ui.view.WheelView.adapter.NumericWheelAdapter;
import com.ixvera.launchersub.util.LogUtil;
import com.ixvera.launchersub.util.StringUtil;
import com.ixvera.launchersub.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AddAlmanacActivity extends BaseActivity {
	private HeadControll mHeadControll;
	private TextView mTimeTextView;
	private Button mSelectTimeBtn;
	private EditText mContentEditText;
	/**
	 * Model being edited. It is null from the intent for a new reminder, and initData then
	 * replaces it with a fresh one.
	 */
	private AlarmModel mAlarmModel;
	public static final String ALMANAC_KEY = "almanac_key";
	private TextView mRepTV;
	/**
	 * Repeat code saved with setAlarmType: 1 once, 2 daily, 3 weekly, 4 weekend days, 5 working
	 * days, 6 monthly, 7 yearly. showRepType and initData use the same mapping.
	 */
	private int mAlmantype;
	private boolean isWeekend;// 是否是周末

	/**
	 * Picked time shared by the dialog's listeners: [0] year, [1] zero-based month, [2] one-based
	 * day of month, [3] hour 0-23, [4] minute.
	 */
	private int[] time = new int[5];
	private boolean mTheOne = true;
	/**
	 * The order matters: initData needs the model read from the intent and the views bound by
	 * initView, and setListener needs those views too.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_almanac_layout);
		mAlarmModel = (AlarmModel) getIntent().getSerializableExtra(ALMANAC_KEY);
		initView();
		setListener();
		initData();
	}

	private void initView() {
		mHeadControll = (HeadControll) findViewById(R.id.almana_head_controll);
		mTimeTextView = (TextView) findViewById(R.id.time_tv);
		mSelectTimeBtn = (Button) findViewById(R.id.time_btn);
		mContentEditText = (EditText) findViewById(R.id.content_et);
		mRepTV = (TextView) findViewById(R.id.rep_tv);
	}

	private void setListener() {
		mHeadControll.setLeftBtnClickAndIcon(this);
		mHeadControll.setLeftTitle("添加提醒");
		mHeadControll.setBackgroundResource(R.drawable.huangli_bg);
		mHeadControll.setLeftLayoutBackgroundResource(R.drawable.huangli_title_left_bg);
		mHeadControll.setRightLayoutBackgroundResource(R.drawable.huangli_title_left_bg);
		mHeadControll.setRightBtnClickAndTextView(this, R.string.complete);
		mSelectTimeBtn.setOnClickListener(this);
		mRepTV.setOnClickListener(this);
	}

	private void initData() {
		// A new model gets type 3, days set to now and repeat 1. The time text stays empty, so
		// saving and the repeat picker both refuse until a time is picked.
		if (mAlarmModel == null) {
			mAlarmModel = new AlarmModel();
			mAlarmModel.setType(3);
			mAlarmModel.setDays(System.currentTimeMillis());
			mAlmantype = 1;
		} else {
			mAlmantype = mAlarmModel.getAlarmType();
			mContentEditText.setText(mAlarmModel.getDesc());
			mTimeTextView.setText(TimeUtil.getRelativesItemFormat(mAlarmModel.getDays()));
		}
		
		// Weekend or not comes from the model's day. It decides which label codes 4 and 5 show, so
		// a Saturday date shows the weekend label.
		Date date = new Date(mAlarmModel.getDays());
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int itemWeek = calendar.get(Calendar.DAY_OF_WEEK);
		isWeekend = (itemWeek == Calendar.SUNDAY || itemWeek == Calendar.SATURDAY);
		SimpleDateFormat HOUR_MIN_FOMAT2 = new SimpleDateFormat("HH:mm");
		// There is no default case, so an unknown code leaves the label as the layout set it.
		switch (mAlmantype) {
		case 1:
			mRepTV.setText("不重复");
			break;
		case 2:
			mRepTV.setText(String.format("每天%s", HOUR_MIN_FOMAT2.format(date)));
			break;
		case 3:
			mRepTV.setText(String.format("每周(%s)", TimeUtil.getWeekDf(date)));
			break;
		case 4:
		case 5:
			if (isWeekend) {
				mRepTV.setText("每周休息日(周六，周日)");
			} else {
				mRepTV.setText("每周工作日(周一至周五)");
			}
			break;
		case 6:
			mRepTV.setText(String.format("每月(%s)", TimeUtil.getDayDf(date)));
			break;
		case 7:
			mRepTV.setText(String.format("每年(%s)", TimeUtil.getSolarDf(date)));
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.time_btn://选择时间按钮

			showTimeDialog();

			break;
		case R.id.rep_tv://选择重复类型

			// The repeat labels are built from the shown time, so they need a time first.
			if (TextUtils.isEmpty(mTimeTextView.getText().toString().trim())) {
				showToast("请先选择时间");
			} else {
				showRepType();
			}

			break;
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.title_right_btn:

			//进行保存
			if (StringUtil.isEmpty(mTimeTextView.getText().toString())) {
				showToast("请选择时间");

				break;
			} else if (mAlarmModel.getDays() < System.currentTimeMillis()) {
				showToast("不能选择比当前早的时间哦");
				break;
			} else if (StringUtil.isEmpty(mContentEditText.getText().toString())) {
				// 如果事件为空
				showToast("请输入提醒内容");
				break;
			}
			mAlarmModel.setDesc(mContentEditText.getText().toString());
			mAlarmModel.setAlarmType(mAlmantype);
			// The first firing is the chosen moment itself.
			mAlarmModel.setNextTime(mAlarmModel.getDays());
			AlarmManager almanacManager = new AlarmManager();
			mAlarmModel.setName("我");
			mAlarmModel.setCreateDate(TimeUtil.getConvenFormat(System
					.currentTimeMillis()));
			
			// A nonzero id means a stored record, which is updated without a toast. Id 0 means a
			// new record, which is inserted.
			if(mAlarmModel.getId()!=0){
				almanacManager.updateAlarmModel(mAlarmModel);
			}else{
				almanacManager.insertAlarmModel(mAlarmModel);
				showToast("成功添加提醒");
			}
			
			// RESULT_OK is set and the activity finishes 100 ms later, through the base class
			// handler.
			getHandler().postDelayed(new Runnable() {

				@Override
				public void run() {
					setResult(RESULT_OK);
					finish();
				}
			}, 100);

			break;
		default:
			break;
		}
	}
	
	public void showTimeDialog() {
		
		int curMinute = 0;
		int curHour = 0;
		int curMonth = 0;
		int curDay = 0;
		Calendar currCal = Calendar.getInstance();
		
		// Only time[0], the current year, lasts from this block. The other four slots are set
		// again below, from the model or the clock.
		time[0]=currCal.get(Calendar.YEAR);
		time[1]=currCal.get(Calendar.MONTH);
		time[2]=currCal.get(Calendar.DAY_OF_MONTH);
		time[3]=currCal.get(Calendar.HOUR_OF_DAY)+1;
		time[4]=currCal.get(Calendar.MINUTE);
		
		final LayoutInflater inflater = LayoutInflater.from(this);
		final View view = inflater.inflate(R.layout.dialog_select_time_layout,
				null);
		Calendar c = Calendar.getInstance();
		String timeTemp[] = null;
		// getConvenFormat output is split on a space. Below, the first part is split on "-" (month
		// at index 1, day at index 2) and the second on ":" (hour, minute).
		if (0 != (mAlarmModel.getDays())) {
			timeTemp = TimeUtil.getConvenFormat(mAlarmModel.getDays()).split(" ");
		} else {
			timeTemp = new String[2];
		}

		// 设置月份
		final WheelView month = (WheelView) view.findViewById(R.id.month);
		final WheelView day = (WheelView) view.findViewById(R.id.day);

		// A month index is already zero-based and goes straight into time[1], while a day index
		// gets +1. Each change then rebuilds the day wheel for the month's length.
		final OnWheelChangedListener listner = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				switch (wheel.getId()) {
				case R.id.month:
					time[1] = newValue;
					break;
				case R.id.day:
					time[2] = newValue + 1;
					break;
				}
				updateDate(month, day);
			}
		};
		
		
		if (0 == (mAlarmModel.getDays())) {
			// 计算出当前月份和天
			curMonth = c.get(Calendar.MONTH);
			curDay = c.get(Calendar.DAY_OF_MONTH) - 1;

		} else {
			String dateTemp[] = timeTemp[0].split("-");
			curMonth = Integer.valueOf(dateTemp[1]) - 1;
			curDay = Integer.valueOf(dateTemp[2]) - 1;
		}
		// curDay is a wheel index and time[2] is a day of month. A stored day "05" gives index 4
		// and time[2] = 5.
		time[1] = curMonth;
		time[2] = curDay + 1;

		String months[] = new String[] { "一月", "二月" , "三月", "四月", "五月", "六月",
				"七月", "八月", "九月", "十月", "十一月", "十二月" };

		month.setViewAdapter(new DateArrayAdapter(this, months, curMonth));
		month.setCurrentItem(curMonth);
		month.addChangingListener(listner);

		// day
		day.addChangingListener(listner);
		// The day wheel gets its adapter, sized to the month, before its item is selected, so
		// index curDay exists.
		updateDate(month, day);
		day.setCurrentItem(curDay);

		final WheelView hours = (WheelView) view.findViewById(R.id.hour);
		hours.setViewAdapter(new NumericWheelAdapter(this, 0, 23));

		final WheelView mins = (WheelView) view.findViewById(R.id.mins);
		// Minutes wrap around and are zero-padded; hours do not wrap.
		mins.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d"));
		mins.setCyclic(true);

		if (0 == (mAlarmModel.getDays())) {
			curHour = c.get(Calendar.HOUR_OF_DAY) + 1;
			curMinute = c.get(Calendar.MINUTE);

		} else {
			String clockTemp[] = timeTemp[1].split(":");
			curHour = Integer.valueOf(clockTemp[0]);
			curMinute = Integer.valueOf(clockTemp[1]);
		}
		time[3] = curHour;
		time[4] = curMinute;
		hours.setCurrentItem(curHour);
		mins.setCurrentItem(curMinute);
		// Scrolling the hour and minute wheels writes time[3] and time[4]. The click listener
		// below does the same for tapped items and also scrolls to them.
		addChangingListener(mins, "min");
		addChangingListener(hours, "hour");

		OnWheelClickedListener click = new OnWheelClickedListener() {
			public void onItemClicked(WheelView wheel, int itemIndex) {
				wheel.setCurrentItem(itemIndex, true);
				switch (wheel.getId()) {
				case R.id.hour:
					time[3] = itemIndex;
					break;
				case R.id.mins:
					time[4] = itemIndex;
					break;
				}
			}
		};
		hours.addClickingListener(click);
		mins.addClickingListener(click);

		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view);
		// The dialog closes only through a confirmed, valid pick or the back key.
		dialog.setCanceledOnTouchOutside(false);

		WindowManager.LayoutParams params = dialog.getWindow()
				.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.x = 80;
		params.y = getWindowManager().getDefaultDisplay().getHeight();

		dialog.getWindow().setAttributes(params);

		Button compelete = (Button) view.findViewById(R.id.time_select_btn);

		compelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Builds the instant from all five slots.
				long dateStamp = getTimeStamp(time);
				// The wheels have no year, so a month and day already past this year mean next
				// year. An earlier time today stays in this year and is refused below.
				if (dateStamp < TimeUtil.getSpeDate(0, 0, 0, 0)) {
					time[0]++;
					dateStamp = getTimeStamp(time);
				}
				Calendar calendar = Calendar.getInstance();
				// A rejected pick keeps the dialog open, so another value can be chosen.
				if (dateStamp < calendar.getTimeInMillis()) {
					showToast("不能选择比当前早的时间哦");
				} else {
					// A new time resets the repeat to "once", since the repeat labels depend on
					// the time.
					mRepTV.setText("不重复");
					mAlmantype = 1;
					mAlarmModel.setDays(dateStamp);
					// Month index 2, day 5, hour 9 and minute 7 show as "<year>-03-5 9:07".
					// showRepType parses this text back.
					mTimeTextView.setText(String.format("%d-%02d-%d %d:%02d",
							time[0], time[1] + 1, time[2], time[3], time[4]));
					dialog.cancel();
				}
			}
		});

		dialog.show();
	}
	
	/**
	 * Seconds and milliseconds are zeroed, so the same pick always gives the same stamp. A lenient
	 * Calendar rolls values that are too large forward, so day 31 of month index 3 becomes the
	 * first of the next month.
	 */
	public long getTimeStamp(int[] date) {
		Calendar cal = Calendar.getInstance();
		cal.set(date[0], date[1], date[2], date[3], date[4], 0);
		cal.set(Calendar.MILLISECOND, 0);
		LogUtil.d(TAG, "time:" + TimeUtil.getConvenFormat(cal.getTimeInMillis()));
		return cal.getTimeInMillis();
	}
	
	/**
	 * 给小时和分钟监听事件
	 * 
	 * @param wheelView
	 * @param label
	 */
	private void addChangingListener(final WheelView wheelView,
			final String label) {
		// The wheel's id picks the slot, so only the hour and mins wheels change time.
		wheelView.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				switch (wheel.getId()) {
				case R.id.hour:
					time[3] = newValue;
					break;
				case R.id.mins:
					time[4] = newValue;
					break;
				}
			}
		});
	}

	/**
	 * Updates day wheel. Sets max days according to selected month
	 */
	private void updateDate(WheelView month, WheelView day) {
		// The year is the one the confirm button gives this month: the current one, or the next
		// for a month already past, so month lengths (e.g. February) follow that year.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		if (month.getCurrentItem() < calendar.get(Calendar.MONTH)) {
			calendar.add(Calendar.YEAR, 1);
		}
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		// Length of the chosen month in that year, for example 29 for February in a leap year.
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, Calendar
				.getInstance().get(Calendar.DAY_OF_MONTH) - 1));
		// Clamps the old pick to the new length: day 31 with a switch to a 30-day month selects
		// index 29, which is day 30.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
	}

	/**
	 * A numeric wheel adapter.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		/**
		 * Constructor
		 */
		public DateNumericAdapter(Context context, int minValue, int maxValue,
				int current) {
			super(context, minValue, maxValue);
			this.currentValue = current;
		}

		/**
		 * Day items are drawn in sans-serif.
		 */
		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Records the last index the wheel asked for before the base adapter builds the view.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}
	
	
	/**
	 * An array wheel adapter
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		/**
		 * Constructor
		 */
		public DateArrayAdapter(Context context, String[] items, int current) {
			super(context, items);
			this.currentValue = current;
		}

		/**
		 * Month names are drawn in sans-serif, like the day items.
		 */
		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, convertView, parent);
		}
	}

	private void showRepType() {
		Date date;
		try {
			// Parses the shown time text. On failure the stack trace is printed and no menu opens.
			date = new Date(
					TimeUtil.getTimeHHmmLong(mTimeTextView.getText()
							.toString().trim()));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Recomputed from the shown time, so the weekly-range entry and its code (4 or 5) match
		// the day picked.
		int itemWeek = calendar.get(Calendar.DAY_OF_WEEK);
		isWeekend = (itemWeek == Calendar.SUNDAY || itemWeek == Calendar.SATURDAY);
		final ActionsheetMenu actionsheetMenu = new ActionsheetMenu(
				AddAlmanacActivity.this);
		// The "once" entry is added first; the rest are added after their setup, in menu order.
		final ActionsheetMenu.SheetMenuItem defaultItem = new ActionsheetMenu.SheetMenuItem();
		defaultItem.setText("不重复");
		defaultItem.setResId(0);
		defaultItem.setType(4);
		defaultItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAlmantype = 1;
				mRepTV.setText(defaultItem.getText());
				actionsheetMenu.dismiss();
			}
		});
		actionsheetMenu.addButton(defaultItem);

		SimpleDateFormat HOUR_MIN_FOMAT2 = new SimpleDateFormat("HH:mm");
		final ActionsheetMenu.SheetMenuItem localItem = new ActionsheetMenu.SheetMenuItem();
		localItem.setText(String.format("每天%s", HOUR_MIN_FOMAT2.format(date)));
		localItem.setType(1);
		localItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAlmantype = 2;
				mRepTV.setText(localItem.getText());
				actionsheetMenu.dismiss();
			}
		});
		final ActionsheetMenu.SheetMenuItem cameraItem = new ActionsheetMenu.SheetMenuItem();
	
		if (isWeekend) {
			cameraItem.setText("每周休息日(周六，周日)");
		} else {
			cameraItem.setText("每周工作日(周一至周五)");
		}
		cameraItem.setType(1);
		// The code is chosen when tapped, from isWeekend as computed when the menu was built.
		cameraItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isWeekend) {// 周末
					mAlmantype = 4;
				} else {// 周一至周五
					mAlmantype = 5;
				}
				mRepTV.setText(cameraItem.getText());
				actionsheetMenu.dismiss();

			}
		});

		final ActionsheetMenu.SheetMenuItem assistItem = new ActionsheetMenu.SheetMenuItem();
	
		assistItem.setText(String.format("每周(%s)", TimeUtil.getWeekDf(date)));
		assistItem.setType(1);
		assistItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAlmantype = 3;
				mRepTV.setText(assistItem.getText());
				actionsheetMenu.dismiss();
			}
		});

		final ActionsheetMenu.SheetMenuItem authItem = new ActionsheetMenu.SheetMenuItem();
		authItem.setText(String.format("每月(%s)", TimeUtil.getDayDf(date)));
		authItem.setType(1);
		authItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAlmantype = 6;
				mRepTV.setText(authItem.getText());
				actionsheetMenu.dismiss();
			}
		});
		final ActionsheetMenu.SheetMenuItem delItem = new ActionsheetMenu.SheetMenuItem();
		delItem.setText(String.format("每年(%s)", TimeUtil.getSolarDf(date)));
		delItem.setType(1);
		delItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAlmantype = 7;
				mRepTV.setText(delItem.getText());
				actionsheetMenu.dismiss();
			}
		});
		// Cancel only dismisses, so mAlmantype and the label stay as they were.
		final ActionsheetMenu.SheetMenuItem cancelItem = new ActionsheetMenu.SheetMenuItem();
		cancelItem.setText("取消");
		cancelItem.setType(2);
		cancelItem.setResId(R.drawable.red_icon_cancel);
		cancelItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				actionsheetMenu.dismiss();
			}
		});
		actionsheetMenu.addButton(localItem);
		actionsheetMenu.addButton(cameraItem);
		actionsheetMenu.addButton(assistItem);
		actionsheetMenu.addButton(authItem);
		actionsheetMenu.addButton(delItem);
		actionsheetMenu.addButton(cancelItem);

		// The menu is shown over the activity's decor view.
		View parentView = getWindow().getDecorView();
		actionsheetMenu.show(parentView);
	}
	
}
