/*
 * Removes members from a group. setParam stores the group id and the user ids, and getPureJSON
 * sends the ids as a JSON array under the singular key userId. parse ignores the reply.
 */
package com.galvonex.request;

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
 * 删除群成员
 */
public class DeleteGroupUsersRequest extends BaseRequest<DeleteGroupUsersRequest.DeleteGroupUsersResult> {

    private String groupId;
    /**
     * Public, and replaced by setParam, so the list the caller passed is what gets serialized when
     * the body is built.
     */
    public List<String> userIds = new LinkedList<>();

    public DeleteGroupUsersRequest(RequestCallback<DeleteGroupUsersResult> callback) {
        super(UrlHelper.getUrl("xuntong/ecLite/convers/v2/delGroupUser.action"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject root = new JSONObject();
        root.put("groupId", groupId);

        // The array is built from the list when the body is built, in list order; the default
        // empty list gives "userId": [].
        JSONArray json = new JSONArray(userIds);
        root.put("userId", json);
        return root.toString();
    }

    @Override
    protected DeleteGroupUsersResult parse(String result) throws JsonParseException2 {

        // The reply is not read; the result only signals that parse ran.
        return new DeleteGroupUsersResult();
    }

    public void setParam(String groupId, List<String> userIds) {
        this.groupId = groupId;
        this.userIds = userIds;
    }

    public class DeleteGroupUsersResult {

    }
}
