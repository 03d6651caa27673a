/*
 * Shows the user's step history as a chart and a running total for the period picked on a radio
 * group (day, week, month or year), and starts, stops and binds the step-counting service. The
 * start button's tag holds the state: "1" while stopped and "2" while counting. While counting, a
 * REFRE_VIEW message re-posts itself every 5 seconds to reload the chart, and the service's
 * stepsChanged callback delivers live totals as STEPS_MSG messages. Every period goes through
 * reLoadData, which queries WalkManager and then updates the fields and views on the UI thread.
 */
package com.ixvera.launchersub.app.health;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.framework.manager.WalkManager;
import com.ixvera.launchersub.ui.pedometer.StepService;
import com.ixvera.launchersub.ui.view.HxHeadControll;
import com.ixvera.launchersub.util.LogUtil;
import com.ixvera.launchersub.util.Util;

import java.util.ArrayList;

public class WalkActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, StepService.ICallback {

	private int mMaxStep;
	private static final int STEPS_MSG = 1, REFRE_VIEW = 2;
	private Button mStartBtn;
	private TextView mAmountStepTV;
	private String mCurrStr;
	private WalkManager mWalkManager;
	private WalkView mWalkView;
	private HxHeadControll mHeadControll;
	private RadioGroup mRadioGroup;
	private StepService lbBindService;
	ArrayList<WalkModel> walks;
	/**
	 * Total steps for the period shown. It seeds the service when the service connects, and each
	 * STEPS_MSG overwrites it.
	 */
	private int mAmount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_walk);
		mWalkManager = new WalkManager(KnowApp.getContext());
		mHeadControll = (HxHeadControll) findViewById(R.id.walk_head_controll);
		mRadioGroup = (RadioGroup) findViewById(R.id.tab_walk);
		mAmountStepTV = (TextView) findViewById(R.id.walk_step_tv);
		mWalkView = (WalkView) findViewById(R.id.walk_wv);
		mStartBtn = (Button) findViewById(R.id.start_btn);
		// Tag "1" marks the stopped state that onClick and onResume read. initData switches it to
		// "2" if the service is already running.
		mStartBtn.setTag("1");
		setListener();
		initData();
	}

	private void setListener() {
		mHeadControll.setLeft(this);
		mHeadControll.setCenterTitle("一起散步");
		mRadioGroup.setOnCheckedChangeListener(this);
	}

	private void initData() {
		mCurrStr = "日";
		walks = mWalkManager.queryWalkByDay();
		mMaxStep = mWalkManager.queryWalkMaxByDay();
		mAmount = mWalkManager.queryWalkAmountByDay();
		// Day view: 13 points starting at 0 in steps of 2, so the x labels read 0, 2, ..., 24.
		mWalkView.setExtent(13, 0, 2);
		mWalkView.setDatas(walks, mMaxStep);
		mAmountStepTV.setText(String.format("%s总步数:%d", mCurrStr, mAmount));

		// If the service is still running from an earlier screen, the button shows the counting
		// state and the activity rebinds so step callbacks resume. The tag is now "2", so the
		// onResume that follows onCreate schedules the periodic reload.
		if (Util.isServiceRunning(KnowApp.getContext(),
				StepService.class.getCanonicalName())) {
			mStartBtn.setText("停止");
			mStartBtn.setTag("2");
			bindService();
		}
	}

	@Override
	protected void onPause() {
		// Stops the periodic reload while the screen is hidden. onResume posts it again only while
		// counting.
		mHandler.removeMessages(REFRE_VIEW);
		super.onPause();
	}

	@Override
	protected void onResume() {
		if ("2".equals(mStartBtn.getTag())) {
			reLoadData(mRadioGroup.getCheckedRadioButtonId());
			mHandler.sendMessageDelayed(getHandler().obtainMessage(REFRE_VIEW),
					5000);
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.start_btn:
			if ("1".equals(v.getTag().toString())) {
				mStartBtn.setText("停止");
				mStartBtn.setTag("2");
				// The service is both started, so it keeps running on its own, and bound, so this
				// activity receives its step callbacks.
				startService(new Intent("com.ixvera.launchersub.step").setPackage(getPackageName()));
				bindService();
				mHandler.sendMessageDelayed(
						getHandler().obtainMessage(REFRE_VIEW), 5000);
			} else {
				mStartBtn.setText("开始");
				mStartBtn.setTag("1");
				unBind();
				stopService(new Intent("com.ixvera.launchersub.step").setPackage(getPackageName()));
				// Removing the pending REFRE_VIEW ends the 5-second reload loop.
				getHandler().removeMessages(REFRE_VIEW);
			}
			break;
		case R.id.title_left_btn:
			onBackPressed();
			break;
		}
	}

	private void bindService() {
		// 开启计步服务
		Intent intent = new Intent(this, StepService.class);
		bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	private void unBind() {
		// Unbinds only after onServiceConnected has set the reference. Clearing the reference also
		// stops reLoadData from pushing totals to the service.
		if (lbBindService != null) {
			unbindService(conn);
			lbBindService = null;
		}
	}

	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			StepService.StepBinder paser = (StepService.StepBinder) service;
			lbBindService = paser.getService();
			// Registers this activity for stepsChanged and hands the service the currently
			// displayed total as its starting count.
			lbBindService.registerCallback(WalkActivity.this);
			lbBindService.setInitStep(mAmount);
		}
	};

	@Override
	public void handleStateSendMessage(Message msg) {
		switch (msg.what) {
		case STEPS_MSG:
			mAmount = msg.arg1;
			mAmountStepTV.setText(String.format(String.format("%s总步数:%d",
					mCurrStr, mAmount)));
			break;
		case REFRE_VIEW:
			// Re-posting before the reload keeps the 5-second loop alive. onPause and the stop
			// button cancel it.
			getHandler().sendMessageDelayed(getHandler().obtainMessage(REFRE_VIEW), 5000);
			reLoadData(mRadioGroup.getCheckedRadioButtonId());
			break;
		}

	}

	@Override
	public void stepsChanged(int value) {
		// Routes the count through the handler as STEPS_MSG, with the count in arg1, so
		// handleStateSendMessage updates the text view.
		getHandler().sendMessage(getHandler().obtainMessage(STEPS_MSG, value, 0));
	}

	@Override
	protected void onDestroy() {
		Log.d("sys.out", "walkactivity.onDestory");
		unBind();
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, final int checkedId) {
		// The queries run on a worker thread so that switching tabs does not block the UI.
		// reLoadData posts the results back to the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				reLoadData(checkedId);
			}
		}).start();
	}

	/**
	 * The queries run on the calling thread and the fields are filled on the UI thread. An id that
	 * matches no tab keeps the previous period's data.
	 */
	private void reLoadData(final int checkedId) {
		LogUtil.d("sys.out", "checkedId" + checkedId);
		final String currStr;
		final ArrayList<WalkModel> newWalks;
		final int amount;
		final int maxStep;
		switch (checkedId) {
		case R.id.tab_day:
			currStr = "日";
			newWalks = mWalkManager.queryWalkByDay();
			amount = mWalkManager.queryWalkAmountByDay();
			maxStep = mWalkManager.queryWalkMaxByDay();
			break;
		case R.id.tab_week:
			currStr = "周";
			newWalks = mWalkManager.queryWalkByWeek();
			amount = mWalkManager.queryWalkAmountByWeek();
			maxStep = mWalkManager.queryWalkMaxByWeek();
			break;
		case R.id.tab_month:
			currStr = "月";
			newWalks = mWalkManager.queryWalkByMonth();
			amount = mWalkManager.queryWalkAmountByMonth();
			maxStep = mWalkManager.queryWalkMaxByMonth();
			break;
		case R.id.tab_year:
			currStr = "年";
			newWalks = mWalkManager.queryWalkByYear();
			amount = mWalkManager.queryWalkAmountByYear();
			maxStep = mWalkManager.queryWalkMaxByYear();
			break;
		default:
			currStr = null;
			newWalks = null;
			amount = 0;
			maxStep = 0;
			break;
		}
		runOnUiThread(new Runnable() {
			public void run() {
				if (currStr != null) {
					mCurrStr = currStr;
					walks = newWalks;
					mAmount = amount;
					mMaxStep = maxStep;
				}
				// The service is re-seeded with the total of whichever period is now shown.
				if (lbBindService != null) {
					lbBindService.setInitStep(mAmount);
				}
				LogUtil.d("sys.out", "checkedIdsadf");
				// Week: 7 points from 1 in steps of 1, which the chart relabels as weekdays.
				// Month: 7 points reading 1, 6, ..., 31. Year: 12 points reading 1 to 12.
				switch (checkedId) {
				case R.id.tab_day:
					mWalkView.setExtent(13, 0, 2);
					break;
				case R.id.tab_week:
					mWalkView.setExtent(7, 1, 1);
					break;
				case R.id.tab_month:
					mWalkView.setExtent(7, 1, 5);
					break;
				case R.id.tab_year:
					mWalkView.setExtent(12, 1, 1);
					break;
				}

				mWalkView.setDatas(walks, mMaxStep);
				mAmountStepTV.setText(String.format("%s总步数:%d", mCurrStr,
						mAmount));
			}
		});
	}

}
