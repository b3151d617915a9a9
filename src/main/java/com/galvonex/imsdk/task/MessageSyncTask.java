/*
 * Pulls a group's message history in a chain of low-priority requests. Each page is reported to
 * the callback; then, if a starting message id was given and more messages remain, the last
 * message's id becomes the cursor for the next request and the task re-enqueues itself.
 */
package com.galvonex.imsdk.task;

import android.text.TextUtils;

import com.galvonex.imsdk.api.impl.MessageServiceImpl;
import com.galvonex.imsdk.message.MsgIdRequest;
import com.galvonex.imsdk.message.MsgListResult;
import com.galvonex.imsdk.model.ChatMessage;
import com.galvonex.imsdk.service.IMServiceProxy;
import com.galvonex.imsdk.util.Utils;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;

public class MessageSyncTask extends GroupSyncTask {

    public MessageSyncTask(ApiRequest request, String groupId) {
        super(request);
        priority = PRIORITY_LOW;
        properties.putBoolean("is_sync", true);
        properties.putString("group_id", groupId);
    }

    @Override
    public void onSuccess(String result) {
        String msgId = null;
        if (properties != null) {
            msgId = properties.getString("param_msg_id");
        }
        MsgListResult msgListResult = new MsgListResult();
        msgListResult.parseResponse(result, msgId);
        NetworkResponse2<MsgListResult> response = NetworkResponse2.success(msgListResult);
        callback.onResult(MessageServiceImpl.toMessageResult(response));

        // An empty param_msg_id stops the chain after one page, as does an empty or null message
        // list.
        if (!TextUtils.isEmpty(msgId) && msgListResult.hasMore && msgListResult.msgs != null && msgListResult.msgs.size() > 0) {
            ChatMessage message = msgListResult.msgs.get(msgListResult.msgs.size() - 1);
            properties.putString("param_msg_id", message.msgId);

            // Runs once: after the first continuation priority is 99, no longer equal to
            // PRIORITY_LOW, so it ranks just ahead of fresh low tasks.
            if (priority == PRIORITY_LOW) {
                priority--;
            }

            if (request instanceof MsgIdRequest) {
                ((MsgIdRequest) request).setMsgId(message.msgId);
                properties.putByteArray("request_byte", Utils.serialize(request));
                IMServiceProxy.enqueue(this);
            }
        }
    }
}
