/*
 * Holds one picture message record: row, image message, conversation and message ids, sender
 * details, send date and audio length as strings, content, target, read flag, unread count, state,
 * a broadcast flag and a receivers string. Each accessor passes its field through unchanged.
 */
package com.ixvera.launchersub.app.family.model;

import java.io.Serializable;

public class PhotoModel implements Serializable{

	private static final long serialVersionUID = -6450769970151031896L;
	private int id;//表id
	/**
	 * Image message id, kept apart from msgId below; both are plain ints set by callers.
	 */
	private int imgMsgId;//消息id
	private int type;//类型
	private int senderId;//发送者id
	private String sendName;//发送者名字
	private String phoneNo;//手机号
	private String sendheadIcon;//头像路径
	private String sendDate;//发送时间
	/**
	 * Length is kept as a string, unlike the int audio_longer in ChatModel.
	 */
	private String audioTime;// 画中画音频时长
	private String pushContent;
	private int converId;
	private int msgId;
	private int target;
	private int unRead;// 是否已读
	/**
	 * Number of unread messages, separate from the per-record unRead flag.
	 */
	private int count;//未读消息数
	private int state;
	/**
	 * An int flag, even though its accessor is named isSim; the accessor returns the raw number,
	 * not a boolean.
	 */
	private int isSim;//是否是广播
	/**
	 * Receivers are kept as one string; this class does not split it.
	 */
	private String receivers;//接收者
	
	
	public String getReceivers() {
		return receivers;
	}
	public void setReceivers(String receivers) {
		this.receivers = receivers;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int isSim() {
		return isSim;
	}
	public void setSim(int isSim) {
		this.isSim = isSim;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getAudioTime() {
		return audioTime;
	}
	public void setAudioTime(String audioTime) {
		this.audioTime = audioTime;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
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
	public String getSendDate() {
		return sendDate;
	}
	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}
	public String getPushContent() {
		return pushContent;
	}
	public void setPushContent(String pushContent) {
		this.pushContent = pushContent;
	}
	public int getUnRead() {
		return unRead;
	}
	public void setUnRead(int unRead) {
		this.unRead = unRead;
	}
	public int getConverId() {
		return converId;
	}
	public void setConverId(int converId) {
		this.converId = converId;
	}
	public String getSendheadIcon() {
		return sendheadIcon;
	}
	public void setSendheadIcon(String sendheadIcon) {
		this.sendheadIcon = sendheadIcon;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getImgMsgId() {
		return imgMsgId;
	}
	public void setImgMsgId(int imgMsgId) {
		this.imgMsgId = imgMsgId;
	}
	public int getTarget() {
		return target;
	}
	public void setTarget(int target) {
		this.target = target;
	}
	
	

}
