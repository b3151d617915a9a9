/*
 * Unsigned streaming request that checks a phone and check code at verifyCheckCodeOnly. It sends
 * both values twice, as parameter headers and in the JSON body, and adds a fixed appkey and the
 * environment signature as headers.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;
import com.galvonex.config.EnvConfig;

import org.json.JSONObject;

/**
 * 验证校验码
 * 
 */
public class VerifyCheckCodeRequest extends BaseRequest {

    public String phone;
    public String checkCode;


    @Override
    public Header[] getParams() {
        // Builds the params with chained withHeader calls, phone first and then checkCode.
        return Header.withHeader("phone", phone).withHeader("checkCode", checkCode).toArray();
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject object = new JSONObject();
        object.put("phone", phone);
        object.put("checkCode", checkCode);
        return object;
    }

    @Override
    public void init() {
        setTypeAndPath(3, "openaccess/newrest/verifyCheckCodeOnly");
    }

    @Override
    public Header[] getHeaders() {
        // Uses the same appkey literal that UpdateTimeStreamRequest sends, with the signature read
        // from EnvConfig on each call.
        return Header.withHeader("appkey", "eHVudG9uZw").withHeader("signature", EnvConfig.getSignature()).toArray();
    }

    @Override
    public boolean isStreaming() {
        return true;
    }
}
