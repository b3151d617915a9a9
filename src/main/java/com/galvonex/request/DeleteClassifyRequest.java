/*
 * Deletes a group-assistant classify entry by id. setParam stores the id, getPureJSON sends it as
 * classifyId, and parse ignores the reply and returns an empty result object.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteClassifyRequest extends BaseRequest<DeleteClassifyRequest.DeleteClassifyResult> {

    private String classifyId;

    public DeleteClassifyRequest(RequestCallback<DeleteClassifyResult> callback) {
        super(UrlHelper.getUrl("openapi/client/v1/groupassist/classify/deleteClassify"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject root = new JSONObject();
        // If setParam was never called, the id is null and put removes the key, so the body is {}.
        root.put("classifyId", classifyId);
        return root.toString();
    }

    @Override
    protected DeleteClassifyResult parse(String result) throws JsonParseException2 {
        return new DeleteClassifyResult();
    }

    public void setParam(String classifyId) {
        this.classifyId = classifyId;
    }

    /**
     * Empty type; it carries no data from the reply.
     */
    public class DeleteClassifyResult {

    }
}
