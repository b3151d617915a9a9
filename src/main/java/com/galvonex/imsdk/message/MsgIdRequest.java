/*
 * Builds the JSON body for the endpoint that lists messages after an anchor id. The type is fixed
 * to "new", and the body also carries a count and useMS set to true. parse returns the raw
 * response.
 */
package com.galvonex.imsdk.message;

import android.text.TextUtils;

import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgIdRequest extends BaseRequest<String> implements Serializable{

    private String groupId;
    private String msgId;
    private int count = 20;

    public MsgIdRequest(String eid, NetworkResponse2.RequestCallback<String> callback) {
        super(eid + "xuntong/ecLite/convers/preMsgList.action", callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        // An empty groupId leaves the key out entirely rather than sending an empty value.
        if (!TextUtils.isEmpty(groupId)) {
            jsonObj.put("groupId", groupId);
        }
        jsonObj.put("msgId", msgId);
        // The direction cannot be set on this request: every request built from this class asks
        // for type "new".
        jsonObj.put("type", "new");
        jsonObj.put("count", count);
        jsonObj.put("useMS", true);
        return jsonObj.toString();
    }

    @Override
    protected String parse(String response) throws JsonParseException2 {
        return response;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /**
     * fetchLatestMessages passes 20 or 100 here, so the field default of 20 matters only if
     * setParams is never called.
     */
    public void setParams(String groupId, String msgId, int count) {
        this.groupId= groupId;
        this.msgId = msgId;
        this.count = count;
    }

}
