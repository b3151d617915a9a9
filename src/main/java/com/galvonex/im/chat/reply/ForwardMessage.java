/*
 * Text message that copies a Message2 field by field, including its reply fields, then lets
 * paramJson override the reply and notify fields and supply the forward details. Parsing runs only
 * for a non-null paramJson and skips empty text and the literal null.
 */
package com.galvonex.im.chat.reply;

import android.text.TextUtils;

import com.dornemex.eas.eclite.model.Message2;
import com.galvonex.im.chat.entity.TextMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class ForwardMessage extends TextMsg {
    public ForwardMessage(Message2 msg) {
        // Copying happens before parsing, so when paramJson holds JSON its values replace the
        // copied reply fields, notifyType and notifyDesc; notifyToAll and the forward fields come
        // only from the JSON.
        content = msg.content;
        direction = msg.direction;
        fromClientId = msg.fromClientId;
        fromUserId = msg.fromUserId;
        msgId = msg.msgId;
        msgLen = msg.msgLen;
        msgType = msg.msgType;
        nickname = msg.nickname;
        sendTime = msg.sendTime;
        sourceMsgId = msg.sourceMsgId;
        status = msg.status;
        paramJson = msg.paramJson;

        ftype = msg.ftype;
        replyMsgId = msg.replyMsgId;
        replyPersonName = msg.replyPersonName;
        replySummary = msg.replySummary;
        replyType = msg.replyType;
        replyTitle = msg.replyTitle;
        replyImgUrl = msg.replyImgUrl;
        replyURI = msg.replyURI;
        notifyDesc = msg.notifyDesc;
        notifyType = msg.notifyType;
        notifyStatus = msg.notifyStatus;
        important = msg.important;
        unReadUserCount = msg.unReadUserCount;
        clientMsgId = msg.clientMsgId;
        groupId = msg.groupId;
        isImg = msg.isImg;
        isGif = msg.isGif;
        syncFlag = msg.syncFlag;
        isMiddle = msg.isMiddle;
        localPath = msg.localPath;

        if (paramJson != null) {
            parseParam();
        }
    }

    @Override
    public void parseParam() {
        if (TextUtils.isEmpty(paramJson) || TextUtils.equals("null", paramJson)) {
            return;
        }
        try {
            // A malformed string throws here before any assignment, so the copied values survive.
            final JSONObject jObj = new JSONObject(paramJson);
            replyMsgId = jObj.optString("replyMsgId");
            replyPersonName = jObj.optString("replyPersonName");
            replySummary = jObj.optString("replySummary");
            // Falls back to 1 when the key is absent or not numeric, whereas notifyType falls back
            // to 0.
            replyType = jObj.optInt("replyType", 1);
            replyTitle = jObj.optString("replyTitle");
            replyImgUrl = jObj.optString("replyImgUrl");
            replyURI = jObj.optString("replyURI");
            notifyType = jObj.optInt("notifyType");
            notifyToAll = jObj.optBoolean("notifyToAll");
            notifyDesc = jObj.optString("notifyDesc");
            forwardPersonName = jObj.optString("forwardPersonName");
            forwardSendTime = jObj.optString("forwardSendTime");
            forwardGroupName = jObj.optString("forwardGroupName");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
