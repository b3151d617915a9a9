package com.galvonex.im.chat.entity;

import android.text.TextUtils;

import com.dornemex.eas.eclite.model.Message2;
import com.melvenix.android.domain.ShareUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A red packet message (msgType 13): its title, template, kind ("exclusive", "reward" or
 * normal), the app that sent it and, for an exclusive packet, the people it is for.
 */
public class RedPacketMsg extends Message2 {
    public String title;
    public String redpkgTemplateId;
    public String redpkgExtType;
    public String fromAppName;
    public List<ShareUser> users = new ArrayList<>();

    public RedPacketMsg() {
    }

    /**
     * Copies the message and reads the type's fields from its paramJson.
     */
    public RedPacketMsg(Message2 msg) {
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
            redpkgTemplateId = json.optString("redpkgTemplateId");
            redpkgExtType = json.optString("redpkgExtType");
            fromAppName = json.optString("fromAppName");
            users.clear();
            JSONArray array = json.optJSONArray("users");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject u = array.optJSONObject(i);
                if (u != null) {
                    ShareUser user = new ShareUser();
                    user.name = u.optString("name");
                    user.avatarUrl = u.optString("avatarUrl");
                    user.wbUseId = u.optString("wbUserId");
                    users.add(user);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
