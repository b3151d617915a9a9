/*
 * Builds message-list, search, delete and latest-message requests for the enterprise id from
 * getEid() and enqueues each as a task on MarsServiceProxy. Each caller's callback is handed to
 * its task unchanged, so results arrive asynchronously through the task.
 */
package com.galvonex.imsdk.c.request;

import android.text.TextUtils;

import com.galvonex.imsdk.api.BaseService;
import com.galvonex.imsdk.api.MessageService;
import com.galvonex.imsdk.facade.ApiContext;
import com.galvonex.imsdk.facade.ResultCallback;
import com.galvonex.imsdk.mars.remote.MarsServiceProxy;
import com.galvonex.imsdk.mars.request.SyncGroupMsgTask;
import com.galvonex.imsdk.mars.request.GroupMsgTask;
import com.galvonex.imsdk.mars.request.BoolRequestTask;
import com.galvonex.imsdk.message.MessageListRequest;
import com.galvonex.imsdk.message.MessageSearchRequest;
import com.galvonex.imsdk.message.MsgIdRequest;
import com.galvonex.imsdk.message.ReadMessageListRequest;
import com.galvonex.imsdk.model.ChatMessage;
import com.galvonex.imsdk.model2.GroupPagedList;
import com.galvonex.networksdk.request.ApiRequest;

public class MessageQueryRequester extends BaseService implements MessageService {

    public MessageQueryRequester(ApiContext request) {
        this.request = request;
    }

    /**
     * The flag decides which slot of setParams receives id: the first slot for group messages, the
     * second for single chats. A count of 0 leaves the request's own default count. For example,
     * buildRequest(true, e, "g1", "m9", t, 0) calls setParams("g1", null, "m9", t) and never calls
     * setCount.
     */
    private MessageListRequest buildRequest(boolean isGroupMessage, String eid, String id, String lastMsgId, String token, int count){
        MessageListRequest messageListRequest = new MessageListRequest(eid,null);
        if(isGroupMessage){
            messageListRequest.setParams(id,null,lastMsgId,token);
        }else{
            messageListRequest.setParams(null,id,lastMsgId,token);
        }
        if (count != 0) {
            messageListRequest.setCount(count);
        }
        return messageListRequest;
    }

    /**
     * 查询消息列表
     *
     * @param id        {@link String 群或单聊id}
     * @param publicId  {@link String 公众号id}
     * @param queryType {@link int 查询类型}
     * @param msgId     {@link String 消息id}
     * @param token     {@link String token}
     * @param pageSize  {@link int 每页条数}
     * @param callback  {@link com.galvonex.imsdk.core.ResultCallback 查询回调, 返回ChatMessage实体}
     */
    @Override
    public void queryMessages(String id, String publicId, int queryType, String msgId, String token, int pageSize, ResultCallback<GroupPagedList<ChatMessage>> callback) {
        ApiRequest apiRequest = null;
        // Types 1 and 2 share buildRequest, and only type 1 takes the group slot. Type 3 is a
        // search that also carries publicId.
        switch (queryType){
            case 1:
            case 2:
                apiRequest = buildRequest(queryType == 1, getEid(), id, msgId, token, pageSize);
                break;
            case 3:
                MessageSearchRequest request = new MessageSearchRequest(getEid(),null);
                apiRequest = request;
                request.setParams(id,publicId,msgId,token);
                // As in buildRequest, a pageSize of 0 keeps the search request's default count.
                if (pageSize != 0) {
                    request.setCount(pageSize);
                }
                break;
            default:
        }

        GroupMsgTask task = new GroupMsgTask(apiRequest, callback);
        // The anchor message id travels with the task under the "param_msg_id" key, separate from
        // the request. A null msgId is stored as is.
        task.properties.putString("param_msg_id", msgId);
        MarsServiceProxy.getInstance().enqueueTask(task);
    }

    /**
     * 删除群聊消息
     *
     * @param groupId  {@link String 群组Id}
     * @param publicId {@link String 公众号Id}
     * @param msgId    {@link String 消息Id}
     * @param callback {@link com.galvonex.imsdk.core.ResultCallback 删除群聊消息回调, 返回Boolean}
     */
    @Override
    public void removeMessage(String groupId, String publicId, String msgId, ResultCallback<Boolean> callback) {
        // All three ids must be non-empty. Otherwise nothing is enqueued and the callback is never
        // invoked.
        if (!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(publicId) && !TextUtils.isEmpty(msgId)) {
            ReadMessageListRequest request = new ReadMessageListRequest(getEid(),null);
            request.setParam(groupId, publicId, msgId);
            BoolRequestTask task = new BoolRequestTask(request, callback);
            MarsServiceProxy.getInstance().enqueueTask(task);
        }
    }

    /**
     * 获取最新消息
     *
     * @param id       {@link String 群或单聊id}
     * @param msgId    {@link String 消息id, 为空时查询20条, 否则100条}
     * @param callback {@link com.galvonex.imsdk.core.ResultCallback 查询回调, 返回ChatMessage实体}
     */
    @Override
    public void fetchLatestMessages(String id, String msgId, ResultCallback<GroupPagedList<ChatMessage>> callback) {
        MsgIdRequest request = new MsgIdRequest(getEid(),null);
        request.setParams(id, msgId, TextUtils.isEmpty(msgId) ? 20 : 100);
        // The conversation id is given to the task as well as to the request.
        SyncGroupMsgTask task = new SyncGroupMsgTask(id, request, callback);
        // The same "param_msg_id" property as in queryMessages, so both task types carry the
        // requested anchor id.
        task.properties.putString("param_msg_id", msgId);
        MarsServiceProxy.getInstance().enqueueTask(task);
    }
}
