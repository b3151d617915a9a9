/*
 * Uploads one file message to the user send endpoint as a multipart request, the user counterpart
 * of PublicFileRequest. setParam stores the group id, recipient user id, path list and message.
 * getFilePaths sends the paths as the "upload" part, and getParams builds the form fields from the
 * message. The message must be set first, because it is read without a null check.
 */
package com.galvonex.imsdk.message;

import android.text.TextUtils;

import com.galvonex.imsdk.model.ChatMessage;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.MultipartRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UserFileRequest extends MultipartRequest<String> implements Serializable {
    public UserFileRequest(String eid, NetworkResponse2.RequestCallback<String> callback) {
        super(1, eid + "xuntong/ecLite/convers/sendFile.action", callback);
    }

    private String groupId;
    private String userId;
    private ChatMessage msg;
    private List<String> path;

    @Override
    public Map<String, List<String>> getFilePaths() {
        Map<String, List<String>> files = new HashMap<>();
        files.put("upload", path);
        return files;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(groupId)) {
            params.put("groupId", groupId);
        }
        if (!TextUtils.isEmpty(userId)) {
            // The recipient is sent as toUserId, not userId, and is left out when empty.
            params.put("toUserId", userId);
        }
        if (!TextUtils.isEmpty(msg.content)) {
            params.put("content", msg.content);
        }
        if (!TextUtils.isEmpty(msg.param)) {
            params.put("param", msg.param);
        }
        // With no msgId, each call generates a fresh random UUID, so the id changes across
        // repeated getParams calls.
        params.put("clientMsgId", TextUtils.isEmpty(msg.msgId) ? UUID.randomUUID().toString() : msg.msgId);
        params.put("msgType", String.valueOf(msg.msgType));
        params.put("msgLen", String.valueOf(msg.msgLen));
        // useMS is sent as the string "true" because every form field in this map is a string.
        params.put("useMS", "true");
        return params;
    }

    @Override
    protected String parse(String response) throws JsonParseException2 {
        return response;
    }

    public void setParam(String groupId, String userId, List<String> path, ChatMessage message) {
        this.groupId = groupId;
        this.userId = userId;
        this.path = path;
        this.msg = message;
    }
}
