/*
 * Carries a message text between a sender and a recipient user id, plus an integer gender. gender
 * starts at 0 and the other fields start null until their setters run.
 */
package com.galvonex.contact.xtuserinfo.model;

public class ContactMessage {
    private String msg;
    private String toUserId;
    private String fromUserId;
    private int gender = 0;

    public int getGender() {
        return gender;
    }

    public String getMsg() {
        return msg;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setFromUserId(final String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public void setGender(final int gender) {
        this.gender = gender;
    }

    public void setMsg(final String msg) {
        this.msg = msg;
    }

    public void setToUserId(final String toUserId) {
        this.toUserId = toUserId;
    }


}
