/*
 * Requests the group list changed since a given time by appending its path to eid. It sends the
 * lastUpdateTime and count body of UpdateListRequest.
 */
package com.galvonex.imsdk.message;

import com.galvonex.networksdk.transport.NetworkResponse2;

/**
 * 根据更新时间获取会话列表
 *
 */
public class GroupListRequest extends UpdateListRequest {

    public GroupListRequest(String eid, NetworkResponse2.RequestCallback<String> callback) {
        super(eid + "xuntong/ecLite/convers/v4/groupList", callback);
    }
}
