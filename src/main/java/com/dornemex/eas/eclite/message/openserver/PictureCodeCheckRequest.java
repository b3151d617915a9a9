/*
 * Signed request that checks a picture verification code, using mode 2 and type 3. It posts phone,
 * codeId, code, voiceCode and the device id to checkPictureCode, and supplies null parameter
 * headers.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Header;
import com.dornemex.eas.eclite.support.net.SignedRequest;
import com.galvonex.utils.DeviceInfo2;

import org.json.JSONObject;

/**
 * 校验图片验证码
 *
 */
public class PictureCodeCheckRequest extends SignedRequest {
    public String phone;
    public String codeId;
    public String code;
    /**
     * Defaults to "0" and is sent as a string, not a number.
     */
    public String voiceCode = "0";

    @Override
    public Header[] getParams() {
        return null;
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject object = new JSONObject();
        object.put("phone", phone);
        object.put("codeId", codeId);
        object.put("code", code);
        object.put("voiceCode", voiceCode);
        // The device id is read from DeviceInfo2 each time the body is built; the caller does not
        // set it.
        object.put("uuid", DeviceInfo2.getInstance().getDeviceId());
        return object;
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(3, "openaccess/newrest/checkPictureCode");
    }

}
