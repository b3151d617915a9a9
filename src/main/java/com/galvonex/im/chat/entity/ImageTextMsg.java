package com.galvonex.im.chat.entity;

import android.text.TextUtils;

import com.dornemex.eas.eclite.model.Message2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A news message of a public account (msgType 6): one or more articles, each with title, text, picture and link.
 */
public class ImageTextMsg extends Message2 {
    public String title;
    public String thumbUrl;
    public String webpageUrl;
    public String appName;
    public int model;
    public boolean todoNotify;
    public List<Attach> attaches = new ArrayList<>();

    public ImageTextMsg() {
    }

    /**
     * Copies the message and reads the type's fields from its paramJson.
     */
    public ImageTextMsg(Message2 msg) {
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
            thumbUrl = json.optString("thumbUrl");
            webpageUrl = json.optString("webpageUrl");
            appName = json.optString("appName");
            model = json.optInt("model");
            todoNotify = json.optBoolean("todoNotify");
            attaches = parseAttaches(json.optJSONArray("list"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Model 3 is the multi-article layout.
     */
    public boolean isTypeNewsMutil() {
        return model == 3 || attaches.size() > 1;
    }

    static List<Attach> parseAttaches(JSONArray array) {
        List<Attach> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                list.add(new Attach(item));
            }
        }
        return list;
    }

    /**
     * One article of the message.
     */
    public static class Attach implements java.io.Serializable {
        public String title;
        public String text;
        public String url;
        public String imageUrl;
        public String picUrl;
        public String appid;
        public String name;
        public String value;

        public Attach(JSONObject json) {
            title = json.optString("title");
            text = json.optString("text");
            url = json.optString("url");
            imageUrl = json.optString("imageUrl", json.optString("pic"));
            picUrl = json.optString("picUrl", imageUrl);
            appid = json.optString("appid");
            name = json.optString("name");
            value = json.optString("value");
        }
    }
}
