/*
 * Plain holder for one day's almanac text. It has two groups of string fields, with a getter and
 * setter for each field. setDayGZ stores its value with "日" appended, and setChong stores it with
 * "冲" put in front, so their getters return the decorated text. getLunar rewrites two endings on
 * each read and expects setLunar to have run first. toString lists only the first group, without
 * week.
 */
package com.ixvera.launchersub.app.almanac;

/**
 * 老黄历
 */
public class Almanac {
	/**
	 * The first group; each field is stored as given, except dayGZ.
	 */
	private String yearGZ, dayGZ, week, fetus, appropriate, avoid, favonian,
			terrible, shenqiao, festival, holiday, feasts;

	// 老黄历注解代码
	private String yearMonth, day, lunar, animal, chong;

	public String getYearGZ() {
		return yearGZ;
	}

	public void setYearGZ(String yearGZ) {
		this.yearGZ = yearGZ;
	}

	public String getDayGZ() {
		return dayGZ;
	}

	public void setDayGZ(String dayGZ) {
		// The suffix is stored, so passing a getDayGZ result back in adds a second "日".
		this.dayGZ = dayGZ + "日";
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getFetus() {
		return fetus;
	}

	public void setFetus(String fetus) {
		this.fetus = fetus;
	}

	public String getAppropriate() {
		return appropriate;
	}

	public void setAppropriate(String appropriate) {
		this.appropriate = appropriate;
	}

	public String getAvoid() {
		return avoid;
	}

	public void setAvoid(String avoid) {
		this.avoid = avoid;
	}

	public String getFavonian() {
		return favonian;
	}

	public void setFavonian(String favonian) {
		this.favonian = favonian;
	}

	public String getTerrible() {
		return terrible;
	}

	public void setTerrible(String terrible) {
		this.terrible = terrible;
	}

	public String getShenqiao() {
		return shenqiao;
	}

	public void setShenqiao(String shenqiao) {
		this.shenqiao = shenqiao;
	}

	public String getFestival() {
		return festival;
	}

	public void setFestival(String festival) {
		this.festival = festival;
	}

	public String getHoliday() {
		return holiday;
	}

	public void setHoliday(String holiday) {
		this.holiday = holiday;
	}

	public String getFeasts() {
		return feasts;
	}

	public void setFeasts(String feasts) {
		this.feasts = feasts;
	}

	public String getYearMonth() {
		return yearMonth;
	}

	public void setYearMonth(String yearMonth) {
		this.yearMonth = yearMonth;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getLunar() {
		// replace changes every occurrence, not only the ending: "腊月廿十" reads back as "腊月二十".
		if (lunar.endsWith("廿十")) {
			return lunar.replace("廿十", "二十");
		}

		if (lunar.endsWith("卅十")) {
			return lunar.replace("卅十", "三十");
		}

		return lunar;
	}

	public void setLunar(String lunar) {
		this.lunar = lunar;
	}

	public String getAnimal() {
		return animal;
	}

	public void setAnimal(String animal) {
		this.animal = animal;
	}

	public String getChong() {
		return chong;
	}

	public void setChong(String chong) {
		// The prefix is stored, so getChong returns "冲" plus the value passed in.
		this.chong = "冲" + chong;
	}

	@Override
	public String toString() {
		// Covers only the first group of fields.
		return "Almanac [yearGZ=" + yearGZ + ", dayGZ=" + dayGZ + ", fetus="
				+ fetus + ", appropriate=" + appropriate + ", avoid=" + avoid
				+ ", favonian=" + favonian + ", terrible=" + terrible
				+ ", shenqiao=" + shenqiao + ", festival=" + festival
				+ ", holiday=" + holiday + ", feasts=" + feasts + "]";
	}

}
