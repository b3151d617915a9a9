/*
 * Holds the server's answer to a sent message; parse fills the public fields from a JSON string,
 * where absent keys give empty strings and a zero unread count.
 */
package com.galvonex.imsdk.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * the send message result from server
 */
public class MessageSendResult {
    public String groupId;

    public String msgId;

    public String sendTime;

    public int unreadUserCount;

    public String clientMsgId;

    public void parse(String json) {
        try {
            JSONObject jsObj = new JSONObject(json);
            groupId = jsObj.optString("groupId");
            msgId = jsObj.optString("msgId");
            sendTime = jsObj.optString("sendTime");
            clientMsgId = jsObj.optString("clientMsgId");
            unreadUserCount = jsObj.optInt("unreadUserCount");
        } catch (JSONException e) {
            // Malformed input is only logged, and every field is left as it was.
            e.printStackTrace();
        }
    }
}
