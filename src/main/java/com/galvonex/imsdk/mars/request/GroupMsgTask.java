/*
 * Delivers one page of group chat messages. The response text is parsed into a MsgListResult,
 * wrapped as a successful NetworkResponse2 and converted by MessageServiceImpl for the callback.
 * Errors are wrapped in a ServerException and go through the same converter.
 */
package com.galvonex.imsdk.mars.request;

import com.galvonex.imsdk.api.impl.MessageServiceImpl;
import com.galvonex.imsdk.facade.ResultCallback;
import com.galvonex.imsdk.message.MsgListResult;
import com.galvonex.imsdk.model.ChatMessage;
import com.galvonex.imsdk.model2.GroupPagedList;
import com.galvonex.networksdk.exception.ServerException;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;

public class GroupMsgTask extends SlicedRequestTask<GroupPagedList<ChatMessage>> {

    public GroupMsgTask(ApiRequest request, ResultCallback<GroupPagedList<ChatMessage>> callback) {
        super(request, callback);
    }

    @Override
    public void onError(int code, String message) {
        NetworkResponse2<MsgListResult> result = NetworkResponse2.error(new ServerException(code, message));
        callback.onResult(MessageServiceImpl.toMessageResult(result));
    }

    @Override
    public void onSuccess(String data) {
        // The id stored under param_msg_id, if any, is handed to the parser along with the data;
        // without properties it is null.
        String groupId = properties == null ? null : properties.getString("param_msg_id");

        MsgListResult msgListResult = new MsgListResult();
        msgListResult.parseResponse(data, groupId);
        NetworkResponse2<MsgListResult> result = NetworkResponse2.success(msgListResult);

        callback.onResult(MessageServiceImpl.toMessageResult(result));
    }
}
