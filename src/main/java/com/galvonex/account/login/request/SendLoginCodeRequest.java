/*
 * Asks the server to send a login verification code to a phone, using the eclite BaseRequest
 * style. init sets the mode and the path, getHeaders adds appkey and signature, and getJsonBody
 * builds the body. The phone is sent as given. uuid is sent as its MD5 under uuidKey, and token as
 * the MD5 of token followed by key.
 */
package com.galvonex.account.login.request;

import com.dornemex.eas.eclite.ui.util.Md5Util;
import com.dornemex.eas.eclite.support.net.Header;
import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.galvonex.config.EnvConfig;

import org.json.JSONObject;

/**
 * 发送手机登录手机验证码
 *
 */
public class SendLoginCodeRequest extends BaseRequest {
    public String phone;
    public String uuid;
    public String key;
    public String token;

    @Override
    public Header[] getParams() {

        return null;
    }

    @Override
    public JSONObject getJsonBody() throws Exception {

        JSONObject params = new JSONObject();
        // String concatenation turns a null token or key into the text "null", so a hash is
        // computed either way. For example, token "t" with key "k" hashes "tk".
        params.put("uuidKey", Md5Util.md5(uuid));
        params.put("token", Md5Util.md5(token + key));
        params.put("phone", phone);
        return params;
    }

    @Override
    public void init() {
        this.setMode(2);
        this.setTypeAndPath(3, "openaccess/newrest/sendMsgByCodeLogin");
    }

    @Override
    public Header[] getHeaders() {

        return Header.withHeader("appkey", "YOUR_APP_KEY").withHeader("signature", EnvConfig.getSignature()).toArray();
    }

    @Override
    public boolean isStreaming() {

        return true;
    }
}
