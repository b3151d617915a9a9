/*
 * Requests the extended group list changed since a given time. The path is appended to eid, and
 * the body comes from UpdateListRequest.
 */
package com.galvonex.imsdk.message;

import com.galvonex.networksdk.transport.NetworkResponse2;

/**
 * 根据更新时间获取会话列表
 *
 */
public class ExtGroupListRequest extends UpdateListRequest {

    public ExtGroupListRequest(String eid, NetworkResponse2.RequestCallback<String> callback) {
        super(eid + "xuntong/ecLite/convers/v4/extGroupList", callback);
    }
}
