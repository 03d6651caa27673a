package com.ixvera.launchersub.app.weather;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.framework.base.BaseFragmentActivity;
import com.ixvera.launchersub.framework.iflytek.TTSManager;
import com.ixvera.launchersub.ui.home.MainFragment;

/**
 * Weather screen opened from the home weather tile: page 0 is the current city, page 1 the city
 * search. "is_voice" tells whether the home screen is already reading out the cached forecast; when
 * it is not, the current city is fetched here and read out on arrival.
 */
public class WeatherActivity extends BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private ViewPager mViewPager;
	private TextView mLeftTitleTv;
	private TextView mRightTitleTv;

	private CurrentCityFragment mCurrentCityFragment;
	private OtherCityFragment mOtherCityFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weather);

		mViewPager = (ViewPager) findViewById(R.id.weather_vp);
		mLeftTitleTv = (TextView) findViewById(R.id.weather_title_left_tv);
		mRightTitleTv = (TextView) findViewById(R.id.weather_title_right_tv);
		mLeftTitleTv.setText("当前城市");
		mRightTitleTv.setText("其他城市");
		mLeftTitleTv.setOnClickListener(this);
		mRightTitleTv.setOnClickListener(this);

		mCurrentCityFragment = new CurrentCityFragment();
		mOtherCityFragment = new OtherCityFragment();
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return position == 0 ? mCurrentCityFragment : mOtherCityFragment;
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
		mViewPager.setOnPageChangeListener(this);
		setTabSelect(0);

		boolean isVoice = getIntent().getBooleanExtra(MainFragment.IS_VOICE, false);
		if (!isVoice) {
			// Runs once the pager has attached its pages.
			mViewPager.post(new Runnable() {
				@Override
				public void run() {
					if (mCurrentCityFragment.getActivity() != null) {
						mCurrentCityFragment.refreshWeather();
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weather_title_left_tv:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.weather_title_right_tv:
			mViewPager.setCurrentItem(1);
			break;
		}
	}

	private void setTabSelect(int position) {
		mLeftTitleTv.setSelected(position == 0);
		mRightTitleTv.setSelected(position == 1);
	}

	@Override
	public void onPageSelected(int position) {
		setTabSelect(position);
		if (position == 0 && mOtherCityFragment.getView() != null) {
			// Leaving the search page closes its voice popup and stops recognition.
			mOtherCityFragment.getmHandler().sendEmptyMessage(257);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		if (TTSManager.getInstance().isSpeaking()) {
			TTSManager.getInstance().stopByListener();
		}
	}

	@Override
	public void onBackPressed() {
		if (TTSManager.getInstance().isSpeaking()) {
			TTSManager.getInstance().stopByListener();
		}
		super.onBackPressed();
	}

	@Override
	public void handleStateSendMessage(Message msg) {
	}
}
