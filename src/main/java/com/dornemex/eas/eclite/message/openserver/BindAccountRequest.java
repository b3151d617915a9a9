/*
 * Describes a bind-account call: callers fill the public fields, getJsonBody copies all eight into
 * a flat JSON body, and init points the request at openaccess/user/bindAccount. It extends
 * BaseRequest rather than SignedRequest, returns null from getParams and reports itself as
 * streaming.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import org.json.JSONObject;

public class BindAccountRequest extends BaseRequest {

    public String userId;
    public String account;
    public String accountType;
    public String appClientId;
    public String checkCode;
    public String unionId;
    public String accessToken;
    public String wechatOpenId;

    @Override
    public Header[] getParams() {
        return null;
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        // Any field left null is dropped from the body, because org.json put removes a key when
        // given a null value.
        JSONObject jo = new JSONObject();
        jo.put("userId", userId);
        jo.put("account", account);
        jo.put("accountType", accountType);
        jo.put("appClientId", appClientId);
        jo.put("checkCode", checkCode);
        jo.put("unionId", unionId);
        jo.put("accessToken", accessToken);
        jo.put("wechatOpenId", wechatOpenId);
        return jo;
    }

    @Override
    public void init() {
        setTypeAndPath(3, "openaccess/user/bindAccount");
    }

    @Override
    public boolean isStreaming() {
        return true;
    }
}
