package com.ixvera.launchersub.framework.model;

import java.io.Serializable;

/**
 * 短信会话列表项
 */
public class ConversationItem implements Serializable {


    private static final long serialVersionUID = -2751337849765421722L;

    /**
     * Kept as a String, unlike the numeric ids on other models.
     */
    public String _id;
    public long contactID;
    public String phoneNumber;
    public String contactName;
    public String snippet;
    public int messageCount;
    public int noReadCount;
    public int read;
    public int error;
    public int type;
    public long date;
    public long photoId;
    public boolean isDraft;

    /**
     * Serializable SMS conversation list entry with public fields that callers fill directly.
     * There is no equals override, so two items are equal only if they are the same object.
     */
    public ConversationItem() {

    }

    /**
     * Fills only the thread's own data. contactID, phoneNumber, contactName, noReadCount and
     * photoId stay 0 or null, and isDraft stays false, until the caller sets them.
     */
    public ConversationItem(String _id, String snippet, int messageCount, int read, int error, int type, long date) {
        this._id = _id;
        this.snippet = snippet;
        this.messageCount = messageCount;
        this.read = read;
        this.error = error;
        this.type = type;
        this.date = date;
    }
}
