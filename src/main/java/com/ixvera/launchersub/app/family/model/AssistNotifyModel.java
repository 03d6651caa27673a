/*
 * Holds one assist notification as plain fields: a type code, the sender's id, name, phone number
 * and avatar path, a send time string and a QR-code path. Each value goes in and out through a
 * matching getter and setter with no checks or conversion.
 */
package com.ixvera.launchersub.app.family.model;

import java.io.Serializable;

public class AssistNotifyModel implements Serializable{

	private static final long serialVersionUID = -846569342358004592L;
	
	private int id;//表id
	private int type;//类型
	private int senderId;//发送者id
	private String sendName;//发送者名字
	private String phoneNo;//手机号
	private String sendheadIcon;//头像路径
	private String sendTime;//发送时间
	private String contactUrl;//二维码路径

	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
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
	public String getSendheadIcon() {
		return sendheadIcon;
	}
	public void setSendheadIcon(String sendheadIcon) {
		this.sendheadIcon = sendheadIcon;
	}
	
	public String getContactUrl() {
		return contactUrl;
	}
	public void setContactUrl(String contactUrl) {
		this.contactUrl = contactUrl;
	}
	/**
	 * The create-date accessors read and write the sendTime field. There is no separate
	 * create-date field, so both names refer to one value.
	 */
	public String getCreateDate() {
		return sendTime;
	}
	public void setCreateDate(String createDate) {
		this.sendTime = createDate;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	
}
