package com.ixvera.launchersub.ui.home;

/**
 * One day's weather as the weather service gives it; cached in preferences as Gson JSON.
 */
public class WeatherInfo {

	/** 0 = the day asked for today, 1..3 the days after. */
	private int day;
	/** yyyy-MM-dd */
	private String date;
	private String city;
	private int high;
	private int low;
	private String text;
	/** Picks the drawable weather_<code> (WeatherManager.swapCode). */
	private int code;
	private String windDirection;
	private String windPower;

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getHigh() {
		return high;
	}

	public void setHigh(int high) {
		this.high = high;
	}

	public int getLow() {
		return low;
	}

	public void setLow(int low) {
		this.low = low;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getWindDirection() {
		return windDirection;
	}

	public void setWindDirection(String windDirection) {
		this.windDirection = windDirection;
	}

	public String getWindPower() {
		return windPower;
	}

	public void setWindPower(String windPower) {
		this.windPower = windPower;
	}
}
