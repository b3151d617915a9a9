/*
 * Requests the full extended group list by appending its path to eid. Offset and count are set
 * through BaseListRequest.
 */
package com.galvonex.imsdk.message;

import com.galvonex.networksdk.transport.NetworkResponse2;

/**
 * 全量获取会话列表
 *
 */
public class FullExtGroupListRequest extends BaseListRequest {

    public FullExtGroupListRequest(String eid, NetworkResponse2.RequestCallback<String> callback) {
        super(eid + "xuntong/ecLite/convers/v4/extFullGroupList", callback);
    }
}
