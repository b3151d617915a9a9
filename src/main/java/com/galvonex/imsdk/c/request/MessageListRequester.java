package com.galvonex.imsdk.c.request;

import com.galvonex.imsdk.api.BaseService;
import com.galvonex.imsdk.api.GroupService;
import com.galvonex.imsdk.facade.ApiContext;
import com.galvonex.imsdk.facade.ResultCallback;
import com.galvonex.imsdk.mars.remote.MarsServiceProxy;
import com.galvonex.imsdk.mars.request.EidRequestTask;
import com.galvonex.imsdk.message.ExtGroupListRequest;
import com.galvonex.imsdk.message.FullExtGroupListRequest;
import com.galvonex.imsdk.message.FullGroupListRequest;
import com.galvonex.imsdk.message.GroupListRequest;
import com.galvonex.imsdk.model.GroupInfo;
import com.galvonex.imsdk.model2.PagedList;

/**
 * Group and single-chat list queries. Full fetches start at offset 0 in pages of 50; incremental
 * fetches since lastUpdateTime ask for up to 200.
 */
public class MessageListRequester extends BaseService implements GroupService {

    public MessageListRequester(ApiContext request) {
        this.request = request;
    }

    private void dispatch(EidRequestTask task) {
        MarsServiceProxy.getInstance().enqueueTask(task);
    }

    /**
     * 查询群列表
     *
     * @param eid      {@link String 企业号}
     * @param callback {@link com.galvonex.imsdk.core.ResultCallback 查询回调, 返回List<GroupInfo>实体}
     */
    @Override
    public void fetchGroups(String eid, ResultCallback<PagedList<GroupInfo>> callback) {
        // The request is built with the service's own eid, while the task is given the eid
        // argument, so the two can differ.
        FullGroupListRequest request = new FullGroupListRequest(getEid(),null);
        request.setOffset(0);
        request.setCount(50);
        dispatch(new EidRequestTask(eid, request, callback));
    }

    /**
     * 查询群列表
     *
     * @param eid            {@link String 企业号}
     * @param lastUpdateTime {@link String 最后更新时间}
     * @param callback       {@link com.galvonex.imsdk.core.ResultCallback 查询回调, 返回List<GroupInfo>实体}
     */
    @Override
    public void fetchGroups(String eid, String lastUpdateTime, ResultCallback<PagedList<GroupInfo>> callback) {
        // Incremental query: only groups changed after lastUpdateTime, up to 200 per call.
        GroupListRequest request = new GroupListRequest(getEid(),null);
        request.setLastUpdateTime(lastUpdateTime);
        request.setCount(200);
        dispatch(new EidRequestTask(eid, request, callback));
    }

    /**
     * 查询单聊列表
     *
     * @param eid      {@link String 企业号}
     * @param callback {@link com.galvonex.imsdk.core.ResultCallback 查询回调, 返回List<GroupInfo>实体}
     */
    @Override
    public void fetchChats(String eid, ResultCallback<PagedList<GroupInfo>> callback) {
        FullExtGroupListRequest request = new FullExtGroupListRequest(getEid(),null);
        request.setOffset(0);
        request.setCount(50);
        dispatch(new EidRequestTask(eid, request, callback));
    }

    /**
     * 查询单聊列表
     *
     * @param eid            {@link String 企业号}
     * @param lastUpdateTime {@link String 最后更新时间}
     * @param callback       {@link com.galvonex.imsdk.core.ResultCallback 查询回调, 返回List<GroupInfo>实体}
     */
    @Override
    public void fetchChats(String eid, String lastUpdateTime, ResultCallback<PagedList<GroupInfo>> callback) {
        // Same incremental rule as for groups, applied to the single-chat list.
        ExtGroupListRequest request = new ExtGroupListRequest(getEid(),null);
        request.setLastUpdateTime(lastUpdateTime);
        request.setCount(200);
        dispatch(new EidRequestTask(eid, request, callback));
    }


}
