package com.galvonex.im.chat.entity;

import com.dornemex.eas.eclite.model.Message2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An image message (msgType 4 and 10, and file messages of an image kind).
 */
public class ImageMsg extends FileMessageWrapper {

    public String appName;

    public ImageMsg() {
    }

    public ImageMsg(Message2 msg) {
        super(msg);
    }

    @Override
    public void parseParam() {
        super.parseParam();
        if (paramJson == null) {
            return;
        }
        try {
            appName = new JSONObject(paramJson).optString("appName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
