/*
 * Usage record for back and close actions, sent by DataCollectRequest.setAppData under the app
 * type; either flag stays null unless its setter is called.
 */
package com.galvonex.assistant.model;

/**
 * app 指令
 */
public class NavigationAction extends UsageRecord{

    @com.google.gson.annotations.SerializedName("back")
    private Boolean back; //返回

    @com.google.gson.annotations.SerializedName("close")
    private Boolean close;//关闭

    public NavigationAction(String ids) {
        super(ids);
    }

    public void setBack(Boolean back) {
        this.back = back;
    }

    public void setClose(Boolean close) {
        this.close = close;
    }
}
