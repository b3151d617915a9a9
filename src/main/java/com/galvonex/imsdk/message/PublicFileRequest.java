/*
 * Uploads one file message to the public-account send endpoint as a multipart request. setParam
 * stores the target group id, public id, file path list and message. getFilePaths sends the paths
 * under the "upload" part, and getParams turns the message fields into form fields. msg must be
 * set before getParams is called, because its fields are read without a null check.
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

public class PublicFileRequest extends MultipartRequest<String> implements Serializable{
    public PublicFileRequest(String eid, NetworkResponse2.RequestCallback<String> callback) {
        super(1, eid + "xuntong/ecLite/convers/public/sendFile.action", callback);
    }

    private String groupId;
    private String publicId;
    private ChatMessage msg;
    private List<String> path;

    @Override
    public Map<String, List<String>> getFilePaths() {
        Map<String, List<String>> files = new HashMap<>();
        // All paths go under the single "upload" key; SendApiImpl always passes a one-element
        // list.
        files.put("upload", path);
        return files;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // Empty ids are left out of the form rather than sent as empty values.
        if (!TextUtils.isEmpty(groupId)) {
            params.put("groupId", groupId);
        }
        if (!TextUtils.isEmpty(publicId)) {
            params.put("publicId", publicId);
        }

        if (!TextUtils.isEmpty(msg.content)) {
            params.put("content", msg.content);
        }
        if (!TextUtils.isEmpty(msg.param)) {
            params.put("param", msg.param);
        }
        // A missing msgId is replaced by a random UUID created on this call, so two calls for a
        // message without an id yield different clientMsgIds.
        params.put("clientMsgId", TextUtils.isEmpty(msg.msgId) ? UUID.randomUUID().toString() : msg.msgId);
        params.put("msgType", String.valueOf(msg.msgType));
        // msgType and msgLen are always sent, converted to strings with String.valueOf.
        params.put("msgLen", String.valueOf(msg.msgLen));

        params.put("useMS", "true");
        return params;
    }

    @Override
    protected String parse(String response) throws JsonParseException2 {
        return response;
    }

    public void setParam(String groupId, String publicId, List<String> path, ChatMessage message) {
        this.groupId = groupId;
        this.publicId = publicId;
        this.path = path;
        this.msg = message;
    }
}
