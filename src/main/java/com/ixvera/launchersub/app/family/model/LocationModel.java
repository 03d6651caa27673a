package com.ixvera.launchersub.app.family.model;

import com.ixvera.launchersub.util.TimeUtil;

import java.io.Serializable;

/**
 * A shared location: a row of the location table joined with the sender's friend row. longitude and
 * latitude are decimal degrees as text. It is passed to the map screen as an intent extra.
 */
public class LocationModel implements Serializable {

	private static final long serialVersionUID = -2740283417436245861L;
	private int id;
	private int msgId;
	private int senderId;
	private String sendName;
	private String phoneNo;
	private String sendHeadIcon;
	private String textAddr;
	private String imgAddr;
	private String url;
	private String longitude;
	private String latitude;
	private String createDate;
	private int state;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getMsgId() {
		return msgId;
	}
	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}
	public int getSenderId() {
		return senderId;
	}
	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}
	public String getSendName() {
		return sendName;
	}
	public void setSendName(String sendName) {
		this.sendName = sendName;
	}
	public String getPhoneNo() {
		return phoneNo;
	}
	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}
	public String getSendHeadIcon() {
		return sendHeadIcon;
	}
	public void setSendHeadIcon(String sendHeadIcon) {
		this.sendHeadIcon = sendHeadIcon;
	}
	public String getTextAddr() {
		return textAddr;
	}
	public void setTextAddr(String textAddr) {
		this.textAddr = textAddr;
	}
	public String getImgAddr() {
		return imgAddr;
	}
	public void setImgAddr(String imgAddr) {
		this.imgAddr = imgAddr;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	/**
	 * A time stored as epoch milliseconds is shown as "yyyy-MM-dd HH:mm"; text already formatted
	 * (the local copy of a sent location) is returned as stored.
	 */
	public String getCreateDate() {
		try {
			return TimeUtil.getRelativesItemFormat(Long.parseLong(createDate));
		} catch (NumberFormatException e) {
			return createDate;
		}
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
}
