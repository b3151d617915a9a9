/*
 * Handles a reply carrying a page of group messages: the body is parsed into MsgListResult,
 * wrapped in NetworkResponse2 and converted by MessageServiceImpl before reaching the callback.
 * Errors take the same conversion path, so the callback receives a converted result either way.
 */
package com.galvonex.imsdk.task;

import com.galvonex.imsdk.api.impl.MessageServiceImpl;
import com.galvonex.imsdk.message.MsgListResult;
import com.galvonex.imsdk.model.ChatMessage;
import com.galvonex.imsdk.model2.GroupPagedList;
import com.galvonex.networksdk.exception.ServerException;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;

public class GroupSyncTask extends ResponseTask<GroupPagedList<ChatMessage>> {

    public GroupSyncTask(ApiRequest request) {
        super(request);
        priority = PRIORITY_NORMAL;
    }

    @Override
    public void onSuccess(String result) {

        // param_msg_id, if a caller stored one in properties, is passed to the parser along with
        // the body; when absent, null is passed.
        String msgId = properties != null ? properties.getString("param_msg_id") : null;
        MsgListResult msgListResult = new MsgListResult();
        msgListResult.parseResponse(result, msgId);
        NetworkResponse2<MsgListResult> response;
        response = NetworkResponse2.success(msgListResult);
        callback.onResult(MessageServiceImpl.toMessageResult(response));
    }


    @Override
    public void onError(int status, String error) {
        NetworkResponse2<MsgListResult> result = NetworkResponse2.error(new ServerException(status, error));
        callback.onResult(MessageServiceImpl.toMessageResult(result));
    }
}
