/*
 * Reports the outcome of sending one chat message. The raw response is parsed into a
 * MessageSendResult. Both the success and error paths build a SentMessage that carries the
 * original message, so the caller can match the outcome to what it sent.
 */
package com.galvonex.imsdk.mars.request;

import com.galvonex.imsdk.facade.ResultCallback;
import com.galvonex.imsdk.message.MessageSendResult;
import com.galvonex.imsdk.model.ChatMessage;
import com.galvonex.imsdk.model2.SentMessage;
import com.galvonex.networksdk.exception.ServerException;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;

/**
 * 发送消息任务类
 */
public class SendMessageTask extends SlicedRequestTask<SentMessage> {
    private ChatMessage msg;

    public SendMessageTask(ApiRequest request, ChatMessage msg, ResultCallback<SentMessage> callback) {
        super(request, callback);
        this.msg = msg;
    }

    /**
     * On failure there is no server result, so the group id comes from the local message. On
     * success, the group id, client and server message ids and send time come from the parsed
     * server reply.
     */
    private SentMessage buildResult(NetworkResponse2<MessageSendResult> result, ChatMessage msg) {
        SentMessage sentMsg = new SentMessage();
        sentMsg.setMsg(msg);
        if (!result.isSuccess()) {
            sentMsg.setSuccess(false);
            sentMsg.setErrorCode(result.getError().getErrorCode());
            sentMsg.setErrorMsg(result.getError().getErrorMessage());
            sentMsg.setGroupId(msg.groupId);
        } else {
            sentMsg.setSuccess(true);
            sentMsg.setGroupId(result.getResult().groupId);
            sentMsg.setClientMsgId(result.getResult().clientMsgId);
            sentMsg.setMsgId(result.getResult().msgId);
            sentMsg.setSendTime(result.getResult().sendTime);
            sentMsg.setSeqNo(result.getResult().unreadUserCount);
        }
        return sentMsg;
    }

    @Override
    public void onError(int code, String message) {
        NetworkResponse2<MessageSendResult> result = NetworkResponse2.error(new ServerException(code, message));
        // Errors are wrapped in a ServerException so buildResult can read the code and message the
        // same way on both paths.
        callback.onResult(buildResult(result, msg));
    }

    @Override
    public void onSuccess(String data) {
        MessageSendResult sendResult = new MessageSendResult();
        sendResult.parse(data);
        NetworkResponse2<MessageSendResult> result = NetworkResponse2.success(sendResult);
        callback.onResult(buildResult(result, msg));
    }
}
