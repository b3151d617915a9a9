package com.galvonex.im.chat.entity;

import android.text.TextUtils;

import com.dornemex.eas.eclite.model.Message2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A withdrawn message (msgType 9), shown in the middle in place of the original.
 */
public class WithdrawInfo extends Message2 {
    public String withdrawMsgId;
    /**
     * "delete" when the withdrawn message is removed from the list; otherwise it becomes a tip.
     */
    public String withdrawMsgType;

    public WithdrawInfo() {
    }

    /**
     * Copies the message and reads the type's fields from its paramJson.
     */
    public WithdrawInfo(Message2 msg) {
        copy(msg);
        nickname = msg.nickname;
        fromClientId = msg.fromClientId;
        sourceMsgId = msg.sourceMsgId;
        clientMsgId = msg.clientMsgId;
        notifyDesc = msg.notifyDesc;
        notifyType = msg.notifyType;
        notifyStatus = msg.notifyStatus;
        unReadUserCount = msg.unReadUserCount;
        replyMsgId = msg.replyMsgId;
        replyPersonName = msg.replyPersonName;
        replySummary = msg.replySummary;
        replyType = msg.replyType;
        replyTitle = msg.replyTitle;
        replyImgUrl = msg.replyImgUrl;
        replyURI = msg.replyURI;
        ftype = msg.ftype;
        isGif = msg.isGif;
        isImg = msg.isImg;
        isMiddle = msg.isMiddle;
        bgType = msg.bgType;
        parseParam();
    }

    @Override
    public void parseParam() {
        if (TextUtils.isEmpty(paramJson) || TextUtils.equals("null", paramJson)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(paramJson);
            type = json.optString("type");
            withdrawMsgId = json.optString("withdrawMsgId");
            withdrawMsgType = json.optString("withdrawMsgType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
