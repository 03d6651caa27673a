/*
 * Plain holder of one invitation row, filled field by field through setters and read back through
 * getters. The update time can be set but has no getter. Nothing here checks that type or state
 * holds one of the listed codes.
 */
package com.ixvera.launchersub.app.family.model;

/**
 * One row of invite_msg: a friend invitation received (type 2) or sent (type 4). state 0 is
 * pending and 1 accepted. Columns: senderId, send_name, phone_no, remark, state, type, update_time,
 * head_icon.
 */
public class InviteMsgModel {
	private int id;
	private int senderId;
	private String sendName;
	/**
	 * The phone number is kept as text, so a leading zero or plus sign survives.
	 */
	private String phoneNo;
	private int type;
	private String remark;
	/**
	 * Only 0 and 1 are described; any other value passes through unchecked.
	 */
	private int state;
	/**
	 * Kept as the text that was read, not parsed into a time.
	 */
	private String updatTime;
	private String sendheadIcon;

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
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public void setUpdatTime(String updatTime) {
		this.updatTime = updatTime;
	}
	public String getSendheadIcon() {
		return sendheadIcon;
	}
	public void setSendheadIcon(String sendheadIcon) {
		this.sendheadIcon = sendheadIcon;
	}
}
