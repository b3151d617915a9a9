package com.galvonex.imsdk.api.impl;

import android.text.TextUtils;

import com.galvonex.imsdk.api.BaseService;
import com.galvonex.imsdk.facade.ApiContext;
import com.galvonex.imsdk.facade.ResultCallback;
import com.galvonex.imsdk.message.PublicFileRequest;
import com.galvonex.imsdk.message.UserFileRequest;
import com.galvonex.imsdk.message.MessageSendResult;
import com.galvonex.imsdk.message.PublicMessageRequest;
import com.galvonex.imsdk.message.UserMessageRequest;
import com.galvonex.imsdk.model2.SentMessage;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.exception.ServerException;
import com.galvonex.networksdk.request.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 消息发送接口实现类，用于封装消息发送机制，基于异步请求队列实现；
 */
public class MessageSenderImpl extends BaseService implements com.galvonex.imsdk.api.MessageSender {

    public MessageSenderImpl(ApiContext request) {
        this.request = request;
    }



    /**
     * 消息发送
     *
     * @param msg      {@link com.galvonex.imsdk.model.ChatMessage 消息内容}
     * @param callback {@link com.galvonex.imsdk.core.ResultCallback 发送回调, 返回SentMessage实体}
     */
    @Override
    public void sendMessage(final com.galvonex.imsdk.model.ChatMessage msg, final ResultCallback<SentMessage> callback) {
        // The inner callback receives the raw string response, converts it into a SentMessage and
        // only then reports to the caller; the caller never sees the NetworkResponse2 itself.
        send(msg, getEid(), new ResultCallback(){
            @Override
            public void onResult(Object data) {
                onResponse((NetworkResponse2<String>)data);
            }

            public void onResponse(NetworkResponse2<String> response) {
                MessageSendResult result = new MessageSendResult();
                NetworkResponse2<MessageSendResult> resp = null;
                if (response.isSuccess()) {
                    result.parse(response.getResult());
                    resp = NetworkResponse2.success(result);
                } else {
                    // A failed response is rewrapped as a ServerException carrying the same code
                    // and message, so buildSendResult can read them from one place.
                    resp = NetworkResponse2.error(new ServerException(response.getError().getErrorCode(), response.getError().getErrorMessage()));
                }

                // A null callback is allowed; the send still runs and the result is dropped.
                if(null != callback){
                    callback.onResult(buildSendResult(resp, msg));
                }
            }
        });
    }

    /**
     * Builds the caller-facing result. On failure the group id is copied from the outgoing message
     * when it has one, so the caller can still tell which conversation failed.
     */
    private SentMessage buildSendResult(NetworkResponse2<MessageSendResult> response, com.galvonex.imsdk.model.ChatMessage chatMessage){
        SentMessage sentMessage = new SentMessage();
        sentMessage.setMsg(chatMessage);
        if (!response.isSuccess()){
            sentMessage.setSuccess(false);
            sentMessage.setErrorCode(response.getError().getErrorCode());
            sentMessage.setErrorMsg(response.getError().getErrorMessage());
            if(null != chatMessage && !TextUtils.isEmpty(chatMessage.groupId)){
                sentMessage.setGroupId( chatMessage.groupId );
            }
        }else{
            sentMessage.setSuccess(true);
            sentMessage.setGroupId( response.getResult().groupId );
            sentMessage.setClientMsgId( response.getResult().clientMsgId );
            sentMessage.setMsgId( response.getResult().msgId );
            sentMessage.setSendTime( response.getResult().sendTime );
            // seqNo carries the unreadUserCount of the parsed result (MessageConverter reads it so).
            sentMessage.setSeqNo( response.getResult().unreadUserCount );
        }
        return sentMessage;
    }

    /**
     * Routing rule: type 3, type 4 with its local picture, or type 14 whose param marks it
     * traceless with inner type 4, goes as an upload; everything else goes as a text request. An
     * empty publicId selects the user path, a non-empty one the public-account path.
     */
    public static void send(com.galvonex.imsdk.model.ChatMessage msg, String eid, ResultCallback<NetworkResponse2<String>> callback) {
        //文件消息发送
        if(msg.msgType == 3 || (msg.msgType == 4 && !TextUtils.isEmpty(msg.localPath)) ||
                (msg.msgType == 14 && isTraceless(msg))
                ){
            if(TextUtils.isEmpty(msg.publicId)){
                // With no publicId the upload goes out as an ImageRequest addressed by userId;
                // with a publicId it goes as a FileRequest addressed by publicId.
                sendImage(msg, msg.groupId, msg.userId, eid, callback);
            }else{
                sendFile(msg, msg.groupId, msg.publicId, eid, callback);
            }
        }else{
            if(TextUtils.isEmpty(msg.publicId)){
                //普通消息
                sendPlain(msg, msg.groupId, msg.userId, eid, callback);
            } else{
                //公众号回复
                sendToPublic(msg, msg.groupId, msg.publicId, eid, callback);
            }
        }
    }


    /**
     * Requires a non-empty localPath; without one the callback gets a NetworkException error right
     * away and nothing is queued.
     */
    private static void sendImage(com.galvonex.imsdk.model.ChatMessage msg, String groupId, String userId, String eid, ResultCallback<NetworkResponse2<String>> callback){
        ApiRequest<String> apiRequest = null;
        if (msg != null && !TextUtils.isEmpty(msg.localPath)) {
            List<String> paths = new ArrayList<>();
            paths.add(msg.localPath);
            apiRequest = new UserFileRequest(eid,null);
            ((UserFileRequest)apiRequest).setParam(groupId, userId, paths, msg);
            execute(apiRequest, callback);
            return;
        }

        if(null != callback){
            callback.onResult(NetworkResponse2.error(new NetworkException()));
        }
    }

    private static void execute(ApiRequest<String> apiRequest,ResultCallback<NetworkResponse2<String>> callback ){
        // Results are delivered to the callback through the scheduler passed to c(); the callback
        // is invoked once per emitted response.
        RequestManager.getInstance().executeObservable(apiRequest).observeOn(Schedulers.io()).subscribe(new Consumer<NetworkResponse2<String>>() {
            @Override
            public void accept(NetworkResponse2<String> data) throws Exception {
                if(null != callback){
                    callback.onResult(data);
                }
            }
        });
    }

    private static void sendFile(com.galvonex.imsdk.model.ChatMessage msg, String groupId, String publicId, String eid, ResultCallback<NetworkResponse2<String>> callback){
        ApiRequest<String> apiRequest = null;
        if (msg != null && !TextUtils.isEmpty(msg.localPath)) {
            apiRequest = new PublicFileRequest( eid,null);
            List<String> paths = new ArrayList<>();
            paths.add(msg.localPath);
            ((PublicFileRequest)apiRequest).setParam(groupId, publicId, paths, msg);

            execute(apiRequest, callback);
            return;
        }

        if(null != callback){
            callback.onResult(NetworkResponse2.error(new NetworkException()));
        }
    }

    private static void sendPlain(com.galvonex.imsdk.model.ChatMessage msg, String groupId, String userId, String eid, ResultCallback<NetworkResponse2<String>> callback) {
        ApiRequest<String> request = new UserMessageRequest(eid,null);
        ((UserMessageRequest)request).setParams(groupId,userId, msg);
        execute(request, callback);
    }

    /**
     * Returns false whenever param is missing, not JSON, lacks "traceless", or has an inner
     * msgType other than 4; parse errors are only printed.
     */
    private static boolean isTraceless(com.galvonex.imsdk.model.ChatMessage msg){
        boolean result = false;
        try {
            JSONObject json = new JSONObject(msg.param);
            // getBoolean throws when the key is absent, which lands in the catch and leaves the
            // result false.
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
    private static void sendToPublic(com.galvonex.imsdk.model.ChatMessage msg, String groupId, String publicId, String eid, ResultCallback<NetworkResponse2<String>> callback) {
        ApiRequest apiRequest = null;
        apiRequest = new PublicMessageRequest(eid,null);
        ((PublicMessageRequest)apiRequest).setParams(groupId, publicId, msg);
        execute(apiRequest, callback);
    }
}
