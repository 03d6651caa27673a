/*
 * Request for sending a chat message, protocol 42, to a group or another receiver type.
 * obtainEntity parses six positional strings into receiver and message fields. The ChatModel is
 * attached separately through setChatModel and, being transient, is left out of Java
 * serialization.
 */
package com.ixvera.launchersub.framework.protocol.req;

import android.content.Context;

import com.ixvera.launchersub.app.family.model.ChatModel;

/**
 * 请求发送群组消息/领养包发送短信/MD对所有人发送信息/MD发送群消息（第三类反馈）
 */
public class ReqSendMsg extends ReqTokenBase {
	private static final long serialVersionUID = 8342129322820541944L;
	/* 接受者类型 */
	private int accepter_type;
	/* 接受者id */
	private String accepter_id;
	/* 接收者名称 */
	private String accepter_name;
	/* 消息类型 */
	private int msg_type;
	/* 消息内容 */
	private String msg_content;
	/*语音时间*/
	private int audio_longer;
	/*聊天记录实体*/
	private transient ChatModel chatModel;

	public ReqSendMsg(Context context) {
		super(context);
		this.pNo = 42;
	}

	public ChatModel getChatModel() {
		return chatModel;
	}

	public void setChatModel(ChatModel chatModel) {
		this.chatModel = chatModel;
	}

	@Override
	public ReqSendMsg obtainEntity(String... params) {
		this.accepter_type = Integer.parseInt(params[0]);
		this.accepter_id = params[1];
		this.accepter_name = params[2];
		this.msg_type = Integer.parseInt(params[3]);
		this.msg_content = params[4];
		this.audio_longer = Integer.parseInt(params[5]);
		return this;
	}

	public int getTarget() {
		return accepter_type;
	}

	public String getReceiverId() {
		return accepter_id;
	}

	public int getType() {
		return msg_type;
	}

	public String getContents() {
		return msg_content;
	}
	public int getAudioTime() {
		return audio_longer;
	}
}
