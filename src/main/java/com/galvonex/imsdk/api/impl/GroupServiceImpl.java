/*
 * Loads group and chat lists page by page and hands each page, as a PagedList, to the caller's
 * callback. Each public method builds a request, runs it through requestGroups and toGroupResult,
 * then calls itself for the next page while more data remains. The full fetches keep their
 * position in listOffset and chatOffset across those calls, so one full fetch of a kind must end
 * before another starts on the same instance.
 */
package com.galvonex.imsdk.api.impl;

import com.galvonex.imsdk.facade.ApiContext;
import com.galvonex.imsdk.facade.ResultCallback;
import com.galvonex.imsdk.api.BaseService;
import com.galvonex.imsdk.api.GroupService;
import com.galvonex.imsdk.model.GroupInfo;
import com.galvonex.imsdk.message.ConversationListResult;
import com.galvonex.imsdk.message.ExtGroupListRequest;
import com.galvonex.imsdk.message.FullExtGroupListRequest;
import com.galvonex.imsdk.message.FullGroupListRequest;
import com.galvonex.imsdk.message.GroupListRequest;
import com.galvonex.imsdk.model2.PagedList;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

public class GroupServiceImpl extends BaseService implements GroupService {
    /**
     * Start offset of the next full group-list page; it grows by each page's size and returns to 0
     * after the last page.
     */
    private int listOffset = 0;
    /**
     * The same offset for full chat-list paging, kept apart from listOffset.
     */
    private int chatOffset = 0;

    public GroupServiceImpl(ApiContext request) {
        this.request = request;
    }

    /**
     * Runs the request, then either parses a successful reply into a ConversationListResult or
     * passes the transport error on, so toGroupResult always receives one uniform response type.
     */
    private PagedList<GroupInfo> requestGroups(BaseRequest<String> request) {
        NetworkResponse2<ConversationListResult> sr = null;
        NetworkResponse2<String> networkResponse = RequestManager.getInstance().executeSync(request);
        if (networkResponse.isSuccess()) {
            ConversationListResult result = new ConversationListResult();
            try {
                result = result.parseJson(networkResponse.getResult());
            } catch (JsonParseException2 e) {
                e.printStackTrace();
            }
            sr = NetworkResponse2.success(result);

        } else {
            sr = NetworkResponse2.error(networkResponse.getError());
        }
        return toGroupResult(sr);
    }

    /**
     * A success becomes a PagedList with the paging flag, count, total (stored as the offset),
     * update time, conversations and group ids; a failure yields success false with the error code
     * and message.
     */
    public static PagedList<GroupInfo> toGroupResult(
            NetworkResponse2<ConversationListResult> res) {
        PagedList<GroupInfo> pl = new PagedList<GroupInfo>();
        if (res.isSuccess()) {
            pl.setSuccess(true);
            pl.setHasMore(res.getResult().isHasMore());
            pl.setCount(res.getResult().getCount());
            pl.setOffset(res.getResult().getTotal());
            pl.setUpdateTime(res.getResult().getUpdateTime());
            pl.setData(res.getResult().getConversations());
            pl.setIds(res.getResult().getGroupIds());

        } else {
            pl.setSuccess(false);
            pl.setErrorCode(res.getError().getErrorCode());
            pl.setErrorMsg(res.getError().getErrorMessage());
        }
        return pl;
    }

    @Override
    public void fetchGroups(String eid, final ResultCallback<PagedList<GroupInfo>> callback) {
        // The eid argument is not sent; the request is built on the context's base URL and eid is
        // only stamped onto each returned page.
        FullGroupListRequest request = new FullGroupListRequest(getEid(), null);
        request.setOffset(listOffset);
        // The first page asks for 50 rows and later ones for 200: 50 returned with more pending
        // moves the offset to 50, the next 200 move it to 250, and a last page resets it to 0.
        request.setCount(listOffset == 0 ? 50 : 200);
        PagedList<GroupInfo> pagedList = requestGroups(request);
        if (pagedList != null) {
            pagedList.setEid(eid);
            callback.onResult(pagedList);
            // keep paging until the server reports no more data, then reset the offset
            if (pagedList.isHasMore()) {
                listOffset += pagedList.getData().size();
                fetchGroups(eid, callback);
            } else {
                listOffset = 0;
            }
        }
    }

    @Override
    public void fetchGroups(String eid, String lastUpdateTime, final ResultCallback<PagedList<GroupInfo>> callback) {
        GroupListRequest request = new GroupListRequest(getEid(), null);
        request.setLastUpdateTime(lastUpdateTime);
        request.setCount(200);
        PagedList<GroupInfo> pagedList = requestGroups(request);
        if (pagedList != null) {
            pagedList.setEid(eid);
            callback.onResult(pagedList);
            // Paging stops on a failed page as well as on the last one; otherwise the page's
            // update time becomes the next lastUpdateTime, so no instance state is kept.
            if (pagedList.isSuccess() && pagedList.isHasMore()) {
                fetchGroups(eid, pagedList.getUpdateTime(), callback);
            }
        }
    }


    @Override
    public void fetchChats(String eid, final ResultCallback<PagedList<GroupInfo>> callback) {
        // Same paging as the full group fetch, with the extended list request and chatOffset.
        FullExtGroupListRequest request = new FullExtGroupListRequest(getEid(), null);
        request.setOffset(chatOffset);
        request.setCount(chatOffset == 0 ? 50 : 200);
        PagedList<GroupInfo> pagedList = requestGroups(request);
        if (pagedList != null) {
            pagedList.setEid(eid);
            callback.onResult(pagedList);
            if (pagedList.isHasMore()) {
                chatOffset += pagedList.getData().size();
                fetchChats(eid, callback);
            } else {
                chatOffset = 0;
            }
        }
    }

    @Override
    public void fetchChats(String eid, String lastUpdateTime, final ResultCallback<PagedList<GroupInfo>> callback) {
        // Same time-based paging as the incremental group fetch, with the extended list request.
        ExtGroupListRequest request = new ExtGroupListRequest(getEid(), null);
        request.setLastUpdateTime(lastUpdateTime);
        request.setCount(200);
        PagedList<GroupInfo> pagedList = requestGroups(request);
        if (pagedList != null) {
            pagedList.setEid(eid);
            callback.onResult(pagedList);
            if (pagedList.isSuccess() && pagedList.isHasMore()) {
                fetchChats(eid, pagedList.getUpdateTime(), callback);
            }
        }
    }
}
