/*
 * Fetches the conversation list and pages through it automatically. Each reply is parsed,
 * converted to a PagedList of GroupInfo tagged with eid and handed to the callback; when the
 * server reports more data, the same task first advances its request, reserializes it into
 * properties and enqueues itself again, so one callback may receive several pages.
 */
package com.galvonex.imsdk.task;

import com.galvonex.imsdk.api.impl.GroupServiceImpl;
import com.galvonex.imsdk.message.BaseListRequest;
import com.galvonex.imsdk.message.ConversationListResult;
import com.galvonex.imsdk.message.UpdateListRequest;
import com.galvonex.imsdk.model.GroupInfo;
import com.galvonex.imsdk.model2.PagedList;
import com.galvonex.imsdk.service.IMServiceProxy;
import com.galvonex.imsdk.util.Utils;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.exception.ServerException;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;

public class MessageListTask extends ResponseTask<PagedList<GroupInfo>> {

    /**
     * The same object as the inherited request; it is mutated in place between pages.
     */
    private ApiRequest pageRequest;
    private String eid;

    public MessageListTask(ApiRequest request, String eid) {
        super(request);
        priority = PRIORITY_NORMAL;
        pageRequest = request;
        this.eid = eid;
    }

    @Override
    public void onSuccess(String result) {
        ConversationListResult conversationListResult = new ConversationListResult();
        try {
            // On a parse failure the fresh empty instance created above is kept and still reported
            // as a success.
            conversationListResult = conversationListResult.parseJson(result);
        } catch (JsonParseException2 jsonParseException2) {
            jsonParseException2.printStackTrace();
        }
        NetworkResponse2<ConversationListResult> response = NetworkResponse2.success(conversationListResult);

        if (response.isSuccess()
                && response.getResult() != null
                && response.getResult().isHasMore()) {
            if (pageRequest instanceof BaseListRequest) {
                // The offset advances by the number of conversations received, e.g. offset 0 with
                // 200 returned gives 200 next; count is then fixed at 200.
                int offset = response.getResult().getConversations().size();
                BaseListRequest request = (BaseListRequest) pageRequest;
                request.setOffset(offset + request.getOffset());
                request.setCount(200);
            } else if (pageRequest instanceof UpdateListRequest) {
                UpdateListRequest request = (UpdateListRequest) pageRequest;
                request.setLastUpdateTime(response.getResult().getUpdateTime());
                request.setCount(200);
            }
            // request_byte was serialized at construction, so it is rewritten to match the
            // advanced request before the task is queued again.
            properties.putByteArray("request_byte", Utils.serialize(pageRequest));

            IMServiceProxy.enqueue(this);
        }

        PagedList<GroupInfo> channelListResult = GroupServiceImpl.toGroupResult(response);
        channelListResult.setEid(eid);
        callback.onResult(channelListResult);
    }


    @Override
    public void onError(int status, String error) {
        NetworkResponse2<ConversationListResult> result = NetworkResponse2.error(new ServerException(status, error));

        PagedList<GroupInfo> channelListResult = GroupServiceImpl.toGroupResult(result);
        channelListResult.setEid(eid);
        callback.onResult(channelListResult);
    }

}
