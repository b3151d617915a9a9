/*
 * Requests the full group list by appending its path to eid. Offset and count are set through
 * BaseListRequest.
 */
package com.galvonex.imsdk.message;

import com.galvonex.networksdk.transport.NetworkResponse2;

/**
 * 全量群组数据
 *
 */
public class FullGroupListRequest extends BaseListRequest {

    public FullGroupListRequest(String eid, NetworkResponse2.RequestCallback<String> callback) {
        super(eid + "xuntong/ecLite/convers/v4/fullGroupList", callback);
    }
}
