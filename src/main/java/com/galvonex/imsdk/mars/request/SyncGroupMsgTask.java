/*
 * Pulls group messages page after page at low priority. Each page is delivered through the
 * callback as in GroupMsgTask. If more messages remain, the id of the last message is stored and
 * the same task is queued again with its request updated.
 */
package com.galvonex.imsdk.mars.request;

import android.text.TextUtils;

import com.galvonex.imsdk.api.impl.MessageServiceImpl;
import com.galvonex.imsdk.facade.ResultCallback;
import com.galvonex.imsdk.message.MsgIdRequest;
import com.galvonex.imsdk.message.MsgListResult;
import com.galvonex.imsdk.model.ChatMessage;
import com.galvonex.imsdk.model2.GroupPagedList;
import com.galvonex.imsdk.mars.remote.MarsServiceProxy;
import com.galvonex.imsdk.mars.task.AbsMarsTask;
import com.galvonex.imsdk.task.BaseTask;
import com.galvonex.imsdk.util.Utils;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;

/**
 * 同步群消息任务类
 */
public class SyncGroupMsgTask extends GroupMsgTask {

    public SyncGroupMsgTask(String groupId, ApiRequest request, ResultCallback<GroupPagedList<ChatMessage>> callback) {
        super(request, callback);
        priority = AbsMarsTask.PRIORITY_LOW;

        properties.putBoolean("is_sync", true);
        properties.putString("group_id", groupId);
    }

    @Override
    public void onSuccess(String data) {
        // The paging cursor is read from param_msg_id; an empty cursor means no further pages are
        // requested.
        String groupId = null;

        if (properties != null) {
            groupId = properties.getString("param_msg_id");
        }

        MsgListResult msgListResult = new MsgListResult();
        msgListResult.parseResponse(data, groupId);
        NetworkResponse2<MsgListResult> result = NetworkResponse2.success(msgListResult);

        callback.onResult(MessageServiceImpl.toMessageResult(result));

        if (TextUtils.isEmpty(groupId)) {
            return;
        }

        if (!msgListResult.hasMore) {
            return;
        }

        // Stop if the server reports more but sent no messages, since there is no last id to
        // continue from.
        if (msgListResult.msgs == null || msgListResult.msgs.size() <= 0) {
            return;
        }
        ChatMessage lastMsg = msgListResult.msgs.get(msgListResult.msgs.size() - 1);
        properties.putString("param_msg_id", lastMsg.msgId);

        // When priority equals BaseTask.PRIORITY_LOW, it is reduced by one, which in compareTo's
        // ordering ranks the repeat slightly ahead. After that the check no longer matches.
        if (priority == BaseTask.PRIORITY_LOW) {
            priority--;
        }

        // Only a MsgIdRequest is re-enqueued. Its serialized copy under request_byte is refreshed
        // so that it carries the new message id.
        if (request instanceof MsgIdRequest) {
            ((MsgIdRequest) request).setMsgId(lastMsg.msgId);
            properties.putByteArray("request_byte", Utils.serialize(request));

            MarsServiceProxy.getInstance().enqueueTask(this);
        }
    }


}
