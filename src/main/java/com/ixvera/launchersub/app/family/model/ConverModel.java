package com.ixvera.launchersub.app.family.model;

/**
 * One row of the conver table: a conversation with a friend (type 1) or a group (type 2). gId is
 * the friend's member code or the group id; lastTime is epoch milliseconds and 0 until a message
 * is sent; stick 1 keeps the row on top.
 */
public class ConverModel {
	private int id;
	private String receiverId;
	private int type;
	private int gId;
	private int unreadCount;
	private String converName;
	private String sendName;
	private String headIcon;
	private String lastContent;
	private long lastTime;
	private int stick;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getReceiverId() {
		return receiverId;
	}
	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getgId() {
		return gId;
	}
	public void setgId(int gId) {
		this.gId = gId;
	}
	public int getUnreadCount() {
		return unreadCount;
	}
	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}
	public String getConverName() {
		return converName;
	}
	public void setConverName(String converName) {
		this.converName = converName;
	}
	public String getSendName() {
		return sendName;
	}
	public void setSendName(String sendName) {
		this.sendName = sendName;
	}
	public String getHeadIcon() {
		return headIcon;
	}
	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}
	public String getLastContent() {
		return lastContent;
	}
	public void setLastContent(String lastContent) {
		this.lastContent = lastContent;
	}
	public long getLastTime() {
		return lastTime;
	}
	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}
	public int getStick() {
		return stick;
	}
	public void setStick(int stick) {
		this.stick = stick;
	}
}
