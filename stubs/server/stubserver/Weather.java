/*
 * Stand-in for the outside weather service php.weather.sina.com.cn/xml.php (port 80), which
 * can't be had here. GET ?city=<GBK-encoded name>&password=...&day=N answers one day's weather
 * as <Profiles><Weather>...</Weather></Profiles>, worked out from the city and the date asked
 * (today + N), so the same question always gets the same answer. A city that is not a Chinese
 * name of at least two characters gets an empty <Profiles></Profiles>.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Map;

class Weather {

	private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	/** Highs by month for a middling city. */
	private static final int[] HIGH = {4, 7, 13, 20, 26, 30, 32, 31, 27, 21, 13, 6};
	private static final String[] MILD = {"晴", "多云", "阴", "雾", "雷阵雨", "阵雨", "小雨", "中雨", "大雨", "霾", "晴", "多云"};
	private static final String[] COLD = {"晴", "多云", "阴", "雾", "小雪", "中雪", "大雪", "雨夹雪", "霾", "晴"};
	private static final String[] DIRECTION = {"北风", "南风", "东风", "西风", "东北风", "东南风", "西北风", "西南风", "无持续风向"};
	private static final String[] POWER = {"≤3", "3-4", "4-5", "5-6"};

	static void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> q = StubServer.query(ex.getRequestURI().getRawQuery(), "GBK");
			String city = q.containsKey("city") ? q.get("city").trim() : "";
			int day = 0;
			try {
				day = Math.max(0, Integer.parseInt(q.get("day")));
			} catch (NumberFormatException e) {
				day = 0;
			}
			String xml = city.matches("[\\u4e00-\\u9fa5]{2,}") ? forecast(city, LocalDate.now().plusDays(day))
					: HEAD + "<Profiles></Profiles>";
			StubServer.send(ex, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	static String forecast(String city, LocalDate date) {
		int h = (city + date).hashCode();
		int high = HIGH[date.getMonthValue() - 1] + Math.floorMod(city.hashCode(), 9) - 4 + Math.floorMod(h, 5) - 2;
		int low = high - 5 - Math.floorMod(h >> 3, 6);
		String[] texts = low <= 0 ? COLD : MILD;
		return HEAD + "<Profiles><Weather>"
				+ "<city>" + city + "</city>"
				+ "<status1>" + texts[Math.floorMod(h >> 6, texts.length)] + "</status1>"
				+ "<status2>" + texts[Math.floorMod(h >> 10, texts.length)] + "</status2>"
				+ "<direction1>" + DIRECTION[Math.floorMod(h >> 14, DIRECTION.length)] + "</direction1>"
				+ "<power1>" + POWER[Math.floorMod(h >> 18, POWER.length)] + "</power1>"
				+ "<temperature1>" + high + "</temperature1>"
				+ "<temperature2>" + low + "</temperature2>"
				+ "<savedate_weather>" + date + "</savedate_weather>"
				+ "</Weather></Profiles>";
	}
}
