/*
 * Builds a plain BaseRequest for a verification code, with no params and a body holding only the
 * phone number.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import org.json.JSONObject;

/**
 * 获取验证码
 */
public class GetVerifyCodeReq extends BaseRequest {

    private String phone;

    public GetVerifyCodeReq() {
        super();
    }

    @Override
    public Header[] getParams() {
        return null;
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        // The phone must be set through setPhone first; otherwise it is null, org.json drops the
        // key, and the body is {}.
        json.put("phone", phone);
        return json;
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(3, "openaccess/user/getcode");
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
