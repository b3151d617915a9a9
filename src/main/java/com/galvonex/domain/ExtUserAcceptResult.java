/*
 * Pairs an integer status with a list of accept-detail messages, both set and read only through
 * accessors. The list is null until it is set.
 */
package com.galvonex.domain;

import java.util.List;

public class ExtUserAcceptResult {
    private List<ExtUserMessage> extUserAcceptDetailInfoList;
    private int                  status;

    public List<ExtUserMessage> getExtUserAcceptDetailInfoList() {
        return this.extUserAcceptDetailInfoList;
    }

    public int getStatus() {
        return this.status;
    }

    public void setExtUserAcceptDetailInfoList(List<ExtUserMessage> extUserAcceptDetailInfoList) {
        this.extUserAcceptDetailInfoList = extUserAcceptDetailInfoList;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
