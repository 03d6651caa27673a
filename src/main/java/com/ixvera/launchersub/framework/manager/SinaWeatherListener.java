package com.ixvera.launchersub.framework.manager;

import android.content.Context;
import android.util.Xml;

import com.google.gson.Gson;
import com.ixvera.launchersub.framework.net.Callback;
import com.ixvera.launchersub.framework.net.IHttpListener;
import com.ixvera.launchersub.ui.home.WeatherInfo;
import com.ixvera.launchersub.util.ErrorCode;
import com.ixvera.launchersub.util.SPUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * Reads one day of the weather service's reply, <Profiles><Weather>...</Weather></Profiles>,
 * caches it as JSON under <city> + savePlace + day, the key the weather screens read, and reports
 * it. Runs on the request's worker thread.
 */
public class SinaWeatherListener implements IHttpListener {

	private static final String TAG = SinaWeatherListener.class.getSimpleName();

	private String mSavePlace;
	private Callback mCallback;
	private int mDay;
	private String mCity;

	/**
	 * @param city the GBK URL-encoded name sent in the request; the cache key uses the plain name
	 */
	public SinaWeatherListener(Context context, String savePlace, Callback callback, int day, String city) {
		mSavePlace = savePlace;
		mCallback = callback;
		mDay = day;
		try {
			mCity = URLDecoder.decode(city, "GBK");
		} catch (UnsupportedEncodingException e) {
			mCity = city;
		}
	}

	@Override
	public void onComplete(String response, Object state) {
		HashMap<String, String> weather = null;
		WeatherInfo info = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(response));
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG) {
					if ("Weather".equals(parser.getName())) {
						weather = new HashMap<String, String>();
					} else if (weather != null) {
						weather.put(parser.getName(), parser.nextText().trim());
					}
				} else if (type == XmlPullParser.END_TAG && "Weather".equals(parser.getName())) {
					break;
				}
			}
			if (weather != null && !weather.isEmpty()) {
				info = new WeatherInfo();
				info.setDay(mDay);
				info.setDate(weather.get("savedate_weather"));
				info.setCity(weather.get("city"));
				info.setHigh(Integer.parseInt(weather.get("temperature1")));
				info.setLow(Integer.parseInt(weather.get("temperature2")));
				info.setText(weather.get("status1"));
				info.setCode(WeatherManager.swapCode(info.getText()));
				info.setWindDirection(weather.get("direction1"));
				info.setWindPower(weather.get("power1"));
			}
		} catch (Exception e) {
			mCallback.onFail(ErrorCode.ERROR_XML_PARSE, TAG);
			return;
		}
		if (info == null) {
			mCallback.onFail(ErrorCode.EMPTY, TAG);
			return;
		}
		SPUtil.getInstance().saveString(mCity + mSavePlace + mDay, new Gson().toJson(info));
		mCallback.onSuccess(info);
	}

	@Override
	public void onException(int errorstatus, Exception e) {
		mCallback.onFail(errorstatus, TAG);
	}
}
