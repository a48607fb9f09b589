package com.galvolin.ui.user;

/**
 * One read message of the user center, as ReadInformationCache stores it. Fields are set only in
 * the constructor; nothing here changes them.
 */
public class ReadInformation {
    private String expireAt;
    private String msgId;
    private int id;
    private String userId;

    public ReadInformation(int id, String userId, String msgId, String expireAt) {
        this.id = id;
        this.userId = userId;
        this.msgId = msgId;
        this.expireAt = expireAt;
    }

    public String getExpireAt() {
        return this.expireAt;
    }

    public String getMsgId() {
        return this.msgId;
    }
}
