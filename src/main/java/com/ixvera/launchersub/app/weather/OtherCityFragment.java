/*
 * Lets the user look up weather for a city other than their own, by typed search with city
 * suggestions or by hold-to-talk voice input, and shows today's weather plus three following days.
 * Forecast days are read back from shared preferences under keys made of the city name,
 * "weatherotherinfo" and a day index. onCreate restores the last city and its day-0 entry, and
 * onCreateView binds views, renders, then wires listeners. searchWeather asks WeatherManager for
 * the forecast, and its callbacks post messages that handleStateSendMessage turns into view
 * updates, a progress bar change or a toast. The chosen city lives in mCity and in the
 * "other_city" preference, both rewritten by every search.
 */
package com.ixvera.launchersub.app.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.common.Constants;
import com.ixvera.launchersub.framework.base.BaseFragment;
import com.ixvera.launchersub.framework.iflytek.IatListener;
import com.ixvera.launchersub.framework.iflytek.IatManager;
import com.ixvera.launchersub.framework.iflytek.TTSManager;
import com.ixvera.launchersub.framework.manager.WeatherManager;
import com.ixvera.launchersub.framework.net.Callback;
import com.ixvera.launchersub.ui.home.WeatherInfo;
import com.ixvera.launchersub.ui.view.NetProgressBar;
import com.ixvera.launchersub.util.AppUtil;
import com.ixvera.launchersub.util.LogUtil;
import com.ixvera.launchersub.util.SPUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 其它城市页面
 */
public class OtherCityFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = OtherCityFragment.class.getSimpleName();
    /**
     * 查询失败标示
     */
    private final int SEARCH_FAILURE = 195;
    /**
     * 查询成功标示
     */
    private final int SEARCH_SUCCESS = 196;

    private View mMainView;
    private NetProgressBar mNetBar;
    private AutoCompleteTextView mSearchActv;
    private TextView cityTv;
    private TextView typeTv;
    private TextView windDirectionTv;
    private TextView windPowerTextView;
    private TextView changeTv;
    private TextView tempTv;
    private TextView avgTemperatureTv;
    private ImageView iconIv;
    private View mSearchView, mWeatherView;

    private SimpleAdapter mAdapter;

    /**
     * Format for a low–high range, filled with low first and high second; onCreate sets it before
     * any rendering uses it.
     */
    private String mTemperatureString;

    private WeatherInfo mWeatherInfo;

    private RelativeLayout voiceLayout, popLayout;
    private ImageView ampIv;

    /**
     * Offset, in whole days, from the first cached forecast day to today; it picks which stored
     * index counts as "today", and the next three cards read index +1, +2 and +3.
     */
    private int mWeatherDateIndex;

    private SPUtil mSP;
    /**
     * Current city name; it is also part of every preference key used to read or delete cached
     * forecasts.
     */
    private String mCity;

    private ImageView mEmptyImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSP = SPUtil.getInstance();
        // The last searched city, saved by searchWeather and the search button; it is empty on
        // first use.
        mCity = mSP.getString("other_city", "");
        mTemperatureString = "%s—%s ℃";
        // Cached day-0 forecast, or null when there is none, because Gson returns null for an
        // empty string; null makes onCreateView open the search view instead of the weather view.
        mWeatherInfo = new Gson().fromJson(mSP.getString(mCity + "weatherotherinfo" + 0, ""), WeatherInfo.class);

        IatManager.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.fragment_other_city, container, false);
        initView();
        initData(mWeatherInfo);
        setListener();
        return mMainView;
    }

    private void initView() {
        mSearchActv = (AutoCompleteTextView) mMainView.findViewById(R.id.weather_actv);
        cityTv = (TextView) mMainView.findViewById(R.id.weather_city_tv);
        tempTv = (TextView) mMainView.findViewById(R.id.weather_low_2_high_temperature_tv);
        avgTemperatureTv = (TextView) mMainView.findViewById(R.id.weather_temperature_average_tv);
        typeTv = (TextView) mMainView.findViewById(R.id.weather_type_tv);
        iconIv = (ImageView) mMainView.findViewById(R.id.weather_icon_iv);
        changeTv = (TextView) mMainView.findViewById(R.id.weather_change_layout);
        windDirectionTv = (TextView) mMainView.findViewById(R.id.weather_wind_direction_tv);
        windPowerTextView = (TextView) mMainView.findViewById(R.id.weather_wind_power_tv);

        mSearchView = mMainView.findViewById(R.id.other_voice_search_ly);
        mWeatherView = mMainView.findViewById(R.id.weather_other_ly);

        voiceLayout = (RelativeLayout) mMainView.findViewById(R.id.weather_voice_layout);
        popLayout = (RelativeLayout) mMainView.findViewById(R.id.contact_pop_rl);
        ampIv = (ImageView) mMainView.findViewById(R.id.contact_pop_amp_iv);

        mEmptyImageView = (ImageView) mMainView.findViewById(R.id.weather_other_city_empty_iv);
        mEmptyImageView.setOnClickListener(this);
    }

    private void initData(WeatherInfo weatherInfo) {
        // Today's cached index is found from the first cached day's date rather than assuming
        // entry 0 is today, so a forecast saved on an earlier day still lines up.
        long now = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

        String weatherFisrt = SPUtil.getInstance().getString(mCity + "weatherotherinfo" + 0, "");
        if (!TextUtils.isEmpty(weatherFisrt)) {
            WeatherInfo weatherFirstInfo = new Gson().fromJson(weatherFisrt, WeatherInfo.class);
            long firstDay = 0;
            try {
                firstDay = simpleDateFormat.parse(weatherFirstInfo.getDate()).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Integer division by the milliseconds in a day, counted from midnight of the first
            // cached date: at 30 hours after that midnight, 108000000 / 86400000 gives index 1, so
            // cached day 1 is shown as today.
            mWeatherDateIndex = (int) ((now - firstDay) / 86400000);
        }

        if (weatherInfo != null) {
            mSearchView.setVisibility(View.GONE);
            mWeatherView.setVisibility(View.VISIBLE);
            // The city is taken from the forecast itself, so the keys read below match whatever
            // city that forecast was stored under.
            mCity = weatherInfo.getCity();
            String weathers = SPUtil.getInstance().getString(mCity + "weatherotherinfo" + mWeatherDateIndex, "");
            if (!TextUtils.isEmpty(weathers)) {
                WeatherInfo info = null;
                try {
                    info = new Gson().fromJson(weathers, WeatherInfo.class);
                } catch (Exception e) {
                    LogUtil.d(TAG, "读取天气详情出错");
                }
                if (info != null) {
                    cityTv.setText(mCity);
                    tempTv.setText(String.format(mTemperatureString, info.getLow(), info.getHigh()));
                    // The getters are numeric, since they are added and then halved here; with low
                    // 10 and high 20 this shows 15℃.
                    avgTemperatureTv.setText((info.getHigh() + info.getLow()) / 2 + "℃");
                    windDirectionTv.setText(info.getWindDirection());
                    windPowerTextView.setText(info.getWindPower());
                    // The icon is looked up by name as "weather_" plus the condition code, so any
                    // code returned needs a matching drawable.
                    int weatherId = getResources().getIdentifier("weather_" + info.getCode(), "drawable", getActivity().getPackageName());
                    iconIv.setImageResource(weatherId);
                    typeTv.setText(info.getText());
                    //显示其它日期的天气
                    initOtherWeather();
                }
            }
        } else {
            mSearchView.setVisibility(View.VISIBLE);
            mWeatherView.setVisibility(View.GONE);
        }
    }


    private void setListener() {
        mMainView.findViewById(R.id.other_search_btn).setOnClickListener(this);
        changeTv.setOnClickListener(this);
        voiceLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any spoken forecast is cut off first so it does not play while the microphone is
                // listening.
                if (TTSManager.getInstance().isSpeaking()) {
                    TTSManager.getInstance().stopByListener();
                }
                if (!AppUtil.isConnectInternet(getActivity())) {
                    showToast("请打开网络连接");
                } else {
                    // Hold to talk: pressing starts recognition and releasing stops it; touches
                    // are ignored while there is no network.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            popLayout.setVisibility(View.VISIBLE);
                            voiceLayout.setBackgroundResource(R.drawable.new_home_voice_search_city_bg_a);
                            IatManager.getInstance(getActivity()).startUnder(getActivity(), new IatListener() {
                                @Override
                                public void volumeChanged(int volume) {
                                    // Each new volume replaces the one still waiting, so the
                                    // amplitude image is updated at most once per 80 ms pause,
                                    // with the newest level.
                                    mHandler.removeMessages(523);
                                    Message msg = mHandler.obtainMessage(523);
                                    msg.arg1 = volume;
                                    mHandler.sendMessageDelayed(msg, 80);
                                }

                                @Override
                                public void onResult(String[] result) {
                                    // Only the first recognised string is used as the city name;
                                    // an empty one is reported as a failed search.
                                    if (!TextUtils.isEmpty(result[0])) {
                                        mCity = result[0];
                                        mSearchActv.setText(mCity);
                                        searchWeather();
                                    } else {
                                        mHandler.sendEmptyMessage(SEARCH_FAILURE);
                                    }
                                }

                                @Override
                                public void onError(String result) {
                                    popLayout.setVisibility(View.GONE);
                                    // Shows the error text only up to its last period.
                                    String txt = result.substring(0, result.lastIndexOf("."));
                                    if (!TextUtils.isEmpty(txt)) {
                                        showToast(txt);
                                    }
                                }
                            });
                            break;
                        case MotionEvent.ACTION_UP:
                            popLayout.setVisibility(View.GONE);
                            voiceLayout.setBackgroundResource(R.drawable.new_home_voice_search_city_bg);
                            IatManager.getInstance(getActivity()).stopUnder();
                            break;
                    }
                }
                // Returning true consumes the press, which is what lets the ACTION_UP of the same
                // gesture reach this listener and stop recording.
                return true;
            }
        });
        mSearchActv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int arg2,
                                    long arg3) {
                TextView tv = (TextView) view.findViewById(R.id.city_name);
                mSearchActv.setText(tv.getText().toString());
                // The cursor is moved to the end of the chosen name before the keyboard is hidden
                // and the search starts.
                mSearchActv.setSelection(mSearchActv.getText().toString().length());
                hideKeyBoard();
                mCity = tv.getText().toString();
                searchWeather();
            }
        });
        mSearchActv.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String scity = mSearchActv.getText().toString();
                if (!TextUtils.isEmpty(scity)) {
                    // Each edit rebuilds the suggestion list from CityManager matches for the full
                    // current text and shows the clear button; afterTextChanged hides that button
                    // again once the field is empty.
                    List<HashMap<String, String>> citys = CityManager.getInstance().getCity(getActivity(), scity);
                    refreshData(citys);
                    mEmptyImageView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    mEmptyImageView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.weather_other_city_empty_iv:
                mSearchActv.setText("");
                break;
            case R.id.other_search_btn://搜索
                mCity = mSearchActv.getText().toString().trim();
                // The trimmed text is saved before searchWeather normalises it, and searchWeather
                // then saves the normalised name over it.
                mSP.saveString("other_city", mCity);
                hideKeyBoard();
                searchWeather();
                break;
            case R.id.weather_change_layout://切换
                if (TTSManager.getInstance().isSpeaking()) {
                    TTSManager.getInstance().stopByListener();
                }
                SharedPreferences sp = getActivity().getSharedPreferences(Constants.app_name, Context.MODE_PRIVATE);
                // Deletes the five cached day entries, indices 0 to 4, for the current city, so
                // the next launch no longer restores it and starts on the search view.
                for (int i = 0; i <= 4; i++) {
                    sp.edit().remove(mCity + "weatherotherinfo" + i).commit();
                }
                mWeatherView.setVisibility(View.GONE);
                mSearchView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Countdown of day replies that can still fail with code 20007; searchWeather resets it to 4
     * and the "not found" toast appears only when all four have reported that code.
     */
    private int mIndex;

    /**
     * 请求天气
     */

    public void searchWeather() {
        mIndex = 4;
        mSearchActv.setSelection(mSearchActv.getText().length());
        // An empty city stops here with a prompt, before the progress bar is shown or anything is
        // saved.
        if (TextUtils.isEmpty(mCity)) {
            showToast("请输入城市");
            return;
        }
        showBar();
        // Drops the city or county suffix, so "苏州市" becomes "苏州"; replace removes every occurrence
        // of that character, not just the trailing one.
        if (mCity.endsWith("市")) {
            mCity = mCity.replace("市", "");
        }
        if (mCity.endsWith("县")) {
            mCity = mCity.replace("县", "");
        }

        mSP.saveString("other_city", mCity);

        // Results come back one day at a time; each WeatherInfo is posted as a SEARCH_SUCCESS
        // message, and handleStateSendMessage redraws the matching day.
        WeatherManager.obtainSinaWeather(getActivity(), "weatherotherinfo", mCity, new Callback() {
            @Override
            public void onSuccess(Object response) {
                if (response instanceof WeatherInfo) {
                    Message msg = mHandler.obtainMessage(SEARCH_SUCCESS);
                    msg.obj = response;
                    msg.sendToTarget();
                }
            }

            // The four days' replies fail on their own threads; synchronized so that no
            // countdown step is lost.
            @Override
            public synchronized void onFail(int errorCode, String msg) {
                switch (errorCode) {
                    // Code 20004 is ignored, and code 20007 only counts down; any other code posts
                    // SEARCH_FAILURE, which hides the bar and shows the not-found toast.
                    case 20004:
                        break;
                    case 20007:
                        mIndex--;
                        if (mIndex == 0) {
                            hideBar();
                            showToast("查询不到\"" + mCity + "\"的天气结果");
                        }
                        break;
                    default:
                        mHandler.sendEmptyMessage(SEARCH_FAILURE);
                        break;
                }
            }
        });
    }


    /**
     * 隐藏键盘
     */
    protected void hideKeyBoard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the window token of the view that currently has focus in the activity.
        inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 初始化后几天的天气
     */
    public void initOtherWeather() {
        // Fills the three forecast cards after today, each one reading its own cached entry
        // relative to mWeatherDateIndex.
        initSecondDay();
        initThirdDay();
        initFourthDay();
    }

    /**
     * 第二天
     */
    public void initSecondDay() {
        // A missing entry gives an empty string, Gson turns that into null, and the card is then
        // left as it was.
        WeatherInfo info2 = new Gson().fromJson(mSP.getString(mCity + "weatherotherinfo" + (mWeatherDateIndex + 1), ""), WeatherInfo.class);
        if (info2 != null) {
            ((TextView) mMainView.findViewById(R.id.weather_second_date_tv)).setText("明天");
            int weatherId2 = getResources().getIdentifier("weather_" + info2.getCode(), "drawable", getActivity().getPackageName());
            ((ImageView) mMainView.findViewById(R.id.weather_second_weather_iv)).setBackgroundResource(weatherId2);
            ((TextView) mMainView.findViewById(R.id.weather_second_temperature_tv)).setText(String.format(mTemperatureString, info2.getLow(), info2.getHigh()));
        }
    }

    /**
     * 第三天
     */
    public void initThirdDay() {
        WeatherInfo info3 = new Gson().fromJson(mSP.getString(mCity + "weatherotherinfo" + (mWeatherDateIndex + 2), ""), WeatherInfo.class);
        if (info3 != null) {
            ((TextView) mMainView.findViewById(R.id.weather_third_date_tv)).setText("后天");
            int weatherId3 = getResources().getIdentifier("weather_" + info3.getCode(), "drawable", getActivity().getPackageName());
            ((ImageView) mMainView.findViewById(R.id.weather_third_weather_iv)).setBackgroundResource(weatherId3);
            ((TextView) mMainView.findViewById(R.id.weather_third_temperature_tv)).setText(String.format(mTemperatureString, info3.getLow(), info3.getHigh()));
        }
    }

    /**
     * 第四天
     */
    public void initFourthDay() {
        WeatherInfo info4 = new Gson().fromJson(mSP.getString(mCity + "weatherotherinfo" + (mWeatherDateIndex + 3), ""), WeatherInfo.class);
        if (info4 != null) {
            ((TextView) mMainView.findViewById(R.id.weather_fourth_date_tv)).setText("大后天");
            int weatherId4 = getResources().getIdentifier("weather_" + info4.getCode(), "drawable", getActivity().getPackageName());
            ((ImageView) mMainView.findViewById(R.id.weather_fourth_weather_iv)).setBackgroundResource(weatherId4);
            ((TextView) mMainView.findViewById(R.id.weather_fourth_temperature_tv)).setText(String.format(mTemperatureString, info4.getLow(), info4.getHigh()));
        }
    }

    /**
     * 显示进度条
     */
    public void showBar() {
        // One progress bar is created on first use and reused for later searches.
        if (mNetBar == null) {
            mNetBar = new NetProgressBar(getActivity());
        }
        mNetBar.startShow("正在获取最新天气");
    }

    /**
     * 隐藏进度条
     */
    public void hideBar() {
        if (mNetBar != null && mNetBar.isShowing()) {
            mNetBar.dismiss();
        }
    }

    /**
     * 刷新列表数据
     */
    private void refreshData(List<HashMap<String, String>> citys) {
        // Binds each suggestion's "cityName" value to the city_name view, which the item click
        // listener reads back.
        mAdapter = new SimpleAdapter(getActivity(), citys, R.layout.item_search_city, new String[]{"cityName"}, new int[]{R.id.city_name});
        mSearchActv.setAdapter(mAdapter);
    }

    @Override
    public void handleStateSendMessage(Message msg) {
        // Messages without a payload carry a null obj, which this cast allows; only the
        // SEARCH_SUCCESS case reads it.
        WeatherInfo weatherInfo = (WeatherInfo) msg.obj;
        switch (msg.what) {
            // There is no break here, so a failure also runs the next case: it closes the voice
            // popup, resets the voice button and stops recognition.
            case SEARCH_FAILURE:
                hideBar();
                showToast("查询不到\"" + mCity + "\"的天气结果");
            case 257:
                popLayout.setVisibility(View.GONE);
                voiceLayout.setBackgroundResource(R.drawable.new_home_voice_search_city_bg);
                IatManager.getInstance(getActivity()).stopIat();
                break;
            case 523:
                ampIv.setImageLevel(msg.arg1);
                break;
            case SEARCH_SUCCESS:
                hideBar();
                // Each reply carries its day number: 0 redraws today and the following cards and
                // speaks a summary, and 1 to 3 redraw only that card.
                switch (weatherInfo.getDay()) {
                    case 0:
                        // initData reads today from the cached preference entry at
                        // mWeatherDateIndex rather than from this message, and shows nothing if
                        // that entry is absent.
                        initData(weatherInfo);
                        //当天
                        String location = cityTv.getText().toString();
                        String weatherType = typeTv.getText().toString();
                        String temperature = String.format("%s至%s℃", weatherInfo.getLow(), weatherInfo.getHigh());
                        String tempStr = String.format("%s%s，%s，汇心祝您天天开心", location, weatherType, temperature);
                        TTSManager.getInstance().speak(KnowApp.getContext(), tempStr);
                        break;
                    case 1:
                        //第二天
                        initSecondDay();
                        break;
                    case 2:
                        //第三天
                        initThirdDay();
                        break;
                    case 3:
                        //第四天
                        initFourthDay();
                        break;
                }
                break;
        }
    }
}
