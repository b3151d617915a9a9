/*
 * Sends a ChatMessage by picking one of four upload requests and queuing it in a SendMessageTask.
 * buildSendRequest routes on the message type and on whether publicId is empty. Type 3, or type 14
 * whose param JSON marks it traceless, goes through a multipart file request, and any other
 * message goes through a plain message request. A non-empty publicId selects PublicFileRequest or
 * PublicMessageRequest; otherwise UserFileRequest or UserMessageRequest is built with userId. Each
 * request is created with a null callback, and the caller's callback is set on the task.
 */
package com.galvonex.imsdk.impl;

import android.text.TextUtils;

import com.galvonex.imsdk.facade.ApiContext;
import com.galvonex.imsdk.facade.ResultCallback;
import com.galvonex.imsdk.api.BaseService;
import com.galvonex.imsdk.api.MessageSender;
import com.galvonex.imsdk.message.PublicFileRequest;
import com.galvonex.imsdk.message.PublicMessageRequest;
import com.galvonex.imsdk.message.UserFileRequest;
import com.galvonex.imsdk.message.UserMessageRequest;
import com.galvonex.imsdk.model.ChatMessage;
import com.galvonex.imsdk.model2.SentMessage;
import com.galvonex.imsdk.service.IMServiceProxy;
import com.galvonex.imsdk.task.SendMessageTask;
import com.galvonex.networksdk.request.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SendApiImpl extends BaseService implements MessageSender {


    public SendApiImpl(ApiContext request) {
        this.request = request;
    }

    /**
     * Builds a PublicMessageRequest. buildSendRequest calls it only when publicId is non-empty and
     * passes publicId in the userId parameter.
     */
    private ApiRequest buildSendMsgRequest(ChatMessage msg, String groupId, String userId) {
        PublicMessageRequest request = new PublicMessageRequest(getEid(), null);
        request.setParams(groupId, userId, msg);
        return request;
    }

    /**
     * Builds a UserMessageRequest. buildSendRequest calls it when publicId is empty and passes
     * userId in the publicId parameter.
     */
    private ApiRequest buildPublicSendMsgRequest(ChatMessage msg, String groupId, String publicId) {
        UserMessageRequest request = new UserMessageRequest(getEid(), null);
        request.setParams(groupId, publicId, msg);
        return request;
    }

    /**
     * Returns null when msg is null or has no localPath. Otherwise the single local path is
     * wrapped in a one-element list for the multipart upload.
     */
    private ApiRequest buildSendFileRequest(ChatMessage msg, String groupId, String userId) {
        UserFileRequest request = null;
        if (msg != null && !TextUtils.isEmpty(msg.localPath)) {//正式的路径啊
            List<String> paths = new ArrayList<>();
            paths.add(msg.localPath);
            request = new UserFileRequest(getEid(), null);
            request.setParam(groupId, userId, paths, msg);//传递群组id和另一人的id
        }
        return request;
    }

    /**
     * Returns true only when msg.param parses as JSON with traceless true and msgType 4. For
     * example, {"traceless":true,"msgType":4} gives true, while a missing msgType reads as 0
     * through optInt and gives false. A missing traceless key, or a param that cannot be parsed,
     * throws inside the try, and the catch leaves the result false.
     */
    private static boolean isTraceless(ChatMessage msg) {
        boolean isB = false;
        try {
            JSONObject jsonObject = new JSONObject(msg.param);
            boolean traceless = jsonObject.getBoolean("traceless");
            int msgType = jsonObject.optInt("msgType");
            if (traceless && msgType == 4) {
                isB = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isB;
    }


    @Override
    public void sendMessage(ChatMessage msg, ResultCallback<SentMessage> resultCallback) {
        // buildSendRequest runs before queuing and reads msg fields directly, so msg must not be
        // null here.
        SendMessageTask task = new SendMessageTask(buildSendRequest(msg), msg);
        task.setCallback(resultCallback);
        IMServiceProxy.enqueue(task);
    }

    private ApiRequest buildSendRequest(ChatMessage msg) {
        String userId = msg.userId;
        String groupId = msg.groupId;
        String publicId = msg.publicId;
        ApiRequest request;
        // Example: msgType 3 always takes the file branch, and msgType 14 takes it only if
        // isTraceless returns true. Any other type, including a 14 that is not traceless, is sent
        // as a plain message.
        if (msg.msgType == 3 || (msg.msgType == 14 && isTraceless(msg))) {//聊天文件/发送无痕应用
            if (TextUtils.isEmpty(publicId)) {
                // With an empty localPath this yields null, and sendMessage passes that value to
                // SendMessageTask as it is.
                request = buildSendFileRequest(msg, groupId, userId);
            } else {
                request = buildPublicSendFileRequest(msg, groupId, publicId);
            }
        } else {//除开文件内容逻辑
            if (TextUtils.isEmpty(publicId)) {
                request = buildPublicSendMsgRequest(msg, groupId, userId);
            } else {
                request = buildSendMsgRequest(msg, groupId, publicId);
            }
        }
        return request;
    }

    /**
     * Same shape as buildSendFileRequest, but it builds a PublicFileRequest and fills publicId
     * instead of userId. It returns null when msg is null or localPath is empty.
     */
    private ApiRequest buildPublicSendFileRequest(ChatMessage msg, String groupId, String publicId) {
        PublicFileRequest request = null;
        if (msg != null && !TextUtils.isEmpty(msg.localPath)) {//正式的路径啊
            List<String> paths = new ArrayList<>();
            paths.add(msg.localPath);
            request = new PublicFileRequest(getEid(), null);
            request.setParam(groupId, publicId, paths, msg);//传递群组id和公众号id
        }
        return request;
    }
}
