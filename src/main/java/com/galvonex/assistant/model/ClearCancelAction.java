/*
 * Record of clear and cancel choices on top of a UsageRecord; DataCollectRequest.setSearchData
 * sends it under the search type. Each flag stays null until its setter runs.
 */
package com.galvonex.assistant.model;

/**
 * 搜索(search) 指令
 */
public class ClearCancelAction extends UsageRecord{

    @com.google.gson.annotations.SerializedName("clean")
    private Boolean clean; //清空

    @com.google.gson.annotations.SerializedName("cancel")
    private Boolean cancel;//取消

    public ClearCancelAction(String ids) {
        super(ids);
    }

    public void setClean(Boolean clean) {
        this.clean = clean;
    }

    public void setCancel(Boolean cancel) {
        this.cancel = cancel;
    }
}
