/*
 * Routes a ChatMessage to a send task. File messages use an upload request, either the public or
 * the user variant depending on whether publicId is set. Type 3 counts as a file message, and so
 * does type 14 when its param JSON is traceless with msgType 4. Ordinary messages without a
 * publicId go to one of three host-specific send tasks, chosen by the ApiContext channel and
 * long-link flags. Public-account replies go as a message request. The request-based paths are
 * wrapped in a SendMessageTask.
 */
package com.galvonex.imsdk.c.request;

import android.text.TextUtils;

import com.galvonex.imsdk.api.BaseService;
import com.galvonex.imsdk.api.MessageSender;
import com.galvonex.imsdk.facade.ApiContext;
import com.galvonex.imsdk.facade.ResultCallback;
import com.galvonex.imsdk.mars.remote.MarsServiceProxy;
import com.galvonex.imsdk.mars.request.SendMessageTask;
import com.galvonex.imsdk.mars.sendmsg.SendMsgTaskEntryHost;
import com.galvonex.imsdk.mars.sendmsg.SendMsgTaskLanHost;
import com.galvonex.imsdk.mars.sendmsg.SendMsgTaskIpHost;
import com.galvonex.imsdk.message.PublicFileRequest;
import com.galvonex.imsdk.message.UserFileRequest;
import com.galvonex.imsdk.message.PublicMessageRequest;
import com.galvonex.imsdk.message.UserMessageRequest;
import com.galvonex.imsdk.model2.SentMessage;
import com.galvonex.networksdk.request.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MessageRouter extends BaseService implements MessageSender {

    public MessageRouter(ApiContext request) {
        this.request = request;
    }

    /**
     * Creates a PublicMessageRequest addressed by groupId and publicId and carrying the whole
     * message.
     */
    private ApiRequest buildUserRequest(com.galvonex.imsdk.model.ChatMessage msg, String groupId, String publicId){
        ApiRequest apiRequest = null;
        apiRequest = new PublicMessageRequest(getEid(),null);
        ((PublicMessageRequest)apiRequest).setParams(groupId, publicId, msg);
        return apiRequest;
    }

    /**
     * Creates a UserMessageRequest. buildRequest passes msg.userId in the publicId slot.
     */
    private ApiRequest buildGroupRequest(com.galvonex.imsdk.model.ChatMessage msg, String groupId, String publicId){
        ApiRequest apiRequest = null;
        apiRequest = new UserMessageRequest(getEid(),null);
        ((UserMessageRequest)apiRequest).setParams(groupId,publicId,msg);
        return apiRequest;
    }

    /**
     * Despite the name this builds a PublicFileRequest; it returns null when there is no local path.
     */
    private ApiRequest buildImageRequest(com.galvonex.imsdk.model.ChatMessage msg, String groupId, String publicId){
        ApiRequest apiRequest = null;
        if (msg != null && !TextUtils.isEmpty(msg.localPath)) {
            // The upload always carries exactly one path, the message's localPath.
            List<String> paths = new ArrayList<>();
            paths.add(msg.localPath);
            apiRequest = new PublicFileRequest(getEid(),null);
            ((PublicFileRequest)apiRequest).setParam(groupId, publicId, paths, msg);
        }

        return apiRequest;
    }

    /**
     * Despite the name this builds a UserFileRequest; it returns null when there is no local path.
     */
    private ApiRequest buildFileRequest(com.galvonex.imsdk.model.ChatMessage msg, String groupId, String publicId){
        ApiRequest apiRequest = null;
        if (msg != null && !TextUtils.isEmpty(msg.localPath)) {
            List<String> paths = new ArrayList<>();
            paths.add(msg.localPath);
            apiRequest = new UserFileRequest(getEid(),null);
            ((UserFileRequest)apiRequest).setParam(groupId, publicId, paths, msg);
        }
        return apiRequest;
    }

    /**
     * Parses msg.param as JSON and returns true only when "traceless" is true and "msgType" is 4.
     * Any exception yields false, such as a null or invalid param or a missing or non-boolean
     * "traceless" key, because getBoolean throws. For example, {"traceless":true,"msgType":4}
     * gives true, while {"traceless":true} gives false because optInt falls back to 0.
     */
    private static boolean isTraceless(com.galvonex.imsdk.model.ChatMessage msg){
        boolean result = false;
        try {
            JSONObject json = new JSONObject(msg.param);
            if (json.getBoolean("traceless")) {

                int msgType = json.optInt("msgType");
                if (msgType == 4) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Applies the same file and public branching as sendMessage but always returns a request,
     * never a host task. It returns null for a file message with no localPath.
     */
    private ApiRequest buildRequest(com.galvonex.imsdk.model.ChatMessage msg){
        ApiRequest apiRequest;
        // Because of short-circuiting, param is parsed only for type 14 messages.
        if (msg.msgType == 3 ||
                (msg.msgType == 14 && isTraceless(msg))) {
            if (TextUtils.isEmpty(msg.publicId)) {
                apiRequest = buildFileRequest(msg, msg.groupId, msg.userId);
            } else {
                apiRequest = buildImageRequest(msg, msg.groupId, msg.publicId);
            }
        } else {
            if (TextUtils.isEmpty(msg.publicId)) {
                //普通消息
                apiRequest = buildGroupRequest(msg, msg.groupId, msg.userId);
            } else {
                //公众号回复
                apiRequest = buildUserRequest(msg, msg.groupId, msg.publicId);
            }
        }
        return apiRequest;

    }

    /**
     * 消息发送
     *
     * @param msg      {@link com.galvonex.imsdk.model.ChatMessage 消息内容}
     * @param callback {@link com.galvonex.imsdk.core.ResultCallback 发送回调, 返回SentMessage实体}
     */
    @Override
    public void sendMessage(com.galvonex.imsdk.model.ChatMessage msg, ResultCallback<SentMessage> callback) {
        ApiRequest apiRequest = null;
        //文件消息发送
        if(msg.msgType == 3 ||
                (msg.msgType == 14 && isTraceless(msg))
                ){
            if(TextUtils.isEmpty(msg.publicId)){
                apiRequest = buildFileRequest(msg, msg.groupId, msg.userId);
            }else{
                apiRequest = buildImageRequest(msg, msg.groupId, msg.publicId);
            }
        }else{
            if(TextUtils.isEmpty(msg.publicId)){
                // Precedence: channel first, then long link, else the LAN host task. A null
                // request context also falls to the LAN task. Each branch returns, so no
                // SendMessageTask is created for these messages.
                if (request != null && request.isChannelEnabled()) {
                    SendMsgTaskEntryHost task = new SendMsgTaskEntryHost(msg.groupId, msg.userId, msg, callback);
                    MarsServiceProxy.getInstance().enqueueTask(task);
                    return;
                }
                if (request != null && request.isLongLinkEnabled()) {
                    SendMsgTaskIpHost task = new SendMsgTaskIpHost(msg.groupId, msg.userId, msg, callback);
                    MarsServiceProxy.getInstance().enqueueTask(task);
                    return;
                } else {
                    SendMsgTaskLanHost task = new SendMsgTaskLanHost(msg.groupId, msg.userId, msg, callback);
                    MarsServiceProxy.getInstance().enqueueTask(task);
                    return;
                }
            } else {
                apiRequest = buildUserRequest(msg, msg.groupId, msg.publicId);
            }
        }
        // A file message without localPath leaves apiRequest null, so nothing is enqueued and the
        // callback is never called.
        if (apiRequest != null) {
            // The request is rebuilt through buildRequest(msg), which takes the same branches for
            // file and public messages. The local apiRequest only gates whether a task is
            // enqueued.
            SendMessageTask task = new SendMessageTask(buildRequest(msg), msg, callback);
            MarsServiceProxy.getInstance().enqueueTask(task);
        }
    }
}
