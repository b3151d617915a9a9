/*
 * Fetches group conversation lists for one eid, page by page. Each page is converted to a
 * PagedList tagged with the eid and passed to the callback. While the server reports more data,
 * the same task object is advanced and re-enqueued, so the callback fires once per page. Errors
 * produce one tagged result through the same converter.
 */
package com.galvonex.imsdk.mars.request;

import com.galvonex.imsdk.api.impl.GroupServiceImpl;
import com.galvonex.imsdk.facade.ResultCallback;
import com.galvonex.imsdk.message.BaseListRequest;
import com.galvonex.imsdk.message.ConversationListResult;
import com.galvonex.imsdk.message.UpdateListRequest;
import com.galvonex.imsdk.mars.remote.MarsServiceProxy;
import com.galvonex.imsdk.model.GroupInfo;
import com.galvonex.imsdk.model2.PagedList;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.exception.ServerException;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;

/**
 * 获取EID群组列表任务类
 */
public class EidRequestTask extends SlicedRequestTask<PagedList<GroupInfo>> {
    private String eid;

    public EidRequestTask(String eid, ApiRequest request, ResultCallback<PagedList<GroupInfo>> callback) {
        super(request, callback);
        this.eid = eid;
    }

    @Override
    public void onError(int code, String message) {
        NetworkResponse2<ConversationListResult> result = NetworkResponse2.error(new ServerException(code, message));
        PagedList<GroupInfo> pagedList = GroupServiceImpl.toGroupResult(result);
        pagedList.setEid(eid);
        callback.onResult(pagedList);
    }

    @Override
    public void onSuccess(String data) {
        ConversationListResult listResult = new ConversationListResult();
        try {
            // If parsing throws, the empty result created above is kept and still wrapped as a
            // success.
            listResult = listResult.parseJson(data);
        } catch (JsonParseException2 e) {
            e.printStackTrace();
        }
        NetworkResponse2<ConversationListResult> result = NetworkResponse2.success(listResult);

        // Paging continues only when the parsed result says more data exists. The request is
        // changed in place before the same task is queued again, and the next page's callback
        // arrives later.
        if (result.isSuccess() && result.getResult() != null && result.getResult().isHasMore()) {
            if (request instanceof BaseListRequest) {
                int size = result.getResult().getConversations().size();
                BaseListRequest listRequest = (BaseListRequest) request;
                // Offset paging advances by the number of conversations just received: offset 0
                // with 200 returned becomes 200. Each later page asks for 200.
                listRequest.setOffset(listRequest.getOffset() + size);
                listRequest.setCount(200);
            } else if (request instanceof UpdateListRequest) {
                UpdateListRequest listRequest = (UpdateListRequest) request;
                // Time-based paging resumes from the update time the server returned.
                listRequest.setLastUpdateTime(result.getResult().getUpdateTime());
                listRequest.setCount(200);
            }
            MarsServiceProxy.getInstance().enqueueTask(this);
        }
        PagedList<GroupInfo> pagedList = GroupServiceImpl.toGroupResult(result);
        pagedList.setEid(eid);
        callback.onResult(pagedList);
    }


}
