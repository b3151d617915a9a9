/*
 * Removes a classify from a group. The group and classify ids come in through the constructor, and
 * getHeaders adds the fixed appkey and the EnvConfig signature. getPureJSON sends both ids, and
 * parse builds an AppClassify from the JSON object reply.
 */
package com.galvonex.request;

import com.galvonex.config.EnvConfig;
import com.galvonex.domain.AppClassify;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteGroupClassifyRequest extends BaseRequest<AppClassify> {

    private String groupId;
    private String classifyId;

    /**
     * Both ids are fixed at construction and there are no setters, so other ids need a new
     * request.
     */
    public DeleteGroupClassifyRequest(RequestCallback<AppClassify> callback, String groupId, String classifyId) {
        super(UrlHelper.getUrl("openapi/client/v1/groupassist/classify/delGroupClassify"), callback);
        this.groupId = groupId;
        this.classifyId = classifyId;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.getSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject root = new JSONObject();
        root.put("groupId", groupId);
        root.put("classifyId", classifyId);
        return root.toString();
    }

    @Override
    protected AppClassify parse(String result) throws JsonParseException2 {
        try {
            // The reply must be a JSON object. A malformed reply, or an exception thrown by the
            // AppClassify constructor, is rethrown as JsonParseException2.
            JSONObject root = new JSONObject(result);
            return new AppClassify(root);
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }
}
