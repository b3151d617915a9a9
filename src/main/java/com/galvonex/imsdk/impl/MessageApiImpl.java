/*
 * Builds message-history requests and queues them as tasks on IMServiceProxy. queryMessages picks
 * a request class from its type code, and fetchLatestMessages asks for messages after a given id.
 * removeMessage sends a group id with a start and end message id and reports a boolean result. In
 * each path the request is created with a null callback and the caller's callback goes on the
 * task. For both list queries the anchor msgId is also stored in the task properties under
 * MessageListRequest.PARAM_MSG_ID.
 */
package com.galvonex.imsdk.impl;

import android.text.TextUtils;

import com.galvonex.imsdk.facade.ApiContext;
import com.galvonex.imsdk.facade.ResultCallback;
import com.galvonex.imsdk.api.BaseService;
import com.galvonex.imsdk.api.MessageService;
import com.galvonex.imsdk.message.MessageListRequest;
import com.galvonex.imsdk.message.MessageSearchRequest;
import com.galvonex.imsdk.message.MsgIdRequest;
import com.galvonex.imsdk.message.ReadMessageListRequest;
import com.galvonex.imsdk.model.ChatMessage;
import com.galvonex.imsdk.model2.GroupPagedList;
import com.galvonex.imsdk.service.IMServiceProxy;
import com.galvonex.imsdk.task.BoolResultTask;
import com.galvonex.imsdk.task.GroupSyncTask;
import com.galvonex.imsdk.task.MessageSyncTask;
import com.galvonex.networksdk.request.BaseRequest;

public class MessageApiImpl extends BaseService implements MessageService {

    public MessageApiImpl(ApiContext request) {
        this.request = request;
    }

    /**
     * @param groupId     群组ID
     * @param publicId    公众号id
     * @param type        类型
     * @param msgId       拉取列表基准消息id
     * @param direction   新旧标识
     * @param count       拉取数量
     * @param resultCallback 结果回调
     */
    @Override
    public void queryMessages(String groupId, String publicId, int type, String msgId, String direction, int count, ResultCallback<GroupPagedList<ChatMessage>> resultCallback) {
        // Type values other than 1, 2 and 3 match no case, so the request stays null.
        BaseRequest request = null;
        switch (type) {
            //1 按群组id查询，2 按用户id查询
            case 1:
            case 2:
                // The direction argument becomes the request's type field. Type 1 sends groupId as
                // the group id and type 2 sends it as the user id.
                request = buildMsgListRequest(type == 1, getEid(), groupId, msgId, direction, count);
                break;
            case 3:
                // Type 3 sends both groupId and publicId to the public message-list endpoint,
                // again with direction as the type value.
                MessageSearchRequest sr = new MessageSearchRequest(getEid(), null);
                sr.setParams(groupId, publicId, msgId, direction);//传递群组id和公众号id
                // A count of 0 means no count was given, so the request keeps its default of 20.
                if (count != 0) {
                    sr.setCount(count);
                }
                request = sr;
                break;
        }
        GroupSyncTask task = new GroupSyncTask(request);
        // The anchor msgId is copied into the task properties as well as into the request.
        task.properties.putString(MessageListRequest.PARAM_MSG_ID, msgId);
        task.setCallback(resultCallback);
        IMServiceProxy.enqueue(task);
    }

    @Override
    public void removeMessage(String groupId, String start, String end, ResultCallback<Boolean> resultCallback) {
        // If any argument is empty, the method returns without queuing a task and without calling
        // resultCallback, so the caller gets no reply.
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
            return;
        }

        ReadMessageListRequest request = new ReadMessageListRequest(getEid(), null);
        request.setParam(groupId, start, end);
        BoolResultTask task = new BoolResultTask(request);
        task.setCallback(resultCallback);
        IMServiceProxy.enqueue(task);
    }

    /**
     * 根据消息ID，查询该消息之后的消息，msgId为空时取20条，否则取100条
     *
     * @param groupId        群组ID
     * @param msgId          消息id
     * @param resultCallback 最新消息集合
     */
    @Override
    public void fetchLatestMessages(String groupId, String msgId, ResultCallback<GroupPagedList<ChatMessage>> resultCallback) {
        MsgIdRequest request = new MsgIdRequest(getEid(), null);
        // TextUtils.isEmpty treats null and the empty string alike, so both get the smaller count.
        request.setParams(groupId, msgId, TextUtils.isEmpty(msgId) ? 20 : 100);
        // groupId goes both into the request and into the task constructor.
        MessageSyncTask task = new MessageSyncTask(request, groupId);
        task.properties.putString(MessageListRequest.PARAM_MSG_ID, msgId);
        task.setCallback(resultCallback);
        IMServiceProxy.enqueue(task);
    }

    /**
     * isGroup decides which slot of setParams receives id. True fills groupId and false fills
     * userId, and the other slot stays null, so getPureJSON sends only one of them.
     */
    private MessageListRequest buildMsgListRequest(boolean isGroup, String eid, String id, String msgId, String type, int count) {
        MessageListRequest mr = new MessageListRequest(eid, null);
        if (isGroup) {
            mr.setParams(id, null, msgId, type);
        } else {
            mr.setParams(null, id, msgId, type);
        }
        if (count != 0) {
            mr.setCount(count);
        }
        return mr;
    }
}
