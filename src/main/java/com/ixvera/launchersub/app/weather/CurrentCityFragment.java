/*
 * Shows the current city's cached weather for today and the next three days. Each day is read as a
 * JSON WeatherInfo from SPUtil under the key city + "weatherinfo" + day index. onCreateView
 * inflates the layout and binds the views. It then fills today's panel through initData, which
 * also computes mWeatherDateIndex, and then fills the three forecast cards that depend on that
 * index. The refresh button shows a progress dialog and asks WeatherManager to reload. Its
 * callbacks post SUCCESS or FAILURE messages to mHandler, and handleStateSendMessage redraws the
 * day named by the result and, for today, speaks a summary.
 */
package com.ixvera.launchersub.app.weather;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.framework.base.BaseFragment;
import com.ixvera.launchersub.framework.iflytek.TTSManager;
import com.ixvera.launchersub.framework.manager.WeatherManager;
import com.ixvera.launchersub.framework.net.Callback;
import com.ixvera.launchersub.ui.home.WeatherInfo;
import com.ixvera.launchersub.ui.view.NetProgressBar;
import com.ixvera.launchersub.util.ErrorCode;
import com.ixvera.launchersub.util.LogUtil;
import com.ixvera.launchersub.util.SPUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class CurrentCityFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = CurrentCityFragment.class.getSimpleName();

	private TextView cityTv;

	private TextView typeTv;
	private TextView tempTv;
	private TextView refreshTv;
	private ImageView iconIv;
	String mCity;

	private TextView windDirectionTv;
	private TextView windPowerTextView;
	private TextView avgTemperatureTv;
	private SPUtil mSP;

	/**
	 * Offset of today's entry among the cached days, set by initData and then added to by each
	 * forecast card.
	 */
	private int mWeatherDateIndex;

	private View mMainView;

	private String temp;

	/**
	 * Message codes passed from the WeatherManager callbacks to handleStateSendMessage.
	 */
	private final int SUCCESS = 0xC1;

	private final int FAILURE = 0xC2;

	private NetProgressBar netBar;

	public final static int CHANGE_CITY = 0x101;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSP = SPUtil.getInstance();
		// Low temperature, then high, used by every panel in this class.
		temp = "%s—%s ℃";
		mCity = SPUtil.getInstance().getString(SPUtil.city, "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mMainView = inflater.inflate(R.layout.fragment_weather_layout,
				container, false);
		initView();
		// Must run before initOtherWeather, because it sets mCity and mWeatherDateIndex, which the
		// forecast cards use to build their keys.
		initData(SPUtil.getInstance().getString(SPUtil.city, ""));

		initOtherWeather();

		return mMainView;
	}

	private void initView() {

		/**
		 * 城市名称
		 */
		cityTv = (TextView) mMainView.findViewById(R.id.weather_city_tv);

		tempTv = (TextView) mMainView
				.findViewById(R.id.weather_low_2_high_temperature_tv);

		avgTemperatureTv = (TextView) mMainView
				.findViewById(R.id.weather_temperature_average_tv);

		typeTv = (TextView) mMainView.findViewById(R.id.weather_type_tv);
		iconIv = (ImageView) mMainView.findViewById(R.id.weather_icon_iv);
		refreshTv = (TextView) mMainView
				.findViewById(R.id.weather_refresh_layout);

		windDirectionTv = (TextView) mMainView
				.findViewById(R.id.weather_wind_direction_tv);

		windPowerTextView = (TextView) mMainView
				.findViewById(R.id.weather_wind_power_tv);

		refreshTv.setOnClickListener(this);

	}

	private void initData(String city) {
		mCity = city;

		long now = System.currentTimeMillis();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd",
				Locale.CHINA);
		// Entry 0 is the earliest cached day, and its date anchors the index of today's entry;
		// Gson returns null for the empty default.
		String weatherFisrt = SPUtil.getInstance().getString(
				String.valueOf(city) + "weatherinfo" + "0", "");
		WeatherInfo weatherFirstInfo = new Gson().fromJson(weatherFisrt,
				WeatherInfo.class);

		// If entry 0 is missing or its date fails to parse, firstDay stays 0 and the index below
		// counts days since the epoch.
		long firstDay = 0;

		try {
			if (weatherFirstInfo != null) {
				firstDay = simpleDateFormat.parse(weatherFirstInfo.getDate())
						.getTime();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Counts whole days since the first cached date, truncated: 2.5 days later gives 2, so
		// today's data is read from the key city + "weatherinfo2".
		mWeatherDateIndex = (int) ((now - firstDay) / (24 * 60 * 60 * 1000));

		String weathers = SPUtil.getInstance().getString(
				String.valueOf(city) + "weatherinfo" + mWeatherDateIndex, "");
		// With no cached entry for today, the views keep their previous text.
		if (!TextUtils.isEmpty(weathers)) {
			WeatherInfo info = null;
			try {
				info = new Gson().fromJson(weathers, WeatherInfo.class);
			} catch (Exception e) {
				LogUtil.d(TAG, "读取天气详情出错");
			}
			if (info != null) {
				cityTv.setText(info.getCity());
				tempTv.setText(String.format(temp, info.getLow(),
						info.getHigh()));
				avgTemperatureTv
						.setText(String.valueOf((info.getHigh() + info.getLow()) / 2)
								+ "℃");

				windDirectionTv.setText(info.getWindDirection());
				windPowerTextView.setText(info.getWindPower() + "级");
				// The icon is found by resource name built from the weather code, so code 3 maps
				// to the drawable weather_3.
				int weatherId = getResources().getIdentifier(
						"weather_" + info.getCode(), "drawable",
						getActivity().getPackageName());
				iconIv.setImageResource(weatherId);

				typeTv.setText(info.getText());
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weather_refresh_layout:

			refreshWeather();
			break;
		}
	}

	public void refreshWeather() {

		showBar();

		final WeatherManager weatherManager = WeatherManager
				.getInstance(getActivity());

		// The callbacks only post messages, and view updates happen in handleStateSendMessage.
		weatherManager.loadWeather(new Callback() {

			@Override
			public void onSuccess(Object response) {
				Message msg = mHandler.obtainMessage(SUCCESS);
				msg.obj = response;
				msg.sendToTarget();

			}

			@Override
			public void onFail(int meta, String errorReason) {
				LogUtil.i(TAG, "获取天气=" + ErrorCode.getTip(meta));
				Message message = mHandler.obtainMessage(FAILURE);
				// The user-facing tip for the error code is carried as msg.obj.
				message.obj = ErrorCode.getTip(meta);
				mHandler.sendMessage(message);
			}
		});

	}

	public void initOtherWeather() {

		initSecondDay();

		initThirdDay();

		initFourthDay();
	}

	public void initSecondDay() {
		// Tomorrow is one entry past today's index. Nothing is changed when that key holds no
		// data, since Gson returns null for the empty default.
		WeatherInfo info2 = new Gson().fromJson(
				mSP.getString(mCity + "weatherinfo" + (mWeatherDateIndex + 1),
						""), WeatherInfo.class);

		if (info2 != null) {
			TextView weatherSecondDate_tv = (TextView) mMainView
					.findViewById(R.id.weather_second_date_tv);
			weatherSecondDate_tv.setText("明天");
			int weatherId2 = getResources().getIdentifier(
					"weather_" + info2.getCode(), "drawable",
					getActivity().getPackageName());
			((ImageView) mMainView.findViewById(R.id.weather_second_weather_iv))
					.setBackgroundResource(weatherId2);

			((TextView) mMainView
					.findViewById(R.id.weather_second_temperature_tv))
					.setText(String.format(temp, info2.getLow(),
							info2.getHigh()));
		}
	}

	public void initThirdDay() {
		// Same steps as initSecondDay, with offset 2 from today's index.
		WeatherInfo info3 = new Gson().fromJson(
				mSP.getString(mCity + "weatherinfo" + (mWeatherDateIndex + 2),
						""), WeatherInfo.class);

		if (info3 != null) {
			((TextView) mMainView.findViewById(R.id.weather_third_date_tv))
					.setText("后天");
			int weatherId3 = getResources().getIdentifier(
					"weather_" + info3.getCode(), "drawable",
					getActivity().getPackageName());
			((ImageView) mMainView.findViewById(R.id.weather_third_weather_iv))
					.setBackgroundResource(weatherId3);

			((TextView) mMainView
					.findViewById(R.id.weather_third_temperature_tv))
					.setText(String.format(temp, info3.getLow(),
							info3.getHigh()));
		}
	}

	public void initFourthDay() {
		// Same steps as initSecondDay, with offset 3 from today's index.
		WeatherInfo info4 = new Gson().fromJson(
				mSP.getString(mCity + "weatherinfo" + (mWeatherDateIndex + 3),
						""), WeatherInfo.class);

		if (info4 != null) {
			((TextView) mMainView.findViewById(R.id.weather_fourth_date_tv))
					.setText("大后天");
			int weatherId4 = getResources().getIdentifier(
					"weather_" + info4.getCode(), "drawable",
					getActivity().getPackageName());
			((ImageView) mMainView.findViewById(R.id.weather_fourth_weather_iv))
					.setBackgroundResource(weatherId4);

			((TextView) mMainView
					.findViewById(R.id.weather_fourth_temperature_tv))
					.setText(String.format(temp, info4.getLow(),
							info4.getHigh()));
		}
	}

	@Override
	public void onDestroy() {

		// Dismisses a progress dialog that is still showing before the fragment is torn down.
		hideBar();
		super.onDestroy();
	}

	public void showBar() {
		// One NetProgressBar is created on first use and reused for later refreshes.
		if (netBar == null) {
			netBar = new NetProgressBar(getActivity());
		}
		netBar.startShow("正在获取最新天气");
	}

	public void hideBar() {
		if (netBar != null && netBar.isShowing()) {
			netBar.dismiss();
		}
	}

	@Override
	public void handleStateSendMessage(Message msg) {
		switch (msg.what) {
		case SUCCESS: {
			WeatherInfo weatherInfo = (WeatherInfo) msg.obj;
			hideBar();
			// getDay tells which panel the new entry belongs to. 0 redraws today and all three
			// cards, 1 to 3 redraw only that card, and any other value only hides the bar.
			switch (weatherInfo.getDay()) {
			case 0:
				initData(SPUtil.getInstance().getString(SPUtil.city, ""));
				initOtherWeather();
				// Read after initData so the spoken sentence uses the newly loaded city and
				// weather text.
				String location = cityTv.getText().toString();
				String weatherType = typeTv.getText().toString();
				// Unlike the panel, the spoken range takes low and high from the response itself,
				// not from the cached entry.
				String temperature = String.format("%s至%s℃", weatherInfo.getLow(),
						weatherInfo.getHigh());

				final String tempStr = String
						.format("%s%s，%s，小安祝您天天开心",
								location, weatherType, temperature);

				TTSManager.getInstance().speak(
						KnowApp.getContext(), tempStr);

				break;
			case 1:

				initSecondDay();
				break;
			case 2:

				initThirdDay();
				break;
			case 3:

				initFourthDay();
				break;
			}
		}
			break;

		case FAILURE: {
			// The progress dialog is closed before the failure toast appears.
			hideBar();
			showToast("获取天气失败");
		}
			break;
		default:
			break;
		}
	}

}
