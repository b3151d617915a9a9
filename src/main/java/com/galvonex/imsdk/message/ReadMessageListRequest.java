/*
 * Builds a JSON body naming a group and a start and end message id for the read message-list
 * endpoint, and parse returns the raw response. MessageApiImpl builds this request only after
 * checking that all three values are non-empty.
 */
package com.galvonex.imsdk.message;

import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadMessageListRequest extends BaseRequest<String> {

    /**
     * These constants are also the JSON keys written in getPureJSON, so changing a value changes
     * the request body.
     */
    public static final String START_MSG_ID = "startMsgId";
    public static final String END_MSG_ID = "endMsgId";
    public static final String GROUP_ID = "groupId";

    private String groupId;
    private String startMsgId;
    private String endMsgId;

    public ReadMessageListRequest(String eid, NetworkResponse2.RequestCallback<String> callback) {
        super(eid + "xuntong/ecLite/convers/readMsgList.action", callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        // None of the values is checked here, and a null value is dropped from the JSON by put.
        jsonObj.put(GROUP_ID, groupId);
        jsonObj.put(START_MSG_ID, startMsgId);
        jsonObj.put(END_MSG_ID, endMsgId);
        return jsonObj.toString();
    }

    @Override
    protected String parse(String response) throws JsonParseException2 {
        return response;
    }

    public void setParam(String groupId,String startMsgId, String endMsgId) {
        this.groupId = groupId;
        this.startMsgId = startMsgId;
        this.endMsgId = endMsgId;
    }

}
