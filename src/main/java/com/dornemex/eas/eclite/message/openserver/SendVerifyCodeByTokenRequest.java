/*
 * Signed request that asks sendByToken to send a verification code, using mode 2 and type 3. It
 * posts flag, phone, voiceCode and unionId, plus either a userId with a fixed type or the caller's
 * type.
 */
package com.dornemex.eas.eclite.message.openserver;

import android.text.TextUtils;

import com.dornemex.eas.eclite.support.net.Header;
import com.dornemex.eas.eclite.support.net.SignedRequest;

import org.json.JSONObject;

/**
 * 发送验证码
 */
public class SendVerifyCodeByTokenRequest extends SignedRequest {

    public String phone;
    public String userId;
    public String type;
    public String flag;
    public String unionId;
    public String voiceCode = "0";

    @Override
    public Header[] getParams() {
        return null;
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject object = new JSONObject();
        object.put("flag", flag);
        object.put("phone", phone);
        // A non-empty userId forces type to "WECHAT" and ignores the type field. Otherwise type is
        // sent only when non-null, so an empty string is still sent.
        if (!TextUtils.isEmpty(userId)) {
            object.put("userId", userId);
            object.put("type", "WECHAT");
        } else {
            if (type != null)
                object.put("type", type);
        }

        // Sent in every case, defaulting to "0".
        object.put("voiceCode", voiceCode);
        object.put("unionId", unionId);
        return object;
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(3, "openaccess/newrest/sendByToken");
    }
}
