package com.galvonex.request;

import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells a sharing app's callback url where its content was shared (a person or a group, with
 * title and logo). The reply's data, the url to send in the share, is handed on as text.
 */
public class ShareCallbackRequest extends BaseRequest<String> {
    private String userId;
    private String groupId;
    private String eid;
    private String oid;
    private String content;
    private String groupTitle;
    private String groupLogoUrl;

    public ShareCallbackRequest(String callbackUrl, NetworkResponse2.RequestCallback<String> callback) {
        super(callbackUrl, callback);
    }

    public void setParams(String userId, String groupId, String eid, String oid, String content,
                          String groupTitle, String groupLogoUrl) {
        this.userId = userId;
        this.groupId = groupId;
        this.eid = eid;
        this.oid = oid;
        this.content = content;
        this.groupTitle = groupTitle;
        this.groupLogoUrl = groupLogoUrl;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("userId", userId);
        o.put("groupId", groupId);
        o.put("eid", eid);
        o.put("oid", oid);
        o.put("content", content);
        o.put("groupTitle", groupTitle);
        o.put("groupLogoUrl", groupLogoUrl);
        return o.toString();
    }

    @Override
    protected String parse(String data) throws JsonParseException2 {
        return data;
    }
}
