/*
 * Share message whose link fields are read from the paramJson string of a Message2; the copying
 * constructor runs parseParam right after the ShareMsg constructor.
 */
package com.galvonex.im.chat.appmsg;

import android.text.TextUtils;

import com.dornemex.eas.eclite.model.Message2;
import com.galvonex.im.chat.entity.ShareMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLinkMessage extends ShareMsg {
    public String extUserId;

    public AppLinkMessage() {
        super();
    }

    public AppLinkMessage(Message2 msg) {
        super(msg);
        parseParam();
    }

    @Override
    public void parseParam() {
        // Nothing is parsed for an empty string or the literal text null, so every field keeps its
        // current value.
        if (TextUtils.isEmpty(paramJson) || TextUtils.equals("null", paramJson)) {
            return;
        }
        try {
            // Only this constructor can throw, so a malformed string leaves every field unchanged;
            // missing keys become empty strings or 0 through optString and optInt.
            JSONObject jObj = new JSONObject(paramJson);
            appParamContent = jObj.optString("content");
            appName = jObj.optString("appName");
            title = jObj.optString("title");
            lightAppId = jObj.optString("lightAppId");
            thumbUrl = jObj.optString("thumbUrl");
            pubAccId = jObj.optString("pubAccId");
            unreadMonitor = jObj.optInt("unreadMonitor");
            webpageUrl = jObj.optString("webpageUrl");
            primaryContent = jObj.optString("primaryContent");
            customStyle = jObj.optInt("customStyle");
            contentUrl = jObj.optString("contentUrl");
            extUserId = jObj.optString("extUserId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
