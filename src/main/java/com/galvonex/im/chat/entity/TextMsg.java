package com.galvonex.im.chat.entity;

import android.text.TextUtils;

import com.dornemex.eas.eclite.model.Message2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A text message (msgType 2), with the reply and forward headers of its paramJson.
 */
public class TextMsg extends Message2 {
    public String forwardPersonName;
    public String forwardGroupName;
    public String forwardSendTime;
    public boolean notifyToAll;

    public TextMsg() {
    }

    /**
     * Copies the message and reads the type's fields from its paramJson.
     */
    public TextMsg(Message2 msg) {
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
            replyMsgId = json.optString("replyMsgId", replyMsgId);
            replyPersonName = json.optString("replyPersonName", replyPersonName);
            replySummary = json.optString("replySummary", replySummary);
            replyType = json.optInt("replyType", replyType);
            replyTitle = json.optString("replyTitle", replyTitle);
            replyImgUrl = json.optString("replyImgUrl", replyImgUrl);
            replyURI = json.optString("replyURI", replyURI);
            notifyToAll = json.optBoolean("notifyToAll");
            forwardPersonName = json.optString("forwardPersonName", null);
            forwardGroupName = json.optString("forwardGroupName", null);
            forwardSendTime = json.optString("forwardSendTime", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
