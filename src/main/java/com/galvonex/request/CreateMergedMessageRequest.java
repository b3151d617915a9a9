/*
 * Asks the server to create a merged forward message from several message ids in one group.
 * setParam supplies the group and the ids, getPureJSON sends them, and parse treats the whole
 * reply text as the merge id.
 */
package com.galvonex.request;

import android.text.TextUtils;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建合并转发消息
 */
public class CreateMergedMessageRequest extends BaseRequest<CreateMergedMessageRequest.CreateMergedMessageResult> {

    private String groupId;
    private List<String> msgIds = new LinkedList<>();

    public CreateMergedMessageRequest(RequestCallback<CreateMergedMessageResult> callback) {
        super(UrlHelper.getUrl("openapi/client/v1/msgassist/message/merge/create.json"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject root = new JSONObject();
        // The ids go out as a JSON array under mergeMsgIds, in list order; with the default empty
        // list the array is [].
        JSONArray json = new JSONArray(msgIds);
        root.put("mergeMsgIds", json);
        root.put("groupId", groupId);
        return root.toString();
    }

    @Override
    protected CreateMergedMessageResult parse(String mergeId) throws JsonParseException2 {
        CreateMergedMessageResult groupResult = new CreateMergedMessageResult();
        if (!TextUtils.isEmpty(mergeId)) {
            groupResult.mergeId = mergeId;
        }
        return groupResult;
    }

    public void setParam(String groupId, List<String> msgIds) {
        this.groupId = groupId;
        this.msgIds = msgIds;
    }

    public class CreateMergedMessageResult {

        public String mergeId;
    }
}
