package com.ixvera.launchersub.app.family.model;

import java.io.Serializable;

/**
 * One reminder row of the alarm table. days and nextTime are epoch milliseconds; type is the
 * calendar mark (3 for a user reminder), alarmType the repeat code 1-7 stored as alman_type, and
 * detail a comma list of millisecond times. It travels in intents, so it stays Serializable.
 */
public class AlarmModel implements Serializable {

	private static final long serialVersionUID = 6415938405462319743L;
	private int id;
	private long days;
	private int type;
	private String detail;
	private String desc;
	private String remain;
	private String name;
	private String createDate;
	private int alarmType;
	private long nextTime;
	/** Marks a row the reminder list singles out; it is not stored. */
	private boolean show;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public long getDays() {
		return days;
	}
	public void setDays(long days) {
		this.days = days;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getRemain() {
		return remain;
	}
	public void setRemain(String remain) {
		this.remain = remain;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public int getAlarmType() {
		return alarmType;
	}
	public void setAlarmType(int alarmType) {
		this.alarmType = alarmType;
	}
	public long getNextTime() {
		return nextTime;
	}
	public void setNextTime(long nextTime) {
		this.nextTime = nextTime;
	}
	public void setShow(boolean show) {
		this.show = show;
	}

	@Override
	public String toString() {
		return "AlarmModel [id=" + id + ", days=" + days + ", type=" + type + ", detail=" + detail
				+ ", desc=" + desc + ", remain=" + remain + ", name=" + name + ", createDate="
				+ createDate + ", alarmType=" + alarmType + ", nextTime=" + nextTime + ", show="
				+ show + "]";
	}
}
