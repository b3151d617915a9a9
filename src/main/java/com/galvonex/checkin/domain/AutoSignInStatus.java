package com.galvonex.checkin.domain;

/**
 * 个人自动签到设置的状态与提示。
 */
public class AutoSignInStatus {

    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
