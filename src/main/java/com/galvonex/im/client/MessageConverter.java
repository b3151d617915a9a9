/*
 * Static converters between the IM SDK's result and message models and the app's eclite models.
 * Group lists go through toGroupListResult, which maps each GroupInfo with toGroupModel, which in
 * turn maps the group's last message with toMessageModel. Message pages go through
 * toMessageListResult, and outgoing messages move between ChatMessage and SendMessageItem with
 * toLocalMessage and toImMessage. A failed SDK result becomes a failure response that carries the
 * SDK's error code and message. The class keeps no state, and the only shared store it writes is
 * MsgUnreadCacheItem, from toSendMessageResult.
 */
package com.galvonex.im.client;

import com.dornemex.eas.eclite.cache.MsgUnreadCacheItem;
import com.dornemex.eas.eclite.message.GroupListResponse;
import com.dornemex.eas.eclite.message.SendMessageResponse;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.galvonex.imsdk.model.ChatMessage;
import com.galvonex.imsdk.model.GroupInfo;
import com.galvonex.imsdk.model2.GroupPagedList;
import com.galvonex.imsdk.model2.PagedList;
import com.galvonex.imsdk.model2.SentMessage;
import com.galvonex.model.MessageListResult;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.exception.ServerException;

import java.util.ArrayList;
import java.util.List;

public class MessageConverter {
    /**
     * A null result yields null rather than a failure response. fromTs is only handed to the
     * GroupListResponse constructor. On failure, the response carries the error code and message
     * and no groups or paging fields are set.
     */
    protected static GroupListResponse toGroupListResult(boolean fromTs, PagedList<GroupInfo> result) {

        if (result == null) {
            return null;
        }

        GroupListResponse operation = new GroupListResponse(fromTs);

        if (!result.isSuccess()) {

            operation.success = false;
            operation.setErrorCode(result.getErrorCode());
            operation.setError(result.getErrorMsg());
            return operation;
        }

        List<ChatGroup> groups = new ArrayList<>();

        // toGroupModel returns null for a null entry and such entries are skipped, so the groups
        // list can be shorter than getData(). For example, three entries with one null give two
        // groups.
        for (GroupInfo groupInfo : result.getData()) {

            ChatGroup group = toGroupModel(groupInfo);
            if (group != null) {
                groups.add(group);
            }
        }

        operation.success = true;

        operation.setGroups(groups);
        operation.setHasMore(result.isHasMore());
        operation.setCount(result.getCount());
        operation.setOffset(result.getOffset());
        operation.setUpdateTime(result.getUpdateTime());

        return operation;
    }

    public static SendMessageResponse toSendMessageResult(SentMessage result) {

        SendMessageResponse r = new SendMessageResponse();
        // Set before the success check, so both failure and success responses carry the converted
        // message, which is null when getMsg() is null.
        r.setMessage(toLocalMessage(result.getMsg()));

        if (!result.isSuccess()) {
            r.success = false;
            r.setError(result.getErrorMsg());
            r.setErrorCode(result.getErrorCode());
            // The group id is kept on failure too, but msgId, sendTime and clientMsgId are only
            // filled on success.
            r.setGroupId(result.getGroupId());
        } else {
            r.success = true;
            r.setGroupId(result.getGroupId());
            r.setMsgId(result.getMsgId());
            r.setSendTime(result.getSendTime());
            r.setClientMsgId(result.getClientMsgId());
            // SentMessage carries the send result's unreadUserCount in seqNo (SendMsgTask,
            // MessageSenderImpl); it is stored as SendMessageResponse.decodeBody stores it
            r.setUnreadUserCount(result.getSeqNo());
            // The unread cache is written only for a positive count. For example, seqNo 3 stores
            // (groupId, msgId, 3), while 0 or a negative value leaves the cache untouched even
            // though unreadUserCount is still set.
            if (result.getSeqNo() > 0) {
                MsgUnreadCacheItem.insertOrUpdate(result.getGroupId(), result.getMsgId(), result.getSeqNo());
            }
        }

        return r;
    }

    /**
     * Plain field copy from the SDK group model into ChatGroup. The only nested conversion is the
     * last message.
     */
    private static ChatGroup toGroupModel(GroupInfo model) {
        if (model == null) {
            return null;
        }

        ChatGroup result = new ChatGroup();

        result.appUpdateTime = model.appUpdateTime;
        result.extendUpdateTime = model.extendUpdateTime;
        result.fold = model.fold;
        result.groupId = model.groupId;
        result.groupName = model.groupName;
        result.groupType = model.groupType;
        result.headerUrl = model.headerUrl;
        // Goes through toMessageModel, so a group without a lastMessage gets a null lastMsg.
        result.lastMsg = toMessageModel(model.lastMessage);
        result.lastMsgId = model.lastMsgId;
        result.lastMsgSendTime = model.lastMsgSendTime;
        result.mCallStatus = model.mCallStatus;
        result.managerIds = model.managerIds;
        result.paticipantIds = model.paticipantIds;
        result.status = model.status;
        result.unreadCount = model.unreadCount;
        result.updateFlag = model.updateFlag;

        result.manager = model.manager;
        result.notifyDesc = model.notifyDesc;
        result.notifyType= model.notifyType;
        result.mCallStatus = model.mCallStatus;
        result.mCallStartTime = model.mCallStartTime;
        result.mCallOrganizer = model.mCallOrganizer;
        result.channelId = model.channelId;
        result.groupClass = model.groupClass;
        result.menuStr = model.menuStr;

        return result;
    }

    private static Message2 toMessageModel(ChatMessage model) {

        if (model == null) {
            return null;
        }

        Message2 result = new Message2();
        result.msgId = model.msgId;
        result.clientMsgId = model.clientMsgId;
        result.fromUserId = model.fromUserId;
        result.nickname = model.nickname;
        result.sendTime = model.sendTime;
        result.content = model.content;
        result.msgLen = model.msgLen;
        result.msgType = model.msgType;
        result.status = model.status;
        result.direction = model.direction;
        result.sourceMsgId = model.sourceMsgId;
        result.fromClientId = model.fromClientId;
        // The SDK's param field is stored under the eclite name paramJson.
        result.paramJson = model.param;

        // Callers get whatever Message2.transMsg returns for the populated object, not necessarily
        // this local instance.
        return Message2.transMsg(result);
    }

    protected static NetworkResponse2<MessageListResult> toMessageListResult(GroupPagedList<ChatMessage> result, boolean fromTs) {

        MessageListResult operation = new MessageListResult();

        // A failure is reported as a NetworkResponse2 error wrapping a ServerException with the
        // SDK's code and message, and no MessageListResult is returned.
        if (!result.isSuccess()) {
            return NetworkResponse2.error(new ServerException(result.getErrorCode(), result.getErrorMsg()));
        }

        operation.groupId = result.groupId;
        operation.count = result.count;
        operation.hasMore = result.hasMore;
        operation.requestMsgId = result.requestMsgId;

        // Starts true and is cleared by the first message whose type is not 9. An empty page
        // therefore stays true. Pages of types [9, 9] stay true, while [9, 2] becomes false.
        operation.isAllEventMsg = true;
        for (ChatMessage messageModel : result.getData()) {
            Message2 message = toMessageModel(messageModel);
            // Messages take their group id from the page header, not from the individual
            // ChatMessage.
            message.groupId = result.groupId;
            if (fromTs) {
                message.preFetchFlag = 1;
            }
            // Every converted message goes into messageList, but msgs holds only those whose type
            // is not 9. For example, types [9, 2, 5] give three entries in messageList and two in
            // msgs.
            if (message.msgType != 9) {
                operation.isAllEventMsg = false;
                operation.msgs.add(message);
            }
            operation.messageList.add(message);
        }

        return NetworkResponse2.success(operation);
    }

    /**
     * Copies the same fields as toImMessage in reverse, with the SDK's userId becoming toUserId.
     * Fields outside this list, such as clientMsgId or nickname, are not carried across.
     */
    public static SendMessageItem toLocalMessage(ChatMessage model) {
        if (model == null) {
            return null;
        }

        SendMessageItem m = new SendMessageItem();
        m.content = model.content;
        m.msgId = model.msgId;
        m.msgType = model.msgType;
        m.msgLen = model.msgLen;
        m.param = model.param;
        m.sendTime = model.sendTime;
        m.important = model.important;
        m.groupId = model.groupId;
        m.toUserId = model.userId;
        m.publicId = model.publicId;
        m.traceless = model.traceless;
        m.localPath = model.localPath;
        m.filePath = model.filePath;

        return m;
    }

    public static ChatMessage toImMessage(SendMessageItem model) {
        if (model == null) {
            return null;
        }

        ChatMessage m = new ChatMessage();

        m.content = model.content;
        // Direction is never copied. Every converted item gets 0, the only field this pair of
        // converters sets without a source value.
        m.direction = 0;
        m.msgId = model.msgId;
        m.msgLen = model.msgLen;
        m.msgType = model.msgType;
        m.param = model.param;
        m.sendTime = model.sendTime;
        m.important = model.important;
        m.groupId = model.groupId;
        m.userId = model.toUserId;
        m.publicId = model.publicId;
        m.traceless = model.traceless;
        m.localPath = model.localPath;
        m.filePath = model.filePath;

        return m;
    }
}
