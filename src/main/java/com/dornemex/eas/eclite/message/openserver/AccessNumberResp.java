/*
 * Decodes the phone-number verification reply: when the body carries a data object, its code,
 * token and three carrier access numbers are copied into public fields.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

/**
 * 手机号码验证Resp
 */
public class AccessNumberResp extends BaseResponse {

    public String code;
    public String token;
    /**
     * 移动
     */
    public String cmAccessNumber;
    /**
     * 联通
     */
    public String cuAccessNumber;
    /**
     * 电信
     */
    public String ctAccessNumber;


    @Override
    protected void decodeBody(JSONObject paramJSONObject) throws Exception {
        // Both checks are needed because has is also true for an explicit JSON null; with no
        // usable data every field stays null, while optString turns each missing key into an empty
        // string.
        if (paramJSONObject.has("data") && !paramJSONObject.isNull("data")) {
            JSONObject json = paramJSONObject.getJSONObject("data");
            code = json.optString("code");
            token = json.optString("token");
            cmAccessNumber = json.optString("cmAccessNumber");
            cuAccessNumber = json.optString("cuAccessNumber");
            ctAccessNumber = json.optString("ctAccessNumber");
        }

    }
}
