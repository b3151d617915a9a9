package com.galvonex.im.chat.entity;

import android.text.TextUtils;

import com.dornemex.eas.eclite.model.Message2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A text message with links (msgType 5), shown in the middle: each link has a name, a value and an app id.
 */
public class TextLinkMsg extends Message2 {
    public List<ImageTextMsg.Attach> msgAttaches = new ArrayList<>();

    public TextLinkMsg() {
    }

    /**
     * Copies the message and reads the type's fields from its paramJson.
     */
    public TextLinkMsg(Message2 msg) {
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
            msgAttaches = ImageTextMsg.parseAttaches(json.optJSONArray("list"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
