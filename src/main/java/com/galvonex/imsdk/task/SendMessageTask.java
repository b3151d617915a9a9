/*
 * Sends one chat message at high priority and reports a SentMessage. Both reply paths go through
 * buildResult, which always attaches the locally built message; success copies ids, time and
 * sequence from the parsed MessageSendResult, failure copies the error code and text.
 */
package com.galvonex.imsdk.task;

import com.galvonex.imsdk.message.MessageSendResult;
import com.galvonex.imsdk.model.ChatMessage;
import com.galvonex.imsdk.model2.SentMessage;
import com.galvonex.networksdk.exception.ServerException;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;

public class SendMessageTask extends ResponseTask<SentMessage> {

    private ChatMessage msg;

    public SendMessageTask(ApiRequest request, ChatMessage message) {
        super(request);
        msg = message;
        priority = PRIORITY_HIGH;
    }

    /**
     * backMsg is dereferenced only on failure, to take its groupId.
     */
    private SentMessage buildResult(NetworkResponse2<MessageSendResult> response, ChatMessage
            backMsg) {
        SentMessage sentMessage = new SentMessage();
        sentMessage.setMsg(backMsg);
        // On failure the server ids stay null and seqNo stays 0; groupId falls back to the local
        // message's group.
        if (!response.isSuccess()) {
            sentMessage.setSuccess(false);
            sentMessage.setErrorCode(response.getError().getErrorCode());
            sentMessage.setErrorMsg(response.getError().getErrorMessage());
            sentMessage.setGroupId(backMsg.groupId);
        } else {
            //成功时赋值
            sentMessage.setSuccess(true);
            sentMessage.setGroupId(response.getResult().groupId);
            sentMessage.setClientMsgId(response.getResult().clientMsgId);
            sentMessage.setMsgId(response.getResult().msgId);
            sentMessage.setSendTime(response.getResult().sendTime);
            sentMessage.setSeqNo(response.getResult().unreadUserCount);
        }
        return sentMessage;
    }

    @Override
    public void onError(int status, String error) {
        // Status and text are wrapped in ServerException so buildResult reads them back through
        // getError.
        NetworkResponse2<MessageSendResult> result = NetworkResponse2.error(new ServerException(
                status, error));
        callback.onResult(buildResult(result, msg));
    }

    @Override
    public void onSuccess(String result) {
        MessageSendResult messageSendResult = new MessageSendResult();
        messageSendResult.parse(result);
        NetworkResponse2<MessageSendResult> response = NetworkResponse2.success(messageSendResult);
        callback.onResult(buildResult(response, msg));
    }
}
