package com.ixvera.launchersub.app.health;

/**
 * One row of the walk table, or one point of a walk chart. step is the count; point is the
 * chart's x position (hour, weekday slot, day of month or month). data1 holds the millis of the
 * row, data2 "yyyy-MM-dd-HH", data3 "yyyy-MM-dd", data4 "yyyy-MM", data5 "yyyy".
 */
public class WalkModel {
	public int step;
	public int point;
	private int id;
	private String data1;
	private String data2;
	private String data3;
	private String data4;
	private String data5;
	private String data6;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getStep() {
		return step;
	}
	public void setStep(int step) {
		this.step = step;
	}
	public void setData1(String data1) {
		this.data1 = data1;
	}
	public String getData2() {
		return data2;
	}
	public void setData2(String data2) {
		this.data2 = data2;
	}
	public String getData3() {
		return data3;
	}
	public void setData3(String data3) {
		this.data3 = data3;
	}
	public String getData4() {
		return data4;
	}
	public void setData4(String data4) {
		this.data4 = data4;
	}
	public void setData5(String data5) {
		this.data5 = data5;
	}
	public void setData6(String data6) {
		this.data6 = data6;
	}
}
