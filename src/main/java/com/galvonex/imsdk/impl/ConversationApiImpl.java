/*
 * Turns the four list queries of GroupService into list requests and queues them on
 * IMServiceProxy. The two full fetches build offset-based requests that start at offset 0 with a
 * page of 50. The two incremental fetches send a last-update time with a page of 200. Each request
 * is wrapped in a MessageListTask with the caller's routeKey, and the caller's callback is set on
 * the task, while the request itself is built with a null callback.
 */
package com.galvonex.imsdk.impl;

import com.galvonex.imsdk.facade.ApiContext;
import com.galvonex.imsdk.facade.ResultCallback;
import com.galvonex.imsdk.api.BaseService;
import com.galvonex.imsdk.api.GroupService;
import com.galvonex.imsdk.message.ExtGroupListRequest;
import com.galvonex.imsdk.message.FullExtGroupListRequest;
import com.galvonex.imsdk.message.FullGroupListRequest;
import com.galvonex.imsdk.message.GroupListRequest;
import com.galvonex.imsdk.model.GroupInfo;
import com.galvonex.imsdk.model2.PagedList;
import com.galvonex.imsdk.service.IMServiceProxy;
import com.galvonex.imsdk.task.MessageListTask;

public class ConversationApiImpl extends BaseService implements GroupService {

    /**
     * Stores the given ApiContext in the request field inherited from BaseService.
     */
    public ConversationApiImpl(ApiContext request) {
        this.request = request;
    }


    /**
     * 全量获取群组列表，从偏移0开始，每次50条
     */
    @Override
    public void fetchGroups(String routeKey, ResultCallback<PagedList<GroupInfo>> resultCallback) {
        // The request gets a null callback because the result reaches the caller through the
        // callback set on the task below.
        FullGroupListRequest request = new FullGroupListRequest(getEid(), null);
        request.setOffset(0);
        request.setCount(50);//这里默认50吧
        MessageListTask task = new MessageListTask(request, routeKey);
        task.setCallback(resultCallback);
        dispatch(task);
    }

    /**
     * 根据某个更新时间，返回之后的数据
     *
     * @param lastUpdate 更新时间
     */
    @Override
    public void fetchGroups(String routeKey, String lastUpdate, ResultCallback<PagedList<GroupInfo>> resultCallback) {
        // No offset is set here: only lastUpdate and a count of 200 are sent, and a null
        // lastUpdate is dropped from the JSON body by put.
        GroupListRequest request = new GroupListRequest(getEid(), null);
        request.setLastUpdateTime(lastUpdate);
        request.setCount(200);//这里默认200吧
        MessageListTask task = new MessageListTask(request, routeKey);
        task.setCallback(resultCallback);
        dispatch(task);
    }

    /**
     * 全量获取会话列表，从偏移0开始，每次50条
     */
    @Override
    public void fetchChats(String routeKey, ResultCallback<PagedList<GroupInfo>> resultCallback) {
        // Same flow as the full group fetch, but it targets the extended full-list endpoint of
        // FullExtGroupListRequest.
        FullExtGroupListRequest request = new FullExtGroupListRequest(getEid(), null);
        request.setOffset(0);
        request.setCount(50);//这里默认50吧
        MessageListTask task = new MessageListTask(request, routeKey);
        task.setCallback(resultCallback);
        dispatch(task);
    }

    /**
     * 根据某个更新时间，返回之后的数据
     *
     * @param lastUpdate 更新时间
     */
    @Override
    public void fetchChats(String routeKey, String lastUpdate, ResultCallback<PagedList<GroupInfo>> resultCallback) {
        // Incremental counterpart of fetchChats using ExtGroupListRequest, with the same page size
        // of 200 as the group version.
        ExtGroupListRequest request = new ExtGroupListRequest(getEid(), null);
        request.setLastUpdateTime(lastUpdate);
        request.setCount(200);//这里默认200吧
        MessageListTask task = new MessageListTask(request, routeKey);
        task.setCallback(resultCallback);
        dispatch(task);
    }

    /**
     * All four fetches queue through this one method, so a change to how list tasks are queued
     * belongs here.
     */
    private void dispatch(MessageListTask task) {
        IMServiceProxy.enqueue(task);
    }

}
