/*
 * Usage record for actions taken on a person's entry, adding five optional flags for a local call,
 * a free call, an email, a message and viewing updates; DataCollectRequest.setUserInfoData sends
 * it under the userinfo type.
 */
package com.galvonex.assistant.model;

/**
 * 人员动作(UserInfo) 指令
 */
public class ContactAction extends UsageRecord{

    @com.google.gson.annotations.SerializedName("callLocalPhone")
    private Boolean callLocalPhone; //本机通话

    @com.google.gson.annotations.SerializedName("callFreePhone")
    private Boolean callFreePhone; //免费通话

    @com.google.gson.annotations.SerializedName("sendEmail")
    private Boolean sendEmail; //发送邮箱

    @com.google.gson.annotations.SerializedName("sendMessage")
    private Boolean sendMessage; //发送信息

    @com.google.gson.annotations.SerializedName("lookDynamic")
    private Boolean lookDynamic; //查看动态

    /**
     * The id goes to UsageRecord; the five flags start null, and only those set through their
     * setters carry a value.
     */
    public ContactAction(String ids) {
        super(ids);
    }

    public void setCallLocalPhone(Boolean callLocalPhone) {
        this.callLocalPhone = callLocalPhone;
    }

    public void setCallFreePhone(Boolean callFreePhone) {
        this.callFreePhone = callFreePhone;
    }

    public void setSendEmail(Boolean sendEmail) {
        this.sendEmail = sendEmail;
    }

    public void setSendMessage(Boolean sendMessage) {
        this.sendMessage = sendMessage;
    }

    public void setLookDynamic(Boolean lookDynamic) {
        this.lookDynamic = lookDynamic;
    }
}
