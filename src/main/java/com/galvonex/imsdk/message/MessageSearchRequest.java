/*
 * Builds the JSON body for the public message-list endpoint. It sends the group id, public id,
 * anchor msgId, type and a count that defaults to 20, with useMS always true. parse returns the
 * raw response.
 */
package com.galvonex.imsdk.message;

import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageSearchRequest extends BaseRequest<String> implements Serializable{

    private String groupId;
    private String publicId;
    private String msgId;
    private String type;
    /**
     * The default of 20 stays in effect when the caller's count is 0, because queryMessages skips
     * setCount in that case.
     */
    private int count = 20;

    public MessageSearchRequest(String eid, NetworkResponse2.RequestCallback<String> callback) {
        super(eid + "xuntong/ecLite/convers/public/msgList.action", callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        // Unlike MessageListRequest, both ids are put without checks. A null value is dropped from
        // the JSON by put, but an empty string is sent as it is.
        jsonObj.put("groupId", groupId);
        jsonObj.put("publicId", publicId);
        jsonObj.put("msgId", msgId);
        jsonObj.put("type", type);
        jsonObj.put("count", count);
        jsonObj.put("useMS", true);
        return jsonObj.toString();
    }

    @Override
    protected String parse(String response) throws JsonParseException2 {
        return response;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setParams(String groupId, String publicId, String msgId, String type) {
        this.groupId = groupId;
        this.publicId = publicId;
        this.msgId = msgId;
        this.type = type;
    }

}
