/*
 * Builds the JSON body for the message-list endpoint. The conversation is identified by a group id
 * or, failing that, a user id. The body also carries an anchor msgId, a type value, a count that
 * defaults to 20 and a useMS flag that is always true. parse passes the response string through
 * unchanged.
 */
package com.galvonex.imsdk.message;

import android.text.TextUtils;

import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageListRequest extends BaseRequest<String> implements Serializable{

    private String groupId;

    /**
     * These PARAM_ constants are shared key names; MessageApiImpl uses PARAM_MSG_ID to store the
     * anchor id in task properties.
     */
    public final static String PARAM_ID = "param_id";                     //id
    public final static String PARAM_MSG_ID = "param_msg_id";                //消息id
    public final static String PARAM_DIRECTION = "param_direction";
    public final static String PARAM_COUNT = "param_count";
    public final static String PARAM_PUBLIC_ID = "param_public_id";             //公众号id

    private String userId;
    private String msgId;
    private String type;
    /**
     * This default applies whenever setCount is not called, which is the case when MessageApiImpl
     * receives a count of 0.
     */
    private int count = 20;

    public MessageListRequest(String eid, NetworkResponse2.RequestCallback<String> callback) {
        super(eid + "xuntong/ecLite/convers/msgList.action", callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        // groupId takes priority, and userId is sent only when groupId is empty. If both are
        // empty, neither key appears.
        if (!TextUtils.isEmpty(groupId)) {
            jsonObj.put("groupId", groupId);
        } else if (!TextUtils.isEmpty(userId)) {
            jsonObj.put("userId", userId);
        }
        // org.json's put removes the key when the value is null, so a null msgId or type is left
        // out of the body.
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

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setParams(String groupId, String userId, String msgId, String type) {
        this.groupId = groupId;
        this.userId = userId;
        this.msgId = msgId;
        this.type = type;
    }

}
