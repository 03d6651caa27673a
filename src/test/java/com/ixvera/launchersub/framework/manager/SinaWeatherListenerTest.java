/*
 * Feeds XML replies straight to SinaWeatherListener.onComplete and checks what reaches the
 * Callback and the SPUtil cache. Each listener is built for one save-place suffix and one day
 * index, with "北京" GBK-encoded. A full reply is cached under the plain city name, the suffix and
 * the day, and is passed on as a WeatherInfo. An empty Profiles reply reports code 20007, and an
 * unclosed one reports 20004, with no onSuccess call and nothing cached.
 */
package com.ixvera.launchersub.framework.manager;

import com.google.gson.Gson;
import com.ixvera.launchersub.framework.net.Callback;
import com.ixvera.launchersub.ui.home.WeatherInfo;
import com.ixvera.launchersub.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The weather reply as WeatherManager hands it on: one day per request, the city GBK-encoded.
 */
@RunWith(RobolectricTestRunner.class)
public class SinaWeatherListenerTest {

	/**
	 * Keep the last values any callback delivered; every listener a test makes writes into the
	 * same fields.
	 */
	private Object result;
	private int failCode;

	private SinaWeatherListener listener(String savePlace, int day) throws Exception {
		return new SinaWeatherListener(RuntimeEnvironment.getApplication(), savePlace, new Callback() {
			@Override
			public void onSuccess(Object response) {
				result = response;
			}

			@Override
			public void onFail(int errorCode, String msg) {
				failCode = errorCode;
			}
		}, day, URLEncoder.encode("北京", "GBK"));
	}

	@Test
	public void dayIsReportedAndCachedUnderThePlainCityName() throws Exception {
		listener("weatherinfo", 2).onComplete("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Profiles><Weather>"
				+ "<city>北京</city><status1>小雨</status1><status2>多云</status2><direction1>北风</direction1>"
				+ "<power1>3-4</power1><temperature1>12</temperature1><temperature2>3</temperature2>"
				+ "<savedate_weather>2024-05-03</savedate_weather></Weather></Profiles>", null);

		// The cache key is "北京", then the save place "weatherinfo", then day 2.
		WeatherInfo cached = new Gson().fromJson(SPUtil.getInstance().getString("北京weatherinfo2", ""), WeatherInfo.class);
		assertEquals(2, cached.getDay());
		assertEquals("2024-05-03", cached.getDate());
		assertEquals("北京", cached.getCity());
		assertEquals(12, cached.getHigh());
		assertEquals(3, cached.getLow());
		assertEquals("小雨", cached.getText());
		// The listener turns the text "小雨" into code 1.
		assertEquals(1, cached.getCode());
		assertEquals("北风", cached.getWindDirection());
		assertEquals("3-4", cached.getWindPower());
		assertTrue(result instanceof WeatherInfo);
		assertEquals(cached.getDate(), ((WeatherInfo) result).getDate());
	}

	@Test
	public void unknownCityFailsEmptyAndBadReplyFailsParseWithoutCaching() throws Exception {
		listener("weatherotherinfo", 0).onComplete("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Profiles></Profiles>", null);
		// A well-formed reply with no Weather element fails with code 20007.
		assertEquals(20007, failCode);

		// The Weather element is never closed, so the reply is not well-formed XML and fails with
		// 20004.
		listener("weatherotherinfo", 0).onComplete("<Profiles><Weather><city>北京</city></Profiles>", null);
		assertEquals(20004, failCode);
		// No listener in this test has succeeded, so the result is still null.
		assertNull(result);
		assertEquals("", SPUtil.getInstance().getString("北京weatherotherinfo0", ""));
	}
}
