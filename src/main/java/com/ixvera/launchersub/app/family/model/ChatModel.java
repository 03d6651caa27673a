/*
 * Represents one chat message: its type, sender, receiving group, content, send time, read flag,
 * send state and audio length. Several accessors use names that differ from the fields they touch.
 * isSend compares the sender with the logged-in member from KnowApp, and getSendDate falls back
 * from a numeric timestamp to a parsed time string. Equality and hashing use only the row id,
 * conversation id and group id.
 */
package com.ixvera.launchersub.app.family.model;

import android.text.TextUtils;

import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.util.TimeUtil;

import java.io.Serializable;

public class ChatModel implements Serializable{
	
	private static final long serialVersionUID = -3921905503183298820L;
	
	public static final int TEXT = 1;
	public static final int PICTURE = 2;
	public static final int VOICE = 3;
	/**
	 * SENDING, SEND_SUC and SEND_ERR match the three send states named in the state field's
	 * comment. SENDING shares the value 1 with READED, so the two sets must not be mixed across
	 * fields.
	 */
	public static final int SENDING = 1;
	
	//已读消息
	public static final int READED = 1;
	//未读消息
	public static final int UN_READ = 0;
	
	
	public static final int SEND_SUC = 0;
	public static final int SEND_ERR = 2;
	private int id;//表id
	private int converId;//对话
	private int msg_type;//类型
	private int sender_id;//发送者id
	private String sender_name;//发送者名字
	private String phoneNo;//手机号
	private String sendheadIcon;//头像路径
	private String send_time;//发送时间
	/**
	 * Numeric send time; 0 means unset, which makes getSendDate fall back to send_time.
	 */
	private long sendTime;//发送时间
	private String msg_content;
	private int accepter_id;//群id
	private int accepter_type;//接受者类型
	private int unRead;//是否已读  0未读 1已读
	private int state;//发送状态， 发送中 成功 失败
	private int audio_longer;//音频时长
	private int isShowtime;//是否显示时间
	private String msg_id;
	/**
	 * Holds the result of the last isSend call; nothing else in this class sets it.
	 */
	private boolean isSend;
	
	public int getgId() {
		return accepter_id;
	}
	public void setgId(int gId) {
		this.accepter_id = gId;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public int getConverId() {
		return converId;
	}
	public void setConverId(int converId) {
		this.converId = converId;
	}
	
	public String getMsgId() {
		return msg_id;
	}
	public void setMsgId(String msgId) {
		this.msg_id = msgId;
	}
	
	public int getSenderId() {
		return sender_id;
	}
	
	/**
	 * Recomputes the flag on each call by comparing sender_id with the logged-in member code. If
	 * that lookup throws, the stack trace is printed and the value from the last successful call
	 * is returned, or false if there was none.
	 */
	public boolean isSend(){
		try {
			isSend = sender_id == KnowApp.getLoginModel()
					.getMemCode() ? true : false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSend;
	}
	public void setSenderId(int senderId) {
		this.sender_id = senderId;
	}
	public String getSendName() {
		return sender_name;
	}
	public void setSendName(String sendName) {
		this.sender_name = sendName;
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
	
	public int getType() {
		return msg_type;
	}
	public void setType(int type) {
		this.msg_type = type;
	}
	public String getPushContent() {
		return msg_content;
	}
	public void setPushContent(String pushContent) {
		this.msg_content = pushContent;
	}
	/**
	 * Prefers the numeric sendTime. When it is 0, it parses send_time with TimeUtil.getTimeLong,
	 * and when that string is also empty it returns the current clock time. The fallback is not
	 * stored, so an unset message reports a different time on each call.
	 */
	public long getSendDate() {
		if (sendTime == 0) {
			if (TextUtils.isEmpty(send_time)) {
				return System.currentTimeMillis();
			} else {
				return TimeUtil.getTimeLong(send_time);
			}
		}
		return sendTime;
	}
	public void setSendDate(long sendDate) {
		this.sendTime = sendDate;
	}
	/**
	 * getTarget and getAccepterType are two names for the same accepter_type field.
	 */
	public int getTarget() {
		return accepter_type;
	}
	public void setTarget(int target) {
		this.accepter_type = target;
	}
	public int getAccepterType() {
		return accepter_type;
	}
	public void setAccepterType(int accepterType) {
		this.accepter_type = accepterType;
	}
	public int getUnRead() {
		return unRead;
	}
	public void setUnRead(int unRead) {
		this.unRead = unRead;
	}
	
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	
	public int getAudioTime() {
		return audio_longer;
	}
	public void setAudioTime(int audioTime) {
		this.audio_longer = audioTime;
	}
	public int getIsShowtime() {
		return isShowtime;
	}
	public void setIsShowtime(int isShowtime) {
		this.isShowtime = isShowtime;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes the same three fields that equals compares, so equal messages hash alike. For
		// example, id 5, converId 2 and group 0 give 31*(31*(31+0)+2)+5 = 29858.
		result = prime * result + accepter_id;
		result = prime * result + converId;
		result = prime * result + id;
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ChatModel other = (ChatModel) obj;
		if (accepter_id != other.accepter_id)
			return false;
		if (converId != other.converId)
			return false;
		if (id != other.id)
			return false;
		return true;
	}
	
}
