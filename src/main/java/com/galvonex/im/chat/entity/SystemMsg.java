package com.galvonex.im.chat.entity;

import android.text.TextUtils;

import com.dornemex.eas.eclite.model.Message2;
import com.galvonex.im.chat.richtext.KeywordHighlight;
import com.galvonex.im.chat.richtext.LinkAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A system message (msgType 0 and 1), shown in the middle: its kind, the words to highlight, the logo and the buttons.
 */
public class SystemMsg extends Message2 {
    public String sysType;
    public String logo;
    public String color;
    public String keyword;
    public String originContent;
    public String body;
    public List<KeywordHighlight> sysKeywords = new ArrayList<>();
    public List<LinkAction> sysButtons = new ArrayList<>();

    public SystemMsg() {
    }

    /**
     * Copies the message and reads the type's fields from its paramJson.
     */
    public SystemMsg(Message2 msg) {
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
            sysType = json.optString("sysType", json.optString("type"));
            logo = json.optString("logo");
            color = json.optString("color");
            keyword = json.optString("keyword");
            originContent = json.optString("originContent");
            body = json.optString("body");
            sysKeywords.clear();
            JSONArray keywords = json.optJSONArray("keywords");
            for (int i = 0; keywords != null && i < keywords.length(); i++) {
                sysKeywords.add(new KeywordHighlight(keywords.optJSONObject(i)));
            }
            sysButtons.clear();
            JSONArray buttons = json.optJSONArray("buttons");
            for (int i = 0; buttons != null && i < buttons.length(); i++) {
                sysButtons.add(new LinkAction(buttons.optJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A withdrawn text can be edited again while its original content is kept in the param.
     */
    public boolean isMsgCanReEdit() {
        return !TextUtils.isEmpty(originContent);
    }
}
