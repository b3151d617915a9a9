package com.galvonex.im.chat.entity;

import android.text.TextUtils;

import com.dornemex.eas.eclite.model.Message2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A shared card (msgType 7): title, summary, thumbnail, link and the app it came from.
 */
public class ShareMsg extends Message2 {
    public String title;
    public String thumbUrl;
    public String webpageUrl;
    public String appName;
    public String lightAppId;
    public String contentUrl;
    public String primaryContent;
    public String appParamContent;
    public int customStyle;
    public String pubAccId;
    public int unreadMonitor;
    public List<ImageTextMsg.Attach> attaches = new ArrayList<>();

    public ShareMsg() {
    }

    /**
     * Copies the message and reads the type's fields from its paramJson.
     */
    public ShareMsg(Message2 msg) {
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
            title = json.optString("title");
            thumbUrl = json.optString("thumbUrl", json.optString("thumbData"));
            webpageUrl = json.optString("webpageUrl");
            appName = json.optString("appName");
            lightAppId = json.optString("lightAppId");
            contentUrl = json.optString("content");
            primaryContent = json.optString("primaryContent");
            appParamContent = json.optString("appParamContent");
            customStyle = json.optInt("customStyle");
            attaches = ImageTextMsg.parseAttaches(json.optJSONArray("list"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
