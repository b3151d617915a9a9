/*
 * Keeps the local message cache and database in step with outgoing messages. cacheSentMessage
 * stores a message when it is sent, and handleSendResult updates or replaces that stored copy once
 * the server replies.
 */
package com.galvonex.im.message;

import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.GroupCacheDao;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.message.SendMessageResponse;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCacheHelper {

    /**
     * Handles three cases. A failed send marks the cached message with status 5 and resets the
     * group's last message type, except for type 9, which is left alone. A successful type 9 send
     * is applied to the cache as a withdraw. Any other success replaces the local copy with the
     * server's version.
     */
    public static void handleSendResult(SendMessageResponse result, SendMessageItem sendItem) {
        if (!result.isOk()) {
            if(sendItem.msgType != 9){
                MsgCacheItem.updateState(sendItem.groupId, sendItem.msgId, 5);
                GroupCacheDao dao = new GroupCacheDao(MelvenixApplication.getContext(), 0, null);
                dao.resetLastMsgType(sendItem.groupId);
            }
        } else if (sendItem.msgType == 9) {
            // msgType 9 is a withdraw message
            Message2 withdrawMsg = sendItem.changeToRec(null);
            if (withdrawMsg != null && withdrawMsg.ifWithdrawMsg()) {
                try {
                    // A missing paramJson starts from an empty object; if JSON handling fails, the
                    // error is printed and the withdraw is still applied without the replace flag.
                    JSONObject json =
                        TextUtils.isEmpty(withdrawMsg.paramJson) ? new JSONObject() : new JSONObject(withdrawMsg.paramJson);
                    json.put("withdrawMsgType", "replace");
                    withdrawMsg.paramJson = json.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                MsgCacheItem.withdrawMsg(sendItem.groupId, withdrawMsg);
            }
        } else {
            // A blank Message2 carrying only the sent msgId identifies the local copy to delete; a
            // failure there is logged and the save below still runs.
            Message2 message = new Message2();
            message.msgId = sendItem.msgId;
            try {
                if (!StringUtils2.isBlank(message.msgId))
                    Cache.deleteMsg(result.getGroupId(), message);
            } catch (Exception e) {
                Logger.e("ChatActivity", "deleteMsg: " + e.getMessage());
            }
            // 缓存消息
            Message2 msg = sendItem.changeToRec(result);
            // Stored under the group id from the server reply, not the one in sendItem.
            Cache.saveMsgToCache(result.getGroupId(), msg, false);

            String groupId = result.getGroupId();
            Cache.saveMsgToDb(sendItem.publicId, groupId, msg);
        }
    }

    public static void cacheSentMessage(SendMessageItem messageItem) {
        // Type 9 messages, items without a send time, and items with neither a public id nor a
        // group id are not cached.
        if (messageItem.msgType == 9 || TextUtils.isEmpty(messageItem.sendTime)) {
            return;
        }
        if (TextUtils.isEmpty(messageItem.publicId) && TextUtils.isEmpty(messageItem.groupId)) {
            return;
        }
        Message2 cacheMsg = messageItem.changeToRec(null);
        cacheMsg.sendTime = messageItem.sendTime;
        Cache.saveMsgToCache(messageItem.groupId, cacheMsg, false);
        Cache.saveMsgToDb(messageItem.publicId, messageItem.groupId, cacheMsg);
    }
}
