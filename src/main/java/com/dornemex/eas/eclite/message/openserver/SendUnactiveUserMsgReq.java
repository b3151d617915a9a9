/*
 * Builds a plain BaseRequest with streaming enabled that sends an SMS and creates an inactive user
 * for a phone. Instead of the raw values it sends an MD5 of uuid as uuidKey and an MD5 of token
 * joined with key as token, and it adds the channel as regSource. It authenticates through a fixed
 * appkey header and the environment signature header.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.ui.util.Md5Util;
import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.config.EnvConfig;

import org.json.JSONObject;

/**
 * 向未激活用户发送短信
 */
public class SendUnactiveUserMsgReq extends BaseRequest {

    public String uuid;
    public String token;
    public String key;
    public String phone;

    public SendUnactiveUserMsgReq() {
        super();
    }

    @Override
    public Header[] getParams() {
        return null;
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("uuidKey", Md5Util.md5(uuid));
        // The strings are joined before hashing, so token "t" with key "k" hashes "tk"; a null
        // part is joined as the text null.
        jsonBody.put("token", Md5Util.md5(token + key));
        jsonBody.put("phone", phone);
        jsonBody.put("regSource", CursorUtils.getChannel());
        return jsonBody;
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(3, "openaccess/newrest/sendMsgAndCreateUnactiveUser");
    }

    @Override
    public Header[] getHeaders() {
        // These headers are returned in place of any that the base class would supply.
        return Header.withHeader("appkey", "eHVudG9uZw").withHeader("signature", EnvConfig.getSignature()).build();
    }

    @Override
    public boolean isStreaming() {
        return true;
    }

}
