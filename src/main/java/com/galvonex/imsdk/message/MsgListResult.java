package com.galvonex.imsdk.message;

import com.galvonex.imsdk.model.ChatMessage;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses a message-list response into public fields: count, groupId, the more flag, the caller's
 * anchor id, and the messages built by ChatMessage.parse.
 */
public class MsgListResult {

    public List<ChatMessage> msgs = new LinkedList<>();
    public int count;
    public String groupId;
    public boolean hasMore;
    public String requestMsgId;

    /**
     * Messages are appended to msgs, so calling this twice on one object adds to the list from the
     * first call. Any exception is caught and printed. Fields set before the failure keep their
     * values, and a bad list entry stops the loop while keeping the messages parsed before it.
     * Missing keys give 0, "" and false.
     */
    public void parseResponse(String response, String requestMsgId) {
        try {
            JSONObject jb = new JSONObject(response);
            count = jb.optInt("count");
            groupId = jb.optString("groupId");
            hasMore = jb.optBoolean("more");
            this.requestMsgId = requestMsgId;
            if (jb.has("list")) {
                JSONArray array = jb.getJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    ChatMessage msg = ChatMessage.parse(array.getJSONObject(i));
                    msgs.add(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
