/*
 * Result of sending a chat message, holding the message id and send time reported back, plus a
 * ChatModel slot for the message itself.
 */
package com.ixvera.launchersub.framework.protocol.res;

import com.ixvera.launchersub.app.family.model.ChatModel;

/**
 * <p>发送信息返回信息</p>
 */
public class ResSendMessage extends ResBase {


    /**
     * default
     */
    private static final long serialVersionUID = 7123791517910976335L;

    private ChatModel chatModel;

    // 发送时间
    private String send_time;

    // 发送成功id
    private String msg_id;

    public ChatModel getChatModel() {
        return chatModel;
    }

    public void setChatModel(ChatModel chatModel) {
        this.chatModel = chatModel;
    }

    public String getMsgId() {
        return msg_id;
    }

    public void setMsgId(String msgId) {
        this.msg_id = msgId;
    }

    /**
     * Returns send_time under the name created date; the value stays an unparsed string.
     */
    public String getCreatedDate() {
        return send_time;
    }

    public void setCreatedDate(String createdDate) {
        this.send_time = createdDate;
    }
}
