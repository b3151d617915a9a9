/*
 * Holds one message between external users: sender and receiver ids, message id, text and creation
 * time. All are plain strings set through setters. The time field here is named createTime, while
 * ExtContact reads the same kind of value from the JSON key "creatTime".
 */
package com.galvonex.domain;

public class ExtUserMessage {
    private String createTime;
    private String fromUserId;
    private String msg;
    private String msgId;
    private String toUserId;

    public String getCreateTime() {
        return this.createTime;
    }

    public String getFromUserId() {
        return this.fromUserId;
    }

    public String getMsg() {
        return this.msg;
    }

    public String getMsgId() {
        return this.msgId;
    }

    public String getToUserId() {
        return this.toUserId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }
}
