/*
 * Holds one entry of the voice and photo chat list (server ids and keys, a local cache path and
 * database id, sender details and status flags) and carries it between Android components as a
 * Parcelable. equals and hashCode look only at id and photoId, so entries with the same two ids
 * count as the same item even when their other fields differ. writeToParcel and CREATOR must
 * handle the same fields in the same order. isSim is not in the parcel, while getChatInfo copies
 * every field through clone.
 */
package com.ixvera.launchersub.framework.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 语音聊天列表项
 */
public class ChatInfo implements Parcelable, Cloneable {
	/**
	 * 聊天类型：照片聊天
	 */
	public static final int CHAT_PHOTO = 0;

	/**
	 * 聊天类型：语音聊天
	 */
	public static final int CHAT_VOICE = 3;
	/**
	 * 聊天类型：群组照片聊天
	 */
	public static final int CHAT_GROUP_PHOTO = 1;

	/**
	 * 聊天类型：群组语音聊天
	 */
	public static final int CHAT_GROUP_VOICE = 4;

	/**
	 * TARGET_PERSON and TARGET_GROUP are a separate 0/1 scale from the chat type codes and are not
	 * stored in any field of this class.
	 */
	public static final int TARGET_PERSON = 0;  //发送目标是个人
	public static final int TARGET_GROUP = 1; //发送目标是分组


	/**
	 * Together with photoId this is the whole identity that equals and hashCode use.
	 */
	private int id; // 语音拍照项在服务器端的id
	private int groupId;
	private int senderID; // 发送者ID群组时有用
	private String phoneNum; // 手机号码，单聊判断1对1聊天，群生成发件人列表
	private String voiceKey; // 录音服务器端名字或路径
	private int audioTime; // 音频的时长
	private String photoKey; // 照片服务器端名字或路径
	private int read; //是否已读
	private String cachePhoto; // 本地缓存的位置
	private int photoId; //本地数据库中拍照项的ID
	/**
	 * Meant to hold one of the CHAT_ codes (0, 1, 3 or 4), which are not a contiguous range.
	 * setChatType does not check the value.
	 */
	private int chatType; //聊天类型
	private String sendDate;
	private int voiceId;
	private String sendName;
	private String sendheadIcon;
	private int sendStatus;
	private int hasVoice;

	/**
	 * Neither written to nor read from the parcel, so a copy rebuilt by CREATOR has 0 here
	 * whatever the sender held.
	 */
	private int isSim;  //是否在sd卡,默认不在

	public int isSim() {
		return isSim;
	}

	public void setSim(int isSim) {
		this.isSim = isSim;
	}

	/**
	 * Copies the object field by field through Object.clone. Every field is an int or an immutable
	 * String, so setting fields on the copy leaves the original unchanged. If other is null, the
	 * clone call throws NullPointerException, which is caught and printed, and null is returned.
	 */
	public static ChatInfo getChatInfo(ChatInfo other) {
		try {
			return (ChatInfo)other.clone();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return other;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getVoiceKey() {
		return voiceKey;
	}

	public void setVoiceKey(String voiceKey) {
		this.voiceKey = voiceKey;
	}

	public String getPhotoKey() {
		return photoKey;
	}

	public void setPhotoKey(String photoKey) {
		this.photoKey = photoKey;
	}

	public int getSenderID() {
		return senderID;
	}

	public void setSenderID(int senderID) {
		this.senderID = senderID;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public String getCachePhoto() {
		return cachePhoto;
	}

	public void setCachePhoto(String cachePhoto) {
		this.cachePhoto = cachePhoto;
	}

	public int getAudioTime() {
		return audioTime;
	}

	public void setAudioTime(int audioTime) {
		this.audioTime = audioTime;
	}

	public int getPhotoId() {
		return photoId;
	}

	public void setPhotoId(int photoId) {
		this.photoId = photoId;
	}

	public int getChatType() {
		return chatType;
	}

	public int getVoiceId() {
		return voiceId;
	}

	public void setVoiceId(int voiceId) {
		this.voiceId = voiceId;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	public void setChatType(int chatType) {
		this.chatType = chatType;
	}

	public String getSendDate() {
		return sendDate;
	}

	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}

	public String getSendName() {
		return sendName;
	}

	public void setSendName(String sendName) {
		this.sendName = sendName;
	}

	public String getSendheadIcon() {
		return sendheadIcon;
	}

	public void setSendheadIcon(String sendheadIcon) {
		this.sendheadIcon = sendheadIcon;
	}

	public int getHasVoice() {
		return hasVoice;
	}

	public void setHasVoice(int hasVoice) {
		this.hasVoice = hasVoice;
	}

	/**
	 * Mixes only id and photoId, which keeps it consistent with equals. For id 5 and photoId 7:
	 * 31*1+5 = 36, then 36*31+7 = 1123.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;

		result = prime * result + id;
		result = prime * result + photoId;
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

		ChatInfo other = (ChatInfo) obj;
		if (id != other.id) {
			return false;
		} else if (photoId != other.photoId) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Leaves out sendName, sendheadIcon, sendStatus, hasVoice and isSim, and prints voiceKey
		// and photoKey under the labels voicePath and photoPath.
		return "ChatInfo [id=" + id + ", groupId=" + groupId + ", senderID="
				+ senderID + ", phoneNum=" + phoneNum + ", voicePath="
				+ voiceKey + ", audioTime=" + audioTime + ", photoPath="
				+ photoKey + ", read=" + read + ", cachePhoto=" + cachePhoto
				+ ", photoId=" + photoId + ", chatType=" + chatType
				+ ", sendDate=" + sendDate + ", voiceId=" + voiceId + "]";
	}

	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// These 17 values must be written in exactly the order createFromParcel reads them back.
		// Reordering, adding or removing a field on only one side shifts every later read onto the
		// wrong field.
		dest.writeInt(this.id);
		dest.writeInt(this.groupId);
		dest.writeInt(this.senderID);
		dest.writeString(this.phoneNum);
		dest.writeString(this.voiceKey);
		dest.writeInt(this.audioTime);
		dest.writeString(this.photoKey);
		dest.writeInt(this.read);
		dest.writeString(this.cachePhoto);
		dest.writeInt(this.photoId);
		dest.writeInt(this.chatType);
		dest.writeString(this.sendDate);
		dest.writeInt(this.voiceId);
		dest.writeString(this.sendName);
		dest.writeString(this.sendheadIcon);
		dest.writeInt(this.sendStatus);
		dest.writeInt(this.hasVoice);
	}

	public static final Parcelable.Creator<ChatInfo> CREATOR = new Parcelable.Creator<ChatInfo>() {
		@Override
		public ChatInfo createFromParcel(Parcel source) {

			// Fields are assigned directly, not through setters, in the same sequence
			// writeToParcel used.
			ChatInfo chatInfo = new ChatInfo();
			chatInfo.id = source.readInt();
			chatInfo.groupId = source.readInt();
			chatInfo.senderID = source.readInt();
			chatInfo.phoneNum = source.readString();
			chatInfo.voiceKey = source.readString();
			chatInfo.audioTime = source.readInt();
			chatInfo.photoKey = source.readString();
			chatInfo.read = source.readInt();
			chatInfo.cachePhoto = source.readString();
			chatInfo.photoId = source.readInt();
			chatInfo.chatType = source.readInt();
			chatInfo.sendDate = source.readString();
			chatInfo.voiceId = source.readInt();
			chatInfo.sendName = source.readString();
			chatInfo.sendheadIcon = source.readString();
			chatInfo.sendStatus = source.readInt();
			chatInfo.hasVoice = source.readInt();

			return chatInfo;
		}

		@Override
		public ChatInfo[] newArray(int size) {
			return new ChatInfo[size];
		}
	};
}
