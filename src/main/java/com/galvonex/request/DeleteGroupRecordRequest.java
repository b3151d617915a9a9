/*
 * Deletes the chat records of a group. setParam stores the group id, getPureJSON sends it as
 * groupId, and parse discards the reply and returns an empty result.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除群聊消息
 */
public class DeleteGroupRecordRequest extends BaseRequest<DeleteGroupRecordRequest.DeleteGroupRecordResult> {

    private String groupId;

    public DeleteGroupRecordRequest(RequestCallback<DeleteGroupRecordResult> callback) {
        super(UrlHelper.getUrl("xuntong/ecLite/convers/delGroupRecord.action"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject root = new JSONObject();
        // An unset groupId is removed by put, leaving the body as {}.
        root.put("groupId", groupId);
        return root.toString();
    }

    @Override
    protected DeleteGroupRecordResult parse(String result) throws JsonParseException2 {
        // The reply is not read; every call to parse yields a fresh empty result.
        return new DeleteGroupRecordResult();
    }

    public void setParam(String groupId) {
        this.groupId = groupId;
    }

    public class DeleteGroupRecordResult{

    }
}
