/*
 * Loads pages of chat history from the server and reports each one as a GroupPagedList through a
 * callback. queryMessages picks a request builder by type, and each builder fills a list or search
 * request and passes it to requestMessages. requestMessages sends the request, parses the reply
 * and converts it through toMessageResult. The whole path runs on the caller's thread, and the
 * callback gets one result per query.
 */
package com.galvonex.imsdk.api.impl;

import android.util.Log;

import com.galvonex.imsdk.facade.ApiContext;
import com.galvonex.imsdk.facade.ResultCallback;
import com.galvonex.imsdk.api.BaseService;
import com.galvonex.imsdk.api.MessageService;
import com.galvonex.imsdk.model.ChatMessage;
import com.galvonex.imsdk.message.MessageListRequest;
import com.galvonex.imsdk.message.MessageSearchRequest;
import com.galvonex.imsdk.message.MsgListResult;
import com.galvonex.imsdk.model2.GroupPagedList;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.ServerException;

public class MessageServiceImpl extends BaseService implements MessageService {

    public MessageServiceImpl(ApiContext request) {
        this.request = request;
    }

    /**
     * Synchronized on this instance, so concurrent queries are sent one at a time. The gid is
     * handed to the parser along with the body, and on failure the transport error code and
     * message are rewrapped as a ServerException.
     */
    private synchronized GroupPagedList<ChatMessage> requestMessages(
            BaseRequest<String> request, String gid) {
        NetworkResponse2<String> responseStr = RequestManager.getInstance().executeSync(request);

        NetworkResponse2<MsgListResult> networkResponse = null;
        MsgListResult result = new MsgListResult();
        // the response body is parsed before the success check
        result.parseResponse(responseStr.getResult(), gid);
        if (responseStr.isSuccess()) {
            networkResponse = NetworkResponse2.success(result);
        } else {
            ServerException exception = new ServerException(responseStr.getError().getErrorCode(), responseStr.getError().getErrorMessage());
            networkResponse = NetworkResponse2.error(exception);
        }
        return toMessageResult(networkResponse);
    }



    private GroupPagedList<ChatMessage> queryMessagesBySession(final String eid, String senderId,
                                                               String receiverId, String histMsgId, int count) {
        MessageSearchRequest request = new MessageSearchRequest(getEid(), null);
        // Passes eid, sender, receiver and the message id to page from; the receiver id is also
        // what the parser receives as the group id.
        request.setParams(eid, senderId, receiverId, histMsgId);
        request.setCount(count);
        return requestMessages(request, receiverId);
    }


    private GroupPagedList<ChatMessage> getMessagesByGroupId(String eid, String groupId, String histMsgId, int count) {
        MessageListRequest request = new MessageListRequest(getEid(), null);
        // For a group, eid takes the first parameter slot and the second is null.
        request.setParams(eid, null, groupId, histMsgId);
        request.setCount(count);
        Log.e("ChatAdapterWrapper", " getMessagesByGroupId " + eid + " " + groupId + " " + histMsgId + " " +count);
        return requestMessages(request, groupId);
    }

    private GroupPagedList<ChatMessage> getMessagesByUserId(String eid, String userId, String histMsgId, int count) {
        MessageListRequest request = new MessageListRequest(getEid(), null);
        // For a user the slots are swapped from the group case: the first is null and eid moves to
        // the second.
        request.setParams(null, eid, userId, histMsgId);
        request.setCount(count);
        return requestMessages(request, userId);
    }


    @Override
    public void queryMessages(String eid, String sessionId, int type, String gid, String nextId, int rowCount,
                              ResultCallback<GroupPagedList<ChatMessage>> callback) {
        GroupPagedList<ChatMessage> pagedList;
        // Type 1 and any unknown type load a group's messages by gid, type 2 loads a user's
        // messages by gid, and type 3 searches the session between sessionId and gid; for example,
        // type 0 behaves like type 1. The interface's second and fourth parameters arrive here as
        // sessionId and gid, and sessionId is only used for type 3.
        switch (type) {
            case 1:
                pagedList = getMessagesByGroupId(eid, gid, nextId, rowCount);
                break;
            case 2:
                pagedList = getMessagesByUserId(eid, gid, nextId, rowCount);
                break;
            case 3:
                pagedList = queryMessagesBySession(eid, sessionId, gid, nextId, rowCount);
                break;
            default:
                pagedList = getMessagesByGroupId(eid, gid, nextId, rowCount);
                break;
        }
        callback.onResult(pagedList);
    }

    @Override
    public void removeMessage(String eid, String gid, String serverId,
                              ResultCallback<Boolean> callback) {

    }

    @Override
    public void fetchLatestMessages(String eid, String groupsStr,
                                    ResultCallback<GroupPagedList<ChatMessage>> callback) {

    }



    /**
     * From a successful parse it copies the count, more flag, group id, requested message id and
     * messages; a failure gives success false with the error code and message.
     */
    public static GroupPagedList<ChatMessage> toMessageResult(
            NetworkResponse2<MsgListResult> res) {
        GroupPagedList<ChatMessage> pl = new GroupPagedList<ChatMessage>();

        if (res.isSuccess()) {
            pl.setSuccess(true);
            pl.setCount(res.getResult().count);
            pl.setHasMore(res.getResult().hasMore);
            pl.setGroupId(res.getResult().groupId);
            pl.setRequestMsgId(res.getResult().requestMsgId);
            pl.setData(res.getResult().msgs);
        } else {
            pl.setSuccess(false);
            pl.setErrorCode(res.getError().getErrorCode());
            pl.setErrorMsg(res.getError().getErrorMessage());
        }
        return pl;
    }

}
